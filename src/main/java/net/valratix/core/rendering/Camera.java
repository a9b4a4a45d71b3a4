/*
 * Holds a view position and an Euler rotation in degrees, and turns input deltas into world
 * movement relative to the yaw in rotation.y. Input code calls movePosition and moveRotation, and
 * update moves the camera along y while the block below it is air. getPosition and getRotation
 * return the live fields, so changes made through them affect the camera directly.
 */
package net.valratix.core.rendering;

import net.valratix.world.World;

import org.joml.Vector3f;

public class Camera {
	private Vector3f position;
	private Vector3f rotation;
	private int speed = 10;

	public Camera() {
		position = new Vector3f(0, 0, 0);
		rotation = new Vector3f(0, 0, 0);
	}

	public Camera(Vector3f position, Vector3f rotation) {
		this.position = position;
		this.rotation = rotation;
	}

	/**
	 * z moves along the yaw heading and x along that heading turned by 90 degrees, and every axis
	 * is scaled by speed, ten times more when sprinting. With yaw 90, z 1 and no sprint, x changes
	 * by -10 and z by about 0.
	 */
	public void movePosition(float x, float y, float z, boolean isSprinting) {
		float multiSpr = isSprinting ? 10 : 1;
		if(z != 0) {
			position.x += (float)(Math.sin(Math.toRadians(rotation.y)) * -1.0f * z) * (speed * multiSpr);
			position.z += (float)(Math.cos(Math.toRadians(rotation.y)) * z) * (speed * multiSpr);
		}
		if(x != 0) {
			position.x += (float)(Math.sin(Math.toRadians(rotation.y - 90)) * -1.0f * x) * (speed * multiSpr);
			position.z += (float)(Math.cos(Math.toRadians(rotation.y - 90)) * x) * (speed * multiSpr);
		}
		position.y += y * (speed * multiSpr);
	}
	public void movePosition(float x, float y, float z) {
		movePosition(x, y, z, false);
	}

	public void setPosition(float x, float y, float z) {
		position.x = x;
		position.y = y;
		position.z = z;
	}

	public void setRotation(float x, float y, float z) {
		rotation.x = x;
		rotation.y = y;
		rotation.z = z;
	}

	public void moveRotation(float x, float y, float z) {
		rotation.x += x;
		rotation.y += y;
		rotation.z += z;
		// Pitch stays within -89 to 89 degrees; yaw and roll are not wrapped.
		if(rotation.x > 89.0f) rotation.x = 89.0f;
		if(rotation.x < -89.0f) rotation.x = -89.0f;
	}

	public Vector3f getPosition() {
		return position;
	}
	public Vector3f getRotation() {
		return rotation;
	}

	/**
	 * Gives a unit vector on the ground plane: yaw 0 gives (0, 0, -1) and yaw 90 gives (1, 0, 0);
	 * the right direction is the same at yaw plus 90.
	 */
	public Vector3f getForwardDirection(float yawDeg) {
		float yaw = (float)Math.toRadians(yawDeg);
		return new Vector3f((float)Math.sin(yaw), 0, (float)-Math.cos(yaw));
	}
	public Vector3f getRightDirection(float yawDeg) {
		float yaw = (float)Math.toRadians(yawDeg + 90);
		return new Vector3f((float)Math.sin(yaw), 0, (float)-Math.cos(yaw));
	}

	public void update(float deltaTime, World world) {
		// The lookup uses absolute coordinates truncated to ints, one unit below the camera; when
		// that block is air, y changes by deltaTime times speed.
		if(world.getBlockAt((int)Math.abs(position.x), (int)Math.abs(position.y - 1), (int)Math.abs(position.z)).isAir()) {
			movePosition(0f, 1f * deltaTime, 0f);
		}
		System.out.println(position.y);
	}
}
