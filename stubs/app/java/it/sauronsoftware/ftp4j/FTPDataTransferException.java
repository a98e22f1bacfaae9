package it.sauronsoftware.ftp4j;

/**
 * Stand-in for ftp4j's FTPDataTransferException (ftp4j is not served): the data transfer broke off.
 */
public class FTPDataTransferException extends Exception {
	public FTPDataTransferException(String message) {
		super(message);
	}
}
