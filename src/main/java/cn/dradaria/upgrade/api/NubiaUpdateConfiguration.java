/*
 * Holds the download and install settings the update SDK is given. Builder fills one private
 * instance field by field, and build hands back that same instance. The object crosses process or
 * component boundaries as a Parcelable: writeToParcel and the Parcel constructor must list the
 * fields in the same order, with booleans as ints and run modes as the strings produced by
 * RunMode.parcel.
 */
package cn.dradaria.upgrade.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * the update configuration of the SDK, built with {@link Builder}; it travels to the download
 * work marshalled in a Parcel
 */
public class NubiaUpdateConfiguration implements Parcelable {
    private boolean mAllowMobileNetwork;
    private String mAppName;
    private boolean mShowNotification;
    private boolean mSilentDownload;
    private long mNotificationUpdateOffset;
    private String mDownloadPath;
    // MB
    private long mDownloadStorageLimit;
    /**
     * Both run modes default to the background mode, so a Builder that never sets one still has a
     * mode to write into the Parcel.
     */
    private RunMode mDownloadRunMode = new RunMode.BackgroundRunMode();
    private RunMode mInstallRunMode = new RunMode.BackgroundRunMode();
    private boolean mSilentInstall;
    private String mNotificationContent;
    private String mNotificationTitle;
    private int mIconId;

    /**
     * Android calls this on the receiving side to rebuild instances from a Parcel.
     */
    public static final Creator<NubiaUpdateConfiguration> CREATOR = new Creator<NubiaUpdateConfiguration>() {
        @Override
        public NubiaUpdateConfiguration createFromParcel(Parcel parcel) {
            return new NubiaUpdateConfiguration(parcel);
        }

        @Override
        public NubiaUpdateConfiguration[] newArray(int size) {
            return new NubiaUpdateConfiguration[size];
        }
    };

    /**
     * Private: instances come only from Builder or from CREATOR.
     */
    private NubiaUpdateConfiguration() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    private NubiaUpdateConfiguration(Parcel parcel) {
        // Booleans travel as ints; any nonzero int reads back as true.
        mAllowMobileNetwork = parcel.readInt() != 0;
        mAppName = parcel.readString();
        mShowNotification = parcel.readInt() != 0;
        mSilentDownload = parcel.readInt() != 0;
        mNotificationUpdateOffset = parcel.readLong();
        mDownloadPath = parcel.readString();
        mDownloadStorageLimit = parcel.readLong();
        // Each run mode travels as its string form and is rebuilt with RunMode.unparcel.
        mDownloadRunMode = RunMode.unparcel(parcel.readString());
        mInstallRunMode = RunMode.unparcel(parcel.readString());
        mSilentInstall = parcel.readInt() != 0;
        mNotificationContent = parcel.readString();
        mNotificationTitle = parcel.readString();
        mIconId = parcel.readInt();
    }

    @Override
    public int describeContents() {
        // 0 means the Parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order here is the wire format. A new field must be written and read at the same
        // position in both methods, or every later field reads the wrong data.
        parcel.writeInt(mAllowMobileNetwork ? 1 : 0);
        parcel.writeString(mAppName);
        parcel.writeInt(mShowNotification ? 1 : 0);
        parcel.writeInt(mSilentDownload ? 1 : 0);
        parcel.writeLong(mNotificationUpdateOffset);
        parcel.writeString(mDownloadPath);
        parcel.writeLong(mDownloadStorageLimit);
        // The run mode is turned into a string with its own parcel method; unparcel reverses it
        // when the Parcel is read.
        parcel.writeString(mDownloadRunMode.parcel());
        parcel.writeString(mInstallRunMode.parcel());
        parcel.writeInt(mSilentInstall ? 1 : 0);
        parcel.writeString(mNotificationContent);
        parcel.writeString(mNotificationTitle);
        parcel.writeInt(mIconId);
    }

    public boolean isAllowMobileNetwork() {
        return mAllowMobileNetwork;
    }

    public String getAppName() {
        return mAppName;
    }

    public boolean isShowNotification() {
        return mShowNotification;
    }

    public boolean isSilentDownload() {
        return mSilentDownload;
    }

    public long getNotificationUpdateOffset() {
        return mNotificationUpdateOffset;
    }

    public String getDownloadPath() {
        return mDownloadPath;
    }

    public long getDownloadStorageLimit() {
        return mDownloadStorageLimit;
    }

    public RunMode getDownloadRunMode() {
        return mDownloadRunMode;
    }

    public RunMode getInstallRunMode() {
        return mInstallRunMode;
    }

    public boolean isSilentInstall() {
        return mSilentInstall;
    }

    public String getNotificationContent() {
        return mNotificationContent;
    }

    public String getNotificationTitle() {
        return mNotificationTitle;
    }

    public int getIconId() {
        return mIconId;
    }

    public static class Builder {
        /**
         * One instance per Builder: setters write straight into it, so a setter called after build
         * also changes the object already returned.
         */
        private final NubiaUpdateConfiguration mConfiguration = new NubiaUpdateConfiguration();

        public Builder setAllowMobileNetwork(boolean allow) {
            mConfiguration.mAllowMobileNetwork = allow;
            return this;
        }

        public Builder setAppName(String appName) {
            mConfiguration.mAppName = appName;
            return this;
        }

        public Builder setShowNotification(boolean show) {
            mConfiguration.mShowNotification = show;
            return this;
        }

        public Builder setSilentDownload(boolean silent) {
            mConfiguration.mSilentDownload = silent;
            return this;
        }

        /**
         * @param offset least time in milliseconds between two progress notifications
         */
        public Builder setNotificationUpdateOffset(long offset) {
            // Stored as given, with no check of its range.
            mConfiguration.mNotificationUpdateOffset = offset;
            return this;
        }

        public Builder setDownloadPath(String path) {
            mConfiguration.mDownloadPath = path;
            return this;
        }

        /**
         * @param limit free storage in MB needed beyond the 100 MB reserve before downloading
         */
        public Builder setDownloadStorageLimit(long limit) {
            // Stored as given; the 100 MB reserve is not added here.
            mConfiguration.mDownloadStorageLimit = limit;
            return this;
        }

        public Builder setDownloadRunMode(RunMode mode) {
            mConfiguration.mDownloadRunMode = mode;
            return this;
        }

        public Builder setInstallRunMode(RunMode mode) {
            mConfiguration.mInstallRunMode = mode;
            return this;
        }

        public Builder setSilentInstall(boolean silent) {
            mConfiguration.mSilentInstall = silent;
            return this;
        }

        public Builder setNotificationContent(String content) {
            mConfiguration.mNotificationContent = content;
            return this;
        }

        public Builder setNotificationTitle(String title) {
            mConfiguration.mNotificationTitle = title;
            return this;
        }

        public Builder setIconId(int iconId) {
            mConfiguration.mIconId = iconId;
            return this;
        }

        public NubiaUpdateConfiguration build() {
            // No validation and no copy: each call returns the same object, so two build calls on
            // one Builder share one configuration.
            return mConfiguration;
        }
    }
}
