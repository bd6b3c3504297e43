/*
 * Holds the parameters and progress state of one package download and lets it pass between
 * components as a Parcelable. Callers fill it through setters, and HttpDownloadManager reads its
 * state to decide whether a new start is allowed. The parcel constructor and writeToParcel must
 * keep the same field order: seven strings, the patch flag as an int, then the storage limit and
 * the file size. The state field is not written to the parcel, so a rebuilt copy always starts at
 * PREPARE.
 */
package cn.dradaria.upgrade.http;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * * 表示一个下载请求
 * 
 */
public class DownloadRequest implements Parcelable {
    /**
     * Lifecycle of a request; HttpDownloadManager refuses a new start while the held request is
     * RUNNING or PREPARE, and restarts for any other value.
     */
    public enum State {
        PREPARE, RUNNING, PAUSE, COMPLETE, ERROR
    }

    private String mApkUrl;
    private String mDstVersion;
    private String mFromVersion;
    private String mAppName;
    private String mDownLoadPath;
    // 升级包的校验值
    private String mCheckSumNew;
    // 增量包的校验值
    private String mCheckSumPatch;
    private boolean mIsPatch = false;
    /**
     * Starts at -1 until setStorageLimit is called, and travels through the parcel unchanged.
     */
    private long mDownloadStorageLimit = -1L;
    /**
     * Public so other classes can assign it directly, as HttpDownloadManager does when restarting;
     * it is not parceled.
     */
    public State mState = State.PREPARE;
    private long mFileSize;

    /**
     * Rebuilds a request through the parcel constructor, so fields are read in the order
     * writeToParcel wrote them.
     */
    public static final Creator<DownloadRequest> CREATOR = new Creator<DownloadRequest>() {
        @Override
        public DownloadRequest createFromParcel(Parcel parcel) {
            return new DownloadRequest(parcel);
        }

        @Override
        public DownloadRequest[] newArray(int size) {
            return new DownloadRequest[size];
        }
    };

    public DownloadRequest() {
    }

    public DownloadRequest(Parcel parcel) {
        mApkUrl = parcel.readString();
        mDstVersion = parcel.readString();
        mFromVersion = parcel.readString();
        mAppName = parcel.readString();
        mDownLoadPath = parcel.readString();
        mCheckSumNew = parcel.readString();
        mCheckSumPatch = parcel.readString();
        // The flag travels as an int, and any non-zero value means a patch download.
        if (parcel.readInt() == 0) {
            mIsPatch = false;
        } else {
            mIsPatch = true;
        }
        mDownloadStorageLimit = parcel.readLong();
        mFileSize = parcel.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mApkUrl);
        parcel.writeString(mDstVersion);
        parcel.writeString(mFromVersion);
        parcel.writeString(mAppName);
        parcel.writeString(mDownLoadPath);
        parcel.writeString(mCheckSumNew);
        // The patch checksum is carried only for a patch; otherwise an empty string fills its slot
        // so the reader's fixed field order still lines up.
        if (mIsPatch) {
            parcel.writeString(mCheckSumPatch);
            parcel.writeInt(1);
        } else {
            parcel.writeString("");
            parcel.writeInt(0);
        }
        parcel.writeLong(mDownloadStorageLimit);
        parcel.writeLong(mFileSize);
    }

    public void setStorageLimit(long limit) {
        mDownloadStorageLimit = limit;
    }

    public long getStorageLimit() {
        return mDownloadStorageLimit;
    }

    public void setCheckSumPatch(String checksum) {
        mCheckSumPatch = checksum;
    }

    public String getCheckSumPatch() {
        return mCheckSumPatch;
    }

    public void setCheckSumNew(String checksum) {
        mCheckSumNew = checksum;
    }

    public String getCheckSumNew() {
        return mCheckSumNew;
    }

    public void setIsPatch(boolean isPatch) {
        mIsPatch = isPatch;
    }

    public boolean getIsPatch() {
        return mIsPatch;
    }

    public void setApkUrl(String url) {
        mApkUrl = url;
    }

    public void setDstVersion(String dstVersion) {
        mDstVersion = dstVersion;
    }

    public String getDstVersion() {
        return mDstVersion;
    }

    public void setFromVersion(String fromVersion) {
        mFromVersion = fromVersion;
    }

    public String getFromVersion() {
        return mFromVersion;
    }

    public void setAppName(String name) {
        mAppName = name;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setFileSize(long length) {
        mFileSize = length;
    }

    public long getFileSize() {
        return mFileSize;
    }

    /**
     * 设置下载的路径，如setDownLoadPath("c:/download/")，
     */
    public void setDownLoadPath(String path) {
        mDownLoadPath = path;
    }

    public void setState(State state) {
        mState = state;
    }

    public State getState() {
        return mState;
    }

    public String getUrl() {
        return mApkUrl;
    }

    public String getFileName() {
        return null;
    }

    /**
     * Adds a trailing separator so a file name can be appended directly: "/sdcard/dl" becomes
     * "/sdcard/dl/", while "/sdcard/dl/" is returned as it is; a null path stays null.
     */
    public String getDownloadPath() {
        if (mDownLoadPath != null && !mDownLoadPath.endsWith(File.separator)) {
            return mDownLoadPath + File.separator;
        }
        return mDownLoadPath;
    }

    /**
     * The save file name is the checksum of the new package, as set through setCheckSumNew.
     */
    public String getSaveFileName() {
        return mCheckSumNew;
    }
}
