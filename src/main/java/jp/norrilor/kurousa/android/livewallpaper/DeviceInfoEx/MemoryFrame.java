/*
 * Draws one usage panel as positioned 3D glyphs: a title, a percentage, used, free and total
 * values with units, and a level bar chosen from a list. nFlag selects storage (0), SD card (1) or
 * RAM (anything else), for both the title letters and the preference keys. init must run before
 * Draw, because it sets the icon, the cell size and the scales. SetLevel stores the numbers that
 * Draw reads. The caller passes the digit, letter and bar glyph lists to each Draw, and every
 * position is derived from fx, fy and the cell size mTw × mTh.
 */
package jp.norrilor.kurousa.android.livewallpaper.DeviceInfoEx;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class MemoryFrame extends DrawFrame
{
	private float mTw, mTh;
	private float mTitleSx, mTitleSy;
	private float mTitleX, mTitleY;
	private float mLevelSx, mLevelSy;
	private float mLevelX, mLevelY;
	private float mValueSx, mValueSy;
	private float mValueX, mValueY;
	
	// graph
	private int mMemoryUsed;
	private int mMemoryTotal;
	private int mMemoryUsedLevel;
	
	//0 : storage 1 : SD card other : RAM
	private int mnFlag;
	private Object3D mMemBar1;
	private Object3D mMemBar2;
	private Object3D mFrmIcon;

	// letter indices into the alphabet list, -1 : space, -2 : end
	private int[] mTxIdxStorage = new int[] {
			18, 19, 14, 17, 0, 6, 4, -1, 
			20, 18, 0, 6, 4, -2
			};
	private int[] mTxIdxSDCard = new int[] {
			18, 3, 29, 2, 0, 17, 3, -1, 
			20, 18, 0, 6, 4, -2
			};
	private int[] mTxIdxRAM = new int[] {
			17, 0, 12, -1, 20, 18, 0, 6, 4,-2
			};	
	private int[] mTxIdxUsage = new int[] {
			20, 18, 0, 6, 4
			};
	private int[] mTxIdxFree = new int[] {
			5, 17, 4, 4
			};	
	private int[] mTxIdxTotal = new int[] {
			19, 14, 19, 0, 11
			};	
	

	public MemoryFrame()
	{
		
	}
	
	public void init(DataManager3D dm3D, float x, float y, float w, float h, boolean bShow, Object3D ficon, int nFlag)
	{
		init(x, y, w, h, bShow);
		
		mTw = TW; mTh = TH;
		mFrmIcon = ficon;
		mFrmIcon.SetPos(fx + mTw/2, fy + mTh/2, 15);
		
		mnFlag = nFlag;
		
		mMemBar1 = new Object3D();
		mMemBar1.SetUseVertexBuffer(true);
		// Clones shared model 59 into a bar object with its own scale.
		dm3D.GetObject3DClone(59, mMemBar1);
		mMemBar1.SetRotate(0, 0, 0);
		mMemBar1.SetScale(w * 0.47f, mTh * 0.36f);
		mMemBar1.SetInitMatrix(false);
		
		mMemBar2 = new Object3D();
		mMemBar2.SetUseVertexBuffer(true);
		dm3D.GetObject3DClone(60, mMemBar2);
		mMemBar2.SetRotate(0, 0, 0);
		mMemBar2.SetScale(w * 0.47f, mTh * 0.36f);
		mMemBar2.SetInitMatrix(false);

		mTitleSx = mTw * 0.6f; mTitleSy = mTh * 0.6f;
		mLevelSx = mTw * 0.6f * 1.3f; mLevelSy = mTh * 0.6f * 1.3f;
		mValueSx = mTitleSx; mValueSy = mTitleSy;
		
		// Each flag gets its own X/Y and _L preference keys, so every panel keeps a separate saved
		// position.
		if( nFlag == 0 ){
			msPrefKeyX = "StorageUsageFrameX";
			msPrefKeyY = "StorageUsageFrameY";
			msPrefKeyX_L = "StorageUsageFrameX_L";
			msPrefKeyY_L = "StorageUsageFrameY_L";			
		}else if( nFlag == 1 ){
			msPrefKeyX = "SDCardUsageFrameX";
			msPrefKeyY = "SDCardUsageFrameY";	
			msPrefKeyX_L = "SDCardUsageFrameX_L";
			msPrefKeyY_L = "SDCardUsageFrameY_L";			
		}else{
			msPrefKeyX = "RAMUsageFrameX";
			msPrefKeyY = "RAMUsageFrameY";		
			msPrefKeyX_L = "RAMUsageFrameX_L";
			msPrefKeyY_L = "RAMUsageFrameY_L";			
		}
	}
	
	public void SetLevel(int nUsed, int nTotal)
	{
		// The percentage is truncated, not rounded: used 755 of total 1000 gives 75.
		mMemoryUsedLevel = (int)((float)nUsed / nTotal * 100.0f);
		mMemoryUsed = nUsed;
		mMemoryTotal = nTotal;
	}
	
	public void Draw(GL10 gl, ArrayList<Object3D> lstNum, ArrayList<Object3D> lstAlpha, 
			ArrayList<Object3D> lstBars)
	{
		if( mbShow == false)
			return;
		
		// Recomputed on every call from the current fx and fy.
		mTitleX = fx + mTw /2 + mTw  * 2; mTitleY = fy - mTh * 0.6f / 2;
		mLevelX = fx + mTw /2; mLevelY = fy - mTh / 2;
		mValueX = fx + mTw /2 + mTw  * 2; mValueY = fy - mTh / 2 - mTh * 1.5f;
		
		mFrmIcon.SetPos(fx, fy - 0.0005f, 15);
		mFrmIcon.Draw(gl);
		
		int i;
		float s = 0.6f;
		// Reads at most 13 entries and stops at -2. A -1 or out-of-range index draws nothing, but
		// its cell is still skipped, because x depends on i.
		for( i = 0; i < 13; i++ ){
			int idx;
			
			if( mnFlag == 0 ){
				idx = mTxIdxStorage[i];
			}else if( mnFlag == 1 ){
				idx = mTxIdxSDCard[i];
			}else{
				idx = mTxIdxRAM[i];
			}
			
			if( idx == -2 )
				break;
						
			if( idx >= 0 
				&& idx < lstAlpha.size() ){
				Object3D ch = lstAlpha.get(idx);
				ch.SetScale(mTitleSx, mTitleSy);
			
				ch.SetPos(mTitleX + i * mTw, mTitleY, 15);
				ch.Draw(gl);
			}
		}
		
		int dig2 = 0;
		// The hundreds digit is drawn only at 100 or more, using digit glyph 1. Below 10, dig2
		// stays 0, so 7% shows as "07". At 100, the tens and ones both come out 0, which gives
		// "100".
		if( mMemoryUsedLevel >= 100 ){//100
			Object3D ch = lstNum.get( 1 );
			ch.SetScale(mLevelSx, mLevelSy);
		
			ch.SetPos(mLevelX + mTw * 16, mLevelY, 15);
			ch.Draw(gl);
		}else if( mMemoryUsedLevel >= 10 )
		{
			dig2 = safeOneNum(mMemoryUsedLevel / 10);
		}
		
		Object3D ch = lstNum.get( dig2 );
		ch.SetScale(mLevelSx, mLevelSy);
		
		ch.SetPos(mLevelX + mTw * (16 + 1.3f), mLevelY, 15);
		ch.Draw(gl);		

		ch = lstNum.get( safeOneNum(mMemoryUsedLevel % 10) );
		ch.SetScale(mLevelSx, mLevelSy);
		
		ch.SetPos(mLevelX + mTw * (16 + 1.3f * 2), mLevelY, 15);
		ch.Draw(gl);		

		ch = lstAlpha.get( 26 );
		ch.SetScale(mLevelSx, mLevelSy);
		
		ch.SetPos(mLevelX + mTw * (16 + 1.3f * 3), mLevelY, 15);
		ch.Draw(gl);			
		
		for( i = 0; i < 5; i++ ){
			int nTxIdxUsage =  mTxIdxUsage[i];
			if( nTxIdxUsage >= 0 && nTxIdxUsage < lstAlpha.size() ){
				Object3D ch3 = lstAlpha.get(nTxIdxUsage);
				ch3.SetScale(mValueSx, mValueSy);
			
				ch3.SetPos(mValueX + i * mTw, mValueY, 15);
				ch3.Draw(gl);
			}
		}
		
		int nCnt = 0;
		// DrawMByte returns the number of cells it used, so the label that follows shifts right by
		// that width.
		nCnt = DrawMByte(mMemoryUsed, mValueX + mTw * 6, mValueY, lstNum, lstAlpha, s, gl);
		
		for( i = 0; i < 4; i++ ){
			int nTxIdxFree =  mTxIdxFree[i];
			if( nTxIdxFree >= 0 && nTxIdxFree < lstAlpha.size()){
				Object3D ch3 = lstAlpha.get(nTxIdxFree);
				ch3.SetScale(mValueSx, mValueSy);
			
				ch3.SetPos(mValueX + mTw * (8 + nCnt) + i * mTw, mValueY, 15);
				ch3.Draw(gl);
			}
		}

		// Free is total minus used. A negative result is drawn as 0, because DrawMByte clamps it.
		DrawMByte(mMemoryTotal - mMemoryUsed, mValueX + mTw * (13 + nCnt), mValueY, lstNum, lstAlpha, s, gl);
		


		for( i = 0; i < 5; i++ ){
			int nTxIdxTotal =  mTxIdxTotal[i];
			if( nTxIdxTotal >= 0 && nTxIdxTotal < lstAlpha.size()){
				Object3D ch3 = lstAlpha.get(nTxIdxTotal);
				ch3.SetScale(mValueSx, mValueSy);
			
				ch3.SetPos(mValueX + i * mTw, mValueY - mTh * 2, 15);
				ch3.Draw(gl);
			}
		}		
		
		DrawMByte(mMemoryTotal, mValueX + mTw * 6, mValueY - mTh * 2, lstNum, lstAlpha, s, gl);

		
		int nIdx;
		// Maps the percentage onto bar indices 0..19. For example, 47 gives 47/5−1 = 8, 100 gives
		// 19, and anything from 0 to 9 gives 0.
		if( mMemoryUsedLevel / 5 == 20 )
			nIdx = 19;
		else if( mMemoryUsedLevel / 5 == 0 )
			nIdx = 0;
		else
			nIdx = mMemoryUsedLevel / 5 - 1;
		
		if ( nIdx >= 0 && nIdx < lstBars.size() ) {
			Object3D bar = lstBars.get(nIdx);
			bar.SetPos(fx + mTw / 2 + mTw * 14.4f, mValueY - mTh, 15);
			bar.SetScale(0.051f, mTh * 0.28f);
			bar.Draw(gl);
		}			
	}	
	
	/**
	 * Formats nValue with one decimal place. Values under 1000 are multiplied by 10 and shown with
	 * the first unit. Values from 1000 are divided by 100 and shown with the second unit, and
	 * values from 1,000,000 are divided by 100000 and shown with the third. Digits are pushed
	 * least significant first, with 11 in slot 1, and then drawn in reverse. For example, 2500
	 * becomes 25, the stack is [5, 11, 2], and the output is "2.5" followed by the unit glyphs.
	 */
	private int DrawMByte(int nValue, float mx, float my, ArrayList<Object3D> lstNum, ArrayList<Object3D> lstAlpha, float s, GL10 gl)
	{
		if( nValue < 0 )
			nValue = 0;
		
		int nUnit = 0;
		if( nValue >= 1000000 )
		{
			nUnit = 2;
			nValue /= 100000;
		}
		else if( nValue >= 1000 )
		{
			nUnit = 1;
			nValue /= 100;
		}
		else
		{
			nValue *= 10;
		}
		
		int nCount = 0;
		int nTemp = nValue;
		int i,nIndex;
		int[] stack = new int[10];
		for( i = 0; i < 7; i++ ){
			if( i == 1){//.
				stack[i] = 11;
			}else {
				if( nTemp < 10 ){
					stack[i] = safeOneNum(nTemp);
					nCount++;
					break;
				}				
				
				stack[i] = safeOneNum(nTemp % 10);
				nTemp /= 10;	
			}
			
			nCount++;
		}

		// Only a value of 0 gets here: the loop stores a single 0, and appending 11 and 0 makes it
		// read "0.0".
		if( nValue < 10 )
		{
			stack[nCount] = 11;//.
			nCount++;
			stack[nCount] = 0;
			nCount++;
		}

		for( i = 0; i < nCount; i++ )
		{

			nIndex = stack[nCount - i - 1];
			if( nIndex >= 0 && nIndex < lstNum.size() ){
				Object3D ch = lstNum.get(nIndex);
				ch.SetScale(mTw * s, mTh * s);
				ch.SetPos(mx + i * mTw, my, 15);
				ch.Draw(gl);
			}
		}

		Object3D ch;
		if( nUnit == 0 )
			ch = lstAlpha.get(10);//k
		else if( nUnit == 1 )
			ch = lstAlpha.get(12);//M
		else
			ch = lstAlpha.get(6);//G
		ch.SetScale(mTw * s, mTh * s);
		ch.SetPos(mx + nCount * mTw, my, 15);
		ch.Draw(gl);
		
		ch = lstAlpha.get(1);//B
		ch.SetScale(mTw * s, mTh * s);
		ch.SetPos(mx + nCount * mTw + mTw, my, 15);
		ch.Draw(gl);
		
		// Adds two cells for the unit glyph and the following glyph, so the returned width covers
		// everything drawn.
		nCount++;
		nCount++;
			
		return nCount;
	}
}
