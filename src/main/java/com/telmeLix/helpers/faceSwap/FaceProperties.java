package com.telmeLix.helpers.faceSwap;

/**
 * A marked face's place: its marker's geometry on the marking canvas (the size of the marker's
 * picture, centre, scale, angle and bounds), and its index among the marked faces.
 */
public class FaceProperties {
	public int width, height;
	public float centerX, centerY, scaleX, scaleY, angle, minX, maxX, minY, maxY;
	/** The face's index when marked; a shuffle leaves no face at its own index. */
	public int realPosition;

	/**
	 * The arguments are stored exactly as given, without checks. The bounds come per axis: minX,
	 * maxX, then minY, maxY.
	 */
	public FaceProperties(int width, int height, float centerX, float centerY, float scaleX, float scaleY, float angle,
			float minX, float maxX, float minY, float maxY, int realPosition) {
		this.width = width;
		this.height = height;
		this.centerX = centerX;
		this.centerY = centerY;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.angle = angle;
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
		this.realPosition = realPosition;
	}
}
