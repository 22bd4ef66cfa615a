/*
 * Queues content-list downloads and turns the downloader's callbacks into listener calls that run
 * on the Handler's thread. Each request overload builds a ContentListRequest and enqueues it with
 * the value 10. Each request has this worker as its response listener and the caller's
 * IContentListListener as its target. A received stream goes from handleStream to parseMessage and
 * then to the subclass's parseReceiveMessage. Each outcome callback casts the request back to
 * ContentListRequest and posts a Runnable that calls the matching listener method. The Handler and
 * downloader are shared by every request on an instance and are created by the first request.
 */
package com.priralio.smarttag.model;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.priralio.smarttag.model.downloader.ContentListRequest;
import com.priralio.smarttag.model.downloader.CopyOfDownloader;
import com.priralio.smarttag.model.downloader.DownloadRequest;
import com.priralio.smarttag.ui.listener.IContentListListener;
import com.priralio.smarttag.ui.listener.IDownloadResponseListener;
import com.priralio.smarttag.util.StringEncoder;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractContentListWorker implements IDownloadResponseListener{
private static final String TAG = "AbstractContentListWorker";

/**
 * Created by the first request call; until then cancel does nothing.
 */
private CopyOfDownloader downloader;
/**
 * A no-argument Handler binds to the Looper of the thread that makes the first request, so that
 * thread must have a Looper and every listener callback runs on it.
 */
private Handler handler;

/**
 * Delegates to downloader.clear(); before any request has been made there is nothing to clear.
 */
public void cancel(){
	if (downloader != null) {
		downloader.clear();
	}
}


/**
 * Returns true only once the request is enqueued. It returns false when StringEncoder gives null
 * for url plus requestData, or when building the URL or enqueueing throws; the exception is
 * logged, not rethrown.
 */
public boolean request(String url, IContentListListener contentListListener, HashMap<String, String> headerData, Map<String, String> requestData) { 
	
	boolean ret = false;
	
	if (handler == null) {
		handler = new Handler();
	}
	
	if (downloader == null) {
		downloader = new CopyOfDownloader();
	}
	
	
	String urlAndParam = StringEncoder.getEncodeUrlString(url, requestData);
	if (urlAndParam != null) {
		try {
			ContentListRequest req = new ContentListRequest(new URL(urlAndParam), this, contentListListener);
			req.setHeaderProperty(headerData);
			downloader.enqueue(req, 10); 
			ret = true;
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}    		
	}	
	
	return ret;
}

/**
 * When the fourth argument's static type is HashMap, or it is a null literal, Java picks this
 * overload over the Map one because HashMap is more specific. So url is then used unencoded, and
 * the map is set as request properties rather than query data.
 */
public boolean request(String url, IContentListListener contentListListener, HashMap<String, String> headerData, HashMap<String, String> requestProperty) { 
	if (handler == null) {
		handler = new Handler();
	}
	
	if (downloader == null) {
		downloader = new CopyOfDownloader();
	}		
	
	boolean ret = false;
	try {
		ContentListRequest req = new ContentListRequest(new URL(url), this, contentListListener);
		req.setHeaderProperty(headerData);
		req.setRequestProperty(requestProperty);
		downloader.enqueue(req, 10); 
		ret = true;
	} catch (Exception e) {
		Log.d(TAG, e.getMessage());
	}    		
	
	return ret;
}

/**
 * Same as the overload above but without request properties; header data only.
 */
public boolean request(String url, IContentListListener contentListListener, HashMap<String, String> headerData) { 
	if (handler == null) {
		handler = new Handler();
	}
	
	if (downloader == null) {
		downloader = new CopyOfDownloader();
	}		
	
	boolean ret = false;
	try {
		ContentListRequest req = new ContentListRequest(new URL(url), this, contentListListener);
		req.setHeaderProperty(headerData);
		downloader.enqueue(req, 10); 
		ret = true;
	} catch (Exception e) {
		Log.d(TAG, e.getMessage());
	}    		
	
	return ret;
}
 
/**
 * Sets a single header string through setHeaderData instead of a header map.
 */
public boolean requestNFCMessage(String url, String header, IContentListListener contentListListener) { 
	if (handler == null) {
		handler = new Handler();
	}
	
	if (downloader == null) {
		downloader = new CopyOfDownloader();
	}		
	
	boolean ret = false;
	try {
		ContentListRequest req = new ContentListRequest(new URL(url), this, contentListListener);
		req.setHeaderData(header);
		downloader.enqueue(req, 10); 
		ret = true;
	} catch (Exception e) {
		Log.d(TAG, e.getMessage());
	}    		
	
	return ret;
}
 

/**
 * Returns the subclass parser's result, or false when it throws. A true result leaves hasError
 * false and returns true; a false result logs a warning and returns false; an exception keeps ret
 * false.
 */
public boolean parseMessage(ContentListRequest req, InputStream is) {
	boolean hasError = false;
	boolean ret = false;
	try {
		InputStream responseData = is;
		ret = parseReceiveMessage(responseData, req);
		if (!ret) {
			hasError = true;
			Log.w(TAG, "Exception during parsing xml from network");
		}
	} catch (Exception e) {
		hasError = true;
		Log.w(TAG, "IOException during closing the stream");
	} 
	if (!hasError) {
		ret = true;
	}
	return ret;
}

/**
 * contentLength is ignored. Any exception, including a ClassCastException for a request that is
 * not a ContentListRequest, is printed and turned into false.
 */
@Override
public boolean handleStream(int contentLength, InputStream is, DownloadRequest req) {
	boolean ret = false;
	try {
		ret = parseMessage((ContentListRequest)req, is);
	} catch (Exception e) {
		e.printStackTrace();
		ret = false;
	}  
	return ret;
}

/**
 * Mapped to onListFailed, the same listener method as requestNetworkFailed.
 */
@Override
public void requestFailed(DownloadRequest request) {
	ContentListRequest req = (ContentListRequest)request;
	postListFailed(req);
}

@Override
public void requestException(DownloadRequest request) {
	ContentListRequest req = (ContentListRequest)request;
	postNetworkException(req);
}

@Override
public void requestNetworkFailed(DownloadRequest request) {
	ContentListRequest req = (ContentListRequest)request;
	postListFailed(req);
}

/**
 * The only path that carries an HTTP-style status code through to the listener, as
 * onNetworkFailed's errorCode.
 */
@Override
public void requestAllFail(DownloadRequest req, int statusCode) {
	ContentListRequest listRequest = (ContentListRequest)req;		
	postNetworkFailed(listRequest, statusCode);
}




@Override
public void requestProcessed(DownloadRequest request) {
	ContentListRequest req = (ContentListRequest)request;
	postListCompleted(req);
}

/**
 * Intentionally empty: no listener method exists for start.
 */
@Override
public void requestStarted(DownloadRequest request) {
	
}


@Override
public void parsingException(DownloadRequest request) {
	ContentListRequest req = (ContentListRequest)request;
	postParsingException(req);
}


/**
 * Nothing is posted while handler is null. Inside the Runnable, a null request or listener ends it
 * quietly.
 */
protected void postListCompleted(final ContentListRequest request) {
	if (handler != null) {
		handler.post(new Runnable() {
			public void run() {
				if ((request != null) && (request.contentListListener != null)) {
					// Skip listeners whose Activity is already finishing
					if ((request.contentListListener instanceof android.app.Activity)) {
						if (((Activity)request.contentListListener).isFinishing()) {
							return;
						}
					}	
					
					request.contentListListener.onListCompleted(AbstractContentListWorker.this, request);
				} 
			}                        
		});
	}
}

/**
 * Reached from both requestFailed and requestNetworkFailed.
 */
protected void postListFailed(final ContentListRequest request) {
	if (handler != null) {
		handler.post(new Runnable() {
			public void run() {
				if ((request != null) && (request.contentListListener != null)) {
					// Skip listeners whose Activity is already finishing
					if ((request.contentListListener instanceof android.app.Activity)) {
						if (((Activity)request.contentListListener).isFinishing()) {
							return;
						}
					}	
					
					request.contentListListener.onListFailed(AbstractContentListWorker.this, request);
				} 
			}                        
		});
	}
}


protected void postNetworkException(final ContentListRequest request) {
	if (handler != null) {
		handler.post(new Runnable() {
			public void run() {
				if ((request != null) && (request.contentListListener != null)) {
					// Skip listeners whose Activity is already finishing
					if ((request.contentListListener instanceof android.app.Activity)) {
						if (((Activity)request.contentListListener).isFinishing()) {
							return;
						}
					}	
					
					request.contentListListener.onNetworkException(AbstractContentListWorker.this, request);
				} 
			}                        
		});
	}
}

protected void postParsingException(final ContentListRequest request) {
	if (handler != null) {
		handler.post(new Runnable() {
			public void run() {
				if ((request != null) && (request.contentListListener != null)) {
					// Skip listeners whose Activity is already finishing
					if ((request.contentListListener instanceof android.app.Activity)) {
						if (((Activity)request.contentListListener).isFinishing()) {
							return;
						}
					}	
					
					request.contentListListener.onParsingException(AbstractContentListWorker.this, request);
				} 
			}                        
		});
	}
}

/**
 * errorCode is final so the Runnable can capture it for the later call.
 */
protected void postNetworkFailed(final ContentListRequest request, final int errorCode) {
	if (handler != null) {
		handler.post(new Runnable() {
			public void run() {
				if ((request != null) && (request.contentListListener != null)) {
					// Skip listeners whose Activity is already finishing
					if ((request.contentListListener instanceof android.app.Activity)) {
						if (((Activity)request.contentListListener).isFinishing()) {
							return;
						}
					}	
					
					request.contentListListener.onNetworkFailed(AbstractContentListWorker.this, errorCode, request);
				} 
			}                        
		});
	}
}



/**
 * Subclasses read the whole response from is and return true on success; the result flows back
 * through parseMessage and handleStream.
 */
protected abstract boolean parseReceiveMessage(InputStream is, ContentListRequest req);
}
