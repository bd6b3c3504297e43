/*
 * Keeps string fields in one of two per-app stores, a named SharedPreferences file or a Properties
 * file in the app's internal files directory, and copies fields between them. The load methods
 * fill a caller-supplied values array that runs parallel to the names array, and the save methods
 * write that pair back. migrateFields chains these calls: it loads source and destination, merges
 * them, saves the destination and then may null out the source. The three settings fields shape
 * how later SharedPreferences calls and file-lock attempts behave, so set them before those calls.
 * obtainFileLock returns an opaque holder that must later be passed to releaseFileLock.
 */
package cn.dradaria.upgrade.deviceid;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileLock;
import java.util.Properties;

public class IdCache {
    private static final String TAG = "IdCache";


    /**
     * When true, saveToSP uses the synchronous commit() and can report a failed write; when false
     * it uses apply(), which returns before the write reaches disk.
     */
    private boolean mSPCommitNow = true;
    private boolean mSPMultiProcess = false;
    /**
     * Total time in milliseconds obtainFileLock keeps retrying; it is divided by the 20 ms retry
     * interval to get the attempt count.
     */
    private long mFlockTimeout = 5000;


    void setSPCommitNow(boolean now) {
        mSPCommitNow = now;
    }


    void enableSPMultiProcess(boolean enable) {
        mSPMultiProcess = enable;
    }


    void setFlockTimeout(long ms) {
        mFlockTimeout = ms;
    }


    // 从应用的SharedPreferences中读取字段
    void loadFromSP(Context context, String spname, String[] names, String[] values) {
        // names and values must be non-empty arrays of equal length, because index i of one pairs
        // with index i of the other; any bad argument returns with values unchanged.
        if (context == null || TextUtils.isEmpty(spname) || names == null || names.length <= 0 ||
                values == null || names.length != values.length) {
            return;
        }


        SharedPreferences prefs = context.getSharedPreferences(spname, mSPMultiProcess ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        if (prefs != null) {
            for (int i = 0; i < names.length; i++) {
                // Empty names leave values[i] unchanged, but a name missing from the prefs
                // overwrites values[i] with null.
                if (!TextUtils.isEmpty(names[i])) {
                    try {
                        values[i] = prefs.getString(names[i], null);
                    }catch (Exception e) {}
                }
            }
        }
    }


    // 写入字段到应用的SharedPreferences中
    boolean saveToSP(Context context, String spname, String[] names, String[] values) {
        if (context == null || TextUtils.isEmpty(spname) || names == null || names.length <= 0 ||
                values == null || names.length != values.length) {
            return false;
        }


        SharedPreferences prefs = context.getSharedPreferences(spname, mSPMultiProcess ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                for (int i = 0; i < names.length; i++) {
                    if (!TextUtils.isEmpty(names[i])) {
                        // A null value is passed through as is; SharedPreferences treats putString
                        // with null like removing the key, and migrateFields relies on this to
                        // clear source fields.
                        editor.putString(names[i], values[i]);
                    }
                }


                if (mSPCommitNow) {
                    if (!editor.commit()) {
                        Log.e(TAG, "Failed to commit prefs");
                        return false;
                    }
                }else {
                    editor.apply();
                }
            }
        }
        return true;
    }


    // 从应用的内部存储Files目录的文件中读取字段
    void loadFromFile(Context context, String filename, String[] names, String[] values) {
        if (context == null || TextUtils.isEmpty(filename) || names == null || names.length <= 0 ||
                values == null || names.length != values.length) {
            return;
        }


        FileInputStream fis = null;
        try {
            // A missing or unreadable file ends up in the empty catch below, so values keep
            // whatever the caller put in them.
            fis = context.openFileInput(filename);
            Properties props = new Properties();
            props.load(fis);
            for (int i = 0; i < names.length; i++) {
                if (!TextUtils.isEmpty(names[i])) {
                    try {
                        values[i] = props.getProperty(names[i]);
                    } catch (Exception e) {}
                }
            }
        }catch (Exception e) {
        } finally {
            closeSafely(fis);
        }
    }


    // 写入字段到应用的内部存储Files目录的文件中
    boolean saveToFile(Context context, String filename, String[] names, String[] values) {
        if (context == null || TextUtils.isEmpty(filename) || names == null || names.length <= 0 ||
                values == null || names.length != values.length) {
            return false;
        }


        // The existing file is loaded first so that keys not named in this call survive the
        // rewrite; if it is missing, props starts empty and the save still goes ahead.
        FileInputStream fis = null;
        Properties props = new Properties();
        try {
            fis = context.openFileInput(filename);
            props.load(fis);
        }catch (Exception e) {
        } finally {
            closeSafely(fis);
        }


        for (int i = 0; i < names.length; i++) {
            if (!TextUtils.isEmpty(names[i])) {
                try {
                    String val = values[i];
                    if (val != null) {
                        props.setProperty(names[i], val);
                    }else {
                        // Nulls delete the key, because Properties cannot hold null values.
                        props.remove(names[i]);
                    }
                } catch (Exception e) {}
            }
        }


        FileOutputStream fos = null;
        try{
            // MODE_PRIVATE replaces the whole file, which is why every existing property was
            // loaded into props first.
            fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            props.store(fos, null);
        }catch (Exception e) {
            Log.e(TAG, "Failed to save to file "+e);
            return false;
        } finally {
            closeSafely(fos);
        }
        return true;
    }


    // 迁移字段
    String migrateFields(Context context, String srcstorage, String[] srcnames, boolean srcsavetofile,
                                String dststorage, String[] dstnames, boolean dstsavetofile, boolean cleansrc) {
        // srcnames and dstnames are paired by index, so srcnames[i] is copied into dstnames[i];
        // the two stores may also be of different kinds, one file and one SharedPreferences.
        if (context == null || TextUtils.isEmpty(srcstorage) || srcnames == null || srcnames.length <= 0 ||
                TextUtils.isEmpty(dststorage) || dstnames == null || srcnames.length != dstnames.length) {
            return null;
        }


        String srcval = null;
        String[] srcvals = new String[srcnames.length];
        String[] dstvals = new String[dstnames.length];


        if (srcsavetofile) {
            loadFromFile(context, srcstorage, srcnames, srcvals);
        }else {
            loadFromSP(context, srcstorage, srcnames, srcvals);
        }


        if (dstsavetofile) {
            loadFromFile(context, dststorage, dstnames, dstvals);
        }else {
            loadFromSP(context, dststorage, dstnames, dstvals);
        }


        // Only non-empty source values replace destination values, so a destination field with no
        // source value keeps what it had. For example, with source values {null, "abc"} and
        // destination values {"x", "y"}, the destination becomes {"x", "abc"}.
        for (int i = 0; i < srcvals.length; i++) {
            if (!TextUtils.isEmpty(srcvals[i])) {
                srcval = srcvals[i];
                dstvals[i] = srcval;
            }
            // Every source slot ends up null, so the clean-up save below removes each named source
            // field.
            srcvals[i] = null;
        }


        boolean saved;
        if (dstsavetofile) {
            saved = saveToFile(context, dststorage, dstnames, dstvals);
        }else {
            saved = saveToSP(context, dststorage, dstnames, dstvals);
        }


        // The source is cleared only after the destination save succeeded. If apply() is in use,
        // the destination write may still be pending at this point.
        if (cleansrc && saved) {
            if (srcsavetofile) {
                saveToFile(context, srcstorage, srcnames, srcvals);
            }else {
                saveToSP(context, srcstorage, srcnames, srcvals);
            }
        }
        // Returns the last non-empty source value in name order, or null if the source held none,
        // even when the save failed.
        return srcval;
    }


    // 从Cursor中读取字段
    boolean loadFromCursor(Cursor cursor, String[] names, String[] values, boolean close) {
        boolean valid = false;
        if (cursor != null && names != null && names.length > 0 &&
                values != null && names.length == values.length) {
            try {
                // Only the row after the cursor's current position is read; false means there was
                // no such row or moving failed, and values are left untouched.
                valid = cursor.moveToNext();
            } catch (Exception e) {}


            if (valid) {
                try {
                    for (int i = 0; i < names.length; i++) {
                        if (!TextUtils.isEmpty(names[i])) {
                            int position = cursor.getColumnIndex(names[i]);
                            if (position >= 0) {
                                try {
                                    values[i] = cursor.getString(position);
                                } catch (Exception e) {}
                            }
                        }
                    }
                } catch (Exception e) {}
            }
        }


        // When close is true the cursor is closed whether or not a row was read.
        if (close && cursor != null) {
            cursor.close();
        }
        return valid;
    }


    // 获取文件锁,在应用的内部存储Files目录创建.lock_filename文件并加锁
    Object obtainFileLock(Context context, String filename) {
        if (context != null && !TextUtils.isEmpty(filename)) {
            final long tryinterval = 20;
            // With the default 5000 ms this gives 250 attempts, about 5 seconds in all. Any
            // timeout under 20 ms gives 0, which still allows one attempt because the loop checks
            // the count only after trying.
            long trycount = mFlockTimeout/tryinterval;
            FlockHolder lockHolder;
            for (int i = 0; ;) {
                lockHolder = null;
                try {
                    lockHolder = new FlockHolder();
                    lockHolder.fos = new FileOutputStream(new File(context.getFilesDir(), ".lock_" + filename));
                    // tryLock does not block; it returns null when another process holds the lock.
                    // An overlapping lock inside this same process throws instead, and that
                    // exception is logged and the attempt retried.
                    lockHolder.flock = lockHolder.fos.getChannel().tryLock();
                    if (lockHolder.flock != null && lockHolder.flock.isValid()) {
                        // 获取锁成功
                        return lockHolder;
                    }
                } catch (Exception e) {
                    Log.i(TAG, "Failed to obtain file lock "+e);
                }


                // Each failed attempt closes its stream and any lock it got before retrying, so
                // file handles do not pile up across attempts.
                releaseFileLock(lockHolder);
                if (++i < trycount) {
                    //尝试获取锁失败,睡眠一段时间再尝试
                    try {
                        Thread.sleep(tryinterval);
                    }catch (Exception e) {}
                }else {
                    break;
                }
            }
            Log.i(TAG, "Can't obtain file lock, timeout !");
        }
        return null;
    }


    // 释放文件锁
    void releaseFileLock(Object flock) {
        // Any argument that is not a holder from obtainFileLock, null included, is ignored.
        if (flock instanceof FlockHolder) {
            FlockHolder lockHolder = (FlockHolder) flock;
            if (lockHolder.flock != null) {
                try {
                    lockHolder.flock.release();
                } catch (Exception e) {}
            }
            closeSafely(lockHolder.fos);
        }
    }


    /**
     * Keeps the stream open along with the lock, since closing the channel's stream would drop the
     * lock.
     */
    private static class FlockHolder {
        FileOutputStream fos;
        FileLock flock;
    }


    private void closeSafely(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {}
        }
    }
}
