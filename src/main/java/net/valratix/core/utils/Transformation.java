package net.valratix.core.utils;

import net.valratix.core.Object;
import net.valratix.core.rendering.Camera;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class Transformation {

    public static Matrix4f createTransformationMatrix(Object object) {
        Vector3f rot = object.getRotation();
        // A vertex is scaled first, then rotated about z, y and x, then moved to the position.
        return new Matrix4f().identity()
                .translate(object.getPosition())
                .rotateX((float) Math.toRadians(rot.x))
                .rotateY((float) Math.toRadians(rot.y))
                .rotateZ((float) Math.toRadians(rot.z))
                .scale(object.getScale());
    }

    /**
     * Pitch is rotation.x and yaw rotation.y: yaw 0 looks along -z and a positive pitch looks
     * down, the same axes as Player's raycast.
     */
    public static Matrix4f getViewMatrix(Camera camera) {
        Vector3f pos = camera.getPosition();
        Vector3f rot = camera.getRotation();
        // Rotation comes before the translation so the world turns around the camera; a vertex
        // sees yaw first, then pitch about the camera's own x axis.
        return new Matrix4f().identity()
                .rotateX((float) Math.toRadians(rot.x))
                .rotateY((float) Math.toRadians(rot.y))
                .translate(-pos.x, -pos.y, -pos.z);
    }

    /**
     * Pixels from the bottom left; rotation is in degrees around the screen's z axis.
     */
    public static Matrix4f create2DTransformationMatrix(float x, float y, float scaleX, float scaleY, float rotation) {
        // A 1 by 1 quad with scale 32 covers 32 by 32 pixels.
        return new Matrix4f().identity()
                .translate(x, y, 0)
                .rotateZ((float) Math.toRadians(rotation))
                .scale(scaleX, scaleY, 1);
    }
}
