package jp.norrilor.kurousa.android.livewallpaper.DeviceInfoEx;

import java.util.ArrayList;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

/**
 * Shows the battery's level in %, with a '!' while nStatus is 1 (charging, so it blinks), its
 * temperature in C or F and its voltage.
 */
public class BatteryFrame extends DrawFrame {
	private Object3D mFrmIcon;
	private int mLevel, mTemperature, mVoltage, mStatus, mUnitOfTemp;
	private float mMarginY;

	// letter indices into the alphabet list, -1 : space, -2 : end
	private int[] mTxIdxTitle = new int[] { 1, 0, 19, 19, 4, 17, 24, -2 };

	public void init(DataManager3D dm3D, float x, float y, float w, float h, boolean bShow,
			Object3D ficon, SettingInfo settingInfo) {
		init(x, y, w, h, bShow);
		mFrmIcon = ficon;
		msPrefKeyX = "BatteryFrameX";
		msPrefKeyY = "BatteryFrameY";
		msPrefKeyX_L = "BatteryFrameX_L";
		msPrefKeyY_L = "BatteryFrameY_L";
	}

	// the rows below the title move down by y
	public void setMarginY(float y) {
		mMarginY = y;
	}

	/**
	 * nLevel in %, nTemperature in tenths of a degree C, nVoltage in mV; nUnitOfTemp 0 shows C, 1
	 * shows F.
	 */
	public void SetLevel(int nLevel, int nTemperature, int nVoltage, int nStatus, int nUnitOfTemp) {
		mLevel = nLevel;
		mTemperature = nTemperature;
		mVoltage = nVoltage;
		mStatus = nStatus;
		mUnitOfTemp = nUnitOfTemp;
	}

	public void Draw(GL10 gl, ArrayList<Object3D> lstNum, ArrayList<Object3D> lstAlpha,
			ArrayList<Object3D> lstMark1) {
		if (mbShow == false)
			return;

		DrawTitle(gl, mFrmIcon, lstAlpha, mTxIdxTitle);
		float x = fx + TW / 2 + TW * 2, y = fy - TH * 3 - mMarginY;
		int n = DrawText(gl, lstNum, NumIdx(String.valueOf(mLevel)), x, y, TW * 1.3f, TH * 1.3f, TW * 2);
		DrawText(gl, lstAlpha, new int[] { 26 }, x + TW * 2 * n, y, TW * 1.3f, TH * 1.3f, 0);
		if (mStatus == 1)
			DrawText(gl, lstMark1, new int[] { 0 }, x + TW * 2 * (n + 1), y, TW * 0.3f, TH * 1.3f, 0);

		float t = mUnitOfTemp == 1 ? mTemperature / 10.0f * 9 / 5 + 32 : mTemperature / 10.0f;
		y -= TH * 2.5f;
		n = DrawText(gl, lstNum, NumIdx(String.format(Locale.US, "%.1f", t)), x, y, TW * 0.6f, TH * 0.6f, TW);
		DrawText(gl, lstAlpha, new int[] { mUnitOfTemp == 1 ? 5 : 2 }, x + TW * n, y, TW * 0.6f, TH * 0.6f, 0);
		y -= TH * 1.5f;
		n = DrawText(gl, lstNum, NumIdx(String.format(Locale.US, "%.2f", mVoltage / 1000.0f)), x, y, TW * 0.6f, TH * 0.6f, TW);
		DrawText(gl, lstAlpha, new int[] { 21 }, x + TW * n, y, TW * 0.6f, TH * 0.6f, 0);
	}
}
