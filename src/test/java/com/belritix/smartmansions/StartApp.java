package com.belritix.smartmansions;

import com.belritix.smartmansions.displayingbitmaps.ui.ImageDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: HomeActivity opens the tour named by -Dtour (or the first) and prints the tour screen.
 * Run with: mvn -q test -Dtest=StartApp [-Dtour="Highlights"]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Location permission is granted before the tour opens, as in the transcript test.
        AppDriver.grantLocation();
        // With no -Dtour property the name is null, which opens the first tour.
        TourActivity tour = AppDriver.openTour(System.getProperty("tour")).get();
        // Page 0 is the first room; its view is what gets printed.
        ImageDetailFragment page = (ImageDetailFragment) tour.pagerAdapter.getCachedItem(0);
        System.out.println("== " + tour.getIntent().getStringExtra("extra_mansion_id") + " – "
                + tour.getIntent().getStringExtra("extra_mansion_tour_name") + " ==");
        System.out.print(AppDriver.texts(page.getView()));
    }
}
