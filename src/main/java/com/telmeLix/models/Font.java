package com.telmeLix.models;

/**
 * A font from the settings file: its display name and its file in the assets.
 */
public class Font {
	private String name;
	private String file;

	/**
	 * Both are stored as given; file is not checked against the assets.
	 */
	public Font(String name, String file) {
		this.name = name;
		this.file = file;
	}

	public String getName() {
		return name;
	}

	public String getFile() {
		return file;
	}
}
