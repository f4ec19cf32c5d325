/*
 * Maps each animation state (stay, walk, attack) of one equippable graphic to a sprite
 * description, plus an optional program animation that shifts other slots. All groups live in one
 * static table loaded from the stream. StrategGraphic looks up this table by slot index.
 */
package Moduls;

import Base.Com;

import java.io.DataInputStream;
import java.io.IOException;

public class StrategAnimGroup {
    public static byte ANIMATION_STATE_STAY   = 0;
    public static byte ANIMATION_STATE_WALK   = 1;
    public static byte ANIMATION_STATE_ATACK  = 2;

    public static StrategAnimGroup[] strategAnimGroups;

    public StrategAnimSprite[] animations;
    public StrategProgramAnim useAnim = null;

    public void readFromNet(DataInputStream dis) throws IOException {
	// Indexed by the ANIMATION_STATE constants; the stream order walk, stay, attack differs from
	// this index order.
	animations = new StrategAnimSprite[3];
	short ind = dis.readShort();
	// A negative index means no animation for that state; the sprite and program-animation tables
	// must be loaded before this.
	animations[ANIMATION_STATE_WALK] = ind < 0 ? null : StrategAnimSprite.strategAnimSprites[ind];
	ind = dis.readShort();
	animations[ANIMATION_STATE_STAY] = ind < 0 ? null : StrategAnimSprite.strategAnimSprites[ind];
	ind = dis.readShort();
	animations[ANIMATION_STATE_ATACK] = ind < 0 ? null : StrategAnimSprite.strategAnimSprites[ind];
	ind = dis.readShort();
	useAnim = ind < 0 ? null : StrategProgramAnim.strategProgramAnims[ind];
    }

    public static void loadAllFromStream(DataInputStream dis) throws IOException {
        // Replaces the whole table and reads the groups in stream order.
        short count = dis.readShort();
	strategAnimGroups = new StrategAnimGroup[count];
	for (int i = 0; i < strategAnimGroups.length; i++) {
        Com.PrBarTh.setText("Спрайт в игре " + (i + 1) + "/" + strategAnimGroups.length);
	    StrategAnimGroup animGroup = new StrategAnimGroup();
	    animGroup.readFromNet(dis);
	    strategAnimGroups[i] = animGroup;
	}
    }
}
