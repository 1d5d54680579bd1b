// Stand-in for com.yinglan.scrolllayout.ScrollLayout (the sliding panel library): that package is not served on
// Maven Central, so this small container, written from the app's callers, takes its place.
package com.yinglan.scrolllayout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A container whose content sits either low (OPENED: the views behind it show above it) or high, at minOffset
 * from its top (CLOSED: the content covers the screen). The content is moved with scrollTo; a vertical drag
 * moves it with the finger and settles in the direction of the drag. The listener hears the progress
 * (0 at OPENED, 1 at CLOSED) and then the status it ends in, posted on the main looper.
 */
public class ScrollLayout extends FrameLayout {

    /**
     * Only two states here; the library's Status also has EXIT, and this stub has no exit offset
     * or scrollToExit.
     */
    public enum Status { CLOSED, OPENED }

    public interface OnScrollChangedListener {
        void onScrollProgressChanged(float currentProgress);

        void onScrollFinished(Status currentStatus);

        void onChildScroll(int top);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private OnScrollChangedListener listener;
    private Status status = Status.OPENED;
    private int minOffset;
    private float downY;
    private int downOffset;
    private boolean dragging;

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public Status getCurrentStatus() {
        return status;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    public void setMinOffset(int minOffset) {
        this.minOffset = minOffset;
        if (!dragging) {
            moveContent(offsetOf(status));
        }
    }

    public void scrollToOpen() {
        settle(Status.OPENED);
    }

    public void scrollToClose() {
        settle(Status.CLOSED);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!dragging) {
            moveContent(offsetOf(status));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startDrag(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            float dy = ev.getY() - downY;
            // When closed, an upward drag or a drag inside a scrolled list belongs to the list.
            dragging = Math.abs(dy) > touchSlop
                    && (status == Status.OPENED || (dy > 0 && !childScrolled()));
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touches above the content go to the views behind the panel.
                if (ev.getY() < -getScrollY()) {
                    return false;
                }
                startDrag(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getY() - downY) <= touchSlop) {
                    return true;
                }
                dragging = true;
                moveContent(downOffset + (int) (ev.getY() - downY));
                if (listener != null) {
                    listener.onScrollProgressChanged(progress());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float dy = ev.getY() - downY;
                if (!dragging) {
                    // A tap moved nothing and has nothing to report.
                    return true;
                }
                dragging = false;
                // A drag settles in its direction; one that ends near its start goes back.
                settle(Math.abs(dy) <= touchSlop ? status : dy > 0 ? Status.OPENED : Status.CLOSED);
                return true;
            default:
                return true;
        }
    }

    private void startDrag(MotionEvent ev) {
        downY = ev.getY();
        downOffset = -getScrollY();
        dragging = false;
    }

    private boolean childScrolled() {
        for (int i = 0; i < getChildCount(); i++) {
            if (scrolled(getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** Whether the view, or a view inside it, such as the list, is scrolled away from its top. */
    private static boolean scrolled(View view) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (scrolled(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Jumps to the target at once, where the library scrolls there with an animation.
     */
    private void settle(final Status target) {
        status = target;
        moveContent(offsetOf(target));
        final float progress = progress();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onScrollProgressChanged(progress);
                    listener.onScrollFinished(target);
                }
            }
        });
    }

    /** The content's top when opened: a strip of 48 dp stays in view at the bottom. */
    private int openOffset() {
        // Fixed at a 48 dp strip; the library takes this offset from setMaxOffset, which this stub
        // lacks.
        return Math.max(minOffset, getHeight() - (int) (48 * getResources().getDisplayMetrics().density));
    }

    private int offsetOf(Status s) {
        return s == Status.OPENED ? openOffset() : minOffset;
    }

    private void moveContent(int offset) {
        scrollTo(0, -Math.max(minOffset, Math.min(openOffset(), offset)));
    }

    private float progress() {
        int range = openOffset() - minOffset;
        return range <= 0 ? (status == Status.CLOSED ? 1f : 0f) : (openOffset() + getScrollY()) / (float) range;
    }
}
