package net.valratix.core;

import org.joml.Vector3f;

/**
 * A model placed in the world: position, rotation in degrees (x pitch, y yaw, z roll) and scale.
 */
public class Object {
	/**
	 * Position and rotation are kept by reference: changing the vectors passed in moves the
	 * object.
	 */
	private final Model model;
	private final Vector3f position;
	private final Vector3f rotation;
	/**
	 * One factor applied to all three axes.
	 */
	private final float scale;

	public Object(Model model, Vector3f position, Vector3f rotation, float scale) {
		this.model = model;
		this.position = position;
		this.rotation = rotation;
		this.scale = scale;
	}

	public Model getModel() {
		return model;
	}

	public Vector3f getPosition() {
		return position;
	}

	public Vector3f getRotation() {
		return rotation;
	}

	public float getScale() {
		return scale;
	}
}
