/*
 * Drives the main screen's bottom tabs and app version checks. initFragment registers four tab
 * fragments with the shared FragmentController. clickButtonTab recolors the tab icons and labels,
 * then asks that controller to show the fragment at the same index. The two version checks run
 * through addDisposable, ignore failures, and pass a non-null server result to IMainView.
 */
package com.pelmevia.kfgj.ui.main;

import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BasePresenterImpl;
import com.pelmevia.kfgj.bean.BaseResponse;
import com.pelmevia.kfgj.bean.CheckVersionBean;
import com.pelmevia.kfgj.bean.DownloadApkBean;
import com.pelmevia.kfgj.manager.FragmentController;
import com.pelmevia.kfgj.server.api.HomeApi;
import com.pelmevia.kfgj.server.callback.BaseDisPosableObserver;
import com.pelmevia.kfgj.ui.ask.FlutterAskFragment;
import com.pelmevia.kfgj.ui.home.HomeNewFragment;
import com.pelmevia.kfgj.ui.mine.MineNewFragment;
import com.pelmevia.kfgj.ui.remind.RemindFragment;

import java.util.ArrayList;
import java.util.List;

public class MainPresenter extends BasePresenterImpl<IMainView> {

    /**
     * Supplied by the caller and shared with the view. initFragment and clickButtonTab both use
     * it, so tab positions and fragment indexes must line up.
     */
    private FragmentController mController;

    public MainPresenter(IMainView mView, FragmentController mController) {
        super(mView);
        this.mController = mController;
    }

    public void clickButtonTab(int position, ImageView[] imgs, TextView[] tvs, int[] imgUnChecks, int[] imgChecks){
        // The loop runs over imgs.length, so tvs, imgUnChecks and imgChecks must be at least that
        // long. For example, position 2 with four tabs checks index 2 and unchecks 0, 1 and 3. A
        // position outside the range unchecks every tab.
        for (int i = 0; i < imgs.length; i++) {
            if (i == position) {
                imgs[position].setImageResource(imgChecks[position]);
                tvs[position].setTextColor(mContext.getResources().getColor(R.color.color_00da88));
            } else {
                imgs[i].setImageResource(imgUnChecks[i]);
                tvs[i].setTextColor(mContext.getResources().getColor(R.color.color_666666));
            }
        }
        // This runs even if position matched no tab, so the controller receives the raw index.
        mController.showFragment(position);
    }

    public void initFragment(){
        // The list order sets the tab index: 0 home, 1 remind, 2 ask, 3 mine.
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new HomeNewFragment());
        fragments.add(new RemindFragment());
        fragments.add(new FlutterAskFragment());
        fragments.add(new MineNewFragment());

        mController.addFragments(R.id.fl_main_container, fragments);
    }

    public void checkApkVersion(){
        // Failures are swallowed, so a failed check simply produces no view callback.
        addDisposable(HomeApi.getInstance().getAppLaterVersion(), new BaseDisPosableObserver<BaseResponse<DownloadApkBean>>(mContext,false) {
            @Override
            public void onFailed(int errorCode, String message) {
            }

            @Override
            public void onSuccess(BaseResponse<DownloadApkBean> response) {
                // The view is notified only when both the response and its model are present.
                if (response != null && response.model != null) {
                    mView.getVersionSuccess(response.model);
                }
            }
        });
    }

    public void checkVersion(String version){
        // The version string goes to the server unchanged. A null result or any failure leaves the
        // view untouched.
        addDisposable(HomeApi.getInstance().checkVersion(version), new BaseDisPosableObserver<CheckVersionBean>(mContext,false) {
            @Override
            public void onFailed(int errorCode, String message) {
            }

            @Override
            public void onSuccess(CheckVersionBean data) {
                if (data != null) {
                    mView.checkVersionSuccess(data);
                }
            }
        });
    }

}
