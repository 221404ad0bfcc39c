/*
 * Reports total and free bytes for external storage and the data partition, using StatFs block
 * counts, and returns -1 when a figure can't be read. The external queries first check the mount
 * state. They stat the external storage directory, or a fixed path when the device or manufacturer
 * name contains "samsung", and try a second fixed path if StatFs throws IllegalArgumentException
 * for the first. The methods are static and share no state.
 */
package jp.norrilor.kurousa.android.livewallpaper.DeviceInfoEx;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class DeviceMemoryInfo {
	public static boolean canUseExternalMemory () 
	{
		// Only the exact MEDIA_MOUNTED state counts, so a read-only mount
		// (MEDIA_MOUNTED_READ_ONLY) or an unmounted card returns false.
		return Environment.getExternalStorageState().equals (Environment.MEDIA_MOUNTED);
	}
	
	public static File getExternalMemoryMountedPath()
	{
		// Returns null when not mounted, which is why the size methods test for null.
		return DeviceMemoryInfo.canUseExternalMemory() ? Environment.getExternalStorageDirectory() : null;
	}

	public static long getExternalMemoryAvailableSize()
	{
		// -1 is kept when storage is not mounted, the path is null, or both StatFs attempts throw.
		long size = -1;
		if ( DeviceMemoryInfo.canUseExternalMemory() ){
			File exmemPath = DeviceMemoryInfo.getExternalMemoryMountedPath();
			if( exmemPath != null ){
				try{
					String path = exmemPath.getPath();
					//Samsung devices mount the external SD card at a different path.
					if(Build.DEVICE.toLowerCase().contains("samsung") || 
							Build.MANUFACTURER.toLowerCase().contains("samsung") )
						path = "/mnt/extSdCard/";
					StatFs fs = new StatFs (path);
					long bkSize = fs.getBlockSize();
					long avaBlocks = fs.getAvailableBlocks();
					// Both factors are long, so large volumes don't overflow int: 4096-byte blocks
					// × 1,000,000 available blocks gives 4,096,000,000 bytes.
					size = bkSize*avaBlocks;
				}catch(IllegalArgumentException e){
					try{
						// Reached only when StatFs rejected the first path; if this one also
						// fails, size stays -1.
						StatFs fs = new StatFs("/sdcard/external_sd");
						long bkSize = fs.getBlockSize();
						long avaBlocks = fs.getAvailableBlocks();
						size = bkSize*avaBlocks;						
					}catch(IllegalArgumentException e2){
						//not found 
					}
				}
			}
		}
		return size;
	}
	
	public static long getExternalMemorySize()
	{
		long size = -1;
		if ( DeviceMemoryInfo.canUseExternalMemory() ){
			File exmemPath = DeviceMemoryInfo.getExternalMemoryMountedPath();
			if( exmemPath != null ){
				try{
					String path = exmemPath.getPath();
					//Samsung devices mount the external SD card at a different path.
					if(Build.DEVICE.toLowerCase().contains("samsung") || 
							Build.MANUFACTURER.toLowerCase().contains("samsung") )
						path = "/mnt/extSdCard/";
					StatFs fs = new StatFs (path);
					long bkSize = fs.getBlockSize();
					// Uses the total block count rather than the available blocks, so the result
					// is capacity, not free space.
					long bkCount = fs.getBlockCount();
					size = bkSize*bkCount;					
				}catch(IllegalArgumentException e){
					try{
						StatFs fs = new StatFs("/sdcard/external_sd");
						long bkSize = fs.getBlockSize();
						long bkCount = fs.getBlockCount();
						size = bkSize*bkCount;						
					}catch(IllegalArgumentException e2){
						//not found 
					}
				}
			}
		}
		return size;
	}

	public static long getInternalMemoryAvailableSize()
	{
		long size = -1;
		// The internal figures come from the data partition, with no mount check and no fallback
		// path.
		File internalMemPath = Environment.getDataDirectory();
		if( internalMemPath != null ){
			try{
				StatFs fs = new StatFs (internalMemPath.getPath());
				
				long blockSize = fs.getBlockSize();
				long availableBlocks = fs.getAvailableBlocks();
				
				size = blockSize * availableBlocks;
			}catch(IllegalArgumentException e){
				//not found 
			}
		}
		
		return size;
	}
	
	public static long getInternalMemorySize()
	{
		long size = -1;
		File internalMemPath = Environment.getDataDirectory();
		if( internalMemPath != null ){
			try{
				StatFs fs = new StatFs (internalMemPath.getPath());
				
				long bkSize = fs.getBlockSize();
				long bkCount = fs.getBlockCount();
				
				size = bkSize * bkCount;
			}catch(IllegalArgumentException e){
				//not found 
			}
		}
		
		return size;
	}	
}
