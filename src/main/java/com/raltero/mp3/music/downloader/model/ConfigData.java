/*
 * Holds the app's settings and its list of known downloads in one object, which PreferencesManager
 * saves and loads whole as JSON. The download list keeps the newest entry first and matches
 * entries by download id. Adding skips an id that is already listed, and updating copies only the
 * status. Removing can also delete the stored audio, through the media collection for content URIs
 * or directly from the file system for plain paths.
 */
package com.raltero.mp3.music.downloader.model;

import android.content.Context;

import com.raltero.mp3.music.downloader.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ConfigData {

    private String downloadLocation;
    private MyDownload currentDownload;
    private boolean isPremium;
    private boolean oneTimeHowTo;
    private float rating;
    /**
     * Entries added through addMyDownloadList are placed newest first and have distinct ids.
     */
    private List<MyDownload> myDownloadList;
    private boolean ratingOneTime;
    private int searchCount;

    /**
     * Starting values: not premium, both one-time flags true, zero rating, zero searches and an
     * empty download list.
     */
    public ConfigData(String downloadLocation) {
        this.downloadLocation = downloadLocation;
        isPremium = false;
        oneTimeHowTo = true;
        rating = 0;
        myDownloadList = new ArrayList<>();
        ratingOneTime = true;
        searchCount = 0;
    }

    public String getDownloadLocation() {
        return downloadLocation;
    }
    public void setDownloadLocation(String downloadLocation) {
        this.downloadLocation = downloadLocation;
    }

    public boolean isPremium() {
        return isPremium;
    }
    public void setPremium(boolean premium) {
        isPremium = premium;
    }

    public float getRating() {
        return rating;
    }
    public void setRating(float rating) {
        this.rating = rating;
    }

    /**
     * Returns the list itself rather than a copy, so a caller's changes alter this object's state
     * and are written on the next save.
     */
    public List<MyDownload> getMyDownloadList() {
        return myDownloadList;
    }
    /**
     * Does nothing when an entry with the same id is already listed, so repeated calls for one
     * download add it once. Otherwise the entry is inserted at index 0, which keeps the newest
     * download first.
     */
    public void addMyDownloadList(MyDownload combinedDownloadData) {
        boolean found=false;
        for (int i=0; i<myDownloadList.size(); i++){
            if (myDownloadList.get(i).getId() == combinedDownloadData.getId()) {
                found=true;
                break;
            }
        }
        if (!found) {
            if (myDownloadList.size() > 0) {
                myDownloadList.add(0, combinedDownloadData);
            } else {
                myDownloadList.add(combinedDownloadData);
            }
        }

    }
    /**
     * Copies only the status onto the first entry with the same id and keeps that entry's other
     * fields. An unknown id changes nothing.
     */
    public void updateMyDownloadList(MyDownload combinedDownloadData) {
        for (int i=0; i<myDownloadList.size(); i++){
            if (myDownloadList.get(i).getId() == combinedDownloadData.getId()) {
                myDownloadList.get(i).setStatus(combinedDownloadData.getStatus());
                break;
            }
        }
    }
    /**
     * Looks up the first entry with the given id, and an unknown id does nothing. When
     * withFileDelete is true, the audio is deleted before the entry is removed from the list.
     */
    public void removeMyDownloadList(int downloadId, boolean withFileDelete, Context context) {
        boolean found=false;
        int position=0;
        for (int i=0; i<myDownloadList.size(); i++){
            if (myDownloadList.get(i).getId() == downloadId) {
                found=true;
                position=i;
                break;
            }
        }
        if (found) {
            if (withFileDelete) {
                // getFile holds either a content URI or a file-system path, and the prefix check
                // picks the matching way to delete it.
                if (Util.isMediaStoreFile(myDownloadList.get(position).getFile())) {
                    Util.deleteFileInMediaCollection(context, myDownloadList.get(position));
                } else {
                    File file = new File(myDownloadList.get(position).getFile());
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
            // The entry leaves the list whatever happened during the file deletion, because
            // neither delete result is checked.
            myDownloadList.remove(position);
        }
    }

    public void setCurrentDownload(MyDownload currentDownload) {
        this.currentDownload = currentDownload;
    }
    public MyDownload getCurrentDownload() {
        return currentDownload;
    }

    public boolean isOneTimeHowTo() {
        return oneTimeHowTo;
    }
    public void setIsOneTimeHowTo(boolean onetimeHowTo) {
        this.oneTimeHowTo = onetimeHowTo;
    }

    public boolean isRatingOneTime() {
        return ratingOneTime;
    }
    public void setRatingOneTime(boolean ratingOneTime) {
        this.ratingOneTime = ratingOneTime;
    }

    public int getSearchCount() {
        return searchCount;
    }
    public void setSearchCount(int searchCount) {
        this.searchCount = searchCount;
    }
}
