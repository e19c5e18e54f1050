/*
 * Manages the four main-screen fragments of an activity. All four are added to one container under
 * the tags home, remind, ask and mine, and the controller switches between them by hiding all and
 * showing one. addFragments must run before showFragment, since showFragment indexes the list that
 * addFragments fills. getSaveFragments swaps that list for the instances the FragmentManager
 * already holds under those tags, so a recreated activity keeps the existing fragments.
 * replaceFragment is a separate path that puts a single fragment into R.id.fl_main_container and
 * records it as current.
 */
package com.pelmevia.kfgj.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.ui.ask.AskFragment;
import com.pelmevia.kfgj.ui.home.HomeFragment;
import com.pelmevia.kfgj.ui.mine.MineFragment;
import com.pelmevia.kfgj.ui.remind.RemindFragment;

import java.util.ArrayList;

public class FragmentController {
    //Fragment管理类

    private Activity mActivity;
    private FragmentManager mFragmentManager;
    private ArrayList<Fragment> mFragments;//首页中用的四个界面的集合
    /**
     * Tags are paired with fragments by index, so the list passed to addFragments must be ordered
     * home, remind, ask, mine.
     */
    private ArrayList<String> mTags;
    private Fragment mCurrentFragment;

    public FragmentController(AppCompatActivity activity) {
        this.mActivity = activity;
        this.mFragmentManager = activity.getSupportFragmentManager();
        mFragments = new ArrayList<>();
        mTags = new ArrayList<>();
    }


    /**
     * Hides every tracked fragment in its own transaction; showFragment then commits a second
     * transaction that shows one of them.
     */
    private void hindAllFragment(){
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (Fragment fragment : mFragments){
            transaction.hide(fragment);
        }
        transaction.commit();
    }

    @SuppressLint("RestrictedApi")
    public void addFragments(int fl_id, ArrayList<Fragment> fragments){
        mFragments.clear();
        mTags.clear();
        mTags.add("home");
        mTags.add("remind");
        mTags.add("ask");
        mTags.add("mine");
        // At most four fragments can be passed, because each index needs a matching tag from the
        // four added above.
        mFragments.addAll(fragments);
        if (null != mFragmentManager.getFragments()) {
            mFragmentManager.getFragments().clear();
        }
        // 移除多余的Fragment
        FrameLayout frameLayout = (FrameLayout) mActivity.findViewById(fl_id);
        // Clears any views left in the container before the fragments are added again.
        frameLayout.removeAllViews();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (int i = 0; i < mFragments.size(); i++){
            transaction.add(fl_id, mFragments.get(i), mTags.get(i));
        }
        transaction.commit();
    }

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }
    /**
     * fragment重复创建解决办法：  每次onCreate方法中，保持Fragment的不变化。
     */
    public void getSaveFragments(){
        // Runs only once four fragments are tracked. If the manager holds no fragment under a tag,
        // findFragmentByTag returns null and that null goes into the list.
        if (null != mFragments && mFragments.size() == 4){
            ArrayList<Fragment> fragments = new ArrayList<>();
            HomeFragment homeFragment = (HomeFragment) mFragmentManager.findFragmentByTag("home");
            fragments.add(homeFragment);
            RemindFragment remindFragment = (RemindFragment) mFragmentManager.findFragmentByTag("remind");
            fragments.add(remindFragment);
            AskFragment askFragment = (AskFragment) mFragmentManager.findFragmentByTag("ask");
            fragments.add(askFragment);
            MineFragment mineFragment = (MineFragment) mFragmentManager.findFragmentByTag("mine");
            fragments.add(mineFragment);
            mFragments.clear();
            mFragments.addAll(fragments);
        }
    }

    public void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // The current fragment is recorded before the commit. If fl_main_container is the same
        // container used by addFragments, replace also removes the fragments added there.
        mCurrentFragment = fragment;
        transaction.replace(R.id.fl_main_container, mCurrentFragment);
        transaction.commit();
    }

    public void showFragment(int position){
        hindAllFragment();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // Position 0 to 3 selects home, remind, ask or mine. For example, showFragment(2) hides
        // all four fragments and then shows the ask fragment.
        transaction.show(mFragments.get(position));
        mCurrentFragment = mFragments.get(position);
        transaction.commit();
    }
}
