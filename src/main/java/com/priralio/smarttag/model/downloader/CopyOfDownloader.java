package com.priralio.smarttag.model.downloader;

import android.util.Log;

import java.net.URL;
import java.util.ArrayList;

/**
 * 다운로드 요청을 처리하기 위한 class. queue 방식으로 request를 관리한다.
 *
 */
public class CopyOfDownloader {
    private static final String TAG = "Downloader";

    private CopyOfDownloadThread thread;
    /**
     * A FIFO queue guarded by its own monitor; dequeue takes the head.
     */
    protected ArrayList<DownloadRequest> requests;
    protected ArrayList<DownloadRequest> duplicatedRequests;

    private boolean processDuplicatedRequest;

    public CopyOfDownloader() {

        this.requests = new ArrayList<DownloadRequest>();
        this.duplicatedRequests = new ArrayList<DownloadRequest>();

        this.processDuplicatedRequest = false;
    }

    /**
     * queue에 request를 삽입하는 메소드.
     * 1. 동일한 url의 request가 이미 queue에 있는지 requests에 동기화하여 확인
     * 2. 이미 있는 경우 processDuplicatedRequest 설정 시 addDuplicatedRequest를 호출하여 duplicated request로 저장한다.
     *
     * @param request : 삽입하고자 하는 request
     * @param priority : 해당 request의 priority
     */
    public void enqueue(DownloadRequest request, int priority) {
        if(requests == null)
            requests = new ArrayList<DownloadRequest>();
        synchronized (requests) {
            Log.d(TAG, "Adding Request: " + request.url);
            // URL.equals may resolve host names, so this duplicate check can block on DNS while
            // requests is locked.
            for(DownloadRequest req : requests) {
                if(!request.url.equals(req.url))continue;
                // A duplicate is never queued and starts no thread. It is kept only when
                // processDuplicatedRequest is on.
                if(processDuplicatedRequest)addDuplicatedRequest(request);
                Log.d(TAG, "Request is already in the queue: " + request.url);
                return;
            }
            // priority is not used here; every request goes to the tail.
            requests.add(request);
            startThread();
        }
    }

    /**
     * request queue 등록시 복수로 등록되었다고 판단될때 개별 request를 저장하기 위한 list
     * @param request : 복수로 등록된다고 판단되는 request
     */
    private void addDuplicatedRequest(DownloadRequest request) {
        if(duplicatedRequests == null)
            duplicatedRequests = new ArrayList<DownloadRequest>();
        synchronized (duplicatedRequests) {
            duplicatedRequests.add(request);
        }
    }

    /**
     *
     * @param url : 복수로 등록되어 있는 duplicated request중에서 동일한 url이면서 하나의 request으로 만들어서 return
     * @return : 복수 request의 리스트인 list. 하나의 url로 응답을 받아야하기 때문에 request는 리스트로 return된다
     */
    public ArrayList<DownloadRequest> removeDuplicatedRequest(URL url) {
        // Returns null, not an empty list, when nothing matches.
        if(duplicatedRequests == null)
            return null;
        synchronized (duplicatedRequests) {
            if(duplicatedRequests.isEmpty())
                return null;
            ArrayList<DownloadRequest> delete = new ArrayList<DownloadRequest>();
            for(DownloadRequest req : duplicatedRequests) {
                if(req.url.equals(url))
                    delete.add(req);
            }
            if(delete.isEmpty())
                return null;
            duplicatedRequests.removeAll(delete);
            return delete;
        }
    }

    /**
     * 현재의 객체에서 사용 중인 ArrayList<DownloadRequest>형의 requests에서 첫번째 데이터를 지우고
     * 해당 데이터를 return한다.
     * @param wThread : 해당 ArrayList<DownloadRequest>에 접근을 시도한 CopyOfDownloadThread 객체
     * @return : 해당 객체 내부에서 사용되는 ArrayList에서 첫번째 element
     */
    DownloadRequest dequeue(CopyOfDownloadThread wThread) {
        DownloadRequest request = null;

        if(requests != null){
            synchronized (requests) {
                int cnt = requests.size();

                if(cnt == 0) {
                    return request;
                }
                request = requests.remove(0);
            }
            // Logged after the lock is released.
            Log.d(TAG, "Dequeuing " + "(ThreadID:"+Thread.currentThread().getId()+") " + request.url);
        }

        return request;
    }

    /**
     * 1. request 객체 내용이 존재하면 객체 내용 초기화
     * 2. cancelThread()이용 현재 쓰레드 종료
     */
    public void clear() {
        if(requests != null){
            synchronized (requests) {
                if(!requests.isEmpty())
                    requests.clear();
                // Drops the thread reference, so the next enqueue starts a new thread.
                cancelThread();
            }
        }
    }

    /**
     * 1. 만약 thread 객체가 존재하지 않거나 또는 thread가 종료된 경우, 새로운 DownloadThread 객체 생성
     */
    protected void startThread() {
        // A thread that ended on an empty queue is replaced, not reused.
        if(thread == null || !thread.isAlive()) {
            thread = new CopyOfDownloadThread(this);
            // Assign the lowest priority.
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
    }

    protected void cancelThread() {
        if(thread != null) {
            // Only raises the cancel flag. The old thread is not joined and finishes its current
            // step.
            thread.cancel();
            thread = null;
        }
    }

    /**
     *  큐에 등록된 request 리스트 중에서  삭제 할 DownloadRequest 객체를 저장 후 한번에 삭제한다.
     * @param url : 삭제할 대상 url
     * @return : 삭제된 request 개수
     */
    public int cancelWaitingRequests(URL url) {
        int count = 0;
        synchronized (requests) {
            ArrayList<DownloadRequest> delobjs = null;
            for (DownloadRequest req : requests) {
                // Compares string forms, unlike enqueue's URL.equals. A null url cancels nothing.
                if(url != null && url.toString().equals(req.url.toString())){
                    Log.d(TAG, "Cancel: " + req.url);
                    if(delobjs == null)
                        delobjs = new ArrayList<DownloadRequest>();
                    delobjs.add(req);
                    req.cancel();
                    ++count;
                }
            }
            if(delobjs != null) {
                Log.d(TAG, "Deleting "+delobjs.size()+" request objects");
                requests.removeAll(delobjs);
            }
        }
        return count;
    }

    /**
     * thread의 url이 동일한 경우, 해당 thread를 cancel 시켜줌
     */
    public int cancelDownloadingRequests(URL url) {
        // Read once: clear() may drop the field on another thread.
        CopyOfDownloadThread thread = this.thread;
        if(thread == null) {
            return 0;
        }

        int count = 0;
        synchronized (thread) {
            // An equal URL matches, as in enqueue.
            if(url != null && url.equals(thread.getRequestUrl())) {
                Log.d(TAG, "Cancel: " + thread);
                thread.cancel();
                count++;
            }
        }
        return count;
    }

    public int cancel(URL url) {
        int count = 0;

        // With an empty waiting queue the running request may still match.
        if(requests == null)
            return 0;
        synchronized (requests) {

            // Lock order is requests, then thread.
            count += cancelWaitingRequests(url);
            count += cancelDownloadingRequests(url);
        }

        return count;
    }

    public void pause(URL url) {
        CopyOfDownloadThread thread = this.thread;
        if(thread != null) {
            synchronized (thread) {
                if(url != null && url.equals(thread.getRequestUrl())) {
                    Log.d(TAG, "Pause: " + thread);
                    thread.pause();
                }
            }
        }
    }

    public void processDuplicatedRequest(boolean process) {
        processDuplicatedRequest = process;
    }
}
