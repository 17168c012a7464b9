/*
 * Stateless helpers: building an avatar URL from a uid, truncating text by display width, reading
 * screen size in pixels or dp, and checking email syntax.
 */
package com.ralvanix.myapplication.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class CommonUtil {

    /**
     * 获取用户的头像地址
     */
    public static String getAvatarUrlByUid(int uid){
        // The uid is zero-padded to nine digits and split 3/2/2/2 into path segments, e.g. 12345
        // gives "000012345" and then "000/01/23/45_avatar_big.jpg".
        String uid_str = String.format("%09d", uid);
        String url = "http://uc.site.example/uc_server/data/avatar/" + uid_str.substring(0, 3) + "/" + uid_str.substring(3, 5) + "/" + uid_str.substring(5, 7) + "/" + uid_str.substring(7, 9) + "_avatar_big.jpg";
        return url;
    }

    /**
     * 中英文截取
     * @param length 最终长度，码值大于0x100的字符按2计
     */
    public static String getSubString(String str, int length) {
        int count = 0;
        char[] c = str.toCharArray();
        int len = c.length;
        // Strings with fewer chars than length are returned whole without counting widths.
        if (len >= length) {
            for (int i = 0; i < c.length; i++) {
                int offset;
                if (c[i] > '\u0100') {
                    offset = 2;
                    count += 2;
                } else {
                    offset = 1;
                    count++;
                }
                if (count == length) {
                    return str.substring(0, i + 1);
                } else if (count == length + 1 && offset == 2) {
                    return str.substring(0, i);
                }
            }
            return "";
        }
        return str;
    }

    /**
     * 获取Activity的宽度For dp
     */
    public static int getScreenDpWidth(Activity activity){
        return getScreenProperty(activity, "dpWidth");
    }

    /**
     * 获取屏幕的分辨率（宽、高、密度等）
     */
    private static int getScreenProperty(Activity activity, String status){
        WindowManager wm = activity.getWindowManager();//wm为WindowManager对象
        DisplayMetrics dm = new DisplayMetrics();//dm为DisplayMetrics对象
        int value = 0;
        wm.getDefaultDisplay().getMetrics(dm);
        int mWidth = dm.widthPixels;//屏幕宽
        int mHeight = dm.heightPixels;//屏幕高
        float density = dm.density;//屏幕的逻辑密度
        int densityDpi = dm.densityDpi;//屏幕密度dpi
        //  屏幕宽度算法:屏幕宽度（像素）/屏幕密度
        int screenWidth = (int) (mWidth / density);
        int screenHeight = (int) (mHeight / density);
        // An unrecognised status leaves value at 0.
        switch (status){
            case "width":
                value = mWidth;
                break;
            case "height":
                value = mHeight;
                break;
            case "dpWidth":
                value = screenWidth;
                break;
            case "dpHeight":
                value = screenHeight;
                break;
        }
        return value;
    }

    /**
     * 判断是否是邮箱
     */
    public static boolean checkIsEmail(String email){
        // The last label must be 2 to 4 letters or digits; a null email throws
        // NullPointerException from matches.
        String emailRegEx = "^[a-zA-Z0-9_\\.-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z0-9]{2,4}$";
        return email.matches(emailRegEx);
    }
}
