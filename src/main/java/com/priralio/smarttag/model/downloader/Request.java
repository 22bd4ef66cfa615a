package com.priralio.smarttag.model.downloader;

import com.priralio.smarttag.ui.listener.IRequestListener;

import java.net.URL;

/**
 * Backend Server와의 통신을 통해 데이터를 전달하기 위한 클래스.
 */
public class Request {

	/**
	 * Request defaults to STATE_NONE (0) and a null result until a downloader sets them.
	 */
	private static final String TAG = Request.class.getSimpleName();

	/**
	 * Priority 관련 정의.
	 */
	public static final int PRIORITY_LOW = 1;
	/**
	 * 넣는 순서대로.
	 */
	public static final int PRIORITY_NORMAL = 5;
	/**
	 * 다른 것들보다 우선 진행.
	 */
	public static final int PRIORITY_HIGH = 10;

	/**
	 * Request의 상태 정의.
	 */
	public static final int STATE_NONE = 0;
	/**
	 * Request를 성공적으로 끝마침.
	 */
	public static final int STATE_SUCCESS = 1;
	/**
	 * Request를 멈춤.
	 */
	public static final int STATE_PAUSED = 2;
	/**
	 * Request를 취소함.
	 */
	public static final int STATE_CANCELED = 3;
	/**
	 * Request가 실패함.
	 */
	public static final int STATE_FAILURE = 100;
	/**
	 * Request가 잘못된 Request인으로 인해 실패함.
	 */
	public static final int STATE_FAILURE_INVALID_REQUEST = 101;
	/**
	 * Network 문제로 실패함.
	 */
	public static final int STATE_FAILURE_CONNECTION = 102;
	/**
	 * IOException으로 실패함.
	 */
	public static final int STATE_FAILURE_IOEXCEPTION = 103;

	/**
	 * Request의 상태를 지정.
	 */
	public int state;
	/**
	 * Requested data's url.
	 */
	public URL url;
	/**
	 * If request is downloaded, set.
	 */
	public Object result;
	public IRequestListener listener;

	public Request(URL url, IRequestListener listener) {
		this.url = url;
		this.listener = listener;
	}

	/**
	 * Method to get extension information of requested url.
	 * 
	 * @return extension
	 */
	public String getUrlExtension() {
		String ext;
		String filePath = url.getPath();

		int lastSlash = filePath.lastIndexOf('.');
		if (lastSlash < 0) {
			ext = "";
		} else {
			ext = filePath.substring(lastSlash + 1);
			if (ext.length() > 4) {
				ext = ext.substring(0, 3);
			}
		}
		return ext;
	}

	/**
	 * Request를 취소.
	 */
	public void cancel() {
		state = STATE_CANCELED;
	}

	/**
	 * Request를 멈춤.
	 */
	public void pause() {
		state = STATE_PAUSED;
	}

	/**
	 * 진행 중인 Request인지를 확인.
	 * 
	 * @return 진행 중이면 true 아니면 false
	 */
	public boolean isHandling(Object instance) {
		return false;
	}

	/**
	 * Request의 진행을 멈춰야할 지 여부.
	 * 
	 * @return 멈춰야하면 true 진행은 false
	 */
	public boolean shouldStopDownloading() {
		// Depends on the numeric order of the STATE_ constants: PAUSED (2), CANCELED (3) and every
		// failure code (100 and up) stop the download, while NONE (0) and SUCCESS (1) do not. New
		// states must be numbered with this in mind.
		return state >= STATE_PAUSED;
	}

	public boolean checkNetworkState(boolean bToast) {
		return false;
	}
}
