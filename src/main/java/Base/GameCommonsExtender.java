package Base;

/**
 * Implemented by the top screens that place float texts.
 */
public interface GameCommonsExtender
{
	/**
	 * Fills result[0] with the top y and result[1] with the bottom y of the band for float texts.
	 */
	void getFloatScreenSpace(int[] result);
}
