// The start, `mvn -B test -Dtest=Start`: launches bosquedoradoActivity and plays the GL host for three frames.
package libappjni;

import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.dalvizo.bosquedorado.bosquedoradoActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		bosquedoradoActivity activity = Robolectric.buildActivity(bosquedoradoActivity.class).setup().get();
		GLSurfaceView view = (GLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
		field.setAccessible(true);
		GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field.get(view);
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, metrics.widthPixels, metrics.heightPixels);
		for(int i = 0; i < 3; i++) {
			renderer.onDrawFrame(null);
		}
		System.out.println("started " + view.getClass().getName() + " " + metrics.widthPixels + "x" + metrics.heightPixels);
	}
}
