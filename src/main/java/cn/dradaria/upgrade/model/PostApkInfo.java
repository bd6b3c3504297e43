/*
 * Carries the details of an installed package that an upgrade request posts to the server: version
 * code, checksum, unique key, patch value and version name. getEncryptParams passes the whole
 * object, with the app key and secret, to CommonUtils.initParam, which produces the string to
 * post. Callers therefore need to fill the fields through the setters before calling it.
 */
package cn.dradaria.upgrade.model;

import android.content.Context;

import cn.dradaria.upgrade.util.CommonUtils;
import cn.dradaria.upgrade.util.NuLog;
import cn.dradaria.upgrade.util.encode.InterceptorClientException;

import java.io.UnsupportedEncodingException;

public class PostApkInfo {
	private static final String TAG = "PostApkInfo";
	private int     mVersionCode;
	private String  mCheckSum;
	private String  mUniqueKey;
	private String  mJsonPatchValue;
	private String  mEncryptParams;
	private String  mVersionName;
	
	public int getVersionCode() {
		return mVersionCode;
	}
	
	public String getCheckSum() {
		return mCheckSum;
	}
	
	public String getUniqueKey() {
		return mUniqueKey;
	}
	
	public String getJsonPatchValue() {
		return mJsonPatchValue;
	}
	
	public void setVersionCode(int versionCode) {
		this.mVersionCode = versionCode;
	}
	
	public void setCheckSum(String checkSum) {
		this.mCheckSum = checkSum;
	}
	
	public void setUniqueKey(String uniqueKey) {
		this.mUniqueKey = uniqueKey;
	}
	
	public void setPatchValue(String jsonPatchValue) {
		this.mJsonPatchValue = jsonPatchValue;
	}
	
	public String getVersionName() {
		return mVersionName;
	}

	public void setVersionName(String versionName) {
		this.mVersionName = versionName;
	}


	/**
	 * Builds the encrypted params which will be posted to the server.
	 */
	public String getEncryptParams(Context context, String appKey, String appSecret) {
		// This query-style string only goes to the debug log before encryption; the posted value
		// comes from initParam. A field that was never set shows as the text "null", for example
		// "check_sum=null".
		String representParamStr = "version_code="+this.mVersionCode+
							"&check_sum="+this.mCheckSum+
							"&unique_key="+this.mUniqueKey+
							"&patch_value="+this.mJsonPatchValue;
		NuLog.d(TAG,"before Encrypt:"+representParamStr);

		// Stays empty when initParam throws either checked exception. A failed encryption
		// therefore reaches the caller as "" rather than null, and callers must test for an empty
		// result.
		String encryptParamStr = "";
		try {
			encryptParamStr = CommonUtils.getInstance().initParam(context, this, appKey, appSecret);
			NuLog.d(TAG,"after Encrypt:"+encryptParamStr);
		} catch (InterceptorClientException e) {
			e.printStackTrace();
			NuLog.e(TAG,"PostApkInfo InterceptorClientException");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			NuLog.e(TAG,"PostApkInfo UnsupportedEncodingException");
		}
		
		return encryptParamStr;

	}
	
	public void setEncryptParams(String encryptparams) {
		this.mEncryptParams = encryptparams;
	}
}
