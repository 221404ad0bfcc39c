package jp.norrilor.kurousa.android.livewallpaper.DeviceInfoEx;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * One drawn model: the shape that DataManager3D gives it, placed, turned (in degrees), scaled and
 * colored.
 */
public class Object3D {
	// set by DataManager3D.GetObject3DClone
	FloatBuffer mVertices;
	int mFirst, mCount;
	boolean mbUseVertexBuffer;
	private boolean mbInitMatrix = true;
	private boolean mbPopMatrix = true;
	private float mX, mY, mZ, mOffsetX;
	private float mRx, mRy, mRz;
	private float mSx = 1, mSy = 1;
	private float mR = 1, mG = 1, mB = 1, mA = 1;
	private float[] mEmss = { 0, 0, 0, 1 };

	// true: the model's vertices are shared from DataManager3D; false: the clone gets its own copy
	public void SetUseVertexBuffer(boolean b) { mbUseVertexBuffer = b; }

	public void SetPos(float x, float y, float z) { mX = x; mY = y; mZ = z; }
	public void SetRotate(float x, float y, float z) { mRx = x; mRy = y; mRz = z; }
	public void SetScale(float sx, float sy) { mSx = sx; mSy = sy; }
	public void SetColor(float r, float g, float b) { mR = r; mG = g; mB = b; }
	public void SetEmss(float r, float g, float b) { mEmss = new float[] { r, g, b, 1 }; }
	public void SetAlpha(float a) { mA = a; }
	// added to the x position
	public void SetOffsetX(float x) { mOffsetX = x; }
	// load the identity before drawing
	public void SetInitMatrix(boolean b) { mbInitMatrix = b; }
	// push the matrix before drawing and pop it after
	public void SetPopMatrix(boolean b) { mbPopMatrix = b; }

	public void Draw(GL10 gl) {
		if (mbPopMatrix)
			gl.glPushMatrix();
		if (mbInitMatrix)
			gl.glLoadIdentity();
		gl.glTranslatef(mX + mOffsetX, mY, mZ);
		gl.glRotatef(mRx, 1, 0, 0);
		gl.glRotatef(mRy, 0, 1, 0);
		gl.glRotatef(mRz, 0, 0, 1);
		gl.glScalef(mSx, mSy, 1);
		gl.glColor4f(mR, mG, mB, mA);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, mEmss, 0);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mVertices);
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, mFirst, mCount);
		if (mbPopMatrix)
			gl.glPopMatrix();
	}
}
