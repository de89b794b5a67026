// Stand-in for the photo picker library's grid of the device's photos (not served by Maven
// Central).
package me.crosswall.photo.pick.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class CustomPickPhotoView extends FrameLayout {

	public enum TYPE {
		GALLERY_WITH_IMAGES
	}

	public interface IProgressSetter {
		void startProgressBar();

		void stopProgressBar();
	}

	private final ArrayList<String> selected = new ArrayList<String>();

	public CustomPickPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgressSetter(IProgressSetter progressSetter) {
	}

	public void setup(TYPE type, int itemLayout, int spanCount, int mode, int maxSelected, boolean showCamera,
			int errorDrawable, int selectedDrawable, int a, int b, int textColor, int c) {
	}

	public void setMaxSelected(int maxSelected) {
	}

	public void insertCustomElements(ArrayList<Object> drawables) {
	}

	public boolean select(String path) {
		return false;
	}

	public void deselect(String path) {
	}

	public void deselectAll() {
	}

	public ArrayList<String> getSelectedImages() {
		return new ArrayList<String>(selected);
	}

	public void refreshAll() {
	}

	public void refreshNativeAds(ArrayList ads) {
	}

	public void stop() {
	}
}
