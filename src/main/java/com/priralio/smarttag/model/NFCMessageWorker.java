/*
 * Singleton content-list worker that parses NFC tag responses as JSON and keeps the header entries
 * and body maps in public fields for callers to read. The parsed values are meant to be read after
 * the completion callback arrives.
 */
package com.priralio.smarttag.model;

import android.util.Log;

import com.priralio.smarttag.model.downloader.ContentListRequest;
import com.priralio.smarttag.model.downloader.DownloadRequest;
import com.priralio.smarttag.model.entry.NFCMessageEntry;
import com.priralio.smarttag.model.parser.NFCTagJsonParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class NFCMessageWorker extends AbstractContentListWorker{
	
	/**
	 * Created on first getSingleton call, so every caller shares one Handler and downloader.
	 */
	private static NFCMessageWorker instance = null;
	
	public static NFCMessageWorker getSingleton() {
		if (instance == null) {
			instance = new NFCMessageWorker();
		}	
		
		return instance;		
	}
	
	
	private NFCMessageWorker() {
		
	}
	
	
	public ArrayList<NFCMessageEntry> headInfo;
	public ArrayList<HashMap<String, String>> contentBodyInfo;
	
	public ArrayList<NFCMessageEntry> getHeadInfo() {
		return headInfo;
	}
	
	public ArrayList<HashMap<String, String>> getBodyInfo() {
		return contentBodyInfo;
	}
	
	@Override
	public boolean forRsshandleStream(int contentLength, StringBuffer strbuf,
			DownloadRequest req) {
		return false;
	}

	/**
	 * Overwrites headInfo and contentBodyInfo on every response, even when parsingJsonData reports
	 * failure, so the fields always reflect the most recent response only.
	 */
	@Override
	protected boolean parseReceiveMessage(InputStream is, ContentListRequest req) {
		boolean resultOK = false;
		Log.v("", "NFC TAG APP IN WORKER !!!");
		InputStream responseData = is;
		
		NFCTagJsonParser nfcTagJsonParser = new NFCTagJsonParser(responseData);
		resultOK = nfcTagJsonParser.parsingJsonData();
		headInfo = nfcTagJsonParser.headerInfo;
		contentBodyInfo = nfcTagJsonParser.contentEntry;
		
		return resultOK;
	}
}
