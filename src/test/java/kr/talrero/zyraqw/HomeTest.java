/*
 * Drives the HOME tab inside a full MainActivity. Each test serves and applies the config,
 * sometimes overrides single config items or the static testFill flags, then opens the main screen
 * with openMain. From there tests read the list adapter's row types, bind rows by hand through
 * bind to check ad rows, click rows and grid cells and read the resulting intent with startedUrl,
 * or replace a served file to reach the error and reload path. Interstitial and banner state is
 * set through static IHelper and MyHelper calls, so tests set it before the activity is built.
 */
package kr.talrero.zyraqw;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenroro.webviewer.ui.WebViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import kr.talrero.zyraqw.fragment.FragOne;
import kr.talrero.zyraqw.helper.IHelper;
import kr.talrero.zyraqw.helper.MyHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The HOME tab (FragOne) as MainActivity hosts it, fed by the stand-in server's data. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends TestSupport {

    /**
     * Right after setup the adapters can still be missing, so this waits until both the list and
     * the grid have one before returning.
     */
    private MainActivity openMain() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.recyclerview)).getAdapter() != null
                && ((GridView) main.findViewById(R.id.gridview)).getAdapter() != null);
        return main;
    }

    /**
     * Takes the next started intent, which removes it from the shadow's queue, checks its target
     * class and returns the named string extra. A test needs one call per click it expects.
     */
    private static String startedUrl(MainActivity main, Class<?> activity, String extra) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra(extra);
    }

    @Test
    public void searchOpensTheChosenEngineAndCountsTowardTheInterstitial() throws Exception {
        serveAndApplyConfig();
        // Threshold range 2-2 with random choice off, so AdMob's interstitial is due on the second
        // counted action.
        applyItems("random_inters_value", "2-2", "inters_set_random", false);
        com.google.android.gms.ads.AdRequest.testFill = true;
        IHelper.loadAdm();
        MainActivity main = openMain();
        assertTrue(IHelper.isLoadedAdm());
        SearchView search = (SearchView) main.findViewById(R.id.searchView);
        ImageView icon = (ImageView) search.findViewById(R.id.search_mag_icon);
        // The engine spinner is taken as the last child of the view group that holds the search
        // icon.
        AppCompatSpinner spinner = (AppCompatSpinner) ((ViewGroup) icon.getParent())
                .getChildAt(((ViewGroup) icon.getParent()).getChildCount() - 1);

        // Submitting an empty query must start nothing.
        search.setQuery("", true);
        assertNull(shadowOf(main).getNextStartedActivity());

        String[] urls = {"https://www.bing.com/search?q=", "https://search.yahoo.com/search?p=",
                "https://duckduckgo.com/?q=", "https://www.yandex.com/search/?text=", "https://www.google.com/search?q="};
        int[] icons = {R.drawable.ibing, R.drawable.iyahoo, R.drawable.iduck, R.drawable.iyandex, R.drawable.igoogle};
        // For each engine index the selection must switch the search icon to that engine's
        // drawable; idling first lets the selection listener run. The query " cats and dogs " must
        // be trimmed and have its inner spaces turned into '+', giving the engine's prefix
        // followed by "cats+and+dogs".
        for (int i = 0; i < urls.length; i++) {
            spinner.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            search.setQuery(" cats and dogs ", true);
            assertTrue(startedUrl(main, WebViewerActivity.class, "url").startsWith(urls[i] + "cats+and+dogs"));
            // The second search of the threshold of two shows the loaded interstitial.
            if (i == 0) assertFalse(IHelper.isLoadedAdm());
        }
    }

    @Test
    public void homeListShowsServedRowsWithHiddenAdRowsAndOpensContent() throws Exception {
        serveAndApplyConfig();
        MainActivity main = openMain();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerview);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Six rows, AdMob slots every 3 (at 3 and 6), then Facebook slots every 4 (at 4 and 8).
        int[] types = {0, 0, 0, 1, 2, 0, 0, 1, 2, 0};
        // Ten rows: six content rows, two AdMob slots and two Facebook slots. In the types array,
        // 0 is a content row, 1 an AdMob slot and 2 a Facebook slot.
        assertEquals(types.length, adapter.getItemCount());
        for (int i = 0; i < types.length; i++) assertEquals(types[i], adapter.getItemViewType(i));
        // No testFill is set, so no ad loads and both kinds of ad container must stay hidden when
        // bound.
        assertEquals(View.GONE, bind(list, 3).itemView.findViewById(R.id.rl).getVisibility());
        assertEquals(View.GONE, bind(list, 4).itemView.findViewById(R.id.fbNatLay).getVisibility());

        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Getting started", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("How the app works", ((TextView) row.findViewById(R.id.description)).getText().toString());
        // The row image is fetched separately, so this waits until the drawable reports the
        // 64-pixel width the test expects from the served image.
        waitFor(() -> ((ImageView) row.findViewById(R.id.imageView)).getDrawable().getIntrinsicWidth() == 64);
        // Clicking the first row must open the content screen. Reading "VID" with a default of
        // true means a missing extra would fail the false check.
        row.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebResActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(BASE + "page1.html", intent.getStringExtra("URL"));
        assertFalse(intent.getBooleanExtra("VID", true));
    }

    @Test
    public void nativeAdRowsShowOnceTheirAdsLoad() throws Exception {
        serveAndApplyConfig();
        com.google.android.gms.ads.AdRequest.testFill = true;
        com.facebook.ads.AdSettings.testFill = true;
        final RecyclerView list = (RecyclerView) openMain().findViewById(R.id.recyclerview);
        // With both networks filled, the wait ends when the second AdMob slot (7) and second
        // Facebook slot (8) are shown. The first slots, 3 and 4, are then checked as well.
        waitFor(() -> bind(list, 7).itemView.findViewById(R.id.rl).getVisibility() == View.VISIBLE
                && bind(list, 8).itemView.findViewById(R.id.fbNatLay).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, bind(list, 3).itemView.findViewById(R.id.rl).getVisibility());
        View fb = bind(list, 4).itemView;
        assertEquals(View.VISIBLE, fb.findViewById(R.id.fbNatLay).getVisibility());
        assertEquals("Install", ((TextView) fb.findViewById(R.id.btnAction)).getText().toString());

        // A holder bound again to another ad row shows that row's ad alone.
        RecyclerView.ViewHolder holder = bind(list, 3);
        // The holder made for row 3 is rebound to row 7. Counting NativeExpressAdView children of
        // rl checks that the earlier ad view was not left beside the new one: exactly one must
        // remain.
        list.getAdapter().bindViewHolder(holder, 7);
        ViewGroup rl = (ViewGroup) holder.itemView.findViewById(R.id.rl);
        int ads = 0;
        for (int i = 0; i < rl.getChildCount(); i++) {
            if (rl.getChildAt(i) instanceof com.google.android.gms.ads.NativeExpressAdView) ads++;
        }
        assertEquals(1, ads);
    }

    @Test
    public void adRowsAtAnySpacingLoadInTheirOwnSlots() throws Exception {
        serveAndApplyConfig();
        com.google.android.gms.ads.AdRequest.testFill = true;
        com.facebook.ads.AdSettings.testFill = true;
        // Facebook rows put in after the AdMob one move it: {0, 0, 0, F, 0, A, F, 0, 0, F}.
        applyItems("fb_native_home_per_item", 3, "admob_native_per_item", 4);
        final RecyclerView list = (RecyclerView) openMain().findViewById(R.id.recyclerview);
        // In that layout the AdMob slot is at index 5 and the last Facebook slot at index 9, the
        // two positions waited on below.
        assertEquals(1, list.getAdapter().getItemViewType(5));
        waitFor(() -> bind(list, 5).itemView.findViewById(R.id.rl).getVisibility() == View.VISIBLE
                && bind(list, 9).itemView.findViewById(R.id.fbNatLay).getVisibility() == View.VISIBLE);

        // A spacing of 1 counts as 2: {0, 0, F, A, F, 0, ...}.
        applyItems("fb_native_home_per_item", 1, "admob_native_per_item", 1);
        final RecyclerView dense = (RecyclerView) openMain().findViewById(R.id.recyclerview);
        // At that spacing the adapter must report 21 rows for the same six content rows.
        assertEquals(21, dense.getAdapter().getItemCount());
        waitFor(() -> bind(dense, 3).itemView.findViewById(R.id.rl).getVisibility() == View.VISIBLE
                && bind(dense, 2).itemView.findViewById(R.id.fbNatLay).getVisibility() == View.VISIBLE);
    }

    /**
     * Creates a fresh holder for the row's view type and binds it through the adapter directly, so
     * rows that are not laid out on screen can be checked without scrolling. Each call makes a new
     * holder.
     */
    private static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void gridShowsOneColumnPerItemAndOpensItsAddress() throws Exception {
        serveAndApplyConfig();
        MainActivity main = openMain();
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        // The grid's card must be visible once the grid data has loaded.
        assertEquals(View.VISIBLE, main.findViewById(R.id.mcard).getVisibility());
        // One column per served grid item; four items give four columns.
        assertEquals(4, grid.getNumColumns());
        assertEquals("Forum", ((TextView) grid.getChildAt(1).findViewById(R.id.gridTitle)).getText().toString());
        // Clicking the second cell, "Forum", must open the in-app browser at page2.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(BASE + "page2.html", startedUrl(main, WebViewerActivity.class, "url"));
    }

    @Test
    public void aBadHomeFileOffersTapToReload() throws Exception {
        serveAndApplyConfig();
        // The one-element array can be flipped to false before the reload. While it is true, the
        // home file comes back with an empty items list, which the screen must treat as bad.
        final boolean[] bad = {true};
        serveReplacing("/home.json", "{\"items\":[]}", bad);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView status = (TextView) main.findViewById(R.id.txtStatus);
        // A bad home file must give both the reload prompt in the status text and an "Error
        // Occurred" toast.
        waitFor(() -> status.getText().toString().equals("Tap here to reload"));
        assertEquals("Error Occurred", ShadowToast.getTextOfLatestToast());

        bad[0] = false;
        // Tapping the status retries the load; with the normal file back, the list gets its
        // adapter and the status hides.
        status.performClick();
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.recyclerview)).getAdapter() != null);
        assertEquals(View.GONE, status.getVisibility());
    }

    @Test
    public void aHomeOrGridFileThatIsNotJsonIsReported() throws Exception {
        serveAndApplyConfig();
        // A home file that does not parse as JSON must lead to the same reload prompt.
        serveReplacing("/home.json", "not json", new boolean[]{true});
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView status = (TextView) main.findViewById(R.id.txtStatus);
        waitFor(() -> status.getText().toString().equals("Tap here to reload"));

        serveReplacing("/grid.json", "not json", new boolean[]{true});
        // Clearing toasts first means the wait below can only pass on a toast raised by the newly
        // built activity, whose grid file is now unparsable too.
        ShadowToast.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> "Error Occurred".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aViewMadeAgainShowsTheLoadedListAndGrid() throws Exception {
        serveAndApplyConfig();
        MainActivity main = openMain();
        int rows = ((RecyclerView) main.findViewById(R.id.recyclerview)).getAdapter().getItemCount();
        FragOne home = (FragOne) main.getSupportFragmentManager().getFragments().get(0);
        // commitNow runs each transaction at once. Detaching and attaching rebuilds the fragment's
        // view, which must show the same row count, all four grid items and no status text
        // straight away, without waiting.
        main.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        assertEquals(rows, ((RecyclerView) main.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertEquals(4, ((GridView) main.findViewById(R.id.gridview)).getAdapter().getCount());
        assertEquals(View.GONE, main.findViewById(R.id.txtStatus).getVisibility());
    }

    @Test
    public void topFacebookBannerHidesOnFailureAndShowsOnLoad() throws Exception {
        serveAndApplyConfig();
        // Only the Facebook banner is enabled, placed at the top; with no testFill its load fails
        // and the top container must hide.
        applyItems("fb_bnr_pos", "top");
        MyHelper.setAdm_bnr(false);
        MyHelper.setStap_bnr(false);
        MyHelper.setFb_bnr(true);
        final FrameLayout failed = (FrameLayout) openMain().findViewById(R.id.adsTop);
        waitFor(() -> failed.getVisibility() == View.GONE);

        // A second activity with Facebook testFill must show the top container holding a Facebook
        // AdView as its first child.
        com.facebook.ads.AdSettings.testFill = true;
        final FrameLayout loaded = (FrameLayout) openMain().findViewById(R.id.adsTop);
        waitFor(() -> IHelper.isLoadedFB());
        assertEquals(View.VISIBLE, loaded.getVisibility());
        assertTrue(loaded.getChildAt(0) instanceof com.facebook.ads.AdView);
    }

    @Test
    public void topAdmobBannerIsAddedOnItsFirstLoad() throws Exception {
        serveAndApplyConfig();
        // The AdMob banner goes at the top; waiting for exactly one child checks that it is added
        // once on its first load.
        applyItems("adm_bnr_pos", "top");
        MyHelper.setAdm_bnr(true);
        com.google.android.gms.ads.AdRequest.testFill = true;
        final FrameLayout top = (FrameLayout) openMain().findViewById(R.id.adsTop);
        waitFor(() -> top.getChildCount() == 1);
        assertTrue(top.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
    }
}
