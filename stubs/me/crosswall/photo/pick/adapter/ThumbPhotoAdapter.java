// Stand-in for the photo picker library's ThumbPhotoAdapter (not served by Maven Central): only
// its listener interfaces are used.
package me.crosswall.photo.pick.adapter;

public class ThumbPhotoAdapter {

	public interface IItemsListener {
		void itemClick(Object data);

		void itemSelected(Object path);

		void itemDeselected(Object path);

		void itemSingleClicked(Object path);

		void itemNumOverflow(Object path);

		void itemMaxReached(Object path);

		void allSelected();

		void allSelectedFromGallery();

		void allSelectedFromResources();

		void dataReady();
	}

	public interface ICustomComponentListener {
		void onCustomComponentClicked(int position);
	}
}
