// Stand-in for Fetch2 (not served by any registry here): only what this app calls.
package com.tonyodev.fetch2;

/** The state of one download as a listener sees it: each callback gets its own copy. */
public class Download {

    final int id;
    final String url;
    final String file;
    volatile Status status = Status.ADDED;
    volatile long downloaded;
    volatile long total = -1;

    Download(Request request) {
        id = request.getId();
        url = request.getUrl();
        file = request.getFile();
    }

    Download copy() {
        Download copy = new Download(new Request(url, file));
        copy.status = status;
        copy.downloaded = downloaded;
        copy.total = total;
        return copy;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFile() {
        return file;
    }

    public Status getStatus() {
        return status;
    }

    /** Percent done, or -1 while the size is not known. */
    public int getProgress() {
        if (status == Status.COMPLETED) {
            return 100;
        }
        return total > 0 ? (int) (downloaded * 100 / total) : -1;
    }
}
