/*
 * Abstract base holding position, rotation, model and speed. Getters return copies of the vectors,
 * while the setters, move and rotate change the stored ones in place. Subclasses supply tick.
 */
package net.valratix.entities;

import net.valratix.core.Model;

import org.joml.Vector3f;

public abstract class Entity {

    private Vector3f position;
    private Vector3f rotation;

    private Model model;

    private float speed;


    public Entity(float x, float y, float z, float yaw, float pitch, Model model, float speed){
        position = new Vector3f(x, y, z);
        // Rotation is stored as (pitch, yaw, roll), so x is pitch and y is yaw; roll starts at 0.
        rotation = new Vector3f(pitch, yaw, 0);
        this.model = model;
        this.speed = speed;
    }

    /**
     * A copy is returned, so changing it does not move the entity; use setPosition or move for
     * that.
     */
    public Vector3f getPosition() {
        return new Vector3f(position);
    }

    public void setPosition(Vector3f pos) {
        position.set(pos);
    }

    public void move(Vector3f delta) {
        position.add(delta);
    }

    public void moveForward(float deltaTime) {
        float distance = speed * deltaTime;
        // Moves on the horizontal heading only and ignores pitch: yaw 0 heads toward -z and yaw 90
        // toward +x. With speed 5 and deltaTime 0.2 it moves 1 unit.
        float radYaw = (float)Math.toRadians(rotation.y); // yaw = horizontal
        // Pour "avancer" dans le regard horizontal : x vers sin(yaw), z vers -cos(yaw)
        position.x += Math.sin(radYaw) * distance;
        position.z -= Math.cos(radYaw) * distance;
    }

    public Vector3f getRotation() {
        return new Vector3f(rotation);
    }

    public void setRotation(Vector3f rot) {
        rotation.set(rot);
    }

    public void rotate(Vector3f delta) {
        rotation.add(delta);
    }

    public Model getModel() {
        return model;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    public float getSpeed(){
        return speed;
    }

    public void setSpeed(float speed){
        this.speed = speed;
    }

    public abstract void tick(float deltaTime);
}
