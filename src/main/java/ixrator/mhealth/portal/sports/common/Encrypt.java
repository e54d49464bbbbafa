/*
 * Hashing helpers: a hex MD5 of a string's UTF-8 bytes, and a non-negative int taken from a
 * string's hashCode.
 */
package ixrator.mhealth.portal.sports.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Encrypt {

    public static String getMD5Str(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff stops sign extension, so each byte gives exactly two lowercase digits
                // and the result is 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 由名字得到一个固定的非负整数
     */
    public static int getIntFromName(String name) {
        // Clearing the sign bit maps a negative hash to a non-negative one; for example, -1
        // becomes 2147483647.
        return name.hashCode() & Integer.MAX_VALUE;
    }
}
