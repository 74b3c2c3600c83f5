/*
 * Backs a RecyclerView of product cells mixed with StartApp and Facebook native ad cells, choosing
 * each cell's layout from the item's getType(). onCreateViewHolder inflates a layout per type and
 * routes taps. Product cells go to CustomItemClickListener and StartApp cells to
 * CustomStapNativeListener, both with the holder's adapter position at tap time. onBindViewHolder
 * sizes every cell from MyHelper.getScreenW() and casts the item to the class matching its type
 * before filling the views. Product images load through the shared ImageLoader and fade in only on
 * a URI's first completed load. Ad cells collapse while their item reports it is not loaded.
 */
package kr.talrero.zyraqw.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import kr.talrero.zyraqw.R;
import kr.talrero.zyraqw.helper.MyHelper;
import kr.talrero.zyraqw.items.MoreItem;
import kr.talrero.zyraqw.items.ProductTwo;

public class TwoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int MORE_TYPE = 0;  // The product item view type
    private static final int STAP_TYPE = 1;  // The StartApp native ad view type
    private static final int FB_TYPE = 2;  // The Facebook native ad view type
    /**
     * Process-wide Universal Image Loader instance used for product cell images.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * URIs that have finished loading at least once; it only grows, by one per distinct URI.
     */
    final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
    CustomItemClickListener listener;
    /**
     * Receives taps on StartApp ad cells, kept apart from product taps so the caller can handle
     * the ad click itself.
     */
    CustomStapNativeListener stapListener;
    /**
     * Needed to construct a new AdChoicesView on every Facebook cell bind.
     */
    private Context ctx;
    private List<MoreItem> mApps;

    /**
     * The list is kept by reference, so a caller that changes it must follow with the matching
     * notify call.
     */
    public TwoAdapter(Context ctx, List<MoreItem> apps, CustomItemClickListener listener, CustomStapNativeListener stapListener) {
        this.ctx = ctx;
        this.mApps = apps;
        this.listener = listener;
        this.stapListener = stapListener;
    }

    public interface CustomItemClickListener {
        public void onItemClick(View v, int position);
    }

    public interface CustomStapNativeListener {
        public void onStapItemClick(View v, int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh;
        View itemView;
        // Any type other than 0, 1 or 2 yields a null holder.
        switch (viewType) {
            case STAP_TYPE:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ads_native_stapp, viewGroup, false);
                final StapViewHolder stapVH = new StapViewHolder(itemView);
                vh = stapVH;
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at tap time, so it stays right after items above
                        // are inserted or removed; it can be RecyclerView.NO_POSITION during a
                        // pending removal.
                        stapListener.onStapItemClick(v, stapVH.getAdapterPosition());
                    }
                });
                break;
            case FB_TYPE:
                // No click listener is set here; taps reach the ad through
                // registerViewForInteraction at bind time.
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ads_native_fb_more, viewGroup, false);
                vh = new FbViewHolder(itemView);
                break;
            case MORE_TYPE:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.two_adapter, viewGroup, false);
                final MoreViewHolder mViewHolder = new MoreViewHolder(itemView);
                vh = mViewHolder;
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(v, mViewHolder.getAdapterPosition());
                    }
                });
                break;
            default:
                vh = null;
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, final int position) {
        // Half of getScreenW() minus an eighth of it, using integer division: for 1080 this is 540
        // − 135 = 405, the width of text views and the square image side.
        int cellWidth = MyHelper.getScreenW() / 2 - MyHelper.getScreenW() / 8;

        // An item whose getType() is 0 must be a ProductTwo, 1 a TwoSnapAdapter.MyStap and 2 a
        // TwoSnapAdapter.MyFBMore, or the casts below throw ClassCastException.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case STAP_TYPE:
                StapViewHolder stapHolder = (StapViewHolder) vh;
                // Reset because a recycled holder may carry GONE from an unloaded ad.
                stapHolder.llNative.setVisibility(View.VISIBLE);
                stapHolder.title.getLayoutParams().width = cellWidth;
                stapHolder.desc.getLayoutParams().width = cellWidth;
                stapHolder.image.getLayoutParams().width = cellWidth;
                stapHolder.image.getLayoutParams().height = cellWidth;
                StartAppNativeAd stapNat = ((TwoSnapAdapter.MyStap) mApps.get(position)).getAds();
                ArrayList<NativeAdDetails> nativeAdsList = stapNat.getNativeAds();
                // Only the first ad in the list is shown; with an empty list the holder keeps
                // whatever text and bitmap it last displayed.
                if (nativeAdsList.size() > 0) {
                    NativeAdDetails mStap = nativeAdsList.get(0);
                    stapHolder.title.setText(mStap.getTitle());
                    stapHolder.desc.setText(mStap.getDescription());
                    stapHolder.image.setImageBitmap(mStap.getImageBitmap());
                }
                // The cell collapses through GONE until the item reports loaded and the cell is
                // bound again.
                if (!((TwoSnapAdapter.MyStap) mApps.get(position)).isLoaded())
                    stapHolder.llNative.setVisibility(View.GONE);
                break;
            case FB_TYPE:
                FbViewHolder fbHolder = (FbViewHolder) vh;
                fbHolder.fbNatLay.setVisibility(View.VISIBLE);
                fbHolder.title.getLayoutParams().width = cellWidth;
                // Description and button share half the cell width, 202 for a cell of 405 after
                // integer division.
                fbHolder.desc.getLayoutParams().width = cellWidth / 2;
                fbHolder.action.getLayoutParams().width = cellWidth / 2;
                fbHolder.image.getLayoutParams().width = cellWidth;
                fbHolder.image.getLayoutParams().height = cellWidth;
                NativeAd fbNat = ((TwoSnapAdapter.MyFBMore) mApps.get(position)).getAds();
                // A fresh AdChoicesView is made for this position's NativeAd, and whatever choice
                // held from an earlier bind is cleared before it is added.
                AdChoicesView adChoicesView = new AdChoicesView(ctx, fbNat, true);

                if (fbHolder.choice.getChildCount() > 0) {
                    fbHolder.choice.removeAllViews();
                }
                if (adChoicesView.getParent() != null) {
                    ((ViewGroup) adChoicesView.getParent()).removeView(adChoicesView);
                }

                fbHolder.choice.addView(adChoicesView);
                fbHolder.title.setText(fbNat.getAdTitle());
                fbHolder.desc.setText(fbNat.getAdBody());
                fbHolder.action.setText(fbNat.getAdCallToAction());
                fbHolder.image.setNativeAd(fbNat);
                // Makes fbNatLay the ad's click and impression target for this NativeAd.
                fbNat.registerViewForInteraction(fbHolder.fbNatLay);
                if (!((TwoSnapAdapter.MyFBMore) mApps.get(position)).isLoaded())
                    fbHolder.fbNatLay.setVisibility(View.GONE);
                break;
            case MORE_TYPE:
                // final is required because the anonymous listener below is declared in this
                // scope.
                final ProductTwo mProduct = (ProductTwo) mApps.get(position);
                MoreViewHolder mVH = (MoreViewHolder) vh;
                mVH.nameTextView.setText(mProduct.getTitle());
                mVH.descTextView.setText(mProduct.getDesc());
                mVH.nameTextView.getLayoutParams().width = cellWidth;
                mVH.descTextView.getLayoutParams().width = cellWidth;
                mVH.imageView.getLayoutParams().width = cellWidth;
                mVH.imageView.getLayoutParams().height = cellWidth;
                // Only completion is handled; a null bitmap leaves the view as the loader
                // displayed it.
                imageLoader.displayImage(mProduct.getImage(), mVH.imageView, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            ImageView imageView = (ImageView) view;
                            // A URI already seen is shown without animation, so rebinding a cell
                            // does not fade its image again; the first fade lasts 500 ms.
                            boolean firstDisplay = !displayedImages.contains(imageUri);
                            if (firstDisplay) {
                                FadeInBitmapDisplayer.animate(imageView, 500);
                                displayedImages.add(imageUri);
                            }
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each entry decides its own layout, and the value must match one of the three type
        // constants.
        return mApps.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return mApps.size();
    }

    /**
     * Holds the product cell's views, looked up once when the holder is created.
     */
    public class MoreViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView nameTextView, descTextView;

        public MoreViewHolder(View v) {
            super(v);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            nameTextView = (TextView) itemView.findViewById(R.id.nameTextView);
            descTextView = (TextView) itemView.findViewById(R.id.descTextView);
        }
    }

    /**
     * Views of the StartApp ad cell; llNative is the part hidden when the ad is not loaded.
     */
    public class StapViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout llNative;
        public ImageView image;
        public TextView title;
        public TextView desc;

        public StapViewHolder(View itemView) {
            super(itemView);
            llNative = (LinearLayout) itemView.findViewById(R.id.llnative);
            image = (ImageView) itemView.findViewById(R.id.img);
            title = (TextView) itemView.findViewById(R.id.title);
            desc = (TextView) itemView.findViewById(R.id.desc);
        }
    }

    /**
     * Views of the Facebook ad cell, found by id within the ads_native_fb_more layout.
     */
    public class FbViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout fbNatLay;
        public FrameLayout choice;
        public MediaView image;
        public TextView title;
        public TextView desc;
        public Button action;

        public FbViewHolder(View itemView) {
            super(itemView);
            fbNatLay = (RelativeLayout) itemView.findViewById(R.id.fbNatLay);
            choice = (FrameLayout) itemView.findViewById(R.id.choice);
            image = (MediaView) itemView.findViewById(R.id.img);
            title = (TextView) itemView.findViewById(R.id.title);
            desc = (TextView) itemView.findViewById(R.id.desc);
            action = (Button) itemView.findViewById(R.id.btnAction);
        }
    }
}
