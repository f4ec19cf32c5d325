/*
 * Describes one building or interactive object on the map. LoadFromStream reads its cell position,
 * sprites and type, stores a type-specific extra record in additional, and then computes the pixel
 * centre dx, dy. At play time, getAddDecorToMap produces the compass marker and indicator images
 * to draw, while isActivateable, isCrossCoord, isCrossWith and getPaddings decide whether a point
 * touches the object. Several methods cast additional by type, so they rely on LoadFromStream
 * having created the matching record. Com.Decors and the Tile sizes must be loaded before
 * LoadFromStream runs.
 */
package Moduls;

import Base.Com;
import Base.ImagesGlobal;

import Moduls.quests.QuestInPlayer;
import Moduls.quests.QuestStrateg;
import Moduls.quests.QuestsOnMap;

import java.io.DataInputStream;
import java.io.IOException;

public class Town {

    // Стороны
    public static final int IND_LEFT = 0;
    public static final int IND_RIGHT = 1;
    public static final int IND_TOP = 2;
    public static final int IND_BOTTOM = 3;

    // типы.
    /**
     * сундук, скамеечка, ..
     */
    public static final int TYPE_SIGN = 1;
    // игровые
    public static final int TYPE_CHEST = 401;
    public static final int TYPE_ITEMS_SELLER = 402;
    public static final int TYPE_PET_SELLER = 403;
    public static final int TYPE_MAP_PORTAL = 404;// портал оправного на карте
    public static final int TYPE_POINT_PORTAL = 405;// портал оправного в точку
    public static final int TYPE_DECOR_CREATOR = 406;// на карте появляется набор декора
    public static final int TYPE_HEAT_START = 407;
    public static final int TYPE_HEAT_FINISH = 408;
    public static final int TYPE_QUESTER = 409;

    public int cx, cy;
    public int index;
    public short dx, dy;             /* dx,dy - координаты Town в пикселях */
    public int SafeSpriteInd;
    public int RuinSpriteInd;
    public int state;                /* 0-цел, 1-разрушен                  */
    public String Name;
    public int type;                 /* Тип здания                         */
    /**
     * For TYPE_QUESTER this indexes map.questers, which getAddDecorToMap, isActivateable and
     * getPaddings read.
     */
    public int typeInd;
    public String typeIdName;
    public String GPFile;
    public long activedAtTime;

    public static class AddingSign {
        public short indicatorHeight = 32;
        public boolean noIndication = false;
    }
    public static class AddingSeller {
        public short indicatorHeight = 32;
        public boolean noIndication = false;
    }
    public static class AddingPortal {
        public boolean hidden = false;
    }
    public static class AddingDecorCreator {
        public int[][] creatingDecs = new int[0][];
    }
    public short addingHeight = 0;// - ставится на декор или сдвигается вверх
    /**
     * Holds an AddingSign, AddingSeller, AddingPortal or AddingDecorCreator according to type, and
     * stays null for every other type.
     */
    public Object additional = null;

    /**
     * Half-size in pixels of the square that isCrossWith tests around dx, dy.
     */
    public int SensRad;

    /**
     * у здания нет спрайта или он не больше одного пикселя
     */
    public boolean calcCompasUnderFit = false;

    /**
     * игровые идентификаторы объекта. по ним можно привязаться для анимации например
     */
    public int gameID;


    // ==========================================================================
    // инициализации. сохранение.
    // ==========================================================================

    public Town(int index) {
        this.index = index;
    }

    /**
     * The field order must match the stream exactly. An IOException is only printed, which leaves
     * the fields read so far set and dx, dy not computed.
     */
    public void LoadFromStream(DataInputStream is) {
        try {

            this.cx = is.readShort();        /* cx,cy - координаты Town в клетках */
            this.cy = is.readShort();        /* cx,cy - координаты Town в клетках */
            
            this.SafeSpriteInd = is.readShort();
            this.RuinSpriteInd = is.readShort();
            this.addingHeight = is.readShort();
            this.SensRad = is.readShort();
            gameID = is.readInt();
            
            type = is.readShort();
            typeInd = is.readShort();
            typeIdName = is.readUTF();
            state = is.readShort();
            Name = is.readUTF();
            GPFile = is.readUTF();

            // Only the types listed here carry an extra record. Both portal types share the
            // AddingPortal layout of one boolean.
            switch(type){
                case TYPE_SIGN:

                    AddingSign addSign = new AddingSign();
                    addSign.noIndication = is.readBoolean();
                    addSign.indicatorHeight = is.readShort();
                    additional = addSign;
                    break;
                case TYPE_ITEMS_SELLER:
                    AddingSeller addSeller = new AddingSeller();
                    addSeller.noIndication = is.readBoolean();
                    addSeller.indicatorHeight = is.readShort();
                    additional = addSeller;
                    break;
                case TYPE_MAP_PORTAL:
                case TYPE_POINT_PORTAL:
                    AddingPortal addingPortal = new AddingPortal();
                    addingPortal.hidden = is.readBoolean();
                    additional = addingPortal;
                    break;
                case TYPE_DECOR_CREATOR:
                    AddingDecorCreator decorCreator = new AddingDecorCreator();
                    // A count int, then three ints per entry.
                    decorCreator.creatingDecs = new int[is.readInt()][];
                    for (int i = 0; i < decorCreator.creatingDecs.length; i++) {
                        decorCreator.creatingDecs[i] = new int[3];
                        decorCreator.creatingDecs[i][0] = is.readInt();
                        decorCreator.creatingDecs[i][1] = is.readInt();
                        decorCreator.creatingDecs[i][2] = is.readInt();
                    }
                    additional = decorCreator;
                    break;
            }

            // без видимого спрайта (или с крошечным) компас рисуется под зданием
            calcCompasUnderFit = false;
            // calcCompasUnderFit becomes true when there is no intact sprite index, or when that
            // decor's sprite is at most 1x1 pixel.
            if (SafeSpriteInd>-1) {
                Decor d = Com.Decors[SafeSpriteInd];
                if (d.Self.sh<=1 && d.Self.sw<=1) {
                    calcCompasUnderFit = true;
                }
            } else {
                calcCompasUnderFit = true;
            }
    
            // The centre of the cell in pixels; for example, cx 3 with 36-pixel tiles gives
            // 3*36+18 = 126. The result is cast to short.
            dx = (short) (cx * Tile.width + Tile.widthHalf);
            dy = (short) (cy * Tile.height + Tile.heightHalf);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // ------------------ игра --------------------------
    
    public DrawOrderElement[] getAddDecorToMap(TileMap map){
        // Returns null when there is nothing to draw. Otherwise it returns up to two elements: the
        // compass marker first, then one type indicator appended through addDrawOrderElement.
        DrawOrderElement[] res = null;

        // ----------------- компас ---------------------
        if (state==0 && calcCompasUnderFit) {
            // The compass marker appears only for an intact object with calcCompasUnderFit set,
            // when the compassed quest's calcWaysTowns contains this index, the bit with value 2
            // of compassMode is set, and the centre is visible to the camera.
            boolean inWays = false;
            QuestInPlayer compassedQuest = QuestStrateg.instance.getCompassedQuest();
            if (compassedQuest!=null && (Strategist.instance.compassMode&2)!=0){
                for (int i = 0; i < compassedQuest.calcWaysTowns.length; i++){
                    if (compassedQuest.calcWaysTowns[i]==index){
                        inWays = true;
                        break;
                    }
                }
            }
            if (inWays && Com.cameraWorld.isPointVisible(dx, dy)) {
                ImageLevelAreaDesc addingAnimSprite = ImagesGlobal.addingAnimSprites[26];
                res = new DrawOrderElement[]{
                            DrawOrderElementImage.getInstance(dx, (short) (dy+addingAnimSprite.rh/2),
                                    (short) (dy + addingHeight - addingAnimSprite.rh/2 - 1), addingAnimSprite )
                    };
            }
        }
        // ----------------- признак ---------------------

            switch (type) {
                // Sign and seller indicators are placed indicatorHeight pixels above dy unless
                // noIndication is set, and they pass dy + addingHeight as the third argument, so a
                // raised object shifts that value too.
                case TYPE_SIGN:
                    if (!((AddingSign)additional).noIndication) {
                        DrawOrderElement drawOrderElement = DrawOrderElementImage.getInstance(dx, (short) (dy - ((AddingSign) additional).indicatorHeight), (short) (dy + addingHeight),
                                ImagesGlobal.addingAnimSprites[31]);
                            res = addDrawOrderElement(res, drawOrderElement);

                    }
                    break;
                case TYPE_ITEMS_SELLER:
                    if (!((AddingSeller)additional).noIndication) {
                        DrawOrderElement drawOrderElement = DrawOrderElementImage.getInstance(dx, (short) (dy - ((AddingSeller) additional).indicatorHeight), (short) (dy + addingHeight),
                                ImagesGlobal.addingAnimSprites[32]);
                        res = addDrawOrderElement(res, drawOrderElement);
                    }
                    break;
                case TYPE_QUESTER:
                    // Quester images follow drawSignType values 1 to 4, any other non-zero value
                    // uses the same image as 1, and zero draws nothing.
                    QuestsOnMap quester = map.questers[typeInd];
                    if (quester.drawSignType!=0) {
                        ImageLevelAreaDesc img;
                        switch (quester.drawSignType) {
                            case 1: img = ImagesGlobal.addingAnimSprites[30];
                                break;
                            case 2: img = ImagesGlobal.addingAnimSprites[27];
                                    break;
                            case 3: img = ImagesGlobal.addingAnimSprites[29];
                                    break;
                            case 4: img = ImagesGlobal.addingAnimSprites[28];
                                    break;
                            default: img = ImagesGlobal.addingAnimSprites[30];
                        }
                        DrawOrderElement drawOrderElement = DrawOrderElementImage.getInstance(dx, (short) (dy - quester.indicatorHeight), (short) (dy + addingHeight),
                                img);
                        res = addDrawOrderElement(res, drawOrderElement);
                    }
                    break;
            }

        return res;
    }

    /**
     * Appends by copying into an array one element longer, so the array passed in is left
     * unchanged.
     */
    private DrawOrderElement[] addDrawOrderElement(DrawOrderElement[] res, DrawOrderElement drawOrderElement) {
        if (res == null) {
            res = new DrawOrderElement[]{drawOrderElement};
        } else {
            DrawOrderElement[] tmpRes = res;
            res = new DrawOrderElement[tmpRes.length + 1];
            System.arraycopy(tmpRes, 0, res, 0, tmpRes.length);
            res[tmpRes.length] = drawOrderElement;
        }
        return res;
    }

    /**
     * Because && binds tighter than ||, the hidden flag is checked only for the two portal types,
     * while heat start, heat finish and chest always count as hidden.
     */
    public boolean isHiddenActivation(){
        return type==TYPE_HEAT_START || type==TYPE_HEAT_FINISH || type==TYPE_CHEST || type==TYPE_MAP_PORTAL && ((AddingPortal)additional).hidden ||
                type==TYPE_POINT_PORTAL && ((AddingPortal)additional).hidden;
    }

    /**
     * Intact objects can be activated, except questers whose questsStateCach is 0.
     */
    public boolean isActivateable(TileMap map){
        return state==0 && (type!=Town.TYPE_QUESTER || map.questers[typeInd].questsStateCach!=0);
    }

    /**
     * An inclusive axis-aligned square test: with SensRad 20 and addX 5, the x range runs from
     * dx-25 to dx+25.
     */
    public boolean isCrossWith(int xPx, int yPx, int addX, int addY){
        return xPx >= dx - (SensRad+addX) && xPx <= dx + (SensRad+addX) && yPx >= dy - (SensRad+addY) && yPx <= dy + (SensRad+addY);
    }

    // если не активируемое не активировать :-).
    public boolean isCrossCoord(int xPx, int yPx, boolean ignoreIndirect, TileMap map){

        // Objects that cannot be activated never match. With ignoreIndirect, heat start, heat
        // finish and hidden portals are skipped too, but unlike isHiddenActivation, chests still
        // pass here.
        if (!isActivateable(map)) return false;
        if (ignoreIndirect && (type==TYPE_HEAT_START || type==TYPE_HEAT_FINISH || type==TYPE_MAP_PORTAL && ((AddingPortal)additional).hidden ||
                type==TYPE_POINT_PORTAL && ((AddingPortal)additional).hidden)) return false;

            // The box from getPaddings is centred on dx horizontally and on dy + addingHeight
            // vertically, and points on its edges count as inside.
            int[] paddings = getPaddings(map);

            return xPx >= dx - paddings[0] && xPx <= dx + paddings[1]
                    && yPx >= dy+addingHeight - paddings[2] && yPx <= dy+addingHeight + paddings[3];

    }

    /**
     * Uses the intact sprite when state is 0 and the ruined one when state is 1; any other state,
     * or a negative index, returns 0.
     */
    public int getEncloseCoord(){
        int decorInd = -1;
        if (SafeSpriteInd>=0 && state==0) decorInd = SafeSpriteInd;
        if (RuinSpriteInd>=0 && state==1) decorInd = RuinSpriteInd;
        if (decorInd>=0) {
            Decor decor = Com.Decors[decorInd];
            return decor.EncloseCoord;
        }
        return 0;
    }

    public int[] getPaddings(TileMap map){
          // расстояние от центра точки
        int left = Tile.width2_6, right = Tile.width2_6, top = 0, bottom = 0;

        // Starts at one third of the tile width on each side and zero vertically, then widens to
        // the sprite's extents, with w2 splitting the width and Offset splitting the height.
        if (SafeSpriteInd>=0 && state==0) {
                Decor decor = Com.Decors[SafeSpriteInd];

                left = Math.max(left, decor.w2);
                right = Math.max(right, decor.width - decor.w2);
                top = Math.max(top, decor.Offset);
                bottom = Math.max(bottom, decor.height - decor.Offset);
        }
        if (RuinSpriteInd>=0 && state==1) {
                Decor decor = Com.Decors[RuinSpriteInd];

                left = Math.max(left, decor.w2);
                right = Math.max(right, decor.width - decor.w2);
                top = Math.max(top, decor.Offset);
                bottom = Math.max(bottom, decor.height - decor.Offset);
        }

            // When the horizontal span is narrower than half a tile, questers and both seller
            // types get half a tile on each side and every other type gets one third.
            if (left+right < Tile.widthHalf) {
            switch(type){
                case TYPE_QUESTER:
                case TYPE_ITEMS_SELLER:
                case TYPE_PET_SELLER:
                    left = Tile.widthHalf;
                    right = Tile.widthHalf;
                    break;
                default:
                    left = (int)(Tile.width2_6);
                    right = (int)(Tile.width2_6);
            }
        }
            // Vertical spans shorter than half a tile are replaced by type. Sign, seller and
            // quester boxes reach only upward to the indicator, pet sellers get half a tile both
            // ways, and others get half a tile up and a quarter down; for example, 36-pixel tiles
            // with no sprite give top 18 and bottom 9.
            if (top+bottom < Tile.heightHalf) {
            switch(type){
                case TYPE_SIGN:
                    top = Math.max(top, ((AddingSign)additional).indicatorHeight);
                    bottom = 0;
                    break;
                case TYPE_ITEMS_SELLER:
                    top = Math.max(top, ((AddingSeller)additional).indicatorHeight);
                    bottom = 0;
                    break;
                case TYPE_QUESTER:
                    top = Math.max(top, map.questers[typeInd].indicatorHeight);
                    bottom = 0;
                    break;
                case TYPE_PET_SELLER:
                    top =  Tile.heightHalf;
                    bottom = Tile.heightHalf;
                    break;
                default:
                    top = (int)(Tile.heightHalf);
                    bottom = (int)(Tile.heightHalf/2);
            }
        }
        // A final minimum: a sign with indicatorHeight 10 gives top 10 and bottom 0, a sum of 10 <
        // 18, so both become 18.
        if (top+bottom < Tile.heightHalf) {
            top = Tile.heightHalf;
            bottom = Tile.heightHalf;
        }

        // The order is left, right, top, bottom, the same order in which isCrossCoord reads them.
        return new int[]{ left, right, top, bottom };
    }
}
