/*
 * A TimelineItem with the database row id added, so a loaded or newly added record can be written
 * back by id. The setters assign the inherited fields directly.
 */
package model.heart.record;

import android.graphics.Bitmap;

import ui.timeline.list.TimelineItem;

/**
 * 一条保存的测量记录
 */
public class HeartRecord extends TimelineItem {
    public long id;

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStateDesc(String stateDesc) {
        this.stateDesc = stateDesc;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }
}
