package com.telmeLix.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.telmeLix.BlenderEditorActivity;
import com.telmeLix.EditorActivity;
import com.telmeLix.MirrorEditorActivity;
import com.telmeLix.PipEditorActivity;
import com.telmeLix.R;
import com.telmeLix.adapters.DialogAdapter;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.helpers.Frame;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.util.ArrayList;

/**
 * The editors' picker: a grid of the items Resources.getSourcePhotos gives for one type (aspects,
 * background colours or textures, frames, filters, stickers, stroke widths, draw colours, blender
 * masks, mirror layouts, pip frames). A tap applies the item to the editor and closes the dialog.
 * DialogActivity is its activity twin.
 */
public class CustomDialog extends Dialog {
	public static int numOfColumns = 4;
	public ArrayList<CMSAd> mynativeAds;
	Context mContext;
	EditorActivity editor;
	int type;
	boolean enableBottomButtons, isPalleteSelected = true;
	DialogInterface listener;
	RecyclerView gridDialog;
	DialogAdapter adapter;
	LinearLayout paletteLayout, patternLayout;

	/**
	 * context must be the editor's Activity (the adapter's ad rows need one). The colour/texture
	 * tabs show for the background kinds, or when enableBottomButtons is set, if textures exist.
	 */
	public CustomDialog(Context context, EditorActivity editor, int type, boolean enableBottomButtons,
			DialogInterface listener) {
		super(context);
		this.mContext = context;
		this.editor = editor;
		this.type = type;
		this.enableBottomButtons = enableBottomButtons || type == TelmeLix.BACKGROUND || type == TelmeLix.FRAME2;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog);
		findViewById(R.id.root).setBackgroundColor(Color.parseColor("#AA000000"));
		findViewById(R.id.progressBar).setVisibility(View.GONE);
		findViewById(R.id.backButton).setOnClickListener(buttonClickListener);
		findViewById(R.id.cancelButton).setOnClickListener(buttonClickListener);
		gridDialog = (RecyclerView) findViewById(R.id.dialogGridView);
		paletteLayout = (LinearLayout) findViewById(R.id.palleteLayout);
		patternLayout = (LinearLayout) findViewById(R.id.patternLayout);
		paletteLayout.setOnClickListener(buttonClickListener);
		patternLayout.setOnClickListener(buttonClickListener);
		if (!enableBottomButtons || new Resources().getSourcePhotos(type, mContext, false).isEmpty())
			findViewById(R.id.bottomContainer).setVisibility(View.GONE);
		if (type == TelmeLix.EDIT)
			TelmeLix.CURRENT_STICKER = (String) EditorActivity.workArea.getSelectedImage().characteristic;
		loadItems();
	}

	/** Lists the items (colours or textures as the tabs say) and their thumbnails in the grid. */
	private void loadItems() {
		paletteLayout.setBackgroundResource(isPalleteSelected ? 0 : R.drawable.pop_up_btn_left);
		patternLayout.setBackgroundResource(isPalleteSelected ? R.drawable.pop_up_btn_right : 0);
		Resources resources = new Resources();
		ArrayList<CustomGridInfo> data = resources.getSourcePhotos(type, mContext, isPalleteSelected);
		numOfColumns = !data.isEmpty() && data.get(0).type == TelmeLix.COLOR ? 6 : 4;
		if (adapter != null)
			adapter.clearBitmapArray();
		adapter = new DialogAdapter(mContext, type, isPalleteSelected, mynativeAds, clickListener);
		Bitmap picture = type == TelmeLix.FILTER ? filterPicture() : null;
		GPUImage gpuImage = new GPUImage(mContext);
		gpuImage.setImage(picture);
		adapter.bitmapArray = resources.populateBitmapArrayByTypeForAdapter(data, type, gpuImage);
		if (picture != null)
			picture.recycle();
		adapter.setData(data);
		gridDialog.setLayoutManager(new GridLayoutManager(mContext, numOfColumns));
		gridDialog.setAdapter(adapter);
	}

	/**
	 * A thumbnail of the picture the filters are shown on: the selected photo of the canvas as it
	 * was unfiltered (its filter is marked as chosen), else the feature editor's
	 * TelmeLix.selectedPath.
	 */
	private Bitmap filterPicture() {
		int size = mContext.getResources().getDisplayMetrics().widthPixels / numOfColumns;
		WorkAreaView.Img selected = EditorActivity.workArea != null && EditorActivity.workArea.isImageSelected()
				? EditorActivity.workArea.getSelectedImage() : null;
		Bitmap source;
		if (selected != null && selected.resourceType == 1) {
			source = selected.nativeBitmap != null ? selected.nativeBitmap : selected.b;
			adapter.filterPosition = selected.filterPosition;
		} else if (TelmeLix.selectedPath != null) {
			source = ImageHelper.decodeSampledBitmapFromResource(TelmeLix.selectedPath, size, size);
		} else {
			return null;
		}
		return Bitmap.createScaledBitmap(source, size, size * source.getHeight() / source.getWidth(), true);
	}

	/** Applies the tapped item to the editor, then closes. */
	DialogAdapter.CustomDialogInterface clickListener = new DialogAdapter.CustomDialogInterface() {
		@Override
		public boolean onClick(CustomGridInfo item, int position) {
			WorkAreaView workArea = EditorActivity.workArea;
			if (type == TelmeLix.ASPECT) {
				editor.setAspectRation(item.value);
			} else if (type == TelmeLix.BACKGROUND && item.type == TelmeLix.COLOR) {
				EditorActivity.centerContainer.setBackgroundColor(item.color);
				TelmeLix.CURRENT_BACKGROUND = item.color;
				TelmeLix.IS_TEXTURE_SELECT = false;
				editor.isBackgroundChanged = true;
			} else if (type == TelmeLix.BACKGROUND) {
				BitmapDrawable texture = new BitmapDrawable(mContext.getResources(),
						BitmapFactory.decodeResource(mContext.getResources(), item.resource));
				texture.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				EditorActivity.centerContainer.setBackground(texture);
				TelmeLix.IS_TEXTURE_SELECT = true;
				editor.isBackgroundChanged = true;
			} else if (type == TelmeLix.FRAME && position == 0) {
				workArea.addFrame(null);
				TelmeLix.CURRENT_FRAME_RESOURCE = -1;
			} else if (type == TelmeLix.FRAME) {
				String[] aspect = TelmeLix.CURRENT_ASPECT.split(":");
				String name = item.resourceName + aspect[0] + "_" + aspect[1] + "_" + item.redniBroj;
				addFrame(new Frame(mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName()),
						name, item.resourceName, TelmeLix.CURRENT_ASPECT, item.redniBroj, false, 0, 0));
				TelmeLix.CURRENT_FRAME_RESOURCE = item.resource;
			} else if (type == TelmeLix.FRAME2 && TelmeLix.lastSelectedFrame != null) {
				// The last chosen frame again, painted with the colour or texture.
				Frame f = TelmeLix.lastSelectedFrame;
				TelmeLix.IS_TEXTURE_SELECT = item.type != TelmeLix.COLOR;
				if (TelmeLix.IS_TEXTURE_SELECT)
					TelmeLix.CURRENT_FRAME2_TEXTURE_RESOURCE = item.resource;
				else
					TelmeLix.CURRENT_FRAME2_COLOR = item.color;
				addFrame(new Frame(f.getResourceId(), f.getName(), f.getPrefix(), f.getAspect(), f.getRedniBroj(), true,
						item.color, TelmeLix.IS_TEXTURE_SELECT ? item.resource : 0));
			} else if (type == TelmeLix.FILTER) {
				editor.setImageWithFilter(mContext, (GPUImageFilter) item.objectValue, position);
			} else if (type == TelmeLix.ADD || type == TelmeLix.STICKERS) {
				editor.addSticker(sticker(item), item.resourceName);
				TelmeLix.CURRENT_STICKER = item.resourceName;
			} else if (type == TelmeLix.EDIT) {
				EditorActivity.changeLastSticker(sticker(item), item.resourceName);
				TelmeLix.CURRENT_STICKER = item.resourceName;
			} else if (type == TelmeLix.BRUSH || type == TelmeLix.SPLASH_DRAW) {
				TelmeLix.CURRENT_BRUSH_STROKE = Float.valueOf(item.value);
			} else if (type == TelmeLix.ERASE || type == TelmeLix.SPLASH_ERASE) {
				TelmeLix.CURRENT_ERASE_STROKE = Float.valueOf(item.value);
			} else if (type == TelmeLix.DRAW_COLOR) {
				TelmeLix.CURRENT_DRAW_COLOR = item.color;
				TelmeLix.SELECTED_DRAW_COLOR = item.color;
			} else if (type == TelmeLix.BLENDER_CHOSE) {
				TelmeLix.PREVIOUS_BLENDER = TelmeLix.CURRENT_BLENDER;
				TelmeLix.CURRENT_BLENDER = item.resourceName;
				((BlenderEditorActivity) editor).blenderController.changeBlenderMask(item.redniBroj - 1);
			} else if (type == TelmeLix.MIRROR_CHOSE) {
				TelmeLix.PREVIOUS_MIRROR = TelmeLix.CURRENT_MIRROR;
				TelmeLix.CURRENT_MIRROR = item.redniBroj;
				((MirrorEditorActivity) editor).changeMirror();
			} else if (type == TelmeLix.PIP_CHOSE) {
				TelmeLix.CURRENT_PIP = item.redniBroj;
				((PipEditorActivity) editor).changePip();
			}
			if (type == TelmeLix.BRUSH || type == TelmeLix.ERASE) {
				// The free-edit canvas draws with the brush, or erases its strokes.
				workArea.eraser = type == TelmeLix.ERASE;
				WorkAreaView.DRAW_MODE = true;
				workArea.setDraw();
			}
			dismiss();
			return true;
		}
	};

	/** Puts the frame over the whole picture and remembers it for the frame colour picker. */
	private void addFrame(Frame frame) {
		frame.setFrameWidth(EditorActivity.centerContainer.getLayoutParams().width);
		frame.setFrameHeight(EditorActivity.centerContainer.getLayoutParams().height);
		EditorActivity.workArea.addFrame(frame);
		TelmeLix.lastSelectedFrame = frame;
	}

	/** The sticker's picture, a third of the picture's width at most. */
	private Bitmap sticker(CustomGridInfo item) {
		int size = Math.max(1, EditorActivity.centerContainer.getWidth() / 3);
		return Resources.decodeSampledBitmapFromResource(mContext.getResources(), item.resource, size, size);
	}

	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.backButton || v.getId() == R.id.cancelButton) {
				dismiss();
			} else if (v.getId() == R.id.palleteLayout || v.getId() == R.id.patternLayout) {
				isPalleteSelected = v.getId() == R.id.palleteLayout;
				loadItems();
			}
		}
	};

	/** Like DialogActivity.refreshNativeElements: the grid gets the ad rows. */
	public void refreshNativeElements(ArrayList<CMSAd> nativeAds) {
		this.mynativeAds = nativeAds;
		if (adapter != null) {
			adapter.nativeAds = nativeAds;
			adapter.getItemsTypes();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Closing tells the editor and lets the next dialog open. A sticker picker closed with no
	 * sticker on the canvas goes back to the first footer, as DialogActivity.onStop does.
	 */
	@Override
	protected void onStop() {
		TelmeLix.isDialogUp = false;
		listener.onDismiss();
		if (EditorActivity.currentMainType == TelmeLix.STICKERS && TelmeLix.NUM_OF_STICKERS == 0)
			editor.solveMissingStickersTextOrPhotos();
		gridDialog.setAdapter(null);
		adapter.clearBitmapArray();
		super.onStop();
	}

	/** Told when the dialog has closed (the result is not used). */
	public interface DialogInterface {
		boolean onDismiss();
	}
}
