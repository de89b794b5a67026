/*
 * Gallery screen that feeds ColorSplashActivity. It hides the info text, removes the grid padding
 * and does nothing when a single item is selected. On completion it sets the inherited intent to
 * the color splash screen and then calls the parent's jobDone.
 */
package com.telmeLix.galleries;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telmeLix.ColorSplashActivity;
import com.telmeLix.R;

public class ColorSplashGallery extends NewMainActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView infoTextView = ((TextView) ColorSplashGallery.this.findViewById(R.id.infoTextView));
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
        // Assigned before super.jobDone() runs, so the target is already in place when the parent
        // takes over.
        intent = new Intent(ColorSplashGallery.this, ColorSplashActivity.class);
        super.jobDone();
    }
}
