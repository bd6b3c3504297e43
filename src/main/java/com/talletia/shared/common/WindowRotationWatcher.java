/*
 * A single process-wide hub that watches screen rotation per display and passes each change to
 * RotationWatcher objects. For each display it keeps one WatcherStub registered with the window
 * manager and a list of callbacks that hold their watchers through weak references. watchRotation
 * builds that pair, registers the stub and delivers the current state at once. Each later binder
 * call to the stub re-reads the display, updates mRotantionMap and notifies the live watchers
 * under the hub's lock. removeRotationWatcher unregisters a display's stub once its list is empty.
 */
package com.talletia.shared.common;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Trace;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.IRotationWatcher;
import android.view.Surface;
import android.view.WindowManagerGlobal;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class WindowRotationWatcher {
    /**
     * Last known rotation for each display id; RotationWatcher.getRotantion reads it and falls
     * back to the display when an id is absent.
     */
    public static final Map<Integer, Integer> mRotantionMap = new ArrayMap<>();
    private static final String TAG = "WindowRotationWatcher";
    private static WindowRotationWatcher INSTANCE;
    private final Map<Integer, List<CallbackData>> mCallbackDataMap = new ArrayMap<>();
    private final Map<Integer, WatcherStub> mWatcherMap = new ArrayMap<>();
    /**
     * Main-looper handler that runs the stub's delayed re-checks.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private WindowRotationWatcher() {
    }

    /**
     * Builds the instance on first use, checking again inside the class lock.
     */
    static WindowRotationWatcher getInstance() {
        if (INSTANCE == null) {
            synchronized (WindowRotationWatcher.class) {
                if (INSTANCE == null) {
                    INSTANCE = new WindowRotationWatcher();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * @return whether the watcher is registered; false when the display cannot be watched or the
     * window manager refused the registration, so the caller may enable it again later.
     */
    synchronized public boolean watchRotation(Context context, RotationWatcher watcher, Handler handler, int displayId) {
        // The list is stored before the stub exists, so it stays in the map, empty, even if stub
        // construction throws.
        List<CallbackData> list = mCallbackDataMap.getOrDefault(displayId, null);
        if (list == null) {
            list = new ArrayList<>();
            mCallbackDataMap.put(displayId, list);
        }

        WatcherStub stub = mWatcherMap.getOrDefault(displayId, null);
        try {
            if (stub == null) {
                stub = new WatcherStub(context, displayId);
                mWatcherMap.put(displayId, stub);
            }
            if (watcher != null && !list.contains(watcher)) {
                list.add(new CallbackData(watcher.mPriority, new WeakReference<>(watcher), handler));
            }
        } catch (Exception e) {
            Log.w(TAG, "watchRotation error, displayId=" + displayId, e);
        }

        try {
            if (stub != null) {
                stub.watchRotation();
            }
        } catch (Exception e) {
            Log.w(TAG, "Failed to set rotation watcher displayId=" + displayId, e);
            mCallbackDataMap.remove(displayId);
            return false;
        }

        // Deliver the current state right away
        if (watcher != null && stub != null) {
            // The watcher copies the shared metrics with setTo; for example, 1080x2400 metrics at
            // ROTATION_90 arrive as size (2400, 1080).
            watcher.onRotationChanged(stub.mRotantion, stub.mMetrics, getSize(stub, stub.mRotantion));
        }
        return stub != null;
    }

    synchronized public void removeRotationWatcher(RotationWatcher watcher) {
        // Each list is walked backwards so removing by index skips nothing; entries whose watcher
        // has been collected are dropped too.
        mCallbackDataMap.forEach((displayId, callbacks) -> {
            if (watcher != null && callbacks != null) {
                for (int i = callbacks.size() - 1; i >= 0; --i) {
                    RotationWatcher held = callbacks.get(i).mReference.get();
                    if (held == null || held == watcher) {
                        callbacks.remove(i);
                    }
                }
            }
            // Any display whose list is now empty loses its stub, which is unregistered from the
            // window manager; the empty list stays in the map.
            if (callbacks != null && callbacks.size() == 0) {
                try {
                    WatcherStub stub = null;
                    if (mWatcherMap.containsKey(displayId)) {
                        stub = mWatcherMap.remove(displayId);
                    }
                    if (stub != null) {
                        stub.removeWatchRotation();
                    }
                } catch (Exception e) {
                    Log.w(TAG, "Failed to set rotation watcher displayId=" + displayId, e);
                }
            }
        });
    }

    /**
     * Turns the stored long and short sides into width and height for a rotation: portrait gives
     * (min, max), landscape gives (max, min).
     */
    private Point getSize(WatcherStub stub, int rotantion) {
        Point point = new Point();
        if (isPortrait(rotantion)) {
            point.set(stub.mMin, stub.mMax);
        } else {
            point.set(stub.mMax, stub.mMin);
        }
        return point;
    }

    public boolean isPortrait(int rotantion) {
        return rotantion == Surface.ROTATION_0 || rotantion == Surface.ROTATION_180;
    }

    /**
     * Holds one watcher weakly, so the hub alone does not keep it alive; a null handler means the
     * watcher is called on the notifying thread.
     */
    private static class CallbackData {
        private final int mPriority;
        private final WeakReference<RotationWatcher> mReference;
        private final Handler mHandler;

        private CallbackData(int priority, WeakReference<RotationWatcher> reference, Handler handler) {
            this.mPriority = priority;
            this.mReference = reference;
            this.mHandler = handler;
        }

        /**
         * Matches a RotationWatcher by identity with the held referent.
         */
        public boolean equals(Object obj) {
            if (obj instanceof RotationWatcher) {
                return obj == mReference.get();
            }
            return super.equals(obj);
        }
    }

    /**
     * Binder callback for one display; it also serves as the retry Runnable and as the priority
     * comparator for the callback list.
     */
    private class WatcherStub extends IRotationWatcher.Stub implements Runnable, Comparator<CallbackData> {
        private final Context mContext;
        private final Integer mDisplayId;
        private int mRotantion;
        private DisplayMetrics mMetrics;
        private int mMin;
        private int mMax;
        /**
         * Counts checks in a row where the display context has not yet caught up with the reported
         * rotation.
         */
        private int mCheckCount;
        private boolean mIsWatchRotation;
        /**
         * Latest rotation reported by the window manager; run() checks it again.
         */
        private int mNewRotantion;
        private DisplayManager mDisplayManager;

        /**
         * Reads the display's current rotation and real metrics, and seeds the shared map with
         * that rotation.
         */
        WatcherStub(Context context, Integer displayId) {
            mDisplayManager = context.getSystemService(DisplayManager.class);
            Display display = mDisplayManager.getDisplay(displayId);
            if (display == null) {
                Log.w("GameAssistRotation", "no display, displayId=" + displayId);
            }
            mContext = context.createDisplayContext(display);
            mDisplayId = displayId;

            mRotantion = display.getRotation();
            mMetrics = new DisplayMetrics();
            display.getRealMetrics(mMetrics);

            // Side lengths that do not depend on orientation: 1080x2400 gives mMax 2400 and mMin
            // 1080.
            mMax = (mMetrics.heightPixels > mMetrics.widthPixels) ? mMetrics.heightPixels : mMetrics.widthPixels;
            mMin = (mMetrics.heightPixels < mMetrics.widthPixels) ? mMetrics.heightPixels : mMetrics.widthPixels;

            mRotantionMap.put(displayId, mRotantion);
        }

        @Override
        public void run() {
            onRotationChanged(mNewRotantion);
        }

        synchronized public void watchRotation() throws Exception {
            if (!mIsWatchRotation) {
                // The rotation returned by the window manager replaces the value read in the
                // constructor.
                mRotantion = WindowManagerGlobal.getWindowManagerService().watchRotation(this, mDisplayId);
                mRotantionMap.put(mDisplayId, mRotantion);
                mIsWatchRotation = true;
            }
        }

        synchronized public void removeWatchRotation() throws Exception {
            if (mIsWatchRotation) {
                WindowManagerGlobal.getWindowManagerService().removeRotationWatcher(this);
                mIsWatchRotation = false;
            }
        }

        @Override
        public int compare(CallbackData d0, CallbackData d1) {
            // Sorts higher priority first; for example, priorities 0, 5, 2 become 5, 2, 0.
            return d1.mPriority - d0.mPriority;
        }

        @Override
        public void onRotationChanged(int rotantion) {
            // Runs on a binder thread when the window manager reports a rotation, and on the main
            // thread when run() retries.
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "onRotationChanged_" + rotantion);
            try {
                mNewRotantion = rotantion;
                mContext.updateDisplay(mDisplayId);
                Display display = mContext.getDisplay();
                int contextRotation = display.getRotation();
                // The display context may lag behind; retry until it reports the new rotation
                if (contextRotation != mNewRotantion) {
                    // Removing pending callbacks first keeps at most one retry queued. Retries are
                    // posted while the count is 0 through 100, which is 101 tries 20 ms apart. The
                    // count resets only when a check matches, so once it passes 100 no later
                    // report posts a retry until one finds the context in agreement.
                    if (mCheckCount <= 100) {
                        mHandler.removeCallbacks(this);
                        mHandler.postDelayed(this, 20);
                    }
                    ++mCheckCount;
                    Log.w("GameAssistRotation", "onRotationChanged rotation=" + rotantion + " mContextRotation=" + contextRotation);
                    return;
                }
                mCheckCount = 0;

                // Listeners are notified only when the rotation actually differs from the last one
                // delivered.
                // The callback lists and the rotation map are changed under the hub's lock, as
                // watchRotation and removeRotationWatcher change them.
                synchronized (WindowRotationWatcher.this) {
                    if (mRotantion != mNewRotantion) {
                        mRotantion = mNewRotantion;
                        mRotantionMap.put(mDisplayId, mRotantion);
                        List<CallbackData> callbacks = mCallbackDataMap.getOrDefault(mDisplayId, null);
                        if (callbacks != null) {
                            // Because the list is walked from its end, direct calls go from lowest
                            // to highest priority: 0, then 2, then 5.
                            callbacks.sort(this);
                            // Metrics are re-read only when the rotation changed and the display
                            // has a callback list.
                            display.getRealMetrics(mMetrics);
                            mMax = (mMetrics.heightPixels > mMetrics.widthPixels) ? mMetrics.heightPixels : mMetrics.widthPixels;
                            mMin = (mMetrics.heightPixels < mMetrics.widthPixels) ? mMetrics.heightPixels : mMetrics.widthPixels;
                            // One Point is built per change and passed to every watcher.
                            final Point point = getSize(this, rotantion);

                            // The backward walk lets entries with collected watchers be removed in
                            // place.
                            for (int i = callbacks.size() - 1; i >= 0; --i) {
                                CallbackData data = callbacks.get(i);
                                final RotationWatcher watcher = data.mReference.get();
                                if (watcher == null) {
                                    callbacks.remove(i);
                                } else {
                                    if (data.mHandler != null) {
                                        // mMetrics changes with the next rotation, so a posted call
                                        // gets a copy of this rotation's metrics.
                                        final DisplayMetrics metrics = new DisplayMetrics();
                                        metrics.setTo(mMetrics);
                                        data.mHandler.post(() -> watcher.onRotationChanged(rotantion, metrics, point));
                                    } else {
                                        // The live mMetrics is passed directly; RotationWatcher
                                        // copies it before it can change.
                                        watcher.onRotationChanged(rotantion, mMetrics, point);
                                    }
                                }
                            }
                        }
                    }
                }

            } finally {
                // Also runs on the early return that schedules a retry, so every trace section is
                // closed.
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            }
        }
    }
}
