package com.testin.agent.crash;

/** The Testin SDK's exception reporter: the crash reporter's thread does the same work. */
class ExceptionReportThread extends CrashReportThread {
	ExceptionReportThread(CrashHandler2 handler, int type, String message, String detail) {
		super(handler, type, message, detail);
	}
}
