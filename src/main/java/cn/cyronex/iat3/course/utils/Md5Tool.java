/*
 * Turns a string into a fixed-length hex name.
 */
package cn.cyronex.iat3.course.utils;

import java.security.MessageDigest;

/**
 * MD5 工具: 由 url 等字符串生成缓存文件名.
 */
public class Md5Tool {

    /**
     * 返回 key 的 MD5 十六进制串(32 位小写).
     */
    public static String hashKey(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros, so each byte gives exactly two characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Falls back to the decimal hashCode when MD5 or UTF-8 fails.
            return String.valueOf(key.hashCode());
        }
    }
}
