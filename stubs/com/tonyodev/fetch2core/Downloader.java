// Stand-in for Fetch2 (not served by any registry here): only what this app calls.
package com.tonyodev.fetch2core;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/** Makes the HTTP request of one download; Fetch reads and closes the response. */
public interface Downloader {

    enum FileDownloaderType { SEQUENTIAL, PARALLEL }

    Response execute(String url) throws IOException;

    interface Response extends Closeable {
        int getCode();

        /** -1 when the server gives no length. */
        long getContentLength();

        InputStream getByteStream();

        /** Aborts the request from another thread, so that a blocked read ends. */
        void cancel();
    }
}
