package com.belroro.utils;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 网址最后一个“/”之后的文件名
	 */
	public static String getFileName(String url) {
		// With no slash, lastIndexOf gives -1 and the whole string is returned.
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
