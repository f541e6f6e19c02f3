// Stand-in for DragToClose (com.github.davidmiguel:drag-to-close, not served by any registry): a layout whose content can be dragged down; let go past a third of its height, it closes its activity.
package com.davidmiguel.dragtoclose;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class DragToClose extends FrameLayout {

    private final int touchSlop;
    private DragListener listener;
    private float downY;
    private boolean dragging;

    public DragToClose(Context context) {
        this(context, null);
    }

    public DragToClose(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragListener(DragListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging && event.getY() - downY > touchSlop) {
            startDragging();
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float offset = Math.max(0, event.getY() - downY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && offset > touchSlop) {
                    startDragging();
                }
                if (dragging) {
                    dragTo(offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && offset > getHeight() / 3f) {
                        closeActivity();
                    } else {
                        // The content jumps straight back to rest here, while the real view slides
                        // it back with an animation.
                        dragTo(0);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void startDragging() {
        dragging = true;
        if (listener != null) {
            listener.onStartDraggingView();
        }
    }

    private void dragTo(float offset) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child moves here, whereas the real view moves only the container named by its
            // draggableContainer attribute.
            getChildAt(i).setTranslationY(offset);
        }
        if (listener != null) {
            listener.onDragging(Math.min(1f, offset / Math.max(1, getHeight())));
        }
    }

    // As in the real view, the listener hears of the close just before the activity finishes.
    private void closeActivity() {
        if (listener != null) {
            listener.onViewCosed();
        }
        ((Activity) getContext()).finish();
    }
}
