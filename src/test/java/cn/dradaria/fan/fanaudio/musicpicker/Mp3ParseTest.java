/*
 * Checks Mp3Parse against real encoded files from the test resources: frame counts, offsets,
 * lengths, durations and per-frame gains. It also checks that ID3 tags are skipped and that files
 * holding no MP3 frames are refused. read() is shared with the other picker tests and fails at
 * once if create returns null, before readFile is called.
 */
package cn.dradaria.fan.fanaudio.musicpicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The test files are real LAME encodes: mpeg1_cbr.mp3 (MPEG-1, 32 kHz mono, 32 kbps, 1.5 s),
 * mpeg2_cbr.mp3 (MPEG-2, 16 kHz mono, 8 kbps, 7 s of a tone that is quiet for 3.5 s and then
 * loud) and mpeg2_vbr.mp3 (MPEG-2 VBR, 2 s of silence and noise, a Xing frame first).
 */
@RunWith(RobolectricTestRunner.class)
public class Mp3ParseTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Resolves a file that sits next to this class on the test classpath.
     */
    static File resource(String name) {
        return new File(Mp3ParseTest.class.getResource(name).getPath());
    }

    /**
     * create gives null for a file it cannot parse; the file name is reported in that case, and
     * readFile then fills the frame tables.
     */
    static Mp3Parse read(File file) throws IOException {
        Mp3Parse parse = Mp3Parse.create(file.getPath());
        assertNotNull(file.getName(), parse);
        parse.readFile();
        return parse;
    }

    @Test
    public void readsMpeg1Frames() throws IOException {
        Mp3Parse parse = read(resource("mpeg1_cbr.mp3"));
        // 6192 bytes of 144-byte frames, 1152 samples each at 32 kHz
        assertEquals(43, parse.getNumFrames());
        // Frame 1 starts right after the first 144-byte frame, so nothing comes before frame 0.
        assertEquals(144, parse.getFrameOffsets()[1]);
        // 43 frames × 1152 samples / 32000 Hz = 1.548 s, reported in milliseconds.
        assertEquals(1548, parse.getDuration());
    }

    @Test
    public void readsMpeg2FramesAndTheirGains() throws IOException {
        Mp3Parse parse = read(resource("mpeg2_cbr.mp3"));
        // 7092 bytes of 36-byte frames, 576 samples each at 16 kHz
        assertEquals(197, parse.getNumFrames());
        // 197 frames × 576 samples / 16000 Hz = 7.092 s.
        assertEquals(7092, parse.getDuration());
        int[] gains = parse.getFrameGains();
        // The tone turns loud after 3.5 s, about frame 97 at 36 ms a frame, so frames 20 to 79 are
        // all quiet and 120 to 189 all loud; the loud stretch must average more than 5 above the
        // quiet one.
        assertTrue(Arrays.toString(gains), mean(gains, 20, 80) + 5 < mean(gains, 120, 190));
    }

    @Test
    public void skipsId3v2AndId3v1Tags() throws IOException {
        File plainFile = resource("mpeg2_cbr.mp3");
        byte[] audio = Files.readAllBytes(plainFile.toPath());
        // both tags hold copies of real frames that must not be read as audio
        byte[] frames = Arrays.copyOfRange(audio, 0, 108);
        ByteArrayOutputStream tagged = new ByteArrayOutputStream();
        // The last four header bytes are sync-safe with 7 bits each, so 0,0,1,0 gives 1 << 7 = 128
        // bytes of tag after the 10-byte header.
        tagged.write(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 1, 0}); // size 128, sync-safe
        tagged.write(frames);
        // Pads the tag body to exactly 128 bytes.
        tagged.write(new byte[128 - frames.length]);
        tagged.write(audio);
        // An ID3v1 tag is 128 bytes: "TAG" plus 125 more.
        tagged.write(new byte[] {'T', 'A', 'G'});
        tagged.write(frames);
        tagged.write(new byte[125 - frames.length]);
        File taggedFile = tmp.newFile("tagged.mp3");
        Files.write(taggedFile.toPath(), tagged.toByteArray());

        Mp3Parse plain = read(plainFile);
        Mp3Parse parse = read(taggedFile);
        assertEquals(plain.getNumFrames(), parse.getNumFrames());
        // A 10-byte header plus a 128-byte body puts the first audio frame at 138.
        assertEquals(138, parse.getFrameOffsets()[0]);
        assertArrayEquals(plain.getFrameGains(), parse.getFrameGains());
    }

    @Test
    public void readsVbrFramesOfChangingLength() throws IOException {
        Mp3Parse parse = read(resource("mpeg2_vbr.mp3"));
        int[] lens = parse.getFrameLens();
        int[] offsets = parse.getFrameOffsets();
        // At least three distinct frame lengths.
        assertTrue(Arrays.toString(lens), Arrays.stream(lens).distinct().count() > 2);
        // the Xing frame before the first audio frame is skipped, the rest follow one another
        assertTrue(offsets[0] > 0);
        for (int i = 1; i < offsets.length; i++) {
            assertEquals(offsets[i - 1] + lens[i - 1], offsets[i]);
        }
        // The last frame ends exactly at the end of the file, so no trailing data was counted or
        // dropped.
        assertEquals(resource("mpeg2_vbr.mp3").length(), offsets[offsets.length - 1] + lens[lens.length - 1]);
        // Allows 100 ms either way around 2.1 s.
        assertTrue(String.valueOf(parse.getDuration()), Math.abs(parse.getDuration() - 2100) < 100);
    }

    @Test
    public void noMp3GivesNull() throws IOException {
        File text = tmp.newFile("song.mp3");
        Files.write(text.toPath(), "not an mp3 at all, just text".getBytes());
        File wav = tmp.newFile("song.wav");
        ByteArrayOutputStream riff = new ByteArrayOutputStream();
        riff.write("RIFF\0\0\0\0WAVEfmt ".getBytes("US-ASCII"));
        riff.write(new byte[20000]);
        Files.write(wav.toPath(), riff.toByteArray());
        File tagOnly = tmp.newFile("tag.mp3");
        Files.write(tagOnly.toPath(), new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});

        // Each of these gives null from create: a text file, a WAV header followed by 20000 zero
        // bytes, an ID3 header of size 0 with nothing after it, and a path that does not exist.
        assertNull(Mp3Parse.create(text.getPath()));
        assertNull(Mp3Parse.create(wav.getPath()));
        assertNull(Mp3Parse.create(tagOnly.getPath()));
        assertNull(Mp3Parse.create(new File(tmp.getRoot(), "missing.mp3").getPath()));
    }

    private static double mean(int[] values, int from, int to) {
        // Mean over positions from to to-1.
        return Arrays.stream(values, from, to).average().getAsDouble();
    }
}
