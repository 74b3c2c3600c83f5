/*
 * Keeps one AdMob and one Facebook Audience Network interstitial in static fields and drives their
 * load and show cycle. setInters or setIntersFB must run first, because the load, loaded and show
 * methods use the static ad with no null check. The listeners set the loaded and error flags, and
 * closing or dismissing an ad at once requests the next one. The show methods either display a
 * ready ad, gated by MyHelper flags, or pass MyHelper.getIntersRand() to setFixIntersCount and
 * start a load. setAdsNull drops both ads.
 */
package kr.talrero.zyraqw.helper;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class IHelper {
    private static InterstitialAd inters;
    /**
     * These flags record the last listener event and are cleared by loadAdm before each request,
     * while loadedAdm asks the ad itself.
     */
    private static boolean adm_loaded;
    private static boolean adm_error;

    private static com.facebook.ads.InterstitialAd intersFB;
    private static boolean fb_loaded;
    private static boolean fb_error;

    public static void setInters(Context context) {
        inters = new InterstitialAd(context);
        inters.setAdUnitId(MyHelper.getAdmIntersId());
        // If attaching the listener throws, the exception is ignored and the ad has no callbacks,
        // so adm_loaded and adm_error stay false.
        try {
            inters.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adm_loaded = true;
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Requesting again on close keeps the next interstitial preloaded.
                    loadAdm();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    adm_error = true;
                    super.onAdFailedToLoad(errorCode);
                }
            });
        } catch (Exception ignored) {
        }
    }

    public static void loadAdm() {
        // The flags are reset only when a request is actually sent, so an ad that is already
        // loaded keeps adm_loaded true.
        if (!(inters.isLoaded())) {
            adm_loaded = false;
            adm_error = false;
            inters.loadAd(new AdRequest.Builder().build());
        }
    }

    public static boolean loadedAdm() {
        return inters.isLoaded();
    }

    /**
     * After loadAdm, both this and isErrorAdm being false means no load callback has arrived yet.
     */
    public static boolean isLoadedAdm() {
        return adm_loaded;
    }

    public static boolean isErrorAdm() {
        return adm_error;
    }

    public static void showAdm() {
        // When nothing is ready, the call becomes a load request and no ad appears this time.
        if (!(inters.isLoaded())) {
            MyHelper.setFixIntersCount(MyHelper.getIntersRand());
            loadAdm();
        } else {
            // A ready ad is shown only if at least one of the three MyHelper flags is true;
            // otherwise it stays loaded for a later call.
            if (MyHelper.getAdm_in() || MyHelper.getAdm_int() || MyHelper.getAdm_out()) {
                inters.show();
            }
        }
    }

    public static void setIntersFB(Context context) {
        // The previous instance is destroyed before it is replaced, so repeated calls do not keep
        // old ads alive.
        if (intersFB != null) {
            intersFB.destroy();
            intersFB = null;
        }
        intersFB = new com.facebook.ads.InterstitialAd(context, MyHelper.getFbIntersId());
        intersFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                loadFB();
            }

            @Override
            public void onError(Ad ad, AdError error) {
                fb_error = true;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                fb_loaded = true;
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });
    }

    public static void loadFB() {
        if (!(intersFB.isAdLoaded())) {
            fb_loaded = false;
            fb_error = false;
            // "X" is treated as meaning no test device; any other value is registered with
            // AdSettings before every load.
            if (!MyHelper.FB_TEST_DEVICE.equalsIgnoreCase("X")) {
                AdSettings.addTestDevice(MyHelper.FB_TEST_DEVICE);
            }
            intersFB.loadAd();
        }
    }

    public static boolean loadedFB() {
        return intersFB.isAdLoaded();
    }

    public static boolean isLoadedFB() {
        return fb_loaded;
    }

    public static boolean isErrorFB() {
        return fb_error;
    }

    public static void showFB() {
        // Same rule as showAdm: a missing ad triggers the count update and a new request instead
        // of a show.
        if (!(intersFB.isAdLoaded())) {
            MyHelper.setFixIntersCount(MyHelper.getIntersRand());
            loadFB();
        } else {
            if (MyHelper.getFb_in() || MyHelper.getFb_int() || MyHelper.getFb_out()) {
                intersFB.show();
            }
        }
    }

    public static void setAdsNull() {
        // Only the Facebook ad is destroyed before being cleared. After this, the load, loaded and
        // show methods throw NullPointerException until the matching set method runs again.
        if (inters != null) {
            inters = null;
        }
        if (intersFB != null) {
            intersFB.destroy();
            intersFB = null;
        }
    }

    public interface IListener {
        void showInters();
    }
}
