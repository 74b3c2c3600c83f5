package kr.talrero.zyraqw;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.startapp.android.publish.adsCommon.StartAppAd;

import kr.talrero.zyraqw.fragment.FragWebRes;
import kr.talrero.zyraqw.helper.IHelper;
import kr.talrero.zyraqw.helper.MyHelper;

/**
 * Hosts FragWebRes for the URL and VID extras and may show an interstitial when it closes.
 */
public class WebResActivity extends AppCompatActivity {
    FragmentTransaction FT;
    private StartAppAd startAppAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_res);
        // After a rotation the fragment is restored with its page, so none is added again.
        if (savedInstanceState == null) {
            FragWebRes fwr = new FragWebRes();
            fwr.mUrl = getIntent().getStringExtra("URL");
            fwr.mVid = getIntent().getBooleanExtra("VID", false);
            ofFragment(fwr);
        }
        startAppAd = new StartAppAd(this);
    }
    /**
     * The tag "ClaTrans" identifies the fragment; each call is also added to the back stack.
     */
    protected void ofFragment(Fragment claz) {
        FT = getFragmentManager().beginTransaction();
        FT.replace(R.id.mLayout, claz, "ClaTrans").addToBackStack(null).commit();
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity directly instead of popping the fragment back stack.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Only a page that is closed counts, not one made again after a rotation. The counter
        // updates before the check so that isShowInters can use the new count.
        if (isFinishing()) {
            MyHelper.setIntersCount();
            showMyInters();
        }
        super.onDestroy();
    }

    private void showMyInters() {
        if(MyHelper.isShowInters()) {
            if(MyHelper.isIntersRandom()) {
                // Random mode: 1 is AdMob, 2 is FB, 3 is StartApp, and any other value shows
                // nothing.
                int stat = MyHelper.getRandShow();
                if(stat == MyHelper.ADM) IHelper.showAdm();
                else if(stat == MyHelper.FB) IHelper.showFB();
                else if(stat == MyHelper.STAP) startAppAd.showAd();
            }
            else if(MyHelper.getAdm_int()) IHelper.showAdm();
            else if(MyHelper.getFb_int()) IHelper.showFB();
            else if(MyHelper.getStap_int()) startAppAd.showAd();
        }
    }
}
