/*
 * Validates 18-character ID numbers in three stages. The first 17 characters must be digits. The
 * 18th must equal the check character taken from their weighted sum. Characters 7 to 14 must form
 * a real date no later than now.
 */
package com.example.eric.oscar.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 18位身份证号校验：17位数字 + 校验位(模11，10记为X)，出生日期必须真实存在
 */
public class IDValidator {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean isValid(String idCard) {
        if (idCard == null || idCard.length() != 18) {
            return false;
        }
        // Upper-casing lets a lower-case x pass as the check character.
        String id = idCard.toUpperCase();
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            char c = id.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
            sum += (c - '0') * WEIGHTS[i];
        }
        // Example: a weighted sum of 167 gives 167 % 11 = 2, so the last character must be
        // CHECK_CODES[2], which is 'X'.
        if (id.charAt(17) != CHECK_CODES[sum % 11]) {
            return false;
        }
        return isBirthday(id.substring(6, 14));
    }

    private static boolean isBirthday(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects dates such as 19990230 instead of rolling them over into
        // March.
        format.setLenient(false);
        try {
            Date birthday = format.parse(yyyyMMdd);
            // A birthday on the current day passes, since only dates after now fail.
            return !birthday.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
