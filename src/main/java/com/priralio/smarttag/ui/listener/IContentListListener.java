package com.priralio.smarttag.ui.listener;

import com.priralio.smarttag.model.AbstractContentListWorker;
import com.priralio.smarttag.model.downloader.ContentListRequest;

/**
 * 컨텐츠 목록 요청 콜백 리스너
 */
public interface IContentListListener {
    /**
     * 컨텐츠 목록 처리 완료 이벤트 리스너 콜백
     * 
     * @param worker 컨텐츠 목록을 처리하는 worker
     * @param request 처리된 request 객체
     */
    void onListCompleted(AbstractContentListWorker worker, ContentListRequest request);

    /**
     * 컨텐츠 목록 처리 실패 이벤트 리스너 콜백
     * 
     * @param worker 컨텐츠 목록을 처리하는 worker
     * @param request 처리된 request 객체
     */
    void onListFailed(AbstractContentListWorker worker, ContentListRequest request);

    /**
     * 컨텐츠 목록 처리중 네트웍 에러 이벤트 리스너 콜백
     * 
     * @param worker 컨텐츠 목록을 처리하는 worker
     * @param request 처리된 request 객체
     */
    void onNetworkException(AbstractContentListWorker worker, ContentListRequest request);

    /**
     * 컨텐츠 목록 처리중 네트워크 서버 내의 에러 이벤트 리스너 콜백
     * 
     * @param worker 컨텐츠 목록을 처리하는 worker
     * @param responseCode 응답 코드
     * @param request 처리된 request 객체
     */
    void onNetworkFailed(AbstractContentListWorker worker, int responseCode, ContentListRequest request);

    /**
     * 컨텐츠 목록 처리중 파싱 에러 이벤트 리스너 콜백
     * 
     * @param worker 컨텐츠 목록을 처리하는 worker
     * @param request 처리된 request 객체
     */
    void onParsingException(AbstractContentListWorker worker, ContentListRequest request);

    /**
     * 컨텐츠 목록 imei 전송 완료시
     * 
     * @param worker
     * @param request
     */
    void onDeviceControlFinish(AbstractContentListWorker worker, ContentListRequest request);
}
