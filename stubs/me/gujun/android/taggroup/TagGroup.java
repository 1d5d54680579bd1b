// Stand-in for me.gujun.android.taggroup.TagGroup: the served 1.4 hands its click listener only the tag's text,
// while the app's callers read the tag's index and checked state (API mismatch), so this small tag group,
// written from the callers, takes its place.
package me.gujun.android.taggroup;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Lays its tags out left to right in rows. A click checks the tag and unchecks the others (a second click on a
 * checked tag unchecks it), then tells the listener.
 */
public class TagGroup extends ViewGroup {

    public interface OnTagClickListener {
        void onTagClick(TagView tag);
    }

    /** One tag: its index among the tags, and whether it is checked. */
    public static class TagView extends TextView {
        public int index;
        public boolean checked;

        TagView(Context context, int index, String text) {
            super(context);
            this.index = index;
            setText(text);
            // Small enough that the six state tags fit one row of the main screen's header on a 320 dp screen.
            setTextSize(13);
            float dp = getResources().getDisplayMetrics().density;
            setPadding((int) (7 * dp), (int) (6 * dp), (int) (7 * dp), (int) (6 * dp));
            setChecked(false);
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
            float dp = getResources().getDisplayMetrics().density;
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(16 * dp);
            background.setStroke((int) dp, 0xFF49C120);
            background.setColor(checked ? 0xFF49C120 : 0xFFFFFFFF);
            setBackground(background);
            setTextColor(checked ? 0xFFFFFFFF : 0xFF49C120);
        }
    }

    private OnTagClickListener listener;

    private final OnClickListener tagClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            TagView tag = (TagView) v;
            boolean check = !tag.checked;
            for (int i = 0; i < getChildCount(); i++) {
                ((TagView) getChildAt(i)).setChecked(false);
            }
            tag.setChecked(check);
            if (listener != null) {
                listener.onTagClick(tag);
            }
        }
    };

    /**
     * Passes attrs only to ViewGroup; the library's atg_ styling attributes (colours, sizes,
     * spacing, append mode) are not read, so every tag gets the fixed look set in TagView.
     */
    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTags(String... tags) {
        removeAllViews();
        for (int i = 0; i < tags.length; i++) {
            TagView tag = new TagView(getContext(), i, tags[i]);
            tag.setOnClickListener(tagClick);
            addView(tag);
        }
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    private int spacing() {
        return (int) (6 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight + spacing();
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + spacing();
            widest = Math.max(widest, x - spacing());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight + spacing();
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y,
                    getPaddingLeft() + x + child.getMeasuredWidth(), getPaddingTop() + y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + spacing();
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
