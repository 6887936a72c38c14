// Stand-in for Tencent's XG push SDK and its push cloud (not served): binds an account to this device's token.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushManager {
    public static final int ERROR_ACCOUNT = 10004;

    /// binds the account to this device and answers with the device token
    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        if (account == null || account.trim().length() == 0) {
            callback.onFail(null, ERROR_ACCOUNT, "account is empty");
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("xgpush", Context.MODE_PRIVATE);
        String token = prefs.getString("token", UUID.randomUUID().toString().replace("-", ""));
        prefs.edit().putString("token", token).putString("account", account).commit();
        callback.onSuccess(token, 0);
    }

    /// unbinds every account from this device
    public static void delAllAccount(Context context) {
        context.getSharedPreferences("xgpush", Context.MODE_PRIVATE).edit().remove("account").commit();
    }
}
