package jp.norrilor.kurousa.android.livewallpaper.DeviceInfoEx;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GPU's GL10, whose only implementation is native: GPU drawing is not rebuilt
 * here. It takes the renderer's calls and records them: each call with its arguments, the last
 * clear color, and each model drawn, with its id (its first vertex is DataManager3D's id * 4), its
 * color and its place, the MODELVIEW translation at that moment (rotations and scales are left
 * out, as they come after the translation in each Object3D).
 */
public class GL10Stub implements InvocationHandler {
	public static class Drawn {
		public int id;
		public float x, y, z;
		public float[] color;
	}

	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, this);
	public final List<String> calls = new ArrayList<>();
	public final List<Drawn> drawn = new ArrayList<>();
	public float[] clearColor;
	private float[] color = { 1, 1, 1, 1 }, pos = new float[3];
	private final Deque<float[]> stack = new ArrayDeque<>();
	private boolean projection;

	@Override
	public Object invoke(Object proxy, Method m, Object[] a) {
		calls.add(m.getName() + Arrays.toString(a));
		switch (m.getName()) {
		case "glMatrixMode":
			projection = (int) a[0] == GL10.GL_PROJECTION;
			break;
		case "glLoadIdentity":
			if (!projection)
				pos = new float[3];
			break;
		case "glTranslatef":
			for (int i = 0; i < 3 && !projection; i++)
				pos[i] += (float) a[i];
			break;
		case "glPushMatrix":
			stack.push(pos.clone());
			break;
		case "glPopMatrix":
			pos = stack.pop();
			break;
		case "glColor4f":
			color = new float[] { (float) a[0], (float) a[1], (float) a[2], (float) a[3] };
			break;
		case "glClearColor":
			clearColor = new float[] { (float) a[0], (float) a[1], (float) a[2], (float) a[3] };
			break;
		case "glDrawArrays":
			Drawn d = new Drawn();
			d.id = (int) a[1] / 4;
			d.x = pos[0];
			d.y = pos[1];
			d.z = pos[2];
			d.color = color;
			drawn.add(d);
			break;
		}
		return null;
	}
}
