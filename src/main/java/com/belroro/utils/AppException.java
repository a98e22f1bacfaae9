package com.belroro.utils;

/**
 * 网络或解码失败
 */
public class AppException extends Exception {
	/**
	 * Message only; failures are passed as text with no cause attached.
	 */
	public AppException(String msg) {
		super(msg);
	}
}
