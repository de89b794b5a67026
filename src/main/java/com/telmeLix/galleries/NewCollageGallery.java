/*
 * Picks one photo for each slot of a collage frame. On the first window focus change, the frame's
 * mask is scanned for transparent regions, and each region that is large enough becomes a slot. A
 * slot is a shape in bitmaps with matching entries in selectedPaths, selectedPositions and
 * isSelected, shown as a preview in a horizontal strip. A photo picked in the grid fills the first
 * empty slot, clipped to that slot's shape, and jobDone sends the paths in slot order.
 */
package com.telmeLix.galleries;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.telmeLix.CollageEditorActivity;
import com.telmeLix.R;
import com.telmeLix.adapters.IndicatorAdapter;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.helpers.collage.CollageHelper;
import com.telmeLix.helpers.floodFill.FloodFillThread;

import java.util.ArrayList;

public class NewCollageGallery extends NewMainActivity implements IndicatorAdapter.IndicatorInterface{

    /**
     * Unfilled slot shapes, indexed by slot. The field is static, so every instance reads and
     * writes the same list.
     */
    public static ArrayList<Bitmap> bitmaps;
    /**
     * Both lists hold one entry per slot, or "" when the slot is empty. selectedPaths decides
     * whether the collage is complete and is what jobDone sends.
     */
    public ArrayList<String> selectedPaths,selectedPositions;
    ArrayList<Boolean> isSelected;
    private RecyclerView indicatorsListView;
    IndicatorAdapter mIndicatorAdapter;
    Bitmap selectedImageBitmap;
    boolean firstIn = true;
    Bitmap mask = null;
    public Point dot;
    int [] array;
    Paint p;
    Bitmap flood = null;
    FloodFillThread mFloodFillThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        contentView = R.layout.activity_new_collage_gallery;
        super.onCreate(savedInstanceState);
        indicatorsListView = (RecyclerView) findViewById(R.id.indicatorsListView);
        indicatorsListView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        TextView infoTextView = ((TextView) NewCollageGallery.this.findViewById(R.id.infoTextView));
        infoTextView.setVisibility(View.GONE);
        selectedPaths = new ArrayList<String>();
        selectedPositions = new ArrayList<String>();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The mask scan runs on the first focus change only, whether focus was gained or lost.
        if (firstIn) {
            firstIn = false;
            populateIndicator();
        }
    }

    /**
     * If the mask cannot be decoded, this returns early: no adapter is set and bitmaps keeps
     * whatever it held before.
     */
    private void populateIndicator() {

        indicatorsListView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        // Requested at 400 by 400. The decoded bitmap's actual size then sizes every slot bitmap
        // and the photos drawn into them.
        mask = Resources.decodeSampledBitmapFromResource(getResources(), TelmeLix.getInstance().CURRENT_COLLAGE, 400, 400);
        if (mask == null)
            return;
        bitmaps = new ArrayList<>();
        isSelected = new ArrayList<>();
        p = new Paint();
        p.setAntiAlias(false);
        p.setFilterBitmap(true);
        p.setDither(false);
        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        p.setXfermode(xfermode);

        CollageHelper.maskWidth = mask.getWidth();
        CollageHelper.maskHeight = mask.getHeight();
        // Pixels are stored row by row, so pixel (x, y) is at y * width + x. For example, with
        // width 400, (5, 2) is index 805.
        CollageHelper.pixels = new int[mask.getWidth() * mask.getHeight()];
        mask.getPixels(CollageHelper.pixels, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());
        // A transparent pixel starts a fill only while its flag here is false. Opaque pixels get
        // their flag set as the scan passes over them.
        CollageHelper.pixelsChecked = new boolean[CollageHelper.pixels.length];
        int i;
        for (i = 0; i < CollageHelper.pixelsChecked.length; i++)
            CollageHelper.pixelsChecked[i] = false;

        // Every transparent region of the mask that is large enough becomes one collage slot.
        for (int j = 0; j < mask.getHeight(); j++) {
            for (i = 0; i < mask.getWidth(); i++) {
                if (CheckPixel(j * mask.getWidth() + i)) {
                    if (!CollageHelper.pixelsChecked[j * mask.getWidth() + i]) {
                        flood = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);
                        dot = new Point(i, j);
                        array = new int[mask.getWidth() * mask.getHeight()];
                        mFloodFillThread = new FloodFillThread(null, null, flood, dot, Color.BLACK, Color.RED, array, true);
                        // Regions whose aliasCounter is 10 or less are dropped. Each kept region
                        // appends to all four lists at once, so one index names the same slot in
                        // every list.
                        if (mFloodFillThread.aliasCounter > 10) {
                            selectedPaths.add("");
                            selectedPositions.add("");
                            bitmaps.add(flood);
                            isSelected.add(false);
                        }
                    }
                } else {
                    CollageHelper.pixelsChecked[j * mask.getWidth() + i] = true;
                }
            }
        }
        // The slot count caps how many photos the grid accepts; a frame with three kept regions
        // allows three.
        CURRENT_MAX_SELECT = selectedPaths.size();
        gridGallery.setMaxSelected(CURRENT_MAX_SELECT);

        mIndicatorAdapter = new IndicatorAdapter(this, bitmaps);
        mIndicatorAdapter.setMyInstance(this);
        indicatorsListView.setAdapter(mIndicatorAdapter);

        // CheckPixel reads these buffers, so it must not be called after this point.
        CollageHelper.pixels = null;
        CollageHelper.pixelsChecked = null;

        // A shared-in path is selected in the grid straight away. If the grid's select returns
        // false, saveAs() runs instead.
        if (pathFromShare!=null && !pathFromShare.equals("")) {
            if(!gridGallery.select(pathFromShare)) {
                saveAs();
            }
        }

        indicatorsListView.setBackgroundColor(Color.parseColor("#7f000000"));
    }

    /**
     * Returns true when the alpha byte is zero. For example, 0x00FFFFFF gives alpha 0 and returns
     * true, while 0x80FF0000 gives alpha 128 and returns false.
     */
    protected boolean CheckPixel(int px) {
        {
            int a = (CollageHelper.pixels[px] >>> 24) & 0xFF;
            if (a == 0)
                return true;
            else
                return false;
        }
    }

    @Override
    protected void jobDone() {
        intent = new Intent(NewCollageGallery.this, CollageEditorActivity.class);
        TelmeLix.getInstance().mNewCollageGallery = this;
        // Slot order sets the array, not the order the photos were picked: slot i's photo is
        // allPath[i], and an empty slot is sent as "".
        ArrayList<String> arr = selectedPaths;
        String allPath[] = new String[arr.size()];
        for (int i = 0; i < allPath.length; i++) {
            allPath[i] = arr.get(i);
        }
        TelmeLix.allPaths = allPath;

        if (intent != null) {
            intent.putExtra("all_path", allPath);
            setResult(RESULT_OK, intent);

            if (isStartNewActivity()) {
                startActivity(intent);
            }
        }
    }

    @Override
    public void itemSelected(Object o) {
        select((String)o);
    }


    /**
     * Fills the first slot whose isSelected is false. For example, with three slots and slot 0
     * filled, the photo goes to slot 1. When every slot is full, the loop ends and nothing
     * changes.
     */
    private void select(String path){
        if (bitmaps == null)
            return;
        for (int i = 0; i < bitmaps.size(); i++) {
            if (isSelected.get(i) == false) {

                // Decoded at the mask's size so that its pixels line up with the slot bitmap it is
                // drawn onto.
                selectedImageBitmap = Resources.decodeSampledBitmapFromResource(path, CollageHelper.maskWidth, CollageHelper.maskHeight);

                if (bitmaps.get(i) == null || bitmaps.get(i).isRecycled()) {
                    Log.i("RECYCLE", "onClick");
                    return;
                }
                // Drawing happens on a mutable copy, which leaves the original shape in bitmaps
                // for later restores.
                Bitmap image = bitmaps.get(i).copy(bitmaps.get(i).getConfig(), true);
                Canvas c = new Canvas(image);
                Paint p = new Paint();
                p.setAntiAlias(true);
                p.setFilterBitmap(true);
                p.setDither(false);
                Xfermode xfermode;
                // SRC_IN keeps the photo only where the slot copy has alpha, so the photo takes
                // the slot's shape.
                xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
                p.setXfermode(xfermode);

                if (selectedImageBitmap == null || selectedImageBitmap.isRecycled()) {
                    Log.i("RECYCLE", "onClick drawBitmap");
                    return;
                }
                c.drawBitmap(selectedImageBitmap.copy(selectedImageBitmap.getConfig(), true), new Matrix(), p);


                mIndicatorAdapter.bitmaps.set(i, image);
                if (selectedImageBitmap != null && !selectedImageBitmap.isRecycled()) {
                    selectedImageBitmap.recycle();
                    selectedImageBitmap = null;
                }
                isSelected.set(i, true);

                selectedPaths.set(i, path);
                mIndicatorAdapter.notifyItemChanged(i);
                indicatorsListView.smoothScrollToPosition(i);
                // The OK button appears only once no slot path is "", for example after the third
                // photo in a three-slot frame.
                boolean allSelected = true;
                for (int j = 0; j < bitmaps.size(); j++) {
                    if (selectedPaths.get(j).equals("")) {
                        allSelected = false;
                        break;
                    }
                }
                if (allSelected) {
                    btnGalleryOk.setVisibility(View.VISIBLE);
                }

                selectedPositions.set(i, path);
                break;
            }
        }
    }
    /**
     * Empties the first slot that holds this path and puts the plain slot shape back in the
     * adapter. The OK button is hidden first, even when path is null or matches no slot.
     */
    private void deselect(String path){
        btnGalleryOk.setVisibility(View.GONE);
        if (path == null)
            return;
        for (int i = 0; i < bitmaps.size(); i++) {
            if (selectedPaths.get(i) != null && path.equals(selectedPaths.get(i))) {
                mIndicatorAdapter.bitmaps.set(i, bitmaps.get(i));
                mIndicatorAdapter.notifyItemChanged(i);
                selectedPaths.set(i, "");
                isSelected.set(i, false);
                btnGalleryOk.setVisibility(View.GONE);
                break;
            }
        }
    }

    @Override
    public void itemDeselected(Object o){
        super.itemDeselected(o);
        deselect((String)o);
    }

    @Override
    public void onIndicatorItemClick(int position) {
        // Because selectedPaths is blanked before gridGallery.deselect runs, a deselect(path)
        // reached from that call no longer matches this slot.
        selectedPaths.set(position, "");
        String path = selectedPositions.get(position);
        if(!path.equals("")) {
            gridGallery.deselect(path);
        }
        isSelected.set(position, false);
        selectedPositions.set(position, "");
        mIndicatorAdapter.bitmaps.set(position, bitmaps.get(position));
        mIndicatorAdapter.notifyItemChanged(position);
        selectedPaths.set(position, "");
        btnGalleryOk.setVisibility(View.GONE);
        isSelected.set(position, false);
    }

    /**
     * Runs only once, because memoryClean blocks repeat calls. Afterwards bitmaps is a new empty
     * list, so a later select loops over nothing.
     */
    @Override
    public void stopSelf()
    {
        if (!memoryClean) {
            if (bitmaps != null) {
                for (int i = 0; i < bitmaps.size(); i++) {
                    if (bitmaps.get(i) != null && !bitmaps.get(i).isRecycled()) {
                        bitmaps.get(i).recycle();
                        bitmaps.set(i, null);
                    }
                }
                bitmaps.clear();
                bitmaps = null;
                bitmaps = new ArrayList<>();
            }
            if (mIndicatorAdapter.bitmaps != null) {
                for (int i = 0; i < mIndicatorAdapter.bitmaps.size(); i++) {
                    if (mIndicatorAdapter.bitmaps.get(i) != null && !mIndicatorAdapter.bitmaps.get(i).isRecycled()) {
                        mIndicatorAdapter.bitmaps.get(i).recycle();
                        mIndicatorAdapter.bitmaps.set(i, null);
                    }
                }
                mIndicatorAdapter.bitmaps.clear();
                mIndicatorAdapter.bitmaps = null;
                mIndicatorAdapter.bitmaps = new ArrayList<>();
            }
            if (selectedImageBitmap != null && !selectedImageBitmap.isRecycled()) {
                selectedImageBitmap.recycle();
                selectedImageBitmap = null;
            }
            if (flood != null) {
                flood.recycle();
            }
            flood = null;

            if (mask != null) {
                mask.recycle();
            }
            mask = null;
            memoryClean = true;
        }
    }
}
