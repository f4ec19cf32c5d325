/*
 * Adapts drawing calls that use anchor bits and transform codes onto a java.awt.Graphics. That
 * context is either handed in for a screen area of a given size or taken from an Image so the
 * image can be drawn into. Both constructors clip to the full area, so getClipBounds has a
 * rectangle to return. drawImage and drawRegion turn the anchor into a top-left corner and retry
 * each native draw until AWT reports it complete. drawRegion builds flipped or turned copies of
 * whole source images, keeps them in a static map shared by all instances, and sweeps out stale
 * ones at most once per poll interval.
 */
package javax.microedition.lcdui;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class Graphics {
    /**
     * Mutable pair: the cache holds (last-use time, copy) in it, and the sweep holds (image,
     * transform code) for each entry it will remove.
     */
    private static class InPair<F, S> {
        public F first;
        public S second;

        private InPair(F first, S second) {
            this.first = first;
            this.second = second;
        }
    }

    /**
     * Anchor bits, combined with |. LEFT and TOP cause no shift, since x and y already name the
     * top-left corner; the other bits move that corner left or up.
     */
    public static final int HCENTER = 1;
    public static final int TOP = 16;
    public static final int VCENTER = 2;
    public static final int BOTTOM = 32;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;

    /**
     * Running sum of every translate offset, kept here because java.awt.Graphics has no getter for
     * its translation.
     */
    private int transX = 0;
    private int transY = 0;

    private java.awt.Graphics netGraph;

    /**
     * The clip limits drawing to width x height from the current origin of the caller's context.
     */
    public Graphics(java.awt.Graphics g, int width, int height) {
        image = null;
        netGraph = g;
        netGraph.setClip(0, 0, width, height);
    }

    /**
     * Each construction takes a new native context from the image, which dispose releases.
     */
    public Graphics(Image img) {
        image = img;
        netGraph = img.getNativeGraphics();
        netGraph.setClip(0, 0, img.getWidth(), img.getHeight());
    }

    /**
     * Only the low 24 bits count, as 0xRRGGBB, and the colour is opaque; 0x00FF00 gives pure
     * green.
     */
    public void setColor(int color) {
        netGraph.setColor(new Color(color));
    }

    public void fillRect(int x, int y, int width, int height) {
        netGraph.fillRect(x, y, width, height);
    }

    /**
     * Each component must lie in 0 to 255, or Color throws IllegalArgumentException.
     */
    public void setColor(int R, int G, int B) {
        netGraph.setColor(new Color(R, G, B));
    }

    public void dispose() {
        netGraph.dispose();
    }

    /**
     * Example: HCENTER|BOTTOM on a 40x20 image at (100, 50) draws from (80, 30). Opposite bits
     * such as VCENTER|BOTTOM apply both shifts.
     */
    public void drawImage(Image img, int x, int y, int anchor) {
        int cx = x;
        int cy = y;
        if ((anchor & HCENTER) > 0) {
            cx -= img.getWidth() / 2;
        }
        if ((anchor & VCENTER) > 0) {
            cy -= img.getHeight() / 2;
        }
        if ((anchor & BOTTOM) > 0) {
            cy -= img.getHeight();
        }
        if ((anchor & RIGHT) > 0) {
            cx -= img.getWidth();
        }

        // AWT returns false while the image is not fully available, so this spins until one call
        // draws it all.
        while (!netGraph.drawImage(img.getNativeImage(), cx, cy, null)) {
            // retry until the image has been drawn completely
        }
    }

    /**
     * Transformed copies, keyed by source Image (by identity, since Image keeps Object equality)
     * and then by transform code. Each entry holds its last-use time in ms and the copy. The map
     * is static, so it is shared by every Graphics, and a cached entry keeps its source Image
     * reachable until the entry expires. A mutable image's copies are dropped at each drawRegion,
     * as its pixels may have changed since.
     */
    private static HashMap<Image, HashMap<Integer, InPair<Long, BufferedImage>>> cachTransformed = new HashMap<Image, HashMap<Integer, InPair<Long, BufferedImage>>>();


    /**
     * An unused copy is dropped at the first sweep at least this long after its last use.
     */
    private static final long cacheLiveTime = 180000;//3 min
    /**
     * Minimum gap between sweeps; sweeps run only inside drawRegion, so with no drawRegion calls
     * nothing is swept.
     */
    private static final long cachePollInterval = 90000;
    /**
     * Starts at 0, so the first drawRegion sweeps.
     */
    private static long lastCheckCachTime = 0;
    private Image image;

    /**
     * Draws the width x height region of src whose top-left is (x_src, y_src), turned by
     * transform, so that the drawn box's anchor point is (x_dest, y_dest). Codes 1 to 7 read from
     * a cached whole-image copy; 0 and any other code read straight from src.
     */
    public void drawRegion(Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
        {
            //Checking cache
            long time = System.currentTimeMillis();
            // Expired entries are gathered first and removed after the loops, since removing from
            // a map while iterating it throws ConcurrentModificationException.
            if (time - lastCheckCachTime >= cachePollInterval) {
                LinkedList<InPair<Image, Integer>> toRemove = null;

                for (Map.Entry<Image, HashMap<Integer, InPair<Long, BufferedImage>>> entry : cachTransformed.entrySet()) {
                    for (Map.Entry<Integer, InPair<Long, BufferedImage>> val : entry.getValue().entrySet()) {
                        if (time - val.getValue().first >= cacheLiveTime) {
                            val.getValue().second = null;//promote to gc
                            if (toRemove == null)
                                toRemove = new LinkedList<InPair<Image, Integer>>();
                            toRemove.add(new InPair<Image, Integer>(entry.getKey(), val.getKey()));
                        }
                    }
                }
                if (toRemove != null) {
                    HashMap<Integer, InPair<Long, BufferedImage>> map;
                    for (InPair<Image, Integer> entry : toRemove) {
                        map = cachTransformed.get(entry.first);
                        map.remove(entry.second);
                        // An image left with no copies is removed as well, so the static map stops
                        // holding that Image.
                        if (map.size() <= 0)
                            cachTransformed.remove(entry.first);
                    }
                }
                lastCheckCachTime = time;
            }
        }

        // A drawable image's copies may predate its current pixels, so they are dropped and the
        // switch rebuilds the needed one.
        if (src.mutable)
            cachTransformed.remove(src);
        BufferedImage nativeImage = src.getNativeImage();
        int sWidth = src.getWidth();
        int sHeight = src.getHeight();
        // Codes 4 to 7 turn the region by a quarter, so its drawn size is height x width.
        boolean swapped = transform >= 4 && transform <= 7;
        // Example: a 30x10 region with code 5 and HCENTER moves x_dest left by 10 / 2 = 5, half
        // its drawn width.
        if ((anchor & HCENTER) > 0) {
            x_dest -= (swapped ? height : width) / 2;
        }
        if ((anchor & VCENTER) > 0) {
            y_dest -= (swapped ? width : height) / 2;
        }
        if ((anchor & BOTTOM) > 0) {
            y_dest -= swapped ? width : height;
        }
        if ((anchor & RIGHT) > 0) {
            x_dest -= swapped ? height : width;
        }
        HashMap<Integer, InPair<Long, BufferedImage>> cache;
        InPair<Long, BufferedImage> bitmap;
        switch (transform) {
            default:
                while (!netGraph.drawImage(nativeImage, x_dest, y_dest, x_dest + width, y_dest + height, x_src, y_src, x_src + width, y_src + height, null)) {
                    // retry until the image has been drawn completely
                    Thread.yield();
                }
                break;

            case 1: // vertical flip
                cache = cachTransformed.get(src);
                if (cache == null) {
                    cache = new HashMap<Integer, InPair<Long, BufferedImage>>();
                    cachTransformed.put(src, cache);
                }
                bitmap = cache.get(transform);
                // The whole image is transformed, not just the region, so later calls for other
                // regions of src reuse the copy; nearest-neighbour sampling keeps pixel values
                // unblended.
                if (bitmap == null) {
                    AffineTransform atr = new AffineTransform();
                    // Applied right to left: points move up by sHeight and are then mirrored, so
                    // (x, y) goes to (x, sHeight - y) and the copy keeps src's size.
                    atr.scale(1, -1);
                    atr.translate(0, -sHeight);
                    AffineTransformOp op = new AffineTransformOp(atr, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
                    BufferedImage temp = op.createCompatibleDestImage(nativeImage, null);
                    op.filter(nativeImage, temp);
                    bitmap = new InPair<Long, BufferedImage>(System.currentTimeMillis(), temp);
                    cache.put(transform, bitmap);
                }
                // Refreshing the time on every use keeps copies in steady use from expiring.
                bitmap.first = System.currentTimeMillis();

                // Region rows land on copy rows sHeight-y_src-height to sHeight-y_src; with
                // sHeight 100, y_src 10 and height 20 that is rows 70 to 90.
                while (!netGraph.drawImage(bitmap.second, x_dest, y_dest, x_dest + width, y_dest + height, x_src, sHeight - y_src - height, x_src + width, sHeight - y_src, null)) {
                    Thread.yield();
                }
                break;
            case 3: // rotation by 180 degrees
                cache = cachTransformed.get(src);
                if (cache == null) {
                    cache = new HashMap<Integer, InPair<Long, BufferedImage>>();
                    cachTransformed.put(src, cache);
                }
                bitmap = cache.get(transform);
                if (bitmap == null) {
                    AffineTransform atr = new AffineTransform();
                    // Half a turn about the centre maps (x, y) to (sWidth - x, sHeight - y).
                    atr.quadrantRotate(2, sWidth / 2f, sHeight / 2f);
                    AffineTransformOp op = new AffineTransformOp(atr, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
                    BufferedImage temp = op.createCompatibleDestImage(nativeImage, null);
                    op.filter(nativeImage, temp);
                    bitmap = new InPair<Long, BufferedImage>(System.currentTimeMillis(), temp);
                    cache.put(transform, bitmap);
                }
                bitmap.first = System.currentTimeMillis();

                // Both axes are mirrored: with sWidth 64, x_src 4 and width 16, the copy's columns
                // are 44 to 60.
                while (!netGraph.drawImage(bitmap.second, x_dest, y_dest, x_dest + width, y_dest + height, sWidth - x_src - width, sHeight - y_src - height, sWidth - x_src, sHeight - y_src, null)) {
                    Thread.yield();
                }
                break;
            case 5: // rotation by one quadrant
                cache = cachTransformed.get(src);
                if (cache == null) {
                    cache = new HashMap<Integer, InPair<Long, BufferedImage>>();
                    cachTransformed.put(src, cache);
                }
                bitmap = cache.get(transform);
                if (bitmap == null) {
                    AffineTransform atr = new AffineTransform();
                    // With the shift below, (x, y) goes to (sHeight - y, x), so the copy is
                    // sHeight wide and sWidth tall. The shift by (sHeight - sWidth) / 2 on both
                    // axes puts the turned image at the origin; for a square src it is zero.
                    atr.quadrantRotate(1, sWidth / 2f, sHeight / 2f);
                    atr.translate(-(sHeight - sWidth) / 2f, -(sHeight - sWidth) / 2f);
                    AffineTransformOp op = new AffineTransformOp(atr, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
                    BufferedImage temp = op.createCompatibleDestImage(nativeImage, null);
                    op.filter(nativeImage, temp);
                    bitmap = new InPair<Long, BufferedImage>(System.currentTimeMillis(), temp);
                    cache.put(transform, bitmap);
                }
                bitmap.first = System.currentTimeMillis();

                // Region columns become copy rows x_src to x_src+width and region rows become copy
                // columns sHeight-y_src-height to sHeight-y_src, drawn into a box height wide and
                // width tall.
                while (!netGraph.drawImage(bitmap.second, x_dest, y_dest, x_dest + height, y_dest + width, sHeight - y_src - height, x_src, sHeight - y_src, x_src + width, null)) {
                    Thread.yield();
                }
                break;
            case 2: // horizontal flip
                cache = cachTransformed.get(src);
                if (cache == null) {
                    cache = new HashMap<Integer, InPair<Long, BufferedImage>>();
                    cachTransformed.put(src, cache);
                }
                bitmap = cache.get(transform);
                if (bitmap == null) {
                    AffineTransform atr = new AffineTransform();
                    // Points move left by sWidth and are then mirrored, so (x, y) goes to (sWidth
                    // - x, y).
                    atr.scale(-1, 1);
                    atr.translate(-sWidth, 0);
                    AffineTransformOp op = new AffineTransformOp(atr, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
                    BufferedImage temp = op.createCompatibleDestImage(nativeImage, null);
                    op.filter(nativeImage, temp);
                    bitmap = new InPair<Long, BufferedImage>(System.currentTimeMillis(), temp);
                    cache.put(transform, bitmap);
                }
                bitmap.first = System.currentTimeMillis();

                while (!netGraph.drawImage(bitmap.second, x_dest, y_dest, x_dest + width, y_dest + height, sWidth - x_src - width, y_src, sWidth - x_src, y_src + height, null)) {
                    Thread.yield();
                }
                break;
            case 6: // rotation by three quadrants
                cache = cachTransformed.get(src);
                if (cache == null) {
                    cache = new HashMap<Integer, InPair<Long, BufferedImage>>();
                    cachTransformed.put(src, cache);
                }
                bitmap = cache.get(transform);
                if (bitmap == null) {
                    AffineTransform atr = new AffineTransform();
                    // With the shift below, (x, y) goes to (y, sWidth - x), which gives a copy
                    // sHeight wide and sWidth tall.
                    atr.quadrantRotate(3, sWidth / 2f, sHeight / 2f);
                    atr.translate((sHeight - sWidth) / 2f, (sHeight - sWidth) / 2f);
                    AffineTransformOp op = new AffineTransformOp(atr, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
                    BufferedImage temp = op.createCompatibleDestImage(nativeImage, null);
                    op.filter(nativeImage, temp);
                    bitmap = new InPair<Long, BufferedImage>(System.currentTimeMillis(), temp);
                    cache.put(transform, bitmap);
                }
                bitmap.first = System.currentTimeMillis();

                // Region columns become copy rows sWidth-x_src-width to sWidth-x_src, and region
                // rows become copy columns y_src to y_src+height.
                while (!netGraph.drawImage(bitmap.second, x_dest, y_dest, x_dest + height, y_dest + width, y_src, sWidth - x_src - width, y_src + height, sWidth - x_src, null)) {
                    Thread.yield();
                }
                break;
            // The transform maps (x,y) to (y, x), so the copy is sHeight wide and sWidth tall.
            case 4: // mirror, then rotation by three quadrants
                cache = cachTransformed.get(src);
                if (cache == null) {
                    cache = new HashMap<Integer, InPair<Long, BufferedImage>>();
                    cachTransformed.put(src, cache);
                }
                bitmap = cache.get(transform);
                if (bitmap == null) {
                    // Arguments are in m00, m10, m01, m11, m02, m12 order, so this only swaps the
                    // axes and adds no offset.
                    AffineTransform atr = new AffineTransform(0f, 1f, 1f, 0f, 0f, 0f);
                    AffineTransformOp op = new AffineTransformOp(atr, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
                    BufferedImage temp = op.createCompatibleDestImage(nativeImage, null);
                    op.filter(nativeImage, temp);
                    bitmap = new InPair<Long, BufferedImage>(System.currentTimeMillis(), temp);
                    cache.put(transform, bitmap);
                }
                bitmap.first = System.currentTimeMillis();

                while (!netGraph.drawImage(bitmap.second, x_dest, y_dest, x_dest + height, y_dest + width, y_src, x_src, y_src + height, x_src + width, null)) {
                    Thread.yield();
                }
                break;
            // The transform maps (x,y) to (sHeight-y, sWidth-x), so the copy is sHeight wide and
            // sWidth tall.
            case 7: // mirror, then rotation by one quadrant
                cache = cachTransformed.get(src);
                if (cache == null) {
                    cache = new HashMap<Integer, InPair<Long, BufferedImage>>();
                    cachTransformed.put(src, cache);
                }
                bitmap = cache.get(transform);
                if (bitmap == null) {
                    // The offsets sHeight and sWidth bring the negated coordinates back into
                    // 0..sHeight and 0..sWidth.
                    AffineTransform atr = new AffineTransform(0f, -1f, -1f, 0f, sHeight, sWidth);
                    AffineTransformOp op = new AffineTransformOp(atr, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
                    BufferedImage temp = op.createCompatibleDestImage(nativeImage, null);
                    op.filter(nativeImage, temp);
                    bitmap = new InPair<Long, BufferedImage>(System.currentTimeMillis(), temp);
                    cache.put(transform, bitmap);
                }
                bitmap.first = System.currentTimeMillis();

                // Example: with sWidth 50 and sHeight 80, a 10x20 region at (5, 30) reads copy
                // columns 30 to 50 and rows 35 to 45.
                while (!netGraph.drawImage(bitmap.second, x_dest, y_dest, x_dest + height, y_dest + width, sHeight - y_src - height, sWidth - x_src - width, sHeight - y_src, sWidth - x_src, null)) {
                    Thread.yield();
                }
                break;
        }
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        netGraph.fillArc(x, y, width, height, startAngle, arcAngle);
    }

    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        netGraph.drawArc(x, y, width, height, startAngle, arcAngle);
    }

    public void drawRect(int x, int y, int width, int height) {
        netGraph.drawRect(x, y, width, height);
    }

    /**
     * Replaces the clip, in translated coordinates; AWT setClip does not intersect it with the old
     * one.
     */
    public void setClip(int x, int y, int width, int height) {
        netGraph.setClip(x, y, width, height);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        netGraph.drawLine(x1, y1, x2, y2);
    }

    /**
     * Moves the native origin and adds to the sums, so getTranslateX and getTranslateY report the
     * total of all calls.
     */
    public void translate(int x, int y) {
        netGraph.translate(x, y);
        transX += x;
        transY += y;
    }

    public void drawString(String str, int x, int y, int anchor) {
        // AWT places text by its baseline, so adding the font height puts the text below y instead
        // of above it.
        netGraph.drawString(str, x, y + netGraph.getFontMetrics().getHeight());
    }

    public int getTranslateX() {
        return transX;
    }

    public int getTranslateY() {
        return transY;
    }

    public int getClipHeight() {
        // Each getClip method fetches the native bounds anew, in translated coordinates.
        Rectangle r = netGraph.getClipBounds();
        return r.height;
    }

    public int getClipWidth() {
        Rectangle r = netGraph.getClipBounds();
        return r.width;
    }

    public int getClipX() {
        Rectangle r = netGraph.getClipBounds();
        return r.x;
    }

    public int getClipY() {
        Rectangle r = netGraph.getClipBounds();
        return r.y;
    }

    public java.awt.Graphics getNetGraph() {
        return netGraph;
    }


}
