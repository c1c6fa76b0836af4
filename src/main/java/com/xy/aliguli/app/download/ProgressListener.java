/*
 * Callbacks that a DownloadTask calls on its download thread: rising percent values, the saved
 * file path, or an error code.
 */
package com.xy.aliguli.app.download;

public interface ProgressListener {
    /**
     * @param percent 已完成的百分比 0~100
     */
    void onProgress(int percent);

    /**
     * @param localPath 下载得到的文件地址
     */
    void onFinish(String localPath);

    /**
     * <ul>
     * <li>0 : 错误的下载地址
     * <li>1 : 该URL可能有误或对应资源已删除
     * <li>2 : 网络连接有误或服务器出错
     * <li>3 : 无法创建保存文件或其他错误
     * </ul>
     *
     * @param code 下载出错的错误码
     */
    void onError(int code);
}
