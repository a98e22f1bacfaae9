package com.belroro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class ImageUtils {

	public static Bitmap getBitmapByPath(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 圆角图片，roundPx 为圆角半径
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		// ARGB_8888 keeps the alpha the rounded corners need, whatever the source config.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// SRC_IN after drawing the rounded rect keeps only bitmap pixels inside it, so this order
		// must stay.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		// Scales to exactly width by height; aspect ratio is not kept.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 保存到图片缓存目录，返回文件路径（分享用）
	 */
	public static String saveImageToSD(Context ctx, String fileName, Bitmap bitmap) throws IOException {
		saveImageToSD(ctx, fileName, bitmap, 100);
		return new File(BitmapManager.DEFAULT_SAVE_IMAGE_PATH, fileName).getAbsolutePath();
	}

	/**
	 * 保存到 BitmapManager 的图片缓存目录
	 */
	public static void saveImageToSD(Context ctx, String fileName, Bitmap bitmap, int quality) throws IOException {
		File dir = new File(BitmapManager.DEFAULT_SAVE_IMAGE_PATH);
		// The mkdirs result is ignored; a missing folder shows up as an IOException from
		// FileOutputStream. Same-named files are overwritten.
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, fileName));
		try {
			// JPEG has no alpha, so transparent areas are not kept.
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
	}
}
