/*
 * Drives the audio picker and its cutter dialog end to end under Robolectric, against a fake
 * MediaStore audio table kept in an in-memory SQLite database. Most tests seed rows with addSong
 * or insert, which copy a bundled MP3 into the public music folder and insert a matching row. The
 * picker loads its list off the main thread, so tests poll with await, which alternates real
 * sleeps with runs of the main looper. Helpers lay the window out at 1080×2160 before reading
 * RecyclerView rows, because only laid-out rows have view holders. The provider is registered in
 * setUp and its database closed in tearDown.
 */
package cn.dradaria.fan.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dradaria.fan.R;
import cn.dradaria.fan.fanaudio.AudioOperator;
import cn.dradaria.fan.fanaudio.musicpicker.AudioCutView;
import cn.dradaria.fan.fanaudio.musicpicker.AudioTrackView;
import cn.dradaria.fan.fanaudio.musicpicker.Mp3Parse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AudioPickerFragmentTest {
    /**
     * Public music directory that addSong copies song files into; setUp creates it because
     * Files.copy fails when the target directory is missing.
     */
    private File mMusicDir;
    /**
     * The fake media provider, kept so tearDown can close its database.
     */
    private MediaLibrary mLibrary;

    @Before
    public void setUp() {
        // Registers the fake provider under the MediaStore authority, so the app's queries and
        // this test's inserts on the external audio URI all reach the same in-memory table.
        mLibrary = Robolectric.setupContentProvider(MediaLibrary.class, MediaStore.AUTHORITY);
        mMusicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        mMusicDir.mkdirs();
    }

    @After
    public void tearDown() {
        // Closes the in-memory database; setUp builds a fresh one for the next test.
        mLibrary.shutdown();
    }

    /**
     * Full flow: the startup-sound list starts the picker for a result, the picker refuses a
     * non-MP3, a 5 s window is cut and saved under a new name, and the result goes back so the
     * list shows the new cut.
     */
    @Test
    public void cutFromTheStartupSoundListAddsTheNewSound() throws Exception {
        // mpeg2_cbr.mp3: 7092 ms in frames of 36 ms
        File song = addSong("Fan Tune.mp3", "audio/mpeg", 7092, 1);
        // A second, non-MP3 song, used to check that the picker refuses to cut it.
        addSong("Other.ogg", "audio/ogg", 9000, 1);
        // Gives the shadow media player a 7092 ms duration for this path, so the cutter's player
        // can prepare the song.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()),
                new ShadowMediaPlayer.MediaInfo(7092, 0));
        Activity list = Robolectric.buildActivity(AudioChooseActivity.class).setup().get();
        list.findViewById(R.id.audio_item_cut_action_layout).performClick();
        // The click starts the picker for a result. Its intent is captured here and reused twice:
        // to build the picker and to hand the result back to the list later.
        Intent pickerIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        // Built as ResultAtFinish so the result code set before finishing can still be read once
        // the picker is finishing.
        ResultAtFinish picker = Robolectric.buildActivity(ResultAtFinish.class, new Intent(pickerIntent)).setup().get();
        // The list loads off the main thread; waiting for both rows avoids asserting on a
        // half-filled list.
        await(() -> names(picker).size() == 2);
        assertEquals(Arrays.asList("Fan Tune", "Other"), names(picker));

        // Row 1 is the OGG song; the picker answers it with the only-MP3 toast.
        row(picker, 1).performClick();
        assertEquals(picker.getString(R.string.nubia_picker_cut_only_mp3), ShadowToast.getTextOfLatestToast());

        // Row 0, the MP3, opens the cutter dialog, titled with the song's title rather than its
        // file name.
        row(picker, 0).performClick();
        Dialog cutter = ShadowDialog.getLatestDialog();
        assertEquals("Fan Tune", ((TextView) cutter.findViewById(R.id.cut_title)).getText().toString());
        AudioTrackView track = cutter.findViewById(R.id.cut_track_view);
        // The waveform bars are filled off the main thread; the test waits until at least one bar
        // has a non-zero height before it touches the window.
        await(() -> {
            int[] bars = ReflectionHelpers.getField(track, "mAudioHeights");
            return bars != null && Arrays.stream(bars).anyMatch(height -> height > 0);
        });
        // the window starts at 0, where it holds only 2.5 s
        cutter.findViewById(R.id.cut_add_button).performClick();
        // A window that is too short is refused with a toast instead of the naming dialog.
        assertEquals(picker.getString(R.string.nubia_picker_time_short), ShadowToast.getTextOfLatestToast());

        // drag the song 3 s to the left: the window is 0.5 s .. 5.5 s
        drag(track, 3000f * track.getWidth() / 11990);
        // the track reports its play time when it draws
        track.draw(new Canvas(Bitmap.createBitmap(track.getWidth(), track.getHeight(), Bitmap.Config.ARGB_8888)));
        // Runs the work the draw posted, so the updated text is in place before it is read.
        idle(0);
        assertEquals("00:03/00:07", ((TextView) cutter.findViewById(R.id.cut_play_time)).getText().toString());
        // Test play starts the cutter's player at the window start.
        cutter.findViewById(R.id.cut_test_play_button).performClick();
        idle(0);
        // The player is a private field of the cutter view, which is the title's parent.
        MediaPlayer player = ReflectionHelpers.getField(cutter.findViewById(R.id.cut_title).getParent(), "mMediaPlayer");
        assertTrue(player.isPlaying());
        // 500 ms, the window start after the drag, with 5 ms of tolerance.
        assertEquals(500, player.getCurrentPosition(), 5);

        // With the 5 s window, the add button now opens the naming dialog.
        cutter.findViewById(R.id.cut_add_button).performClick();
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.edit_sim_name)).setText("My Cut");
        // Confirming writes the cut MP3 into the cut folder under the typed name.
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        File cut = new File(AudioOperator.AUDIO_CUT_PATH, "My Cut.mp3");
        Mp3Parse parse = Mp3Parse.create(cut.getPath());
        assertNotNull(parse);
        parse.readFile();
        // 5040 ms is a whole number of 36 ms frames (140), slightly longer than the 5000 ms
        // window.
        assertEquals(5040, parse.getDuration());
        // The new file must reach the media scanner, and an audio-list-changed broadcast must have
        // been sent.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(cut.getAbsolutePath()));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "cn.dradaria.action.AUDIO_LIST_CHANGED".equals(intent.getAction())));
        // The picker finishes after a delay; 300 ms of looper time lets that delay run out.
        idle(300);
        assertTrue(picker.isFinishing());
        assertEquals(AudioPickerFragment.RESULT_UPDATE_CODE, picker.mResultCode);

        // Registers an MPEG track for the cut file for the list to find when it reloads;
        // KEY_DURATION is in microseconds, so 5,040,000 is 5040 ms.
        MediaFormat format = MediaFormat.createAudioFormat("audio/mpeg", 16000, 1);
        format.setLong(MediaFormat.KEY_DURATION, 5_040_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(cut.getAbsolutePath()), format, new byte[0]);
        // Hands the picker's result code back to the list, as the framework would when the picker
        // closes.
        shadowOf(list).receiveResult(pickerIntent, picker.mResultCode, null);
        idle(100);
        // The list's names are used as the failure message.
        assertTrue(names(list).toString(), names(list).contains("My Cut"));
    }

    /**
     * Each seeded row breaks one listing rule, except Alpha (65 s) and Beta (exactly 5000 ms), the
     * only two that may appear.
     */
    @Test
    public void listsOnlyMusicOfFiveSecondsOutsideTheCutFolderAndNotFlacMp4OrWav() throws Exception {
        addSong("Beta.ogg", "audio/ogg", 5000, 1);
        addSong("Alpha.mp3", "audio/mpeg", 65000, 1);
        // 4999 ms is one below the 5000 ms that Beta meets, so Short must be left out.
        addSong("Short.mp3", "audio/mpeg", 4999, 1);
        addSong("Flac.flac", "audio/flac", 9000, 1);
        addSong("Mp4.m4a", "audio/mp4", 9000, 1);
        addSong("Wav.wav", "audio/x-wav", 9000, 1);
        // is_music is 0, so the song is not treated as music.
        addSong("Podcast.mp3", "audio/mpeg", 9000, 0);
        // An empty display name: the file is stored as untitled.mp3 and addSong gives the row an
        // empty title.
        addSong("", "audio/mpeg", 9000, 1);
        // The row stays in the provider but its file is deleted.
        addSong("Gone.mp3", "audio/mpeg", 9000, 1).delete();
        File cutDir = new File(AudioOperator.AUDIO_CUT_PATH);
        cutDir.mkdirs();
        // A copy in the cut folder with a row of its own; the list must leave it out.
        Files.copy(new File(mMusicDir, "Alpha.mp3").toPath(), new File(cutDir, "Cut.mp3").toPath());
        insert("Cut", "Cut.mp3", new File(cutDir, "Cut.mp3"), "audio/mpeg", 9000, 1);

        Activity picker = Robolectric.buildActivity(AudioPickerActivity.class).setup().get();
        await(() -> !names(picker).isEmpty());
        // Alpha comes before Beta although it was inserted after it, so the list is ordered by
        // title.
        assertEquals(Arrays.asList("Alpha", "Beta"), names(picker));
        // A non-empty list gives its layout a background; the empty-library test expects none.
        assertNotNull(picker.findViewById(R.id.audio_picker_list_layout).getBackground());
    }

    @Test
    public void songLengthReadsAsMinutesAndSecondsInAHalfHourTimeZone() throws Exception {
        addSong("Alpha.mp3", "audio/mpeg", 65000, 1);
        // the shared formatter as made on a phone set to India (UTC+5:30)
        DateFormat format = ReflectionHelpers.getStaticField(AudioOperator.class, "DATE_FORMAT_S");
        // A formatter that treated 65000 ms as a time of day in a zone 5:30 ahead would add 30
        // minutes and give 31:05. The expected 01:05 means the zone offset is not applied.
        format.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        assertEquals("01:05", AudioOperator.getUnCutAudioList(RuntimeEnvironment.getApplication())
                .get(0).getDurationStr());
    }

    @Test
    public void emptyLibraryShowsTheEmptyView() throws Exception {
        Activity picker = Robolectric.buildActivity(AudioPickerActivity.class).setup().get();
        // With no row to wait for, the test runs the looper for 500 ms instead of polling.
        idle(500);
        RecyclerView list = picker.findViewById(R.id.list);
        // An empty library still yields one adapter item, the empty-view row, which shows the
        // empty-list text.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(picker.getString(R.string.list_view_empty_text),
                ((TextView) list.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        // Without songs, the list layout has no background.
        assertNull(picker.findViewById(R.id.audio_picker_list_layout).getBackground());
    }

    /** A song of the music library: a copy of a real MP3 and its MediaStore row. */
    private File addSong(String displayName, String mime, int durationMs, int isMusic) throws IOException {
        // new File(dir, "") would name the music directory itself, so a song with an empty display
        // name is stored as untitled.mp3.
        File file = new File(mMusicDir, displayName.isEmpty() ? "untitled.mp3" : displayName);
        // Every song is the same bundled MP3 whatever its row says; only the row's duration, MIME
        // type and music flag differ between songs.
        Files.copy(new File(getClass().getResource(
                "/cn/dradaria/fan/fanaudio/musicpicker/mpeg2_cbr.mp3").getPath()).toPath(), file.toPath());
        // The title is the display name up to its last dot, e.g. Fan Tune.mp3 gives Fan Tune; a
        // name without a dot gets an empty title.
        String title = displayName.contains(".") ? displayName.substring(0, displayName.lastIndexOf('.')) : "";
        insert(title, displayName, file, mime, durationMs, isMusic);
        return file;
    }

    /**
     * Inserts a MediaStore audio row through the content resolver, so it lands in the fake
     * provider. title_key is the lower-cased title, and SIZE is read from the file, so it is 0
     * when the file does not exist.
     */
    private static void insert(String title, String displayName, File file, String mime, int durationMs, int isMusic) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put("title_key", title.toLowerCase());
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, displayName);
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        values.put(MediaStore.Audio.Media.MIME_TYPE, mime);
        values.put(MediaStore.Audio.Media.IS_MUSIC, isMusic);
        values.put(MediaStore.Audio.Media.SIZE, file.length());
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Swipes dx pixels to the left from the track's centre, with the move 1 s and the lift 3 s
     * after the touch in event time, then runs 100 ms of posted work.
     */
    private static void drag(View track, float dx) {
        float x = track.getWidth() / 2f;
        float y = track.getHeight() / 2f;
        track.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        track.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, x - dx, y, 0));
        track.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, x - dx, y, 0));
        idle(100);
    }

    /**
     * Lays the screen out first: a position with no laid-out row has no view holder, and the call
     * would throw a NullPointerException.
     */
    private static View row(Activity activity, int position) {
        layout(activity);
        RecyclerView list = activity.findViewById(R.id.list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Idles before measuring so pending adapter changes apply, and after laying out so work posted
     * during layout runs.
     */
    private static void layout(Activity activity) {
        idle(0);
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2160, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2160);
        idle(0);
    }

    /**
     * Titles of the rows currently laid out, in screen order. Children without a name view, such
     * as the empty-view row, are skipped.
     */
    private static List<String> names(Activity activity) {
        layout(activity);
        List<String> names = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.audio_item_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** Runs the main looper (and its clock) for ms; the list loads and the file is read on threads of their own. */
    private static void idle(long ms) {
        // idleFor also moves the main looper's clock forward, so delayed posts due within ms run
        // as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls up to 200 times. Each round sleeps 20 ms of real time for worker threads, then idles
     * 20 ms of looper time for the results they post, about 4 s at most. The final check asserts,
     * so a condition that never holds fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The picker as its caller sees it: the framework hands on the result set when it finishes. */
    public static class ResultAtFinish extends AudioPickerActivity {
        /**
         * Result code copied in finish(), read by the test after the picker finishes.
         */
        int mResultCode;

        @Override
        public void finish() {
            // The shadow holds the code passed to setResult; copying it here lets the test hand it
            // on to the list.
            mResultCode = shadowOf(this).getResultCode();
            super.finish();
        }
    }

    /** MediaStore's audio table in an in-memory database: Robolectric has no media provider. */
    public static class MediaLibrary extends ContentProvider {
        /**
         * One table, audio, whose columns are the MediaStore names that insert writes, plus album
         * and artist.
         */
        private SQLiteDatabase mDb;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database that is lost when it is closed.
            mDb = SQLiteDatabase.create(null);
            mDb.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, title_key TEXT,"
                    + " _display_name TEXT, _data TEXT, duration INTEGER, album TEXT, artist TEXT,"
                    + " _size INTEGER, mime_type TEXT, is_music INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                String sortOrder) {
            // The URI is ignored: every query reads the one audio table, with no grouping or
            // having clause.
            return mDb.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the given URI; SQLiteDatabase.insert returns -1 when
            // the insert fails, and that -1 would be appended as is.
            return ContentUris.withAppendedId(uri, mDb.insert("audio", null, values));
        }

        @Override
        public void shutdown() {
            mDb.close();
        }

        /**
         * No MIME type is served, and delete and update change nothing, so rows live until the
         * database is closed.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void cutterBackgroundRefreshesTheColoursInNightMode() {
        // The cutter layout is inflated on its own; after the system switches to night mode,
        // drawing it must turn the title text white.
        View cut = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.cut_view_layout, null);
        TextView title = cut.findViewById(R.id.cut_title);
        RuntimeEnvironment.getApplication().getSystemService(UiModeManager.class).setNightMode(UiModeManager.MODE_NIGHT_YES);
        cut.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        assertEquals(Color.WHITE, title.getCurrentTextColor());
    }

    /**
     * Releasing the player during test play must end the play-time refresh without throwing and
     * without closing the cutter while the looper runs on.
     */
    @Test
    public void releasingThePlayerEndsTheTestPlayRefresh() throws Exception {
        Dialog cutter = openCutter();
        cutter.findViewById(R.id.cut_test_play_button).performClick();
        ((AudioCutView) cutter.findViewById(R.id.cut_title).getParent()).releaseMediaPlayer();
        idle(100);
        assertTrue(cutter.isShowing());
    }

    @Test
    public void addAndCancelStillWorkAfterAPlaybackError() throws Exception {
        Dialog cutter = openCutter();
        MediaPlayer player = ReflectionHelpers.getField(cutter.findViewById(R.id.cut_title).getParent(), "mMediaPlayer");
        // Fires the player's error listener, as a failed playback would.
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        cutter.findViewById(R.id.cut_add_button).performClick();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        assertNotNull(nameDialog.findViewById(R.id.edit_sim_name));
        nameDialog.dismiss();
        // Cancel must dismiss the cutter.
        cutter.findViewById(R.id.cut_cancel_button).performClick();
        assertFalse(cutter.isShowing());
    }

    /** The cutter of a picked song, its window dragged to 0.5 s .. 5.5 s. */
    private Dialog openCutter() throws Exception {
        // Same setup as the main flow, but with one song and a plain AudioPickerActivity, since no
        // result is read.
        File song = addSong("Fan Tune.mp3", "audio/mpeg", 7092, 1);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()),
                new ShadowMediaPlayer.MediaInfo(7092, 0));
        Activity picker = Robolectric.buildActivity(AudioPickerActivity.class).setup().get();
        await(() -> names(picker).size() == 1);
        row(picker, 0).performClick();
        Dialog cutter = ShadowDialog.getLatestDialog();
        AudioTrackView track = cutter.findViewById(R.id.cut_track_view);
        await(() -> {
            int[] bars = ReflectionHelpers.getField(track, "mAudioHeights");
            return bars != null && Arrays.stream(bars).anyMatch(height -> height > 0);
        });
        drag(track, 3000f * track.getWidth() / 11990);
        return cutter;
    }
}
