/*
 * Feeds an outer list whose rows are Snap sections, each a title over a nested RecyclerView of app
 * items, and picks each nested list's direction and snap helper from the section's gravity.
 * Sections are appended with addSnap before binding, and onCreateViewHolder stores the parent's
 * context in ctx, which the ad slot builders, click handlers and openPlay all use later. When a
 * row is bound, two adapter-wide counters walk MyHelper's StartApp and Facebook row schedules. A
 * matching row gets ad slots inserted into its own app list, and those slots then load one after
 * another, each success redrawing its slot in the inner TwoAdapter. Tapping an app opens its Play
 * Store page, and tapping a StartApp slot forwards the click to the ad.
 */
package kr.talrero.zyraqw.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;

import kr.talrero.zyraqw.R;
import kr.talrero.zyraqw.helper.GravitySnapHelper;
import kr.talrero.zyraqw.helper.MyHelper;
import kr.talrero.zyraqw.items.MoreItem;
import kr.talrero.zyraqw.items.ProductTwo;
import kr.talrero.zyraqw.items.Snap;

public class TwoSnapAdapter extends RecyclerView.Adapter<TwoSnapAdapter.ViewHolder>
        implements GravitySnapHelper.SnapListener {

    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    private Context ctx;
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
    };

    /**
     * One entry per outer row; getItemCount and both bind-time lookups index it by adapter
     * position.
     */
    private ArrayList<Snap> mSnaps = new ArrayList<Snap>();

    /**
     * Appends a section at the end without calling any notify method, so the adapter only learns
     * of it through a later notify or a fresh setAdapter.
     */
    public void addSnap(Snap snap) {
        mSnaps.add(snap);
    }

    /**
     * VERTICAL only for vertical gravities, HORIZONTAL otherwise; both types inflate the same
     * layout.
     */
    @Override
    public int getItemViewType(int position) {
        Snap snap = mSnaps.get(position);
        int val = VERTICAL;

        switch (snap.getGravity()) {
            case Gravity.CENTER_HORIZONTAL:
            case GravityCompat.START:
            case GravityCompat.END:
                val = HORIZONTAL;
                break;

            case Gravity.CENTER_VERTICAL:
            case Gravity.TOP:
            case Gravity.BOTTOM:
                break;

            case Gravity.CENTER:
                val = HORIZONTAL;
                break;

            default:
                val = HORIZONTAL;
                break;
        }

        return val;
    }

    @Override
    public TwoSnapAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.two_adapter_snap, parent, false);
        // ctx stays null until the first view holder is made; setupAdapter, the ad slot builders
        // and openPlay all read it during or after binding, which RecyclerView only does after
        // creation.
        ctx = parent.getContext();

        return new TwoSnapAdapter.ViewHolder(view);
    }

    /**
     * Positions in the two ad schedules, shared by every bind for the adapter's whole life and
     * never reset; a row rebound later keeps the slots already inserted into its Snap but is not
     * given more.
     */
    private int stapPos = 0;
    private int fbPos = 0;

    @Override
    public void onBindViewHolder(ViewHolder holder, int item) {
        final Snap snap = mSnaps.get(item);
        holder.snapTextView.setText(snap.getText());
        TwoAdapter mAdapter;

        // Gravity sets the nested list's direction and snap helper; only the START and END rows
        // pass this adapter as SnapListener, so only their snaps reach onSnap.
        if (snap.getGravity() == GravityCompat.START || snap.getGravity() == GravityCompat.END) {
            holder.recyclerView.setLayoutManager(new LinearLayoutManager(holder.recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            // attachToRecyclerView throws an IllegalStateException if the list already has an
            // OnFlingListener, and a recycled holder still carries the helper from its last bind,
            // so the listener is cleared first in every branch.
            holder.recyclerView.setOnFlingListener(null);
            new GravitySnapHelper(snap.getGravity(), false, this).attachToRecyclerView(holder.recyclerView);
        } else if (snap.getGravity() == Gravity.CENTER_HORIZONTAL) {
            // Inside this branch the gravity is already CENTER_HORIZONTAL, so the condition always
            // gives a horizontal list.
            holder.recyclerView.setLayoutManager(new LinearLayoutManager(holder.recyclerView.getContext(),
                    snap.getGravity() == Gravity.CENTER_HORIZONTAL ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL, false));

            holder.recyclerView.setOnFlingListener(null);
            new LinearSnapHelper().attachToRecyclerView(holder.recyclerView);
        } else if (snap.getGravity() == Gravity.CENTER) {
            holder.recyclerView.setLayoutManager(new LinearLayoutManager(holder.recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            holder.recyclerView.setOnFlingListener(null);
            // PagerSnapHelper settles each fling on a single item, so the row pages through its
            // apps one by one.
            new PagerSnapHelper().attachToRecyclerView(holder.recyclerView);
        } else {
            // TOP, BOTTOM, CENTER_VERTICAL and every other gravity land here as a vertical list,
            // with a GravitySnapHelper that reports no snaps.
            holder.recyclerView.setLayoutManager(new LinearLayoutManager(holder.recyclerView.getContext()));
            holder.recyclerView.setOnFlingListener(null);
            new GravitySnapHelper(snap.getGravity()).attachToRecyclerView(holder.recyclerView);
        }
        // Stap
        int[] stapRows = MyHelper.getStapNatPos();
        int stapRow = 0;
        // A first entry of zero or less switches the whole schedule off, and once stapPos reaches
        // the end of the array stapRow stays 0, so no further row matches.
        if (stapRows.length > 0 && stapPos < stapRows.length && stapRows[0] > 0) {
            stapRow = stapRows[stapPos];
        }

        // FB NAT
        int[] fbRows = MyHelper.getFbNatMorePos();
        int fbRow = 0;
        if (fbRows.length > 0 && fbPos < fbRows.length && fbRows[0] > 0) {
            fbRow = fbRows[fbPos];
        }

        // The two ad schedules are 1-based row numbers, so row n is the item at index n - 1;
        // stapPos and fbPos step to the next entry only when one is used, so each scheduled row
        // receives ads once, in schedule order. Example: a schedule of {2, 5} puts ads in the rows
        // at index 1 and then 4.
        if (MyHelper.getStap_native() && stapRow > 0 && (stapRow - 1) == item) {
            stapPos++;
            // A row that both schedules name gets StartApp's ads; the Facebook one moves on too.
            if (fbRow > 0 && (fbRow - 1) == item) fbPos++;
            // addStapNative changes the section's own app list and returns the same object, so the
            // inserted slots stay in mSnaps and show again when the row is rebound.
            final Snap snapX = addStapNative(snap);
            mAdapter = setupAdapter(snapX);
            final TwoAdapter adapter = mAdapter;
            // Loading is posted so it runs after setAdapter below, letting the load callbacks
            // notify an inner adapter that is already attached; it starts at index 0 because the
            // insert loop always puts a slot there.
            holder.recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    loadStapNative(0, snapX, adapter);
                }
            });
        } else if (MyHelper.getFB_nativeMore() && fbRow > 0 && (fbRow - 1) == item) {
            fbPos++;
            final Snap snapX = addFbNative(snap);
            mAdapter = setupAdapter(snapX);
            final TwoAdapter adapter = mAdapter;
            holder.recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    loadFbNative(0, snapX, adapter);
                }
            });
        } else mAdapter = setupAdapter(snap);

        holder.recyclerView.setAdapter(mAdapter);
    }

    /**
     * Builds the inner adapter over the section's list, ad slots included, so click positions
     * index the same list the inner adapter shows. The first listener casts the item to ProductTwo
     * and the second to MyStap, so each may only be called for its own item type.
     */
    private TwoAdapter setupAdapter(final Snap snp) {
        return new TwoAdapter(ctx,
                snp.getApps(),
                new TwoAdapter.CustomItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        ProductTwo prod = (ProductTwo) snp.getApps().get(position);
                        openPlay(prod.getPack());
                    }
                },
                new TwoAdapter.CustomStapNativeListener() {
                    @Override
                    public void onStapItemClick(View v, int position) {
                        final StartAppNativeAd stapNat = ((MyStap) snp.getApps().get(position)).getAds();
                        ArrayList<NativeAdDetails> nativeAdsList = stapNat.getNativeAds();

                        // The click is forwarded only once the StartApp ad has received at least
                        // one ad; before that a tap does nothing.
                        if (nativeAdsList.size() > 0) {
                            NativeAdDetails mStap = nativeAdsList.get(0);
                            mStap.sendClick(ctx);
                        }
                    }
                });
    }

    // STAPNATIVE
    private Snap addStapNative(Snap snp) {
        // Ad slots are inserted every getStapNatItem() positions starting at 0, and the bound is
        // reread after each insert, so the slot at the old end is also filled. Example: with 3
        // apps and a step of 3, slots land at 0 and 3, giving 5 items. A step below 2 counts as
        // 2, since the bound would grow as fast as the index and the loop would never end.
        for (int i = 0; i <= snp.getApps().size(); i += Math.max(MyHelper.getStapNatItem(), 2)) {
            snp.getApps().add(i, new MyStap(new StartAppNativeAd(ctx), false));
        }

        return snp;
    }

    /**
     * Asks for a single ad per slot and lets the library download its images itself.
     */
    private NativeAdPreferences getStapNatPref() {
        return new NativeAdPreferences()
                .setAdsNumber(1)
                .setAutoBitmapDownload(true)
                .setPrimaryImageSize(2);
    }

    /**
     * Loads one ad slot, then chains to the next TYPE_STAP slot whether the load succeeded or
     * failed, so at most one request is in flight per row. A next of 0 means no later slot exists;
     * index 0 cannot be a successor because only i > index counts.
     */
    private void loadStapNative(final int index, final Snap snp, final TwoAdapter mAdapter) {
        // An index past the end of the list ends the chain without a request.
        if (index < snp.getApps().size()) {
            int next = 0;
            // Finds the first TYPE_STAP slot after index. Example: with slots at 0 and 3 in a
            // five-item list, a call for 0 yields 3, and a call for 3 finds none and leaves next
            // at 0.
            for (int i = 0; i < snp.getApps().size(); i++) {
                if (snp.getApps().get(i).getType() == MoreItem.TYPE_STAP && i > index) {
                    next = i;
                    break;
                }
            }

            final StartAppNativeAd stapNat = ((MyStap) snp.getApps().get(index)).getAds();
            final int finalNext = next;
            stapNat.loadAd(getStapNatPref(), new AdEventListener() {
                @Override
                public void onReceiveAd(Ad arg0) {
                    ArrayList<NativeAdDetails> nativeAdsList = stapNat.getNativeAds();

                    // If any ads was received
                    if (nativeAdsList.size() > 0) {
                        NativeAdDetails mStap = nativeAdsList.get(0);
                        // The impression is reported as soon as the ad arrives, and the slot is
                        // marked loaded before notifyItemChanged asks the inner adapter to redraw
                        // that position.
                        mStap.sendImpression(ctx);
                        ((MyStap) snp.getApps().get(index)).setLoaded(true);

                        mAdapter.notifyItemChanged(index);
                    }

                    if (finalNext != 0) {
                        loadStapNative(finalNext, snp, mAdapter);
                    }
                }

                @Override
                public void onFailedToReceiveAd(Ad arg0) {
                    if (finalNext != 0) {
                        loadStapNative(finalNext, snp, mAdapter);
                    }
                }
            });
        }
    }

    /**
     * List item for one StartApp ad slot; loaded starts false and is set only after an ad arrives,
     * and TYPE_STAP is what loadStapNative's search for the next slot matches.
     */
    public class MyStap extends MoreItem {
        private StartAppNativeAd stap;
        private boolean loaded;

        public MyStap(StartAppNativeAd stap, boolean loaded) {
            this.stap = stap;
            this.loaded = loaded;
        }

        public StartAppNativeAd getAds() {
            return this.stap;
        }

        public boolean isLoaded() {
            return this.loaded;
        }

        public void setLoaded(boolean val) {
            this.loaded = val;
        }

        @Override
        public int getType() {
            return TYPE_STAP;
        }
    }

    // FAN Native
    private Snap addFbNative(Snap snp) {
        // Same spacing rule as the StartApp slots, driven by getFbNatMoreItem().
        for (int i = 0; i <= snp.getApps().size(); i += Math.max(MyHelper.getFbNatMoreItem(), 2)) {
            // Each slot gets its own NativeAd for the placement id from MyHelper, so every slot
            // loads and is tracked separately.
            snp.getApps().add(i, new MyFBMore(new NativeAd(ctx, MyHelper.getFbNativeId()), false));
        }

        return snp;
    }

    /**
     * Loads one FAN ad slot and, like loadStapNative, moves on to the next TYPE_FB slot after an
     * error or a load.
     */
    private void loadFbNative(final int index, final Snap snp, final TwoAdapter mAdapter) {
        if (index < snp.getApps().size()) {
            int next = 0;
            for (int i = 0; i < snp.getApps().size(); i++) {
                if (snp.getApps().get(i).getType() == MoreItem.TYPE_FB && i > index) {
                    next = i;
                    break;
                }
            }

            final NativeAd fbNat = ((MyFBMore) snp.getApps().get(index)).getAds();
            final int finalNext = next;
            // The listener is set before loadAd below, so no callback for this request can be
            // missed.
            fbNat.setAdListener(new AdListener() {
                @Override
                public void onError(com.facebook.ads.Ad ad, AdError adError) {
                    if (finalNext != 0) {
                        loadFbNative(finalNext, snp, mAdapter);
                    }
                }

                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {
                    // Ignores callbacks for any other ad object, so only this slot is marked
                    // loaded and the chain is not advanced from a stray call.
                    if (fbNat == null || fbNat != ad) {
                        return;
                    }

                    // Releases any views earlier registered to this ad before the slot is redrawn.
                    fbNat.unregisterView();

                    ((MyFBMore) snp.getApps().get(index)).setLoaded(true);
                    mAdapter.notifyItemChanged(index);

                    if (finalNext != 0) {
                        loadFbNative(finalNext, snp, mAdapter);
                    }
                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad ad) {
                }
            });

            // Any FB_TEST_DEVICE other than "X", in any letter case, is registered as a Facebook
            // test device before the request.
            if (!MyHelper.FB_TEST_DEVICE.equalsIgnoreCase("X")) {
                AdSettings.addTestDevice(MyHelper.FB_TEST_DEVICE);
            }
            // MediaCacheFlag.ALL has the SDK cache the ad's media before onAdLoaded fires.
            fbNat.loadAd(NativeAd.MediaCacheFlag.ALL);
        }
    }

    /**
     * Facebook counterpart of MyStap: holds one NativeAd and its loaded flag, and TYPE_FB is what
     * loadFbNative's next-slot search matches.
     */
    public class MyFBMore extends MoreItem {
        private NativeAd fb;
        private boolean loaded;

        public MyFBMore(NativeAd fb, boolean loaded) {
            this.fb = fb;
            this.loaded = loaded;
        }

        public NativeAd getAds() {
            return this.fb;
        }

        public boolean isLoaded() {
            return this.loaded;
        }

        public void setLoaded(boolean val) {
            this.loaded = val;
        }

        @Override
        public int getType() {
            return TYPE_FB;
        }
    }

    @Override
    public int getItemCount() {
        return mSnaps.size();
    }

    @Override
    public void onSnap(int position) {
        // Only logs; GravitySnapHelper calls it for the START and END rows, the only ones given
        // this adapter as listener.
        Log.d("Snapped: ", position + "");
    }

    /**
     * Tries the market scheme first, which opens the Play Store app; if startActivity throws, as
     * when no app handles the intent, the same intent is retried with the web page, and a second
     * failure is swallowed so the tap does nothing.
     */
    private void openPlay(String pack) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + pack));
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            // No Play Store app: fall back to the web page
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pack));
            try {
                ctx.startActivity(intent);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Looks up the title and nested list once per holder, so binding only reuses the cached views.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView snapTextView;
        public RecyclerView recyclerView;

        public ViewHolder(View itemView) {
            super(itemView);

            snapTextView = (TextView) itemView.findViewById(R.id.snapTextView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
        }
    }
}
