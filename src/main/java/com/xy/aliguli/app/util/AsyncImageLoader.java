/*
 * Loads images by URL from three sources in turn: an in-memory map of soft references, a file
 * under the image directory, then the network. loadImage returns a cached drawable at once;
 * otherwise it returns null and starts a thread that reads or downloads the file, fills the map
 * and passes the result to the callback through a handler.
 */
package com.xy.aliguli.app.util;

import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

public class AsyncImageLoader {
	ConcurrentHashMap cache = new ConcurrentHashMap();
	/**
	 * Synchronized on the class, so one download runs at a time; it returns whatever decodes from
	 * the target path.
	 */
	public synchronized static Drawable downloadImage(final String imageURL,String subpath) {
		String name = "";
		try {
			URL url = new URL(imageURL);
			InputStream in = (InputStream) url.getContent();
			byte[] buffer =  new byte[1024];
			int len;
			// Example: subpath "x/" and a URL ending in /p/b.png give <imageDir>/x/b.png; subpath
			// is joined without adding a separator.
			name = StoragePaths.getImageDir()+File.separator+subpath+imageURL.substring(imageURL.lastIndexOf("/")+1);
			FileOutputStream fos = new FileOutputStream(name,false);
			while ((len=in.read(buffer)) != -1 ) {
				fos.write(buffer, 0, len);
			}
			fos.close();
			in.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException exception) {
			exception.printStackTrace();
			// A cut download leaves no file, so the next load fetches the image again.
			new File(name).delete();
		}
		return Drawable.createFromPath(name);
	}

	/**
	 * 该方法中进行缓存操作
	 * 1、判断缓存中是否存在该资源，如果存在就直接返回
	 * 2、如果缓存中不存在该资源，就交给新启的异步线程去加载网络资源，并且装载到缓存中，然后返回给客户端
	 */
	public Drawable loadImage(final String subpath,final String url,
			final ImageCallback callback) {
		if (this.cache.containsKey(url)) {
			SoftReference softReference = (SoftReference) this.cache.get(url);
			Drawable drawable = (Drawable) softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}
		/**
		 * 新建一个handler，handleMessage()方法
		 * 在创建它的线程中回调加载结果
		 */
		ImageLoadHandler handler = new ImageLoadHandler(this,callback,url);
		// 新启一个线程
		ImageLoadThread thread = new ImageLoadThread(this,subpath,url,handler);
		// 启动线程
		thread.start();
		return null;
	}

}
