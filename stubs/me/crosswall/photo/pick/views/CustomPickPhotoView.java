// Stand-in for the photo picker library's grid of the device's photos (not served by Maven
// Central): the image files under external storage's DCIM and Pictures folders, newest first,
// after the leading custom tiles; single pick, or multi pick up to a maximum, in the order picked.
// Nothing registers the listeners: they are the Context the view lives in.
package me.crosswall.photo.pick.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.telmeLix.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;

import me.crosswall.photo.pick.PickConfig;
import me.crosswall.photo.pick.adapter.ThumbPhotoAdapter;

public class CustomPickPhotoView extends FrameLayout {

	public enum TYPE {
		GALLERY_WITH_IMAGES
	}

	public interface IProgressSetter {
		void startProgressBar();

		void stopProgressBar();
	}

	private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".webp", ".bmp", ".gif"};

	private final ArrayList<String> selected = new ArrayList<String>();
	private ArrayList<String> photos = new ArrayList<String>();
	private final ArrayList<Object> customElements = new ArrayList<Object>();
	private final RecyclerView grid;
	private final Thumbs thumbs = new Thumbs();
	private IProgressSetter progressSetter;
	private int itemLayout, mode, maxSelected, selectedDrawable;
	private DisplayImageOptions thumbOptions;
	private LoadTask loading;

	public CustomPickPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		grid = new RecyclerView(context);
		addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setProgressSetter(IProgressSetter progressSetter) {
		this.progressSetter = progressSetter;
	}

	/** Shows the grid in spanCount columns of itemLayout and starts loading the photos. */
	public void setup(TYPE type, int itemLayout, int spanCount, int mode, int maxSelected, boolean showCamera,
			int errorDrawable, int selectedDrawable, int a, int b, int textColor, int c) {
		this.itemLayout = itemLayout;
		this.mode = mode;
		this.maxSelected = maxSelected;
		this.selectedDrawable = selectedDrawable;
		thumbOptions = new DisplayImageOptions.Builder().showImageOnFail(errorDrawable).showImageForEmptyUri(errorDrawable)
				.cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();
		grid.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
		grid.setAdapter(thumbs);
		refreshAll();
	}

	public void setMaxSelected(int maxSelected) {
		this.maxSelected = maxSelected;
	}

	/** Tiles of the given drawable ids before the photos; a tap on one is reported by its index. */
	public void insertCustomElements(ArrayList<Object> drawables) {
		customElements.addAll(drawables);
		thumbs.notifyDataSetChanged();
	}

	/** Adds a photo of the grid to the selection; false when the grid has no such photo. */
	public boolean select(String path) {
		if (!photos.contains(path))
			return false;
		if (!selected.contains(path)) {
			selected.add(path);
			thumbs.notifyItemChanged(position(path));
			listener().itemSelected(path);
		}
		return true;
	}

	public void deselect(String path) {
		if (selected.remove(path)) {
			thumbs.notifyItemChanged(position(path));
			listener().itemDeselected(path);
		}
	}

	public void deselectAll() {
		selected.clear();
		thumbs.notifyDataSetChanged();
	}

	/** The selected paths in the order they were picked. */
	public ArrayList<String> getSelectedImages() {
		return new ArrayList<String>(selected);
	}

	/** Reads the device's photos again; the selection keeps the photos that are still there. */
	public void refreshAll() {
		stop();
		loading = new LoadTask();
		loading.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void refreshNativeAds(ArrayList ads) {
	}

	/** Stops a load that is under way. */
	public void stop() {
		if (loading != null)
			loading.cancel(true);
	}

	private ThumbPhotoAdapter.IItemsListener listener() {
		return (ThumbPhotoAdapter.IItemsListener) getContext();
	}

	private int position(String path) {
		return customElements.size() + photos.indexOf(path);
	}

	/** Single pick reports the photo tapped; multi pick toggles it, up to the maximum. */
	private void tap(String path) {
		if (mode == PickConfig.MODE_SINGLE_PICK) {
			selected.clear();
			selected.add(path);
			listener().itemSingleClicked(path);
		} else if (selected.contains(path)) {
			deselect(path);
		} else if (selected.size() >= maxSelected) {
			listener().itemNumOverflow(path);
		} else {
			select(path);
		}
	}

	/** The image files of a folder and its subfolders. */
	private static void collect(File folder, ArrayList<File> found) {
		File[] files = folder.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			if (file.isDirectory()) {
				collect(file, found);
				continue;
			}
			String name = file.getName().toLowerCase(Locale.US);
			for (String extension : IMAGE_EXTENSIONS)
				if (name.endsWith(extension))
					found.add(file);
		}
	}

	/** Lists the photos off the main thread, newest first, then shows them. */
	private class LoadTask extends AsyncTask<Void, Void, ArrayList<String>> {
		@Override
		protected void onPreExecute() {
			if (progressSetter != null)
				progressSetter.startProgressBar();
		}

		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			ArrayList<File> found = new ArrayList<File>();
			collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), found);
			collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), found);
			Collections.sort(found, new Comparator<File>() {
				@Override
				public int compare(File one, File other) {
					int byAge = Long.compare(other.lastModified(), one.lastModified());
					return byAge != 0 ? byAge : one.getPath().compareTo(other.getPath());
				}
			});
			ArrayList<String> paths = new ArrayList<String>();
			for (File file : found)
				paths.add(file.getPath());
			return paths;
		}

		@Override
		protected void onPostExecute(ArrayList<String> paths) {
			photos = paths;
			selected.retainAll(new HashSet<String>(paths));
			thumbs.notifyDataSetChanged();
			if (progressSetter != null)
				progressSetter.stopProgressBar();
		}
	}

	private static class Holder extends RecyclerView.ViewHolder {
		final ImageView thumb;
		final ImageView selectedMark;

		Holder(View itemView) {
			super(itemView);
			thumb = (ImageView) itemView.findViewById(R.id.pickPhotoThumb);
			selectedMark = (ImageView) itemView.findViewById(R.id.pickPhotoSelected);
		}
	}

	/** The custom tiles, then a thumbnail per photo with the selected mark over it. */
	private class Thumbs extends RecyclerView.Adapter<Holder> {
		@Override
		public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new Holder(LayoutInflater.from(getContext()).inflate(itemLayout, parent, false));
		}

		@Override
		public void onBindViewHolder(Holder holder, final int position) {
			if (position < customElements.size()) {
				holder.thumb.setImageResource((Integer) customElements.get(position));
				holder.selectedMark.setVisibility(View.GONE);
				holder.itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						((ThumbPhotoAdapter.ICustomComponentListener) getContext()).onCustomComponentClicked(position);
					}
				});
				return;
			}
			final String path = photos.get(position - customElements.size());
			ImageLoader.getInstance().displayImage("file://" + path, holder.thumb, thumbOptions);
			holder.selectedMark.setImageResource(selectedDrawable);
			holder.selectedMark.setVisibility(selected.contains(path) ? View.VISIBLE : View.GONE);
			holder.itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tap(path);
				}
			});
		}

		@Override
		public int getItemCount() {
			return customElements.size() + photos.size();
		}
	}
}
