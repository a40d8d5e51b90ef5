/*
 * Settings screen that shows the app version, opens the password change screen and logs the user
 * out. The password change is started for a result with RESET_PWD, and a RESULT_OK back logs the
 * user out and closes this screen, so a new password means signing in again. Logging out goes
 * through a confirmation dialog and is refused with a tip while isUserOnWorking reports true.
 */
package com.renletec.pos.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renletec.pos.R;
import com.renletec.pos.utils.SystemUtils;
import com.renletec.pos.utils.ToastUtils;

public class SettingsActivity extends BaseActivity {

    /**
     * Request code that onActivityResult compares against to recognise the password screen's
     * result.
     */
    private static final int RESET_PWD = 1516;
    private RelativeLayout mRLModPwd;
    private TextView mTvAppVersion;
    private Button mBtnLogout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initBase();
    }

    @Override
    public void findViews() {
        mRLModPwd = queryViewById(R.id.rl_mod_pwd);
        mTvAppVersion = queryViewById(R.id.tv_version);
        mBtnLogout = queryViewById(R.id.btn_logout);
    }

    @Override
    public void initToolbar() {
        setToolBar(findViewById(R.id.bar));
        setLeftIcon(R.mipmap.ic_back);
        setToolBarTitle(R.string.settings);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        mTvAppVersion.setText(SystemUtils.getVersion(this));
    }

    @Override
    public void clickEvents() {
        mBtnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogoutDialog();
            }
        });

        mRLModPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingsActivity.this, ModPasswordActivity.class);
                startActivityForResult(intent, RESET_PWD);
            }
        });


    }

    private void showLogoutDialog() {
        // The cancel button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setMessage(R.string.sure_exchange_account)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // While the user is on working, the dialog closes with the sign-off tip
                        // and the session is kept; logout and finish happen only otherwise.
                        if(mAuthContext.isUserOnWorking()){
                            ToastUtils.showShort(R.string.sign_off_tip);
                        }else{
                            mAuthContext.logout();
                            finish();
                        }

                    }
                })
                .create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request, or a cancelled password change, leaves the user signed in and this
        // screen open.
        if (requestCode == RESET_PWD && resultCode == Activity.RESULT_OK) {
            mAuthContext.logout();
            finish();
        }
    }
}
