/*
 * Reads and writes single boolean and int values in the private settings preference file. Each
 * call fetches the file by name. Writes use apply, so they are saved to disk asynchronously but
 * are visible to later reads at once.
 */
package common.data.local;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置的读写
 */
public class PrefsUtil {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
