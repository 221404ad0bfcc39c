/*
 * Draws a title, two labels and the Build model and release strings. DrawString maps each
 * character of those strings onto the letter, digit or mark lists, clipped at the frame's right
 * edge.
 */
package jp.norrilor.kurousa.android.livewallpaper.DeviceInfoEx;

import android.os.Build;

import java.util.ArrayList;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

/**
 * Shows the device's model and its Android version.
 */
public class DeviceInfoExFrame extends DrawFrame {
	private Object3D mFrmIcon;

	// letter indices into the alphabet list, -1 : space, -2 : end
	private int[] mTxIdxTitle = new int[] { 3, 4, 21, 8, 2, 4, -1, 8, 13, 5, 14, -2 };
	/**
	 * These are label indices in the same encoding as the title, ended by -2.
	 */
	private int[] mTxIdxModel = new int[] { 12, 14, 3, 4, 11, -2 };
	private int[] mTxIdxAndroid = new int[] { 0, 13, 3, 17, 14, 8, 3, -2 };

	public void init(DataManager3D dm3D, float x, float y, float w, float h, boolean bShow,
			Object3D ficon, SettingInfo settingInfo) {
		init(x, y, w, h, bShow);
		mFrmIcon = ficon;
		msPrefKeyX = "DeviceInfoFrameX";
		msPrefKeyY = "DeviceInfoFrameY";
		msPrefKeyX_L = "DeviceInfoFrameX_L";
		msPrefKeyY_L = "DeviceInfoFrameY_L";
	}

	public void Draw(GL10 gl, ArrayList<Object3D> lstNum, ArrayList<Object3D> lstAlpha,
			ArrayList<Object3D> lstMark1, SystemInfo si) {
		if (mbShow == false)
			return;

		DrawTitle(gl, mFrmIcon, lstAlpha, mTxIdxTitle);
		float x = fx + TW / 2 + TW * 2, y = fy - TH / 2 - TH * 1.5f;
		DrawText(gl, lstAlpha, mTxIdxModel, x, y, TW * 0.6f, TH * 0.6f, TW);
		// The values start eight cells right of the labels, in one column.
		DrawString(gl, Build.MODEL, x + TW * 8, y, lstNum, lstAlpha, lstMark1);
		DrawText(gl, lstAlpha, mTxIdxAndroid, x, y - TH * 2, TW * 0.6f, TH * 0.6f, TW);
		DrawString(gl, Build.VERSION.RELEASE, x + TW * 8, y - TH * 2, lstNum, lstAlpha, lstMark1);
	}

	// Letters and digits, '.' and '-' as marks, up to the frame's right edge; other characters
	// leave a blank cell.
	private void DrawString(GL10 gl, String s, float x, float y, ArrayList<Object3D> lstNum,
			ArrayList<Object3D> lstAlpha, ArrayList<Object3D> lstMark1) {
		// Upper case turns lower-case ASCII letters into A-Z, so they can be found in the alphabet
		// list.
		s = s.toUpperCase(Locale.US);
		// The loop stops at the first cell that would start past fx + fw, so longer strings are
		// cut off.
		for (int i = 0; i < s.length() && x + i * TW < fx + fw; i++) {
			char c = s.charAt(i);
			Object3D ch = null;
			if (c >= 'A' && c <= 'Z')
				ch = lstAlpha.get(c - 'A');
			else if (c >= '0' && c <= '9')
				ch = lstNum.get(c - '0');
			else if (c == '.')
				ch = lstMark1.get(11);
			else if (c == '-')
				ch = lstMark1.get(1);
			// An unmapped character draws nothing, but i still advances, so it leaves a gap.
			if (ch != null) {
				ch.SetScale(TW * 0.6f, TH * 0.6f);
				ch.SetPos(x + i * TW, y, 15);
				ch.Draw(gl);
			}
		}
	}
}
