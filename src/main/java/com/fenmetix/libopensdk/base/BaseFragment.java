/*
 * Base for plain pages: onCreateView inflates the layout from setRootLayoutId, makes its root
 * clickable, then calls initData and initView in that order. Parameters reach a page two ways.
 * Maps given through withObjMap and withStrMap are kept and read back by getObjFromParams and
 * getStrFromParams. The fragment's arguments Bundle is read by getArgsFromBundle and
 * getObjectFromBundle. Of the view callbacks only showMsg does anything.
 */
package com.fenmetix.libopensdk.base;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenmetix.libopensdk.architecture.ui.IUiView;
import com.fenmetix.libopensdk.isdk.IFragmentResult;
import com.fenmetix.libopensdk.model.ApiError;
import com.fenmetix.libopensdk.util.LogUtil;
import com.fenmetix.libopensdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

abstract public class BaseFragment extends Fragment implements IUiView, IFragmentResult {

    private Map<String, Object> objMap;
    private Map<String, String> strMap;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置屏幕旋转之后不销毁fragment
        setRetainInstance(true);
    }

    abstract public int setRootLayoutId();

    abstract public void initData();

    abstract public void initView(View root);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.d("onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(setRootLayoutId(),container,false);
        view.setClickable(true);
        // initData runs before initView, and both run before the view is returned.
        initData();
        initView(view);
        return view;
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showMsg(ApiError error) {
        // A null error shows nothing.
        if (error != null){
            showToast(error.getErrorMsg());
        }
    }

    @Override
    public void onBack() {
    }

    /**
     * Answers false unless a subclass overrides it.
     */
    @Override
    public boolean onBackImmediate() {
        return false;
    }

    @Override
    public void onClose() {

    }

    @Override
    public void withObjMap(Map<String, Object> map) {
        objMap = map;
    }

    @Override
    public void withStrMap(Map<String, String> map) {
        LogUtil.d("传入 strMap");
        strMap = map;
    }

    /**
     * Null until withObjMap has been called.
     */
    public Map<String, Object> getObjMap() {
        if (objMap != null){
            return objMap;
        }

        return null;
    }

    /**
     * Needs withStrMap to have been called first, because strMap starts null; a key that is absent
     * from the map gives null.
     */
    public String getStrFromParams(String key){
        return strMap.get(key);
    }

    public Map<String, String> getStrMap() {
        return strMap;
    }

    /**
     * No arguments or no such key gives an empty string, while a key holding a non-string value
     * gives null from Bundle.getString.
     */
    public String getArgsFromBundle(String key) {
        Bundle bundle = getArguments();
        // 检查bundle是否存在，以及bundle中是否包含指定的key
        if (bundle != null && bundle.containsKey(key)) {
            return bundle.getString(key);
        }
        return "";
    }

    /**
     * The list holds at most one item, the single Parcelable stored under key; an absent key gives
     * an empty list, never null.
     */
    public <T extends Parcelable> List<T> getObjectFromBundle(String key) {
        Bundle arguments = getArguments();
        List<T> result = new ArrayList<>();

        // 检查bundle是否存在，以及bundle中是否包含指定的key
        if (arguments != null && arguments.containsKey(key)) {
            // 获取与键关联的Parcelable对象
            T parcelableObject = arguments.getParcelable(key);
            result.add(parcelableObject);
        }

        return result;
    }



    public void showToast(String msg) {
        ToastUtil.showCustomToast(getActivity(), msg);
    }

    /**
     * Like getStrFromParams, this needs withObjMap first. An absent key gives null, and T is taken
     * from the caller's assignment, e.g. String id = getObjFromParams("id").
     */
    public <T> T getObjFromParams(String key){
        if (objMap.containsKey(key)){
            try {
                return (T) objMap.get(key);
            }catch(ClassCastException e){
                return null;
            }
        }

        return null;
    }

}
