package com.xy.aliguli.app.download;

import com.a.a.a.a_2;
import com.a.a.a.g;
import com.a.a.a.u;
import com.xy.aliguli.app.crash.CrashLogger;

public class AsyncHttpUtil{
	private static a_2 client = new a_2();
	static{
		client.a(12000);
	}
	
	public static void setToken(String token){
		client.a("API-TOKEN", token);
	}
	
	public static void get(String url,g responseHandler){
		client.a(url, responseHandler);
	}
	
	public static void get(String url,u params,g responseHandler){
		client.a(url, params, responseHandler);
		CrashLogger.writeLog(CrashLogger.getLogFile(), "AsyncHttpClientUtil", "get:"+url+"?"+params.toString(), null);
		System.out.println("get:"+url+"?"+params.toString());
	}
	
	public static void setUserAgent(String OSVersion,String ANCVersion,String device){
		device = device.replace("_", "-");
		client.a("User-Agent", "Mozilla/5.0 (Android; OS/"+OSVersion+"; Version/"+ANCVersion+"; "+device+"; Ispb/UNPB;)");
		System.out.println("User-Agent:"+"Mozilla/5.0 (Android; OS/"+OSVersion+"; Version/"+ANCVersion+"; "+device+"; Ispb/UNPB;)");
	}
	
	public static void init(String uid,String token,String OSVersion,String ANCVersion,String device){
		client.a("API-USERID", uid);
		client.a("API-TOKEN", token);
		device = device.replace("_", "-");
		client.a("User-Agent", "Mozilla/5.0 (Android; OS/"+OSVersion+"; Version/"+ANCVersion+"; "+device+"; Ispb/UNPB;)");
		System.out.println("User-Agent:"+"Mozilla/5.0 (Android; OS/"+OSVersion+"; Version/"+ANCVersion+"; "+device+"; Ispb/UNPB;)");
	}
	
	public static void post(String url,u params,g responseHandler){
		client.b(url, params, responseHandler);
		CrashLogger.writeLog(CrashLogger.getLogFile(), "AsyncHttpClientUtil", "post:"+url+"?"+params.toString(), null);
		System.out.println("post:"+url+"?"+params.toString());
	}
}
