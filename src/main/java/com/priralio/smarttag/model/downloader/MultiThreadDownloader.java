/*
 * Variant of Downloader that keeps up to maxThreadCount workers in a list instead of one thread
 * field. It overrides how workers are started, retired and canceled, and reuses the base queue.
 */
package com.priralio.smarttag.model.downloader;

import java.util.ArrayList;

public class MultiThreadDownloader extends Downloader {    
    private ArrayList<DownloadThread> threads;
    
    private int maxThreadCount;
    
    public MultiThreadDownloader() {
	super();
	this.threads = new ArrayList<DownloadThread>();
	maxThreadCount = 1;		// Default
    }
	
    public MultiThreadDownloader(int numThreads)
    {
		super();
		this.threads = new ArrayList<DownloadThread>();
		maxThreadCount = numThreads;
    }
	    

	    protected void startThread(){
		

		DownloadThread t = null;
		synchronized (threads) {
		    int cnt = threads.size();
		    // Each newly queued request starts another worker until the limit is reached. With a
		    // count of zero or less, no worker ever starts.
		    if(cnt >= maxThreadCount) 
			return;
		    t = new DownloadThread(this);
		    threads.add(t);
		}
		// Assign the lowest priority.
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	    }
	    
	    protected void setWorking(DownloadThread wThread, boolean working) {
		if(!working) {
		    synchronized (threads) {
				threads.remove(wThread);
		    }
		}
	    }
	    
	    protected void cancelThread() {
		synchronized (threads) {
		    for (DownloadThread thread : threads) {
			thread.cancel();
		    }
		    threads.clear();
		}
	    }

	    @Override
	    public int cancelDownloadingRequests(Object obj) {
		    int count = 0;
	    	// Locks requests before threads, the same order that enqueue and dequeue use through
	    	// startThread and setWorking.
	    	synchronized (requests) {
			    synchronized (threads) {
					for(DownloadThread thread : threads) {
					    if(obj == null || thread.isHandling(obj)) {
					    	thread.cancel();
					    	count++;
					    }
					}
			    }
	    	}
			return count;
	    }
	    
	}
