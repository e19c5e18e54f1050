/*
 * Drives the home screen: each request method sends one HomeApi, MineApi or RemindApi call through
 * addDisposable and passes the result on to IHomeView callbacks, toasts, WorkPreference or
 * UserInfoUtils. setBanner takes the same three lists that getBanner hands to setBannerImageList
 * and relies on them lining up by index. addModels fills a fixed list of home tiles. emergencyCall
 * chains a server request with a phone call to 120 that needs the CALL_PHONE permission. mView and
 * mContext come from BasePresenterImpl and are read from every async callback.
 */
package com.pelmevia.kfgj.ui.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BasePresenterImpl;
import com.pelmevia.kfgj.bean.AgreeId;
import com.pelmevia.kfgj.bean.BaseResponse;
import com.pelmevia.kfgj.bean.HealthDataHomeBean;
import com.pelmevia.kfgj.bean.HomeBannerBean;
import com.pelmevia.kfgj.bean.HomeModelBean;
import com.pelmevia.kfgj.bean.UserInfo;
import com.pelmevia.kfgj.bean.selectAgreeInfo;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.server.api.HomeApi;
import com.pelmevia.kfgj.server.api.MineApi;
import com.pelmevia.kfgj.server.api.RemindApi;
import com.pelmevia.kfgj.server.callback.BaseDisPosableObserver;
import com.pelmevia.kfgj.ui.common.CommonWebView;
import com.pelmevia.kfgj.ui.home.knowledge.KnowledgeActivity;
import com.pelmevia.kfgj.utils.GlideImageLoader;
import com.pelmevia.kfgj.utils.PermissionUtils;
import com.pelmevia.kfgj.utils.ToastUtils;
import com.pelmevia.kfgj.utils.UserInfoUtils;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class HomePresenter extends BasePresenterImpl<IHomeView> {

    public HomePresenter(IHomeView view) {
        super(view);
    }

    //获取用户信息
    public void getUserInfo() {
        // Saves the user through UserInfoUtils first, then hands it to the view; a null response
        // or null model reaches neither.
        addDisposable(MineApi.getInstance().getUserInfo(), new BaseDisPosableObserver<BaseResponse<UserInfo>>(mContext) {
            @Override
            public void onSuccess(BaseResponse<UserInfo> o) {
                if (o != null && o.model != null) {
                    UserInfo userInfo = o.model;
                    if (userInfo != null) {
                        UserInfoUtils.saveUserInfo(userInfo);
                        mView.setUserInfo(userInfo);
                    }
                }

            }

            // Server-reported failures and transport errors both end in getUserInfoFailed; onError
            // runs the base handling before telling the view.
            @Override
            public void onFailed(int code, String msg) {
                mView.getUserInfoFailed();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mView.getUserInfoFailed();
            }
        });
    }


    public void getHealthDataByDate() {
        // Health data reaches the view only when both the response and its model are non-null.
        // Failures and errors go to getUserInfoFailed, the same callback that getUserInfo uses.
        addDisposable(MineApi.getInstance().getHealthDataByDate(), new BaseDisPosableObserver<HealthDataHomeBean>(mContext) {
            @Override
            public void onSuccess(HealthDataHomeBean o) {
                if (o != null && o.getModel() != null) {
                    mView.getHealthDataByDate(o);
                }

            }

            @Override
            public void onFailed(int code, String msg) {
                mView.getUserInfoFailed();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mView.getUserInfoFailed();
            }
        });
    }
    //获取协议id
    public void getAgreeId(String name, String idCard) {
        addDisposable(HomeApi.getInstance().getAgreeId(name, idCard), new BaseDisPosableObserver<AgreeId>(mContext) {
            @Override
            public void onSuccess(AgreeId o) {
                // A null response or model stores nothing. The agreement id is stored in
                // WorkPreference and not passed to the view.
                if (o != null && o.getModel() != null) {
                    WorkPreference.INSTANCE.setXieyiID(o.getModel().getAgreementId());
                }

            }

            // A failed agreement-id request is dropped silently, so any id stored earlier stays in
            // WorkPreference.
            @Override
            public void onFailed(int code, String msg) {
            }
        });
    }

    //录入协议
    public void insertAgreeInfo(String params) {

        // Fire-and-forget: neither success nor failure reaches the view.
        addDisposable(HomeApi.getInstance().insertAgreeInfo(params), new BaseDisPosableObserver<Object>(mContext) {
            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void onFailed(int code, String msg) {

            }
        });
    }

    //查询协议
    public void selectAgreeInfo(String name) {

        // The result goes to the view unchecked, so selectAgreeInfo may receive null; failures are
        // ignored.
        addDisposable(HomeApi.getInstance().selectAgreeInfo(name), new BaseDisPosableObserver<selectAgreeInfo>(mContext) {
            @Override
            public void onSuccess(selectAgreeInfo o) {
                mView.selectAgreeInfo(o);

            }

            @Override
            public void onFailed(int code, String msg) {

            }
        });
    }
    public void test() {
        // Shows a fixed toast on success and the server's message on failure; no other state
        // changes.
        addDisposable(HomeApi.getInstance().test(), new BaseDisPosableObserver<Object>(mContext) {
            @Override
            public void onSuccess(Object o) {
                ToastUtils.toast(mContext, "测试成功！");
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.toast(mContext, msg);

            }
        });
    }

    /**
     * 紧急呼叫-120
     */
    public void emergencyCall() {
        // The server request comes first, and dialing happens only after it completes.
        addDisposable(HomeApi.getInstance().emergencyCall(), new BaseDisPosableObserver<Object>(mContext) {
            @Override
            public void onSuccess(Object o) {
                ToastUtils.toast(mContext, "呼叫成功！");
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.toast(mContext, msg);

            }

            // The dial step sits in onComplete, which RxJava calls when the stream ends without an
            // error signal; only then is CALL_PHONE requested.
            @Override
            public void onComplete() {
                super.onComplete();
                PermissionUtils.requestPermissions(mContext, new PermissionUtils.PermissinCallBack() {
                    // The lint check is silenced because startActivity here runs from the grant
                    // callback of PermissionUtils.
                    @SuppressLint("MissingPermission")
                    @Override
                    public void acceptPermission() {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        // The int is concatenated into the URI string, giving "tel:120".
                        Uri data = Uri.parse("tel:" + 120);
                        intent.setData(data);
                        mContext.startActivity(intent);
                    }

                    @Override
                    public void refusePermission() {
                        ToastUtils.toast(mContext, "请同意权限！");
                    }
                }, Manifest.permission.CALL_PHONE);

            }
        });
    }



    /**
     * Configures and starts the carousel. images, titles and beans must share one order, because a
     * click at position n reads beans.get(n).
     */
    public void setBanner(Banner banner, List<String> images, List<String> titles, final ArrayList<HomeBannerBean.BannerItem> beans) {
        //设置banner样式（显示圆形指示器）
        banner.setBannerStyle(1);
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        //设置图片集合
        banner.setImages(images).setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                Intent intent;
                // Precedence is (flag non-empty and equal to "1") or type "video". For example,
                // flag "1" with type "image" opens the web view on outreach_url. Flag "0" with
                // type "video" opens it on video_url. An empty flag with any other type opens
                // KnowledgeActivity with the item id.
                if (!TextUtils.isEmpty(beans.get(position).outreach_flag) && beans.get(position).outreach_flag.equals("1") || beans.get(position).type.equals("video")) {
                    intent = new Intent(mContext, CommonWebView.class);
                    intent.putExtra("intent_url", beans.get(position).type.equals("video")? beans.get(position).video_url: beans.get(position).outreach_url);

                    intent.putExtra("intent_title", "康复新闻");

                } else {
                    intent = new Intent(mContext, KnowledgeActivity.class);
                    intent.putExtra("intentbannerimgid", beans.get(position).id);

                }

                mContext.startActivity(intent);
            }
        });
        banner.setBannerTitles(titles); //设置标题集合（当banner样式有显示title时）

        //设置轮播的动画效果
        banner.setBannerAnimation(Transformer.DepthPage);
        //设置是否为自动轮播，默认是“是”。
        banner.isAutoPlay(true);
        //设置是否允许手动滑动轮播图 返回false不允许
        banner.setViewPagerIsScroll(true);
        //设置轮播间隔时间
        banner.setDelayTime(2500);

        //设置指示器位置（居中）
        banner.setIndicatorGravity(6);
        // Called last, after every setting above has been applied.
        banner.start();
    }


    /**
     * Appends four tiles in a fixed order without clearing the list first, so two calls on the
     * same list leave eight entries.
     */
    public void addModels(ArrayList<HomeModelBean> models) {
        models.add(new HomeModelBean("用药管理", R.mipmap.home_bg1, R.mipmap.yygl));
        models.add(new HomeModelBean("康复管理", R.mipmap.home_bg2, R.mipmap.kfgl));

        if (!TextUtils.isEmpty(WorkPreference.INSTANCE.getHospitalName())) {
            models.add(new HomeModelBean("在线复查", R.mipmap.home_bg1, R.mipmap.zxfc));
        } else {
            models.add(new HomeModelBean("在线复查", R.mipmap.home_bg1, R.mipmap.zxfc));
        }

        models.add(new HomeModelBean("康复知识", R.mipmap.home_bg2, R.mipmap.kfzhsh));
    }

    public void addBs(String name1, String idCard) {
        // Success is reported through onAddBsSuccess; failures are ignored.
        addDisposable(RemindApi.getInstance().addBs(name1, idCard), new BaseDisPosableObserver<Object>(mContext, false) {
            @Override
            public void onSuccess(Object o) {
                mView.onAddBsSuccess();
            }

            @Override
            public void onFailed(int code, String msg) {

            }
        });
    }


    /**
     * 首页banner
     */
    public void getBanner() {
        // A null or empty result, a failure or an error all set the flag to true. Otherwise the
        // items are split into image and title lists in server order and passed on together with
        // the items themselves.
        addDisposable(HomeApi.getInstance().getBanner("1"), new BaseDisPosableObserver<BaseResponse<HomeBannerBean>>(mContext, false) {
            @Override
            public void onSuccess(BaseResponse<HomeBannerBean> homeBannerBean) {
                if (homeBannerBean == null || homeBannerBean.model == null || (homeBannerBean.model.data == null || homeBannerBean.model.data.size() == 0)) {
                    mView.setBannerFlag(true);
                } else {
                    mView.setBannerFlag(false);
                    //遍历集合取出图片路径和标题
                    ArrayList<HomeBannerBean.BannerItem> bannerBeans = homeBannerBean.model.data;
                    ArrayList<String> images = new ArrayList<>();
                    ArrayList<String> titles = new ArrayList<>();
                    // Index i of images, titles and bannerBeans always refers to the same item,
                    // which the click handler in setBanner depends on.
                    for (HomeBannerBean.BannerItem bannerBean : bannerBeans) {
                        images.add(bannerBean.image_url);
                        titles.add(bannerBean.title);
                    }
                    mView.setBannerImageList(images, titles, bannerBeans);

                }
            }

            @Override
            public void onFailed(int code, String msg) {
                mView.setBannerFlag(true);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mView.setBannerFlag(true);
            }
        });
    }

}
