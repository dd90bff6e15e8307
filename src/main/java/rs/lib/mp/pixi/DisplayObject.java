package rs.lib.mp.pixi;

import rs.lib.mp.event.EventDispatcher;

/**
 * A node of the display tree: position, scale, pivot, alpha, colour, visibility and interactivity,
 * with the world transform worked out from its parent's. The world transform is a 2D affine
 * matrix stored as a, c, tx, b, d, ty (see Matrices). Drawing is left to the renderer stand-in.
 */
public class DisplayObject {
    /** Pointer events that reach this object through the stage's InteractionManager. */
    public final EventDispatcher<RsEvent> onMotion = new EventDispatcher<>();

    /** Colour multipliers r, g, b, a then offsets r, g, b, a; null until requested. */
    protected float[] _colorTransform;

    /**
     * Identity until the first updateTransform.
     */
    private final float[] world = {1f, 0f, 0f, 0f, 1f, 0f};
    private String name;
    private DisplayContainer parent;
    private MpStage stage;
    private float x;
    private float y;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float pivotY;
    private float alpha = 1f;
    private int color = 0xffffff;
    private boolean visible = true;
    private boolean interactive;
    private boolean hit;
    /**
     * Off by default, so doUpdateTransform runs only after setUpdateEnabled(true).
     */
    private boolean updateEnabled;
    private boolean disposed;

    /** Works out the world transform from the parent's, then lets the object update itself. */
    public void updateTransform() {
        float lx = x;
        // The pivot lifts the object by its scaled pivotY: y 10, pivotY 4 and scaleY 2 give ly 2.
        float ly = y - scaleY * pivotY;
        if (parent == null) {
            // With no parent, the local transform is the world one and the c and b terms stay 0.
            world[0] = scaleX;
            world[1] = 0f;
            world[2] = lx;
            world[3] = 0f;
            world[4] = scaleY;
            world[5] = ly;
        } else {
            // Reads the parent's world as it is now, so the parent must be updated first, as
            // DisplayContainer.updateTransform does.
            float[] p = parent.getWorldTransform();
            world[0] = p[0] * scaleX;
            world[1] = p[1] * scaleY;
            // Parent a 2 and tx 5: a child at x 3 gets tx 2 * 3 + 5 = 11 and a = 2 * scaleX.
            world[2] = p[0] * lx + p[1] * ly + p[2];
            world[3] = p[3] * scaleX;
            world[4] = p[4] * scaleY;
            world[5] = p[3] * lx + p[4] * ly + p[5];
        }
        // The hook runs after world is set, so subclasses read the fresh transform.
        if (updateEnabled) {
            doUpdateTransform();
        }
    }

    protected void doUpdateTransform() {
    }

    public float[] getWorldTransform() {
        // The array itself, overwritten in place by each update. Copy it to keep a value.
        return world;
    }

    /** Whether the local point is inside the object's shape; a plain object has none. */
    public boolean hitTest(float localX, float localY) {
        return false;
    }

    /**
     * Invisible objects are left out of hit tests. Interactivity is not checked here.
     */
    public boolean wantHitTest() {
        return visible;
    }

    /** Takes a pointer event from the InteractionManager and passes it to onMotion. */
    public void motion(RsEvent e) {
        onMotion.dispatch(e);
    }

    /**
     * Final and guarded, so doDispose runs once however often dispose is called.
     */
    public final void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        // Leaves the parent before doDispose, so the object is already gone from the parent's
        // children.
        if (parent != null) {
            parent.removeChild(this);
        }
        doDispose();
    }

    protected void doDispose() {
    }

    /** The colour transform to change in place; applyColorTransform() then makes it take effect. */
    public float[] requestColorTransform() {
        if (_colorTransform == null) {
            // Identity: multipliers 1, offsets 0.
            _colorTransform = new float[]{1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f};
        }
        return _colorTransform;
    }

    /**
     * The base class does nothing here. Subclasses act on the array in updateColorTransform.
     */
    public void applyColorTransform() {
        updateColorTransform();
    }

    public void updateColorTransform() {
    }

    public boolean isOnStage() {
        return stage != null;
    }

    public MpStage getStage() {
        return stage;
    }

    public void setStage(MpStage stage) {
        this.stage = stage;
    }

    /**
     * The same stage as getStage: no separate root is kept.
     */
    public MpStage getStageRoot() {
        return stage;
    }

    /**
     * Goes through setStage, so a container passes the stage on to its children too.
     */
    public void setStageRoot(MpStage stage) {
        setStage(stage);
    }

    public DisplayContainer getParent() {
        return parent;
    }

    /**
     * Package-private, so only DisplayContainer sets it, in step with its children list.
     */
    void setParent(DisplayContainer parent) {
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    /**
     * Reads scaleX only. After separate setScaleX and setScaleY calls, the two may differ.
     */
    public float getScale() {
        return scaleX;
    }

    public void setScale(float scale) {
        scaleX = scale;
        scaleY = scale;
    }

    public float getPivotY() {
        return pivotY;
    }

    public void setPivotY(float pivotY) {
        this.pivotY = pivotY;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isInteractive() {
        return interactive;
    }

    /** The same as isInteractive(), read as the property interactive. */
    public boolean getInteractive() {
        return interactive;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public boolean isHit() {
        return hit;
    }

    public void setHit(boolean hit) {
        this.hit = hit;
    }

    public boolean isUpdateEnabled() {
        return updateEnabled;
    }

    public void setUpdateEnabled(boolean updateEnabled) {
        this.updateEnabled = updateEnabled;
    }

    public boolean isDisposed() {
        return disposed;
    }
}
