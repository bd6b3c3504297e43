package cn.dradaria.upgrade.http;

import cn.dradaria.upgrade.model.VersionData;

/**
 * 获得版本列表监听
 * 
 */
public interface IGetVersionListener {
    /**
     * 获取版本出错
     * 
     * @param code 错误码
     */
    public void onError(int code);

    /**
     * 有新版本
     * 
     * @param versionData 包含新版本信息的VersionData
     */
    public void onGetNewVersion(VersionData versionData);

    /**
     * 没有新版本
     */
    public void onGetNoVersion();
}
