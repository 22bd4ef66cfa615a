/*
 * Single-worker download queue. enqueue adds a request unless one with an equal URL is already
 * waiting, and starts a DownloadThread when none is recorded. The worker pulls requests through
 * dequeue until the queue is empty. At that point setWorking drops the recorded thread, so the
 * next enqueue starts a new one. The requests list is the lock for both the queue and cancel.
 * Subclasses replace the worker handling through startThread, setWorking and cancelThread.
 */
package com.priralio.smarttag.model.downloader;

import java.net.URL;
import java.util.ArrayList;

public class Downloader {
    private DownloadThread thread;
    protected ArrayList<Request> requests;
    protected ArrayList<Request> duplicatedRequests;
    
    private boolean processDuplicatedRequest;
    
    public Downloader() {
	this.requests = new ArrayList<Request>();
	this.duplicatedRequests = new ArrayList<Request>();
	
	this.processDuplicatedRequest = false;
    }
    
    public void enqueue(Request request, int priority) {
	synchronized (requests) {
	    for(Request req : requests) {
		// Only waiting requests are compared, so one already taken by the worker can be queued
		// again.
		if(!request.url.equals(req.url)) continue;
		if(processDuplicatedRequest) addDuplicatedRequest(request);
		return;
	    }
	    // Example: with A waiting, enqueueing B at PRIORITY_HIGH gives [B, A]. Any other priority
	    // value appends.
	    if(priority == DownloadRequest.PRIORITY_HIGH) requests.add(0, request);
	    else requests.add(request);
	    startThread();
	}
    }
    
    private void addDuplicatedRequest(Request request) {
	if(duplicatedRequests == null)
	    duplicatedRequests = new ArrayList<Request>();
	synchronized (duplicatedRequests) {
	    duplicatedRequests.add(request);
	}
    }
    
    public ArrayList<Request> removeDuplicatedRequest(URL url) {
	if(duplicatedRequests == null) 
	    return null;
	synchronized (duplicatedRequests) {
	    if(duplicatedRequests.isEmpty()) 
		return null;
	    ArrayList<Request> delete = new ArrayList<Request>();
	    for(Request req : duplicatedRequests) {
		if(req.url.equals(url)) 
		    delete.add(req);
	    }
	    if(delete.isEmpty()) 
		return null;
	    duplicatedRequests.removeAll(delete);
	    return delete;
	}
    }
    
    Request dequeue(DownloadThread wThread) {
	Request request = null;
	
	synchronized (requests) {
	    int cnt = requests.size();
	    
	    // Done under the requests lock, so an enqueue either adds its request before this check or
	    // sees the thread field cleared and starts a new worker.
	    if(cnt == 0) {
		setWorking(wThread, false);
		return null;
	    }
	    request = requests.remove(0);
	}
	
	setWorking(wThread, true);
	return request;
    }
    
    public void clear() {
	synchronized (requests) {
	    if(!requests.isEmpty())
		requests.clear();
	    cancelThread();
	}
    }
    
    protected void startThread() {
		if(thread == null) {
			thread = new DownloadThread(this);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}
    }
    
    protected void setWorking(DownloadThread wThread, boolean working) {
	// Clears the field only if it still points at the caller, so a worker left over from clear()
	// cannot drop a newer one.
	if(!working && thread == wThread) thread = null;
    }
    
    protected void cancelThread() {
	
	if(thread != null) {
	    thread.cancel();
	    thread = null;
	}
	
    }
    
    public int cancelWaitingRequests(Object obj) {
	int count = 0;
	synchronized (requests) {
	    ArrayList<Request> delobjs = null;
	    for (Request req : requests) {
		// A null obj matches every waiting request. Matches are collected first and removed after
		// the loop, since removing inside a for-each would throw ConcurrentModificationException.
		if(obj == null || req.isHandling(obj)) {
		    if(delobjs == null) 
			delobjs = new ArrayList<Request>();
		    delobjs.add(req);
		    req.cancel();
		    ++count;
		}
	    }
	    if(delobjs != null) {
		requests.removeAll(delobjs);
	    }
	}
	return count;
    }
    
    public int cancelDownloadingRequests(Object obj) {
	int count = 0;
	if(thread == null) {
	    return count;
	}
	synchronized (thread) {
	    if(obj == null || thread.isHandling(obj)) {
		thread.cancel();
		++count;
	    }
	}
	return count;
    }
    
    public int cancel(Object obj) {
	// Holding the queue lock across both steps keeps a request from moving from the queue to the
	// worker in between.
	synchronized (requests) {
	    int count = 0;
	    count += cancelWaitingRequests(obj);
	    count += cancelDownloadingRequests(obj);
	    return count;
	}
    }
    
    public void processDuplicatedRequest(boolean process) {
	processDuplicatedRequest = process;
    }
}
