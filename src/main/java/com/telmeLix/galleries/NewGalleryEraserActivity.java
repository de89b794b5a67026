/*
 * Lets the user choose the eraser background: either a photo from the grid or one of three preset
 * tiles given to the grid. Each choice stores a code in EraserController.CURRENT_BGD_SELECTED. The
 * screen then either opens EraserEditorActivity or, when CLICKED_ON_EDIT is set, only sets
 * RESULT_OK, and then it finishes. Tiles 1 and 2 go through DialogActivity first and move on only
 * after its OK result.
 */
package com.telmeLix.galleries;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telmeLix.DialogActivity;
import com.telmeLix.EraserEditorActivity;
import com.telmeLix.R;
import com.telmeLix.customComponents.CollageBackgroundDialog;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.eraser.EraserController;

import java.util.ArrayList;

import me.crosswall.photo.pick.adapter.ThumbPhotoAdapter;

public class NewGalleryEraserActivity extends NewMainActivity implements ThumbPhotoAdapter.ICustomComponentListener{
    CollageBackgroundDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.findViewById(R.id.infoTextView) != null)
            this.findViewById(R.id.infoTextView).setVisibility(View.GONE);

        ArrayList<Object> arr = new ArrayList<>();

        // getIdentifier returns 0 when no drawable has that name, and the 0 is then added to the
        // list as is.
        int resId = getResources().getIdentifier("no_bgd", "drawable", getPackageName());
        arr.add(resId);

        resId = getResources().getIdentifier("color_bgd", "drawable", getPackageName());
        arr.add(resId);

        resId = getResources().getIdentifier("patterns_bgd", "drawable", getPackageName());
        arr.add(resId);

        gridGallery.insertCustomElements(arr);
        gridGallery.setPadding(0, 0, 0, 0);

    }

    @Override
    protected void jobDone()
    {
        TelmeLix.getInstance().mNewGalleryEraserActivity = this;
        intent = new Intent(NewGalleryEraserActivity.this, EraserEditorActivity.class);
        ArrayList<String> arr = gridGallery.getSelectedImages();
        String allPath [] = new String[arr.size()];
        for (int i = 0; i < allPath.length; i++)
        {
            allPath[i] = arr.get(i);
        }
        TelmeLix.allPaths  = allPath;
        // 3 marks a gallery photo. The tile clicks set 2, 0 or 1 instead.
        EraserController.CURRENT_BGD_SELECTED = 3;
        intent.putExtra("all_path", allPath);
        setResult(RESULT_OK, intent);
        // With CLICKED_ON_EDIT set, no new editor is started, and the result set above goes back
        // to the caller when this screen finishes.
        if (!EraserController.CLICKED_ON_EDIT)
            startActivity(intent);
        finish();
    }

    @Override
    public void onCustomComponentClicked(int positionClicked) {
        switch (positionClicked) {
            case 0:
                EraserController.CURRENT_BGD_SELECTED = 2;
                // This tile needs no dialog: the eraser's current background is copied into
                // TelmeLix and the flow ends at once.
                TelmeLix.CURRENT_BACKGROUND = EraserController.CURRENT_BACKGROUND;
                if (!EraserController.CLICKED_ON_EDIT) {
                    Intent i = new Intent(NewGalleryEraserActivity.this, EraserEditorActivity.class);
                    startActivity(i);
                } else {
                    setResult(RESULT_OK);
                }
                finish();
                break;
            case 1:
                EraserController.CURRENT_BGD_SELECTED = 0;
                openDialog();
                break;
            case 2:
                EraserController.CURRENT_BGD_SELECTED = 1;
                openDialog();
                break;
        }
    }

    // Opens the background picker dialog.
    private void openDialog() {
        // 123 is the request code that onActivityResult checks for.
        Intent i = new Intent(NewGalleryEraserActivity.this, DialogActivity.class);
        i.putExtra("type", TelmeLix.BGD_ERASER);
        startActivityForResult(i, 123);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123) {
            // Any other result leaves this screen open, although CURRENT_BGD_SELECTED already
            // holds the tile's code.
            if (resultCode == RESULT_OK) {
                if (!EraserController.CLICKED_ON_EDIT) {
                    Intent i = new Intent(NewGalleryEraserActivity.this, EraserEditorActivity.class);
                    startActivity(i);
                } else {
                    setResult(RESULT_OK);
                }
                finish();
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The grid selection is cleared every time the screen comes back to the front, so an old
        // pick does not carry over.
        gridGallery.deselectAll();
    }
}
