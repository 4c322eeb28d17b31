/*
 * Shows one floor map image: the path travels in the fragment arguments, is read back when the
 * view is created, and is loaded with Glide at the screen's pixel size, with the request cleared
 * when the view goes away.
 */
package com.belritix.smartmansions.fragments;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.displayingbitmaps.glide.GlideHelper;
import com.belritix.smartmansions.utils.FileLog;

/**
 * The floor map image of the selected room.
 */
public class FloorMapViewFragment extends Fragment {
    public static final String TAG = "FloorMapView";
    private static final String EXTRA_MAP_PATH = "extra_map_path";

    private ImageView mMapImageView;
    private GlideHelper mGlideHelper;

    /**
     * The framework recreates the fragment with this empty constructor; the path then comes back
     * from the saved arguments.
     */
    public FloorMapViewFragment() {
    }

    public FloorMapViewFragment(String mapPath) {
        Bundle args = new Bundle();
        args.putString(EXTRA_MAP_PATH, mapPath);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_floor_map, container, false);
        mMapImageView = v.findViewById(R.id.floor_map_image);
        String mapPath = getArguments() != null ? getArguments().getString(EXTRA_MAP_PATH) : null;
        FileLog.d(TAG, "showing floor map " + mapPath);

        // Sizing to the full display, such as 1080 by 1920 pixels, decodes the map at screen
        // resolution rather than at the view's size.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mGlideHelper = new GlideHelper(requireContext());
        mGlideHelper.loadLocalThumbnailBitmap(mapPath, mMapImageView, metrics.widthPixels, metrics.heightPixels,
                R.drawable.default_picture_nothumb, null);
        return v;
    }

    @Override
    public void onDestroyView() {
        // Cancels any pending load and frees the image before the view is dropped.
        mGlideHelper.clear(mMapImageView);
        super.onDestroyView();
    }
}
