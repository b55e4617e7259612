/*
 * A plain mutable record in which only progress and status change after construction.
 * FileAdapter.update writes them into the same object ConfigData keeps, so the saved list sees
 * each change without a copy.
 */
package com.raltero.mp3.music.downloader.model;

/**
 * The saved record of one download, kept in ConfigData's list. The id is Fetch's download id; the
 * status holds Fetch's Status values; the file is a path or a content URI string.
 */
public class MyDownload {

    private int id;
    private String url;
    private String file;
    /**
     * Percent done. FileAdapter reads a negative value as an unknown size.
     */
    private int progress;
    private int status;
    private String thumbnail;
    private String title;

    public MyDownload(int id, String url, String file, int progress, int status, String thumbnail, String title) {
        this.id = id;
        this.url = url;
        this.file = file;
        this.progress = progress;
        this.status = status;
        this.thumbnail = thumbnail;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getFile() {
        return file;
    }

    public int getProgress() {
        return progress;
    }
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }
}
