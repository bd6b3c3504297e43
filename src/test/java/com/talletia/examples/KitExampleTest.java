/*
 * Exercises the widget kit in Robolectric through KitExample.SwipeListActivity: the list's
 * overscroll bounce, rows that swipe open and delete, LoadingDialog and LoadingToast, and the
 * press animation of ClickScaleAnimHelperListener. Each test builds a fresh activity and sends
 * MotionEvents made by KitExample.event. It lets time pass with KitExample.idle, then checks
 * translation, scale, attachment or the list's names. The pull helper sends one whole drag gesture
 * and is reused by the bounce test.
 */
package com.talletia.examples;

import static com.talletia.examples.KitExample.event;
import static com.talletia.examples.KitExample.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talletia.extres.R;
import com.talletia.mifavor.androidx.widget.swipe.SwipeMenuLayout;
import com.talletia.mifavor.utils.ClickScaleAnimHelperListener;
import com.talletia.mifavor.widget.LoadingDialog;
import com.talletia.mifavor.widget.LoadingToast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xxhdpi")
public class KitExampleTest {

    @Test
    public void listBouncesAndARowSwipesOpenDeletesAndCloses() {
        KitExample.SwipeListActivity activity =
                Robolectric.buildActivity(KitExample.SwipeListActivity.class).setup().get();
        idle(100);
        float y = 300;
        activity.list.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 540, y, y));
        // Each move goes 40 px further down, so eight moves take y from 300 to 620, where the up
        // event then lands.
        for (int i = 0; i < 8; i++, y += 40) {
            activity.list.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 540, y, y + 40));
        }
        // A downward pull at the list's top must move the whole list down rather than leave it in
        // place.
        assertTrue(activity.list.getTranslationY() > 0);
        activity.list.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 540, y, y));
        idle(1500);
        // Within the 1500 ms after release, the spring must bring the list back to rest within
        // half a pixel.
        assertEquals(0f, activity.list.getTranslationY(), 0.5f);

        // Child 1 is the second row, and rowY is its vertical centre in the list's coordinates, so
        // the events below reach that row.
        SwipeMenuLayout row = (SwipeMenuLayout) activity.list.getChildAt(1);
        float rowY = row.getTop() + row.getHeight() / 2f;
        KitExample.swipe(activity.list, 1000, 400, rowY);
        idle(500);
        assertTrue(row.isMenuOpen());

        // x 200 lies on the row's content, away from the opened menu at the right.
        activity.list.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 200, rowY, rowY));
        activity.list.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 200, rowY, rowY));
        idle(500);
        assertFalse("a tap on the content closes the row", row.isMenuOpen());

        KitExample.swipe(activity.list, 1000, 400, rowY);
        idle(500);
        // With the menu open, x 1000 hits its action, which removes the row's name from
        // activity.names.
        activity.list.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1000, rowY, rowY));
        activity.list.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 1000, rowY, rowY));
        idle(500);
        // Five names left and no "Balanced" shows that the tapped action deleted the second row's
        // entry.
        assertEquals(5, activity.names.size());
        assertFalse(activity.names.contains("Balanced"));
    }

    @Test
    public void loadingDialogAndToastShowTheirTextAndGo() {
        KitExample.SwipeListActivity activity =
                Robolectric.buildActivity(KitExample.SwipeListActivity.class).setup().get();
        // show returns the dialog itself, and its second argument is the text that ends up in
        // R.id.myMessage.
        LoadingDialog dialog = LoadingDialog.getInstance(activity).show("Fan modes", "Saving…");
        assertTrue(dialog.isShowing());
        assertEquals("Saving…", ((TextView) dialog.findViewById(R.id.myMessage)).getText().toString());
        dialog.cancelDialog();
        assertFalse(dialog.isShowing());

        LoadingToast toast = LoadingToast.makeText(activity, "Syncing…", LoadingToast.LENGTH_SHORT);
        toast.show();
        idle(100);
        // 100 ms after show the toast's view has a parent, and after a further LENGTH_SHORT it
        // must be detached again.
        assertNotNull(toast.getView().getParent());
        idle(LoadingToast.LENGTH_SHORT);
        assertNull(toast.getView().getParent());
    }

    @Test
    public void aDragDuringTheBounceSpringsBackAndDetachStopsTheBounce() {
        KitExample.SwipeListActivity activity =
                Robolectric.buildActivity(KitExample.SwipeListActivity.class).setup().get();
        idle(100);
        ShadowChoreographer.setPaused(true); // one frame per idle: the spring is still running
        pull(activity.list, 8);
        idle(20);
        pull(activity.list, 3); // the list takes the third move of a new drag
        ShadowChoreographer.setPaused(false);
        idle(1500);
        // The second drag began while the first spring was still running, and the list must still
        // end at rest once frames run freely.
        assertEquals(0f, activity.list.getTranslationY(), 0.5f);

        activity.bounce.detach();
        pull(activity.list, 8);
        // After detach, the same eight-move pull must leave translationY at exactly 0, so the list
        // no longer reacts to overscroll.
        assertEquals(0f, activity.list.getTranslationY(), 0f);
    }

    /**
     * Sends one drag at x 540: down at y 300, then moves 40 px apart, then up at 300 + 40 × moves
     * (620 for 8).
     */
    private static void pull(View list, int moves) {
        float y = 300;
        list.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 540, y, y));
        for (int i = 0; i < moves; i++, y += 40) {
            list.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 540, y, y + 40));
        }
        list.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 540, y, y));
    }

    @Test
    public void loadingDialogComesOnALaterActivityAndShowsAgainAfterCancel() {
        // The controller is kept so this first activity can be destroyed while its dialog is still
        // showing.
        ActivityController<KitExample.SwipeListActivity> first =
                Robolectric.buildActivity(KitExample.SwipeListActivity.class).setup();
        LoadingDialog.getInstance(first.get()).show("Fan modes", "Saving…");
        first.pause().stop().destroy();
        KitExample.SwipeListActivity second =
                Robolectric.buildActivity(KitExample.SwipeListActivity.class).setup().get();
        LoadingDialog dialog = LoadingDialog.getInstance(second).show("Fan modes", "Saving…");
        // The dialog's context is a wrapper whose base is the second activity, so getInstance tied
        // it to the live activity and not to the destroyed one.
        assertSame(second, ((ContextWrapper) dialog.getContext()).getBaseContext());

        dialog.cancelDialog();
        // After cancelDialog the same dialog can show again, and it takes the new message.
        dialog.show("Fan modes", "Saving again…");
        assertTrue(dialog.isShowing());
        assertEquals("Saving again…", ((TextView) dialog.findViewById(R.id.myMessage)).getText().toString());
        dialog.cancelDialog();
    }

    @Test
    public void aPressOnAScaledViewShrinksAndGrowsBackFromItsOwnScale() {
        KitExample.SwipeListActivity activity =
                Robolectric.buildActivity(KitExample.SwipeListActivity.class).setup().get();
        View view = new View(activity);
        // The view starts at half scale, so the test can tell a shrink relative to the view's own
        // scale from one toward a fixed 1.
        view.setScaleX(0.5f);
        view.setScaleY(0.5f);
        ClickScaleAnimHelperListener listener = new ClickScaleAnimHelperListener(view);
        listener.onTouch(view, event(MotionEvent.ACTION_DOWN, 10, 10, 10));
        idle(300);
        // 0.48 is 96% of the starting 0.5, so the press shrinks the view relative to its own
        // scale.
        assertEquals(0.48f, view.getScaleX(), 0.001f);
        listener.onTouch(view, event(MotionEvent.ACTION_UP, 10, 10, 10));
        assertEquals("grow-back starts where the press left it", 0.48f, view.getScaleX(), 0.001f);
        idle(500);
        // Release grows the view back to its own 0.5, not to 1.
        assertEquals(0.5f, view.getScaleX(), 0.001f);
    }
}
