/*
 * Serves as the one shared link between the game and its host platform: callers get the instance
 * via getInstance, register one events listener and query capabilities. This build reports an
 * applet/browser platform and supports only blitting rendering. Most capability queries return
 * fixed negatives, and the matching actions have empty bodies, so callers should check
 * isSupport…/isHave… first. Static helpers lower thread priorities for background work.
 */
package com.welvoto.framework;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public class FrameWork {
	//platform types
	public final static int PLATFORM_TYPE_APPLET = 0;
	public final static int PLATFORM_TYPE_J2ME = 1;
	public final static int PLATFORM_TYPE_ANDROID = 2;
	public final static int PLATFORM_TYPE_IOS = 3;
	
	//render types
	public final static int RENDER_TYPE_BLITTING = 1;
	public final static int RENDER_TYPE_OPENGL = 2;
	
	private int currentRenderType = RENDER_TYPE_BLITTING;
	
	private final Object listenerLock = new Object();
	private FrameWorkEventsListener eventsListener = null;
	
	private static FrameWork _instance = null;
	private static final Object instLock = new Object();
	
	/**
	 * The first check outside the lock lets later calls skip synchronization; the second check
	 * inside instLock stops two first callers from each creating an instance.
	 */
	public static FrameWork getInstance(){
		if (_instance != null)
			return _instance;
		
		synchronized (instLock) {
			if (_instance != null)
				return _instance;
			
			_instance = new FrameWork();
			return _instance;
		}
	}

	/**
	 * Replaces any earlier listener; null stops delivery, since notifyListener then returns early.
	 */
	public void setListener(FrameWorkEventsListener listener) {
		synchronized (listenerLock) {
			eventsListener = listener;
		}
	}

	// 0 - unsupported texture size, 1 - external exit
	public void notifyListener(int event_type) {
		// The callback runs while listenerLock is held, so setListener waits until it returns;
		// codes other than 0 and 1 are ignored.
		synchronized (listenerLock) {
			if (eventsListener == null)
				return;
			if (event_type == 0)
				eventsListener.unsupportedTextureSize();
			if (event_type == 1)
				eventsListener.externalExitEvent();
		}		
	}
	
	public boolean isSupportRenderType(int render_type_id) {
		if (render_type_id == RENDER_TYPE_BLITTING)
			return true;
		else
			return false;
	}
	
	public int getCurrentRenderType() {
		return currentRenderType;
	}
	
	/**
	 * Unsupported ids are dropped without error, so after setCurrentRenderType(RENDER_TYPE_OPENGL)
	 * the current type stays RENDER_TYPE_BLITTING.
	 */
	public void setCurrentRenderType(int render_type_id) {
		if (!isSupportRenderType(render_type_id))
			return;
		currentRenderType = render_type_id;
	}
	
	public void makeAtlasImagesWithPallette(Vector fvfimages, boolean usePallette) {
	}
	
	public void commitAtlases(){}
	
	public void replaceInImage(Image globalImage, Image localImage, int xPos, int yPos) {
	}
	
	public void forceImageLoad(Image image) {
	}
	
	public boolean hasRatingSystem() {
		return false;
	}
	
	/**
	 * Open app rating page
	 */
	public void openRate() {
	}
	
	public void freeableImage(Image fvfimg) {
	}
	
	public boolean isSupportImagesPick() {
		return false;
	}

	public void pickImage(int statusCode) {
	}
	
	public int getPrefAddingMenuHeight() {
		return 0;
	};
	
	public int getPrefAddingSoftHeight() {
		return 0;
	};
	
	/**
	 Notifies the framework about the current app resolution (ScreenWidth, ScreenHeight).
	*/
	public void appResolution(int ScreenWidth, int ScreenHeight) {
	}
	
	public int getPlatformType() {
		return PLATFORM_TYPE_APPLET;
	}
	
	public boolean isHaveNativePaymentSystem() {
		return false;
	}
	
	public boolean isNativePaymentSystemAvailable() {
		return false;
	}
	
	public void requestNativePaymentBundles() {
	}
	
	public void buyNativeBundle(NativePaymentBundle bundle) {
	}
	
	public int getNativePaymentsRublsPerCrys() {
		return 1000;
	}
	
	/**
	 * This function notifies a framework about current device's user.
	 */
	public void userLogined(String userN) {
	}
	
	/**
	 * This function notifies a framework about current device's user.
	 */
	public void userUnlogined() {
	}
	
	public int getAllowedTouchLuft() {
		return 5;
	}
	
	public String getPlatformName() {
		return "BROWSER";
	}

	/**
	 * Tests the top alpha byte of the ARGB pixel at (x, y): 0x00FF0000 gives 0 and counts as
	 * transparent, while 0x80FF0000 gives 0x80 and does not.
	 */
	public boolean isTransporant(Image image, int x, int y) {
		return ((image.getNativeImage().getRGB(x, y) >> 24) & 0xFF) == 0;
	}
	
	public static void makeThreadBackgroundInRun() {
	}

	/**
	 * With the standard constants this is priority 4; if setPriority throws, the trace is printed
	 * and the thread is still returned.
	 */
	public static Thread makeThreadBackground(Thread thread) {
		try {
			thread.setPriority(Thread.NORM_PRIORITY - 1);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return thread;
	}

	public static Thread makeThreadBackgroundWithDrawing(Thread thread) {
		return thread;
	}

	/**
	 * MIN_PRIORITY + 2 is 3 with the standard constants, below makeThreadBackground's level;
	 * failures are printed and the thread is returned as given.
	 */
	public static Thread makeThreadRearmostBackground(Thread thread) {
		try {
			thread.setPriority(Thread.MIN_PRIORITY + 2);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return thread;		
	}
}
