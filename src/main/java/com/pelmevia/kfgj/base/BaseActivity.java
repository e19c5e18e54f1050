/*
 * Base screen that wires a presenter, EventBus and a shared activity registry around each
 * subclass's layout. onCreate styles the status bar, inflates getLayoutId(), registers the
 * activity and EventBus, builds the presenter through initPresenter and hands it this activity. It
 * then runs initView, initData and presenter.start in that order. EventBus events arrive on the
 * main thread and are forwarded to the overridable onEvenBusCallBack. onDestroy undoes each
 * registration and detaches the presenter, and a helper checks and requests storage and camera
 * permissions.
 */
package com.pelmevia.kfgj.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelmevia.kfgj.bean.BaseEvenBusBean;
import com.pelmevia.kfgj.manager.ActivityViewManager;
import com.pelmevia.kfgj.utils.StatuBarUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity<T extends BasePresenter> extends AppCompatActivity implements BaseView {

    public Context mContext;
    public T presenter;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The status bar is styled before super.onCreate and setContentView, so the window is set
        // up before any content is attached.
        StatuBarUtils.setStatusBar(getWindow());
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        mContext = this;
        ActivityViewManager.getInstance().addActivity(this);
        // Pairs with onEvenBusUnRegister in onDestroy; a subclass that overrides one of the two
        // has to keep the other in step.
        onEvenBusRegister();
        // initPresenter must not return null, because setContext is called on its result right
        // away; start runs last, so views and data are already prepared when the presenter begins.
        presenter = initPresenter();
        presenter.setContext(this);
        initView();
        initData();
        presenter.start();
    }

    /**
     * 接收 EventBus 事件并交给子类回调处理
     *
     * @param baseEvenBusBean
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(BaseEvenBusBean baseEvenBusBean) {
        onEvenBusCallBack(baseEvenBusBean);
    }

    /**
     * Default handler ignores every event; a subclass overrides it to react to BaseEvenBusBean
     * posts.
     */
    public void onEvenBusCallBack(BaseEvenBusBean baseEvenBusBean) {

    }


    @Override
    protected void onDestroy() {
        // Cleanup runs before super.onDestroy: the activity leaves the registry, stops receiving
        // events, and the presenter is detached and dropped so this finished activity no longer
        // holds it.
        ActivityViewManager.getInstance().removeActivity(this);
        onEvenBusUnRegister();
        if (presenter != null) {
            presenter.detach();
            presenter = null;
        }
        super.onDestroy();
    }

    public void onEvenBusRegister() {
        EventBus.getDefault().register(this);
    }

    public void onEvenBusUnRegister() {
        EventBus.getDefault().unregister(this);
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    public abstract T initPresenter();

    /**
     * Returns true only when all three storage and camera permissions are granted. At the first
     * missing one it shows a hint if the system says a rationale is due, requests the whole set
     * with request code 1 and returns false, so the user's answer arrives later through the
     * permission-result callback.
     */
    public Boolean checkCamarePrimission() {
        final String[] PERMISSIONS_CAMERA = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        for (int i = 0; i < PERMISSIONS_CAMERA.length; i++) {
            if (ContextCompat.checkSelfPermission(BaseActivity.this, PERMISSIONS_CAMERA[i]) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, PERMISSIONS_CAMERA[i])) {
                    Toast.makeText(this, "请开通相关权限，否则无法正常使用此功能！", Toast.LENGTH_SHORT).show();
                }
                ActivityCompat.requestPermissions(this, PERMISSIONS_CAMERA, 1);
                return false;
            }
        }
        return true;
    }

    /**
     * Empty defaults for the BaseView loading hooks, so a subclass overrides them only when it
     * shows progress.
     */
    @Override
    public void showLoadingDialog() {
    }

    @Override
    public void dismissLoadingDialog() {
    }
}
