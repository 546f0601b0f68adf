/*
 * Reads and writes text files in the app's internal files directory, reached through the
 * application context. writeFile writes the whole text to a sibling ".temp" file, renames it onto
 * the target name, and then deletes any temp file that is left. readFile reads a whole file back
 * into a string, and getFileExtension takes the text after the last dot.
 */
package com.soldario.util;

import android.content.Context;
import android.util.Log;

import sollemex.library.utils.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 *  读写内部存储器文件的工具类
 */
public class FileUtil {

    public static final String DATA_FILE_NAME = "data.txt";

    /**
     *  写文件
     *
     * @param textStr     文件内容
     * @param fileName    文件名
     */
	public static final void writeFile(String textStr, String fileName) {
		File tempFile = new File(AppContext.getContext().getFilesDir().toString()
                + File.separator + fileName + ".temp");
		File saveFile = new File(AppContext.getContext().getFilesDir().toString()
                + File.separator + fileName);

		FileOutputStream fos = null;
		try {
			fos = AppContext.getContext().openFileOutput(fileName + ".temp", Context.MODE_PRIVATE);
			// getBytes and, in readFile, baos.toString both use the platform default charset, so
			// the two stay in step with each other.
			fos.write(textStr.getBytes());
			fos.close();
			tempFile.renameTo(saveFile);
		} catch(Exception e) {
			e.printStackTrace();
		}finally{
			// A failed write leaves the stream open, so it is closed here; closing again does nothing.
			try {
				if (fos != null) fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.d("FileUtil" , "file:" + saveFile.length() +", temp:" + tempFile.length());
			// After a successful rename the temp file no longer exists; after a failure this
			// removes the partial temp file.
			tempFile.delete();
		}
	}

    /**
     * 读文件
     */
	public static final String readFile(String fileName) {
		String txt = null;
		try {
			FileInputStream fis = AppContext.getContext().openFileInput(fileName);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int len = 0;
			while ((len = fis.read(b)) != -1) {
				baos.write(b, 0, len);
			}
			txt = baos.toString();
			fis.close();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The result is null if the file is missing or reading fails, and callers must handle
		// that.
		return txt;
	}

    public static final String getFileExtension(String file) {
        // For "a.tar.gz" this gives "gz". With no dot, lastIndexOf returns -1, so the whole string
        // is returned.
        return file.substring(file.lastIndexOf(".") + 1);
    }
}
