// Stand-in for the online-parameters service the app was built against (common.config): that service and its SDK
// are not available, so this class, written from the app's callers, reads the published key=value pairs from a
// plain properties file instead.
package common.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * refresh loads the pairs from the file named by the system property "online.config.file", by default
 * online_config.properties in the app's files folder (UTF-8), and keeps them in SharedPreferences in place of
 * the ones kept before; a missing or unreadable file keeps what was kept. getValue returns the kept value, null
 * before any refresh.
 */
public class OnlineConfig {
    private static final OnlineConfig INSTANCE = new OnlineConfig();
    private static final String PREFS = "online_config";

    public static OnlineConfig getInstance(Context context) {
        return INSTANCE;
    }

    public String getValue(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
    }

    public void refresh(Context context) {
        File file = new File(System.getProperty("online.config.file",
                new File(context.getFilesDir(), "online_config.properties").getPath()));
        Properties values = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            values.load(new InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear();
        for (String key : values.stringPropertyNames()) {
            editor.putString(key, values.getProperty(key));
        }
        editor.commit();
    }
}
