/*
 * FrameWork.notifyListener calls the first method for event code 0 and the second for code 1.
 */
package com.welvoto.framework;

public interface FrameWorkEventsListener {
	
	public void unsupportedTextureSize();
	
	public void externalExitEvent();
	
}
