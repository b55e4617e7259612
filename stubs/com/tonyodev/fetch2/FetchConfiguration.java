// Stand-in for Fetch2 (not served by any registry here): only what this app calls.
package com.tonyodev.fetch2;

import android.content.Context;

import com.tonyodev.fetch2core.Downloader;

/**
 * Fetch's settings. This stand-in keeps one namespace, never retries on its own and never
 * pre-allocates, so those settings are taken and not kept.
 */
public class FetchConfiguration {

    final Context context;
    final DefaultFetchNotificationManager notificationManager;
    final int concurrentLimit;
    final Downloader downloader;

    private FetchConfiguration(Builder builder) {
        context = builder.context;
        notificationManager = builder.notificationManager;
        concurrentLimit = builder.concurrentLimit;
        downloader = builder.downloader;
    }

    public static class Builder {
        private final Context context;
        private DefaultFetchNotificationManager notificationManager;
        private int concurrentLimit = 1;
        /**
         * Null unless set; Fetch2 falls back to its own HTTP downloader, while here execute then
         * throws NullPointerException and each download fails with UNKNOWN_IO_ERROR.
         */
        private Downloader downloader;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setNamespace(String namespace) {
            return this;
        }

        public Builder setNotificationManager(DefaultFetchNotificationManager notificationManager) {
            this.notificationManager = notificationManager;
            return this;
        }

        public Builder enableRetryOnNetworkGain(boolean enabled) {
            return this;
        }

        public Builder setAutoRetryMaxAttempts(int attempts) {
            return this;
        }

        public Builder setDownloadConcurrentLimit(int limit) {
            concurrentLimit = limit;
            return this;
        }

        public Builder preAllocateFileOnCreation(boolean preAllocate) {
            return this;
        }

        public Builder setHttpDownloader(Downloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(this);
        }
    }
}
