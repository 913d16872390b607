/*
 * Robolectric tests that launch bosquedoradoActivity with AppJNILib shadowed by ShadowAppJNILib
 * and look at the App record the shadow keeps for the activity's handle. They check what the
 * activity passed to allocApp, that renderer callbacks reset and step the engine, that touches and
 * pause/resume arrive, and that a display reset requested off the main thread takes effect on it.
 * Calls that go through queueEvent land on another thread, so those tests poll with waitFor.
 */
package com.mellevia.appJNI;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.dalvizo.bosquedorado.bosquedoradoActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import libappjni.ShadowAppJNILib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppJNIActivityTest {
	private ActivityController<bosquedoradoActivity> _controller;
	private AppJNIActivity _activity;
	private ShadowAppJNILib.App _app;
	
	@Before
	public void launch() {
		_controller = Robolectric.buildActivity(bosquedoradoActivity.class).setup();
		_activity = _controller.get();
		// The shadow stores each allocApp record under the handle it returns, and the activity
		// keeps that handle in _appPtr.
		_app = ShadowAppJNILib._apps.get(_activity._appPtr);
	}
	
	/**
	 * Polls every 10 ms for up to 500 rounds, about 5 seconds, then asserts once more so that a
	 * timeout fails the test instead of passing silently.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for(int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}
	
	/**
	 * Each x,y pair becomes one pointer; n = xy.length / 2, so 5 values give 2 pointers and the
	 * odd value is dropped.
	 */
	private static MotionEvent touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for(int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// Ids 3, 7, 11… differ from the indexes 0, 1, 2…, so the assertions can tell a pointer
			// id from its index.
			props[i].id = 3 + 4 * i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
	
	@Test
	public void launchHandsTheAppToTheEngineAndShowsItsView() throws Exception {
		DisplayMetrics metrics = _activity.getResources().getDisplayMetrics();
		assertEquals("com/dalvizo/bosquedorado.bosquedoradoActivity", _app._className);
		assertEquals(_activity.getPackageManager().getApplicationInfo("com.dalvizo.bosquedorado", 0).sourceDir, _app._apkFilePath);
		assertEquals(_activity.getFilesDir().getPath(), _app._dataPath);
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(), _app._userPath);
		// Density is truncated to an int, so 1.5 is expected as 1.
		assertEquals(Arrays.asList(metrics.widthPixels, metrics.heightPixels, (int) metrics.density), Arrays.asList(_app._width, _app._height, _app._density));
		assertTrue(((ViewGroup) _activity.findViewById(android.R.id.content)).getChildAt(0) instanceof AppJNIView);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR, _activity.getRequestedOrientation());
	}
	
	@Test
	public void theViewsRendererStepsTheEngine() throws Exception {
		// The renderer is not exposed, so GLSurfaceView's private mRenderer is read by reflection
		// and its callbacks are called directly with a null GL object.
		Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
		field.setAccessible(true);
		AppJNIRenderer renderer = (AppJNIRenderer) field.get(_activity._view);
		renderer.onSurfaceCreated(null, null);
		// One surface creation gives exactly one resource reset.
		assertEquals(1, _app._resets);
		renderer.onSurfaceChanged(null, 480, 800);
		assertEquals(Arrays.asList(480, 800), Arrays.asList(renderer._width, renderer._height));
		for(int i = 0; i < 3; i++) {
			renderer.onDrawFrame(null);
		}
		assertEquals(3, _app._frames);
	}
	
	@Test
	public void touchesReachTheEngine() throws Exception {
		// The action index sits in the high bits, so ORing this in marks index 1, the second
		// pointer, as the one going down or up.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		for(MotionEvent event : new MotionEvent[] {touch(MotionEvent.ACTION_DOWN, 10, 20),
				touch(MotionEvent.ACTION_POINTER_DOWN | second, 10, 20, 30, 40), touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41),
				touch(MotionEvent.ACTION_POINTER_UP | second, 11, 21, 31, 41), touch(MotionEvent.ACTION_UP, 11, 21),
				touch(MotionEvent.ACTION_CANCEL, 11, 21)}) {
			_activity._view.dispatchTouchEvent(event);
		}
		// Expected entries: down 1, pointer-down 1, move 2 (one per pointer), pointer-up 1, up 1,
		// cancel 1, which makes 7.
		waitFor(() -> _app._pointers.size() == 7);
		assertEquals(Arrays.asList("down 3 10.0 20.0", "down 7 30.0 40.0", "move 3 11.0 21.0", "move 7 31.0 41.0",
			"up 7 31.0 41.0", "up 3 11.0 21.0", "cancel"), _app._pointers);
	}
	
	@Test
	public void pauseAndResumeReachTheEngine() throws Exception {
		// The pause and resume reach the engine through queueEvent on the GL thread, so each is
		// awaited.
		_controller.pause();
		waitFor(() -> _app._paused);
		_controller.resume();
		waitFor(() -> !_app._paused);
	}
	
	@Test
	public void resetDisplayRequestRunsOnTheMainThread() throws Exception {
		_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Called from a worker thread, the reset leaves the orientation unchanged until the main
		// looper runs the posted work, and then it is back to the NOSENSOR value set at launch.
		Thread render = new Thread(() -> _activity._requestHandler.requestResetDisplay());
		render.start();
		render.join();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, _activity.getRequestedOrientation());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR, _activity.getRequestedOrientation());
	}
}
