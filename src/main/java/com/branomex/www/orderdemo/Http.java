package com.branomex.www.orderdemo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Http {

    /**
     * GETs url into the file at path on the calling thread. progress reports the percentage while
     * it grows, below 100 (only when the length is known); success() ends a complete download, and
     * error() any failure, an HTTP error status included.
     */
    public static void downloadWithProgress(String url, String path, DownloadProgress downloadProgress) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (conn.getResponseCode() / 100 != 2) {
                downloadProgress.error();
                return;
            }
            long total = conn.getContentLengthLong();
            long done = 0;
            int percent = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(path)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    int p = total > 0 ? (int) (done * 100 / total) : 0;
                    if (p > percent && p < 100) {
                        percent = p;
                        downloadProgress.progress(p);
                    }
                }
            }
            downloadProgress.success();
        } catch (IOException e) {
            downloadProgress.error();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public interface DownloadProgress {
        void progress(int p);

        void error();

        void success();
    }
}
