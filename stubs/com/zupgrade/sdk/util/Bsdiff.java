package com.zupgrade.sdk.util;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Stand-in for the upgrade SDK's native bspatch library (not served anywhere): rebuilds the new
 * APK from the installed one and a BSDIFF40 patch with the pure-Java io.sigpipe:jbsdiff.
 */
public class Bsdiff {

    /**
     * Writes newApk from oldApk and patch; returns 0 on success, -1 (and no newApk) on failure.
     */
    public int applyPatchToOldApk(String oldApk, String newApk, String patch) {
        File out = new File(newApk);
        try (OutputStream os = new FileOutputStream(out)) {
            Patch.patch(Files.readAllBytes(new File(oldApk).toPath()),
                    Files.readAllBytes(new File(patch).toPath()), os);
            return 0;
        } catch (Exception e) {
            out.delete();
            return -1;
        }
    }
}
