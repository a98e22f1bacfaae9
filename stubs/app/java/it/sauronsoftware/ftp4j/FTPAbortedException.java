package it.sauronsoftware.ftp4j;

/**
 * Stand-in for ftp4j's FTPAbortedException (ftp4j is not served): the transfer was aborted.
 */
public class FTPAbortedException extends Exception {
	public FTPAbortedException(String message) {
		super(message);
	}
}
