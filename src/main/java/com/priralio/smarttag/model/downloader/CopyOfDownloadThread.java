package com.priralio.smarttag.model.downloader;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

/**
 * 실질적으로 download를 요청하는 쓰레드
 * Download 요청부터 response를 받아오는 것까지 전반적인 로직이 해당 쓰레드에서 동작한다.
 *
 */
class CopyOfDownloadThread extends Thread {
    private static final String TAG = "DownloadThread";

    /**
     * The connect and read timeouts in run().
     */
    private static final int URL_READ_TIMEOUT_MSEC =   10000;

    /**
     * 64 KiB (65536 bytes) serves as both the read chunk size and the initial capacity of the
     * ByteArrayBuffer.
     */
    private static final int DOWNLOAD_BUFFER_SIZE = 65536;  // 64k
    private InputStream inputStream;
    private HttpURLConnection connection;

    private CopyOfDownloader downloader;
    private DownloadRequest request;
    private boolean canceled = false;

    /**
     * 쓰레드 생성
     * @param dnbase : download 요청 holder Downloader 객체
     */
    CopyOfDownloadThread(CopyOfDownloader dnbase) {
        this.downloader = dnbase;
    }

    /**
     *
     * 1. canceled flag를 true로 변경
     * 2. 현재 request object를 cancel
     */
    public void cancel() {
        // Only the flag is set under the lock. run() and getByteInputStream check it at fixed
        // points, so a running request stops at its next check, not at once.
        synchronized (this) {
            canceled = true;
        }
        if(request != null) {
            request.cancel();
        }
    }

    /**
     * 1. closeStream을 통해서 input stream정보를 가져와서 종료한다.
     * 2. canceled flag를 true로 변경
     * 3. 현재 request를 pause 상태로 변경
     */
    public synchronized void pause() {
        // The stream is closed before the flag is raised. request.pause() sets STATE_PAUSED, which
        // shouldStopDownloading() counts as a stop state.
        closeStream();
        canceled = true;
        request.pause();
    }

    private void closeStream() {
        if(connection != null) {
            // A 1 ms connect timeout only matters if the connection has not connected yet.
            connection.setConnectTimeout(1);
        }
        if(inputStream != null) {
            try {
                synchronized (this) {
                inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @return : 현재 쓰레드에서 사용되는 request.url 정보
     */
    public URL getRequestUrl() {
        return request == null ? null : request.url;
    }

    /**
     *  1. 현재 request 필드는 null로 초기화.
     *  2. 현재 class에서 dequeue() 메소드를 호출하여 downloder에 등록되어 있는 request 객체 정보를 가져옴. (등록된 request가 없을경우 null 가져옴)
     *  3. request 객체에서 network 상태 확인 ConnectionManager 객체 사용방식
     *  4. request 정보, 즉 http 접속정보, 통신 정보 등을 가져온 후 해당 outputstream을 이용하여 post 방식으로 서버에 데이터를 전송한다.
     */
    @Override
    public void run() {
        // Lowers both the Linux thread priority and the Java thread priority.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
        setPriority(MIN_PRIORITY);

        while(true) {
            // Cleared first so getRequestUrl() returns null while no request is held.
            request = null;
            request = downloader.dequeue(this);
            // An empty queue ends the thread. CopyOfDownloader.startThread() checks isAlive() and
            // starts a new one on the next enqueue.
            if(request == null) {
                break;
            }

            boolean shouldProceed = request.checkNetworkState();

            // With no active network the request is marked canceled, both failure callbacks fire,
            // and the whole loop stops. Requests still queued wait until a later enqueue starts a
            // thread.
            if(!shouldProceed){
                request.state = DownloadRequest.STATE_CANCELED;
                sendRequestNetworkFailed(request);
                sendRequestFailed(request);
                break;
            }

            sendRequestStarted(request);

            try {
                synchronized (this) {
                    // A cancel seen here ends the loop with no further callback after
                    // requestStarted.
                    if (canceled) {
                        request.state = DownloadRequest.STATE_CANCELED;
                        break;
                    }
                }

                connection = (HttpURLConnection) request.url.openConnection();
                
                if (connection != null) {

                    String headerData = request.getHeaderData();
                    Log.v("","HEADER DATA : " + headerData);

                    // headerData is sent as a UTF-8 JSON POST body. If it is null, write throws,
                    // and the catch below reports requestException.
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(URL_READ_TIMEOUT_MSEC);
                    connection.setReadTimeout(URL_READ_TIMEOUT_MSEC);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");

                    PrintWriter wr = new PrintWriter(
                            new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));

                    wr.write(headerData);
                    wr.close();
                    
                    Log.v("","NFC TAG APP CONNECTION IS END");

                    // Only 200 is read. Any other status code, including other 2xx codes, goes to
                    // requestAllFail with that code.
                    if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        Log.v("","NFC TAG APP : HTTP_OK : " +  connection.getResponseCode());
                        inputStream = connection.getInputStream();
                        // -1 when the server sends no length; handleStream receives it unchanged.
                        int cLength = connection.getContentLength();

                        synchronized (this) {
                            if (canceled) {
                                request.state = DownloadRequest.STATE_CANCELED;
                                break;
                            }
                        }
                            
                        // The whole body is buffered in memory before the listener sees it. bis is
                        // null after a cancel during reading or after a read IOException.
                        ByteArrayInputStream bis = getByteInputStream(inputStream);
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            Log.e(TAG, "IOException:" + e.getLocalizedMessage());
                        }

                        synchronized (this) {
                            if (canceled) {
                                request.state = DownloadRequest.STATE_CANCELED;
                                break;
                            }
                        }

                        // The listener's return value decides which callback follows.
                        boolean handled = request.listener.handleStream(cLength, bis, request);

                        if (handled) {
                            boolean isCanceled = false;

                            synchronized (this) {
                                isCanceled = canceled;
                            }

                            if (handled && !isCanceled) {
                                request.state = DownloadRequest.STATE_SUCCESS;
                                sendRequestProcessed(request);
                            }
                        } else if(handled && !canceled) {
                            sendRequestProcessed(request);
                            
                        } else if(canceled) {
                            sendRequestFailed(request);
                        } else {
                            // Reached when handleStream returns false with no cancel seen; the
                            // stream is released before parsingException.
                            sendRequestParsingException(request);
                        }
                        // After a 200 response the loop goes on to the next queued request.
                        continue;
                    } else {
                        //HTTP 연결 실패시 추가 연산
                        int responseCode = connection.getResponseCode();
                        Log.v("","NFC TAG APP CONNECT FAIL CODE :" + responseCode);
                        sendRequestNetworkConnFailed(request, responseCode);
                        continue;
                    }
                } else {
                    sendRequestFailed(request);
                }
            } catch (Exception e) {
                Log.v("","NFC TAG APP CONNECT EXCEPTION : " + e);
                e.printStackTrace();
                // Any exception, such as a timeout, an I/O error or a null body, marks FAILURE and
                // the loop continues.
                request.state = DownloadRequest.STATE_FAILURE;
                sendRequestNetworkException(request);
                continue;
            }
            // HttpURLConnection을 얻지 못한 경우 루프 종료
            break;
        }
        // Runs however the loop ended.
        closeStream();
    }

    /**
     * input stream에서 읽은 데이터 정보를 ByteArrayInputStream객체에 저장
     * @param is : 데이터를 읽어올 input stream
     * @return : 읽어온 데이터 정보를 가지고 있는 객체 (취소된 경우 null)
     */
    private ByteArrayInputStream getByteInputStream(InputStream is){

        // Returns null if canceled between chunks or if a read throws IOException.
        ByteArrayInputStream is1 = null;
        byte[] givenIS = null;

        ByteArrayBuffer baf = null;

        try {
            baf = new ByteArrayBuffer(DOWNLOAD_BUFFER_SIZE);

            byte[] buffer = new byte[DOWNLOAD_BUFFER_SIZE];
            boolean loop = true;

            while(loop){
                synchronized (this) {
                    if (canceled)
                        return is1;
                }

                // A read may return fewer than 65536 bytes, so only bufferLength bytes are
                // appended.
                int bufferLength = is.read(buffer);
                if (bufferLength < 0) {
                    break;
                }

                baf.append(buffer, 0, bufferLength);

                try {
                    // Adds at least 10 ms per chunk. A 1 MiB body needs at least 16 reads, so at
                    // least 160 ms of sleep.
                    sleep(10);
                } catch (InterruptedException e) {
                    // The interrupt is swallowed and reading continues.
                    e.printStackTrace();
                }
            }

            givenIS = baf.toByteArray();

        } catch (IOException e) {
            Log.e(TAG,"cached file not created!!");
        }

        if (givenIS != null) {
            is1  = new ByteArrayInputStream(givenIS);
        }

        return is1;
    }

    /**
     *  input stream정보를 가져와서 종료한다.
     */
    public void networkCleanUp(){
        try{
            if(inputStream != null) {
                inputStream.close();
                // Nulled so a later closeStream() skips the closed stream.
                inputStream = null;
            }
        }catch(IOException e){
            e.printStackTrace();
        }
    }

    /**
     * 아래 코드는 request에 exception이 발생하였을 때 실행되는 메소드
     *
     * @param request : 요청 request 객체
     */
    private void sendRequestNetworkException(final DownloadRequest request){
        {
            // These callbacks run synchronously on this worker thread, not on the UI thread.
            request.listener.requestException(request);
        }
    }

    /**
     * 아래 코드 request에 networkconnection exception이 발생하였을 때 실행되는 메소드
     *
     * @param request	: 요청 request 객체
     * @param errCode	: 발생된 errorCode
     */
    private void sendRequestNetworkConnFailed(final DownloadRequest request, int errCode){
        {
            // errCode is the HTTP status code read in run().
            request.listener.requestAllFail(request, errCode);
        }
    }

    /**
     *  request Start Process를 실행하는 메소드
     * @param request : 요청 request 객체
     */
    private void sendRequestStarted(final DownloadRequest request) {
        {
            request.listener.requestStarted(request);
        }
    }

    /**
     * request Processing 되었을 때 실행되는 메소드
     *
     * @param request : 요청 request 객체
     */
    private void sendRequestProcessed(final DownloadRequest request) {
        {
            request.listener.requestProcessed(request);
        }
    }

    /**
     *  request 요청시 실패하였을 때 실행되는 메소드
     * @param request : 요청 request 객체
     */
    private void sendRequestFailed(final DownloadRequest request) {
        {
            request.listener.requestFailed(request);
        }
    }

    /**
     *  request 실행시 네트워크 에러 발생시 실행되는 메소드
     * @param request : 요청 request 객체
     */
    private void sendRequestNetworkFailed(final DownloadRequest request) {
        {
            request.listener.requestNetworkFailed(request);
        }
    }

    /**
     * request 실행 완료 후 parsing exception이 발생한 경우 실행되는 메소드
     * @param request: 요청 request 객체
     */
    private void sendRequestParsingException(final DownloadRequest request) {
        networkCleanUp();
        {
            request.listener.parsingException(request);
        }
    }
}
