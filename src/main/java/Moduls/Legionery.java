/*
 * Keeps the table of unit types loaded from a NetRequest in static fields and renders a figure
 * built from a body, a head and a shadow. The parts come from Com.Bodys, Com.Heads and
 * ImagesGlobal.addingAnimSprites. draw places the layers, isPixelTransporant tests a point against
 * the same placement, and the remaining helpers derive the figure's extents from the same offsets.
 * Facing 1 uses the images unflipped, and other facings mirror them.
 */
package Moduls;

import Base.Com;
import Base.ImagesGlobal;
import Base.NetRequest;

import javax.microedition.lcdui.Graphics;

public class Legionery {

    public String Name;
    public String Info;
    public int BodyInd;
    public boolean[] Abbils;
    public int[] Params;
    public static final int c_DrawBorderX = 11;
    public static final int c_DrawBorderY = 36;
    public static Legionery[] c_Legioners;
    public static int c_MaxLegioners = 12;

    public Legionery() {
        Abbils = new boolean[4];
        Params = new int[18];
    }

    /**
     * Per unit, the stream holds the name, info, body index, 18 int params and 4 ability flags. A
     * read error is printed. After one, the table and c_MaxLegioners are cut back to the units
     * read in full.
     */
    public static void LoadTypes(NetRequest NRequest) {
        // -1 marks that the count itself was not read, so the catch then leaves the table
        // untouched.
        int loaded = -1;
        try {
            c_MaxLegioners = NRequest.dis.readInt();
            c_Legioners = new Legionery[c_MaxLegioners];
            loaded = 0;
            for (int ind = 0; ind < c_MaxLegioners; ind++) {
                Com.PrBarTh.setText("Юнит\r" + ind + "/" + c_MaxLegioners);
                c_Legioners[ind] = new Legionery();
                c_Legioners[ind].Name = NRequest.dis.readUTF();
                c_Legioners[ind].Info = NRequest.dis.readUTF();
                c_Legioners[ind].BodyInd = NRequest.dis.readInt();
                for (int i = 0; i < c_Legioners[ind].Params.length; i++) {
                    c_Legioners[ind].Params[i] = NRequest.dis.readInt();
                }
                for (int i = 0; i < c_Legioners[ind].Abbils.length; i++) {
                    c_Legioners[ind].Abbils[i] = NRequest.dis.readBoolean();
                }
                // Raised only after a unit is read in full, so a failure inside unit 5 keeps units
                // 0 to 4.
                loaded = ind + 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (loaded >= 0) {
                Legionery[] part = new Legionery[loaded];
                System.arraycopy(c_Legioners, 0, part, 0, loaded);
                c_Legioners = part;
                c_MaxLegioners = loaded;
            }
        }
    }

    /**
     * offX and offY are relative to the point passed to draw as dx, dy. Each layer is checked at
     * the spot where draw puts it, and the method returns false at the first opaque pixel. For the
     * mirrored facing, the local x is shifted by the frame width and then flipped: body frW 20
     * with offX -10 puts point 0 at local x 10, which is tested as column 9.
     */
    public static boolean isPixelTransporant(int offX, int offY, int body, int head, int directionStrGraph, int addBodiY, int addHeadY, boolean shadow) {
        if (body > -1) {
            Body bod = Com.Bodys[body];
            if (shadow) {
                // The shadow is drawn centred, so adding its centre offsets turns the point into
                // frame coordinates.
                ImageLevelAreaDesc il_shadow = ImagesGlobal.addingAnimSprites[bod.shadowInd];
                if (!il_shadow.isTransporant(offX + il_shadow.centerOffX, offY + il_shadow.centerOffY, 0, false)) {
                    return false;
                }
            }
            int addY = 0;
            // The body lift applies only to jumping bodies, while verticalOffset always applies.
            if (bod.jumping) {
                addY += addBodiY;
            }
            addY += bod.verticalOffset;
            Head headObj = Com.Heads[head];
            if (directionStrGraph == 1) {
                if (!bod.imgDesc.isTransporant(offX - bod.offX, -bod.offY + offY - addY, 0, false)) {
                    return false;
                }
                if (!headObj.imgDescLeft.isTransporant(offX - bod.HDX0 - headObj.LDXO, offY - bod.HDY0 - headObj.LDYO - addHeadY - addY, 0, false)) {
                    return false;
                }
            } else {
                if (!bod.imgDesc.isTransporant(offX + (bod.imgDesc.frW + bod.offX), offY - bod.offY - addY, 0, true)) {
                    return false;
                }
                if (!headObj.imgDescLeft.isTransporant(offX + bod.HDX0 + (headObj.imgDescLeft.frW + headObj.LDXO), offY - bod.HDY0 - headObj.LDYO - addHeadY - addY, 0, true)) {
                    return false;
                }
            }
        } else {
            // Without a body, the fixed shadow 2 is used and addBodiY moves the head directly.
            if (shadow) {
                ImageLevelAreaDesc il_shadow = ImagesGlobal.addingAnimSprites[2];
                if (!il_shadow.isTransporant(offX + il_shadow.centerOffX, offY + il_shadow.centerOffY, 0, false)) {
                    return false;
                }
            }
            Head headObj = Com.Heads[head];
            if (directionStrGraph == 1) {
                if (!headObj.imgDescLeft.isTransporant(offX - headObj.LDXO, offY - headObj.LDYO - addHeadY - addBodiY, 0, false)) {
                    return false;
                }
            } else {
                if (!headObj.imgDescLeft.isTransporant(offX + (headObj.imgDescLeft.frW + headObj.LDXO), offY - headObj.LDYO - addHeadY - addBodiY, 0, true)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Draws the shadow, then the body, then the head, so later layers paint over earlier ones.
     * Facing 1 draws unflipped. Other facings use transform 2, the MIDP mirror, and place each
     * image to the left of its mirrored offset.
     */
    public static void draw(Graphics g, int dx, int dy, int body, int head, int directionStrGraph, int addBodiY, int addHeadY) {
        if (body > -1) {
            Body bod = Com.Bodys[body];
            ImagesGlobal.addingAnimSprites[bod.shadowInd].drawCenter(g, dx, dy, 0);
            int addY = 0;
            if (bod.jumping) {
                addY += addBodiY;
            }
            addY += bod.verticalOffset;
            if (directionStrGraph == 1) {
                bod.imgDesc.draw(g, dx + bod.offX, dy + bod.offY + addY, 0);
                Com.Heads[head].imgDescLeft.draw(g, dx + bod.HDX0 + Com.Heads[head].LDXO, dy + bod.HDY0 + Com.Heads[head].LDYO + addHeadY + addY, 0);
            } else {
                bod.imgDesc.draw(g, dx - (bod.imgDesc.frW + bod.offX), dy + bod.offY + addY, 2);
                Head headObj = Com.Heads[head];
                headObj.imgDescLeft.draw(g, dx - bod.HDX0 - (headObj.imgDescLeft.frW + headObj.LDXO), dy + bod.HDY0 + headObj.LDYO + addHeadY + addY, 2);
            }
        } else {
            ImagesGlobal.addingAnimSprites[2].drawCenter(g, dx, dy, 0);
            Head headObj = Com.Heads[head];
            if (directionStrGraph == 1) {
                headObj.imgDescLeft.draw(g, dx + headObj.LDXO, dy + headObj.LDYO + addHeadY + addBodiY, 0);
            } else {
                headObj.imgDescLeft.draw(g, dx - (headObj.imgDescLeft.frW + headObj.LDXO), dy + headObj.LDYO + addHeadY + addBodiY, 2);
            }
        }
    }

    /**
     * drawType 1 takes the negated top padding of strategGraphic. Otherwise the result is the
     * smaller of the head top (HDY0 + LDYO) and the body top (offY + verticalOffset), with a
     * missing body or head counting as 0.
     */
    public static int getUnitInfoVerticalOffset(int drawType, int BodyInd, int HeadInd, StrategGraphic strategGraphic) {
        return ((drawType == 1) ? (-strategGraphic.basePaddingsNoAura[2])
                : (Math.min(((BodyInd >= 0) ? Com.Bodys[BodyInd].HDY0 : 0) + ((HeadInd >= 0) ? Com.Heads[HeadInd].LDYO : 0),
                ((BodyInd >= 0) ? (Com.Bodys[BodyInd].offY + Com.Bodys[BodyInd].verticalOffset) : 0))));
    }

    /**
     * The negated result is a half-width. The inner min over LDXO and -(frW + LDXO) covers both
     * facings of the head, so LDXO -5 with frW 20 gives -15.
     */
    public static int getUnitHorizHalf(int drawType, int BodyInd, int HeadInd, StrategGraphic strategGraphic) {
        return (-((drawType == 1) ? (Math.max(strategGraphic.basePaddingsNoAura[0], strategGraphic.basePaddingsNoAura[1]))
                : (Math.min(((BodyInd >= 0) ? Com.Bodys[BodyInd].HDX0 : 0)
                + ((HeadInd >= 0) ? Math.min(Com.Heads[HeadInd].LDXO, -(Com.Heads[HeadInd].imgDescLeft.frW + Com.Heads[HeadInd].LDXO)) : 0),
                ((BodyInd >= 0) ? Com.Bodys[BodyInd].offX : 0)))));
    }

    /**
     * Follows getUnitHorizHalf with heights, using the head's rh in place of frW.
     */
    public static int getUnitVertHalf(int drawType, int BodyInd, int HeadInd, StrategGraphic strategGraphic) {
        return (-((drawType == 1) ? (Math.max(strategGraphic.basePaddingsNoAura[2], strategGraphic.basePaddingsNoAura[3]))
                : (Math.min(((BodyInd >= 0) ? Com.Bodys[BodyInd].HDY0 : 0)
                + ((HeadInd >= 0) ? Math.min(Com.Heads[HeadInd].LDYO, -(Com.Heads[HeadInd].imgDescLeft.rh + Com.Heads[HeadInd].LDYO)) : 0),
                ((BodyInd >= 0) ? Com.Bodys[BodyInd].offY : 0)))));
    }

    /**
     * Returns {left, right, top, bottom} extents around the draw point. They start from the Tile
     * minimums and widen for body, shadow and head, placed as draw would place them. A facing
     * other than 1 swaps the body's sides and negates HDX0; body offX -12 with frW 24 at facing 1
     * gives 12 on both sides before the minimums apply.
     */
    public static int[] getPaddings(int bodyInd, int headInd, int direct) {
        int left = Tile.width2_6;
        int right = Tile.width2_6;
        int top = Tile.height2_3;
        int bot = 0;
        int shadowInd = 2;
        int headOffX = 0;
        int headOffY = 0;
        if (bodyInd > -1) {
            Body body = Com.Bodys[bodyInd];
            left = (direct == 1) ? (Math.max(left, -body.offX)) : (Math.max(left, body.imgDesc.frW + body.offX));
            right = (direct == 1) ? (Math.max(right, body.imgDesc.frW + body.offX)) : (Math.max(right, -body.offX));
            top = Math.max(top, -(body.offY + body.verticalOffset));
            bot = Math.max(bot, body.imgDesc.rh + (body.offY + body.verticalOffset));
            shadowInd = body.shadowInd;
            headOffX = ((direct == 1) ? (body.HDX0) : (-body.HDX0));
            headOffY = body.HDY0 + body.verticalOffset;
        }
        ImageLevelAreaDesc shadow = ImagesGlobal.addingAnimSprites[shadowInd];
        left = Math.max(left, shadow.centerOffX);
        right = Math.max(right, shadow.centerOffX);
        top = Math.max(top, shadow.centerOffY);
        bot = Math.max(bot, shadow.centerOffY);
        if (headInd > -1) {
            Head head = Com.Heads[headInd];
            // The head's x uses the same mirrored position as draw, -(frW + LDXO) for any facing
            // other than 1.
            left = Math.max(left, -(headOffX + ((direct == 1) ? (head.LDXO) : (-(head.imgDescLeft.frW + head.LDXO)))));
            right = Math.max(right, head.imgDescLeft.frW + (headOffX + ((direct == 1) ? (head.LDXO) : (-(head.imgDescLeft.frW + head.LDXO)))));
            top = Math.max(top, -(headOffY + head.LDYO));
            bot = Math.max(bot, head.imgDescLeft.rh + (headOffY + head.LDYO));
        }
        return new int[]{left, right, top, bot};
    }
}
