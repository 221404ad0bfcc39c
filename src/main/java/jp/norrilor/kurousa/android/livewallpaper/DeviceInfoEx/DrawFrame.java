package jp.norrilor.kurousa.android.livewallpaper.DeviceInfoEx;

import android.content.SharedPreferences;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * One frame on the wallpaper's grid. (fx, fy) is its top-left corner, y grows upward, and fw and fh
 * are its size. The frames below MemoryFrame lay their text out in its cells, TW by TH.
 */
public class DrawFrame {
	protected static final float TW = 0.004f, TH = 0.007f;

	public float fx, fy, fw, fh;
	protected boolean mbShow;
	private boolean mbSelect;
	// the preference keys of the saved position, portrait and landscape
	protected String msPrefKeyX, msPrefKeyY, msPrefKeyX_L, msPrefKeyY_L;

	public void init(float x, float y, float w, float h, boolean bShow) {
		SetPos(x, y);
		SetSize(w, h);
		mbShow = bShow;
		mbSelect = false;
	}

	public void SetPos(float x, float y) { fx = x; fy = y; }
	public void SetSize(float w, float h) { fw = w; fh = h; }
	public boolean getVisible() { return mbShow; }
	public boolean getSelect() { return mbSelect; }
	public void setSelect(boolean b) { mbSelect = b; }

	public boolean CheckArea(float x, float y) {
		return fx <= x && x <= fx + fw && fy - fh <= y && y <= fy;
	}

	// saves the position under the keys of the orientation
	public void save(SharedPreferences pref, boolean bPortrait) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putFloat(bPortrait ? msPrefKeyX : msPrefKeyX_L, fx);
		editor.putFloat(bPortrait ? msPrefKeyY : msPrefKeyY_L, fy);
		editor.commit();
	}

	// an index 0-9 into the digits
	protected int safeOneNum(int n) {
		return n < 0 ? 0 : (n > 9 ? 9 : n);
	}

	/**
	 * The digits list's indices for s: 0-9, 10 for ':' and 11 for '.'; any other character leaves a
	 * blank cell (-1).
	 */
	protected int[] NumIdx(String s) {
		int[] idx = new int[s.length()];
		for (int i = 0; i < idx.length; i++) {
			char c = s.charAt(i);
			idx[i] = c == ':' ? 10 : (c == '.' ? 11 : (Character.isDigit(c) ? safeOneNum(c - '0') : -1));
		}
		return idx;
	}

	/**
	 * Draws the glyphs that idx picks from lst, one cell of width cw each, from (x, y) on: -1 leaves
	 * a blank cell and -2 ends the text. It returns the cells used.
	 */
	protected int DrawText(GL10 gl, ArrayList<Object3D> lst, int[] idx, float x, float y, float sx,
			float sy, float cw) {
		int i;
		for (i = 0; i < idx.length && idx[i] != -2; i++) {
			if (idx[i] >= 0 && idx[i] < lst.size()) {
				Object3D ch = lst.get(idx[i]);
				ch.SetScale(sx, sy);
				ch.SetPos(x + i * cw, y, 15);
				ch.Draw(gl);
			}
		}
		return i;
	}

	// the frame icon and the title, where MemoryFrame draws them
	protected void DrawTitle(GL10 gl, Object3D ficon, ArrayList<Object3D> lstAlpha, int[] title) {
		ficon.SetPos(fx, fy - 0.0005f, 15);
		ficon.Draw(gl);
		DrawText(gl, lstAlpha, title, fx + TW / 2 + TW * 2, fy - TH * 0.6f / 2, TW * 0.6f, TH * 0.6f, TW);
	}
}
