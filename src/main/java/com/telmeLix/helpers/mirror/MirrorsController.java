package com.telmeLix.helpers.mirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Builds the mirror layouts in the editor's holder: tiles that show one region of the photo and
 * its mirror images. Dragging on the holder moves that region in every tile at once.
 */
public class MirrorsController {
	/** Set while a layout is being built; the editor does not start another build then. */
	public static boolean CHANGE_IN_PROGRESS = false;

	/**
	 * Layouts 1..numOfMirrors: columns, rows, and the column and row of the tile that shows the
	 * region as it is; the other tiles mirror it (left|mirror, mirror|right, top over mirror,
	 * mirror over bottom, quadrants from the top-left and from the bottom-right corner).
	 */
	static final int[][] LAYOUTS = { { 2, 1, 0, 0 }, { 2, 1, 1, 0 }, { 1, 2, 0, 0 }, { 1, 2, 0, 1 },
			{ 2, 2, 0, 0 }, { 2, 2, 1, 1 } };

	/**
	 * This belongs on the holder; it reads the holder's children as Tiles.
	 */
	public View.OnTouchListener mOnTouchListener;

	Context context;
	Bitmap bitmap;
	RelativeLayout holder;
	/** Size of a tile, and the photo's scale that makes it cover the picture. */
	int tileWidth, tileHeight;
	float scale;
	/** Left and top of the shown region, in the photo's pixels. */
	float regionX, regionY;

	public MirrorsController(Context context) {
		this.context = context;

		mOnTouchListener = new View.OnTouchListener() {
			float lastX, lastY;
			int signX = 1, signY = 1;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (bitmap == null) {
					return false;
				}

				// The signs come from the tile under the finger at ACTION_DOWN. A point in no tile
				// keeps the previous signs.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// The region follows the finger in the tile it is on, mirrored or not.
					for (int i = 0; i < ((RelativeLayout) v).getChildCount(); i++) {
						Tile tile = (Tile) ((RelativeLayout) v).getChildAt(i);
						if (event.getX() >= tile.getLeft() && event.getX() < tile.getRight()
								&& event.getY() >= tile.getTop() && event.getY() < tile.getBottom()) {
							signX = tile.flipX ? -1 : 1;
							signY = tile.flipY ? -1 : 1;
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Example: at scale 0.5, a 10 px move right in an unflipped tile lowers
					// regionX by 20. In a left/right mirrored tile it raises regionX by 20, so the
					// picture follows the finger either way.
					moveRegion(regionX - signX * (event.getX() - lastX) / scale,
							regionY - signY * (event.getY() - lastY) / scale);
					refreshAll((RelativeLayout) v);
				}

				// The position is stored on every event, including ACTION_DOWN, so the first move
				// is measured from the touch point.
				lastX = event.getX();
				lastY = event.getY();
				return true;
			}
		};
	}

	/**
	 * Replaces the holder's tiles by those of layout type (1..numOfMirrors) in a width x height
	 * picture of bitmap. The region starts at the side or corner the layout mirrors.
	 */
	public void setViewByMirrorType(RelativeLayout holder, int type, Bitmap bitmap, int width, int height) {
		CHANGE_IN_PROGRESS = true;

		// The type is 1-based; a value outside 1..LAYOUTS.length throws.
		int[] layout = LAYOUTS[type - 1];
		this.holder = holder;
		this.bitmap = bitmap;
		holder.removeAllViews();

		// Division is by integers. Example: a width of 1081 with two columns gives 540-wide tiles,
		// the second starting at 541.
		tileWidth = width / layout[0];
		tileHeight = height / layout[1];

		for (int row = 0; row < layout[1]; row++) {
			for (int column = 0; column < layout[0]; column++) {
				// Every tile off the plain column is mirrored left/right, and every tile off the
				// plain row up/down.
				Tile tile = new Tile(context, column != layout[2], row != layout[3]);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tileWidth, tileHeight);
				// The second column and row end at the picture's edge, so the mirror is exact.
				params.leftMargin = column * (width - tileWidth);
				params.topMargin = row * (height - tileHeight);
				holder.addView(tile, params);
			}
		}

		// The photo covers the picture; a single column or row shows its middle.
		scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
		// For two columns, a plain column of 0 starts the region at the left edge. A plain column
		// of 1 asks for the bitmap's width, which moveRegion clamps to the right edge; rows work
		// the same way.
		moveRegion(layout[0] == 1 ? (bitmap.getWidth() - tileWidth / scale) / 2 : layout[2] * bitmap.getWidth(),
				layout[1] == 1 ? (bitmap.getHeight() - tileHeight / scale) / 2 : layout[3] * bitmap.getHeight());

		CHANGE_IN_PROGRESS = false;
	}

	/** Puts the region's top-left corner at x, y, kept inside the photo. */
	void moveRegion(float x, float y) {
		// Because scale makes the photo cover the picture, tileWidth / scale never exceeds the
		// bitmap's width, so the upper bound is at least 0.
		regionX = Math.max(0, Math.min(x, bitmap.getWidth() - tileWidth / scale));
		regionY = Math.max(0, Math.min(y, bitmap.getHeight() - tileHeight / scale));
	}

	/** Draws the region anew in every tile of the holder. */
	public void refreshAll(RelativeLayout holder) {
		for (int i = 0; i < holder.getChildCount(); i++) {
			Tile tile = (Tile) holder.getChildAt(i);
			// The order matters: the region's corner moves to the origin, then photo pixels scale
			// to tile pixels, then the flip applies.
			tile.matrix.setTranslate(-regionX, -regionY);
			tile.matrix.postScale(scale, scale);
			// Flipping about the tile's centre keeps the mirrored copy inside the tile.
			tile.matrix.postScale(tile.flipX ? -1 : 1, tile.flipY ? -1 : 1, tileWidth / 2f, tileHeight / 2f);
			tile.invalidate();
		}
	}

	/** Lets the tiles and the photo go. */
	public void onStop() {
		// After this, setViewByMirrorType must run again before the listener or tiles have a
		// photo.
		if (holder != null) {
			holder.removeAllViews();
		}
		bitmap = null;
	}

	/** One tile: the region, mirrored left/right and/or up/down. */
	class Tile extends View {
		final boolean flipX, flipY;
		final Matrix matrix = new Matrix();
		final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

		Tile(Context context, boolean flipX, boolean flipY) {
			super(context);
			this.flipX = flipX;
			this.flipY = flipY;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The matrix is identity until refreshAll sets it; setViewByMirrorType does not.
			canvas.drawBitmap(bitmap, matrix, paint);
		}
	}
}
