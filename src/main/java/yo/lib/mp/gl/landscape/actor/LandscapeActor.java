package yo.lib.mp.gl.landscape.actor;

import md.ModelObject;
import rs.lib.mp.gl.actor.ActorScript;
import rs.lib.mp.gl.actor.ActorUtil;
import rs.lib.mp.pixi.DisplayContainer;
import rs.lib.mp.pixi.DisplayObject;
import yo.lib.mp.gl.landscape.core.LandscapeConfig;
import yo.lib.mp.gl.landscape.core.LandscapeView;

/**
 * Shows its content at a point of the landscape's world: each frame it is placed where the view's
 * projector puts that point, its content scaled for the depth, and its script moved on by the
 * frame's time. With z-order update on, nearer actors are drawn over farther ones.
 */
public class LandscapeActor extends DisplayContainer implements ModelObject {
    private final LandscapeConfig config;
    private final LandscapeView view;
    private final DisplayObject content;
    private ActorScript script;
    private float worldX;
    private float worldY;
    private float worldZ;
    private float vx;
    private boolean zOrderUpdateEnabled;

    public LandscapeActor(LandscapeConfig config, DisplayObject content) {
        this(config, null, content);
    }

    public LandscapeActor(LandscapeView view, DisplayObject content) {
        this(null, view, content);
    }

    private LandscapeActor(LandscapeConfig config, LandscapeView view, DisplayObject content) {
        this.config = config;
        this.view = view;
        this.content = content;
        addChild(content);
        setUpdateEnabled(true);
    }

    private LandscapeView view() {
        // An actor made from a config finds the view through its landscape, so that landscape must
        // be set on a view before the first frame.
        return view != null ? view : config.landscape.getView();
    }

    /** Runs the script from now on, once a frame. */
    public void runScript(ActorScript script) {
        this.script = script;
        script.start();
    }

    @Override
    public void updateTransform() {
        // The depth's scale is applied to the content, not to this container, so x and y stay in
        // view pixels.
        float scale = view().getProjector().getSpeedScale(worldZ);
        setX(view().getProjector().projectX(worldX, worldZ));
        setY(view().getProjector().projectY(worldY, worldZ));
        content.setScale(scale);
        // Sorts all the parent's children by z every frame this is on.
        if (zOrderUpdateEnabled && getParent() != null) {
            ActorUtil.INSTANCE.sortByZ(getParent());
        }
        // Runs after x, y and scale are set, so this frame's transform uses them.
        super.updateTransform();
    }

    @Override
    protected void doUpdateTransform() {
        // The renderer ticker's delta in ms. For example, vx 30 over 16 ms moves worldX by 0.48.
        long elapsed = view().getRenderer().getTicker().getDeltaMs();
        worldX += vx * elapsed / 1000f;
        if (script != null) {
            script.tick(elapsed);
        }
    }

    @Override
    public LandscapeActor getView() {
        return this;
    }

    public DisplayObject getContent() {
        return content;
    }

    public float getWorldX() {
        return worldX;
    }

    public void setWorldX(float worldX) {
        this.worldX = worldX;
    }

    public float getWorldY() {
        return worldY;
    }

    public void setWorldY(float worldY) {
        this.worldY = worldY;
    }

    public float getWorldZ() {
        return worldZ;
    }

    public void setWorldZ(float worldZ) {
        this.worldZ = worldZ;
    }

    /** Speed along world x, in units a second. */
    public float getVx() {
        return vx;
    }

    public void setVx(float vx) {
        this.vx = vx;
    }

    public boolean getZOrderUpdateEnabled() {
        return zOrderUpdateEnabled;
    }

    public void setZOrderUpdateEnabled(boolean zOrderUpdateEnabled) {
        this.zOrderUpdateEnabled = zOrderUpdateEnabled;
    }
}
