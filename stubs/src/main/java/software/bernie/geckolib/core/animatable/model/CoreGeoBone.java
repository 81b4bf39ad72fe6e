// Plain stand-in for software.bernie.geckolib.core.animatable.model.CoreGeoBone, written for this project.
package software.bernie.geckolib.core.animatable.model;

public interface CoreGeoBone {
    String getName();

    boolean isHidden();

    void setHidden(boolean hidden);
}
