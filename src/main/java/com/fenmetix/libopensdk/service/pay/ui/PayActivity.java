/*
 * Shows a payment picker. The order arrives as a Parcelable intent extra; its truncated product
 * name and its amount with currency are displayed, and pay methods from the two repositories fill
 * a two-column grid. Tapping a cell resolves a PayTypeInfo and broadcasts an event carrying the
 * order, the UI type and this activity as context and bridge, then shows the loading view.
 * Outcomes arrive through the IPayView callbacks: success returns the PaymentInfo with PAY_SUCCESS
 * and finishes, and failure shows a toast; closing or Back returns PAY_CANCEL. Results of
 * activities started from here are reposted on the bus as PayActivityResultEvent.
 */
package com.fenmetix.libopensdk.service.pay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmetix.libopensdk.architecture.network.NetError;
import com.fenmetix.libopensdk.architecture.ui.IPayView;
import com.fenmetix.libopensdk.base.FullscreenActivity;
import com.fenmetix.libopensdk.base.R;
import com.fenmetix.libopensdk.bus.Broadcast;
import com.fenmetix.libopensdk.bus.BusProvider;
import com.fenmetix.libopensdk.constant.DataKeys;
import com.fenmetix.libopensdk.constant.ResultCode;
import com.fenmetix.libopensdk.event.PayActivityResultEvent;
import com.fenmetix.libopensdk.model.ApiError;
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo;
import com.fenmetix.libopensdk.model.PayTypeInfo;
import com.fenmetix.libopensdk.model.PayUITypeInfo;
import com.fenmetix.libopensdk.model.PaymentInfo;
import com.fenmetix.libopensdk.repository.PayTypeInfoRepository;
import com.fenmetix.libopensdk.repository.PayUITypeInfoRepository;
import com.fenmetix.libopensdk.util.AndroidUtil;
import com.fenmetix.libopensdk.util.LogUtil;
import com.fenmetix.libopensdk.util.ScreenUtil;

import java.util.List;

public class PayActivity extends FullscreenActivity implements IPayView {

    /**
     * Extra key under which the PaymentInfo is returned to the caller on success.
     */
    public static final String PAYMENT_RESULT = "payment_result";
    private static final int COL = 2;
    private static final String ELLIPSIS = "...";
    private static final int MAX_LENGTH = 12;

    private LinearLayout progressLinearLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A custom layout wins when the app defines one; an identifier of 0 means that resource is
        // absent, so the default layout is used.
        int resId = AndroidUtil.getLayoutIdentifier(this, "opensdk_activity_pay_custom") == 0 ?
                AndroidUtil.getLayoutIdentifier(this, "opensdk_activity_pay") :
                AndroidUtil.getLayoutIdentifier(this, "opensdk_activity_pay_custom");
        setContentView(resId);

        // May be null if the layout has no loading view, which is why showLoading and hideLoading
        // check for null.
        progressLinearLayout = findViewById(AndroidUtil.getIdentifier(this, "loading"));

        // No null check follows, so the starting Intent must carry an OpenSDKOrderInfo under
        // ORDER_INFO.
        final OpenSDKOrderInfo orderInfo = getIntent().getParcelableExtra(DataKeys.Payment.ORDER_INFO);

        ImageView closePay = findViewById(AndroidUtil.getIdentifier(this, "close_pay"));
        closePay.setOnClickListener((view) -> payCancelPage());

        String productName = orderInfo.getProductName();
        String currency = orderInfo.getCurrency();
        String priceStr = orderInfo.getOrderAmount() + " " + currency;

        TextView productTv = findViewById(AndroidUtil.getIdentifier(this, "product"));
        TextView priceTv = findViewById(AndroidUtil.getIdentifier(this, "price"));

        productTv.setText(getString(AndroidUtil.getStringIdentifier(this, "opensdk_product"), truncate(productName)));
        priceTv.setText(getString(AndroidUtil.getStringIdentifier(this, "opensdk_price"), priceStr));

        List<PayTypeInfo> dataBeanList = PayTypeInfoRepository.INSTANCE.findAll();
        List<PayUITypeInfo> dataBeanListUI = PayUITypeInfoRepository.INSTANCE.findAll();

        RecyclerView payPage = findViewById(AndroidUtil.getIdentifier(this, "pay_page"));
        payPage.addItemDecoration(new ItemDecorationSpace(ScreenUtil.dip2px(this, 6f)));

        // The click callback receives the cell position, which payTypeClick maps back through the
        // same repository lists.
        PayRecyclerViewAdapter adapter = new PayRecyclerViewAdapter(this, dataBeanList, dataBeanListUI, (i) -> payTypeClick(i, orderInfo));
        // 展示的列数
        payPage.setLayoutManager(new GridLayoutManager(this, COL));
        payPage.setAdapter(adapter);
    }

    public void onBackPressed() {
        // Back reports a cancel result and finishes before the default back handling runs.
        payCancel();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pay flows started from here receive their activity results through the bus, with this
        // activity attached as context.
        PayActivityResultEvent event = new PayActivityResultEvent(requestCode, resultCode, data);
        event.setContext(this);
        BusProvider.getInstance()
                .post(event);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPayWaiting() {

    }

    @Override
    public void onPaySuccess(PaymentInfo paymentInfo) {
        Intent intent = new Intent();
        intent.putExtra(PAYMENT_RESULT, paymentInfo);
        setResult(ResultCode.PAY_SUCCESS.getCode(), intent);
        finish();
    }

    @Override
    public void onPayFail(ApiError error) {
        String errMsg;
        // Network errors get a localized timeout message instead of the API message.
        if(error.getErrorCode() == NetError.NETWORK_ERROR) {
            errMsg = getString(R.string.opensdk_network_timeout);
        } else {
            errMsg = error.getErrorMsg();
        }
        LogUtil.d("pay fail: " + errMsg);
        hideLoading();
        showToast(errMsg);
    }

    @Override
    public void onPayCancel() {
        // A cancelled pay flow only hides the loading view, which leaves the picker open for
        // another choice.
        hideLoading();
    }

    private void payTypeClick(int i, OpenSDKOrderInfo orderInfo){
        try{
            // The lists are read again at click time, so position i indexes the same source the
            // adapter chose: UI types when any exist, otherwise plain pay types.
            List<PayTypeInfo> dataBeanList = PayTypeInfoRepository.INSTANCE.findAll();
            List<PayUITypeInfo> dataBeanListUI = PayUITypeInfoRepository.INSTANCE.findAll();
            String payUIType = "";
            PayTypeInfo payTypeInfo;
            PayUITypeInfo payUITypeInfo = null;
            if(!dataBeanListUI.isEmpty()) {
                payUITypeInfo = dataBeanListUI.get(i);
                // The UI entry's type string serves as the id used to look up its PayTypeInfo.
                payTypeInfo = PayUITypeInfoRepository.INSTANCE.findPayTypeInfoById(payUITypeInfo.getPayUIType());
            }else{
                payTypeInfo = dataBeanList.get(i);
            }
            if(payUITypeInfo != null){
                payUIType  = payUITypeInfo.getPayUIType();
            }
            // The event is addressed by the resolved pay type's page id and carries this activity
            // as both context and bridge.
            Broadcast.INSTANCE.buildEvent()
                    .apiId(payTypeInfo.getPageId())
                    .context(this)
                    .bridge(this)
                    .withAny(DataKeys.Payment.ORDER_INFO, orderInfo)
                    .withAny(DataKeys.Payment.PAY_UI_TYPE, payUIType)
                    .broadcast();
            showLoading();
        }catch (Exception e){
            LogUtil.e("pay configuration error"+e.toString());
            onPayFail(new ApiError(DataKeys.FAIL, NetError.CONFIG_ERROR, "Pay configuration error"));
        }
    }
    private void payCancelPage(){
        payCancel();
    }

    private void payCancel(){
        setResult(ResultCode.PAY_CANCEL.getCode());
        finish();
    }

    /**
     * With MAX_LENGTH 12 and a three-character ellipsis, a 15-character name keeps its first 9
     * characters plus the ellipsis, 12 in total; names of 12 or fewer characters are unchanged.
     */
    private String truncate(String productName) {
        String result;

        if (productName.length() > MAX_LENGTH) {
            result = productName.substring(0, MAX_LENGTH - ELLIPSIS.length()) + ELLIPSIS;
        } else {
            result = productName;
        }
        return result;
    }

    private void showLoading() {
        if (null != progressLinearLayout) {
            progressLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (null != progressLinearLayout) {
            progressLinearLayout.setVisibility(View.GONE);
        }

    }
}
