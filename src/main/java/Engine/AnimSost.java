package Engine;

/**
 * One user's animation state, so that one AnimSprite can drive many independent animations.
 */
public class AnimSost {
    public int TimeAccum;
    public int CurFrameI;
    public boolean WasFrame;
    public boolean WasLoop;

    public AnimSost(int startFrame) {
        CurFrameI = startFrame;
    }
}
