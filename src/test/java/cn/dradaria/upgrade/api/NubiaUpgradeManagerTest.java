/*
 * Exercises the upgrade manager's version check, download, patch, install and pause against the
 * UpgradeRig's local update server, while the rig runs the scheduled jobs and services. setUp
 * builds a new rig in a temporary folder, which installs the old APK as version 1 and offers the
 * new one as version 2; tearDown stops its server. Tests read results from the rig's event
 * strings. download and downloadError start a download and wait for a complete or error event
 * after those already recorded. report waits until the server has the wanted status report.
 * Downloaded files sit under the app cache's Upgrade folder, named by the new APK's MD5.
 */
package cn.dradaria.upgrade.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import cn.dradaria.upgrade.UpgradeRig;
import cn.dradaria.upgrade.http.IDownLoadListener;
import cn.dradaria.upgrade.model.VersionData;
import cn.dradaria.upgrade.util.MD5Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SDK's public jobs against the update server stand-in, the scheduled work driven as the
 * system drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class NubiaUpgradeManagerTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    private UpgradeRig rig;
    /**
     * Comes from rig.manager(), which adds rig.downloadListener, so download callbacks land in
     * rig.events.
     */
    private NubiaUpgradeManager manager;

    @Before
    public void setUp() throws IOException {
        rig = new UpgradeRig(dir.getRoot());
        manager = rig.manager();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void getVersionReportsNewVersionToOlderAndNoVersionToNewest() {
        // Installed version 1 against offered version 2 gives a full download. The checksum is the
        // new APK's MD5 and the size is its whole length. There is no patch checksum while the
        // server holds no version 1 APK.
        assertEquals("newVersion 2", rig.getVersion());
        assertEquals(MD5Util.getFileMD5(rig.newApk.getPath()), rig.lastVersion.getCheckSumNew());
        assertEquals("1", rig.lastVersion.getFromVersionCode());
        assertEquals(rig.newApk.length(), rig.lastVersion.getFileSize());
        assertNull(rig.lastVersion.getCheckSumPatch());

        // Once version 2 is installed, the same query answers noVersion.
        rig.installApk(rig.newApk, 2, "2.0");
        assertEquals("noVersion", rig.getVersion());
    }

    @Test
    public void getVersionErrorsReachOnError() {
        // A busy server surfaces as error 2006; busy is turned off again before the next case.
        rig.server.setBusy(true);
        assertEquals("versionError 2006", rig.getVersion());
        rig.server.setBusy(false);

        // the server holds another secret for this app key: nothing decrypts
        rig.server.addApp(UpgradeRig.APP_KEY, "another-secret");
        assertEquals("versionError 1001", rig.getVersion());
    }

    @Test
    public void startDownloadWritesFileNamedByMd5AndReports() throws Exception {
        rig.getVersion();
        VersionData version = rig.lastVersion;
        // Nothing is downloaded yet, so isApkExist is false here and true after the download.
        assertFalse(manager.isApkExist(version));

        String path = download(version);

        // The finished file has no extension: its name is the MD5 itself, inside an Upgrade
        // folder.
        assertTrue(path.endsWith("/Upgrade/" + version.getCheckSumNew()));
        assertEquals(version.getCheckSumNew(), MD5Util.getFileMD5(path));
        assertTrue(rig.events.contains("progress 100"));
        assertTrue(manager.isApkExist(version));
        // The first report after a finished download carries status 2 and the new version code.
        assertEquals(2, report(0).getInt("upgrade_status"));
        assertEquals(2, report(0).getInt("version_code"));
    }

    @Test
    public void startDownloadResumesFromTempWithRange() throws Exception {
        rig.getVersion();
        VersionData version = rig.lastVersion;
        // Seeding a .temp file with the first 100000 bytes makes the download resume. It must send
        // exactly one file request, ending in a Range header from byte 100000.
        File folder = new File(rig.app.getCacheDir(), "Upgrade");
        folder.mkdirs();
        byte[] all = Files.readAllBytes(rig.newApk.toPath());
        Files.write(new File(folder, version.getCheckSumNew() + ".temp").toPath(),
                Arrays.copyOf(all, 100000));

        String path = download(version);

        assertEquals(version.getCheckSumNew(), MD5Util.getFileMD5(path));
        List<String> requests = rig.server.getFileRequests();
        assertEquals(1, requests.size());
        assertTrue(requests.get(0), requests.get(0).endsWith("Range:bytes=100000-"));
    }

    @Test
    public void patchRebuildsNewApkFromInstalledOne() throws Exception {
        // Registering the old APK as version 1 lets the server offer a patch, so the version
        // carries a patch checksum and a size below the full APK.
        rig.server.addApk(rig.uniqueKey(), rig.packageName, 1, "1.0", rig.oldApk);
        rig.getVersion();
        VersionData version = rig.lastVersion;
        assertNotNull(version.getCheckSumPatch());
        assertTrue(version.getFileSize() < rig.newApk.length());

        String path = download(version);

        // Applying the patch to the installed old APK must rebuild the new APK byte for byte, and
        // the intermediate .patch file must not be left behind.
        assertEquals(MD5Util.getFileMD5(rig.newApk.getPath()), MD5Util.getFileMD5(path));
        assertFalse(new File(path + ".patch").exists());
    }

    @Test
    public void foregroundRunModeDownloadsInUpgradeServiceWithItsNotifications() {
        // Foreground run mode with notifications on: the download runs in UpgradeService, and both
        // its foreground notification and the progress notification are posted.
        manager.setConfiguration(new NubiaUpdateConfiguration.Builder()
                .setDownloadRunMode(new RunMode.ForegroundRunMode(android.R.drawable.stat_sys_download, "Fan update"))
                .setShowNotification(true)
                .setIconId(android.R.drawable.stat_sys_download)
                .setNotificationTitle("Cooling fan")
                .setNotificationContent("downloading")
                .build());
        rig.getVersion();

        String path = download(rig.lastVersion);
        // Runs notification posts still queued on the main looper.
        ShadowLooper.idleMainLooper();

        assertEquals(rig.lastVersion.getCheckSumNew(), MD5Util.getFileMD5(path));
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf(rig.app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            titles.add(n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT));
        }
        assertTrue(titles.toString(), titles.contains("Fan update: null"));
        // 0.27/0.27M follows from the new APK's size: 256 KB + 16 KB = 278528 bytes, and 278528 /
        // 1048576 is about 0.266, shown rounded as 0.27. The foreground notification has no text,
        // hence the null.
        assertTrue(titles.toString(), titles.contains("Cooling fan: downloading(0.27/0.27M)"));
    }

    @Test
    public void wrongMd5GivesError1005AndFailureReport() throws Exception {
        rig.getVersion();
        VersionData version = rig.lastVersion;
        // With the expected checksum replaced, the MD5 check fails after the download. The result
        // is error 1005, no file kept under that name and a status 1 report.
        version.setCheckSumNew("0123456789abcdef0123456789abcdef");

        assertEquals("error 1005", downloadError(version));
        assertFalse(new File(rig.app.getCacheDir(), "Upgrade/" + version.getCheckSumNew()).exists());
        assertEquals(1, report(0).getInt("upgrade_status"));
    }

    @Test
    public void patchOnAnotherInstalledApkGivesError1005() throws Exception {
        rig.server.addApk(rig.uniqueKey(), rig.packageName, 1, "1.0", rig.oldApk);
        rig.getVersion();
        VersionData version = rig.lastVersion;
        // A copy cut to its first 1000 bytes, installed as version 1, is not the APK the patch was
        // made from, so the download ends with 1005 and no finished file.
        File other = dir.newFile("other.apk");
        Files.write(other.toPath(), Arrays.copyOf(Files.readAllBytes(rig.oldApk.toPath()), 1000));
        rig.installApk(other, 1, "1.0");

        assertEquals("error 1005", downloadError(version));
        assertFalse(new File(rig.app.getCacheDir(), "Upgrade/" + version.getCheckSumNew()).exists());
    }

    @Test
    public void patchThatCannotBeAppliedGivesError1005() throws Exception {
        rig.server.addApk(rig.uniqueKey(), rig.packageName, 1, "1.0", rig.oldApk);
        rig.getVersion();
        VersionData version = rig.lastVersion;
        // the installed APK is gone, so bspatch has nothing to patch
        rig.installApk(new File(dir.getRoot(), "moved.apk"), 1, "1.0");

        assertEquals("error 1005", downloadError(version));
    }

    @Test
    public void getVersionWithoutMetaDataIsAnError() {
        // With the manifest meta-data gone, the unique key cannot be read and getVersion answers
        // 1001.
        shadowOf(rig.app.getPackageManager()).getInternalMutablePackageInfo(rig.packageName)
                .applicationInfo.metaData = null;

        assertEquals("versionError 1001", rig.getVersion());
    }

    @Test
    public void listenerRemovingItselfOnCompleteLeavesTheOthersNotified() {
        rig.getVersion();
        manager.removeDownloadListener(rig.downloadListener);
        manager.addDownLoadListener(new RemoveOnComplete());
        manager.addDownLoadListener(rig.downloadListener);

        download(rig.lastVersion);
    }

    @Test
    public void installDownloadsFirstThenOpensInstallerWithFileProviderUri() {
        rig.getVersion();
        VersionData version = rig.lastVersion;

        // The first install call only downloads: after the complete event and the rig going idle,
        // no activity has been started.
        int from = rig.events.size();
        manager.install(rig.app, version);
        rig.waitFor(() -> rig.eventAfter(from, "complete") != null);
        rig.waitFor(rig::idle);
        assertNull(shadowOf(rig.app).getNextStartedActivity());

        // The second call finds the file and opens the installer. It uses a FileProvider URI under
        // upgrade_cache named by the MD5, the APK MIME type and a read grant.
        manager.install(rig.app, version);
        Intent[] installer = new Intent[1];
        rig.waitFor(() -> (installer[0] = shadowOf(rig.app).getNextStartedActivity()) != null);

        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("content://cn.dradaria.fan.FileProvider/upgrade_cache/" + version.getCheckSumNew(),
                installer[0].getData().toString());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        assertTrue((installer[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void pauseDownloadStopsTheWorkAndKeepsTheTempFile() {
        rig.getVersion();
        VersionData version = rig.lastVersion;
        // This listener pauses on the first progress callback and holds the download thread inside
        // it until the pause interrupts it.
        manager.addDownLoadListener(new PauseAtFirstProgress());

        int from = rig.events.size();
        manager.startDownload(rig.app, version);
        rig.waitFor(() -> rig.eventAfter(from, "pause") != null);
        // Waiting for idle as well as the pause event makes sure the job has finished before the
        // temp file is checked.
        rig.waitFor(rig::idle);

        File temp = new File(rig.app.getCacheDir(), "Upgrade/" + version.getCheckSumNew() + ".temp");
        // The partial temp file stays, shorter than the full APK, and no complete event follows
        // the pause.
        assertTrue(temp.exists());
        assertTrue(temp.length() < rig.newApk.length());
        assertNull(rig.eventAfter(from, "complete"));
    }

    @Test
    public void newVersionRunningIsReportedInstalled() throws Exception {
        // The first query offers version 2. After version 2 is installed, the next query reports
        // status 8, from version 1 to 2, with the app's unique key.
        rig.getVersion();
        rig.installApk(rig.newApk, 2, "2.0");

        rig.getVersion();

        JSONObject report = report(0);
        assertEquals(8, report.getInt("upgrade_status"));
        assertEquals(1, report.getInt("from_version_code"));
        assertEquals(2, report.getInt("version_code"));
        assertEquals(rig.uniqueKey(), report.getString("unique_key"));
    }

    /**
     * An error event also ends the wait, in which case the assert fails and prints all events.
     * Otherwise the method returns the path cut from the "complete " event.
     */
    private String download(VersionData version) {
        int from = rig.events.size();
        manager.startDownload(rig.app, version);
        rig.waitFor(() -> rig.eventAfter(from, "complete") != null || rig.eventAfter(from, "error") != null);
        String complete = rig.eventAfter(from, "complete");
        assertNotNull(rig.events.toString(), complete);
        return complete.substring("complete ".length());
    }

    /**
     * Returns the first error event after the start, or null when the download completed instead.
     */
    private String downloadError(VersionData version) {
        int from = rig.events.size();
        manager.startDownload(rig.app, version);
        rig.waitFor(() -> rig.eventAfter(from, "complete") != null || rig.eventAfter(from, "error") != null);
        return rig.eventAfter(from, "error");
    }

    /**
     * Waits until the server holds more than index reports, then returns the one at index.
     */
    private JSONObject report(int index) {
        rig.waitFor(() -> rig.server.getReports().size() > index);
        return rig.server.getReports().get(index);
    }

    private class RemoveOnComplete implements IDownLoadListener {
        @Override public void onDownloadComplete(String saveFileFullPath) {
            // Removes itself while the manager is still delivering this same onDownloadComplete to
            // its listeners.
            manager.removeDownloadListener(this);
        }

        @Override public void onDownloadError(int errorCode) { }
        @Override public void onStartDownload() { }
        @Override public void onDownloadProgress(int percent) { }
        @Override public void onResumeDownload() { }
        @Override public void onDownloadPause() { }
    }

    /** Pauses at the first progress and holds the download until the pause cancels it. */
    private class PauseAtFirstProgress implements IDownLoadListener {
        /**
         * Set on the first progress call, so any later progress calls return at once.
         */
        private boolean mPaused;

        @Override public void onDownloadProgress(int percent) {
            if (!mPaused) {
                mPaused = true;
                manager.pauseDownload();
                try {
                    // Blocks the download thread inside the callback so it cannot make more
                    // progress. The 10-second bound stops the test from hanging if no interrupt
                    // comes.
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    // the pause cancelled the download
                }
            }
        }

        @Override public void onDownloadError(int errorCode) { }
        @Override public void onStartDownload() { }
        @Override public void onResumeDownload() { }
        @Override public void onDownloadPause() { }
        @Override public void onDownloadComplete(String saveFileFullPath) { }
    }
}
