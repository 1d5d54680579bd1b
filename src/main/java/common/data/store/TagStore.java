/*
 * Stores state tag names and descriptions in the tags preference file as a count plus the keys
 * name0, desc0, name1 and so on. Each getInstance call returns a new object over the same file.
 */
package common.data.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 状态标签的名称和说明
 */
public class TagStore {
    private final SharedPreferences prefs;

    private TagStore(Context context) {
        prefs = context.getSharedPreferences("tags", Context.MODE_PRIVATE);
    }

    public static TagStore getInstance(Context context) {
        return new TagStore(context);
    }

    public String[] getTagNames() {
        // With nothing saved, the count is 0 and an empty array is returned; a missing name reads
        // as an empty string.
        String[] names = new String[prefs.getInt("count", 0)];
        for (int i = 0; i < names.length; i++) {
            names[i] = prefs.getString("name" + i, "");
        }
        return names;
    }

    public void saveTags(String[] names, String[] descriptions) {
        SharedPreferences.Editor editor = prefs.edit().putInt("count", names.length);
        // descriptions must be at least as long as names. Keys above the new count that remain
        // from an earlier, larger save stay in the file but are not read.
        for (int i = 0; i < names.length; i++) {
            editor.putString("name" + i, names[i]).putString("desc" + i, descriptions[i]);
        }
        editor.apply();
    }
}
