package yo.lib.mp.gl.landscape.core;

import java.util.ArrayList;
import landscapecontext.ContextDelta;
import landscapecontext.DistanceColorKt;
import landscapecontext.LandscapeContext;
import rs.lib.mp.pixi.DisplayContainer;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.MpPixiRenderer;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.task.Task2;

/**
 * A part of a landscape, with child parts. On attach it takes as its display object (dob) the
 * object named by its path among its parent's (made empty when there is none); a part without a
 * path shares its parent's container. The landscape inits, preloads, attaches, detaches and
 * disposes its parts, each through its do... method and then its children.
 */
public class LandscapePart {
    private final ArrayList<LandscapePart> children = new ArrayList<>();
    private String path;
    private LandscapePart parent;
    private Landscape landscape;
    private DisplayObject dob;
    private DisplayContainer customContainer;
    private float distance;
    private float parallaxDistance;
    private String seasonId;
    private String defaultSeasonId;
    private String baseUrl;
    private boolean attached;
    private boolean disposed;

    public LandscapePart() {
    }

    public LandscapePart(String path) {
        this.path = path;
    }

    public void add(LandscapePart part) {
        // A part added to a live part catches up with it: it is inited when the parent has a
        // landscape, then attached when the parent is attached.
        children.add(part);
        part.parent = this;
        if (landscape != null) {
            part.init(landscape);
        }
        if (attached) {
            part.attach();
        }
    }

    final void init(Landscape landscape) {
        this.landscape = landscape;
        doInit();
        // Iterates a copy because doInit() may add children. Those are inited by add(), and the
        // null check skips them here.
        for (LandscapePart child : new ArrayList<>(children)) {
            if (child.landscape == null) {
                child.init(landscape);
            }
        }
    }

    final void collectPreloadTasks(CompositeTask into) {
        Task2 task = doCreatePreloadTask();
        if (task != null) {
            into.add(task);
        }
        for (LandscapePart child : children) {
            child.collectPreloadTasks(into);
        }
    }

    final void attach() {
        // Top parts sit in the landscape's container.
        DisplayContainer parentContainer = parent != null ? parent.getContainer() : landscape.getContainer();
        dob = parentContainer;
        if (path != null) {
            // The named object is looked up first among the parent's dob, then in the parent's
            // container (they differ when the parent has a custom container). When both lack it,
            // an empty container of that name is added.
            dob = parent != null && parent.dob instanceof DisplayContainer ? ((DisplayContainer) parent.dob).getChildByNameOrNull(path) : null;
            if (dob == null) {
                dob = parentContainer.getChildByNameOrNull(path);
            }
            if (dob == null) {
                dob = new DisplayContainer();
                dob.setName(path);
                parentContainer.addChild(dob);
            }
            // A custom container set before attach is put under the dob. The parent check keeps a
            // second attach from adding it again.
            if (customContainer != null && customContainer.getParent() == null && dob instanceof DisplayContainer) {
                ((DisplayContainer) dob).addChild(customContainer);
            }
        }
        attached = true;
        doAttach();
        for (LandscapePart child : new ArrayList<>(children)) {
            child.attach();
        }
        doAfterAttach();
    }

    final void detach() {
        // Children detach before this part, the reverse of attach.
        for (LandscapePart child : children) {
            child.detach();
        }
        doDetach();
        attached = false;
    }

    final void dispose() {
        // A part is detached before it is disposed. Its children are disposed before its own
        // doDispose().
        if (attached) {
            detach();
        }
        for (LandscapePart child : children) {
            child.dispose();
        }
        doDispose();
        disposed = true;
    }

    final void contextChange(ContextDelta delta) {
        // Detached parts and their children don't hear context changes.
        if (!attached) {
            return;
        }
        doLandscapeContextChange(delta);
        // Only a full change counts as a season change.
        if (delta.getAll()) {
            doSeasonChange();
        }
        for (LandscapePart child : children) {
            child.contextChange(delta);
        }
    }

    /**
     * Unlike context changes, the half-day tick also reaches detached parts.
     */
    final void halfDayTick() {
        doHalfDayTick();
        for (LandscapePart child : children) {
            child.halfDayTick();
        }
    }

    protected void doInit() {
    }

    /** A task the landscape runs before it attaches its parts, or null. */
    protected Task2 doCreatePreloadTask() {
        return null;
    }

    protected void doAttach() {
    }

    protected void doAfterAttach() {
    }

    protected void doDetach() {
    }

    protected void doDispose() {
    }

    protected void doSeasonChange() {
    }

    protected void doHalfDayTick() {
    }

    protected void doLandscapeContextChange(ContextDelta delta) {
    }

    /** A new display object for the key, made by the nearest part that has a sprite tree; null by default. */
    public DisplayObject buildDobForKeyOrNull(String key) {
        // Asks up the tree. The root part without an override gives null.
        return parent != null ? parent.buildDobForKeyOrNull(key) : null;
    }

    /** Shows this part in the given season until the landscape's context is told one. */
    public void setSeason(String seasonId) {
        // This sets only the fallback. A season in the context still wins, see findSeasonId().
        defaultSeasonId = seasonId;
        if (attached) {
            doSeasonChange();
        }
    }

    /** The season to show: the context's once it is told one, else the one set on the part, else summer. */
    public String findSeasonId() {
        String seasonId = getContext().getSeasonState().getSeasonId();
        return seasonId != null ? seasonId : defaultSeasonId != null ? defaultSeasonId : "summer";
    }

    /** Tints the object as the material looks at that distance in the landscape's light and air. */
    public void setDistanceColorTransform(DisplayObject object, float distance, String material) {
        DistanceColorKt.applyDistanceColorTransform(getContext(), object.requestColorTransform(), distance, material);
        object.applyColorTransform();
    }

    public void setDistanceColorTransform(DisplayObject object, float distance) {
        setDistanceColorTransform(object, distance, "ground");
    }

    /** The custom container when one was set, else the dob when it is a container, else a new custom container. */
    public DisplayContainer getContainer() {
        if (hasCustomContainer()) {
            return customContainer;
        }
        if (dob instanceof DisplayContainer) {
            return (DisplayContainer) dob;
        }
        // Made lazily when the dob is not a container. Asked for before attach (dob still null),
        // it is then put under the dob at attach.
        customContainer = new DisplayContainer();
        return customContainer;
    }

    public void setContainer(DisplayContainer container) {
        customContainer = container;
    }

    public DisplayContainer getCustomContainer() {
        return customContainer;
    }

    public boolean hasCustomContainer() {
        return customContainer != null;
    }

    public DisplayObject getDob() {
        return dob;
    }

    public Landscape getLandscape() {
        return landscape;
    }

    public LandscapeView getView() {
        return landscape.getView();
    }

    public MpPixiRenderer getRenderer() {
        return landscape.getView().getRenderer();
    }

    public LandscapeContext getContext() {
        return landscape.getContext();
    }

    public float getVectorScale() {
        return landscape.getConfig().getVectorScale();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    /** How far the part is for the parallax of the view's tilt. */
    public void setParallaxDistance(float parallaxDistance) {
        this.parallaxDistance = parallaxDistance;
    }

    /** The season the part shows now. */
    public String getSeasonId() {
        return seasonId;
    }

    public void setSeasonId(String seasonId) {
        this.seasonId = seasonId;
    }

    /** Where the part's files are, instead of the landscape's assets path; null by default. */
    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public boolean isAttached() {
        return attached;
    }

    public boolean isDisposed() {
        return disposed;
    }
}
