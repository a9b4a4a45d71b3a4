package net.valratix.core.rendering;

import org.joml.Vector3f;

public class FrustumCullingManager {
	private final Frustum frustum;

	public FrustumCullingManager(Frustum frustum) {
		this.frustum = frustum;
	}

	/**
	 * Tests the box from min to min + size.
	 */
	public boolean isChunkVisible(Vector3f min, Vector3f size) {
		// Box coordinates are world space, as the frustum planes are.
		return frustum.testAab(min.x, min.y, min.z, min.x + size.x, min.y + size.y, min.z + size.z);
	}

	/**
	 * Cheaper and looser: tests the sphere around the same box.
	 */
	public boolean isChunkVisibleSphere(Vector3f min, Vector3f size) {
		// The radius is half the box diagonal: a 16 by 16 by 16 box gives sqrt(768) / 2, about
		// 13.9.
		return frustum.testSphere(min.x + size.x / 2, min.y + size.y / 2, min.z + size.z / 2, size.length() / 2);
	}
}
