package net.valratix.core;

import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL30;

public class Model {
	private int id;
	private final int vertexContent;
	private final int[] vboIds;
	private Texture texture;

	/**
	 * id is the VAO, vertexContent the number of indices drawn, vboIds the buffers it owns.
	 */
	public Model(int id, int vertexContent, int... vboIds) {
		this.id = id;
		this.vertexContent = vertexContent;
		this.vboIds = vboIds;
	}

	public int getId() {
		return id;
	}

	public int getVertexContent() {
		return vertexContent;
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
		id = 0;
	}
}
