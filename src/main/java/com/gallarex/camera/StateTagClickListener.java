/*
 * Lets a tapped state tag label the newest measurement. It sets the guide text and remembers the
 * tag; only when progress is exactly 100 does it also rewrite timeline item 0. A checked tag
 * copies its icon, index, text and description into the record, while an unchecked tag restores
 * the unknown-state defaults. Either way, the record is saved through HeartRecordStore and the
 * timeline adapter is notified.
 */
package com.gallarex.camera;

import android.graphics.BitmapFactory;

import common.data.local.HeartRecordStore;
import me.gujun.android.taggroup.TagGroup;
import model.heart.record.HeartRecord;

class StateTagClickListener implements TagGroup.OnTagClickListener {

    final HeartRateActivity activity;

    StateTagClickListener(HeartRateActivity activity) {
        this.activity = activity;
    }

    public void onTagClick(TagGroup.TagView tag) {
        activity.instructionText.setText(R.string.guide_5);
        activity.selectedTag = tag;
        //测量完成后，用所选状态更新最新一条记录
        if(activity.progressView.getProgress() == 100F)
            if(tag.checked)
            {
                // Item 0 is cast to HeartRecord, so the newest timeline entry must be one.
                HeartRecord record = (HeartRecord)activity.timelineItems.get(0);
                // tag.index indexes both stateIcons and tagDescriptions, so both must cover every tag.
                record.setIcon(BitmapFactory.decodeResource(activity.getResources(), HeartRecordStore.stateIcons[tag.index]));
                record.setState(tag.index);
                record.setStateDesc(tag.getText().toString());
                record.setHeadline(activity.getResources().getStringArray(R.array.tagDescriptions)[tag.index]);
                HeartRecordStore.getInstance(activity).updateRecord(record);
                activity.timelineAdapter.notifyDataSetChanged();
            } else
            {
                // State -1 and these texts must match the default record written by
                // PreviewFrameCallback.
                HeartRecord record1 = (HeartRecord)activity.timelineItems.get(0);
                record1.setIcon(BitmapFactory.decodeResource(activity.getResources(), R.mipmap.un_known));
                record1.setState(-1);
                record1.setStateDesc("状态未知");
                record1.setHeadline("指尖心率，得心应手");
                HeartRecordStore.getInstance(activity).updateRecord(record1);
                activity.timelineAdapter.notifyDataSetChanged();
            }
    }
}
