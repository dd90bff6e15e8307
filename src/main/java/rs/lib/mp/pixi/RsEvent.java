package rs.lib.mp.pixi;

import rs.lib.mp.event.Event;

/**
 * A pointer event in stage coordinates. Its type is the MotionEvent action: 0 down, 1 up, 2 move,
 * 3 cancel, 5 pointer down, 6 pointer up.
 */
public class RsEvent extends Event {
    public final int type;
    public final float x;
    public final float y;
    /** Set back to true by a handler to pass the event on to the next interactive ancestor. */
    public boolean bubbles;
    private DisplayObject target;
    private DragPoint dragStart;
    private boolean draggedX;
    private boolean draggedY;

    public RsEvent(int type, float x, float y) {
        // Every pointer event has the Event type "motion". The action lives in the int field type.
        super("motion");
        this.type = type;
        this.x = x;
        this.y = y;
    }

    public boolean isStart() {
        // Both the first pointer going down (0) and a further pointer going down (5) start a
        // gesture.
        return type == 0 || type == 5;
    }

    public boolean isEnd() {
        // Only the first-pointer up (1) ends a gesture. Pointer up (6) and cancel (3) do not.
        return type == 1;
    }

    public DisplayObject getTarget() {
        return target;
    }

    public void setTarget(DisplayObject target) {
        this.target = target;
    }

    public void setDragStart(DragPoint dragStart) {
        this.dragStart = dragStart;
    }

    public boolean isDraggedX() {
        return draggedX;
    }

    public void setDraggedX(boolean draggedX) {
        this.draggedX = draggedX;
    }

    public boolean isDraggedY() {
        return draggedY;
    }

    public void setDraggedY(boolean draggedY) {
        this.draggedY = draggedY;
    }
}
