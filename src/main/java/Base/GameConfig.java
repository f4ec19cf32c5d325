package Base;

/**
 * Compile-time switches for free camera movement.
 */
public class GameConfig {

	/**
	 * Можно ли менять позицию камеры, если нет режима "Драки"
	 */
	public static final boolean CAMERA_DRAGABLE_IN_WORLD = true;
	
	/**
	 * Разрешить ли режим драки смещать свободно камеру
	 */
	public static final boolean CAMERA_DRAGABLE_IN_BATTLE = true;
	
}
