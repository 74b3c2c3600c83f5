/*
 * Shows a splash logo sized from the screen's short side, checks connectivity, then asks MyHelper
 * for the server config, with the answer coming back through onReqComplete. A failed first request
 * is retried with the second URL string. A second failure, or no connection, shows a blocking
 * dialog that closes the task. After a success it prepares interstitials according to the config
 * flags, and a background thread waits up to a limit and then finishes the activity, leaving
 * onDestroy to open MainActivity.
 */
package kr.talrero.zyraqw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import kr.talrero.zyraqw.helper.IHelper;
import kr.talrero.zyraqw.helper.MyHelper;
import kr.talrero.zyraqw.util.CheckNetworkConnection;

/**
 * Fetches the server config, retries once with the second URL, preloads interstitials, then opens
 * MainActivity when it is destroyed at the end of its wait.
 */
public class SplashActivity extends Activity implements MyHelper.RequestTaskListener{
    private boolean isSukses;
    // Set when the wait ends, so that a rotation or Back before that opens nothing.
    private volatile boolean isWaitOver;
    /**
     * Wait limit in milliseconds, set in onReqComplete and cut short by the wait thread once an ad
     * has loaded or failed.
     */
    private int waiter = 0;
    /**
     * Number of config requests made so far; a value of 1 in onReqComplete means only the first
     * URL has been tried.
     */
    private int tryLoad = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int w = displaymetrics.widthPixels;
        int h = displaymetrics.heightPixels;
        // Stores the short side as width and the long side as height whatever the orientation, so
        // a 1920x1080 landscape screen gives width 1080 and height 1920.
        if (w > h) {
            MyHelper.setScreenW(h);
            MyHelper.setScreenH(w);
        } else {
            MyHelper.setScreenW(w);
            MyHelper.setScreenH(h);
        }
        ImageView logo = (ImageView) findViewById(R.id.imageView2);
        // The logo side is W/2 - W/5 with integer division; a width of 1080 gives 540 - 216 = 324
        // pixels.
        logo.getLayoutParams().width = MyHelper.getScreenW() / 2 - MyHelper.getScreenW() / 5;
        logo.getLayoutParams().height = MyHelper.getScreenW() / 2 - MyHelper.getScreenW() / 5;
        isSukses = false;
        tryLoad = 0;
        initSet();
    }

    @Override
    public void onDestroy() {
        // Both flags are needed: after a failed request isSukses stays false, so closing through
        // the dialog opens nothing.
        if (isSukses && isWaitOver) {
            startActivity(new Intent(this, MainActivity.class));
            // AdMob is preferred over Facebook; each is shown only if its entry flag is set and it
            // has reported no error.
            if(!IHelper.isErrorAdm() && MyHelper.getAdm_in())IHelper.showAdm();
            else if(!IHelper.isErrorFB() && MyHelper.getFb_in())IHelper.showFB();
        }
        super.onDestroy();
    }

    private void initSet() {
        if (CheckNetworkConnection.isConnectionAvailable(3000)) {
            // The counter is raised before the request so that onReqComplete can tell the first
            // attempt from the retry.
            tryLoad++;
            MyHelper.getSvr(this, getResources().getString(R.string.xurl));
        } else {
            showAlertDialog(getResources().getString(R.string.no_internet_connection) + "\nCheck your internet connection", true);
        }
    }

    /**
     * When klos is true, pressing OK also closes the activity; since the dialog cannot be
     * cancelled, OK is the only way out.
     */
    public void showAlertDialog(String message, final boolean klos) {
        AlertDialog alertDialog = new AlertDialog.Builder(SplashActivity.this).create();
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(klos) {
                    // From Lollipop on, finishAndRemoveTask also drops the task from the
                    // recent-apps list; older versions only finish.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        finishAndRemoveTask();
                    else finish();
                }
            }
        });
        alertDialog.show();
    }

    @Override
    public void onReqComplete(boolean sukses, String msg) {
        if (sukses) {
            isSukses = true;
            if(MyHelper.getAdm_in() || MyHelper.getAdm_int() || MyHelper.getAdm_out())
                IHelper.setInters(this);
            if(MyHelper.getFb_in() || MyHelper.getFb_int() || MyHelper.getFb_out())
                IHelper.setIntersFB(this);
            if(MyHelper.getAdm_in()) IHelper.loadAdm();
            else if(MyHelper.getFb_in()) IHelper.loadFB();
            // The limit is 1500 ms if the StartApp entry flag is set, 2000 ms if neither AdMob nor
            // Facebook has an entry ad, and 10000 ms otherwise, which gives an ad time to load.
            if(MyHelper.getStap_in()) waiter = 1500;
            else if(!MyHelper.getAdm_in() && !MyHelper.getFb_in()) waiter = 2000;
            else waiter = 10000;
            Thread splashTread = new Thread() {
                @Override
                public void run() {
                    int waited = 0;
                    try {
                        while (waited < waiter) {
                            sleep(100);
                            waited += 100;
                            // Once the entry ad has loaded, waiter becomes waited - 100, which is
                            // below waited, so the loop ends; a load seen at 700 ms sets waiter to
                            // 600 and the loop exits.
                            if((MyHelper.getAdm_in() && IHelper.isLoadedAdm()) ||
                                    (MyHelper.getFb_in() && IHelper.isLoadedFB()))
                                waiter = waited - 100;
                            // An error from the chosen ad network sets waited equal to waiter, so
                            // the loop ends at once instead of running to the full limit.
                            if((IHelper.isErrorAdm() && MyHelper.getAdm_in()) ||
                                    (IHelper.isErrorFB() && MyHelper.getFb_in())) waited = waiter;
                        }
                    } catch (InterruptedException e) {
                        // do nothing
                    } finally {
                        // Running in finally sets the flag and finishes the activity even when the
                        // sleep is interrupted, so onDestroy still opens MainActivity.
                        isWaitOver = true;
                        finish();
                    }
                }
            };
            splashTread.start();
        } else {
            isSukses = false;
            // Only one retry is made, with the second URL; a failure on that retry shows the
            // closing dialog with the returned message.
            if(tryLoad == 1) {
                tryLoad++;
                MyHelper.getSvr(this, getResources().getString(R.string.xurl2));
            } else showAlertDialog(msg + "\nCheck your internet connection", true);
        }
    }
}
