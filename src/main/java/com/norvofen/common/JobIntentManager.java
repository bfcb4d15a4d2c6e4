package com.norvofen.common;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

/**
 * Enqueues work for a JobIntentService, with one job id for each service class.
 */
public class JobIntentManager {
    public static void startService(Context context, Class<? extends JobIntentService> serviceClass, Intent intent) {
        // The job id is derived from the class name, so each service keeps the same id across
        // calls and launches, as JobIntentService requires.
        JobIntentService.enqueueWork(context, serviceClass, serviceClass.getName().hashCode(), intent);
    }
}
