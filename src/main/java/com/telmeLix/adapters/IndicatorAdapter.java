/*
 * Shows a row of collage slot previews, one per bitmap, with a remove icon on slots that have a
 * selected path and a tap callback that reports the slot's position. The constructor copies every
 * source bitmap, so the adapter's list is independent of the caller's, and setMyInstance must be
 * called before taps are reported.
 */
package com.telmeLix.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telmeLix.R;
import com.telmeLix.galleries.NewCollageGallery;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.util.ArrayList;

public class IndicatorAdapter extends
		RecyclerView.Adapter<IndicatorAdapter.ViewHolder> {
	public Context mContext;
	private LayoutInflater mInflater;
	public ArrayList<Bitmap> bitmaps;
	IndicatorInterface myInstance;
	public IndicatorAdapter(Context context , ArrayList<Bitmap> b) {
		bitmaps = new ArrayList<Bitmap>();

		this.mContext = context;
		for (int i = 0; i < b.size(); ++i) {
			if (b.get(i).isRecycled() == true) {
				Log.i("RECYCLE", "IndicatorAdapter");
			}
			// Each bitmap is copied as a mutable bitmap; a recycled source is logged before its
			// copy is attempted.
			bitmaps.add(b.get(i).copy(b.get(i).getConfig(), true));
		}
		mInflater = LayoutInflater.from(mContext);
	}



	public void setMyInstance(IndicatorInterface Interface) {
		this.myInstance = Interface;
	}

	@Override
	public IndicatorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		View v = mInflater.inflate(R.layout.item_indicator_collage, parent,
				false);
		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder vh, final int position) {
		// Only a present, unrecycled bitmap is bound. Otherwise the holder keeps whatever it last
		// showed, and only a log line is written.
		if ((bitmaps.get(position) == null || bitmaps.get(position)
				.isRecycled()) == false) {
			vh.previewBitmap.setImageBitmap(bitmaps.get(position));
			vh.root.setTag(position);
			try {
				// The context must be a NewCollageGallery whose selectedPaths has an entry for
				// each slot, and an empty string hides the remove icon. Any exception here is
				// ignored, which leaves the icon's visibility unchanged.
				if (((NewCollageGallery) mContext).selectedPaths.get(position)
						.equals("") == false) {
					vh.clean.setVisibility(View.VISIBLE);
				} else {
					vh.clean.setVisibility(View.GONE);
				}
			}catch (Exception e){

			}
			vh.root.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (myInstance != null) {
						// Taps are dropped until setMyInstance has supplied a listener.
						myInstance.onIndicatorItemClick((Integer) v.getTag());
					}
				}
			});
		} else {
			Log.i("RECYCLE", "onBindViewHolder");
		}
	}

	@Override
	public int getItemCount() {
		return bitmaps != null ? bitmaps.size() : 0;

	}

	public interface IndicatorInterface {
		public void onIndicatorItemClick(int id);
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		private RelativeLayout root;
		private ImageView previewBitmap;
		private ImageView backBitmap;
		private ImageView clean;
		public ViewHolder(View itemView) {
			super(itemView);
			root = (RelativeLayout) itemView.findViewById(R.id.root);
			backBitmap = (ImageView) itemView.findViewById(R.id.backBitmap);
			// The back image is the current collage resource, set once when the holder is created
			// rather than on each bind.
			backBitmap.setImageResource(TelmeLix.getInstance().CURRENT_COLLAGE);
			previewBitmap = (ImageView) itemView.findViewById(R.id.previewBitmap);
			clean = (ImageView)itemView.findViewById(R.id.clean);
			clean.setImageResource(mContext.getResources().getIdentifier("remove_thumb_picture" , "drawable" , mContext.getPackageName()));
		}
	}

}
