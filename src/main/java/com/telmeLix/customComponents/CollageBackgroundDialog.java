package com.telmeLix.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;

import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.telmeLix.CollageEditorActivity;
import com.telmeLix.EditorActivity;
import com.telmeLix.R;
import com.telmeLix.adapters.CollageDialogAdapter;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.util.ArrayList;

/**
 * The collage's background picker, shown like CustomDialog: the settings' colours or, on the pattern
 * tab, the textures, in a CollageDialogAdapter grid. A colour paints the collage's frame and what
 * lies under the slots, a texture tiles them (CollageEditorActivity.makeFrame); then it closes.
 */
public class CollageBackgroundDialog extends Dialog {
	public ArrayList<CMSAd> mynativeAds;
	Context mContext;
	CollageEditorActivity editor;
	int type;
	DialogInterface listener;
	boolean isPalleteSelected = true;
	CollageDialogAdapter adapter;

	/** context must be the editor's Activity (the adapter's ad rows need one); editor is the collage editor. */
	public CollageBackgroundDialog(Context context, EditorActivity editor, int type, DialogInterface listener) {
		super(context);
		this.mContext = context;
		// Any editor other than a CollageEditorActivity fails here with ClassCastException.
		this.editor = (CollageEditorActivity) editor;
		this.type = type;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog);
		// Black at alpha AA, which is 170 of 255, about two thirds opaque.
		findViewById(R.id.root).setBackgroundColor(Color.parseColor("#AA000000"));
		findViewById(R.id.progressBar).setVisibility(View.GONE);
		for (int id : new int[]{R.id.backButton, R.id.cancelButton, R.id.palleteLayout, R.id.patternLayout})
			findViewById(id).setOnClickListener(buttonClickListener);
		// The false call lists the textures. With none for this type, the colour and texture tabs
		// are hidden.
		if (new Resources().getSourcePhotos(type, mContext, false).isEmpty())
			findViewById(R.id.bottomContainer).setVisibility(View.GONE);
		loadItems();
	}

	/** Lists the colours or the textures (with their thumbnails) as the tabs say. */
	private void loadItems() {
		// The selected tab has no background; the other tab shows its button shape.
		findViewById(R.id.palleteLayout).setBackgroundResource(isPalleteSelected ? 0 : R.drawable.pop_up_btn_left);
		findViewById(R.id.patternLayout).setBackgroundResource(isPalleteSelected ? R.drawable.pop_up_btn_right : 0);
		// Six columns for colours and four for textures. The field is shared with CustomDialog,
		// which sets it again in its own loadItems.
		CustomDialog.numOfColumns = isPalleteSelected ? 6 : 4;
		Resources resources = new Resources();
		ArrayList<CustomGridInfo> data = resources.getSourcePhotos(type, mContext, isPalleteSelected);
		// The old adapter's thumbnails are freed before a new list replaces them.
		if (adapter != null)
			adapter.clearBitmapArray();
		adapter = new CollageDialogAdapter(mContext, type, isPalleteSelected, mynativeAds, clickListener);
		// No GPUImage is passed, because this grid has no filter thumbnails.
		adapter.bitmapArray = resources.populateBitmapArrayByTypeForAdapter(data, type, null);
		adapter.setData(data);
		RecyclerView grid = (RecyclerView) findViewById(R.id.dialogGridView);
		grid.setLayoutManager(new GridLayoutManager(mContext, CustomDialog.numOfColumns));
		grid.setAdapter(adapter);
	}

	/** Applies the tapped colour or texture to the collage, then closes. */
	CollageDialogAdapter.CustomDialogInterface clickListener = new CollageDialogAdapter.CustomDialogInterface() {
		@Override
		public boolean onClick(CustomGridInfo item, int position) {
			if (isPalleteSelected) {
				// The colour paints the container at once. CURRENT_BACKGROUND is set before
				// makeFrame() runs. IS_COLLAGE_TEXTURE_SELECT records whether a colour or a
				// texture is current.
				EditorActivity.centerContainer.setBackgroundColor(item.color);
				editor.isBackgroundChanged = true;
				TelmeLix.CURRENT_BACKGROUND = item.color;
				editor.makeFrame();
				TelmeLix.IS_COLLAGE_TEXTURE_SELECT = false;
			} else {
				editor.makeFrame(item.resource);
				TelmeLix.CURRENT_COLLAGE_TEXTURE = item.resource;
				TelmeLix.IS_COLLAGE_TEXTURE_SELECT = true;
			}
			dismiss();
			return true;
		}
	};

	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.backButton || v.getId() == R.id.cancelButton) {
				dismiss();
			} else {
				isPalleteSelected = v.getId() == R.id.palleteLayout;
				loadItems();
			}
		}
	};

	/** The grid is listed again with the ad rows. */
	public void refreshNativeElements(ArrayList<CMSAd> nativeAds) {
		this.mynativeAds = nativeAds;
		// Before onCreate there is no adapter yet; the ads are kept and used when the grid is
		// first listed.
		if (adapter != null)
			loadItems();
	}

	/** Closing tells the editor and frees the thumbnails. */
	@Override
	protected void onStop() {
		listener.onDismiss();
		((RecyclerView) findViewById(R.id.dialogGridView)).setAdapter(null);
		adapter.clearBitmapArray();
		super.onStop();
	}

	/** Told when the dialog has closed (the result is not used). */
	public interface DialogInterface {
		boolean onDismiss();
	}
}
