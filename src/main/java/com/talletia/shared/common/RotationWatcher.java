package com.talletia.shared.common;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;

import com.talletia.shared.wrapper.ContextWrapper;

/**
 * Base class for rotation listeners; subclasses implement onRotationChanged(int) and call enable()
 * to start receiving updates.
 */
public abstract class RotationWatcher {
    private final Context mContext;
    private boolean isEnable;
    private DisplayMetrics mDisplayMetrics = new DisplayMetrics();
    private Point mSize = new Point();
    private int mRotantion;

    protected final int mPriority;

    public RotationWatcher(Context context) {
        this.mContext = context;
        this.mPriority = 0;
    }

    public RotationWatcher(Context context, int priority) {
        this.mContext = context;
        this.mPriority = priority;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 屏幕旋转方向. {@link Surface#ROTATION_0}, {@link Surface#ROTATION_90},
     * {@link Surface#ROTATION_180}, or {@link Surface#ROTATION_270}.
     */
    public static int getRotantion(int displayId) {
        // Falls back to the default context's display rotation when no watcher has yet recorded a
        // rotation for displayId; only then is that display read (an app's context has none).
        Integer rotation = WindowRotationWatcher.mRotantionMap.get(displayId);
        return rotation != null ? rotation : ContextWrapper.getContext().getDisplay().getRotation();
    }

    protected void onRotationChanged(int rotantion, DisplayMetrics metrics, Point size) {
        // Copies the values so that later updates to the shared metrics and size objects do not
        // alter this watcher's stored state.
        mRotantion = rotantion;
        mDisplayMetrics.setTo(metrics);
        mSize.set(size);

        onRotationChanged(rotantion);
    }

    /**
     * is the display horizontal
     */
    public boolean isHorizontal() {
        return mRotantion == Surface.ROTATION_90 || mRotantion == Surface.ROTATION_270;
    }

    /**
     * is the display portraint
     */
    public boolean isPortrait() {
        return mRotantion == Surface.ROTATION_0 || mRotantion == Surface.ROTATION_180;
    }

    /**
     * 屏幕信息.<br/>
     * 只在调用 {@link #onRotationChanged(int)} 后有效.
     */
    public DisplayMetrics getDisplayMetrics() {
        return mDisplayMetrics;
    }

    /**
     * 显示器的大小.<br/>
     * 只在调用 {@link #onRotationChanged(int)} 后有效.
     */
    public Point getSize() {
        return mSize;
    }

    protected abstract void onRotationChanged(int rotantion);

    synchronized public void enable() {
        enable(Display.DEFAULT_DISPLAY);
    }

    synchronized public void enable(Handler handler) {
        enable(handler, Display.DEFAULT_DISPLAY);
    }

    synchronized public void enable(int displayId) {
        enable(null, displayId);
    }

    synchronized public void enable(Handler handler, int displayId) {
        // Repeated enable calls are ignored until disable(), so a watcher is registered only once
        // whichever display it names.
        if (isEnable) {
            return;
        }
        // A watcher that could not be registered stays disabled, so a later enable tries again.
        isEnable = WindowRotationWatcher.getInstance().watchRotation(mContext, this, handler, displayId);
    }

    synchronized public void disable() {
        if (isEnable) {
            isEnable = false;
            // Detaches this watcher from every display, not only the one passed to enable.
            WindowRotationWatcher.getInstance().removeRotationWatcher(this);
        }
    }
}
