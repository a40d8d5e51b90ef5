/*
 * Collects sign-in credentials, restores what was saved from the last session, and skips the
 * screen when a token already exists. initData fills the agreement box, the remember box, the user
 * name and, when remembering, the saved password, then checks mAuthContext for a token. The login
 * button submits through LoginTask with this activity as the callback. onSuccess stores the token,
 * name and user type, registers the user and closes the screen; onFailed shows the error. setUser
 * is the shared exit path for both the stored-token case and a fresh login.
 */
package com.renletec.pos.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.renletec.pos.R;
import com.renletec.pos.entity.JsonResult;
import com.renletec.pos.entity.LoginEntity;
import com.renletec.pos.preferences.PrivatePreferences;
import com.renletec.pos.task.BaseTask;
import com.renletec.pos.task.LoginTask;
import com.renletec.pos.utils.RedirectUtils;
import com.renletec.pos.utils.StringUtils;
import com.renletec.pos.utils.ToastUtils;
import com.igexin.sdk.PushManager;

public class LoginActivity extends BaseActivity implements BaseTask.OnCallBackParamsListener {

    private TextView mTvAgreement;
    private CheckBox mCbAgree;
    private Button mBtnLogin;
    private LoginTask mLoginTask;
    private CheckBox mRbRemember;

    private EditText mEtUser, mEtPwd;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initBase();
    }

    @Override
    public void findViews() {
        mTvAgreement = queryViewById(R.id.tv_agreement);
        mCbAgree = queryViewById(R.id.cb_agree);
        mBtnLogin = queryViewById(R.id.btn_login);
        mEtUser = queryViewById(R.id.et_user);
        mEtPwd = queryViewById(R.id.et_pwd);
        mRbRemember = queryViewById(R.id.rb_remember);
    }

    @Override
    public void initViews() {
        mTvAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        mTvAgreement.getPaint().setAntiAlias(true);//抗锯齿
    }

    @Override
    public void initData() {
        // Restores the agreement choice; the box's listener enables the login button only while it
        // is checked.
        mCbAgree.setChecked(PrivatePreferences.getUserAgreement(this));
        Boolean remember = PrivatePreferences.getUserRemember(this);
        mRbRemember.setChecked(remember);
        // The password is refilled only when remembering is on, and a null stored value becomes an
        // empty field.
        if (remember) {
            mEtPwd.setText(PrivatePreferences.getUserKey(this) == null ? "" : PrivatePreferences.getUserKey(this));
        }
        mEtUser.setText(PrivatePreferences.getUserNickname(this) == null ? "" : PrivatePreferences.getUserNickname(this));
        mLoginTask = new LoginTask();

        String token = mAuthContext.getToken();
        // A non-empty token means a session already exists, so the stored name and type are used
        // to register the user and this screen closes without asking for input.
        if (!StringUtils.isNullOrEmpty(token)) {
            setUser(PrivatePreferences.getUserNickname(this), PrivatePreferences.getUserType(this));
            finish();
        }
    }

    @Override
    public void clickEvents() {
        mCbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Agreement gates login, and the choice is saved so the next launch restores it.
                mBtnLogin.setEnabled(isChecked);
                PrivatePreferences.setUserAgreement(LoginActivity.this, isChecked);
            }
        });

        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkParams();

            }
        });

        mRbRemember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the flag is saved here; the password itself is written at submit time in
                // checkParams.
                PrivatePreferences.setUserRemember(LoginActivity.this, isChecked);
            }
        });
    }

    private void checkParams() {
        String pwd = mEtPwd.getText().toString();
        String user = mEtUser.getText().toString();

        // The user name is checked before the password, so with both fields empty only the
        // user-name message appears.
        if (StringUtils.isNullOrEmpty(user)) {
            ToastUtils.showShort(R.string.user_null);
        } else if (StringUtils.isNullOrEmpty(pwd)) {
            ToastUtils.showShort(R.string.pwd_null);
        } else {
            // The name is saved before the request is sent, so it is refilled next time even if
            // this login fails.
            PrivatePreferences.setUserNickName(this, user);
            // The password is written only if the remember box is checked at the moment of
            // submitting.
            if (mRbRemember.isChecked())
                PrivatePreferences.setUserKey(this, pwd);
            // The result comes back through this activity's onSuccess or onFailed.
            mLoginTask.login(user, pwd, this);
        }
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }


    @Override
    public void onFailed(String errorMsg) {
        ToastUtils.showShort(errorMsg);
    }

    private void setUser(String username, int type) {
        // Registers the user in the auth context, binds the user name as this device's push alias,
        // then opens the main screen.
        mAuthContext.createUser(username, type);
        PushManager.getInstance().bindAlias(this, username);
        RedirectUtils.tryMainActivity(this);
    }

    @Override
    public void onSuccess(JsonResult jsonResult) {
        // A response without data changes nothing and shows no message, so the user stays on this
        // screen.
        if (jsonResult.getData() != null) {
            LoginEntity loginEntity = (LoginEntity) jsonResult.getData();
            PrivatePreferences.setUserToken(this, loginEntity.token);
            PrivatePreferences.setUserNickName(this, loginEntity.username);
            PrivatePreferences.setUserType(this, loginEntity.user_type);
            // The token goes into mAuthContext as well as into preferences before setUser runs.
            mAuthContext.mToken = loginEntity.token;
            setUser(loginEntity.username, loginEntity.user_type);
            finish();
        }
    }
}
