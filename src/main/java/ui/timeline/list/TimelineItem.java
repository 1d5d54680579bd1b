/*
 * Plain holder with public fields; HeartRecordStore fills it through HeartRecord, and
 * TimelineAdapter reads it.
 */
package ui.timeline.list;

import android.graphics.Bitmap;

/**
 * 记录列表的一行: 图标, 心率或得分, 状态, 时间, 标题
 */
public class TimelineItem {
    public Bitmap icon;
    public int bpm;
    public int state;
    public String stateDesc;
    public long time;
    public String headline;
}
