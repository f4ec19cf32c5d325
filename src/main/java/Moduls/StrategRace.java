/*
 * Reads the race table from a binary stream and turns one race's sprite sets into a
 * StrategGraphic. loadAllFromStream fills the static strategRaces array in stream order and sets
 * ind to the array position. getStrategGraphic later reads the slot and sprite tables built there,
 * so it needs a race that has been loaded.
 */
package Moduls;

import Base.Com;

import java.io.DataInputStream;
import java.io.IOException;

public class StrategRace {

    /**
     * список рас, доступных в стратегии
     */
    public static StrategRace[] strategRaces;

    public int ind;
    public String[] names;
    public boolean availableForPlayer = false;
    public int temperatureCoof;
    public int decoreCode;

    public String[] descriptions;

    /**
     * A default only: loadAllFromStream replaces it with the array read from the stream, whose
     * length can differ.
     */
    public int[] speeds = new int[]{29, 21, 29, 21, 29, 21, 29, 21, 10, 10};

    public byte[] spritesSetSlot;// на каие слоты
    public short[][][] spritesSetSpritesByGender;// [slot] [Gender] [sex] - на каие спрайты

    /**
     * For each slot i, writes spritesSetSpritesByGender[i][0][gender] into itemsSprites at index
     * spritesSetSlot[i]. gender must be 0 or 1 because each inner row holds two shorts, and a slot
     * with zero rows throws.
     */
    public StrategGraphic getStrategGraphic(int gender) {
        StrategGraphic res = new StrategGraphic();
        for (int i = 0; i < spritesSetSlot.length; i++) {
            res.itemsSprites[spritesSetSlot[i]] = spritesSetSpritesByGender[i][0][gender];
        }
        return res;
    }

    public StrategRace() {
    }

    public static void loadAllFromStream(DataInputStream dis) throws IOException {
        strategRaces = new StrategRace[dis.readInt()];
        for (int i = 0; i < strategRaces.length; i++) {
            Com.PrBarTh.setText("Раса " + (i + 1) + "/" + strategRaces.length);

            StrategRace race = new StrategRace();
            strategRaces[i] = race;
            race.ind = i;
            // Names and descriptions are always read as a pair of two strings each.
            race.names = new String[]{dis.readUTF(), dis.readUTF()};
            race.temperatureCoof = dis.readInt();
            race.decoreCode = dis.readInt();
            race.speeds = new int[dis.readInt()];
            for (int j = 0; j < race.speeds.length; j++) {
                race.speeds[j] = dis.readInt();
            }
            race.descriptions = new String[]{dis.readUTF(), dis.readUTF()};
            race.availableForPlayer = dis.readBoolean();

            race.spritesSetSlot = new byte[dis.readByte()];
            race.spritesSetSpritesByGender = new short[race.spritesSetSlot.length][][];
            for (int j = 0; j < race.spritesSetSlot.length; j++) {
                race.spritesSetSlot[j] = dis.readByte();
                // For each slot the stream gives a row count byte, then two shorts per row.
                race.spritesSetSpritesByGender[j] = new short[dis.readByte()][];
                for (int k = 0; k < race.spritesSetSpritesByGender[j].length; k++) {
                    race.spritesSetSpritesByGender[j][k] = new short[2];
                    race.spritesSetSpritesByGender[j][k][0] = dis.readShort();
                    race.spritesSetSpritesByGender[j][k][1] = dis.readShort();
                }
            }
        }
    }
}
