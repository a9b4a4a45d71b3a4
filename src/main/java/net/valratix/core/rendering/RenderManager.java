/*
 * Owns two shader programs, a 3D one with projection and view matrices and a 2D one with an
 * orthographic matrix, and draws scene objects and UI with them. init must run before either
 * render method, since both set uniforms on the shaders it creates, and like all GL calls it needs
 * a current context. render3D clears the colour and depth buffers and draws with depth testing.
 * render2D does not clear and turns depth testing off, so calling it after render3D draws the UI
 * over the scene.
 */
package net.valratix.core.rendering;

import java.util.List;

import net.valratix.core.WindowManager;
import net.valratix.core.rendering.ui.UIElement;
import net.valratix.core.rendering.ui.UIText;
import net.valratix.core.utils.Transformation;
import net.valratix.core.utils.Utils;
import net.valratix.main.Launcher;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

public class RenderManager {
	private ShaderManager shader3d;
	private ShaderManager shader2d;
	private WindowManager window;

	public RenderManager() {
		// The window reference is taken once here; both projection matrices are read from it on
		// every render call.
		window = Launcher.getWindow();
	}

	public void init() throws Exception {
		shader3d = new ShaderManager();
			shader3d.createVertexShader(Utils.loadResource("/shaders/vertexShader3d.glsl"));
			shader3d.createFragmentShader(Utils.loadResource("/shaders/fragmentShader3d.glsl"));
			shader3d.link();
			// Registers each uniform that render3D sets; the names must match those in the shader
			// sources.
			shader3d.createUniform("textureSampler");
			shader3d.createUniform("transformationMatrix");
			shader3d.createUniform("projectionMatrix");
			shader3d.createUniform("viewMatrix");
		shader2d = new ShaderManager();
			shader2d.createVertexShader(Utils.loadResource("/shaders/vertexShader2d.glsl"));
			shader2d.createFragmentShader(Utils.loadResource("/shaders/fragmentShader2d.glsl"));
			shader2d.link();
			shader2d.createUniform("textureSampler");
			shader2d.createUniform("transformationMatrix");
			shader2d.createUniform("orthoMatrix");
	}

	public void render3D(List<net.valratix.core.Object> objects, Camera camera) {
		clear();
		shader3d.bind();
		// The sampler reads texture unit 0, the unit activated before each texture bind below.
		shader3d.setUniform("textureSampler", 0);
		shader3d.setUniform("projectionMatrix", window.updateProjectionMatrix());
		shader3d.setUniform("viewMatrix", Transformation.getViewMatrix(camera));
		GL11.glEnable(GL11.GL_DEPTH_TEST);
		for(net.valratix.core.Object object : objects) {
			shader3d.setUniform("transformationMatrix", Transformation.createTransformationMatrix(object));
			// Each object binds its own vertex array, with attributes 0 and 1 enabled only for its
			// draw, and its vertex count is used as the index count.
			GL30.glBindVertexArray(object.getModel().getId());
			GL20.glEnableVertexAttribArray(0);
			GL20.glEnableVertexAttribArray(1);
			GL13.glActiveTexture(GL13.GL_TEXTURE0);
			GL11.glBindTexture(GL11.GL_TEXTURE_2D, object.getModel().getTexture().getId());
			GL11.glDrawElements(GL11.GL_TRIANGLES, object.getModel().getVertexCount(), GL11.GL_UNSIGNED_INT, 0);
			GL20.glDisableVertexAttribArray(0);
			GL20.glDisableVertexAttribArray(1);
		}
		GL30.glBindVertexArray(0);
		shader3d.unbind();
	}

	public void render2D(List<UIElement> objects, List<UIText> texts) {
		shader2d.bind();
		shader2d.setUniform("textureSampler", 0);
		shader2d.setUniform("orthoMatrix", window.getOrthoProjectionMatrix());
		// With depth testing off, later UI draws cover earlier ones purely by list order.
		GL11.glDisable(GL11.GL_DEPTH_TEST);
		for (UIElement object : objects) {
			// Hidden elements, elements with no model and elements whose vertex array id is 0 are
			// skipped.
			if(!object.isVisible() || object.getModel() == null || object.getModel().getId() == 0) continue;
			GL30.glBindVertexArray(object.getModel().getId());
			GL20.glEnableVertexAttribArray(0);
			GL20.glEnableVertexAttribArray(1);
			shader2d.setUniform("transformationMatrix",
					Transformation.create2DTransformationMatrix(
							object.getX(), object.getY(),
							object.getScaleX(), object.getScaleY(),
							0.0f));
			// Without a texture, the element draws with whatever texture is still bound to unit 0.
			if(object.getModel().getTexture() != null) {
				GL13.glActiveTexture(GL13.GL_TEXTURE0);
				GL11.glBindTexture(GL11.GL_TEXTURE_2D, object.getModel().getTexture().getId());
			}
			GL11.glDrawElements(GL11.GL_TRIANGLES, object.getModel().getVertexCount(), GL11.GL_UNSIGNED_INT, 0);
			GL20.glDisableVertexAttribArray(0);
			GL20.glDisableVertexAttribArray(1);
		}
		// Glyphs are drawn at scale 1 because their models are already built at glyph size, so
		// only x and y place them.
		for(UIText text : texts) {
			for (UIElement charElem : text.getChars()) {
				GL30.glBindVertexArray(charElem.getModel().getId());
				GL20.glEnableVertexAttribArray(0);
				GL20.glEnableVertexAttribArray(1);
				shader2d.setUniform("transformationMatrix",
						Transformation.create2DTransformationMatrix(
								charElem.getX(), charElem.getY(),
								1.0f, 1.0f,
								0.0f));
				if (charElem.getModel().getTexture() != null) {
					GL13.glActiveTexture(GL13.GL_TEXTURE0);
					GL11.glBindTexture(GL11.GL_TEXTURE_2D, charElem.getModel().getTexture().getId());
				}
				GL11.glDrawElements(GL11.GL_TRIANGLES, charElem.getModel().getVertexCount(), GL11.GL_UNSIGNED_INT, 0);

				GL20.glDisableVertexAttribArray(0);
				GL20.glDisableVertexAttribArray(1);
			}
		}
		GL30.glBindVertexArray(0);
		shader2d.unbind();
	}

	public void clear() {
		// Only render3D calls this, at the start of its pass.
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
	}

	/**
	 * Frees both shader programs; init must have run first, or the fields are still null.
	 */
	public void cleanup() {
		shader3d.cleanup();
		shader2d.cleanup();
	}
}
