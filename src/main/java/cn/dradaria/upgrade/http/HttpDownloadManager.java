/*
 * Wraps a single HttpDownLoader and keeps at most one current request, using that request's state
 * to decide whether a new startDownload may begin. Cancel, pause and release all forward to the
 * loader.
 */
package cn.dradaria.upgrade.http;

import android.content.Context;

import cn.dradaria.upgrade.constants.ErrorCode;

/**
 * Http下载管理器
 * 
 */
public class HttpDownloadManager {

    private static final String TAG = "HttpDownloadManager";
    private HttpDownLoader mDownLoader = null;
    private Context mContext;
    /**
     * The request last handed to the loader; it is replaced only when a start is accepted.
     */
    private DownloadRequest mRequest;

    public HttpDownloadManager(Context context) {
        mDownLoader = new HttpDownLoader(context);
        mContext = context;
    }

    /**
     * 开始下载
     * 
     * @param request 下载请求
     * @param listener 下载监听
     */
    public synchronized void startDownload(Context context, DownloadRequest request,
            IDownLoadListener listener, String authId, String authKey) {
        // Synchronized so two callers cannot both see no current request and start parallel
        // downloads; a null request is ignored without notifying the listener.
        if (request == null) {
            return;
        }
        if (mRequest == null) {
            mRequest = request;
            mDownLoader.doDownLoad(request, listener, authId, authKey);
        } else if (mRequest.getState() == DownloadRequest.State.RUNNING) {
            if (listener != null) {
                listener.onDownloadError(ErrorCode.DOWNLOAD_HASRUNNING_ERROR);
            }
            return;
        } else if (mRequest.getState() == DownloadRequest.State.PREPARE) {
            if (listener != null) {
                listener.onDownloadError(ErrorCode.DOWNLOAD_TASK_EXIST);
            }
            return;
        } else {
            // 续传
            mRequest = request;
            // PAUSE, COMPLETE and ERROR land here: the new request replaces the held one and is
            // reset to PREPARE before the loader starts, so a second call made while it is still
            // PREPARE gets DOWNLOAD_TASK_EXIST.
            request.mState = DownloadRequest.State.PREPARE;
            mDownLoader.doDownLoad(mRequest, listener, authId, authKey);
        }
    }

    public void cancel() {
        if (mDownLoader != null) {
            mDownLoader.cancel();
        }
    }

    public void pauseDownload() {
        // Pausing is the same as cancelling the loader; the held request and its state are left
        // untouched here.
        cancel();
    }

    public void releaseDownload() {
        if (mDownLoader != null) {
            mDownLoader.releaseDownload();
        }
    }

}
