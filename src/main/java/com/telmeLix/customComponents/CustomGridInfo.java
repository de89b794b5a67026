package com.telmeLix.customComponents;

/**
 * One item of a picker: a colour, a drawable, a value (an aspect, a width) or an object (a filter).
 */
public class CustomGridInfo {
	public int type;
	/**
	 * An ARGB colour int, as setBackgroundColor takes it.
	 */
	public int color;
	public int resource;
	public String resourceName;
	public String value;
	public int redniBroj;
	public Object objectValue;
	public boolean isSeleted;
}
