/*
 * A GLSurfaceView bound to one native app handle, which it passes unchanged to every AppJNILib
 * call. At construction it installs an EGL config chooser built from the translucency, depth and
 * stencil arguments plus the engine's sample count. Touch and lifecycle events are captured on the
 * UI thread and handed to AppJNILib through queueEvent, so the engine receives them on the GL
 * thread in arrival order.
 */
package com.mellevia.appJNI;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class AppJNIView extends GLSurfaceView {
	/**
	 * Set once in the constructor and read from runnables on the GL thread.
	 */
	private long _appPtr;
	
	public AppJNIView(Context context, long appPtr, boolean translucent, int depth, int stencil) {
		super(context);
		_appPtr = appPtr;
		
		// Only a translucent view asks for a translucent surface, and only then are 8 alpha bits
		// requested; an opaque view asks for 0.
		if(translucent) {
			getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}
		final int alpha = translucent ? 8 : 0;
		setEGLConfigChooser(new EGLConfigChooser() {
			public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
				// A count of 0 or less yields EGL_SAMPLE_BUFFERS 0; for example 4 yields
				// EGL_SAMPLE_BUFFERS 1 with EGL_SAMPLES 4.
				int samples = AppJNILib.getConfigSamples(_appPtr);
				int[] attribs = {
					EGL10.EGL_ALPHA_SIZE, alpha, EGL10.EGL_DEPTH_SIZE, depth, EGL10.EGL_STENCIL_SIZE, stencil,
					EGL10.EGL_SAMPLE_BUFFERS, samples > 0 ? 1 : 0, EGL10.EGL_SAMPLES, samples,
					EGL10.EGL_NONE
				};
				EGLConfig[] configs = new EGLConfig[1];
				// At most one match is asked for and the match count is discarded, so when nothing
				// matches configs[0] is still null and null is returned.
				egl.eglChooseConfig(display, attribs, configs, 1, new int[1]);
				return configs[0];
			}
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A move event carries the current position of every pointer and has no action index, so
		// each pointer is queued; every other action concerns only the one pointer at
		// getActionIndex.
		if(event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			for(int i = 0; i < event.getPointerCount(); i++) {
				queuePointer(event, i);
			}
		}
		else {
			queuePointer(event, event.getActionIndex());
		}
		// Returning true for every event keeps the rest of the gesture coming to this view.
		return true;
	}
	
	private void queuePointer(MotionEvent event, int i) {
		// Values are copied now because the runnable runs later on the GL thread, after the
		// framework may have recycled the event.
		final int action = event.getActionMasked(), id = event.getPointerId(i);
		final float x = event.getX(i), y = event.getY(i);
		queueEvent(new Runnable() {
			public void run() {
				// Actions not listed, such as hover, are dropped; cancel ignores the pointer id
				// and position.
				switch(action) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					AppJNILib.pointerDown(_appPtr, id, x, y);
					break;
				case MotionEvent.ACTION_MOVE:
					AppJNILib.pointerMove(_appPtr, id, x, y);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					AppJNILib.pointerUp(_appPtr, id, x, y);
					break;
				case MotionEvent.ACTION_CANCEL:
					AppJNILib.pointerCancel(_appPtr);
					break;
				}
			}
		});
	}
	
	@Override
	public void onPause() {
		// The pause is queued before super.onPause, and the resume after super.onResume, so both
		// calls reach the engine on the GL thread.
		queueEvent(new Runnable() {
			public void run() {
				AppJNILib.pause(_appPtr);
			}
		});
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		queueEvent(new Runnable() {
			public void run() {
				AppJNILib.resume(_appPtr);
			}
		});
	}
}
