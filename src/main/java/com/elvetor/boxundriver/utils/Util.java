package com.elvetor.boxundriver.utils;

import android.content.Context;

import java.util.regex.Pattern;

public class Util {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern ID_18 = Pattern.compile("^\\d{17}[\\dXx]$");
    private static final Pattern ID_15 = Pattern.compile("^\\d{15}$");
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECKS = "10X98765432";

    /**
     * An 11-digit mainland mobile number starting with 13 to 19.
     */
    public static boolean isMobileNo(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    /**
     * A 15-digit ID number, or an 18-digit one whose last character is the right check digit
     * (X or x for 10).
     */
    public static boolean isIdNo(String idNo) {
        if (idNo == null) {
            return false;
        }
        if (ID_15.matcher(idNo).matches()) {
            return true;
        }
        if (!ID_18.matcher(idNo).matches()) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNo.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return Character.toUpperCase(idNo.charAt(17)) == ID_CHECKS.charAt(sum % 11);
    }

    /**
     * Screen width in pixels.
     */
    public static float getWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Lower-case hex MD5 of str.
     */
    public static String Str2MD5(String str) {
        return MD5Util.getMD5(str);
    }
}
