/*
 * Shows a home screen with a search bar, whose engine is picked from a spinner, above content
 * fetched as JSON and shown as a list, a grid or both, as MyHelper's flags decide. onCreateView
 * builds the search bar and at most one top banner, and onResume starts a background AsyncTask for
 * each enabled view whose data is still null. That task's onPostExecute stores the result in
 * mProducts or productsGrid and calls setMyAdapter. In list mode, AdMob and Facebook ad rows are
 * inserted into mProducts and then loaded one after another, each load callback starting the next.
 * Searches and list taps open web viewer activities, bump the interstitial counter and call the
 * listener's showInters, so setIListener must be called before the user can search or tap a row.
 */
package kr.talrero.zyraqw.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.fenroro.webviewer.ui.WebViewerActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kr.talrero.zyraqw.R;
import kr.talrero.zyraqw.WebResActivity;
import kr.talrero.zyraqw.adapter.OneGridAdapter;
import kr.talrero.zyraqw.adapter.OneRecyclerAdapter;
import kr.talrero.zyraqw.helper.IHelper;
import kr.talrero.zyraqw.helper.MyHelper;
import kr.talrero.zyraqw.items.HomeItem;
import kr.talrero.zyraqw.items.ProductOne;
import kr.talrero.zyraqw.items.ProductOneGrid;
import kr.talrero.zyraqw.util.CheckNetworkConnection;
import kr.talrero.zyraqw.util.JSONParser;

import org.json.JSONObject;

/**
 * Fetched data lives in fields that outlive the view, so a view created anew can show it again
 * without a new request.
 */
public class FragOne extends Fragment {
    private FragmentActivity activity;
    private SearchView searchView;
    private ImageView searchViewIcon;
    private AppCompatSpinner spinner;
    /**
     * Replaced on each showAlertDialog call, so it refers to the most recent dialog.
     */
    AlertDialog alertDialog;
    private RecyclerView recyclerView;
    /**
     * Both task fields are kept so that onPause can cancel a fetch still in flight.
     */
    private RequestJsonTask task;
    private RequestJsonGridTask taskGrid;
    /**
     * Stays null until the list fetch succeeds, which is how onResume decides whether to fetch.
     * After setMyAdapter runs, it mixes content rows with MyAdm and MyFB ad rows, so positions in
     * it do not match positions in the fetched JSON.
     */
    private List<HomeItem> mProducts;
    private List<ProductOneGrid> productsGrid;
    /**
     * goToSearch and the list row tap handler call this, so it has to be set before the user can
     * search or tap.
     */
    private IHelper.IListener iListener;
    private FrameLayout bnrTopContainer;
    private AdView adViewB;
    @Nullable
    private com.facebook.ads.AdView bnrAdViewFB;
    /**
     * True from each onCreateView until the first successful top banner load. The banner callbacks
     * act only while it is true, so the banner is attached or revealed once, and failures after a
     * success change nothing.
     */
    private boolean bnrTopLoadedOnce;
    /**
     * Centres the top banner horizontally below the search view; every top-banner loader adds its
     * view with these params.
     */
    private RelativeLayout.LayoutParams bannerTopParameters;
    /**
     * Shared by showAlertDialog callers and makeToast, which shows whatever text was stored here
     * last.
     */
    private String message;
    private StartAppAd startAppAd;
    private GridView gridView;

    /**
     * The framework recreates fragments through a public no-argument constructor, so this one has
     * to stay.
     */
    public FragOne() {
    }

    public void setIListener(IHelper.IListener iListener) {
        this.iListener = iListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here and used by almost every other method, so nothing that touches it may run
        // before onCreate.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one, container, false);

        // The list and grid flags are independent and both may be on. A view whose flag is off is
        // never looked up, and its field stays null.
        if (MyHelper.getIsList()) {
            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        }
        if (MyHelper.getIsGrid()) {
            gridView = (GridView) view.findViewById(R.id.gridview);
            // The column width is a tenth of the screen width through two integer divisions; for a
            // width of 1080 that is 216 - 108 = 108.
            gridView.setColumnWidth((MyHelper.getScreenW()/5) - (MyHelper.getScreenW()/10));
        }

        // Expands the field without leaving it focused, so the keyboard does not open as soon as
        // the screen appears.
        searchView = (SearchView) view.findViewById(R.id.searchView);
        searchView.setQueryHint("Search ...");
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setFocusable(false);
        searchView.requestFocusFromTouch();

        spinner = new AppCompatSpinner(activity);
        // These names are compared as literal strings in the spinner listener and in goToSearch,
        // so renaming one means changing all three places. The first entry is selected by default,
        // which is why the icon starts as the Bing drawable.
        List<String> categories = new ArrayList<String>();
        categories.add("Bing");
        categories.add("Yahoo");
        categories.add("DuckGo");
        categories.add("Yandex");
        categories.add("Google");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);

        searchViewIcon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        // Removing and then re-adding the magnifier icon moves it to the end of the search view's
        // inner row. The spinner added below then sits right after it.
        ViewGroup linearLayoutSearchView = (ViewGroup) searchViewIcon.getParent();
        linearLayoutSearchView.removeView(searchViewIcon);
        linearLayoutSearchView.addView(searchViewIcon);
        searchViewIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ibing));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        spinner.setLayoutParams(params);

        linearLayoutSearchView.addView(spinner);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Blank submissions are ignored. Returning false leaves the SearchView's own
                // submit handling in place.
                if (!TextUtils.isEmpty(query)) {
                    goToSearch(query, spinner.getSelectedItem().toString());
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Swaps the icon to match the chosen engine, then hands focus back to the query
                // field.
                if (adapterView.getItemAtPosition(i).toString().equals("Bing")) {
                    searchViewIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ibing));
                } else if (adapterView.getItemAtPosition(i).toString().equals("Yahoo")) {
                    searchViewIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.iyahoo));
                } else if (adapterView.getItemAtPosition(i).toString().equals("DuckGo")) {
                    searchViewIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.iduck));
                } else if (adapterView.getItemAtPosition(i).toString().equals("Yandex")) {
                    searchViewIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.iyandex));
                } else if (adapterView.getItemAtPosition(i).toString().equals("Google")) {
                    searchViewIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.igoogle));
                }
                searchView.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Reset for each new view, so the banner made for this view may attach even if an earlier
        // view's banner already loaded.
        bnrTopLoadedOnce = true;
        bannerTopParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerTopParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bannerTopParameters.addRule(RelativeLayout.BELOW, R.id.searchView);

        // At most one top banner network is used, tried in the order AdMob, StartApp, Facebook.
        // bnrTopContainer is assigned only inside these branches.
        if (MyHelper.getAdm_bnr() && MyHelper.getAdmBnrPos() == MyHelper.ADM_TOP) {
            bnrTopContainer = (FrameLayout) view.findViewById(R.id.adsTop);
            loadTopAdmBanner();
        } else if (MyHelper.getStap_bnr() && MyHelper.getStapBnrPos() == MyHelper.STAP_TOP) {
            bnrTopContainer = (FrameLayout) view.findViewById(R.id.adsTop);
            // Created only in the StartApp branch, which is why onResume and onPause check it for
            // null.
            startAppAd = new StartAppAd(activity);
            loadTopStapBanner();
        } else if (MyHelper.getFb_bnr() && MyHelper.getFbBnrPos() == MyHelper.FB_TOP) {
            bnrTopContainer = (FrameLayout) view.findViewById(R.id.adsTop);
            loadTopFbBanner();
        }

        // A view made anew after the data came (the fragment's view was destroyed and the
        // fragment kept) shows it again, ad rows included; onResume asks only for missing data.
        if (mProducts != null || productsGrid != null) {
            view.findViewById(R.id.txtStatus).setVisibility(View.GONE);
        }
        // Reuses mProducts as it stands, ad rows already inserted, so no second set of ad rows is
        // added.
        if (MyHelper.getIsList() && mProducts != null) {
            recyclerView.setAdapter(setupAdapter());
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        }
        // An empty grid result keeps the card hidden, matching what RequestJsonGridTask does on
        // first load.
        if (MyHelper.getIsGrid() && productsGrid != null && productsGrid.size() > 0) {
            view.findViewById(R.id.mcard).setVisibility(View.VISIBLE);
            setMyAdapter(2);
        }

        return view;
    }

    /**
     * Builds the search URL for the chosen engine and opens it in the in-app web viewer. Reserved
     * characters are escaped and spaces turned into '+'. The interstitial counter is bumped after
     * the viewer is started.
     */
    private void goToSearch(String query, String se) {
        // Passing " " as the allowed set leaves spaces unencoded so the replace can turn them into
        // '+'; for example, "a b&c" becomes "a+b%26c".
        String s = Uri.encode(query.trim(), " ").replace(" ", "+");
        String murl = "";
        // A name matching none of the five cases leaves murl as the empty string.
        switch (se) {
            case "Bing":
                murl = "https://www.bing.com/search?q=" + s;
                break;
            case "Yahoo":
                murl = "https://search.yahoo.com/search?p=" + s;
                break;
            case "DuckGo":
                murl = "https://duckduckgo.com/?q=" + s + "&ia=web";
                break;
            case "Yandex":
                murl = "https://www.yandex.com/search/?text=" + s;
                break;
            case "Google":
                murl = "https://www.google.com/search?q=" + s;
                break;
        }
        Intent intent = new Intent(activity, WebViewerActivity.class);
        intent.putExtra("url", murl);
        startActivity(intent);
        MyHelper.setIntersCount();
        iListener.showInters();
    }

    @Override
    public void onResume() {
        // Fetches only while the data is still null, so coming back from a viewer does not fetch
        // again. A fetch cancelled in onPause leaves the field null and is sent again here.
        if (MyHelper.getIsList() && mProducts == null) {
            sendRequest(1);
        }
        if (MyHelper.getIsGrid() && productsGrid == null) {
            sendRequest(2);
        }
        if (MyHelper.getStartappOn() && startAppAd != null) {
            startAppAd.onResume();
        }
        if (adViewB != null) {
            adViewB.resume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so a cancelled fetch
        // never writes to the fragment's fields or views.
        if (task != null) {
            task.cancel(true);
        }
        if (taskGrid != null) {
            taskGrid.cancel(true);
        }
        if (adViewB != null) {
            adViewB.pause();
        }
        super.onPause();
        if (MyHelper.getStartappOn() && startAppAd != null) {
            startAppAd.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // Releases both kinds of top banner when the fragment itself goes away, not just its view.
        if (adViewB != null) {
            adViewB.destroy();
        }
        if (bnrAdViewFB != null) {
            bnrAdViewFB.destroy();
            bnrAdViewFB = null;
        }
        super.onDestroy();
    }

    // Method that handles the just built List.

    private void setMyAdapter(int mode) {

        if (mode == 1 && MyHelper.getIsList()) {
            OneRecyclerAdapter mAdapter;

            // With both ad kinds enabled, AdMob slots go in first and Facebook slots are then
            // spaced over the already grown list. Because the Facebook rows shift the AdMob rows,
            // both loaders locate their first row with firstOfType inside posted runnables rather
            // than keeping an index.
            if (MyHelper.getAdmNative() && MyHelper.getFB_nativeHome()) {
                addNativeExpressAds();
                mAdapter = setupAdapter();
                setUpAndLoadNativeExpressAds(mAdapter);
                addFbNative();
                final OneRecyclerAdapter adapter = mAdapter;
                // Posting defers the first load until the RecyclerView has been laid out with the
                // adapter set just below.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadFbNative(firstOfType(HomeItem.TYPE_FB), adapter);
                    }
                });
            } else if (MyHelper.getAdmNative()) {
                addNativeExpressAds();
                mAdapter = setupAdapter();
                setUpAndLoadNativeExpressAds(mAdapter);
            } else if (MyHelper.getFB_nativeHome()) {
                addFbNative();
                mAdapter = setupAdapter();
                final OneRecyclerAdapter adapter = mAdapter;
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadFbNative(firstOfType(HomeItem.TYPE_FB), adapter);
                    }
                });
            } else {
                mAdapter = setupAdapter();
            }

            recyclerView.setAdapter(mAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        }

        if (mode == 2 && MyHelper.getIsGrid()) {

            // Uses one column per item up to five; for example, 3 items give 3 columns and 12
            // items give 5.
            if (productsGrid.size() < 5) {
                gridView.setNumColumns(productsGrid.size());
            } else {
                gridView.setNumColumns(5);
            }

            gridView.setAdapter(new OneGridAdapter(activity, productsGrid));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(activity, WebViewerActivity.class);
                    // Grid taps open the item's URL directly and, unlike list taps, do not touch
                    // the interstitial counter.
                    intent.putExtra("url", productsGrid.get(position).getUrl());
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * The tap handler reads mProducts at the tapped position at tap time. It passes that row's
     * html and vid to WebResActivity as the URL and VID extras, then counts an interstitial.
     */
    private OneRecyclerAdapter setupAdapter() {
        return new OneRecyclerAdapter(activity, mProducts,
                new OneRecyclerAdapter.CustomItemClickListener() {

                    @Override
                    public void onItemClick(View v, int position) {
                        ProductOne product = (ProductOne) mProducts.get(position);
                        Intent intent = new Intent(activity, WebResActivity.class);
                        intent.putExtra("URL", product.getHtml());
                        intent.putExtra("VID", product.getVid());
                        startActivity(intent);
                        MyHelper.setIntersCount();
                        iListener.showInters();
                    }
                });
    }

    private void sendRequest(int mode) {
        // When the check fails, a dialog opens that cannot be cancelled, and pressing its OK ends
        // the activity.
        if (CheckNetworkConnection.isConnectionAvailable(3000)) {

            String url;

            // The mode and the matching flag must both hold; each branch saves its task in a field
            // so onPause can cancel it.
            if (mode == 1 && MyHelper.getIsList()) {
                task = new RequestJsonTask(activity);
                url = MyHelper.getHome1(activity.getPackageName());
                task.execute(new String[]{url});
            }

            if (mode == 2 && MyHelper.getIsGrid()) {
                taskGrid = new RequestJsonGridTask(activity);
                url = MyHelper.getHome2(activity.getPackageName());
                taskGrid.execute(new String[]{url});
            }

        } else {
            message = getResources().getString(R.string.no_internet_connection);
            showAlertDialog(message, true);
        }
    }

    /**
     * With finish true, pressing OK closes the activity. On Lollipop and later,
     * finishAndRemoveTask also takes the task out of the recent-apps list.
     */
    public void showAlertDialog(String message, final boolean finish) {

        alertDialog = new AlertDialog.Builder(this.activity).create();

        alertDialog.setMessage(message);
        // The dialog cannot be dismissed with back or an outside tap, so only OK closes it.
        alertDialog.setCancelable(false);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (finish) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        activity.finishAndRemoveTask();
                    } else {
                        activity.finish();
                    }
                }
            }
        });
        alertDialog.show();

    }

    /**
     * Puts an empty AdMob slot every N positions, where N is getAdmNativePerItem. The loop
     * re-reads the size as it grows and allows i == size, so a slot can be appended at the end.
     * Example with 10 items and N = 4: slots go in at 4 and 8, making size 12, then at 12 as an
     * append. An N below 2 counts as 2, since the size would grow as fast as the index and the
     * loop would never end.
     */
    private void addNativeExpressAds() {
        for (int i = 0; i <= mProducts.size(); i += Math.max(MyHelper.getAdmNativePerItem(), 2)) {
            if (i > 0) {
                // Each view starts without a size or unit ID; setUpAndLoadNativeExpressAds sets
                // both once the card's width can be measured.
                final NativeExpressAdView na = new NativeExpressAdView(activity);
                mProducts.add(i, new MyAdm(na, false));
            }
        }
    }

    // Sets up and loads the Native Express ads.
    private void setUpAndLoadNativeExpressAds(final OneRecyclerAdapter mAdapter) {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Set the ad size and ad unit ID for each Native Express ad in the items list.

                float scale = activity.getResources().getDisplayMetrics().density;
                // Example: card width 1080 px, padding 16 + 16, get10dp returning 30 and density 3
                // give adWidth 1018 px. That is 339 dp at 80 dp high.
                for (int i = 0; i < mProducts.size(); i++) {
                    if (mProducts.get(i).getType() == HomeItem.TYPE_ADM) {
                        NativeExpressAdView adView = ((MyAdm) mProducts.get(i)).getAds();
                        // Looks up adsCardView in the activity's layout, so that view must exist
                        // and be laid out by the time this runnable runs.
                        CardView cardView = (CardView) activity.findViewById(R.id.adsCardView);
                        int adWidth = cardView.getWidth()
                                - cardView.getPaddingLeft()
                                - cardView.getPaddingRight()
                                - MyHelper.get10dp();
                        AdSize adSize = new AdSize((int) (adWidth / scale), 80);
                        adView.setAdSize(adSize);
                        adView.setAdUnitId(MyHelper.getAdmNativeId());
                    }
                }

                // Load the first Native Express ad in the items list; Facebook rows put in since
                // may have moved it.
                loadNativeExpressAd(firstOfType(HomeItem.TYPE_ADM), mAdapter);
            }
        });
    }

    // Loads the Native Express ads in the items list.
    private void loadNativeExpressAd(final int index, final OneRecyclerAdapter mAdapter) {
        // An index equal to the size, which firstOfType returns when there is no AdMob row, ends
        // the chain. The insert loops never put an ad row at 0, so next = 0 serves as "no further
        // AdMob row".
        if (index < mProducts.size()) {
            int next = 0;
            for (int i = 0; i < mProducts.size(); i++) {
                if (mProducts.get(i).getType() == HomeItem.TYPE_ADM && i > index) {
                    next = i;
                    break;
                }
            }

            // Only one AdMob row loads at a time; the next starts from this row's success or
            // failure callback, walking the list in order.
            NativeExpressAdView adView = ((MyAdm) mProducts.get(index)).getAds();
            final int finalNext = next;
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Set loaded value of Native Express ad to true
                    ((MyAdm) mProducts.get(index)).setLoaded(true);
                    mAdapter.notifyItemChanged(index);
                    if (finalNext != 0) {
                        // The previous Native Express ad loaded successfully, call this method again
                        // to load the next ad in the items list.
                        loadNativeExpressAd(finalNext, mAdapter);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // The previous Native Express ad failed to load. Call this method again to load
                    // the next ad in the items list.
                    Log.e("MainActivity", "The previous Native Express ad failed to load. Attempting to"
                            + " load the next Native Express ad in the items list.");
                    if (finalNext != 0) {
                        loadNativeExpressAd(finalNext, mAdapter);
                    }
                }
            });

            // Load the Native Express ad.
            adView.loadAd(new AdRequest.Builder().build());

        }
    }

    /**
     * The index of the first row of the given type, or the list's size when there is none.
     */
    private int firstOfType(int type) {
        int i = 0;
        while (i < mProducts.size() && mProducts.get(i).getType() != type) i++;
        return i;
    }

    private void addFbNative() {
        // Uses the same spacing rule as addNativeExpressAds, with getFbNatHomeItem as the gap and
        // 2 as the smallest gap. Each slot gets a new NativeAd created with the Facebook native
        // ID.
        for (int i = 0; i <= mProducts.size(); i += Math.max(MyHelper.getFbNatHomeItem(), 2)) {
            if (i > 0) {
                final NativeAd na = new NativeAd(activity, MyHelper.getFbNativeId());
                mProducts.add(i, new MyFB(na, false));
            }
        }
    }

    // Loads the Native fb ad in the items list.
    private void loadFbNative(final int index, final OneRecyclerAdapter mAdapter) {
        // Follows the same one-at-a-time chain as loadNativeExpressAd, with next = 0 meaning no
        // further Facebook row.
        if (index < mProducts.size()) {
            int next = 0;
            for (int i = 0; i < mProducts.size(); i++) {
                if (mProducts.get(i).getType() == HomeItem.TYPE_FB && i > index) {
                    next = i;
                    break;
                }
            }

            final NativeAd fbNat = ((MyFB) mProducts.get(index)).getAds();
            final int finalNext = next;
            fbNat.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    if (finalNext != 0) {
                        // The previous Native Fb ad failed to load, call this method again to
                        // load the next ad in the items array.
                        loadFbNative(finalNext, mAdapter);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (fbNat == null || fbNat != ad) {
                        // Ignore callbacks for any other ad
                        return;
                    }
                    // Unregister last ad
                    fbNat.unregisterView();

                    // Set loaded value of native Fb ad to true
                    ((MyFB) mProducts.get(index)).setLoaded(true);
                    // The previous Native Fb ads has loaded successfully, call this method again to
                    // load the next ad in the items list.
                    mAdapter.notifyItemChanged(index);
                    if (finalNext != 0) {
                        loadFbNative(finalNext, mAdapter);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {

                }
            });

            // The value "X", in any letter case, turns off test-device registration; any other
            // value is registered before loading.
            if(!MyHelper.FB_TEST_DEVICE.equalsIgnoreCase("X")) {
                AdSettings.addTestDevice(MyHelper.FB_TEST_DEVICE);
            }
            // Load the Fb Native Ad
            fbNat.loadAd(NativeAd.MediaCacheFlag.ALL);
        }
    }

    /**
     * List row that holds an AdMob native ad. TYPE_ADM is what the slot scans look for.
     */
    public class MyAdm extends HomeItem {
        /**
         * Starts false from addNativeExpressAds, and the load callback sets it true once the ad
         * has arrived.
         */
        private NativeExpressAdView adm;
        private boolean loaded;

        public MyAdm(NativeExpressAdView na, boolean loaded) {
            adm = na;
            this.loaded = loaded;
        }

        public NativeExpressAdView getAds() {
            return adm;
        }

        public boolean isLoaded() {
            return loaded;
        }

        public void setLoaded(boolean val) {
            loaded = val;
        }

        @Override
        public int getType() {
            return TYPE_ADM;
        }
    }

    /**
     * List row that holds a Facebook native ad. TYPE_FB is what loadFbNative scans for.
     */
    public class MyFB extends HomeItem {
        private NativeAd fb;
        private boolean loaded;

        public MyFB(NativeAd na, boolean loaded) {
            fb = na;
            this.loaded = loaded;
        }

        public NativeAd getAds() {
            return fb;
        }

        public boolean isLoaded() {
            return loaded;
        }

        public void setLoaded(boolean val) {
            loaded = val;
        }

        @Override
        public int getType() {
            return TYPE_FB;
        }
    }

    /**
     * Turns the status text into a retry control. The listener is removed on the first tap so that
     * repeated taps cannot send several requests; a further failure sets it again.
     */
    private void reloadList() {

        final TextView txt = (TextView) activity.findViewById(R.id.txtStatus);
        txt.setText("Tap here to reload");
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txt.setText("Loading, Please wait...");
                txt.setOnClickListener(null);
                sendRequest(1);
            }
        });
    }

    private void reloadGrid() {

        // Acts only when the grid is the sole view; with the list also on, a grid failure offers
        // no retry, and the grid is fetched again on the next onResume because productsGrid is
        // still null.
        if(!MyHelper.getIsList() && MyHelper.getIsGrid()) {
            final TextView txt = (TextView) activity.findViewById(R.id.txtStatus);
            txt.setText("Tap here to reload");
            txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    txt.setText("Loading, Please wait...");
                    txt.setOnClickListener(null);
                    sendRequest(2);
                }
            });
        }

    }

    /**
     * doInBackground runs off the main thread and returns the parsed rows. AsyncTask then hands
     * them to onPostExecute on the main thread, where the fragment's fields and views are changed.
     */
    private class RequestJsonTask extends AsyncTask<String, Void, List<HomeItem>> {

        private final WeakReference<Activity> activityWeakRef;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible to the main thread.
         */
        Throwable error;

        public RequestJsonTask(Activity context) {
            activityWeakRef = new WeakReference<Activity>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected List<HomeItem> doInBackground(String... urls) {
            JSONObject jsonObject;
            List<HomeItem> products = null;
            try {
                // A failed download ends up as a null result and a file that isn't in the
                // expected shape sets error; either way the retry is offered.
                jsonObject = JSONParser.getJSONObject(urls[0], null);
                if (jsonObject != null) {
                    products = JSONParser.getJsonData(jsonObject);
                }
            } catch (Exception e) {
                error = e;
                e.printStackTrace();
            }

            return products;
        }

        @Override
        protected void onPostExecute(List<HomeItem> result) {
            super.onPostExecute(result);
            if (activityWeakRef == null || activityWeakRef.get().isFinishing()) {
                // Activity is finishing; nothing to update
            } else {
                // An IOException gives the time-out message, and any other error or a null result
                // gives the generic one. Both cases turn the status text into a retry.
                if (error != null && error instanceof IOException) {
                    reloadList();
                    message = getResources().getString(R.string.time_out);
                    makeToast();
                } else if (error != null || result == null) {
                    reloadList();
                    message = getResources().getString(R.string.error_occured);
                    makeToast();
                } else {
                    // Stored even when empty: the status text is hidden, no adapter is set, and
                    // onResume will not fetch again because the field is no longer null.
                    mProducts = result;
                    TextView txt = (TextView) activity.findViewById(R.id.txtStatus);
                    txt.setVisibility(View.GONE);
                    if (result != null) {
                        if (mProducts.size() > 0) {
                            setMyAdapter(1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors RequestJsonTask but parses grid items, and on success reveals the card holding the
     * grid.
     */
    private class RequestJsonGridTask extends AsyncTask<String, Void, List<ProductOneGrid>> {

        private final WeakReference<Activity> activityWeakRef;
        Throwable error;
        private Context ctx;

        public RequestJsonGridTask(Activity context) {
            activityWeakRef = new WeakReference<Activity>(context);
            ctx = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected List<ProductOneGrid> doInBackground(String... urls) {
            JSONObject jsonObject;
            List<ProductOneGrid> products = null;
            try {
                jsonObject = JSONParser.getJSONObject(urls[0], null);
                if (jsonObject != null) {
                    products = JSONParser.getJsonGridData(jsonObject);
                }
            } catch (Exception e) {
                error = e;
                e.printStackTrace();
            }

            return products;
        }

        @Override
        protected void onPostExecute(List<ProductOneGrid> result) {
            super.onPostExecute(result);
            if (activityWeakRef == null || activityWeakRef.get().isFinishing()) {
                // Activity is finishing; nothing to update
            } else {
                // Same split as the list task: an IOException means the time-out message, and
                // anything else that failed means the generic error.
                if (error != null && error instanceof IOException) {
                    reloadGrid();
                    message = getResources().getString(R.string.time_out);
                    makeToast();
                } else if (error != null || result == null) {
                    reloadGrid();
                    message = getResources().getString(R.string.error_occured);
                    makeToast();
                } else {
                    // As with the list, an empty result is stored, hides the status text and
                    // leaves the card hidden.
                    productsGrid = result;
                    TextView txt = (TextView) activity.findViewById(R.id.txtStatus);
                    txt.setVisibility(View.GONE);
                    if (result != null) {
                        if (productsGrid.size() > 0) {
                            CardView c = (CardView) activity.findViewById(R.id.mcard);
                            c.setVisibility(View.VISIBLE);
                            setMyAdapter(2);
                        }
                    }

                }
            }
        }
    }

    private void loadTopAdmBanner() {
        // A view made anew replaces the banner of the old one, which is released first.
        if (adViewB != null) {
            adViewB.destroy();
        }
        adViewB = new AdView(activity);
        adViewB.setAdUnitId(MyHelper.getAdmBannerId());
        // SMART_BANNER sizes the ad to the screen width.
        adViewB.setAdSize(AdSize.SMART_BANNER);
        adViewB.loadAd(new AdRequest.Builder().build());
        adViewB.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // On the first success the banner joins the container, and AdMob interstitial
                // loading is started if either interstitial flag is on. A failure before any
                // success starts it too, so interstitial loading follows the banner's first
                // outcome.
                if (bnrTopLoadedOnce) {
                    bnrTopLoadedOnce = false;
                    bnrTopContainer.addView(adViewB, bannerTopParameters);
                    if(MyHelper.getAdm_int() || MyHelper.getAdm_out()) {
                        IHelper.loadAdm();
                    }
                }
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (bnrTopLoadedOnce && (MyHelper.getAdm_int() || MyHelper.getAdm_out())) {
                    IHelper.loadAdm();
                }
            }
        });
    }

    /**
     * The banner is added at once, and the callbacks only toggle the container's visibility; a
     * failure hides it only if nothing has loaded yet.
     */
    private void loadTopStapBanner() {
        Banner startAppBanner = new Banner(activity); // Declaring the Banner
        bnrTopContainer.addView(startAppBanner, bannerTopParameters);
        startAppBanner.setBannerListener(new BannerListener() {
            @Override
            public void onReceiveAd(View view) {
                if (bnrTopLoadedOnce) {
                    bnrTopLoadedOnce = false;
                    bnrTopContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailedToReceiveAd(View view) {
                if (bnrTopLoadedOnce) {
                    bnrTopContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClick(View view) {

            }
        });
    }

    private void loadTopFbBanner() {
        // Instantiate an AdView view
        if (bnrAdViewFB != null) {
            bnrAdViewFB.destroy();
            bnrAdViewFB = null;
        }

        // Tablets get the 90-pixel-high Facebook banner and other devices the 50-pixel-high one,
        // as chosen by the is_tablet resource.
        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);

        bnrAdViewFB = new com.facebook.ads.AdView(activity, MyHelper.getFbBannerId(),
                isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        // Added before loading; onError hides the container only while no banner has loaded, and
        // onAdLoaded shows it on the first success.
        bnrTopContainer.addView(bnrAdViewFB, bannerTopParameters);
        bnrAdViewFB.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // As with AdMob, both the first success and a failure before it start Facebook
                // interstitial loading when either Facebook interstitial flag is on.
                if (bnrTopLoadedOnce) {
                    bnrTopContainer.setVisibility(View.GONE);
                    if(MyHelper.getFb_int() || MyHelper.getFb_out()) {
                        IHelper.loadFB();
                    }
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (bnrTopLoadedOnce) {
                    bnrTopLoadedOnce = false;
                    bnrTopContainer.setVisibility(View.VISIBLE);
                    if(MyHelper.getFb_int() || MyHelper.getFb_out()) {
                        IHelper.loadFB();
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }
        });

        // Same "X" rule as in loadFbNative.
        if(!MyHelper.FB_TEST_DEVICE.equalsIgnoreCase("X")) {
            AdSettings.addTestDevice(MyHelper.FB_TEST_DEVICE);
        }

        bnrAdViewFB.loadAd();
    }

    /**
     * Shows the message field as it stands, so callers assign it first.
     */
    private void makeToast() {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
