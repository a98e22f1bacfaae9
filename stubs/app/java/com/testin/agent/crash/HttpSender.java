package com.testin.agent.crash;

/** Stand-in for the Testin SDK's sender (see TestinAgent): its server can't be reached, so nothing is sent. */
class HttpSender {
	static String post(String url, String body, String tag, int n) {
		return null;
	}
}
