// Stand-in for DragToClose (com.github.davidmiguel:drag-to-close, not served by any registry): told how a drag of a DragToClose view goes.
package com.davidmiguel.dragtoclose;

public interface DragListener {

    void onStartDraggingView();

    // dragOffset runs from 0 (at rest) to 1 (dragged the whole height).
    void onDragging(float dragOffset);

    void onViewCosed();
}
