/*
 * Runs the self-update flow against the local update server held by UpgradeRig and prints each
 * step. It checks for a newer version, then downloads and installs the full APK. It then registers
 * the installed version on the server and runs a second cycle, installs that result, and checks
 * once against a busy server. The private upgrade helper drives one check, download and install
 * cycle, reading the VersionData the rig kept from the check just made and download callbacks the
 * rig records as strings such as "complete <path>". The try/finally stops the rig even when an
 * assertion fails.
 */
package cn.dradaria.upgrade.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.dradaria.upgrade.UpgradeRig;
import cn.dradaria.upgrade.api.NubiaUpgradeManager;
import cn.dradaria.upgrade.model.VersionData;
import cn.dradaria.upgrade.util.MD5Util;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The self-update SDK end to end (not a test; README: mvn test -Dtest=UpgradeExample): an old and
 * a new APK, the update server stand-in on 127.0.0.1, then check, download and install of the
 * full APK, the same with a bsdiff patch, the new version running, and a busy server.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeExample {
    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards; the rig is built on
     * its root.
     */
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void checkDownloadInstall() throws Exception {
        UpgradeRig rig = new UpgradeRig(dir.getRoot());
        try {
            System.out.println("update server: " + System.getProperty("upgrade.server"));
            System.out.println("installed: version 1 " + rig.oldApk + " md5 " + MD5Util.getFileMD5(rig.oldApk.getPath()));
            System.out.println("server holds: version 2 " + rig.newApk + " md5 " + MD5Util.getFileMD5(rig.newApk.getPath()));

            System.out.println("\n== full APK");
            File full = upgrade(rig);

            System.out.println("\n== patch (the server also holds the installed version 1)");
            // Registers the installed version 1 with the server so the second cycle can be served
            // as a patch rather than the full APK.
            rig.server.addApk(rig.uniqueKey(), rig.packageName, 1, "1.0", rig.oldApk);
            // Deleting the first download means the second cycle has to fetch and rebuild the file
            // instead of finding it already in place.
            full.delete();
            File patched = upgrade(rig);

            System.out.println("\n== the installer put version 2 in place");
            rig.installApk(patched, 2, "2.0");
            System.out.println("check: " + rig.getVersion());
            // Waits until the server has received a report with upgrade_status 8, which the final
            // printout labels installed.
            rig.waitFor(() -> rig.server.getReports().stream().anyMatch(r -> r.optInt("upgrade_status") == 8));

            System.out.println("\n== the server is busy");
            rig.server.setBusy(true);
            System.out.println("check: " + rig.getVersion());
            // The busy flag is cleared right after that single check.
            rig.server.setBusy(false);

            System.out.println("\n== reports the server saw (upgrade_status 1 failure, 2 downloaded, 8 installed)");
            for (JSONObject report : rig.server.getReports()) {
                System.out.println("report: upgrade_status " + report.get("upgrade_status")
                        + ", version " + report.get("from_version_code") + " -> " + report.get("version_code"));
            }
        } finally {
            rig.stop();
        }
    }

    /** check, download, install; returns the downloaded APK */
    private static File upgrade(UpgradeRig rig) {
        NubiaUpgradeManager manager = rig.manager();
        System.out.println("check: " + rig.getVersion());
        VersionData version = rig.lastVersion;
        System.out.println("  " + version);
        System.out.println("  apk_url " + version.getApkUrl() + ", check_sum_new " + version.getCheckSumNew()
                + ", check_sum_patch " + version.getCheckSumPatch() + ", file_size " + version.getFileSize());

        // Marks where this cycle's events begin, so the waits, the printout and the complete
        // lookup ignore events from an earlier cycle.
        int from = rig.events.size();
        manager.startDownload(rig.app, version);
        System.out.println("download: started");
        // Waits for either outcome; waiting only for complete would hang on a failed download,
        // while this way the assertion below reports the failure with the full event list.
        rig.waitFor(() -> rig.eventAfter(from, "complete") != null || rig.eventAfter(from, "error") != null);
        // A second wait for the rig to go idle lets trailing work of the download finish before
        // the file is read.
        rig.waitFor(rig::idle);
        System.out.println("  events: " + rig.events.subList(from, rig.events.size()));
        String complete = rig.eventAfter(from, "complete");
        assertNotNull("download failed: " + rig.events, complete);
        // The event reads "complete <path>", so dropping that prefix leaves the downloaded file's
        // path.
        String path = complete.substring("complete ".length());
        System.out.println("  file " + path + " md5 " + MD5Util.getFileMD5(path) + ", isApkExist " + manager.isApkExist(version));
        // In both cycles the file on disk must carry the full new APK's MD5, check_sum_new,
        // whether it was downloaded whole or rebuilt from the patch.
        assertEquals(version.getCheckSumNew(), MD5Util.getFileMD5(path));

        manager.install(rig.app, version);
        // A one-element array lets the lambda store the started Intent, since a captured local
        // must be effectively final.
        Intent[] installer = new Intent[1];
        // getNextStartedActivity returns null until install has started the installer activity, so
        // the wait ends once that Intent appears.
        rig.waitFor(() -> (installer[0] = shadowOf(rig.app).getNextStartedActivity()) != null);
        rig.waitFor(rig::idle);
        System.out.println("install: " + installer[0].getAction() + " " + installer[0].getData()
                + " type " + installer[0].getType() + " grant read " + ((installer[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0));
        return new File(path);
    }
}
