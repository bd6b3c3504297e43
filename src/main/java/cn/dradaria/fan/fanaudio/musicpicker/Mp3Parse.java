package cn.dradaria.fan.fanaudio.musicpicker;

import cn.dradaria.fan.util.FLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

/**
 * Reads an MPEG audio Layer III file (MPEG-1, MPEG-2 or MPEG-2.5) frame by frame. ID3v2 tags at
 * the start and an ID3v1 tag at the end are skipped; a Xing/Info or VBRI frame, which only
 * describes the stream, is not counted as audio. For every audio frame its offset, length and
 * global gain (the mean over its granules and channels, 0..255) are kept.
 */
public class Mp3Parse {
    private static final String TAG = "Mp3Parse";

    /** Layer III bitrates in kbps by bitrate index; 0 (free format) and 15 are not accepted. */
    private static final int[] BITRATES_MPEG1 =
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
    private static final int[] BITRATES_MPEG2 =
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};
    /** Sample rates by version bits (0 MPEG-2.5, 1 reserved, 2 MPEG-2, 3 MPEG-1) and index. */
    private static final int[][] SAMPLE_RATES = {
            {11025, 12000, 8000}, null, {22050, 24000, 16000}, {44100, 48000, 32000}};
    private static final int VERSION_MPEG1 = 3;
    /** Sync, version, layer and sample rate: the header bits every frame of a stream shares. */
    private static final int STREAM_MASK = 0xFFFE0C00;
    /** How far past the tags create() looks for the first frame. */
    private static final int FIRST_FRAME_SEARCH = 64 * 1024;

    private final File mFile;
    private final int mHeader;
    private final int mSampleRate;
    private final int mSamplesPerFrame;

    private int mNumFrames;
    private int[] mFrameOffsets = new int[0];
    private int[] mFrameLens = new int[0];
    private int[] mFrameGains = new int[0];

    private Mp3Parse(File file, int header) {
        mFile = file;
        mHeader = header;
        int version = (header >>> 19) & 3;
        mSampleRate = SAMPLE_RATES[version][(header >>> 10) & 3];
        mSamplesPerFrame = version == VERSION_MPEG1 ? 1152 : 576;
    }

    /**
     * Looks only for the first frame, so it is cheap; readFile() does the full scan. Returns null
     * when the file can't be read or holds no Layer III stream.
     */
    public static Mp3Parse create(String path) {
        File file = new File(path);
        try {
            ByteBuffer buf = map(file);
            int end = audioEnd(buf);
            int start = skipId3v2(buf, end);
            int first = findFrame(buf, start, Math.min(end, start + FIRST_FRAME_SEARCH), end, 0);
            if (first < 0) {
                FLog.d(TAG, "no mp3 frame in " + path);
                return null;
            }
            return new Mp3Parse(file, buf.getInt(first));
        } catch (IOException e) {
            FLog.d(TAG, "can't read " + path + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Walks all frames. Bytes that are no frame of this stream (junk, other tags) are skipped
     * until the next pair of matching frame headers; a frame cut off by the end of the file is
     * dropped.
     */
    public void readFile() throws IOException {
        ByteBuffer buf = map(mFile);
        int end = audioEnd(buf);
        int count = 0;
        int[] offsets = new int[1024];
        int[] lens = new int[1024];
        int[] gains = new int[1024];
        int pos = findFrame(buf, skipId3v2(buf, end), end, end, mHeader);
        boolean first = true;
        while (pos >= 0 && pos + 4 <= end) {
            int header = buf.getInt(pos);
            int len = frameLength(header);
            if (len < 0 || (header & STREAM_MASK) != (mHeader & STREAM_MASK) || pos + len > end) {
                pos = findFrame(buf, pos + 1, end, end, mHeader);
                continue;
            }
            if (!(first && isInfoFrame(buf, pos, header, len))) {
                if (count == offsets.length) {
                    offsets = Arrays.copyOf(offsets, count * 2);
                    lens = Arrays.copyOf(lens, count * 2);
                    gains = Arrays.copyOf(gains, count * 2);
                }
                offsets[count] = pos;
                lens[count] = len;
                gains[count] = globalGain(buf, pos, header);
                count++;
            }
            first = false;
            pos += len;
        }
        mFrameOffsets = Arrays.copyOf(offsets, count);
        mFrameLens = Arrays.copyOf(lens, count);
        mFrameGains = Arrays.copyOf(gains, count);
        mNumFrames = count;
        FLog.d(TAG, "readFile " + mFile + ": " + count + " frames, " + getDuration() + " ms");
    }

    /** The length of the frames read by readFile(), in ms; 0 before. */
    public int getDuration() {
        return (int) ((long) mNumFrames * mSamplesPerFrame * 1000 / mSampleRate);
    }

    public int getNumFrames() {
        return mNumFrames;
    }

    public int[] getFrameGains() {
        return mFrameGains;
    }

    int[] getFrameOffsets() {
        return mFrameOffsets;
    }

    int[] getFrameLens() {
        return mFrameLens;
    }

    int getSampleRate() {
        return mSampleRate;
    }

    int getSamplesPerFrame() {
        return mSamplesPerFrame;
    }

    private static ByteBuffer map(File file) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r");
             FileChannel channel = raf.getChannel()) {
            return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
        }
    }

    /** The end of the audio data: the file's end, less a 128-byte ID3v1 tag if there is one. */
    private static int audioEnd(ByteBuffer buf) {
        int end = buf.limit();
        if (end >= 128 && buf.get(end - 128) == 'T' && buf.get(end - 127) == 'A'
                && buf.get(end - 126) == 'G') {
            end -= 128;
        }
        return end;
    }

    /** Skips the ID3v2 tags at the start: a 10-byte header, a sync-safe size, maybe a footer. */
    private static int skipId3v2(ByteBuffer buf, int end) {
        int pos = 0;
        while (pos + 10 <= end && buf.get(pos) == 'I' && buf.get(pos + 1) == 'D'
                && buf.get(pos + 2) == '3') {
            int size = 0;
            for (int i = 6; i < 10; i++) {
                size = (size << 7) | (buf.get(pos + i) & 0x7F);
            }
            boolean footer = (buf.get(pos + 5) & 0x10) != 0;
            pos += 10 + size + (footer ? 10 : 0);
        }
        return pos;
    }

    /**
     * The first offset in from..limit-1 holding a frame header (of the same stream as reference,
     * unless reference is 0) that is followed by another matching header or by the end; -1 if
     * there is none.
     */
    private static int findFrame(ByteBuffer buf, int from, int limit, int end, int reference) {
        for (int pos = from; pos < limit && pos + 4 <= end; pos++) {
            if ((buf.get(pos) & 0xFF) != 0xFF) {
                continue;
            }
            int header = buf.getInt(pos);
            int len = frameLength(header);
            if (len < 0 || (reference != 0
                    && (header & STREAM_MASK) != (reference & STREAM_MASK))) {
                continue;
            }
            int next = pos + len;
            if (next == end || (next + 4 <= end && frameLength(buf.getInt(next)) > 0
                    && (buf.getInt(next) & STREAM_MASK) == (header & STREAM_MASK))) {
                return pos;
            }
        }
        return -1;
    }

    /** The frame's length in bytes, or -1 when header is no valid Layer III header. */
    private static int frameLength(int header) {
        int version = (header >>> 19) & 3;
        int layer = (header >>> 17) & 3;
        int bitrateIndex = (header >>> 12) & 0xF;
        int sampleRateIndex = (header >>> 10) & 3;
        if ((header >>> 21) != 0x7FF || version == 1 || layer != 1 || bitrateIndex == 0
                || bitrateIndex == 15 || sampleRateIndex == 3 || (header & 3) == 2) {
            return -1;
        }
        int sampleRate = SAMPLE_RATES[version][sampleRateIndex];
        int padding = (header >>> 9) & 1;
        if (version == VERSION_MPEG1) {
            return 144000 * BITRATES_MPEG1[bitrateIndex] / sampleRate + padding;
        }
        return 72000 * BITRATES_MPEG2[bitrateIndex] / sampleRate + padding;
    }

    private static boolean isMono(int header) {
        return ((header >>> 6) & 3) == 3;
    }

    /** Where the side information starts: after the header and its CRC, if any. */
    private static int sideInfoOffset(int header) {
        return ((header >>> 16) & 1) == 0 ? 6 : 4;
    }

    /**
     * A Xing/Info tag right after the side information, or a VBRI tag 32 bytes after the header,
     * marks a frame that only describes the stream.
     */
    private static boolean isInfoFrame(ByteBuffer buf, int pos, int header, int len) {
        boolean mpeg1 = ((header >>> 19) & 3) == VERSION_MPEG1;
        int sideInfoLen = mpeg1 ? (isMono(header) ? 17 : 32) : (isMono(header) ? 9 : 17);
        int xing = sideInfoOffset(header) + sideInfoLen;
        return (xing + 4 <= len && (hasTag(buf, pos + xing, "Xing") || hasTag(buf, pos + xing, "Info")))
                || (36 + 4 <= len && hasTag(buf, pos + 36, "VBRI"));
    }

    private static boolean hasTag(ByteBuffer buf, int pos, String tag) {
        for (int i = 0; i < tag.length(); i++) {
            if (buf.get(pos + i) != tag.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The mean global_gain of the frame's granules and channels, read from the side information:
     * MPEG-1 has 2 granules of 59 bits per channel after main_data_begin (9 bits), the private
     * bits and scfsi; MPEG-2/2.5 one granule of 63 bits after main_data_begin (8 bits) and the
     * private bits. global_gain sits 21 bits into each granule.
     */
    private static int globalGain(ByteBuffer buf, int pos, int header) {
        boolean mpeg1 = ((header >>> 19) & 3) == VERSION_MPEG1;
        int channels = isMono(header) ? 1 : 2;
        int granules = mpeg1 ? 2 : 1;
        int bit = mpeg1 ? 9 + (channels == 1 ? 5 : 3) + 4 * channels : 8 + channels;
        int granuleBits = mpeg1 ? 59 : 63;
        int base = pos + sideInfoOffset(header);
        int sum = 0;
        for (int i = 0; i < granules * channels; i++) {
            sum += readBits(buf, base, bit + 21, 8);
            bit += granuleBits;
        }
        return sum / (granules * channels);
    }

    private static int readBits(ByteBuffer buf, int base, int bit, int count) {
        int value = 0;
        for (int i = bit; i < bit + count; i++) {
            value = (value << 1) | ((buf.get(base + i / 8) >>> (7 - i % 8)) & 1);
        }
        return value;
    }
}
