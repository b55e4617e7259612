// Stand-in for Fetch2 (not served by any registry here): only what this app calls.
package com.tonyodev.fetch2okhttp;

import com.tonyodev.fetch2core.Downloader;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Makes each download's GET with the app's own OkHttpClient. */
public class OkHttpDownloader implements Downloader {

    private final OkHttpClient client;

    /**
     * fileDownloaderType is ignored in this stub, unlike Fetch2, which keeps it to choose
     * sequential or parallel downloading.
     */
    public OkHttpDownloader(OkHttpClient client, FileDownloaderType fileDownloaderType) {
        this.client = client;
    }

    @Override
    public Downloader.Response execute(String url) throws IOException {
        final Call call = client.newCall(new Request.Builder().url(url).build());
        final okhttp3.Response response = call.execute();
        return new Downloader.Response() {
            @Override
            public int getCode() {
                return response.code();
            }

            @Override
            public long getContentLength() {
                return response.body().contentLength();
            }

            @Override
            public InputStream getByteStream() {
                return response.body().byteStream();
            }

            @Override
            public void cancel() {
                call.cancel();
            }

            @Override
            public void close() {
                response.close();
            }
        };
    }
}
