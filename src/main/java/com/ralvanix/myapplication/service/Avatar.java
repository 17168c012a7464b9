/*
 * Keeps a local copy of the current user's avatar and downloads it again when the file is missing
 * or its stored record has expired. Both the download URL and the local path come from the user's
 * uid and a fixed path on external storage. init records the path with a one-day expiry in shared
 * preferences and starts a background download. getAvatarBitmap calls init first and then decodes
 * whatever complete file is already on disk.
 */
package com.ralvanix.myapplication.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.ralvanix.myapplication.utils.BitmapUtils;
import com.ralvanix.myapplication.utils.CommonUtil;
import com.ralvanix.myapplication.utils.DownloadUtil;
import com.ralvanix.myapplication.utils.FileUtils;
import com.ralvanix.myapplication.utils.SharedUtil;
import com.ralvanix.myapplication.utils.TimeUtil;

import java.io.File;
import java.io.InputStream;

public class Avatar {

    public static String getAvatarNetworkPath(Context mContext){
        // The uid comes from preferences; Integer.parseInt throws NumberFormatException when that
        // value is empty or expired.
        String url = CommonUtil.getAvatarUrlByUid(Integer.parseInt(SharedUtil.get(mContext, "uid")));
        return url;
    }

    public static void init(Context mContext){
        String path = getAvatarPath(mContext);
        File file = new File(path);
        // SharedUtil.get returns "" once the one-day expiry has passed, so an old file is
        // downloaded again even though it exists.
        if(file.exists() == false || SharedUtil.get(mContext,"avatar").equals("")){
            // 没有生成头像，或者生成超出1天后
            makeAvatarFromServer(mContext);
            // The record is written right after the download starts, not when it finishes, so a
            // failed download is only retried once the file is missing or a day has passed.
            SharedUtil.set(mContext, "avatar", path, TimeUtil.now()+86400); // 记录头像路径，1天后过期
        }
    }

    public static String getAvatarPath(Context mContext){
        return Environment.getExternalStorageDirectory().getPath()+"/Ralvanix/image/avatar/avatar.jpg";
    }

    private static void makeAvatarFromServer(final Context mContext){
        new Thread(){
            @Override
            public void run() {
                String url = CommonUtil.getAvatarUrlByUid(Integer.parseInt(SharedUtil.get(mContext, "uid")));
                InputStream inputStream = DownloadUtil.getImageInputStream(url);
                // The directory and name (plus ".part") must match getAvatarPath. The file is
                // renamed only when complete, so a decode never reads it half-written.
                FileUtils.savaImage(inputStream, "/Ralvanix/image/avatar", "avatar.jpg.part");
                // A failed rename leaves the previous avatar.jpg in place.
                new File(getAvatarPath(mContext) + ".part").renameTo(new File(getAvatarPath(mContext)));
            }
        }.start();
    }

    /**
     * init only starts a download, so this decodes the last complete file, if any, sampled toward
     * 400x400.
     */
    public static Bitmap getAvatarBitmap(Context mContext){
        init(mContext);
        String path = getAvatarPath(mContext);
        int width = 400;
        int height = 400;
        Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFd(path, width, height);
        return bitmap;
    }
}
