/*
 * Runs the whole wallpaper under Robolectric the way a host would, with DeviceInfoExService's
 * engine driving DeviceInfoExEffect and GL10Stub recording the GL calls. It checks that battery
 * broadcasts, sensor events, the real second tick, rotations, home-screen offsets, raw pixel
 * touches, restarts and the settings screen all reach what is drawn. start walks a new engine
 * through onCreate, visibility, surface creation and the surface size, and it must come before
 * draw or any touch. project rebuilds pixels from the recorded glFrustumf and glTranslatef calls,
 * so those calls must have been made since the call list was last cleared.
 */
package jp.norrilor.kurousa.android.livewallpaper.DeviceInfoEx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoExServiceTest {
	static final float GX = DeviceInfoExEffectTest.GX, GY = DeviceInfoExEffectTest.GY;
	private final Application app = RuntimeEnvironment.getApplication();
	private final GL10Stub stub = new GL10Stub();
	private SharedPreferences pref;
	private DeviceInfoExService.DeviceInfoExEngine engine;

	@Before
	public void setUp() {
		pref = PreferenceManager.getDefaultSharedPreferences(app);
		// The dragging flag is static, so it is reset here to start each test with no drag in
		// progress.
		SystemInfo.mbDragging = false;
	}

	// starts the wallpaper as the host does, up to its surface of w x h
	private void start(int w, int h) {
		DeviceInfoExService service = Robolectric.setupService(DeviceInfoExService.class);
		engine = (DeviceInfoExService.DeviceInfoExEngine) service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onVisibilityChanged(true);
		engine.onSurfaceCreated(stub.gl, null);
		// The surface size arrives last, after creation and visibility, as the host orders them.
		engine.onSurfaceChanged(stub.gl, w, h);
	}

	private void draw() {
		stub.drawn.clear();
		engine.onDrawFrame(stub.gl);
	}

	private DrawFrame frame(int i) throws Exception {
		// Frames are fetched on every call, because a new start gives mEffect a new frame list.
		return Screen.frames(engine.mEffect).get(i);
	}

	private String text(int i) throws Exception {
		return Screen.text(stub, frame(i));
	}

	private void touch(int action, float px, float py) {
		// x and y here are raw screen pixels, unlike the frame-space points of the effect test.
		MotionEvent e = MotionEvent.obtain(0, 0, action, px, py, 0);
		engine.onTouchEvent(e);
		e.recycle();
	}

	private void tap(float px, float py) {
		touch(MotionEvent.ACTION_DOWN, px, py);
		touch(MotionEvent.ACTION_UP, px, py);
	}

	// the arguments of the first call to name since the stand-in's calls were cleared
	private float[] args(String name) {
		// Throws if no call of that name was recorded; the text is name[a, b, c] as
		// Arrays.toString writes it, so the brackets are cut and the values split at ", ".
		String call = stub.calls.stream().filter(c -> c.startsWith(name + "[")).findFirst().get();
		String[] a = call.substring(name.length() + 1, call.length() - 1).split(", ");
		float[] f = new float[a.length];
		for (int i = 0; i < a.length; i++)
			f[i] = Float.parseFloat(a[i]);
		return f;
	}

	// the pixel where the recorded projection puts the point (x, y, z) on a w x h screen
	private float[] project(float x, float y, float z, int w, int h) {
		// f holds left, right, bottom, top, near and far, and d is the eye-to-point distance, the
		// camera's pull-back minus z; only right, top and near are used, so for example x = right
		// * d / near maps to pixel w, the right edge.
		float[] f = args("glFrustumf");
		float d = -args("glTranslatef")[2] - z;
		return new float[] { w / 2f * (1 + x * f[4] / d / f[1]), h / 2f * (1 - y * f[4] / d / f[3]) };
	}

	@Test
	public void batteryTiltAndCompassReadingsReachTheirFrames() throws Exception {
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		sensors.addSensor(acc);
		sensors.addSensor(mag);
		start(480, 800);
		// A level of 40 on a scale of 50 is 80%, 250 tenths of a degree is 25.0C and 3900 mV is
		// 3.90V.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40)
				.putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_TEMPERATURE, 250)
				.putExtra(BatteryManager.EXTRA_VOLTAGE, 3900));
		// The broadcast is delivered to the receiver only once the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		// Gravity straight along z reads as 1 g on Z and 0 on X and Y.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
				.setValues(new float[] { 0, 0, SensorManager.GRAVITY_EARTH }).build());
		// the field points to the device's left: its top faces east
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mag)
				.setValues(new float[] { -30, 0, -40 }).build());
		draw();
		assertEquals("BATTERY|80%|25.0C|3.90V", text(6));
		assertEquals("TILT|X0.00|Y0.00|Z1.00", text(7));
		assertEquals("COMPASS|90°", text(8));
		engine.onVisibilityChanged(false);
		// Going invisible unregisters the engine as a sensor listener.
		assertFalse(sensors.hasListener(engine));
	}

	@Test
	public void theSecondTickDrivesTheBatteryAndMemoryIntervals() throws Exception {
		// With 2-second intervals, the readings taken at the first draw stay on screen after the
		// values change, until two ticks have passed.
		pref.edit().putString("IntervalBattery", "2").putString("IntervalMemory", "2").commit();
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 700, 700);
		SystemInfo.level = 10;
		start(480, 800);
		draw();
		SystemInfo.level = 20;
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
		draw();
		assertEquals(10, Screen.level(text(6)));
		assertEquals(30, Screen.level(text(4)));
		for (int tick = 0; tick < 2; tick++) {
			// 1001 - ms % 1000 sleeps to 1 ms past the next second, so each draw falls in a new
			// second.
			Thread.sleep(1001 - System.currentTimeMillis() % 1000);
			draw();
		}
		assertEquals(20, Screen.level(text(6)));
		assertEquals(50, Screen.level(text(4)));
	}

	@Test
	public void aRotationSwitchesPlacesAndSizesAndTapsHitWhatIsDrawn() throws Exception {
		// Separate portrait and landscape x positions are stored, and each orientation must use
		// its own.
		pref.edit().putFloat("CPUUsageFrameX", -0.05f).putFloat("CPUUsageFrameX_L", 0.1f).commit();
		start(480, 800);
		for (int[] wh : new int[][] { { 480, 800 }, { 800, 480 } }) {
			stub.calls.clear();
			engine.onSurfaceChanged(stub.gl, wh[0], wh[1]);
			draw();
			DrawFrame cpu = frame(2);
			boolean bPortrait = wh[0] < wh[1];
			assertEquals(bPortrait ? -0.05f : 0.1f, cpu.fx, 1e-6);
			// The width is 10 portrait columns, or 14 GY rows in landscape, less 0.002.
			assertEquals(bPortrait ? 10 * GX - 0.002f : 14 * GY - 0.002f, cpu.fw, 1e-6);
			// the projection draws the frame's top-left corner where a tap finds it, and the tilt
			// grid (z = 10) over the middle of its frame (z = 15)
			float[] p = project(cpu.fx + 0.001f, cpu.fy - 0.001f, 15, wh[0], wh[1]);
			// The corner is pulled in by 0.001 so the tap lands inside the frame.
			tap(p[0], p[1]);
			assertTrue(cpu.getSelect());
			GL10Stub.Drawn grid = stub.drawn.stream().filter(g -> g.id == 74).findFirst().get();
			DrawFrame tilt = frame(7);
			assertArrayEquals(project(tilt.fx + tilt.fw / 2, tilt.fy - tilt.fh / 2, 15, wh[0], wh[1]),
					project(grid.x, grid.y, 10, wh[0], wh[1]), 1);
			// Deselecting here makes the next orientation's tap the one that selects.
			cpu.setSelect(false);
		}
	}

	@Test
	public void withTheBlankPageTheFramesScrollWithTheHomeScreen() throws Exception {
		pref.edit().putBoolean("ProvideBlankPage", true).commit();
		start(480, 800);
		// An xOffset of 0 with a step of 0.25 shifts the frames right by 0.4, and an xOffset of 1
		// shifts them left by 0.4, which is 0.8 less.
		engine.onOffsetsChanged(0, 0, 0.25f, 0, 0, 0);
		draw();
		// The second model drawn is compared with frame 0's fx.
		float x0 = stub.drawn.get(1).x;
		assertEquals(frame(0).fx + 0.4f, x0, 1e-6);
		engine.onOffsetsChanged(1, 0, 0.25f, 0, 0, 0);
		draw();
		assertEquals(x0 - 0.8f, stub.drawn.get(1).x, 1e-6);
		// Turning the option off takes effect on the next draw, with no restart.
		pref.edit().putBoolean("ProvideBlankPage", false).commit();
		draw();
		assertEquals(frame(0).fx, stub.drawn.get(1).x, 1e-6);
	}

	@Test
	public void aDroppedFrameKeepsItsPlaceAfterARotationAndARestart() throws Exception {
		start(480, 800);
		draw();
		// the storage frame's inside, on the 480 x 800 screen, and 9.7 grid rows below it
		float px = 240 + (frame(4).fx + 0.01f) * 2400, py = 400 - (frame(4).fy - 0.01f) * 2080;
		// The tap selects the frame, and the press, move and release then drag it 9.7 rows down,
		// where it snaps to -16 GY.
		tap(px, py);
		touch(MotionEvent.ACTION_DOWN, px, py);
		touch(MotionEvent.ACTION_MOVE, px, py + 9.7f * GY * 2080);
		touch(MotionEvent.ACTION_UP, px, py + 9.7f * GY * 2080);
		draw();
		assertEquals(-16 * GY, frame(4).fy, 1e-6);
		// Turning to landscape and back must bring back the portrait place from its own key.
		engine.onSurfaceChanged(stub.gl, 800, 480);
		engine.onSurfaceChanged(stub.gl, 480, 800);
		assertEquals(-16 * GY, frame(4).fy, 1e-6);
		// onDestroy and then start build a new effect, so -16 GY must come back from the
		// preferences.
		engine.onDestroy();
		start(480, 800);
		assertEquals(-16 * GY, frame(4).fy, 1e-6);
	}

	@Test
	public void theSettingsScreenHoldsEveryChoiceAndTheWallpaperFollowsIt() throws Exception {
		start(480, 800);
		// Every listed key must be present on the settings screen.
		PreferenceActivity settings = Robolectric.setupActivity(DeviceInfoExSettings.class);
		for (String key : Arrays.asList("BackColor", "TextColor", "BackBlight", "ShowDeviceInfo", "ShowDateTime",
				"ShowCPUUsage", "ShowRAMUsage", "ShowStorageUsage", "ShowSDCardUsage", "ShowBattery", "ShowTilt",
				"ShowCompass", "IntervalCPU", "IntervalMemory", "IntervalBattery", "UnitOfTemp", "Arrangement",
				"FixLayout", "ProvideBlankPage"))
			assertNotNull(key, settings.findPreference(key));
		((ListPreference) settings.findPreference("BackColor")).setValue("1");
		((CheckBoxPreference) settings.findPreference("ShowTilt")).setChecked(false);
		// The next draw picks up the screen's changes: BackColor 1 clears to (175, 32, 32), and
		// with ShowTilt off no glyphs are drawn in the tilt frame's area.
		draw();
		assertArrayEquals(new float[] { 175 / 255f, 32 / 255f, 32 / 255f, 1 }, stub.clearColor, 1e-6f);
		assertEquals("", text(7));
	}
}
