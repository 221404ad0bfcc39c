package jp.norrilor.kurousa.android.livewallpaper.DeviceInfoEx;

/**
 * The readings shared by the wallpaper's engine, renderer and effect. Memory sizes are in kB, the
 * RAM fields in bytes; the battery fields are as ACTION_BATTERY_CHANGED gives them (level in %,
 * temperature in tenths of a degree C, voltage in mV); ax, ay and az are in g.
 */
public class SystemInfo {
	public static long mMemoryTotal, mMemoryUsed, mMemoryTotalEx, mMemoryUsedEx;
	public static long mRAMTotal, mRAMFree, mRAMBuffers, mRAMCached;

	public static boolean mbDragging;
	// true on the first frame of each new clock second
	public static boolean bSecChanged;
	public static boolean tilt_enable;

	public static int status, level, temperature, voltage;
	public static float ax, ay, az;
	// the heading, 0 to 360 degrees
	public static float magnetic_degree;
}
