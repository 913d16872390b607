// Stand-in for libappjni, the native engine that can't be had here: a Robolectric shadow of AppJNILib's
// static initializer and natives that keeps what it is handed, prints a line a call and runs no game.
package libappjni;

import com.mellevia.appJNI.AppJNILib;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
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
	
	public static class Answer {
		public String _kind;
		public byte[] _buf;
		public long _size, _stamp;
	}
	
	public static final Map<Long, App> _apps = new ConcurrentHashMap<>();
	public static final Map<Long, Answer> _answers = new ConcurrentHashMap<>();
	
	private static void log(String line) {
		System.out.println("libappjni: " + line);
	}
	
	private static App app(long appPtr, String call) {
		log(call + " " + appPtr);
		return _apps.get(appPtr);
	}
	
	private static void answer(long data, String kind, byte[] buf, long size, long stamp) {
		log(kind + " " + data + " size " + size + " stamp " + stamp);
		Answer a = new Answer();
		a._kind = kind;
		a._buf = buf;
		a._size = size;
		a._stamp = stamp;
		_answers.put(data, a);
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
	
	@Implementation
	protected static void postRequestHttpSuccess(long data, byte[] buf) {
		answer(data, "RequestHttpSuccess", buf, buf.length, 0);
	}
	
	@Implementation
	protected static void postRequestHttpFailNoConnection(long data) {
		answer(data, "RequestHttpFailNoConnection", null, 0, 0);
	}
	
	@Implementation
	protected static long lastModifiedToStamp(String lastModified) {
		long stamp = ZonedDateTime.parse(lastModified, DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond();
		log("lastModifiedToStamp " + lastModified + " " + stamp);
		return stamp;
	}
	
	@Implementation
	protected static void postReadFileHttpSuccess(long data, byte[] buf, long size, long stamp) {
		answer(data, "ReadFileHttpSuccess", buf, size, stamp);
	}
	
	@Implementation
	protected static void postReadFileHttpFailNoConnection(long data) {
		answer(data, "ReadFileHttpFailNoConnection", null, 0, 0);
	}
	
	@Implementation
	protected static void postReadFileHttpFailFileChanged(long data) {
		answer(data, "ReadFileHttpFailFileChanged", null, 0, 0);
	}
	
	@Implementation
	protected static void postReadFileHttpFailNotSupported(long data) {
		answer(data, "ReadFileHttpFailNotSupported", null, 0, 0);
	}
}
