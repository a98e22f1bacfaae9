package com.belroro.utils;

/**
 * 应用配置：图片缓存目录与 BitmapManager 相同
 */
public class AppConfig {
	/**
	 * Defined from the BitmapManager constant so the two paths cannot drift apart.
	 */
	public static final String DEFAULT_SAVE_IMAGE_PATH = BitmapManager.DEFAULT_SAVE_IMAGE_PATH;
}
