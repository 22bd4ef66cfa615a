/*
 * Wraps UTF-8 conversions: form-style URL encoding of a string, bytes to String and back, and
 * appending an encoded query string to a URL.
 */
package com.priralio.smarttag.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class StringEncoder {

	private static final String ENCODING = "utf-8";

	public static String getEncodedString(String string) throws UnsupportedEncodingException {
		// URLEncoder form encoding, so a space becomes + and a slash becomes %2F.
		return URLEncoder.encode(string, ENCODING);
	}

	public static String getEncodedString(byte[] data) throws UnsupportedEncodingException {
		// Decodes the bytes as UTF-8 text.
		return new String(data, ENCODING);
	}

	public static byte[] getEncodedBytes(String string) throws UnsupportedEncodingException {
		return string.getBytes(ENCODING);
	}
	
	public static String getEncodeUrlString(String strUrl, Map<String,String> parameter) {
		StringBuilder sbUrl = new StringBuilder();
		sbUrl.append(strUrl);
		
		// A null map returns strUrl unchanged; an empty map still appends a lone ?. Pairs follow
		// the map's key order and are joined with &, e.g. base with {q: a b} gives base?q=a+b.
		if( parameter != null ) {
			List<NameValuePair> qparams = new ArrayList<NameValuePair>();
	        for (String key : parameter.keySet()) {
	            qparams.add(new BasicNameValuePair(key, parameter.get(key)));
	        }
	        sbUrl.append("?");
	        sbUrl.append(URLEncodedUtils.format(qparams, ENCODING));
		}

		return sbUrl.toString();
	}
	
}
