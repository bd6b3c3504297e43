/*
 * Turns the JSON reply of an upgrade check into a VersionData. The integer "code" picks the path:
 * 0 reads the "data" object, ErrorCode.CHECK_NO_UPDATE gives an instance with no update, and any
 * other code is only logged with its "message". Null comes back for empty input and for unknown
 * codes. It also comes back for a JSONException thrown before the instance exists. A JSONException
 * thrown later returns the partly filled instance.
 */
package cn.dradaria.upgrade.parser;

import android.text.TextUtils;

import cn.dradaria.upgrade.constants.ErrorCode;
import cn.dradaria.upgrade.model.VersionData;
import cn.dradaria.upgrade.util.NuLog;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionDataParser {
	
	public final static String TAG = "VersionDataParser";

	/**
	 * parse the json data to VersionData
	 */
	public static VersionData parse(String jsonSrc) {
		VersionData versionData = null;
		// Null or empty input returns null without any parsing.
		if (null == jsonSrc || TextUtils.isEmpty(jsonSrc)) {
			NuLog.e(TAG,"Json Null or Empty!!!");
			return versionData;
		}
		
		try {
			JSONObject json = new JSONObject(jsonSrc);
			// getInt throws JSONException when "code" is missing or not numeric, so control goes
			// to the catch and null is returned.
			int code = json.getInt("code");
			if(code == 0) {
				JSONObject data = json.getJSONObject("data");
				versionData = new VersionData();
				// A missing "update" key counts as no new version. In that case only the update
				// flag is set and every other field stays at its default.
				boolean hasNewVersion = false;
				if(data.has("update"))
					hasNewVersion = data.getBoolean("update");
				versionData.setUpdate(hasNewVersion);
				if(false == hasNewVersion) {
					return versionData;
				}
				if(data.has("upgrade_time"))
					versionData.setUpgradeTime(data.getString("upgrade_time"));
				if(data.has("upgrade_content"))
					versionData.setUpgradeContent(data.getString("upgrade_content"));
				// A missing or empty apk_url is only logged. Parsing goes on, so the result can
				// report an update that has no download URL.
				if(data.has("apk_url")) {
					String apkUrl = data.getString("apk_url");
					versionData.setApkUrl(apkUrl);
					if(null == apkUrl || TextUtils.isEmpty(apkUrl)) {
						NuLog.e(TAG, "versionData no apk_url empty");
					}
				} else {
					NuLog.e(TAG, "versionData no apk_url error!");
				}
				if(data.has("version"))
					versionData.setVersion(data.getString("version"));
				if(data.has("check_sum_new"))
					versionData.setCheckSumNew(data.getString("check_sum_new"));
				// Android's JSONObject.getString converts a numeric value to text, so a code sent
				// as 105 is stored as "105".
				if(data.has("from_version_code"))
					versionData.setFromVersionCode(data.getString("from_version_code"));
				if(data.has("to_version_code"))
					versionData.setToVersionCode(data.getString("to_version_code"));
				if(data.has("is_force"))
					versionData.setIsForce(data.getBoolean("is_force"));
				if(data.has("check_sum_patch"))
					versionData.setCheckSumPatch(data.getString("check_sum_patch"));
				if(data.has("file_size"))
					versionData.setFileSize(data.getLong("file_size"));
				if(data.has("package_name"))
					versionData.setPackageName(data.getString("package_name"));
				
				if (data.has("silent_flag")) {
					versionData.setSilentFlag(data.getInt("silent_flag"));
				}
			} else if(code == ErrorCode.CHECK_NO_UPDATE) {
				versionData = new VersionData();
				versionData.setUpdate(false);
			} else {
				// getString throws when "message" is absent, so an error reply without a message
				// also ends in the catch. In either case the result stays null.
				String errorMsg = json.getString("message");
				NuLog.e(TAG, "code is "+code+","+errorMsg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			NuLog.e(TAG, "ParseJson Error!!!");
		}
		return versionData;
	}

}
