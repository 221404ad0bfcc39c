package jp.norrilor.kurousa.android.livewallpaper.DeviceInfoEx;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The models, by id. Their art is missing: each model is a placeholder, one solid shape that spans
 * -1..1, drawn from code: a square, an arrow for the compass needle (76), and for the twenty bar
 * levels (100-119) a bar filled to its level. All of them lie in one vertex buffer, four vertices a
 * model, the model id's from id * 4 on.
 */
public class DataManager3D {
	private static final int MODELS = 120;
	private final FloatBuffer mVertices = newBuffer(MODELS * 8);

	public DataManager3D() {
		for (int id = 0; id < MODELS; id++) {
			// the right edge: 100 fills a twentieth of the bar, 119 all of it
			float r = id >= 100 ? -1 + (id - 99) / 10.0f : 1;
			mVertices.put(id == 76 ? new float[] { 0, 1, -0.5f, -1, 0, -0.6f, 0.5f, -1 }
					: new float[] { -1, -1, r, -1, r, 1, -1, 1 });
		}
		mVertices.position(0);
	}

	private static FloatBuffer newBuffer(int nFloats) {
		return ByteBuffer.allocateDirect(nFloats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	public void GetObject3DClone(int id, Object3D obj) {
		obj.mCount = 4;
		if (obj.mbUseVertexBuffer) {
			obj.mVertices = mVertices;
			obj.mFirst = id * 4;
		} else {
			obj.mVertices = newBuffer(8).put(mVertices.duplicate().position(id * 8).limit(id * 8 + 8));
			obj.mVertices.position(0);
			obj.mFirst = 0;
		}
		// Where the code sets no color, the sky is a dark blue under the text and the selection
		// rectangle a faint amber; the rest is white.
		if (id == 1) {
			obj.SetColor(0.1f, 0.15f, 0.35f);
		} else if (id == 82) {
			obj.SetColor(1.0f, 0.7f, 0.1f);
			obj.SetAlpha(0.35f);
		}
	}
}
