/*
 * Subscribes or unsubscribes the device from a Firebase topic given by its bare name, adding the
 * /topics/ prefix and returning the Firebase task so callers can await or observe the result.
 */
package com.norvofen.common.push;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class SubscriptionHelper {
    public static final String TOPIC_QUIZ = "quiz";

    public static final String ACTION_SUBSCRIBED = "subscribed";
    public static final String ACTION_UNSUBSCRIBED = "unsubscribed";

    public Task<Void> subscribe(String topic) {
        topic = "/topics/" + topic;
        return FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    public Task<Void> unsubscribe(String topic) {
        topic = "/topics/" + topic;
        return FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }

}
