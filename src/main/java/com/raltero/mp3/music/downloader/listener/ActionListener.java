/*
 * Callback contract for download actions: one hook receives a finished download object, and the
 * others act on a download by its integer id.
 */
package com.raltero.mp3.music.downloader.listener;

import com.raltero.mp3.music.downloader.model.MyDownload;

public interface ActionListener {
    void onCompleteDownload(MyDownload download);
    void onDeleteDownload(int downloadId);
    void onRemoveDownload(int downloadId);
    void onPlayDownload(int downloadId);
    void onPauseDownload(int downloadId);
    void onResumeDownload(int downloadId);
    void onRetryDownload(int downloadId);
}
