// Plain stand-in for software.bernie.geckolib.cache.object.GeoBone, written for this project.
package software.bernie.geckolib.cache.object;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

/** A named bone of a loaded model (models are never loaded here). */
public class GeoBone implements CoreGeoBone {
    private final GeoBone parent;
    private final String name;
    private boolean hidden;

    public GeoBone(GeoBone parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    public GeoBone getParent() { return parent; }

    @Override
    public String getName() { return name; }

    @Override
    public boolean isHidden() { return hidden; }

    @Override
    public void setHidden(boolean hidden) { this.hidden = hidden; }
}
