/*
 * Covers MD5Util.getFileMD5, which returns a lowercase hex digest or null for a missing file, and
 * CommonUtils.isNewVersionApkExist, which accepts a downloaded APK only when its digest matches
 * the request's check_sum_new and otherwise deletes the file.
 */
package cn.dradaria.upgrade.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.dradaria.upgrade.http.DownloadRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The MD5 check that names and verifies a downloaded APK.
 */
@RunWith(RobolectricTestRunner.class)
public class MD5UtilTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void fileMd5IsLowercaseHexOrNullWhenMissing() throws Exception {
        File file = dir.newFile("abc");
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.US_ASCII));

        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.getFileMD5(file.getPath()));
        assertNull(MD5Util.getFileMD5(new File(dir.getRoot(), "missing").getPath()));
    }

    @Test
    public void downloadedApkCountsOnlyWhenItsMd5MatchesAndAMismatchIsDeleted() throws Exception {
        DownloadRequest request = new DownloadRequest();
        request.setDownLoadPath(dir.getRoot().getPath());
        // The expected sum is written in uppercase while getFileMD5 returns lowercase, so the
        // match below only passes if the comparison ignores case.
        request.setCheckSumNew("900150983CD24FB0D6963F7D28E17F72");
        // The file is placed where the request would save it: under the download path, with the
        // name from getSaveFileName().
        File apk = new File(dir.getRoot(), request.getSaveFileName());

        Files.write(apk.toPath(), "abc".getBytes(StandardCharsets.US_ASCII));
        assertTrue(CommonUtils.getInstance().isNewVersionApkExist(request));

        // Changing one byte changes the digest, so the same file no longer counts and must be
        // deleted.
        Files.write(apk.toPath(), "abd".getBytes(StandardCharsets.US_ASCII));
        assertFalse(CommonUtils.getInstance().isNewVersionApkExist(request));
        assertFalse(apk.exists());
    }
}
