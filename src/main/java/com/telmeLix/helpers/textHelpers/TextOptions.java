package com.telmeLix.helpers.textHelpers;

/**
 * How a text item was made, so it can be edited again.
 */
public class TextOptions {
	public String text;
	public String font;
	public int textColor;
	public int outlineColor;
	public float outlineWidth;
	/**
	 * Opacities are kept apart from the colours they apply to.
	 */
	public int textOpacity;
	public int outlineOpacity;
}
