/*
 * Backs a RecyclerView list that mixes product rows with two kinds of ad rows, choosing each row's
 * layout from the item's getType() value. onCreateViewHolder inflates one of three layouts per
 * type. For product rows it also sends taps to the CustomItemClickListener with the holder's
 * current position. onBindViewHolder casts the item at the position to the class matching its type
 * and fills the holder. Product images load through the shared ImageLoader and fade in only the
 * first time a URI finishes loading. Ad rows move the item's own ad view into the recycled holder
 * and collapse while the item reports it is not loaded.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import kr.talrero.zyraqw.R;
import kr.talrero.zyraqw.fragment.FragOne;
import kr.talrero.zyraqw.helper.MyHelper;
import kr.talrero.zyraqw.items.HomeItem;
import kr.talrero.zyraqw.items.ProductOne;

public class OneRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int MENU_ITEM_VIEW_TYPE = 0;  // The Menu Item View Type
    private static final int NATIVE_EXPRESS_AD_VIEW_TYPE = 1;  // The native express ad view type
    private static final int FB_TYPE = 2;  // The Facebook native ad view type
    /**
     * Process-wide Universal Image Loader instance used for every product row's image.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * URIs whose image has finished loading at least once; entries are added but never removed
     * here, so the list grows by one per distinct URI.
     */
    final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
    private final List<HomeItem> mRecyclerViewItems;  // The items in the RecyclerView
    /**
     * Receives taps on product rows only; ad rows get no click listener from this adapter.
     */
    CustomItemClickListener listener;
    /**
     * Needed to construct a new AdChoicesView on every Facebook row bind.
     */
    private Context ctx;

    /**
     * The list is kept by reference, so a caller that changes it must follow with the matching
     * notify call for the RecyclerView to stay consistent.
     */
    public OneRecyclerAdapter(Context ctx, List<HomeItem> recyclerViewItems, CustomItemClickListener listener) {
        this.mRecyclerViewItems = recyclerViewItems;
        this.listener = listener;
        this.ctx = ctx;
    }

    /**
     * Called with the tapped row view and the adapter position read at tap time.
     */
    public interface CustomItemClickListener {
        public void onItemClick(View v, int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View itemView;
        // viewType comes from getItemViewType, that is the item's getType(); any value other than
        // 0, 1 or 2 yields a null holder.
        switch (viewType) {
            case MENU_ITEM_VIEW_TYPE:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_one_row, viewGroup, false);
                final MenuItemViewHolder mViewHolder = new MenuItemViewHolder(itemView);
                viewHolder = mViewHolder;

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reading getAdapterPosition at tap time keeps the index right after items
                        // above the row are inserted or removed; it can be
                        // RecyclerView.NO_POSITION while a removal is pending.
                        listener.onItemClick(v, mViewHolder.getAdapterPosition());
                    }
                });
                break;
            case NATIVE_EXPRESS_AD_VIEW_TYPE:
                itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.ads_native_express, viewGroup, false);
                viewHolder = new NativeExpressAdViewHolder(itemView);
                break;
            case FB_TYPE:
                itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.ads_native_fb_home, viewGroup, false);
                viewHolder = new FbViewHolder(itemView);
                break;
            default:
                viewHolder = null;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // A quarter of MyHelper.getScreenW(): for 1080 this is 270, the square size of the product
        // image and of the Facebook image, and the Facebook button width.
        int imageSize = MyHelper.getScreenW() / 4;

        // The casts below follow this type, so an item whose getType() is 0 must be a ProductOne,
        // 1 a FragOne.MyAdm and 2 a FragOne.MyFB, or a ClassCastException follows.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case MENU_ITEM_VIEW_TYPE:
                MenuItemViewHolder holder = (MenuItemViewHolder) viewHolder;
                ProductOne mCurrentMenu = (ProductOne) mRecyclerViewItems.get(position);
                holder.title.setText(mCurrentMenu.getTitle());
                holder.description.setText(mCurrentMenu.getDesc());
                holder.imageView.getLayoutParams().width = imageSize;
                holder.imageView.getLayoutParams().height = imageSize;
                // Only completion is handled; a null bitmap leaves the view as the loader
                // displayed it.
                imageLoader.displayImage(mCurrentMenu.getImage(), holder.imageView, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            ImageView imageView = (ImageView) view;
                            // A URI already in the list is shown without animation, so scrolling
                            // back to a row does not fade its image in again; the first fade lasts
                            // 500 ms.
                            boolean firstDisplay = !displayedImages.contains(imageUri);
                            if (firstDisplay) {
                                FadeInBitmapDisplayer.animate(imageView, 500);
                                displayedImages.add(imageUri);
                            }
                        }
                    }
                });
                break;
            case NATIVE_EXPRESS_AD_VIEW_TYPE:
                NativeExpressAdViewHolder nativeExpressHolder = (NativeExpressAdViewHolder) viewHolder;
                // Each MyAdm item owns one NativeExpressAdView, which moves from holder to holder
                // as rows are recycled.
                NativeExpressAdView adView = ((FragOne.MyAdm) mRecyclerViewItems.get(position)).getAds();
                ViewGroup adCardView = (ViewGroup) nativeExpressHolder.itemView;
                // Reset first because a recycled holder may still be hidden from an unloaded ad at
                // its previous position.
                nativeExpressHolder.rl.setVisibility(View.VISIBLE);
                // The NativeExpressAdViewHolder recycled by the RecyclerView may be a different
                // instance than the one used previously for this position. Clear the
                // NativeExpressAdViewHolder of any subviews in case it has a different
                // AdView associated with it, and make sure the AdView for this position doesn't
                // already have a parent of a different recycled NativeExpressAdViewHolder.
                if (adCardView.getChildCount() > 0) {
                    adCardView.removeAllViews();
                }
                // The ad view of the entry the holder showed before still sits in its rl.
                nativeExpressHolder.rl.removeAllViews();
                // Re-adding vh before the ad keeps it first in rl's child order.
                nativeExpressHolder.rl.addView(nativeExpressHolder.vh);
                // A View can have only one parent, and addView below throws IllegalStateException
                // if the ad is still attached to another holder's rl.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }

                // Add the Native Express ad to the native express ad view.
                nativeExpressHolder.vh.getLayoutParams().width = 0;
                // vh gets zero width and a height of a quarter of getScreenW(), 270 for 1080, on
                // every bind.
                nativeExpressHolder.vh.getLayoutParams().height = MyHelper.getScreenW() / 4;
                // The ad keeps its own wrapped size and is centred vertically inside rl.
                RelativeLayout.LayoutParams prm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                prm.addRule(RelativeLayout.CENTER_VERTICAL);
                nativeExpressHolder.rl.addView(adView, prm);
                // The card was emptied above, so rl is added back as its child to show the ad.
                adCardView.addView(nativeExpressHolder.rl);
                // An unloaded ad stays attached to rl while the row collapses through GONE; it
                // appears only when the item reports loaded and the row is bound again.
                if (!((FragOne.MyAdm) mRecyclerViewItems.get(position)).isLoaded())
                    nativeExpressHolder.rl.setVisibility(View.GONE);
                break;
            case FB_TYPE:
                FbViewHolder fbHolder = (FbViewHolder) viewHolder;
                // Reset because a recycled holder may carry GONE from an unloaded ad.
                fbHolder.fbNatLay.setVisibility(View.VISIBLE);

                fbHolder.action.getLayoutParams().width = imageSize;
                fbHolder.image.getLayoutParams().width = imageSize;
                fbHolder.image.getLayoutParams().height = imageSize;
                NativeAd fbNat = ((FragOne.MyFB) mRecyclerViewItems.get(position)).getAds();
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
                // Makes the whole fbNatLay the ad's click and impression target, which is why
                // onCreateViewHolder sets no click listener for this type.
                fbNat.registerViewForInteraction(fbHolder.fbNatLay);
                if (!((FragOne.MyFB) mRecyclerViewItems.get(position)).isLoaded())
                    fbHolder.fbNatLay.setVisibility(View.GONE);
                break;
            default:
        }
    }

    @Override
    public int getItemCount() {
        return mRecyclerViewItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each entry decides its own layout, and the value must match one of the three type
        // constants.
        return mRecyclerViewItems.get(position).getType();
    }

    /**
     * Holds the product row's views, looked up once when the holder is created and reused on every
     * bind.
     */
    public class MenuItemViewHolder extends RecyclerView.ViewHolder {
        TextView title, description;
        ImageView imageView;

        MenuItemViewHolder(View v) {
            super(v);
            title = (TextView) itemView.findViewById(R.id.title);
            description = (TextView) itemView.findViewById(R.id.description);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }

    /**
     * rl is the container the ad is placed in on each bind; vh is kept beside the ad and resized
     * on each bind.
     */
    public class NativeExpressAdViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl;
        View vh;

        NativeExpressAdViewHolder(View view) {
            super(view);
            rl = (RelativeLayout) itemView.findViewById(R.id.rl);
            vh = itemView.findViewById(R.id.vH);
        }
    }

    /**
     * Views of the Facebook ad row, found by id within this row's own layout.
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
            desc = (TextView) itemView.findViewById(R.id.description);
            action = (Button) itemView.findViewById(R.id.btnAction);
        }
    }
}
