/*
 * Drives DeviceInfoExEffect directly on GL10Stub's recording GL10. Each frame's content is read
 * back as the glyph models drawn inside it, through Screen.text. The tests check what each of the
 * nine frames shows, then touch selection, grid-snapped dragging, saving to SharedPreferences and
 * the preset layout. Each test calls start first; it builds the effect, gives it a surface and
 * fetches its frame list. draw then renders once with the static tick flag set as asked. Readings
 * come from static SystemInfo fields set before start or draw, and those fields keep their values
 * from one test to the next.
 */
package jp.norrilor.kurousa.android.livewallpaper.DeviceInfoEx;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Robolectric supplies the Build fields, StatFs, Environment and default SharedPreferences that
 * the effect reads.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoExEffectTest {
	// the portrait grid
	static final float GX = 0.0950f / 8.0f, GY = 0.009117647f;
	private SharedPreferences pref;
	/**
	 * draw clears only the drawn list, so the calls list grows for the whole test and contains
	 * checks see every call since construction.
	 */
	private final GL10Stub stub = new GL10Stub();
	private DeviceInfoExEffect effect;
	private List<DrawFrame> frames;

	@Before
	public void setUp() {
		pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// The dragging flag is static, so it is reset here to start each test with no drag in
		// progress.
		SystemInfo.mbDragging = false;
	}

	private void start(int w, int h) throws Exception {
		effect = new DeviceInfoExEffect();
		effect.init(new DataManager3D(), new SettingInfo(pref), pref);
		effect.onSurfaceChanged(stub.gl, w, h);
		// These are the effect's own mLstFrames, fetched by reflection, so later asserts see
		// positions change as touches move frames; the index order is the order of the titles
		// checked in drawsEveryFrameOverTheSky.
		frames = Screen.frames(effect);
	}

	private void draw(boolean bTick) {
		stub.drawn.clear();
		// bSecChanged is static and read during draw; true marks a new second, the tick that the
		// interval-driven readings count.
		SystemInfo.bSecChanged = bTick;
		effect.draw(stub.gl, 0.5f, 480, 800, new SystemInfo());
	}

	private String text(int i) {
		return Screen.text(stub, frames.get(i));
	}

	private GL10Stub.Drawn find(int id) {
		return stub.drawn.stream().filter(d -> d.id == id).findFirst().orElse(null);
	}

	// a touch on the 480 x 800 screen where onTouchEvent maps it to the frame-space point (x, y)
	private void touch(int action, float x, float y) {
		// 240 and 400 are the middle of 480 x 800, and one frame-space unit spans 2400 px across
		// and 2080 px down with y flipped; for example, x = 0.01, y = 0.05 lands at pixel (264,
		// 296).
		MotionEvent e = MotionEvent.obtain(0, 0, action, 240 + x * 2400, 400 - y * 2080, 0);
		effect.onTouchEvent(e, 480, 800, 0.5f, pref);
		e.recycle();
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private void drag(float x, float y, float toX, float toY) {
		// A press, one MOVE straight to the target, then a release there.
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, toX, toY);
		touch(MotionEvent.ACTION_UP, toX, toY);
	}

	@Test
	public void drawsEveryFrameOverTheSky() throws Exception {
		start(480, 800);
		draw(true);
		assertTrue(stub.calls.contains("glShadeModel[" + GL10.GL_SMOOTH + "]"));
		// The first model drawn, before any frame's glyphs, must be id 1 drawn at alpha 0.45.
		assertEquals(1, stub.drawn.get(0).id);
		assertEquals(0.45f, stub.drawn.get(0).color[3], 1e-6);
		String[] titles = { "DEVICEINFO", "DATETIME", "CPUUSAGE", "RAMUSAGE", "STORAGEUSAGE",
				"SD-CARDUSAGE", "BATTERY", "TILT", "COMPASS" };
		// Each frame's text begins with its title row, set off from the readings by '|'.
		for (int i = 0; i < 9; i++)
			assertTrue(text(i), text(i).startsWith(titles[i] + "|"));
	}

	@Test
	public void deviceInfoShowsModelAndVersion() throws Exception {
		start(480, 800);
		draw(false);
		assertEquals("DEVICEINFO|MODEL" + Build.MODEL.toUpperCase() + "|ANDROID" + Build.VERSION.RELEASE, text(0));
	}

	@Test
	public void theClockShowsTheDateAndTimeAndFollowsTheSecond() throws Exception {
		start(480, 800);
		long t;
		// Repeats until t and the draw fall in the same wall-clock second, so the string formatted
		// from t is the one drawn.
		do {
			t = System.currentTimeMillis();
			draw(false);
		} while (t / 1000 != System.currentTimeMillis() / 1000);
		String shown = text(1);
		assertEquals(new SimpleDateFormat("'DATETIME|'yyyy.MM.dd|HH:mm:ss").format(t), shown);
		// Sleeps to the next second boundary; the clock must change even though draw(false) leaves
		// the tick flag off.
		Thread.sleep(1000 - t % 1000);
		draw(false);
		assertNotEquals(shown, text(1));
	}

	@Test
	public void cpuUsageIsTheBusyShareOfProcStat() throws Exception {
		// The first line of /proc/stat is the all-CPU total; fields 1, 2, 3, 5, 6 and 7 (user,
		// nice, system, iowait, irq, softirq) count as busy and field 4 (idle) as idle, so 600
		// busy and 400 idle gives 60%, allowed off by 1 because the counters move.
		String[] t = Files.readAllLines(Paths.get("/proc/stat")).get(0).split(" +");
		long busy = 0;
		for (int i : new int[] { 1, 2, 3, 5, 6, 7 })
			busy += Long.parseLong(t[i]);
		start(480, 800);
		draw(true);
		assertEquals(busy * 100 / (busy + Long.parseLong(t[4])), Screen.level(text(2)), 1);
	}

	@Test
	public void ramUsageIsReadFromProcMeminfo() throws Exception {
		Map<String, Long> kb = new HashMap<>();
		for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
			// Splits "MemTotal:   2048 kB" into MemTotal, 2048 and kB, so p[1] is the size in kB.
			String[] p = line.split(":?\\s+");
			kb.put(p[0], Long.parseLong(p[1]));
		}
		// Free, buffers and cached memory count as available; readAvailMem gets 10% slack and the
		// shown level 2 points, because memory moves between reads.
		long avail = kb.get("MemFree") + kb.get("Buffers") + kb.get("Cached");
		assertEquals(kb.get("MemTotal") * 1024, DeviceInfoExEffect.readTotalMem());
		assertEquals(avail * 1024, DeviceInfoExEffect.readAvailMem(), avail * 1024 / 10);
		start(480, 800);
		draw(true);
		assertEquals(100 - avail * 100 / kb.get("MemTotal"), Screen.level(text(3)), 2);
	}

	@Test
	public void storageUsageComesFromStatFsOfTheDataDirectory() throws Exception {
		// 1000 blocks with 700 free leaves 300 of 1000 used, which is 30%.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 700, 700);
		start(480, 800);
		draw(true);
		assertEquals("STORAGEUSAGE|30%|USAGE1.2MBFREE2.8MB|TOTAL4.0MB", text(4));
		// the bar of 30 to 34 %
		assertNotNull(find(105));
	}

	@Test
	public void sdCardUsageComesFromStatFsOfTheExternalStorage() throws Exception {
		pref.edit().putString("IntervalMemory", "1").commit();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 2000 blocks with 500 free leaves 1500 used, which is 75%.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 500, 500);
		start(480, 800);
		draw(true);
		assertEquals("SD-CARDUSAGE|75%|USAGE6.0MBFREE2.0MB|TOTAL8.0MB", text(5));
		// unmounted, the sizes read -1, which leaves zero use
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		draw(true);
		assertEquals("SD-CARDUSAGE|00%|USAGE0.0KBFREE1.0KB|TOTAL1.0KB", text(5));
	}

	@Test
	public void batteryShowsLevelTemperatureVoltageAndTheChargingBlink() throws Exception {
		pref.edit().putString("IntervalBattery", "1").commit();
		SystemInfo.level = 85;
		// The temperature is in tenths of a degree and the voltage in millivolts: 305 shows as
		// 30.5C and 4200 as 4.20V.
		SystemInfo.temperature = 305;
		SystemInfo.voltage = 4200;
		SystemInfo.status = BatteryManager.BATTERY_STATUS_CHARGING;
		start(480, 800);
		draw(true);
		assertEquals("BATTERY|85%!|30.5C|4.20V", text(6));
		// While the battery is charging, '!' follows the level on this tick and is gone two ticks
		// later.
		draw(true);
		draw(true);
		assertEquals("BATTERY|85%|30.5C|4.20V", text(6));
		// The unit is applied to a new effect built by start; 30.5 x 9 / 5 + 32 = 86.9F.
		pref.edit().putString("UnitOfTemp", "1").commit();
		start(480, 800);
		draw(true);
		assertEquals("BATTERY|85%!|86.9F|4.20V", text(6));
	}

	@Test
	public void tiltShowsTheAccelerometerAndTurnsTheDeviceImage() throws Exception {
		SystemInfo.tilt_enable = true;
		// Values are in g: 0.5, -0.25 and 0.75 print as X0.50, Y with a minus mark and 0.25, and
		// Z0.75.
		SystemInfo.ax = 0.5f;
		SystemInfo.ay = -0.25f;
		SystemInfo.az = 0.75f;
		start(480, 800);
		draw(false);
		DrawFrame tilt = frames.get(7);
		assertEquals("TILT|X0.50|Y-0.25|Z0.75", text(7));
		// Model 81 sits at the middle of the tilt frame and is turned by glRotatef about x and
		// about z.
		assertEquals(tilt.fx + tilt.fw / 2, find(81).x, 1e-6);
		assertEquals(tilt.fy - tilt.fh / 2, find(81).y, 1e-6);
		assertTrue(stub.calls.contains("glRotatef[2.5, 1.0, 0.0, 0.0]"));
		assertTrue(stub.calls.contains("glRotatef[4.5, 0.0, 0.0, 1.0]"));
		// Model 74 is drawn at x equal to 3.5 times the frame centre's x, at a depth other than
		// the text's.
		assertEquals((tilt.fx + tilt.fw / 2) * 3.5f, find(74).x, 1e-6);
		SystemInfo.tilt_enable = false;
		draw(false);
		assertEquals("TILT|NOSENSOR", text(7));
	}

	@Test
	public void compassShowsTheHeadingAndTurnsTheNeedle() throws Exception {
		// The heading is shown without its fraction (123.5 as 123°), while the needle, model 76,
		// turns by the full 123.5 about z.
		SystemInfo.magnetic_degree = 123.5f;
		start(480, 800);
		draw(false);
		DrawFrame compass = frames.get(8);
		assertEquals("COMPASS|123°", text(8));
		assertEquals(compass.fx + compass.fw / 2, find(76).x, 1e-6);
		assertEquals(compass.fy - compass.fh / 1.8f, find(76).y, 1e-6);
		assertTrue(stub.calls.contains("glRotatef[123.5, 0.0, 0.0, 1.0]"));
	}

	@Test
	public void aFrameIsSelectedDraggedOnTheGridSavedOrSentBack() throws Exception {
		start(480, 800);
		DrawFrame storage = frames.get(4);
		// A point just inside the storage frame's top-left corner.
		float x = storage.fx + 0.01f, y = storage.fy - 0.01f;
		tap(x, y);
		assertTrue(storage.getSelect());
		draw(false);
		// Only once the frame is selected does a draw add model 82.
		assertNotNull(find(82));
		// Moves 0.4 columns right and 9.7 rows down; snapping keeps the column and puts the frame
		// at -8 GX, -16 GY, which is saved only under the portrait key because the surface is 480
		// x 800.
		drag(x, y, x + 0.4f * GX, y - 9.7f * GY);
		assertEquals(-8 * GX, storage.fx, 1e-6);
		assertEquals(-16 * GY, storage.fy, 1e-6);
		assertEquals(-16 * GY, pref.getFloat("StorageUsageFrameY", 0), 1e-6);
		assertFalse(pref.contains("StorageUsageFrameY_L"));
		// dropped onto the SD card frame, it goes back
		y = storage.fy - 0.01f;
		tap(x, y);
		drag(x, y, x, y + 5 * GY);
		assertEquals(-16 * GY, storage.fy, 1e-6);
	}

	@Test
	public void thePresetAndAFixedLayoutRefuseDragging() throws Exception {
		// Arrangement 1 is the preset, and Arrangement 0 with FixLayout set also stops a tap from
		// selecting; start follows each change to build a new effect from the preferences.
		pref.edit().putString("Arrangement", "1").commit();
		start(480, 800);
		tap(frames.get(4).fx + 0.01f, frames.get(4).fy - 0.01f);
		assertFalse(frames.get(4).getSelect());
		pref.edit().putString("Arrangement", "0").putBoolean("FixLayout", true).commit();
		start(480, 800);
		tap(frames.get(4).fx + 0.01f, frames.get(4).fy - 0.01f);
		assertFalse(frames.get(4).getSelect());
	}

	@Test
	public void thePresetIsWrittenAndPlacesEveryFrameOnTheScreenApart() throws Exception {
		// The stale TiltFrameX of 0.05 is replaced at start by the preset's 2 GX, and the
		// landscape keys are written as well: TiltFrameY_L becomes 4 GX.
		pref.edit().putString("Arrangement", "1").putFloat("TiltFrameX", 0.05f).commit();
		start(480, 800);
		assertEquals(2 * GX, pref.getFloat("TiltFrameX", 0), 1e-6);
		assertEquals(4 * GX, pref.getFloat("TiltFrameY_L", 0), 1e-6);
		for (int[] wh : new int[][] { { 480, 800 }, { 800, 480 } }) {
			effect.onSurfaceChanged(stub.gl, wh[0], wh[1]);
			// sx and sy are the screen's half-width and half-height in frame space: 240 / 2400 =
			// 1/10 and 400 / 2080 = 1/5.2 in portrait, and 1/5.5 and 1/8.26 in landscape.
			float sx = wh[0] < wh[1] ? 1 / 10f : 1 / 5.5f, sy = wh[0] < wh[1] ? 1 / 5.2f : 1 / 8.26f;
			for (DrawFrame a : frames) {
				// Each frame must lie inside the screen and be strictly apart from every other
				// frame on x or on y.
				assertTrue(a.fx >= -sx && a.fx + a.fw <= sx && a.fy <= sy && a.fy - a.fh >= -sy);
				for (DrawFrame b : frames)
					assertTrue(a == b || a.fx > b.fx + b.fw || b.fx > a.fx + a.fw || a.fy - a.fh > b.fy
							|| b.fy - b.fh > a.fy);
			}
		}
	}
}
