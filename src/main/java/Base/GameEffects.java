/*
 * Runs the map screen's visual effects: falling skulls, a camera quake, lightning bolts, and a
 * weather effect that is rain, snow or a mirage shimmer. Each effect is switched on by a start or
 * add method and advanced once per frame by animateAll, which uses Mystery.FrameTimeI as the
 * elapsed time. drawAllInWorldCoord draws weather and lightning, and drawAllInScreenCoord draws
 * the skulls. Timers accumulate frame time and step each effect in fixed ticks; rain and quake
 * turn themselves off when their total time runs out, and lightning turns off when its last bolt
 * expires. The one-shot explosion and death effects instead hand a sprite animation to
 * GameCommons.
 */
package Base;

import Engine.AnimSprite;
import Engine.Camera;
import Engine.Mystery;

import com.welvoto.framework.FrameWork;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameEffects {

//--------------------------------------------------------------------------------------------------------------------------//
//                                         Эффекты
//--------------------------------------------------------------------------------------------------------------------------//

    public static class MiragePiece {
        /**
         * Remaining show time, counted down by the frame time; when it reaches zero the piece
         * moves to a new random spot.
         */
        public int showTime;
        /**
         * Top-left of the copied square, relative to the camera view.
         */
        public int x;
        public int y;
    }

    /**
     * A set of bolts sharing one base point; Lights[b][k] is the horizontal offset of point k of
     * bolt b.
     */
    public static class Lightning  {
        public int[][] Lights;
        public int LightCX;
        public int LightCY;
        public int LightAccumTime;
        public int LightAllTime;

        /**
         * Allocates LIGHT_COLOR.length bolts of camera height / LIGHT_STEP + 1 points each. For a
         * camera 320 high that is 320 / 30 + 1 = 11 points, which is 10 segments reaching 300
         * above the base. Offsets start at 0, so the bolts are straight until the first
         * re-randomisation in animateLights.
         */
        public Lightning(int cx, int cy, int Time, Camera activeCamera) {
            this.LightAllTime = Time;
            this.LightCX = cx;
            this.LightCY = cy;
            this.LightAccumTime = 0;

            this.Lights = new int[LIGHT_COLOR.length][activeCamera.getCh() / LIGHT_STEP + 1];
        }
    }

    /**
     * One falling skull in screen coordinates; pic serves both as the sprite index and as the
     * index of that sprite's animation state.
     */
    public static class FallSkull {

        int cx;
        int cy;
        int pic;

        public FallSkull(int cX, int cY, int Pic) {
            this.cx = cX;
            this.cy = cY;
            this.pic = Pic;
        }

        public void Draw(Graphics g) {
            ImagesGlobal.animClientSprites[pic].draw(g, ImagesGlobal.GSprtsSost[pic], cx, cy);
        }
    }

    public static final GameEffects instance = new GameEffects();
    
    private static final int SKULL_CREATE_TIME = 260;
    private static final int SKULL_FALL_TIME = 50;
    /**
     * Pixels each skull drops per 50-unit tick.
     */
    private static final int SKULL_FALL_STEP = 3;
    private static final int QUAKE_TIME = 50;
    private static final int QUAKE_STEP = 1;
    private static final int LIGHT_TIME = 50;
    /**
     * animateLights draws each offset as Mystery.RandInt(LIGHT_OFFS * 2 + 1) - LIGHT_OFFS, i.e.
     * RandInt(21) - 10.
     */
    private static final int LIGHT_OFFS = 10;
    /**
     * Vertical length of each bolt segment, and also the divisor that sets how many points a bolt
     * has.
     */
    private static final int LIGHT_STEP = 30;
    /**
     * The array's length sets the number of bolts per lightning (six), and each entry is the
     * colour of one bolt.
     */
    private static final int[] LIGHT_COLOR = new int[]{
        0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF
    };
    private static final int RAIN_TIME = 100;
    private static final int RAIN_COLOR = 0x2CB7FF;
    private static final int SNOW_COLOR = 0xB0D9FD;
    private boolean drawFallSkulls = false;
    private Vector fallSkulls = new Vector();
    private int fallSkullsAccumTime;
    private int fallSkullsCreateAccumTime;
    private boolean drawMirage = false;
    private GameEffects.MiragePiece[] miragePcs;
    private int mirageW = 22;
    private int mirageH = 22;
    /**
     * Small off-screen image that receives the copied square; it is created only under render type
     * 1.
     */
    private Image mirageImage;
    private Graphics mirageBuffer;
    private boolean drawQuake = false;
    /**
     * The x offset currently applied to the camera, undone before each new one is applied.
     */
    private int quakeOffX;
    private int quakeOffY;
    private int quakeAccumTime;
    private int quakeAllTime;
    private boolean drawLightning = false;
    private Vector lightings = new Vector();
    private boolean drawRain = false;
    private int rainType;
    /**
     * Start point of each rain streak or snow line in world coordinates.
     */
    private int[][] rainBits;
    private int rainAccumTime;
    private int rainAllTime;

    public GameEffects() {
        initMirage(22, 22);
        clear();
    }

    /**
     * Switches off skulls, quake, lightning and weather, and drops all bolts. The skull list
     * itself is emptied only by startSkullsFall or stopSkullsFall.
     */
    public void clear() {
        this.drawFallSkulls = false;
        this.drawQuake = false;
        this.drawLightning = false;
        this.lightings.removeAllElements();
        this.drawRain = false;
    }

    public void drawAllInWorldCoord(Graphics g, Camera activeCamera) {
        drawRain(g, activeCamera);
        drawLights(g, activeCamera);
    }

    public void drawAllInScreenCoord(Graphics g) {
        drawSkullsFall(g);
    }

    public void animateAll(Camera activeCamera) {
        if (this.drawFallSkulls) {
            // Advances the animation of sprites 10 and 11, bounded by the sprite array length,
            // before moving the skulls.
            for (int i = 10; i < ImagesGlobal.animClientSprites.length && i <= 11; i++) {
                ImagesGlobal.animClientSprites[i].NextAnimStep(ImagesGlobal.GSprtsSost[i], (int) Mystery.FrameTimeI);
            }
            animateSkullsFall();
        }

        if (this.drawQuake) {
            animateQuake(activeCamera);
        }
        if (this.drawLightning) {
            animateLights();
        }
        if (this.drawRain) {
            this.animateRain(activeCamera);
        }
    }

    private void initMirage(int width, int height) {

        // Under any other render type the image and buffer stay null, which is why every mirage
        // method returns early on the same check.
        if (FrameWork.getInstance().getCurrentRenderType() != 1) 
            return;
        this.mirageW = width;
        this.mirageH = height;

        this.mirageImage = Image.createImage(width, height);
        this.mirageBuffer = this.mirageImage.getGraphics();
    }

    public void startMirage(int dens, Camera activeCamera) {
        if (FrameWork.getInstance().getCurrentRenderType() != 1) 
            return;
        this.drawMirage = true;

        // One piece per 128x128 area per unit of dens. For example, a 240x320 camera with dens 4
        // gives 240 * 320 * 4 / 128 / 128 = 18 pieces after integer division.
        this.miragePcs = new GameEffects.MiragePiece[activeCamera.getCw() * activeCamera.getCh() * dens / 128 / 128];

        for (int i = 0; i < this.miragePcs.length; i++) {
            this.miragePcs[i] = new MiragePiece();
            this.miragePcs[i].showTime = 600 + Mystery.RandInt(600);
            // The random range is the view size less the piece size.
            this.miragePcs[i].x = Mystery.RandInt(activeCamera.getCw() - this.mirageW);
            this.miragePcs[i].y = Mystery.RandInt(activeCamera.getCh() - this.mirageH);
        }
    }

    private void drawMirage(Graphics g, Image screen, Camera activeCamera) {
        if (FrameWork.getInstance().getCurrentRenderType() != 1) 
            return;
        if (!this.drawMirage) {
            return;
        }
        for (int i = 0; i < this.miragePcs.length; i++) {
            // Copies the square at the piece's position from the screen image into the small
            // buffer, by drawing the screen at negative offsets. The square is then drawn back
            // offset by the camera plus one extra pixel in x.
            this.mirageBuffer.drawImage(screen, -this.miragePcs[i].x, -this.miragePcs[i].y, 0);
            g.drawImage(this.mirageImage, 1 + this.miragePcs[i].x + activeCamera.getCx(), this.miragePcs[i].y + activeCamera.getCy(), 0);
        }
    }

    private void animateMirage(int time, Camera activeCamera) {
        if (FrameWork.getInstance().getCurrentRenderType() != 1) 
            return;
        if (!this.drawMirage) {
            return;
        }
        for (int i = 0; i < this.miragePcs.length; i++) {
            this.miragePcs[i].showTime -= time;
            if (this.miragePcs[i].showTime <= 0) {
                this.miragePcs[i].showTime = 600 + Mystery.RandInt(600);
                this.miragePcs[i].x = Mystery.RandInt(activeCamera.getCw() - this.mirageW);
                this.miragePcs[i].y = Mystery.RandInt(activeCamera.getCh() - this.mirageH);
            }
        }
    }

    private void drawRain(Graphics g, Camera activeCamera) {
        if (!this.drawRain) {
            return;
        }

        if (this.rainType == 1) {
            // mirage
            if (Mystery.BuffImage != null) {
                drawMirage(g, Mystery.BuffImage, activeCamera);
            }
        } else if (this.rainType == 0) {
            // rain
            g.setColor(GameEffects.RAIN_COLOR);
            for (int i = 0; i < this.rainBits.length; i++) {
                // Rain streaks run 5 across and 10 up; snow lines below run 10 across and 2 down.
                g.drawLine(this.rainBits[i][0], this.rainBits[i][1], this.rainBits[i][0] + 5, this.rainBits[i][1] - 10);
            }
        } else if (this.rainType == 2) {
            // snow
            g.setColor(GameEffects.SNOW_COLOR);
            for (int i = 0; i < this.rainBits.length; i++) {
                g.drawLine(this.rainBits[i][0], this.rainBits[i][1], this.rainBits[i][0] + 10, this.rainBits[i][1] + 2);
            }
        }


    }

    private void animateRain(Camera activeCamera) {
        // Counts down the total time first; on expiry the effect turns itself off and drops the
        // streak array.
        this.rainAllTime = (int) (this.rainAllTime - Mystery.FrameTimeI);
        if (this.rainAllTime <= 0) {
            this.drawRain = false;
            this.rainBits = (int[][]) null;
            return;
        }
        if (this.rainType == 1) {
            // mirage
            animateMirage((int) Mystery.FrameTimeI, activeCamera);
        } else // rain + snow
        if (this.rainType == 0 || this.rainType == 2) {
            this.rainAccumTime = (int) (this.rainAccumTime + Mystery.FrameTimeI);
            // Streaks jump to new random spots in the view every 100 units. The modulo drops any
            // extra whole periods, so 90 + 130 gives one reposition and leaves 20.
            if (this.rainAccumTime >= 100) {
                this.rainAccumTime %= 100;
                for (int i = 0; i < this.rainBits.length; i++) {
                    this.rainBits[i][0] = Mystery.RandInt(activeCamera.getCw()) + activeCamera.getCx();
                    this.rainBits[i][1] = Mystery.RandInt(activeCamera.getCh()) + activeCamera.getCy();
                }
            }
        }
    }

    /**
     * Rain and snow get one streak per 600 square pixels of view, which is 128 for a 240x320
     * camera. Any other type still sets drawRain and runs its countdown, but draws nothing.
     */
    public void startRain(int Time, int type, Camera activeCamera) {

        this.drawRain = true;
        this.rainType = type;
        this.rainAllTime = Time;
        this.rainAccumTime = 0;
        if (this.rainType == 0) {
            // rain
            this.rainBits = new int[activeCamera.getCw() * activeCamera.getCh() / 600][2];
        } else if (this.rainType == 2) {
            // snow
            this.rainBits = new int[activeCamera.getCw() * activeCamera.getCh() / 600][2];
        } else if (this.rainType == 1) {
            // mirage
            startMirage(4, activeCamera);
        }
    }

    public void stopRain() {
        // Only clears the flag; the streak array and mirage pieces are left in place.
        this.drawRain = false;
    }

    public boolean isDrawRain() {
        return this.drawRain;
    }

    /**
     * A lightning whose base point is outside the camera is skipped entirely. Each segment runs
     * from one point to the next, LIGHT_STEP higher.
     */
    private void drawLights(Graphics g, Camera activeCamera) {
        if (!this.drawLightning) {
            return;
        }
        for (int i2 = this.lightings.size() - 1; i2 >= 0; i2--) {

            Lightning lg = (Lightning) this.lightings.elementAt(i2);
            if (!activeCamera.isPointVisible(lg.LightCX, lg.LightCY)) {
                continue;
            }

            for (int i = 0; i < lg.Lights.length; i++) {
                int px = lg.LightCX;
                int py = lg.LightCY;
                g.setColor(LIGHT_COLOR[i]);
                for (int i1 = 1; i1 < lg.Lights[i].length; i1++) {
                    py -= LIGHT_STEP;
                    g.drawLine(px + lg.Lights[i][i1 - 1], py + LIGHT_STEP, px + lg.Lights[i][i1], py);
                }
            }
        }
    }

    private void animateLights() {
        // Walks backwards so that removeElementAt does not skip the next entry.
        for (int i2 = this.lightings.size() - 1; i2 >= 0; i2--) {

            Lightning lg = (Lightning) this.lightings.elementAt(i2);
            lg.LightAccumTime = (int) (lg.LightAccumTime + Mystery.FrameTimeI);
            // Every 50 units, every point of every bolt gets a fresh offset.
            if (lg.LightAccumTime >= 50) {
                lg.LightAccumTime %= 50;
                for (int i = 0; i < lg.Lights.length; i++) {
                    for (int i1 = 0; i1 < lg.Lights[i].length; i1++) {
                        lg.Lights[i][i1] = Mystery.RandInt(LIGHT_OFFS * 2 + 1) - LIGHT_OFFS;
                    }
                }
            }

            lg.LightAllTime = (int) (lg.LightAllTime - Mystery.FrameTimeI);
            if (lg.LightAllTime <= 0) {
                this.lightings.removeElementAt(i2);
            }
        }

        // The flag goes off with the last bolt, so neither drawLights nor this method runs again
        // until addLight is called.
        if (this.lightings.size() <= 0) {
            this.drawLightning = false;
        }
    }

    /**
     * Bolts accumulate, and each one has its own countdown.
     */
    public void addLight(int cx, int cy, int Time, Camera activeCamera) {
        this.drawLightning = true;
        this.lightings.addElement(new Lightning(cx, cy, Time, activeCamera));
    }

    /**
     * Shakes the camera along x only. Each 50-unit tick undoes the previous offset and applies a
     * new one of random sign, and the while loop runs several ticks after a long frame. When time
     * runs out, the last offset is removed.
     */
    private void animateQuake(Camera activeCamera) {
        this.quakeAllTime = (int) (this.quakeAllTime - Mystery.FrameTimeI);
        if (this.quakeAllTime <= 0) {
            this.drawQuake = false;
            activeCamera.setCx(activeCamera.getCx() - this.quakeOffX);
            return;
        }
        this.quakeAccumTime = (int) (this.quakeAccumTime + Mystery.FrameTimeI);
        while (this.quakeAccumTime >= 50) {
            activeCamera.setCx(activeCamera.getCx() - this.quakeOffX);
            int left = 1;
            if (Mystery.RandInt(2) == 0) {
                left = -1;
            }
            int up = 1;
            if (Mystery.RandInt(2) == 0) {
                up = -1;
            }
            this.quakeOffX = (Mystery.RandInt(1) + 1) * left;
            this.quakeOffY = (Mystery.RandInt(1) + 1) * up;
            activeCamera.setCx(activeCamera.getCx() + this.quakeOffX);
            this.quakeAccumTime -= 50;
        }
    }

    public void startQuake(int Time) {
        // Offsets are zeroed only when no quake is running. Restarting mid-quake keeps the applied
        // offset so it is still undone later, and only the timers are reset.
        if (!this.drawQuake) {
            this.quakeOffX = 0;
            this.quakeOffY = 0;
        }
        this.drawQuake = true;
        this.quakeAllTime = Time;
        this.quakeAccumTime = 0;
    }

    public void startExplode(int cx, int cy) {
        // Spawns one animation of sprite 6 with its bottom centre at (cx, cy), sorted by cy. The
        // two methods below do the same with sprites 4 and 35.
        AnimSprite sprite = ImagesGlobal.animClientSprites[6];
        GameCommons.instance.addGameSimpleObject(new GameSimpleObjectAnimate((short) (cx - sprite.swHalf), (short) (cy - sprite.sh), (short) cy, sprite));
    }

    public void startDeadMob(int cx, int cy) {
        AnimSprite sprite = ImagesGlobal.animClientSprites[4];
        GameCommons.instance.addGameSimpleObject(new GameSimpleObjectAnimate((short) (cx - sprite.swHalf), (short) (cy - sprite.sh), (short) cy, sprite));
    }

    public void startDeadHero(int cx, int cy) {
        AnimSprite sprite = ImagesGlobal.animClientSprites[35];
        GameCommons.instance.addGameSimpleObject(new GameSimpleObjectAnimate((short) (cx - sprite.swHalf), (short) (cy - sprite.sh), (short) cy, sprite));
    }

    private void drawSkullsFall(Graphics g) {
        if (!this.drawFallSkulls) {
            return;
        }
        // An error while drawing is printed and ends this frame's skull drawing.
        try {
            for (int i = this.fallSkulls.size() - 1; i >= 0; i--) {
                ((GameEffects.FallSkull) this.fallSkulls.elementAt(i)).Draw(g);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void animateSkullsFall() {

        this.fallSkullsCreateAccumTime = (int) (this.fallSkullsCreateAccumTime + Mystery.FrameTimeI);
        // One skull spawns per 260 units, at a random x across the screen camera and just above
        // its top. A 600-unit frame spawns two and carries over 80.
        while (this.fallSkullsCreateAccumTime >= 260) {
            this.fallSkulls.addElement(new GameEffects.FallSkull(Mystery.RandInt(Com.cameraScreen.getCw()), -12, Mystery.RandInt(2) + 10));
            this.fallSkullsCreateAccumTime -= 260;
        }

        this.fallSkullsAccumTime = (int) (this.fallSkullsAccumTime + Mystery.FrameTimeI);
        // Every 50 units, each skull drops SKULL_FALL_STEP pixels and is removed once it passes
        // the screen camera's height. Iterating backwards keeps the removals from skipping
        // entries.
        while (this.fallSkullsAccumTime >= 50) {
            for (int i = this.fallSkulls.size() - 1; i >= 0; i--) {
                ((GameEffects.FallSkull) this.fallSkulls.elementAt(i)).cy += SKULL_FALL_STEP;
                if (((GameEffects.FallSkull) this.fallSkulls.elementAt(i)).cy > Com.cameraScreen.getCh()) {
                    this.fallSkulls.removeElementAt(i);
                }
            }
            this.fallSkullsAccumTime -= 50;
        }
    }

    /**
     * Resets the list and both timers, so a restart begins with no skulls.
     */
    public void startSkullsFall() {
        this.drawFallSkulls = true;
        this.fallSkulls.removeAllElements();
        this.fallSkullsAccumTime = 0;
        this.fallSkullsCreateAccumTime = 0;
    }

    public void stopSkullsFall() {
       this.drawFallSkulls = false;
       this.fallSkulls.removeAllElements();
    }
}
