/*
 * Dagger component built from ApplicationModule that fills the injected fields of the tour and map
 * screens, the image detail fragment, the map view fragment and the foreground location service.
 */
package com.belritix.smartmansions.app;

import com.actiontour.android.location.ForegroundOnlyLocationService;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.TourMapActivity;
import com.belritix.smartmansions.displayingbitmaps.ui.ImageDetailFragment;
import com.belritix.smartmansions.fragments.TourMapViewFragment;

import javax.inject.Singleton;

import dagger.Component;

@Singleton
@Component(modules = ApplicationModule.class)
public interface ApplicationComponent {

    void inject(TourActivity activity);

    void inject(TourMapActivity activity);

    void inject(ImageDetailFragment fragment);

    void inject(TourMapViewFragment fragment);

    void inject(ForegroundOnlyLocationService service);
}
