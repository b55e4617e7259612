// Stand-in for Fetch2 (not served by any registry here): only what this app calls.
package com.tonyodev.fetch2;

public enum Error {
    /** The same url and file are already enqueued. */
    REQUEST_ALREADY_EXIST,
    /** The target file could not be made. */
    FILE_NOT_CREATED,
    /** The server answered with a status outside 2xx. */
    REQUEST_NOT_SUCCESSFUL,
    /** The connection failed or broke off. */
    UNKNOWN_IO_ERROR
}
