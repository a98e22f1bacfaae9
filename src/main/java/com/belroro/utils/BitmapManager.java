package com.belroro.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images in three stages: the in-memory soft cache first, then a file on external storage,
 * then a download on a three thread pool.
 */
public class BitmapManager {
	private static BitmapManager instance = null;
	static final String DEFAULT_SAVE_IMAGE_PATH = Environment.getExternalStorageDirectory()+ File.separator + "belroro"+ File.separator + "img";

	private static Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	private static ExecutorService pool = Executors.newFixedThreadPool(3);// 最多线程数
	/**
	 * Maps each view to the URL it last asked for, so a late download cannot overwrite a view that
	 * has since been reused for another URL. Weak keys let recycled views be collected.
	 */
	private static Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());// 弱引用
	private Bitmap defaultBmp;
	
	private BitmapManager() {
		
	}

	private BitmapManager(Bitmap bitmap) {
		defaultBmp = bitmap;
	}
	
	public static BitmapManager getInstance(){
		if (instance == null) {
			instance = new BitmapManager();
		}
		return instance;
	}
	
	public void setDefaultBmp(Bitmap bitmap) {
		defaultBmp = bitmap;
	}
	
	public void setDefaultBitmp(Bitmap bmp){
		this.defaultBmp = bmp;
	}

	public void loadBitmap(String url, ImageView imageView) {
		// Only plain http URLs are fetched; any other string, https included, shows the default
		// bitmap.
		if (url.startsWith("http://")) {
			loadBitmap(url, imageView, defaultBmp, 0, 0);
		} else {
			imageView.setImageBitmap(defaultBmp);
		}
	}
	
	public void loadBitmap(String url, ImageView imageView, Bitmap defaultBmp) {
		loadBitmap(url, imageView, defaultBmp, 0, 0);
	}
	
	public void loadBitmap(String url, ImageView imageView, Bitmap defaultBmp, int width, int height) {
		imageViews.put(imageView, url);
		//先从内存缓存中获取图片
		Bitmap bitmap = getBitmapFromCache(url);
		
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			String filename = FileUtils.getFileName(url);
			String filepath = DEFAULT_SAVE_IMAGE_PATH + File.separator + filename;
			File file = new File(filepath);
			// A file already on disk is decoded here on the calling thread and is not added to the
			// memory cache.
			if(file.exists()){
				Bitmap bmp = ImageUtils.getBitmapByPath(filepath);
				imageView.setImageBitmap(bmp);
			}else{
				imageView.setImageBitmap(defaultBmp);
				queueJob(url, imageView, width, height);
			} 
		}
	}
	
	/**
	 * 圆形图片的显示
	 * @param url
	 * @param imageView
	 */
	public void loadRoundBitmap(String url, ImageView imageView) {
		if (url.startsWith("http://")) {
			loadRoundBitmap(url, imageView, defaultBmp, 0, 0);
		} else {
			// Uses half the longer side as the corner radius, so a 100x60 bitmap gets a radius of
			// 50.
			Bitmap bitmap = ImageUtils.getRoundedCornerBitmap(defaultBmp, defaultBmp.getWidth()>=defaultBmp.getHeight()?(defaultBmp.getWidth()/2):defaultBmp.getHeight()/2);
			imageView.setImageBitmap(bitmap);
		}
	}
	
	public Bitmap getBitmapFromCache(String url) {
		Bitmap bitmap = null;
		if (cache.containsKey(url)) {
			// A soft reference may already be cleared, so this can return null even when the key
			// is present.
			bitmap = cache.get(url).get();
		}
		return bitmap;
	}
	
	public void loadRoundBitmap(String url, ImageView imageView, Bitmap defaultBmp, int width, int height) {
		
		imageViews.put(imageView, url);
		
		//先从内存缓存中获取图片
		Bitmap bitmap = getBitmapFromCache(url);
		
		if (bitmap != null) {
			bitmap = ImageUtils.getRoundedCornerBitmap(bitmap, bitmap.getWidth()>=bitmap.getHeight()?(bitmap.getWidth()/2):bitmap.getHeight()/2);
			imageView.setImageBitmap(bitmap);
		} else {
			String filename = FileUtils.getFileName(url);
			// The file is looked up under AppConfig's path, while the plain loader uses this
			// class's path.
			String filepath = AppConfig.DEFAULT_SAVE_IMAGE_PATH + File.separator + filename;
			File file = new File(filepath);
			if(file.exists()){
				Bitmap bmp = ImageUtils.getBitmapByPath(filepath);
				bmp = ImageUtils.getRoundedCornerBitmap(bmp, bmp.getWidth()>=bmp.getHeight()?(bmp.getWidth()/2):bmp.getHeight()/2);
				imageView.setImageBitmap(bmp);
			}else{
				bitmap = ImageUtils.getRoundedCornerBitmap(defaultBmp, defaultBmp.getWidth()>=defaultBmp.getHeight()?(defaultBmp.getWidth()/2):defaultBmp.getHeight()/2);
				imageView.setImageBitmap(bitmap);
				queueRoundJob(url, imageView, width, height);
			} 
		}
	}
	
	
	/**
	 * The handler has to be created on the UI thread, because handleMessage updates the view on
	 * the looper it was created on.
	 */
	public void queueRoundJob(final String url, final ImageView imageView,final int width,final int height) {
		/* Create handler in UI thread. */
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String tag = imageViews.get(imageView);
				if (tag != null && tag.equals(url)) {
					if (msg.obj != null) {
						Bitmap bitmap = (Bitmap)msg.obj;
						bitmap = ImageUtils.getRoundedCornerBitmap(bitmap, bitmap.getWidth()>=bitmap.getHeight()?(bitmap.getWidth()/2):bitmap.getHeight()/2);
						imageView.setImageBitmap(bitmap);
						try {
							// Saves the unrounded download to disk, so later loads from the file
							// round it again.
							ImageUtils.saveImageToSD(imageView.getContext(), FileUtils.getFileName(url),
									(Bitmap)msg.obj, 100);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} 
				}
			}
		};

		pool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
						
				}
				Message message = Message.obtain();
				message.obj = downloadBitmap(url, width, height);
				handler.sendMessage(message);
			}
		});
	}
	
	@SuppressLint({ "HandlerLeak", "NewApi" })
	public void queueJob(final String url, final ImageView imageView,
			final int width, final int height) {
		/* Create handler in UI thread. */
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String tag = imageViews.get(imageView);
				if (tag != null && tag.equals(url)) {
					if (msg.obj != null) {
						imageView.setImageBitmap((Bitmap) msg.obj);
					} 
				}
			}
		};

		pool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
						
				}
				Message message = Message.obtain();
				message.obj = downloadBitmap(url, width, height);
				handler.sendMessage(message);
			}
		});
	}
	
	private Bitmap downloadBitmap(String url, int width, int height) {
		Bitmap bitmap = null;
	
		try {
			bitmap = ApiClient.getNetBitmap(url);
			if (width > 0 && height > 0) {
				// A width of 50 goes through zoomBitmap to a fixed 50x50, ignoring height; other
				// sizes are scaled to width x height.
				if(width==50){
					bitmap = ImageUtils.zoomBitmap(bitmap, 50, 50);
				}else{
					bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
				}
			}
			// Caches the scaled result, so later lookups of the URL get that size whatever size
			// they ask for.
			cache.put(url, new SoftReference<Bitmap>(bitmap));

		} catch (AppException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
