package com.priralio.smarttag.model.downloader;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.priralio.smarttag.SmartTagApplication;
import com.priralio.smarttag.ui.listener.IDownloadResponseListener;

import java.net.URL;
import java.util.HashMap;

/**
 * Reqeust에서 사용되는 request 정보
 * Request 동작 방식, 응답 상태 방식 등의 정보가 들어있다.
 *
 */
public class DownloadRequest {
    private static final String TAG = "Request";

    private static final String[] IMAGE_INDEXES = { "thumbnail/", "thumb/", "banner/", "http://" };

    public static final int STATE_NONE = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_CANCELED = 3;
    public static final int STATE_NETWORK_ERROR =4;
    /**
     * Failure codes start at 100. shouldStopDownloading() treats every state from STATE_PAUSED (2)
     * upward as a stop state.
     */
    public static final int STATE_FAILURE = 100;

    public static final int STATE_FAILURE_INVALID_REQUEST = 101;
    public static final int STATE_FAILURE_CONNECTION = 102;
    public static final int STATE_FAILURE_IOEXCEPTION = 103;

    public static final int PRIORITY_LOW = 1;
    public static final int PRIORITY_NORMAL = 5;
    public static final int PRIORITY_HIGH = 10;

    public URL url;
    public int state;
    public IDownloadResponseListener listener;

    protected Object result;

    private HashMap<String, String> requestProperty;

    private HashMap<String, String> headerProperty;

    private String headerData;

    /**
     * @param url : 요청할 url
     * @param listener : 요청 후 응답을 받을 listener
     */
    public DownloadRequest(URL url, IDownloadResponseListener listener) {
        super();
        this.url = url;
        this.listener = listener;
    }

    /**
     * @return : 해당 포멧이름을 return
     */
    public String getUrlExtension() {
        String strUrl = url.getPath();
        // The last dot in the path; the host and query are not looked at.
        int index = strUrl.lastIndexOf('.');
        if(index < 0)return "";
        String ext = strUrl.substring(index + 1);
        // Longer than 4 characters keeps only the first 3, while "jpeg" stays whole.
        if(ext.length() > 4) return ext.substring(0, 3);
        return ext;
    }

    public String getUrlFileName() {
        String strUrl = url.toString();
        for(String s : IMAGE_INDEXES) {
            int index = strUrl.indexOf(s);
            if(index >= 0) {
                // Text after the first marker, with slashes replaced: ".../thumb/a/b.jpg" gives
                // "a_b.jpg".
                return strUrl.substring(index + s.length()).replace('/', '_');
            }
        }
        return strUrl.replace('/', '_');
    }

    /**
     * 현재 객체를 cancel flag으로 변경
     */
    public void cancel() {
        Log.d(TAG, "I'm canceled(" + state + "): " + this);
        state = STATE_CANCELED;
    }

    /**
     * 현재 객체를 pause flag으로 변경
     */
    public void pause() {
        Log.d(TAG, "I'm paused: " + this);
        state = STATE_PAUSED;
    }

    /**
     * @return : flag가 Pause 이상의 상태인지 여부
     */
    public boolean shouldStopDownloading() {
        return state >= STATE_PAUSED;
    }

    /**
     * @return : network 상태 확인 flag 값 true, false
     */
    public boolean checkNetworkState(){

        ConnectivityManager connManager = (ConnectivityManager) SmartTagApplication.getContext()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);

        // Only checks that an active network entry exists; its connected state is not checked.
        NetworkInfo networkinfo = connManager.getActiveNetworkInfo();
        if(networkinfo != null)
            return true;
        return false;
    }

    /**
     * @return : 현재 request에 등록된 property 정보
     */
    public HashMap<String, String> getHeaderProperty() {
        return headerProperty;
    }
    /**
     * @param property : property 정보
     */
    public void setHeaderProperty(HashMap<String, String> property) {
        this.headerProperty = property;
    }

    /**
     * @param data : HEAD 데이터 전송을 위한 정보 전달
     */
    public void setHeaderData(String data) {
        this.headerData = data;
    }

    /**
     * @return : 현재 request에 등록된 HEAD 정보
     */
    public String getHeaderData() {
        return headerData;
    }

    /**
     * @return : 현재 request에 등록된 property 정보
     */
    public HashMap<String, String> getRequestProperty() {
        return requestProperty;
    }
    /**
     * @param property : property 정보
     */
    public void setRequestProperty(HashMap<String, String> property) {
        this.requestProperty = property;
    }
}
