package com.priralio.smarttag.model.downloader;

import com.priralio.smarttag.ui.listener.IContentListListener;
import com.priralio.smarttag.ui.listener.IDownloadResponseListener;

import java.net.URL;

/**
 * Content List Reqeust에서 사용되는 request 정보
 * Request 동작 방식, 응답 상태 방식 등의 정보가 들어있다.
 *
 */
public class ContentListRequest extends DownloadRequest{

    /**
     * Listener for this content-list request, kept apart from the download response listener that
     * the superclass stores.
     */
    public IContentListListener contentListListener;
    public String	errorCode;
    public String  errorMsg;

    /**
     * @param url : 요청할 url
     * @param listener : 요청 후 응답을 받을 listener
     * @param ContentListListener : 해당 요청 request에 대한 listener
     */
    public ContentListRequest(URL url, IDownloadResponseListener listener, IContentListListener ContentListListener) {
        super(url, listener);
        this.contentListListener = ContentListListener;
    }

    /**
     * Returns the inherited result field as-is; setResult stores any object there with no type
     * check.
     */
    public Object getResult() {
        return result;
    }
    public void setResult(Object result) {
        this.result = result;
    }
}
