// Stand-in for AndEngine's text: holds at most its capacity of characters.
package org.andengine.entity.text;

import org.andengine.entity.Entity;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Text extends Entity {
	private final int capacity;
	private String text;

	public Text(float x, float y, Font font, String text, int capacity, VertexBufferObjectManager manager) {
		super(x, y);
		this.capacity = capacity;
		setText(text);
	}

	public void setText(String text) {
		// Cuts longer text to capacity; AndEngine throws instead.
		this.text = text.length() > capacity ? text.substring(0, capacity) : text;
	}
}
