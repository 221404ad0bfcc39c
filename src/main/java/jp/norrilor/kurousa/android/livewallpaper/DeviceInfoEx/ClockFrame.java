/*
 * Draws a title, then a date line and a larger time line, both taken from one Calendar reading and
 * turned into digit-list indices by NumIdx.
 */
package jp.norrilor.kurousa.android.livewallpaper.DeviceInfoEx;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

/**
 * Shows the date and, larger, the time to the second.
 */
public class ClockFrame extends DrawFrame {
	private Object3D mFrmIcon;

	// letter indices into the alphabet list, -1 : space, -2 : end
	private int[] mTxIdxTitle = new int[] { 3, 0, 19, 4, -1, 19, 8, 12, 4, -2 };

	/**
	 * Only the position and the preference keys are kept.
	 */
	public void init(DataManager3D dm3D, float x, float y, float w, float h, boolean bShow,
			Object3D ficon, SettingInfo settingInfo) {
		init(x, y, w, h, bShow);
		mFrmIcon = ficon;
		msPrefKeyX = "DateTimeFrameX";
		msPrefKeyY = "DateTimeFrameY";
		msPrefKeyX_L = "DateTimeFrameX_L";
		msPrefKeyY_L = "DateTimeFrameY_L";
	}

	public void Draw(GL10 gl, ArrayList<Object3D> lstNum, ArrayList<Object3D> lstAlpha) {
		if (mbShow == false)
			return;

		DrawTitle(gl, mFrmIcon, lstAlpha, mTxIdxTitle);
		// One reading keeps the date and the time from the same moment.
		Calendar c = Calendar.getInstance();
		float x = fx + TW / 2 + TW * 2;
		// NumIdx turns the dots into mark 11 and the colons below into mark 10.
		DrawText(gl, lstNum, NumIdx(String.format(Locale.US, "%tY.%<tm.%<td", c)), x,
				fy - TH / 2 - TH * 1.5f, TW * 0.6f, TH * 0.6f, TW);
		// The time is drawn at twice the date's scale and cell width.
		DrawText(gl, lstNum, NumIdx(String.format(Locale.US, "%tH:%<tM:%<tS", c)), x,
				fy - TH * 5, TW * 1.2f, TH * 1.2f, TW * 2);
	}
}
