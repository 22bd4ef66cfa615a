package com.priralio.smarttag.ui.listener;

import com.priralio.smarttag.model.downloader.Request;

import java.io.InputStream;

/**
 * HTTP요청에 대한 콜백 리스너
 */
public interface IRequestListener {
    /**
     * 기본 동작 후 결과를 handler로 보내주기 위한 기능
     * 
     * @param what HTTP 응답 코드
     * @param in 응답 데이터
     * @param request 요청 객체
     * @return 별도의 처리가 필요할때 true를 리턴한다. 아니면 internal handler에서 handler message를 처리한다.
     */
    public boolean handleStream(int what, InputStream in, Request request);

    /**
     * exception or 4xx, 5xx에러에 대한 UI처리
     * 
     * @param request
     */
    public void requestFailed(Request request);

    /**
     * 웹 서버로 서비스 요청을 하기전에 UI Progress 처리를 위한 콜백 메소드(UI Thread로 동작한다)
     * 
     * @param request
     */
    public void requestStarted(Request request);

    /**
     * 요청에 대한 처리가 끝난 후(requestFailed or handleStream..) 호출되는 콜백 메소드(UI Thread로
     * 동작한다)
     * 
     * @param request
     */
    public void requestProcessed(Request request);

    /**
     * item Thumbnail image, item detail image에 대한 network 에러 처리
     * 
     * @param request
     */
    public void requestDetailFailed(Request request);

}
