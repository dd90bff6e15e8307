package render.mesh;

/** Where a landscape's ground mesh lies in the view, in view pixels. */
public class MeshConfig {
    /**
     * All values are view pixels and stay 0 until set.
     */
    private float offsetX;
    private float centerX;
    private float y;
    private float width;
    private float height;

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }
}
