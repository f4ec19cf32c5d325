/*
 * Fixed constants: a game scale factor and the directory name used for record stores.
 */
package com.welvoto.framework;

public class FrameWorkSettings {
	public final static int FRAME_WORK_GAME_SCALE = 2;
	
	public final static String RECORDSTORES_DIR_NAME = "new_lastlimit_browser_cache_ll";
}
