/*
 * Extends the download request with thumbnail settings: a crop flag and size, a list position, a
 * second listener and a decoded bitmap. The downloaded file path is kept in the inherited result
 * field, so getPath and setPath read and write that field.
 */
package com.priralio.smarttag.model.downloader;

import android.graphics.Bitmap;

import com.priralio.smarttag.ui.listener.IDownloadResponseListener;
import com.priralio.smarttag.ui.listener.IThumbnailListener;

import java.net.URL;
import java.util.HashMap;

/**
 * Backend Server와의 통신을 통해 Thumbnail Data 전달하기 위한 클래스.
 */
public class ThumbnailRequest extends DownloadRequest {
	public boolean crops;
	public int cropWidth;
	public int cropHeight;
	public IThumbnailListener thumbnailListener;
	private Bitmap bitmap = null;
	public int position;
	private HashMap<String, String> requestProperty;

	public ThumbnailRequest(URL url, IDownloadResponseListener listener,
			IThumbnailListener customListener) {
		super(url, listener);
		thumbnailListener = customListener;
	}

	/**
	 * Casts the inherited result field, so it gives null before setPath and throws
	 * ClassCastException if result holds anything other than a String.
	 */
	public String getPath() {
		return (String) result;
	}

	public void setPath(String path) {
		result = path;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public HashMap<String, String> getRequestProperty() {
		return requestProperty;
	}

	@Override
	public void setRequestProperty(HashMap<String, String> requestProperty) {
		this.requestProperty = requestProperty;
	}
}
