#version 330 core

in vec2 fragTextureCoord;

out vec4 fragColor;

uniform sampler2D textureSampler;

void main() {
	vec4 color = texture(textureSampler, fragTextureCoord);
	// Fully transparent texels leave a hole instead of drawing black.
	if (color.a < 0.5) discard;
	fragColor = color;
}
