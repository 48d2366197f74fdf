// Stand-in for AndEngine's vertex buffer manager: nothing to manage, as nothing is drawn.
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}
