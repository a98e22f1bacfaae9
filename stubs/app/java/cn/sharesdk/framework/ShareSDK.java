package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the ShareSDK social sharing service, which can't be had here: it keeps the
 * context it was started with. OnekeyShare hands the share on to the system chooser.
 */
public class ShareSDK {
	public static Context context;

	public static void initSDK(Context c) {
		context = c.getApplicationContext();
	}
}
