/*
 * Shows the finished picture with share targets, a save-to-storage option, navigation buttons and
 * ad slots. Share taps hand the shared finished bitmap to the ShareManager singleton. Save first
 * checks storage permission, then runs an InitTask that writes the image off the main thread while
 * the taskExecute flag blocks further taps. The "new image" dialog finishes the editor (held
 * statically via setEditor) and the screens tracked on the TelmeLix singleton, then resets shared
 * state. Ad library callbacks fill the banner, native pager and interstitials as ads become ready.
 */
package com.telmeLix;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.telmeLix.customComponents.NativeAdsPager;
import com.telmeLix.helpers.AndroidFileIO;
import com.telmeLix.helpers.FileIO;
import com.telmeLix.helpers.SingleMediaScanner;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.helpers.faceSwap.FaceSwap;
import com.telmeLix.helpers.share.ShareManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class FinishActivity extends CMSActivity implements ShareManager.IShareTaskStatus {

    /**
     * Set to true in onCancelled, onActivityResult and onResume; never set to false in this class.
     */
    public boolean backFromShare = true;
    private RelativeLayout bannerLayout;
    /**
     * False from initView until the ad library calls optionsReady.
     */
    boolean isCMSReady;
    /**
     * Static, so it outlives any single FinishActivity; it must be set through setEditor before
     * the user confirms a new image, because the confirm path uses it without a null check.
     */
    static EditorActivity editorActivity;
    String myName;
    /**
     * Mutable copy made by saveImage; onStop recycles it once the activity is finishing.
     */
    Bitmap bitmapForShare;
    ImageView mainOption1, mainOption2,
            mainOption3, mainOption4, mainOption5,
            finishImageView, mainOption6;

    public ImageView progressBar;

    Button buttonNew, buttonBack;
    static final int REQUEST_EXTERNAL_STORAGE_CODE = 102;
    /**
     * Result of the last save, or null when saving failed.
     */
    File imageForShare;

    private NativeAdsPager recycleViewNative;
    RelativeLayout Container;

    /**
     * Handles the six share and save icons; initView attaches it to each of them.
     */
    View.OnClickListener mainButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Ignores taps while an InitTask is running, so a second save cannot start alongside
            // the first.
            if (taskExecute)
                return;

            // Re-initialised on every tap, including the save icon, so the share manager always
            // holds the current finished bitmap and strings.
            ShareManager.getInstance().initShareManager(FinishActivity.this, TelmeLix.finishBitmap, getString(R.string.link), getString(R.string.message), getString(R.string.title));

            switch (v.getId()) {
                case R.id.mainOption1:
                    // The array gives the package name of one target app; options 2 to 4 do the
                    // same with other packages.
                    ShareManager.getInstance().shareViaSocialNetworks(new String[]{"com.google.android.apps.plus"});
                    break;
                case R.id.mainOption2:
                    ShareManager.getInstance().shareViaSocialNetworks(new String[]{"com.facebook.katana"});
                    break;
                case R.id.mainOption3:
                    ShareManager.getInstance().shareViaSocialNetworks(new String[]{"com.twitter.android"});
                    break;
                case R.id.mainOption4:
                    ShareManager.getInstance().shareViaSocialNetworks(new String[]{"com.instagram.android"});
                    break;
                case R.id.mainOption5:
                    // Save goes through the permission check rather than the share manager.
                    checkPermissionAndRun();
                    break;
                case R.id.mainOption6:
                    // With no package list, the share is not limited to one target app.
                    ShareManager.getInstance().shareViaSocialNetworks();
                    break;
            }
        }

    };

    /**
     * Back simply closes this screen; New asks for confirmation first, through
     * dialogClickListener.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.buttonBack) {

                finish();
            } else if (v.getId() == R.id.buttonNew) {

                AlertDialog.Builder builder = new AlertDialog.Builder(FinishActivity.this);
                builder.setMessage(getString(R.string.CreateNewImageMessage)).setPositiveButton(getString(R.string.CreateNewImageYes), dialogClickListener)
                        .setNegativeButton(getString(R.string.CreateNewImageNo), dialogClickListener).show();
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_finish);
        bannerLayout = (RelativeLayout) findViewById(R.id.adView);
        initView();

        // An interstitial for the click action is shown on entry, but only if one is already
        // loaded.
        if (CMSMain.isADreadyForActionID(this, this.getString(R.string.cms_click))) {
            CMSMain.showInterstitialForActionID(this, this.getString(R.string.cms_click));
        }

        // The same native color is passed twice, with white as the last color.
        int color2 = UIApplication.getNativeColor(getApplicationContext());
        recycleViewNative.setup(0, NativeAdsPager.LoadingType.LOGO, 0, false, color2, color2, Color.WHITE);

    }

    public static void setEditor(EditorActivity editor) {
        editorActivity = editor;
    }

    @Override
    public void bannerAvaiableForActionID(String zoneID) {
        // Always asks for the banner of the cms_banner action, whatever zoneID reported.
        // removeAllViews first keeps at most one banner in the layout.
        ViewGroup banner = CMSMain.bannerViewForActionID(this, getString(R.string.cms_banner));
        if (banner != null) {
            bannerLayout.removeAllViews();
            bannerLayout.addView(banner);
            bannerLayout.setVisibility(View.VISIBLE);
        }

        super.bannerAvaiableForActionID(zoneID);
    }

    @Override
    public void bannerUnavaibleForActionID(String zoneID) {
        // Guarded because the ad library may call this before onCreate has found the layout.
        if (bannerLayout != null)
            bannerLayout.setVisibility(View.GONE);
    }

    @Override
    public void optionsReady() {
        super.optionsReady();
        isCMSReady = true;
    }

    /**
     * Caches all views and wires listeners; it must run after setContentView, because every
     * findViewById here depends on that layout.
     */
    public void initView() {
        isCMSReady = false;
        RelativeLayout root = (RelativeLayout) findViewById(R.id.rootLayout);
        // The background is looked up by the drawable name "bg" in this package. If there is no
        // such drawable, getIdentifier returns 0 and setBackgroundResource(0) leaves the root with
        // no background.
        root.setBackgroundResource(getResources().getIdentifier("bg", "drawable", this.getPackageName()));
        progressBar = (ImageView) findViewById(R.id.progressBar);

        recycleViewNative = (NativeAdsPager) findViewById(R.id.recycleViewNative);
        Container = (RelativeLayout) findViewById(R.id.Container);

        progressBar.setVisibility(View.GONE);
        finishImageView = (ImageView) findViewById(R.id.finishImageView);
        // Shows the shared finished bitmap; saveImage falls back to this view's drawable when that
        // bitmap is null.
        finishImageView.setImageBitmap(TelmeLix.finishBitmap);

        buttonNew = (Button) findViewById(R.id.buttonNew);
        buttonBack = (Button) findViewById(R.id.buttonBack);
        buttonNew.setOnClickListener(buttonClickListener);
        buttonBack.setOnClickListener(buttonClickListener);

        mainOption1 = (ImageView) findViewById(R.id.mainOption1);
        mainOption2 = (ImageView) findViewById(R.id.mainOption2);
        mainOption3 = (ImageView) findViewById(R.id.mainOption3);
        mainOption4 = (ImageView) findViewById(R.id.mainOption4);
        mainOption5 = (ImageView) findViewById(R.id.mainOption5);
        mainOption6 = (ImageView) findViewById(R.id.mainOption6);
        // Loops over 1..6 only, the range for which getImageViewByNumber returns a view.
        for (int i = 1; i <= 6; i++) {
            getImageViewByNumber(i).setOnClickListener(mainButtonClickListener);
        }
    }

    /**
     * Yes discards the current work and starts over; No only gives the back interstitial a chance
     * to show.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    editorActivity.stopSelf();
                    editorActivity.finish();

                    // Each tracked screen on the singleton is stopped and finished only if still
                    // referenced. If one of them throws, the trace is printed and the remaining
                    // screens in the list are skipped.
                    try {
                        if (TelmeLix.getInstance().mSwapFacesActivity != null) {
                            TelmeLix.getInstance().mSwapFacesActivity.stopSelf();
                            TelmeLix.getInstance().mSwapFacesActivity.finish();
                        }

                        if (TelmeLix.getInstance().mSelectFacesActivity != null) {
                            TelmeLix.getInstance().mSelectFacesActivity.stopSelf();
                            TelmeLix.getInstance().mSelectFacesActivity.finish();
                        }

                        if (TelmeLix.getInstance().mChoseCollageActivity != null) {
                            TelmeLix.getInstance().mChoseCollageActivity.stopSelf();
                            TelmeLix.getInstance().mChoseCollageActivity.finish();
                        }

                        if (TelmeLix.getInstance().mNewCollageGallery != null) {
                            TelmeLix.getInstance().mNewCollageGallery.stopSelf();
                            TelmeLix.getInstance().mNewCollageGallery.finish();
                        }

                        if (TelmeLix.getInstance().mBgdEraserGallery != null) {
                            TelmeLix.getInstance().mBgdEraserGallery.stopSelf();
                            TelmeLix.getInstance().mBgdEraserGallery.finish();
                        }

                        if (TelmeLix.getInstance().mNewGalleryEraserActivity != null) {
                            TelmeLix.getInstance().mNewGalleryEraserActivity.stopSelf();
                            TelmeLix.getInstance().mNewGalleryEraserActivity.finish();
                        }

                        if (TelmeLix.getInstance().mEraseBackgroundActivity != null) {
                            TelmeLix.getInstance().mEraseBackgroundActivity.stopSelf();
                            TelmeLix.getInstance().mEraseBackgroundActivity.finish();
                        }
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    if (CMSMain.isADreadyForActionID(FinishActivity.this, FinishActivity.this.getString(R.string.cms_back))) {
                        CMSMain.showInterstitialForActionID(FinishActivity.this, FinishActivity.this.getString(R.string.cms_back));
                    }

                    // Runs after the tracked screens are closed, so they are not left holding
                    // reset state. BeginActivity is started only when Resources.isMultiDerivats is
                    // false; otherwise this screen just closes.
                    TelmeLix.resetToDefaults();

                    if(!Resources.isMultiDerivats) {
                        Intent i = new Intent(FinishActivity.this, BeginActivity.class);
                        startActivity(i);
                    }
                    TelmeLix.getInstance().clearAllBitmaps();
                    FinishActivity.this.finish();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    if (CMSMain.isADreadyForActionID(FinishActivity.this, FinishActivity.this.getString(R.string.cms_back))) {
                        CMSMain.showInterstitialForActionID(FinishActivity.this, FinishActivity.this.getString(R.string.cms_back));
                    }
                    break;
            }
        }
    };

    /**
     * On Honeycomb and later the task uses the thread pool, so it runs in parallel rather than
     * queued behind other AsyncTasks on the serial default executor. Older versions call
     * execute(). No parameters are passed.
     */
    private void saveAs() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new InitTask(R.id.mainOption5).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
        } else {
            new InitTask(R.id.mainOption5).execute((Boolean[]) null);
        }
    }

    /**
     * Request code 102 links this request to onRequestPermissionsResult, and the settings screen
     * to onActivityResult.
     */
    public void checkPermissionAndRun() {
        if (ContextCompat.checkSelfPermission(FinishActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(FinishActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
        } else {
            saveAs();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String permissions[], final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, does nothing. Only the first
        // entry is read, since exactly one permission is requested.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == 102) {
                    saveAs();
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (requestCode == 102) {
                    // If the system still allows a rationale, Yes asks again. Otherwise the user
                    // is offered the app's settings page, because a new request would not show the
                    // prompt.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(FinishActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(FinishActivity.this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(getString(R.string.permission_storage_gallery));
                        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ActivityCompat.requestPermissions(FinishActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(FinishActivity.this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(getString(R.string.permission_storage_gallery_settings));
                        builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                // Started for result with 102, so onActivityResult checks the
                                // permission again on return and saves if it is now granted.
                                startActivityForResult(intent, 102);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    }
                }
            }
        }
    }

    /**
     * Runs the save for the icon id it was built with; only R.id.mainOption5 produces a file.
     */
    public class InitTask extends AsyncTask<Boolean, Void, Boolean> {

        int id;
        /**
         * Stays empty unless the save succeeds; onPostExecute shows a toast only when it is
         * non-empty.
         */
        String textForToast = "";

        public InitTask(int id) {
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            // Set on the main thread before doInBackground starts, so taps that arrive while the
            // task runs are already blocked.
            taskExecute = true;
            progressBar.setVisibility(View.VISIBLE);
            Animation rotate = AnimationUtils.loadAnimation(FinishActivity.this, R.anim.rotate_picture);
            // The spinner repeats 20 times at most; onPostExecute clears it earlier if the save
            // finishes first.
            rotate.setRepeatCount(20);
            progressBar.startAnimation(rotate);

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {

            // Only mainOption5 does work here. Any other id, or a save that fails, leaves
            // textForToast empty, so no toast is shown.
            switch (id) {
                case R.id.mainOption5:
                    imageForShare = saveImage(false);
                    if (imageForShare != null)
                        textForToast = getString(R.string.ImageSavedToGalleryMessage);
                    break;
            }
            // Always returns true; success is shown only through textForToast.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            progressBar.setVisibility(View.GONE);
            progressBar.clearAnimation();

            if (!textForToast.equals("")) {
                Toast.makeText(getApplicationContext(), textForToast, Toast.LENGTH_SHORT).show();
            }

            // The finish interstitial may appear after a save whether or not it worked.
            if (id == R.id.mainOption5) {
                if (CMSMain.isADreadyForActionID(FinishActivity.this, FinishActivity.this.getString(R.string.cms_finish))) {
                    CMSMain.showInterstitialForActionID(FinishActivity.this, FinishActivity.this.getString(R.string.cms_finish));
                }
            }

            // Cleared last, so the icons accept taps again only after the UI is restored.
            taskExecute = false;
        }

        @Override
        protected void onCancelled() {
            // Resets the guard so a cancelled task does not block the icons.
            taskExecute = false;
            backFromShare = true;
        }
    }

    /**
     * Shared by the tap guard, InitTask and onResume.
     */
    boolean taskExecute = false;

    /**
     * Maps 1 to 6 onto the six icons; any other number returns null.
     */
    public ImageView getImageViewByNumber(int i) {
        ImageView v = null;
        switch (i) {
            case 1:
                v = mainOption1;
                break;
            case 2:
                v = mainOption2;
                break;
            case 3:
                v = mainOption3;
                break;
            case 4:
                v = mainOption4;
                break;
            case 5:
                v = mainOption5;
                break;
            case 6:
                v = mainOption6;
                break;
        }

        return v;
    }

    /**
     * Writes the finished image and returns its File. It returns null only when there is neither a
     * shared finishBitmap nor a bitmap on finishImageView, or when writing fails with an
     * IOException, which is printed.
     */
    public File saveImage(boolean forShare) {
        Bitmap bitmap;
        FileIO files;
        if (TelmeLix.finishBitmap != null)
            bitmap = TelmeLix.finishBitmap.copy(TelmeLix.finishBitmap.getConfig(), true);
        else {
            try {
                // A drawable that is not a BitmapDrawable throws ClassCastException, which the
                // catch turns into null.
                bitmap = ((BitmapDrawable) finishImageView.getDrawable()).getBitmap();
                if (bitmap == null)
                    return null;
            } catch (Exception e) {
                return null;
            }
        }

        files = new AndroidFileIO(this);

        String name = "";
        try {
            // A share save reuses the fixed name ".share.jpg", so each one replaces the last. A
            // gallery save takes the current time in milliseconds, so a clock of 5000 ms gives
            // "5000.png".
            if (forShare) {
                name = ".share.jpg";
            } else {
                name = String.valueOf(System.currentTimeMillis()) + ".png";
            }

            myName = name;
            OutputStream outStream = files.writeFile(name);
            // Encoded as PNG in both cases, whatever the extension; PNG is lossless, so 100 has no
            // effect on quality.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();
            // Hands the written file to SingleMediaScanner; the instance is not kept.
            SingleMediaScanner singleMediaScanner = new SingleMediaScanner(this, files.returnFile(name));
            // Keeps its own copy before recycling, because bitmap cannot be used after recycle.
            bitmapForShare = bitmap.copy(bitmap.getConfig(), true);

            bitmap.recycle();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // Asks FileIO for the file again by the same name instead of keeping the earlier result.
        return files.returnFile(name);
    }

    @Override
    protected void onDestroy() {
        if (imageForShare != null) {
            imageForShare = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Records on the shared TelmeLix state that the user has passed through this screen.
        TelmeLix.backFromFinish = true;
        super.onPause();

    }

    @Override
    public void onShareTaskFinished(boolean share, final String failReason) {
        // Each share that ends, with or without success, gives the finish interstitial a chance to
        // show; failReason is not read.
        if (CMSMain.isADreadyForActionID(this, getString(R.string.cms_finish))) {
            CMSMain.showInterstitialForActionID(this, getString(R.string.cms_finish));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Request codes 8000 and 100 get the same finish-interstitial handling and also switch off
        // the FaceSwap tutorial flag.
        if (requestCode == 8000 || requestCode == 100) {
            if (CMSMain.isADreadyForActionID(this, getString(R.string.cms_finish))) {
                CMSMain.showInterstitialForActionID(this, getString(R.string.cms_finish));
            }
            backFromShare = true;
            FaceSwap.getInstance().showTutorial = false;
        }

        // Return from the settings page opened at 312; the save goes ahead only if the user
        // granted storage there.
        if (requestCode == 102) {
            if (ContextCompat.checkSelfPermission(FinishActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                saveAs();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        // The null check covers a resume before initView has run.
        if (recycleViewNative != null) {
            recycleViewNative.resume();
        }

        super.onResume();
        // When storage permission is held, the task guard and share flag are reset. Without it
        // the screen stays, so that save can ask for it and explain a refusal.
        if (ContextCompat.checkSelfPermission(FinishActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            backFromShare = true;
            taskExecute = false;
            ShareManager.getInstance().onResume();
        }
    }

    @Override
    public void takeoverADdisplayedForActionID(String zoneID) {
        super.takeoverADdisplayedForActionID(zoneID);
        if (recycleViewNative != null) {
            recycleViewNative.fullScreenADdisplayedForActionID();
        }
    }

    @Override
    public void takeoverADhiddenForActionID(String zoneID) {
        super.takeoverADhiddenForActionID(zoneID);
        if (recycleViewNative != null) {
            recycleViewNative.fullScreenADclosedForActionID();
        }
    }

    @Override
    public void nativeAvaiableForActionID(String actionID) {
        // The shared native-ad list is replaced each time with the current ads for the native
        // action.
        ArrayList<CMSAd> cmsAds = CMSMain.getNativeAdsForActionID(this, getString(R.string.cms_native));

        TelmeLix.getInstance().mynativeAds.clear();
        TelmeLix.getInstance().mynativeAds.addAll(cmsAds);

        // The pager is enlarged only when the "nativeFinish" check passes, at least one ad exists
        // and the device is online. Otherwise the layout weights stay as set in the layout file.
        if (TelmeLix.getInstance().mynativeAds != null && UIApplication.checkForNative("nativeFinish", getApplicationContext()) && TelmeLix.getInstance().mynativeAds.size() > 0 && UIApplication.isOnline(getApplicationContext())) {
            LinearLayout.LayoutParams par = (LinearLayout.LayoutParams) recycleViewNative.getLayoutParams();
            // Sets the pager and the container at 0.6 to 1.4, a 3:7 ratio, in the parent
            // LinearLayout.
            par.weight = 0.6f;
            recycleViewNative.invalidate();

            LinearLayout.LayoutParams par2 = (LinearLayout.LayoutParams) Container.getLayoutParams();
            par2.weight = 1.4f;
            Container.invalidate();

            // Passes a clone, so a later clear() of the shared list at 542 does not empty the list
            // the pager is showing.
            recycleViewNative.refreshNativeAds(this, (ArrayList<CMSAd>) TelmeLix.getInstance().mynativeAds.clone());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (recycleViewNative != null) {
            recycleViewNative.stop();
        }

        // Recycled only when the activity is really finishing, so a normal stop keeps the copy for
        // when the screen returns.
        if (isFinishing() && bitmapForShare != null){
            bitmapForShare.recycle();
            bitmapForShare = null;
        }
    }

    @Override
    public void startInterstitialAvaiableForActionID(String zoneID) {
        super.startInterstitialAvaiableForActionID(zoneID);
        // A start interstitial is shown as soon as the ad library reports one is available, with
        // no further check.
        CMSMain.showStartInterstitialForActionID(this, zoneID);
    }
}
