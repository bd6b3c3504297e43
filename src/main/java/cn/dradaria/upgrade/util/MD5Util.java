/*
 * Computes MD5 digests as 32-character lowercase hex strings, either for a file read from disk
 * with getFileMD5 or for a string with encode.
 */
package cn.dradaria.upgrade.util;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * Streams the file through the digest in 1024-byte chunks. Returns null when the path does not
     * exist or when opening, reading or hashing throws.
     */
    public static String getFileMD5(String path) {
        File file = new File(path);
        if (!file.exists()) {
            NuLog.e("MD5", "md5 null");
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in;
        byte[] buffer = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return toHexString(digest.digest());
    }

    // 编码
    public static String encode(String str) {
        StringBuilder md5StrBuff = new StringBuilder();

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The bytes come from the platform default charset, so non-ASCII input matches a
            // digest made elsewhere only under the same encoding.
            digest.update(str.getBytes());
            byte[] byteArray = digest.digest();
            for (int i = 0; i < byteArray.length; i++) {
                // Values below 0x10 get a leading zero, e.g. 0x0a becomes "0a", giving the same
                // form as toHexString.
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
                else
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5StrBuff.toString();
    }

    private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
            'e', 'f' };

    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // High nibble first: byte 0xA5 gives HEX_DIGITS[10] then HEX_DIGITS[5], i.e. "a5". The
            // masks keep negative bytes within the index range 0 to 15.
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[b[i] & 0x0f]);
        }
        return sb.toString();
    }

}
