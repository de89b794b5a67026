/*
 * Gallery screen for the mirror editor. It hides the info text, removes the grid padding and hands
 * off to MirrorEditorActivity through the parent's jobDone.
 */
package com.telmeLix.galleries;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telmeLix.MirrorEditorActivity;
import com.telmeLix.R;

public class MirrorGallery extends NewMainActivity{
    /**
     * Set on the first jobDone and never cleared, so only that first call reaches
     * MirrorEditorActivity.
     */
    boolean isJobDone = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView infoTextView = ((TextView) MirrorGallery.this.findViewById(R.id.infoTextView));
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
        if (!isJobDone) {
            isJobDone = true;
            intent = new Intent(MirrorGallery.this, MirrorEditorActivity.class);
            super.jobDone();
        }
    }
}
