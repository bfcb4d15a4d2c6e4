package com.norvofen.common.util;

/**
 * The app's background task: the platform AsyncTask, run off the main thread with its result
 * delivered on it.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
