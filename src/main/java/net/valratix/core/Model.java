package net.valratix.core;

import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL30;

public class Model {
	/**
	 * Not final: cleanup sets it to 0 to mark the VAO as freed.
	 */
	private int id;
	private final int vertexCount;
	private final int[] vboIds;
	/**
	 * Null until setTexture is called.
	 */
	private Texture texture;

	/**
	 * id is the VAO, vertexCount the number of indices drawn, vboIds the buffers it owns.
	 */
	public Model(int id, int vertexCount, int... vboIds) {
		this.id = id;
		this.vertexCount = vertexCount;
		this.vboIds = vboIds;
	}

	public int getId() {
		return id;
	}

	public int getVertexCount() {
		return vertexCount;
	}

	public Texture getTexture() {
		return texture;
	}

	public void setTexture(Texture texture) {
		this.texture = texture;
	}

	/**
	 * Deletes the VAO and buffers; a second call does nothing, since GL may reuse the names.
	 */
	public void cleanup() {
		if(id == 0) return;
		GL30.glDeleteVertexArrays(id);
		for(int vbo : vboIds) GL15.glDeleteBuffers(vbo);
		// The id is zeroed only after every owned buffer is deleted.
		id = 0;
	}
}
