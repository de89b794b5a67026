/*
 * Shows a full-screen loading overlay whose progress bar fills over 7 seconds, then fades the
 * overlay out and frees its bitmap. The constructor looks up the child views, picks a background
 * image and starts a countdown timer. When the timer ends, or a caller runs hideLoading earlier,
 * the bar animates to full, the container fades to transparent, and clearAll hides it. The
 * isHiding flag stops the timer's finish from starting a second hide after a manual one.
 */
package com.telmeLix.helpers;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.CMSMain;
import com.telmeLix.R;

public class LoadingHelper {


    /**
     * Display width and height in pixels, shared by all instances. getScreenSizeInInches fills
     * them and loadResourceToImageView reads them right after.
     */
    public static float WIDTH;
    public static float HEIGHT;

    private Context mContext;
    private RelativeLayout loadingContainerR;
    private ProgressBar progressBar;
    private int pStatus = 0;
    private CountDownTimer loadingTimer;
    private ImageView loadingBackGroundPreview;
    private Bitmap bmp;
    ILoadingHelperListener mListener;

    public ILoadingHelperListener getListener() {
        return mListener;
    }

    public void setListener(ILoadingHelperListener listener) {
        this.mListener = listener;
    }

    private boolean isHiding = false;

    /**
     * A null container leaves every view field and mContext null, so the background and timer
     * steps are skipped and a later hideLoading does nothing visible.
     */
    public LoadingHelper(RelativeLayout loadingContainerR) {

        CMSMain.loadingStarted();

        init(loadingContainerR);
        if (loadingBackGroundPreview != null) {
            // Prefers the drawable named loading_splash, then android_v. getIdentifier returns 0
            // for a missing name, and that case falls through to a plain background color.
            if (mContext != null && mContext.getResources().getIdentifier("loading_splash", "drawable", mContext.getPackageName()) != 0) {
                loadResourceToImageView("loading_splash");
            } else if (mContext != null && mContext.getResources().getIdentifier("android_v", "drawable", mContext.getPackageName()) != 0) {
                loadResourceToImageView("android_v");
            } else {
                loadingBackGroundPreview.setBackgroundColor(Color.parseColor("#BE000000"));
            }
        }

        startAnimationOfProgress();
    }

    private void loadResourceToImageView(String name) {
        bmp = BitmapFactory.decodeResource(mContext.getResources(), mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName()));
        if (bmp != null) {
            getScreenSizeInInches(mContext);
            // Scales by the larger ratio so the image covers the whole screen and crops one side.
            // A 540x1200 image on a 1080x1920 screen gives ratios 2.0 and 1.6, so it becomes
            // 1080x2400.
            float originalWidth = WIDTH, originalHeight = HEIGHT;
            float scaleWidth = (originalWidth / bmp.getWidth());
            float scaleHeight = (originalHeight / bmp.getHeight());
            float finalScale = Math.max(scaleWidth, scaleHeight);
            bmp = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * finalScale),
                    (int) (bmp.getHeight() * finalScale), true);
            loadingBackGroundPreview.setImageBitmap(bmp);

        } else {
            loadingBackGroundPreview.setBackgroundColor(Color.parseColor("#BE000000"));
        }
    }

    private void init(RelativeLayout loadingContainerR) {
        this.loadingContainerR = loadingContainerR;
        if (loadingContainerR != null) {
            this.progressBar = loadingContainerR.findViewById(R.id.loadingProgressBar);
            this.loadingBackGroundPreview = loadingContainerR.findViewById(R.id.loadingBackGroundPreview);
            this.mContext = loadingContainerR.getContext();
        }
    }



    /**
     * Timer length in milliseconds, also used as the progress bar maximum, so progress counts
     * elapsed milliseconds in 20 ms ticks.
     */
    private int loadingDuration = 7000;
    private int loadingTick = 20;
    private void startAnimationOfProgress() {
        if (progressBar != null && loadingContainerR != null) {
            progressBar.setMax(loadingDuration);
            // An empty listener still makes the container clickable, so taps during loading are
            // consumed by it.
            loadingContainerR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            loadingTimer = new CountDownTimer(loadingDuration, loadingTick) {

                public void onTick(long millisUntilFinished) {
                    // Adds the nominal tick length instead of reading millisUntilFinished, so the
                    // bar follows the number of ticks delivered. Values past the maximum are not
                    // applied.
                    pStatus += loadingTick;
                    if (pStatus <= loadingDuration) {
                        if (progressBar != null) {
                            progressBar.setProgress(pStatus);
                        }
                    }
                }

                public void onFinish() {

                    // Skipped when hideLoading has already started, so the listener and the fade
                    // run once.
                    if (!isHiding) {

                        hideLoading(false);

                    }
                }
            }.start();
        }
    }

    /**
     * With fromStartInterstitial true the listener is not told, but the CMS call, the timer cancel
     * and the fade still happen.
     */
    public void hideLoading(boolean fromStartInterstitial) {
        if(!fromStartInterstitial) {
            if (mListener != null) {
                mListener.loadingHidden();
            }
        }
        CMSMain.loadingHidden();
        isHiding = true;
        if (loadingTimer != null) {
            loadingTimer.cancel();
        }
        if (progressBar != null) {
            int currentProgress = progressBar.getProgress();
            // Runs the bar from its current value to the maximum in 300 ms, then onAnimationEnd
            // starts the container fade. Without a bar the fade starts at once.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(currentProgress, progressBar.getMax());
            valueAnimator.setDuration(300);
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animateLoadingContainer();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int curVal = (int) valueAnimator.getAnimatedValue();


                    progressBar.setProgress(curVal);
                }
            });
            valueAnimator.start();
        } else {
            animateLoadingContainer();
        }
    }


    private void animateLoadingContainer() {
        if (loadingContainerR != null) {
            // Fades alpha to 0 over 300 ms. clearAll runs whether the fade ends or is cancelled,
            // so the overlay is hidden in both cases.
            loadingContainerR.animate().alpha(0f).setDuration(300).setInterpolator(new LinearInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    clearAll();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    clearAll();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        }
    }

    /**
     * Reached only from the fade listener, which exists only for a non-null container. GONE takes
     * the overlay out of layout and touch handling, and the bitmap is recycled and the reference
     * dropped.
     */
    private void clearAll() {
        loadingContainerR.setOnClickListener(null);

        loadingContainerR.setVisibility(View.GONE);
        if (bmp != null) {
            bmp.recycle();
            bmp = null;
        }
    }




    /**
     * Stores the default display's width and height in pixels into WIDTH and HEIGHT and returns
     * nothing.
     */
    public void getScreenSizeInInches(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        Display display = windowManager.getDefaultDisplay();
        WIDTH = (float) display.getWidth();
        HEIGHT = (float) display.getHeight();
    }

    /**
     * hideLoading(false) calls this, including when the timer ends on its own.
     */
    public interface ILoadingHelperListener{

        void loadingHidden();

    }

}
