/*
 * UIComponent keeps the layout, drawing and animation state of one rectangular UI element.
 * setPosition works out the target outer and content rectangles from the screen size, an alignment
 * constant, an offset and a dimension type, using paddings that the decorator supplies. paint
 * draws the decorator's borders in two phases around the handler's content. The content is drawn
 * either straight into the screen Graphics under a clip and translation, or into an off-screen
 * image that is then copied out. functional is called once per frame: it advances the four
 * AnimateProperty animations and the kinetic fling, and reports each change to
 * animationSecondHandler and then to handler. setPosition and paint call the decorator without a
 * null check, so it must be set first, and setPosition must run before paint has sizes to use.
 */
package SyleNor;

import Engine.Mystery;

import com.welvoto.framework.FrameWork;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Its fields are public and are read and written directly by handler and decorator code. The
 * ...ByPosition fields hold the layout target that setPosition computed, while x, y, width and
 * height hold the current values, which an animation may still be moving.
 */
public class UIComponent {
    public static final int STATE_NONE = 0;
    public static final int STATE_PRESSED = 1;

    /**
     * This factor is used in functional to scale how much a fling's velocity value grows each
     * frame.
     */
    private static final int FLING_VELOCITY_DECREAS_COOF = 400;


    /**
     * Выравнивание по ценру
     */
    public static final int ALIGNE_MIDDLE = 3;
    /**
     * Выравнивание по левой границе марджина
     */
    public static final int ALIGNE_LEFT_BORDER = 0;
    /**
     * Выравнивание по правой границе марджина
     */
    public static final int ALIGNE_RIGHT_BORDER = 2;
    /**
     * Выравнивание по верхней границе марджина
     */
    public static final int ALIGNE_TOP_BORDER = 4;
    /**
     * Выравнивание по нижней границе марджина
     */
    public static final int ALIGNE_BOTTOM_BORDER = 5;
    /**
     * Выравнивание по левой границе контента (коэфциент задёт СМЕЩЕНИЕ границы)
     */
    public static final int ALIGNE_LEFT_CONTENT = 6;
    /**
     * Выравнивание по правой границе контента (коэфциент задёт СМЕЩЕНИЕ границы)
     */
    public static final int ALIGNE_RIGHT_CONTENT = 7;
    /**
     * Выравнивание по верхней границе контента (коэфциент задёт СМЕЩЕНИЕ границы)
     */
    public static final int ALIGNE_TOP_CONTENT = 8;
    /**
     * Выравнивание по нижней границе контента (коэфциент задёт СМЕЩЕНИЕ границы)
     */
    public static final int ALIGNE_BOTTOM_CONTENT = 9;

    /**
     * Vertical only: yByPosition = vertOffset - height, so the bottom edge sits vertOffset pixels
     * below the top of the screen whatever the screen height is. For example, height 40 and offset
     * 100 give y 60.
     */
    public static final int ALIGNE_BOTTOM_BORDER_SCREEN_TOP = 10;
    /**
     * Vertical only: yByPosition = vertOffset - height / 2, which centres the component on a line
     * vertOffset pixels from the top of the screen. For example, height 40 and offset 100 give y
     * 80.
     */
    public static final int ALIGNE_MIDDLE_SCREEN_TOP = 11;

    /**
     * Задаётся размер контента, отступы добавляются к нему
     */
    public static final int DIMENSION_TYPE_CONTENT = 0;
    /**
     * Задаётся общий размер компонента вместе с отступами
     */
    public static final int DIMENSION_TYPE_CONTEINER = 1;


    /**
     * Тип бордюра и внутренних отступов для компонента (обрабатывается декоратором)
     */
    public int decorType;
    /**
     * Идентификатор компонента
     */
    public int id;

    public int overBackGroundColor = 0xffffffff;


    /**
     * Текущее состояние
     */
    public int state = STATE_NONE;


    /**
     * Позиция по X
     */
    public int xByPosition;
    /**
     * Позиция по Y
     */
    public int yByPosition;
    /**
     * Высота компонента
     */
    public int heightByPosition;
    /**
     * Ширина компонента
     */
    public int widthByPosition;
    /**
     * Высота контента компонента
     */
    public int heightContentByPosition;
    /**
     * Ширина контента компонента
     */
    public int widthContentByPosition;

    /**
     * Позиция по X
     */
    public int x;
    /**
     * Позиция по Y
     */
    public int y;
    /**
     * Высота компонента
     */
    public int height;
    /**
     * Ширина компонента
     */
    public int width;

    /**
     * Позиция по X содержимого
     */
    public int xContent;
    /**
     * Позиция по Y содержимого
     */
    public int yContent;
    /**
     * Высота содержимого компонента
     */
    public int heightContent;
    /**
     * Ширина содержимого компонента
     */
    public int widthContent;

    /**
     * Отступ слева
     */
    public int paddingLeft;
    /**
     * Отступ справа
     */
    public int paddingRight;
    /**
     * Отступ сверху
     */
    public int paddingTop;
    /**
     * Отступ снизу
     */
    public int paddingBottom;


    /**
     * Анимация по X
     */
    public AnimateProperty animateX = new AnimateProperty();
    /**
     * Анимация по Y
     */
    public AnimateProperty animateY = new AnimateProperty();
    /**
     * Анимация по HEIGHT
     */
    public AnimateProperty animateHeight = new AnimateProperty();
    /**
     * Анимация по WIDTH
     */
    public AnimateProperty animateWidth = new AnimateProperty();

    /**
     * Использовать ли буффер-отрисовку?
     */
    public boolean useBuffer = false;
    /**
     * Буффер изображения
     */
    public Image bufferImage = null;
    /**
     * Графика в которую производится построение буффера
     */
    public Graphics bufferGraphics = null;
    /**
     * Выставить в True - если нужно перерисовать буфер
     */
    public boolean needRedraw = false;

    public boolean ignoreInTouch = false;

    /**
     * Второй обработчик анимации компонента - вызывается перед обычным
     */
    public UIComponentHandler animationSecondHandler;
    /**
     * Обработчик
     */
    public UIComponentHandler handler;

    /**
     * Supplies the paddings through initPaddings and correctPaddingsFinal, the background fill,
     * and the two border phases of paint; it is dereferenced without null checks.
     */
    public UIComponentDecorator decorator;

    /**
     * Видимый ли компонент?
     */
    public boolean visible = true;
    /**
     * Активный ли компонент?
     */
    public boolean enabled = true;

    /**
     * Транслировать ли события нажатия
     */
    public boolean translateTouch = false;

    /**
     * When true, the unbuffered branch of paint replaces the clip with the absolute content
     * rectangle and restores the saved clip afterwards; the buffered branch ignores this flag.
     */
    public boolean useClip = true;


    /**
     * Создание нового компонента
     */
    public UIComponent(
            UIComponentHandler handler,
            UIComponentDecorator decorator,
            int id,
            int decorType,
            boolean useBuffer
    ) {
        this.handler = handler;
        this.decorator = decorator;
        this.id = id;
        this.decorType = decorType;
        this.useBuffer = useBuffer;
    }

    public UIComponent(
            UIComponentHandler handler,
            UIComponentDecorator decorator,
            int id,
            int decorType,
            boolean useBuffer,
            boolean useClip
    ) {
        this.handler = handler;
        this.decorator = decorator;
        this.id = id;
        this.decorType = decorType;
        this.useBuffer = useBuffer;
        this.useClip = useClip;
    }

    public UIComponent(
            UIComponentHandler handler,
            UIComponentDecorator decorator,
            int id,
            int decorType,
            boolean useBuffer,
            boolean useClip,
            boolean translateTouch
    ) {
        this.handler = handler;
        this.decorator = decorator;
        this.id = id;
        this.decorType = decorType;
        this.useBuffer = useBuffer;
        this.useClip = useClip;
        this.translateTouch = translateTouch;
    }

    public UIComponent(
            UIComponentHandler handler,
            UIComponentDecorator decorator,
            int id,
            int decorType,
            boolean useBuffer,
            int screenWidth,
            int screenHeight,
            int horizAlign, int horizOffset,
            int vertAlign, int vertOffset,
            int widthDimensionType, int width,
            int heightDimensionType, int height
    ) {
        this.handler = handler;
        this.decorator = decorator;
        this.id = id;
        this.decorType = decorType;
        this.useBuffer = useBuffer;
        // This runs after decorator is assigned because setPosition calls decorator.initPaddings.
        // The ten-argument overload it uses clears any X/Y animation, applies the size at once and
        // skips the checkSet comparison.
        setPosition(screenWidth, screenHeight, horizAlign, horizOffset, vertAlign, vertOffset, widthDimensionType, width, heightDimensionType, height);
    }

    public UIComponent(
            UIComponentHandler handler,
            UIComponentDecorator decorator,
            int id,
            int decorType,
            boolean useBuffer,
            boolean useClip,
            int screenWidth,
            int screenHeight,
            int horizAlign, int horizOffset,
            int vertAlign, int vertOffset,
            int widthDimensionType, int width,
            int heightDimensionType, int height
    ) {
        this.handler = handler;
        this.decorator = decorator;
        this.id = id;
        this.decorType = decorType;
        this.useBuffer = useBuffer;
        this.useClip = useClip;
        // Same as the constructor above, but useClip is stored before the layout is computed.
        setPosition(screenWidth, screenHeight, horizAlign, horizOffset, vertAlign, vertOffset, widthDimensionType, width, heightDimensionType, height);
    }

    /**
     * Устанавливаем обработчик
     */
    public void setHandler(UIComponentHandler handler) {
        this.handler = handler;
        // Sets needRedraw so that a buffered component gets its content repainted by the new
        // handler on the next paint.
        needRedraw = true;
    }

    public void setDecorType(int decorType) {
        // An unchanged decorType returns early, so no redraw is forced.
        if (this.decorType == decorType) {
            return;
        }
        this.decorType = decorType;
        needRedraw = true;
    }

    /**
     * The buffer exists only while useBuffer is true and the render type is 1. Turning buffering
     * off, or any other render type, drops both the image and its Graphics, so paint falls back to
     * drawing straight into the screen Graphics.
     */
    public void setUseBuffer(boolean useBuffer) {
        this.useBuffer = useBuffer;

        if (useBuffer && FrameWork.getInstance().getCurrentRenderType() == 1) {

            if (this.widthContent > 0 && this.heightContent > 0) {
                initBufferGraphics();
            }

            // bufferGraphics can still be null here when the content size is not positive and no
            // buffer was created before, so the background fill is guarded.
            if (bufferGraphics != null) {
                decorator.fillBackground(this, bufferGraphics);
            }

            needRedraw = true;
        } else {
            bufferGraphics = null;
            bufferImage = null;
        }
    }

    /**
     * Параметры последнего вызова setPosition (для пропуска повторной установки)
     */
    private boolean wasSetPosition = false;
    /**
     * These are copies of the arguments from the most recent setPosition call, compared one by one
     * when checkSet is true. wasSetPosition keeps the first call from matching their default
     * values of zero and false.
     */
    private int lspScreenWidth;
    private int lspScreenHeight;
    private int lspHorizAlign;
    private int lspHorizOffset;
    private int lspVertAlign;
    private int lspVertOffset;
    private int lspWidthDimensionType;
    private int lspNeedWidth;
    private int lspHeightDimensionType;
    private int lspNeedHeight;
    private boolean lspFixX;
    private boolean lspFixY;
    private long lspAnimateHeightTime;

    /**
     * Возвращает этот же UIComponent
     *
     * @param screenWidth         - ширина экрана
     * @param screenHeight        - высота экрана
     * @param horizAlign          - тип выравнивания по горизонтале [ALIGNE_...]
     * @param horizOffset         - смещение по горизонтале
     * @param vertAlign           - тип выравнивания по вертикале [ALIGNE_...]
     * @param vertOffset          - смещение по вертикале
     * @param widthDimensionType  - тип зависимости от внутреннего контента [DIMENSION_TYPE_...]
     * @param needWidth           - требуемая ширина [зависит от widthDimensionType]
     * @param heightDimensionType - тип зависимости от внутреннего контента [DIMENSION_TYPE_...]
     * @param needHeight          - требуемая высота [зависит от heightDimensionType]
     * @param checkSet            - если true и параметры совпадают с предыдущим вызовом, то ничего не делаем
     */
    public UIComponent setPosition(
            int screenWidth,
            int screenHeight,
            int horizAlign, int horizOffset,
            int vertAlign, int vertOffset,
            int widthDimensionType, int needWidth,
            int heightDimensionType, int needHeight,
            boolean checkSet
    ) {
        // Forwards with no fixed coordinates, X/Y animations cleared and sizes applied at once,
        // keeping the caller's checkSet.
        return setPosition(
                screenWidth,
                screenHeight,
                horizAlign, horizOffset,
                vertAlign, vertOffset,
                widthDimensionType, needWidth,
                heightDimensionType, needHeight,
                false,
                true,
                0L,
                0L,
                checkSet
        );
    }

    public UIComponent setPosition(
            int screenWidth,
            int screenHeight,
            int horizAlign, int horizOffset,
            int vertAlign, int vertOffset,
            int widthDimensionType, int needWidth,
            int heightDimensionType, int needHeight
    ) {
        // Same defaults as above, but with checkSet false, so every call recomputes the layout.
        return setPosition(
                screenWidth,
                screenHeight,
                horizAlign, horizOffset,
                vertAlign, vertOffset,
                widthDimensionType, needWidth,
                heightDimensionType, needHeight,
                false,
                true,
                0L,
                0L,
                false
        );
    }

    public UIComponent setPosition(
            int screenWidth,
            int screenHeight,
            int horizAlign, int horizOffset,
            int vertAlign, int vertOffset,
            int widthDimensionType, int needWidth,
            int heightDimensionType, int needHeight,
            boolean fixXY,
            boolean clearAnimationXY,
            long animateWidthTime,
            long animateHeightTime
    ) {
        // Keeps the caller's fix/clear flags and animation times for both axes, and always
        // recomputes because checkSet is false.
        return setPosition(
                screenWidth,
                screenHeight,
                horizAlign, horizOffset,
                vertAlign, vertOffset,
                widthDimensionType, needWidth,
                heightDimensionType, needHeight,
                fixXY,
                clearAnimationXY,
                animateWidthTime,
                animateHeightTime,
                false
        );
    }

    /**
     * Возвращает этот же UIComponent
     *
     * @param screenWidth         - ширина экрана
     * @param screenHeight        - высота экрана
     * @param horizAlign          - тип выравнивания по горизонтале [ALIGNE_...]
     * @param horizOffset         - смещение по горизонтале
     * @param vertAlign           - тип выравнивания по вертикале [ALIGNE_...]
     * @param vertOffset          - смещение по вертикале
     * @param widthDimensionType  - тип зависимости от внутреннего контента [DIMENSION_TYPE_...]
     * @param needWidth           - требуемая ширина [зависит от widthDimensionType]
     * @param heightDimensionType - тип зависимости от внутреннего контента [DIMENSION_TYPE_...]
     * @param needHeight          - требуемая высота [зависит от heightDimensionType]
     * @param fixXY               - фиксировать координаты? - Если true то не меняем x, y, предполагается что позиция менялась анимацией,
     *                            и она уже в нужном виде настроена.
     * @param clearAnimationXY    - сбросить ли анимацию по X и Y
     * @param animateWidthTime    - время за которое анимируется ширина, при 0 ширина ставится сразу
     * @param animateHeightTime   - время за которое анимируется высота, при 0 высота ставится сразу
     * @param checkSet            - если true и параметры совпадают с предыдущим вызовом, то ничего не делаем
     */
    public UIComponent setPosition(
            int screenWidth,
            int screenHeight,
            int horizAlign, int horizOffset,
            int vertAlign, int vertOffset,
            int widthDimensionType, int needWidth,
            int heightDimensionType, int needHeight,
            boolean fixXY,
            boolean clearAnimationXY,
            long animateWidthTime,
            long animateHeightTime,
            boolean checkSet
    ) {
        // Applies fixXY and clearAnimationXY to both axes through the per-axis overload.
        return setPosition(
                screenWidth,
                screenHeight,
                horizAlign, horizOffset,
                vertAlign, vertOffset,
                widthDimensionType, needWidth,
                heightDimensionType, needHeight,
                fixXY,
                clearAnimationXY,
                fixXY,
                clearAnimationXY,
                animateWidthTime,
                animateHeightTime,
                checkSet
        );
    }

    public UIComponent setPosition(
            int screenWidth,
            int screenHeight,
            int horizAlign, int horizOffset,
            int vertAlign, int vertOffset,
            int widthDimensionType, int needWidth,
            int heightDimensionType, int needHeight,
            boolean fixX,
            boolean clearAnimationX,
            boolean fixY,
            boolean clearAnimationY,
            long animateWidthTime,
            long animateHeightTime,
            boolean checkSet
    ) {
        // When the arguments match the stored ones, the call returns early, before paddings,
        // animations or the buffer are touched. This lets layout code call the method every frame
        // without restarting a running size animation.
        if (wasSetPosition && checkSet) {
            if (
                    lspScreenWidth == screenWidth
                            && lspScreenHeight == screenHeight
                            && lspHorizAlign == horizAlign
                            && lspHorizOffset == horizOffset
                            && lspVertAlign == vertAlign
                            && lspVertOffset == vertOffset
                            && lspWidthDimensionType == widthDimensionType
                            && lspNeedWidth == needWidth
                            && lspHeightDimensionType == heightDimensionType
                            && lspNeedHeight == needHeight
                            && lspFixX == fixX
                            && lspFixY == fixY
                            && lspAnimateHeightTime == animateHeightTime
                    ) {
                return this;
            }
        }
        wasSetPosition = true;

        lspScreenWidth = screenWidth;
        lspScreenHeight = screenHeight;
        lspHorizAlign = horizAlign;
        lspHorizOffset = horizOffset;
        lspVertAlign = vertAlign;
        lspVertOffset = vertOffset;
        lspWidthDimensionType = widthDimensionType;
        lspNeedWidth = needWidth;
        lspHeightDimensionType = heightDimensionType;
        lspNeedHeight = needHeight;
        lspFixX = fixX;
        lspFixY = fixY;
        lspAnimateHeightTime = animateHeightTime;

        // Requested sizes are clamped to at least 1. In container mode the paddings are then
        // subtracted, so the content size can still come out as zero or below; initBufferGraphics
        // then allocates nothing.
        needWidth = Math.max(1, needWidth);
        needHeight = Math.max(1, needHeight);

        // Paddings must be set before the sizes are computed, because content mode adds them to
        // the request and container mode subtracts them to get the content size.
        decorator.initPaddings(this);

        // Example with paddingLeft 5 and paddingRight 7: in content mode, needWidth 100 gives
        // calcWidth 112 and content 100. In container mode, needWidth 100 gives calcWidth 100 and
        // content 88.
        int calcWidth = widthDimensionType == DIMENSION_TYPE_CONTEINER ? needWidth : needWidth + paddingLeft + paddingRight;
        int calcHeight = heightDimensionType == DIMENSION_TYPE_CONTEINER ? needHeight : needHeight + paddingTop + paddingBottom;

        widthContentByPosition = calcWidth - (paddingLeft + paddingRight);
        heightContentByPosition = calcHeight - (paddingTop + paddingBottom);

        heightByPosition = calcHeight;
        widthByPosition = calcWidth;

        // The width animates from the current width to calcWidth. The animation is re-initialised
        // only when its target or its current value differs from this layout, so repeated calls
        // during a running animation do not restart it.
        if (animateWidthTime > 0) {
            if (animateWidth.needValue != calcWidth || animateWidth.value != width) {
                animateWidth.initAnimation(width, calcWidth, animateWidthTime);
            }
        } else {
            // With no animation time, the size is applied at once and the animation is reset to
            // it, so isActiveAnimationWidth no longer sees a pending change.
            width = calcWidth;
            animateWidth.clearAnimation(calcWidth);
        }

        if (animateHeightTime > 0) {
            if (animateHeight.needValue != calcHeight || animateHeight.value != height) {
                animateHeight.initAnimation(height, calcHeight, animateHeightTime);
            }
        } else {
            height = calcHeight;
            animateHeight.clearAnimation(calcHeight);
        }

        // These record the sizes before correctPaddingsFinal. If the decorator changes height or
        // width there, its value replaces calcHeight or calcWidth for alignment and any animation
        // toward the old target is dropped. heightByPosition and widthByPosition keep the values
        // from before this correction.
        int oldHeight = height;
        int oldWidth = width;

        decorator.correctPaddingsFinal(this);

        /**
         * Пересчитываем высоту и ширину так как  в этом могут быть и изменения
         **/
        if (oldHeight != height) {
            calcHeight = height;
            animateHeight.clearAnimation(calcHeight);
        }

        if (oldWidth != width) {
            calcWidth = width;
            animateWidth.clearAnimation(calcWidth);
        }


        // Alignment uses calcWidth, the target width, so during a width animation x is already
        // placed for the final size. An alignment value not listed here leaves xByPosition
        // unchanged. Examples with screenWidth 240, width 100 and offset 10: MIDDLE gives 80 and
        // RIGHT_BORDER gives 130. LEFT_CONTENT with paddingLeft 4 gives 6, which puts the content
        // edge at the offset.
        switch (horizAlign) {
            case UIComponent.ALIGNE_LEFT_BORDER: {
                this.xByPosition = horizOffset;
                break;
            }
            case UIComponent.ALIGNE_LEFT_CONTENT: {
                this.xByPosition = (horizOffset - paddingLeft);
                break;
            }
            case UIComponent.ALIGNE_MIDDLE: {
                this.xByPosition = ((screenWidth - calcWidth) / 2) + horizOffset;
                break;
            }
            case UIComponent.ALIGNE_RIGHT_BORDER: {
                this.xByPosition = screenWidth - calcWidth - horizOffset;
                break;
            }
            case UIComponent.ALIGNE_RIGHT_CONTENT: {
                // Adding paddingRight places the right edge of the content, not of the border,
                // horizOffset pixels from the right of the screen.
                this.xByPosition = screenWidth - calcWidth - horizOffset + paddingRight;
                break;
            }

            default: {
                break;
            }
        }

        // ALIGNE_MIDDLE shares the value 3 with the horizontal switch. Example with screenHeight
        // 320, height 40 and offset 0: BOTTOM_BORDER gives 280, and BOTTOM_CONTENT with
        // paddingBottom 6 gives 286.
        switch (vertAlign) {
            case UIComponent.ALIGNE_TOP_BORDER: {
                this.yByPosition = vertOffset;
                break;
            }
            case UIComponent.ALIGNE_TOP_CONTENT: {
                this.yByPosition = (vertOffset - paddingTop);
                break;
            }
            case UIComponent.ALIGNE_MIDDLE: {
                this.yByPosition = ((screenHeight - calcHeight) / 2) + vertOffset;
                break;
            }
            case UIComponent.ALIGNE_MIDDLE_SCREEN_TOP: {
                this.yByPosition = vertOffset - (calcHeight / 2);
                break;
            }

            case UIComponent.ALIGNE_BOTTOM_BORDER: {
                this.yByPosition = screenHeight - calcHeight - vertOffset;
                break;
            }

            case UIComponent.ALIGNE_BOTTOM_BORDER_SCREEN_TOP: {
                this.yByPosition = vertOffset - calcHeight;
                break;
            }
            case UIComponent.ALIGNE_BOTTOM_CONTENT: {
                this.yByPosition = screenHeight - calcHeight - vertOffset + paddingBottom;
                break;
            }

            default: {
                break;
            }
        }

        // A fixed axis keeps its current coordinate, which an animation is expected to drive,
        // while xByPosition and yByPosition still record the layout target.
        if (!fixX)
            this.x = xByPosition;

        if (!fixY)
            this.y = yByPosition;

        // Passes the resulting coordinate to the axis animation's clearAnimation, so an X/Y
        // animation started earlier is replaced by this position.
        if (clearAnimationX) {
            this.animateX.clearAnimation(this.x);
        }

        if (clearAnimationY) {
            this.animateY.clearAnimation(this.y);
        }

        // The content rectangle is derived from the current x, y, width and height, not from the
        // target values. During a size animation widthContent and heightContent follow the
        // animated size and are updated again by checkAnimationWidth and checkAnimationHeight.
        xContent = this.x + paddingLeft;
        yContent = this.y + paddingTop;
        widthContent = width - paddingLeft - paddingRight;
        heightContent = height - paddingTop - paddingBottom;

        // The buffer is rebuilt only after the content size is known. Its background is filled and
        // needRedraw is set so that the next paint asks the handler to repaint into it.
        if (useBuffer && FrameWork.getInstance().getCurrentRenderType() == 1) {
            initBufferGraphics();
            if (bufferGraphics != null) {
                decorator.fillBackground(this, bufferGraphics);
            }

            needRedraw = true;
        }

        return this;
    }

    /**
     * The buffer only grows: a new image takes the larger of the old and new size on each axis.
     * Old 100x50 with content 80x60 gives 100x60, and content 80x40 keeps the old image. A new
     * image loses what was drawn before, so callers fill the background after this call. A
     * non-positive content size leaves any existing buffer as it is.
     */
    private void initBufferGraphics() {
        if (widthContent > 0 && heightContent > 0) {
            if (bufferImage == null || bufferImage.getWidth() < widthContent || bufferImage.getHeight() < heightContent) {
                int w = Math.max(widthContent, bufferImage == null ? 0 : bufferImage.getWidth());
                int h = Math.max(heightContent, bufferImage == null ? 0 : bufferImage.getHeight());

                bufferImage = Image.createImage(w, h);

                bufferGraphics = bufferImage.getGraphics();
            }
        }
    }

    /**
     * Does the same as enabling buffering in setUseBuffer, but leaves useBuffer alone and drops
     * nothing when the conditions fail. checkAnimationWidth and checkAnimationHeight call it after
     * a size change.
     */
    public void updateBuffer() {
        if (useBuffer && FrameWork.getInstance().getCurrentRenderType() == 1) {
            if (widthContent > 0 && heightContent > 0) {
                initBufferGraphics();
            }

            if (bufferGraphics != null) {
                decorator.fillBackground(this, bufferGraphics);
            }

            needRedraw = true;
        }
    }

    /**
     * Отрисовка декорированного компонента
     * (Врисовываем бордюры во внутрь компонента, края бордюров не вылезают за границы компонента)
     */
    public static void drawBordersInner(
            Graphics g,
            int x, int y, int width, int height,
            Image cornerImage, Image borderImage,
            int cornerSizeX, int cornerSizeY,
            int cornerOffX, int cornerOffY,
            int borderSizeX, int borderSizeY
    ) {
        // Draws all four sides.
        drawBordersInner(
                g, x, y, width, height, cornerImage, borderImage,
                cornerSizeX, cornerSizeY, cornerOffX, cornerOffY, borderSizeX, borderSizeY, true, true, true, true
        );

    }

    /**
     * Отрисовка декорированного компонента
     * (Врисовываем бордюры во внутрь компонента, края бордюров не вылезают за границы компонента)
     */
    public static void drawBordersInner(
            Graphics g,
            int x, int y, int width, int height,
            Image cornerImage, Image borderImage,
            int cornerSizeX, int cornerSizeY,
            int cornerOffX, int cornerOffY,
            int borderSizeX, int borderSizeY,
            boolean left, boolean right, boolean top, boolean bot
    ) {
        // A backgroundColor of -1 means no fill.
        drawBordersInner(
                g, x, y, width, height, cornerImage, borderImage,
                cornerSizeX, cornerSizeY, cornerOffX, cornerOffY,
                borderSizeX, borderSizeY, left, right, top, bot, -1
        );

    }

    /**
     * Отрисовка декорированного компонента
     * (Врисовываем бордюры во внутрь компонента, края бордюров не вылезают за границы компонента)
     */
    public static void drawBordersInner(
            Graphics g,
            int x, int y, int width, int height,
            Image cornerImage, Image borderImage,
            int cornerSizeX, int cornerSizeY,
            int cornerOffX, int cornerOffY,
            int borderSizeX, int borderSizeY,
            boolean left, boolean right, boolean top, boolean bot,
            int backgroundColor
    ) {
        // Each enabled side is moved inward by the larger of the corner offset and the border
        // thickness, so the borders that drawBorders paints outside its rectangle land inside the
        // original one. Horizontally, x 0 and width 100 with cornerOffX 6 and borderSizeX 8 become
        // x 8 and width 84. Sizes are clamped at zero. The same corner image and offset serve both
        // the top and bottom corners.
        drawBorders(g,
                x + (left ? (Math.max(cornerOffX, borderSizeX)) : 0),
                y + (top ? Math.max(cornerOffY, borderSizeX) : 0),
                Math.max(0, width
                        - (right ? Math.max(cornerOffX, borderSizeX) : 0)
                        - (left ? (Math.max(cornerOffX, borderSizeX)) : 0)
                ),
                Math.max(0, height
                        - (bot ? Math.max(cornerOffY, borderSizeX) : 0)
                        - (top ? Math.max(cornerOffY, borderSizeX) : 0)
                ),
                cornerImage, cornerImage, borderImage,
                cornerSizeX, cornerSizeX, cornerSizeY, cornerSizeY, cornerOffX, cornerOffY, cornerOffY,
                borderSizeX, borderSizeY, left, right, top, bot, backgroundColor
        );
    }

    /**
     * Отрисовка бордюров вокруг заданной области
     */
    public static void drawBorders(
            Graphics g,
            int x, int y, int width, int height,
            Image cornerImage, Image borderImage,
            int cornerSizeX, int cornerSizeY,
            int cornerOffX, int cornerOffY,
            int borderSizeX, int borderSizeY
    ) {
        // Same corner image, size and offset for the top and bottom corners, on all four sides.
        drawBorders(
                g, x, y, width, height, cornerImage, borderImage,
                cornerSizeX, cornerSizeY, cornerOffX, cornerOffY, borderSizeX, borderSizeY, true, true, true, true
        );

    }

    /**
     * Отрисовка бордюров вокруг заданной области
     */
    public static void drawBorders(
            Graphics g,
            int x, int y, int width, int height,
            Image cornerImageTop, Image cornerImageBot, Image borderImage,
            int cornerTopSizeX, int cornerBotSizeX,
            int cornerTopSizeY, int cornerBotSizeY,
            int cornerOffX,
            int cornerTopOffY, int cornerBotOffY,
            int borderSizeX, int borderSizeY
    ) {
        // Top and bottom corners may differ here; all four sides are drawn.
        drawBorders(
                g, x, y, width, height, cornerImageTop, cornerImageBot, borderImage,
                cornerTopSizeX, cornerBotSizeX, cornerTopSizeY, cornerBotSizeY,
                cornerOffX, cornerTopOffY, cornerBotOffY, borderSizeX, borderSizeY, true, true, true, true
        );

    }

    /**
     * Отрисовка бордюров вокруг заданной области
     */
    public static void drawBorders(
            Graphics g,
            int x, int y, int width, int height,
            Image cornerImage, Image borderImage,
            int cornerSizeX, int cornerSizeY,
            int cornerOffX, int cornerOffY,
            int borderSizeX, int borderSizeY,
            boolean left, boolean right, boolean top, boolean bot
    ) {
        // Uses one corner image for all corners and has no background fill.
        drawBorders(
                g, x, y, width, height, cornerImage, cornerImage, borderImage,
                cornerSizeX, cornerSizeX, cornerSizeY, cornerSizeY,
                cornerOffX, cornerOffY, cornerOffY, borderSizeX, borderSizeY, left, right, top, bot, -1
        );

    }

    /**
     * Отрисовка бордюров вокруг заданной области
     */
    public static void drawBorders(
            Graphics g,
            int x, int y, int width, int height,
            Image cornerImageTop, Image cornerImageBot, Image borderImage,
            int cornerTopSizeX, int cornerBotSizeX,
            int cornerTopSizeY, int cornerBotSizeY,
            int cornerOffX,
            int cornerTopOffY, int cornerBotOffY,
            int borderSizeX, int borderSizeY,
            boolean left, boolean right, boolean top, boolean bot
    ) {
        // Forwards with -1, so no background fill.
        drawBorders(
                g, x, y, width, height, cornerImageTop, cornerImageBot, borderImage,
                cornerTopSizeX, cornerBotSizeX, cornerTopSizeY, cornerBotSizeY,
                cornerOffX, cornerTopOffY, cornerBotOffY, borderSizeX, borderSizeY, left, right, top, bot, -1
        );

    }

    /**
     * Отрисовка бордюров вокруг заданной области
     * (при backgroundColor >= 0 область предварительно заливается этим цветом)
     */
    public static void drawBorders(
            Graphics g,
            int x, int y, int width, int height,
            Image cornerImageTop, Image cornerImageBot, Image borderImage,
            int cornerTopSizeX, int cornerBotSizeX,
            int cornerTopSizeY, int cornerBotSizeY,
            int cornerOffX,
            int cornerTopOffY, int cornerBotOffY,
            int borderSizeX, int borderSizeY,
            boolean left, boolean right, boolean top, boolean bot,
            int backgroundColor
    ) {
        // Any negative value, -1 in the forwarding overloads, skips the fill, so only colour
        // values with the top bit clear are painted.
        if (backgroundColor >= 0) {
            g.setColor(backgroundColor);
            g.fillRect(x, y, width, height);
        }

        // The side borders are drawn just outside the rectangle: the left tile at x - borderSizeX,
        // and the right tile mirrored at x + width. Full tiles of borderSizeY pixels are stepped
        // down the height. Height 50 with borderSizeY 16 gives three tiles and a 2-pixel
        // remainder.
        int countH = height / borderSizeY;
        int cy = y;

        for (int i = 0; i < countH; i++) {
            if (left) {
                g.drawRegion(
                        borderImage, 0, 0, borderSizeX, borderSizeY, Sprite.TRANS_NONE,
                        x - borderSizeX, cy, 0
                );
            }

            if (right) {
                g.drawRegion(
                        borderImage, 0, 0, borderSizeX, borderSizeY, Sprite.TRANS_MIRROR,
                        x + width, cy, 0
                );
            }

            cy += borderSizeY;

        }


        // The leftover strip is cropped from the top of the tile instead of scaled, so the edge
        // ends exactly at y + height.
        int deltaY = height - (countH * borderSizeY);
        if (deltaY > 0) {
            if (left) {
                g.drawRegion(
                        borderImage, 0, 0, borderSizeX, deltaY, Sprite.TRANS_NONE,
                        x - borderSizeX, cy, 0
                );
            }

            if (right) {
                g.drawRegion(
                        borderImage, 0, 0, borderSizeX, deltaY, Sprite.TRANS_MIRROR,
                        x + width, cy, 0
                );
            }
        }


        // The top and bottom use the same tile rotated by 90 and 270 degrees. After rotation a
        // tile is borderSizeY wide and borderSizeX tall, which is why the run steps by borderSizeY
        // and the top row sits at y - borderSizeX.
        int countW = width / borderSizeY;
        int cx = x;

        for (int i = 0; i < countW; i++) {
            if (top) {
                g.drawRegion(
                        borderImage, 0, 0, borderSizeX, borderSizeY, Sprite.TRANS_ROT90,
                        cx, y - borderSizeX, 0
                );
            }

            if (bot) {
                g.drawRegion(
                        borderImage, 0, 0, borderSizeX, borderSizeY, Sprite.TRANS_ROT270,
                        cx, y + height, 0
                );
            }

            cx += borderSizeY;

        }

        // The source is cropped to deltaX rows, which become deltaX columns once rotated, to fill
        // the rest of the edge.
        int deltaX = width - (countW * borderSizeY);
        if (deltaX > 0) {
            if (top) {
                g.drawRegion(
                        borderImage, 0, 0, borderSizeX, deltaX, Sprite.TRANS_ROT90,
                        cx, y - borderSizeX, 0
                );
            }

            if (bot) {
                g.drawRegion(
                        borderImage, 0, 0, borderSizeX, deltaX, Sprite.TRANS_ROT270,
                        cx, y + height, 0
                );
            }
        }

        // Corners are drawn last so they cover the ends of the border runs. cornerOffX and the
        // OffY values are how far a corner reaches out past the rectangle, which puts the top-left
        // one at x - cornerOffX.
        if (left && top) {
            g.drawRegion(
                    cornerImageTop, 0, 0, cornerTopSizeX, cornerTopSizeY, Sprite.TRANS_NONE,
                    x - cornerOffX, y - cornerTopOffY, 0
            );
        }

        // The mirrored corner is placed so that its right edge lands cornerOffX past x + width.
        // Size 20, offset 6, x 0 and width 100 put it at 86, reaching to 106.
        if (right && top) {
            g.drawRegion(
                    cornerImageTop, 0, 0, cornerTopSizeX, cornerTopSizeY, Sprite.TRANS_MIRROR,
                    x + width - (cornerTopSizeX - cornerOffX), y - cornerTopOffY,
                    0
            );
        }

        // Rotating by 180 degrees turns the top-left artwork into the bottom-right corner, placed
        // with the same outward offsets on both axes.
        if (right && bot) {
            g.drawRegion(
                    cornerImageBot, 0, 0, cornerBotSizeX, cornerBotSizeY, Sprite.TRANS_ROT180,
                    x + width - (cornerBotSizeX - cornerOffX), y + height - (cornerBotSizeY - cornerBotOffY),
                    0
            );
        }

        // Mirror plus a 180-degree rotation flips the artwork vertically, giving the bottom-left
        // corner.
        if (left && bot) {
            g.drawRegion(
                    cornerImageBot, 0, 0, cornerBotSizeX, cornerBotSizeY, Sprite.TRANS_MIRROR_ROT180,
                    x - cornerOffX, y + height - (cornerBotSizeY - cornerBotOffY),
                    0
            );
        }
    }

    /**
     * Draws in a fixed order: border phase 1, content, the handler's overlay, then border phase 2.
     * This lets the decorator paint both behind and above what the handler draws.
     */
    public void paint(Graphics g) {
        decorator.paintBordersPhase1(this, g);

        // The handler is asked to draw when a redraw is pending, when buffering is off, or when
        // the render type is 2. Otherwise the existing buffer is copied out unchanged.
        if (handler != null && (needRedraw || !useBuffer || FrameWork.getInstance().getCurrentRenderType() == 2)) {

            // This is the direct path. It is also taken when useBuffer is true but no buffer could
            // be created.
            if (bufferGraphics == null) {
                int saveClipX = 0;
                int saveClipY = 0;
                int saveClipW = 0;
                int saveClipH = 0;

                if (useClip) {
                    saveClipX = g.getClipX();
                    saveClipY = g.getClipY();
                    saveClipW = g.getClipWidth();
                    saveClipH = g.getClipHeight();
                }


                int saveTranslateX = g.getTranslateX();
                int saveTranslateY = g.getTranslateY();

                if (useClip) {
                    // The translation is reset to zero first because setClip works in translated
                    // coordinates. This makes the content rectangle absolute, and the call
                    // replaces the clip instead of intersecting it.
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.setClip(x + paddingLeft, y + paddingTop, width - paddingLeft - paddingRight, height - paddingTop - paddingBottom);
                }

                // Translating by the difference from the current offset leaves the origin at the
                // absolute top-left corner of the content, whatever translation g had before. The
                // handler therefore draws from (0, 0).
                g.translate(x + paddingLeft - g.getTranslateX(), y + paddingTop - g.getTranslateY());

                decorator.fillBackground(this, g);
                handler.paintUIComponent(this, g);

                // The translation is restored before the clip, because the clip was saved in the
                // caller's translated coordinates.
                g.translate(saveTranslateX - g.getTranslateX(), saveTranslateY - g.getTranslateY());

                if (useClip) {
                    g.setClip(saveClipX, saveClipY, saveClipW, saveClipH);
                }
            } else {
                // The flag is cleared before drawing, so a handler that sets needRedraw again
                // during its paint gets another pass on the next frame.
                needRedraw = false;

                // The buffer may be larger than the content, so its clip is kept to the current
                // content size. The handler then cannot draw into the unused part that the copy
                // below leaves out.
                if (bufferGraphics.getClipWidth() != widthContent ||
                        bufferGraphics.getClipHeight() != heightContent) {
                    bufferGraphics.setClip(0, 0, widthContent, heightContent);
                }

                decorator.fillBackground(this, bufferGraphics);
                handler.paintUIComponent(this, bufferGraphics);
            }

        }

        // The buffer is copied on every paint, even without a redraw. Only the widthContent by
        // heightContent region from its origin is used, placed at the content's screen position.
        if (bufferGraphics != null) {
            g.drawRegion(bufferImage, 0, 0, widthContent, heightContent, Sprite.TRANS_NONE, x + paddingLeft, y + paddingTop, 0);
        }

        // The overlay is drawn with g's original translation and clip restored, on top of the
        // content.
        if (handler != null) {
            handler.paintUIComponentOver(this, g);
        }

        decorator.paintBordersPhase2(this, g);
    }

    /**
     * Достигает ли область клика области компонента?
     */
    public boolean isClick(int cx, int cy) {
        // The ranges are half-open and use the current, possibly animating, bounds. With x 10 and
        // width 5, 10 to 14 hit and 15 misses.
        return cx >= x && cx < x + width && cy >= y && cy < y + height;
    }


    /**
     * Достигает ли область клика области контента компонента?
     */
    public boolean isContentClick(int cx, int cy) {
        // Same test as isClick, applied to the content rectangle kept by setPosition and the
        // animation steps.
        return cx >= xContent && cx < xContent + widthContent && cy >= yContent && cy < yContent + heightContent;
    }

    // ===========================================================================
    // CONTROL KINITIS
    // ===========================================================================
    private int flingVelocityX = 0;
    /**
     * Each accumulator gathers Mystery.FrameTimeI * 100 per frame. Every time it passes the
     * velocity value, one step is emitted, so a smaller velocity magnitude means more steps per
     * frame.
     */
    private int flingVelocityXTimeAccum = 0;

    private int flingVelocityY = 0;
    private int flingVelocityYTimeAccum = 0;


    /**
     * Both accumulators are reset so that a new fling does not inherit a partial step from the
     * previous one. The sign of each velocity sets the direction of the steps it produces, and
     * zero disables that axis.
     */
    public void stratKineticDrag(int velX, int velY) {

        flingVelocityX = velX;
        flingVelocityXTimeAccum = 0;

        flingVelocityY = velY;
        flingVelocityYTimeAccum = 0;
    }

    /**
     * Only the velocities are zeroed; the accumulators are reset by the next start call.
     */
    public void stopKineticDrag() {
        flingVelocityX = 0;
        flingVelocityY = 0;
    }

    /**
     * Animations are advanced in the order Y, X, width, height, and each notifies its handlers as
     * it goes. The fling runs after them and reports both axes in one handler call.
     */
    public void functional(int frameTime) {


        if (isActiveAnimationY()) {
            animateY.animateFixTime(false);
            checkAnimationY();
        }
        if (isActiveAnimationX()) {
            animateX.animateFixTime(false);
            checkAnimationX();
        }
        if (isActiveAnimationWidth()) {
            animateWidth.animateFixTime(false);
            checkAnimationWidth();
        }

        if (isActiveAnimationHeight()) {
            animateHeight.animateFixTime(false);
            checkAnimationHeight();
        }


        int flingXDelta = 0;
        if (flingVelocityX != 0) {
            // With FrameTimeI 20 and velocity 300, the accumulator gets 2000, which gives 6 steps
            // with 200 carried over.
            flingVelocityXTimeAccum += Mystery.FrameTimeI * 100L;
            // A negative velocity always passes this test. Java division then yields a negative
            // count, and the remainder keeps the sign of the accumulator: 2000 with -300 gives -6
            // steps and keeps 200.
            if (flingVelocityXTimeAccum >= flingVelocityX) {
                int count = flingVelocityXTimeAccum / flingVelocityX;
                flingVelocityXTimeAccum = (flingVelocityXTimeAccum % flingVelocityX);

                flingXDelta = count;
            }

            // Deceleration works by growing the velocity's magnitude by 400 * FrameTimeI / 100000
            // of itself each frame, and by at least 1. With FrameTimeI = 20 that is 8%, so 100
            // becomes 108, and fewer steps come out of later frames.
            long flingGrowX = flingVelocityX * (long) FLING_VELOCITY_DECREAS_COOF * Mystery.FrameTimeI / 100000L;
            flingVelocityX += flingGrowX != 0 ? flingGrowX : (flingVelocityX > 0 ? 1 : -1);
            // Once the magnitude reaches 5000, the fling stops on that axis.
            if (Math.abs(flingVelocityX) >= 5000) {
                flingVelocityX = 0;
            }
        }

        int flingYDelta = 0;
        if (flingVelocityY != 0) {
            // Works the same way as the X axis.
            flingVelocityYTimeAccum += Mystery.FrameTimeI * 100L;
            if (flingVelocityYTimeAccum >= flingVelocityY) {
                int count = flingVelocityYTimeAccum / flingVelocityY;
                flingVelocityYTimeAccum = (flingVelocityYTimeAccum % flingVelocityY);

                flingYDelta = count;
            }

            long flingGrowY = flingVelocityY * (long) FLING_VELOCITY_DECREAS_COOF * Mystery.FrameTimeI / 100000L;
            flingVelocityY += flingGrowY != 0 ? flingGrowY : (flingVelocityY > 0 ? 1 : -1);
            if (Math.abs(flingVelocityY) >= 5000) {
                flingVelocityY = 0;
            }
        }

        // The handler receives whole step counts for the frame, and is called only when at least
        // one axis produced a step.
        if ((flingXDelta != 0 || flingYDelta != 0) && handler != null) {
            handler.kineticDragUIComponent(this, flingXDelta, flingYDelta);
        }

    }


    // ===========================================================================
    // CTRL ANIMATE ABOUT Y
    // ===========================================================================


    public boolean isActiveAnimationY() {
        // An animation counts as active while its target differs from the current y, so clearing
        // it at y or reaching the target ends it.
        return animateY.needValue != y;
    }

    /**
     * Стартуем анимацию
     *
     * @param fromY - ТЕКУЩЕЕ положение
     * @param toY
     * @param time
     */
    public void startAnimationY(int fromY, int toY, long time) {
        // Starts from the beginning, with no progress already made.
        startAnimationY(fromY, toY, time, 0);
    }

    /**
     * @param time          - ВРЕМЯ ЗА КОТОРОЕ ПРОХОДИТ АНИМАЦИЯ
     * @param forceProgress - на сколько анимация уже продвинута: при 0 стартуем с самого начала, при 10000 - с самого конца;
     *                      время анимации сокращается пропорционально
     */
    public void startAnimationY(int fromY, int toY, long time, long forceProgress) {
        // forceProgress is on a 0 to 10000 scale. From 0 to 200 over 1000 with progress 2500
        // starts at 50 and lasts 750.
        fromY = ((int) (forceProgress * (toY - fromY) / 10000L + fromY));
        time = ((10000 - forceProgress) * time / 10000L);

        // Progress at or beyond 10000 leaves no time, so a minimum of 1 is used.
        if (time <= 0) {
            time = 1;
        }


        // When the start and end match, only the finish callbacks fire and y is not changed.
        if (fromY == toY) {
            finishAnimationY();
        } else {
            // y jumps to the adjusted start at once, and the handlers are told with a delta of 0
            // that the animation began.
            y = fromY;
            yContent = y + paddingTop;
            animateY.initAnimation(fromY, toY, time);

            if (animationSecondHandler != null) {
                animationSecondHandler.animateYUIComponent(this, 0);
            }

            if (handler != null) {
                handler.animateYUIComponent(this, 0);
            }
        }
    }

    public void forceAnimationY() {
        if (isActiveAnimationY()) {
            // Jumps to the end. The check below then reports the whole remaining delta and fires
            // the finish callbacks.
            animateY.value = animateY.needValue;
            checkAnimationY();
        }
    }

    /**
     * Copies the animated value into y and keeps yContent in step with it. Each handler gets the
     * signed change since the last frame, animationSecondHandler first.
     */
    private void checkAnimationY() {
        int wasY = y;
        y = animateY.value;
        yContent = y + paddingTop;

        if (animationSecondHandler != null) {
            animationSecondHandler.animateYUIComponent(this, y - wasY);
        }

        if (handler != null) {
            handler.animateYUIComponent(this, y - wasY);
        }

        // Finish callbacks fire on the frame the value reaches its target.
        if (animateY.value == animateY.needValue) {
            finishAnimationY();
        }
    }

    private void finishAnimationY() {
        if (animationSecondHandler != null) {
            animationSecondHandler.finishAnimationYUIComponent(this);
        }

        if (handler != null) {
            handler.finishAnimationYUIComponent(this);
        }
    }

    /**
     * Hands the current y to animateY.clearAnimation, replacing any Y animation in progress.
     */
    public void clearAnimationY() {
        animateY.clearAnimation(y);
    }

    // ===========================================================================
    // CTRL ANIMATE ABOUT X
    // ===========================================================================


    public boolean isActiveAnimationX() {
        // Active while the target differs from the current x.
        return animateX.needValue != x;
    }

    /**
     * Стартуем анимацию
     *
     * @param fromX - ТЕКУЩЕЕ положение
     * @param toX
     * @param time
     */
    public void startAnimationX(int fromX, int toX, long time) {
        startAnimationX(fromX, toX, time, 0);
    }

    /**
     * @param time          - ВРЕМЯ ЗА КОТОРОЕ ПРОХОДИТ АНИМАЦИЯ
     * @param forceProgress - на сколько анимация уже продвинута: при 0 стартуем с самого начала, при 10000 - с самого конца;
     *                      время анимации сокращается пропорционально
     */
    public void startAnimationX(int fromX, int toX, long time, long forceProgress) {
        // Same 0 to 10000 progress scale as startAnimationY; progress 5000 from 0 to 100 over 400
        // starts at 50 for 200.
        fromX = ((int) (forceProgress * (toX - fromX) / 10000L + fromX));
        time = ((10000 - forceProgress) * time / 10000L);

        if (time <= 0) {
            time = 1;
        }


        if (fromX == toX) {
            finishAnimationX();
        } else {
            // x jumps to the adjusted start and the handlers get a delta of 0.
            x = fromX;
            xContent = x + paddingLeft;
            animateX.initAnimation(fromX, toX, time);

            if (animationSecondHandler != null) {
                animationSecondHandler.animateXUIComponent(this, 0);
            }

            if (handler != null) {
                handler.animateXUIComponent(this, 0);
            }
        }
    }

    public void forceAnimationX() {
        if (isActiveAnimationX()) {
            // Jumps to the end and reports the remaining delta.
            animateX.value = animateX.needValue;
            checkAnimationX();
        }
    }

    /**
     * Copies the animated value into x, updates xContent and reports the signed change,
     * animationSecondHandler first.
     */
    private void checkAnimationX() {
        int wasX = x;
        x = animateX.value;
        xContent = x + paddingLeft;

        if (animationSecondHandler != null) {
            animationSecondHandler.animateXUIComponent(this, x - wasX);
        }

        if (handler != null) {
            handler.animateXUIComponent(this, x - wasX);
        }

        if (animateX.value == animateX.needValue) {
            finishAnimationX();
        }
    }

    private void finishAnimationX() {
        if (animationSecondHandler != null) {
            animationSecondHandler.finishAnimationXUIComponent(this);
        }

        if (handler != null) {
            handler.finishAnimationXUIComponent(this);
        }
    }

    /**
     * Hands the current x to animateX.clearAnimation, replacing any X animation in progress.
     */
    public void clearAnimationX() {
        animateX.clearAnimation(x);
    }

    // ===========================================================================
    // CTRL ANIMATE ABOUT HEIGHT
    // ===========================================================================

    public boolean isActiveAnimationHeight() {
        // Height animations are started from setPosition when animateHeightTime is positive.
        return animateHeight.needValue != height;
    }

    /**
     * Only heightContent is recomputed; the paddings and yContent stay as they are. The buffer is
     * grown and marked for redraw only when the height actually changed this frame.
     */
    private void checkAnimationHeight() {
        int wasHeight = height;
        height = animateHeight.value;

        heightContent = height - paddingTop - paddingBottom;

        if (height != wasHeight) {
            updateBuffer();
        }

        if (animationSecondHandler != null) {
            animationSecondHandler.animateHeightUIComponent(this, height - wasHeight);
        }

        if (handler != null) {
            handler.animateHeightUIComponent(this, height - wasHeight);
        }

        // Finish callbacks fire once the value reaches its target.
        if (animateHeight.value == animateHeight.needValue) {
            finishAnimationHeight();
        }
    }

    private void finishAnimationHeight() {
        if (animationSecondHandler != null) {
            animationSecondHandler.finishAnimationHeightUIComponent(this);
        }

        if (handler != null) {
            handler.finishAnimationHeightUIComponent(this);
        }
    }

    // ===========================================================================
    // CTRL ANIMATE ABOUT WIDTH
    // ===========================================================================

    public boolean isActiveAnimationWidth() {
        // Width animations are started from setPosition when animateWidthTime is positive.
        return animateWidth.needValue != width;
    }

    /**
     * Works the same way as the height step: widthContent follows the animated width, and the
     * buffer is refreshed only on a real change.
     */
    private void checkAnimationWidth() {
        int wasWidth = width;
        width = animateWidth.value;
        widthContent = width - paddingLeft - paddingRight;

        if (width != wasWidth) {
            updateBuffer();
        }

        if (animationSecondHandler != null) {
            animationSecondHandler.animateWidthUIComponent(this, width - wasWidth);
        }

        if (handler != null) {
            handler.animateWidthUIComponent(this, width - wasWidth);
        }

        // Finish callbacks fire once the width reaches its target.
        if (animateWidth.value == animateWidth.needValue) {
            finishAnimationWidth();
        }
    }

    private void finishAnimationWidth() {
        if (animationSecondHandler != null) {
            animationSecondHandler.finishAnimationWidthUIComponent(this);
        }

        if (handler != null) {
            handler.finishAnimationWidthUIComponent(this);
        }
    }

}
