/*
 * Declares the callbacks a game screen implements: a per-tick update, painting with a flag for the
 * loading state, pointer and wheel input, and a press and release pair for each soft key, symbol
 * key, listed digit and arrow key. Every release callback is spelled releas, so implementers must
 * match that spelling.
 */
package Moduls;

import javax.microedition.lcdui.Graphics;

public interface PFter {
    public abstract void functionateUnderDrawProgress(); // Если мы уже ушли в подгрузку
    public abstract void functionate();
    /**
     * Declared to throw Exception, so callers of paint must catch or pass on whatever an
     * implementation throws.
     */
    public abstract void paint(Graphics dHelper, boolean isUnderLoading) throws Exception;//перерисовка
    public abstract void onSetAssHandlerEvent();
    public abstract void wheelRot(int rotation);//вращение колёсика
    public abstract void movePointer(int x, int y);//передвижение мышью
    public abstract void pressPointer(int x, int y);//нажатие на мышь
    public abstract void dragPointer(int x, int y);//перетаскивание мышью
    public abstract void releasPointer(int x, int y);//отпускание мыши с экрана
    //Левые и правые софт клавиши
    public abstract void pressLeftSoft();
    public abstract void pressRightSoft();
    public abstract void releasLeftSoft();
    public abstract void releasRightSoft();
    //цифровые и символьные клавиши
    public abstract void pressStar();
    public abstract void pressSharp();
    /**
     * Only digits 1, 3, 7, 9 and 0 have callbacks; the other digit keys have none in this
     * interface.
     */
    public abstract void press1();
    public abstract void press3();
    public abstract void press7();
    public abstract void press9();
    public abstract void press0();
    public abstract void releasStar();
    public abstract void releasSharp();
    public abstract void releas1();
    public abstract void releas3();
    public abstract void releas7();
    public abstract void releas9();
    public abstract void releas0();
    //стрелочки
    public abstract void pressLeft();
    public abstract void pressRight();
    public abstract void pressUp();
    public abstract void pressDown();
    public abstract void pressFire();
    public abstract void releasLeft();
    public abstract void releasRight();
    public abstract void releasUp();
    public abstract void releasDown();
    public abstract void releasFire();
    public abstract void drawSoftHelp(Graphics screenGraphics);
    public abstract void releaseAllEvent();
    public boolean isReplaceable();

    public void onAfterHardLoad();

}
