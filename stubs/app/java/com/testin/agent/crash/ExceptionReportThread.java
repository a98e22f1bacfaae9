package com.testin.agent.crash;

/** Stand-in for the Testin SDK's exception reporter (see TestinAgent): the crash reporter's thread does the same work. */
class ExceptionReportThread extends CrashReportThread {
	ExceptionReportThread(CrashHandler2 handler, int type, String message, String detail) {
		super(handler, type, message, detail);
	}
}
