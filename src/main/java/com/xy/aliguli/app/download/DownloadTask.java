/*
 * Downloads a URL into a local file and reports progress, success or an error code to a
 * ProgressListener. start() gives the task to a DownloadThread, whose run() calls download(), so
 * set the save path before start() or a default APK path is used. A URL that contains ".apk" is
 * fetched with a plain request. Any other URL is sent again as a form POST, with its query string
 * as the body. If that POST throws a ProtocolException, the task asks the server again with u=1,
 * reads a JSON reply and downloads the file named in its "fileurl" field.
 */
package com.xy.aliguli.app.download;

import com.alibaba.fastjson.JSONObject;
import com.xy.aliguli.app.util.StoragePaths;
import com.xy.aliguli.app.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class DownloadTask {

    /**
     * The source address. For non-APK URLs its query string becomes the POST body.
     */
    private String url;

    /**
     * 当服务器支持Accept-Ranges响应头时, 断点续传才有效
     */
    private boolean resume;

    /**
     * 当resume为true时有效
     */
    private long totalLength;

    /**
     * 下载的本地保存文件的绝对路径
     */
    private String savePath;

    /**
     * Called on the download thread, not on the thread that called start().
     */
    private ProgressListener listener;

    /**
     * Each start() replaces this with a new thread, so only the latest one is referenced.
     */
    private Thread thread;

    /**
     * resume starts off and savePath starts null, so by default the whole file is fetched to the
     * default APK path.
     */
    public DownloadTask(String url, ProgressListener listener) {
        this.thread = null;
        this.savePath = null;
        this.resume = false;
        this.totalLength = 0;
        this.url = url;
        this.listener = listener;
    }

    /**
     * Returns at once. All network and file work happens inside download() on the new thread.
     */
    public void start() {
        thread = new DownloadThread(this);
        thread.start();
    }

    public void setSavePath(String localPath) {
        savePath = localPath;
    }

    /**
     * Returns true only after onFinish. Every shown failure path calls onError with a code from 0
     * to 3 and returns false.
     */
    public boolean download() {
        int previousPercent, count, currentPercent;
        // This one 1 KB buffer is reused for the file body, the JSON reply and the fallback file
        // body.
        byte buf[] = new byte[1024];
        DataOutputStream out = null;
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream fout = null;
        // When resuming, this is the number of bytes already on disk. Otherwise it stays 0.
        long firstPos = 0;
        long total = 0;
        try {
            if (StringUtils.isNullOrEmpty(savePath)) {
                savePath = StoragePaths.getApkDir()+"aliguli.apk";
            }
            File file = new File(savePath);
            // The second argument is true exactly when not resuming. If createFile returns false,
            // the whole body is skipped and control falls through to onError(3).
            if (StoragePaths.createFile(file, !resume)) {
                if (resume) { // 断点续传
                    try {
                        // If reading the length fails, firstPos stays 0, so no Range header is
                        // sent.
                        firstPos = new RandomAccessFile(file, "r").length();
                    } catch (Exception e) {
                        // Ignored.
                    }
                }
                URL mNetURL = new URL(this.url);
                if(this.url.toLowerCase().contains(".apk")){
                	conn = (HttpURLConnection) mNetURL.openConnection();
                     if (firstPos > 0) { // 断点续传
                         // For example, firstPos 4000 and totalLength 10000 give
                         // "bytes=4000-10000".
                         conn.setRequestProperty("Range", "bytes=" + firstPos + "-" + totalLength);
                     }
                }else{
                    String path = mNetURL.getProtocol()+"://"+mNetURL.getHost()+mNetURL.getPath();
                    String parameter = mNetURL.getQuery();
                	conn = (HttpURLConnection) new URL(path).openConnection();
                	conn.setDoOutput(true);  
                    conn.setDoInput(true); 
                	conn.setConnectTimeout(5*1000);
                	conn.setRequestMethod("POST");
                	conn.setUseCaches(false);
                	conn.setInstanceFollowRedirects(true);
                	conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    if (firstPos > 0) { // 断点续传
                        conn.setRequestProperty("Range", "bytes=" + firstPos + "-" + totalLength);
                    }
                	// The connection is opened before the body is written, and a body is written
                	// only when the query is non-empty.
                	conn.connect();
                	if(!StringUtils.isNullOrEmpty(parameter)){
                		out = new DataOutputStream(conn.getOutputStream());
    	            	out.writeBytes(parameter);
                	}
                }
                System.out.println("sourceUrl:"+mNetURL);
            	in = conn.getInputStream();
                    previousPercent = 0;
                    // When resuming, progress is measured against totalLength and starts from the
                    // bytes already saved, so 2500 of 10000 reports 25 at once. Otherwise
                    // Content-Length is used.
                    if (resume) {
                        total = totalLength;
                        if (firstPos > 0) {
                            previousPercent = (int) (firstPos * 100 / totalLength);
                            listener.onProgress(previousPercent);
                        }
                    } else {
                        total = conn.getContentLength();
                    }
                    // The file is opened in append mode, so new bytes go after whatever it already
                    // holds.
                    fout = new FileOutputStream(savePath, true);
                    count = 0;
                    while (true) {
                        int availLength = in.read(buf);
                        if (availLength == -1) {
                            break;
                        }
                        fout.write(buf, 0, availLength);
                        // count covers only the bytes read in this call and starts again from 0 on
                        // each run.
                        count += availLength;
                        // Multiplying by 100L keeps the product in long arithmetic, so a large
                        // count does not overflow int. For example, 512000 read of 1024000 gives
                        // 50.
                        currentPercent = (int) (count * 100L / total);
                        // A callback fires only when the whole-number percent rises, so the
                        // listener gets at most one call per percent.
                        if (currentPercent > previousPercent) {
                            listener.onProgress(currentPercent);
                            previousPercent = currentPercent;
                        }
                    }
                    // Streams are closed before onFinish. The finally block closes them again, and
                    // any exception there is only printed.
                    if (out != null) {
                    	out.flush();
                    	out.close();
                    }
                    in.close();
                    fout.close();
                    conn.disconnect();
                    listener.onFinish(savePath);
                    return true;
            }
        } catch (MalformedURLException e) {
            System.out.println("ERROR_URL:"+this.url);
            e.printStackTrace();
            // Code 0 means the URL string could not be parsed.
            listener.onError(0);
            return false;
        } catch (FileNotFoundException e) {
            System.out.println("ERROR_URL:"+this.url);
            e.printStackTrace();
            // HttpURLConnection throws FileNotFoundException for missing resources, such as a 404
            // response, and this is reported as code 1.
            listener.onError(1);
            return false;
        } catch (IOException e) {
        	// Only a ProtocolException triggers the fallback request. Other I/O errors go straight
        	// to code 2.
        	if(e instanceof ProtocolException){
        		// 带上 u=1 重新请求, 从返回的 JSON 中取得 fileurl 后再下载
        		try{
        			if(conn != null){
        				conn.disconnect();
        			}
        			URL sourceUrl = new URL(this.url+"&u=1");
                	String path = sourceUrl.getProtocol()+"://"+sourceUrl.getHost()+sourceUrl.getPath();
                    String parameter = sourceUrl.getQuery();
                	sourceUrl = new URL(path);
                	conn = (HttpURLConnection) sourceUrl.openConnection();
                	conn.setDoOutput(true);  
                    conn.setDoInput(true); 
                	conn.setConnectTimeout(5*1000);
                	conn.setRequestMethod("POST");
                	conn.setUseCaches(false);
                	conn.setInstanceFollowRedirects(true);
                	conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                	conn.connect();
                	out = new DataOutputStream(conn.getOutputStream());
	            	// The query string, including u=1, is sent as the form body of the fallback
	            	// POST.
	            	out.writeBytes(parameter);
	            	InputStream jsonIn = conn.getInputStream();
	                ByteArrayOutputStream jsonOut = new ByteArrayOutputStream();
	                int jsonLength;
	                while ((jsonLength = jsonIn.read(buf)) != -1) {
	                    jsonOut.write(buf, 0, jsonLength);
	                }
	                byte bytes[]=jsonOut.toByteArray();
	                System.out.println("IOException buf:"+new String(bytes).substring(0, new String(bytes).lastIndexOf("}")+1));
	                jsonIn.close();
	                conn.disconnect();
	                // Everything after the last '}' is dropped, so trailing bytes after the JSON
	                // object are not parsed. If there is no '}', this gives an empty string, which
	                // leads to an exception that is caught below and reported as code 2.
	                String body = new String(bytes).substring(0, new String(bytes).lastIndexOf("}")+1);
	                JSONObject data = JSONObject.parseObject(body);
	                String fileurl = data.getString("fileurl");
	                System.out.println("IOException mNetURL:"+this.url);
		            // The real file is fetched with a plain request to the server-supplied
		            // "fileurl", and the same progress rules as the main path apply.
		            conn = (HttpURLConnection) new URL(fileurl).openConnection();
		            InputStream fileIn = conn.getInputStream();
		            previousPercent = 0;
                    if (resume) {
                        total = totalLength;
                        if (firstPos > 0) {
                            previousPercent = (int) (firstPos * 100 / totalLength);
                            listener.onProgress(previousPercent);
                        }
                    } else {
                        total = conn.getContentLength();
                    }
		            fout = new FileOutputStream(savePath, true);
                    count = 0;
                    while (true) {
                        int availLength = fileIn.read(buf);
                        if (availLength == -1) {
                            break;
                        }
                        fout.write(buf, 0, availLength);
                        count += availLength;
                        currentPercent = (int) (count * 100L / total);
                        if (currentPercent > previousPercent) {
                            listener.onProgress(currentPercent);
                            previousPercent = currentPercent;
                        }
                    }
                	// out was assigned earlier in this branch, so it is never null here.
                	out.flush();
                	out.close();
	                fileIn.close();
                    fout.close();
                    conn.disconnect();
                    listener.onFinish(savePath);
                    return true;
        		}catch(Exception ee){
        			// Any failure in the fallback, including a missing "fileurl", ends in
        			// onError(2).
        			ee.printStackTrace();
        		}
        	} else {
                System.out.println("ERROR_URL:"+this.url);
                e.printStackTrace();
            }
            listener.onError(2);
            return false;
        } catch (Exception e) {
            // Any other exception is printed and then reaches onError(3) after the finally block.
            e.printStackTrace();
        } finally {
            // The finally block runs on every path, including the returns above, so the connection
            // and streams are always released.
            if(conn != null){
                conn.disconnect();
            }
            try {
            	if(out!=null){
            		out.flush();
                	out.close();
            	}
                if (in != null) {
                    in.close();
                }
                if (fout != null) {
                    fout.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when createFile returns false or when a non-I/O exception was thrown.
        System.out.println("ERROR_URL:"+this.url);
        listener.onError(3);
        return false;
    }
}
