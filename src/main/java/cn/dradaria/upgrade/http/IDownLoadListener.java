package cn.dradaria.upgrade.http;

/**
 * Callbacks for a single download. Error codes include 1002 (already running) and 1006 (still
 * preparing), both sent from HttpDownloadManager.
 */
public interface IDownLoadListener {
    /**
     * 下载出错。
     * 
     * @param errorCode 错误码
     */
    public void onDownloadError(int errorCode);

    /**
     * 下载开始
     */
    public void onStartDownload();

    /**
     * 下载进度。
     * 
     * @param percent 当前下载的百分比
     */
    public void onDownloadProgress(int percent);

    /**
     * 续传下载开始
     */
    public void onResumeDownload();

    /**
     * 下载暂停。
     */
    public void onDownloadPause();

    /**
     * 下载完成
     * 
     * @param saveFileFullPath 下载文件完整路径
     */
    public void onDownloadComplete(String saveFileFullPath);
}
