package com.telmeLix.galleries;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telmeLix.EraseBackgroundActivity;
import com.telmeLix.R;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.util.ArrayList;

/**
 * Gallery for the background eraser; it passes the selected paths on instead of using the base
 * jobDone.
 */
public class BgdEraserGallery extends NewMainActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView infoTextView = ((TextView) BgdEraserGallery.this.findViewById(R.id.infoTextView));
        infoTextView.setVisibility(View.GONE);
        gridGallery.setPadding(0, 0, 0, 0);
    }

    @Override
    protected void jobDone() {
        // Keeps this gallery reachable from the shared TelmeLix instance so later screens can
        // get back to it.
        TelmeLix.getInstance().mBgdEraserGallery = this;

        intent = new Intent(BgdEraserGallery.this, EraseBackgroundActivity.class);
        ArrayList<String> arr = gridGallery.getSelectedImages();
        String allPath [] = new String[arr.size()];
        for (int i = 0; i < allPath.length; i++)
        {
            allPath[i] = arr.get(i);
        }
        // Paths are stored in TelmeLix.allPaths as well as sent in the intent, so they can be
        // read without the intent.
        TelmeLix.allPaths  = allPath;

        intent.putExtra("all_path", allPath);
        // The result is set before any start, so a caller using startActivityForResult gets the
        // paths back either way.
        setResult(RESULT_OK, intent);
        if (isStartNewActivity())
            startActivity(intent);
    }

    @Override
    public void itemDeselected(Object o){
        super.itemDeselected((String)o);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Clears the grid each time the screen comes back, so a return never shows the old
        // selection.
        gridGallery.deselectAll();
    }
}
