package it.sauronsoftware.ftp4j;

/**
 * Stand-in for ftp4j's FTPDataTransferListener (ftp4j is not served): told of a transfer's steps.
 */
public interface FTPDataTransferListener {
	void started();

	void transferred(int length);

	void completed();

	void aborted();

	void failed();
}
