package cn.dradaria.fan.fanaudio.musicpicker;

import android.content.Context;
import android.media.MediaScannerConnection;

import cn.dradaria.fan.util.FLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Locale;

public class PickerUtils {
    private static final String TAG = "Mp3Parse";
    /** The length of a cut, the window AudioCutView lets the user place. */
    private static final int CUT_DURATION_MS = 5000;

    /**
     * Copies the whole frames of src that cover startMs..startMs + 5000 ms (or up to the end of
     * the song) into dst. Returns dst, or null when src is no MP3, the window lies past its end
     * or the copy fails; a half-written dst is deleted.
     */
    public static File cutAudioFile(String src, File dst, int startMs) {
        // A null parse means src could not be opened as an MP3; nothing is created at dst in that
        // case.
        Mp3Parse parse = Mp3Parse.create(src);
        if (parse == null) {
            return null;
        }
        try {
            parse.readFile();
            // Length of one frame as sample rate times milliseconds, so frame index = startMs *
            // rate / frameMs. Example: 1152 samples at 44100 Hz, startMs 10000 gives 441000000 /
            // 1152000 = 382.
            long frameMs = parse.getSamplesPerFrame() * 1000L;
            int first = (int) ((long) startMs * parse.getSampleRate() / frameMs);
            // The end index rounds up so the frame holding the window's last moment is copied, and
            // it is capped at the song's frame count.
            int end = (int) Math.min(parse.getNumFrames(),
                    ((long) (startMs + CUT_DURATION_MS) * parse.getSampleRate() + frameMs - 1) / frameMs);
            // A negative start, or a start at or past the last frame, leaves nothing to copy.
            if (startMs < 0 || first >= end) {
                FLog.w(TAG, "cutAudioFile, nothing at " + startMs + " ms of " + src);
                return null;
            }
            int[] offsets = parse.getFrameOffsets();
            int[] lens = parse.getFrameLens();
            byte[] frame = new byte[2048];
            try (RandomAccessFile in = new RandomAccessFile(src, "r");
                 OutputStream out = new BufferedOutputStream(new FileOutputStream(dst))) {
                for (int i = first; i < end; i++) {
                    in.seek(offsets[i]);
                    in.readFully(frame, 0, lens[i]);
                    out.write(frame, 0, lens[i]);
                }
            }
            return dst;
        } catch (IOException e) {
            FLog.w(TAG, "cutAudioFile failed: " + e.getMessage());
            // Any read or write failure removes the partial output.
            dst.delete();
            return null;
        }
    }

    /** "mm:ss"; minutes go past 59 rather than wrap. */
    public static String toTimeSString(int ms) {
        // Example: 125000 ms gives "02:05"; 3725000 ms gives "62:05".
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Hands the new file to the media scanner, so the music library lists it. */
    public static void callSystemScan(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[] {file.getAbsolutePath()}, null, null);
    }
}
