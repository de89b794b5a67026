/*
 * Shows one thumbnail per path in the selectedPaths list of the hosting NewCollageGallery, which
 * must be the context passed in because the count and each path are read through a cast on every
 * call. Each bind loads the file into previewBitmap, shows the remove icon for non-empty paths and
 * stores the position as a tag on the root view. A click hides both images in that row and passes
 * the tagged position to the IndicatorInterface set through setMyInstance, if one is set.
 */
package com.telmeLix.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.telmeLix.R;
import com.telmeLix.galleries.NewCollageGallery;

public class NewIndicatorAdapter extends RecyclerView.Adapter<NewIndicatorAdapter.ViewHolder> {


    public interface IndicatorInterface {
        public void onIndicatorItemClick(int position);
    }

    IndicatorInterface myInstance;

    private LayoutInflater inflater;
    private Context context;
    DisplayImageOptions defaultOptions;

    public NewIndicatorAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;

        // Caches thumbnails in memory, ignores EXIF rotation, decodes to RGB_565 (2 bytes per
        // pixel instead of 4 for ARGB_8888) and subsamples by whole-number factors to keep memory
        // low.
        defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .considerExifParams(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    @Override
    public int getItemCount() {
        // Read on every call, so the count follows the gallery's list, and it throws if the
        // context is not a NewCollageGallery.
        return ((NewCollageGallery)context).selectedPaths.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_indicator_collage, parent, false));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Any exception while binding is swallowed, which leaves the row as it was.
        try {
            ImageLoader.getInstance().displayImage("file:///" + ((NewCollageGallery)context).selectedPaths.get(position), holder.previewBitmap, defaultOptions);
            holder.previewBitmap.setVisibility(View.VISIBLE);
            // The position is read back from the tag at click time, so a recycled row reports the
            // position of its latest bind.
            holder.root.setTag(position);
            try {
                // An empty path marks an unused slot, so the remove icon is shown only for real
                // files.
                if (!((NewCollageGallery)context).selectedPaths.get(position).equals(""))
                    holder.clean.setVisibility(View.VISIBLE);
                else
                    holder.clean.setVisibility(View.GONE);
            }catch (Exception e){

            }
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides this row's images at once, without waiting for the list to be rebound.
                    v.findViewById(R.id.clean).setVisibility(View.GONE);
                    v.findViewById(R.id.previewBitmap).setVisibility(View.GONE);
                    if (myInstance != null) {
                        myInstance.onIndicatorItemClick((Integer) v.getTag());
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    public void setMyInstance(IndicatorInterface myInstance) {
        this.myInstance = myInstance;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout root;
        private ImageView backBitmap;
        private ImageView previewBitmap;
        private ImageView clean;

        public ViewHolder(View itemView) {
            super(itemView);
            root = (RelativeLayout) itemView.findViewById(R.id.root);
            backBitmap = (ImageView) itemView.findViewById(R.id.backBitmap);
            previewBitmap = (ImageView) itemView.findViewById(R.id.previewBitmap);
            clean = (ImageView) itemView.findViewById(R.id.clean);
            // The icon drawable is looked up by name at run time; the icon stays invisible until a
            // bind decides.
            clean.setImageResource(context.getResources().getIdentifier("remove_thumb_picture", "drawable", context.getPackageName()));
            clean.setVisibility(View.INVISIBLE);
        }
    }

}
