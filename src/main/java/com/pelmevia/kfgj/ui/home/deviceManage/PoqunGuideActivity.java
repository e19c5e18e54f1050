/*
 * Shows a guide screen whose back button finishes the activity and whose main button routes by
 * UserInfoConstant.UserType: 0 goes to the login screen with the task cleared, any other value
 * opens WeightActivity with a "healthType" extra. The presenter is built with this activity as its
 * view, but both view callbacks are left empty.
 */
package com.pelmevia.kfgj.ui.home.deviceManage;

import android.content.Intent;
import android.view.View;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.bean.MyDevice;
import com.pelmevia.kfgj.constant.UserInfoConstant;
import com.pelmevia.kfgj.ui.home.healthmanage.weight.WeightActivity;
import com.pelmevia.kfgj.ui.login.LoginActivity1;

public class PoqunGuideActivity extends BaseActivity<DeviceManagePresenter> implements IDeviceManageView {
    @Override
    public int getLayoutId() {
        return R.layout.activity_poqun_yindao;
    }

    @Override
    public void initData() {

    }

    @Override
    public DeviceManagePresenter initPresenter() {

        // Stores the new presenter in the inherited field as well as returning it, with this
        // activity passed in as its view.
        presenter = new DeviceManagePresenter(this);
        return presenter;
    }

    @Override
    public void initView() {
        findViewById(R.id.ll_includetitlebar_back).setOnClickListener(v -> finish());
        findViewById(R.id.iv_homefragment_emergencycall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =null;
                // Combining FLAG_ACTIVITY_NEW_TASK with FLAG_ACTIVITY_CLEAR_TASK removes the
                // existing activities, so pressing back from login does not return here.
                if (UserInfoConstant.UserType==0){
                    intent = new Intent(PoqunGuideActivity.this, LoginActivity1.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }else {
                    intent = new Intent(PoqunGuideActivity.this, WeightActivity.class);
                    // Any other user type goes to WeightActivity with this fixed extra value.
                    intent.putExtra("healthType","xueya");
                }
                startActivity(intent);
            }
        });
    }


    /**
     * Device results from the presenter are ignored on this screen.
     */
    @Override
    public void getdevice(MyDevice myDevice) {

    }


    @Override
    public void cancelBdBooldDevice() {

    }
}
