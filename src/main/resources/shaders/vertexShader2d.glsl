#version 330 core

layout (location = 0) in vec3 position;
layout (location = 1) in vec2 textureCoord;

out vec2 fragTextureCoord;

uniform mat4 transformationMatrix;
uniform mat4 orthoMatrix;

void main() {
	gl_Position = orthoMatrix * transformationMatrix * vec4(position.xy, 0.0, 1.0);
	fragTextureCoord = textureCoord;
}
