/*
 * Binds the native appjni library and gives it blocking HTTP helpers. Native code calls
 * requestHttp or readFileHttp with an opaque data handle, and the outcome is returned by passing
 * that handle to one of the matching post native callbacks, for success or for a failure kind.
 * readFileHttp fetches a byte range, or with a size of zero only the length and Last-Modified
 * stamp, and rejects servers without range support or files that changed. The other natives drive
 * the app through its pointer.
 */
package com.mellevia.appJNI;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class AppJNILib {
	private static String TAG = "AppJNILib";
	
	static {
		// Loaded in the static initializer so the natives below are bound before any of them is
		// called.
		System.loadLibrary("appjni");
	}
	
	public static native long allocApp(String className, String apkFilePath, String dataPath, String userPath, int width, int height, int density);
	public static native int getConfigSamples(long appPtr);
	public static native void step(long appPtr);
	public static native void pause(long appPtr);
	public static native void resume(long appPtr);
	
	public static native void pointerDown(long appPtr, int pointerId, float x, float y);
	public static native void pointerMove(long appPtr, int pointerId, float x, float y);
	public static native void pointerUp(long appPtr, int pointerId, float x, float y);
	public static native void pointerCancel(long appPtr);
	
	//HTTP
	//the response buffer starts at 1MB and grows in 1MB steps
	public static void requestHttp(String loc, long method, long data) {
		try {
			URL url = new URL(loc);
			
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setUseCaches(false);
			// setFollowRedirects is static and changes the default for every later
			// HttpURLConnection in the process; the instance call covers this connection.
			HttpURLConnection.setFollowRedirects(false);
			conn.setInstanceFollowRedirects(false);
			
			if(method == 0) {
				conn.setRequestMethod("GET");
			}
			else if(method == 1) {
				conn.setRequestMethod("HEAD");
			}
			else {
				conn.setRequestMethod("POST");
			}
			
			int resCode = conn.getResponseCode();
			// Redirects are not followed, so a 3xx response, like any other code besides 200 and
			// 206, is reported as no connection.
			if(resCode != 200 && resCode != 206) {
				postRequestHttpFailNoConnection(data);
			}
			else {
				InputStream in = conn.getInputStream();
				
				int read = 0;
				byte[] buf = new byte[1024 * 1024];
				
				while(true) {
					int curRead = in.read(buf, read, buf.length - read);
					if(curRead == -1) {
						break;
					}
					
					read += curRead;
					// When the buffer fills it grows by 1MB and is copied; a 2.5MB body fills 1MB,
					// grows to 2MB, fills, grows to 3MB, then reads 0.5MB before end of stream.
					if(read != buf.length) {
						continue;
					}
					
					byte[] newBuf = new byte[buf.length + 1024 * 1024];
					System.arraycopy(buf, 0, newBuf, 0, buf.length);
					buf = newBuf;
				}
				
				// Trims the buffer to the bytes actually read.
				postRequestHttpSuccess(data, Arrays.copyOf(buf, read));
			}
		}
		catch(Exception e) {
			postRequestHttpFailNoConnection(data);
		}
	}
	
	public static native void postRequestHttpSuccess(long data, byte[] buf);
	public static native void postRequestHttpFailNoConnection(long data);
	
	public static native long lastModifiedToStamp(String lastModified);

	public static void readFileHttp(String loc, long pos, long reqSize, long lastStamp, long data) {
		try {
			URL url = new URL(loc);
			
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setUseCaches(false);
			HttpURLConnection.setFollowRedirects(false);
			conn.setInstanceFollowRedirects(false);
			if(reqSize == 0) {
				conn.setRequestMethod("HEAD");
			}
			else {
				conn.setRequestMethod("GET");
				// The Range end is inclusive: pos 100 with reqSize 50 requests bytes=100-149.
				conn.setRequestProperty("Range", "bytes=" + pos + "-" + (pos + reqSize - 1));
			}
			
			int resCode = conn.getResponseCode();
			if(resCode != 200 && resCode != 206) {
				postReadFileHttpFailNoConnection(data);
			}
			else {
				String contentLength = conn.getHeaderField("Content-Length");
				String lastModifiedStr = conn.getHeaderField("Last-Modified");
				
				// A 200 to a ranged read at a nonzero pos means the server ignored Range and sent
				// the whole file, so it is reported as not supported; at pos 0 the data starts at
				// the same byte and is accepted.
				if(contentLength == null || lastModifiedStr == null || (resCode == 200 && reqSize != 0 && pos != 0)) {
					postReadFileHttpFailNotSupported(data);
				}
				else {
					// For a HEAD this is the file length; for a 206 it is the length of the
					// returned range.
					long size = Long.parseLong(contentLength, 10);
					long stamp = lastModifiedToStamp(lastModifiedStr);
		
					//A nonzero lastStamp must match the current one, otherwise the file has changed
					if(lastStamp != 0 && lastStamp != stamp) {
						postReadFileHttpFailFileChanged(data);
					}
					else {
						if(reqSize == 0) {
							postReadFileHttpSuccess(data, null, size, stamp);
						}
						else {
							InputStream in = conn.getInputStream();
							
							int read = 0;
							// reqSize is cast to int, so one read is limited to int range, and the
							// buffer is allocated at the full requested size up front.
							int curSize = (int)reqSize;
							byte[] buf = new byte[curSize];
							
							while(true) {
								int curRead = in.read(buf, read, curSize - read);
								if(curRead == -1) {
									// End of stream before reqSize bytes arrive is reported as a
									// lost connection and the partial data is dropped.
									postReadFileHttpFailNoConnection(data);
									break;
								}
								
								read += curRead;
								if(read != curSize) {
									continue;
								}
								
								postReadFileHttpSuccess(data, buf, size, stamp);
								break;
							}
						}
					}
				}
			}
		}
		catch(Exception e) {
			postReadFileHttpFailNoConnection(data);
		}
	}
	
	public static native void postReadFileHttpSuccess(long data, byte[] buf, long size, long stamp);
	public static native void postReadFileHttpFailNoConnection(long data);
	public static native void postReadFileHttpFailFileChanged(long data);
	public static native void postReadFileHttpFailNotSupported(long data);
	
	
	public static native void resetResources(long appPtr);
}
