/*
 * Drives the app through Robolectric in one test method, in a fixed order where each step relies
 * on the one before. The splash's started intent builds MainActivity, whose home list, pager,
 * search view and drawer are then used in turn. waitFor and settle run the main looper while real
 * time passes, so answers from background threads reach the UI. show prints every visible text
 * under a decor view and draws that view into a PNG.
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenroro.webviewer.ui.WebViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import kr.talrero.zyraqw.MainActivity;
import kr.talrero.zyraqw.R;
import kr.talrero.zyraqw.SplashActivity;
import kr.talrero.zyraqw.WebResActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user would: the splash fetches the config and finishes, its onDestroy starts
 * MainActivity, which loads HOME and MORE; then a home row's content page, a search in the in-app
 * browser, the drawer and the exit dialog. Prints each screen's visible texts and writes a PNG of
 * each to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    @Test
    public void run() throws Exception {
        // setup takes the activity through create, start and resume and makes it visible, so the
        // splash starts its work at once.
        final ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        show("splash", splash.get());
        waitFor("the splash to finish", () -> splash.get().isFinishing());
        // destroy must come before getNextStartedActivity is read, or no started intent is
        // recorded yet.
        splash.pause().stop().destroy();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        if (next == null) throw new AssertionError("The splash started nothing: the config was not applied");

        // MainActivity is built from the exact intent the splash sent, so its extras carry over.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerview);
        final ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // A child count above zero means rows were laid out, not only that an adapter was set.
        waitFor("the home list", () -> list.getAdapter() != null && list.getChildCount() > 0);
        settle();
        show("main", main);

        // Page index 1 is MORE; false skips the smooth scroll, so the page is in place on the next
        // idle.
        pager.setCurrentItem(1, false);
        waitFor("the more sections", () -> {
            // Looked up on every poll, since the MORE page's list may not exist until the switch
            // has been processed.
            RecyclerView more = (RecyclerView) main.findViewById(R.id.recyclerView);
            return more.getAdapter() != null && more.getChildCount() > 0;
        });
        settle();
        show("more", main);

        // A tap on the first home row opens its content page.
        pager.setCurrentItem(0, false);
        // HOME is shown again first so the first row's holder is laid out; the click only records
        // the started intent, which is then built here.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        final WebResActivity page = Robolectric.buildActivity(WebResActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The content page counts as loaded once its web view received loadDataWithBaseURL, which
        // Robolectric records instead of rendering.
        waitFor("the content page", () -> shadowOf((WebView) page.findViewById(R.id.videoplayer))
                .getLastLoadDataWithBaseURL() != null);
        show("content", page);

        // A search opens the in-app browser.
        ((SearchView) main.findViewById(R.id.searchView)).setQuery("android", true);
        // setQuery with submit true fires the search listener, whose recorded intent is built into
        // the browser here.
        show("browser", Robolectric.buildActivity(WebViewerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get());

        // Back opens the drawer; its Exit item shows the exit dialog.
        main.onBackPressed();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // The drawer moves through its scroller, so computeScroll is stepped by hand with 50 ms of
        // looper time each: 30 steps give 1.5 seconds.
        for (int i = 0; i < 30; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        show("drawer", main);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(3, 0);
        // The wait ends only when the newest dialog has a yes view, so an earlier dialog is not
        // taken for the exit dialog.
        waitFor("the exit dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.yes) != null);
        // The dialog has its own window, so its decor view is drawn instead of the activity's.
        show("exit", ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static void waitFor(String what, Callable<Boolean> done) throws Exception {
        // 300 polls with 100 ms sleeps allow about 30 seconds before the timeout.
        for (int i = 0; i < 300; i++) {
            // Each poll first runs the queued main-thread tasks, then checks, then sleeps so
            // worker threads can post more.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(100);
        }
        throw new AssertionError("Timed out waiting for " + what);
    }

    /** Lets images and ad answers arrive. */
    private static void settle() throws InterruptedException {
        // 20 rounds of a 100 ms sleep plus 100 ms of looper time: about 2 seconds both of wall
        // time and of scheduled time.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void show(String name, Activity activity) throws Exception {
        show(name, activity.getWindow().getDecorView());
    }

    private static void show(String name, View decor) throws Exception {
        System.out.println("== " + name + " ==");
        printTexts(decor);
        // The bitmap takes the decor view's laid-out size; native graphics mode makes draw paint
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // mkdirs creates target/screens for the first screen; later calls find it already there.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("(picture: " + file + ")");
    }

    private static void printTexts(View view) {
        // A hidden view ends the walk for its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Robolectric renders no web page: its loaded address or text stands for it.
        if (view instanceof WebView) {
            ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
            // The HTML is flattened for printing: tags become spaces and whitespace runs become
            // one space, so "<p>Hi</p> <b>there</b>" prints as "Hi there".
            System.out.println("  [web page] " + (data != null
                    ? data.data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim()
                    : shadowOf((WebView) view).getLastLoadedUrl()));
        } else if (!view.getGlobalVisibleRect(new Rect())) {
            // Reached only for a non-web view with no part on screen; its children are skipped
            // too.
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // Children are walked in child order, so texts print in the order of the view tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
