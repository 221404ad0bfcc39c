/*
 * The engine is the GLSurfaceView renderer and the sensor, battery and preference listener at
 * once. onCreate sets up the view and the listeners, and visibility turns them on and off.
 * onSurfaceCreated must run before any draw or touch, because it builds the models and loads
 * SettingInfo. A preference change only sets a flag, and the next onDrawFrame reloads on the
 * render thread.
 */
package jp.norrilor.kurousa.android.livewallpaper.DeviceInfoEx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The live wallpaper. Its engine draws DeviceInfoExEffect through a GLSurfaceView on the engine's
 * surface, hands it the home screen's offset and the touches, and while visible keeps SystemInfo
 * filled from the battery broadcast and the sensors. A changed preference reloads the settings.
 */
public class DeviceInfoExService extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new DeviceInfoExEngine();
	}

	class DeviceInfoExEngine extends Engine implements GLSurfaceView.Renderer, SensorEventListener,
			SharedPreferences.OnSharedPreferenceChangeListener {
		/**
		 * The effect is package-visible so callers can reach its frames. Readings live in
		 * SystemInfo's static fields, and mSi is only passed through to draw.
		 */
		final DeviceInfoExEffect mEffect = new DeviceInfoExEffect();
		private final SystemInfo mSi = new SystemInfo();
		private SharedPreferences mPref;
		private SensorManager mSensorManager;
		private GLView mGLView;
		private DataManager3D mDataManager3D;
		private SettingInfo mSettingInfo;
		/**
		 * onSharedPreferenceChanged writes this flag, and onDrawFrame reads it on GLSurfaceView's
		 * render thread.
		 */
		private volatile boolean mbReload;
		/**
		 * Tracks registration, so a repeated visibility value does not register or unregister
		 * twice.
		 */
		private boolean mbListening;
		private float mXOffset;
		private int mW, mH;
		private long mLastSec;
		private float[] mGravity, mGeomagnetic;
		private final float[] mRotation = new float[9], mOrientation = new float[3];

		private final BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Integer percent of scale. For example, level 38 of 50 gives 76.
				SystemInfo.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
						/ intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				SystemInfo.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
				SystemInfo.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
				SystemInfo.voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
			}
		};

		// draws on the engine's surface
		class GLView extends GLSurfaceView {
			GLView() {
				super(DeviceInfoExService.this);
			}

			/**
			 * GLSurfaceView then renders into the wallpaper's surface instead of one of its own.
			 */
			@Override
			public SurfaceHolder getHolder() {
				return getSurfaceHolder();
			}

			void destroy() {
				onDetachedFromWindow();
			}
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			mPref = PreferenceManager.getDefaultSharedPreferences(DeviceInfoExService.this);
			mPref.registerOnSharedPreferenceChangeListener(this);
			mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			mGLView = new GLView();
			mGLView.setRenderer(this);
			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			// Unregisters first if still visible. The guard makes this do nothing when already
			// hidden.
			onVisibilityChanged(false);
			mPref.unregisterOnSharedPreferenceChangeListener(this);
			mGLView.destroy();
			super.onDestroy();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible == mbListening)
				return;
			mbListening = visible;
			if (visible) {
				registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
				// tilt_enable records whether the accelerometer could be registered.
				SystemInfo.tilt_enable = mSensorManager.registerListener(this,
						mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
				mSensorManager.registerListener(this,
						mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
				// Resumes and pauses rendering together with the listeners.
				mGLView.onResume();
			} else {
				unregisterReceiver(mBatteryReceiver);
				mSensorManager.unregisterListener(this);
				mGLView.onPause();
			}
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
				int xPixelOffset, int yPixelOffset) {
			// Only the horizontal page offset is used, by touches and by drawing.
			mXOffset = xOffset;
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			// the effect takes touches once the surface has set it up
			if (mSettingInfo != null)
				mEffect.onTouchEvent(event, mW, mH, mXOffset, mPref);
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
			// The reload is left to the render thread, which owns the GL state.
			mbReload = true;
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				// Copies are kept because the heading needs the latest values of both sensors.
				mGravity = event.values.clone();
				// Converts m/s² to g, so 9.81 becomes about 1.0.
				SystemInfo.ax = event.values[0] / SensorManager.GRAVITY_EARTH;
				SystemInfo.ay = event.values[1] / SensorManager.GRAVITY_EARTH;
				SystemInfo.az = event.values[2] / SensorManager.GRAVITY_EARTH;
			} else {
				mGeomagnetic = event.values.clone();
			}
			// The heading is computed only once both readings exist and getRotationMatrix
			// succeeds.
			if (mGravity != null && mGeomagnetic != null
					&& SensorManager.getRotationMatrix(mRotation, null, mGravity, mGeomagnetic)) {
				SensorManager.getOrientation(mRotation, mOrientation);
				// getOrientation gives an azimuth of -π..π. Adding 360 and taking the remainder
				// maps -90 degrees to 270.
				SystemInfo.magnetic_degree = (float) ((Math.toDegrees(mOrientation[0]) + 360) % 360);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			mDataManager3D = new DataManager3D();
			load();
		}

		private void load() {
			// Fresh settings on each call, after which the effect is set up again from them.
			mSettingInfo = new SettingInfo(mPref);
			mEffect.init(mDataManager3D, mSettingInfo, mPref);
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int w, int h) {
			mW = w;
			mH = h;
			gl.glViewport(0, 0, w, h);
			// The inverse of onTouchEvent's mapping: at z = 15 the screen spans x ±1/10 and y ±1/5.2
			// in portrait, x ±1/5.5 and y ±1/8.26 in landscape, seen from d above it (z = 17 and
			// 16.39), as draw's scales for z = 10 and 9 imply.
			boolean bPortrait = w < h;
			// d is the eye's distance above z = 15. A near-plane half-width of hx scales by d at
			// that plane. For example, portrait gives hx = 0.1 / 2 = 0.05, so the plane spans
			// ±0.1.
			float d = bPortrait ? 2 : 1.39f;
			float hx = (bPortrait ? 1 / 10f : 1 / 5.5f) / d, hy = (bPortrait ? 1 / 5.2f : 1 / 8.26f) / d;
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			gl.glFrustumf(-hx, hx, -hy, hy, 1, 100);
			gl.glTranslatef(0, 0, -15 - d);
			mEffect.onSurfaceChanged(gl, w, h);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			// After a reload the layout is redone at the last size that onSurfaceChanged stored.
			if (mbReload) {
				mbReload = false;
				load();
				mEffect.onSurfaceChanged(gl, mW, mH);
			}
			int c = mSettingInfo.mnColBack;
			// Each 0-255 channel is scaled to 0-1. For example, 0x40 becomes 64/255 ≈ 0.251.
			gl.glClearColor(Color.red(c) / 255f, Color.green(c) / 255f, Color.blue(c) / 255f, 1);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			long sec = System.currentTimeMillis() / 1000;
			// mLastSec starts at 0, so the first frame always counts as a new second.
			SystemInfo.bSecChanged = sec != mLastSec;
			mLastSec = sec;
			mEffect.draw(gl, mXOffset, mW, mH, mSi);
		}
	}
}
