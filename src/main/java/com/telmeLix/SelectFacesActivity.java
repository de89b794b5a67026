/*
 * Android screen where the user places face outlines on a photo, then cuts each outlined face out
 * of the photo and passes the faces to the shared FaceSwap singleton before opening
 * SwapFacesActivity. onCreate decodes the first path from the "all_path" extra at a size tied to
 * the screen. The first window-focus callback rotates that bitmap by EXIF, fits the container to
 * it and hands it to FaceArea. The next button runs getAllCroppedFaces, which masks, crops and
 * records every face, then reorders the recorded properties. Working bitmaps live in shared fields
 * and are recycled either after cropping or once in stopSelf.
 */
package com.telmeLix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;
import com.telmeLix.customComponents.DoubleTapRelativeLayout;
import com.telmeLix.customComponents.FaceArea;
import com.telmeLix.galleries.FaceSwapGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.faceSwap.FaceProperties;
import com.telmeLix.helpers.faceSwap.FaceSwap;

import java.util.Collections;

public class SelectFacesActivity extends CMSActivity {

    public ImageView back, next, addFace, deleteFace;
    public String[] allPath;

    /**
     * Photo decoded in onCreate and replaced by its EXIF-rotated version on first focus; the same
     * object becomes FaceSwap's backgroundImage and is recycled in stopSelf.
     */
    Bitmap bitmap;
    Paint p;
    Canvas c;
    Matrix matrix2;
    FaceArea.Img image;
    /**
     * Makes the sizing in onWindowFocusChanged run only on the first focus change, because the
     * container has no measured size before layout.
     */
    boolean firstIn = true;
    FaceArea faceArea;
    RelativeLayout adView;
    LinearLayout footer;

    /**
     * SRC_ATOP draws the photo only where the mask already on the canvas has alpha, keeping the
     * mask's alpha, so the result is the photo cut to the face shape.
     */
    Xfermode srcIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
    /**
     * DST_ATOP keeps the mask only where the photo is drawn, with the photo's alpha underneath it.
     */
    Xfermode dstAtop = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);
    /**
     * Blocks repeated taps on next from cropping twice or starting two SwapFacesActivity screens;
     * cleared again in onResume.
     */
    boolean alreadyClicked = false;

    /**
     * Limits the "at least two faces" toast to the first failed attempt per activity instance.
     */
    boolean showToast = true;
    DoubleTapRelativeLayout container;
    /**
     * Display density multiplied by a factor for large screens; set by setScale before the photo
     * is decoded.
     */
    float scale;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_faces);
        setScale();
        init();
        allPath = getIntent().getStringArrayExtra("all_path");
        // Requests about 125 density units times the factor, rounded. For example, density 2 on a
        // 7-inch screen gives scale 3, and 125 * 3 + 0.5 = 375.5 truncates to 375 pixels.
        bitmap = ImageHelper.decodeSampledBitmapFromResource(allPath[0],
                (int) (125 * scale + 0.5f), (int) (125 * scale + 0.5f));
    }

    /**
     * Estimates the diagonal in inches as sqrt(w² + h²) / densityDpi. For 1080x1920 at 480 dpi
     * this is about 2203 / 480 ≈ 4.6, so no factor applies; above 6 inches the density is
     * multiplied by 1.5, and above 9 inches by 2.
     */
    public void setScale() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        double x = Math.sqrt(dm.widthPixels * dm.widthPixels + dm.heightPixels
                * dm.heightPixels);
        x = x / dm.densityDpi;
        scale = dm.density;
        if (x > 9) {
            scale *= 2;
        } else if (x > 6) {
            scale *= 1.5;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (firstIn) {
            // A null result, for example from an unreadable file, shows an error toast and closes
            // the screen.
            bitmap = ExifUtil.rotateBitmap(getApplicationContext(), allPath[0],
                    bitmap);

            if (bitmap == null) {
                Toast.makeText(this, getString(R.string.error_photos),
                        Toast.LENGTH_SHORT).show();
                finish();
                return;
            } else {
                int w = bitmap.getWidth();
                // Fits the photo inside the container by the smaller ratio. A 1080x1500 container
                // and a 400x300 photo give 2.7 and 5, so 2.7 scales the photo to 1080x810; the
                // compound assignment truncates to int.
                float wDif = (float) container.getWidth() / (float) w;
                int h = bitmap.getHeight();
                float hDif = (float) container.getHeight() / (float) h;
                float Dif = Math.min(wDif, hDif);

                w *= Dif;

                h *= Dif;

                // Resizing and centring the container to the fitted size gives FaceArea the
                // photo's exact aspect ratio.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        w, h);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                container.setLayoutParams(params);
                faceArea.invalidate();
                container.invalidate();
                faceArea.setBitmap(bitmap);
                BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
                faceArea.setBackgroundDrawable(bd);
                super.onWindowFocusChanged(hasFocus);

            }
        }
        // Cleared even on the error path, so later focus changes never repeat the setup.
        firstIn = false;
    }

    /**
     * Binds the views and loads their drawables by name through getIdentifier. All four buttons
     * share onClick, and the container is registered as FaceArea's listener. With showTutorial
     * set, an overlay is shown that hides itself on tap, and the zoom tutorial is flagged for
     * later.
     */
    public void init() {
        container = (DoubleTapRelativeLayout) findViewById(R.id.container);
        faceArea = (FaceArea) findViewById(R.id.faceArea);
        faceArea.setListener(container);
        back = (ImageView) findViewById(R.id.back);
        back.setImageResource(getResources().getIdentifier("back_btn", "drawable", getPackageName()));
        back.setOnClickListener(onClick);
        next = (ImageView) findViewById(R.id.next);
        next.setImageResource(getResources().getIdentifier("save_and_continue", "drawable", getPackageName()));
        next.setOnClickListener(onClick);
        addFace = (ImageView) findViewById(R.id.addFace);
        addFace.setImageResource(getResources().getIdentifier("icon_add", "drawable", getPackageName()));
        addFace.setOnClickListener(onClick);
        deleteFace = (ImageView) findViewById(R.id.deleteFace);
        deleteFace.setImageResource(getResources().getIdentifier("icon_trash", "drawable", getPackageName()));
        deleteFace.setOnClickListener(onClick);
        footer = (LinearLayout) findViewById(R.id.footer);
        footer.setBackgroundResource(getResources().getIdentifier("main_footer", "drawable", getPackageName()));
        if (FaceSwap.getInstance().showTutorial) {
            ((ImageView) findViewById(R.id.tutorial)).setImageResource(getResources().getIdentifier("tutorial_faces1", "drawable", getPackageName()));
            findViewById(R.id.tutorial).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                }
            });
            FaceSwap.getInstance().showZoomTutorial = true;
        }
    }

    /**
     * Scales the photo to fit the canvas while keeping its aspect ratio, anchors it at the top
     * left, and returns the factor. A 800x600 canvas and a 400x400 photo give min(2, 1.5) = 1.5,
     * so the photo fills a 600x600 rect; the paint's xfermode decides how it combines with the
     * canvas.
     */
    public double drawBitmap(Canvas c, Paint paint) {
        // Draw the original image onto the canvas
        // Calculate scale from original bounds to bounds

        double viewWidth = c.getWidth();
        double viewHeight = c.getHeight();

        // Rectangle of the original image

        double bitmapWidth = bitmap.getWidth();
        double bitmapHeight = bitmap.getHeight();

        double xScale = viewWidth / bitmapWidth;
        double yScale = viewHeight / bitmapHeight;

        double scale = Math.min(xScale, yScale);

        Rect newSize = new Rect(0, 0, (int) (bitmapWidth * scale),
                (int) (bitmapHeight * scale));

        c.drawBitmap(bitmap, null, newSize, paint);
        return scale;
    }

    /**
     * Rebuilds FaceSwap's face list and property list. Each face's mask is drawn onto a fresh
     * ARGB_4444 canvas, the photo is composited over it with SRC_ATOP, and FaceArea then crops the
     * result.
     */
    public void getAllCroppedFaces() {
        FaceSwap.getInstance().allFaces.clear();
        FaceSwap.getInstance().faceProperties.clear();
        int numOfFaces = faceArea.getNumOfImages();
        Log.i("TAG", "Broj lica je " + numOfFaces);
        for (int i = 0; i < numOfFaces; i++) {

            // mask and pomBM are overwritten on each pass, so only the last pass's bitmaps are
            // recycled at the end of the method.
            mask = faceArea.getBitmapMaskForImg(i);
            pomBM = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(),
                    Bitmap.Config.ARGB_4444);
            c = new Canvas(pomBM);
            p = new Paint();
            matrix2 = new Matrix();
            p.setFilterBitmap(true);
            p.setDither(false);
            c.drawBitmap(mask, matrix2, p);
            p.setXfermode(srcIn);
            drawBitmap(c, p);

            // Hands cropOnlyFace a mutable copy rather than pomBM itself. A null result skips the
            // face, so the lists can be shorter than numOfFaces.
            Bitmap b = faceArea.cropOnlyFace(pomBM.copy(pomBM.getConfig(), true), i);
            if (b != null) {
                FaceSwap.getInstance().allFaces.add(b);
                image = faceArea.getImage(i);


                // The trailing index i is stored as realPosition, which shuffleElements compares
                // against list positions.
                FaceSwap.getInstance().faceProperties.add(new FaceProperties(image.getWidth(), image.getHeight(), image.getCenterX(), image.getCenterY(), image.getScaleX(), image.getScaleY(), image.getAngle(), image.getMinX(), image.getMaxX(), image.getMinY(), image.getMaxY(), i));
            }
        }


        // With two faces, a swap is the only order in which neither face stays at its own index;
        // other counts go through the random reshuffle.
        if (FaceSwap.getInstance().faceProperties.size() == 2) {
            FaceProperties tmp = FaceSwap.getInstance().faceProperties.get(0);
            FaceSwap.getInstance().faceProperties.set(0, FaceSwap.getInstance().faceProperties.get(1));
            FaceSwap.getInstance().faceProperties.set(1, tmp);
        } else {
            shuffleElements();
        }


        FaceSwap.getInstance().backgroundImage = bitmap;

        if (mask != null) {
            mask.recycle();
            mask = null;
        }
        if (pomBM != null) {
            pomBM.recycle();
            pomBM = null;
        }
    }

    // Reshuffles until no face stays at its original position
    private void shuffleElements() {
        Collections.shuffle(FaceSwap.getInstance().faceProperties);
        // Every failed attempt recurses and starts a completely new shuffle, so the call depth
        // grows with the number of failed attempts.
        for (int a = 0; a < FaceSwap.getInstance().faceProperties.size(); a++) {
            if (FaceSwap.getInstance().faceProperties.get(a).realPosition == a) {
                shuffleElements();
                break;
            }
        }
    }

    /**
     * Lazily creates a target bitmap sized from the current mask, then draws the mask and the
     * photo over it with DST_ATOP. It needs mask to be non-null, and getAllCroppedFaces nulls mask
     * when it finishes.
     */
    public void setBackgroundBitmapFornextScreen() {
        if (maskForBackgroundOfNextScreen == null) {
            maskForBackgroundOfNextScreen = Bitmap.createBitmap(mask.getWidth(),
                    mask.getHeight(),
                    Bitmap.Config.ARGB_4444);
        }
        Canvas c = new Canvas(maskForBackgroundOfNextScreen);
        Paint p = new Paint();
        Matrix matrix = new Matrix();
        p.setFilterBitmap(true);
        p.setDither(false);
        c.drawBitmap(mask, matrix, p);
        p.setXfermode(dstAtop);
        drawBitmap(c, p);
    }

    Bitmap mask = null;
    Bitmap pomBM = null;
    Bitmap maskForBackgroundOfNextScreen = null;

    /**
     * Does the same as the back button: resets the shared TelmeLix state and reopens the gallery
     * with single selection.
     */
    @Override
    public void onBackPressed() {
        TelmeLix.isStartedFromEditor = false;
        TelmeLix.resetToDefaults();
        Intent i = new Intent(SelectFacesActivity.this, FaceSwapGallery.class);
        i.putExtra("startNewActivity", true);
        NewMainActivity.CURRENT_MAX_SELECT = 1;
        TelmeLix.isBackFromFaceSelect = true;
        startActivity(i);
        super.onBackPressed();
    }

    @Override
    public void bannerAvaiableForActionID(String actionID) {
        // Replaces any previous banner in the adView container with the view returned by the CMS
        // library.
        ViewGroup adView = CMSMain.bannerViewForActionID(this, getString(R.string.cms_banner));
        if (adView != null) {
            this.adView = (RelativeLayout) findViewById(R.id.adView);
            this.adView.removeAllViews();
            this.adView.addView(adView);
            this.adView.setVisibility(View.VISIBLE);
            this.adView.requestFocus();
        }
        super.bannerAvaiableForActionID(actionID);
    }

    @Override
    public void bannerUnavaibleForActionID(String actionID) {
        // adView is only assigned once a banner has arrived, so it can still be null here.
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // Re-enables next after the user returns from SwapFacesActivity.
        alreadyClicked = false;
        if (TelmeLix.backFromSwapFaces) {
            TelmeLix.backFromSwapFaces = false;
        }

        super.onResume();
    }

    @Override
    protected void onStop() {
        // Frees memory only when the screen is actually finishing, because a stop while
        // SwapFacesActivity is in front can still be followed by a return here.
        if (isFinishing()) {
            stopSelf();
        }
        super.onStop();
    }

    /**
     * Ensures that the release in stopSelf runs at most once.
     */
    protected boolean memoryClean = false;

    /**
     * Unloads FaceArea's images, clears FaceSwap's faces and recycles every working bitmap held by
     * this screen, including the background photo that FaceSwap also references.
     */
    public void stopSelf() {
        if (!memoryClean) {
            if (faceArea != null) {
                faceArea.unloadImages();
            }
            FaceSwap.getInstance().clearAllFaces();
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            if (mask != null) {
                mask.recycle();
                mask = null;
            }
            if (pomBM != null) {
                pomBM.recycle();
                pomBM = null;
            }
            if (maskForBackgroundOfNextScreen != null) {
                maskForBackgroundOfNextScreen.recycle();
                maskForBackgroundOfNextScreen = null;
            }
            memoryClean = true;
        }

    }


    @Override
    public void startInterstitialAvaiableForActionID(String actionID) {
        super.startInterstitialAvaiableForActionID(actionID);
        CMSMain.showStartInterstitialForActionID(this, actionID);
    }

    View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.back:
                    TelmeLix.isStartedFromEditor = false;
                    TelmeLix.resetToDefaults();
                    Intent i = new Intent(SelectFacesActivity.this, FaceSwapGallery.class);
                    i.putExtra("startNewActivity", true);
                    NewMainActivity.CURRENT_MAX_SELECT = 1;
                    TelmeLix.isBackFromFaceSelect = true;
                    startActivity(i);
                    finish();
                    break;
                case R.id.next:
                    // While zoomed, next only undoes the zoom and does not proceed to cropping.
                    if (faceArea.isZoomed) {
                        faceArea.doubleTapped();
                    } else {
                        if (faceArea.getNumOfImages() >= 2) {
                            if (!alreadyClicked) {
                                alreadyClicked = true;
                                getAllCroppedFaces();
                                Intent intent = new Intent(SelectFacesActivity.this, SwapFacesActivity.class);
                                startActivity(intent);
                                // Stores this instance in the TelmeLix singleton after the next
                                // screen has been started.
                                TelmeLix.getInstance().mSelectFacesActivity = SelectFacesActivity.this;
                            }
                        } else {
                            if (showToast) {
                                Toast.makeText(SelectFacesActivity.this, getString(R.string.min2FacesMessage), Toast.LENGTH_SHORT).show();
                            }
                            showToast = false;
                        }
                    }
                    break;
                case R.id.addFace:
                    // Adds the face_select outline as a new face. Next turns fully opaque (255) at
                    // two or more faces and half-transparent (127) below that, matching the check
                    // in the next handler.
                    faceArea.addImage(BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("face_select", "drawable", getPackageName())), null);
                    if (faceArea.getNumOfImages() >= 2) {
                        next.setAlpha(255);
                    } else {
                        next.setAlpha(127);
                    }
                    break;
                case R.id.deleteFace:
                    faceArea.removeSelected();
                    faceArea.invalidate();
                    if (faceArea.getNumOfImages() >= 2) {
                        next.setAlpha(255);
                    } else {
                        next.setAlpha(127);
                    }
                    break;

                default:
                    break;
            }
        }
    };

}
