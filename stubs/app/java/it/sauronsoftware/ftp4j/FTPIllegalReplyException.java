package it.sauronsoftware.ftp4j;

/**
 * Stand-in for ftp4j's FTPIllegalReplyException (ftp4j is not served): the server's reply could not be understood.
 */
public class FTPIllegalReplyException extends Exception {
	public FTPIllegalReplyException(String message) {
		super(message);
	}
}
