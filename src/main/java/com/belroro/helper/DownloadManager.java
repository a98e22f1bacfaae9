/*
 * Downloads a single file over HTTP into a folder on external storage, resuming from bytes already
 * on disk through a Range request. startDownload checks the SD card and URL, derives the file name
 * and extension, and starts a DownloadInfo worker thread. The worker writes chunks to the file and
 * posts progress and completion messages to the handler. The handler updates one notification,
 * broadcasts progress, and opens the finished file. The worker and handler share the isRun flag,
 * installPath and the current downloadInfo.
 */
package com.belroro.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.URLUtil;

import com.belroro.R;
import com.belroro.activity.DownloadedActivity;
import com.belroro.activity.MyApplication;
import com.belroro.utils.SysTool;
import com.belroro.utils.Tools;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadManager {	
	private static final String THIS_FILE = "DownloadManager";
	/**
	 * Created on the first getInstace call; every later call returns this same object.
	 */
	static DownloadManager instance = null;
	/**
	 * Set when a worker thread is launched, and cleared on stop, on completion, or after a
	 * failure.
	 */
	private boolean isRun;
	private final String SAVEPATH = Environment.getExternalStorageDirectory() + "/woxinapk/";
	/**
	 * Set by the worker to the full saved path once the file is complete.
	 */
	public String installPath = "";
	public final static int RESULT_SUCCESS = 0;
	public final static int RESULT_NOSDCARD = 1;
	public final static int RESULT_ERRORURL = 2;
	public final static int MSG_DOWNLOADED = 0;
	public final static int MSG_UPDATENOTIFICATION = 1; 
	private Notification notification;
	private NotificationManager nitifiManager;
	private DownloadManager(){
		
	}
	public static DownloadManager getInstace(){
		if(instance == null){
			instance = new DownloadManager();
		}
		return instance;		
	}
	/* //比如存放/sdcard/woxinapk/exam.apk
	 *  fileNa = exam
	 *  fileEx = apk
	 *  savePath=/sdcard/woxinapk/
	 */
	public class DownloadInfo implements Runnable{
		public String fileNa = "";
		public String fileEx = "";
		public String fileUrl = "";
		public int fileLength = 0;
		public int curLength = 0;
		public String savePath = "";
		public int id = 0;
		private Thread thread = null;
		/**
		 * stop() clears isRun just before the check, so every call here launches a new thread.
		 * Only a thread this same object started is interrupted.
		 */
		public void start(){
			stop();
			thread = new Thread(this);
			if(!isRun){
				thread.start();
				isRun = true;
			}			
		}
		public void stop(){
			if(thread != null){
				// An interrupt takes effect where the read loop sleeps; the loop then leaves
				// through its catch.
				thread.interrupt();
			}
			isRun = false;
		}
		public void run(){			
			try{
				// Bytes already on disk count as downloaded. A 300000-byte file makes the request
				// ask for "bytes=300000-".
				File myTempFile = new File(savePath, fileNa + "." +fileEx);
				if(myTempFile.exists()){
					curLength = (int) myTempFile.length();				
				}					
				// createNewFile does nothing when the file already exists, so a partial file is
				// kept.
				myTempFile.createNewFile();				
				URL url = new URL(fileUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				if(curLength != 0){
					conn.setRequestProperty("User-Agent", "NetFox");					
					conn.setRequestProperty("Range", "bytes=" + curLength + "-");
				}	
				conn.connect();
				// A ranged response reports only the remaining bytes, so the total is that plus
				// what is on disk: 700000 + 300000 = 1000000. An unknown length (-1) with nothing
				// on disk gives -1, and then nothing is read.
				fileLength = conn.getContentLength() + curLength;
				Log.d(THIS_FILE, "file url=" + fileUrl + ", file length=" + fileLength);
				if(fileLength > 0){
					// The file is already complete, so completion is posted without reading the
					// body.
					if(curLength >= fileLength){
						Message msgs = new Message();
						Bundle data = new Bundle();
						data.putString("path", savePath + fileNa + "." +fileEx);
						installPath = savePath + fileNa + "." +fileEx;
						data.putString("filename", fileNa);
						data.putInt("filelength", curLength);
						data.putInt("curlength", curLength);						
						msgs.setData(data);
						msgs.what = MSG_DOWNLOADED;
						handler.sendMessage(msgs);
						isRun = false;
					}
					else{
						InputStream is = conn.getInputStream();
						if (is == null) {
							throw new RuntimeException("stream is null");
						}
						int respCode = conn.getResponseCode();
						// Any other status code leaves the method without writing.
						if(respCode == HttpURLConnection.HTTP_OK || respCode == HttpURLConnection.HTTP_PARTIAL){
							// A server that ignores the Range header sends the whole file again.
							if(respCode == HttpURLConnection.HTTP_OK){
								curLength = 0;
								fileLength = conn.getContentLength();
							}
							RandomAccessFile raf = new RandomAccessFile(myTempFile, "rw");
							// After a 200 reset, curLength is 0, so the whole body overwrites the
							// file from its start.
							raf.seek(curLength);		
							try{
								int length = 8*1024;
		            			// Uses 8 KB buffers when getNetExtra returns 2, and 80 KB
		            			// otherwise.
		            			if(SysTool.getNetExtra()!=2)
		            				length = 80*1024;
								byte buf[] = new byte[length];
								int numread;
								while (true) {
									if ((numread = is.read(buf)) > 0) {
										raf.write(buf, 0, numread);
										curLength += numread;
										Log.d(THIS_FILE, "curLength=" + curLength);
										if(curLength>0){
											Message msg = new Message();
											Bundle data = new Bundle();
											data.putString("filename", fileNa + "." + fileEx);
											data.putInt("curlength", curLength);
											data.putInt("filelength", fileLength);
											msg.setData(data);
											msg.what = MSG_UPDATENOTIFICATION;
											handler.sendMessage(msg);
											// Completion is reached once the written count reaches
											// the total, so the loop stops even if the server
											// sends more.
											if(curLength >= fileLength){
												Log.d("","downloaded size=" + curLength);
												Message msgs = new Message();
												Bundle data1 = new Bundle();
												data1.putString("path", savePath + fileNa + "." +fileEx);
												installPath = savePath + fileNa + "." +fileEx;
												data1.putString("filename", fileNa);
												msgs.setData(data1);
												msgs.what = MSG_DOWNLOADED;
												handler.sendMessage(msgs);
												isRun = false;	
												break;
											}
										}										
									} else if (numread < 0) {
										// The stream ended before the total was reached; the catch
										// below stops the worker.
										throw new RuntimeException("stream ended at " + curLength);
									} else {
										// A zero-byte read waits 500 ms before trying again.
										Thread.sleep(500);
									}
								}
							}
							catch(Exception ex){
								stop();
								Log.d(THIS_FILE, "Exception_download=" + ex.getMessage());
							}							
							// Runs after the inner catch as well, so the file and stream are
							// closed after a mid-transfer failure.
							raf.close();
							is.close();
						}
					}
				}
			}
			catch(Exception ex){
				// Covers failures before streaming, such as a malformed URL or a failed connect.
				stop();
				Log.d(THIS_FILE, "Exception_run=" + ex.getMessage());
			}
		}
	}
	DownloadInfo downloadInfo = null;
	
	/**
	 * With no Looper given, the handler runs on the thread that created this DownloadManager, not
	 * on the worker.
	 */
	Handler handler=  new Handler ()
	{
		public void handleMessage(Message msg) 
		{Intent intent;
			super.handleMessage(msg);
			nitifiManager = (NotificationManager) MyApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent ii = new Intent(MyApplication.appContext,DownloadedActivity.class);
			ii.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Each message rebuilds the intent that opens DownloadedActivity from the
			// notification.
			PendingIntent appIntent = PendingIntent.getActivity(MyApplication.appContext, 0, ii, 0);	
			switch(msg.what){
			case MSG_DOWNLOADED:				
				// Opens the path built from the current downloadInfo fields, not the path stored
				// in the message bundle.
				Tools.openFile(new File(downloadInfo.savePath + downloadInfo.fileNa + "." +downloadInfo.fileEx));				
				break;
			case MSG_UPDATENOTIFICATION:
				Bundle  da = msg.getData();
				int curlength = da.getInt("curlength");
				int fileLength = da.getInt("filelength");
				notification = new Notification(R.drawable.ic_logo,null,
						System.currentTimeMillis());
				notification.setLatestEventInfo(MyApplication.appContext,
						MyApplication.appContext.getResources().getString(R.string.app_name),
						curlength * 100 / fileLength + "%", appIntent);
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				// Uses the fixed id 0, so each update replaces the previous notification.
				nitifiManager.notify(0, notification);
				intent = new Intent(Constans.Action.FORCED_PROGRESS);
				intent.putExtra("curLength", curlength);
				intent.putExtra("fileLength", fileLength);
				MyApplication.appContext.sendBroadcast(intent);
				break;
			}
			
		}
	};
	
	public DownloadInfo getDownloadInfo(){		
		return downloadInfo;
	}

	/**
	 * Returns one of the RESULT_* codes. RESULT_SUCCESS means a worker was started, not that the
	 * download finished.
	 */
	public int startDownload(String url, String filename){
		int rs = RESULT_SUCCESS;
		if(!SysTool.isSDCardEnable()){
			rs = RESULT_NOSDCARD;
		}
		else{
			if(URLUtil.isNetworkUrl(url)){
				downloadInfo = new DownloadInfo();
				File file = new File(SAVEPATH);
				if(!file.exists()){
					file.mkdirs();
				}
				downloadInfo.savePath = SAVEPATH;
				downloadInfo.fileUrl = url;
				// A last path segment without a dot is saved as an apk, the type the file is opened as.
				String nameUrl = url.lastIndexOf(".") > url.lastIndexOf("/") ? url : url + ".apk";
				if(filename == null){
					downloadInfo.fileEx = nameUrl.substring(nameUrl.lastIndexOf(".") + 1,nameUrl.length()).toLowerCase();
					downloadInfo.fileNa = nameUrl.substring(nameUrl.lastIndexOf("/") + 1,nameUrl.lastIndexOf("."));
				}
				else{
					downloadInfo.fileEx = nameUrl.substring(nameUrl.lastIndexOf(".") + 1,nameUrl.length()).toLowerCase();
					downloadInfo.fileNa = nameUrl.substring(nameUrl.lastIndexOf("/") + 1,nameUrl.lastIndexOf("."));
				}
				// Both counters are reset here; run() then recomputes curLength from the file on
				// disk.
				downloadInfo.curLength = 0;
				downloadInfo.fileLength = 0;
				startDownload(downloadInfo);				
			}
			else{
				rs = RESULT_ERRORURL;
				Log.d(THIS_FILE, "ErrorUrl=" + url);
			}					
		}
		return rs;
	}
	
	/**
	 * Starts the given worker, interrupting that worker's own earlier thread first.
	 */
	public void startDownload(DownloadInfo di){
		di.start();		
	}

}
