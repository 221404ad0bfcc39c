package jp.norrilor.kurousa.android.livewallpaper.DeviceInfoEx;

import android.content.SharedPreferences;
import android.graphics.Color;

/**
 * The user's choices, read from the default SharedPreferences under the keys of res/xml/settings.xml,
 * and each frame's place, read from the keys that DeviceInfoExEffect.init and DrawFrame.save write.
 */
public class SettingInfo {
	// 0-6, the seven background names of DeviceInfoExEffect.init
	public int mnBackColor;
	// the background color that DeviceInfoExEffect.init picks for mnBackColor
	public int mnColBack;
	public int mnColText;
	public int mnBackBlight;
	// the text color that DeviceInfoExEffect.init derives
	public float mfTextR, mfTextG, mfTextB;

	public boolean mbShowDeviceInfo, mbShowDateTime, mbShowCPUUsage, mbShowRAMUsage,
			mbShowStorageUsage, mbShowSDCardUsage, mbShowBattery, mbShowTilt, mbShowCompass;
	// seconds
	public int mnIntervalCPU, mnIntervalMemory, mnIntervalBattery;
	// 0: C, 1: F
	public int mnUnitOfTemp;
	// 1: the preset layout, which cannot be dragged
	public int mnArrangement;
	public boolean mbFixLayout;
	public boolean mbProvideBlankPage;

	public float mfDeviceInfoX, mfDeviceInfoY, mfDateTimeX, mfDateTimeY, mfCPUUsageX, mfCPUUsageY,
			mfRAMUsageX, mfRAMUsageY, mfStorageUsageX, mfStorageUsageY, mfSDCardUsageX,
			mfSDCardUsageY, mfBatteryX, mfBatteryY, mfTiltX, mfTiltY, mfCompassX, mfCompassY;
	public float mfDeviceInfoX_L, mfDeviceInfoY_L, mfDateTimeX_L, mfDateTimeY_L, mfCPUUsageX_L,
			mfCPUUsageY_L, mfRAMUsageX_L, mfRAMUsageY_L, mfStorageUsageX_L, mfStorageUsageY_L,
			mfSDCardUsageX_L, mfSDCardUsageY_L, mfBatteryX_L, mfBatteryY_L, mfTiltX_L, mfTiltY_L,
			mfCompassX_L, mfCompassY_L;

	// The frames, in DeviceInfoExEffect's order, and the preset layout, which is also their
	// default place: x and y of each frame's top-left corner in cells of the portrait grid
	// (0.011875 by 0.009117647) and of the landscape grid (the two swapped).
	private static final String[] FRAME_KEYS = { "DeviceInfoFrame", "DateTimeFrame", "CPUUsageFrame",
			"RAMUsageFrame", "StorageUsageFrame", "SDCardUsageFrame", "BatteryFrame", "TiltFrame",
			"CompassFrame" };
	private static final int[] PRESET = { -8, 21, -8, 13, -8, 5, -8, -2, -8, -6, -8, -10, 2, 5, 2, -2, 2, -8 };
	private static final int[] PRESET_L = { -19, 10, 1, 10, -19, 5, -19, 0, -19, -3, -19, -6, -5, 4, 3, 4, 10, 4 };
	private static final float GRID_A = 0.0950f / 8.0f, GRID_B = 0.009117647f;

	public SettingInfo(SharedPreferences pref) {
		mnBackColor = getInt(pref, "BackColor", "0");
		mnColText = Color.parseColor(pref.getString("TextColor", "#FFFFFF"));
		mnBackBlight = getInt(pref, "BackBlight", "100");
		mbShowDeviceInfo = pref.getBoolean("ShowDeviceInfo", true);
		mbShowDateTime = pref.getBoolean("ShowDateTime", true);
		mbShowCPUUsage = pref.getBoolean("ShowCPUUsage", true);
		mbShowRAMUsage = pref.getBoolean("ShowRAMUsage", true);
		mbShowStorageUsage = pref.getBoolean("ShowStorageUsage", true);
		mbShowSDCardUsage = pref.getBoolean("ShowSDCardUsage", true);
		mbShowBattery = pref.getBoolean("ShowBattery", true);
		mbShowTilt = pref.getBoolean("ShowTilt", true);
		mbShowCompass = pref.getBoolean("ShowCompass", true);
		mnIntervalCPU = getInt(pref, "IntervalCPU", "1");
		mnIntervalMemory = getInt(pref, "IntervalMemory", "5");
		mnIntervalBattery = getInt(pref, "IntervalBattery", "5");
		mnUnitOfTemp = getInt(pref, "UnitOfTemp", "0");
		mnArrangement = getInt(pref, "Arrangement", "0");
		mbFixLayout = pref.getBoolean("FixLayout", false);
		mbProvideBlankPage = pref.getBoolean("ProvideBlankPage", false);

		// portrait x and y of the nine frames, then landscape; the preset ignores the saved places
		float[] p = new float[36];
		for (int i = 0; i < 36; i++) {
			int n = i % 18;
			boolean bX = n % 2 == 0, bL = i >= 18;
			float def = (bL ? PRESET_L[n] : PRESET[n]) * (bX == bL ? GRID_B : GRID_A);
			String key = FRAME_KEYS[n / 2] + (bX ? "X" : "Y") + (bL ? "_L" : "");
			p[i] = mnArrangement == 1 ? def : pref.getFloat(key, def);
		}
		mfDeviceInfoX = p[0]; mfDeviceInfoY = p[1]; mfDateTimeX = p[2]; mfDateTimeY = p[3];
		mfCPUUsageX = p[4]; mfCPUUsageY = p[5]; mfRAMUsageX = p[6]; mfRAMUsageY = p[7];
		mfStorageUsageX = p[8]; mfStorageUsageY = p[9]; mfSDCardUsageX = p[10]; mfSDCardUsageY = p[11];
		mfBatteryX = p[12]; mfBatteryY = p[13]; mfTiltX = p[14]; mfTiltY = p[15];
		mfCompassX = p[16]; mfCompassY = p[17];
		mfDeviceInfoX_L = p[18]; mfDeviceInfoY_L = p[19]; mfDateTimeX_L = p[20]; mfDateTimeY_L = p[21];
		mfCPUUsageX_L = p[22]; mfCPUUsageY_L = p[23]; mfRAMUsageX_L = p[24]; mfRAMUsageY_L = p[25];
		mfStorageUsageX_L = p[26]; mfStorageUsageY_L = p[27]; mfSDCardUsageX_L = p[28];
		mfSDCardUsageY_L = p[29]; mfBatteryX_L = p[30]; mfBatteryY_L = p[31]; mfTiltX_L = p[32];
		mfTiltY_L = p[33]; mfCompassX_L = p[34]; mfCompassY_L = p[35];
	}

	// a list preference's value
	private static int getInt(SharedPreferences pref, String key, String def) {
		return Integer.parseInt(pref.getString(key, def));
	}
}
