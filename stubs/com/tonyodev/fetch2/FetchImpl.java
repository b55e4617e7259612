// Stand-in for Fetch2 (not served by any registry here): only what this app calls.
package com.tonyodev.fetch2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tonyodev.fetch2core.Downloader;
import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads for real: each one runs on a worker thread, at most the concurrency limit at once, and
 * writes the body of its GET to a file path (parents made) or a content URI. Listeners, funcs and
 * the notification manager are called on the main thread. Public calls come from the main thread.
 */
class FetchImpl implements Fetch {

    private final FetchConfiguration configuration;
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<FetchListener> listeners = new LinkedHashSet<>();
    private final Map<Integer, Task> tasks = new HashMap<>();

    /** One download and the run that works on it now; a pause, remove or retry starts a new run. */
    private static class Task {
        final Download download;
        volatile int run;
        Downloader.Response response;

        Task(Download download) {
            this.download = download;
        }
    }

    FetchImpl(FetchConfiguration configuration) {
        this.configuration = configuration;
        executor = Executors.newFixedThreadPool(Math.max(1, configuration.concurrentLimit));
    }

    @Override
    public Fetch addListener(FetchListener listener) {
        listeners.add(listener);
        return this;
    }

    @Override
    public Fetch enqueue(final Request request, final Func<Request> func, final Func<Error> func2) {
        Error error = null;
        if (tasks.containsKey(request.getId())) {
            error = Error.REQUEST_ALREADY_EXIST;
        } else if (!isContentUri(request.getFile())) {
            File file = new File(request.getFile());
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException | SecurityException e) {
                error = Error.FILE_NOT_CREATED;
            }
        }
        if (error != null) {
            final Error refused = error;
            mainHandler.post(() -> func2.call(refused));
            return this;
        }
        Task task = new Task(new Download(request));
        tasks.put(request.getId(), task);
        mainHandler.post(() -> func.call(request));
        post(task.download, (listener, download) -> listener.onAdded(download));
        start(task);
        return this;
    }

    @Override
    public Fetch pause(int id) {
        return stop(id, Status.PAUSED);
    }

    @Override
    public Fetch remove(int id) {
        stop(id, Status.REMOVED);
        tasks.remove(id);
        return this;
    }

    @Override
    public Fetch resume(int id) {
        Task task = tasks.get(id);
        if (task != null && task.download.status == Status.PAUSED) {
            task.download.status = Status.QUEUED;
            post(task.download, (listener, download) -> listener.onResumed(download));
            start(task);
        }
        return this;
    }

    @Override
    public Fetch retry(int id) {
        Task task = tasks.get(id);
        // In this stub only a failed download restarts, while Fetch2's retry also takes cancelled
        // ones.
        if (task != null && task.download.status == Status.FAILED) {
            start(task);
        }
        return this;
    }

    private void start(final Task task) {
        final int run;
        synchronized (task) {
            run = ++task.run;
            task.download.status = Status.QUEUED;
            // Every run in this stub starts from byte zero and rewrites the file; Fetch2 resumes a
            // paused download from the bytes it already has.
            task.download.downloaded = 0;
        }
        post(task.download, (listener, download) -> listener.onQueued(download, false));
        executor.execute(() -> download(task, run));
    }

    /** Ends the current run of a queued or running download with the given status. */
    private Fetch stop(int id, Status status) {
        Task task = tasks.get(id);
        if (task == null) {
            return this;
        }
        synchronized (task) {
            Status now = task.download.status;
            if (status == Status.PAUSED && now != Status.QUEUED && now != Status.DOWNLOADING) {
                return this;
            }
            task.run++;
            task.download.status = status;
            if (task.response != null) {
                task.response.cancel();
            }
        }
        post(task.download, status == Status.PAUSED
                ? (listener, download) -> listener.onPaused(download)
                : (listener, download) -> listener.onRemoved(download));
        return this;
    }

    private void download(Task task, int run) {
        Download download = task.download;
        long started = SystemClock.elapsedRealtime();
        try (Downloader.Response response = configuration.downloader.execute(download.url)) {
            synchronized (task) {
                if (task.run != run) {
                    return;
                }
                task.response = response;
                download.status = Status.DOWNLOADING;
            }
            if (response.getCode() < 200 || response.getCode() > 299) {
                fail(task, run, Error.REQUEST_NOT_SUCCESSFUL, null);
                return;
            }
            download.total = response.getContentLength();
            int progress = -2;
            try (InputStream in = response.getByteStream(); OutputStream out = open(download.file)) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                    download.downloaded += read;
                    // In this stub progress is reported on each change of whole percent, not on
                    // Fetch2's timed reporting interval.
                    if (download.getProgress() != progress && task.run == run) {
                        progress = download.getProgress();
                        long millis = Math.max(1, SystemClock.elapsedRealtime() - started);
                        final long speed = download.downloaded * 1000 / millis;
                        final long eta = download.total > 0 && speed > 0
                                ? (download.total - download.downloaded) * 1000 / speed : -1;
                        post(download, (listener, copy) -> listener.onProgress(copy, eta, speed));
                    }
                }
            }
            synchronized (task) {
                if (task.run != run) {
                    return;
                }
                task.response = null;
                download.status = Status.COMPLETED;
            }
            post(download, (listener, copy) -> listener.onCompleted(copy));
        } catch (IOException | RuntimeException e) {
            fail(task, run, Error.UNKNOWN_IO_ERROR, e);
        }
    }

    private void fail(Task task, int run, final Error error, final Throwable throwable) {
        synchronized (task) {
            if (task.run != run) {
                return;
            }
            task.response = null;
            task.download.status = Status.FAILED;
        }
        post(task.download, (listener, copy) -> listener.onError(copy, error, throwable));
    }

    private OutputStream open(String file) throws IOException {
        if (isContentUri(file)) {
            return configuration.context.getContentResolver().openOutputStream(Uri.parse(file), "w");
        }
        new File(file).getParentFile().mkdirs();
        return new FileOutputStream(file);
    }

    static boolean isContentUri(String file) {
        return file.startsWith("content:");
    }

    private interface Call {
        void on(FetchListener listener, Download download);
    }

    /** Hands a copy of the download as it is now to the listeners and the notification manager. */
    private void post(Download download, final Call call) {
        final Download copy = download.copy();
        mainHandler.post(() -> {
            for (FetchListener listener : new LinkedHashSet<>(listeners)) {
                call.on(listener, copy);
            }
            if (configuration.notificationManager != null) {
                configuration.notificationManager.postDownloadUpdate(copy);
            }
        });
    }
}
