package com.telmeLix.helpers.faceSwap;

public class FaceProperties {
	public int realPosition;

	public FaceProperties(int width, int height, float centerX, float centerY, float scaleX, float scaleY, float angle,
			float minX, float maxX, float minY, float maxY, int realPosition) {
	}
}
