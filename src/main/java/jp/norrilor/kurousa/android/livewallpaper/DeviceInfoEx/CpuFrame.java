/*
 * Draws a title and the last value given to SetLevel in large digits, followed by a percent sign.
 */
package jp.norrilor.kurousa.android.livewallpaper.DeviceInfoEx;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Shows the CPU usage that SetLevel gives, in %.
 */
public class CpuFrame extends DrawFrame {
	private Object3D mFrmIcon;
	private int mLevel;

	// letter indices into the alphabet list, -1 : space, -2 : end
	private int[] mTxIdxTitle = new int[] { 2, 15, 20, -1, 20, 18, 0, 6, 4, -2 };

	public void init(DataManager3D dm3D, float x, float y, float w, float h, boolean bShow,
			Object3D ficon, SettingInfo settingInfo) {
		init(x, y, w, h, bShow);
		mFrmIcon = ficon;
		msPrefKeyX = "CPUUsageFrameX";
		msPrefKeyY = "CPUUsageFrameY";
		msPrefKeyX_L = "CPUUsageFrameX_L";
		msPrefKeyY_L = "CPUUsageFrameY_L";
	}

	// 0 - 100
	public void SetLevel(int nLevel) {
		mLevel = nLevel;
	}

	public void Draw(GL10 gl, ArrayList<Object3D> lstNum, ArrayList<Object3D> lstAlpha) {
		if (mbShow == false)
			return;

		DrawTitle(gl, mFrmIcon, lstAlpha, mTxIdxTitle);
		// The number starts four cells further right than the title text, and lower.
		float x = fx + TW / 2 + TW * 4, y = fy - TH * 4;
		// Each digit takes 2.5 TW, so 42 gives n = 2.
		int n = DrawText(gl, lstNum, NumIdx(String.valueOf(mLevel)), x, y, TW * 1.5f, TH * 1.5f, TW * 2.5f);
		// With n = 2, the sign lands at x + 5 TW, right after the digits.
		DrawText(gl, lstAlpha, new int[] { 26 }, x + TW * 2.5f * n, y, TW * 1.5f, TH * 1.5f, 0);
	}
}
