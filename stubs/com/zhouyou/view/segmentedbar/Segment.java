// Stand-in for the segment class of com.zhouyou.view.segmentedbar (a segmented bar library): that package is not
// served on Maven Central, so this class, written from the app's callers, takes its place.
package com.zhouyou.view.segmentedbar;

/** One band of a SegmentedBarView: from min to max, its description, its colour (0: none given). */
public class Segment {
    final float min;
    final float max;
    final String text;
    final int color;

    public Segment(float min, float max, String text, int color) {
        this.min = min;
        this.max = max;
        this.text = text;
        this.color = color;
    }
}
