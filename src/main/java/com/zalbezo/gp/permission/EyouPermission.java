package com.zalbezo.gp.permission;

import android.app.Activity;
import android.os.Build;

import com.zalbezo.gp.listener.OnPermissionListener;
import com.zalbezo.gp.permission.dialog.PermissionDialog;
import com.zalbezo.gp.utils.LogUtil;
import com.hjq.permissions.XXPermissions;

public class EyouPermission {
    /**
     * Same values as the Android 13 Manifest.permission media constants.
     */
    public static final String READ_MEDIA_IMAGES = "android.permission.READ_MEDIA_IMAGES";
    public static final String READ_MEDIA_VIDEO = "android.permission.READ_MEDIA_VIDEO";
    public static final String READ_MEDIA_AUDIO = "android.permission.READ_MEDIA_AUDIO";


    public static volatile EyouPermission instance;

    public static EyouPermission init() {
        if (instance == null) {
            synchronized (EyouPermission.class) {
                if (instance == null) {
                    instance = new EyouPermission();
                }
            }
        }
        return instance;
    }

    /**
     * 按targetSdkVersion申请存储/媒体权限
     *
     * @param activity
     */
    public void showPermissionDialog(Activity activity, OnPermissionListener listener) {
        // Branches on the app's targetSdkVersion, not the SDK level of the device it runs on.
        final int targetSdkVersion = activity.getApplicationInfo().targetSdkVersion;
        LogUtil.d("TargetSdkVersion:" + targetSdkVersion);
        // From API 33 (TIRAMISU) the three granular media permissions are requested instead of
        // external storage read/write.
        if (targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            // 适配 Android 13 需要做以下改变：
            LogUtil.d("Request Permissions For targetSdkVersion >= 33 ");
            String[] permissions = new String[]{READ_MEDIA_IMAGES, READ_MEDIA_VIDEO, READ_MEDIA_AUDIO};
            if (XXPermissions.isGranted(activity, permissions)) {
                // 已经全部授权
                if (listener != null)
                    listener.onSuccess();
            } else {
                // The dialog is shown only when a listener exists; with a null listener nothing is
                // requested and nothing is reported.
                if (listener != null)
                    new PermissionDialog(activity, listener, permissions);
            }
        } else {
            LogUtil.d("Request Permissions For targetSdkVersion < 33 ");
            String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
            if (XXPermissions.isGranted(activity, permissions)) {
                // 已经全部授权
                if (listener != null)
                    listener.onSuccess();
            } else {
                if (listener != null)
                    new PermissionDialog(activity, listener, permissions);
            }

        }

    }
}
