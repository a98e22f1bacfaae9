package it.sauronsoftware.ftp4j;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Stand-in for ftp4j's FTPClient (ftp4j is not served), with the members the app calls and their
 * throws: it hands the work on to commons-net's FTP client. Uploads go in passive binary mode.
 */
public class FTPClient {
	private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();

	public String[] connect(String host, int port) throws IllegalStateException, IOException, FTPIllegalReplyException,
			FTPException {
		if (ftp.isConnected()) {
			throw new IllegalStateException("already connected");
		}
		ftp.connect(host, port);
		check();
		return ftp.getReplyStrings();
	}

	public void login(String user, String password) throws IllegalStateException, IOException, FTPIllegalReplyException,
			FTPException {
		connected();
		ftp.login(user, password);
		check();
	}

	public void upload(File file, FTPDataTransferListener listener) throws IllegalStateException, FileNotFoundException,
			IOException, FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException {
		connected();
		InputStream in = new FileInputStream(file);
		try {
			// ftp4j's own client defaults to an automatic type chosen by file extension; this stub
			// always sets binary.
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			check();
			ftp.enterLocalPassiveMode();
			OutputStream out = ftp.storeFileStream(file.getName());
			if (out == null) {
				check();
				throw new FTPIllegalReplyException(ftp.getReplyString());
			}
			if (listener != null) {
				listener.started();
			}
			try {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					if (listener != null) {
						listener.transferred(n);
					}
				}
				out.close();
			} catch (IOException e) {
				if (listener != null) {
					listener.failed();
				}
				throw new FTPDataTransferException(e.toString());
			}
			if (!ftp.completePendingCommand()) {
				if (listener != null) {
					listener.failed();
				}
				check();
			}
			if (listener != null) {
				listener.completed();
			}
		} finally {
			in.close();
		}
	}

	public void disconnect(boolean sendQuitCommand) throws IllegalStateException, IOException, FTPIllegalReplyException,
			FTPException {
		connected();
		if (sendQuitCommand) {
			ftp.logout();
		}
		ftp.disconnect();
	}

	private void connected() {
		if (!ftp.isConnected()) {
			throw new IllegalStateException("not connected");
		}
	}

	/** An error reply becomes an FTPException with the server's text. */
	private void check() throws FTPException {
		if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()) && !FTPReply.isPositivePreliminary(ftp.getReplyCode())) {
			throw new FTPException(ftp.getReplyString());
		}
	}
}
