package com.talberel.service.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件大小
 */
public class FileUtil {

	/**
	 * The size in bytes of a file, or of everything inside a folder and its sub-folders.
	 * 
	 * @param file
	 * @return
	 */
	public static long getFileSize(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		for (File child : file.listFiles()) {
			size += getFileSize(child);
		}
		return size;
	}

	/**
	 * 转换文件大小, e.g. 512B, 1.5KB, 1.21MB, 2GB
	 * 
	 * @param size
	 * @return
	 */
	public static String FormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.##");
		if (size < 1024) {
			return df.format(size) + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}
}
