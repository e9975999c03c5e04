// Stand-in for Firebase messaging (not served, and a push service that can't be reached here): it
// records the topics that the app subscribes to.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    /** The topics subscribed to so far; a test may clear them. */
    public Set<String> getSubscribedTopics() {
        return topics;
    }
}
