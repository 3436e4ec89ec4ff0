/*
 * Static helpers for the app: applying the saved language to a context's resources, looking for an
 * su binary, and checking whether the device is in television UI mode.
 */
package com.talroza.itvplus.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.talroza.itvplus.Constant;

import java.io.File;
import java.util.Locale;

public class Utils {

    /** Applies the language saved under Constant.LANGUAGE_CODE, if one is saved. */
    public static void updateLanguageCurrent(Context context) {
        // Reads the file directly through the given context rather than through
        // SharePreferencesManager, so it doesn't need the Application instance to be set.
        String code = context.getSharedPreferences(Constant.SHARE_PREF_NAME, Context.MODE_PRIVATE).getString(Constant.LANGUAGE_CODE, null);
        if (code == null) {
            return;
        }
        // The saved code becomes a locale with only a language and no country.
        Locale locale = new Locale(code);
        // Also changes the JVM-wide default locale, which affects formatting everywhere in the
        // process, not just this context.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // Changes the configuration of this context's resources only. Views that are already
        // inflated keep their text until they are recreated.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** True when an su binary is on the device. */
    public static boolean isDeviceRooted() {
        // Only these four fixed paths are checked, so an su binary anywhere else is not found.
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su"}) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean checkIsTelevision(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // True only for the television mode type; any other mode gives false.
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
