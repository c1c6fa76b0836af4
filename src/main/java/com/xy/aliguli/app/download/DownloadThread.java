/*
 * A background thread whose run() simply executes the given task's download().
 */
package com.xy.aliguli.app.download;

class DownloadThread extends Thread {
    final DownloadTask task;

    DownloadThread(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.download();
    }
}
