/*
 * Builds and renders a live-wallpaper dashboard of nine movable panels with OpenGL ES 1.0, feeding
 * them CPU, memory, storage, battery, tilt and compass readings. init clones models from
 * DataManager3D into shared glyph lists and panel objects, all tinted with a color derived from
 * the chosen background; onSurfaceChanged then switches grid units, panel positions and sizes
 * between portrait and landscape. draw paints the backdrop, the selection rectangle, all nine
 * panels and the tilt and compass images on each call. On ticks flagged by SystemInfo.bSecChanged
 * it also refreshes readings from /proc/stat, /proc/meminfo and DeviceMemoryInfo at per-metric
 * intervals. onTouchEvent selects a panel on a tap, drags a selected panel in grid steps and keeps
 * the drop only if CheckPossibleToDrop finds no overlap; static SystemInfo fields carry sensor
 * input, memory figures and the mbDragging flag shared by touch handling and drawing.
 */
package jp.norrilor.kurousa.android.livewallpaper.DeviceInfoEx;

import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.BatteryManager;
import android.view.MotionEvent;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class DeviceInfoExEffect {

	private DeviceInfoExFrame mDevInfo;
	private ClockFrame mClock;
	private CpuFrame mCpu;
	private BatteryFrame mBattery;
	private MemoryFrame mRAM;
	private MemoryFrame mMemory;
	private MemoryFrame mSDCard;
	private TiltFrame mTilt;
	private CompassFrame mCompass;
	/**
	 * Images drawn by draw itself rather than by the frames: the grid and compass dial at depth 10
	 * with positions scaled by 3.5 or 4.6, the needle and device image at depth 15 inside their
	 * own pushed matrix.
	 */
	private Object3D mTiltGrid;
	private Object3D mCompassImage;
	private Object3D mCompassNeedle;
	private Object3D mDeviceImage;

	/**
	 * Counted once per tick of SystemInfo.bSecChanged; starting at 30 means the first tick raises
	 * them to 31, so any configured interval up to 31 updates on that very first tick.
	 */
	private int mnIntervalCntCPU;
	private int mnIntervalCntBattery;
	private int mnIntervalCntMemory;
	/**
	 * Counts battery updates while charging, giving the status sequence 1, 1, 0 and repeating (1
	 * and 2 give 1, 3 resets to 0 and gives 0).
	 */
	private int mStatusBlink;

	private Random mRnd = new Random();
	private Object3D mSky01;
	private Object3D mFrameIcon;
	/**
	 * Index 0-9 hold clones of models 6-15, index 10 the colon model 79 and index 11 model 72;
	 * frames look glyphs up by these positions.
	 */
	private ArrayList<Object3D> mLstNum;
	/**
	 * Index 0-25 hold models 18-43, then 26 model 58, 27 model 73, 28 mCursor, 29 model 80 and 30
	 * model 83.
	 */
	private ArrayList<Object3D> mLstAlphabet;
	/**
	 * Index 0 is mExclam, 1-10 and 12 are one shared model-80 object, 11 and 13 the same model-72
	 * object that sits at mLstNum index 11.
	 */
	private ArrayList<Object3D> mLstMark1;
	/**
	 * Twenty clones of models 100-119, passed only to the three MemoryFrame panels.
	 */
	private ArrayList<Object3D> mLstBars;
	private Object3D mColon;
	private Object3D mSelectRect;
	private Object3D mExclam;
	private Object3D mCursor;
	private Object3D mPercent;
	/**
	 * Incremented once per draw and wrapped to 0 once it passes 100000.
	 */
	private int mCounter;

	private SettingInfo mSettingInfo = null;
	private ActivityManager mActiveMan;
	/**
	 * Busy and idle jiffy totals from the previous /proc/stat read; getCpuLevel works on the
	 * difference from these, and init seeds them with 0 and 100.
	 */
	private long mPreCpuUse;
	private long mPreCpuIdle;
	/**
	 * Position in mLstFrames of the panel being dragged, valid only while SystemInfo.mbDragging is
	 * true.
	 */
	private int mnDraggingFrameIndex;

	/**
	 * Snap step for dragging; portrait uses 0.011875 by 0.009117647 and landscape swaps the two
	 * values.
	 */
	private float mfGridUnitX;
	private float mfGridUnitY;

	/**
	 * Panel position at drag start, restored when the drop is rejected.
	 */
	private float mfTouchX;
	private float mfTouchY;
	private float mfTouchDeltaX;
	private float mfTouchDeltaY;
	/**
	 * Last wallpaper scroll offset; draw keeps it unchanged while dragging so the page does not
	 * slide under the finger.
	 */
	private float mXOffset;
	private float mOffsetPos = 0;
	private float mWs_y;
	private float mRy;
	/**
	 * Index of an unselected panel pressed on ACTION_DOWN, or -1; ACTION_UP selects it only if the
	 * finger is still inside.
	 */
	private int mnTouchDown;

	private ArrayList<DrawFrame> mLstFrames = null;
	/**
	 * Set by onSurfaceChanged; picks grid units, scroll factors, touch scaling and which position
	 * set a dropped frame saves to.
	 */
	private boolean mbPortrait = true;
	private boolean mShowWatch;

	/**
	 * Must run before onSurfaceChanged, draw or onTouchEvent, since they dereference the objects
	 * and frames built here.
	 */
	public void init(DataManager3D dataManager3D, SettingInfo settingInfo,
			SharedPreferences pref) {
		mSettingInfo = settingInfo;

		mShowWatch = true;

		mRy = 3;
		mCounter = 0;
		mPreCpuUse = 0;
		mPreCpuIdle = 100;
		SystemInfo.mMemoryTotal = 1;
		mnDraggingFrameIndex = 0;
		mfGridUnitX = 0.0950f / 8.0f;
		mfGridUnitY = 0.009117647f;
		mnIntervalCntCPU = 30;
		mnIntervalCntBattery = 30;
		mnIntervalCntMemory = 30;

		mXOffset = 0;

		// An index outside 0-6 leaves the color at 0, so every background channel reads 0 and the
		// text color is used unchanged.
		int colBackColor = 0;
		switch (mSettingInfo.mnBackColor) {
		case 0: // ("Marine Blue"),
			colBackColor = Color.rgb(24, 104, 143);
			break;
		case 1: // ("Pilar Rose"),
			colBackColor = Color.rgb(175, 32, 32);
			break;
		case 2: // ("Caribbean Green"),
			colBackColor = Color.rgb(51, 153, 79);
			break;
		case 3: // ("Crimson Purple"),
			colBackColor = Color.rgb(177, 46, 138);
			break;
		case 4: // ("Manila Orange"),
			colBackColor = Color.rgb(185, 91, 40);
			break;
		case 5: // ("Onyx Grey"),
			colBackColor = Color.rgb(112, 112, 112);
			break;
		case 6: // ("Castaway Brown"),
			colBackColor = Color.rgb(116, 89, 63);
			break;
		default:
			break;
		}
		settingInfo.mnColBack = colBackColor;
		float sr = Color.red(settingInfo.mnColText);
		float sg = Color.green(settingInfo.mnColText);
		float sb = Color.blue(settingInfo.mnColText);

		// Each text channel is scaled by how much room the background leaves: text * (1 -
		// back/255) / 255. White text on Marine Blue gives red (255 - 24) / 255 = 0.906, green 151
		// / 255 = 0.592, blue 112 / 255 = 0.439.
		float tr = (sr - (sr * Color.red(colBackColor) / 255)) / 255.0f;
		float tg = (sg - (sg * Color.green(colBackColor) / 255)) / 255.0f;
		float tb = (sb - (sb * Color.blue(colBackColor) / 255)) / 255.0f;

		// With channels in 0..255 the result is already at least 0; these clamps keep the floor
		// explicit.
		if (tr < 0)
			tr = 0;
		if (tg < 0)
			tg = 0;
		if (tb < 0)
			tb = 0;

		settingInfo.mfTextR = tr;
		settingInfo.mfTextG = tg;
		settingInfo.mfTextB = tb;

		// Backdrop at depth -20, behind every other object; its alpha is mnBackBlight * 0.0045, so
		// 100 gives 0.45.
		mSky01 = new Object3D();
		mSky01.SetUseVertexBuffer(true);
		dataManager3D.GetObject3DClone(1, mSky01);
		mSky01.SetPos(0, 0, -20);
		mSky01.SetRotate(0, 0, 0);
		mSky01.SetScale(6.0f, 4.3f);
		mSky01.SetAlpha(mSettingInfo.mnBackBlight * 4.5f / 1000.0f);
		mSky01.SetInitMatrix(false);

		// One shared instance is handed to every frame's init.
		mFrameIcon = new Object3D();
		mFrameIcon.SetUseVertexBuffer(true);
		dataManager3D.GetObject3DClone(44, mFrameIcon);
		mFrameIcon.SetRotate(0, 0, 0);
		mFrameIcon.SetScale(0.003f, 0.003f);
		mFrameIcon.SetInitMatrix(false);
		mFrameIcon.SetColor(tr, tg, tb);
		mFrameIcon.SetEmss(tr, tg, tb);

		// add(i, ...) appends here because i always equals the current size.
		mLstNum = new ArrayList<Object3D>();
		for (int i = 0; i < 10; i++) {
			Object3D num = new Object3D();
			num.SetUseVertexBuffer(true);
			dataManager3D.GetObject3DClone(6 + i, num);
			num.SetRotate(0, 0, 0);
			num.SetColor(tr, tg, tb);
			num.SetEmss(tr, tg, tb);
			num.SetScale(0.1f, 0.1f);
			num.SetInitMatrix(false);
			mLstNum.add(i, num);
		}
		mLstAlphabet = new ArrayList<Object3D>();
		for (int i = 0; i < 26; i++) {
			Object3D num = new Object3D();
			num.SetUseVertexBuffer(true);
			dataManager3D.GetObject3DClone(18 + i, num);
			num.SetRotate(0, 0, 0);
			num.SetColor(tr, tg, tb);
			num.SetEmss(tr, tg, tb);
			num.SetInitMatrix(false);
			mLstAlphabet.add(i, num);
		}
		mLstBars = new ArrayList<Object3D>();
		for (int i = 0; i < 20; i++) {
			Object3D num = new Object3D();
			num.SetUseVertexBuffer(true);
			dataManager3D.GetObject3DClone(100 + i, num);
			num.SetRotate(0, 0, 0);
			num.SetInitMatrix(false);
			num.SetColor(tr, tg, tb);
			num.SetEmss(tr, tg, tb);
			mLstBars.add(i, num);
		}

		// ArrayList.add(index, element) requires index to be no greater than the size, so the
		// inserts into the three lists below must run in exactly this order or they throw
		// IndexOutOfBoundsException.
		mLstMark1 = new ArrayList<Object3D>();
		Object3D temp1 = new Object3D();
		temp1.SetUseVertexBuffer(true);
		dataManager3D.GetObject3DClone(58, temp1);
		temp1.SetRotate(0, 0, 0);
		temp1.SetInitMatrix(false);
		temp1.SetColor(tr, tg, tb);
		temp1.SetEmss(tr, tg, tb);
		mLstAlphabet.add(26, temp1);
		temp1 = new Object3D();
		temp1.SetUseVertexBuffer(true);
		dataManager3D.GetObject3DClone(73, temp1);
		temp1.SetRotate(0, 0, 0);
		temp1.SetInitMatrix(false);
		temp1.SetColor(tr, tg, tb);
		temp1.SetEmss(tr, tg, tb);
		mLstAlphabet.add(27, temp1);

		// Frames are added in a fixed order: device info, clock, CPU, RAM, storage, SD card,
		// battery, tilt, compass. draw, onTouchEvent and CheckPossibleToDrop walk indices 0 to 8,
		// and mnDraggingFrameIndex refers to this order.
		mLstFrames = new ArrayList<DrawFrame>();
		// Size is a whole number of grid cells less a 0.002 gap; in portrait this panel is 16 *
		// 0.011875 - 0.002 = 0.188 wide and 8 * 0.009117647 - 0.020 = 0.0529 high.
		mDevInfo = new DeviceInfoExFrame();

		mDevInfo.init(dataManager3D, mSettingInfo.mfDeviceInfoX,
				mSettingInfo.mfDeviceInfoY, mfGridUnitX * 16 - 0.002f,
				mfGridUnitY * 8 - 0.020f, mSettingInfo.mbShowDeviceInfo,
				mFrameIcon, mSettingInfo);
		mLstFrames.add(mDevInfo);

		mClock = new ClockFrame();
		mClock.init(dataManager3D, mSettingInfo.mfDateTimeX,
				mSettingInfo.mfDateTimeY, mfGridUnitX * 16 - 0.002f,
				mfGridUnitY * 8 - 0.002f, mSettingInfo.mbShowDateTime,
				mFrameIcon, mSettingInfo);
		mLstFrames.add(mClock);

		mCpu = new CpuFrame();
		mCpu.init(dataManager3D, mSettingInfo.mfCPUUsageX,
				mSettingInfo.mfCPUUsageY, mfGridUnitX * 10 - 0.002f,
				mfGridUnitY * 7 - 0.002f, mSettingInfo.mbShowCPUUsage,
				mFrameIcon, mSettingInfo);
		mLstFrames.add(mCpu);

		// The last argument is 2 for this panel, 0 for mMemory and 1 for mSDCard; all three share
		// the class and differ only by it.
		mRAM = new MemoryFrame();
		mRAM.init(dataManager3D, mSettingInfo.mfRAMUsageX,
				mSettingInfo.mfRAMUsageY, mfGridUnitX * 10 - 0.002f,
				mfGridUnitY * 4 - 0.002f, mSettingInfo.mbShowRAMUsage,
				mFrameIcon, 2);
		mLstFrames.add(mRAM);

		mMemory = new MemoryFrame();
		mMemory.init(dataManager3D, mSettingInfo.mfStorageUsageX,
				mSettingInfo.mfStorageUsageY, mfGridUnitX * 10 - 0.002f,
				mfGridUnitY * 4 - 0.002f, mSettingInfo.mbShowStorageUsage,
				mFrameIcon, 0);
		mLstFrames.add(mMemory);

		mSDCard = new MemoryFrame();
		mSDCard.init(dataManager3D, mSettingInfo.mfSDCardUsageX,
				mSettingInfo.mfSDCardUsageY, mfGridUnitX * 10 - 0.002f,
				mfGridUnitY * 4 - 0.002f, mSettingInfo.mbShowSDCardUsage,
				mFrameIcon, 1);
		mLstFrames.add(mSDCard);

		mBattery = new BatteryFrame();
		mBattery.init(dataManager3D, mSettingInfo.mfBatteryX,
				mSettingInfo.mfBatteryY, mfGridUnitX * 6 - 0.002f, mfGridUnitY
						* 7 - 0.002f, mSettingInfo.mbShowBattery, mFrameIcon,
				mSettingInfo);
		mLstFrames.add(mBattery);

		mTilt = new TiltFrame();
		mTilt.init(dataManager3D, mSettingInfo.mfTiltX, mSettingInfo.mfTiltY,
				mfGridUnitX * 6 - 0.002f, mfGridUnitY * 6 - 0.002f,
				mSettingInfo.mbShowTilt, mFrameIcon);
		mLstFrames.add(mTilt);

		mCompass = new CompassFrame();
		mCompass.init(dataManager3D, mSettingInfo.mfCompassX,
				mSettingInfo.mfCompassY, mfGridUnitX * 6 - 0.002f,
				mfGridUnitY * 6 - 0.002f, mSettingInfo.mbShowCompass,
				mFrameIcon);
		mLstFrames.add(mCompass);

		// The gauge images get placeholder positions here; draw repositions and rescales them on
		// every call from the owning frame's bounds.
		mTiltGrid = new Object3D();
		mTiltGrid.SetUseVertexBuffer(true);
		dataManager3D.GetObject3DClone(74, mTiltGrid);
		mTiltGrid.SetRotate(0, 0, 0);
		mTiltGrid.SetScale(0.078f, 0.078f);
		mTiltGrid.SetPos(0.21f, -0.27f, 10);
		mTiltGrid.SetColor(tr, tg, tb);
		mTiltGrid.SetEmss(tr, tg, tb);
		mTiltGrid.SetInitMatrix(false);

		mCompassImage = new Object3D();
		mCompassImage.SetUseVertexBuffer(true);
		dataManager3D.GetObject3DClone(75, mCompassImage);
		mCompassImage.SetRotate(0, 0, 0);
		mCompassImage.SetScale(0.078f, 0.078f);
		mCompassImage.SetPos(0.21f, -0.50f, 10);
		mCompassImage.SetInitMatrix(false);
		mCompassImage.SetPopMatrix(false);
		mCompassImage.SetColor(tr, tg, tb);
		mCompassImage.SetEmss(tr, tg, tb);

		mCompassNeedle = new Object3D();
		mCompassNeedle.SetUseVertexBuffer(true);
		dataManager3D.GetObject3DClone(76, mCompassNeedle);
		mCompassNeedle.SetInitMatrix(false);
		mCompassNeedle.SetRotate(0, 0, 0);
		mCompassNeedle.SetPos(0.12f, -0.286f, 13);
		mCompassNeedle.SetScale(0.004f, 0.021f);
		mCompassNeedle.SetAlpha(1.0f);
		mCompassNeedle.SetPopMatrix(true);
		mCompassNeedle.SetColor(tr, tg, tb);
		mCompassNeedle.SetEmss(tr, tg, tb);

		mDeviceImage = new Object3D();
		mDeviceImage.SetUseVertexBuffer(true);
		dataManager3D.GetObject3DClone(81, mDeviceImage);
		mDeviceImage.SetRotate(0, 0, 0);
		mDeviceImage.SetScale(0.004f, 0.009f);
		mDeviceImage.SetPos(0.12f, -0.15f, 13);
		mDeviceImage.SetAlpha(0.32f);
		mDeviceImage.SetInitMatrix(false);
		mDeviceImage.SetPopMatrix(true);
		mDeviceImage.SetColor(tr, tg, tb);
		mDeviceImage.SetEmss(tr, tg, tb);

		mCursor = new Object3D();
		mCursor.SetUseVertexBuffer(true);
		dataManager3D.GetObject3DClone(77, mCursor);
		mCursor.SetRotate(0, 0, 0);
		mCursor.SetScale(0.002f, 0.004f);
		mCursor.SetInitMatrix(false);
		mCursor.SetColor(tr, tg, tb);
		mCursor.SetEmss(tr, tg, tb);
		mLstAlphabet.add(28, mCursor);

		mExclam = new Object3D();
		mExclam.SetUseVertexBuffer(true);
		dataManager3D.GetObject3DClone(78, mExclam);
		mExclam.SetRotate(0, 0, 0);
		mExclam.SetScale(0.0005f, 0.004f);
		mExclam.SetInitMatrix(false);
		mExclam.SetColor(tr, tg, tb);
		mExclam.SetEmss(tr, tg, tb);
		mLstMark1.add(0, mExclam);

		mColon = new Object3D();
		mColon.SetUseVertexBuffer(true);
		dataManager3D.GetObject3DClone(79, mColon);
		mColon.SetRotate(0, 0, 0);
		mColon.SetScale(0.0005f, 0.004f);
		mColon.SetInitMatrix(false);
		mColon.SetColor(tr, tg, tb);
		mColon.SetEmss(tr, tg, tb);
		mLstNum.add(10, mColon);

		// Left at its model's own color, unlike the tinted glyphs, and positioned and scaled per
		// draw from the selected frame.
		mSelectRect = new Object3D();
		mSelectRect.SetUseVertexBuffer(true);
		dataManager3D.GetObject3DClone(82, mSelectRect);
		mSelectRect.SetRotate(0, 0, 0);
		mSelectRect.SetScale(0.0005f, 0.004f);
		mSelectRect.SetInitMatrix(false);

		Object3D temp2 = new Object3D();
		temp2.SetUseVertexBuffer(true);
		dataManager3D.GetObject3DClone(72, temp2);
		temp2.SetRotate(0, 0, 0);
		temp2.SetInitMatrix(false);
		temp2.SetColor(tr, tg, tb);
		temp2.SetEmss(tr, tg, tb);
		mLstNum.add(11, temp2);

		Object3D temp3 = new Object3D();
		temp3.SetUseVertexBuffer(true);
		dataManager3D.GetObject3DClone(80, temp3);
		temp3.SetRotate(0, 0, 0);
		temp3.SetInitMatrix(false);
		temp3.SetColor(tr, tg, tb);
		temp3.SetEmss(tr, tg, tb);
		// The same temp3 object goes into every slot, so a position change made through one index
		// is seen through all of them.
		for (int i = 1; i <= 10; i++)
			mLstMark1.add(i, temp3);
		mLstMark1.add(11, temp2);
		mLstMark1.add(12, temp3);
		mLstMark1.add(13, temp2);
		
		mLstAlphabet.add(29, temp3);

		Object3D temp4 = new Object3D();
		temp4.SetUseVertexBuffer(true);
		dataManager3D.GetObject3DClone(83, temp4);
		temp4.SetRotate(0, 0, 0);
		temp4.SetInitMatrix(false);
		temp4.SetColor(tr, tg, tb);
		temp4.SetEmss(tr, tg, tb);
		mLstAlphabet.add(30, temp4);

		// positions initialization
		if (mSettingInfo.mnArrangement == 1) {
			// In arrangement mode 1 the current portrait and landscape positions of all nine
			// panels are written back as eighteen X/Y pairs; onTouchEvent also ignores touches in
			// this mode, so the layout cannot be dragged.
			if (pref != null) {
				SharedPreferences.Editor editor = pref.edit();
				if(editor!=null) {
					editor.putFloat("DeviceInfoFrameX",
							mSettingInfo.mfDeviceInfoX);
					editor.putFloat("DeviceInfoFrameY",
							mSettingInfo.mfDeviceInfoY);

					editor.putFloat("DateTimeFrameX", mSettingInfo.mfDateTimeX);
					editor.putFloat("DateTimeFrameY", mSettingInfo.mfDateTimeY);

					editor.putFloat("CPUUsageFrameX", mSettingInfo.mfCPUUsageX);
					editor.putFloat("CPUUsageFrameY", mSettingInfo.mfCPUUsageY);

					editor.putFloat("RAMUsageFrameX", mSettingInfo.mfRAMUsageX);
					editor.putFloat("RAMUsageFrameY", mSettingInfo.mfRAMUsageY);

					editor.putFloat("StorageUsageFrameX",
							mSettingInfo.mfStorageUsageX);
					editor.putFloat("StorageUsageFrameY",
							mSettingInfo.mfStorageUsageY);

					editor.putFloat("SDCardUsageFrameX",
							mSettingInfo.mfSDCardUsageX);
					editor.putFloat("SDCardUsageFrameY",
							mSettingInfo.mfSDCardUsageY);

					editor.putFloat("BatteryFrameX", mSettingInfo.mfBatteryX);
					editor.putFloat("BatteryFrameY", mSettingInfo.mfBatteryY);

					editor.putFloat("TiltFrameX", mSettingInfo.mfTiltX);
					editor.putFloat("TiltFrameY", mSettingInfo.mfTiltY);

					editor.putFloat("CompassFrameX", mSettingInfo.mfCompassX);
					editor.putFloat("CompassFrameY", mSettingInfo.mfCompassY);

					editor.putFloat("DeviceInfoFrameX_L",
							mSettingInfo.mfDeviceInfoX_L);
					editor.putFloat("DeviceInfoFrameY_L",
							mSettingInfo.mfDeviceInfoY_L);

					editor.putFloat("DateTimeFrameX_L", mSettingInfo.mfDateTimeX_L);
					editor.putFloat("DateTimeFrameY_L", mSettingInfo.mfDateTimeY_L);

					editor.putFloat("CPUUsageFrameX_L", mSettingInfo.mfCPUUsageX_L);
					editor.putFloat("CPUUsageFrameY_L", mSettingInfo.mfCPUUsageY_L);

					editor.putFloat("RAMUsageFrameX_L", mSettingInfo.mfRAMUsageX_L);
					editor.putFloat("RAMUsageFrameY_L", mSettingInfo.mfRAMUsageY_L);

					editor.putFloat("StorageUsageFrameX_L",
							mSettingInfo.mfStorageUsageX_L);
					editor.putFloat("StorageUsageFrameY_L",
							mSettingInfo.mfStorageUsageY_L);

					editor.putFloat("SDCardUsageFrameX_L",
							mSettingInfo.mfSDCardUsageX_L);
					editor.putFloat("SDCardUsageFrameY_L",
							mSettingInfo.mfSDCardUsageY_L);

					editor.putFloat("BatteryFrameX_L", mSettingInfo.mfBatteryX_L);
					editor.putFloat("BatteryFrameY_L", mSettingInfo.mfBatteryY_L);

					editor.putFloat("TiltFrameX_L", mSettingInfo.mfTiltX_L);
					editor.putFloat("TiltFrameY_L", mSettingInfo.mfTiltY_L);

					editor.putFloat("CompassFrameX_L", mSettingInfo.mfCompassX_L);
					editor.putFloat("CompassFrameY_L", mSettingInfo.mfCompassY_L);

					// コミット
					editor.commit();
				}
			}
		}

	}

	/**
	 * A square surface (w equal to h) takes the landscape branch.
	 */
	public void onSurfaceChanged(GL10 gl, int w, int h) {

		if (w < h) {
			mfGridUnitX = 0.0950f / 8.0f;
			mfGridUnitY = 0.009117647f;
			mbPortrait = true;

			mSky01.SetPos(0, 0, -20);
			mSky01.SetScale(4.3f, 4.3f);

			// Portrait positions come from the un-suffixed setting fields and landscape from the
			// _L ones, the same split init writes to preferences.
			mDevInfo.SetPos(mSettingInfo.mfDeviceInfoX,
					mSettingInfo.mfDeviceInfoY);

			mClock.SetPos(mSettingInfo.mfDateTimeX, mSettingInfo.mfDateTimeY);

			mCpu.SetPos(mSettingInfo.mfCPUUsageX, mSettingInfo.mfCPUUsageY);
			mRAM.SetPos(mSettingInfo.mfRAMUsageX, mSettingInfo.mfRAMUsageY);
			mMemory.SetPos(mSettingInfo.mfStorageUsageX,
					mSettingInfo.mfStorageUsageY);
			mSDCard.SetPos(mSettingInfo.mfSDCardUsageX,
					mSettingInfo.mfSDCardUsageY);

			mBattery.SetPos(mSettingInfo.mfBatteryX, mSettingInfo.mfBatteryY);
			mTilt.SetPos(mSettingInfo.mfTiltX, mSettingInfo.mfTiltY);
			mCompass.SetPos(mSettingInfo.mfCompassX, mSettingInfo.mfCompassY);

			mDevInfo.SetSize(mfGridUnitX * 16 - 0.002f, mfGridUnitY * 8
					- 0.020f);
			mClock.SetSize(mfGridUnitX * 16 - 0.002f, mfGridUnitY * 8 - 0.002f);
			mCpu.SetSize(mfGridUnitX * 10 - 0.002f, mfGridUnitY * 7 - 0.002f);
			mRAM.SetSize(mfGridUnitX * 10 - 0.002f, mfGridUnitY * 4 - 0.002f);
			mMemory.SetSize(mfGridUnitX * 10 - 0.002f, mfGridUnitY * 4 - 0.002f);
			mSDCard.SetSize(mfGridUnitX * 10 - 0.002f, mfGridUnitY * 4 - 0.002f);
			mBattery.SetSize(mfGridUnitX * 6 - 0.002f, mfGridUnitY * 7 - 0.002f);
			mTilt.SetSize(mfGridUnitX * 6 - 0.002f, mfGridUnitY * 6 - 0.002f);
			mCompass.SetSize(mfGridUnitX * 6 - 0.002f, mfGridUnitY * 6 - 0.002f);
			mBattery.setMarginY(0);
		} else { // Landscape
			// Landscape sizes use different cell counts; the device info panel becomes 20 *
			// 0.009117647 - 0.002 = 0.180 wide.
			mfGridUnitX = 0.009117647f;
			mfGridUnitY = 0.011875f;
			mbPortrait = false;

			mSky01.SetPos(0, 0, -20);
			mSky01.SetScale(5.9f, 4.3f);

			mDevInfo.SetPos(mSettingInfo.mfDeviceInfoX_L,
					mSettingInfo.mfDeviceInfoY_L);

			mClock.SetPos(mSettingInfo.mfDateTimeX_L,
					mSettingInfo.mfDateTimeY_L);

			mCpu.SetPos(mSettingInfo.mfCPUUsageX_L, mSettingInfo.mfCPUUsageY_L);
			mRAM.SetPos(mSettingInfo.mfRAMUsageX_L, mSettingInfo.mfRAMUsageY_L);
			mMemory.SetPos(mSettingInfo.mfStorageUsageX_L,
					mSettingInfo.mfStorageUsageY_L);
			mSDCard.SetPos(mSettingInfo.mfSDCardUsageX_L,
					mSettingInfo.mfSDCardUsageY_L);

			mBattery.SetPos(mSettingInfo.mfBatteryX_L, mSettingInfo.mfBatteryY_L);
			mTilt.SetPos(mSettingInfo.mfTiltX_L, mSettingInfo.mfTiltY_L);
			mCompass.SetPos(mSettingInfo.mfCompassX_L, mSettingInfo.mfCompassY_L);

			mDevInfo.SetSize(mfGridUnitX * 20 - 0.002f, mfGridUnitY * 5
					- 0.002f);
			mClock.SetSize(mfGridUnitX * 19 - 0.002f, mfGridUnitY * 6 - 0.002f);
			mCpu.SetSize(mfGridUnitX * 14 - 0.002f, mfGridUnitY * 5 - 0.002f);
			mRAM.SetSize(mfGridUnitX * 13 - 0.002f, mfGridUnitY * 3 - 0.002f);
			mMemory.SetSize(mfGridUnitX * 13 - 0.002f, mfGridUnitY * 3 - 0.002f);
			mSDCard.SetSize(mfGridUnitX * 13 - 0.002f, mfGridUnitY * 3 - 0.002f);
			mBattery.SetSize(mfGridUnitX * 8 - 0.002f, mfGridUnitY * 6 - 0.002f);
			mTilt.SetSize(mfGridUnitX * 7 - 0.002f, mfGridUnitY * 6 - 0.002f);
			mCompass.SetSize(mfGridUnitX * 7 - 0.002f, mfGridUnitY * 6 - 0.002f);
			mBattery.setMarginY(0.005f);
		}
	}

	public void draw(GL10 gl, float xOffset, int w, int h, SystemInfo si) {

		// Before init has set mSettingInfo nothing is drawn.
		if (mSettingInfo != null) {
			if (SystemInfo.mbDragging == false) {
				mXOffset = xOffset;
			}
			float Scroll_xpos = 0;
			float Scroll_xpos_sel = 0;

			// The factors track each layer's own coordinate scale: frames move 0.8 per unit of
			// offset, while the selection rectangle, whose positions are multiplied by 4.0 or 5.3,
			// moves 3.205 or 4.235. An offset of 0 gives 0.4 and 1.6025 in portrait; 0.5 gives 0.
			if (mbPortrait) {
				Scroll_xpos = -(mXOffset - 0.5f) * 0.8f;
				Scroll_xpos_sel = -(mXOffset - 0.5f) * (3.205f);
			} else {
				Scroll_xpos = -(mXOffset - 0.5f) * 0.8f;
				Scroll_xpos_sel = -(mXOffset - 0.5f) * (4.235f);
			}
			gl.glShadeModel(GL10.GL_SMOOTH);
			gl.glEnable(GL10.GL_LINE_SMOOTH);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glEnable(GL10.GL_BLEND);

			mRy = 3.0f - mOffsetPos * 6;
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();

			// The backdrop is drawn with ordinary alpha blending; everything after switches to
			// additive blending (source alpha, one), so overlapping glyphs brighten instead of
			// covering each other.
			mSky01.Draw(gl);

			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

			// draw selection rectangle

			if (mSettingInfo != null && mSettingInfo.mbProvideBlankPage) {
				// Only with mbProvideBlankPage does content follow the wallpaper scroll; otherwise
				// it stays fixed at identity.
				gl.glPushMatrix();
				gl.glMatrixMode(GL10.GL_MODELVIEW);
				gl.glLoadIdentity();
				gl.glTranslatef(Scroll_xpos_sel, 0, 0);
			}

			boolean bSelect = false;
			// Only the first visible, selected frame in list order gets the rectangle; the rest
			// are not checked.
			for (int i = 0; i < 9; i++) {
				DrawFrame frame = mLstFrames.get(i);
				if (frame.getVisible() && frame.getSelect()) {
					float sRate;
					if (mbPortrait) {
						sRate = 4.0f;
						if (mSettingInfo.mbProvideBlankPage) {
							// Frame y is its top edge and grows upward, so the center is (fx +
							// fw/2, fy - fh/2), scaled by sRate; a frame at fx 0.1 with fw 0.188
							// puts the center at 0.194 * 4 - 0.004 = 0.772.
							mSelectRect.SetPos((frame.fx + frame.fw / 2.0f)
									* sRate - 0.004f, (frame.fy - frame.fh
									/ 2.0f)
									* sRate + 0.004f, 9);
						} else {
							mSelectRect.SetPos((frame.fx + frame.fw / 2.0f)
									* sRate - 0.004f, (frame.fy - frame.fh
									/ 2.0f)
									* sRate + 0.004f, 9);
						}
						mSelectRect.SetScale(frame.fw * sRate * 0.51f,
								frame.fh * sRate * 0.51f);
					} else {
						sRate = 5.3f;
						if (mSettingInfo.mbProvideBlankPage) {
							mSelectRect.SetPos((frame.fx + frame.fw / 2.0f)
									* sRate - 0.002f, (frame.fy - frame.fh
									/ 2.0f)
									* sRate + 0.004f, 9);
						} else {
							mSelectRect.SetPos((frame.fx + frame.fw / 2.0f)
									* sRate - 0.002f, (frame.fy - frame.fh
									/ 2.0f)
									* sRate + 0.004f, 9);
						}
						// Landscape uses a fixed factor of 2.67 on the frame size instead of sRate
						// * 0.51.
						mSelectRect.SetScale(frame.fw * 2.67f,
								frame.fh * 2.67f);
					}

					bSelect = true;
					break;
				}
			}
			if (bSelect) {
				mSelectRect.Draw(gl);
			}

			if (mSettingInfo != null && mSettingInfo.mbProvideBlankPage) {
				gl.glPopMatrix();
			}

			// visible frames
			if (mSettingInfo != null && mSettingInfo.mbProvideBlankPage) {
				gl.glPushMatrix();
				gl.glMatrixMode(GL10.GL_MODELVIEW);
				gl.glLoadIdentity();

				gl.glTranslatef(Scroll_xpos, 0, 0);
			}
			mDevInfo.Draw(gl, mLstNum, mLstAlphabet, mLstMark1, si);
			mClock.Draw(gl, mLstNum, mLstAlphabet);

			// Readings refresh only on ticks flagged by SystemInfo.bSecChanged; the frames redraw
			// on every call with their last level.
			if (SystemInfo.bSecChanged) {
				if (mCpu.getVisible()) {
					mnIntervalCntCPU++;
					// The CPU counter advances only while its panel is visible, whereas the memory
					// counter below advances regardless.
					if (mnIntervalCntCPU >= mSettingInfo.mnIntervalCPU) {
						// cpu usage
						mCpu.SetLevel(getCpuLevel());

						mnIntervalCntCPU = 0;
					}
				}
				mnIntervalCntMemory++;
				if (mnIntervalCntMemory >= mSettingInfo.mnIntervalMemory) {
					// memory
					if (mMemory.getVisible() || mSDCard.getVisible()) {
						// GetMemoryInfo leaves the sizes in KB in SystemInfo; they are narrowed to
						// int for SetLevel.
						GetMemoryInfo();
						mMemory.SetLevel((int) SystemInfo.mMemoryUsed,
								(int) SystemInfo.mMemoryTotal);
						mSDCard.SetLevel((int) SystemInfo.mMemoryUsedEx,
								(int) SystemInfo.mMemoryTotalEx);
					}
					if (mRAM.getVisible()) {
						// Both readers return bytes, so /1024 gives KB; used RAM is total minus
						// free, buffers and cached. A MemTotal of 2000000 kB with 1200000 kB
						// available gives 800000 used.
						int nRAMTotal = (int) (readTotalMem() / 1024);
						int nRAMUsed = nRAMTotal
								- (int) (readAvailMem() / 1024);
						mRAM.SetLevel(nRAMUsed, nRAMTotal);
					}
					mnIntervalCntMemory = 0;
				}
				if (mBattery.getVisible()) {
					mnIntervalCntBattery++;
					if (mnIntervalCntBattery >= mSettingInfo.mnIntervalBattery) {
						// Battery Data
						int nStatus = 0;
						// Any status other than charging reports 0.
						if (SystemInfo.status == BatteryManager.BATTERY_STATUS_CHARGING) {
							mStatusBlink++;
							if (mStatusBlink >= 3) {
								mStatusBlink = 0;
								nStatus = 0;
							} else {
								nStatus = 1;
							}
						}
						mBattery.SetLevel(SystemInfo.level,
								SystemInfo.temperature, SystemInfo.voltage,
								nStatus, mSettingInfo.mnUnitOfTemp);
						mnIntervalCntBattery = 0;
					}
				}
			}

			mCpu.Draw(gl, mLstNum, mLstAlphabet);
			mRAM.Draw(gl, mLstNum, mLstAlphabet, mLstBars);
			mMemory.Draw(gl, mLstNum, mLstAlphabet, mLstBars);
			mSDCard.Draw(gl, mLstNum, mLstAlphabet, mLstBars);
			mBattery.Draw(gl, mLstNum, mLstAlphabet, mLstMark1);
			// Tilt
			if (mTilt.getVisible()) {
				// Tilt input is fed in every draw rather than on the one-second tick.
				mTilt.SetLevel(SystemInfo.tilt_enable, SystemInfo.ax,
						SystemInfo.ay, SystemInfo.az);
			}
			mTilt.Draw(gl, mLstNum, mLstAlphabet);
			mCompass.Draw(gl, mLstNum, mLstAlphabet);

			if (mSettingInfo != null && mSettingInfo.mbProvideBlankPage) {
				gl.glPopMatrix();
			}

			// The grid and dial are drawn outside the translated matrix, so when blank pages are
			// on their shift is set per object, with the same 3.5 or 4.6 factor as their
			// positions.
			if (mSettingInfo != null && mSettingInfo.mbProvideBlankPage) {
				if (mbPortrait) {
					if (mTilt.getVisible()) {
						mTiltGrid.SetOffsetX(3.50f * Scroll_xpos);
					}
					if (mCompass.getVisible()) {
						mCompassImage.SetOffsetX(3.50f * Scroll_xpos);
					}
				} else {
					if (mTilt.getVisible()) {
						mTiltGrid.SetOffsetX(4.6f * Scroll_xpos);
					}
					if (mCompass.getVisible()) {
						mCompassImage.SetOffsetX(4.6f * Scroll_xpos);
					}
				}
			}

			if (mTilt.getVisible()) {
				if (mbPortrait) {
					mTiltGrid.SetScale(0.078f, 0.078f);
					// The grid is centered on the tilt frame, with frame coordinates scaled by 3.5
					// in portrait and 4.6 in landscape at depth 10.
					mTiltGrid.SetPos((mTilt.fx + mTilt.fw / 2.0f) * 3.50f,
							(mTilt.fy - (mTilt.fh / 2.0f)) * 3.50f, 10);
				} else {
					mTiltGrid.SetScale(0.11f, 0.11f);
					mTiltGrid.SetPos((mTilt.fx + mTilt.fw / 2.0f) * 4.6f,
							(mTilt.fy - (mTilt.fh / 2.0f)) * 4.6f, 10);
				}

				mTiltGrid.Draw(gl);
			}

			if (mCompass.getVisible()) {
				if (mbPortrait) {
					mCompassImage.SetScale(0.078f, 0.078f);
					// Dividing fh by 1.8 instead of 2 puts the dial slightly below the frame's
					// middle; for fh 0.0527 the offset is 0.0293 rather than 0.0264 before
					// scaling.
					mCompassImage.SetPos((mCompass.fx + mCompass.fw / 2.0f)
							* 3.50f, (mCompass.fy - (mCompass.fh / 1.8f))
							* 3.50f, 10);
				} else {
					mCompassImage.SetScale(0.11f, 0.11f);
					mCompassImage.SetPos((mCompass.fx + mCompass.fw / 2.0f)
							* 4.6f, (mCompass.fy - (mCompass.fh / 1.8f))
							* 4.6f, 10);
				}
				mCompassImage.Draw(gl);
			}

			// Needle and device image use unscaled frame coordinates at depth 15, so they sit in a
			// freshly reset matrix shifted by Scroll_xpos alone.
			gl.glPushMatrix();
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			if (mSettingInfo != null && mSettingInfo.mbProvideBlankPage) {
				gl.glTranslatef(Scroll_xpos, 0, 0);
			}

			if (mCompass.getVisible()) {

				mCompassNeedle.SetPos((mCompass.fx + mCompass.fw / 2.0f) * 1.0f,
						(mCompass.fy - (mCompass.fh / 1.8f)) * 1.0f, 15);
				// The needle turns about z by SystemInfo.magnetic_degree on every draw.
				mCompassNeedle.SetRotate(0, 0, SystemInfo.magnetic_degree);
				mCompassNeedle.Draw(gl);
			}

			if (mTilt.getVisible()) {
				mDeviceImage.SetPos(
						(mTilt.fx + mTilt.fw / 2.0f) * 1.0f,
						(mTilt.fy - (mTilt.fh / 2.0f)) * 1.0f, 15);
				// The device image switches back to ordinary alpha blending so its 0.32 alpha dims
				// it; the mode stays until blending is disabled, and the next draw resets it at
				// the start.
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				// With az 1 and ax 0 the image is unrotated; ax of 1 gives a z rotation of 9 and
				// az of 0 an x rotation of 10.
				mDeviceImage.SetRotate((1.0f - SystemInfo.az) * 10.0f,
						0, SystemInfo.ax * 9.0f);
				mDeviceImage.Draw(gl);
			}
			gl.glPopMatrix();

			gl.glDisable(GL10.GL_BLEND);

			// Wraps to keep the counter bounded.
			mCounter++;
			if (mCounter > 100000)
				mCounter = 0;
		}
	}

	/**
	 * 
	 * @return CPU Level 0 - 100
	 */
	public int getCpuLevel() {
		// Returns -1 only if the code after the try ends without setting a value; an IOException
		// yields a random 0-99 instead.
		int ret = -1;
		try {
			RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");

			// The aggregate line starts with "cpu" and two spaces, so splitting on single spaces
			// leaves toks[1] empty; toks[2]-[4] are user, nice and system, toks[5] idle, and
			// toks[6]-[8] iowait, irq and softirq.
			String[] toks = reader.readLine().split(" ");
			long idle = Long.parseLong(toks[5]);
			long cpu = Long.parseLong(toks[2]) + Long.parseLong(toks[3])
					+ Long.parseLong(toks[4]) + Long.parseLong(toks[6])
					+ Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

			reader.close();

			// Level is the busy share of elapsed time: busy delta over busy plus idle delta. Going
			// from 1000 busy and 9000 idle to 1100 and 9300 gives 100 / 400 = 25. The first call
			// compares against init's 0 and 100, so it reflects time since boot.
			float using = cpu - mPreCpuUse;
			float idling = cpu + idle - (mPreCpuUse + mPreCpuIdle);
			float cpulevel = 1.0f;
			// When no time has elapsed the level stays at 1.0, reported as 100.
			if (idling != 0.0f)
				cpulevel = using / idling;

			ret = (int) (100.0f * cpulevel);

			mPreCpuUse = cpu;
			mPreCpuIdle = idle;

		} catch (IOException ex) {
			ex.printStackTrace();
			ret = mRnd.nextInt(100);
		}

		return ret;
	}

	/**
	 * Resets totals to 1 and used to 0 first, so a failed read (-1) shows 0 of 1 instead of stale
	 * figures and never divides by zero totals.
	 */
	public void GetMemoryInfo() {
		SystemInfo.mMemoryTotal = 1;
		SystemInfo.mMemoryUsed = 0;
		SystemInfo.mMemoryTotalEx = 1;
		SystemInfo.mMemoryUsedEx = 0;

		long lsizeTotal = DeviceMemoryInfo.getInternalMemorySize();
		long lsizeAvail = DeviceMemoryInfo.getInternalMemoryAvailableSize();

		if (lsizeTotal != -1 && lsizeAvail != -1) {
			// Sizes are converted to KB, the unit passed on to the memory frames.
			SystemInfo.mMemoryTotal = lsizeTotal / 1024;
			SystemInfo.mMemoryUsed = SystemInfo.mMemoryTotal - lsizeAvail / 1024;
		}

		// The external figures are filled only when external memory is usable; otherwise they keep
		// the 0-of-1 reset above.
		if (DeviceMemoryInfo.canUseExternalMemory()) {
			lsizeTotal = DeviceMemoryInfo.getExternalMemorySize();
			lsizeAvail = DeviceMemoryInfo.getExternalMemoryAvailableSize();

			if (lsizeTotal != -1 && lsizeAvail != -1) {
				SystemInfo.mMemoryTotalEx = lsizeTotal / 1024;
				SystemInfo.mMemoryUsedEx = SystemInfo.mMemoryTotalEx
						- lsizeAvail / 1024;
			}
		}
	}

	/**
	 * Returns free + buffers + cached RAM in bytes from the first read of /proc/meminfo (at most
	 * 1024 bytes), or 0 if the file cannot be opened or read; it also leaves each part in
	 * SystemInfo.
	 */
	public static long readAvailMem() {
		final byte[] buffer = new byte[1024];
		try {
			SystemInfo.mRAMFree = 0;
			SystemInfo.mRAMBuffers = 0;
			SystemInfo.mRAMCached = 0;
			final FileInputStream inputStream = new FileInputStream(
					"/proc/meminfo");

			final int len = inputStream.read(buffer);
			inputStream.close();

			final int bufLen = buffer.length;
			// Stops once all three values are non-zero; a field that is legitimately 0 makes it
			// scan to the end of what was read.
			for (int i = 0; (i < len)
					&& ((SystemInfo.mRAMFree == 0)
							|| (SystemInfo.mRAMBuffers == 0) || (SystemInfo.mRAMCached == 0)); i++) {
				// Matching is tried only at line starts, because the inner loop leaves i on the
				// newline and the outer i++ steps past it; so a key such as SwapCached cannot
				// match "Cached".
				if (matchText(buffer, i, "MemFree")) {
					// Skipping past the key only moves the start of the digit search, since
					// extractMemValue takes its own copy of the index.
					i += 7;
					SystemInfo.mRAMFree = extractMemValue(buffer, i);
				} else if (matchText(buffer, i, "Buffers")) {
					i += 9;
					SystemInfo.mRAMBuffers = extractMemValue(buffer, i);
				} else if (matchText(buffer, i, "Cached")) {
					i += 6;
					SystemInfo.mRAMCached = extractMemValue(buffer, i);
				}

				// skip to the end of the line
				for (; (i < bufLen) && (buffer[i] != '\n'); i++) {
				}
			}

			return SystemInfo.mRAMFree + SystemInfo.mRAMBuffers
					+ SystemInfo.mRAMCached;
		} catch (final FileNotFoundException e) {
		} catch (final IOException e) {
		}

		return 0;
	}

	/**
	 * Returns MemTotal in bytes, also stored in SystemInfo.mRAMTotal, or 0 when /proc/meminfo
	 * cannot be read; it uses the same line-start scan as readAvailMem.
	 */
	public static long readTotalMem() {
		final byte[] buffer = new byte[1024];
		try {
			SystemInfo.mRAMTotal = 0;
			final FileInputStream inputStream = new FileInputStream(
					"/proc/meminfo");

			final int len = inputStream.read(buffer);
			inputStream.close();
			final int bufLen = buffer.length;
			for (int i = 0; (i < len) && (SystemInfo.mRAMTotal == 0); i++) {
				if (matchText(buffer, i, "MemTotal")) {
					i += 8;
					SystemInfo.mRAMTotal = extractMemValue(buffer, i);
				}

				// skip to the end of the line
				for (; (i < bufLen) && (buffer[i] != '\n'); i++) {
				}
			}
			return SystemInfo.mRAMTotal;
		} catch (final FileNotFoundException e) {
		} catch (final IOException e) {
		}

		return 0;
	}

	/**
	 * Compares bytes to chars one by one, which only works for ASCII keys; a match needing the
	 * buffer's final byte is refused by the strict bound below.
	 */
	private static boolean matchText(final byte[] buffer, final int index,
			final String text) {
		final int length = text.length();
		if ((index + length) >= buffer.length) {
			return false;
		}

		for (int i = 0; i < length; i++) {
			final byte b = buffer[index + i];
			final int offset = text.charAt(i);
			if (b != offset) {
				return false;
			}
		}

		return true;
	}

	/**
	 * extract the memory value of the given buffer in bytes.
	 * 
	 * @param buffer
	 * @param index
	 * @return the memory value in bytes
	 */
	private static long extractMemValue(final byte[] buffer, int index) {
		// Scans to the end of the current line for the first run of digits and parses it as
		// kilobytes; "MemFree:   123456 kB" gives 123456 * 1024 = 126418944 bytes, and a line
		// without digits gives 0.
		for (; (index < buffer.length) && (buffer[index] != '\n'); index++) {
			// ignore ... we're looking for the number
			if ((buffer[index] >= '0') && (buffer[index] <= '9')) {
				// extract the number
				final int start = index;
				for (index++; (index < buffer.length)
						&& (buffer[index] >= '0') && (buffer[index] <= '9'); index++) {
				}

				// This constructor takes 0 as the high byte of each char, turning each ASCII digit
				// into its char.
				final String str = new String(buffer, 0, start, index - start);
				return Integer.parseInt(str) * 1024L;
			}
		}

		return 0;
	}

	/**
	 * Does nothing in arrangement mode 1 or when the layout is fixed.
	 */
	public void onTouchEvent(MotionEvent event, int w, int h, float xOffset,
			SharedPreferences pref) {
		if (mSettingInfo.mnArrangement == 1 || mSettingInfo.mbFixLayout == true)
			return;

		if (mLstFrames == null)
			return;

		// Uses the live xOffset argument, not mXOffset, so the touch mapping follows the wallpaper
		// even while draw holds mXOffset during a drag.
		float Scroll_xpos = 0;
		if (mbPortrait) {
			Scroll_xpos = -(xOffset - 0.5f) * 0.8f;
		} else {
			Scroll_xpos = -(xOffset - 0.5f) * 0.8f;
		}

		// Pixels become frame coordinates with the origin at the surface center and y upward; in
		// portrait a touch at x 810 on a 1080-wide surface gives 270 / 5400 = 0.05.
		float gx = 0;
		float gy = 0;
		if (mbPortrait) {
			gx = (event.getX() - w / 2.0f) / (w * 5.0f);
			gy = (h / 2.0f - event.getY()) / (h * 2.6f);
		} else {
			gx = (event.getX() - w / 2.0f) / (w * 2.75f);
			gy = (h / 2.0f - event.getY()) / (h * 4.13f);
		}
		// Subtracting the scroll maps the touch onto the frames as drawn after their translation.
		if (mSettingInfo != null && mSettingInfo.mbProvideBlankPage) {
			gx -= Scroll_xpos;
		}
		// On press, touching an already selected frame starts a drag, touching an unselected one
		// only remembers it, and every visible frame not touched is deselected, so a tap on empty
		// space clears the selection.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mnTouchDown = -1;
			for (int i = 0; i < 9; i++) {
				DrawFrame frame = mLstFrames.get(i);
				if (frame != null && frame.getVisible()) {
					if (frame.CheckArea(gx, gy)) {
						if (frame.getSelect()) {
							frame.setSelect(true);
							SystemInfo.mbDragging = true;
							mnDraggingFrameIndex = i;
							// The offsets from the frame's corner keep it from jumping to the
							// finger; with the scroll added back, the x offset equals the raw
							// touch x minus fx, matching the move formula below.
							mfTouchDeltaX = gx - frame.fx;
							mfTouchDeltaY = frame.fy - gy;
							if (mSettingInfo != null
									&& mSettingInfo.mbProvideBlankPage) {
								mfTouchDeltaX += Scroll_xpos;
							}
							mfTouchX = frame.fx;
							mfTouchY = frame.fy;
						} else {
							// Among overlapping frames the last one in list order wins.
							mnTouchDown = i;
						}
					} else {
						frame.setSelect(false);
					}
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// A pending tap selects its frame only if the release is still inside it; a second
			// press on it then starts a drag.
			if (mnTouchDown >= 0) {
				DrawFrame f = mLstFrames.get(mnTouchDown);
				if (f != null && f.CheckArea(gx, gy)) {
					f.setSelect(true);
				}
				mnTouchDown = -1;
			} else if (SystemInfo.mbDragging == true) {
				DrawFrame f = mLstFrames.get(mnDraggingFrameIndex);
				if (f != null) {
					// An overlapping drop restores the position recorded at press, while an
					// accepted one is saved for the current orientation; either way the frame is
					// deselected.
					if (CheckPossibleToDrop(f) == false) {
						f.fx = mfTouchX;
						f.fy = mfTouchY;
					} else {
						f.save(pref, mbPortrait);
					}

					f.setSelect(false);
				}
				SystemInfo.mbDragging = false;
				mnDraggingFrameIndex = 0;
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (SystemInfo.mbDragging == true) {
				DrawFrame frame = mLstFrames.get(mnDraggingFrameIndex);
				// Both axes move by the finger's travel since the press and are floored to whole
				// grid cells; with a cell of 0.011875, x 0.05 becomes 4 * 0.011875 = 0.0475.
				if (frame != null) {
					// snap the dragged frame to the grid
					frame.fy = (float) Math.floor((gy + mfTouchDeltaY)
							/ mfGridUnitY)
							* mfGridUnitY;
					if (mSettingInfo != null
							&& mSettingInfo.mbProvideBlankPage) {
						frame.fx = (float) Math
								.floor((gx - mfTouchDeltaX + Scroll_xpos)
										/ mfGridUnitX)
								* mfGridUnitX;
					} else {
						frame.fx = (float) Math.floor((gx - mfTouchDeltaX)
								/ mfGridUnitX)
								* mfGridUnitX;
					}
				}
			}
		}
	}

	/**
	 * A drop is refused if any corner of the dragged frame lies inside another visible frame, or
	 * any corner of that frame lies inside the dragged one; the dragged frame itself is skipped by
	 * index.
	 */
	private boolean CheckPossibleToDrop(DrawFrame frame) {
		for (int i = 0; i < 9; i++) {
			DrawFrame f = mLstFrames.get(i);
			if (f != null && f.getVisible() && i != mnDraggingFrameIndex) {
				if (f.CheckArea(frame.fx, frame.fy)
						|| f.CheckArea(frame.fx + frame.fw, frame.fy)
						|| f.CheckArea(frame.fx + frame.fw, frame.fy
								- frame.fh)
						|| f.CheckArea(frame.fx, frame.fy - frame.fh)) {
					return false;
				} else if (frame.CheckArea(f.fx, f.fy)
						|| frame.CheckArea(f.fx + f.fw, f.fy)
						|| frame.CheckArea(f.fx + f.fw, f.fy - f.fh)
						|| frame.CheckArea(f.fx, f.fy - f.fh)) {
					return false;
				}
			}
		}
		// No visible frame overlapped, so the drop is accepted.
		return true;
	}
}
