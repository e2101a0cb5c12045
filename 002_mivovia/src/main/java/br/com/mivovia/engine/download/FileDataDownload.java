/*
 * Copies the content of a URL into a local File in 1024-byte chunks, reporting progress after each
 * chunk to an optional ProgressoListener. run drives the copy and then calls each finished
 * listener in registration order, passing an event that points back at this object. Listeners
 * therefore run only after a successful copy, and on the same thread. The class is used both on a
 * new thread and by calling run directly. Listeners must be set before run.
 */
package br.com.mivovia.engine.download;

import br.com.mivovia.engine.util.LogUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileDataDownload implements Runnable {

	final static int size = 1024;
	private String fileAddress;
	private File fileDownload;
	/**
	 * Content length reported by the connection; it is -1 when the server gives none, and the
	 * progress listener then receives -1 as the total.
	 */
	private int fileSize;
	private ProgressoListener listener;
	private List<DownloadFinishedActionListener> downloadFinishedListenerList = new ArrayList<DownloadFinishedActionListener>();

	public FileDataDownload(String fileAddress, File fileDownload) {
		super();
		this.fileAddress =  fileAddress;
		this.fileDownload = fileDownload;
	}

	public void setListener(ProgressoListener listener) {
		this.listener = listener;
	}
	
	public File getFileDownload() {
		return fileDownload;
	}

	public void setFileDownload(File fileDownload) {
		this.fileDownload = fileDownload;
	}

	
	@SuppressWarnings("resource")
    private void download(String fileAddress, File file) throws Exception {
		long inicio = new Date().getTime();
		OutputStream os = null;
		URLConnection urlConnection = null;
		InputStream is = null;
		
		try {
			int byteWritten = 0;
			int byteRead = 0;
			URL fileUrl = new URL(fileAddress);
			// The file is opened before the connection, so it is created or truncated even if the
			// connection fails.
			os = new BufferedOutputStream(new FileOutputStream(file));
			urlConnection = fileUrl.openConnection();
			fileSize = urlConnection.getContentLength();
                        
			if (listener != null) {
				listener.atualizaProgresso(0, fileSize ); 
			}
			is = urlConnection.getInputStream();
			byte[] buf = new byte[size];
			while ((byteRead = is.read(buf)) != -1) {
				os.write(buf, 0, byteRead);
				byteWritten += byteRead;
				if (listener != null) {
					listener.atualizaProgresso(byteWritten, fileSize ); 
				}
			}
			long duracao = (new Date().getTime() - inicio);
			LogUtil.log(MessageFormat.format("Download completo ''{0}'' /  No of bytes {1} [{2} ms]", file.getAbsolutePath(), byteWritten, duracao));
		} catch (Exception e) {
			throw new Exception(e);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (Exception e) {
				LogUtil.printStackTrace(e);
			}
		}
	}


	@SuppressWarnings("null")
    public static List<String> getUrlAsList(final String fileAddress) throws Exception {
		List<String> list = new ArrayList<String>();
		URLConnection urlConnection = null;
		String line;
		BufferedReader br1 = null;
		try {
			URL fileUrl = new URL(fileAddress);
			urlConnection = fileUrl.openConnection();
			br1 = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			line = br1.readLine();
			while (line != null){
				list.add(line);
				line = br1.readLine();
			}
		} catch (Exception e) {
			throw new Exception(e);
		} finally {
			try {
				if (br1 != null) {
					br1.close();
				}
			} catch (IOException e) {
				LogUtil.printStackTrace(e);
			}
		}
		return list;
	}
	
	public void addDownloadFinishedListener(DownloadFinishedActionListener downloadFinishedListener) {
		this.downloadFinishedListenerList.add(downloadFinishedListener);
	}

	@Override
	public void run() {
		try {
			this.download(this.fileAddress, this.fileDownload);
			DownloadFinishedActionEvent evt = new DownloadFinishedActionEvent(this);
			for (DownloadFinishedActionListener downloadFinishedActionListener : downloadFinishedListenerList) {
				downloadFinishedActionListener.execute(evt);
			}
		} catch (Exception ex) {
			// Runnable.run can't throw checked exceptions, so a failure leaves as an unchecked
			// IllegalArgumentException and no finished listener is called.
			throw new IllegalArgumentException(ex);
		}
	}
	

}
