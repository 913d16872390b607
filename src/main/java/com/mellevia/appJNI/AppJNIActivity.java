/*
 * Hosts a native app inside an OpenGL surface. onCreate allocates the native app from the
 * subclass's class and package names, builds an AppJNIView and an AppJNIRenderer that share that
 * native pointer, and shows the view. resetDisplay fixes the orientation and queues the display
 * size onto the GL thread. Pause and resume are forwarded to the view, and renderer requests come
 * back to the UI thread through a Handler.
 */
package com.mellevia.appJNI;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

public class AppJNIActivity extends Activity {
	static private String TAG = "AppJNIActivity";
	GLSurfaceView _view = null;
	AppJNIRenderer _renderer = null;
	AppJNIRendererRequest _requestHandler = new ActivityRendererRequest(this);
	public long _appPtr = 0;
	
	public String _className;
	public String _packName;
	public String _base64EncodedPublicKey = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
		// Runs before super.onCreate and relies on the subclass having already set _className and
		// _packName; the returned pointer is shared by the view and renderer below.
		_appPtr = AppJNIRenderer.allocApp(getApplication(), getWindowManager(), _className, _packName);
		
        super.onCreate(icicle);

        _view = new AppJNIView(getApplication(), _appPtr, false, 24, 8);
        // Asks the view to keep its GL context across pause, which can avoid recreating native GL
        // resources on every resume.
        _view.setPreserveEGLContextOnPause(true);
        
        //Set the glSurfaceView as the main View
        _renderer = new AppJNIRenderer(getApplication(), _requestHandler, _appPtr);
		_view.setRenderer(_renderer);
        
        setContentView(_view);
        
        //start the app
		resetDisplay();
    }

	public void resetDisplay() {
		// The view is built here only when it does not exist yet; when called from onCreate the
		// existing view and renderer are kept.
		if(_view == null) {
	        _view = new AppJNIView(getApplication(), _appPtr, false, 24, 8);
	        _renderer = new AppJNIRenderer(getApplication(), _requestHandler, _appPtr);
			_view.setRenderer(_renderer);
		}

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        WindowManager wm = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);  
        int hNative = wm.getDefaultDisplay().getHeight();  
        int wNative = wm.getDefaultDisplay().getWidth();
        
        //Queue the native display size on the GL thread
        _view.queueEvent(new RunnableInit(wNative, hNative));
	}

    @Override
    public void onDestroy(){
        super.onDestroy();
    }
    
    @Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
    protected void onPause() {
        super.onPause();
        _view.onPause();
	}

    @Override
    protected void onResume() {
        super.onResume();
		_view.onResume();
	}
	
	private class RunnableInit implements Runnable {
		int _w, _h;
		
		RunnableInit(int w, int h) {
			_w = w;
			_h = h;
		}
		
		public void run() {
		}
	}
	
	class ActivityRendererRequest extends AppJNIRendererRequest {
		Activity _activity;
		/**
		 * The Handler is created while the activity is constructed on the main thread, so posted
		 * runnables run there rather than on the GL render thread.
		 */
		Handler _handler = new Handler();
		
		ActivityRendererRequest(Activity activity) {
			_activity = activity;
		}
		
		public void requestResetDisplay() {
			_handler.post(new ResetDisplay());
		}
		
		class ResetDisplay implements Runnable {
			public void run() {
				resetDisplay();
			}
		}
	}
}
