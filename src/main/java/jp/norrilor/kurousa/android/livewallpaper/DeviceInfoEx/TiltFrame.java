package jp.norrilor.kurousa.android.livewallpaper.DeviceInfoEx;

import java.util.ArrayList;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

/**
 * Shows the accelerometer's x, y and z in g, or that there is no sensor.
 */
public class TiltFrame extends DrawFrame {
	private Object3D mFrmIcon;
	private boolean mbEnable;
	private final float[] mValues = new float[3];

	// letter indices into the alphabet list, -1 : space, -2 : end
	private int[] mTxIdxTitle = new int[] { 19, 8, 11, 19, -2 };
	private int[] mTxIdxNoSensor = new int[] { 13, 14, -1, 18, 4, 13, 18, 14, 17, -2 };

	public void init(DataManager3D dm3D, float x, float y, float w, float h, boolean bShow, Object3D ficon) {
		init(x, y, w, h, bShow);
		mFrmIcon = ficon;
		msPrefKeyX = "TiltFrameX";
		msPrefKeyY = "TiltFrameY";
		msPrefKeyX_L = "TiltFrameX_L";
		msPrefKeyY_L = "TiltFrameY_L";
	}

	public void SetLevel(boolean bEnable, float ax, float ay, float az) {
		mbEnable = bEnable;
		mValues[0] = ax;
		mValues[1] = ay;
		mValues[2] = az;
	}

	public void Draw(GL10 gl, ArrayList<Object3D> lstNum, ArrayList<Object3D> lstAlpha) {
		if (mbShow == false)
			return;

		DrawTitle(gl, mFrmIcon, lstAlpha, mTxIdxTitle);
		float x = fx + TW / 2, y = fy - TH / 2 - TH * 1.5f;
		if (mbEnable == false) {
			DrawText(gl, lstAlpha, mTxIdxNoSensor, x, y, TW * 0.6f, TH * 0.6f, TW);
			return;
		}
		// X, Y and Z, each with its sign ('-' is mark 29 of the alphabet list) and value
		for (int i = 0; i < 3; i++, y -= TH * 1.5f) {
			DrawText(gl, lstAlpha, new int[] { 23 + i, mValues[i] < 0 ? 29 : -1 }, x, y, TW * 0.6f, TH * 0.6f, TW);
			DrawText(gl, lstNum, NumIdx(String.format(Locale.US, "%.2f", Math.abs(mValues[i]))), x + TW * 2, y,
					TW * 0.6f, TH * 0.6f, TW);
		}
	}
}
