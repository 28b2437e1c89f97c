/*
 * Base for dialog pages hosted by an activity that implements FragmentBridge. onAttach takes the
 * host as the bridge; onStart and onHiddenChanged(false) register this page as the host's current
 * one; onDestroy drops the bridge. onCreateView inflates the layout from setRootLayoutId, makes
 * its root clickable and passes it to initView. Back, close and every login outcome go to the
 * bridge and are skipped while it is null. The parameter maps and progress calls are ignored
 * unless a subclass overrides them.
 */
package com.fenmetix.libopensdk.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fenmetix.libopensdk.architecture.ui.ILoginView;
import com.fenmetix.libopensdk.isdk.FragmentBridge;
import com.fenmetix.libopensdk.isdk.IFragmentResult;
import com.fenmetix.libopensdk.model.ApiError;
import com.fenmetix.libopensdk.model.UserResponse;
import com.fenmetix.libopensdk.util.LogUtil;
import com.fenmetix.libopensdk.util.ToastUtil;

import java.util.Map;

abstract public class BaseDialogFragment extends DialogFragment implements ILoginView,IFragmentResult {

    public View rootView;
    /**
     * 用于回调Activity中的操作
     */
    protected FragmentBridge mFragmentBridge;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置屏幕旋转之后不销毁fragment
        setRetainInstance(true);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Taken on each attach: a retained page is attached again to the activity that replaces
        // the destroyed one. The host activity must implement FragmentBridge. Any other host fails
        // here with ClassCastException rather than later on a null bridge.
        if (context instanceof FragmentBridge) {
            mFragmentBridge = (FragmentBridge) context;
        } else {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        }
    }
    
    /**
     * Subclasses return the layout resource here, and onCreateView reads it each time the view is
     * built.
     */
    abstract public int setRootLayoutId();

    /**
     * Receives the freshly inflated root before onCreateView returns it, so views must be looked
     * up on root here; getView() is still null at this point.
     */
    abstract public void initView(View root);


    @Override
    public void onStart() {
        // Registering here as well as in onHiddenChanged keeps the host's current page right both
        // when this page is first added and when it is shown again after a hide.
        super.onStart();
        //将fragment传递到activity

        if (null != mFragmentBridge){
            mFragmentBridge.setCurrentFragment(this);
        }

        LogUtil.d("onStart: "+this.getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.d("onStop: "+this.getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("onDestory: "+this.getClass().getSimpleName());
        // Releasing the bridge here means the back, close and login forwarding methods below do
        // nothing after destruction.
        mFragmentBridge = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            LogUtil.d("显示: "+this.getClass().getSimpleName());
            //当fragment显示到前台时设置一下当前的fragment
            if (null != mFragmentBridge){
                mFragmentBridge.setCurrentFragment(this);
            }
        }else {
            LogUtil.d("隐藏: "+this.getClass().getSimpleName());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(setRootLayoutId(),container,false);
        // A clickable root takes the touches itself, so they do not reach views stacked underneath
        // this page.
        view.setClickable(true);
        initView(view);

        return view;
    }

    /**
     * Back and close are decided by the host activity, not by this page.
     */
    public void onBack() {
        if (mFragmentBridge != null){
            mFragmentBridge.onBack();
        }
    }
    public void onClose() {
        if (mFragmentBridge != null){
            mFragmentBridge.onClose();
        }
    }

    /**
     * Maps passed through IFragmentResult are dropped here.
     */
    @Override
    public void withObjMap(Map<String, Object> map) {

    }

    @Override
    public void withStrMap(Map<String, String> map) {

    }

    public void showProgress(){}
    public void hideProgress(){}

    public void showToast(String msg){
        ToastUtil.showCustomToast(getActivity(), msg);
    }

    public void showMsg(String error) {
        showToast(error);

    }

    /**
     * Login outcomes, the cancel included, pass to the activity unchanged.
     */
    @Override
    public void onLoginSuccess(UserResponse response) {
        if (mFragmentBridge != null){
            mFragmentBridge.onLoginSuccess(response);
        }
    }

    @Override
    public void onLoginWaiting(String text) {
        if (mFragmentBridge != null){
            mFragmentBridge.onLoginWaiting(text);
        }
    }

    @Override
    public void onLoginFail(ApiError error) {
        if (mFragmentBridge != null){
            mFragmentBridge.onLoginFail(error);
        }
    }

    @Override
    public void onLoginCancel() {
        if (mFragmentBridge != null){
            mFragmentBridge.onLoginCancel();
        }
    }

}
