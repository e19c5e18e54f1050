/*
 * A newer profile tab that shows the avatar, name and a masked phone number, and routes menu rows
 * to account, contact, device, about, feedback and case history screens. Most rows send a user
 * whose UserInfoConstant.UserType is 0 to LoginActivity1 with the task cleared. A MinePresenter
 * created here fetches user info on resume and when the tab is shown again. The result arrives
 * through setUserInfo, or through getUserInfoFailed, which falls back to WorkPreference.
 * setUserInfo also stores the emergency contact name and phone, which onClick later passes to the
 * contact screen. Logout goes through the presenter and returns through loginOutSuccess.
 */
package com.pelmevia.kfgj.ui.mine;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BaseFragment;
import com.pelmevia.kfgj.bean.UserInfo;
import com.pelmevia.kfgj.constant.UserInfoConstant;
import com.pelmevia.kfgj.manager.UserManager;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.ui.login.LoginActivity1;
import com.pelmevia.kfgj.ui.mine.about.AboutActivity;
import com.pelmevia.kfgj.ui.mine.account.AccountInfoActivity;
import com.pelmevia.kfgj.ui.mine.account.EmergencyContactaActivity;
import com.pelmevia.kfgj.ui.mine.casehistroy.CaseHistoryListActivity;
import com.pelmevia.kfgj.ui.mine.device.MyDeviceActivity;
import com.pelmevia.kfgj.ui.mine.feedback.FeedBackActivity;
import com.pelmevia.kfgj.ui.mine.password.EditPwdActivity;
import com.pelmevia.kfgj.utils.GlideUtils;
import com.pelmevia.kfgj.view.XCRoundRectImageView;

public class MineNewFragment extends BaseFragment<MinePresenter> implements IMineView, View.OnClickListener {


    private XCRoundRectImageView mImageViewHeader;
    private TextView mTextViewName;//姓名
    private TextView mTextViewPhone;//联系方式
    private LinearLayout mLinearLayoutCaseHistory;//查看病历
    private TextView mTvExit;
    /**
     * This is the instance returned by createPresenter, used directly by the click and lifecycle
     * handlers.
     */
    private MinePresenter mPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine_new;
    }

    @Override
    protected void initView(View rootView) {
        // These rows only get the shared listener; onClick switches on their ids.
        rootView.findViewById(R.id.ll_jibenxinxi).setOnClickListener(this);
        rootView.findViewById(R.id.ll_minefragment_editpwd).setOnClickListener(this);
        rootView.findViewById(R.id.ll_lianxir).setOnClickListener(this);
        rootView.findViewById(R.id.ll_shebei).setOnClickListener(this);
        rootView.findViewById(R.id.ll_guanyu).setOnClickListener(this);
        rootView.findViewById(R.id.ll_minefragment_feedback).setOnClickListener(this);
        rootView.findViewById(R.id.iv_homefragment_emergencycall).setOnClickListener(this);

        mImageViewHeader = (XCRoundRectImageView) rootView.findViewById(R.id.xiv_minefragment_header);
        mTextViewName = (TextView) rootView.findViewById(R.id.tv_minefragment_name);
        mTextViewPhone = (TextView) rootView.findViewById(R.id.tv_minefragment_phone);
        mLinearLayoutCaseHistory = (LinearLayout) rootView.findViewById(R.id.ll_minefragment_casehistory);
        mLinearLayoutCaseHistory.setOnClickListener(this);
        // Only the text of tv_out changes, in onResume; it gets no listener here.
        mTvExit = rootView.findViewById(R.id.tv_out);

    }

    @Override
    protected MinePresenter createPresenter() {
        mPresenter =new MinePresenter(this);
        return mPresenter;
    }

    @Override
    public void setUserInfo(UserInfo data) {
        // Nothing is updated unless UserType is 1, and that includes the cached emergency contact.
        if(UserInfoConstant.UserType == 1){
            GlideUtils.loadHeader(getActivity(),data.portrait_url,mImageViewHeader);
            // 隐藏手机号中间四位
            String newPhone = data.p_phone == null ? "" : data.p_phone;
            // The number is masked only when it has at least 7 characters. For "13812345678",
            // start is "138" and end is "5678", giving "138****5678". For "1234567" the result is
            // "123****". Shorter values, and null (turned into ""), are shown as they are.
            if (newPhone.length() >= 7) {
                String start = newPhone.substring(0, 3);
                String end = newPhone.substring(7, newPhone.length());
                newPhone = start + "****" + end;
            }
            mTextViewName.setText(data.p_name);
            mTextViewPhone.setText(newPhone);
            // The contact is cached for the ll_lianxir click. Until a successful fetch with
            // UserType 1, both values stay null.
            Jjname=data.emergency_name;
            Jjphone=data.emergency_phone;
        }
    }

    /**
     * These fields are written only by setUserInfo and read only when the emergency contact screen
     * is opened.
     */
    private String Jjname;
    private String Jjphone;
    @Override
    public void getUserInfoFailed() {
        if(UserInfoConstant.UserType == 1) {
            // This fallback shows the stored phone unmasked, unlike setUserInfo.
            GlideUtils.loadHeader(getActivity(), WorkPreference.INSTANCE.getUserHeader(), mImageViewHeader);
            mTextViewName.setText(WorkPreference.INSTANCE.getUserName());
            mTextViewPhone.setText(WorkPreference.INSTANCE.getUserPhone());
        }
    }

    @Override
    public void loginOutSuccess() {
        // Performs UserManager's local logout. On success it restarts at LoginActivity1 with
        // NEW_TASK and CLEAR_TASK and finishes the host activity.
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
        // Each case assigns the intent and breaks to the single startActivity below, or returns
        // early. Gated cases send UserType 0 to login with the task cleared.
        switch (view.getId()){
            case R.id.ll_jibenxinxi://基本信息
                if(UserInfoConstant.UserType==0){
                    intent = new Intent(getActivity(), LoginActivity1.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }else{
                    intent = new Intent(getActivity(), AccountInfoActivity.class);
                }
                break;
            case R.id.ll_minefragment_editpwd://修改密码
                if(UserInfoConstant.UserType==0){
                    intent = new Intent(getActivity(), LoginActivity1.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }else{
                    intent = new Intent(getActivity(), EditPwdActivity.class);
                }
                break;
            case R.id.ll_lianxir://紧急联系人
                if(UserInfoConstant.UserType==0){
                    intent = new Intent(getActivity(), LoginActivity1.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }else{
                    // Passes the cached contact under the keys "name" and "phone"; they are null
                    // if no user info has loaded yet.
                    intent = new Intent(getActivity(), EmergencyContactaActivity.class);
                    intent.putExtra("name",Jjname);
                    intent.putExtra("phone",Jjphone);
                }
                break;
            case R.id.ll_shebei://我的设备
                if(UserInfoConstant.UserType==0){
                    intent = new Intent(getActivity(), LoginActivity1.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }else{
                    intent = new Intent(getActivity(), MyDeviceActivity.class);
                }
                break;
            case R.id.ll_guanyu:
                if(UserInfoConstant.UserType==0){
                    intent = new Intent(getActivity(), LoginActivity1.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }else{
                    intent = new Intent(getActivity(), AboutActivity.class);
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
            case R.id.ll_minefragment_casehistory:

                if(UserInfoConstant.UserType==0){
                    intent = new Intent(getActivity(), LoginActivity1.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }else{
                    intent = new Intent(getActivity(), CaseHistoryListActivity.class);
                }
                break;
            // For UserType 0 this opens login. Otherwise it starts the presenter's logout and
            // returns, since navigation happens in loginOutSuccess.
            case R.id.iv_homefragment_emergencycall:

                if(UserInfoConstant.UserType==0){
                    intent = new Intent(getActivity(), LoginActivity1.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }else {
                    mPresenter.loginOut();
                    return;
                }
                break;
            default:
                // Unhandled ids return, so the intent is always assigned before startActivity.
                return;
        }

        startActivity(intent);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show and hide do not trigger onResume, so this refetches user info each time the tab
        // becomes visible.
        if(!hidden){
            mPresenter.getUserInfo();

            // Case history is visible only when the stored hospital flag equals "1"; null, empty
            // or any other value hides it.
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
        mPresenter.getUserInfo();
        // UserType 0 hides the phone and case history and shows the login prompt. Any other value
        // shows both, whatever the hospital flag checked in onHiddenChanged.
        if (UserInfoConstant.UserType == 0) {
            mTvExit.setText("点击登录");
            mLinearLayoutCaseHistory.setVisibility(View.GONE);
            mTextViewPhone.setVisibility(View.GONE);
        }else{
            mTextViewPhone.setVisibility(View.VISIBLE);
            mTvExit.setText("退出登录");
            mLinearLayoutCaseHistory.setVisibility(View.VISIBLE);
        }
    }


}
