/*
 * Builds one masked color thumbnail per drawable resource id in a RecyclerView and reports taps as
 * resource ids. Each bind fills a 120x120 bitmap with a color from a string resource and draws the
 * sampled mask into a new ARGB_4444 bitmap. It then paints the color over the mask with SRC_IN, so
 * the color shows only in the mask's shape. A copy of the result goes to the ImageView. The mask,
 * image and pomBM fields are shared by every bind.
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
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telmeLix.R;
import com.telmeLix.helpers.appHelpers.Resources;

import java.util.ArrayList;

public class ChoseCollageAdapter extends RecyclerView.Adapter<ChoseCollageAdapter.ViewHolder> {

    public ArrayList<Integer> resources;
    public Context mContext;
    private LayoutInflater mInflater;
    private ChooseCollageAdapterListener myListener;
    /**
     * Every bind overwrites these fields instead of using locals, and image and pomBM are recycled
     * and set to null at the end of each bind.
     */
    Bitmap mask, image, pomBM;

    public ChoseCollageAdapter(Context context, ArrayList<Integer> res){
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        resources = res;
    }

    public void setMyListener(ChooseCollageAdapterListener myListener) {
        this.myListener = myListener;
    }

    @Override
    public ChoseCollageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_collage,parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The color string gets a "#" prefixed before parsing, so the resource must hold the hex
        // digits without the hash.
        image = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.parseColor("#"+mContext.getString(R.string.choseCollageColor)));

        mask = Resources.decodeSampledBitmapFromResource(mContext.getResources(), resources.get(position),100,100);

        // Drawing the mask first puts its alpha into pomBM, and the SRC_IN draw below keeps color
        // only where that alpha is nonzero.
        pomBM = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(pomBM);

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        p.setDither(false);

        Matrix m = new Matrix();
        c.drawBitmap(mask, m, p);

        Matrix im = new Matrix();
        // Stretches the 120x120 square to the mask's size; for a 200x150 mask the factors are
        // 200/120≈1.67 and 150/120=1.25, so the color covers every pixel of pomBM.
        im.postScale((float)mask.getWidth()/image.getWidth(), (float)mask.getHeight()/image.getHeight());
        Xfermode xfer = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        p.setXfermode(xfer);
        c.drawBitmap(image.copy( image.getConfig() , true), im, p);

        // The ImageView gets a copy because pomBM is recycled a few lines below.
        holder.itemLogo.setImageBitmap(pomBM.copy( pomBM.getConfig() , true));
        // The tag holds the drawable resource id, not the position, so the listener receives that
        // id.
        holder.itemLogo.setTag(resources.get(position));
        holder.itemLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(myListener!=null)myListener.onClick((int)v.getTag());
            }
        });

        if(image!=null){
            image.recycle();
            image = null;
        }

        if(pomBM!=null){
            pomBM.recycle();
            pomBM = null;
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields an empty grid instead of a NullPointerException.
        return resources!=null ? resources.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView itemLogo;

        public ViewHolder(final View itemView) {
            super(itemView);
            itemLogo = (ImageView)itemView.findViewById(R.id.itemLogo);
        }
    }

    public interface ChooseCollageAdapterListener{
        void onClick(int posit);
    }
}
