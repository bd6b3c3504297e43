package com.talletia.mifavor.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.talletia.extres.R;

/**
 * Process-wide single instance that shows one inflated view at a time through the WindowManager,
 * timed by a Handler on the creating thread's looper.
 */
public class LoadingToast {
    public static final String TAG = "LoadingToast";
    
    /**
     * Short display duration, in milliseconds.
     */
    public static final int LENGTH_SHORT = 2000;

    /**
     * Long display duration, in milliseconds.
     */
    public static final int LENGTH_LONG = 3500;
    
    /**
     * Ten seconds; the toast is still hidden automatically after this delay, so it is not truly
     * indefinite.
     */
    public static final int LENGTH_INDEFINITE = 10 * 1000;

    private View mView;
    private View mNextView;
    private int mDuration;
    
    private float mHorizontalMargin;
    private float mVerticalMargin;
    private int mGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    private int mX;
    private int mY;
    
    /**
     * Created once per process and holds the application context, so it never pins an Activity.
     */
    private static LoadingToast mCToast;
    
    /**
     * Bound to the looper of the thread that first calls getInstance; show and hide both run on
     * that thread.
     */
    private final Handler mHandler = new Handler();
    private WindowManager mWM;

    private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();

    private final Runnable mShow = new Runnable() {
        @Override
        public void run() {
            handleShow();
        }
    };

    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            handleHide();
        }
    };
    
    private Context mContext;
    
    private LoadingToast(Context context) {
        mContext = context;
        init(mContext);
    }
    
    /**
     * Only the first caller's context is used; later calls return the same instance. Not
     * synchronized, so concurrent first calls could create two.
     */
    public static LoadingToast getInstance(Context appContext) {
        Context context = appContext.getApplicationContext();

        if (mCToast == null) {
            mCToast = new LoadingToast(context);
        }
        
        return mCToast;
    }
    
    
    /**
     * Make a toast holding the given text, reusing the shared instance.
     */
    public static LoadingToast makeText(Context context, CharSequence text, int duration) {
        Context appContext = context.getApplicationContext();
        
        LoadingToast result = getInstance(appContext);

        // Inflates with the application context, so the toast view takes the application theme,
        // not the caller's Activity theme.
        LayoutInflater inflate =
                (LayoutInflater)appContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(
                R.layout.transient_notification_loading_toast, null);
        TextView tv = v.findViewById(android.R.id.message);
        tv.setText(text);
        
        result.setView(v);
        // The second call has no further effect; mNextView is the same view either way.
        result.setView(v);
        result.setDuration(duration);

        return result;
    }

    /**
     * Update the text in a Toast that was previously created using one of the makeText() methods.
     * @param resId The new text for the Toast.
     */
    public void setText(int resId) {
        setText(mContext.getText(resId));
    }

    /**
     * Update the text in a Toast that was previously created using one of the makeText() methods.
     * @param s The new text for the Toast.
     */
    public void setText(CharSequence s) {
        if (mNextView == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }
        // The text lives in the android.R.id.message view of the layout that makeText inflates;
        // other views throw here.
        TextView tv = mNextView.findViewById(android.R.id.message);
        if (tv == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }
        tv.setText(s);
    }

    /**
     * Return the view.
     * @see #setView
     */
    public View getView() {
        return mNextView;
    }

    /**
     * Set the view to show.
     * @see #getView
     */
    public void setView(View view) {
        mNextView = view;
    }

    /**
     * Return the duration.
     * @see #setDuration
     */
    public int getDuration() {
        return mDuration;
    }

    /**
     * Set how long to show the view for.
     * @see #LENGTH_SHORT
     * @see #LENGTH_LONG
     */
    public void setDuration(int duration) {
        mDuration = duration;
    }

    /**
     * Set margins.
     *
     * @param horizontalMargin The horizontal margin, in percentage of the
     *        container width, between the container's edges and the
     *        notification
     * @param verticalMargin The vertical margin, in percentage of the
     *        container height, between the container's edges and the
     *        notification
     */
    public void setMargin(float horizontalMargin, float verticalMargin) {
        mHorizontalMargin = horizontalMargin;
        mVerticalMargin = verticalMargin;
    }

    /**
     * Return the horizontal margin.
     */
    public float getHorizontalMargin() {
        return mHorizontalMargin;
    }

    /**
     * Return the vertical margin.
     */
    public float getVerticalMargin() {
        return mVerticalMargin;
    }

    /**
     * Set the location at which the notification should appear on the screen.
     * @see android.view.Gravity
     * @see #getGravity
     */
    public void setGravity(int gravity, int xOffset, int yOffset) {
        mGravity = gravity;
        mX = xOffset;
        mY = yOffset;
    }
    
    /**
     * Get the location at which the notification should appear on the screen.
     * @see android.view.Gravity
     * @see #setGravity
     */
    public int getGravity() {
        return mGravity;
    }

    /**
     * Return the horizontal offset of the notification gravity
     */
    public int getXOffset() {
        return mX;
    }

    /**
     * Return the vertical offset of the notification gravity
     */
    public int getYOffset() {
        return mY;
    }

    /**
     * Show the view for the specified duration.
     */
    public void show() {
        // Posts the show, then restarts the hide timer, so calling show again extends the visible
        // time to a full mDuration from now.
        mHandler.post(mShow);
        mHandler.removeCallbacks(mHide);
        mHandler.postDelayed(mHide, mDuration);
    }

    /**
     * Close the view if it's showing, or don't show it if it isn't showing yet.
     * You do not normally have to call this.  Normally view will disappear on its own
     * after the appropriate duration.
     */
    public void cancel() {
        // Drops any pending timed hide and hides at the next turn of the looper, which also covers
        // a show that is still queued ahead of it.
        mHandler.removeCallbacks(mHide);
        mHandler.post(mHide);
    }

    private void init(Context context) {
        final WindowManager.LayoutParams params = mParams;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // The window does not take focus or block touches outside it, and the screen stays on
        // while it is visible.
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                         | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                         | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = R.style.Animation_LoadingToast_ZTE;
        // An overlay window type, so adding the view requires permission to draw over other apps;
        // a refused add is logged in handleShow.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        params.setTitle("Toast");

        mWM = (WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        mY = 0;
    }

    private void handleShow() {
        // Shows only when the view changed; calling show twice with the same view just logs and
        // keeps the current window.
        if (mView != mNextView) {
            // remove the old view if necessary
            handleHide();
            mView = mNextView;
            final Configuration config = mView.getContext().getResources().getConfiguration();
            // Resolves START and END against the view's layout direction so right-to-left locales
            // mirror the placement.
            final int gravity = Gravity.getAbsoluteGravity(mGravity, config.getLayoutDirection());
            mParams.gravity = gravity;
            if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
                mParams.horizontalWeight = 1.0f;
            }
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
                mParams.verticalWeight = 1.0f;
            }
            mParams.x = mX;
            mParams.y = mY;
            mParams.verticalMargin = mVerticalMargin;
            mParams.horizontalMargin = mHorizontalMargin;
            try {
                Log.d(TAG, "handle Show x=" + mParams.x + "y=" +  mParams.y 
                        + "width=" +  mParams.width 
                        + "height=" +  mParams.height
                        + ", mView=" + mView 
                        + ", mParams=" + mParams
                        + ", mWM=" + mWM);
                // Failures such as a missing overlay permission are logged and swallowed; mView
                // still points at the view, so handleHide skips removal because it has no parent.
                mWM.addView(mView, mParams);
            } catch (Exception e) {
                Log.w(TAG, "handle Show Exception :" + e);
            }
        } else {
            Log.w(TAG, "handle Show mView=" + mView + ", mNextView=" + mNextView);
        }
    }

    private void handleHide() {
        if (mView != null) {
            // only remove the view if it has actually been added
            if (mView.getParent() != null) {
                mWM.removeViewImmediate(mView);
            }
            mView = null;
        }
    }
}
