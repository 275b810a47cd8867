/*
 * Push display settings that cannot be changed once built. Builder requires the activity and icon
 * and accepts an optional colour. Builder has no setters for the channel id and name, so they stay
 * null and notifications go to the default channel.
 */
package io.emma.android.model;

import java.io.Serializable;

/**
 * How push notifications are shown: the activity opened on tap, the small icon, the colour (-1
 * when unset) and the channel (null means the default channel). Stored serialized.
 */
public class EMMAPushOptions implements Serializable {

    /**
     * Because the class is Serializable, each field must be serializable too; a Class object, ints
     * and Strings are.
     */
    private final Class<?> activityToOpen;
    private final int notificationIcon;
    private final int notificationColor;
    private final String notificationChannelId;
    private final String notificationChannelName;

    private EMMAPushOptions(Builder builder) {
        this.activityToOpen = builder.activityToOpen;
        this.notificationIcon = builder.notificationIcon;
        this.notificationColor = builder.notificationColor;
        this.notificationChannelId = builder.notificationChannelId;
        this.notificationChannelName = builder.notificationChannelName;
    }

    public Class<?> getActivityToOpen() {
        return activityToOpen;
    }

    public int getNotificationIcon() {
        return notificationIcon;
    }

    public int getNotificationColor() {
        return notificationColor;
    }

    public String getNotificationChannelId() {
        return notificationChannelId;
    }

    public String getNotificationChannelName() {
        return notificationChannelName;
    }

    public static class Builder {

        private final Class<?> activityToOpen;
        private final int notificationIcon;
        /**
         * -1 stands for no colour chosen, and build keeps it unless setNotificationColor was
         * called.
         */
        private int notificationColor = -1;
        private String notificationChannelId;
        private String notificationChannelName;

        public Builder(Class<?> activityToOpen, int notificationIcon) {
            this.activityToOpen = activityToOpen;
            this.notificationIcon = notificationIcon;
        }

        /**
         * Returns the same builder so the call can be chained before build.
         */
        public Builder setNotificationColor(int notificationColor) {
            this.notificationColor = notificationColor;
            return this;
        }

        /**
         * Each call makes a new instance that copies the builder's current values, so changing the
         * builder afterwards does not alter options already built.
         */
        public EMMAPushOptions build() {
            return new EMMAPushOptions(this);
        }
    }
}
