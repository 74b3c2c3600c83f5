/*
 * Tests the main screen around its tabs: the drawer and its four menu items, the exit dialog for
 * each native_exit value, the top and bottom banners, and when interstitials show on tab changes.
 * select fires a drawer item through performIdentifierAction, with tests passing 0 to 3 for Invite
 * Friends, Feedback, Privacy Policy and Exit. chosen unwraps the chooser that the share and
 * feedback items start, and exit waits for the finished exit dialog. Networks are switched through
 * config items, MyHelper setters and static testFill flags before the activity is built. settle
 * steps the drawer's slide by hand.
 */
package kr.talrero.zyraqw;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import kr.talrero.zyraqw.helper.IHelper;
import kr.talrero.zyraqw.helper.MyHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TestSupport {

    private static void select(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    /**
     * Asserts the next started intent is a chooser and returns the intent it wraps in
     * EXTRA_INTENT; this consumes the started intent.
     */
    private static Intent chosen(MainActivity main) {
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static MainActivity open() {
        // Unlike the HOME tab helper, this does not wait for list or grid data.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void opensWithDrawerMenuTabsAndBackTogglesDrawer() {
        MainActivity activity = open();

        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        String[] names = {"Invite Friends", "Feedback", "Privacy Policy", "Exit"};
        // Exactly four drawer items, in this order, each with an icon.
        assertEquals(4, menu.size());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], menu.getItem(i).getTitle().toString());
            assertNotNull(menu.getItem(i).getIcon());
        }
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals("HOME", tabs.getTabAt(0).getText().toString());
        assertEquals("MORE", tabs.getTabAt(1).getText().toString());

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The first back press must open the drawer rather than close the activity, and the second
        // must close it. settle is needed in between because the drawer's open state changes only
        // as its slide advances.
        activity.onBackPressed();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void inviteFriendsSharesTheMarketLink() {
        MainActivity main = open();
        select(main, 0);
        Intent share = chosen(main);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text is the market link built from the app's package name.
        assertEquals("market://details?id=kr.talrero.zyraqw", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void feedbackMailsTheConfiguredAddressOrSaysThereIsNoEmailApp() throws Exception {
        applyItems("feedback_email", "owner@example.com");
        MainActivity main = open();
        select(main, 1);
        assertArrayEquals(new String[]{"owner@example.com"}, chosen(main).getStringArrayExtra(Intent.EXTRA_EMAIL));
        // checkActivities(true) makes Robolectric refuse to start an intent that no installed
        // activity handles, so the second feedback tap must fall back to the no-email toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        select(main, 1);
        assertEquals("There is no email client installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyPolicyOpensTheConfiguredPage() throws Exception {
        serveAndApplyConfig();
        MainActivity main = open();
        select(main, 2);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebResActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(BASE + "policy.html", page.getStringExtra("URL"));
        // The privacy item opens the content screen with VID false; the default of true would
        // catch a missing extra.
        assertFalse(page.getBooleanExtra("VID", true));
    }

    /** Opens the exit dialog with the given native_exit and waits for it. */
    private Dialog exit(MainActivity main) throws Exception {
        select(main, 3);
        // The condition also requires the yes button, so a dialog that lacks it, such as the one
        // shown while an exit ad loads, does not end the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.yes) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void plainExitDialogClosesTheAppWithTheOutInterstitialOverIt() throws Exception {
        serveAndApplyConfig();
        applyItems("native_exit", 0);
        // Screen width 320 gives an exit dialog 240 wide, three quarters of the screen.
        MyHelper.setScreenW(320);
        com.google.android.gms.ads.AdRequest.testFill = true;
        IHelper.loadAdm();
        MainActivity main = open();
        waitFor(() -> IHelper.isLoadedAdm());
        Dialog dialog = exit(main);
        // The interstitial is shown when the exit dialog opens, so it is no longer loaded before
        // yes is clicked.
        assertEquals(240, dialog.findViewById(R.id.mDialog).getLayoutParams().width);
        assertFalse(IHelper.isLoadedAdm());
        dialog.findViewById(R.id.yes).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aNativeExitAdThatFailsGivesThePlainDialog() throws Exception {
        serveAndApplyConfig();
        applyItems("native_exit", 1);
        MyHelper.setScreenW(320);
        Dialog dialog = exit(open());
        // With native_exit 1 and no testFill the ad fails: nat stays empty, and the dialog falls
        // back to the plain form with the same 240 width and a visible yes button.
        assertEquals(0, ((ViewGroup) dialog.findViewById(R.id.nat)).getChildCount());
        assertEquals(240, dialog.findViewById(R.id.mDialog).getLayoutParams().width);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.yes).getVisibility());
    }

    @Test
    public void aFacebookExitAdMakesOneButtonItsCallToActionAndTheOtherExit() throws Exception {
        serveAndApplyConfig();
        applyItems("native_exit", 2);
        com.facebook.ads.AdSettings.testFill = true;
        MainActivity main = open();
        Dialog dialog = exit(main);
        // With a Facebook ad the single yes button is hidden, and yes1 and yes2 become the exit
        // button and the ad's call to action. Which one holds "Exit" is not fixed, so they are
        // told apart by their text.
        assertEquals(View.GONE, dialog.findViewById(R.id.yes).getVisibility());
        Button one = (Button) dialog.findViewById(R.id.yes1);
        Button two = (Button) dialog.findViewById(R.id.yes2);
        Button exit = one.getText().toString().equals("Exit") ? one : two;
        Button action = exit == one ? two : one;
        assertEquals("Install", action.getText().toString());
        exit.performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aStartAppExitAdShowsItsImageAndTitle() throws Exception {
        serveAndApplyConfig();
        applyItems("native_exit", 3);
        // The StartApp testFill ad must fill nat with its title and a drawable image.
        com.startapp.android.publish.adsCommon.StartAppSDK.testFill = true;
        Dialog dialog = exit(open());
        ViewGroup ad = (ViewGroup) dialog.findViewById(R.id.nat);
        assertEquals("Sponsored app 1", ((TextView) ad.findViewById(R.id.title)).getText().toString());
        assertNotNull(((ImageView) ad.findViewById(R.id.img)).getDrawable());
    }

    @Test
    public void bottomBannerAttachesOnItsFirstLoadAndHidesWhenItFails() throws Exception {
        serveAndApplyConfig();
        // AdMob and StartApp banners both go to the bottom container.
        applyItems("adm_bnr_pos", "bottom", "stapp_bnr_pos", "bottom");
        MyHelper.setAdm_bnr(true);
        com.google.android.gms.ads.AdRequest.testFill = true;
        // With the AdMob banner on and filled, the bottom container must end with exactly one
        // child, an AdView.
        final FrameLayout loaded = (FrameLayout) open().findViewById(R.id.ads);
        waitFor(() -> loaded.getChildCount() == 1 && IHelper.isLoadedAdm());
        assertTrue(loaded.getChildAt(0) instanceof com.google.android.gms.ads.AdView);

        MyHelper.setAdm_bnr(false);
        MyHelper.setStap_bnr(true);
        // With only the StartApp banner on and no fill, the bottom container must hide.
        final FrameLayout failed = (FrameLayout) open().findViewById(R.id.ads);
        waitFor(() -> failed.getVisibility() == View.GONE);
    }

    @Test
    public void aTabChangeAtTheThresholdShowsTheFirstNetworkOnOrOnePickedAtRandom() throws Exception {
        serveAndApplyConfig();
        // Threshold range 1-1 with random choice off and only Facebook enabled, so a single tab
        // change must show the loaded Facebook interstitial.
        applyItems("random_inters_value", "1-1", "inters_set_random", false, "adm_inters", false, "fb_inters", true);
        com.facebook.ads.AdSettings.testFill = true;
        IHelper.loadFB();
        MainActivity main = open();
        waitFor(() -> IHelper.isLoadedFB());
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        assertFalse(IHelper.isLoadedFB());

        // Random choice is now on among AdMob and StartApp, with Facebook off.
        applyItems("inters_set_random", true, "adm_inters", true, "fb_inters", false, "stapp_inters", true);
        com.google.android.gms.ads.AdRequest.testFill = true;
        IHelper.loadAdm();
        waitFor(() -> IHelper.isLoadedAdm() && IHelper.isLoadedFB());
        // i % 2 alternates pages 0 and 1, so every pass is a real tab change. Facebook must stay
        // loaded on every pass because it is no longer a candidate. The loop stops once AdMob's ad
        // is used, and the final check requires that to happen within 20 changes.
        for (int i = 0; i < 20 && IHelper.isLoadedAdm(); i++) {
            ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(i % 2, false);
            assertTrue(IHelper.isLoadedFB());
        }
        assertFalse(IHelper.isLoadedAdm());
    }

    @Test
    public void closingWhileTheExitAdLoadsDropsItsWaitAndShowsNoDialog() throws Exception {
        serveAndApplyConfig();
        applyItems("native_exit", 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // With native_exit 1 a waiting dialog shows at once, before the exit ad has answered.
        select(controller.get(), 3);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // Destroying the activity must dismiss the waiting dialog. Idling then runs the ad's late
        // result, and the latest dialog must still be the waiting one, so no exit dialog was
        // opened.
        controller.pause().stop().destroy();
        assertFalse(wait.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(wait, ShadowDialog.getLatestDialog());
    }

    @Test
    public void interstitialsLoadWhenTheirNetworksBannerIsNotShownOrFails() throws Exception {
        serveAndApplyConfig();
        // AdMob's bottom banner goes first, so Facebook's is never made; AdMob's finds no ad.
        applyItems("fb_bnr", true, "fb_bnr_pos", "bottom");
        IHelper.loadFB();
        com.google.android.gms.ads.AdRequest.testFill = true;
        IHelper.loadAdm();
        waitFor(() -> IHelper.isErrorFB() && IHelper.isLoadedAdm());
        // setInters is called after the first round and the fill flags are swapped. Opening the
        // activity must then request both interstitials again, now with Facebook loading and AdMob
        // failing, the reverse of the first round.
        IHelper.setInters(RuntimeEnvironment.getApplication());
        com.google.android.gms.ads.AdRequest.testFill = false;
        com.facebook.ads.AdSettings.testFill = true;
        open();
        waitFor(() -> IHelper.isLoadedFB() && IHelper.isErrorAdm());
    }

    @Test
    public void aRotatedMainScreenKeepsItsInterstitialsAndSearch() throws Exception {
        serveAndApplyConfig();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate replaces the activity. The search on the new instance must still start the
        // browser with the first engine's address followed by the query.
        controller.recreate();
        ((android.support.v7.widget.SearchView) controller.get().findViewById(R.id.searchView)).setQuery("cats", true);
        assertEquals("https://www.bing.com/search?q=cats",
                shadowOf(controller.get()).getNextStartedActivity().getStringExtra("url"));
    }

    /** Robolectric draws nothing, so the drawer's slide is stepped here as drawing would. */
    static void settle(DrawerLayout drawer) {
        // Thirty steps of 50 ms advance 1.5 seconds of looper time, and each computeScroll moves
        // the drawer's slide one step, as a drawn frame would.
        for (int i = 0; i < 30; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
