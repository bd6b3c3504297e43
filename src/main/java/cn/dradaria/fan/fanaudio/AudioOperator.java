/*
 * Builds lists of AudioChildBean entries for a startup-sound picker from three sources: MediaStore
 * rows for device audio, files in the AUDIO_CUT_PATH folder probed with MediaExtractor, and the
 * bundled "audio" asset folder paired with a string-array resource. getUnCutAudioList feeds
 * getMediaList a query that leaves out the cut folder, while getCutAudioList reads that folder
 * directly, so a file there appears only in the second list. Durations are kept in milliseconds
 * and shown through the shared mm:ss formatter. Asset entries carry the bare asset file name as
 * their path, and the no-sound entry carries the literal "NULL".
 */
package cn.dradaria.fan.fanaudio;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.provider.MediaStore;
import android.text.TextUtils;

import cn.dradaria.fan.R;
import cn.dradaria.fan.fanaudio.adapter.AudioChildBean;
import cn.dradaria.fan.util.FLog;
import cn.dradaria.fan.util.FileOperator;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AudioOperator {

    private static final String TAG = "AudioOperator";
    private static boolean DEBUG = true;
    /**
     * Read at call time by both getCutAudioList and getUnCutAudioList, so it must hold the real
     * folder path before either runs.
     */
    public static String AUDIO_CUT_PATH = "";
    private static final DateFormat DATE_FORMAT_S = new SimpleDateFormat("mm:ss");

    /**
     * Queries external audio with the given selection and selectionArgs filling its "?"
     * placeholders, sorted by title_key. Returns an empty list when the cursor is null or empty,
     * or when any row throws, keeping the rows gathered up to that point.
     */
    public static List<AudioChildBean> getMediaList(Context context, String selection,
            String[] selectionArgs) {
        Cursor cursor = null;
        File file = null;
        if (DEBUG) FLog.d(TAG, "getMediaList");
        List<AudioChildBean> audioList = new ArrayList<AudioChildBean>();
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
                    MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.MIME_TYPE
            }, selection, selectionArgs, "title_key");

            // Early returns still pass through the finally block, which closes the cursor when one
            // was opened.
            if (cursor == null) {
                if (DEBUG) FLog.d(TAG, "the cursor is null !");
                return audioList;
            }

            if (cursor.getCount() <= 0) {
                if (DEBUG) FLog.d(TAG, "the cursor count is 0 !");
                return audioList;
            }

            while (cursor.moveToNext()) {
                AudioChildBean audioBean = new AudioChildBean();
                audioBean.setId(cursor.getInt((cursor.getColumnIndex(MediaStore.Audio.Media._ID))));
                audioBean.setTitle(cursor.getString(
                        (cursor.getColumnIndex(MediaStore.Audio.Media.TITLE))));
                audioBean.setDisplayName(cursor.getString(
                        (cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME))));
                audioBean.setPath(cursor.getString(
                        (cursor.getColumnIndex(MediaStore.Audio.Media.DATA))));
                audioBean.setDuration(cursor.getInt(
                        (cursor.getColumnIndex(MediaStore.Audio.Media.DURATION))));
                audioBean.setMime_type(cursor.getString(
                        (cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE))));

                // file stays null for a path that fails isSecureFileName, and the check below then
                // drops the row.
                if (FileOperator.isSecureFileName(audioBean.getPath())) {
                    file = new File(audioBean.getPath());
                }

                // A row is kept only when it lasts at least five seconds and its file still exists
                // on disk; album, artist and size are read only for kept rows.
                if (checkIsValidMusic(audioBean.getDuration()) && file != null
                        && file.exists()) {

                    audioBean.setDurationStr(formatTime(audioBean.getDuration()));
                    audioBean.setAlbums(cursor.getString(
                            (cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM))));
                    audioBean.setArtist(cursor.getString(
                            (cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST))));
                    audioBean.setSize(
                            cursor.getLong((cursor.getColumnIndex(MediaStore.Audio.Media.SIZE))));
                    audioBean.setType(AudioChildBean.TYPE_FROM_STORAGE);

                    audioList.add(audioBean);
                }
                // Reset per row so a File left from the previous row cannot stand in for a row
                // whose path failed the name check.
                file = null;
            }
        } catch (Exception e) {
            if (DEBUG) FLog.d(TAG, e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }

        return audioList;
    }


    /**
     * Arrays.toString joins the names as "[a.ogg, b.ogg]" and contains tests path as a substring
     * of that text, so a bare asset name such as "a.ogg" matches; the "NULL" no-sound marker also
     * counts, and a listing failure gives false.
     */
    public static boolean isDefaultAudio(Context context, String path) {
        AssetManager assetManager = context.getAssets();
        try {
            String[] defaultAudioList = assetManager.list("audio");
            if (defaultAudioList != null) {
                if (Arrays.toString(defaultAudioList).contains(path)
                        || path.equals("NULL")) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Entry 0 of the array is the no-sound item, so entry 1 names the first bundled sound; its
     * extension is cut off, e.g. "Chime.ogg" becomes "Chime".
     */
    public static String getDefaultAudioDisplayName(Context context) {
        String[] audioDisplayName = context.getResources().getStringArray(
                R.array.fan_startup_audio_array);
        return getSimpleDisplayName(audioDisplayName[1]);
    }

    /**
     * Index 0 of the display-name array becomes the no-sound item, and each later index i takes
     * asset name i - 1, so name 1 pairs with asset 0, name 2 with asset 1. An IOException from the
     * listing returns the entries built so far.
     */
    public static List<AudioChildBean> getDefaultAudioList(Context context) {
        String[] audioDisplayName = context.getResources().getStringArray(
                R.array.fan_startup_audio_array);
        AssetManager am = context.getAssets();
        List<AudioChildBean> defaultAudioList = new ArrayList<>();
        try {
            String[] defaultAudioPathArray = am.list("audio");
            for (int index = 0; index < audioDisplayName.length; index++) {
                AudioChildBean audioBean = new AudioChildBean();
                if (index == 0) {
                    audioBean.setType(AudioChildBean.TYPE_NONE);
                    audioBean.setPath("NULL");
                } else {
                    audioBean.setType(AudioChildBean.TYPE_FROM_ASSET);
                    if (defaultAudioPathArray != null) {
                        audioBean.setPath(defaultAudioPathArray[index - 1]);
                    }
                }

                audioBean.setDisplayName(audioDisplayName[index]);
                defaultAudioList.add(audioBean);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return defaultAudioList;
    }

    public static int getDefaultAudioListSize(Context context) {
        return context.getResources().getStringArray(R.array.fan_startup_audio_array).length;
    }

    /**
     * Returns the format of the first track whose MIME type starts with "audio/", or null when
     * there is none or the file cannot be opened; the extractor is released on every path.
     */
    public static MediaFormat getAudioFormat(File file) {
        MediaFormat format = null;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(file.getAbsolutePath());
            int trackCount = extractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    format = trackFormat;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            extractor.release();
        }
        return format;
    }

    /**
     * Scans the folder without recursion, keeping non-empty files whose names end in "mp3" in any
     * case and that have an audio track; a missing folder gives a null listing and so an empty
     * list.
     */
    public static List<AudioChildBean> getCutAudioList(Context context) {
        List<AudioChildBean> cutAudioList = new ArrayList<>();
        File dirs = new File(AUDIO_CUT_PATH);
        File[] files = dirs.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (name.toLowerCase().endsWith("mp3") && file.length() > 0) {
                    MediaFormat format = getAudioFormat(file);
                    if (format != null) {
                        AudioChildBean audioBean = new AudioChildBean();
                        audioBean.setId(-1);
                        audioBean.setTitle(name);
                        audioBean.setDisplayName(name);
                        audioBean.setPath(file.getAbsolutePath());
                        // KEY_DURATION is in microseconds; dividing by 1000 gives milliseconds,
                        // e.g. 3,500,000 becomes 3500 and formats as "00:03".
                        audioBean.setDuration(
                                (int) (format.getLong(MediaFormat.KEY_DURATION) / 1000));
                        audioBean.setDurationStr(formatTime(audioBean.getDuration()));
                        audioBean.setAlbums("");
                        audioBean.setArtist("");
                        audioBean.setSize(file.length());
                        audioBean.setType(AudioChildBean.TYPE_FROM_STORAGE);
                        audioBean.setMime_type(format.getString(MediaFormat.KEY_MIME));

                        cutAudioList.add(audioBean);
                    }
                }
            }
        }
        return cutAudioList;
    }

    public static List<AudioChildBean> getUnCutAudioList(Context context) {
        // With AUDIO_CUT_PATH "/sdcard/cut/" the bound pattern is "/sdcard/cut/%", so the NOT LIKE
        // clause excludes every file under that folder.
        String audioCutPath = AUDIO_CUT_PATH + "%";
        String selection = "title != '' AND is_music = 1";
        selection += " AND _data NOT LIKE ?";
        selection += " AND mime_type NOT LIKE 'audio/flac' AND mime_type NOT LIKE 'audio/mp4'"
                + " AND mime_type NOT LIKE 'audio/x-wav'";

        return getMediaList(context, selection, new String[] {audioCutPath});
    }

    /**
     * Duration is in milliseconds and truncated to whole seconds, so the test passes from 5000 ms
     * on: 4999 gives 0 min 4 s and fails, 5000 gives 0 min 5 s and passes, and anything a minute
     * or longer passes through min > 0.
     */
    private static boolean checkIsValidMusic(int duration) {
        if (duration <= 0) {
            return false;
        }

        int time = duration / 1000;
        int min = time / 60;
        int sec = time % 60;
        return min > 0 || sec >= 5;
    }

    /**
     * Treats the duration as an instant after the epoch; UTC keeps the local offset out, since a
     * zone at +05:30 would print 0 ms as "30:00". Hours are not shown, so 3,725,000 ms prints
     * "02:05".
     */
    private static String formatTime(int milliseconds) {
        DATE_FORMAT_S.setTimeZone(TimeZone.getTimeZone("UTC"));
        return DATE_FORMAT_S.format(new Date(milliseconds));
    }

    /**
     * Cuts from the last dot onward, so "a.b.mp3" becomes "a.b"; a name without a dot is returned
     * as is, and null or empty gives "".
     */
    public static String getSimpleDisplayName(String displayName) {
        if (TextUtils.isEmpty(displayName)) {
            return "";
        }
        return displayName.lastIndexOf(".") >= 0
                ? displayName.substring(0, displayName.lastIndexOf("."))
                : displayName;
    }
}
