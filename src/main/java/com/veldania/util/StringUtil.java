/*
 * String helpers that measure and cut text by display width, counting any char above 255 as two
 * units and the rest as one, the way wide CJK characters take two columns; there is also
 * full-width to half-width conversion and a count of chars that fit a width.
 */
package com.veldania.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

public class StringUtil {
    public static int getStrLen(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        } else {
            char[] cs = str.toCharArray();
            int len = 0;
            for (int i = 0; i < cs.length; i++) {
                len += ((cs[i] > 255) ? 2 : 1);
            }
            // The halved total is in wide-character units and rounds down: "ab中" counts 1+1+2 = 4,
            // giving 2, while "abc" counts 3, giving 1.
            return len / 2;
        }
    }

    public static String subStr(String str, int len) {
        if (TextUtils.isEmpty(str)) {
            return "";
        } else {
            // len is in wide-character units, since the loop allows len*2: with len 2, "ab中d"
            // keeps "ab中" at 4 units and stops at "d", which would reach 5.
            if (str.length() > len) {
                int strLen = 0;
                char[] cs = str.toCharArray();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < cs.length; i++) {
                    strLen += ((cs[i] > 255) ? 2 : 1);
                    if (strLen > len * 2) {
                        break;
                    }
                    sb.append(cs[i]);
                }
                return sb.toString();
            }
            return str;
        }
    }

    /**
     * 全角转半角方法
     *
     * @param input
     * @return
     */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // 12288 is the ideographic space, mapped to an ASCII space; chars 65281 to 65374 are
            // full-width forms of ASCII 33 to 126, shifted down by 65248.
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    /**
     * 字符截取，超过要显示的添加...，不去算单双，简单去掉两个字符。
     *
     * @param str 输入的字符串
     * @param len 最多显示的字符个数
     * @return
     */
    public static String subStrWithDot(String str, int len) {
        // len is doubled into width units: with len 3, "abcdefg" stops at 'f' with 6 units, drops
        // two chars and appends "...", giving "abcd...".
        len = 2 * len;
        if (TextUtils.isEmpty(str)) {
            // 处理传入字符串为空的状态
            return "";

        } else {
            if (str.length() > len) {

                int strLen = 0;
                int i = 0;
                char[] cs = str.toCharArray();
                int singeLen = cs.length;
                StringBuffer sb = new StringBuffer();
                for (; i < singeLen; i++) {
                    sb.append(cs[i]);
                    strLen += ((cs[i] > 255) ? 2 : 1);
                    if (strLen >= len) {
                        break;
                    }
                }
                // The string has more chars than len and each char adds at least one unit, so the
                // loop always breaks early and the result always ends with "...".
                if (i < singeLen) {
                    if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);
                    if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);
                    sb.append("...");
                }
                return sb.toString();

            }
        }
        return str;
    }

    /**
     * 字节方式截取字符串
     *
     * @param string     需要截取的源字符串
     * @param byteLength 按字节要截取的长度
     * @return 截取后的字符串
     */
    public static String truncate(String string, int byteLength) {
        if (byteLength < 0) {
            return "";
        }
        if (string == null) {
            return null;
        }
        if (string.length() == 0) {
            return string;
        }
        if (byteLength < 0) {
            throw new IllegalArgumentException(
                    "Parameter byteLength must be great than 0");
        }

        int len = 0;
        int end = 0;
        int totalLength = 0;
        char[] arr = string.toCharArray();
        try {
            // The GBK byte length decides whether to cut; if that encoding were unavailable,
            // totalLength stays 0 and the string is returned unchanged.
            byte[] bytes = string.getBytes("gbk");
            totalLength = bytes.length;
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }

        if (totalLength > byteLength) {
            // Adds 2 for any char above 0xFF and 1 otherwise until byteLength is reached:
            // byteLength 3 on "a中中" gives a→1, 中→3, end 2, result "a中...".
            for (; len < byteLength && end < totalLength; end++) {
                if (arr[end] > 0XFF) {
                    len += 2;// 如果是中文的话占2个字节
                } else {
                    len++;// 普通ASCII是1个字节
                }
            }
            // If a wide char overshot, it is dropped: byteLength 2 on "a中中" reaches 3 at end 2, so
            // end falls back to 1 and the result is "a...".
            if (len > byteLength) {// 减去半个中文
                end = end - 1;
            }
            string = new String(arr, 0, end) + "...";
        }
        return string;
    }


    /**
     * 根据屏幕长度和字符显示长度,计算显示的字符个数
     *
     * @param screenWidth 屏幕长度
     * @param strSize     单个字符长度
     * @return
     */
    public static int getLengthForShow(int screenWidth, int strSize) {
        // Integer division truncates, so width 100 with size 30 gives 3 chars; a strSize of 0
        // throws ArithmeticException.
        int count = screenWidth / strSize;
        if (count * strSize > screenWidth) {
            count--;
        }
        return count;
    }
}
