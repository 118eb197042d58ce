/*
 * Regular-expression checks on phone strings: an 11-digit mobile number with an allowed
 * three-digit prefix, or a fixed-line number of the form zero, area digits, optional hyphen and
 * local digits.
 */
package com.example.eric.oscar.utils;

import java.util.regex.Pattern;

/**
 * 手机号、固话号码的校验
 */
public class IsPhone {

    /**
     * 手机号码
     */
    public static boolean isPhoneNum(String mobiles) {
        // The whole string must match: an allowed prefix plus exactly 8 digits, 11 in all. A
        // prefix such as 160 fails.
        Pattern p = Pattern.compile("^(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$");
        return p.matcher(mobiles).matches();
    }

    /**
     * 固话号码：区号(0加2-3位数字)，可带'-'，7-8位号码
     */
    public static boolean isFixedPhone(String phone) {
        // Example: 0123-4567890 passes as 0, three digits, a hyphen and seven digits.
        Pattern p = Pattern.compile("^0[0-9]{2,3}-?[0-9]{7,8}$");
        return p.matcher(phone).matches();
    }

    /**
     * 联通号码：130 131 132 145 155 156 175 176 185 186
     */
    public static boolean isLTNumber(String mobiles) {
        Pattern p = Pattern.compile("^(13[012]|145|15[56]|17[56]|18[56])[0-9]{8}$");
        return p.matcher(mobiles).matches();
    }
}
