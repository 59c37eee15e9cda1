package com.dravirel.xms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalbezo.gp.listener.OnPermissionListener;
import com.zalbezo.gp.permission.EyouPermission;

public class AuthorizationActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The game screen starts only after the storage or media permissions are granted.
        EyouPermission.init().showPermissionDialog(AuthorizationActivity.this, new OnPermissionListener() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent(AuthorizationActivity.this, UnityPlayerActivity.class);
                startActivity(intent);
                // finish() removes this screen from the back stack, so Back from the game does not
                // return here.
                finish();
            }

            @Override
            public void onFail() {

            }
        });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
}
