/*
 * Draws a horizontally scrolling waveform of an MP3, with one bar every INTERVAL pixels, a fixed
 * five-second cut window, a play line at the centre and a time ruler. setMp3Parse supplies a
 * parsed file and a background Looper; bar heights are computed on that looper and a redraw is
 * posted to the main thread, and onSizeChanged recomputes them when the width changes.
 * mTranslationX holds the scroll state: drags and fling animations change it, and
 * setMediaPlayerPosition moves it from playback. Every onDraw turns it back into a play time and
 * cut range and reports them through CutCallback.
 */
package cn.dradaria.fan.fanaudio.musicpicker;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.talletia.extres.R;

public class AudioTrackView extends View {
    /** 画布的有效轨道高度为画布高度的比例 */
    private static final float SHOW_HEIGHT_RATE = 0.8f;
    /** 轨道线竖线的间隔宽度 */
    private static final int INTERVAL = 7;
    /** 轨道线条颜色 */
    private static final int TRACK_COLOR = 0xFF696969;

    /** SLIDE 加速滑动的插值器 */
    public static final PathInterpolator SLIDE_FAST_INTERP = new PathInterpolator(0, 0, 0.5f, 0.1f);

    /**
     * Time span shown across the whole view width, 11990 ms; the centre play line is 5995 ms from
     * either edge, which getLeftAudioTime subtracts.
     */
    private static final long VIEW_AUDIO_TRACK_MS = 5995 * 2L;
    /**
     * Length of a minor ruler tick in pixels, also used as the paint's text size.
     */
    private static final int PIX_L = 24;
    /**
     * Length of a whole-second ruler tick in pixels.
     */
    private static final int PIX_H = 36;
    /**
     * Drawing area: the full width, inside the top and bottom padding; its centre x is the play
     * line.
     */
    private RectF mBound = new RectF();
    private Paint mPaint;
    /**
     * mBound with the left and right padding removed; bars and ticks are drawn only inside it.
     */
    private RectF mTrackRect;
    private int mShowLineNums;
    /**
     * Bar height in pixels for each bar of the whole audio, filled on the background looper; null
     * until the first computation.
     */
    private int[] mAudioHeights;
    /**
     * Largest scroll offset, the bar count times INTERVAL, so that the last bar can reach the
     * centre line.
     */
    private float mMaxTranslationX;
    /** 全局的时间转X坐标的比例 */
    private float mPixTime;
    private Handler mAsyncHandler;
    private Handler mMainHandler;
    public static final int COMPUTE_WAVE = 10;
    /**
     * Scroll offset in pixels from the start of the audio to the centre line, kept within
     * 0..mMaxTranslationX.
     */
    private float mTranslationX;
    /**
     * True between an ACTION_DOWN inside the track rows and the matching UP or CANCEL.
     */
    private boolean mIsDownTrack;
    private float mDownTranX;
    private float mDownX;
    private VelocityTracker mVelocityTracker;
    private boolean mIsNightMode;
    /**
     * Play time in ms cached by onDraw for the deferred onAudioTrackChanged call.
     */
    private int mPlayTime;
    private CutCallback mCallback;
    /**
     * Cut window edges in pixels, fixed by onSizeChanged around the centre; the track scrolls
     * under them.
     */
    private float mCutLeftX;
    private float mCutRightX;
    private ValueAnimator mScrollAnimation;
    /**
     * Set after the first move of a drag, so onTouch(ACTION_MOVE) fires once per drag.
     */
    private boolean mTriggerMove;
    private Mp3Parse mMp3Parse;
    /**
     * Non-zero while a test play runs: it blocks setMediaPlayerPosition and sets the width of the
     * tinted area in onDrawPlayLine.
     */
    private long mTestPlayTime;

    /**
     * onTouch receives ACTION_DOWN, the first ACTION_MOVE of a drag and ACTION_UP, which is also
     * sent for a cancelled gesture; the other methods take times in ms.
     */
    public interface CutCallback {
        default void onTouch(int action) {}

        default void onAudioTrackChanged(int startMs, int totalMs) {}

        default void onAudioCutChanged(int startMs, int endMs) {}
    }

    public AudioTrackView(Context context) {
        super(context);
    }

    public AudioTrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioTrackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNightMode(boolean nightMode) {
        mIsNightMode = nightMode;
    }

    public boolean isDragging() {
        return mIsDownTrack;
    }

    /**
     * Maps a playback time linearly onto the scroll range; for example, 30000 ms of a 60000 ms
     * file with mMaxTranslationX 3500 gives 1750. Times outside 0..duration are ignored, and so is
     * every call while a test play time is set.
     */
    public void setMediaPlayerPosition(int currentTime) {
        if(mMp3Parse != null && currentTime >= 0 && currentTime <= mMp3Parse.getDuration()
                && mTestPlayTime == 0) {
            mTranslationX = currentTime * mMaxTranslationX / mMp3Parse.getDuration();
            invalidate();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    /**
     * Bars cannot be drawn until this runs: it creates the background and main handlers and queues
     * the first bar computation on looper.
     */
    public void setMp3Parse(Mp3Parse mp3Parse, Looper looper) {
        mMp3Parse = mp3Parse;
        mAsyncHandler = new Handler(looper, this::onAsyncMessage);
        mMainHandler = new Handler(Looper.getMainLooper(), this::onMainMessage);
        mAsyncHandler.removeMessages(COMPUTE_WAVE);
        mAsyncHandler.sendEmptyMessage(COMPUTE_WAVE);
    }

    /**
     * Runs on the looper given to setMp3Parse. Example: width 700 gives 100 bars per screen, so a
     * 60000 ms file needs 100*60000/11990 = 500 bars and mMaxTranslationX is 3500. Before layout
     * mShowLineNums is 0, so the array stays empty until onSizeChanged queues a rerun.
     */
    private boolean onAsyncMessage(Message msg) {
        if (msg.what != COMPUTE_WAVE) {
            return false;
        }
        // 根据音频时长，计算出整段音频需要显示的竖线数目
        int len = (int) (mShowLineNums * mMp3Parse.getDuration() / VIEW_AUDIO_TRACK_MS);
        mAudioHeights = new int[len];
        mMaxTranslationX = mAudioHeights.length * INTERVAL;
        computeAudioHeights(len);
        // The redraw is posted to the main thread because invalidate must be called on the UI
        // thread.
        mMainHandler.post(() -> invalidate());
        return true;
    }

    /**
     * Handles no messages; mMainHandler is used only to post the redraw.
     */
    private boolean onMainMessage(Message msg) {
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // This count depends on the width, so the bars are recomputed here. Before setMp3Parse,
        // mAsyncHandler is null and the computation is left to setMp3Parse.
        mShowLineNums = w / INTERVAL;
        // mBound为底色播放轨道
        // mTrackRect在mBound的基础上左右去掉内边距
        float top = getPaddingTop();
        float bot = h - getPaddingBottom();
        mBound.set(0, top, w, bot);

        // 剪切窗口的宽度，即 5000ms 对应的像素
        float cutTime = mBound.width() * 5000f / VIEW_AUDIO_TRACK_MS;
        mTrackRect = new RectF(
                mBound.left + getPaddingLeft(), mBound.top,
                mBound.right - getPaddingRight(), mBound.bottom);
        // 根据VIEW_AUDIO_TRACK_MS,计算出全局的像素和时间的比值
        mPixTime = mBound.width() / VIEW_AUDIO_TRACK_MS;
        // 剪切窗口的初始坐标
        mCutLeftX = mBound.centerX() - cutTime / 2f;
        // Example: width 700 gives a window about 292 px wide, running from about 204 to 496.
        mCutRightX = mBound.centerX() + cutTime / 2f;
        // Skipped before setMp3Parse; a queued computation that has not started is dropped, so
        // only the request with the newest width runs.
        if (mShowLineNums > 0 && mAsyncHandler != null) {
            mAsyncHandler.removeMessages(COMPUTE_WAVE);
            mAsyncHandler.sendEmptyMessage(COMPUTE_WAVE);
        }
    }

    /**
     * Creates the paint used by every draw method; onFinishInflate calls it.
     */
    private void init() {
        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(1f);
        mPaint.setTextSize(PIX_L);
    }

    /**
     * Converts the scroll offset back to ms with the pixels-per-ms factor; for example, 1750 px at
     * width 700 gives 1750*11990/700 = 29975 ms.
     */
    public int getPlayTime() {
        return Math.round(mTranslationX / mPixTime);
    }

    /**
     * Time at the view's left edge: the centre time minus half the view span, negative near the
     * start. For example, 1750 px at width 700 gives 29975 - 5995 = 23980 ms.
     */
    private int getLeftAudioTime() {
        return Math.round(mTranslationX * VIEW_AUDIO_TRACK_MS / getWidth()
                - VIEW_AUDIO_TRACK_MS / 2f);
    }

    /**
     * The 5000 ms window is centred on the play time and clamped to the file. At 1000 ms it gives
     * 0..3500, and near the end it is capped at the duration, so the window can be shorter than
     * 5000 ms.
     */
    public int[] getAudioCutTime() {
        int[] result = new int[2];
        int start = getPlayTime() - (int)(5000f / 2f);
        int end = getPlayTime() + (int)(5000f / 2f);
        if(start < 0) {
            start = 0;
        }
        if(end > mMp3Parse.getDuration()) {
            end = mMp3Parse.getDuration();
        }
        result[0] = start;
        result[1] = end;
        return result;
    }

    public void setCutCallback(CutCallback callback) {
        mCallback = callback;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is not masked, so the pointer-down and pointer-up events of a second finger
        // fall to the default branch.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A drag starts only when the touch is within the track's vertical range and the
                // bar array exists.
                if(mAudioHeights != null && event.getY() >= mTrackRect.top
                        && event.getY() <= mTrackRect.bottom) {
                    // 滑动区域为给定的矩形区域
                    mIsDownTrack = true;
                }
                if (mIsDownTrack) {
                    // A touch stops any fling, so the drag starts from the current offset.
                    stopScrollAnimation();
                    if(mVelocityTracker == null) {
                        mVelocityTracker = VelocityTracker.obtain();
                    }
                    mVelocityTracker.addMovement(event);
                    mDownTranX = mTranslationX;
                    mDownX = event.getX();
                    mTriggerMove = false;
                    // Touching clears the test-play mark so that setMediaPlayerPosition can move
                    // the track again.
                    mTestPlayTime = 0;
                    if(mCallback != null) {
                        mCallback.onTouch(MotionEvent.ACTION_DOWN);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsDownTrack) {
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(event);
                    }
                    if(mCallback != null && !mTriggerMove) {
                        mCallback.onTouch(MotionEvent.ACTION_MOVE);
                    }
                    // Moving the finger left raises the offset and moves later in time; the offset
                    // is measured from the down position rather than added up per event.
                    mTranslationX = mDownTranX + mDownX - event.getX();
                    if (mTranslationX < 0) {
                        mTranslationX = 0;
                    } else if (mTranslationX > mMaxTranslationX) {
                        mTranslationX = mMaxTranslationX;
                    }
                    invalidate();
                    mTriggerMove = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mIsDownTrack) {
                    mIsDownTrack = false;
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(event);
                        // 速度单位为像素每秒
                        mVelocityTracker.computeCurrentVelocity(1000);
                        float velocityX = mVelocityTracker.getXVelocity();
                        mVelocityTracker.clear();
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                        // 如果是正数向右滑动，如果是负数向左滑动
                        if (Math.abs(velocityX) > 500) {
                            startScrollAnimation(velocityX * 0.0006f,0);
                        }
                    }
                    // The cut range is reported on release; during a fling it is reported again on
                    // every frame.
                    if(mCallback != null) {
                        mCallback.onTouch(MotionEvent.ACTION_UP);
                        int[] cutTime = getAudioCutTime();
                        mCallback.onAudioCutChanged(cutTime[0], cutTime[1]);
                    }
                }
                break;
            default:
                // The handled cases return true and consume the event even when the touch missed
                // the track.
                return super.onTouchEvent(event);
        }
        return true;
    }

    private void stopScrollAnimation() {
        if(mScrollAnimation != null && mScrollAnimation.isRunning()) {
            mScrollAnimation.cancel();
        }
        mScrollAnimation = null;
    }

    /**
     * Animates a speed in pixels per ms from startSpeed to end over 500 ms and integrates it into
     * mTranslationX using the wall-clock time between frames.
     */
    private void startScrollAnimation(float startSpeed, float end) {
        stopScrollAnimation();
        AnimatorListener listener = new AnimatorListener() {
            private long mOldTime;
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mOldTime = System.currentTimeMillis();
            }

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long now = System.currentTimeMillis();
                // Example: a speed of 1.2 px/ms and 16 ms since the last frame move the offset
                // back by about 19 px.
                float tempX = mTranslationX - (now - mOldTime) * ((float)animation.getAnimatedValue());
                mOldTime = now;
                if (tempX < 0) {
                    tempX = 0;
                } else if (tempX > mMaxTranslationX) {
                    tempX = mMaxTranslationX;
                }
                mTranslationX = tempX;
                postInvalidate();
                if(mCallback != null) {
                    int[] cutTime = getAudioCutTime();
                    mCallback.onAudioCutChanged(cutTime[0], cutTime[1]);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancel also reaches onAnimationEnd; returning here keeps a cancelled fling
                // from clearing mScrollAnimation or reporting cut times.
                if (isCancel) {
                    return;
                }
                mScrollAnimation = null;
                postInvalidate();
                if(mCallback != null) {
                    int[] cutTime = getAudioCutTime();
                    mCallback.onAudioCutChanged(cutTime[0], cutTime[1]);
                }
            }
        };
        mScrollAnimation = ValueAnimator.ofFloat(startSpeed, end);
        mScrollAnimation.setInterpolator(SLIDE_FAST_INTERP);
        mScrollAnimation.setDuration(500);
        mScrollAnimation.addUpdateListener(listener);
        mScrollAnimation.addListener(listener);
        mScrollAnimation.start();
    }

    /**
     * Zero ends a test play: the cut range and play time are reported on the next main-loop turn,
     * and setMediaPlayerPosition may move the track again.
     */
    public void setTestPlayTime(long playTime) {
        mTestPlayTime = playTime;
        if(playTime == 0 && mCallback != null && mMp3Parse != null) {
            post(() -> {
                int[] cutTime = getAudioCutTime();
                mCallback.onAudioCutChanged(cutTime[0], cutTime[1]);
                mCallback.onAudioTrackChanged(mPlayTime, mMp3Parse.getDuration());
            });
        }
        invalidate();
    }

    private void onDrawPlayLine(Canvas canvas) {
        mPaint.setColor(getResources().getColor(R.color.mfvc_primary_main_color, null));
        // 画出试音区域
        if(mTestPlayTime > 0) {
            mPaint.setAlpha(25);
            // The tint grows from the cut window's left edge at the global pixel scale and stops
            // at its right edge; for example, 2000 ms at width 700 is about 117 px.
            float right = mTestPlayTime * mPixTime + mCutLeftX;
            if(right > mCutRightX) {
                right = mCutRightX;
            }
            canvas.drawRect(new RectF(mCutLeftX, mBound.top, right, mBound.bottom), mPaint);
        }
        mPaint.setAlpha(255);
        mPaint.setStrokeWidth(3);
        // Play line at the centre x; the triangle pointer below it is 26 px wide and reaches 27 px
        // below mBound, into the bottom padding.
        canvas.drawLine(mBound.centerX(), mBound.top, mBound.centerX(), mBound.bottom, mPaint);
        Path path = new Path();// 创建Path
        path.moveTo(mBound.centerX(), mBound.bottom);// 此点为多边形的起点
        path.lineTo(mBound.centerX() - 13, mBound.bottom + 27);
        path.lineTo(mBound.centerX() + 13, mBound.bottom + 27);
        path.close();// 使这些点构成封闭的多边形
        canvas.drawPath(path, mPaint);
    }

    /**
     * Finds the bar under the left edge from getLeftAudioTime, then steps right one INTERVAL per
     * bar until it passes mTrackRect. Indices outside the array are skipped, so the space before
     * the start and after the end of the file stays blank.
     */
    private void onDrawTrack(Canvas canvas) {
        if(mAudioHeights == null) {
            return;
        }
        mPaint.setStrokeWidth(3);
        mPaint.setColor(TRACK_COLOR);
        long total = mMp3Parse.getDuration();
        int left = Math.round((float) getLeftAudioTime() * mAudioHeights.length / total);
        // mMaxTranslationX divided by the bar count equals INTERVAL, so this places the bar
        // relative to the centre. Example: offset 1750, width 700 and 500 bars over 60000 ms give
        // left = round(23980*500/60000) = 200 and sx = 1400 - 1750 + 350 = 0.
        float sx = (left * mMaxTranslationX / mAudioHeights.length) - mTranslationX;
        sx += mBound.width() / 2f;
        while (sx <= mTrackRect.right) {
            if(sx >= mTrackRect.left && sx <= mTrackRect.right) {
                if(left >= 0 && left < mAudioHeights.length) {
                    float height = mAudioHeights[left];
                    // Bars are centred vertically at 80% of their stored height; the extra 0.3 px
                    // at each end keeps zero-height bars visible as a short line.
                    canvas.drawLine(sx, mBound.centerY() - height * SHOW_HEIGHT_RATE / 2f - 0.3f, sx,
                            mBound.centerY() + height * SHOW_HEIGHT_RATE / 2f + 0.3f, mPaint);
                }
            }
            sx += INTERVAL;
            left++;
        }
    }

    private void onDrawCutSpace(Canvas canvas) {
        // 画出选择区域
        RectF rect = new RectF(mCutLeftX, mBound.top, mCutRightX, mBound.bottom);
        mPaint.setColor(getResources().getColor(R.color.mfvc_primary_main_color, null));
        mPaint.setAlpha(25);
        canvas.drawRect(rect, mPaint);
        mPaint.setAlpha(127);
        mPaint.setStrokeWidth(1.0f);
        // Dashed cut edges: a 20 px line every 40 px down the full view height.
        for(int i = 0; i < getHeight(); i += 40) {
            canvas.drawLine(mCutLeftX, i, mCutLeftX, i + 20, mPaint);
            canvas.drawLine(mCutRightX, i, mCutRightX, i + 20, mPaint);
        }
        mPaint.setAlpha(255);
    }

    /**
     * Ticks fall every 200 ms, measured both ways from the cut window's left edge; every fifth
     * tick marks a whole second and is longer and darker.
     */
    private void onDrawRuler(Canvas canvas) {
        // 画出刻度尺
        for (int i = 0; i < mBound.right; i++) {
            // Example: width 700 gives about 11.7 px per tick and 58.4 px per second.
            float dx =  i * 200 * mPixTime;
            int mod = i % 5;
            if (mod != 0) {
                mPaint.setColor(0xFFB3B3B3);
                float xLeft = mCutLeftX - dx;
                // dx != 0 keeps the tick at the cut edge from being drawn twice, once for each
                // side.
                if(xLeft > mTrackRect.left && dx != 0) {
                    canvas.drawLine(xLeft, mTrackRect.top, xLeft, mTrackRect.top + PIX_L,
                            mPaint);
                }
                float xRight = mCutLeftX + dx;
                if (xRight < mTrackRect.right) {
                    canvas.drawLine(xRight, mTrackRect.top,
                            xRight , mTrackRect.top + PIX_L, mPaint);
                }
            } else {
                mPaint.setColor(mIsNightMode ? 0xFFFFFFFF : 0xFF494949);
                float xLeft = mCutLeftX - dx;
                if(xLeft > mTrackRect.left && dx != 0) {
                    canvas.drawLine(xLeft, mTrackRect.top, xLeft, mTrackRect.top + PIX_H,
                            mPaint);
                }
                float xRight = mCutLeftX + dx;
                if (xRight < mTrackRect.right) {
                    canvas.drawLine(xRight, mTrackRect.top, xRight, mTrackRect.top + PIX_H,
                            mPaint);
                    // Labels appear only on the right side, for seconds 0 to 5 from the cut edge,
                    // which covers the 5000 ms window; the single-digit format relies on that
                    // limit.
                    int second = i / 5;
                    if(second >= 0 && second <= 5) {
                        // 画出刻度尺的文字
                        String text = "00:0" + second;
                        Rect textBound = new Rect();
                        mPaint.setColor(mIsNightMode ? 0xE6FFFFFF : 0xFFB3B3B3);
                        mPaint.getTextBounds(text, 0, text.length(), textBound);
                        // The text is centred on its tick and drawn above mTrackRect.top, in the
                        // top padding.
                        canvas.drawText(text, xRight - textBound.width() / 2, mTrackRect.top -
                                textBound.height() / 2, mPaint);
                    }
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Later layers draw over earlier ones: ruler, then bars, then the cut window, then the
        // test area and play line.
        onDrawRuler(canvas);
        onDrawTrack(canvas);
        onDrawCutSpace(canvas);
        onDrawPlayLine(canvas);
        // Every frame caches the play time and posts the cut range and play time to the callback;
        // posting makes them run after the draw pass rather than inside it.
        mPlayTime = getPlayTime();
        if(mCallback != null && mMp3Parse != null) {
            post(() -> {
                int[] cutTime = getAudioCutTime();
                mCallback.onAudioCutChanged(cutTime[0], cutTime[1]);
                mCallback.onAudioTrackChanged(mPlayTime, mMp3Parse.getDuration());
            });
        }
    }

    /**
     * Empty base for both listener interfaces, so startScrollAnimation overrides only what it
     * needs; isCancel records a cancel for onAnimationEnd.
     */
    private static class AnimatorListener implements ValueAnimator.AnimatorUpdateListener,
            Animator.AnimatorListener {
        protected boolean isCancel = false;
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {
            isCancel = true;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {

        }
    }

    private void computeAudioHeights(int len) {
        // Gains are averaged over each frame and its neighbours, mapped to 0..255, clipped at
        // about the 5th and 99th percentiles, normalised to 0..1 and squared. The result is then
        // resampled into len bar heights in pixels. Returns early if len < 10, leaving
        // mAudioHeights all zero.
        synchronized (this) {
            if(mMp3Parse == null || len < 10) {
                return;
            }
            try {
                int nLen = mMp3Parse.getNumFrames();
                int[] frameGains = mMp3Parse.getFrameGains();
                double[] smoothedGains = new double[nLen];
                // One or two frames are copied unsmoothed; the end frames are averaged with their
                // one neighbour and the inner frames with two.
                if (nLen == 1) {
                    smoothedGains[0] = frameGains[0];
                } else if (nLen == 2) {
                    smoothedGains[0] = frameGains[0];
                    smoothedGains[1] = frameGains[1];
                } else if (nLen > 2) {
                    smoothedGains[0] = (double) frameGains[0] / 2.0
                            + (double) frameGains[1] / 2.0;
                    for (int i = 1; i < nLen - 1; i++) {
                        smoothedGains[i] = (double) frameGains[i - 1] / 3.0
                                + (double) frameGains[i] / 3.0
                                + (double) frameGains[i + 1] / 3.0;
                    }
                    smoothedGains[nLen - 1] = (double) frameGains[nLen - 2] / 2.0
                            + (double) frameGains[nLen - 1] / 2.0;
                }

                // Make sure the range is no more than 0 - 255
                double maxGain = 1.0;
                for (int i = 0; i < nLen; i++) {
                    if (smoothedGains[i] > maxGain) {
                        maxGain = smoothedGains[i];
                    }
                }
                double scaleFactor = 1.0;
                if (maxGain > 255.0) {
                    scaleFactor = 255 / maxGain;
                }

                // Build histogram of 256 bins and figure out the new scaled max
                maxGain = 0;
                int gainHist[] = new int[256];
                for (int i = 0; i < nLen; i++) {
                    int smoothedGain = (int) (smoothedGains[i] * scaleFactor);
                    if (smoothedGain < 0)
                        smoothedGain = 0;
                    if (smoothedGain > 255)
                        smoothedGain = 255;

                    if (smoothedGain > maxGain)
                        maxGain = smoothedGain;

                    gainHist[smoothedGain]++;
                }

                // Re-calibrate the min to be 5%
                double minGain = 0;
                int sum = 0;
                // Walks the bins up from 0 until 5% of the frames are counted; with fewer than 20
                // frames, nLen/20 is 0 and minGain stays 0.
                while (minGain < 255 && sum < nLen / 20) {
                    sum += gainHist[(int) minGain];
                    minGain++;
                }

                // Re-calibrate the max to be 99%
                sum = 0;
                // Walks the bins down from the peak until 1% of the frames are counted, never
                // going below 2; with fewer than 100 frames, maxGain stays at the peak.
                while (maxGain > 2 && sum < nLen / 100) {
                    sum += gainHist[(int) maxGain];
                    maxGain--;
                }

                // Compute the heights
                double[] heights = new double[nLen];
                double range = maxGain - minGain;
                for (int i = 0; i < nLen; i++) {
                    double value = (smoothedGains[i] * scaleFactor - minGain)
                            / range;
                    if (value < 0.0)
                        value = 0.0;
                    if (value > 1.0)
                        value = 1.0;
                    // Squaring deepens quiet parts: 0.5 becomes 0.25.
                    heights[i] = value * value;
                }
                int paddingTop = getPaddingTop();
                int paddingBottom = getPaddingBottom();
                // Bar heights are in pixels of the padded height, read at run time from the last
                // measure.
                int height = getMeasuredHeight() - paddingTop - paddingBottom;
                // With fewer frames than bars, bar i uses frame i*(nLen-1)/(len-1), so the first
                // and last bars take the first and last frames; for example, with 100 frames and
                // 500 bars, bar 250 uses frame 49.
                if (nLen < len) {
                    for (int i = 0; i < len; i++) {
                        int index = (int) (i * 1.0f*(nLen - 1) / (len - 1));
                        mAudioHeights[i] = (int) (heights[index] * (height));
                    }
                } else {
                    // Otherwise bar i averages the frames from i*(nLen-1)/len to
                    // (i+1)*(nLen-1)/len inclusive, so neighbouring bars share a boundary frame;
                    // for example, with 1000 frames and 500 bars, bar 0 averages frames 0 and 1.
                    for (int i = 0; i < len; i++) {
                        int start = (int) (i * 1.0f*(nLen - 1) / len);
                        int end = (int) ((i + 1)* 1.0f*(nLen - 1) / len);
                        double totals = 0; int j = start; int count = 0;
                        while (j <= end){
                            totals = totals + heights[j];
                            count ++;
                            j++;
                        }
                        double value = totals / count;
                        mAudioHeights[i] =  (int) (value * (height));

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
