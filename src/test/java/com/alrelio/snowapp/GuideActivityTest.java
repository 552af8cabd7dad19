/*
 * Opens whatever activity the launcher intent points at and walks through its guide. First it
 * checks that each banner has five pages, with skip shown and enter hidden. It then checks that
 * skip starts MainActivity, sets has_show_guide in the config preferences and finishes the guide.
 * Finally it checks that moving the foreground to its last page also moves the background and
 * swaps skip for enter.
 */
package com.alrelio.snowapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.bgabanner.BGABanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void guideLeadsFromTheLauncherToMainActivity() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Resolving the class from the launch intent tests the manifest's launcher entry rather
        // than a class chosen by the test.
        Activity guide = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        ViewPager foreground = (ViewPager) ((BGABanner) guide.findViewById(R.id.banner_guide_foreground)).getChildAt(0);
        ViewPager background = (ViewPager) ((BGABanner) guide.findViewById(R.id.banner_guide_background)).getChildAt(0);
        View enter = guide.findViewById(R.id.btn_guide_enter);
        View skip = guide.findViewById(R.id.tv_guide_skip);
        assertEquals(5, foreground.getAdapter().getCount());
        assertEquals(5, background.getAdapter().getCount());
        assertEquals(View.GONE, enter.getVisibility());
        assertEquals(View.VISIBLE, skip.getVisibility());

        skip.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(context.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("has_show_guide", false));
        assertTrue(guide.isFinishing());

        // Only the foreground is moved; the background must follow it to item 4.
        foreground.setCurrentItem(4);
        assertEquals(4, background.getCurrentItem());
        assertEquals(View.VISIBLE, enter.getVisibility());
        assertEquals(View.GONE, skip.getVisibility());
        enter.performClick();
        // getNextStartedActivity removes what it returns, so this check sees the intent from
        // enter, not the earlier one from skip.
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }
}
