/*
 * Lets the user set a new password. Two text watchers copy each field into a string field, and the
 * OK button runs checks on those strings before sending the first one with the auth token through
 * UserTask.modPwd. findViews must run before initViews and clickEvents, because both use the views
 * it stores. On success the activity reports RESULT_OK and closes. On failure it shows the
 * server's message and stays open.
 */
package com.renletec.pos.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renletec.pos.R;
import com.renletec.pos.entity.JsonResult;
import com.renletec.pos.task.BaseTask;
import com.renletec.pos.task.UserTask;
import com.renletec.pos.utils.StringUtils;
import com.renletec.pos.utils.ToastUtils;

public class ModPasswordActivity extends BaseActivity implements BaseTask.OnCallBackParamsListener {

    private UserTask mUserTask;

    private EditText mEtPwd, mEtPwdAgain;
    private Button mBtnOk;

    /**
     * Both fields stay null until their box is first edited. mod() treats null the same as empty.
     */
    private String mNewPwdText, mNewPwdAgainText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mod_pwd);
        initBase();
    }

    @Override
    public void findViews() {
        mEtPwd = queryViewById(R.id.et_pwd);
        mEtPwdAgain = queryViewById(R.id.et_pwd_again);
        mBtnOk = queryViewById(R.id.btn_ok);
    }

    @Override
    public void initToolbar() {
        setToolBar(findViewById(R.id.bar));
        setLeftIcon(R.mipmap.ic_back);
        setToolBarTitle(R.string.mod_pwd);
    }

    @Override
    public void initViews() {
        mEtPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caches the whole text on every change, so mod() reads the latest value without
                // touching the views.
                mNewPwdText = s.toString();
            }
        });

        mEtPwdAgain.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mNewPwdAgainText = s.toString();
            }
        });
    }

    @Override
    public void initData() {
        mUserTask = new UserTask();
    }

    @Override
    public void clickEvents() {
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mod();
            }
        });
    }

    /**
     * The checks run in order and stop at the first failure. Either box empty shows pwd_null. Two
     * non-empty values that differ show pwd_not_match. The request is sent only when both are
     * non-empty and equal, for example "abc1" and "abc1".
     */
    private void mod() {
        if (StringUtils.isNullOrEmpty(mNewPwdText)) {
            ToastUtils.showShort(R.string.pwd_null);
            return;
        } else if (StringUtils.isNullOrEmpty(mNewPwdAgainText)) {
            ToastUtils.showShort(R.string.pwd_null);
            return;
        } else if (!mNewPwdAgainText.equals(mNewPwdText)) {
            ToastUtils.showShort(R.string.pwd_not_match);
            return;
        }

        // Only the first box's text is sent. The second box exists only for the match check above.
        mUserTask.modPwd(mAuthContext.getToken(), mNewPwdText, this);

    }

    @Override
    public void onSuccess(JsonResult jsonResult) {
        ToastUtils.showShort(R.string.mod_pwd_success);
        // Sets RESULT_OK before finish() so a caller that started this screen for a result can
        // tell that the change went through.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onFailed(String errorMsg) {
        ToastUtils.showShort(errorMsg);
    }
}
