package com.telmeLix.helpers;

public class Frame {

	public Frame(int resourceId, String name, String prefix, String aspect, int redniBroj, boolean patern, int color,
			int textureResource) {
	}

	public int getColor() {
		return 0;
	}

	public String getPrefix() {
		return null;
	}

	public int getRedniBroj() {
		return 0;
	}

	public int getTextureResource() {
		return 0;
	}

	public boolean isPatern() {
		return false;
	}

	public void setFrameHeight(int h) {
	}

	public void setFrameWidth(int w) {
	}
}
