package com.telmeLix.galleries;

import android.content.Intent;

import com.telmeLix.EditorActivity;

/**
 * Gallery that opens the free-edit EditorActivity with the selected images.
 */
public class FreeHandGallery extends NewMainActivity {

    /**
     * Only the target screen is chosen here; the rest of finishing is the base gallery's.
     */
    @Override
    protected void jobDone()
    {
        // The target is set before super.jobDone, which uses this intent.
        intent = new Intent(FreeHandGallery.this, EditorActivity.class);
        super.jobDone();
    }
}
