/*
 * Fills a dialog grid with either masked color swatches or prebuilt texture bitmaps, and shares it
 * with native ad rows through NativeAdapter. setData copies the items and recomputes the ad
 * spacing. When ads are present, each cell converts its adapter position back to a data index
 * before reading data or bitmapArray. The cell size and the two LayoutParams objects are shared
 * state. Every ViewHolder uses those objects, and checkLayoutParams rewrites them when the
 * computed width changes. Taps pass the item and its data index to the CustomDialogInterface.
 */
package com.telmeLix.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.telmeLix.R;
import com.telmeLix.customComponents.CustomDialog;
import com.telmeLix.customComponents.CustomGridInfo;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.util.ArrayList;

public class CollageDialogAdapter extends NativeAdapter{

    public ArrayList<Bitmap> bitmapArray;
    public ArrayList<CustomGridInfo> data = new ArrayList<>();
    Context mContext;
    FrameLayout.LayoutParams params;
    RelativeLayout.LayoutParams paramsRelative;
    CustomDialogInterface myInstance;
    public int filterPosition = -1, myType;
    public boolean isPalleteSelected;
    private LayoutInflater mInflater;
    int widthPixels;
    Bitmap mask, image, pomBM;

    /**
     * Recycles each non-null bitmap and then empties the list, so any index read in setData after
     * this call fails until the list is filled again.
     */
    public void clearBitmapArray(){
        if(bitmapArray != null) {
            for (int i = 0; i < bitmapArray.size(); i++) {
                if(bitmapArray.get(i) != null) bitmapArray.get(i).recycle();
            }
            bitmapArray.clear();
        }
    }

    /**
     * Copies the items into the adapter's own list, so later changes to newData's list do not
     * reach the grid.
     */
    public void setData(ArrayList<CustomGridInfo> newData){
        data.clear();
        data.addAll(newData);
        numOfElements = data.size();
        // One slot in every numOfColumns*3+1 goes to a native ad; with 3 columns that is one in
        // every 10.
        elementsToNative = (CustomDialog.numOfColumns*3) + 1;
        getItemsTypes();
    }

    public CollageDialogAdapter(Context c, int type, boolean isPallActive, ArrayList<CMSAd> nativeAds, CustomDialogInterface dialogInterface) {
        super(c, nativeAds);
        mContext = c;
        myInstance = dialogInterface;
        myType = type;
        isPalleteSelected = isPallActive;
        mInflater = LayoutInflater.from(mContext);
        bitmapArray = new ArrayList<>();
        widthPixels = mContext.getResources().getDisplayMetrics().widthPixels;
        // The integer division runs before the float scaling: with 1080 pixels and 3 columns,
        // 1080/3=360 and 360*0.92=331.2, which truncates to 331.
        width = (int) ((widthPixels/CustomDialog.numOfColumns) * 0.92f);
        params = new FrameLayout.LayoutParams(width,width);
        paramsRelative = new RelativeLayout.LayoutParams(width,width);
        paramsRelative.addRule(RelativeLayout.CENTER_IN_PARENT);

        // data is still empty here, so numOfElements stays 0 until setData is called.
        numOfElements = data.size();
        elementsToNative = (CustomDialog.numOfColumns*3) + 1;

        setImageNativeParams();
    }

    @Override
    public UniversalHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        UniversalHolder retHolder;

        // Type 0 is a grid cell, and isPalleteSelected picks the layout for it; any other type is
        // a native row as wide as all the columns together.
        if (viewType == 0) {
            if (!isPalleteSelected) retHolder = new CollageDialogAdapter.ViewHolder(mInflater.inflate(R.layout.item_dialog, parent, false));
            else retHolder = new CollageDialogAdapter.ViewHolder(mInflater.inflate(R.layout.item_dialog_text_color, parent, false));
        } else {
            View nativeItem = mInflater.inflate(R.layout.native_item_dialog, parent, false);
            nativeItem.setMinimumWidth(width*CustomDialog.numOfColumns);
            retHolder = new NativeHolder(nativeItem);
        }

        return retHolder;
    }

    /**
     * Recomputes the cell width on each bind and resizes only when it differs from the container's
     * current width. The change lands in the shared params objects, which the container and each
     * of its children then receive.
     */
    private void checkLayoutParams(View containerView) {
        int newWidth = (int) ((widthPixels/CustomDialog.numOfColumns) * 0.92f);
        if(newWidth != containerView.getLayoutParams().width){
            width=newWidth;
            params.width = width;
            params.height = width;
            paramsRelative.width=width;
            paramsRelative.height = width;

            containerView.setLayoutParams(params);
            for (int i = 0; i < ((ViewGroup)containerView).getChildCount(); i++) {
                View nextChild = ((ViewGroup)containerView).getChildAt(i);
                nextChild.setLayoutParams(paramsRelative);
            }
        }
    }

    @Override
    public void onBindViewHolder(final UniversalHolder holder, int position) {
        holder.setData(position);
    }

    public class ViewHolder extends UniversalHolder {

        private ImageView imgQueue,imgCheckDialog;
        private RelativeLayout root;

        public ViewHolder(View itemView) {
            super(itemView);

            root = (RelativeLayout)itemView;
            imgQueue = (ImageView) itemView.findViewById(R.id.imgQueue);
            imgCheckDialog = (ImageView)itemView.findViewById(R.id.imgCheckDialog);
            root.setLayoutParams(params);
            imgQueue.setLayoutParams(paramsRelative);
            imgCheckDialog.setLayoutParams(paramsRelative);
        }

        @Override
        public void setData(int position) {
            // skip the slots taken by native ads
            if(nativeAds != null && nativeAds.size() > 0) {
                // With elementsToNative 10, adapter position 25 has 25/10=2 ad slots before it and
                // maps to data index 23.
                int toDecrease =  position/ elementsToNative;
                position = position - toDecrease;
            }
            checkLayoutParams(root);

            imgQueue.setImageResource(mContext.getResources().getIdentifier("no_picture", "drawable", mContext.getPackageName()));
            imgCheckDialog.setVisibility(View.GONE);
            if(isPalleteSelected){
                // Same masking as the collage thumbnails, but the color comes from the item and
                // the mask comes from the thumb_mask drawable decoded at full size.
                image = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
                image.eraseColor(data.get(position).color);
                mask = BitmapFactory.decodeResource(mContext.getResources(), mContext.getResources().getIdentifier("thumb_mask", "drawable", mContext.getPackageName()));
                pomBM = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);
                Canvas c = new Canvas(pomBM);

                Paint p = new Paint();
                p.setAntiAlias(true);
                p.setFilterBitmap(true);
                p.setDither(false);

                Matrix m = new Matrix();
                c.drawBitmap(mask, m, p);

                Matrix im = new Matrix();
                im.postScale((float)mask.getWidth()/image.getWidth(), (float)mask.getHeight()/image.getHeight());
                Xfermode xfer = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
                p.setXfermode(xfer);
                c.drawBitmap(image.copy( image.getConfig() , true), im, p);
                imgQueue.setImageBitmap(pomBM.copy( pomBM.getConfig() , true));

                // The check mark needs a nonzero CURRENT_BACKGROUND, so a value of 0 marks no
                // cell, even one whose color is 0.
                if(TelmeLix.CURRENT_BACKGROUND!=0 && TelmeLix.CURRENT_BACKGROUND==data.get(position).color)imgCheckDialog.setVisibility(View.VISIBLE);

                if(mask!=null){
                    mask.recycle();
                    mask = null;
                }
                if(pomBM!=null){
                    pomBM.recycle();
                    pomBM = null;
                }
                image.recycle();
                image = null;
            } else {
                // bitmapArray is indexed by data index and must hold at least position+1 entries.
                // A null or recycled entry falls back to the no_picture drawable.
                if (bitmapArray.get(position) != null && !bitmapArray.get(position).isRecycled()) {
                    imgQueue.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imgQueue.setImageBitmap(bitmapArray.get(position));
                    // The check mark shows only while a texture is selected and its resource
                    // matches this item.
                    if (TelmeLix.IS_COLLAGE_TEXTURE_SELECT && data.get(position).resource == TelmeLix.CURRENT_COLLAGE_TEXTURE)
                        imgCheckDialog.setVisibility(View.VISIBLE);
                } else {
                    imgQueue.setImageResource(mContext.getResources().getIdentifier("no_picture", "drawable", mContext.getPackageName()));
                }
            }
            // The tag holds the data index after ad slots are removed, so the listener gets the
            // index into data, not the adapter position.
            imgQueue.setTag(position);
            imgQueue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myInstance.onClick(data.get((int)v.getTag()),(int)v.getTag());
                }
            });
        }
    }

    public interface CustomDialogInterface{
        boolean onClick(CustomGridInfo info, int pos);
    }
}
