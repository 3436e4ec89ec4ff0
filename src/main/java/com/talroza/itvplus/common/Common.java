/*
 * Static helpers that screens share: the header map that every NetworkService call except
 * activation carries, the box id sent to the back-end, and a restart into MainActivity. Until
 * setHeaders installs a map, the headers are rebuilt from the saved token on each call. After
 * that, the installed map is returned as it is.
 */
package com.talroza.itvplus.common;

import android.app.Activity;
import android.content.Intent;

import com.talroza.itvplus.Constant;
import com.talroza.itvplus.ui.MainActivity;
import com.talroza.itvplus.util.SharePreferencesManager;
import com.talroza.itvplus.util.Tools;

import java.util.HashMap;
import java.util.Map;

public class Common {
    private static HashMap<String, String> headers;

    /**
     * The headers of every request. Until setHeaders is called they hold the token saved under
     * Constant.TOKEN, if there is one.
     */
    public static Map<String, String> getHeaders() {
        if (headers != null) {
            return headers;
        }
        // A fresh map is built on every call while headers is null, so a token saved later is sent
        // with the next request. With no token saved, the map is empty.
        HashMap<String, String> saved = new HashMap<>();
        String token = SharePreferencesManager.getInstance().getValue(Constant.TOKEN, "");
        if (!token.isEmpty()) {
            saved.put("token", token);
        }
        return saved;
    }

    public static void setHeaders(HashMap<String, String> hashMap) {
        headers = hashMap;
    }

    /** The box is known to the back-end by its MAC address. */
    public static String getBoxId() {
        return Tools.getMacAddress();
    }

    /** Starts the app again from the home screen. */
    public static void restartApp(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        // CLEAR_TASK only takes effect together with NEW_TASK. Together they drop every activity
        // in the task, so the home screen starts with no back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
