/*
 * Handles list item clicks by doing nothing: onItemClick has an empty body whatever item, position
 * or id is clicked.
 */
package com.gallarex.camera;

import android.view.View;
import android.widget.AdapterView;

class NoOpItemClickListener implements android.widget.AdapterView.OnItemClickListener
{

    final HeartRateActivity activity;

    NoOpItemClickListener(HeartRateActivity activity)
    {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
    {
    }
}
