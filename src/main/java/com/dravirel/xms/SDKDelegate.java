/*
 * Bridges a game engine to the Eyou SDK by turning string commands from the engine into SDK calls,
 * and sending results back through EngineCallback.Do under the "SDKPlatform" name. Init triggers
 * SDK initialization on the UI thread. A successful login stores the SDK user id. A "103"
 * SubmitExtendData report stores the server and role ids and fetches display flags from the SDK.
 * Gift, extra payment, customer service and payment calls all reuse the stored user, server and
 * role ids, which are empty strings until login and that report have happened. CallIntFunc reads
 * the stored flags back, and the activity lifecycle hooks forward to the SDK.
 */
package com.dravirel.xms;

import Common.EngineActivity;
import Common.EngineCallback;
import Common.PlatformBase;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Environment;
import android.util.Log;

import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.config.ActiveInfoConfig;
import com.zalbezo.gp.listener.OnActiveInfoListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.listener.OnPermissionListener;
import com.zalbezo.gp.model.PayParam;
import com.zalbezo.gp.splash.ui.SplashView;
import com.zalbezo.gp.utils.LogUtil;
import com.dravirel.bfqst.SyConfig;

import java.io.File;

import org.json.JSONObject;

public class SDKDelegate extends PlatformBase {

    private static final String TAG = "SDKDelegate";
    private static final String EXP_PATH = "/Android/obb/";

    /**
     * Returned by GetFacebookActionCount; nothing in this class changes it from 0.
     */
    private int mFBCount = 0;

    /**
     * Eyou user id from the last successful login; empty until then and passed as-is to every
     * later SDK call.
     */
    private String sdkUid = "";
    /**
     * Set only from the active-info response of a "103" SubmitExtendData report; until then
     * CallIntFunc reports the related features as off.
     */
    private boolean app_isFBshow = false;
    private boolean app_isFbEffectShow = false;
    private boolean app_isMorePayShow = false;
    private boolean app_isEvalShow = false;

    /**
     * Server and role ids captured on the "103" report; FacebookAction, OtherPayRequest and
     * CallEyouGM send these rather than ids from their own parameters.
     */
    private String eyou_server_id = "";
    private String eyou_role_id = "";

    @Override
    public void Init(EngineActivity activity) {
        Log.i(TAG, "SDKDelegate Init");
        // mActivity must be set before callMethodCallback("SDKInit"), because that path posts its
        // work through mActivity.runOnUiThread.
        mActivity = activity;
        super.Init(activity);
        callMethodCallback("SDKInit", "");
    }

    @Override
    public Boolean CallBoolFunc(String method_name, String method_param) {
        return false;
    }

    @Override
    public int CallIntFunc(String method_name, String method_param) {
        // Unknown method names fall through the do-while(false) and return 0; each known name sets
        // ret and breaks out.
        int ret = 0;

        do {
            if(method_name.equals("GetFacebookActionCount")) {
                ret = mFBCount;
                break;
            }

            if(method_name.equals("IsTWArea")) {
                if(EyouSDK.getInstance().isTWDCurrency(mActivity))
                    ret = 1;
                break;
            }

            if(method_name.equals("SupportOtherPay")) {
                if(app_isMorePayShow)
                    ret = 1;
                break;
            }

            // Three-state answer: 0 when Facebook is hidden, 1 when shown with its effect, 2 when
            // shown without it. For example, isFbShow=true and isFbEffectShow=false gives 2.
            if(method_name.equals("IsShowFB")) {
                if(app_isFBshow) {
                    ret = 1;
                    if (!app_isFbEffectShow)
                        ret = 2;
                }
                break;
            }

            // Free purchase is reported as supported without checking any SDK flag.
            if(method_name.equals("IsShowFreePurchase")) {
                ret = 1;
                break;
            }
        }while(false);

        return ret;
    }

    @Override
    public void callMethodCallback(String method_name, String param_data) {
        try {
            do {
                if (method_name.equals("SDKInit")){
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.i(TAG, "SDKInit Start!");

                            // The splash view is shown first, then the SDK is initialized in the
                            // same UI-thread pass.
                            SplashView.show(mActivity);

                                EyouSDK.sdkInitialize(mActivity);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                }

                // The login result is delivered asynchronously; on success the engine receives
                // JSON with the keys "uid" and "location".
                if (method_name.equals("LoginRequest")) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(TAG, "LoginRequest Start!");
                            EyouSDK.getInstance().login(mActivity, new OnLoginListener() {
                                @Override
                                public void onLoginSuccessful(String sdkuid) {
                                    // The uid is stored before the callback is sent, so any
                                    // command the engine issues in reaction to the callback
                                    // already sees it.
                                    sdkUid = sdkuid;
                                    String location = EyouSDK.getInstance().ContinentId(mActivity);

                                    JSONObject object = new JSONObject();
                                    try {
                                        Log.i(TAG, "Uid="+sdkUid);
                                        object.put("uid",sdkUid);
                                        object.put("location",location);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Sent even if building the JSON threw, in which case the
                                    // engine gets whatever keys were added before the failure.
                                    EngineCallback.Do("SDKPlatform", "LoginRequest", object.toString());
                                }

                                @Override
                                public void onLoginFailed(String s) {
                                }
                            });
                        }
                    });
                    break;
                }

                // Expects JSON with "type", "real_server" and "role_id". A missing key throws
                // JSONException, which is caught, so nothing is stored or tracked. Types "102",
                // "103" and "104" map to tracked events; any other type is parsed and then
                // ignored.
                if (method_name.equals("SubmitExtendData")) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject object = new JSONObject(param_data);
                                String type = object.getString("type");
                                Log.i(TAG,"type="+type);
                                String eventName = "";
                                int eventCount = 0;
                                String server_id = object.getString("real_server");
                                String role_id = object.getString("role_id");

                                // Type "103" also records the ids used by later commands and asks
                                // the SDK for feature flags tied to this server and role.
                                if (type.equals("103")){
                                    eventName = "game_completed";

                                    eyou_server_id = server_id;
                                    eyou_role_id = role_id;

                                    // The flags arrive later in onSuccess, so IsShowFB and
                                    // SupportOtherPay calls made before that still see the
                                    // previous values.
                                    EyouSDK.getInstance().initEyouServiceInfo(mActivity, server_id, role_id, sdkUid, new OnActiveInfoListener() {
                                        @Override
                                        public void onSuccess(ActiveInfoConfig activeInfoConfig) {
                                            boolean isFBshow = activeInfoConfig.isFbShow();
                                            boolean isFbEffectShow =activeInfoConfig.isFbEffectShow();
                                            boolean isMorePayShow = activeInfoConfig.isMorePayShow();
                                            boolean isEvalShow = activeInfoConfig.isEvalShow();
                                            LogUtil.d("isFBshow :" + isFBshow + "＋ isMorePayShow :" + isMorePayShow + " isFbEffectShow :" + isFbEffectShow + " isEvalShow :" + isEvalShow);

                                            app_isFBshow = isFBshow;
                                            app_isFbEffectShow = isFbEffectShow;
                                            app_isMorePayShow = isMorePayShow;
                                        }
                                    });

                                }else if (type.equals("104")){
                                    // Only level-ups send a real count. For example, role_level 25
                                    // is tracked as "25", while the other types send "0".
                                    eventName = "level_up";
                                    eventCount = object.getInt("role_level");

                                }else if (type.equals("102")){
                                    eventName = "role_completed";

                                }
                                // An empty eventName means the type was not recognised, so no
                                // track call is made.
                                if (!eventName.equals("")) {
                                    eventTrack(server_id, role_id, sdkUid, "" + eventCount,eventName);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                }

                // Sends an empty channel string; the stored ids come from the last "103" report.
                if (method_name.equals("FacebookAction")) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String channel = "";

                                EyouSDK.getInstance().startForGift(mActivity,eyou_server_id,eyou_role_id, sdkUid,channel);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                }

                if (method_name.equals("OtherPayRequest")) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Unlike FacebookAction, this passes the configured
                                // SyConfig.channel.
                                String channel = SyConfig.channel;
                                EyouSDK.getInstance().morePay(mActivity, eyou_server_id,eyou_role_id, sdkUid,channel);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                }


                if (method_name.equals("OpenGooglePay")) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                EyouSDK.getInstance().goGooglePlay(mActivity,mActivity.getPackageName());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                }

                if (method_name.equals("CallEyouGM")) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                EyouSDK.getInstance().openCustomerService(eyou_server_id, eyou_role_id, sdkUid);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                }

                if (method_name.equals("RoleTimeNotify")) {
                    break;
                }

                // Expects "real_server", "role_id", "product_name", "order_num", "pay_money" and
                // "appstore_product_id"; a missing key aborts the payment inside the caught
                // exception.
                if (method_name.equals("PayRequest")) {
                    Log.i(TAG, "PayRequest Start!");
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject object = new JSONObject(param_data);
                                String serverId = object.getString("real_server");
                                String roleid = object.getString("role_id");
                                String product = object.getString("product_name");
                                String cpOrderId = object.getString("order_num");
                                // The custom text is the order number joined to the channel with a
                                // hyphen, e.g. order "A100" becomes "A100-" followed by
                                // SyConfig.channel.
                                String ctext = object.getString("order_num")+"-"+SyConfig.channel;

                                // Traced for pay_money 60: round(60*100)=6000, then 6000/1000.0
                                // gives 6.0, so amount is "6.0". Java formats the double with a
                                // trailing ".0", and getAppstoreId compares this exact text
                                // against the first entry of each SyConfig.appstore_ids row.
                                double price = Math.round(object.getDouble("pay_money") * 100) / 1000.0;
                                String amount = "" + price;

                                // A non-blank appstore_product_id from the engine takes priority;
                                // only a blank one falls back to the price table.
                                String sku = getAppstoreId(amount, object.getString("appstore_product_id"));

                                Log.i(TAG, "sku："+sku+" amount="+amount+" pay_money="+object.getDouble("pay_money"));
                                PayParam payparam = new PayParam();

                                payparam.serverId = serverId;
                                payparam.roleid = roleid;
                                payparam.sdkuid = sdkUid;
                                payparam.product = product;
                                payparam.amount = amount;
                                payparam.googleSku = sku;
                                payparam.cpOrderId = cpOrderId;
                                payparam.ctext = ctext;

                                EyouSDK.getInstance().eyouPay(mActivity, payparam);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                }

                if (method_name.equals("SDKExit")) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    break;
                }

                // Only turns off the SDK's auto-login flag; sdkUid and the stored ids are left
                // unchanged.
                if (method_name.equals("LoginOut")) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.i(TAG, "LoginOut Start!");
                                EyouSDK.getInstance().setAutoLoginStauts(mActivity, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                }


                // The permission request is made directly on the calling thread, not posted to the
                // UI thread. The engine receives "1" on grant and "0" on denial.
                if (method_name.equals("RequestAudioPermission")) {
                    Log.i(TAG, "调用录音权限");
                    String[] permissionsArray = new String[1];
                    permissionsArray[0] = Manifest.permission.RECORD_AUDIO;
                    EyouSDK.getInstance().requestPermission(permissionsArray, new OnPermissionListener() {

                        @Override
                        public void onSuccess() {
                            // 授权成功
                            LogUtil.d("录音授权成功");
                            EngineCallback.Do("SDKPlatform", "RequestAudioPermission", "1");
                        }

                        @Override
                        public void onFail() {
                            // 授权失败
                            EngineCallback.Do("SDKPlatform", "RequestAudioPermission", "0");
                        }
                    });
                    break;
                }

                // Unlike PayRequest, the amount and Google SKU are taken verbatim from the
                // parameters, so no price conversion or table lookup takes place.
                if (method_name.equals("FreePurchase")) {
                    Log.i(TAG, "FreePurchase Start!");
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject object = new JSONObject(param_data);
                                String serverId = object.getString("serverId");
                                String roleid = object.getString("roleid");
                                String product = object.getString("product");
                                String amount = object.getString("amount");
                                String cpOrderId = object.getString("cpOrderId");
                                String googleSku = object.getString("googleSku");
                                // Built the same way as in PayRequest: the order id, a hyphen,
                                // then the channel.
                                String ctext = object.getString("cpOrderId")+"-"+SyConfig.channel;

                                Log.i(TAG, "sku："+googleSku+" amount="+amount);
                                PayParam payparam = new PayParam();

                                payparam.serverId = serverId;
                                payparam.roleid = roleid;
                                payparam.sdkuid = sdkUid;
                                payparam.product = product;
                                payparam.amount = amount;
                                payparam.googleSku = googleSku;
                                payparam.cpOrderId = cpOrderId;
                                payparam.ctext = ctext;

                                EyouSDK.getInstance().freePurchase(mActivity, payparam);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                }

                // Lets the engine track an arbitrary event, passing "Level" through as the count
                // argument of track.
                if (method_name.equals("EyouEventRecord")) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.i(TAG, "EyouEventRecord Start!");
                                JSONObject object = new JSONObject(param_data);
                                String Serverid = object.getString("Serverid");
                                String Roleid = object.getString("Roleid");
                                String Level = object.getString("Level");
                                String event = object.getString("event");

                                EyouSDK.getInstance().track(mActivity,Serverid,Roleid,sdkUid, Level, event);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                }

            }while(false);
        } catch(Exception e) {

        }
    }

    /**
     * Calls made from the UI thread, as SubmitExtendData does, run the Runnable immediately,
     * because Activity.runOnUiThread runs in place on that thread. Calls from other threads are
     * queued.
     */
    private void eventTrack(final String server_id, final String role_id, final String sdk_uid, final String event_count,final String event) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "--track event="+event+";getEventCount="+event_count);

                EyouSDK.getInstance().track(mActivity,server_id,role_id,sdk_uid, event_count, event);
            }
        });
    }
    @Override
    public String CallStringFunc(String method_name, String method_param) {
        String ret = "";
        do {
            if (method_name.equals("OBBPath")) {
                try {
                    String packageName = mActivity.getPackageName();
                    // If the package lookup throws NameNotFoundException, the caller gets an empty
                    // string.
                    int versionCode = mActivity.getPackageManager().getPackageInfo(packageName, 0).versionCode;
                    String obbPath = "";
                    File sdPath = Environment.getExternalStorageDirectory();
                    // Checks main expansion files from version 0 upward and stops at the first one
                    // that exists, so the lowest existing version wins. For example, with
                    // versionCode 3 and only main.2 present, the checks are 0, 1, 2 and the path
                    // for 2 is returned.
                    for (int version = 0; version <= versionCode; version++) {
                        String fName = "main." + version + "." + packageName + ".obb";
                        obbPath = sdPath.toString() + EXP_PATH + packageName + "/" + fName;
                        Log.i(TAG, "file:" + obbPath);
                        if (fileIsExists(obbPath))
                            break;
                    }
                    // If no file exists, obbPath still holds the last path built, the one for the
                    // current versionCode, so a non-empty path is returned even though the file is
                    // absent.
                    ret = obbPath;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }while(false);


        return ret;
    }

    /**
     * Resolves a store SKU. A non-blank engine id is trimmed and used. Otherwise each
     * SyConfig.appstore_ids row is scanned, and when column 0 equals the price text, column 1 of
     * the first such row is returned. With no matching row the result is empty. A matching row
     * with only one column also yields an empty result, since bNext ends the search with no sku
     * set.
     */
    static String getAppstoreId(String inputPayMoney, String luaAppstoreId) {
        String sku = "";

        //先从远端lua中获取appstoreID
        if (!luaAppstoreId.trim().equals("")) {
            sku = luaAppstoreId.trim();
        }else{
            boolean bNext = false;
            for(int ii = 0; ii < SyConfig.appstore_ids.length;ii++){
                for(int jj = 0; jj < SyConfig.appstore_ids[ii].length;jj++){
                    if(jj == 0){
                        if(SyConfig.appstore_ids[ii][jj].equals(inputPayMoney)){
                            bNext = true;
                        }
                    }else if(bNext){
                        sku = SyConfig.appstore_ids[ii][jj];
                        break;
                    }
                }
                // Stops after the first row whose price matched, so later rows with the same price
                // are never used.
                if(bNext)
                    break;
            }
        }

        return sku;
    }

    /**
     * Returns false both for a missing file and when the existence check throws, for example a
     * SecurityException.
     */
    public boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (f.exists()) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Pause and resume are forwarded to the SDK after the base class has handled them.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume~");
        EyouSDK.getInstance().onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart~");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.i(TAG, "onRestart~");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause~");
        EyouSDK.getInstance().onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop~");
    }

    /**
     * Destroy ends the whole process once the SDK has been told. If the SDK's onDestroy throws,
     * the process is not killed here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy~");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    EyouSDK.getInstance().onDestroy();
                    // Killing the process ends it straight away, so the following System.exit is
                    // reached only if the kill did not take effect.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);   //常规java、c#的标准退出法，返回值为0代表正常退出
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onNewIntent(Intent data){
        super.onNewIntent(data);
    }

    /**
     * Every activity result is forwarded to the SDK after the base class sees it, whatever the
     * request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "requestCode:"+requestCode);
        EyouSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

}
