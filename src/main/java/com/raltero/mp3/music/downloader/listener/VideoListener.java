/*
 * Callbacks for play and download taps, each given the tapped item's list position.
 */
package com.raltero.mp3.music.downloader.listener;

public interface VideoListener {
    void onPlayClick(int pos);
    void onDownloadClick(int pos);
}
