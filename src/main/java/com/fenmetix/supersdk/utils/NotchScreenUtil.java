/*
 * Works out whether the current display has a notch or cutout and reports it to a
 * NotchDataListener as a JSON string with keys isNotch, orientation and notchScreen. From API 28
 * it reads the cutout's safe insets from the decor view's window insets. Below that it branches on
 * Build.BRAND: vendor classes called by reflection, a package-manager feature flag, or a per-model
 * table downloaded over HTTP. Inset pixels are turned into fractions of the real screen size and
 * formatted to four decimals. Depending on the branch, the listener is called before getNotchData
 * returns or later from the HTTP response.
 */
package com.fenmetix.supersdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.fenmetix.libsupersdk.manager.i.IHttpListener;
import com.fenmetix.libsupersdk.util.AndroidUtil;
import com.fenmetix.libsupersdk.util.HttpTask;
import com.fenmetix.libsupersdk.util.JSONUtil;
import com.fenmetix.libsupersdk.util.LogUtil;
import com.fenmetix.supersdk.listener.NotchDataListener;
import com.fenmetix.supersdk.listener.NotchScreenListener;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异形屏
 *
 */
public class NotchScreenUtil {

    /**
     * String values stored under isNotch, not booleans.
     */
    private static final String HAS_NOTCH = "true";
    private static final String NO_NOTCH = "false";

    //vivo
    private static final int NOTCH_IN_SCREEN_VIVO = 0x00000020;//是否有凹槽
    private static final int ROUNDED_IN_SCREEN_VIVO = 0x00000008;//是否有圆角

    /**
     * notchScreen holds a nested JSON object of four edge fractions; orientation is landscapeLeft
     * or landscapeRight.
     */
    private static final String NOTCH_SCREEN = "notchScreen";
    /**
     * Application meta-data name whose value, if set, replaces the built-in table address.
     */
    private static final String NOTCH_SCREEN_URL = "NOTCH_SCREEN_URL";
    private static final String IS_NOTCH = "isNotch";
    private static final String ORIENTATION = "orientation";
    private static final String LANDSCAPE_LEFT = "landscapeLeft";
    private static final String LANDSCAPE_RIGHT = "landscapeRight";

    private static final String TOP = "top";
    private static final String LEFT = "left";
    private static final String RIGHT = "right";
    private static final String BOTTOM = "bottom";


    //对华为刘海屏机型适配（9.0以下）
    private static boolean hasNotchInScreen(Context context) {
        boolean ret = false;
        // The vendor class exists only on some firmware. Any failure, including errors caught by
        // the Throwable clause, yields false.
        try {
            ClassLoader cl = context.getClassLoader();
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(hwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            LogUtil.e("hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtil.e("hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            LogUtil.e("hasNotchInScreen Exception");
        } catch (Throwable e) {
        }
        return ret;
    }


    /**
     * 获取刘海屏尺寸
     */
    private static int[] getNotchSize(Context context) {
        // Stays {0, 0} when reflection fails, which makes the reported fraction "0.0000".
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(hwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            LogUtil.e("getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtil.e("getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            LogUtil.e("getNotchSize Exception");
        } catch (Throwable e) {
        }
        return ret;
    }


    //对oppo刘海屏机型适配（9.0以下）
    private static boolean hasNotchInOppo(Context context) {
        // A feature flag is checked here, so this vendor check needs no reflection.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }


    //对vivo刘海屏机型适配（9.0以下）
    private static boolean hasNotchInScreenAtVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            // The flag constant is passed to the vendor's isFeatureSupport; any failure leaves
            // false.
            ret = (boolean) get.invoke(ftFeature, NOTCH_IN_SCREEN_VIVO);
        } catch (ClassNotFoundException e) {
            LogUtil.e("hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtil.e("hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            LogUtil.e("hasNotchInScreen Exception");
        } catch (Throwable e) {
        }
        return ret;
    }


    /**
     * 从服务器获取刘海屏信息（android 9.0以下）
     */
    private static void getNotchScreen(final Activity activity, final String model, final NotchScreenListener listener) {

        String notchScreenUrl = AndroidUtil.getAppMetaData(activity, NOTCH_SCREEN_URL);
        if (TextUtils.isEmpty(notchScreenUrl)) {
            notchScreenUrl = "http://gwcdn.sdk-host.example/supersdk/android/notchscreen.json";

        }
        // The result reaches the caller only through the listener, either from onResponse or
        // onCancelled.
        HttpTask task = new HttpTask(activity);
        task.doGet(notchScreenUrl, new IHttpListener() {
            @Override
            public void onResponse(String notchData) {

                // An empty string means no data. It is sent for a null body, a parse error,
                // cancellation, and when no device_model equals the model, ignoring case.
                if (notchData == null) {
                    LogUtil.e("notchData is null!");
                    listener.setNotchScreen("");
                } else {
                    try {
                        // The table is a JSON array of objects, each with a device_model string
                        // and a notch_screen object of pixel values.
                        JSONArray rootArray = new JSONArray(notchData);
                        List<String> list = new ArrayList<>();
                        for (int i = 0; i < rootArray.length(); i++) {
                            JSONObject jsonObject = rootArray.getJSONObject(i);
                            // An entry without device_model throws JSONException, which ends the
                            // whole lookup with "".
                            String deviceModel = jsonObject.getString("device_model");
                            list.add(deviceModel);
                            // equalsIgnoreCase大小写不敏感
                            if (deviceModel.equalsIgnoreCase(model)) {
                                // The first matching entry wins; later duplicates of the same
                                // model are never read.
                                JSONObject notchScreen = jsonObject.getJSONObject("notch_screen");
                                listener.setNotchScreen(notchScreen.toString());
                                return;
                            }
                        }

                        if (!list.contains(model)) {
                            listener.setNotchScreen("");
                        }


                    } catch (JSONException e) {
                        LogUtil.e("json parse error:" + e);
                        listener.setNotchScreen("");
                    }
                }
            }

            @Override
            public void onCancelled() {
                listener.setNotchScreen("");
            }
        });
    }

    /**
     * 获取异形屏数据，结果通过 dataListener 回调
     */
    public static void getNotchData(final Activity activity, final int currentOrientation, final NotchDataListener dataListener) {
        // Each call gets its own map, which the async callbacks below fill and serialize.
        final Map<String, Object> data = new HashMap<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            // 此方法会获取不到WindowInsets，因为View的布局过程是异步的，当View创建完成后会自动调用requestLayout()和invalidate()方法绘制操作。
            WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            // Insets are null while the decor view is not yet attached, and that case is reported
            // as no notch.
            if (windowInsets != null) {
                DisplayCutout cutout = windowInsets.getDisplayCutout();
                if (cutout == null) {
                    LogUtil.d("不是异形屏手机或未启用全屏显示");
                    data.put(IS_NOTCH, NO_NOTCH);
                } else {
                    LogUtil.d("是异形屏手机");
                    // Safe insets are pixel distances from each screen edge that content should
                    // avoid.
                    int bottom = cutout.getSafeInsetBottom();
                    int left = cutout.getSafeInsetLeft();
                    int right = cutout.getSafeInsetRight();
                    int top = cutout.getSafeInsetTop();
                    LogUtil.d(BOTTOM + ": " + bottom + "," + LEFT + ": " + left + "," + RIGHT + ": " + right + "," + TOP + ": " + top);
                    data.put(IS_NOTCH, HAS_NOTCH);
                    Map<String, String> notchInfo = new HashMap<>();
                    List<Integer> resolution = getResolution(activity);
                    int width = resolution.get(0);
                    int height = resolution.get(1);

                    // Horizontal insets are divided by width and vertical ones by height; a left
                    // inset of 120 on a 2340-pixel width gives "0.0513".
                    notchInfo.put(LEFT, formatDouble((double) left / width));
                    notchInfo.put(TOP, formatDouble((double) top / height));
                    notchInfo.put(RIGHT, formatDouble((double) right / width));
                    notchInfo.put(BOTTOM, formatDouble((double) bottom / height));

                    // Only the two landscape values add an orientation key; other orientations
                    // still get notchScreen but no orientation.
                    if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        data.put(ORIENTATION, LANDSCAPE_LEFT);
                    } else if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        data.put(ORIENTATION, LANDSCAPE_RIGHT);
                    }
                    data.put(NOTCH_SCREEN, JSONUtil.mapToJson(notchInfo));

                }
            } else {
                LogUtil.d("windowInsets is null");
                data.put(IS_NOTCH, NO_NOTCH);
            }
            // On this branch the listener is called before getNotchData returns.
            dataListener.setNotchData(JSONUtil.objMapToJsonStr(data));


        } else {
            String brand = Build.BRAND;
            String model = Build.MODEL;
            LogUtil.d("brand:" + brand);
            LogUtil.d("model:" + model);

            // Brand names are compared ignoring case.
            if (brand.equalsIgnoreCase("huawei")) {
                if (hasNotchInScreen(activity)) {
                    // 刘海屏尺寸：width ：刘海的宽度；height ：刘海的高度
                    int[] notchSize = getNotchSize(activity);
                    int notchWidth = notchSize[0];
                    int notchLength = notchSize[1];
                    data.put(IS_NOTCH, HAS_NOTCH);
                    Map<String, String> notchScreen = new HashMap<>();

                    List<Integer> resolution = getResolution(activity);
                    int width = resolution.get(0);
                    int height = resolution.get(1);

                    // In any orientation other than the two landscapes, notchScreen is serialized
                    // as an empty map.
                    if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        // The notch height lies along the left edge in this orientation, so it is
                        // divided by width: 90 on a 2400-pixel width gives "0.0375".
                        notchScreen.put(LEFT, formatDouble((double) notchLength / width));
                        notchScreen.put(TOP, "0");
                        notchScreen.put(RIGHT, "0");
                        notchScreen.put(BOTTOM, "0");

                        data.put(ORIENTATION, LANDSCAPE_LEFT);
                    } else if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        notchScreen.put(LEFT, "0");
                        notchScreen.put(TOP, "0");
                        notchScreen.put(RIGHT, formatDouble((double) notchLength / width));
                        notchScreen.put(BOTTOM, "0");

                        data.put(ORIENTATION, LANDSCAPE_RIGHT);
                    }
                    data.put(NOTCH_SCREEN, JSONUtil.mapToJson(notchScreen));


                } else {
                    data.put(IS_NOTCH, NO_NOTCH);
                }
                dataListener.setNotchData(JSONUtil.objMapToJsonStr(data));


            } else if (brand.equalsIgnoreCase("oppo")) {

                // OPPO手机不能动态获取刘海屏尺寸，从服务器上获取尺寸
                if (hasNotchInOppo(activity)) {

                    // The size comes from the downloaded table, so the listener is called later
                    // from the HTTP callback.
                    getNotchScreen(activity, model, new NotchScreenListener() {
                        @Override
                        public void setNotchScreen(String result) {
                            setNotchScreenResult(result, currentOrientation, data, dataListener, activity);
                        }
                    });
                } else {
                    data.put(IS_NOTCH, NO_NOTCH);
                    dataListener.setNotchData(JSONUtil.objMapToJsonStr(data));
                }


            } else if (brand.equalsIgnoreCase("vivo")) {
                // Same table lookup as above, gated here on the reflective feature check.
                if (hasNotchInScreenAtVivo(activity)) {
                    getNotchScreen(activity, model, new NotchScreenListener() {
                        @Override
                        public void setNotchScreen(String result) {
                            setNotchScreenResult(result, currentOrientation, data, dataListener, activity);
                        }
                    });
                } else {
                    data.put(IS_NOTCH, NO_NOTCH);
                    dataListener.setNotchData(JSONUtil.objMapToJsonStr(data));
                }

            } else {

                // Any other brand has no local check, so presence in the table alone decides
                // whether a notch is reported.
                getNotchScreen(activity, model, new NotchScreenListener() {
                    @Override
                    public void setNotchScreen(String result) {
                        // An empty result is reported as no notch directly, without a JSON parse.
                        if (TextUtils.isEmpty(result)) {
                            data.put(IS_NOTCH, NO_NOTCH);
                            dataListener.setNotchData(JSONUtil.objMapToJsonStr(data));
                        } else {
                            setNotchScreenResult(result, currentOrientation, data, dataListener, activity);
                        }

                    }
                });


            }

        }


    }

    /**
     * Turns one table entry of pixel edge values into screen fractions for the current orientation
     * and sends the result. For the two branches that call it without checking, an empty string
     * fails to parse and ends in the catch block.
     */
    private static void setNotchScreenResult(String result, int currentOrientation, Map<String, Object> data, NotchDataListener dataListener, Activity activity) {

        try {
            JSONObject notchObject = new JSONObject(result);
            // Values are read as strings and parsed as doubles below, so numeric or string JSON
            // values both work.
            Map<String, String> mapFromJSONObj = JSONUtil.getMapFromJSONObj(notchObject);

            String top = mapFromJSONObj.get(TOP);
            String left = mapFromJSONObj.get(LEFT);
            String right = mapFromJSONObj.get(RIGHT);
            String bottom = mapFromJSONObj.get(BOTTOM);

            Map<String, String> notchScreen = new HashMap<>();

            List<Integer> resolution = getResolution(activity);
            int width = resolution.get(0);
            int height = resolution.get(1);

            // Table values are stored for this orientation and are used on the same edges.
            if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {// 屏幕向左翻转，横屏状态
                notchScreen.put(LEFT, formatDouble((Double.parseDouble(left) / width)));
                notchScreen.put(TOP, formatDouble((Double.parseDouble(top) / height)));
                notchScreen.put(RIGHT, formatDouble((Double.parseDouble(right) / width)));
                notchScreen.put(BOTTOM, formatDouble((Double.parseDouble(bottom) / height)));

                data.put(NOTCH_SCREEN, JSONUtil.mapToJson(notchScreen));

                data.put(ORIENTATION, LANDSCAPE_LEFT);

            } else if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {// 屏幕向右翻转，横屏状态

                // Turning the screen the other way moves each edge to its opposite: a table left
                // of 100 on a 2000-pixel width becomes right "0.0500", and table top becomes
                // bottom.
                notchScreen.put(LEFT, formatDouble((Double.parseDouble(right) / width)));
                notchScreen.put(TOP, formatDouble((Double.parseDouble(bottom) / height)));
                notchScreen.put(RIGHT, formatDouble((Double.parseDouble(left) / width)));
                notchScreen.put(BOTTOM, formatDouble((Double.parseDouble(top) / height)));

                data.put(NOTCH_SCREEN, JSONUtil.mapToJson(notchScreen));

                data.put(ORIENTATION, LANDSCAPE_RIGHT);

            }
            // Set for every orientation; outside the two landscapes no notchScreen or orientation
            // key is added.
            data.put(IS_NOTCH, HAS_NOTCH);
            dataListener.setNotchData(JSONUtil.objMapToJsonStr(data));
        } catch (JSONException e) {
            // Malformed or empty JSON (no data from the server) is reported as no notch.
            LogUtil.e("异形屏parse json error:" + e.toString());
            data.put(IS_NOTCH, NO_NOTCH);
            dataListener.setNotchData(JSONUtil.objMapToJsonStr(data));
        }
    }

    /**
     * 获取分辨率
     */
    public static List<Integer> getResolution(Activity activity) {
        // Returns [width, height] in pixels for the whole display including system bars, measured
        // in the current orientation.
        List<Integer> list = new ArrayList<>();
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(point);
        int width = point.x;
        int height = point.y;
        list.add(width);
        list.add(height);
        return list;


    }

    /**
     * double 转换字符串方法
     */
    public static String formatDouble(double value) {
        // Output always has four decimal places and at least one integer digit: 0 gives "0.0000",
        // and 0.034188 gives "0.0342". The separator is always a point, whatever the default locale.
        DecimalFormat decimalFormat = new DecimalFormat("##0.0000", new DecimalFormatSymbols(Locale.US));
        // A new formatter is built on each call, so no formatter state is shared between threads.
        return decimalFormat.format(value);
    }
}
