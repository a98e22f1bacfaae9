package com.belroro.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belroro.request.HttpRequest;

/**
 * 网络图片
 */
public class ApiClient {

	public static Bitmap getNetBitmap(String url) throws AppException {
		byte[] data = HttpRequest.httpUrl(url);
		// Null data and undecodable bytes both end as AppException, so callers never get a null
		// bitmap.
		Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			throw new AppException("图片加载失败：" + url);
		}
		return bitmap;
	}
}
