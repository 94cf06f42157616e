package com.sina.simasdk.utils;

import java.security.MessageDigest;

public class MD5Utils {

    /**
     * @return the MD5 of the UTF-8 text as 32 lower-case hex characters, "" if it cannot be made
     */
    public static String getMD5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return bytesToHexString(md.digest(text.getBytes("UTF-8")), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Two lower-case hex characters a byte, with the separator between bytes (none when null).
     * For example {0x0a, 0xff} with ":" gives "0a:ff".
     */
    public static String bytesToHexString(byte[] bytes, String separator) {
        StringBuilder sb = new StringBuilder();
        if (bytes == null) return sb.toString();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0 && separator != null) {
                sb.append(separator);
            }
            sb.append(String.format("%02x", bytes[i] & 0xff));
        }
        return sb.toString();
    }
}
