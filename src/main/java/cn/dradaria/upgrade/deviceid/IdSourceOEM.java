/*
 * Reads device ids from an external content provider found by URI, as one DeviceId.IdSource.
 * isReady only checks that the URI's authority resolves to an installed provider, and obtainIds
 * queries it with a few retries, handing the resulting cursor to the caller.
 */
package cn.dradaria.upgrade.deviceid;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class IdSourceOEM implements DeviceId.IdSource {
    private static final String TAG = "IdSourceOEM";


    @Override
    public boolean isReady(Context context, Uri uri) {
        if (context != null && uri != null) {
            // Flags 0 just resolve the authority; no connection to the provider is made here.
            return context.getPackageManager().resolveContentProvider(uri.getAuthority(), 0) != null;
        }
        return false;
    }


    @Override
    public Cursor obtainIds(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }


        ContentProviderClient provider = null;
        Cursor cursor = null;
        // Up to three attempts, with a 10 ms pause after each of the first two failures; the loop
        // stops as soon as any cursor comes back.
        for (int loop = 0; loop < 3; loop++) {
            try {
                // An unstable client means that if the provider's process dies, the query fails
                // with an exception here instead of killing the calling process.
                provider = context.getContentResolver().acquireUnstableContentProviderClient(uri);
                if (provider != null) {
                    try {
                        cursor = provider.query(uri, null, null, null, null);
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to query for remote ids "+e);
                    }


                    try {
                        // Newer platforms make ContentProviderClient AutoCloseable and use
                        // close(); older ones only offer release().
                        if (provider instanceof AutoCloseable) {
                            provider.close();
                        } else {
                            provider.release();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to get remote ids "+e);
                    }
                    provider = null;
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to get remote ids "+e);
            }


            if (cursor != null) {
                break;
            }
            if (loop < 2){
                try {
                    Thread.sleep(10);
                }catch (Exception e) {}
            }
        }
        // Null when every attempt failed; otherwise the caller owns the cursor and must close it.
        return cursor;
    }
}
