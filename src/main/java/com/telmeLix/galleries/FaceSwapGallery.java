/*
 * Gallery screen for face swap. It hides the info text and removes the grid padding. On completion
 * it passes the selection on through the parent's jobDone, with SelectFacesActivity as the target.
 */
package com.telmeLix.galleries;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telmeLix.R;
import com.telmeLix.SelectFacesActivity;

public class FaceSwapGallery extends NewMainActivity {
    // Lets jobDone open SelectFacesActivity only once.
    boolean click = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView infoTextView = ((TextView) FaceSwapGallery.this.findViewById(R.id.infoTextView));
        infoTextView.setVisibility(View.GONE);
        gridGallery.setPadding(0, 0, 0, 0);
    }

    @Override
    public void itemSelected(Object o){
    }

    @Override
    public void itemDeselected(Object o){
        super.itemDeselected(o);
    }

    @Override
    protected void jobDone()
    {
        // click is never set back to true, so every later jobDone call on this instance does
        // nothing, even after the user returns to this screen.
        if (click) {
            click = false;
            intent = new Intent(FaceSwapGallery.this, SelectFacesActivity.class);
            super.jobDone();
        }
    }
}
