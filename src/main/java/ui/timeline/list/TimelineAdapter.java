/*
 * Binds each TimelineItem to a timeline_item row showing the icon bitmap, the value with its unit,
 * the state text, the formatted time and the headline. Rows are recycled through convertView, and
 * all five views are set on every call so no stale data remains.
 */
package ui.timeline.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallarex.camera.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 记录列表, 每条记录一行
 */
public class TimelineAdapter extends ArrayAdapter<TimelineItem> {

    public TimelineAdapter(Context context, int resource, List<TimelineItem> items, boolean timeline) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.timeline_item, parent, false);
        }
        // The unit depends on state: for example, 72 with state 3 reads "72 bpm", and 85 with
        // state 100 reads "85 分". time is in epoch milliseconds and is formatted in the device's
        // default locale and time zone.
        TimelineItem item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.timeline_icon)).setImageBitmap(item.icon);
        // 状态100是测体质的得分
        ((TextView) convertView.findViewById(R.id.timeline_value)).setText(item.bpm + (item.state == 100 ? " 分" : " bpm"));
        ((TextView) convertView.findViewById(R.id.timeline_state)).setText(item.stateDesc);
        ((TextView) convertView.findViewById(R.id.timeline_time)).setText(
                new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(item.time)));
        ((TextView) convertView.findViewById(R.id.timeline_headline)).setText(item.headline);
        return convertView;
    }
}
