/*
 * Appends timestamped error entries, with an optional stack trace, to a run log under the app's
 * log directory. It creates the directory and the file on demand and restarts the file once it
 * passes 10 MiB. Writing is synchronized on the class and on the file object, so concurrent
 * callers never interleave entries.
 */
package com.xy.aliguli.app.crash;

import com.xy.aliguli.app.util.StoragePaths;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CrashLogger {

    /**
     * Shared by every call; writeLog is synchronized, and SimpleDateFormat is not thread-safe on
     * its own.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());
    /**
     * Resolved once at class initialization from the storage log directory.
     */
    public static final String LOG_PATH = StoragePaths.getLogDir() + File.separator + "run.log";

    public static File getLogFile() {
        File logFile = new File(LOG_PATH);
        // A creation failure is printed, and the File is returned anyway, whether or not it
        // exists.
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return logFile;
    }

    /**
     * A null argument is ignored, and any IOException from close is swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (null == closeable)
            return;
        try {
            closeable.close();
        } catch (IOException e) {
            // Do nothing.
        }
    }

    public static synchronized void writeLog(File runLogFile, String tag, String content, Throwable cause) {
        // Creates missing parent directories first so createNewFile can succeed.
        runLogFile.getParentFile().mkdirs();

        if (!runLogFile.exists()) {
            try {
                runLogFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // 文件大于10M删除
            try {
                // 10 * 1024 * 1024 = 10485760 bytes; a larger file is deleted and recreated empty,
                // so earlier entries are lost.
                if (runLogFile.length() > 10 * 1024 * 1024) {
                    runLogFile.delete();
                    runLogFile.createNewFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /*
         * Write log to file
         */
        final String timestamp = DATE_FORMAT.format(Calendar.getInstance().getTime());
        FileWriter fileWriter = null;
        BufferedWriter bufWriter = null;
        PrintWriter printWriter = null;
        synchronized (runLogFile) {
            try {
                // Opened in append mode, so each call adds to the existing log.
                fileWriter = new FileWriter(runLogFile, true);
                bufWriter = new BufferedWriter(fileWriter);
                printWriter = new PrintWriter(fileWriter);
                StringBuilder sb = new StringBuilder();
                // Produces one line shaped like "MM-dd HH:mm:ss.SSS E/tag content".
                sb.append(timestamp).append(" ").append("E").append('/').append(tag).append(" ").append(content)
                        .append('\n');

                bufWriter.append(sb.toString());
                // The buffered header is flushed before the stack trace is printed, because both
                // writers share fileWriter and the trace must come after the header.
                bufWriter.flush();
                if (null != cause) {
                    cause.printStackTrace(printWriter);
                }
                printWriter.flush();
                fileWriter.flush();
            } catch (IOException e) {
            } finally {
                closeQuietly(fileWriter);
                closeQuietly(bufWriter);
                closeQuietly(printWriter);
            }
        }
    }
}
