/*
 * Immutable notification data, built through Builder and passed between Android components as a
 * Parcelable. The Builder takes six string values up front; the activity class, icon, color and
 * channel data are optional setters. writeToParcel and the Parcel constructor must handle fields
 * in the same order, because Parcel values are read back by position.
 */
package io.emma.android.model.internal;

import android.os.Parcel;
import android.os.Parcelable;

public class EMMANotification implements Parcelable {


    private String id;
    private String url;
    private String message;
    private String productId;
    private String picture;
    private String sound;
    private Class<?> clazzToIntent;
    private int iconResource;
    private int notificationColor;
    private String notificationChannelId;
    private String notificationChannelName;

    /**
     * Reads in exactly the order writeToParcel writes: id, url, message, productId, picture,
     * sound, then the activity class; reordering either side shifts every later value.
     */
    private EMMANotification(Parcel in) {
        id = in.readString();
        url = in.readString();
        message = in.readString();
        productId = in.readString();
        picture = in.readString();
        sound = in.readString();
        // The class object is written as a Serializable, so it comes back as Serializable and is
        // cast here; a null class reads back as null.
        clazzToIntent = (Class<?>) in.readSerializable();
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getMessage() {
        return message;
    }

    public String getProductId() {
        return productId;
    }

    public String getPicture() {
        return picture;
    }

    public String getSound() {
        return sound;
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

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the six strings and then the activity class. Any field added to this sequence must be
     * added at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(message);
        dest.writeString(productId);
        dest.writeString(picture);
        dest.writeString(sound);
        dest.writeSerializable(clazzToIntent);
    }

    /**
     * Android uses this CREATOR to rebuild instances from a Parcel and to allocate typed arrays.
     */
    public static final Parcelable.Creator<EMMANotification> CREATOR = new Parcelable.Creator<EMMANotification>() {
        @Override
        public EMMANotification createFromParcel(Parcel in) {
            return new EMMANotification(in);
        }

        @Override
        public EMMANotification[] newArray(int size) {
            return new EMMANotification[size];
        }
    };

    /**
     * Returns the activity class set through setActivityForOpen, or null when none was set.
     */
    public Class<?> getActivityToExecute() {
        return clazzToIntent;
    }

    public int getIconResource() {
        return iconResource;
    }

    /**
     * Collects values before construction. Each setter returns the same builder so calls can be
     * chained; unset ints stay 0 and unset strings stay null.
     */
    public static class Builder {

        private final String id;
        private final String url;
        private final String message;
        private final String productId;
        private final String picture;
        private final String sound;
        private Class<?> clazzToIntent;
        private int iconResource;
        private int notificationColor;
        private String notificationChannelId;
        private String notificationChannelName;

        public Builder(String id, String url, String message, String productId, String picture, String sound) {
            this.id = id;
            this.url = url;
            this.message = message;
            this.productId = productId;
            this.picture = picture;
            this.sound = sound;
        }

        public Builder setActivityForOpen(Class<?> clazzToIntent) {
            this.clazzToIntent = clazzToIntent;
            return this;
        }

        public Builder setIconResource(int iconResource) {
            this.iconResource = iconResource;
            return this;
        }

        public Builder setNotificationColor(int notificationColor) {
            this.notificationColor = notificationColor;
            return this;
        }

        public Builder setNotificationChannelId(String notificationChannelId) {
            this.notificationChannelId = notificationChannelId;
            return this;
        }

        public Builder setNotificationChannelName(String notificationChannelName) {
            this.notificationChannelName = notificationChannelName;
            return this;
        }

        /**
         * Each call creates a new notification from the builder's current values.
         */
        public EMMANotification build() {
            return new EMMANotification(this);
        }
    }

    /**
     * Copies every builder value, including the optional ones, into the new instance.
     */
    private EMMANotification(Builder builder) {
        this.id = builder.id;
        this.url = builder.url;
        this.message = builder.message;
        this.productId = builder.productId;
        this.picture = builder.picture;
        this.sound = builder.sound;
        this.clazzToIntent = builder.clazzToIntent;
        this.iconResource = builder.iconResource;
        this.notificationColor = builder.notificationColor;
        this.notificationChannelId = builder.notificationChannelId;
        this.notificationChannelName = builder.notificationChannelName;
    }
}
