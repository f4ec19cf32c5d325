/*
 * Builds a character image from up to 17 item slots and an optional aura. Each slot refers to a
 * StrategAnimGroup, and the chosen animation state picks the sprite. Before drawing, hit-testing
 * or measuring, the program animations of all equipped groups are summed into a per-slot pixel
 * offset. Every later step then places slot sprites relative to an anchor point and a facing.
 * Paddings give how far the figure reaches from the anchor on each side. The base paddings are
 * cached and must be rebuilt with initBasePaddings after the slots change.
 */
package Moduls;

import Base.Com;
import Base.ImagesGlobal;

import Engine.AnimSprite;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class StrategGraphic {
    /**
     * Slot 0 holds the shadow: draw keeps it out of the addOffY lift, and isPixelTransporant can
     * skip it.
     */
    private static final int SHADOW_SPRITE_IND = 0;

    /**
     * Indexes into the four-int padding arrays.
     */
    public static final int IND_LEFT = 0;
    public static final int IND_RIGHT = 1;
    public static final int IND_TOP = 2;
    public static final int IND_BOTTOM = 3;

    public static final byte DIRECTION_RIGHT = 0;
    public static final byte DIRECTION_LEFT  = 1;

    /**
     * Slot count; getSlotsProgramOffsetsBySprites always returns this many rows.
     */
    public static final byte ITEMS_SPRITES_SLOTS_COUNT = 17;   

    public byte auraInd = -1;
    /**
     * Each entry is an index into StrategAnimGroup.strategAnimGroups, or -1 for an empty slot.
     */
    public short[] itemsSprites = new short[ITEMS_SPRITES_SLOTS_COUNT];
    public int[] basePaddings = new int[4];
    public int[] basePaddingsSimetric = new int[4];
    public int[] basePaddingsNoAura = new int[4];

    public StrategGraphic() {
	//all slots empty
	for (int i = 0; i < itemsSprites.length; i++) {
	    itemsSprites[i] = -1;
	}
    }

    /**
     * Every slot comes from the stream, so the -1 defaults of the other constructor are not needed
     * here.
     */
    public StrategGraphic(DataInputStream dis) throws IOException {
	readFromNet(dis);
    }

    public StrategGraphic makeClone() {
	StrategGraphic res = new StrategGraphic();
	res.auraInd = auraInd;
	System.arraycopy(itemsSprites, 0, res.itemsSprites, 0, ITEMS_SPRITES_SLOTS_COUNT);
	// Paddings are rebuilt from the copied slots, not copied, so the clone gets its own arrays.
	res.initBasePaddings();
	return res;
    }

    public void readFromNet(DataInputStream dis) throws IOException {
	auraInd = dis.readByte();
	for (int i = 0; i < itemsSprites.length; i++) {
	    itemsSprites[i] = dis.readShort();
	}
	initBasePaddings();
    }

    public void initBasePaddings() {
	// All base paddings use the right-facing standing pose; separate getPaddings calls give
	// separate arrays, so widening the symmetric one leaves basePaddings unchanged.
	basePaddings = getPaddings(DIRECTION_RIGHT, StrategAnimGroup.ANIMATION_STATE_STAY);
	basePaddingsSimetric = getPaddings(DIRECTION_RIGHT, StrategAnimGroup.ANIMATION_STATE_STAY);
	// Example: left 10 and right 14 both become 14, so the box covers both facings.
	basePaddingsSimetric[IND_LEFT] = basePaddingsSimetric[IND_RIGHT] = Math.max(basePaddingsSimetric[IND_RIGHT], basePaddingsSimetric[IND_LEFT]);
        basePaddingsNoAura = getPaddings(DIRECTION_RIGHT, StrategAnimGroup.ANIMATION_STATE_STAY, false);
    }

    public int[] getBasePaddingsNoAura(int direction) {
        // Right-facing returns the stored array itself, so callers must not change it; left-facing
        // returns a copy with left and right swapped, matching the mirror.
        if (direction == DIRECTION_RIGHT) return basePaddingsNoAura;
        int[] res = new int[basePaddingsNoAura.length];
        System.arraycopy(basePaddingsNoAura, 0, res, 0, basePaddingsNoAura.length);
	int t;
	t = res[IND_LEFT];
	res[IND_LEFT] = res[IND_RIGHT];
	res[IND_RIGHT] = t;
        return res;
    }

    public int[] getBasePaddingsNoAuraSimetric() {
        int[] res = new int[basePaddingsNoAura.length];
        System.arraycopy(basePaddingsNoAura, 0, res, 0, basePaddingsNoAura.length);
	res[IND_LEFT] = res[IND_RIGHT] = Math.max(res[IND_RIGHT], res[IND_LEFT]);
        return res;
    }


    /**
     * Hit test at (offX, offY) from the anchor point: returns false as soon as the aura or any
     * slot sprite has an opaque pixel there.
     */
    public boolean isPixelTransporant(int offX, int offY, byte direction, byte animationState, long time, boolean loop, boolean withAura, int addOffY, boolean withShadow) {
	//check aura
	if (auraInd >= 0 && withAura) {
	    AuraType auraType = Com.AurasTypes[auraInd];
	    if (auraType.drawable) {
		AnimSprite sprite = ImagesGlobal.animServerSprites[auraType.sprite];
		// The aura is tested centered on the anchor horizontally, with the aura type's top offset
		// added vertically.
		if (!sprite.isTransporant(sprite.swHalf + offX, auraType.getTopOffset() + offY, time, loop,  false)) return false;
	    }
	}
	//get programAnimation offsets by slotsDinamic
	short[][] programOffs = getSlotsProgramOffsetsBySprites(itemsSprites, animationState, time, loop);

        // Unlike draw, the vertical lift here also moves the shadow slot.
        if (addOffY != 0) {
            for (int i = 0; i < programOffs.length; i++) {
                programOffs[i][1] += addOffY;
            }
        }

	//check items by slots
	for (int i = withShadow ? 0 : 1; i < itemsSprites.length; i++) {
	    short ind = itemsSprites[i];
	    if (ind >= 0) {
		StrategAnimGroup sprite = StrategAnimGroup.strategAnimGroups[ind];
		StrategAnimSprite anim = sprite.animations[animationState];
		if (anim != null) {
		    short frameNum = AnimSprite.getFrameNum(time, loop, anim.numFrames, anim.animTime);
		    switch (direction) {
			case DIRECTION_RIGHT: //is right direction?
                            // Inverts draw's placement: a sprite drawn at cx - baseX + progX puts
                            // screen offset offX at local x baseX + offX - progX.
                            if (!anim.isTransporant(anim.baseX+offX-programOffs[i][0], anim.baseY+offY-programOffs[i][1], frameNum, false)) return false;
			    break;
			case DIRECTION_LEFT:
			    // Facing left, draw puts the mirrored frame at cx - frameWidth + baseX - progX, so
			    // the displayed local x is frameWidth - baseX + offX + progX, and isTransporant
			    // flips it back to source columns.
			    if (!anim.isTransporant(anim.frameWidth-anim.baseX+offX+programOffs[i][0], anim.baseY+offY-programOffs[i][1], frameNum, true)) return false;
			    break;
		    }
		}
	    }
	}
        return true;
    }

    /**
     * Sums per-slot offsets from the program animations of every equipped group; when several
     * groups target the same slot, their offsets add up.
     */
    public static short[][] getSlotsProgramOffsetsBySprites(short[] itemsSprites, byte animationState, long time, boolean loop) {
	//get programAnimation offsets by slotsDinamic
	short[][] res = new short[ITEMS_SPRITES_SLOTS_COUNT][2];
	for (int i = 0; i < res.length; i++) {
	    res[i][0] = 0;
	    res[i][1] = 0;
	}
	for (int i = 0; i < itemsSprites.length; i++) {
	    short ind = itemsSprites[i];
	    if (ind >= 0) {
		StrategAnimGroup sprite = StrategAnimGroup.strategAnimGroups[ind];
		if (sprite.useAnim != null) {
		    // A group may run several sub-animations per state, each with its own frame time and
		    // its own list of target slots.
		    int countAnimations = sprite.useAnim.animFrameTimes[animationState].length;
		    for (int j = 0; j < countAnimations; j++) {
			int framesCount = sprite.useAnim.animOffsets[animationState][j].length;
			short frameTime = sprite.useAnim.animFrameTimes[animationState][j];
			// The offset list length serves as the frame count, so each sub-animation steps
			// through its offsets over time.
			short frameNum = AnimSprite.getFrameNum(time, loop, framesCount, frameTime);
			CoordShort frameOffs = sprite.useAnim.animOffsets[animationState][j][frameNum];
			int toSlotsCount = sprite.useAnim.animSlotsInds[animationState][j].length;
			for (int k = 0; k < toSlotsCount; k++) {
			    byte slot = sprite.useAnim.animSlotsInds[animationState][j][k];
			    res[slot][0] += frameOffs.x;
			    res[slot][1] += frameOffs.y;
			}
		    }
		}
	    }
	}

	return res;
    }

    public int[] getPaddings(byte direction, byte animationState) {
	return getPaddings(direction, animationState, true);
    }

    /**
     * Returns how far the figure reaches from the anchor point on each side, for one facing and
     * pose.
     */
    public int[] getPaddings(byte direction, byte animationState, boolean withAura) {
	//excample padding[IND_LEFT] = padding left from baseX, padding[IND_TOP] pad from top
	int[] res = new int[4];
	// Minimum extents, kept even when no sprite reaches that far.
	res[IND_LEFT] = res[IND_RIGHT] = Tile.width2_6;
	res[IND_TOP] = Tile.height2_3;
	res[IND_BOTTOM] = 0;
	if (auraInd >= 0 && withAura) {
            res[IND_TOP] = Math.max(res[IND_TOP], Com.AurasTypes[auraInd].getTopOffset());
        }
	// Measured at time 0 with looping, so the program offsets of the first frame are used.
	short[][] programOffs = getSlotsProgramOffsetsBySprites(itemsSprites, animationState, 0, true);

	//measure items by slots
	for (int i = 0; i < itemsSprites.length; i++) {
	    short ind = itemsSprites[i];
	    if (ind >= 0) {
		StrategAnimGroup sprite = StrategAnimGroup.strategAnimGroups[ind];
		StrategAnimSprite anim = sprite.animations[animationState];
		if (anim != null) {
		    // Top is how far a sprite reaches above the anchor, bottom how far below; a downward
		    // program offset shrinks top and grows bottom.
		    res[IND_TOP] = Math.max(res[IND_TOP], anim.baseY-programOffs[i][1]);
		    res[IND_BOTTOM] = Math.max(res[IND_BOTTOM], anim.frameHeight-anim.baseY+programOffs[i][1]);
		    switch (direction) {
			case DIRECTION_RIGHT: //is right direction?
			    // Example: baseX 12, frameWidth 40 and program x 2 give left 10 and right 30
			    // facing right; facing left swaps them.
			    res[IND_LEFT] = Math.max(res[IND_LEFT], anim.baseX-programOffs[i][0]);
			    res[IND_RIGHT] = Math.max(res[IND_RIGHT], anim.frameWidth-anim.baseX+programOffs[i][0]);
			    break;
			case DIRECTION_LEFT:
			    res[IND_RIGHT] = Math.max(res[IND_RIGHT], anim.baseX-programOffs[i][0]);
			    res[IND_LEFT] = Math.max(res[IND_LEFT], anim.frameWidth-anim.baseX+programOffs[i][0]);
			    break;
		    }
		}
	    }
	}
	return res;
    }

    public void draw(Graphics g, int cx, int cy, byte direction, byte animationState, long time, boolean loop) {
	draw(g, itemsSprites, auraInd, cx, cy, direction, animationState, time, loop, (short)0, false);
    }

    public void draw(Graphics g, int cx, int cy, byte direction, byte animationState, long time, boolean loop, boolean withQuestTarget) {
	draw(g, itemsSprites, auraInd, cx, cy, direction, animationState, time, loop, (short)0, withQuestTarget);
    }

    public void draw(Graphics g, int cx, int cy, byte direction, byte animationState, long time, boolean loop, short addOffY) {
	draw(g, itemsSprites, auraInd, cx, cy, direction, animationState, time, loop, addOffY, false);
    }

    public static void draw(Graphics g, short[] itemsSprites, byte auraInd, int cx, int cy, byte direction, byte animationState, long time, boolean loop, short addOffY) {
	draw(g, itemsSprites, auraInd, cx, cy, direction, animationState, time, loop, addOffY, false);
    }

    /**
     * Drawing order is quest marker, then aura, then slots from 0 up, so the shadow is painted
     * first and later slots cover earlier ones.
     */
    public static void draw(Graphics g, short[] itemsSprites, byte auraInd, int cx, int cy, byte direction, byte animationState, long time, boolean loop, short addOffY, boolean withQuestTarget) {
        if (withQuestTarget) {
            ImagesGlobal.addingAnimSprites[26].drawCenter(g, cx, cy, 0);
        }
	//draw aura
	if (auraInd >= 0) {
	    Com.AurasTypes[auraInd].draw(g, cx, cy);
	}
	//get programAnimation offsets by slotsDinamic
	short[][] programOffs = getSlotsProgramOffsetsBySprites(itemsSprites, animationState, time, loop);
        
        if (addOffY != 0) {
            for (int i = 0; i < programOffs.length; i++) {
                if (i == SHADOW_SPRITE_IND) continue; //for shadow not adding
                programOffs[i][1] += addOffY;
            }
        }

	//draw items by slots
	for (int i = 0; i < itemsSprites.length; i++) {
	    short ind = itemsSprites[i];
	    if (ind >= 0) {
		StrategAnimGroup sprite = StrategAnimGroup.strategAnimGroups[ind];
		StrategAnimSprite anim = sprite.animations[animationState];
		if (anim != null) {
		    short frameNum = AnimSprite.getFrameNum(time, loop, anim.numFrames, anim.animTime);
		    switch (direction) {
			case DIRECTION_RIGHT: //is right direction?
			    // Transform 0 draws the frame unchanged, and anchor 0 is top-left, so the sprite's
			    // base point lands on (cx, cy) plus the program offset.
			    g.drawRegion(anim.image, anim.srcX+frameNum*anim.frameWidth, anim.srcY, anim.frameWidth, anim.frameHeight, 0, cx-anim.baseX+programOffs[i][0], cy-anim.baseY+programOffs[i][1], 0);
			    break;
			case DIRECTION_LEFT:
			    // Transform 2 mirrors horizontally, so the base point is measured from the frame's
			    // right edge and the program x offset is negated.
			    g.drawRegion(anim.image, anim.srcX+frameNum*anim.frameWidth, anim.srcY, anim.frameWidth, anim.frameHeight, 2, cx-anim.frameWidth+anim.baseX-programOffs[i][0], cy-anim.baseY+programOffs[i][1], 0);
			    break;
		    }
		}
	    }
	}
    }




}
