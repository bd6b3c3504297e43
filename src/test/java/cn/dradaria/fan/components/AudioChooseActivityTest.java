/*
 * Drives AudioChooseActivity under Robolectric. It opens the activity and lays it out at a fixed
 * size so the RecyclerView binds its rows, then clicks rows and their edit and delete buttons. It
 * checks the Settings.Global choice keys, each row's name and radio state, and the cut files on
 * disk. A SoundPool shadow takes the place of native loading, so the loads, plays and pool
 * releases of the startup-audio player show up in shared static lists. setUp clears these lists
 * and the player singleton, since both outlive a single test.
 */
package cn.dradaria.fan.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaFormat;
import android.media.SoundPool;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dradaria.fan.R;
import cn.dradaria.fan.fanaudio.AudioOperator;
import cn.dradaria.fan.fanaudio.FanStartupAudioPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioChooseActivityTest.ShadowAssetSoundPool.class)
public class AudioChooseActivityTest {
    /**
     * Holds the chosen sound: an asset file name, a cut sound's absolute path, or "NULL" for the
     * silent first row.
     */
    private static final String CHOOSE = "fan_startup_audio_choose";
    /**
     * Holds the chosen sound's display name: a default row's name, or a cut file's name with its
     * extension.
     */
    private static final String CHOOSE_NAME = "fan_startup_audio_choose_display_name";
    /**
     * The id of the edit item in the activity's options menu, in the form clickMenuItem needs.
     */
    private static final int MENU_ITEM_EDIT = 1;

    private ContentResolver mResolver;
    /**
     * Rows 0 to 3 show these names in this order; cut sounds follow from row 4.
     */
    private String[] mNames;

    @Before
    public void setUp() throws Exception {
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
        mNames = RuntimeEnvironment.getApplication().getResources()
                .getStringArray(R.array.fan_startup_audio_array);
        // These lists are static, so without clearing them here records from an earlier test would
        // show up in this one.
        ShadowAssetSoundPool.sLoaded.clear();
        ShadowAssetSoundPool.sPlayed.clear();
        ShadowAssetSoundPool.sFiles.clear();
        ShadowAssetSoundPool.sReleased.clear();
        // The player is a process-wide singleton; each test's application gets a new one.
        Field instance = FanStartupAudioPlayer.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void tapStoresTheChoiceAndThePlayerPlaysIt() throws Exception {
        // as the fan controller starts it
        FanStartupAudioPlayer.getInstance(RuntimeEnvironment.getApplication()).init();
        Activity activity = open();
        assertEquals(List.of(mNames[0], mNames[1], mNames[2], mNames[3]), names(activity));
        // No choice is stored yet in a new test, and row 1 is the checked one.
        assertChecked(activity, 1);

        row(activity, 2).performClick();
        // The click changes what the adapter shows, so the rows are laid out again before their
        // radio states are read.
        layout(activity);
        assertEquals("FanStartupAudio_02.ogg", Settings.Global.getString(mResolver, CHOOSE));
        assertEquals(mNames[2], Settings.Global.getString(mResolver, CHOOSE_NAME));
        assertChecked(activity, 2);
        AssetFileDescriptor asset = activity.getAssets().openFd("audio/FanStartupAudio_02.ogg");
        String played = awaitPlayed();
        // The played id leads back to the offset and length it was loaded with; matching these
        // against the asset's own descriptor shows this asset was played and not another in the
        // pool.
        assertEquals(asset.getStartOffset() + "+" + asset.getLength(), played);

        // Cleared so the play from the click above does not count.
        ShadowAssetSoundPool.sPlayed.clear();
        row(activity, 0).performClick();
        layout(activity);
        assertEquals("NULL", Settings.Global.getString(mResolver, CHOOSE));
        assertEquals(mNames[0], Settings.Global.getString(mResolver, CHOOSE_NAME));
        assertChecked(activity, 0);
        // An absence can't be waited for, so the player thread gets 300 ms in which any play would
        // have been recorded.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowAssetSoundPool.sPlayed.isEmpty());
    }

    @Test
    public void listChangeReloadsIntoANewPoolAndFreesTheOldOne() throws Exception {
        FanStartupAudioPlayer player = FanStartupAudioPlayer.getInstance(RuntimeEnvironment.getApplication());
        player.init();
        // The pool from init is kept here so its release can be checked after the reload.
        SoundPool old = ReflectionHelpers.getField(player, "mSoundPool");
        // only this app sends the list change
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(r -> r.broadcastReceiver == player && r.flags == Context.RECEIVER_NOT_EXPORTED));

        // as a rename or delete of a cut sound sends it
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.dradaria.action.AUDIO_LIST_CHANGED"));
        List<FileDescriptor> files = ShadowAssetSoundPool.sFiles;
        // Waits up to about 3 s (300 x 10 ms) until six loads are recorded across both pools and
        // every recorded descriptor is closed. The loop stops as soon as both hold; on timeout,
        // the asserts below report what went wrong.
        for (int i = 0; i < 300 && (files.size() < 6 || files.stream().anyMatch(FileDescriptor::valid)); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(6, files.size());
        assertTrue(ShadowAssetSoundPool.sReleased.contains(old));
        // each asset file is closed once the pool has read it
        assertTrue(files.stream().noneMatch(FileDescriptor::valid));
    }

    @Test
    public void renameOfTheChosenCutSoundMovesTheChoice() throws Exception {
        File cut = addCutSound("cut");
        File renamed = new File(cut.getParent(), "ring.mp3");
        // The extractor track is registered for the new path ahead of time, so after the rename
        // the file still reads as audio.
        addTrack(renamed);
        Settings.Global.putString(mResolver, CHOOSE, cut.getAbsolutePath());
        Activity activity = openInEditState();
        // Default rows come first, so the only cut sound is row 4.
        assertEquals("cut", names(activity).get(4));
        assertChecked(activity, 4);

        rename(activity, 4, "ring");
        assertFalse(cut.exists());
        assertTrue(renamed.exists());
        // The choice follows the file: the path is the new absolute path and the display name
        // keeps the extension, while the row shows the name without it.
        assertEquals(renamed.getPath(), Settings.Global.getString(mResolver, CHOOSE));
        assertEquals("ring.mp3", Settings.Global.getString(mResolver, CHOOSE_NAME));
        assertEquals("ring", names(activity).get(4));
        assertChecked(activity, 4);
    }

    @Test
    public void renameIsRefusedForADefaultNameOrAnExistingFile() throws Exception {
        File cut = addCutSound("cut");
        File other = addCutSound("other");
        Activity activity = openInEditState();

        // The row is found by name, because this test does not fix the order of the two cut
        // sounds.
        int position = names(activity).indexOf("cut");
        // A default sound's name and an existing cut file's name are each refused with the same
        // toast, and the files and the row stay unchanged.
        rename(activity, position, mNames[2]);
        assertEquals(activity.getString(R.string.fail_to_rename), ShadowToast.getTextOfLatestToast());
        rename(activity, position, "other");
        assertEquals(activity.getString(R.string.fail_to_rename), ShadowToast.getTextOfLatestToast());
        assertTrue(cut.exists());
        assertTrue(other.exists());
        assertEquals("cut", names(activity).get(position));
    }

    @Test
    public void deleteOfTheChosenSoundGoesBackToTheFirstDefaultSound() throws Exception {
        File cut = addCutSound("cut");
        Settings.Global.putString(mResolver, CHOOSE, cut.getAbsolutePath());
        Activity activity = openInEditState();

        row(activity, 4).findViewById(R.id.audio_delete).performClick();
        // The delete button opens a confirm dialog; the looper is idled so the dialog is showing
        // before it is read.
        ShadowLooper.idleMainLooper();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        layout(activity);
        assertFalse(cut.exists());
        // Deleting the chosen sound moves the choice to the first default asset, row 1, and the
        // list drops back to the four default rows.
        assertEquals("FanStartupAudio_01.ogg", Settings.Global.getString(mResolver, CHOOSE));
        assertEquals(mNames[1], Settings.Global.getString(mResolver, CHOOSE_NAME));
        assertEquals(4, names(activity).size());
        assertChecked(activity, 1);
    }

    private static Activity open() {
        Activity activity = Robolectric.buildActivity(AudioChooseActivity.class).setup().get();
        // Laid out so the RecyclerView binds view holders; row() finds only rows that were bound.
        layout(activity);
        return activity;
    }

    private static Activity openInEditState() {
        Activity activity = open();
        // The rename and delete helpers click the edit and delete buttons in rows after this menu
        // item is chosen.
        shadowOf(activity).clickMenuItem(MENU_ITEM_EDIT);
        layout(activity);
        return activity;
    }

    private static void rename(Activity activity, int position, String name) {
        row(activity, position).findViewById(R.id.audio_edit).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_sim_name)).setText(name);
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        layout(activity);
    }

    private static void layout(Activity activity) {
        // The first idle applies adapter updates that were posted; the second runs work posted
        // during layout.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2160, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2160);
        ShadowLooper.idleMainLooper();
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.list);
    }

    private static View row(Activity activity, int position) {
        // Throws NullPointerException for a position that has no bound view holder, such as a row
        // outside the 2160 px tall layout.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> names(Activity activity) {
        List<String> names = new java.util.ArrayList<>();
        // Reads every adapter position through row(), so every row must be bound.
        for (int i = 0; i < list(activity).getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(activity, i).findViewById(R.id.audio_item_name)).getText().toString());
        }
        return names;
    }

    private static void assertChecked(Activity activity, int position) {
        for (int i = 0; i < list(activity).getAdapter().getItemCount(); i++) {
            RadioButton radio = row(activity, i).findViewById(R.id.radio_button);
            // Exactly one row may be checked; the message names the row that fails.
            assertEquals("row " + i, i == position, radio.isChecked());
        }
    }

    /** A cut sound: an mp3 file in the cut folder that the media extractor reads as audio. */
    private static File addCutSound(String name) throws Exception {
        File dir = new File(AudioOperator.AUDIO_CUT_PATH);
        dir.mkdirs();
        File file = new File(dir, name + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The three bytes only give the file some content; the track that addTrack registers
            // is what the extractor reports.
            out.write(new byte[] {1, 2, 3});
        }
        addTrack(file);
        return file;
    }

    private static void addTrack(File file) {
        MediaFormat format = MediaFormat.createAudioFormat("audio/mpeg", 44100, 1);
        // KEY_DURATION is in microseconds, so 3_000_000 is 3 s of mono 44.1 kHz MPEG audio with no
        // sample data.
        format.setLong(MediaFormat.KEY_DURATION, 3_000_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getAbsolutePath()), format, new byte[0]);
    }

    /** The player plays on its own thread; returns the played asset as "offset+length". */
    private static String awaitPlayed() throws Exception {
        // Waits up to about 5 s (500 x 10 ms) for the first play.
        for (int i = 0; i < 500 && ShadowAssetSoundPool.sPlayed.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Exactly one play is expected for a single tap.
        assertEquals(1, ShadowAssetSoundPool.sPlayed.size());
        return ShadowAssetSoundPool.sLoaded.get(ShadowAssetSoundPool.sPlayed.get(0));
    }

    /**
     * SoundPool loads assets through a native call that Robolectric leaves empty; this gives each
     * loaded asset an id and records what is played and which pools are released.
     */
    @Implements(SoundPool.class)
    public static class ShadowAssetSoundPool extends ShadowSoundPool {
        /**
         * The player loads on its own thread, so these collections are concurrent.
         */
        static final Map<Integer, String> sLoaded = new ConcurrentHashMap<>();
        static final List<Integer> sPlayed = new CopyOnWriteArrayList<>();
        static final List<FileDescriptor> sFiles = new CopyOnWriteArrayList<>();
        static final List<SoundPool> sReleased = new CopyOnWriteArrayList<>();
        /**
         * incrementAndGet runs before use, so the first id handed out is 1001.
         */
        private static final AtomicInteger sIds = new AtomicInteger(1000);
        /**
         * The real pool this shadow belongs to, recorded when it is released.
         */
        @RealObject private SoundPool mPool;

        @Implementation
        protected int _load(FileDescriptor fd, long offset, long length, int priority) {
            // Maps the new id to "offset+length" and keeps the descriptor, so a test can later
            // check that it was closed.
            int id = sIds.incrementAndGet();
            sLoaded.put(id, offset + "+" + length);
            sFiles.add(fd);
            return id;
        }

        @Implementation
        protected void native_release() {
            sReleased.add(mPool);
        }

        @Override
        @Implementation
        protected int _play(int soundId, float leftVolume, float rightVolume, int priority,
                int loop, float rate, int playerIId) {
            sPlayed.add(soundId);
            // Passes on to ShadowSoundPool, so its own play handling still runs after the id is
            // recorded.
            return super._play(soundId, leftVolume, rightVolume, priority, loop, rate, playerIId);
        }
    }
}
