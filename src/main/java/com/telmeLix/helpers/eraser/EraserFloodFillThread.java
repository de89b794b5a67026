/*
 * Runs EraserQueueLinearFloodFiller fills that read mBitmap and write into result, then signals a
 * Handler so the callback can run back on the thread that built this object. The single-point
 * constructor fills at once, while run() fills every stored point in order.
 */
package com.telmeLix.helpers.eraser;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class EraserFloodFillThread extends Thread
{
	Bitmap mBitmap;
	Bitmap result;
	ArrayList<Point> mPoints;
	int mTargetColor;
	ArrayList<Integer> mNewColor;
	Runnable mCallback;
	boolean drawOnBitmap;
	int[] whatArray;

	/**
	 * The fill happens here on the calling thread at tolerance 20. If the thread is also started,
	 * run() fills the same point again at tolerance 60, and the callback fires only when
	 * drawOnBitmap is true.
	 */
	public EraserFloodFillThread(Runnable callback,
	                             Bitmap bitmap,
	                             Bitmap customResult,
	                             Point point,
	                             int targetColor,
	                             int newColor,
	                             int[] what,
	                             boolean drawOnBitmap)
	{
		mBitmap = bitmap;
		result = customResult;
		mPoints = new ArrayList<>();
		mPoints.add(point);
		mTargetColor = targetColor;
		mNewColor = new ArrayList<>();
		mNewColor.add(newColor);
		mCallback = callback;
		this.drawOnBitmap = drawOnBitmap;
		this.whatArray = what;

		EraserQueueLinearFloodFiller filler = new EraserQueueLinearFloodFiller(mBitmap, result, mTargetColor, mNewColor.get(0), what);
		filler.setTolerance(20);
		filler.floodFill(mPoints.get(0).x, mPoints.get(0).y);
	}


	/**
	 * Points and colors are paired by index, so newColor needs at least as many entries as points.
	 * drawOnBitmap is forced true, so the callback always runs after run().
	 */
	public EraserFloodFillThread(Runnable callback,
	                             Bitmap bitmap,
	                             Bitmap customResult,
	                             ArrayList<Point> points,
	                             int targetColor,
	                             ArrayList<Integer> newColor,
	                             int[] what)
	{
		mBitmap = bitmap;
		result = customResult;
		mPoints = points;
		mTargetColor = targetColor;
		mNewColor = newColor;
		mCallback = callback;
		this.drawOnBitmap = true;
		this.whatArray = what;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread creating this object, so mCallback
	 * runs there and not on this worker thread.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (drawOnBitmap)
				mCallback.run();
		}
	};

	@Override
	public void run()
	{
		// Each point gets its own filler and color: with points {p0, p1} and colors {c0, c1}, the
		// code fills from p0 with c0 and then from p1 with c1, both into result.
		for (int index = 0; index < mPoints.size(); index++)
		{
			EraserQueueLinearFloodFiller filler = new EraserQueueLinearFloodFiller(mBitmap, result, mTargetColor, mNewColor.get(index), whatArray);
			// Set the tolerance, this isn't necessary but recommended
			filler.setTolerance(60);
			// Perform the fill
			filler.floodFill(mPoints.get(index).x, mPoints.get(index).y);
		}
		// Sent only after every fill has finished; handleMessage ignores its contents.
		handler.sendEmptyMessage(0);
	}

}
