/*
 * Builds paths for .wav recordings inside a subfolder of external storage and creates the folder
 * when storage is writable. Folder and contact names pass through sanitizeForFile first. When the
 * storage root cannot be written, the folder is null and the path is empty.
 */
package com.lanbedex.utils;

import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.util.Date;

public class FileUtils {

	private final static String TAG = "FileUtils";
	
	
	public static File getRecordFile(String filename) {
		File rootOut = new File(filename);
		Log.d(TAG, "Out dir " + rootOut.getAbsolutePath());
		
		return rootOut;
	}
	
	public static String getRecordFileName(String folder, String remoteContact) {
    	File rootOut = getStorageSubFolder(folder);
    	String filePath = "";
    	if (rootOut != null) {
    		Date d = new Date();
    		// File name is the sanitized contact, an underscore and a MM-dd-yy_kkmmss timestamp
    		// (kk is hour of day), e.g. "john_doe_" plus the stamp plus ".wav".
    		filePath = rootOut.getAbsoluteFile() + File.separator + sanitizeForFile(remoteContact) + "_" + DateFormat.format("MM-dd-yy_kkmmss", d) + ".wav";
    	}
    	return filePath;
    }
    
    public static File getStorageSubFolder(String subFolder) {
    	File rootOut = null;
    	File exRoot = Environment.getExternalStorageDirectory();
    	// rootOut stays null, and is returned as null, unless the storage root can be written.
    	if (exRoot.canWrite()) {
    		rootOut = new File(exRoot.getAbsolutePath() + File.separator + sanitizeForFile(subFolder));
    		if (!rootOut.exists()) {
    			rootOut.mkdirs();
    			Log.d(TAG, "Create directory " + rootOut.getAbsolutePath());
    		}
    	}
    	else {
    		String state = Environment.getExternalStorageState();
    		Log.d(TAG, "getExternalStorageState state is "+state);
    		if (Environment.MEDIA_MOUNTED.equals(state) ||
    				Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
    			
    		}
    	}
    	return rootOut;
    }
    
    public static String sanitizeForFile(String remoteContact) {
    	// Turns dots, backslashes, angle brackets, colons, semicolons, spaces, quotes and
    	// asterisks into underscores, e.g. "a.b c" becomes "a_b_c".
    	return remoteContact.replaceAll("[\\.\\\\<>:; \"'\\*]", "_");
    }
}
