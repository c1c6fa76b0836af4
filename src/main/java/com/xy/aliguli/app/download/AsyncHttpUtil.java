/*
 * Sends asynchronous HTTP requests through one shared client so that every request carries the
 * same 12-second timeout and the same headers. init, setToken and setUserAgent add headers to that
 * client, and later get and post calls send them. The get-with-params and post calls also write
 * the URL to the crash log file and print it with its parameters.
 */
package com.xy.aliguli.app.download;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.xy.aliguli.app.crash.CrashLogger;

public class AsyncHttpUtil{
	/**
	 * This client is static and shared by all callers, so a header added once goes with every
	 * later request from the process.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	static{
		client.setTimeout(12000);
	}
	
	public static void setToken(String token){
		client.addHeader("API-TOKEN", token);
	}
	
	public static void get(String url,AsyncHttpResponseHandler responseHandler){
		client.get(url, responseHandler);
	}
	
	public static void get(String url,RequestParams params,AsyncHttpResponseHandler responseHandler){
		client.get(url, params, responseHandler);
		CrashLogger.writeLog(CrashLogger.getLogFile(), "AsyncHttpClientUtil", "get:"+url, null);
		System.out.println("get:"+url+"?"+params.toString());
	}
	
	public static void setUserAgent(String OSVersion,String ANCVersion,String device){
		// Underscores in the device name become hyphens before it goes into the User-Agent, so
		// "SM_G900" becomes "SM-G900".
		device = device.replace("_", "-");
		client.addHeader("User-Agent", "Mozilla/5.0 (Android; OS/"+OSVersion+"; Version/"+ANCVersion+"; "+device+"; Ispb/UNPB;)");
		System.out.println("User-Agent:"+"Mozilla/5.0 (Android; OS/"+OSVersion+"; Version/"+ANCVersion+"; "+device+"; Ispb/UNPB;)");
	}
	
	/**
	 * Sets the user id, token and User-Agent in one call. Call it before the first request that
	 * needs these headers.
	 */
	public static void init(String uid,String token,String OSVersion,String ANCVersion,String device){
		client.addHeader("API-USERID", uid);
		client.addHeader("API-TOKEN", token);
		device = device.replace("_", "-");
		client.addHeader("User-Agent", "Mozilla/5.0 (Android; OS/"+OSVersion+"; Version/"+ANCVersion+"; "+device+"; Ispb/UNPB;)");
		System.out.println("User-Agent:"+"Mozilla/5.0 (Android; OS/"+OSVersion+"; Version/"+ANCVersion+"; "+device+"; Ispb/UNPB;)");
	}
	
	public static void post(String url,RequestParams params,AsyncHttpResponseHandler responseHandler){
		client.post(url, params, responseHandler);
		CrashLogger.writeLog(CrashLogger.getLogFile(), "AsyncHttpClientUtil", "post:"+url, null);
		System.out.println("post:"+url+"?"+params.toString());
	}
}
