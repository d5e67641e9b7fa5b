package com.seldelin.shared.storage;

public final class MediaStoreHelper_R {
    /** Outcome of a media store delete; ASYNC_DELETE waits for the user's confirmation. */
    public enum DeleteResult {
        DELETE_SUCCESS, DELETE_FAILURE, ASYNC_DELETE, EXCEPTION
    }
}
