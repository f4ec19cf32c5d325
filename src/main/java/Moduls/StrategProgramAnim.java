/*
 * Loads the animation layer data for each program animation from a binary stream into a static
 * table of StrategProgramAnim objects. loadAllFromStream reads a count and builds each entry.
 * readFromNet fills three fixed groups in stay, walk, attack order. For each group, readGroup
 * sizes the arrays and then readEls fills them element by element, so the stream must follow
 * exactly this layout.
 */
package Moduls;

import Base.Com;

import java.io.DataInputStream;
import java.io.IOException;

public class StrategProgramAnim {

    /**
     * Set only by loadAllFromStream and null until it runs; each call replaces the whole table.
     */
    public static StrategProgramAnim[] strategProgramAnims;

    public short ind;
    public byte[][][] animSlotsInds;// [npc animation type] - слоты на которые будет наложен этот анимационный слой
    public short[][] animFrameTimes;// [npc animation type] - длительность одного изображения в мс.
    public CoordShort[][][] animOffsets;// [npc animation type]


    /**
     * Each outer array has one place per group that readFromNet fills, and each place stays null
     * until its group has been read.
     */
    public StrategProgramAnim() {
        animSlotsInds = new byte[3][][];
        animFrameTimes = new short[3][];
        animOffsets = new CoordShort[3][][];
    }

    public void readFromNet(DataInputStream dis) throws IOException {
        // группы фиксированные
        readGroup(dis, StrategAnimGroup.ANIMATION_STATE_STAY);
        readGroup(dis, StrategAnimGroup.ANIMATION_STATE_WALK);
        readGroup(dis, StrategAnimGroup.ANIMATION_STATE_ATACK);
    }

    private void readGroup(DataInputStream dis, byte animationInd) throws IOException {
        // The element count is one signed byte, so a value above 127 reads as negative and the
        // array allocation throws.
        animSlotsInds[animationInd] = new byte[dis.readByte()][];
        animFrameTimes[animationInd] = new short[animSlotsInds[animationInd].length];
        animOffsets[animationInd] = new CoordShort[animSlotsInds[animationInd].length][];

        readEls(dis, animSlotsInds[animationInd], animFrameTimes[animationInd], animOffsets[animationInd]);
    }

    /**
     * Each element reads a slot count byte, that many slot bytes, a frame time short, an offset
     * count byte, and then that many x,y short pairs; the three arrays stay index-aligned per
     * element.
     */
    private void readEls(DataInputStream dis, byte[][] slotsInds, short[] frameTimes, CoordShort[][] offsets) throws IOException {
        for (int i = 0; i < slotsInds.length; i++) {

            slotsInds[i] = new byte[dis.readByte()];
            for (int j = 0; j < slotsInds[i].length; j++) {
                slotsInds[i][j] = dis.readByte();
            }

            frameTimes[i] = dis.readShort();

            offsets[i] = new CoordShort[dis.readByte()];
            for (int j = 0; j < offsets[i].length; j++) {
                offsets[i][j] = new CoordShort(dis.readShort(), dis.readShort());
            }
        }
    }

    // -------------------------- загрузка --------------------------------

    public static void loadAllFromStream(DataInputStream dis) throws IOException {
        strategProgramAnims = new StrategProgramAnim[dis.readShort()];
        for (int i = 0; i < strategProgramAnims.length; i++) {
            Com.PrBarTh.setText("Программная анимация " + (i + 1) + "/" + strategProgramAnims.length);

            StrategProgramAnim anim = new StrategProgramAnim();
            strategProgramAnims[i] = anim;
            anim.readFromNet(dis);
        }
    }
}
