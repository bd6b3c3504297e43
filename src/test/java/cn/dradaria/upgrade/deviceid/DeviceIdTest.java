/*
 * Checks that migrating an old ID from a SharedPreferences file into the file cache leaves the old
 * entry in place when the cache file cannot be written.
 */
package cn.dradaria.upgrade.deviceid;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {

    @Test
    public void migrateKeepsTheSourceWhenTheCacheCannotBeWritten() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences old = context.getSharedPreferences("old_ids", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the value is stored before the migration reads it.
        old.edit().putString("old_grndid", "1234abcd").commit();
        // a folder where the cache file should be: the write fails
        new File(context.getFilesDir(), "device_ids_cache").mkdirs();

        DeviceId deviceId = new DeviceId(null, DeviceId.POLICY_CACHE_USE_FILE);
        deviceId.migrateOldGRNDID(context, "old_ids", "old_grndid", false, false);

        // Had the migration removed the source entry despite the failed write, this read would
        // return null.
        assertEquals("1234abcd", old.getString("old_grndid", null));
    }
}
