/*
 * Tests the MORE tab as MainActivity shows it, using data from the local content server and flags
 * held in MyHelper. Each test applies the served config first, adjusts MyHelper's static ad flags,
 * and only then builds the activity, because the tab reads those values when it builds its lists.
 * openMore swipes the pager to the tab and returns the outer list of sections. cards then reaches
 * into one section row for its own horizontal card list. Because MyHelper's state is static and
 * shared, each test sets every flag it depends on rather than relying on defaults.
 */
package kr.talrero.zyraqw;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import kr.talrero.zyraqw.helper.MyHelper;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The MORE tab (FragTwo, TwoSnapAdapter, TwoAdapter) as MainActivity hosts it. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest extends TestSupport {

    /**
     * Jumps to pager page 1 without animation, then polls until the section list has an adapter
     * and at least one laid-out row, since the sections arrive from an asynchronous fetch.
     */
    private RecyclerView openMore(MainActivity main) throws Exception {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        final RecyclerView sections = (RecyclerView) main.findViewById(R.id.recyclerView);
        waitFor(() -> sections.getAdapter() != null && sections.getChildCount() > 0);
        return sections;
    }

    /**
     * The inner card list uses the same view id as the outer list, so the lookup is scoped to the
     * section row's itemView. It needs that row to be laid out, because
     * findViewHolderForAdapterPosition returns null for rows that are not attached.
     */
    private static RecyclerView cards(RecyclerView sections, int section) {
        return (RecyclerView) sections.findViewHolderForAdapterPosition(section).itemView.findViewById(R.id.recyclerView);
    }

    @Test
    public void sectionsOfServedCardsOpenThePlayStore() throws Exception {
        serveAndApplyConfig();
        // With both native ad flags off, the card lists hold only served apps: the first section
        // has 3 cards, and "Racer" is at position 1.
        MyHelper.setStap_native(false);
        MyHelper.setFb_nativeMore(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView sections = openMore(main);
        assertEquals(2, sections.getAdapter().getItemCount());
        View games = sections.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Games", ((TextView) games.findViewById(R.id.snapTextView)).getText().toString());
        assertEquals(3, cards(sections, 0).getAdapter().getItemCount());
        View card = cards(sections, 0).findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Racer", ((TextView) card.findViewById(R.id.nameTextView)).getText().toString());
        card.performClick();
        assertEquals("market://details?id=com.example.racer",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void cardsSnapToTheEndEdgeWhenAScrollEndsAndReportThePosition() throws Exception {
        serveAndApplyConfig();
        MyHelper.setStap_native(false);
        MyHelper.setFb_nativeMore(false);
        // Sets MyHelper's screen width before the activity is built, so the card layout this test
        // measures starts from a fixed value.
        MyHelper.setScreenW(320);
        RecyclerView games = cards(openMore(Robolectric.buildActivity(MainActivity.class).setup().get()), 0);
        games.smoothScrollBy(40, 0);
        // Advances the main looper's clock two seconds so the smooth scroll and the snap that
        // follows it both finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View last = games.findViewHolderForAdapterPosition(2).itemView;
        // Snapping to the end edge lines up the last card's right side with the list's inner right
        // bound, which is its width minus its right padding.
        assertEquals(games.getWidth() - games.getPaddingRight(), last.getRight());
        // The first entry logged under the tag "Snapped: " carries the snapped adapter position,
        // here 2.
        assertEquals("2", ShadowLog.getLogsForTag("Snapped: ").get(0).msg);
    }

    @Test
    public void withoutAStoreAppTheWebAddressOpens() throws Exception {
        serveAndApplyConfig();
        MyHelper.setStap_native(false);
        MyHelper.setFb_nativeMore(false);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Registers a browser activity for https VIEW intents, so the https fallback is the only
        // intent that resolves.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);

        RecyclerView sections = openMore(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Clicks the first card of the second section. Its https address is the one the test
        // expects to open.
        cards(sections, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.notes",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void adCardsStandInTheConfiguredSectionsAndShowOnceLoaded() throws Exception {
        serveAndApplyConfig();
        // Makes the first ad network's native loads fill. The second network's fill flag is left
        // false, since resetAds clears it after every test.
        com.startapp.android.publish.adsCommon.StartAppSDK.testFill = true;
        RecyclerView sections = openMore(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Row 1 gets StartApp cards every 3 (at 0 and 3), row 2 Facebook cards (at 0 and 3).
        final RecyclerView games = cards(sections, 0);
        final RecyclerView tools = cards(sections, 1);
        // 3 served cards plus ad cards at positions 0 and 3 give 5 items.
        assertEquals(5, games.getAdapter().getItemCount());
        assertEquals(1, games.getAdapter().getItemViewType(3));
        assertEquals(2, tools.getAdapter().getItemViewType(0));
        // The ad card's native container turns visible only after the ad answer arrives on the
        // main looper, so the test polls for it.
        waitFor(() -> games.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llnative)
                .getVisibility() == View.VISIBLE);
        assertEquals("Sponsored app 1", ((TextView) games.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.title)).getText().toString());
        // The second network never fills in this test, so its card layout stays hidden.
        assertEquals(View.GONE, tools.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fbNatLay)
                .getVisibility());
    }

    @Test
    public void withMoreOffTheStatusIsHiddenAndNothingIsFetched() throws Exception {
        serveAndApplyConfig();
        // Overrides the served value after the full config has been applied, turning the MORE
        // section off before MainActivity is built.
        applyItems("more", false);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits on the first tab's list, whose lower-case id differs from the MORE list's id, as
        // the sign that startup has settled.
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.recyclerview)).getAdapter() != null);
        assertEquals(View.GONE, main.findViewById(R.id.txtStatus2).getVisibility());
        // Drains every recorded request, waiting up to a second for each, until takeRequest
        // returns null. None of them may be the more file.
        for (RecordedRequest request; (request = server.takeRequest(1, TimeUnit.SECONDS)) != null; ) {
            assertFalse(request.getPath().equals("/more.json"));
        }
    }

    @Test
    public void aBadMoreFileOffersTapToReload() throws Exception {
        serveAndApplyConfig();
        // A one-element array lets the server's dispatcher see the flag flip made later in the
        // test.
        final boolean[] bad = {true};
        // Serves a valid JSON object whose section value is a number instead of a list of cards,
        // so parsing the more file fails.
        serveReplacing("/more.json", "{\"Games\":1}", bad);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView status = (TextView) main.findViewById(R.id.txtStatus2);
        waitFor(() -> status.getText().toString().equals("Tap here to reload"));
        assertEquals("Error Occurred", ShadowToast.getTextOfLatestToast());
        // Once the flag is cleared, the next request for the more file gets the real file, so
        // tapping the status reloads 2 sections.
        bad[0] = false;
        status.performClick();
        assertTrue(openMore(main).getAdapter().getItemCount() == 2);
    }

    @Test
    public void aMoreFileThatIsNotJsonOffersTapToReload() throws Exception {
        serveAndApplyConfig();
        // A body that is not JSON at all must reach the same reload state as a wrongly shaped one.
        serveReplacing("/more.json", "not json", new boolean[]{true});
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView status = (TextView) main.findViewById(R.id.txtStatus2);
        waitFor(() -> status.getText().toString().equals("Tap here to reload"));
        assertEquals(View.VISIBLE, status.getVisibility());
    }

    @Test
    public void aViewMadeAgainShowsTheLoadedSections() throws Exception {
        serveAndApplyConfig();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openMore(main);
        // Takes the fragment at index 1 in the manager as the MORE tab's fragment.
        Fragment more = main.getSupportFragmentManager().getFragments().get(1);
        // Detaching and re-attaching destroys and recreates the fragment's view, so the new view
        // must show the loaded sections again.
        main.getSupportFragmentManager().beginTransaction().detach(more).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(more).commitNow();
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.txtStatus2).getVisibility());
    }

    @Test
    public void aSpacingOf1PutsAnAdCardBetweenEveryTwoCards() throws Exception {
        serveAndApplyConfig();
        // A spacing of 1 for both ad networks puts an ad card before, between and after the served
        // cards.
        applyItems("stapp_native_per_item", 1, "fb_native_more_per_item", 1);
        RecyclerView sections = openMore(Robolectric.buildActivity(MainActivity.class).setup().get());
        RecyclerView.Adapter games = cards(sections, 0).getAdapter();
        // 3 cards with an ad around each give A C A C A C A: 7 items, with view type 1 at the even
        // positions.
        assertEquals(7, games.getItemCount());
        for (int i = 0; i < 7; i++) assertEquals(i % 2 == 0 ? 1 : 0, games.getItemViewType(i));
        assertEquals(7, cards(sections, 1).getAdapter().getItemCount());
    }
}
