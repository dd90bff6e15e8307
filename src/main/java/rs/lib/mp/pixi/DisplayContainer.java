/*
 * Keeps an ordered child list with each child's parent and stage links in step: adding takes a
 * child from its old parent first, and removing clears both links. Stage changes, transform
 * updates and disposal pass down to every child.
 */
package rs.lib.mp.pixi;

import java.util.ArrayList;
import java.util.List;

/** A display object holding children; the last child is drawn on top. */
public class DisplayContainer extends DisplayObject {
    private final ArrayList<DisplayObject> children = new ArrayList<>();
    private Rectangle hitRect;

    public List<DisplayObject> getChildren() {
        return children;
    }

    public DisplayObject getChildAt(int index) {
        return children.get(index);
    }

    public void addChild(DisplayObject child) {
        addChildAt(child, children.size());
    }

    public void addChildAt(DisplayObject child, int index) {
        DisplayContainer oldParent = child.getParent();
        if (oldParent != null) {
            oldParent.removeChild(child);
        }
        // An index past the end appends, so addChild puts the child on top; a negative index makes
        // ArrayList throw.
        children.add(Math.min(index, children.size()), child);
        child.setParent(this);
        child.setStage(getStage());
    }

    public void removeChild(DisplayObject child) {
        // Does nothing for an object that is not a child of this container.
        if (children.remove(child)) {
            child.setParent(null);
            child.setStage(null);
        }
    }

    public DisplayObject getChildByNameOrNull(String name) {
        for (DisplayObject child : children) {
            // Calling equals on the asked name means a child with no name never matches; the first
            // match wins.
            if (name.equals(child.getName())) {
                return child;
            }
        }
        return null;
    }

    public DisplayObject getChildByName(String name) {
        DisplayObject child = getChildByNameOrNull(name);
        if (child == null) {
            throw new IllegalStateException("Child not found, name=" + name + ", parent=" + getName());
        }
        return child;
    }

    /** The local rectangle that takes hits on behalf of the whole container. */
    public void setHitRect(Rectangle hitRect) {
        this.hitRect = hitRect;
    }

    @Override
    public boolean hitTest(float localX, float localY) {
        // Children are not tested here; without a hit rect the container takes no hits.
        return hitRect != null && hitRect.contains(localX, localY);
    }

    @Override
    public void setStage(MpStage stage) {
        super.setStage(stage);
        for (DisplayObject child : children) {
            child.setStage(stage);
        }
    }

    @Override
    public void updateTransform() {
        super.updateTransform();
        // Iterates a copy so that a child's update may change this list.
        for (DisplayObject child : new ArrayList<>(children)) {
            child.updateTransform();
        }
    }

    @Override
    protected void doDispose() {
        // A disposed child removes itself from this list through removeChild, so a copy is walked.
        for (DisplayObject child : new ArrayList<>(children)) {
            child.dispose();
        }
    }
}
