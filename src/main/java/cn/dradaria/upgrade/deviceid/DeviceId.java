/*
 * Keeps a device's identifiers (IMEIs, MEIDs, serial, UDID, remote and local random ids, ALTID)
 * and derives one device id from them under a policy bitmask. A refresh may first reload the
 * cached set. It then merges ids from a remote content provider, read through the IdSource list,
 * and from the hardware, read through HwId, and picks the device id. It saves the set when a
 * tracked value changed and notifies the listener. Storage goes through IdCache, either by file or
 * by its SP methods depending on POLICY_CACHE_USE_FILE. refreshWithCacheLock and migrateFields
 * serialize access on Context.class, optionally adding a file lock.
 */
package cn.dradaria.upgrade.deviceid;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

public class DeviceId {
    private static final String TAG = "DeviceId";
    public static final String DEVICEID_PROVIDER = "content://cn.dradaria.provider.DeviceId";

    public static final String DATAID_PROVIDER = "content://cn.dradaria.provider.deviceid.dataid/oaid";
    public static final String APPID_PROVIDER = "content://cn.dradaria.provider.deviceid.dataid/aaid";
    public static final String VENDORID_PROVIDER = "content://cn.dradaria.provider.deviceid.dataid/vaid";
    public static final String GRNDID_PROVIDER = "content://cn.dradaria.provider.deviceid.dataid/grndid";

    /**
     * obtainFromRemote calls isReady before obtainIds for each source in array order, and skips a
     * source that is not ready.
     */
    public static interface IdSource {

        boolean isReady(Context context, Uri providerUri);

        Cursor obtainIds(Context context, Uri providerUri);
    }

    /**
     * remoteRNDID is true when a remote GRNDID was adopted in updateFromRemote and false when the
     * derived device id changed at the end of refresh. A single refresh can fire both.
     */
    public static interface IdChangedListener {

        void onIdChanged(String oldId, String newId, boolean remoteRNDID);
    }

    // 0x00000001
    public static final int POLICY_FORCE_UPDATE_REMOTE_RNDID = 0x1;

    // 0x00000002
    public static final int POLICY_USE_UDID = 0x2;

    // 0x00000004
    public static final int POLICY_USE_MID = 0x4;

    // 0x00000008
    public static final int POLICY_REMOTE_GRNDID_FIRST = 0x8;

    // 0x00000010
    public static final int POLICY_HASH_MID = 0x10;

    // 0x00000020
    public static final int POLICY_NO_SERIAL = 0x20;

    // 0x00000040
    public static final int POLICY_DONT_COLLECT_MID = 0x40;

    // 0x00000080
    public static final int POLICY_CACHE_USE_FILE = 0x80;

    // 0x00000100
    public static final int POLICY_NEXT_SRC_IF_NO_RESULT = 0x100;

    /**
     * load and save use these keys in the same order, so the positions of the values in their
     * arrays must stay aligned.
     */
    private static final String KEY_DID = "device_ids_did";

    static final String KEY_LRNDID = "device_ids_localid";

    static final String KEY_IMEIS = "device_ids_imeis";

    static final String KEY_MEIDS = "device_ids_meids";

    static final String KEY_SERIAL = "device_ids_serial";

    static final String KEY_UDID = "device_ids_udid";

    static final String KEY_ALTID = "device_ids_altid";

    static final String KEY_GRNDID = "device_ids_grndid";

    private String mRemoteProviderUri;

    private int mIdPolicy;

    private IdCache mIdCache = new IdCache();

    private String mCacheName = "device_ids_cache";

    private IdChangedListener mListener;

    /**
     * setIdSources restores this single-element default when given null or no sources.
     */
    private IdSource[] mIdSources = new IdSource[] {new IdSourceOEM()};

    private ArrayList<String> mIMEIs = new ArrayList<String>();

    private ArrayList<String> mMEIDs = new ArrayList<String>();

    /**
     * This default is the placeholder that load restores. Later code compares against the literal
     * to decide whether the serial or local id is still unset.
     */
    private String mSerial = "00000000";

    private String mUDID;

    private String mRemoteRNDID;

    private String mLocalRNDID = "00000000";

    private String mALTID;

    private String mDeviceId = "00000000";

    /**
     * policy is the OR of POLICY_* bits. A null or empty remoteProviderUri makes updateFromRemote
     * return without a lookup.
     */
    public DeviceId(String remoteProviderUri, int policy) {
        mRemoteProviderUri = remoteProviderUri;
        mIdPolicy = policy;
    }

    public void setCacheName(String cacheName) {
        mCacheName = cacheName;
    }

    /**
     * The three branches differ only in locking. lockContext takes the same Context.class monitor
     * as refreshWithCacheLock. useFlock, which matters only under lockContext, also holds
     * IdCache's file lock on mCacheName around the call.
     */
    public String migrateFields(Context context, String taskId, String[] fromKeys, boolean join, String[] toKeys,
            boolean remove, boolean lockContext, boolean useFlock) {

        String result;

        if (lockContext) {
            synchronized (Context.class) {
                if (useFlock) {
                    Object flock = mIdCache.obtainFileLock(context, mCacheName);
                    result = mIdCache.migrateFields(context, taskId, fromKeys, join, mCacheName, toKeys,
                            hasPolicy(POLICY_CACHE_USE_FILE), remove);
                    mIdCache.releaseFileLock(flock);
                } else {
                    result = mIdCache.migrateFields(context, taskId, fromKeys, join, mCacheName, toKeys,
                            hasPolicy(POLICY_CACHE_USE_FILE), remove);
                }
            }
        } else {
            result = mIdCache.migrateFields(context, taskId, fromKeys, join, mCacheName, toKeys,
                    hasPolicy(POLICY_CACHE_USE_FILE), remove);
        }

        return result;
    }

    /**
     * Passes oldGrndidKey as the only source key and KEY_GRNDID as the only target, with join
     * false and remove true. grndid goes in as the taskId argument.
     */
    public String migrateOldGRNDID(Context context, String grndid, String oldGrndidKey, boolean lockContext,
            boolean useFlock) {
        return migrateFields(context, grndid, new String[] {oldGrndidKey}, false, new String[] {KEY_GRNDID}, true,
                lockContext, useFlock);
    }

    public void setSPCommitNow(boolean commitNow) {
        mIdCache.setSPCommitNow(commitNow);
    }

    public void enableSPMultiProcess(boolean enable) {
        mIdCache.enableSPMultiProcess(enable);
    }

    public void setFlockTimeout(long timeout) {
        mIdCache.setFlockTimeout(timeout);
    }

    // Don't call it directly in mutiprocess
    public void setIdChangedListener(IdChangedListener listener) {
        mListener = listener;
    }

    public void setIdSources(IdSource... sources) {

        if (sources != null && sources.length > 0) {
            mIdSources = sources;
        } else {
            mIdSources = new IdSource[] {new IdSourceOEM()};
        }
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getIMEIs() {
        return mIMEIs.size() > 0 ? IdCodecer.serialize(mIMEIs) : null;
    }

    public String getMEIDs() {
        return mMEIDs.size() > 0 ? IdCodecer.serialize(mMEIDs) : null;
    }

    /**
     * Any IMEI wins over MEIDs, and after a refresh the lists are sorted, so this returns the
     * smallest IMEI. Returns null when both lists are empty.
     */
    public String getMobileId(boolean hash) {

        String id = null;

        if (mIMEIs.size() > 0) {
            id = mIMEIs.get(0);
            id = (hash ? IdCodecer.sha256(id, null) : id);
        } else {

            if (mMEIDs.size() > 0) {
                id = mMEIDs.get(0);
                id = (hash ? IdCodecer.sha256(id, null) : id);
            }
        }

        return id;
    }

    /**
     * IMEIs come first, then MEIDs, in one serialized string; returns null rather than an empty
     * serialization. updateFromDevice seeds the local random id from this.
     */
    public String getMobileIds() {

        ArrayList<String> ids = null;

        if ((mIMEIs.size() > 0) || (mMEIDs.size() > 0)) {
            ids = new ArrayList<String>();
            ids.addAll(mIMEIs);
            ids.addAll(mMEIDs);
        }

        return (ids != null ? IdCodecer.serialize(ids) : null);
    }

    public String getSerial() {
        return mSerial;
    }

    public String getUDID() {
        return mUDID;
    }

    public String getALTID() {
        return mALTID;
    }

    public String getRemoteRNDID() {
        return mRemoteRNDID;
    }

    public String getLocalRNDID() {
        return mLocalRNDID;
    }

    /**
     * Holds the Context.class monitor across load, merge and save so that two callers in one
     * process cannot interleave them. A null context returns before any lock is taken.
     */
    public void refreshWithCacheLock(Context context, boolean needLoad, boolean useFlock) {

        if (context == null) {
            return;
        }

        synchronized (Context.class) {

            if (useFlock) {

                Object flock = mIdCache.obtainFileLock(context, mCacheName);
                refresh(context, needLoad);
                mIdCache.releaseFileLock(flock);
            } else {

                refresh(context, needLoad);
            }
        }
    }

    public void refresh(Context context, boolean needLoad) {

        if (context == null) {
            return;
        }

        if (needLoad) {
            load(context);
        }

        // These are copies because the lists are changed in place below. The snapshots decide
        // whether to save and whether to notify.
        ArrayList<String> oldIMEIs = new ArrayList<String>(mIMEIs);
        ArrayList<String> oldMEIDs = new ArrayList<String>(mMEIDs);
        String oldSerial = mSerial;
        String oldUDID = mUDID;
        String oldRemoteRNDID = mRemoteRNDID;
        String oldLocalRNDID = mLocalRNDID;
        String oldDeviceId = mDeviceId;

        updateFromRemote(context);
        updateFromDevice(context);

        // Remote and device reads add ids in arrival order. Sorting makes list equality and the
        // first element independent of that order.
        if (!mIMEIs.isEmpty()) {
            Collections.sort(mIMEIs);
        }

        if (!mMEIDs.isEmpty()) {
            Collections.sort(mMEIDs);
        }

        mDeviceId = generateDeviceId();

        // Writes only when some tracked value differs from its snapshot, so an unchanged refresh
        // does no storage write.
        if ((!oldIMEIs.equals(mIMEIs)) || (!oldMEIDs.equals(mMEIDs)) || (!TextUtils.equals(oldSerial, mSerial))
                || (!TextUtils.equals(oldUDID, mUDID)) || (!TextUtils.equals(oldRemoteRNDID, mRemoteRNDID))
                || (!TextUtils.equals(oldLocalRNDID, mLocalRNDID)) || (!TextUtils.equals(oldDeviceId, mDeviceId))) {
            save(context);
        }

        if (mListener != null && !TextUtils.equals(oldDeviceId, mDeviceId)) {
            mListener.onIdChanged(oldDeviceId, mDeviceId, false);
        }
    }

    private void updateFromRemote(Context context) {

        if (TextUtils.isEmpty(mRemoteProviderUri) || (context == null)) {
            return;
        }

        Cursor c = null;

        try {
            // A throwing source is logged and treated as no cursor, which leaves the current
            // values untouched.
            c = obtainFromRemote(context, Uri.parse(mRemoteProviderUri));
        } catch (Exception e) {
            Log.e(TAG, "Failed to get remote ids " + e);
        }

        // loadFromCursor closes a cursor with rows; an empty one is closed at the end.
        if (c != null && c.getCount() > 0) {

            String[] keys = new String[] {KEY_IMEIS, KEY_MEIDS, KEY_SERIAL, KEY_UDID, KEY_GRNDID, KEY_ALTID};
            String[] values = new String[keys.length];

            mIdCache.loadFromCursor(c, keys, values, true);

            // Under POLICY_DONT_COLLECT_MID, the remote IMEIs, MEIDs and serial are ignored, as
            // they are in updateFromDevice, while UDID, GRNDID and ALTID are still taken.
            if (!hasPolicy(POLICY_DONT_COLLECT_MID)) {

                IdCodecer.unserialize(values[0], mIMEIs, true);
                IdCodecer.unserialize(values[1], mMEIDs, true);

                String remoteSerial = values[2];

                if (!TextUtils.isEmpty(remoteSerial)) {
                    mSerial = remoteSerial;
                }
            }

            String remoteUDID = values[3];

            if (!TextUtils.isEmpty(remoteUDID)) {
                mUDID = remoteUDID;
            }

            String remoteGRNDID = (IdCodecer.allZeros(values[4]) ? null : values[4]);

            // Forced mode copies the remote value whenever it differs, including clearing
            // mRemoteRNDID to null when the provider has none.
            if (hasPolicy(POLICY_FORCE_UPDATE_REMOTE_RNDID)) {

                if (!TextUtils.equals(remoteGRNDID, mRemoteRNDID)) {
                    String oldId = mRemoteRNDID;
                    mRemoteRNDID = remoteGRNDID;

                    if (mListener != null) {
                        mListener.onIdChanged(oldId, remoteGRNDID, true);
                    }
                }
            } else {

                // Otherwise a remote id is adopted only once: when none is held yet and the local
                // random id is still the placeholder. A device that already made its own local id
                // keeps using it.
                if (TextUtils.isEmpty(mRemoteRNDID) && "00000000".equals(mLocalRNDID) && !TextUtils.isEmpty(remoteGRNDID)) {
                    mRemoteRNDID = remoteGRNDID;

                    if (mListener != null) {
                        mListener.onIdChanged(null, remoteGRNDID, true);
                    }
                }
            }

            mALTID = values[5];
        } else if (c != null) {
            c.close();
        }
    }

    /**
     * The first ready source decides. For example, with sources A and B, where A is ready but
     * returns null, the loop stops with null unless POLICY_NEXT_SRC_IF_NO_RESULT is set, in which
     * case B is asked next. A non-null cursor always ends the loop.
     */
    private Cursor obtainFromRemote(Context context, Uri remoteUri) {

        Cursor c = null;

        if (mIdSources != null) {

            for (IdSource s : mIdSources) {

                if (s != null && s.isReady(context, remoteUri)) {

                    c = s.obtainIds(context, remoteUri);

                    if ((c != null) || !hasPolicy(POLICY_NEXT_SRC_IF_NO_RESULT)) {
                        break;
                    }
                }
            }
        }

        return c;
    }

    private void updateFromDevice(Context context) {

        // A null or empty hardware serial keeps the current serial.
        if (!hasPolicy(POLICY_DONT_COLLECT_MID)) {

            HwId.getTelephonyIds(context, mIMEIs, mMEIDs);

            String deviceSerial = HwId.getSerial();

            if (!TextUtils.isEmpty(deviceSerial)) {

                mSerial = deviceSerial;
            }
        }

        // The local id is made only while it is the placeholder, so once saved it survives later
        // refreshes. Its seed is the mobile ids, or else a non-placeholder serial, or else null.
        if ("00000000".equals(mLocalRNDID)) {

            String id = getMobileIds();

            // only use mobile id(s) if it exists, or build from serial
            id = (TextUtils.isEmpty(id) && !"00000000".equals(mSerial) ? mSerial : id);

            mLocalRNDID = SwId.generateRandomId(id);
        }
    }

    /**
     * Precedence is: the remote GRNDID under POLICY_REMOTE_GRNDID_FIRST, then the UDID under
     * POLICY_USE_UDID, then the first mobile id under POLICY_USE_MID, and finally the remote
     * random id or else the local one. An empty candidate falls through to the next step.
     */
    private String generateDeviceId() {

        String id = "00000000";
        boolean fromMID = false;

        if (hasPolicy(POLICY_REMOTE_GRNDID_FIRST) && !TextUtils.isEmpty(mRemoteRNDID)) {
            id = mRemoteRNDID;
        } else {

            if (hasPolicy(POLICY_USE_UDID) && !TextUtils.isEmpty(mUDID)) {
                id = mUDID;
            } else {

                if (hasPolicy(POLICY_USE_MID)) {

                    boolean hashMID = hasPolicy(POLICY_HASH_MID);
                    boolean appendSerial = !hasPolicy(POLICY_NO_SERIAL);

                    if (mIMEIs.size() > 0) {
                        id = mIMEIs.get(0);
                        // For example, with POLICY_USE_MID | POLICY_HASH_MID, IMEI A and serial S,
                        // the id is sha256 of A#S. Adding POLICY_NO_SERIAL makes it sha256 of A.
                        id = (appendSerial ? (id + "#" + mSerial) : id);
                        id = (hashMID ? IdCodecer.sha256(id, null) : id);
                        fromMID = true;
                    } else {

                        if (mMEIDs.size() > 0) {
                            id = mMEIDs.get(0);
                            id = (appendSerial ? (id + "#" + mSerial) : id);
                            id = (hashMID ? IdCodecer.sha256(id, null) : id);
                            fromMID = true;
                        }
                    }
                }

                // fall back to the random ids when no mobile id was used
                if (!fromMID) {

                    if (!TextUtils.isEmpty(mRemoteRNDID)) {
                        id = mRemoteRNDID;
                    } else {
                        id = (mLocalRNDID != null ? mLocalRNDID : id);
                    }
                }
            }
        }

        return id;
    }

    /**
     * Every value is reset first so that a key missing from the cache leaves no stale state. Empty
     * stored values keep the placeholder for the serial, local id and device id, while the UDID
     * and remote id are taken as stored.
     */
    private void load(Context context) {

        mIMEIs.clear();
        mMEIDs.clear();
        mSerial = "00000000";
        mUDID = null;
        mRemoteRNDID = null;
        mLocalRNDID = "00000000";
        mDeviceId = "00000000";

        String[] keys = new String[] {KEY_IMEIS, KEY_MEIDS, KEY_SERIAL, KEY_UDID, KEY_GRNDID, KEY_LRNDID, KEY_DID};
        String[] values = new String[keys.length];

        if (hasPolicy(POLICY_CACHE_USE_FILE)) {
            mIdCache.loadFromFile(context, mCacheName, keys, values);
        } else {
            mIdCache.loadFromSP(context, mCacheName, keys, values);
        }

        IdCodecer.unserialize(values[0], mIMEIs, true);
        IdCodecer.unserialize(values[1], mMEIDs, true);

        String value = values[2];

        if (!TextUtils.isEmpty(value)) {
            mSerial = value;
        }

        mUDID = values[3];
        mRemoteRNDID = values[4];

        value = values[5];

        if (!TextUtils.isEmpty(value)) {
            mLocalRNDID = value;
        }

        value = values[6];

        if (!TextUtils.isEmpty(value)) {
            mDeviceId = value;
        }
    }

    private void save(Context context) {

        String[] keys = new String[] {KEY_IMEIS, KEY_MEIDS, KEY_SERIAL, KEY_UDID, KEY_GRNDID, KEY_LRNDID, KEY_DID};
        String[] values = new String[keys.length];

        values[0] = IdCodecer.serialize(mIMEIs);
        values[1] = IdCodecer.serialize(mMEIDs);
        values[2] = mSerial;
        values[3] = mUDID;
        values[4] = mRemoteRNDID;
        values[5] = mLocalRNDID;
        values[6] = mDeviceId;

        if (hasPolicy(POLICY_CACHE_USE_FILE)) {
            mIdCache.saveToFile(context, mCacheName, keys, values);
        } else {
            mIdCache.saveToSP(context, mCacheName, keys, values);
        }
    }

    /**
     * Returns true only if every bit of policy is set. For example, a policy of 0x14 passes
     * hasPolicy(POLICY_USE_MID), since 0x14 & 0x4 is 0x4.
     */
    private boolean hasPolicy(int policy) {
        return ((mIdPolicy & policy) == policy);
    }
}
