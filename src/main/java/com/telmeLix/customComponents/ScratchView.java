package com.telmeLix.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class ScratchView extends View {
	public Bitmap bmpForCanvas, startBitmap, tmpBitmap, mFillCache;
	public Canvas c, mFillCanvas;
	public boolean drawAll, eraser, firstSizeChanged;
	public ArrayList<Path> paths = new ArrayList<Path>();
	public ArrayList<Paint> paints = new ArrayList<Paint>();
	public ArrayList<Path> undonePaths = new ArrayList<Path>();
	public ArrayList<Paint> undonePaints = new ArrayList<Paint>();

	public ScratchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onClickRedo() {
	}

	public void onClickUndo() {
	}

	public void onStop() {
	}

	public void setDraw() {
	}

	public void setErase() {
	}

	public void setScratchWidth(float width) {
	}
}
