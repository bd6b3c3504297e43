/*
 * Checks PickerUtils.cutAudioFile. From a start time in milliseconds, it copies about five seconds
 * of whole MP3 frames into the given file and returns that file. It returns null when the start
 * lies past the end or the source holds no frames. The expected bytes and frames come from
 * Mp3Parse run over the source.
 */
package cn.dradaria.fan.fanaudio.musicpicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PickerUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void cutsTheWholeFramesOfFiveSeconds() throws IOException {
        // mpeg2_cbr.mp3: 197 frames of 36 bytes and 36 ms
        File src = Mp3ParseTest.resource("mpeg2_cbr.mp3");
        File dst = new File(tmp.getRoot(), "cut.mp3");

        // The same File object that was passed in comes back.
        assertSame(dst, PickerUtils.cutAudioFile(src.getPath(), dst, 1000));

        // frames 27 (972..1008 ms) to 166 (5976..6012 ms)
        byte[] audio = Files.readAllBytes(src.toPath());
        // 140 frames of 36 bytes, from byte 972 up to byte 6012.
        assertArrayEquals(Arrays.copyOfRange(audio, 27 * 36, 167 * 36), Files.readAllBytes(dst.toPath()));
        // 140 × 36 ms = 5040 ms, so keeping whole frames lets the cut run a little past five
        // seconds.
        assertEquals(5040, Mp3ParseTest.read(dst).getDuration());
    }

    @Test
    public void cutOfVbrCopiesItsAudioFramesOnly() throws IOException {
        File src = Mp3ParseTest.resource("mpeg2_vbr.mp3");
        Mp3Parse parse = Mp3ParseTest.read(src);
        File dst = new File(tmp.getRoot(), "cut.mp3");

        // shorter than 5 s: all audio frames, without the Xing frame before them
        assertSame(dst, PickerUtils.cutAudioFile(src.getPath(), dst, 0));

        byte[] audio = Files.readAllBytes(src.toPath());
        assertArrayEquals(Arrays.copyOfRange(audio, parse.getFrameOffsets()[0], audio.length),
                Files.readAllBytes(dst.toPath()));
        // The cut parses to the same frame lengths, so no frame was lost or split.
        assertArrayEquals(parse.getFrameLens(), Mp3ParseTest.read(dst).getFrameLens());
    }

    @Test
    public void cutPastTheEndOrOfNoMp3GivesNull() throws IOException {
        File dst = new File(tmp.getRoot(), "cut.mp3");
        File text = tmp.newFile("text.mp3");
        Files.write(text.toPath(), "no frames here".getBytes());

        // 7100 ms lies past the 7092 ms the file lasts.
        assertNull(PickerUtils.cutAudioFile(Mp3ParseTest.resource("mpeg2_cbr.mp3").getPath(), dst, 7100));
        assertNull(PickerUtils.cutAudioFile(text.getPath(), dst, 0));
        // Neither failed cut leaves an output file behind.
        assertFalse(dst.exists());
    }
}
