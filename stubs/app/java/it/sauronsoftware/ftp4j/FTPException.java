package it.sauronsoftware.ftp4j;

/**
 * Stand-in for ftp4j's FTPException (ftp4j is not served): the server answered a command with an error reply.
 */
public class FTPException extends Exception {
	public FTPException(String message) {
		super(message);
	}
}
