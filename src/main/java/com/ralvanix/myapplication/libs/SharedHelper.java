package com.ralvanix.myapplication.libs;

import android.content.Context;

import com.ralvanix.myapplication.utils.SharedUtil;
import com.ralvanix.myapplication.utils.TimeUtil;

/**
 * Keeps the user's entries in SharedUtil's store, never expiring, so that code reading them
 * through SharedUtil (such as Avatar's "uid") sees the same values.
 */
public class SharedHelper {

    private Context mContext;

    public SharedHelper(Context c) {
        this.mContext = c;
    }

    public void set(String key, String value) {
        SharedUtil.set(mContext, key, value, TimeUtil.forever());
    }

    public String get(String key) {
        return SharedUtil.get(mContext, key);
    }

    public void remove(String key) {
        SharedUtil.remove(mContext, key);
    }
}
