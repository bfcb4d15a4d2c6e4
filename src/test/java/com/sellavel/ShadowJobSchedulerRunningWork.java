package com.sellavel;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Does the host's part for enqueued work, which Robolectric drops: builds the JobIntentService the
 * job names and hands it the work on a worker thread, one item after another, as the system does.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class ShadowJobSchedulerRunningWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    /**
     * One thread for every enqueue, so items run one at a time in enqueue order, across all
     * services.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    /**
     * Waits until the work enqueued so far, such as the app's registration at start, has run.
     */
    public static void awaitWork() throws Exception {
        // The empty task queues behind everything already submitted, so get() returns once that
        // work has run. Enqueues still waiting on the main looper are not covered.
        WORKER.submit(() -> { }).get();
    }

    @Implementation
    @Override
    public int enqueue(final JobInfo job, final JobWorkItem work) {
        // Services are built on the main thread; work enqueued from another thread waits for it.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Reports success before the service exists; the work is queued only when the main
            // looper runs this post.
            new Handler(Looper.getMainLooper()).post(() -> enqueue(job, work));
            return JobScheduler.RESULT_SUCCESS;
        }
        try {
            // onCreate is called directly: the controller's create() also runs the main looper,
            // which must not happen inside the caller (e.g. a fragment transaction of a pager).
            final JobIntentService service = Robolectric.buildService(Class.forName(job.getService().getClassName())
                    .asSubclass(JobIntentService.class)).get();
            // Each enqueue builds a new service instance.
            service.onCreate();
            // onHandleWork is protected, hence the reflection.
            final Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            onHandleWork.setAccessible(true);
            WORKER.execute(() -> {
                try {
                    onHandleWork.invoke(service, work.getIntent());
                } catch (ReflectiveOperationException e) {
                    // Failures from the work, wrapped in InvocationTargetException, are only
                    // printed. The worker carries on and the test sees no exception.
                    e.printStackTrace();
                }
            });
        } catch (ReflectiveOperationException e) {
            // A service class or method that cannot be found fails the enqueue call itself.
            throw new RuntimeException(e);
        }
        return JobScheduler.RESULT_SUCCESS;
    }
}
