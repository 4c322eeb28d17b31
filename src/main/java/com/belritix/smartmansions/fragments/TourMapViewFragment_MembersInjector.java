/*
 * Assigns a fragment's tourGeofenceTracker field from a provider. injectMembers takes one tracker
 * from the stored provider on each call and passes it to the static injectTourGeofenceTracker,
 * which writes the field directly, so that field must stay reachable from this package.
 */
package com.belritix.smartmansions.fragments;

import com.belritix.smartmansions.service.TourGeofenceTracker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TourMapViewFragment_MembersInjector implements MembersInjector<TourMapViewFragment> {
  private final Provider<TourGeofenceTracker> tourGeofenceTrackerProvider;

  public TourMapViewFragment_MembersInjector(Provider<TourGeofenceTracker> tourGeofenceTrackerProvider) {
    this.tourGeofenceTrackerProvider = tourGeofenceTrackerProvider;
  }

  public static MembersInjector<TourMapViewFragment> create(
      Provider<TourGeofenceTracker> tourGeofenceTrackerProvider) {
    return new TourMapViewFragment_MembersInjector(tourGeofenceTrackerProvider);
  }

  @Override
  public void injectMembers(TourMapViewFragment instance) {
    // The provider is asked again on every call, so whether each injected fragment gets the same
    // tracker depends on how the provider is bound.
    injectTourGeofenceTracker(instance, tourGeofenceTrackerProvider.get());
  }

  public static void injectTourGeofenceTracker(TourMapViewFragment instance,
      TourGeofenceTracker tourGeofenceTracker) {
    instance.tourGeofenceTracker = tourGeofenceTracker;
  }
}
