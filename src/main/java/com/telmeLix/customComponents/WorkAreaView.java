package com.telmeLix.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telmeLix.EditorActivity;
import com.telmeLix.R;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.FontItem;
import com.telmeLix.helpers.Frame;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.textHelpers.TextOptions;

import java.util.ArrayList;

/**
 * The editor's canvas: a z-ordered list of items (photo 1, sticker 0, text 2, frame 3, text cursor
 * 4), each drawn at its centre with its scale and rotation. Photos are drawn first, then stickers,
 * text and the cursor, then the drawing layer, then the frame. A touch selects the top item under
 * the finger (never the frame or the cursor), brings it to the top of the list, and drags, pinches
 * and rotates it; in DRAW_MODE a touch draws strokes into the drawing layer instead.
 */
public class WorkAreaView extends View {
	/**
	 * Static, so it is shared by every canvas. setDraw sets it, and while it is set, touches draw
	 * instead of moving items.
	 */
	public static boolean DRAW_MODE = false;
	/** Makes the next addImage place its item at lastX, lastY, lastScaleX, lastScaleY, lastAngle. */
	public static boolean lookAtLastValues = false;
	/** The place of the selected item, kept up to date while it is selected and moved. */
	public static float lastX, lastY, lastScaleX, lastScaleY, lastAngle;
	/** The next makeBitmapByText makes a new text item instead of re-rendering the last one. */
	public static boolean isFirstText = true;
	/** Set while the editor lays out its first photos, before this view has its new size. */
	public static boolean firstInit = true;
	/** Set again by TelmeLix.resetToDefaults; each canvas makes its own drawing layer. */
	public static boolean firstCanvasInit = true;
	/**
	 * Set by select and cleared on removal. isImageSelected() reads this view's own selection
	 * instead.
	 */
	public static boolean isImageSelected = false;

	/** Text is rendered at this size in pixels; items are scaled when drawn. */
	static final float TEXT_SIZE = 100f;

	public ArrayList<Img> images = new ArrayList<Img>();
	public Img frame;
	/** The drawing layer: strokes only, so the eraser clears strokes and nothing below them. */
	public Canvas mCanvas;
	/**
	 * Sized to the view and made again on every size change; strokes are replayed from paths.
	 */
	protected Bitmap mBitmap;
	public boolean eraser;
	/**
	 * paths and paints are parallel: the stroke at index i is drawn with the paint at index i.
	 * Undo and redo always move both together.
	 */
	public ArrayList<Path> paths = new ArrayList<Path>();
	public ArrayList<Paint> paints = new ArrayList<Paint>();
	/**
	 * The redo stack. A finished new stroke empties it.
	 */
	public ArrayList<Path> undonePaths = new ArrayList<Path>();
	public ArrayList<Paint> undonePaints = new ArrayList<Paint>();

	protected Path mPath;
	protected Paint mPaint;
	/**
	 * selected outlives the gesture; touched is only set from the finger down until up or cancel.
	 */
	protected Img selected, touched;
	/**
	 * prevX is NaN after a finger lifts, until the next move.
	 */
	protected float prevX, prevY, prevDistance, prevRotation;
	protected int centerContainerWidth, centerContainerHeight;
	/**
	 * Filled by init and emptied by loadImages.
	 */
	protected ArrayList<String> pendingPaths = new ArrayList<String>();
	protected EditorActivity editorActivity;
	protected OnSelectInterface listener;

	public WorkAreaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnSelectInterface {
		void onSelectImage(int resourceType);
	}

	/** What the items are drawn with, kept so drawing allocates nothing. */
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	/**
	 * Reused for every item, so draw must not keep it.
	 */
	private final RectF drawBounds = new RectF();

	/**
	 * An item of the canvas. b is what is drawn (flips are already in its pixels, flipX and flipY
	 * record them); nativeBitmap is the unfiltered, unflipped picture filters start from.
	 * characteristic is the photo's path, the sticker's name, the text's TextOptions or the Frame.
	 * drawable is where the feature editors keep b as a drawable when a filter changes it.
	 */
	public class Img {
		public Bitmap b, nativeBitmap;
		public BitmapDrawable drawable;
		public int resourceType;
		public Object characteristic;
		public String path;
		public boolean flipX, flipY;
		public int filterPosition = -1;
		public float angle, centerX, centerY, scaleX, scaleY, minX, maxX, minY, maxY;
		public int width, height;

		/**
		 * width and height are read from b once; setBitmap refreshes them. A path is only set for
		 * a photo given a String.
		 */
		public Img(Bitmap b, int resourceType, Object characteristic) {
			this.b = b;
			this.resourceType = resourceType;
			this.characteristic = characteristic;
			width = b.getWidth();
			height = b.getHeight();
			if (characteristic instanceof String && resourceType == 1) {
				path = (String) characteristic;
			}
		}

		/** Draws b into its bounds (minX...maxY), turned by angle degrees around its centre. */
		public void draw(Canvas canvas) {
			// save and restore keep one item's rotation from reaching the next.
			canvas.save();
			canvas.rotate(angle, centerX, centerY);
			drawBounds.set(minX, minY, maxX, maxY);
			canvas.drawBitmap(b, null, drawBounds, bitmapPaint);
			canvas.restore();
		}

		/** Places the item and computes its bounds before rotation. */
		public void setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {
			this.centerX = centerX;
			this.centerY = centerY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.angle = angle;
			// Bounds before rotation. For width 200, scale 0.5 and centre 300, minX is 250 and
			// maxX is 350.
			minX = centerX - width / 2f * scaleX;
			maxX = centerX + width / 2f * scaleX;
			minY = centerY - height / 2f * scaleY;
			maxY = centerY + height / 2f * scaleY;
		}

		/** Centred in a w x h area at the smallest scale that covers it. */
		public void cover(int w, int h) {
			// For a 400x300 picture in 800x800, the scale is max(2, 2.67) = 2.67. It is drawn
			// 1067x800 and spills past the sides.
			float scale = Math.max(w / (float) width, h / (float) height);
			setPos(w / 2f, h / 2f, scale, scale, 0);
		}

		/** Replaces the picture, keeping the item's centre, scale and angle. */
		public void setBitmap(Bitmap bitmap) {
			b = bitmap;
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			setPos(centerX, centerY, scaleX, scaleY, angle);
		}

		/** Whether the point lies on the item, its rotation taken into account. */
		public boolean contains(float x, float y) {
			// Turns the point by -angle into the item's unturned frame. abs of the scale keeps a
			// negative scale working.
			double a = Math.toRadians(-angle);
			float dx = x - centerX, dy = y - centerY;
			float localX = (float) (dx * Math.cos(a) - dy * Math.sin(a));
			float localY = (float) (dx * Math.sin(a) + dy * Math.cos(a));
			return Math.abs(localX) <= width / 2f * Math.abs(scaleX) && Math.abs(localY) <= height / 2f * Math.abs(scaleY);
		}

		public float getAngle() {
			return angle;
		}

		public float getCenterX() {
			return centerX;
		}

		public float getCenterY() {
			return centerY;
		}

		public float getScaleX() {
			return scaleX;
		}

		public float getScaleY() {
			return scaleY;
		}

		public boolean isFlipX() {
			return flipX;
		}

		public boolean isFlipY() {
			return flipY;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each call walks the whole list, so within one pass the list order is the z-order.
		drawImages(canvas, 1);
		drawImages(canvas, 0, 2, 4);
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, 0, 0, null);
		}
		drawImages(canvas, 3);
	}

	/** Draws the items of the given kinds, in list order. */
	protected void drawImages(Canvas canvas, int... types) {
		for (Img img : images) {
			for (int type : types) {
				if (img.resourceType == type) {
					img.draw(canvas);
				}
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A zero-size bitmap cannot be made. Strokes are replayed at the new size, and parts
		// outside it are cut off.
		if (w > 0 && h > 0) {
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
			redrawStrokes();
		}
	}

	/** The size items are laid out in: the editor's new container size until the view has it. */
	protected int areaWidth() {
		// A zero width means the view is not laid out yet.
		return firstInit || getWidth() == 0 ? centerContainerWidth : getWidth();
	}

	protected int areaHeight() {
		return firstInit || getHeight() == 0 ? centerContainerHeight : getHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (DRAW_MODE) {
			return onDrawTouch(event);
		}

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touched = findImageAt(event.getX(), event.getY());
			// Returning false on the down means the rest of this gesture is not delivered to this
			// view.
			if (touched == null) {
				// nothing of the canvas here: the touch goes to the views under it
				return false;
			} else {
				select(touched);
				if (listener != null) {
					listener.onSelectImage(touched.resourceType);
				}
			}
			prevX = event.getX();
			prevY = event.getY();
			break;
		// The pinch baseline. Only the first two pointers are used.
		case MotionEvent.ACTION_POINTER_DOWN:
			prevDistance = distance(event);
			prevRotation = rotation(event);
			prevX = (event.getX(0) + event.getX(1)) / 2;
			prevY = (event.getY(0) + event.getY(1)) / 2;
			break;
		case MotionEvent.ACTION_MOVE:
			if (touched == null) {
				break;
			}
			float x = event.getX(), y = event.getY(), factor = 1, turn = 0;
			// Two fingers move the item by their midpoint, scale it by the ratio of their
			// distances and turn it by the change of their angle. Going from 100 to 150 apart
			// gives a factor of 1.5.
			if (event.getPointerCount() > 1) {
				x = (event.getX(0) + event.getX(1)) / 2;
				y = (event.getY(0) + event.getY(1)) / 2;
				float d = distance(event), r = rotation(event);
				// Fingers on the same point give a distance of 0; scaling is skipped so it never
				// divides by zero.
				factor = prevDistance > 0 ? d / prevDistance : 1;
				turn = r - prevRotation;
				prevDistance = d;
				prevRotation = r;
			} else if (Float.isNaN(prevX)) {
				prevX = x;
				prevY = y;
			}
			touched.setPos(touched.centerX + x - prevX, touched.centerY + y - prevY, touched.scaleX * factor,
					touched.scaleY * factor, touched.angle + turn);
			prevX = x;
			prevY = y;
			followSelected();
			invalidate();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// the finger left on the item goes on dragging from where it is
			prevX = Float.NaN;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The selection stays after the finger lifts.
			touched = null;
			break;
		}
		return true;
	}

	protected static float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	protected static float rotation(MotionEvent event) {
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
	}

	/** The top item under the point as drawn: stickers and text lie over photos; never the frame or cursor. */
	protected Img findImageAt(float x, float y) {
		// Pass 0 looks at stickers and text, pass 1 at photos. Going from the end finds what is
		// drawn on top first. The frame and the cursor never match.
		for (int pass = 0; pass < 2; pass++) {
			for (int i = images.size() - 1; i >= 0; i--) {
				Img img = images.get(i);
				boolean onTop = img.resourceType == 0 || img.resourceType == 2;
				if ((pass == 0 ? onTop : img.resourceType == 1) && img.contains(x, y)) {
					return img;
				}
			}
		}
		return null;
	}

	/** Selects the item: it comes to the top, and the last* values follow it. */
	protected void select(Img img) {
		// Moving it to the end draws it above the others of its kind and makes it found first.
		images.remove(img);
		images.add(img);
		selected = img;
		isImageSelected = true;
		followSelected();
		invalidate();
	}

	/**
	 * Needs a selection; selected must not be null.
	 */
	protected void followSelected() {
		lastX = selected.centerX;
		lastY = selected.centerY;
		lastScaleX = selected.scaleX;
		lastScaleY = selected.scaleY;
		lastAngle = selected.angle;
	}

	/**
	 * Each move draws only its new segment on the layer. The whole path is kept so it can be
	 * replayed.
	 */
	protected boolean onDrawTouch(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Each stroke gets a new Paint, so earlier strokes keep their colour and width when
			// the brush changes.
			setDraw();
			mPath = new Path();
			mPath.moveTo(x, y);
			// a dot for a tap
			mPath.lineTo(x + 0.1f, y);
			// mCanvas exists only once the view has had a size.
			mCanvas.drawPath(mPath, mPaint);
			break;
		case MotionEvent.ACTION_MOVE:
			// A move or up without a down in draw mode is ignored.
			if (mPath == null) {
				break;
			}
			Path segment = new Path();
			segment.moveTo(prevX, prevY);
			segment.lineTo(x, y);
			mCanvas.drawPath(segment, mPaint);
			mPath.lineTo(x, y);
			break;
		case MotionEvent.ACTION_UP:
			if (mPath == null) {
				break;
			}
			paths.add(mPath);
			paints.add(mPaint);
			undonePaths.clear();
			undonePaints.clear();
			mPath = null;
			refreshDrawButtons();
			break;
		}
		// Kept for every action, so the next segment starts at this point.
		prevX = x;
		prevY = y;
		invalidate();
		return true;
	}

	/** Turns drawing on, with the current brush (colour and width) or eraser for the next stroke. */
	public void setDraw() {
		DRAW_MODE = true;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		if (eraser) {
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			mPaint.setStrokeWidth(TelmeLix.CURRENT_ERASE_STROKE);
		} else {
			mPaint.setColor(TelmeLix.CURRENT_DRAW_COLOR);
			mPaint.setStrokeWidth(TelmeLix.CURRENT_BRUSH_STROKE);
		}
	}

	protected void redrawStrokes() {
		// Cleared, then replayed in order. Order matters, because an eraser stroke clears only the
		// strokes before it.
		mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		for (int i = 0; i < paths.size(); i++) {
			mCanvas.drawPath(paths.get(i), paints.get(i));
		}
	}

	/** Takes the last stroke back; drawing goes on with the current tool. */
	public void onClickUndo() {
		// This also turns drawing mode on, even when there is nothing to undo.
		setDraw();
		if (paths.size() > 0) {
			undonePaths.add(paths.remove(paths.size() - 1));
			undonePaints.add(paints.remove(paints.size() - 1));
			redrawStrokes();
			refreshDrawButtons();
			invalidate();
		}
	}

	/** Draws the last stroke taken back again; drawing goes on with the current tool. */
	public void onClickRedo() {
		setDraw();
		if (undonePaths.size() > 0) {
			paths.add(undonePaths.remove(undonePaths.size() - 1));
			paints.add(undonePaints.remove(undonePaints.size() - 1));
			redrawStrokes();
			refreshDrawButtons();
			invalidate();
		}
	}

	/** Undo, redo and clear of the editor's draw footer show whether they have something to do. */
	protected void refreshDrawButtons() {
		if (editorActivity == null) {
			return;
		}
		editorActivity.toolOption4.setImageResource(paths.size() == 0 ? R.drawable.icon_undo_button_disabled
				: R.drawable.icon_undo_button);
		editorActivity.toolOption5.setImageResource(undonePaths.size() == 0 ? R.drawable.icon_redo_button_disabled
				: R.drawable.icon_redo_button);
		// Only when the editor shows a clear button.
		if (editorActivity.getImageViewByTypeInTag(TelmeLix.CLEAR, false) != null) {
			editorActivity.getImageViewByTypeInTag(TelmeLix.CLEAR, false).setImageResource(
					paths.size() == 0 && undonePaths.size() == 0 ? R.drawable.icon_trash_disabled : R.drawable.icon_trash);
		}
	}

	/**
	 * Appends an item (it is drawn over the others of its kind) and keeps the selection. It takes
	 * the last* values when lookAtLastValues is set, else it is centred at a size that fits half the
	 * area. Photos and stickers are counted in TelmeLix; text is counted by makeBitmapByText.
	 */
	public boolean addImage(Bitmap b, int type, Object characteristic) {
		// Nothing is added or counted, and lookAtLastValues stays set.
		if (b == null) {
			return false;
		}
		Img img = new Img(b, type, characteristic);
		if (lookAtLastValues) {
			img.setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
			// The last* values are used only once.
			lookAtLastValues = false;
		} else {
			// Never enlarged past scale 1. For an area of 1000x800 and a 2000x1000 picture, the
			// scale is min(0.25, 0.4) = 0.25, drawn 500x250.
			float scale = Math.min(1f, Math.min(areaWidth() / 2f / img.width, areaHeight() / 2f / img.height));
			img.setPos(areaWidth() / 2f, areaHeight() / 2f, scale, scale, 0);
		}
		images.add(img);

		if (type == 1) {
			TelmeLix.NUM_OF_SELECTED_IMAGES++;
		} else if (type == 0) {
			TelmeLix.NUM_OF_STICKERS++;
		}
		invalidate();
		return true;
	}

	/** The frame over the whole area; a null frame or one without a drawable takes the frame away. */
	public void addFrame(Frame f) {
		// The old frame is replaced at its place in the list, or appended when there is none.
		int index = images.indexOf(frame);
		if (f == null || f.getResourceId() == 0) {
			if (index >= 0) {
				images.remove(index);
			}
			frame = null;
			invalidate();
			return;
		}

		// A size of 0 means it was never set, so the area's size is used.
		int w = f.getFrameWidth() > 0 ? f.getFrameWidth() : areaWidth();
		int h = f.getFrameHeight() > 0 ? f.getFrameHeight() : areaHeight();
		Img img = new Img(makeFrameBitmap(f, w, h), 3, f);
		// Stretched to exactly w x h, whatever size the sampled decode gave; the aspect is not
		// kept.
		img.setPos(w / 2f, h / 2f, w / (float) img.width, h / (float) img.height, 0);

		if (index >= 0) {
			images.set(index, img);
		} else {
			images.add(img);
		}
		frame = img;
		invalidate();
	}

	/** The frame's drawable; a patern frame has its opaque part painted with its texture or colour. */
	protected Bitmap makeFrameBitmap(Frame f, int w, int h) {
		Bitmap b = ImageHelper.decodeSampledBitmapFromResource(getResources(), f.getResourceId(), w, h);
		if (!f.isPatern()) {
			return b;
		}

		// A mutable ARGB_8888 copy to paint on. SRC_IN keeps the frame's alpha and replaces its
		// colour, so transparent parts stay transparent.
		Bitmap painted = b.copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		if (f.getTextureResource() != 0) {
			Bitmap texture = BitmapFactory.decodeResource(getResources(), f.getTextureResource());
			paint.setShader(new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		} else {
			paint.setColor(f.getColor());
		}
		new Canvas(painted).drawPaint(paint);
		return painted;
	}

	/**
	 * Takes the photos to add; loadImages decodes them. With a grid {columns, rows} the photos fill
	 * its cells in order, else each is centred.
	 */
	public void init(ArrayList<String> paths, int[] grid) {
		pendingPaths.addAll(paths);
		loadImages(grid);
	}

	/**
	 * Decodes the photos init took (turned upright as their EXIF says), lays them out, then hides
	 * the editor's progress image. Photos added here are counted by the editor.
	 */
	public void loadImages(int[] grid) {
		int w = areaWidth(), h = areaHeight();
		for (int i = 0; i < pendingPaths.size(); i++) {
			String path = pendingPaths.get(i);
			// With an area of 1000x900 and grid {2, 3}, the cells are 500x300. Photo 3 sits in
			// column 1, row 1, centred at (750, 450).
			int cellW = grid == null ? w : w / grid[0];
			int cellH = grid == null ? h : h / grid[1];
			Bitmap b = decodePhoto(path, cellW, cellH);
			// A photo that cannot be decoded still uses its index, so its cell stays empty.
			if (b == null) {
				continue;
			}

			Img img = new Img(b, 1, path);
			// Fits the cell. Without a grid, the scale is halved so the photo takes at most half
			// the area each way.
			float scale = Math.min(cellW / (float) img.width, cellH / (float) img.height);
			if (grid == null) {
				img.setPos(w / 2f, h / 2f, scale / 2, scale / 2, 0);
			} else {
				img.setPos((i % grid[0] + 0.5f) * cellW, (i / grid[0] + 0.5f) * cellH, scale, scale, 0);
			}
			images.add(img);
		}
		pendingPaths.clear();

		if (getContext() instanceof EditorActivity) {
			EditorActivity editor = (EditorActivity) getContext();
			editor.progressBar.clearAnimation();
			editor.progressBar.setVisibility(View.GONE);
		}
		invalidate();
	}

	/** The photo at path, decoded for a w x h area and turned upright as its EXIF says. */
	protected Bitmap decodePhoto(String path, int w, int h) {
		return ExifUtil.rotateBitmap(getContext(), path, ImageHelper.decodeSampledBitmapFromResource(path, w, h));
	}

	/**
	 * Makes a new text item when isFirstText is set (or there is none), else renders the last text
	 * item again in place. Nothing happens while TelmeLix.dontDrawText is set.
	 */
	public void makeBitmapByText(String text, int opacity, int color, String font, int outlineOpacity,
			int outlineColor, float outlineWidth, boolean lastValues) {
		if (TelmeLix.dontDrawText) {
			return;
		}

		TextOptions options = new TextOptions();
		options.text = text;
		options.font = font;
		options.textColor = color;
		options.outlineColor = outlineColor;
		options.outlineWidth = outlineWidth;
		options.textOpacity = opacity;
		options.outlineOpacity = outlineOpacity;
		Bitmap b = renderText(options);
		TelmeLix.CURRENT_TEXT = text;

		Img last = getLastImageByType(2);
		// lastValues decides whether the new item takes the last* place or is centred.
		if (isFirstText || last == null) {
			lookAtLastValues = lastValues;
			addImage(b, 2, options);
			TelmeLix.NUM_OF_TEXT++;
			isFirstText = false;
			return;
		}

		Matrix matrix = new Matrix();
		// Text is rendered unflipped, so the item's flips are applied to the new pixels.
		matrix.setScale(last.flipX ? -1 : 1, last.flipY ? -1 : 1);
		// setBitmap keeps the centre, scale and angle, so longer text makes the item bigger.
		last.setBitmap(Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true));
		// The old unfiltered picture no longer matches the new text.
		last.nativeBitmap = null;
		last.characteristic = options;
		invalidate();
	}

	/** The text in its font, outline under the letters, each with its own opacity; one row a line. */
	protected Bitmap renderText(TextOptions options) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(FontItem.getTypeface(getContext(), options.font));
		paint.setTextSize(TEXT_SIZE);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		float lineHeight = metrics.bottom - metrics.top;
		// The stroke is outlineWidth * 2 wide and centred on the glyph edge, so it reaches
		// outlineWidth past the glyphs. pad adds 2 more; outlineWidth 4 gives a pad of 6.
		float pad = options.outlineWidth + 2;

		// Limit -1 keeps trailing empty lines, so "a\n" gives two rows. The width starts at 1 so
		// it is never 0.
		String[] lines = options.text.split("\n", -1);
		float width = 1;
		for (String line : lines) {
			width = Math.max(width, paint.measureText(line));
		}
		Bitmap b = Bitmap.createBitmap((int) (width + 2 * pad), (int) (lineHeight * lines.length + 2 * pad),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);

		for (int i = 0; i < lines.length; i++) {
			// metrics.top is negative, so -top puts the baseline low enough for the tallest glyph.
			float y = pad - metrics.top + i * lineHeight;
			if (options.outlineWidth > 0) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(options.outlineWidth * 2);
				paint.setColor(options.outlineColor);
				// setColor resets the alpha, so the alpha is set after it.
				paint.setAlpha(options.outlineOpacity);
				canvas.drawText(lines[i], pad, y, paint);
			}
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(options.textColor);
			paint.setAlpha(options.textOpacity);
			canvas.drawText(lines[i], pad, y, paint);
		}
		return b;
	}

	/**
	 * The selection and the counters are not touched.
	 */
	public void changeImageAt(int i, Img img) {
		images.set(i, img);
		invalidate();
	}

	/** Takes the item away; the counters stay as they are. */
	public void removeImage(Img img) {
		images.remove(img);
		if (img == selected) {
			selected = null;
			isImageSelected = false;
		}
		invalidate();
	}

	/** Takes the selected item away and lowers its kind's counter in TelmeLix. */
	public void removeSelected() {
		if (selected == null) {
			return;
		}
		// Frame and cursor have no counter.
		if (selected.resourceType == 1) {
			TelmeLix.NUM_OF_SELECTED_IMAGES--;
		} else if (selected.resourceType == 0) {
			TelmeLix.NUM_OF_STICKERS--;
		} else if (selected.resourceType == 2) {
			TelmeLix.NUM_OF_TEXT--;
		}
		removeImage(selected);
	}

	public void removeLastImage() {
		if (images.size() > 0) {
			// The last item in the list is the one most recently added or selected.
			removeImage(images.get(images.size() - 1));
		}
	}

	public void removeLastImageByType(int type) {
		Img img = getLastImageByType(type);
		if (img != null) {
			removeImage(img);
		}
	}

	public void removeAllImages() {
		images.clear();
		frame = null;
		selected = null;
		isImageSelected = false;
		invalidate();
	}

	/** Empties the canvas: items, strokes and their undo stacks. */
	public void clearWorkArea() {
		removeAllImages();
		paths.clear();
		paints.clear();
		undonePaths.clear();
		undonePaints.clear();
		// mCanvas is null until the view has had a size.
		if (mCanvas != null) {
			redrawStrokes();
		}
	}

	public int countImagesByType(int type) {
		int count = 0;
		for (Img img : images) {
			if (img.resourceType == type) {
				count++;
			}
		}
		return count;
	}

	public Img getImage(int i) {
		return images.get(i);
	}

	public Img getLastImage() {
		return images.size() == 0 ? null : images.get(images.size() - 1);
	}

	public Img getLastImageByType(int type) {
		for (int i = images.size() - 1; i >= 0; i--) {
			if (images.get(i).resourceType == type) {
				return images.get(i);
			}
		}
		return null;
	}

	public int getNumOfImages() {
		return images.size();
	}

	public Img getSelectedImage() {
		return selected;
	}

	public boolean isImageSelected() {
		// This view's own selection, not the static flag.
		return selected != null;
	}

	/** Selects the top item of the kind, if there is one, and returns it. */
	public Img selectLastImageByType(int type) {
		Img img = getLastImageByType(type);
		if (img != null) {
			select(img);
		}
		return img;
	}

	public void setCenterContainerHeight(int h) {
		centerContainerHeight = h;
	}

	public void setCenterContainerWidth(int w) {
		centerContainerWidth = w;
	}

	public void setEditorActivity(EditorActivity e) {
		editorActivity = e;
	}

	public void setListener(OnSelectInterface l) {
		listener = l;
	}
}
