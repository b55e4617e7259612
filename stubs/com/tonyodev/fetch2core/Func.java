// Stand-in for Fetch2 (not served by any registry here): only what this app calls.
package com.tonyodev.fetch2core;

public interface Func<R> {
    void call(R result);
}
