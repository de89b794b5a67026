/*
 * Hands the gallery selection to PipEditorActivity. It hides the info text, removes the grid's
 * bottom padding, sets the target intent before the base jobDone runs, and replaces the base
 * selection handling with nothing.
 */
package com.telmeLix.galleries;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telmeLix.PipEditorActivity;
import com.telmeLix.R;

public class PipGallery extends NewMainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		TextView info = (TextView) findViewById(R.id.infoTextView);
		info.setVisibility(View.GONE);
		gridGallery.setPadding(0, 0, 0, 0);
	}

	@Override
	protected void jobDone() {
		// Set before super.jobDone so the paths are carried in this intent.
		intent = new Intent(this, PipEditorActivity.class);
		super.jobDone();
	}

	@Override
	public void itemSelected(Object path) {
	}
	@Override
	public void itemDeselected(Object path) {
		super.itemDeselected(path);
	}

}
