/*
 * Fills a grid of square thumbnails in a picker dialog, with native ad rows placed among them by
 * the NativeAdapter superclass. setData replaces the item list and recomputes the ad spacing.
 * onCreateViewHolder picks an item or ad layout by view type, and onBindViewHolder hands the
 * adapter position to the holder, which maps it back to a data index. Each item is drawn one of
 * three ways: a solid color clipped to a thumbnail mask, a prebuilt bitmap from bitmapArray at the
 * same index, or a drawable resource loaded through Universal Image Loader and masked when loading
 * completes. A check mark marks the item that matches the current choice kept in TelmeLix's static
 * fields, and taps go to the CustomDialogInterface.
 */
package com.telmeLix.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.telmeLix.R;
import com.telmeLix.customComponents.CustomDialog;
import com.telmeLix.customComponents.CustomGridInfo;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.util.ArrayList;

public class DialogAdapter extends com.telmeLix.adapters.NativeAdapter{
	Context mContext;
    CustomDialogInterface myInstance;
    /**
     * Scratch bitmaps for the thumbnail being built. They are fields shared by all holders and the
     * load callbacks, and are recycled once the result has been copied into its ImageView.
     */
    Bitmap mask , image , pomBM;
    public ArrayList<CustomGridInfo> data = new ArrayList<CustomGridInfo>();
    /**
     * Data index of the applied filter, compared against the bound index in the FILTER branch; -1
     * matches no item.
     */
    public int filterPosition = -1;
    public int myType;
    public boolean isPalleteSelected;
    /**
     * Prebuilt thumbnails read by data index in the FILTER and FRAME branches; a null or recycled
     * entry falls back to the placeholder picture.
     */
    public ArrayList<Bitmap> bitmapArray;
    int widthPixels;
    protected RelativeLayout.LayoutParams paramsRelative;
    FrameLayout.LayoutParams params;
    public DialogAdapter(Context c , int type , boolean palleteSelected , ArrayList<CMSAd> A , CustomDialogInterface Interface ){
        super(c,A);
        this.mContext = c;
        this.myInstance = Interface;
        this.myType = type;
        this.isPalleteSelected = palleteSelected;
        bitmapArray = new ArrayList<Bitmap>();

        widthPixels = mContext.getResources().getDisplayMetrics().widthPixels;
        // The cell side is 92% of one column's share of the screen. The integer division runs
        // first, so with 1080 pixels and 4 columns it is 1080 / 4 = 270, then 270 * 0.92 = 248.4,
        // which truncates to 248.
        width = (int)((float)(widthPixels / CustomDialog.numOfColumns)*0.92f);

        // Both layout param objects are shared by every holder, so when checkLayoutParams resizes
        // them it changes every cell that uses them.
        params = new FrameLayout.LayoutParams(width, width);
        paramsRelative = new RelativeLayout.LayoutParams(width, width);
        paramsRelative.addRule(RelativeLayout.CENTER_IN_PARENT);

        // data is still empty here, so the count starts at zero until setData is called.
        numOfElements = data.size();
        // Ad spacing is three rows of items plus one; with 4 columns it is 13, the divisor the
        // holder uses to turn a position into a data index.
        elementsToNative = (CustomDialog.numOfColumns * 3) + 1;
        setImageNativeParams();
    }
    /**
     * Recycles every non-null bitmap in bitmapArray and then empties it, so the owner must refill
     * it before FILTER or FRAME thumbnails are bound again.
     */
    public void clearBitmapArray(){
        if (bitmapArray != null){
            for (int i  = 0; i < bitmapArray.size(); ++i){
                if(bitmapArray.get(i) != null){
                    bitmapArray.get(i).recycle();
                }
            }
            bitmapArray.clear();
        }
    }

    /**
     * Copies the given items into the adapter's own list, so later adds or removals on the
     * caller's list do not reach it. It then recounts the items and rebuilds the item types
     * through getItemsTypes.
     */
    public void setData(ArrayList<CustomGridInfo> data){
        this.data.clear();
        this.data.addAll(data);

        numOfElements = this.data.size();
        elementsToNative = (CustomDialog.numOfColumns * 3) + 1;
        getItemsTypes();
    }
    public class ViewHolder extends NativeAdapter.UniversalHolder {
        private RelativeLayout root;
        private ImageView imgQueue;
        private ImageView imgCheckDialog;

        /**
         * Sizes the cell root to a width-by-width square and centers both the thumbnail and the
         * check mark inside it at that same size.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            root = (RelativeLayout) itemView;
            imgQueue = (ImageView)itemView.findViewById(R.id.imgQueue);
            imgCheckDialog = (ImageView)itemView.findViewById(R.id.imgCheckDialog);

            root.setLayoutParams(params);

            imgQueue.setLayoutParams(paramsRelative);
            imgCheckDialog.setLayoutParams(paramsRelative);

        }
        public void setData(int id){
            // map adapter position to data index, skipping native ad slots
            if (nativeAds != null && nativeAds.size() > 0){
                // Worked example with a spacing of 13: position 27 gives 27 / 13 = 2 ad slots
                // before it, so the data index is 25.
                int pozicija = id / elementsToNative;
                id -= pozicija ;
            }
            // Resizes the cell before the thumbnail is drawn if the computed width no longer
            // matches it.
            checkLayoutParams(root);
            // Each bind starts from the placeholder picture and a hidden check mark, because a
            // reused holder keeps the previous item's image and visibility.
            imgQueue.setImageResource(mContext.getResources().getIdentifier("no_picture", "drawable", mContext.getPackageName()));
            imgCheckDialog.setVisibility(View.INVISIBLE);

            // For color items, a solid bitmap of the item's color is drawn over the mask with
            // SRC_IN. This keeps the color only where the mask is opaque, which gives a
            // mask-shaped swatch.
            if (data.get(id).type == TelmeLix.COLOR) {
                mask = ImageHelper.decodeSampledBitmapFromResource(mContext.getResources(), mContext.getResources().getIdentifier("thumb_mask", "drawable", mContext.getPackageName()), width, width);
                image = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
                image.eraseColor(data.get(id).color);
                pomBM = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);

                Canvas c = new Canvas(pomBM);

                Paint p = new Paint();
                p.setAntiAlias(true);
                p.setFilterBitmap(true);
                p.setDither(false);
                Matrix m = new Matrix();
                c.drawBitmap(mask, m, p);

                Xfermode xfermode4 = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
                p.setXfermode(xfermode4);

                c.drawBitmap(image.copy(image.getConfig(), true), m, p);

                // The view gets a copy because pomBM is recycled a few lines below.
                imgQueue.setImageBitmap(pomBM.copy(pomBM.getConfig(), true));
                if (myType == TelmeLix.BACKGROUND) {
                    // A stored value of 0 never shows a check, so fully transparent black cannot
                    // be marked as the current color.
                    if (TelmeLix.CURRENT_BACKGROUND != 0 && TelmeLix.CURRENT_BACKGROUND == data.get(id).color) {
                        imgCheckDialog.setVisibility(View.VISIBLE);
                    }
                } else if (myType == TelmeLix.DRAW_COLOR) {

                    if (TelmeLix.SELECTED_DRAW_COLOR != 0 &&  TelmeLix.SELECTED_DRAW_COLOR == data.get(id).color) {
                        imgCheckDialog.setVisibility(View.VISIBLE);
                    }
                }
                if (mask != null) {
                    mask.recycle();
                    mask = null;
                }
                if (pomBM != null) {
                    pomBM.recycle();
                    pomBM = null;
                }
                image.recycle();
                image = null;
            } else if (data.get(id).type == TelmeLix.FILTER || data.get(id).type == TelmeLix.FRAME|| myType == TelmeLix.FRAME2) {
                // True only when the stored bitmap exists and is not recycled.
                if ((bitmapArray.get(id) == null || bitmapArray.get(id).isRecycled()) == false) {
                    imgQueue.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imgQueue.setImageDrawable(null);
                    imgQueue.setImageBitmap(bitmapArray.get(id));
                    if (data.get(id).type == TelmeLix.FILTER) {
                        if (filterPosition == id) {
                            imgCheckDialog.setVisibility(View.VISIBLE);
                        }
                    } else if (data.get(id).type == TelmeLix.FRAME) {
                        if (TelmeLix.CURRENT_FRAME_RESOURCE == data.get(id).resource) {
                            imgCheckDialog.setVisibility(View.VISIBLE);
                        } else if (id == 0 && TelmeLix.CURRENT_FRAME_RESOURCE == -1) {
                            imgCheckDialog.setVisibility(View.VISIBLE);
                        }
                    } else if (data.get(id).type == TelmeLix.FRAME2) {
                        // With the palette shown, colors are matched only while no texture is
                        // selected. Otherwise, textures are matched by resource only while a
                        // texture is selected.
                        if (isPalleteSelected) {
                            if (TelmeLix.IS_TEXTURE_SELECT == false) {
                                if (data.get(id).color == TelmeLix.CURRENT_FRAME2_COLOR) {
                                    imgCheckDialog.setVisibility(View.VISIBLE);
                                }
                            }
                        } else if (TelmeLix.IS_TEXTURE_SELECT == true) {
                            if (data.get(id).resource == TelmeLix.CURRENT_FRAME2_TEXTURE_RESOURCE) {
                                imgCheckDialog.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                } else {
                    imgQueue.setImageResource(mContext.getResources().getIdentifier("no_picture", "drawable", mContext.getPackageName()));

                }
            } else {

                Uri uri = Uri.parse("drawable://" + data.get(id).resource);
                ImageLoader.getInstance().displayImage(uri.toString(), imgQueue, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // A failed load shows the placeholder picture.
                        imgQueue.setImageResource(mContext.getResources().getIdentifier("no_picture", "drawable", mContext.getPackageName()));

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        mask = ImageHelper.decodeSampledBitmapFromResource(mContext.getResources(), mContext.getResources().getIdentifier("thumb_mask", "drawable", mContext.getPackageName()), width, width);
                        pomBM = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);
                        Canvas c1 = new Canvas(pomBM);
                        c1.drawColor(Color.TRANSPARENT);
                        Paint p1 = new Paint();
                        p1.setAntiAlias(true);
                        p1.setFilterBitmap(true);
                        p1.setDither(true);
                        Matrix m1 = new Matrix();
                        // For ADD and EDIT the mask is neither drawn nor applied, so their images
                        // appear unclipped. Other types draw the mask first so that SRC_IN below
                        // clips the image to it.
                        if (myType != TelmeLix.ADD && myType != TelmeLix.EDIT) {
                            c1.drawBitmap(mask, m1, new Paint(Paint.DITHER_FLAG));
                        }
                        Matrix m = new Matrix();
                        if (loadedImage != null) {
                            // Both scales divide by the longer image side, so the longer side
                            // fills the mask and the shorter side is centered. For example, a
                            // 400x200 image in a 248x248 mask scales by 0.62 to 248x124, with an x
                            // offset of 0 and a y offset of 124 - 100 * 0.62 = 62.
                            float scaleW = ((float) mask.getWidth()) / ((float) Math.max(loadedImage.getWidth(), loadedImage.getHeight()));
                            float scaleH = ((float) mask.getHeight()) / ((float) Math.max(loadedImage.getWidth(), loadedImage.getHeight()));
                            m.postScale(scaleW, scaleH);
                            m.postTranslate(loadedImage.getWidth() > loadedImage.getHeight() ? 0 : (mask.getWidth() / 2 - ((float) (loadedImage.getWidth() / 2) * scaleW)), loadedImage.getWidth() < loadedImage.getHeight() ? 0 : mask.getHeight() / 2 - ((float) (loadedImage.getHeight() / 2) * scaleH));
                            Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

                            p1.setXfermode(xfermode);
                            if (myType == TelmeLix.ADD || myType == TelmeLix.EDIT) {

                                c1.drawBitmap(loadedImage, m, new Paint(Paint.DITHER_FLAG));
                            } else {
                                c1.drawBitmap(loadedImage, m, p1);
                            }

                            // A copy is shown because pomBM is recycled right after this, and
                            // loadedImage and mask are recycled below as well.
                            imgQueue.setImageBitmap(pomBM.copy(pomBM.getConfig(), true));
                            pomBM.recycle();
                            pomBM = null;
                        }

                        if (loadedImage != null) {
                            loadedImage.recycle();
                        }
                        if (mask != null) {
                            mask.recycle();
                            mask = null;
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            }
            // The tag holds the data index, already shifted past ad slots. The click handler reads
            // it back to pass the matching item and index to the dialog, and it ignores the
            // boolean the callback returns.
            imgQueue.setTag(id);
            imgQueue.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    myInstance.onClick(data.get((Integer) v.getTag()), (Integer) v.getTag());

                }
            });
            // Check marks for the remaining item kinds compare against the current choice held in
            // TelmeLix, by resourceName, value or redniBroj.
            if (data.get(id).type == TelmeLix.EDIT) {
                if (TelmeLix.CURRENT_STICKER.equals(data.get(id).resourceName)) {
                    imgCheckDialog.setVisibility(View.VISIBLE);
                }

            } else if (data.get(id).type == TelmeLix.ASPECT) {
                if (TelmeLix.CURRENT_ASPECT.equals(data.get(id).value)) {
                    imgCheckDialog.setVisibility(View.VISIBLE);
                }

            } else if (data.get(id).type == TelmeLix.BLENDER_CHOSE) {
                if (TelmeLix.CURRENT_BLENDER.equals(data.get(id).resourceName)) {
                    imgCheckDialog.setVisibility(View.VISIBLE);
                }
            } else if (data.get(id).type == TelmeLix.MIRROR_CHOSE) {
                if (TelmeLix.CURRENT_MIRROR == (data.get(id).redniBroj)) {
                    imgCheckDialog.setVisibility(View.VISIBLE);
                }
            } else if (data.get(id).type == TelmeLix.PIP_CHOSE) {
                if (TelmeLix.CURRENT_PIP == (data.get(id).redniBroj)) {
                    imgCheckDialog.setVisibility(View.VISIBLE);
                }
            } else if (data.get(id).type == TelmeLix.BRUSH || data.get(id).type == TelmeLix.SPLASH_DRAW) {
                // The item's value string is parsed as a float here, so brush and erase items need
                // a numeric value or Float.valueOf throws NumberFormatException.
                if (TelmeLix.CURRENT_BRUSH_STROKE == Float.valueOf(data.get(id).value)) {
                    imgCheckDialog.setVisibility(View.VISIBLE);
                }
            } else if (data.get(id).type == TelmeLix.ERASE || data.get(id).type == TelmeLix.SPLASH_ERASE) {
                if (TelmeLix.CURRENT_ERASE_STROKE == Float.valueOf(data.get(id).value)) {
                    imgCheckDialog.setVisibility(View.VISIBLE);
                }
            }
        }
    }

	@Override
	public UniversalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		UniversalHolder vh = null;
		// View type 0 is a grid item. Any other type gets a native ad row that is made at least as
		// wide as all the columns together.
		if(viewType == 0){
			// Color-style dialogs use the color item layout, except FRAME2 with the palette off,
			// which uses the plain item layout like all other types.
			if ( myType == TelmeLix.COLOR || myType == TelmeLix.BACKGROUND || myType == TelmeLix.DRAW_COLOR || myType == TelmeLix.FRAME2) {

				if ((myType == TelmeLix.FRAME2) && (isPalleteSelected == false)) {
					View v = mInflater.inflate(R.layout.item_dialog, parent, false);
                    vh = new ViewHolder(v);
                } else {
                    View v = mInflater.inflate(R.layout.item_dialog_text_color, parent, false);
                    vh = new ViewHolder(v);
                }
            } else {
				View v = mInflater.inflate(R.layout.item_dialog, parent, false);
				vh = new ViewHolder(v);
			}
		}else{
			View nativeParent = mInflater.inflate(R.layout.native_item_dialog, parent, false);
			nativeParent.setMinimumWidth(width * CustomDialog.numOfColumns);
			vh = new NativeHolder(nativeParent);

		}
		return vh;
	}
    /**
     * Recomputes the cell side from the stored screen width with the constructor's formula. On a
     * mismatch it rewrites the shared param objects and applies them to the root and every child,
     * which assumes v is a ViewGroup.
     */
    private void checkLayoutParams(View v){
        int checkWidth = (int)((float)(widthPixels / CustomDialog.numOfColumns)*0.92f);
        if (checkWidth != v.getLayoutParams().width){
            width = checkWidth;
            params.width = width;
            params.height = width;

            paramsRelative.width = width;
            paramsRelative.height = width;

            v.setLayoutParams(params);
            for (int i = 0; i < ((ViewGroup)v).getChildCount(); ++i){
                ((ViewGroup)v).getChildAt(i).setLayoutParams(paramsRelative);
            }

        }
    }

	@Override
	public void onBindViewHolder(UniversalHolder vh, final int position) {
        // Item holders and ad holders both receive the raw adapter position; the item holder
        // converts it to a data index itself.
        vh.setData(position);

	}

	/**
	 * Receives the tapped item and its data index.
	 */
	public interface CustomDialogInterface{
        public boolean onClick(CustomGridInfo data, int id);

	}



}
