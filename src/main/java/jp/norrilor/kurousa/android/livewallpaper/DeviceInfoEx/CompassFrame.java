/*
 * Draws a title and the heading that the engine's sensor listener writes into SystemInfo, followed
 * by a degree mark.
 */
package jp.norrilor.kurousa.android.livewallpaper.DeviceInfoEx;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Shows the heading, SystemInfo.magnetic_degree, in whole degrees with the degree mark.
 */
public class CompassFrame extends DrawFrame {
	private Object3D mFrmIcon;

	// letter indices into the alphabet list, -1 : space, -2 : end
	private int[] mTxIdxTitle = new int[] { 2, 14, 12, 15, 0, 18, 18, -2 };

	public void init(DataManager3D dm3D, float x, float y, float w, float h, boolean bShow, Object3D ficon) {
		init(x, y, w, h, bShow);
		mFrmIcon = ficon;
		msPrefKeyX = "CompassFrameX";
		msPrefKeyY = "CompassFrameY";
		msPrefKeyX_L = "CompassFrameX_L";
		msPrefKeyY_L = "CompassFrameY_L";
	}

	public void Draw(GL10 gl, ArrayList<Object3D> lstNum, ArrayList<Object3D> lstAlpha) {
		if (mbShow == false)
			return;

		DrawTitle(gl, mFrmIcon, lstAlpha, mTxIdxTitle);
		float x = fx + TW / 2, y = fy - TH / 2 - TH * 1.5f;
		// The cast truncates, so 359.7 shows as 359. n is the count of cells used, and it places
		// the mark.
		int n = DrawText(gl, lstNum, NumIdx(String.valueOf((int) SystemInfo.magnetic_degree)), x, y,
				TW * 0.6f, TH * 0.6f, TW);
		// Alphabet index 30 is drawn at half the digits' scale, right after the last digit.
		DrawText(gl, lstAlpha, new int[] { 30 }, x + TW * n, y, TW * 0.3f, TH * 0.3f, 0);
	}
}
