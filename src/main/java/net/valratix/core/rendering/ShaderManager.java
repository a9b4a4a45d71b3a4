/*
 * Builds one GL program. The vertex and fragment shaders are compiled and attached, the program is
 * linked, and then uniform locations are looked up, since they exist only after linking. Values
 * are set through the cached locations and go to the program currently in use, so bind must come
 * before setUniform. A failed GL call or compile throws with the driver's message.
 */
package net.valratix.core.rendering;

import java.util.HashMap;
import java.util.Map;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL20;
import org.lwjgl.system.MemoryStack;

public class ShaderManager {
	private final int programID;
	private int vertexShaderID, fragmentShaderID;
	private final Map<String, Integer> uniforms = new HashMap<>();

	public ShaderManager() throws Exception {
		programID = GL20.glCreateProgram();
		if(programID == 0) throw new Exception("Could not create shader");
	}

	public void createUniform(String uniformName) throws Exception {
		int uniformLocation = GL20.glGetUniformLocation(programID, uniformName);
		// GL returns -1 for a name the linked program lacks, and this includes uniforms the
		// compiler removed as unused.
		if(uniformLocation < 0) throw new Exception("Could not find uniform " + uniformName);
		uniforms.put(uniformName, uniformLocation);
	}

	public void setUniform(String uniformName, Matrix4f value) {
		try(MemoryStack stack = MemoryStack.stackPush()) {
			// The 16 floats live on the thread's MemoryStack and are released when the try ends. A
			// name never passed to createUniform unboxes null here and throws
			// NullPointerException.
			GL20.glUniformMatrix4fv(uniforms.get(uniformName), false, value.get(stack.mallocFloat(16)));
		}
	}

	public void setUniform(String uniformName, int value) {
		GL20.glUniform1i(uniforms.get(uniformName), value);
	}

	public void createVertexShader(String shaderCode) throws Exception {
		vertexShaderID = createShader(shaderCode, GL20.GL_VERTEX_SHADER);
	}

	public void createFragmentShader(String shaderCode) throws Exception {
		fragmentShaderID = createShader(shaderCode, GL20.GL_FRAGMENT_SHADER);
	}

	private int createShader(String shaderCode, int shaderType) throws Exception {
		int shaderID = GL20.glCreateShader(shaderType);
		if(shaderID == 0) throw new Exception("Error creating shader of type " + shaderType);
		GL20.glShaderSource(shaderID, shaderCode);
		GL20.glCompileShader(shaderID);
		// On failure the driver's log, cut at 1024 characters, goes into the exception message.
		if(GL20.glGetShaderi(shaderID, GL20.GL_COMPILE_STATUS) == 0)
			throw new Exception("Error compiling shader code: " + GL20.glGetShaderInfoLog(shaderID, 1024));
		GL20.glAttachShader(programID, shaderID);
		return shaderID;
	}

	/**
	 * The shader objects are detached once linked, since the program keeps their code.
	 */
	public void link() throws Exception {
		GL20.glLinkProgram(programID);
		if(GL20.glGetProgrami(programID, GL20.GL_LINK_STATUS) == 0)
			throw new Exception("Error linking shader code: " + GL20.glGetProgramInfoLog(programID, 1024));
		if(vertexShaderID != 0) GL20.glDetachShader(programID, vertexShaderID);
		if(fragmentShaderID != 0) GL20.glDetachShader(programID, fragmentShaderID);
		GL20.glValidateProgram(programID);
	}

	public void bind() {
		GL20.glUseProgram(programID);
	}

	public void unbind() {
		GL20.glUseProgram(0);
	}

	public void cleanup() {
		unbind();
		if(programID != 0) GL20.glDeleteProgram(programID);
	}
}
