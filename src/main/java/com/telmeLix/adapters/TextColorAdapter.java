/*
 * Shows a grid of color swatches, each color drawn through the thumb_mask drawable, with a check
 * mark on the selected entry. The constructor marks as selected the entry matching the current
 * outline color or text color (chosen by EditorActivity.outlineSettings) and remembers its index
 * in lastPosition. A click asks CustomDialogInterface first; only if it returns true does the
 * selection move, both changed rows refresh and the chosen color go into the matching TelmeLix
 * static field.
 */
package com.telmeLix.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.RelativeLayout;

import com.telmeLix.EditorActivity;
import com.telmeLix.R;
import com.telmeLix.customComponents.CustomGridInfo;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.util.ArrayList;

public class TextColorAdapter extends RecyclerView.Adapter<TextColorAdapter.ViewHolder> {

    ArrayList<CustomGridInfo> data;
    LayoutInflater inflater;
    CustomDialogInterface mInterface;
    Context context;
    /**
     * Index of the selected entry; stays 0 when no color matches.
     */
    private int lastPosition;

    public TextColorAdapter(Context ctx, ArrayList<CustomGridInfo> ts, CustomDialogInterface i) {
        context = ctx;
        data = new ArrayList<CustomGridInfo>();
        // The list is new, but the entries are the caller's objects, so the isSeleted flags set
        // below change them for the caller too.
        data.addAll(ts);
        inflater = LayoutInflater.from(context);
        mInterface = i;

        for (int j = 0; j < data.size(); j++) {
            CustomGridInfo cgi = data.get(j);
            if (EditorActivity.outlineSettings) {
                // A stored color of 0 leaves every flag as it came in; with duplicate colors every
                // match is marked and lastPosition ends on the last one.
                if (TelmeLix.CURRENT_OUTLINE_COLOR != 0) {
                    if (TelmeLix.CURRENT_OUTLINE_COLOR == cgi.color) {
                        cgi.isSeleted = true;
                        lastPosition = j;
                    } else {
                        cgi.isSeleted = false;
                    }
                }
            } else {
                if (TelmeLix.CURRENT_TEXT_COLOR != 0) {
                    if (TelmeLix.CURRENT_TEXT_COLOR == cgi.color) {
                        cgi.isSeleted = true;
                        lastPosition = j;
                    } else {
                        cgi.isSeleted = false;
                    }
                }
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_dialog_text_color, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.position = position;
        holder.imgCheckDialog.setVisibility(View.INVISIBLE);

        // A new 120x120 bitmap is filled with the entry's color; if that fails, black is used.
        Bitmap image = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        try {
            image.eraseColor(data.get(position).color);
        } catch (Exception e) {
            image.eraseColor(Color.BLACK);
        }
        // The mask is decoded again on every bind, and its size sets the size of the swatch.
        Bitmap mask = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier("thumb_mask", "drawable", context.getPackageName()));

        Bitmap pomBM = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(pomBM);

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        p.setDither(false);

        Matrix matrix = new Matrix();
        // Draws the mask first so that SRC_IN below keeps color only where the mask has alpha.
        c.drawBitmap(mask, matrix, p);

        matrix = new Matrix();
        // Scales the color square to the mask, e.g. a 240x240 mask gives a factor of 240 / 120 = 2
        // on both axes.
        matrix.postScale((float) mask.getWidth() / image.getWidth(), (float) mask.getHeight() / image.getHeight());

        Xfermode srcIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        p.setXfermode(srcIn);
        c.drawBitmap(image.copy(image.getConfig(), true), matrix, p);

        holder.imgQueue.setImageBitmap(pomBM);
        image.recycle();

        // The flag decides the check mark on every bind, so recycled rows never keep a stale mark.
        if (data.get(position).isSeleted)
            holder.imgCheckDialog.setVisibility(View.VISIBLE);
        else
            holder.imgCheckDialog.setVisibility(View.INVISIBLE);

        holder.imgQueue.setTag(position);
        holder.imgQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position comes from the tag set in the latest bind, not from the variable
                // captured when the listener was made.
                int position = (int) v.getTag();
                // The value passed is the entry's color; a false result leaves the selection and
                // the stored colors unchanged.
                if (mInterface.onClick(data.get(position).color)) {
                    // Clears the old mark before setting the new one, so clicking the selected
                    // entry again keeps it marked.
                    data.get(lastPosition).isSeleted = false;
                    notifyItemChanged(lastPosition);
                    data.get(position).isSeleted = true;
                    notifyItemChanged(position);
                    if (EditorActivity.outlineSettings) {
                        TelmeLix.CURRENT_OUTLINE_COLOR = data.get(position).color;
                    } else {
                        TelmeLix.CURRENT_TEXT_COLOR = 0;
                        TelmeLix.CURRENT_TEXT_COLOR = data.get(position).color;
                    }
                    // Later clicks clear this entry.
                    lastPosition = position;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface CustomDialogInterface {
        public boolean onClick(int index);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Position from the latest bind.
         */
        int position;
        private ImageView imgQueue;
        private ImageView imgCheckDialog;
        private RelativeLayout rootView;

        public ViewHolder(View view) {
            super(view);
            imgQueue = (ImageView) view.findViewById(R.id.imgQueue);
            imgCheckDialog = (ImageView) view.findViewById(R.id.imgCheckDialog);
        }
    }

}
