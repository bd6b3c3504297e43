/*
 * Holds one upgrade-check result: whether a new version exists, its name, release time and
 * description, the download URL, checksums, from and to version codes, force and silent flags,
 * file size and package name. It can be passed between Android components as a Parcelable.
 * VersionDataParser fills it from the server JSON through the setters. writeToParcel flattens it
 * and the Parcel constructor rebuilds it, so those two must handle the same fields in the same
 * order. Version codes are kept as strings, the way the parser reads them.
 */
package cn.dradaria.upgrade.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VersionData implements Parcelable {
// update -- has_new_version
	private         boolean mUpdate;
	// upgrade_time -- release_time
	private         String  mUpgradeTime;
	// version -- version_name
	private         String  mVersion;
	// upgrade_content -- version_description
	private         String mUpgradeContent;
	// apk_url -- download_url
	private         String  mApkUrl;
	// check_sum_new -- App校验码
	private         String  mCheckSumNew;  
	// from_version_code -- old_version_code
	private         String  mFromVersionCode;
	// to_version_code -- new_version_code
	private         String  mToVersionCode;
	// is_force
	private         boolean mIsForce; 
	// check_sum_patch -- 补丁校验码
	private         String  mCheckSumPatch;
	// file_size
	private         long mFileSize = 0;
	// package_name
	private         String mPackageName;

	// silent_flag -- 静默升级标志
	private int silentFlag;
	
	/**
	 * Used by the parser. Fields keep the Java defaults (false, null, 0) until a setter runs, so a
	 * reply lacking a key leaves that field null or 0.
	 */
	public VersionData() {

	}

	/**
	 * Reads in exactly the order writeToParcel writes: the update flag, seven strings, the force
	 * flag, the patch checksum, the file size and the silent flag. Both booleans arrive as ints,
	 * and any nonzero value reads as true. Reading one value out of order would shift every later
	 * value into the wrong field.
	 */
	public VersionData(Parcel src) {
		if (src.readInt() != 0) {
			this.mUpdate = true;
		} else {
			this.mUpdate = false;
		}
		this.mUpgradeTime = src.readString();
		this.mVersion = src.readString();
		this.mUpgradeContent = src.readString();
		this.mApkUrl = src.readString();
		this.mCheckSumNew = src.readString();
		this.mFromVersionCode = src.readString();
		this.mToVersionCode = src.readString();
		if (src.readInt() != 0) {
			this.mIsForce = true;
		} else {
			this.mIsForce = false;
		}
		this.mCheckSumPatch = src.readString();
		this.mFileSize = src.readLong();
		
		this.silentFlag = src.readInt();
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor that needs special marshalling.
		return 0;
	}

	/**
	 * Booleans are written as 1 or 0, which the constructor's nonzero test turns back into true or
	 * false. The flags argument is not consulted.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		if (this.mUpdate) {
			dest.writeInt(1);
		} else {
			dest.writeInt(0);
		}
		dest.writeString(this.mUpgradeTime);
		dest.writeString(this.mVersion);
		dest.writeString(this.mUpgradeContent);
		dest.writeString(this.mApkUrl);
		dest.writeString(this.mCheckSumNew);
		dest.writeString(this.mFromVersionCode);
		dest.writeString(this.mToVersionCode);
		if (this.mIsForce) {
			dest.writeInt(1);
		} else {
			dest.writeInt(0);
		}
		dest.writeString(this.mCheckSumPatch);
		dest.writeLong(this.mFileSize);
		
		dest.writeInt(this.silentFlag);
	}

	/**
	 * Android uses this creator to rebuild instances from a parcel. createFromParcel delegates to
	 * the Parcel constructor, and newArray only allocates an array whose slots are all null.
	 */
	public static final Parcelable.Creator<VersionData> CREATOR = new Parcelable.Creator<VersionData>() {
		@Override
		public VersionData createFromParcel(Parcel in) {
			return new VersionData(in);
		}

		@Override
		public VersionData[] newArray(int size) {
			return new VersionData[size];
		}
	};

	public boolean isUpdate() {
		return mUpdate;
	}

	public void setUpdate(boolean mUpdate) {
		this.mUpdate = mUpdate;
	}

	public String getUpgradeTime() {
		return mUpgradeTime;
	}

	public void setUpgradeTime(String mUpgradeTime) {
		this.mUpgradeTime = mUpgradeTime;
	}

	public String getVersion() {
		return mVersion;
	}

	public void setVersion(String mVersion) {
		this.mVersion = mVersion;
	}

	public String getUpgradeContent() {
		return mUpgradeContent;
	}

	public void setUpgradeContent(String mUpgradeContent) {
		this.mUpgradeContent = mUpgradeContent;
	}

	public String getApkUrl() {
		return mApkUrl;
	}

	public void setApkUrl(String mApkUrl) {
		this.mApkUrl = mApkUrl;
	}

	public String getCheckSumNew() {
		return mCheckSumNew;
	}

	public void setCheckSumNew(String mCheckSumNew) {
		this.mCheckSumNew = mCheckSumNew;
	}
	
	public String getFromVersionCode() {
		return mFromVersionCode;
	}
	
	public void setFromVersionCode(String mFromVersionCode) {
		this.mFromVersionCode = mFromVersionCode;
	}
	
	public String getToVersionCode() {
		return mToVersionCode;
	}
	
	public void setToVersionCode(String mToVersionCode) {
		this.mToVersionCode = mToVersionCode;
	}
	
	public boolean isForce() {
		return mIsForce;
	}

	public void setIsForce(boolean mIsForce) {
		this.mIsForce = mIsForce;
	}

	public String getCheckSumPatch() {
		return mCheckSumPatch;
	}

	public void setCheckSumPatch(String mCheckSumPatch) {
		this.mCheckSumPatch = mCheckSumPatch;
	}
	
	/**
	 * Holds the raw silent_flag integer from the reply; no values are interpreted in this class.
	 */
	public int getSilentFlag() {
		return silentFlag;
	}
	
	public void setSilentFlag(int silentFlag) {
		this.silentFlag = silentFlag;
	}
	
	public void setFileSize(long fsize) {
		this.mFileSize = fsize;
	}
	
	public long getFileSize() {
		return mFileSize;
	}
	
	public String getPackageName() {
		return mPackageName;
	}
	
	public void setPackageName(String pkgName) {
		this.mPackageName = pkgName;
	}
	
	/**
	 * Builds a one-line debug description. The "version_code" label prints mToVersionCode, the
	 * target version. The checksums and the from-version code are left out. A fresh instance
	 * prints has_new_version:false, null strings and apk_size(Byte):0.
	 */
	public String toString(){
		StringBuilder str = new StringBuilder();
		str.append("VersionData").append("{")
				.append("has_new_version:").append(this.mUpdate).append(", ")
				.append("package_name:").append(this.mPackageName).append(", ")
				.append("version_name:").append(this.mVersion).append(", ")
				.append("version_code:").append(this.mToVersionCode).append(", ")
				.append("release_time:").append(this.mUpgradeTime).append(", ")
				.append("apk_size(Byte):").append(this.mFileSize).append(", ")
				.append("download_url:").append(this.mApkUrl).append(", ")
				.append("is_force_upgrade:").append(this.mIsForce).append(", ")
				.append("silent_flag:").append(this.silentFlag).append(", ")
				.append("decription_content:").append(this.mUpgradeContent)
				.append("}");
		return str.toString();
	}
	
}
