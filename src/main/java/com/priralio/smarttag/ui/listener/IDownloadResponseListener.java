package com.priralio.smarttag.ui.listener;

import com.priralio.smarttag.model.downloader.DownloadRequest;

import java.io.InputStream;

/**
 * Lifecycle callbacks for one DownloadRequest. requestStarted comes before network work and
 * requestProcessed when it ends. The failure callbacks split errors into general, image/detail,
 * exception, network and parsing cases. handleStream gets the raw response stream, while
 * forRsshandleStream gets the body already read into a StringBuffer.
 */
public interface IDownloadResponseListener {

    /**
     * 기본 동작 후 결과를 handler로 보내주기 위한 기능
     * 
     * @param request 요청 객체
     * @param responseCode HTTP 응답 코드
     * @param in 응답 데이터
     */
    public boolean handleStream(int responseCode, InputStream in, DownloadRequest request);
    
    /**
     * network 처리 이후에 rss에 대한 추가적인 처리를 하기 위한 기능
     * 
     * @param request 요청 객체
     * @param responseCode HTTP 응답 코드
     * @param in 응답 데이터
     */
    public boolean forRsshandleStream(int responseCode, StringBuffer in, DownloadRequest request);
    
    /**
     * network 처리 전에 각 method(get, post, image, detail, copy) 가 시작했을 때 UI 동작을 위한 기능
     * 
     * @param request 요청 객체
     */
    public void requestStarted(DownloadRequest request);
    
    /**
     * network 처리 후에 각 method(get, post, image, detail, copy) 가 종료 시점에 UI 종료를 위한 기능
     * 
     * @param request 요청 객체
     */
    public void requestProcessed(DownloadRequest request);
    
    /**
     * network 처리 후에 각 method(get, post, image, detail, copy) 가 Failed 호출 시점에 UI 종료를 위한 기능
     * 
     * @param request 요청 객체
     * @param errorCode 에러 코드
     */
    public void requestAllFail(DownloadRequest request, int errorCode);
    
    /**
     * image, detail, copy 가 오류날 때, UI를 계속 동작하고 있는 문제에 대한 해결을 위한 기능(우선은 UI 종료를 위함)
     * 
     * @param request 요청 객체
     */
    public void requestFailed(DownloadRequest request);
    
    /**
     * network 처리 후 exception 처리를 담당하는 기능(우선은 UI 종료를 위함)
     * 
     * @param request 요청 객체
     */
    public void requestException(DownloadRequest request);
    
    /**
     * network 처리 후 exception or failed 처리를 담당하는 기능
     * 
     * @param request 요청 객체
     */
    public void requestNetworkFailed(DownloadRequest request);
    
    /**
     * network 처리 후 parsing 처리를 담당하는 기능
     * 
     * @param request 요청 객체
     */
    public void parsingException(DownloadRequest request);
    
}
