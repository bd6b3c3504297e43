/*
 * Shows FileNameInputDialog over a Robolectric activity and checks how it validates the typed name
 * and what it hands to its callback. show builds each dialog with mResults::add as the callback,
 * so every name handed on is appended to mResults and compared as a list afterwards. A rejected
 * name must leave the dialog showing, with the reason set as the EditText's error.
 */
package cn.dradaria.fan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import cn.dradaria.fan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileNameInputDialogTest {
    /**
     * Collects every name handed to the dialog callbacks, in call order.
     */
    private final List<String> mResults = new ArrayList<>();

    @Test
    public void badNamesKeepTheDialogOpenWithTheReason() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FileNameInputDialog dialog = show(activity, "song");
        // A run of 65 'a' characters, long enough to get the maximum-length error.
        String longName = new String(new char[65]).replace('\0', 'a');
        // names and reasons are parallel arrays. Whitespace only counts as empty, and both '/' and
        // ':' give name_invalid.
        String[] names = {"", "  ", ".", ".song", "a/b", "a:b", longName};
        int[] reasons = {R.string.name_empty, R.string.name_empty, R.string.equals_dot,
                R.string.begin_with_dot, R.string.name_invalid, R.string.name_invalid,
                R.string.arrive_to_max_length};
        for (int i = 0; i < names.length; i++) {
            EditText edit = dialog.findViewById(R.id.edit_sim_name);
            edit.setText(names[i]);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // getError returns a CharSequence, so String.valueOf compares its text, and the name
            // serves as the failure message.
            assertEquals(names[i], activity.getString(reasons[i]), String.valueOf(edit.getError()));
            assertTrue(dialog.isShowing());
        }
        // No rejected name ever reached the callback.
        assertTrue(mResults.isEmpty());
    }

    @Test
    public void okHandsOnTheNameAndCancelHandsOnEmpty() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FileNameInputDialog dialog = show(activity, "song");
        ((EditText) dialog.findViewById(R.id.edit_sim_name)).setText("my song 2");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // A valid name closes the dialog and is handed on as typed, spaces included.
        assertFalse(dialog.isShowing());

        // The negative button and cancel() each hand on an empty string, which gives the three
        // entries checked below.
        show(activity, "song").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        show(activity, "song").cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("my song 2", "", ""), mResults);
    }

    private FileNameInputDialog show(Activity activity, String name) {
        // Each call builds a new dialog prefilled with name and idles the looper before returning,
        // so its buttons and views are ready to use.
        FileNameInputDialog dialog = new FileNameInputDialog(activity, name, 2, mResults::add);
        dialog.show();
        ShadowLooper.idleMainLooper();
        return dialog;
    }
}
