/*
 * Background worker for one image request: it builds the cache file path from the image dir,
 * subpath and the URL's last segment, reads that file if present or downloads it otherwise, stores
 * a soft reference in the loader's map and posts the drawable to the handler.
 */
package com.xy.aliguli.app.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.lang.ref.SoftReference;

class ImageLoadThread extends Thread {
    private final Handler handler;
    private final String subpath;
    final AsyncImageLoader loader;
    private final String url;

    ImageLoadThread(AsyncImageLoader loader, String subpath, String url, Handler handler) {
        this.loader = loader;
        this.subpath = subpath;
        this.url = url;
        this.handler = handler;
    }

    @Override
    public void run() {
        Drawable drawable;
        File f = new File(StoragePaths.getImageDir()+File.separator+subpath+url.substring(url.lastIndexOf("/")+1));
        //判断本地是否存在缓存图片，存在则从本地获取
        if(f.exists()){
        	//直接读取本地的图片
        	drawable = Drawable.createFromPath(f.getAbsolutePath());
        	System.out.println("AsyncImageLoader:local image");
        }else{
        	//从网络获取的图片
        	drawable = AsyncImageLoader.downloadImage(url,subpath);
        	System.out.println("AsyncImageLoader:url image");
        }
        // The entry is stored even when decoding failed, holding null, which loadImage treats as a
        // miss.
        loader.cache.put(url, new SoftReference(drawable));
        Message message = handler.obtainMessage(0, drawable);
        handler.sendMessage(message);
    }
}
