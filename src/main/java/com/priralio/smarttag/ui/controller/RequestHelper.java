/*
 * Static entry points that hand a tag info request, or its cancellation, to the shared
 * NFCMessageWorker; the listener gets whatever the worker reports.
 */
package com.priralio.smarttag.ui.controller;

import com.priralio.smarttag.model.NFCMessageWorker;
import com.priralio.smarttag.ui.listener.IContentListListener;

/**
 * Sends the tag info request to the tag server through the NFC message worker.
 */
public class RequestHelper {

	public static void requestTagInfo(String url, String headerData, IContentListListener listener) {
		NFCMessageWorker.getSingleton().requestNFCMessage(url, headerData, listener);
	}

	public static void cancelRequestTaginfo() {
		NFCMessageWorker.getSingleton().cancel();
	}
}
