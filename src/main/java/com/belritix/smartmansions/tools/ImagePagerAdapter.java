/*
 * Builds an ImageDetailFragment page per room, giving each its position, the room count and its
 * neighbours' titles. instantiateItem and destroyItem keep a map from position to live fragment,
 * so getCachedItem returns the page now held by the pager or null.
 */
package com.belritix.smartmansions.tools;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.displayingbitmaps.ui.ImageDetailFragment;

import java.util.ArrayList;

/**
 * One ImageDetailFragment page per tour room; keeps the pages that are instantiated.
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {
    private final ArrayList<TMansionRoom> mRoomList;
    private final int mTourType;
    private final String mMansionId;
    /**
     * Holds only pages between instantiateItem and destroyItem.
     */
    private final SparseArray<Fragment> mCachedItems = new SparseArray<>();

    public ImagePagerAdapter(FragmentManager fm, ArrayList<TMansionRoom> rooms, int tourType, String mansionId) {
        // Only the current page is resumed; the others stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mRoomList = rooms;
        mTourType = tourType;
        mMansionId = mansionId;
    }

    @Override
    public Fragment getItem(int position) {
        // With 3 rooms, position 2 gets no next title and the title of room 1 as previous.
        String nextRoomTitle = position + 1 < mRoomList.size() ? mRoomList.get(position + 1).getRoomTitle() : null;
        String previousRoomTitle = position > 0 ? mRoomList.get(position - 1).getRoomTitle() : null;
        return ImageDetailFragment.newInstance(mRoomList.get(position), position, mRoomList.size(), mTourType,
                nextRoomTitle, previousRoomTitle, mMansionId);
    }

    @Override
    public int getCount() {
        return mRoomList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // super may return a fragment restored from saved state rather than a new one from
        // getItem; the cache stores whichever the pager uses.
        mCachedItems.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mCachedItems.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getCachedItem(int position) {
        return mCachedItems.get(position);
    }
}
