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
    public void setAutoLoginStauts(Activity activity, boolean autoStauts) {
        SdkFacade.INSTANCE.changeAccount(activity);
    }

    /**
     * 初始化客服单
     */
    public void initEyouServiceInfo(Activity mActivity, String openId, String channelId, String serverId, OnActiveInfoListener listener) {
        // The mActivity parameter shadows the static field, here and in the other methods that
        // declare it, so the passed Activity is used.
        SdkFacade.INSTANCE.initServiceInfo(mActivity, openId, channelId, serverId, listener);
    }

    /**
     * 跳转Google评分页面
     *
     * @param mActivity
     * @param package_name
     */
    public void goGooglePlay(Activity mActivity, String package_name) {
        // Here and in the other guarded methods, a call made too soon after the previous one
        // returns with no callback and no error.
        if (ButtonUtil.isFastDoubleClick())
            return;
        SdkFacade.INSTANCE.evaluate(mActivity, package_name);
    }

    /**
     * 调用客服单提交画面
     *
     * @param openid
     * @param serverid
     * @param roleid
     */
    public void openCustomerService(String openid, String serverid, String roleid) {
        if (ButtonUtil.isFastDoubleClick())
            return;
        SdkFacade.INSTANCE.openCustomer(mActivity, openid, serverid, roleid);
    }


    /**
     * 谷歌支付
     *
     * @param mActivity
     * @param param
     */
    public void eyouPay(Activity mActivity, PayParam param) {
        // A dropped tap never reaches googlePay, so the pay listener hears nothing from it.
        if (ButtonUtil.isFastDoubleClick()) {
            return;
        }
        SdkFacade.INSTANCE.googlePay(mActivity, param);
    }

    /**
     * 免费购买
     *
     * @param mActivity
     * @param param
     */
    public void freePurchase(Activity mActivity, PayParam param) {
        if (ButtonUtil.isFastDoubleClick()) {
            return;
        }
        SdkFacade.INSTANCE.freePurchase(mActivity, param);
    }


    /**
     * 分享到 Facebook
     *
     * @param mActivity
     */
    public void shareImage(Context mActivity, String assetsName) {
        if (ButtonUtil.isFastDoubleClick())
            return;
        // Takes a Context rather than an Activity, unlike the other UI entry points.
        SdkFacade.INSTANCE.shareImage(mActivity, assetsName);
    }


    /**
     * Track
     *
     * @param event_name
     */
    public void track(Activity mActivity, String event_name, String event_id, String eventtime, String serverID, String openid) {
        SdkFacade.INSTANCE.track2(mActivity, event_name, event_id, eventtime, serverID, openid);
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
        return SdkFacade.INSTANCE.isLocalCurrencyOne(context);
    }

    /**
     * 开始游戏互动
     *
     * @param activity
     * @param package_name
     * @param type
     * @param openid
     * @param status
     */
    public void startForGift(Activity activity, String package_name, String type,
                             String openid, String status) {
        if (ButtonUtil.isFastDoubleClick())
            return;
        SdkFacade.INSTANCE.showFbActivity(activity, package_name, type, openid, status);
    }


    public void requestPermission(String[] permissions, OnPermissionListener listener) {
        SdkFacade.INSTANCE.showPermission(mActivity, permissions, listener);
    }


    /**
     * @param activity
     * @param orderSwitch
     * @param openId
     */
    public void morePay(Activity activity, String orderSwitch,
                        String gid, String openId, String token) {
        if (ButtonUtil.isFastDoubleClick())
            return;
        SdkFacade.INSTANCE.morePay(activity, orderSwitch, gid, openId, token);
    }

    //返利
    public void cashback(Activity activity, String msg, String openId, String gid, String serverId,
                         String buyLevel, String headUrl) {
        if (ButtonUtil.isFastDoubleClick())
            return;
        SdkFacade.INSTANCE.cashBack(activity, msg, openId, gid, serverId, buyLevel, headUrl);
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
     * @param openID
     * @param serverID
     * @param roleID
     */
    public void openBbs(Activity activity, String openID, String serverID, String roleID) {
        if (ButtonUtil.isFastDoubleClick())
            return;
        SdkFacade.INSTANCE.showBbs(activity, openID, serverID, roleID);
    }

    /**
     * 论坛
     *
     * @param activity
     * @param openID
     * @param serverID
     * @param roleID
     */
    public void openBbsV2(Activity activity, String openID, String serverID, String roleID) {
        if (ButtonUtil.isFastDoubleClick())
            return;
        SdkFacade.INSTANCE.showBbsOnUiThread(activity, openID, serverID, roleID);
    }

    /**
     * 离线活动入口
     *
     * @param activity
     * @param openID
     * @param serverID
     * @param roleID
     */
    public void showOfflineActivity(Activity activity, String openID, String serverID, String roleID) {
        if (ButtonUtil.isFastDoubleClick())
            return;
        SdkFacade.INSTANCE.showOfflineActivity(activity, openID, serverID, roleID);
    }

    /**
     * 删除账号
     *
     * @param activity
     * @param openid
     */
    public void deleteAccount(Activity activity, String openid) {
        if (ButtonUtil.isFastDoubleClick())
            return;
        SdkFacade.INSTANCE.deleteAccount(activity, openid);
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
     * @param mActivity
     * @param param
     */
    public void eyouPrePay(Activity mActivity, PayParam param) {
        // No double-click guard here, unlike eyouPay, so every call reaches googlePreOrder.
        SdkFacade.INSTANCE.googlePreOrder(mActivity, param);
    }

    /**
     * onActivityResult
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded with the stored Activity, not the one that received them.
        SdkFacade.INSTANCE.onActivityResult(mActivity, requestCode, resultCode, data);
    }
}
