/*
 * Builds Android notification channels through static methods; initialize does nothing.
 */
package com.galvotia.shascension;

import android.app.NotificationChannel;

public final class NotificationChannelFactory {

    public static void initialize() {
    }

    /**
     * NotificationChannel needs API 26 or later.
     */
    public static NotificationChannel createNotificationChannel(final String channelId, final CharSequence channelName, final int importance) {
        return new NotificationChannel(channelId, channelName, importance);
    }
}
