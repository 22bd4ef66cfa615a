/*
 * Worker thread that repeatedly takes a request from its Downloader, opens an HTTP connection to
 * the request URL, and passes the response stream and content length to the request listener's
 * handleStream. The loop ends when dequeue returns null; by then the Downloader has already
 * dropped its reference to this worker. cancel() may run on another thread. It reads the
 * connection and stream published through the synchronized setters, closes that stream, and sets
 * the canceled flag that run() checks before and after handleStream.
 */
package com.priralio.smarttag.model.downloader;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;

class DownloadThread extends Thread {
	private String TAG = "DownloadThread";
	
	/**
	 * A 5 s connect and read timeout.
	 */
	private static int URL_CONNECTION_TIMEOUT_MSEC = 5000;
	
	private InputStream inputStream;
	private URLConnection connection;
	/**
	 * Guarded by this object's monitor. It is set by cancel() and cleared at the start of each
	 * loop pass.
	 */
	private boolean canceled;

	private Downloader downloader;
	private Request request;
	
	DownloadThread(Downloader dnbase) {
		this.downloader = dnbase;
	}
	
	private synchronized void setConnection(URLConnection conn) {
		connection = conn;
	}
	
	private synchronized void setStream(InputStream stream) {
		inputStream = stream;
	}
	
	/**
	 * Synchronized with the setters, so it sees the connection only while connect() is in progress
	 * and the stream only until handling ends.
	 */
	public synchronized void cancel() {
		if(connection != null) {
			connection.setConnectTimeout(1);
		}
		if(inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		canceled = true;
		
		try {
		    if(request != null) {
		        
		        request.cancel();
		    }
		} catch (Exception e) {
		    Log.i(TAG, TAG + "Exception is : " + e );
		}
		
	}
	
	public boolean isHandling(Object obj) {
		// False between requests, while request is null. Read once: run() clears it.
		Request request = this.request;
		return request != null && request.isHandling(obj);
	}
	
	public void run() {
		// Assign lowest priority to download thread.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
		setPriority(MIN_PRIORITY);
		
		while(true) {
			synchronized (this) {
				// Reset per request, before it is taken, so a cancel of the previous request does
				// not carry over and a cancel of this one is kept.
				canceled = false;
			}
			request = null;
			request = downloader.dequeue(this);
			if(request == null)break;
			
			sendRequestStarted(request);
			
			try {
				URLConnection conn = request.url.openConnection();
				// Non-HTTP URLs, such as a file URL, go straight to sendRequestFailed without
				// being read.
				if(conn != null && conn instanceof HttpURLConnection) {
					conn.setConnectTimeout(URL_CONNECTION_TIMEOUT_MSEC);
					conn.setReadTimeout(URL_CONNECTION_TIMEOUT_MSEC);
					conn.setDoInput(true);
					setConnection(conn);
					conn.connect();
					// Cleared right after connect(), so a later cancel() leaves an already open
					// connection alone.
					setConnection(null);
					InputStream stream = conn.getInputStream();
					setStream(stream);
					int cLength = conn.getContentLength();

					boolean isCanceled = false;
					synchronized (this) {
						isCanceled = canceled;
					}
					if(isCanceled) {
						request.state = DownloadRequest.STATE_CANCELED;
						sendRequestFailed(request);
					} else {
								
						boolean handled = request.listener.handleStream(cLength, stream, request);
						synchronized (this) {
							isCanceled = canceled;
						}
						// A cancel that arrives while the listener is reading still turns a
						// handled stream into a failure.
						if (handled  &&  !isCanceled)
						{
							request.state = DownloadRequest.STATE_SUCCESS;
							sendRequestProcessed(request);
						} else {
							sendRequestFailed(request);
						}
						setStream(null);
					}
				} else {
					sendRequestFailed(request);
				}
			} catch (Exception e) {
				e.printStackTrace();
				request.state = DownloadRequest.STATE_FAILURE;
				sendRequestFailed(request);
			}
		}
	}
	
	private void sendRequestStarted(final Request request) {
	    sendResult(new Runnable()
		{		
			public void run() {
				request.listener.requestStarted(request);
			}
		});
	}
	
	private void sendRequestProcessed(final Request request) {
		sendResult(new Runnable()
		{		
			public void run() {
				request.listener.requestProcessed(request);
			}
		});
	}
	
	private void sendRequestFailed(final Request request) {
		sendResult(new Runnable()
		{
			public void run() {
				request.listener.requestFailed(request);
			}
		});
	}
	
	// 결과 전달 처리는 하지 않는다.
	private void sendResult(Runnable runnable) {
	}
}
