package com.telmeLix.helpers.mirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose children show only where its mask is opaque: the mask drawable is stretched
 * over the whole layout, padding included.
 */
public class MaskableFrameLayout extends FrameLayout {
	Bitmap mask;
	/**
	 * FILTER_BITMAP_FLAG smooths the mask when it is stretched to the layout's size.
	 */
	Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/** Where the mask is drawn, kept so drawing allocates nothing. */
	final Rect maskBounds = new Rect();

	public MaskableFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	public void setMask(int drawableId) {
		// A new mask shows from the next draw; an id that cannot be decoded leaves mask null, and
		// the children then show unmasked.
		mask = BitmapFactory.decodeResource(getResources(), drawableId);
		invalidate();
	}

	/** Draws the children into a layer, then keeps them only under the mask's alpha. */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (mask == null) {
			super.dispatchDraw(canvas);
			return;
		}
		// The offscreen layer holds only the children, so DST_IN cuts them and not the layout's
		// own background.
		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		super.dispatchDraw(canvas);
		maskBounds.set(0, 0, getWidth(), getHeight());
		// A null source rect takes the whole bitmap, stretched to the full view whatever its
		// aspect.
		canvas.drawBitmap(mask, null, maskBounds, maskPaint);
		canvas.restoreToCount(layer);
	}
}
