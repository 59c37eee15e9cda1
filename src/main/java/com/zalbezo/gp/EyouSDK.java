package com.zalbezo.gp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalbezo.gp.listener.OnActiveInfoListener;
import com.zalbezo.gp.listener.OnGooglePayListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.listener.OnMoreSkuDetailsListener;
import com.zalbezo.gp.listener.OnPermissionListener;
import com.zalbezo.gp.listener.OnSkuDetailsListener;
import com.zalbezo.gp.model.PayParam;
import com.zalbezo.gp.utils.ButtonUtil;

import java.util.ArrayList;

/**
 * Static entry point for the game; every call is forwarded to SdkFacade.INSTANCE.
 */
public class EyouSDK {

    public static volatile EyouSDK instance;
    /**
     * Replaced on every sdkInitialize call. Methods that take no Activity, such as the lifecycle
     * hooks, openCustomerService, requestPermission, setOnGooglePayListener, getLang and
     * onActivityResult, use this stored one.
     */
    public static Activity mActivity;

    //生命周期接管
    public void onResume() {
        SdkFacade.INSTANCE.onResume(mActivity);
    }

    public void onPause() {
    }

    public void onDestroy() {
        SdkFacade.INSTANCE.onDestroy(mActivity);
    }

    //初始化
    public static EyouSDK sdkInitialize(Activity activity) {
        // The stored Activity is updated even when the instance already exists, but the
        // constructor, and so SdkFacade.init, runs only once.
        mActivity = activity;
        // Double-checked locking: instance is volatile, so other threads never see a half-built
        // object.
        if (instance == null) {
            synchronized (EyouSDK.class) {
                if (instance == null) {
                    instance = new EyouSDK(activity);
                }
            }
        }
        return instance;
    }

    //获取实例
    public static EyouSDK getInstance() {
        // If no instance exists, one is built from the last stored Activity, which is null when
        // sdkInitialize was never called.
        if (instance == null) {
            synchronized (EyouSDK.class) {
                if (instance == null) {
                    sdkInitialize(mActivity);
                }
            }
        }
        return instance;
    }


    /**
     * This constructor is public, so each direct construction calls SdkFacade.init again;
     * sdkInitialize builds at most one instance.
     */
    public EyouSDK(Activity activity) {
        SdkFacade.INSTANCE.init(activity);
    }


    /**
     * 发起登录
     *
     * @param activity 当前Activity
     */
    public void login(Activity activity, OnLoginListener listener) {
        SdkFacade.INSTANCE.login(activity, listener);
    }


    /**
     * 切换账号
     *
     * @param activity
     */
    public void setAutoLoginStauts(Activity activity, boolean autoStatus) {
        SdkFacade.INSTANCE.changeAccount(activity);
    }

    /**
     * 初始化客服单
     */
    public void initEyouServiceInfo(Activity activity, String serverId, String roleId, String sdkUid, OnActiveInfoListener listener) {
        SdkFacade.INSTANCE.initServiceInfo(activity, serverId, roleId, sdkUid, listener);
    }

    /**
     * 跳转Google评分页面
     *
     * @param activity
     * @param packageName
     */
    public void goGooglePlay(Activity activity, String packageName) {
        // Here and in the other guarded methods, a call made too soon after the previous one
        // returns with no callback and no error.
        if (ButtonUtil.isFastDoubleClick())
            return;
        SdkFacade.INSTANCE.evaluate(activity, packageName);
    }

    /**
     * 调用客服单提交画面
     *
     * @param serverId
     * @param roleId
     * @param sdkUid
     */
    public void openCustomerService(String serverId, String roleId, String sdkUid) {
        if (ButtonUtil.isFastDoubleClick())
            return;
        SdkFacade.INSTANCE.openCustomer(mActivity, serverId, roleId, sdkUid);
    }


    /**
     * 谷歌支付
     *
     * @param activity
     * @param param
     */
    public void eyouPay(Activity activity, PayParam param) {
        // A dropped tap never reaches googlePay, so the pay listener hears nothing from it.
        if (ButtonUtil.isFastDoubleClick()) {
            return;
        }
        SdkFacade.INSTANCE.googlePay(activity, param);
    }

    /**
     * 免费购买
     *
     * @param activity
     * @param param
     */
    public void freePurchase(Activity activity, PayParam param) {
        if (ButtonUtil.isFastDoubleClick()) {
            return;
        }
        SdkFacade.INSTANCE.freePurchase(activity, param);
    }


    /**
     * 分享到 Facebook
     *
     * @param context
     */
    public void shareImage(Context context, String assetsName) {
        if (ButtonUtil.isFastDoubleClick())
            return;
        // Takes a Context rather than an Activity, unlike the other UI entry points.
        SdkFacade.INSTANCE.shareImage(context, assetsName);
    }


    /**
     * Track
     *
     * @param event
     */
    public void track(Activity activity, String serverId, String roleId, String sdkUid, String level, String event) {
        SdkFacade.INSTANCE.track(activity, serverId, roleId, sdkUid, level, event);
    }

    /**
     * 获取大洲ID
     *
     * @return
     */
    public String ContinentId(Context context) {
        return SdkFacade.INSTANCE.getContinentId(context);

    }

    /**
     * 获取当地货币类型
     *
     * @return
     */
    public String isCurrency(Context context) {
        return SdkFacade.INSTANCE.getCurrency(context);
    }

    /**
     * 是否繁体货币
     *
     * @return
     */
    public Boolean isTWDCurrency(Context context) {
        return SdkFacade.INSTANCE.isTWDCurrency(context);
    }

    /**
     * 开始游戏互动
     *
     * @param activity
     * @param serverId
     * @param roleId
     * @param sdkUid
     * @param cText
     */
    public void startForGift(Activity activity, String serverId, String roleId,
                             String sdkUid, String cText) {
        if (ButtonUtil.isFastDoubleClick())
            return;
        SdkFacade.INSTANCE.showFbActivity(activity, serverId, roleId, sdkUid, cText);
    }


    public void requestPermission(String[] permissions, OnPermissionListener listener) {
        SdkFacade.INSTANCE.showPermission(mActivity, permissions, listener);
    }


    /**
     * @param activity
     * @param serverId
     * @param sdkUid
     */
    public void morePay(Activity activity, String serverId,
                        String roleId, String sdkUid, String cText) {
        if (ButtonUtil.isFastDoubleClick())
            return;
        SdkFacade.INSTANCE.morePay(activity, serverId, roleId, sdkUid, cText);
    }

    //返利
    public void cashback(Activity activity, String serverId, String serverName, String roleId, String roleName,
                         String sdkUid, String level) {
        if (ButtonUtil.isFastDoubleClick())
            return;
        SdkFacade.INSTANCE.cashBack(activity, serverId, serverName, roleId, roleName, sdkUid, level);
    }


    /**
     * 设置谷歌支付监听
     *
     * @param listener
     */
    public void setOnGooglePayListener(OnGooglePayListener listener) {
        SdkFacade.INSTANCE.setGooglePayListener(mActivity, listener);
    }


    /**
     * 论坛
     *
     * @param activity
     * @param serverId
     * @param roleId
     * @param sdkUid
     */
    public void openBbs(Activity activity, String serverId, String roleId, String sdkUid) {
        if (ButtonUtil.isFastDoubleClick())
            return;
        SdkFacade.INSTANCE.showBbs(activity, serverId, roleId, sdkUid);
    }

    /**
     * 论坛
     *
     * @param activity
     * @param serverId
     * @param roleId
     * @param sdkUid
     */
    public void openBbsV2(Activity activity, String serverId, String roleId, String sdkUid) {
        if (ButtonUtil.isFastDoubleClick())
            return;
        SdkFacade.INSTANCE.showBbsOnUiThread(activity, serverId, roleId, sdkUid);
    }

    /**
     * 离线活动入口
     *
     * @param activity
     * @param serverId
     * @param roleId
     * @param sdkUid
     */
    public void showOfflineActivity(Activity activity, String serverId, String roleId, String sdkUid) {
        if (ButtonUtil.isFastDoubleClick())
            return;
        SdkFacade.INSTANCE.showOfflineActivity(activity, serverId, roleId, sdkUid);
    }

    /**
     * 删除账号
     *
     * @param activity
     * @param sdkUid
     */
    public void deleteAccount(Activity activity, String sdkUid) {
        if (ButtonUtil.isFastDoubleClick())
            return;
        SdkFacade.INSTANCE.deleteAccount(activity, sdkUid);
    }


    /**
     * 查询单价格
     *
     * @param activity
     * @param goodsId
     * @param listener
     */
    public void querySkuDetailsAsync(Activity activity, String goodsId, OnSkuDetailsListener listener) {
        // Price queries have no double-click guard, so every call is forwarded.
        SdkFacade.INSTANCE.querySinglePrice(activity, goodsId, listener);
    }

    /**
     * 选择语言
     *
     * @param activity
     */
    public void switchLang(Activity activity) {
        SdkFacade.INSTANCE.switchLang(activity);
    }


    /**
     * 获取当前设置的语言
     */
    public String getLang() {
        return SdkFacade.INSTANCE.getLang(mActivity);
    }


    /**
     * 批量查询商品价格
     *
     * @param activity
     * @param goodsId
     * @param currency
     * @param listener
     */
    public void queryMoreSkuDetailsAsync(Activity activity, ArrayList<String> goodsId, String currency, OnMoreSkuDetailsListener listener) {
        // Prices are queried in the given currency; the overload below passes no currency.
        SdkFacade.INSTANCE.queryMorePriceByCurrency(activity, goodsId, currency, listener);
    }


    /**
     * 批量查询商品价格
     *
     * @param activity
     * @param goodsId
     * @param listener
     */
    public void queryMoreSkuDetailsAsync(Activity activity, ArrayList<String> goodsId, OnMoreSkuDetailsListener listener) {
        SdkFacade.INSTANCE.queryMorePrice(activity, goodsId, listener);
    }

    /**
     * 谷歌支付前需要先发单
     *
     * @param activity
     * @param param
     */
    public void eyouPrePay(Activity activity, PayParam param) {
        // No double-click guard here, unlike eyouPay, so every call reaches googlePreOrder.
        SdkFacade.INSTANCE.googlePreOrder(activity, param);
    }

    /**
     * onActivityResult
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded with the stored Activity, not the one that received them.
        SdkFacade.INSTANCE.onActivityResult(mActivity, requestCode, resultCode, data);
    }
}
