// Stand-in for libappjni, the native engine that can't be had here: a Robolectric shadow of AppJNILib's
// static initializer and natives that keeps what it is handed, prints a line a call and runs no game.
package libappjni;

import com.mellevia.appJNI.AppJNILib;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AppJNILib.class)
public class ShadowAppJNILib {
	public static class App {
		public String _className, _apkFilePath, _dataPath, _userPath;
		public int _width, _height, _density, _samples;
		public volatile int _frames, _resets;
		public volatile boolean _paused;
		public List<String> _pointers = new CopyOnWriteArrayList<>();
	}
	
	public static final Map<Long, App> _apps = new ConcurrentHashMap<>();
	
	private static void log(String line) {
		System.out.println("libappjni: " + line);
	}
	
	private static App app(long appPtr, String call) {
		log(call + " " + appPtr);
		return _apps.get(appPtr);
	}
	
	@Implementation
	protected static void __staticInitializer__() {
	}
	
	@Implementation
	protected static synchronized long allocApp(String className, String apkFilePath, String dataPath, String userPath, int width, int height, int density) {
		App app = new App();
		app._className = className;
		app._apkFilePath = apkFilePath;
		app._dataPath = dataPath;
		app._userPath = userPath;
		app._width = width;
		app._height = height;
		app._density = density;
		long appPtr = _apps.size() + 1;
		_apps.put(appPtr, app);
		log("allocApp " + className + " " + apkFilePath + " " + dataPath + " " + userPath + " " + width + " " + height + " " + density + " " + appPtr);
		return appPtr;
	}
	
	@Implementation
	protected static int getConfigSamples(long appPtr) {
		return app(appPtr, "getConfigSamples")._samples;
	}
	
	@Implementation
	protected static void step(long appPtr) {
		app(appPtr, "step")._frames++;
	}
	
	@Implementation
	protected static void resetResources(long appPtr) {
		app(appPtr, "resetResources")._resets++;
	}
	
	@Implementation
	protected static void pause(long appPtr) {
		app(appPtr, "pause")._paused = true;
	}
	
	@Implementation
	protected static void resume(long appPtr) {
		app(appPtr, "resume")._paused = false;
	}
	
	private static void pointer(long appPtr, String call) {
		app(appPtr, call)._pointers.add(call);
	}
	
	@Implementation
	protected static void pointerDown(long appPtr, int pointerId, float x, float y) {
		pointer(appPtr, "down " + pointerId + " " + x + " " + y);
	}
	
	@Implementation
	protected static void pointerMove(long appPtr, int pointerId, float x, float y) {
		pointer(appPtr, "move " + pointerId + " " + x + " " + y);
	}
	
	@Implementation
	protected static void pointerUp(long appPtr, int pointerId, float x, float y) {
		pointer(appPtr, "up " + pointerId + " " + x + " " + y);
	}
	
	@Implementation
	protected static void pointerCancel(long appPtr) {
		pointer(appPtr, "cancel");
	}
}
