package com.sellavel;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;

/**
 * Does the host's part for enqueued work, which Robolectric drops: builds the JobIntentService the
 * job names and hands it the work at once.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class ShadowJobSchedulerRunningWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        try {
            Class<? extends JobIntentService> serviceClass =
                    Class.forName(job.getService().getClassName()).asSubclass(JobIntentService.class);
            ServiceController<? extends JobIntentService> controller = Robolectric.buildService(serviceClass).create();
            Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            onHandleWork.setAccessible(true);
            onHandleWork.invoke(controller.get(), work.getIntent());
            controller.destroy();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return JobScheduler.RESULT_SUCCESS;
    }
}
