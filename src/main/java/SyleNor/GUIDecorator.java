/*
 * Paints decorations for UIComponent objects, chosen by each component's decorType: textured
 * tooth, claw and snake borders, solid backgrounds, and ornaments that hang off the corners.
 * loadResources reads every image once into static fields and caches their sizes, so it must run
 * before any padding or paint call. initPaddings reserves space around the content from those
 * sizes, and correctPaddingsFinal grows tooth-style components to the tooth image height.
 * fillBackground, paintBordersPhase1 and paintBordersPhase2 then paint from the same shared static
 * state, which the single static instance and every caller see alike.
 */
package SyleNor;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GUIDecorator implements UIComponentDecorator
{
	/// COLORS
	public static final int READY_COLOR = 0x045104;
	public static final int BACK_COLOR = 0x040404;
	
	public static final int SELECT_COLOR = 0x454534;
	public static final int PRESS_COLOR = 0x205920;
	public static final int PRESS_COLOR_2 = 0x404040;
	public static final int DISABLE_COLOR = 0x310d0b;
	
	
	/// DECOR TYPES
	public static final int DECOR_TYPE_NONE = 0;
	public static final int DECOR_TYPE_NONE_WITH_PRESS = 12;
	
	public static final int DECOR_TYPE_SOFT_LEFT = 1;
	public static final int DECOR_TYPE_SOFT_RIGHT = 2;
	public static final int DECOR_TYPE_SOFT_MID = 3;
	public static final int DECOR_TYPE_TOOTH_BORDER_LEFT = 4;
	public static final int DECOR_TYPE_TOOTH_BORDER_RIGHT = 5;
	public static final int DECOR_TYPE_GRAY_BORDER = 8;
	public static final int DECOR_TYPE_SELECT_BORDER = 10;
	public static final int DECOR_TYPE_PRESS_BORDER = 11;
	public static final int DECOR_TYPE_CLAW_SMALL = 9;
	public static final int DECOR_TYPE_SNAKE = 6;
	public static final int DECOR_TYPE_CLAW = 7;
	
	
	/**
	 * Image sizes are cached next to each image so padding and paint code read plain ints; until
	 * loadResources runs they stay 0 and the images stay null.
	 */
	public static Image toothImage;
	public static int toothImageWidth;
	public static int toothImageHeight;

	public static Image toothCornerImage;
	public static int toothCornerImageWidth;
	public static int toothCornerImageHeight;
	
	public static Image toothBorderImage;
	public static int toothBorderImageWidth;
	public static int toothBorderImageHeight;
	
	public static Image toothCornerSelectImage;
	public static int toothCornerSelectImageWidth;
	public static int toothCornerSelectImageHeight;
	
	public static Image toothBorderSelectImage;
	public static int toothBorderSelectImageWidth;
	public static int toothBorderSelectImageHeight;
	
	public static Image toothCornerPressImage;
	public static int toothCornerPressImageWidth;
	public static int toothCornerPressImageHeight;
	
	public static Image toothArrowPressImage;
	public static int toothArrowPressImageWidth;
	public static int toothArrowPressImageHeight;
	
	public static Image toothBorderPressImage;
	public static int toothBorderPressImageWidth;
	public static int toothBorderPressImageHeight;
		
	
	/**
	 * Claw and snake images have no cached width fields of their own; loadResources writes their
	 * sizes into the SIZE constants below instead.
	 */
	public static Image clawCornerTopImage;
	public static Image clawCornerImage;
	public static Image clawBorderImage;
	public static Image snakeCornerImage;
	public static Image snakeBorderImage;
	public static Image topSnakeImage;
	public static Image botSnakeImage;
	
	/**
	 * The SIZE values here are overwritten with real image dimensions on load, while the OFF
	 * values are never reassigned by this class and act as fixed overhangs.
	 */
	public static int CLAW_CORNER_TOP_OFF_Y = 12;
	public static int CLAW_CORNER_TOP_SIZE_X = 8;
	public static int CLAW_CORNER_TOP_SIZE_Y = 8;
	
	
	public static int CLAW_CORNER_OFF_X = 8;
	public static int CLAW_CORNER_OFF_Y = 8;
	public static int CLAW_CORNER_SIZE_X = 8;
	public static int CLAW_CORNER_SIZE_Y = 8;
	
	public static int CLAW_BORDER_SIZE_X = 8;
	public static int CLAW_BORDER_SIZE_Y = 12;
	
	public static int SNAKE_CORNER_OFF_X = 8;
	public static int SNAKE_CORNER_OFF_Y = 8;
	public static int SNAKE_CORNER_SIZE_X = 8;
	public static int SNAKE_CORNER_SIZE_Y = 8;
	
	public static int SNAKE_BORDER_SIZE_X = 8;
	public static int SNAKE_BORDER_SIZE_Y = 12;

	/**
	 * How far the top snake ornament reaches left of and above the content box.
	 */
	public static int SNAKE_TOP_OFF_X = 41;
	public static int SNAKE_TOP_OFF_Y = 13;
	
	public static int SNAKE_TOP_SIZE_X = 41;
	public static int SNAKE_TOP_SIZE_Y = 13;
	
	public static int SNAKE_BOT_OFF_X = 20;
	public static int SNAKE_BOT_OFF_Y = 8;
	
	public static int SNAKE_BOT_SIZE_X = 20;
	public static int SNAKE_BOT_SIZE_Y = 8;
	
	/**
	 * Set by loadResources; when false the top and bottom snake images are never loaded and
	 * paintBordersPhase2 skips drawing them.
	 */
	private static boolean drawSnakes = true;
	
	/**
	 * Created when the class loads, so it exists before loadResources has filled the image fields.
	 */
	public static GUIDecorator instance;
	static
	{
		instance = new GUIDecorator();
	}
	
	/**
	 * Any image that fails to load throws IOException and stops the method, leaving fields
	 * assigned earlier in place and later ones unset.
	 */
	public static void loadResources(boolean drawSnakes) throws IOException
	{
		// Stored first so the flag matches the skipped snake loading below even if a later image
		// fails.
		GUIDecorator.drawSnakes = drawSnakes;
		
		toothImage = Image.createImage("/Data/All/itrfc/tooth.png");
		toothImageWidth = toothImage.getWidth();
		toothImageHeight = toothImage.getHeight();
		
		toothCornerImage = Image.createImage("/Data/All/itrfc/tooth_corner.png");
		toothCornerImageWidth = toothCornerImage.getWidth();
		toothCornerImageHeight = toothCornerImage.getHeight();
		
		toothBorderImage = Image.createImage("/Data/All/itrfc/tooth_border.png");
		toothBorderImageWidth = toothBorderImage.getWidth();
		toothBorderImageHeight = toothBorderImage.getHeight();
		
		
		toothCornerSelectImage = Image.createImage("/Data/All/itrfc/tooth_corner_select.png");
		toothCornerSelectImageWidth = toothCornerSelectImage.getWidth();
		toothCornerSelectImageHeight = toothCornerSelectImage.getHeight();
		
		toothBorderSelectImage = Image.createImage("/Data/All/itrfc/tooth_border_select.png");
		toothBorderSelectImageWidth = toothBorderSelectImage.getWidth();
		toothBorderSelectImageHeight = toothBorderSelectImage.getHeight();
		
		toothCornerPressImage = Image.createImage("/Data/All/itrfc/tooth_corner_press.png");
		toothCornerPressImageWidth = toothCornerPressImage.getWidth();
		toothCornerPressImageHeight = toothCornerPressImage.getHeight();
		
		toothArrowPressImage = Image.createImage("/Data/All/itrfc/tooth_arrow_press.png");
		toothArrowPressImageWidth = toothArrowPressImage.getWidth();
		toothArrowPressImageHeight = toothArrowPressImage.getHeight();
		
		toothBorderPressImage = Image.createImage("/Data/All/itrfc/tooth_border_press.png");
		toothBorderPressImageWidth = toothBorderPressImage.getWidth();
		toothBorderPressImageHeight = toothBorderPressImage.getHeight();
		
		
		// From here the loaded width and height replace the initial SIZE values; the OFF values
		// keep their defaults.
		clawCornerTopImage = Image.createImage("/Data/All/itrfc/window_claw_corner_top.png");
		CLAW_CORNER_TOP_SIZE_X = clawCornerTopImage.getWidth();
		CLAW_CORNER_TOP_SIZE_Y = clawCornerTopImage.getHeight();

		clawCornerImage = Image.createImage("/Data/All/itrfc/window_claw_corner.png");
		CLAW_CORNER_SIZE_X = clawCornerImage.getWidth();
		CLAW_CORNER_SIZE_Y = clawCornerImage.getHeight();
		
		clawBorderImage = Image.createImage("/Data/All/itrfc/window_claw_border.png");
		CLAW_BORDER_SIZE_X = clawBorderImage.getWidth();
		CLAW_BORDER_SIZE_Y = clawBorderImage.getHeight();
		
		snakeCornerImage = Image.createImage("/Data/All/itrfc/window_snake_corner.png");
		SNAKE_CORNER_SIZE_X = snakeCornerImage.getWidth();
		SNAKE_CORNER_SIZE_Y = snakeCornerImage.getHeight();
		
		snakeBorderImage = Image.createImage("/Data/All/itrfc/window_snake_border.png");
		SNAKE_BORDER_SIZE_X = snakeBorderImage.getWidth();
		SNAKE_BORDER_SIZE_Y = snakeBorderImage.getHeight();
		// If snakes are off, the SNAKE_TOP and SNAKE_BOT sizes keep their previous values, which
		// still feed the snake padding via the OFF fields only.
		if(drawSnakes)
		{
			topSnakeImage = Image.createImage("/Data/All/itrfc/window_snake_top.png");
			SNAKE_TOP_SIZE_X = topSnakeImage.getWidth();
			SNAKE_TOP_SIZE_Y = topSnakeImage.getHeight();

			botSnakeImage = Image.createImage("/Data/All/itrfc/window_snake_bottom.png");
			SNAKE_BOT_SIZE_X = botSnakeImage.getWidth();
			SNAKE_BOT_SIZE_Y = botSnakeImage.getHeight();
		}
	}

	/**
	 * Appends all fifteen image fields in a fixed order to the caller's vector, including the two
	 * snake images whatever drawSnakes holds.
	 */
	public static void addForAtlasing(Vector toCollect)
	{
		toCollect.addElement(toothImage);
		toCollect.addElement(toothCornerImage);
		toCollect.addElement(toothBorderImage);
		toCollect.addElement(toothCornerSelectImage);
		toCollect.addElement(toothBorderSelectImage);
		toCollect.addElement(toothCornerPressImage);
		toCollect.addElement(toothArrowPressImage);
		toCollect.addElement(toothBorderPressImage);
		
		
		toCollect.addElement(clawCornerTopImage);
		toCollect.addElement(clawCornerImage);
		toCollect.addElement(clawBorderImage);
		toCollect.addElement(snakeCornerImage);
		toCollect.addElement(snakeBorderImage);
		toCollect.addElement(topSnakeImage);
		toCollect.addElement(botSnakeImage);
	}
	
	/**
	 * Sets all four paddings for the component's decorType from the cached image sizes, so it
	 * gives meaningful values only after loadResources.
	 */
	public void initPaddings(UIComponent uiComponent)
	{
		switch (uiComponent.decorType)
		{
			case DECOR_TYPE_NONE:
				uiComponent.paddingLeft = 0;
				uiComponent.paddingRight = 0;
				uiComponent.paddingTop = 0;
				uiComponent.paddingBottom = 0;
				break;

			// The same border width is used on every side, including top and bottom.
			case DECOR_TYPE_GRAY_BORDER:
				uiComponent.paddingLeft = toothBorderImageWidth;
				uiComponent.paddingRight = toothBorderImageWidth;
				uiComponent.paddingTop = toothBorderImageWidth;
				uiComponent.paddingBottom = toothBorderImageWidth;
				break;

			// Soft types use the wider tooth image on the toothed side and leave no bottom
			// padding; the tooth is drawn over the bottom corner in phase 2.
			case DECOR_TYPE_SOFT_LEFT:
				uiComponent.paddingLeft = toothImageWidth;
				uiComponent.paddingRight = toothBorderImageWidth;
				uiComponent.paddingTop = toothBorderImageWidth;
				uiComponent.paddingBottom = 0;
				break;

			case DECOR_TYPE_SOFT_RIGHT:
				uiComponent.paddingLeft = toothBorderImageWidth;
				uiComponent.paddingRight = toothImageWidth;
				uiComponent.paddingTop = toothBorderImageWidth;
				uiComponent.paddingBottom = 0;
				break;

			// Like the soft types but with a bottom border as well.
			case DECOR_TYPE_TOOTH_BORDER_LEFT:
				uiComponent.paddingLeft = toothImageWidth;
				uiComponent.paddingRight = toothBorderImageWidth;
				uiComponent.paddingTop = toothBorderImageWidth;
				uiComponent.paddingBottom = toothBorderImageWidth;
				break;

			case DECOR_TYPE_TOOTH_BORDER_RIGHT:
				uiComponent.paddingLeft = toothBorderImageWidth;
				uiComponent.paddingRight = toothImageWidth;
				uiComponent.paddingTop = toothBorderImageWidth;
				uiComponent.paddingBottom = toothBorderImageWidth;
				break;

			case DECOR_TYPE_SOFT_MID:
				uiComponent.paddingLeft = toothImageWidth;
				uiComponent.paddingRight = toothImageWidth;
				uiComponent.paddingTop = toothBorderImageWidth;
				uiComponent.paddingBottom = 0;
				break;

			case DECOR_TYPE_SELECT_BORDER:
				uiComponent.paddingLeft = toothBorderSelectImageWidth;
				uiComponent.paddingRight = toothBorderSelectImageWidth;
				uiComponent.paddingTop = toothBorderSelectImageWidth;
				uiComponent.paddingBottom = toothBorderSelectImageWidth;
				break;

			case DECOR_TYPE_PRESS_BORDER:
				uiComponent.paddingLeft = toothBorderPressImageWidth;
				uiComponent.paddingRight = toothBorderPressImageWidth;
				uiComponent.paddingTop = toothBorderPressImageWidth;
				uiComponent.paddingBottom = toothBorderPressImageWidth;
				break;

			// Each side takes the largest overhang that can reach it; with the default offsets and
			// an 8-pixel border image, left and right become max(41, max(20, 8)) = 41, top max(13,
			// 8) = 13, bottom max(8, 8) = 8.
			case DECOR_TYPE_SNAKE:
				uiComponent.paddingLeft = Math.max(SNAKE_TOP_OFF_X, Math.max(SNAKE_BOT_OFF_X, SNAKE_BORDER_SIZE_X));
				uiComponent.paddingRight = Math.max(SNAKE_TOP_OFF_X, Math.max(SNAKE_BOT_OFF_X, SNAKE_BORDER_SIZE_X));
				uiComponent.paddingTop = Math.max(SNAKE_TOP_OFF_Y, SNAKE_BORDER_SIZE_X);
				uiComponent.paddingBottom = Math.max(SNAKE_BOT_OFF_Y, SNAKE_BORDER_SIZE_X);
				break;

			case DECOR_TYPE_CLAW:
				uiComponent.paddingLeft = CLAW_CORNER_OFF_X;
				uiComponent.paddingRight = CLAW_CORNER_OFF_X;
				uiComponent.paddingTop = CLAW_CORNER_OFF_Y;
				uiComponent.paddingBottom = CLAW_CORNER_OFF_Y;
				break;

			// Only the top differs from DECOR_TYPE_CLAW, using the taller top-corner offset (12 by
			// default instead of 8).
			case DECOR_TYPE_CLAW_SMALL:
				uiComponent.paddingLeft = CLAW_CORNER_OFF_X;
				uiComponent.paddingRight = CLAW_CORNER_OFF_X;
				uiComponent.paddingTop = CLAW_CORNER_TOP_OFF_Y;
				uiComponent.paddingBottom = CLAW_CORNER_OFF_Y;
				break;

			// DECOR_TYPE_NONE_WITH_PRESS falls here too, so it reserves no space and only changes
			// its fill.
			default:
				uiComponent.paddingLeft = 0;
				uiComponent.paddingRight = 0;
				uiComponent.paddingTop = 0;
				uiComponent.paddingBottom = 0;
		}
	}
	
	/**
	 * Grows tooth-style components that are shorter than the tooth image, which phase 2 draws
	 * aligned to the component's bottom edge.
	 */
	public void correctPaddingsFinal(UIComponent uiComponent)
	{
		switch (uiComponent.decorType)
		{
			case GUIDecorator.DECOR_TYPE_SOFT_LEFT:
			case GUIDecorator.DECOR_TYPE_SOFT_RIGHT:
			case GUIDecorator.DECOR_TYPE_SOFT_MID:
			case GUIDecorator.DECOR_TYPE_TOOTH_BORDER_LEFT:
			case GUIDecorator.DECOR_TYPE_TOOTH_BORDER_RIGHT:
				// Example: toothImageHeight 30 and height 22 add 8 to paddingTop and set height to
				// 30, so the bottom-aligned tooth starts at y and the extra space goes above the
				// content.
				if(uiComponent.height < toothImageHeight)
				{
					uiComponent.paddingTop += toothImageHeight - uiComponent.height;
					uiComponent.height = toothImageHeight;
				}
		}
	}

	/**
	 * Fills a rectangle of content width and height starting at 0,0 of the current graphics
	 * origin; tooth and soft types are not filled here because phase 1 paints their background.
	 */
	public void fillBackground(UIComponent uiComponent, Graphics g)
	{
		switch (uiComponent.decorType)
		{
			case DECOR_TYPE_GRAY_BORDER:
				g.setColor(getColorForComplexBackgroundWithPress(uiComponent));
				g.fillRect(0,0, uiComponent.widthContent, uiComponent.heightContent);
				break;

			case DECOR_TYPE_SELECT_BORDER:
				// A negative overBackGroundColor means no override, so the type's default color is
				// used.
				g.setColor(uiComponent.overBackGroundColor >= 0 ? uiComponent.overBackGroundColor : SELECT_COLOR);
				g.fillRect(0,0, uiComponent.widthContent, uiComponent.heightContent);
				break;

			case DECOR_TYPE_PRESS_BORDER:
				g.setColor((uiComponent.overBackGroundColor >= 0 ? uiComponent.overBackGroundColor : PRESS_COLOR));
				g.fillRect(0,0, uiComponent.widthContent, uiComponent.heightContent);
				break;

			// These three share BACK_COLOR, while DECOR_TYPE_GRAY_BORDER goes through the helper
			// so the pressed state can change its color.
			case DECOR_TYPE_SNAKE:
			case DECOR_TYPE_CLAW:
			case DECOR_TYPE_CLAW_SMALL:
				g.setColor(uiComponent.overBackGroundColor >= 0 ? uiComponent.overBackGroundColor : BACK_COLOR);
				g.fillRect(0,0, uiComponent.widthContent, uiComponent.heightContent);
				break;

			case DECOR_TYPE_NONE_WITH_PRESS:
				// state 1 is the pressed state
				if(uiComponent.state == 1)
				{
					g.setColor(PRESS_COLOR_2);
					g.fillRect(0, 0, uiComponent.widthContent, uiComponent.heightContent);
				}
				break;
			
		}
	}
	
	/**
	 * Paints the background and the border frame, using the component's outer box for tooth and
	 * soft types and the content box for the other types.
	 */
	public void paintBordersPhase1(UIComponent uiComponent, Graphics g)
	{
		int offsetLeft;
		int offsetRight;
		
		switch (uiComponent.decorType)
		{
			case DECOR_TYPE_SOFT_LEFT:
			case DECOR_TYPE_SOFT_RIGHT:
			case DECOR_TYPE_SOFT_MID:
				// A side that carries a tooth is pulled in 3 more pixels; with a 4-pixel border,
				// SOFT_LEFT gives offsetLeft 7 and offsetRight 4, and SOFT_MID gives 7 on both
				// sides.
				offsetLeft = toothBorderImageWidth + (uiComponent.decorType == DECOR_TYPE_SOFT_LEFT || uiComponent.decorType == DECOR_TYPE_SOFT_MID ? 3 : 0);
				offsetRight = toothBorderImageWidth + (uiComponent.decorType == DECOR_TYPE_SOFT_RIGHT || uiComponent.decorType == DECOR_TYPE_SOFT_MID ? 3 : 0);
				
				g.setColor(getColorForComplexBackgroundWithPress(uiComponent));
				// The soft fill spans the full width from x, beyond the narrowed frame, and stops
				// at paddingBottom, which is 0 for soft types.
				g.fillRect(uiComponent.x, uiComponent.y + uiComponent.paddingTop, uiComponent.width, uiComponent.height - uiComponent.paddingTop - uiComponent.paddingBottom);

				// The four trailing flags select a drawBorders variant; the other cases call it
				// without them.
				UIComponent.drawBorders(
					g,
					uiComponent.x + offsetLeft,
					uiComponent.y + uiComponent.paddingTop,
					uiComponent.width - offsetLeft - offsetRight,
					uiComponent.height - uiComponent.paddingTop - uiComponent.paddingBottom,
					toothCornerImage,
					toothBorderImage,
					toothCornerImageWidth,
					toothCornerImageHeight,
					toothBorderImageWidth,
					toothBorderImageWidth,
					toothBorderImageWidth,
					toothBorderImageHeight,
					true, true, true, false
				);
				break;


			case DECOR_TYPE_TOOTH_BORDER_LEFT:
			case DECOR_TYPE_TOOTH_BORDER_RIGHT:
				// Only the toothed side gets the extra 3 pixels, as in the soft case.
				offsetLeft = toothBorderImageWidth + (uiComponent.decorType == DECOR_TYPE_TOOTH_BORDER_LEFT ? 3 : 0);
				offsetRight = toothBorderImageWidth + (uiComponent.decorType == DECOR_TYPE_TOOTH_BORDER_RIGHT ? 3 : 0);

				g.setColor(getColorForComplexBackgroundWithPress(uiComponent));
				// Unlike the soft case, the fill is narrowed to the same box as the frame.
				g.fillRect(uiComponent.x + offsetLeft, uiComponent.y + uiComponent.paddingTop, uiComponent.width - offsetLeft - offsetRight, uiComponent.height - uiComponent.paddingTop - uiComponent.paddingBottom);
				
				UIComponent.drawBorders(
					g,
					uiComponent.x + offsetLeft,
					uiComponent.y + uiComponent.paddingTop,
					uiComponent.width - offsetLeft - offsetRight,
					uiComponent.height - uiComponent.paddingTop - uiComponent.paddingBottom,
					toothCornerImage,
					toothBorderImage,
					toothCornerImageWidth,
					toothCornerImageHeight,
					toothBorderImageWidth,
					toothBorderImageWidth,
					toothBorderImageWidth,
					toothBorderImageHeight
				);
				break;
				
			// Snake and claw frames are drawn around the content box, with OFF values telling
			// drawBorders how far corners reach out; the paddings from initPaddings make room for
			// that reach.
			case DECOR_TYPE_SNAKE:
				UIComponent.drawBorders(
					g,
					uiComponent.xContent,
					uiComponent.yContent,
					uiComponent.widthContent,
					uiComponent.heightContent,
					snakeCornerImage,
					snakeBorderImage,
					SNAKE_CORNER_SIZE_X,
					SNAKE_CORNER_SIZE_Y,
					SNAKE_CORNER_OFF_X,
					SNAKE_CORNER_OFF_Y,
					SNAKE_BORDER_SIZE_X,
					SNAKE_BORDER_SIZE_Y
				);
				break;
				
			case DECOR_TYPE_CLAW:
				UIComponent.drawBorders(
					g,
					uiComponent.xContent,
					uiComponent.yContent,
					uiComponent.widthContent,
					uiComponent.heightContent,
					clawCornerImage,
					clawBorderImage,
					CLAW_CORNER_SIZE_X,
					CLAW_CORNER_SIZE_Y,
					CLAW_CORNER_OFF_X,
					CLAW_CORNER_OFF_Y,
					CLAW_BORDER_SIZE_X,
					CLAW_BORDER_SIZE_Y
				);
				break;

			case DECOR_TYPE_GRAY_BORDER:
				UIComponent.drawBorders(g, uiComponent.xContent, uiComponent.yContent, uiComponent.widthContent, uiComponent.heightContent, toothCornerImage, toothBorderImage, toothCornerImageWidth, toothCornerImageHeight, toothBorderImageWidth, toothBorderImageWidth, toothBorderImageWidth, toothBorderImageHeight);
				break;
				
			// The small claw uses a separate top-corner image and its own top size and offset, so
			// this call passes three images and separate top and bottom values.
			case DECOR_TYPE_CLAW_SMALL:
				UIComponent.drawBorders(
					g,
					uiComponent.xContent,
					uiComponent.yContent,
					uiComponent.widthContent,
					uiComponent.heightContent,
					clawCornerTopImage,
					clawCornerImage,
					clawBorderImage,
					CLAW_CORNER_TOP_SIZE_X,
					CLAW_CORNER_SIZE_X,
					CLAW_CORNER_TOP_SIZE_Y,
					CLAW_CORNER_SIZE_Y,
					CLAW_CORNER_OFF_X,
					CLAW_CORNER_TOP_OFF_Y,
					CLAW_CORNER_OFF_Y,
					CLAW_BORDER_SIZE_X,
					CLAW_BORDER_SIZE_Y
				);
				break;

			case DECOR_TYPE_SELECT_BORDER:
				UIComponent.drawBorders(g, uiComponent.xContent, uiComponent.yContent, uiComponent.widthContent, uiComponent.heightContent, toothCornerSelectImage, toothBorderSelectImage, toothCornerSelectImageWidth, toothCornerSelectImageHeight, toothBorderSelectImageWidth, toothBorderSelectImageWidth, toothBorderSelectImageWidth, toothBorderSelectImageHeight);
				break;

			case DECOR_TYPE_PRESS_BORDER:
				UIComponent.drawBorders(g, uiComponent.xContent, uiComponent.yContent, uiComponent.widthContent, uiComponent.heightContent, toothCornerPressImage, toothBorderPressImage, toothCornerPressImageWidth, toothCornerPressImageHeight, toothBorderPressImageWidth, toothBorderPressImageWidth, toothBorderPressImageWidth, toothBorderPressImageHeight);
				break;
				
		}
	}
	
	/**
	 * The pressed state takes priority over any overBackGroundColor; without either, BACK_COLOR is
	 * used.
	 */
	private int getColorForComplexBackgroundWithPress(UIComponent uiComponent) {
		// state 1 is the pressed state
		return uiComponent.state == 1 ? PRESS_COLOR_2 : (uiComponent.overBackGroundColor >= 0 ? uiComponent.overBackGroundColor : BACK_COLOR);
	}
	
	/**
	 * Draws ornaments that sit over the border corners: tooth images for tooth and soft types and
	 * the four snakes for DECOR_TYPE_SNAKE.
	 */
	public void paintBordersPhase2(UIComponent uiComponent, Graphics g)
	{
		switch (uiComponent.decorType)
		{
			case DECOR_TYPE_SOFT_LEFT:
			case DECOR_TYPE_TOOTH_BORDER_LEFT:
				// The tooth's bottom edge is aligned with the component's bottom edge, which
				// correctPaddingsFinal keeps inside the component.
				g.drawImage(toothImage, uiComponent.x, uiComponent.y + uiComponent.height - toothImageHeight, 0);
				break;

			case DECOR_TYPE_SOFT_RIGHT:
			case DECOR_TYPE_TOOTH_BORDER_RIGHT:
				// Transform 2 is Sprite.TRANS_MIRROR, flipping the tooth horizontally against the
				// right edge.
				g.drawRegion(toothImage, 0, 0, toothImageWidth, toothImageHeight, 2, uiComponent.x + uiComponent.width - toothImageWidth, uiComponent.y + uiComponent.height - toothImageHeight, 0);
				break;

			case DECOR_TYPE_SOFT_MID:
				g.drawImage(toothImage, uiComponent.x, uiComponent.y + uiComponent.height - toothImageHeight, 0);
				g.drawRegion(toothImage, 0, 0, toothImageWidth, toothImageHeight, 2, uiComponent.x + uiComponent.width - toothImageWidth, uiComponent.y + uiComponent.height - toothImageHeight, 0);
				break;

			case DECOR_TYPE_SNAKE:
				// The flag also guards against the snake images that were never loaded when it is
				// false.
				if (drawSnakes)
				{
					// The part of the top snake below the content's top edge (SIZE_Y minus OFF_Y,
					// 0 with the defaults) must fit in the content height.
					if(SNAKE_TOP_SIZE_Y - SNAKE_TOP_OFF_Y <= uiComponent.heightContent)
					{
						// The left copy starts OFF_X pixels left of the content.
						g.drawRegion(topSnakeImage, 0, 0, SNAKE_TOP_SIZE_X, SNAKE_TOP_SIZE_Y, Sprite.TRANS_NONE, uiComponent.xContent - SNAKE_TOP_OFF_X, uiComponent.yContent - SNAKE_TOP_OFF_Y, 0);
						// The mirrored copy starts SIZE_X minus OFF_X pixels before the right
						// content edge, so it reaches OFF_X pixels past it, matching the left
						// copy; with default 41 and 41 it starts right at the edge.
						g.drawRegion(topSnakeImage, 0, 0, SNAKE_TOP_SIZE_X, SNAKE_TOP_SIZE_Y, Sprite.TRANS_MIRROR, uiComponent.xContent + uiComponent.widthContent - (SNAKE_TOP_SIZE_X - SNAKE_TOP_OFF_X), uiComponent.yContent - SNAKE_TOP_OFF_Y, 0);
					}
					// The bottom snakes are drawn only if, after the top snake's reach into the
					// content, at least SNAKE_BOT_OFF_Y pixels of height remain; example:
					// heightContent 20 with defaults gives 20 minus 0, which is at least 8, so
					// both are drawn.
					if(uiComponent.heightContent - (SNAKE_TOP_SIZE_Y - SNAKE_TOP_OFF_Y) >= SNAKE_BOT_OFF_Y)
					{
						g.drawRegion(botSnakeImage, 0, 0, SNAKE_BOT_SIZE_X, SNAKE_BOT_SIZE_Y, Sprite.TRANS_NONE, uiComponent.xContent - SNAKE_BOT_OFF_X, uiComponent.yContent + uiComponent.heightContent - SNAKE_BOT_OFF_Y, 0);
						g.drawRegion(botSnakeImage, 0, 0, SNAKE_BOT_SIZE_X, SNAKE_BOT_SIZE_Y, Sprite.TRANS_MIRROR, uiComponent.xContent + uiComponent.widthContent - (SNAKE_BOT_SIZE_X - SNAKE_BOT_OFF_X), uiComponent.yContent + uiComponent.heightContent - SNAKE_BOT_OFF_Y, 0);
					}
				}
				break;
				
		}
	}
}
