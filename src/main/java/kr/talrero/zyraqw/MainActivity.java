/*
 * Runs the app's main screen: a toolbar with a navigation drawer, a two-tab pager, a bottom
 * banner, interstitials and an optional native exit ad, all switched and placed by MyHelper
 * settings. onCreate builds the drawer menu and pager, loads at most one bottom banner in a fixed
 * AdMob, StartApp, Facebook order, and starts interstitial loads through IHelper unless a banner
 * of the same network will start them from its own callbacks. Tab changes and FragOne's listener
 * both end in showMyInters. Choosing Exit either opens the exit dialog at once or first loads one
 * native ad behind the progress dialog, and exitDialog then builds the dialog around whatever
 * loaded.
 */
package kr.talrero.zyraqw;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;
import java.util.List;

import kr.talrero.zyraqw.fragment.FragOne;
import kr.talrero.zyraqw.fragment.FragTwo;
import kr.talrero.zyraqw.helper.AssetsHelper;
import kr.talrero.zyraqw.helper.IHelper;
import kr.talrero.zyraqw.helper.MyHelper;

/**
 * Handles drawer taps itself; generateNavigationMenu registers it as the NavigationView listener.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawerLayout;
    /**
     * Drawer labels, where each item's id is its index here. onNavigationItemSelected matches on
     * this text, so renaming an entry without changing its branch leaves the item doing nothing.
     */
    private String[] mnItemName = {"Invite Friends", "Feedback", "Privacy Policy", "Exit"};
    /**
     * File names under the menu_icon asset folder, set only when nav_icon is true.
     * generateNavigationMenu reads it by the same index as mnItemName, so with icons on it needs
     * at least as many entries as there are labels.
     */
    private String[] mnItemImg;
    private boolean isNavIcon = false;

    /**
     * Set true in onCreate and cleared by the first successful load of whichever bottom banner
     * runs. The banner callbacks use it to add or show the banner and start the deferred
     * interstitial load only once, while later refreshes pass through.
     */
    private boolean bnrLoadedOnce;
    /**
     * One set of parameters shared by every banner type: wrap content, centred horizontally, at
     * the parent's bottom.
     */
    private RelativeLayout.LayoutParams bannerParameters;
    private FrameLayout bnrContainer;
    /**
     * Only the AdMob banner is paused, resumed and destroyed with the activity; the StartApp
     * banner is not kept in a field.
     */
    private AdView adViewB;
    @Nullable
    private com.facebook.ads.AdView bnrAdViewFB;

    /**
     * Created only when StartApp is switched on in MyHelper.
     */
    private StartAppAd startAppAd;

    /**
     * The three native exit ads. Each Exit tap replaces the chosen one with a new object, and
     * destroyNativeExit releases them when the exit dialog closes.
     */
    private NativeExpressAdView admNatX;
    private com.facebook.ads.NativeAd fbNatX;
    private StartAppNativeAd stapNatX;
    /**
     * Built at the end of onCreate and shown only while a native exit ad loads.
     */
    private ProgressDialog pd;

    @Override
    protected void onResume() {
        super.onResume();
        if (MyHelper.getStartappOn() && startAppAd != null) {
            startAppAd.onResume();
        }
        if (adViewB != null) {
            adViewB.resume();
        }
    }

    @Override
    protected void onPause() {
        // The banner is paused before the activity's own pause runs, the reverse of the order in
        // onResume.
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
        // A native exit ad may still be loading: its wait goes with the activity.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        if (adViewB != null) {
            adViewB.destroy();
        }
        if (bnrAdViewFB != null) {
            bnrAdViewFB.destroy();
            bnrAdViewFB = null;
        }
        // Releases the interstitials held by IHelper together with this activity when it closes; a
        // rotation keeps them for the activity made again, which loads and shows them.
        if (isFinishing()) {
            IHelper.setAdsNull();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Sets up the shared image loader with its default configuration on each onCreate.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        if (MyHelper.getStartappOn()) {
            startAppAd = new StartAppAd(this);
            // The SDK starts with the id from MyHelper before any StartApp view or ad in this
            // activity is built.
            StartAppSDK.init(this, MyHelper.getStapId(), true);
            // The StartApp splash stays on only when getStap_in is true.
            if (!MyHelper.getStap_in()) {
                StartAppAd.disableSplash();
            }
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // Turns on the Up button; the drawer toggle built next replaces its icon with the
            // drawer icon.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // Draws the toggle icon to match the drawer's current open or closed state.
        toggle.syncState();
        // The nav_icon resource flag decides whether drawer entries get icons; it must be read
        // before generateNavigationMenu, which checks it.
        isNavIcon = getResources().getBoolean(R.bool.nav_icon);
        AssetManager aManager = getAssets();

        if (isNavIcon) {
            mnItemImg = AssetsHelper.loadMyAssets(aManager, "menu_icon");
        }
        generateNavigationMenu(aManager);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tabs take their titles from ViewPagerAdapter.getPageTitle, so they read HOME and
        // MORE.
        tabLayout.setupWithViewPager(viewPager);

        MyHelper.set10dp(this);
        // Lets the first callback of the bottom banner act; see the field.
        bnrLoadedOnce = true;
        bannerParameters = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Only the first network whose banner is on and placed at the bottom is loaded here. For
        // example, with both AdMob and Facebook set to bottom, only loadAdmBanner runs and the
        // Facebook bottom banner is never built.
        if (MyHelper.getAdm_bnr() && MyHelper.getAdmBnrPos() == MyHelper.ADM_BOTTOM) {
            bnrContainer = (FrameLayout) findViewById(R.id.ads);
            loadAdmBanner();
        }
        else if (MyHelper.getStap_bnr() && MyHelper.getStapBnrPos() == MyHelper.STAP_BOTTOM) {
            bnrContainer = (FrameLayout) findViewById(R.id.ads);
            loadStapBanner();
        }
        else if (MyHelper.getFb_bnr() && MyHelper.getFbBnrPos() == MyHelper.FB_BOTTOM) {
            bnrContainer = (FrameLayout) findViewById(R.id.ads);
            loadFbBanner();
        }

        // When the same network's banner is shown, at the bottom here or at the top in FragOne,
        // its interstitial load is skipped here. The banner's first onAdLoaded, or its failure
        // before that, starts it instead, so the two requests do not run at once. AdMob's banner
        // goes first at either edge; Facebook's only where neither other banner goes first.
        if ((!MyHelper.getAdm_bnr() || MyHelper.getAdmBnrPos() == 0) && (MyHelper.getAdm_int() || MyHelper.getAdm_out())) {
            // An AdMob banner position of 0 counts as not shown, so no banner callback would start
            // this load and it starts here.
            IHelper.loadAdm();
        }
        boolean fbTop = MyHelper.getFbBnrPos() == MyHelper.FB_TOP;
        // True only when Facebook's banner is on, has a position other than 0, and no AdMob or
        // StartApp banner claims the same edge. Example: Facebook and AdMob both set to top gives
        // false, so loadFB runs here at once.
        boolean fbBnrShown = MyHelper.getFb_bnr() && MyHelper.getFbBnrPos() != 0
                && !(MyHelper.getAdm_bnr() && MyHelper.getAdmBnrPos() == (fbTop ? MyHelper.ADM_TOP : MyHelper.ADM_BOTTOM))
                && !(MyHelper.getStap_bnr() && MyHelper.getStapBnrPos() == (fbTop ? MyHelper.STAP_TOP : MyHelper.STAP_BOTTOM));
        if (!fbBnrShown && (MyHelper.getFb_int() || MyHelper.getFb_out())) {
            IHelper.loadFB();
        }

        MyHelper.setIntersRand();
        MyHelper.setIntersCount();

        // Built last in onCreate; it is only shown after a drawer tap, by which time it exists.
        // Not cancellable, so only exitDialog or onDestroy removes it.
        pd = new ProgressDialog(this);
        pd.setMessage("Please wait...");
        pd.setCancelable(false);
    }

    private void generateNavigationMenu(AssetManager mgr) {
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // A null tint keeps the asset icons in their own colours instead of the theme tint.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);
        Menu menu = navigationView.getMenu();
        // Making the group uncheckable keeps a tapped entry from staying highlighted.
        menu.setGroupCheckable(R.id.mGroup1, false, true);
        for (int i = 0; i < mnItemName.length; i++) {
            // The item id is the array index, which onNavigationItemSelected turns back into the
            // label. Every item has order 0, so items keep the order they were added in.
            menu.add(R.id.mGroup1, i, 0, mnItemName[i]);
            // Reads back the item just added by its position, which matches index i only while the
            // menu starts with no other items.
            MenuItem menuItem = navigationView.getMenu().getItem(i);
            if (isNavIcon) {
                // Icon path is the folder name, a slash, then the file name with the same index as
                // the label.
                menuItem.setIcon(AssetsHelper.drawableFromAssetFilename(
                        "menu_icon"+"/"+mnItemImg[i], mgr, this));
            }
            menuItem.setCheckable(false);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // Ids outside the label range come from other menu items; the drawer still closes but
        // false reports the tap as not handled.
        if (id >= 0 && id < mnItemName.length) {
            if (mnItemName[id].equalsIgnoreCase("Invite Friends")) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The shared text is a market URI built from this app's package name.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "market://details?id="+getPackageName());
                startActivity(Intent.createChooser(shareIntent, "Invite using"));
            }
            else if (mnItemName[id].equalsIgnoreCase("Feedback")) {
                sendEmail();
            }
            else if (mnItemName[id].equalsIgnoreCase("Privacy Policy")) {
                Intent intent = new Intent(this, WebResActivity.class);
                // The policy URL comes from MyHelper for this package and is handed to
                // WebResActivity as an extra.
                intent.putExtra("URL", MyHelper.getPolicy(getPackageName()));
                intent.putExtra("VID", false);
                startActivity(intent);
            }
            else if (mnItemName[id].equalsIgnoreCase("Exit")) {
                // A native exit setting of 0 means no native ad, so the plain dialog opens at once
                // without the progress dialog.
                if (MyHelper.getNativeExit() == 0) {
                    exitDialog(false, false, false);
                }
                else {
                    // The progress dialog cannot be cancelled. Every load outcome of the chosen
                    // native exit ad ends in exitDialog, which dismisses it, as onDestroy does.
                    pd.show();

                    if (MyHelper.getNativeExit() == MyHelper.ADM_NAT_EXIT) {
                        if (admNatX != null) {
                            admNatX = null;
                        }
                        // A new ad object is built on each tap, so a repeated Exit starts a fresh
                        // load; admExit configures and loads it.
                        admNatX = new NativeExpressAdView(this);
                        admExit();
                    }
                    else if (MyHelper.getNativeExit() == MyHelper.FB_NAT_EXIT) {
                        if (fbNatX != null) {
                            fbNatX = null;
                        }
                        // The Facebook native ad is built with its own placement id from MyHelper;
                        // fbExit sets its listener and loads it.
                        fbNatX = new com.facebook.ads.NativeAd(this, MyHelper.getFbNativeExitId());
                        fbExit();
                    }
                    else if (MyHelper.getNativeExit() == MyHelper.STAP_NAT_EXIT) {
                        if (stapNatX != null) {
                            stapNatX = null;
                        }
                        // fbExit and admExit have StartApp's counterpart in stapExit, which loads
                        // this object.
                        stapNatX = new StartAppNativeAd(this);
                        stapExit();
                    }
                }
            }
            // The drawer closes for every handled label, including Exit while its ad is still
            // loading.
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        else {
            drawerLayout.closeDrawer(GravityCompat.START);
            return false;
        }
    }

    private void sendEmail(){
        // The single recipient address comes from MyHelper.getMail.
        String[] TO = {MyHelper.getMail()};

        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, TO);
        email.putExtra(Intent.EXTRA_SUBJECT, "Your subject");
        email.putExtra(Intent.EXTRA_TEXT, "Email message goes here");
        // The message/rfc822 type narrows the chooser to apps that handle email.
        email.setType("message/rfc822");
        try {
            startActivity(Intent.createChooser(email, "Choose an Email client:"));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(this, "There is no email client installed.",
                    Toast.LENGTH_LONG).show();
        }
    }

    private void admExit() {
        // A fixed 280 by 280 dp size; AdMob needs the size and ad unit id set before loadAd is
        // called.
        AdSize adSize = new AdSize(280, 280);
        admNatX.setAdSize(adSize);
        admNatX.setAdUnitId(MyHelper.getAdmNativeExitId());
        admNatX.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // On success the dialog is built with isAdm true, so the loaded view itself is
                // placed into the dialog.
                exitDialog(true, false, false);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Any load failure falls back to the plain dialog.
                exitDialog(false, false, false);
            }
        });
        admNatX.loadAd(new AdRequest.Builder().build());
    }

    private void fbExit() {
        fbNatX.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                exitDialog(false, false, false);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Success passes isFB, so exitDialog fills its Facebook layout from this same
                // fbNatX.
                exitDialog(false, true, false);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }
        });
        // A value of X, in any case, means no test device; any other value is registered before
        // the load.
        if (!MyHelper.FB_TEST_DEVICE.equalsIgnoreCase("X")) {
            AdSettings.addTestDevice(MyHelper.FB_TEST_DEVICE);
        }
        // MediaCacheFlag.ALL asks the SDK to cache the ad's media before onAdLoaded, so the dialog
        // can show the image and icon straight away.
        fbNatX.loadAd(com.facebook.ads.NativeAd.MediaCacheFlag.ALL);
    }

    private void stapExit() {
        // Asks for a single ad with bitmaps downloaded automatically, so exitDialog can read
        // getImageBitmap without loading the image itself.
        stapNatX.loadAd(new NativeAdPreferences()
                .setAdsNumber(1)
                .setAutoBitmapDownload(true)
                .setPrimaryImageSize(2), new AdEventListener() {
            @Override
            public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                ArrayList<NativeAdDetails> nativeAdsList = stapNatX.getNativeAds();
                // An answer with an empty ad list is treated like a failure and gives the plain
                // dialog.
                if (nativeAdsList.size() > 0) {
                    NativeAdDetails mStap = nativeAdsList.get(0);
                    // The impression is sent here, when the ad arrives, just before the dialog
                    // that shows it is built.
                    mStap.sendImpression(MainActivity.this);
                    exitDialog(false, false, true);
                }
                else exitDialog(false, false, false);
            }

            @Override
            public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                exitDialog(false, false, false);
            }
        });
    }

    /**
     * Exactly one of the flags is true when the matching native ad loaded; all false gives the
     * plain dialog. While the activity lives, every path dismisses the progress dialog and shows
     * the exit dialog.
     */
    private void exitDialog(boolean isAdm, boolean isFB, boolean isStap) {
        // An answer that comes after the activity is gone shows nothing.
        if (getSupportFragmentManager().isDestroyed()) {
            return;
        }
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_exit);

        // Every path that reaches this point removes the progress dialog before the exit dialog
        // shows.
        if (pd.isShowing()) pd.dismiss();

        Button yes = (Button) dialog.findViewById(R.id.yes);
        if (MyHelper.getNativeExit() == 0) {
            // Plain mode sets the dialog to three quarters of the screen width; for a 1080 pixel
            // screen that is 1080 - 270 = 810.
            dialog.findViewById(R.id.mDialog).getLayoutParams().width =
                    MyHelper.getScreenW() - (MyHelper.getScreenW() / 4);
        }
        if (MyHelper.getNativeExit() > 0) {
            // Native modes start at WRAP_CONTENT so the ad sets the width; each branch below puts
            // the three-quarter width back when its ad did not load.
            dialog.findViewById(R.id.mDialog).getLayoutParams().width =
                    RelativeLayout.LayoutParams.WRAP_CONTENT;
        }
        if (MyHelper.getNativeExit() == MyHelper.ADM_NAT_EXIT) {
            if (isAdm) {
                RelativeLayout rl = (RelativeLayout) dialog.findViewById(R.id.nat);
                // The loaded ad view itself goes into the nat container; destroyNativeExit later
                // destroys it when the dialog closes.
                rl.addView(admNatX);
            }
            else {
                dialog.findViewById(R.id.mDialog).getLayoutParams().width =
                        MyHelper.getScreenW() - (MyHelper.getScreenW() / 4);
            }
        }
        else if (MyHelper.getNativeExit() == MyHelper.STAP_NAT_EXIT) {
            if (isStap) {
                // Three quarters of the screen width, used for both the dialog and the square
                // image; 1080 gives an 810 by 810 image.
                int width = (MyHelper.getScreenW() - (MyHelper.getScreenW() / 4));
                LinearLayout stapView = (LinearLayout) getLayoutInflater().inflate(R.layout.ads_exit_stapp, null);
                ImageView image = (ImageView) stapView.findViewById(R.id.img);
                TextView title = (TextView) stapView.findViewById(R.id.title);
                TextView desc = (TextView) stapView.findViewById(R.id.desc);
                dialog.findViewById(R.id.mDialog).getLayoutParams().width = width;
                image.getLayoutParams().width = width;
                image.getLayoutParams().height = width;
                // The list is read again from stapNatX; stapExit only passes isStap when it held
                // at least one ad.
                ArrayList<NativeAdDetails> nativeAdsList = stapNatX.getNativeAds();
                if (nativeAdsList.size() > 0) {
                    final NativeAdDetails mStap = nativeAdsList.get(0);
                    image.setImageBitmap(mStap.getImageBitmap());
                    title.setText(mStap.getTitle());
                    desc.setText(mStap.getDescription());

                    RelativeLayout rl = (RelativeLayout) dialog.findViewById(R.id.nat);
                    rl.addView(stapView);
                    // Taps anywhere on the nat container report a click for the first StartApp ad.
                    rl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mStap.sendClick(MainActivity.this);
                        }
                    });
                }
            }
            else {
                dialog.findViewById(R.id.mDialog).getLayoutParams().width =
                        MyHelper.getScreenW() - (MyHelper.getScreenW() / 4);
            }
        }
        else if (MyHelper.getNativeExit() == MyHelper.FB_NAT_EXIT) {
            if (isFB) {
                // posE decides which of the two buttons carries the ad's call to action: 1 puts it
                // on yes2 and Exit on yes1, 2 does the reverse.
                int posE = MyHelper.randomNum(1, 2);
                // Five sixths of the screen width sets the media size; 1080 gives a width of 900
                // and a height of 900 - 300 = 600.
                int width = (MyHelper.getScreenW() - (MyHelper.getScreenW() / 6));
                RelativeLayout fbView = (RelativeLayout) getLayoutInflater().inflate(R.layout.ads_exit_fb, null);
                RelativeLayout fbNatLay = (RelativeLayout) fbView.findViewById(R.id.fbNatLay);
                FrameLayout choice = (FrameLayout) fbView.findViewById(R.id.choice);
                MediaView image = (MediaView) fbView.findViewById(R.id.img);
                ImageView icon = (ImageView) fbView.findViewById(R.id.icon);
                TextView title = (TextView) fbView.findViewById(R.id.title);
                TextView rate = (TextView) fbView.findViewById(R.id.rate);
                TextView desc = (TextView) fbView.findViewById(R.id.desc);
                Button yes1 = (Button) fbView.findViewById(R.id.yes1);
                Button yes2 = (Button) fbView.findViewById(R.id.yes2);
                image.getLayoutParams().width = width;
                image.getLayoutParams().height = width - (width / 3);

                // The AdChoices view for this ad is placed in the choice frame, which is also
                // registered as clickable below.
                AdChoicesView adChoicesView = new AdChoicesView(this, fbNatX, true);
                choice.addView(adChoicesView);

                image.setNativeAd(fbNatX);
                com.facebook.ads.NativeAd.downloadAndDisplayImage(fbNatX.getAdIcon(), icon);
                title.setText(fbNatX.getAdTitle());
                rate.setText(fbNatX.getAdSubtitle());
                rate.setText(fbNatX.getAdSocialContext());
                desc.setText(fbNatX.getAdBody());

                // Views handed to the SDK as clickable: the choice frame, media, icon and the
                // call-to-action button; the Exit button is left out so it only closes the app.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(choice);
                clickableViews.add(image);
                clickableViews.add(icon);
                if (posE == 1) {
                    yes2.setText(fbNatX.getAdCallToAction());
                    clickableViews.add(yes2);
                    yes1.setText("Exit");
                }
                else if (posE == 2) {
                    yes1.setText(fbNatX.getAdCallToAction());
                    clickableViews.add(yes1);
                    yes2.setText("Exit");
                }

                if (posE == 1) {
                    yes1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            exitApp();
                        }
                    });
                }
                if (posE == 2) {
                    yes2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            exitApp();
                        }
                    });
                }

                // Registers the layout and listed views with the SDK, which then counts the
                // impression and handles their clicks.
                fbNatX.registerViewForInteraction(fbNatLay, clickableViews);

                RelativeLayout rl = (RelativeLayout) dialog.findViewById(R.id.nat);
                rl.addView(fbView);
            }
            else {
                dialog.findViewById(R.id.mDialog).getLayoutParams().width =
                        MyHelper.getScreenW() - (MyHelper.getScreenW() / 4);
                RelativeLayout rl = (RelativeLayout) dialog.findViewById(R.id.nat);
                // With no Facebook ad the nat container is hidden and the dialog falls back to
                // three quarters of the screen width.
                rl.setVisibility(View.GONE);
            }
        }

        if (MyHelper.getNativeExit() == MyHelper.FB_NAT_EXIT && isFB) {
            // With a loaded Facebook ad, the dialog's own yes button is hidden because yes1 or
            // yes2 already acts as Exit.
            yes.setVisibility(View.GONE);
        }
        else {
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    exitApp();
                }
            });
        }
        // Any way the dialog closes (yes, back, or a touch outside) releases the native exit ads.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                destroyNativeExit();
            }
        });
        dialog.show();

        // After the dialog shows, at most one exit interstitial is shown, checked in the order
        // AdMob, Facebook, StartApp, each time the exit dialog opens.
        if (MyHelper.getAdm_out()) {
            IHelper.showAdm();
        }
        else if (MyHelper.getFb_out()) {
            IHelper.showFB();
        }
        else if (MyHelper.getStap_out()) {
            startAppAd.showAd();
        }
    }

    /**
     * Clears all three fields whichever one was used; the AdMob and Facebook ads are destroyed,
     * while the StartApp ad has no destroy call here and is only dropped.
     */
    private void destroyNativeExit() {
        if (admNatX != null) {
            admNatX.destroy();
            admNatX = null;
        }
        if (fbNatX != null) {
            fbNatX.destroy();
            fbNatX = null;
        }
        if (stapNatX != null) {
            stapNatX = null;
        }
    }

    private void exitApp() {
        // From API 21 the task is also removed from the recent-apps list; older versions can only
        // finish the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        }
        else {
            finish();
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // FragOne sits at position 0 as HOME and FragTwo at position 1 as MORE; both are added
        // before setAdapter so the pager sees the full count.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        FragOne f1 = new FragOne();
        // FragOne asks for interstitials through this listener, which routes to the same
        // showMyInters as tab changes.
        f1.setIListener(new IHelper.IListener() {
            @Override
            public void showInters() {
                showMyInters();
            }
        });
        adapter.addFragment(f1, "HOME");
        adapter.addFragment(new FragTwo(), "MORE");

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageSelected(int position) {
                // Every page selection updates the interstitial count through MyHelper before
                // showMyInters decides whether to show one.
                MyHelper.setIntersCount();
                showMyInters();
            }
            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // After a rotation the pager shows the FragOne restored here, not the one setupViewPager
        // makes, so it gets the same listener.
        if (fragment instanceof FragOne) {
            ((FragOne) fragment).setIListener(new IHelper.IListener() {
                @Override
                public void showInters() {
                    showMyInters();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the activity: it closes an open drawer and opens a closed one, so
        // leaving goes through the drawer's Exit entry.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (!drawerLayout.isDrawerOpen(GravityCompat.START)){
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Shows at most one interstitial per call, and only when MyHelper.isShowInters allows it. In
     * random mode getRandShow picks the network; otherwise the first enabled interstitial in the
     * order AdMob, Facebook, StartApp is used.
     */
    private void showMyInters() {
        if (MyHelper.isShowInters()) {
            if (MyHelper.isIntersRandom()) {
                int show = MyHelper.getRandShow();
                if (show == MyHelper.ADM) {
                    IHelper.showAdm();
                }
                else if (show == MyHelper.FB) {
                    IHelper.showFB();
                }
                else if (show == MyHelper.STAP) {
                    startAppAd.showAd();
                }
            }
            else if (MyHelper.getAdm_int()) {
                IHelper.showAdm();
            }
            else if (MyHelper.getFb_int()) {
                IHelper.showFB();
            }
            else if (MyHelper.getStap_int()) {
                startAppAd.showAd();
            }
        }
    }

    /**
     * Keeps fragments and their titles in two lists that must stay the same length and order;
     * addFragment is the only place that adds to them.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the fragment manager holds no fragment for
            // the position yet.
            return mFragmentList.get(position);
        }
        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    private void loadAdmBanner() {
        // A new AdMob view of SMART_BANNER size; it is not added to the container until its first
        // ad loads.
        adViewB = new AdView(this);
        adViewB.setAdUnitId(MyHelper.getAdmBannerId());
        adViewB.setAdSize(AdSize.SMART_BANNER);
        adViewB.loadAd(new AdRequest.Builder()
                .build());
        adViewB.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                // The first success adds the banner to the container, clears the flag and starts
                // the AdMob interstitial load that onCreate skipped. Later refreshes only reach
                // the super call.
                if (bnrLoadedOnce) {
                    bnrLoadedOnce = false;
                    bnrContainer.addView(adViewB, bannerParameters);
                    if (MyHelper.getAdm_int() || MyHelper.getAdm_out()) {
                        IHelper.loadAdm();
                    }
                }
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Until the first success, each failure starts the AdMob interstitial load
                // instead; after a success, a failure does nothing.
                if (bnrLoadedOnce && (MyHelper.getAdm_int() || MyHelper.getAdm_out())) {
                    IHelper.loadAdm();
                }
            }
        });
    }

    private void loadStapBanner() {
        Banner startAppBanner = new Banner(this);
        // Unlike AdMob, the StartApp banner is added to the container before it loads, and only
        // the container's visibility changes afterwards.
        bnrContainer.addView(startAppBanner, bannerParameters);
        startAppBanner.setBannerListener(new BannerListener() {
            @Override
            public void onReceiveAd(View view) {
                if (bnrLoadedOnce) {
                    bnrLoadedOnce = false;
                    bnrContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailedToReceiveAd(View view) {
                if (bnrLoadedOnce) {
                    // A failure before the first success hides the container; after it, failures
                    // leave the banner visible. No interstitial load is tied to this banner.
                    bnrContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClick(View view) {

            }
        });
    }

    private void loadFbBanner() {
        // Any earlier Facebook banner is destroyed before a new one takes its place.
        if (bnrAdViewFB != null) {
            bnrAdViewFB.destroy();
            bnrAdViewFB = null;
        }
        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        // The is_tablet resource picks the 90 dp banner height on tablets and 50 dp elsewhere.
        bnrAdViewFB = new com.facebook.ads.AdView(this, MyHelper.getFbBannerId(),
                isTablet? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        bnrContainer.addView(bnrAdViewFB, bannerParameters);
        bnrAdViewFB.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Before the first success, an error hides the container and starts the Facebook
                // interstitial load that onCreate skipped.
                if (bnrLoadedOnce) {
                    bnrContainer.setVisibility(View.GONE);
                    if (MyHelper.getFb_int() || MyHelper.getFb_out()) {
                        IHelper.loadFB();
                    }
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The first success shows the container, clears the flag and starts the deferred
                // Facebook interstitial load; later loads change nothing here.
                if (bnrLoadedOnce) {
                    bnrLoadedOnce = false;
                    bnrContainer.setVisibility(View.VISIBLE);
                    if (MyHelper.getFb_int() || MyHelper.getFb_out()) {
                        IHelper.loadFB();
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }
        });
        // Same test-device rule as fbExit: only a value other than X is registered, before the
        // banner's load starts.
        if (!MyHelper.FB_TEST_DEVICE.equalsIgnoreCase("X")) {
            AdSettings.addTestDevice(MyHelper.FB_TEST_DEVICE);
        }
        bnrAdViewFB.loadAd();
    }
}
