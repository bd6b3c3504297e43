/*
 * Builds one activity with six names in the kit's RecyclerView, wraps the adapter in
 * AdapterWrapper so each row opens a red "Delete" menu, and attaches a vertical bounce; run then
 * drives it with synthetic touch events. The helpers share state: event() stores the gesture's
 * down time in sDownTime at each ACTION_DOWN, and later moves and ups reuse it, so every gesture
 * must begin with a down. idle() advances the main looper's clock, which is what lets springs,
 * swipes and dialogs progress between steps. screenshot() composes the activity, a dim layer, the
 * dialog and the toast by hand into one PNG.
 */
package com.talletia.examples;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.talletia.mifavor.androidx.widget.RecyclerView;
import com.talletia.mifavor.androidx.widget.swipe.AdapterWrapper;
import com.talletia.mifavor.androidx.widget.swipe.SwipeMenuItem;
import com.talletia.mifavor.androidx.widget.swipe.SwipeMenuLayout;
import com.talletia.mifavor.utils.overscroll.BaseOverScrollBounceEffectDecorator;
import com.talletia.mifavor.utils.overscroll.adapters.IOverScrollDecoratorAdapter;
import com.talletia.mifavor.widget.FragmentActivityZTE;
import com.talletia.mifavor.widget.LoadingDialog;
import com.talletia.mifavor.widget.LoadingToast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The UI kit's example (not a test; README: mvn test -Dtest=KitExample): an activity on
 * FragmentActivityZTE holds the kit's RecyclerView with the swipe-menu AdapterWrapper and the
 * over-scroll bounce; the list is pulled past its top and springs back, a row is swiped open, a
 * LoadingDialog and a LoadingToast are shown over it (screenshot target/screens/KitExample.png,
 * or -Dapp.screens=DIR), then a tap closes the row.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xxhdpi")
public class KitExample {

    /** A list of names whose rows open a "Delete" menu. */
    public static class SwipeListActivity extends FragmentActivityZTE {
        /**
         * A mutable list shared with NamesAdapter, so removing an entry in the menu click listener
         * changes what the adapter reports.
         */
        final List<String> names = new ArrayList<>(Arrays.asList(
                "Quiet", "Balanced", "Performance", "Turbo", "Night", "Game"));
        RecyclerView list;
        BaseOverScrollBounceEffectDecorator bounce;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            list = new RecyclerView(this, null);
            list.setLayoutManager(new LinearLayoutManager(this));
            // The list's adapter is the wrapper around NamesAdapter, so notifyItemRemoved in the
            // click listener goes to the wrapper.
            AdapterWrapper wrapper = new AdapterWrapper(this, new NamesAdapter(names));
            wrapper.setSwipeMenuCreator((menu, position) ->
                    menu.addMenuItem(new SwipeMenuItem("Delete", Color.rgb(0xE5, 0x39, 0x35))));
            wrapper.setOnItemMenuClickListener((view, bridge, position) -> {
                // Removing the name before notifying keeps getItemCount in step with the removal
                // notice.
                names.remove(position);
                list.getAdapter().notifyItemRemoved(position);
            });
            list.setAdapter(wrapper);
            setContentView(list);
            bounce = new VerticalBounce(list);
        }
    }

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // list gets a size and lays out rows.
        SwipeListActivity activity = Robolectric.buildActivity(SwipeListActivity.class).setup().get();
        // Lets the first layout pass run so rows exist before they are counted.
        idle(100);
        RecyclerView list = activity.list;
        System.out.println("list on " + activity.getClass().getSuperclass().getSimpleName()
                + ": " + list.getChildCount() + " rows, first row is a "
                + list.getChildAt(0).getClass().getSimpleName());

        // Pull the list down past its top: the bounce moves it, then springs it back.
        float x = 540;
        float y = 300;
        // Each move's history holds the previous point, which VerticalBounce's motion attributes
        // need to tell a vertical drag and its direction.
        list.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y, y));
        // Eight steps of 40 px each, 320 px in all; the list sits at its top and cannot scroll up,
        // so the bounce takes over the drag and moves the list's translation.
        for (int i = 0; i < 8; i++) {
            list.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x, y, y + 40));
            y += 40;
        }
        System.out.println("dragged down 8 x 40 px at the top: list moved " + list.getTranslationY() + " px");
        // On release the spring on TRANSLATION_Y, whose final position is 0, pulls the list back.
        list.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y, y));
        // 1500 ms of looper time gives the spring room to settle.
        idle(1500);
        System.out.println("released: list back at " + list.getTranslationY() + " px");

        // Swipe the second row towards the start: its menu opens.
        SwipeMenuLayout row = (SwipeMenuLayout) list.getChildAt(1);
        // The row's top is relative to the list, so this is the row's vertical centre in the
        // coordinates the list receives.
        float rowY = row.getTop() + row.getHeight() / 2f;
        // From x 1000 to x 400 moves towards the left in 50 px steps.
        swipe(list, 1000, 400, rowY);
        idle(500);
        System.out.println("swiped row 2 (" + texts(row) + "): menu open " + row.isMenuOpen());

        LoadingDialog dialog = LoadingDialog.getInstance(activity)
                .show("Fan modes", "Saving the list…", true, "Cancel", null);
        LoadingToast toast = LoadingToast.makeText(activity, "Syncing fan modes…", LoadingToast.LENGTH_LONG);
        toast.show();
        idle(100);
        System.out.println("dialog showing " + dialog.isShowing() + ": " + texts(dialog.getWindow().getDecorView()));
        System.out.println("toast in a window " + (toast.getView().getParent() != null) + ": " + texts(toast.getView()));
        // Taken while the dialog and toast are showing and the row's menu is open.
        screenshot(activity, dialog, toast);

        // Closes both so the final printout shows the dialog gone and the toast out of its window.
        dialog.cancelDialog();
        toast.cancel();
        idle(100);
        // A tap at x 200 lands on the row's content, away from the right end of the row where the
        // leftward swipe opened the menu.
        float contentX = 200;
        list.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, contentX, rowY, rowY));
        list.dispatchTouchEvent(event(MotionEvent.ACTION_UP, contentX, rowY, rowY));
        idle(500);
        System.out.println("dialog showing " + dialog.isShowing() + ", toast in a window "
                + (toast.getView() != null && toast.getView().getParent() != null)
                + "; tapped the row: menu open " + row.isMenuOpen());
    }

    /** The bounce over the list, moving it up and down. */
    static class VerticalBounce extends BaseOverScrollBounceEffectDecorator {
        VerticalBounce(final RecyclerView list) {
            super(new IOverScrollDecoratorAdapter() {
                      @Override
                      public View getView() {
                          return list;
                      }

                      @Override
                      public boolean isInAbsoluteStart() {
                          // At the absolute start the list cannot scroll further up (-1); the
                          // check at the end uses 1 for down.
                          return !list.canScrollVertically(-1);
                      }

                      @Override
                      public boolean isInAbsoluteEnd() {
                          return !list.canScrollVertically(1);
                      }
                  }, -2f, DEFAULT_TOUCH_DRAG_MOVE_RATIO_FWD, DEFAULT_TOUCH_DRAG_MOVE_RATIO_BCK,
                    new SpringAnimation(list, DynamicAnimation.TRANSLATION_Y, 0), VelocityTracker.obtain());
        }

        @Override
        protected void translateView(View view, float offset) {
            // Only the vertical translation moves, matching a list that bounces up and down.
            view.setTranslationY(offset);
        }

        @Override
        protected void translateViewAndEvent(View view, float offset, MotionEvent event) {
            view.setTranslationY(offset);
            // offsetLocation(0, offset - y) moves the event's y to exactly offset; for example y
            // 500 and offset 100 shift it by -400 to 100.
            event.offsetLocation(0, offset - event.getY(0));
        }

        @Override
        protected BaseMotionAttributes createMotionAttributes() {
            return new BaseMotionAttributes() {
                @Override
                protected boolean init(View view, MotionEvent event) {
                    // Without a history sample there is no previous point, so no direction can be
                    // told and the event is not taken as a drag.
                    if (event.getHistorySize() == 0) {
                        return false;
                    }
                    float dy = event.getY(0) - event.getHistoricalY(0, 0);
                    float dx = event.getX(0) - event.getHistoricalX(0, 0);
                    // A move that is more sideways than vertical is refused, for example dx 30
                    // against dy 10, which leaves horizontal swipes to the rows.
                    if (Math.abs(dx) > Math.abs(dy)) {
                        return false;
                    }
                    // Starts from the current translation; the step's dy is the delta, and a
                    // downward step (dy > 0) sets the direction.
                    mAbsOffset = view.getTranslationY();
                    mDeltaOffset = dy;
                    mDir = dy > 0;
                    return true;
                }
            };
        }

        @Override
        protected BaseAnimationAttributes createAnimationAttributes() {
            return new BaseAnimationAttributes() {
                @Override
                protected void init(View view) {
                    // The animation starts from the list's current translation, and the list's
                    // height is the largest offset used.
                    mAbsOffset = view.getTranslationY();
                    mMaxOffset = view.getHeight();
                }
            };
        }
    }

    static class NamesAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<NamesAdapter.Holder> {
        private final List<String> mNames;

        NamesAdapter(List<String> names) {
            mNames = names;
        }

        static class Holder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
            final TextView text;

            Holder(TextView view) {
                super(view);
                text = view;
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            // Sizes are given in dp and converted: with the xxhdpi qualifier density is 3, so a
            // row is 64 × 3 = 192 px high with 48 px of left padding.
            float density = parent.getResources().getDisplayMetrics().density;
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (64 * density)));
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setPadding((int) (16 * density), 0, 0, 0);
            view.setTextSize(18);
            view.setTextColor(Color.rgb(0x20, 0x20, 0x20));
            view.setBackgroundColor(Color.WHITE);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            holder.text.setText(mNames.get(position));
        }

        @Override
        public int getItemCount() {
            return mNames.size();
        }
    }

    /**
     * Down time of the current gesture, set by each ACTION_DOWN in event() and reused by every
     * later event of that gesture, including those swipe() builds directly.
     */
    private static long sDownTime;

    /** A touch event; moves carry the previous point as history, as on a device. */
    static MotionEvent event(int action, float x, float fromY, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            sDownTime = now;
        }
        // The event starts at fromY; a move then gets a second sample 8 ms later at y, so getY
        // reports y and getHistoricalY(0, 0) reports fromY, for example 300 to 340 gives dy 40.
        MotionEvent event = MotionEvent.obtain(sDownTime, now, action, x, fromY, 0);
        if (action == MotionEvent.ACTION_MOVE) {
            event.addBatch(now + 8, x, y, 1f, 1f, 0);
        }
        return event;
    }

    static void swipe(View list, float fromX, float toX, float y) {
        list.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, fromX, y, y));
        // Steps from fromX down to toX inclusive in 50 px decrements: 1000 to 400 gives 13 moves,
        // none carrying history.
        for (float x = fromX; x >= toX; x -= 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(sDownTime, SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The up at toX closes the gesture with the same down time.
        list.dispatchTouchEvent(MotionEvent.obtain(sDownTime, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, toX, y, 0));
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms and runs everything that falls due; animations
        // and delayed posts only progress through this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        // trim() drops the trailing space after the last bracketed text.
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only text views with non-empty text add an entry, as "[text] ".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the activity, the dimmed dialog window in the middle and the toast at the bottom. */
    static void screenshot(SwipeListActivity activity, LoadingDialog dialog, LoadingToast toast) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the activity's decor size, so the activity must already have been laid
        // out.
        int width = root.getWidth();
        int height = root.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // A half-transparent black layer over the whole activity plays the part of the dialog's
        // dim.
        canvas.drawColor(Color.argb(0x80, 0, 0, 0));
        View dialogView = dialog.getWindow().getDecorView();
        // The dialog's decor is measured at 90% of the screen width, for example 1080 px becomes
        // 972 px, and at most the screen height, then laid out at its own origin before drawing.
        dialogView.measure(View.MeasureSpec.makeMeasureSpec(width * 9 / 10, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        dialogView.layout(0, 0, dialogView.getMeasuredWidth(), dialogView.getMeasuredHeight());
        // Centres the dialog by offsetting it by half the leftover width and height.
        drawAt(canvas, dialogView, (width - dialogView.getWidth()) / 2f, (height - dialogView.getHeight()) / 2f);
        View toastView = toast.getView();
        toastView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        toastView.layout(0, 0, toastView.getMeasuredWidth(), toastView.getMeasuredHeight());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) toastView.getLayoutParams();
        drawAt(canvas, toastView, (width - toastView.getWidth()) / 2f,
                height - toastView.getHeight() - params.y);
        File out = new File(System.getProperty("app.screens", "target/screens"), "KitExample.png");
        // mkdirs creates the output folder if it does not exist yet.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen: " + out.getAbsolutePath());
    }

    private static void drawAt(Canvas canvas, View view, float left, float top) {
        // save and restore around the translate keep the offset from carrying into later drawing.
        canvas.save();
        canvas.translate(left, top);
        view.draw(canvas);
        canvas.restore();
    }
}
