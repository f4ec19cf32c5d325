/*
 * Draws a region of an Image onto the AWT Graphics2D behind a wrapped lcdui Graphics, with
 * optional flipping, quarter-turn rotation and scaling, and fills ARGB-coloured ellipses. The four
 * rotating transformation codes draw from a rotated copy of the whole image. That copy is built
 * once per image id and kept in a static map shared by all instances, and the region is then
 * remapped into the copy's coordinates.
 */
package com.welvoto.framework.extend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GraphicsEx {
	
	private Graphics graphics;
	
	public GraphicsEx(Graphics graphics) {
		this.graphics = graphics;
	}
	
	/**
	 * width/height bound the source region and destWidth/destHeight its drawn size, which appear
	 * swapped on screen for codes 4–7; nothing is drawn unless the underlying graphics is a
	 * Graphics2D.
	 */
	public void drawRegionEx(Image src, int x_src, int y_src, int width, int height, int transformation, int x_dest, int y_dest, int destWidth, int destHeight) {
		java.awt.Graphics gr = graphics.getNetGraph();
		if(gr instanceof Graphics2D) {
			Graphics2D g = (Graphics2D) gr;
			BufferedImage img;
			switch (transformation) {
			case 4:
			case 5:
			case 6:
			case 7: {
				// rotated transforms draw from a 90 degree rotated copy of the image
				BufferedImage savedImage = rotatedCach.get(src.id);
				if (savedImage == null) {
					BufferedImage bImg = src.getNativeImage();

					savedImage = new BufferedImage(bImg.getHeight(),
							bImg.getWidth(), BufferedImage.TYPE_INT_ARGB);
					;
					Graphics2D gr0 = (Graphics2D) savedImage.getGraphics();
					// Translating by the original height, then rotating 90 degrees, sends pixel
					// (x, y) to (h - y, x) in the copy, whose width is the original height h.
					AffineTransform atr = new AffineTransform();
					atr.rotate(Math.PI / 2);
					atr.translate(0, -bImg.getHeight());
					gr0.drawImage(bImg, atr, null);
					rotatedCach.put(src.id, savedImage);
				}
				img = savedImage;
			}
				break;
			default:
				img = src.getNativeImage();
			}
			int sx1 = x_src, sy1 = y_src;
			int sx2 = x_src + width, sy2 = y_src + height;

			int dx1;
			int dx2;
			int dy1;
			int dy2;

			// Reversing a destination pair flips the picture: code 1 swaps the y pair, 2 the x
			// pair, and 3 both.
			switch (transformation) {
			case 1:
				dx1 = x_dest;
				dy1 = y_dest + destHeight;
				dx2 = x_dest + destWidth;
				dy2 = y_dest;
				break;
			case 2:
				dx1 = x_dest + destWidth;
				dy1 = y_dest;
				dx2 = x_dest;
				dy2 = y_dest + destHeight;
				break;
			// For a 10×20 image and region x_src 2, y_src 3, width 4, height 5, the copy is 20
			// wide, so x runs 17 down to 12 (mirrored) and y runs 2 to 6; cases 5–7 use the same
			// bounds in other orders.
			case 4:
				dx1 = x_dest;
				dy1 = y_dest;
				dx2 = x_dest + destHeight;
				dy2 = y_dest + destWidth;
				sx1 = img.getWidth() - y_src;
				sy1 = x_src;
				sx2 = img.getWidth() - (y_src + height);
				sy2 = x_src + width;
				break;
			case 5:
				dx1 = x_dest;
				dy1 = y_dest;
				dx2 = x_dest + destHeight;
				dy2 = y_dest + destWidth;

				sx1 = img.getWidth() - (y_src + height);
				sy1 = x_src;
				sx2 = img.getWidth() - y_src;
				sy2 = x_src + width;

				break;
			case 6:
				dx1 = x_dest;
				dy1 = y_dest;
				dx2 = x_dest + destHeight;
				dy2 = y_dest + destWidth;
				sx1 = img.getWidth() - y_src;
				sy1 = x_src + width;
				sx2 = img.getWidth() - (y_src + height);
				sy2 = x_src;
				break;

			case 7:
				dx1 = x_dest;
				dy1 = y_dest;
				dx2 = x_dest + destHeight;
				dy2 = y_dest + destWidth;
				sx1 = img.getWidth() - (y_src + height);
				sy1 = x_src + width;
				sx2 = img.getWidth() - y_src;
				sy2 = x_src;
				break;

			case 3:
				dx1 = x_dest + destWidth;
				dy1 = y_dest + destHeight;
				dx2 = x_dest;
				dy2 = y_dest;
				break;

			default:
				dx1 = x_dest;
				dy1 = y_dest;
				dx2 = x_dest + destWidth;
				dy2 = y_dest + destHeight;
			}
			boolean stretchImage = false;
			// Smoothing is switched on only for scaled draws, then reset to nearest-neighbour and
			// default so later unscaled draws on this Graphics2D are not filtered.
			if (width != destWidth || height != destHeight) {
				stretchImage = true;
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
						RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
						RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
			}
			g.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null);
			if (stretchImage) {
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
						RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
				g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
						RenderingHints.VALUE_ALPHA_INTERPOLATION_DEFAULT);
			}
		}
	}
	
	public boolean isSupportDrawRegionEx() {
		return true;
	}

	/**
	 * Rotated image cach to avoid render again
	 */
	private static final HashMap<Integer, BufferedImage> rotatedCach = new HashMap<Integer, BufferedImage>();
	
	/**
	 * The colour int is read as ARGB, so its top byte sets the fill's alpha; a 0–360 arc fills the
	 * ellipse inside the given box.
	 */
	public void fillCircleTransparent(int x, int y, int diam_x, int diam_y,
			int color) {
		java.awt.Graphics gr = graphics.getNetGraph();
		gr.setColor(new Color(color, true));
		gr.fillArc(x, y, diam_x, diam_y, 0, 360);
	}


}
