/*
 * Implementations decide how requestResetDisplay reaches the UI; ActivityRendererRequest posts it
 * through a Handler.
 */
package com.mellevia.appJNI;

//This class is used for making request from OpenGL render thread to the main activity thread
public abstract class AppJNIRendererRequest {
	public abstract void requestResetDisplay();
}
