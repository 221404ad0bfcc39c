/*
 * Drives the wallpaper without a device. Readings reach SystemInfo's static fields through the
 * engine's battery receiver and sensor listener, and are printed straight from those fields. The
 * renderer callbacks are called by hand in the order surface created, changed, then frames,
 * because onDrawFrame reads the settings that onSurfaceCreated loads. The drag goes through
 * onTouchEvent, and its result is read back from the default SharedPreferences.
 */
package jp.norrilor.kurousa.android.livewallpaper.DeviceInfoEx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * The start: does the host's part under Robolectric and no more. It starts the wallpaper's service,
 * makes its engine visible, sends a battery broadcast and sensor values, calls the engine's own
 * renderer with the GL10 stand-in at a portrait and then a landscape size, drags a frame with
 * touch events, and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
		// The sensors are added before the engine becomes visible, because onVisibilityChanged
		// looks them up with getDefaultSensor when it registers.
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		sensors.addSensor(acc);
		sensors.addSensor(mag);

		DeviceInfoExService service = Robolectric.setupService(DeviceInfoExService.class);
		DeviceInfoExService.DeviceInfoExEngine engine = (DeviceInfoExService.DeviceInfoExEngine) service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		// Registers the battery receiver and the sensor listener, so it must come before the
		// broadcast and the events below.
		engine.onVisibilityChanged(true);
		// Level 76 of scale 100 gives 76 %, and 312 tenths of a degree prints as 31.2 C.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 76)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312)
				.putExtra(BatteryManager.EXTRA_VOLTAGE, 4105)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
		// Runs the queued broadcast, so the receiver has filled SystemInfo before the print.
		shadowOf(Looper.getMainLooper()).idle();
		// Divided by GRAVITY_EARTH, 1.2, 3.4 and 8.9 m/s² print as 0.12, 0.35 and 0.91 g.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
				.setValues(new float[] { 1.2f, 3.4f, 8.9f }).build());
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mag)
				.setValues(new float[] { 20, -15, -40 }).build());
		System.out.printf("readings: battery %d%% %.1f C %d mV status %d; tilt %.2f %.2f %.2f g; heading %.1f%n",
				SystemInfo.level, SystemInfo.temperature / 10f, SystemInfo.voltage, SystemInfo.status,
				SystemInfo.ax, SystemInfo.ay, SystemInfo.az, SystemInfo.magnetic_degree);

		GL10Stub stub = new GL10Stub();
		engine.onSurfaceCreated(stub.gl, null);
		for (int[] wh : new int[][] { { 480, 800 }, { 800, 480 } }) {
			engine.onSurfaceChanged(stub.gl, wh[0], wh[1]);
			// Clearing before each frame leaves only the third frame's models in drawn.
			for (int i = 0; i < 3; i++) {
				stub.drawn.clear();
				engine.onDrawFrame(stub.gl);
			}
			System.out.printf("%d x %d: %d models in the third frame, over %s%n", wh[0], wh[1], stub.drawn.size(),
					Arrays.toString(stub.clearColor));
			for (DrawFrame f : Screen.frames(engine.mEffect))
				System.out.printf("  %-18s at %7.4f %7.4f: %s%n", f.getClass().getSimpleName(), f.fx, f.fy,
						Screen.text(stub, f));
		}

		// select the storage frame, then drag it about ten grid rows down, on the portrait screen
		engine.onSurfaceChanged(stub.gl, 480, 800);
		DrawFrame storage = Screen.frames(engine.mEffect).get(4);
		// In portrait, x ±1/10 spans 480 px and y ±1/5.2 spans 800 px, so one unit is 2400 px
		// across and 2080 px down, with y flipped. The 0.01 steps just inside the corner. For
		// example, fx = -0.095 gives px = 240 - 0.085 * 2400 = 36.
		float px = 240 + (storage.fx + 0.01f) * 2400, py = 400 - (storage.fy - 0.01f) * 2080;
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// Events 0-2 are at py. The move and the last up are 184 px lower, which is 184 / 2080 ≈
		// 0.088 in frame units, about 9.7 rows of 0.009117647.
		for (int i = 0; i < actions.length; i++)
			engine.onTouchEvent(MotionEvent.obtain(0, 0, actions[i], px, i < 3 ? py : py + 184, 0));
		engine.onDrawFrame(stub.gl);
		// Reads the portrait keys because the drag ran at 480 x 800. It prints 0 when no position
		// was saved.
		System.out.printf("dropped: StorageUsageFrameX %.4f, StorageUsageFrameY %.4f%n",
				pref.getFloat("StorageUsageFrameX", 0), pref.getFloat("StorageUsageFrameY", 0));
		// Unregisters the receiver, the sensors and the preference listener, and ends the GL
		// view's rendering.
		engine.onDestroy();
	}
}
