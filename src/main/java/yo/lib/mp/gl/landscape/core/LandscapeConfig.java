package yo.lib.mp.gl.landscape.core;

import java.util.ArrayList;
import java.util.List;
import render.mesh.MeshConfig;

/** The size, scale and depth of a landscape, its top parts and the mesh it is drawn on. */
public class LandscapeConfig {
    /**
     * Actors built from a config reach the view through this landscape.
     */
    public final Landscape landscape;
    /**
     * The landscape inits its parts once, in init. A part added to this list later is not inited
     * by it.
     */
    public final List<LandscapePart> parts = new ArrayList<>();
    private float width;
    private float height;
    /**
     * At 1, one unit of vector art is one view pixel.
     */
    private float scale = 1f;
    /**
     * The view builds its projector from the depth when the projector is first asked for, so the
     * depth must be set by then.
     */
    private float depth;
    private MeshConfig meshConfig;

    public LandscapeConfig(Landscape landscape) {
        this.landscape = landscape;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /** How many view pixels one unit of the landscape's vector art takes. */
    public float getVectorScale() {
        return scale;
    }

    /** The depth at which world units are view pixels: the focal length of the projection. */
    public float getDepth() {
        return depth;
    }

    public void setDepth(float depth) {
        this.depth = depth;
    }

    public void setMeshConfig(MeshConfig meshConfig) {
        this.meshConfig = meshConfig;
    }
}
