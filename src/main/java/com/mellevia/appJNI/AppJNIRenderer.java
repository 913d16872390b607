/*
 * Drives the native app from the GLSurfaceView render thread: each frame calls AppJNILib.step, and
 * each new GL surface calls resetResources, since a new context loses earlier GL objects. The
 * static allocApp gathers the APK path, internal files dir, public Downloads dir and display
 * metrics and hands them to native allocation.
 */
package com.mellevia.appJNI;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class AppJNIRenderer implements GLSurfaceView.Renderer {
	@SuppressWarnings("unused")
	private static String TAG = "AppJNIRenderer";
	public int _width = 0, _height = 0;
	
	private long _appPtr;
	private Context _context;
	private AppJNIRendererRequest _request = null;

	public AppJNIRenderer(Context context, AppJNIRendererRequest request, long appPtr) {
		_context = context;
		_request = request;
		
		_appPtr = appPtr;
	}

	public static long allocApp(Context context, WindowManager wm, String className, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo;
		
		try {
			applicationInfo = packageManager.getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// A missing package is fatal because the APK path is required; the exception
			// propagates out of the activity's onCreate.
			throw new RuntimeException("Unable to locate assets, aborting...");
		}
		
		String apkFilePath = applicationInfo.sourceDir;
		
		//API to access to any public external storage dir, downloads in this case
		String userPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
		
		String dataPath = context.getFilesDir().getPath();
		
		final DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

        // Density is truncated to int, so 1.5 becomes 1 and 2.75 becomes 2.
        return AppJNILib.allocApp(className, apkFilePath, dataPath, userPath, metrics.widthPixels, metrics.heightPixels, (int)metrics.density);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		AppJNILib.step(_appPtr);
		
		if(_request != null) {
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// The new size is only stored in these fields; native code is not told of the change here.
		_width = width;
		_height = height;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		AppJNILib.resetResources(_appPtr);
	}
}
