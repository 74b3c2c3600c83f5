package kr.talrero.zyraqw;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensWithDrawerMenuTabsAndBackTogglesDrawer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        String[] names = {"Invite Friends", "Feedback", "Privacy Policy", "Exit"};
        assertEquals(4, menu.size());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], menu.getItem(i).getTitle().toString());
            assertNotNull(menu.getItem(i).getIcon());
        }
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals("HOME", tabs.getTabAt(0).getText().toString());
        assertEquals("MORE", tabs.getTabAt(1).getText().toString());

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        activity.onBackPressed();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    /** Robolectric draws nothing, so the drawer's slide is stepped here as drawing would. */
    static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 30; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
