/*
 * Picks the activity an intent resolves to inside this app's package, runs it through its
 * lifecycle, then lays out and draws its window at a fixed 1080 x 2160 size. The drawing is
 * written as a PNG named after the activity class, and the text of every visible TextView is
 * printed. The whole flow runs in a single test method.
 */
package cn.dradaria.fan;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in its host (not a test; README: mvn test -Dtest=StartApp [-Dapp.action=...]).
 * Robolectric creates FanApplication from the manifest; this opens the launcher activity, or the
 * activity of the given intent action, writes a screenshot and prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // An unset property gives an empty string. A value that begins with $ is treated like no
        // value, so the launcher intent is used.
        String action = System.getProperty("app.action", "");
        Intent intent = action.isEmpty() || action.startsWith("$")
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(action);
        // Limiting the intent to this app's package means resolveActivity can only return one of
        // this app's activities.
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0);
        assertNotNull("no activity for " + intent, info);
        // asSubclass throws ClassCastException when the resolved class is not an Activity.
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and making it visible.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs the work the activity posted while starting up, so the drawing shows its final
        // state.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // The size is fixed here, so the bitmap and layout are 1080 x 2160 whatever display
        // Robolectric emulates.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2160, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2160);
        Bitmap bitmap = Bitmap.createBitmap(1080, 2160, Bitmap.Config.ARGB_8888);
        // With native graphics mode, this draws real pixels into the bitmap.
        root.draw(new Canvas(bitmap));
        // The folder comes from app.screens and defaults to target/screens; the same activity
        // always gives the same file name, so a later run overwrites the earlier image.
        File out = new File(System.getProperty("app.screens", "target/screens"),
                cls.getSimpleName() + ".png");
        // The result of mkdirs is ignored; if the folder can't be made, the FileOutputStream below
        // throws.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen: " + cls.getName() + " -> " + out.getAbsolutePath());
        printTexts(root);
    }

    /**
     * Walks the tree depth first and prints text in tree order. Buttons and edit fields are
     * TextViews too, so their text is printed. A view that is INVISIBLE or GONE hides its whole
     * subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
