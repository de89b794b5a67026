package com.telmeLix.helpers;

/**
 * A frame laid over the whole picture: the drawable prefix + W + "_" + H + "_" + redniBroj for the
 * aspect "W:H". A patern frame has its opaque part painted with color, or with the texture
 * textureResource when that is not 0. The frame size is the picture's size.
 */
public class Frame {
	/**
	 * A resourceId of 0 makes addFrame take the frame away.
	 */
	private int resourceId;
	private String name;
	private String prefix;
	private String aspect;
	private int redniBroj;
	private boolean patern;
	private int color;
	/**
	 * 0 means no texture, so the frame is painted with color.
	 */
	private int textureResource;
	/**
	 * Both are 0 until set, and addFrame then uses the area's size.
	 */
	private int frameWidth;
	private int frameHeight;

	public Frame(int resourceId, String name, String prefix, String aspect, int redniBroj, boolean patern, int color,
			int textureResource) {
		this.resourceId = resourceId;
		this.name = name;
		this.prefix = prefix;
		this.aspect = aspect;
		this.redniBroj = redniBroj;
		this.patern = patern;
		this.color = color;
		this.textureResource = textureResource;
	}

	public int getResourceId() {
		return resourceId;
	}

	public String getName() {
		return name;
	}

	public String getAspect() {
		return aspect;
	}

	public int getColor() {
		return color;
	}

	public String getPrefix() {
		return prefix;
	}

	public int getRedniBroj() {
		return redniBroj;
	}

	public int getTextureResource() {
		return textureResource;
	}

	public boolean isPatern() {
		return patern;
	}

	public int getFrameWidth() {
		return frameWidth;
	}

	public int getFrameHeight() {
		return frameHeight;
	}

	public void setFrameHeight(int h) {
		frameHeight = h;
	}

	public void setFrameWidth(int w) {
		frameWidth = w;
	}
}
