/*
 * Computes MD5 digests as lowercase hex and signs parameter maps. md5 and md5Middle hash a string,
 * and toHexChars converts raw bytes. signParams sorts key=value pairs into one string and hashes
 * it with a fixed salt through md5WithSalt.
 */
package com.zenbetec.maixiaopu.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <ul>
 * <strong>Md5Util MD5 摘要算法相关方法</strong>
 * </ul>
 */
public class Md5Util {
    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' }; // 用来將字節转換成 16 進制表示

    /**
     * <ul>
     * <strong>md5 用MD5算法計算字符串的 MD5 摘要</strong>
     * </ul>
     * 
     * @param src
     *            源串
     * @return MD5 摘要值
     */
    public static String md5(String src) {
        String result = "";

        if (src == null) {
            result = "";
        } else {
            // getBytes uses the platform default charset, so the digest of non-ASCII text depends
            // on that charset.
            byte[] input = src.getBytes();
            // 獲得MD5摘要算法的 MessageDigest 對象
            MessageDigest mdInst = null;
            byte[] digest = null;
            try {
                mdInst = MessageDigest.getInstance("MD5");

                digest = mdInst.digest(input); // 使用指定的字節数嚐更新摘要
            } catch (NoSuchAlgorithmException e) {
                System.err.println("no MD5 support in this VM");
            }

            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                // toHexString sign-extends negative bytes, so only the last two characters are
                // kept. Byte -128 gives ffffff80 and appends 80, while byte 5 gives 5 and is
                // padded to 05.
                String str = Integer.toHexString(digest[i]);
                if (str.length() == 1) {
                    builder.append('0');
                    builder.append(str.charAt(str.length() - 1));
                } else {
                    builder.append(str.substring(str.length() - 2));
                }
            }

            result = builder.toString();
        }

        return result;
    }

    /**
     * <ul>
     * <strong>md5Middle md5取中間一段</strong>
     * </ul>
     */
    public static String md5Middle(String src) {
        // Keeps characters 8 through 23 of the 32-character digest, that is, the middle 16 hex
        // digits.
        String strMd5 = md5(src);
        return strMd5.substring(8,24);
    }

    /**
     * <ul>
     * <strong>toHexChars 用字節表示就是 16 個字節</strong>
     * </ul>
     * 
     * @param byteData
     *            要轉換的字節数嚐
     * @return 16 進制字符数嚐
     */
    public static char[] toHexChars(byte[] byteData) {
        int dataLength = byteData.length;
        // Each byte yields two chars, high nibble first, so 0xAB becomes a then b.
        char[] chars = new char[dataLength << 1];
        int index = 0;

        for (int i = 0; i < dataLength; i++) {
            chars[index++] = HEX_DIGITS[(byteData[i] & 0xf0) >>> 4];
            chars[index++] = HEX_DIGITS[byteData[i] & 0x0f];
        }

        return chars;
    }

    /**
     * <ul>
     * 对参数列表排序并註册签名
     * </ul>
     * 
     * @param params
     *            参数列表
     * @return 签名后 字符串
     */
    public static String signParams(HashMap<?, ?> params) {
        StringBuffer buf = new StringBuffer();
        String value = null;
        List<String> systemArr = new ArrayList<String>();

        // Every value must be a String or the cast throws. The entry keyed sign is left out, so an
        // existing signature is not hashed into itself.
        Iterator<?> it = params.entrySet().iterator();
        Map.Entry<?, ?> entry = null;
        while (it.hasNext()) {
            entry = (Map.Entry<?, ?>) it.next();
            value = (String) entry.getValue();
            if (!"sign".equals(entry.getKey())) {
                systemArr.add(entry.getKey() + "=" + value);
            }
        }
        // Sorting the whole key=value strings makes the result independent of map iteration order.
        // For {b=2, a=1, sign=x}, the pairs join with no separator into a=1b=2.
        Collections.sort(systemArr);

        for (String param : systemArr) {
            buf.append(param);
        }

        return md5WithSalt(buf.toString(), "SIGN_SALT_PLACEHOLDER");
    }

    /**
     * Hashes the source with the salt appended and writes each byte as two nibble digits, giving
     * 32 lowercase characters; it returns an empty string if MD5 is unavailable.
     */
    private static String md5WithSalt(String sourceStr, String salt) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuffer buf = new StringBuffer();
            byte[] bts = md.digest((sourceStr + salt).getBytes());
            for (byte b : bts) {
                int i = (b & 0xf0) >>> 4;
                buf.append(Integer.toHexString(i));
                i = b & 0x0f;
                buf.append(Integer.toHexString(i));
            }
            result = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
    	}
    	return result;
    }
}
