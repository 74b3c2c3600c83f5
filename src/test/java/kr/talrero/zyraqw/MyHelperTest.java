/*
 * Tests MyHelper's static interstitial counter, its random choice among enabled interstitial
 * networks, and its encrypted page cache. MyHelper's state outlives each test, so every test first
 * resets what it reads: the random range, the counter, the pending flag, or the network switches.
 */
package kr.talrero.zyraqw;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import kr.talrero.zyraqw.helper.MyHelper;
import kr.talrero.zyraqw.util.FileUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The interstitial counting and network rules, and the encrypted page cache. */
@RunWith(RobolectricTestRunner.class)
public class MyHelperTest extends TestSupport {

    @Test
    public void theCountFlagsOneShowAtTheThresholdAndZeroTurnsCountingOff() throws Exception {
        // The range "3-3" means setIntersRand can only draw a threshold of 3.
        applyItems("random_inters_value", "3-3");
        MyHelper.setIntersRand();
        MyHelper.setFixIntersCount(0);
        // Reading the flag consumes it, so this call empties it before counting begins.
        MyHelper.isShowInters(); // clears a flag an earlier test may have left
        MyHelper.setIntersCount();
        MyHelper.setIntersCount();
        assertFalse(MyHelper.isShowInters());
        MyHelper.setIntersCount();
        // The third count reaches the threshold and raises the flag. The next read returns false,
        // because reading clears the flag.
        assertTrue(MyHelper.isShowInters());
        assertFalse(MyHelper.isShowInters());

        // A value of "0" turns counting off, so five counts never raise the flag.
        applyItems("random_inters_value", "0");
        MyHelper.setIntersRand();
        for (int i = 0; i < 5; i++) MyHelper.setIntersCount();
        assertFalse(MyHelper.isShowInters());
    }

    private static Set<Integer> draws() {
        Set<Integer> seen = new HashSet<>();
        // Collects 60 draws, which makes it unlikely that any enabled value never shows up.
        for (int i = 0; i < 60; i++) seen.add(MyHelper.getRandShow());
        return seen;
    }

    @Test
    public void theRandomNetworkIsPickedAmongThoseOn() {
        MyHelper.setAdm_int(true);
        MyHelper.setFb_int(false);
        MyHelper.setStap_int(true);
        assertEquals(new HashSet<>(java.util.Arrays.asList(1, 3)), draws());
        MyHelper.setFb_int(true);
        assertEquals(new HashSet<>(java.util.Arrays.asList(1, 2, 3)), draws());
        MyHelper.setStap_int(false);
        MyHelper.setFb_int(false);
        // With only the first network on, every draw is 0.
        assertEquals(new HashSet<>(java.util.Arrays.asList(0)), draws());
    }

    @Test
    public void theCacheIsEncryptedAndReadsBackOnlyWithItsKey() {
        Context context = RuntimeEnvironment.getApplication();
        String page = "<html><body>Cached page</body></html>";
        MyHelper.createCache(context, "page.html", page, context.getPackageName());
        String stored = FileUtils.readFromFile(context, "page.html");
        // The stored file must not hold the page in plain text.
        assertFalse(stored.contains("Cached page"));
        assertEquals(page, MyHelper.getCache(stored, context.getPackageName()));

        // A key shorter than the package name must also round-trip.
        MyHelper.createCache(context, "short.html", page, "short");
        assertEquals(page, MyHelper.getCache(FileUtils.readFromFile(context, "short.html"), "short"));
        // Decrypting with a different key returns null, and so does input that is not a cache.
        assertNull(MyHelper.getCache(stored, "short"));
        assertNull(MyHelper.getCache("not a cache", context.getPackageName()));
    }
}
