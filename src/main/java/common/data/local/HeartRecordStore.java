/*
 * Keeps measurement records in one SQLite table and turns rows into HeartRecord objects for the
 * timeline list, decoding each record's icon from its state number. One shared instance is tied to
 * the application context. addRecord inserts a record and returns it with its row id, updateRecord
 * rewrites every column except id, and loadRecords reads all rows newest first. The preview
 * callback adds a record at the head of its list after each successful measurement.
 */
package common.data.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;

import com.gallarex.camera.R;

import java.util.ArrayList;

import model.heart.record.HeartRecord;
import ui.timeline.list.TimelineItem;

/**
 * 测量记录, 存在SQLite里
 */
public class HeartRecordStore extends SQLiteOpenHelper {

    /**
     * 每个状态标签一个图标, 下标就是标签的序号
     */
    public static int[] stateIcons = {R.mipmap.state_calm, R.mipmap.state_sport, R.mipmap.state_meal,
            R.mipmap.state_wake, R.mipmap.state_sleep, R.mipmap.state_tense};

    /**
     * Replaced whenever a different application context asks, so all callers in one application
     * share one open helper.
     */
    private static HeartRecordStore instance;
    /**
     * Always the application context, so the singleton does not keep an activity alive.
     */
    private final Context context;

    private HeartRecordStore(Context context) {
        // Schema version 1. Because onUpgrade does nothing, raising this number leaves the old
        // table as it is.
        super(context, "records.db", null, 1);
        this.context = context;
    }

    public static synchronized HeartRecordStore getInstance(Context context) {
        // A new application object (as in each test run) gets its own store; the old one is closed.
        if (instance == null || instance.context != context.getApplicationContext()) {
            if (instance != null) {
                instance.close();
            }
            instance = new HeartRecordStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids are never reused, and loadRecords uses id to order records that share
        // the same time.
        db.execSQL("CREATE TABLE record (id INTEGER PRIMARY KEY AUTOINCREMENT, bpm INTEGER, state INTEGER,"
                + " stateDesc TEXT, time INTEGER, headline TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The context argument is used only to decode the icon. Decoding happens before the insert, so
     * the returned record carries both its bitmap and the id from insert, which is -1 if the
     * insert failed.
     */
    public HeartRecord addRecord(Context context, int bpm, int state, String stateDesc, long time, String headline) {
        HeartRecord record = new HeartRecord();
        record.bpm = bpm;
        record.state = state;
        record.stateDesc = stateDesc;
        record.time = time;
        record.headline = headline;
        record.icon = BitmapFactory.decodeResource(context.getResources(), iconOf(state));
        record.id = getWritableDatabase().insert("record", null, values(record));
        return record;
    }

    /**
     * Matches by id and writes every column from values(), so the caller must set all fields, not
     * only the changed ones; the icon is never stored.
     */
    public void updateRecord(HeartRecord record) {
        getWritableDatabase().update("record", values(record), "id = ?", new String[]{String.valueOf(record.id)});
    }

    /**
     * 最新的在前
     */
    public ArrayList<TimelineItem> loadRecords(Context context) {
        ArrayList<TimelineItem> records = new ArrayList<>();
        // Sorting by time and then by id puts a record added later in the same millisecond first.
        Cursor cursor = getReadableDatabase().query("record", null, null, null, null, null, "time DESC, id DESC");
        while (cursor.moveToNext()) {
            HeartRecord record = new HeartRecord();
            record.id = cursor.getLong(cursor.getColumnIndex("id"));
            record.bpm = cursor.getInt(cursor.getColumnIndex("bpm"));
            record.state = cursor.getInt(cursor.getColumnIndex("state"));
            record.stateDesc = cursor.getString(cursor.getColumnIndex("stateDesc"));
            record.time = cursor.getLong(cursor.getColumnIndex("time"));
            record.headline = cursor.getString(cursor.getColumnIndex("headline"));
            record.icon = BitmapFactory.decodeResource(context.getResources(), iconOf(record.state));
            records.add(record);
        }
        cursor.close();
        return records;
    }

    /**
     * id and icon are left out: SQLite assigns the id, and the icon is rebuilt from state on load.
     */
    private static ContentValues values(HeartRecord record) {
        ContentValues values = new ContentValues();
        values.put("bpm", record.bpm);
        values.put("state", record.state);
        values.put("stateDesc", record.stateDesc);
        values.put("time", record.time);
        values.put("headline", record.headline);
        return values;
    }

    /**
     * -1 是状态未知, 100 是测体质的得分
     */
    private static int iconOf(int state) {
        if (state == 100) {
            return R.mipmap.step_test_record;
        }
        // For example, 2 gives state_meal, while -1, 6 or any other value outside 0..5 falls back
        // to un_known.
        return state >= 0 && state < stateIcons.length ? stateIcons[state] : R.mipmap.un_known;
    }
}
