/*
 * A home screen fragment that shows a banner, a module grid, an emergency tile and four entry
 * tiles. It starts loads through HomePresenter and gets the results back through the IHomeView
 * callbacks. initView binds the views and resets the lists, and each onResume requests user info,
 * which setUserInfo uses to show or hide the review tile. The banner is requested when the
 * fragment becomes visible while no images are held, gated by bannerFlag. Two tiles check
 * UserInfoConstant.UserType before opening their screen.
 */
package com.pelmevia.kfgj.ui.home;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.adapter.HomeModelRVAdatper;
import com.pelmevia.kfgj.base.BaseFragment;
import com.pelmevia.kfgj.bean.HealthDataHomeBean;
import com.pelmevia.kfgj.bean.HomeBannerBean;
import com.pelmevia.kfgj.bean.HomeModelBean;
import com.pelmevia.kfgj.bean.UserInfo;
import com.pelmevia.kfgj.bean.selectAgreeInfo;
import com.pelmevia.kfgj.constant.UserInfoConstant;
import com.pelmevia.kfgj.ui.FlutterActivity1;
import com.pelmevia.kfgj.ui.home.healthmanage.HealthManageNewActivity;
import com.pelmevia.kfgj.ui.home.onlinereview.history.ReviewRecordActivity;
import com.pelmevia.kfgj.ui.home.usedrug.UseDrugActivity;
import com.pelmevia.kfgj.ui.login.LoginActivity1;
import com.pelmevia.kfgj.utils.LogUtils;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment<HomePresenter> implements IHomeView, View.OnClickListener {
    private Banner mBanner;
    private ImageView mImageViewLoading;
    private TextView mTextViewHospitalName;
    private RecyclerView mRecyclerViewModel;

    /**
     * The same instance initPresenter returns, kept here so click handlers and callbacks can call
     * it.
     */
    private HomePresenter mPresenter;
    private HomeModelRVAdatper mModelAdapter;
    /**
     * Replaced by setBannerImageList; onHiddenChanged requests a banner only while this list is
     * empty.
     */
    private List<String> mImageUrls = new ArrayList<>();
    private ArrayList<HomeModelBean> mHomeModelBeans;
    private LinearLayout mLinearLayoutHospital;
    private RelativeLayout mRelKFGL, mRelYYGL, mRelZXFC, mRelKFZS;
    private RelativeLayout mImageViewEmergency;
    private RecognizerDialog mIatDialog;

    /**
     * Gates banner requests. onHiddenChanged clears it when it starts one, and only setBannerFlag
     * or initView set it again.
     */
    private boolean bannerFlag;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView(View view) {
        LogUtils.i("homefragment加载  initView");
        mBanner = (Banner) view.findViewById(R.id.banner_homefragment);
        mImageViewLoading = (ImageView) view.findViewById(R.id.iv_homefragment_loading);
        mRecyclerViewModel = (RecyclerView) view.findViewById(R.id.rv_homefragment_models);
        mImageViewEmergency = (RelativeLayout) view.findViewById(R.id.iv_homefragment_emergencycall);
        mTextViewHospitalName = (TextView) view.findViewById(R.id.tv_homefragment_hospitalname);
        mLinearLayoutHospital = (LinearLayout) view.findViewById(R.id.ll_homefragment_hospital);

        mRelYYGL = (RelativeLayout) view.findViewById(R.id.rel_yygl);
        mRelKFGL = (RelativeLayout) view.findViewById(R.id.rel_kfgl);
        mRelZXFC = (RelativeLayout) view.findViewById(R.id.rel_zxfc);
        mRelKFZS = (RelativeLayout) view.findViewById(R.id.rel_kfzs);

        mRelYYGL.setOnClickListener(this);
        mRelKFGL.setOnClickListener(this);
        mRelZXFC.setOnClickListener(this);
        mRelKFZS.setOnClickListener(this);

        // The emergency tile does nothing here except hand the call to the presenter.
        mImageViewEmergency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.emergencyCall();
            }
        });

        // Fresh lists and a raised flag each time the view is built, so the next show may request
        // the banner again.
        mImageUrls = new ArrayList<>();
        mHomeModelBeans = new ArrayList<>();
        bannerFlag = true;

    }

    @Override
    protected HomePresenter initPresenter() {
        mPresenter = new HomePresenter(this);
        return mPresenter;
    }

    /**
     * Clears the shared list, lets the presenter fill it, and hands the same list to a new adapter
     * shown as a two-column grid.
     */
    public void initRecyclerViewModel() {
        mHomeModelBeans.clear();
        mPresenter.addModels(mHomeModelBeans);
        mModelAdapter = new HomeModelRVAdatper(getActivity(), mHomeModelBeans);
        mRecyclerViewModel.setAdapter(mModelAdapter);
        mRecyclerViewModel.setLayoutManager(new GridLayoutManager(getActivity(), 2));
    }

    @Override
    public void getUserInfoFailed() {

    }

    @Override
    public void setUserInfo(UserInfo UserInfo) {
        // The review tile is VISIBLE only when zxfc_flag equals "1". Otherwise it is INVISIBLE and
        // keeps its space. The hospital row is hidden in every branch.
        if (!TextUtils.isEmpty(UserInfo.zxfc_flag)) {

            if (UserInfo.zxfc_flag.equals("1")) {
                mLinearLayoutHospital.setVisibility(View.GONE);
                mRelZXFC.setVisibility(View.VISIBLE);
            } else {
                mRelZXFC.setVisibility(View.INVISIBLE);
                mLinearLayoutHospital.setVisibility(View.GONE);
            }

        } else {
            mRelZXFC.setVisibility(View.INVISIBLE);
            mLinearLayoutHospital.setVisibility(View.GONE);
        }

    }

    @Override
    public void selectAgreeInfo(selectAgreeInfo obj) {

    }


    @Override
    public void onAddBsSuccess() {
    }

    @Override
    public void getHealthDataByDate(HealthDataHomeBean healthDataBean) {

    }

    @Override
    public void setBannerImageList(ArrayList<String> imageList, ArrayList<String> titleList, ArrayList<HomeBannerBean.BannerItem> urls) {
        // Storing a list here stops onHiddenChanged from fetching again when it is non-empty, and
        // the loading placeholder is hidden.
        mImageUrls = imageList;
        mImageViewLoading.setVisibility(View.GONE);
        mPresenter.setBanner(mBanner, mImageUrls, titleList, urls);
    }

    @Override
    public void setBannerFlag(boolean flag) {
        bannerFlag = flag;
    }

    public static final String INTENT_BANNER_IMGID = "intentbannerimgid";

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.rel_yygl:
                // A UserType of 0 opens LoginActivity1 with NEW_TASK and CLEAR_TASK, which clears
                // the existing task; any other value opens the tile's own screen.
                if (UserInfoConstant.UserType == 0) {
                    intent = new Intent(getActivity(), LoginActivity1.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else {
                    intent = new Intent(getActivity(), UseDrugActivity.class);
                }
                break;
            case R.id.rel_kfgl:
                if (UserInfoConstant.UserType == 0) {
                    intent = new Intent(getActivity(), LoginActivity1.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else {
                    intent = new Intent(getActivity(), HealthManageNewActivity.class);
                }
                break;
            // These two tiles open their screens with no user type check.
            case R.id.rel_zxfc:
                intent = new Intent(getActivity(), ReviewRecordActivity.class);
                break;
            case R.id.rel_kfzs:
                intent = new Intent(getActivity(), FlutterActivity1.class);
                break;
            // Any other id returns early, so startActivity never gets a null intent.
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.i("homefragment加载 hidden:" + hidden);
        // Example: shown (hidden false), with no images and the flag true, the flag drops to false
        // and getBanner runs; another show before images arrive does nothing unless
        // setBannerFlag(true) was called.
        if (!hidden) {
            if (mImageUrls.size() == 0) {
                if (bannerFlag) {
                    bannerFlag = false;
                    mPresenter.getBanner();
                }
            }
        }
    }

    public void onResume() {
        super.onResume();
        // User info is requested on every resume, so the review tile follows the latest server
        // flags.
        mPresenter.getUserInfo();

    }
}
