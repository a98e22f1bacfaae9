/*
 * Runs one crash report off the calling thread. It builds a CrashInfo from the given values, then,
 * by the device report mode, either posts it through submitCrash or only saves it locally. In both
 * cases it signals completion through the handler's sendFinished flag.
 */
package com.testin.agent.crash;

import com.testin.agent.data.CrashInfo;
import com.testin.agent.util.CrashRecorder;
import com.testin.agent.util.DeviceUtil;

class CrashReportThread extends Thread {
	final CrashHandler2 handler;
	private final int type;
	private final String message;
	private final String detail;

	CrashReportThread(CrashHandler2 crashHandler, int type, String message,
			String detail) {
		handler = crashHandler;
		this.type = type;
		this.message = message;
		this.detail = detail;
	}

	@Override
	public void run() {
		CrashInfo crashInfo = CrashRecorder.create(handler.context, type,
				10, "", message, detail);
		// Mode 0 sends now and lets submitCrash set sendFinished; mode 1 only saves, so its
		// finally sets the flag itself.
		switch (DeviceUtil.getReportMode(handler.context)) {
		case 0:
			handler.submitCrash(crashInfo);
			break;
		case 1:
			try {
				CrashRecorder.save(handler.context, crashInfo);
			} catch (Exception e) {
				CrashHandler2.reportException(e);
			} finally {
				handler.sendFinished = true;
			}
			break;
		default:
			break;
		}

		super.run();
	}
}
