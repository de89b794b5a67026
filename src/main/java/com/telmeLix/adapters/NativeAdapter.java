/*
 * Builds a RecyclerView list whose slot types come from getItemsTypes: when nativeAds has at least
 * one ad, every elementsToNative-th slot (every twelfth with the starting value) is a NATIVE slot
 * and the rest are ELEMENT slots. Only NATIVE slots get a holder here, a NativeHolder that fills
 * itself from nativeAds in the order kept by the static counter currentNative, so the ad shown
 * does not depend on the slot. Colors are read once in the constructor into static fields that
 * each NativeHolder applies. setImageNativeParams must run after width is set and before holders
 * are created, or the sizes are never applied.
 */
package com.telmeLix.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.telmeLix.R;
import com.telmeLix.UIApplication;
import com.telmeLix.customComponents.AutoResizeTextView;

import java.util.ArrayList;

public class NativeAdapter extends RecyclerView.Adapter<NativeAdapter.UniversalHolder> {

    /**
     * Ads shared by every NativeHolder; null or empty turns ad slots off in getItemsTypes,
     * getRealPosition and setData alike.
     */
    public ArrayList<CMSAd> nativeAds;
    LayoutInflater mInflater;
    /**
     * Count of ELEMENT slots before ad slots are added; starts at 0, which gives an empty types
     * list and no items.
     */
    int numOfElements = 0;
    int elementsToNative = 12;
    Context mContext;
    ViewGroup parent;
    /**
     * These values must match the literals 1 and 0 that getItemsTypes puts into types.
     */
    public static final int NATIVE = 1;
    public static final int ELEMENT = 0;
    protected RelativeLayout.LayoutParams imageNativeParams;
    protected FrameLayout.LayoutParams nativeParams;
    protected int width;

    /**
     * One view type per adapter position; getItemCount and getItemViewType both read it, so it
     * must be rebuilt by getItemsTypes whenever nativeAds or numOfElements changes.
     */
    private ArrayList<Integer> types;
    /**
     * Static, so the rotation index is shared by all adapter instances and keeps growing across
     * binds.
     */
    public static int currentNative = 0;
    /**
     * Static colors: each new adapter overwrites them, and if the lookup throws, the values from
     * the last successful lookup (white at first) remain.
     */
    public static int nativeAdTitleColor = Color.WHITE;
    public static int nativeAdBottomTitleColor = Color.WHITE;


    public NativeAdapter(Context context, ArrayList<CMSAd> nativeAds) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        try {
            nativeAdBottomTitleColor = UIApplication.getNativeColor(mContext);
            nativeAdTitleColor = UIApplication.getNativeColor(mContext);

        } catch (Exception e) {
        }
        types = new ArrayList<>();
        this.nativeAds = nativeAds;
        // Needs types and nativeAds set first, which is why it runs last.
        getItemsTypes();

    }

    /**
     * The ad image becomes a square of 95% of width, right-aligned and vertically centred, and the
     * whole ad row is width pixels tall; with width still 0 both sizes are 0.
     */
    public void setImageNativeParams() {
        this.imageNativeParams = new RelativeLayout.LayoutParams((int) (this.width * 0.95f), (int) (this.width * 0.95f));
        imageNativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageNativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.nativeParams = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.width);
    }

    public void getItemsTypes() {
        types.clear();
        if (nativeAds != null && nativeAds.size() > 0) {
            // Adds one ad slot per elementsToNative - 1 elements, e.g. 22 elements with a gap of
            // 12 give 22 + 22 / 11 = 24 slots, and the test below makes slots 11 and 23 ads.
            for (int i = 0; i < numOfElements + (numOfElements / (elementsToNative - 1)); i++) {
                if ((i + 1) % elementsToNative == 0) {
                    types.add(1);
                } else {
                    types.add(0);
                }
            }
        } else {
            // Without ads there is one ELEMENT slot per element and no extra slots.
            for (int i = 0; i < numOfElements; i++) {
                types.add(0);
            }
        }
    }

    /**
     * Maps a position to its data index with the ad slots of getItemsTypes. With ads present,
     * position 11 gives -1 (an ad) and position 13 gives 13 - 1 = 12.
     */
    public int getRealPosition(int position) {
        if (nativeAds != null && nativeAds.size() > 0) {
            if ((position + 1) % elementsToNative == 0) {
                position = -1;
            } else {
                // position / elementsToNative is the number of ad slots before this one; without
                // ads the position is returned unchanged.
                position = position - (position / elementsToNative);
            }
        }
        return position;
    }

    @Override
    public UniversalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Keeps the last parent handed in by the RecyclerView.
        this.parent = parent;
        // Only NATIVE gets a holder here; for ELEMENT the method returns null.
        if (viewType == NATIVE) {
            return new NativeHolder(mInflater.inflate(R.layout.native_item_dialog, parent, false));
        } else
            return null;
    }

    @Override
    public void onBindViewHolder(final UniversalHolder holder, int position) {
        // Dispatches to the holder's own setData, so each holder type decides how the position is
        // used.
        holder.setData(position);
    }


    @Override
    public int getItemViewType(int position) {
        return types.get(position);
    }

    @Override
    public int getItemCount() {
        return types.size();
    }


    public interface MyInterface {
        public void clickOnItem(int position, String fullPath);
    }

    public class ViewHolder extends UniversalHolder {

        protected int myPosition;

        public ViewHolder(View view) {
            super(view);
        }

        @Override
        public void setData(int position) {
            // Same mapping as getRealPosition, e.g. position 13 gives 12, but without the ad-slot
            // check, so an ad slot would still get a number.
            this.myPosition = (nativeAds != null && nativeAds.size() > 0) ? position - (position / elementsToNative) : position;
        }


    }

    class NativeHolder extends UniversalHolder {
        ImageView imgNativeAd;
        AutoResizeTextView txtNativeAdButtonTitle, txtNativeAdTitle;
        RelativeLayout rlMustViewHolder;
        ProgressBar pbLoading;
        AutoResizeTextView txtAdText;

        /**
         * Sizes are applied only if setImageNativeParams ran before this holder was created;
         * colors come from the static fields at this moment.
         */
        public NativeHolder(View view) {
            super(view);
            imgNativeAd = (ImageView) view.findViewById(R.id.imgNativeAd);

            txtNativeAdButtonTitle = (AutoResizeTextView) view.findViewById(R.id.txtNativeAdButtonTitle);
            txtNativeAdTitle = (AutoResizeTextView) view.findViewById(R.id.txtNativeAdTitle);
            txtAdText = (AutoResizeTextView) view.findViewById(R.id.txtAdText);
            rlMustViewHolder = (RelativeLayout) view.findViewById(R.id.rlMustViewHolder);
            pbLoading = (ProgressBar) view.findViewById(R.id.pgLoading);
            txtNativeAdButtonTitle.setTextColor(nativeAdBottomTitleColor);
            txtNativeAdTitle.setTextColor(nativeAdTitleColor);
            if (nativeParams != null)
                view.setLayoutParams(nativeParams);

            if (imageNativeParams != null)
                imgNativeAd.setLayoutParams(imageNativeParams);
        }

        /**
         * Cuts names longer than 20 characters to 20 plus an ellipsis, e.g. 25 characters become
         * 21; shorter, empty or null text comes back as given.
         */
        private String formatTitleText(String someText) {
            String newString = someText;
            if (someText != null && !someText.equalsIgnoreCase("") && someText.length() > 20) {
                newString = someText.subSequence(0, 20) + "\u2026";
            }
            return newString;
        }

        /**
         * Cuts to 25 characters with no ellipsis; shorter, empty or null text comes back as given.
         */
        private String formatCallToActionText(String someText) {
            String newString = someText;
            if (someText != null && !someText.equalsIgnoreCase("") && someText.length() > 25) {
                newString = someText.subSequence(0, 25).toString();
            }

            return newString;
        }

        @Override
        public void setData(int position) {
            if (nativeAds == null || nativeAds.size() == 0)
                return;

            // Ads are shown in rotation, independent of the list position
            int realPosition = currentNative++ % nativeAds.size();
            // Shows the name and the call to action on two lines, each trimmed by its formatter.
            // With 3 ads and currentNative at 4, realPosition is 4 % 3 = 1 and the counter becomes
            // 5.
            txtNativeAdTitle.setText(formatTitleText(nativeAds.get(realPosition).getName()) + "\n" + formatCallToActionText(nativeAds.get(realPosition).getCallToAction()));

            // The spinner is hidden when the load completes, fails or is cancelled.
            pbLoading.setVisibility(View.VISIBLE);
                // Each bind starts a new load into the same ImageView, so a recycled holder shows
                // the new ad's icon once it arrives.
                String picturePath = nativeAds.get(realPosition).iconLink();
                ImageLoader.getInstance().displayImage(picturePath, imgNativeAd, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        pbLoading.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        pbLoading.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (pbLoading != null)
                            pbLoading.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        pbLoading.setVisibility(View.INVISIBLE);
                    }
                });
            // Casts mContext to Activity, so the adapter must be built with an Activity context
            // for ad slots to bind.
            nativeAds.get(realPosition).registerViewForInteraction((Activity) mContext, itemView);
            View mustIncludeView = nativeAds.get(realPosition).mustIncludeView(mContext);

            // A recycled holder may still hold the previous ad's view, which must go before the
            // new one is added.
            if(rlMustViewHolder != null) {
                if (rlMustViewHolder.getChildCount() > 0)
                    rlMustViewHolder.removeAllViews();
            }
            // The extra text is shown only when the ad supplies a view to include, and hidden
            // otherwise.
            txtAdText.setVisibility(View.GONE);
            if(mustIncludeView != null) {
                rlMustViewHolder.addView(mustIncludeView);
                txtAdText.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Common base so onBindViewHolder can call setData without knowing the holder type; the
     * default does nothing.
     */
    public class UniversalHolder extends RecyclerView.ViewHolder {
        public UniversalHolder(View itemView) {
            super(itemView);
        }

        public void setData(int position) {
        }
    }

}
