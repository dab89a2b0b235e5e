/*
 * Supplies the fragments for a two-page ViewPager, and isLocal picks which pair is used.
 * FragmentStatePagerAdapter calls getItem whenever it needs a page and manages saving and removing
 * off-screen fragments itself. getItem returns a fragment only for positions 0 and 1 and null for
 * any other, so the tab count given to the constructor must not exceed 2.
 */
package com.meizu.lifekit.a8.device.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.meizu.lifekit.a8.device.MyMusicFragment;
import com.meizu.lifekit.a8.device.dlna.LocalMusicFragment;
import com.meizu.lifekit.a8.device.moting.MotingFragment;
import com.meizu.lifekit.a8.device.moting.MyMotingFragment;

/**
 * ViewPager的Fragment适配器
 */

public class PagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Page count reported by getCount, fixed at construction.
     */
    int mNumOfTabs;
    FragmentManager fragmentManager;

    /**
     * Picks the local-music pair of pages when true; the two-argument constructor leaves it false.
     */
    boolean isLocal = false;

    public PagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.fragmentManager = fm;
        this.mNumOfTabs = NumOfTabs;
    }

    public PagerAdapter(FragmentManager fm, int NumOfTabs, boolean isLocal) {
        super(fm);
        this.fragmentManager = fm;
        this.mNumOfTabs = NumOfTabs;
        this.isLocal = isLocal;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        // Position 0 is the library page, or local music when isLocal is set. Position 1 is the
        // user's own page of the matching kind. Each call builds a new fragment instance.
        switch (position) {
            case 0:
                if (!isLocal) {
                    //最左边的Fragment是音乐库界面
                    MotingFragment xiamiMusicLibFragment = new MotingFragment();
                    fragmentManager.beginTransaction().add(xiamiMusicLibFragment, "xiamiMusicLib");
                    fragment = xiamiMusicLibFragment;
                }else{
                    //最左边的Fragment是本地音乐界面
                    LocalMusicFragment localMusicFragment = new LocalMusicFragment();
                    fragmentManager.beginTransaction().add(localMusicFragment, "localmusic");
                    fragment = localMusicFragment;
                }
                break;
            case 1:
                //第二个Fragment是我的音乐界面
                if(!isLocal){  //非LocalMusic
                    MyMotingFragment myMotingFragment = new MyMotingFragment();
                    fragmentManager.beginTransaction().add(myMotingFragment, "mymotingfragment");
                    fragment = myMotingFragment;

                }else {  //isLocal
                    fragment = new MyMusicFragment();
                    fragmentManager.beginTransaction().add(fragment, "myMusic");
                }
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
