/*
 * Runs AudioHelper's decoding of an MP3 path against a shadowed MediaExtractor that yields three
 * fixed samples, with a pass-through decoder registered through Robolectric's ShadowMediaCodec.
 * Because the decoder copies its input unchanged, the PCM file the helper writes must equal the
 * samples joined in order. The helper's own handler looper is idled directly to run the decode,
 * and then the written temp file and the reported size are checked.
 */
package cn.dradaria.fan.fanaudio.musicpicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioHelperTest.ThreeSamples.class)
public class AudioHelperTest {
    @Test
    public void decodesEachSampleOnceToTheEndAndSizesThePcm() throws Exception {
        // a decoder that hands each sample on as it is
        ShadowMediaCodec.addDecoder("audio/mpeg",
                new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        Context context = RuntimeEnvironment.getApplication();
        AudioHelper helper = AudioHelper.getInstance(context);

        // The path goes to the shadowed setDataSource, which ignores it, so the data comes from
        // ThreeSamples and not from the file.
        helper.setAudioFile(Mp3ParseTest.resource("mpeg2_cbr.mp3").getPath());
        // The decode runs on the looper behind the private mAudioHandler field; idling that looper
        // runs the whole decode before the asserts.
        shadowOf(ReflectionHelpers.<Handler>getField(helper, "mAudioHandler").getLooper()).idle();

        // abc, defg and hij joined together: each sample went through exactly once and decoding
        // stopped at the end of the track.
        assertEquals("abcdefghij", new String(Files.readAllBytes(
                context.getFileStreamPath("temp").toPath()), StandardCharsets.US_ASCII));
        // 2 s of 16-bit mono PCM at 16 kHz
        assertEquals(64000, helper.getSize());
    }

    /**
     * An extractor with one audio track (16 kHz mono, 2 s, no bit rate) of three samples, read as
     * MediaExtractor reads them: at the offset, with the buffer's position and limit around them.
     */
    @Implements(MediaExtractor.class)
    public static class ThreeSamples {
        private static final String[] SAMPLES = {"abc", "defg", "hij"};
        /**
         * Index of the current sample; advance() moves it forward, and reads return -1 once it
         * passes the last sample.
         */
        private int mNext;

        @Implementation
        protected void setDataSource(String path) {
        }

        @Implementation
        protected int getTrackCount() {
            return 1;
        }

        @Implementation
        protected MediaFormat getTrackFormat(int index) {
            MediaFormat format = MediaFormat.createAudioFormat("audio/mpeg", 16000, 1);
            format.setLong(MediaFormat.KEY_DURATION, 2_000_000L);
            return format;
        }

        @Implementation
        protected void selectTrack(int index) {
        }

        @Implementation
        protected long getSampleTime() {
            // Sample times step by 36 ms, giving 0, 36000 and 72000 µs, then -1 at the end.
            return mNext < SAMPLES.length ? mNext * 36_000L : -1;
        }

        @Implementation
        protected int getSampleFlags() {
            return 0;
        }

        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            if (mNext >= SAMPLES.length) {
                return -1;
            }
            byte[] sample = SAMPLES[mNext].getBytes(StandardCharsets.US_ASCII);
            // Places the sample at the offset, then flips the buffer and sets the position back to
            // the offset, so the limit falls right after the sample; for offset 0 and "abc" this
            // leaves position 0 and limit 3.
            buffer.clear().position(offset);
            buffer.put(sample).flip().position(offset);
            return sample.length;
        }

        @Implementation
        protected boolean advance() {
            // Returns false when it steps past the last sample, but the index still moves, so
            // later calls also see the end.
            return ++mNext < SAMPLES.length;
        }
    }
}
