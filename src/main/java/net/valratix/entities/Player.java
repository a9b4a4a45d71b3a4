/*
 * A player entity whose velocity is applied on each update. When walking, update applies gravity,
 * the speed caps, collision resolution through PhysicManager, ground detection and friction in
 * that order; in fly mode velocity is added to the position directly. jump depends on the onGround
 * flag set by the previous update. Two DDA raycasts walk voxel cells from a camera position along
 * its look direction to the first non-air block, and one also reports the face crossed to enter
 * it.
 */
package net.valratix.entities;

import net.valratix.core.Model;
import net.valratix.physic.PhysicManager;
import net.valratix.test.Testgame;
import net.valratix.world.Block;
import net.valratix.world.World;

import org.joml.Vector3f;
import org.joml.Vector3i;

public class Player extends PhysicalEntity {


    /**
     * In units per second. getVelocity returns this same instance, so callers change it directly.
     */
    private final Vector3f velocity = new Vector3f();

    private boolean onGround;
    private boolean isFlying = false;

    private float camOffsetX, camOffsetY, camOffsetZ;

    public Player(float x, float y, float z, Model model, AABB hitbox) {
        // Pour le joueur, yaw & pitch commencent à 0, speed par défaut 5
        super(x, y, z, 0, 0, 5.0f, model, hitbox);
    }

    public Player(float x, float y, float z, Model model) {
        // The default box is 0.6 wide and deep, centred on x and z, and 1.8 tall from y 0, so the
        // position sits at the bottom centre.
        super(x, y, z, 0f, 0f, 5.0f, model, new AABB(-0.3f, 0f, -0.3f, 0.3f, 1.8f, 0.3f));
    }

    // Mise à jour du joueur (gravité, collisions, sol)
    public void update(PhysicManager collisionSystem, float deltaTime) {

        if(!isFlying()) {
            // At deltaTime 0.016, vertical speed drops by about 0.157 per update.
            velocity.y -= 9.81f * deltaTime; // gravité
            float maxHoriz = 20.0f;
            // Each horizontal axis is capped at 20 and keeps its sign.
            if (Math.abs(velocity.x) > maxHoriz) velocity.x = Math.signum(velocity.x) * maxHoriz;
            if (Math.abs(velocity.z) > maxHoriz) velocity.z = Math.signum(velocity.z) * maxHoriz;
            // A NaN or infinite vertical speed is reset to 0 before it reaches the position.
            if (!Float.isFinite(velocity.y)) velocity.y = 0;

            // --- Collision avec sol et friction ---
            Vector3f targetPos = new Vector3f(getPosition()).add(new Vector3f(velocity).mul(deltaTime));
            // The target is the current position plus velocity times deltaTime; the collision
            // system returns the adjusted position.
            Vector3f resolved = collisionSystem.resolveCollisions(this, collisionSystem.getWorld(), targetPos);

            // Sol
            float eps = 0.0001f;
            // If the resolved y ends above the starting y while velocity.y is not upward, the
            // player is grounded and vertical speed is cleared. Otherwise onGround holds only if
            // the vertical change is under 0.001 and velocity.y is exactly 0.
            if (resolved.y - getPosition().y > eps && velocity.y <= 0) {
                onGround = true;
                velocity.y = 0;
            } else {
                onGround = Math.abs(resolved.y - getPosition().y) < 0.001f && velocity.y == 0;
            }

            // Friction (plus forte au sol) : ralentir progressivement
            float groundFriction = onGround ? 8.0f : 1.5f; // plus grand = plus de freinage
            // On the ground at deltaTime 0.016, 8 * 0.016 = 0.128 gives a factor of 0.872. The 0.9
            // cap keeps the factor at 0.1 or more, so a large deltaTime never reverses the
            // direction.
            float damping = 1.0f - Math.min(0.9f, groundFriction * deltaTime);
            velocity.x *= damping;
            velocity.z *= damping;

            // Appliquer la nouvelle position résolue
            setPosition(resolved);
        } else {
            // En mode fly on applique directement la vélocité
            Vector3f move = new Vector3f(velocity).mul(deltaTime);
            // Fly mode skips gravity and collisions.
            setPosition(new Vector3f(getPosition()).add(move));
            onGround = false;
            // Cleared after the move, so vertical flight lasts one update unless velocity.y is set
            // again.
            velocity.y = 0;
        }
    }

    public float getCamOffsetX() {
        return camOffsetX;
    }

    public void setCamOffsetX(float camOffsetX) {
        this.camOffsetX = camOffsetX;
    }

    public float getCamOffsetY() {
        return camOffsetY;
    }

    public void setCamOffsetY(float camOffsetY) {
        this.camOffsetY = camOffsetY;
    }

    public float getCamOffsetZ() {
        return camOffsetZ;
    }

    public void setCamOffsetZ(float camOffsetZ) {
        this.camOffsetZ = camOffsetZ;
    }

    public void jump() {
        if (onGround) {
            // Applies only when the last update set onGround. With gravity at 9.81, an upward
            // speed of 10 is cancelled after about 1.02 seconds.
            velocity.y = 10.0f;
            onGround = false;
        }
    }

    public Vector3f getVelocity() {
        return velocity;
    }

    public boolean isFlying() {
        return isFlying;
    }

    public void setFlying(boolean flying) {
        isFlying = flying;
    }

    public boolean isOnGround() {
        return onGround;
    }

    @Override
    public void tick(float deltaTime) {
    }

    // Raycast DDA pour détecter le bloc ciblé
    public Vector3i getFocusedBlock(Vector3f camPos, Vector3f camRot, float range, World world) {
        // camRot uses the same layout as Entity rotation: x is pitch and y is yaw, in degrees.
        float pitch = (float) Math.toRadians(camRot.x);
        float yaw = (float) Math.toRadians(camRot.y);

        // Pitch 0 and yaw 0 give (0, 0, -1); positive pitch aims downward because y is negated.
        Vector3f dir = new Vector3f(
                (float) (Math.cos(pitch) * Math.sin(yaw)),
                (float) -Math.sin(pitch),
                (float) -(Math.cos(pitch) * Math.cos(yaw))
        ).normalize();

        // Floor puts -0.5 in cell -1, not 0.
        Vector3i currentBlock = new Vector3i((int) Math.floor(camPos.x), (int) Math.floor(camPos.y), (int) Math.floor(camPos.z));
        // tMax holds, per axis, the ray length to the next cell boundary: camPos.x 2.3 with dir.x
        // 0.5 gives (3 - 2.3) / 0.5 = 1.4.
        Vector3f tMax = new Vector3f();
        Vector3f tDelta = new Vector3f();

        // A zero component gets step -1, but that axis never advances because its tMax is
        // infinite.
        int stepX = dir.x > 0 ? 1 : -1;
        int stepY = dir.y > 0 ? 1 : -1;
        int stepZ = dir.z > 0 ? 1 : -1;

        // The ray length needed to cross one whole cell on each axis; a zero component gives
        // infinity.
        tDelta.x = Math.abs(1 / dir.x);
        tDelta.y = Math.abs(1 / dir.y);
        tDelta.z = Math.abs(1 / dir.z);

        // un axe sans composante de direction n'est jamais traversé
        tMax.x = dir.x != 0 ? ((stepX > 0 ? currentBlock.x + 1 : currentBlock.x) - camPos.x) / dir.x : Float.POSITIVE_INFINITY;
        tMax.y = dir.y != 0 ? ((stepY > 0 ? currentBlock.y + 1 : currentBlock.y) - camPos.y) / dir.y : Float.POSITIVE_INFINITY;
        tMax.z = dir.z != 0 ? ((stepZ > 0 ? currentBlock.z + 1 : currentBlock.z) - camPos.z) / dir.z : Float.POSITIVE_INFINITY;

        // range counts cell steps, not distance. The camera's own cell is checked first, and each
        // later iteration visits one more cell.
        for (int i = 0; i < range; i++) {
            Block block = world.getBlockAt(currentBlock.x, currentBlock.y, currentBlock.z);
            if (block != null && !block.isAir()) {
                return new Vector3i(currentBlock);
            }

            // Steps along the axis whose boundary is nearest. An x/y tie goes to the y/z branch,
            // and a tie with z goes to z.
            if (tMax.x < tMax.y) {
                if (tMax.x < tMax.z) {
                    currentBlock.x += stepX;
                    tMax.x += tDelta.x;
                } else {
                    currentBlock.z += stepZ;
                    tMax.z += tDelta.z;
                }
            } else {
                if (tMax.y < tMax.z) {
                    currentBlock.y += stepY;
                    tMax.y += tDelta.y;
                } else {
                    currentBlock.z += stepZ;
                    tMax.z += tDelta.z;
                }
            }
        }
        // Null when no solid cell is met within range steps; cells where getBlockAt returns null
        // are passed through.
        return null;
    }

    // Raycast DDA pour détecter le bloc ciblé et la face touchée
    public Testgame.RaycastHit getFocusedBlockWithFace(Vector3f camPos, Vector3f camRot, float range, World world) {
        // Same traversal as getFocusedBlock, with the face crossed on the last step also tracked.
        float pitch = (float) Math.toRadians(camRot.x);
        float yaw = (float) Math.toRadians(camRot.y);

        Vector3f dir = new Vector3f(
                (float) (Math.cos(pitch) * Math.sin(yaw)),
                (float) -Math.sin(pitch),
                (float) -(Math.cos(pitch) * Math.cos(yaw))
        ).normalize();

        Vector3i currentBlock = new Vector3i(
                (int) Math.floor(camPos.x),
                (int) Math.floor(camPos.y),
                (int) Math.floor(camPos.z)
        );

        Vector3f tMax = new Vector3f();
        Vector3f tDelta = new Vector3f();

        int stepX = dir.x > 0 ? 1 : -1;
        int stepY = dir.y > 0 ? 1 : -1;
        int stepZ = dir.z > 0 ? 1 : -1;

        tDelta.x = Math.abs(1 / dir.x);
        tDelta.y = Math.abs(1 / dir.y);
        tDelta.z = Math.abs(1 / dir.z);

        // un axe sans composante de direction n'est jamais traversé
        tMax.x = dir.x != 0 ? ((stepX > 0 ? currentBlock.x + 1 : currentBlock.x) - camPos.x) / dir.x : Float.POSITIVE_INFINITY;
        tMax.y = dir.y != 0 ? ((stepY > 0 ? currentBlock.y + 1 : currentBlock.y) - camPos.y) / dir.y : Float.POSITIVE_INFINITY;
        tMax.z = dir.z != 0 ? ((stepZ > 0 ? currentBlock.z + 1 : currentBlock.z) - camPos.z) / dir.z : Float.POSITIVE_INFINITY;

        // Stays (0, 0, 0) if the hit is the camera's own cell, since no face was crossed.
        Vector3i faceNormal = new Vector3i(); // normale de la face touchée

        for (int i = 0; i < range; i++) {
            Block block = world.getBlockAt(currentBlock.x, currentBlock.y, currentBlock.z);
            if (block != null && !block.isAir()) {
                // Copies are returned, so the loop's mutable vectors are not shared with the
                // caller.
                return new Testgame.RaycastHit(new Vector3i(currentBlock), new Vector3i(faceNormal));
            }

            if (tMax.x < tMax.y) {
                if (tMax.x < tMax.z) {
                    currentBlock.x += stepX;
                    tMax.x += tDelta.x;
                    // The normal points back toward the ray's start: stepping +x enters through
                    // the -x face, giving (-1, 0, 0).
                    faceNormal.set(-stepX, 0, 0);
                } else {
                    currentBlock.z += stepZ;
                    tMax.z += tDelta.z;
                    faceNormal.set(0, 0, -stepZ);
                }
            } else {
                if (tMax.y < tMax.z) {
                    currentBlock.y += stepY;
                    tMax.y += tDelta.y;
                    faceNormal.set(0, -stepY, 0);
                } else {
                    currentBlock.z += stepZ;
                    tMax.z += tDelta.z;
                    faceNormal.set(0, 0, -stepZ);
                }
            }
        }
        return null;
    }
}
