package yo.lib.mp.gl.landscape.core;

import landscapecontext.LandscapeContext;
import rs.lib.mp.pixi.MpPixiRenderer;
import rs.lib.mp.pixi.MpStage;

/**
 * Shows a landscape on the renderer's stage, at the stage's size with the horizon at 40% of its
 * height, and tells the landscape of changes of its context and size.
 */
public class LandscapeView {
    private final MpPixiRenderer renderer;
    private final LandscapeContext context = new LandscapeContext();
    private Landscape landscape;
    private Projector projector;

    public LandscapeView(MpPixiRenderer renderer) {
        this.renderer = renderer;
        context.setUiManager(renderer.getCurrentStage());
        // Context changes go to the landscape only once one is set.
        context.onChange.add(delta -> {
            if (landscape != null) {
                landscape.contextChange(delta);
            }
        });
        // A stage resize lays the landscape out again.
        renderer.getCurrentStage().getSizeChanged().add(e -> {
            if (landscape != null) {
                landscape.doLayout();
            }
        });
    }

    /** Shows the landscape, once loaded (Landscape.load()). */
    public void setLandscape(Landscape landscape) {
        this.landscape = landscape;
        // The projector is dropped so the next one is built with the new landscape's depth.
        projector = null;
        // The field is set first, so the landscape and its parts can already reach the view during
        // init.
        landscape.init(this);
    }

    public Landscape getLandscape() {
        return landscape;
    }

    /** The scene shown: the landscape. */
    public Landscape getScene() {
        return landscape;
    }

    public Projector getProjector() {
        if (projector == null) {
            // Built on first use; it needs a landscape whose config is already set.
            projector = new Projector(this, landscape.getConfig().getDepth());
        }
        return projector;
    }

    public MpPixiRenderer getRenderer() {
        return renderer;
    }

    public LandscapeContext getContext() {
        return context;
    }

    private MpStage stage() {
        return renderer.getCurrentStage();
    }

    public float getWidth() {
        return stage().getViewWidth();
    }

    public float getHeight() {
        return stage().getViewHeight();
    }

    public float getHorizonY() {
        // For example, a 1000 px high view has its horizon at y = 400.
        return getHeight() * 0.4f;
    }
}
