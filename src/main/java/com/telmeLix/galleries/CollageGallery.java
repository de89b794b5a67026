/*
 * Gallery screen for the collage editor. It hides the info text and does nothing when a single
 * item is selected. On completion it points the inherited intent at CollageEditorActivity and then
 * calls the parent's jobDone.
 */
package com.telmeLix.galleries;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telmeLix.CollageEditorActivity;
import com.telmeLix.R;

public class CollageGallery extends NewMainActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView infoTextView = ((TextView) CollageGallery.this.findViewById(R.id.infoTextView));
        infoTextView.setVisibility(View.GONE);
    }

    /**
     * Empty, so a selection needs no extra work in this gallery.
     */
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
        intent = new Intent(CollageGallery.this, CollageEditorActivity.class);
        super.jobDone();
    }
}
