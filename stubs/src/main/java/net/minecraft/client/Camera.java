// Plain stand-in for net.minecraft.client.Camera, written for this project.
package net.minecraft.client;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import net.minecraft.world.phys.Vec3;

/** The view: a position and a rotation, from which the look, up and left vectors follow. */
public class Camera {
    private Vec3 position = new Vec3(0, 0, 0);
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0, 0, 1);
    private final Vector3f up = new Vector3f(0, 1, 0);
    private final Vector3f left = new Vector3f(1, 0, 0);

    /** Places the camera at a position, looking with the given pitch and yaw in degrees. */
    public void set(Vec3 position, float xRot, float yRot) {
        this.position = position;
        rotation.rotationYXZ(-yRot * ((float) Math.PI / 180F), xRot * ((float) Math.PI / 180F), 0.0F);
        forwards.set(0, 0, 1).rotate(rotation);
        up.set(0, 1, 0).rotate(rotation);
        left.set(1, 0, 0).rotate(rotation);
    }

    public Vec3 m_90583_() { return position; }

    public Vec3 getPosition() { return m_90583_(); }

    public Vector3f m_252775_() { return forwards; }

    public Vector3f m_253028_() { return up; }

    public Vector3f getUpVector() { return m_253028_(); }

    public Vector3f m_253058_() { return left; }

    public Vector3f getLeftVector() { return m_253058_(); }
}
