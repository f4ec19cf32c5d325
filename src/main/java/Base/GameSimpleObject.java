package Base;

import Moduls.DrawOrderElement;

/**
 * A short-lived world object (highlight, explosion, ground marker) kept in GameCommons.simpleObjects
 * and put into the draw list every frame. Not pooled: subclasses keep returnInstance a no-op.
 */
public abstract class GameSimpleObject extends DrawOrderElement
{
	public GameSimpleObject(short rx, short ry, short sortInd)
	{
		super(rx, ry, sortInd);
	}

	/**
	 * Returns true when the object is finished; it is then removed after this frame's draw.
	 */
	public abstract boolean update(int deltaTime);
}
