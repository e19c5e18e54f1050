/*
 * Shows the user's avatar, sex, age, name and phone, and routes menu taps to account screens. When
 * UserInfoConstant.UserType is 0, most taps open LoginActivity1 instead. The fragment creates its
 * own MinePresenter and asks it for user info on each resume and each time it is shown again. It
 * receives fresh server data through setUserInfo, or falls back to values cached in WorkPreference
 * through getUserInfoFailed. Logout has two stages: the exit control asks the presenter to call
 * the server, and the presenter's loginOutSuccess callback runs UserManager's local logout before
 * restarting at the login screen.
 */
package com.pelmevia.kfgj.ui.mine;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BaseFragment;
import com.pelmevia.kfgj.bean.UserInfo;
import com.pelmevia.kfgj.constant.UserInfoConstant;
import com.pelmevia.kfgj.manager.UserManager;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.ui.login.LoginActivity1;
import com.pelmevia.kfgj.ui.mine.account.AccountInfoActivity;
import com.pelmevia.kfgj.ui.mine.casehistroy.CaseHistoryListActivity;
import com.pelmevia.kfgj.ui.mine.feedback.FeedBackActivity;
import com.pelmevia.kfgj.ui.mine.help.HelpActivity;
import com.pelmevia.kfgj.ui.mine.password.EditPwdActivity;
import com.pelmevia.kfgj.utils.GlideUtils;
import com.pelmevia.kfgj.view.XCRoundRectImageView;

public class MineFragment extends BaseFragment<MinePresenter> implements IMineView, View.OnClickListener {


    private XCRoundRectImageView mImageViewHeader;
    private TextView mTextViewSex;//性别
    private TextView mTextViewName;//姓名
    private TextView mTextViewAge;//年龄
    private TextView mTextViewPhone;//联系方式
    private ImageView mImageViewEditInfo;//修改基木信息
    private LinearLayout mLinearLayoutCaseHistory;//查看病历
    private TextView mTvExit;
    private LinearLayout mLlLogin;
    /**
     * This is the same instance createPresenter returns, kept so click and lifecycle handlers can
     * call it directly.
     */
    private MinePresenter mPresenter;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView(View rootView) {
        // Views are looked up once here. If an id is missing from fragment_mine, findViewById
        // returns null and the following setOnClickListener call throws.
        mImageViewHeader = (XCRoundRectImageView) rootView.findViewById(R.id.xiv_minefragment_header);
        mTextViewSex = (TextView) rootView.findViewById(R.id.tv_minefragment_sex);
        mTextViewAge = (TextView) rootView.findViewById(R.id.tv_minefragment_age);
        mTextViewName = (TextView) rootView.findViewById(R.id.tv_minefragment_name);
        mTextViewPhone = (TextView) rootView.findViewById(R.id.tv_minefragment_phone);
        mImageViewEditInfo = (ImageView) rootView.findViewById(R.id.iv_minefragment_editinfo);
        mLlLogin = (LinearLayout) rootView.findViewById(R.id.ll_login);
        mLlLogin.setOnClickListener(this);
        mImageViewEditInfo.setOnClickListener(this);

        mLinearLayoutCaseHistory = (LinearLayout) rootView.findViewById(R.id.ll_minefragment_casehistory);
        mLinearLayoutCaseHistory.setOnClickListener(this);

        // These rows are only given a listener, not kept in fields; onClick tells them apart by
        // id.
        rootView.findViewById(R.id.ll_minefragment_editpwd).setOnClickListener(this);

        rootView.findViewById(R.id.ll_minefragment_feedback).setOnClickListener(this);

        rootView.findViewById(R.id.ll_minefragment_help).setOnClickListener(this);
        mTvExit = rootView.findViewById(R.id.tv_minefragment_exit);
        mTvExit.setOnClickListener(this);

    }

    @Override
    protected MinePresenter createPresenter() {
        mPresenter =new MinePresenter(this);
        return mPresenter;
    }

    @Override
    public void setUserInfo(UserInfo data) {
        // The fields are filled only when UserType is 1. For any other value the server data is
        // ignored and the views keep their previous text.
        if(UserInfoConstant.UserType == 1){
            GlideUtils.loadHeader(getActivity(),data.portrait_url,mImageViewHeader);
            mTextViewSex.setText(data.gender);
            mTextViewAge.setText(data.age);
            mTextViewName.setText(data.p_name);
            mTextViewPhone.setText(data.p_phone);
        }
    }

    @Override
    public void getUserInfoFailed() {
        if(UserInfoConstant.UserType == 1) {
            // Falls back to the profile last stored in WorkPreference, under the same UserType 1
            // guard.
            GlideUtils.loadHeader(getActivity(), WorkPreference.INSTANCE.getUserHeader(), mImageViewHeader);
            mTextViewSex.setText(WorkPreference.INSTANCE.getUserSex());
            mTextViewAge.setText(WorkPreference.INSTANCE.getUserAge());
            mTextViewName.setText(WorkPreference.INSTANCE.getUserName());
            mTextViewPhone.setText(WorkPreference.INSTANCE.getUserPhone());
        }
    }

    @Override
    public void loginOutSuccess() {
        // Runs UserManager's local logout. When it reports success, this starts LoginActivity1
        // with NEW_TASK and CLEAR_TASK so the back stack is wiped, then finishes the host
        // activity.
        UserManager.userLogoutHandle(getActivity(), new UserManager.LogoutStateListener() {
            @Override
            public void logoutSuccess() {
                startActivity(new Intent(getActivity(), LoginActivity1.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                getActivity().finish();
            }
        });
    }


    @Override
    public void onClick(View view) {
        Intent intent;
        // Each case either builds an intent and breaks to the shared startActivity at the end, or
        // returns early. Every gated case sends UserType 0 to login with the task cleared.
        switch (view.getId()){
            case R.id.ll_minefragment_editpwd://修改密码
                if(UserInfoConstant.UserType==0){
                    intent = new Intent(getActivity(), LoginActivity1.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }else{
                    intent = new Intent(getActivity(), EditPwdActivity.class);
                }
                break;
            case R.id.ll_minefragment_feedback://意见反馈
                if(UserInfoConstant.UserType==0){
                    intent = new Intent(getActivity(), LoginActivity1.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }else{
                    intent = new Intent(getActivity(), FeedBackActivity.class);
                }
                break;
            // Help is the only entry here that opens without checking UserType.
            case R.id.ll_minefragment_help:
                intent = new Intent(getActivity(), HelpActivity.class);
                break;
            case R.id.ll_minefragment_casehistory:

                if(UserInfoConstant.UserType==0){
                    intent = new Intent(getActivity(), LoginActivity1.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }else{
                    intent = new Intent(getActivity(), CaseHistoryListActivity.class);
                }
                break;
            // For a non-zero UserType this asks the presenter to log out and returns, because the
            // screen change happens later in loginOutSuccess.
            case R.id.tv_minefragment_exit:
                if(UserInfoConstant.UserType==0){
                    intent = new Intent(getActivity(), LoginActivity1.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }else {
                    mPresenter.loginOut();
                    return;
                }
                break;
            case R.id.iv_minefragment_editinfo:
                if(UserInfoConstant.UserType==0){
                    intent = new Intent(getActivity(), LoginActivity1.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }else{
                    intent = new Intent(getActivity(), AccountInfoActivity.class);
                }
                break;
            // Acts only for UserType 0; for any other value, tapping this area does nothing.
            case R.id.ll_login:
                if(UserInfoConstant.UserType != 0){
                    return;
                }
                intent = new Intent(getActivity(), LoginActivity1.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                break;
            // Unknown ids return here, so the intent is always assigned before startActivity runs.
            default:
                return;
        }

        startActivity(intent);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show and hide do not trigger onResume, so this refetches user info when the fragment
        // becomes visible again.
        if(!hidden){
            mPresenter.getUserInfo();

            // Case history is shown only when the stored hospital flag equals "1". Null, empty or
            // any other value hides it.
            if(!TextUtils.isEmpty(WorkPreference.INSTANCE.getIsHaveHospital()) && WorkPreference.INSTANCE.getIsHaveHospital().equals("1")){
                mLinearLayoutCaseHistory.setVisibility(View.VISIBLE);
            }else {
                mLinearLayoutCaseHistory.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // On resume, visibility depends on UserType alone. A value of 0 shows the login prompt and
        // hides case history; any other value shows the logout text and case history, whatever the
        // hospital flag used in onHiddenChanged.
        mPresenter.getUserInfo();
        if (UserInfoConstant.UserType == 0) {
            mTvExit.setText("点击登录");
            mLinearLayoutCaseHistory.setVisibility(View.GONE);
        }else{
            mTvExit.setText("退出登录");
            mLinearLayoutCaseHistory.setVisibility(View.VISIBLE);
        }
    }


}
