/*
 * Handles uncaught exceptions passed to it: it reports each crash once, over the network or into
 * local storage, then hands off to the default handler saved at construction. getInstance keeps
 * one instance holding the Context and that handler. uncaughtException calls reportCrash, which
 * starts a CrashReportThread and busy-waits until that thread sets sendFinished. submitCrash runs
 * on that thread and posts the crash together with any pending cached report. Whenever the post
 * cannot be confirmed, the crash is saved locally. reportException posts a bare stack trace as a
 * last-resort channel.
 */
package com.testin.agent.crash;

import android.content.Context;
import android.text.TextUtils;

import com.testin.agent.data.CrashInfo;
import com.testin.agent.data.ReportCache;
import com.testin.agent.base.Logger;
import com.testin.agent.json.JsonParams;
import com.testin.agent.util.CrashRecorder;
import com.testin.agent.util.DeviceUtil;
import com.testin.agent.util.ExceptionUtil;
import com.testin.agent.util.NetUtil;

import java.lang.Thread.UncaughtExceptionHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并记录发送错误报告.
 */
public class CrashHandler2 implements UncaughtExceptionHandler {
	/**
	 * Created lazily on the first getInstance; later calls return it even if they pass a different
	 * Context.
	 */
	private static CrashHandler2 instance;// CrashHandler实例
	// 程序的Context对象
	Context context;
	// 系统默认的UncaughtException处理类
	private UncaughtExceptionHandler defaultHandler;
	/**
	 * Set only after a report attempt ends; reportCrash clears it and polls it.
	 */
	boolean sendFinished = false;
	/**
	 * When true, reportExceptionAsync logs and returns without starting a thread.
	 */
	boolean exceptionReported = false;
	/** Set once an uncaught crash has been reported, so that a second one is not reported again. */
	boolean crashReported = false;

	private CrashHandler2(Context context) {
		this.context = context;
		// 保存系统默认的UncaughtException处理类
		saveDefaultHandler();
	}

	/**
	 * 获取CrashHandler实例,单例模式
	 */
	public static CrashHandler2 getInstance(Context context) {
		if (instance == null) {
			instance = new CrashHandler2(context);
		}
		return instance;
	}

	/**
	 * 获取系统默认的UncaughtException处理器
	 */
	private void saveDefaultHandler() {
		// Read once at construction; uncaughtException later delegates to whatever handler was
		// installed then.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * 提交Json字符串数据 ，目前用于发送崩溃日志。需在子线程调用
	 * 
	 * @param crash
	 *            崩溃信息
	 */
	@SuppressWarnings({ "deprecation" })
	void submitCrash(CrashInfo crash) {
		JsonParams crashP = new JsonParams();// Json POST 数据类
		ReportCache cache = new ReportCache(context);
		// A stored report, if any, goes out in the same batch as the new crash.
		JsonParams data = cache.getPending();

		// 检查网络连接
		if (!NetUtil.isConnected(context)) {
			// Offline, the crash is saved for later, and sendFinished must be set here because
			// this return comes before the try whose finally sets it.
			CrashRecorder.save(context, crash);
			Logger.info("TesetinCrashHandler",
					"Current network is disconnected or disabled");
			sendFinished = true;
			return;
		}

		// Type 10 posts as submit and 11 as exception; any other type leaves crashP with no action
		// or data.
		switch (crash.getType()) {
		case 10:
			crashP.setAction("submit");
			crashP.setData(CrashRecorder.toCrashJson(crash));// 把操作类转为Json类
			break;
		case 11:
			crashP.setAction("exception");
			crashP.setData(CrashRecorder.toExceptionJson(crash));
			break;
		default:
			break;
		}

		// 准备要发送的包
		JSONArray packets = new JSONArray();
		// The new crash comes first in the array, followed by the cached pending report.
		packets.put(crashP.toJson());
		if (data != null) {
			packets.put(data.toJson());
		}

		try {
			ExceptionUtil.init(null);
			int netType = DeviceUtil.getNetType(context);
			String res = HttpSender.post(NetUtil.buildUrl("/cpi/crash"),
					packets.toString(), "submore",
					netType);
			// An empty reply leaves the outcome unknown, so the crash is saved; the return still
			// runs the finally block that sets sendFinished.
			if (TextUtils.isEmpty(res)) {
				CrashRecorder.save(context, crash);
				return;
			}
			JSONObject rt_obj = new JSONObject(res);

			int en = rt_obj.getInt("en");
			// en 0 means accepted, and the cached report is marked sent; any other value saves the
			// crash and marks the cached report failed.
			switch (en) {
			case 0:
				if (data != null) {
					cache.setSent(-1);
				}
				break;
			default:
				CrashRecorder.save(context, crash);
				if (data != null) {
					cache.setFailed(-1);
				}
				break;
			}
		} catch (Exception e) {
			// A network or parse failure saves the crash and also posts the stack trace of the
			// failure itself.
			CrashRecorder.save(context, crash);
			reportException(e);
		} finally {
			sendFinished = true;
		}
	}

	/**
	 * 顶级异常捕获上传
	 * 
	 * @param e
	 */
	public static void reportException(Exception e) {
		// Any Exception while posting is only logged, so this method does not throw to callers
		// inside error paths.
		try {
			JSONObject jo = new JSONObject();
			jo.put("et", ExceptionUtil.stackTraceOf(e));
			String postData = jo.toString();
			HttpSender.post(NetUtil.buildUrl("/cpi/crash"), postData,
					"sdkcatch", 30000);
		} catch (Exception e0) {
			Logger.warn("TesetinCrashHandler", "Exception: " + e0.toString());
		}
	}

	/**
	 * 手动上传崩溃信息
	 * 
	 * @param type
	 *            崩溃类型
	 * @param message
	 *            崩溃信息提示浏览
	 * @param detail
	 *            崩溃详情
	 */
	public void reportCrash(int type, String message, String detail) {
		if (context == null) {
			reportException(new Exception("mContext is null"));
			return;
		}
		ExceptionUtil.init(null);
		// Cleared before the thread starts, so the wait loop cannot see a true left over from an
		// earlier report.
		sendFinished = false;
		// 在新线程里上报崩溃信息
		CrashReportThread crashReportThread = new CrashReportThread(this, type,
				message, detail);
		crashReportThread.start();

		// Polls every millisecond and blocks the calling thread, including a crashing thread, so
		// the default handler runs only after the report is sent or saved.
		while (!sendFinished) {
			try {
				Thread.sleep(1);
			} catch (Exception e) {
				reportException(e);
			}
		}
	}

	/**
	 * 手动上传异常信息
	 * 
	 * @param type
	 *            崩溃类型
	 * @param message
	 *            崩溃信息提示浏览
	 * @param detail
	 *            崩溃详情
	 */
	public void reportExceptionAsync(int type, String message, String detail) {
		if (context == null) {
			return;
		}
		if (exceptionReported) {
			Logger.warn("TesetinCrashHandler", "Exception info is reported");
			return;
		}

		ExceptionUtil.init(null);
		// 在新线程里上报异常信息
		ExceptionReportThread exceptionReportThread = new ExceptionReportThread(
				this, type, message, detail);
		exceptionReportThread.start();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Any uncaught exception after the first report skips reporting and ends the process at
		// once.
		if (crashReported) {
			Logger.warn("TesetinCrashHandler", "Crash info is reported");
			android.os.Process.killProcess(android.os.Process.myPid());// 杀死该应用进程
			return;
		}
		// Reports as type 0, with the stack trace as message and an empty detail; this call
		// returns only once the report thread is done.
		reportCrash(0, ExceptionUtil.stackTraceOf(ex), "");
		crashReported = true;
		defaultHandler.uncaughtException(thread, ex);
	}
}
