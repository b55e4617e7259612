// Stand-in for Fetch2 (not served by any registry here): only what this app calls.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Func;

public interface Fetch {

    Fetch addListener(FetchListener listener);

    /** func gets the request once it is added; func2 gets why it was refused. */
    Fetch enqueue(Request request, Func<Request> func, Func<Error> func2);

    Fetch pause(int id);

    Fetch resume(int id);

    /** Drops the download and keeps its file. */
    Fetch remove(int id);

    /** Starts a failed download again. */
    Fetch retry(int id);

    class Impl {
        public static Fetch getInstance(FetchConfiguration fetchConfiguration) {
            return new FetchImpl(fetchConfiguration);
        }
    }
}
