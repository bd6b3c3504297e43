/*
 * Provides the string helpers that the device-id code shares: a SHA-256 hex digest, hex encoding,
 * an all-zero check, and conversion between a list of strings and one string using '|' as
 * separator. It also wraps a map as a one-row Cursor so that loadFromCursor-style readers can
 * consume it. Each helper is stateless and static.
 */
package cn.dradaria.upgrade.deviceid;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class IdCodecer {
    private static final String TAG = "IdCodecer";


    public final static String INVALID_ID = "oooooooo";
    public final static String FAKE_ID = "00000000";


    /**
     * The digest covers the UTF-8 bytes of string followed by inputbytes, skipping whichever is
     * empty, and gives 64 lowercase hex characters; it returns null when both inputs are empty or
     * hashing throws.
     */
    static String sha256(String string, byte[] inputbytes) {
        if (!TextUtils.isEmpty(string) || (inputbytes != null && inputbytes.length > 0)) {
            try{
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                if (!TextUtils.isEmpty(string)) {
                    digest.update(string.getBytes("UTF-8"));
                }
                if (inputbytes != null && inputbytes.length > 0) {
                    digest.update(inputbytes);
                }
                return toHexString(digest.digest());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    static String toHexString(byte[] bytes) {
        if (bytes != null) {
            StringBuilder sb = new StringBuilder(bytes.length*2);
            for(int i=0;i<bytes.length;i++) {
                // The & 0x0f masks off the sign extension from shifting a negative byte. For
                // example, 0xA3 is -93, which >> 4 makes -6, and masking gives 10, so 'a' is
                // followed by '3'.
                sb.append(mDigits[(bytes[i] >> 4) & 0x0f]);
                sb.append(mDigits[bytes[i] & 0x0f]);
            }
            return sb.toString();
        }
        return "";
    }


    static boolean allZeros(String string) {
        if (!TextUtils.isEmpty(string)) {
            for (int i = 0; i < string.length(); i++) {
                if ('0' != string.charAt(i)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }


    /**
     * Each non-null entry gets a '|' before it, plus one closing '|': ["a","b"] becomes "|a|b|",
     * and an empty or null list gives "".
     */
    static String serialize(ArrayList<String> arrayStrings) {
        StringBuilder sb = new StringBuilder();
        if (arrayStrings != null && arrayStrings.size() > 0) {
            for (String key: arrayStrings) {
                if (key != null) {
                    sb.append("|").append(key);
                }
            }


            if (sb.length() > 0) {
                sb.append("|");
            }
        }


        return sb.toString();
    }


    static void unserialize(String string, ArrayList<String> arrayStrings, boolean filterzero) {
        if (!TextUtils.isEmpty(string) && arrayStrings != null) {
            // The leading and trailing '|' produce empty tokens, which the check below drops along
            // with duplicates and, when filterzero is set, all-zero tokens; new entries are
            // appended to whatever the list already holds.
            String[] strings = string.split("\\|", 0);
            if (strings != null) {
                for (String key: strings) {
                    if (!TextUtils.isEmpty(key) && !arrayStrings.contains(key) &&
                            !(filterzero && allZeros(key))) {
                        arrayStrings.add(key);
                    }
                }
            }
        }
    }


    /**
     * Builds a cursor with one column per map key and one row of the matching values; a null or
     * empty map yields null.
     */
    static Cursor mapToCursor(Map<String,Object> map) {
        if (map == null) {
            return null;
        }


        Set<String> keys = map.keySet();
        if (keys == null || keys.size() <= 0) {
            return null;
        }


        String[] names = keys.toArray(new String[0]);
        if (names == null || names.length <= 0) {
            return null;
        }


        final int colnamelen = names.length;
        Object[] objs = new Object[colnamelen];
        for (int i = 0; i < colnamelen; i++) {
            if (names[i] == null) {
                // A null key gets the placeholder column name "COL" plus its index, because a
                // cursor column needs a non-null name.
                names[i] = "COL"+i;
            }

            objs[i] = map.get(names[i]);
        }

        MatrixCursor cursor = new MatrixCursor(names, 1);
        cursor.addRow(objs);
        return cursor;
    }


    private static final char[] mDigits = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
}
