package com.telmeLix.galleries;

import android.content.Intent;

import com.telmeLix.BlenderEditorActivity;

/**
 * Gallery that opens BlenderEditorActivity once the two photos to blend are picked.
 */
public class BlenderGallery extends NewMainActivity {

    @Override
    public void itemSelected(Object o){
        // The pick is recorded first, so the count below includes it.
        super.itemSelected(o);
        // There is no OK button in blender mode: the second photo picked finishes the job.
        if (gridGallery.getSelectedImages().size() == 2)
            jobDone();
    }

    @Override
    protected void jobDone()
    {
        // The target is set before super.jobDone, which uses this intent.
        intent = new Intent(BlenderGallery.this, BlenderEditorActivity.class);
        super.jobDone();
    }
}
