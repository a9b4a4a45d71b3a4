package net.valratix.core;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/**
 * Creates models and textures on the GL thread and keeps them registered until they are
 * unregistered or cleanup frees what is left.
 */
public class ModelBuilder {
	/**
	 * Models are kept by identity, so the same model is registered only once.
	 */
	private final Set<Model> models = new HashSet<>();
	private final List<Integer> textures = new ArrayList<>();

	/**
	 * Three floats per vertex go to attribute 0, two per vertex to attribute 1.
	 */
	public Model loadModel(float[] vertices, float[] uvs, int[] indices) {
		// The VAO must be bound before the index buffer, because the element array binding is
		// stored in the VAO.
		int vao = GL30.glGenVertexArrays();
		GL30.glBindVertexArray(vao);
		int indexVbo = GL15.glGenBuffers();
		GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, indexVbo);
		GL15.glBufferData(GL15.GL_ELEMENT_ARRAY_BUFFER, indices, GL15.GL_STATIC_DRAW);
		int vertexVbo = storeDataInAttribList(0, 3, vertices);
		int uvVbo = storeDataInAttribList(1, 2, uvs);
		// The VAO is unbound before anything else, so the element buffer binding it keeps stays
		// intact.
		GL30.glBindVertexArray(0);

		// Draws use the index count, for example 6 for a quad, not the number of vertices.
		Model model = new Model(vao, indices.length, indexVbo, vertexVbo, uvVbo);
		models.add(model);
		return model;
	}

	private int storeDataInAttribList(int attribNo, int vertexCount, float[] data) {
		int vbo = GL15.glGenBuffers();
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
		GL15.glBufferData(GL15.GL_ARRAY_BUFFER, data, GL15.GL_STATIC_DRAW);
		// Stride 0 means tightly packed: 3 floats per position and 2 per uv.
		GL20.glVertexAttribPointer(attribNo, vertexCount, GL11.GL_FLOAT, false, 0, 0);
		// Unbinding is fine here, since the attribute pointer keeps the buffer it was given.
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
		return vbo;
	}

	/**
	 * A w by h quad at (x, y) in pixels; uvs give the corners bottom-left, bottom-right, top-right,
	 * top-left.
	 */
	public Model load2DModel(float x, float y, float w, float h, float[] uvs) {
		float[] vertices = {
				x, y, 0,
				x + w, y, 0,
				x + w, y + h, 0,
				x, y + h, 0
		};
		// Triangles 0-1-2 and 2-3-0 wind counterclockwise seen from +z, so back-face culling keeps
		// them.
		return loadModel(vertices, uvs, new int[] { 0, 1, 2, 2, 3, 0 });
	}

	public Model create2DQuadWithUV(float w, float h, float[] uvs) {
		return load2DModel(0, 0, w, h, uvs);
	}

	/**
	 * The model is then no longer freed by cleanup; the caller owns it.
	 */
	public void unregisterModel(Model model) {
		models.remove(model);
	}

	/**
	 * Loads a classpath image as an RGBA texture with nearest filtering and returns its id.
	 */
	public int loadTexture(String resource) throws IOException {
		BufferedImage image;
		// A leading slash resolves from the classpath root, otherwise relative to this class's
		// package.
		try(InputStream in = ModelBuilder.class.getResourceAsStream(resource)) {
			if(in == null) throw new IOException("Texture not found: " + resource);
			image = ImageIO.read(in);
		}
		int width = image.getWidth();
		int height = image.getHeight();
		// Four bytes per pixel: a 16 by 16 image takes 1024 bytes.
		ByteBuffer buffer = BufferUtils.createByteBuffer(width * height * 4);
		// Rows are written top row first, so the top of the image lands at texture v = 0.
		for(int y = 0; y < height; y++) {
			for(int x = 0; x < width; x++) {
				int argb = image.getRGB(x, y);
				// The packed ARGB int is written as R, G, B, A: 0x80FF0000 becomes FF 00 00 80.
				buffer.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >> 24));
			}
		}
		// Flipped so GL reads from position 0 up to the last byte written.
		buffer.flip();

		int id = GL11.glGenTextures();
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
		GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 1);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
		GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buffer);
		textures.add(id);
		return id;
	}

	public void cleanup() {
		for(Model model : models) model.cleanup();
		models.clear();
		for(int texture : textures) GL11.glDeleteTextures(texture);
		textures.clear();
	}
}
