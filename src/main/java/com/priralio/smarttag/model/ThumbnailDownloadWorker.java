/*
 * Downloads thumbnails through a singleton whose downloader is told, at creation, to process
 * duplicated requests. Each request overload rejects an empty URL, builds a ThumbnailRequest
 * through getRequest, and enqueues it with the value 5. getRequest also lazily creates the Handler
 * and downloader. On success, requestProcessed posts a Runnable that notifies the request's
 * listener and then each request removed as a duplicate of the same URL. Most failure callbacks
 * only drop those duplicates, without notifying any listener.
 */
package com.priralio.smarttag.model;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.priralio.smarttag.SmartTagApplication;
import com.priralio.smarttag.model.downloader.CopyOfDownloader;
import com.priralio.smarttag.model.downloader.DownloadRequest;
import com.priralio.smarttag.model.downloader.ThumbnailRequest;
import com.priralio.smarttag.ui.listener.IDownloadResponseListener;
import com.priralio.smarttag.ui.listener.IThumbnailListener;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class ThumbnailDownloadWorker implements IDownloadResponseListener{
private static final String TAG = "ThumbnailDownloadWorker";

/**
 * Evaluated when the class is initialized, which calls SmartTagApplication.getContext(), so the
 * application context must exist before this class is first touched; the result is
 * /data/<package>/files/thumbnail.
 */
public final static String DIR_NHN_POCKET_READER_THUMBNAILS = File.separator  
  + "data" + File.separator + getPackageName() + File.separator + "files" + File.separator + "thumbnail";


private static ThumbnailDownloadWorker instance;

public static final String PNG_EXTENSION = ".png";

private CopyOfDownloader downloader;
private Handler handler;


private static String getPackageName() {
	return SmartTagApplication.getContext().getPackageName();
}

public static ThumbnailDownloadWorker getSingleton() {
	if (instance == null) {
		instance = new ThumbnailDownloadWorker();
	}	
	
	return instance;
}

private ThumbnailDownloadWorker() {
	
}

/**
 * Returns false for a null or empty url, a malformed URL or an enqueue exception, which is logged;
 * it returns true only after enqueueing.
 */
public boolean request(String url, int position, boolean crops, int cropWidth, int cropHeight, IThumbnailListener thumbnailListener) {
	
	boolean ret = false;
	
	if (!TextUtils.isEmpty(url)) {
		try {
			ThumbnailRequest request = getRequest(url, position, crops, cropWidth, cropHeight, thumbnailListener);
			// downloader is non-null here because getRequest creates it on first use.
			downloader.enqueue(request, 5); 
			ret = true;
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}    		
	}	
	
	return ret;
}

public boolean request(String url, int position, boolean crops, int cropWidth, int cropHeight, String path, IThumbnailListener thumbnailListener) {
	
	boolean ret = false;
	
	if (!TextUtils.isEmpty(url)) {
		try {
			ThumbnailRequest request = getRequest(url, position, crops, cropWidth, cropHeight, thumbnailListener);
			// Sets a caller-chosen path on the request, unlike the overload above.
			request.setPath(path);
			downloader.enqueue(request, 5); 
			ret = true;
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}    		
	}	
	
	return ret;
}

// 가장 상세 request
public boolean request(String url, int position, boolean crops, int cropWidth, int cropHeight, String path, IThumbnailListener thumbnailListener, HashMap<String, String> requestProperty) {
	
	boolean ret = false;
	
	if (!TextUtils.isEmpty(url)) {
		try {
			ThumbnailRequest request = getRequest(url, position, crops, cropWidth, cropHeight, thumbnailListener);
			request.setPath(path);
			// Request properties are set only by this overload; path is also set as above.
			request.setRequestProperty(requestProperty);
			downloader.enqueue(request, 5); 
			ret = true;
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}    		
	}	
	
	return ret;
}

/**
 * The only place the Handler and downloader are created, so cancel and cancelAll do nothing until
 * a request has been built. The Handler binds to the calling thread's Looper.
 */
private ThumbnailRequest getRequest(String url, int position, boolean crops, int cropWidth, int cropHeight, IThumbnailListener thumbnailListener) throws MalformedURLException {
	if (handler == null) {
		handler = new Handler();
	}
	
	if (downloader == null) {
		downloader = new CopyOfDownloader();
		// Applied once, when the downloader is created.
		downloader.processDuplicatedRequest(true);
	}
	
	ThumbnailRequest request = new ThumbnailRequest(new URL(url), this, thumbnailListener);
	request.crops = crops;
	request.cropWidth = cropWidth;
	request.cropHeight = cropHeight;
	request.position = position;
	
	return request;	
}

/**
 * A malformed url is logged and ignored rather than thrown.
 */
public void cancel(String url) {
	if (downloader != null) {
		try {
			downloader.cancel(new URL(url));
		} catch (MalformedURLException e) {
			Log.d(TAG, "MalformedURLException-" + url);
		}	
	}
}


public void cancelAll() {
	if (downloader != null) {
		downloader.clear();
	}
}



/**
 * Reads nothing from is and reports success unconditionally.
 */
@Override
public boolean handleStream(int contentLength, InputStream is, DownloadRequest req) {
	Log.d(TAG, "handleStream");
	return true;
}

/**
 * Drops the duplicates waiting on this URL. Their listeners receive no callback, so callers
 * waiting on them are never told of the failure.
 */
@Override
public void requestFailed(DownloadRequest request) {
	Log.d(TAG, "requestFailed");
	
	if (downloader != null) {
		if (request != null) {
			downloader.removeDuplicatedRequest(request.url);	
		}
	}
}

/**
 * Handled as requestFailed: duplicates for the URL are removed.
 */
@Override
public void requestException(DownloadRequest request) {
	// Same handling as requestFailed.
	requestFailed(request);
}

/**
 * Unlike the other failure callbacks, this leaves the duplicates for the URL in place.
 */
@Override
public void requestNetworkFailed(DownloadRequest request) {
}

@Override
public void requestAllFail(DownloadRequest req, int statusCode) {
	// statusCode is discarded; handled as requestFailed.
	requestFailed(req);
}

@Override
public void requestProcessed(DownloadRequest request) {
	Log.d(TAG, "requestProcessed");
	ThumbnailRequest req = (ThumbnailRequest)request;
	postThumbnailDownloaded(req);
}

@Override
public void requestStarted(DownloadRequest request) {
	Log.d(TAG, "requestStarted");
}


@Override
public boolean forRsshandleStream(int contentLength, StringBuffer strbuf,
		DownloadRequest req) {
	return false;
}

@Override
public void parsingException(DownloadRequest request) {
	
}


// Notifies the listener, then every duplicated request for the same URL
private void postThumbnailDownloaded(final ThumbnailRequest request) {
	// Nothing is posted while handler is null.
	if (handler != null) {
		handler.post(new Runnable() {
			public void run() {
				if (request != null && request.thumbnailListener != null) {
					request.thumbnailListener.onThumbnailDownloaded(request);

					if (downloader != null) {
						// For each request returned for this URL, the finished request's path and
						// bitmap are copied onto it before its own listener is called. They
						// therefore share one result rather than each downloading again.
						ArrayList<DownloadRequest> lists = downloader.removeDuplicatedRequest(request.url);
						if (lists != null) {
							for (DownloadRequest req : lists) {
								if (req != null) {
									ThumbnailRequest thumbnailRequest = (ThumbnailRequest)req;
									if (thumbnailRequest.thumbnailListener != null) {
										thumbnailRequest.setPath(request.getPath());
										thumbnailRequest.setBitmap(request.getBitmap());
										thumbnailRequest.thumbnailListener.onThumbnailDownloaded(thumbnailRequest);
									}
								}
							}
						}	 
					}
				} 
			}                        
		});
	}
}
}
