/*
 * Collects a patrol feedback report and uploads it. initData loads problem types asynchronously,
 * and tapping the problem field opens a popup built from them. The parking group field opens
 * ParksGroupActivity for a result, and each of three picture slots opens the image picker in
 * camera mode with its own request code. onActivityResult routes each reply by request code and
 * stores picture paths in mPics, keyed by slot. Submit runs checkParams, which stops at the first
 * missing field; a successful upload shows a toast and closes the screen.
 */
package com.renletec.pos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renletec.pos.R;
import com.renletec.pos.entity.JsonResult;
import com.renletec.pos.entity.ParkGroupEntity;
import com.renletec.pos.entity.ProTypeEntity;
import com.renletec.pos.pop.ProblemTypePop;
import com.renletec.pos.task.BaseTask;
import com.renletec.pos.task.UserTask;
import com.renletec.pos.utils.StringUtils;
import com.renletec.pos.utils.ToastUtils;
import com.renletec.pos.wrapper.ImageLoaderWrapper;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedBackActivity extends BaseActivity implements ProblemTypePop.OnItemSelectedListener, BaseTask.OnCallBackParamsListener {
    private TextView mTvProblemType;
    private TextView mTvParkingGroup;
    private EditText mEtViolationMinute;
    private EditText mEtProblemDes;
    private ImageView mIvPic1;
    private ImageView mIvPic2;
    private ImageView mIvPic3;
    private ImageView mIvPic1Del;
    private ImageView mIvPic2Del;
    private ImageView mIvPic3Del;
    private Button mBtnSubmit;

    /**
     * Request codes are 0x31 for the group picker and 1630 to 1632 for the three picture slots.
     * They must stay distinct, because onActivityResult dispatches on them alone.
     */
    private static final int GET_GROUP = 0x31;

    private static final int INDEX_IMAGE_PICKER1 = 1630;
    private static final int INDEX_IMAGE_PICKER2 = INDEX_IMAGE_PICKER1 + 1;
    private static final int INDEX_IMAGE_PICKER3 = INDEX_IMAGE_PICKER2 + 1;

    /**
     * Stays null until the feedbackType call succeeds. A failed call leaves it null, so the
     * selector only shows a toast.
     */
    private List<ProTypeEntity> mProTypes = null;
    private ProblemTypePop mProblemTypePop;
    private ProTypeEntity mCurProTypeEntity;
    private ParkGroupEntity mCurParkGroupEntity = null;

    private UserTask mUserTask;

    /**
     * Picture paths are keyed by the slot ImageView's hashCode. Each slot therefore holds at most
     * one path, and a new picture in a slot replaces the old one.
     */
    private Map<Integer, String> mPics = new HashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        initBase();
    }

    @Override
    public void findViews() {
        mTvProblemType = queryViewById(R.id.tv_problem_type);
        mTvParkingGroup = queryViewById(R.id.tv_parking_group);
        mEtViolationMinute = queryViewById(R.id.et_violation_minute);
        mEtProblemDes = queryViewById(R.id.et_problem_des);
        mIvPic1 = queryViewById(R.id.iv_pic1);
        mIvPic1Del = queryViewById(R.id.iv_pic1_d);
        mIvPic2 = queryViewById(R.id.iv_pic2);
        mIvPic2Del = queryViewById(R.id.iv_pic2_d);
        mIvPic3 = queryViewById(R.id.iv_pic3);
        mIvPic3Del = queryViewById(R.id.iv_pic3_d);
        mBtnSubmit = queryViewById(R.id.btn_submit);
    }

    @Override
    public void initToolbar() {
        setToolBar(findViewById(R.id.bar));
        setToolBarTitle(R.string.patrol_feedback);
        setLeftIcon(R.mipmap.icon_return);
    }

    @Override
    public void clickEvents() {
        mTvProblemType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProblemSelector();
            }
        });

        mTvParkingGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FeedBackActivity.this, ParksGroupActivity.class);
                intent.putExtra("tag", ParksGroupActivity.TAG_GET_GROUP);
                startActivityForResult(intent, GET_GROUP);
            }
        });

        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkParams();
            }
        });

        mIvPic1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera(INDEX_IMAGE_PICKER1);
            }
        });
        mIvPic2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera(INDEX_IMAGE_PICKER2);
            }
        });
        mIvPic3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera(INDEX_IMAGE_PICKER3);
            }
        });
        mIvPic1Del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delPic(mIvPic1, mIvPic1Del);
            }
        });
        mIvPic2Del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delPic(mIvPic2, mIvPic2Del);
            }
        });
        mIvPic3Del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delPic(mIvPic3, mIvPic3Del);
            }
        });
    }

    private void showProblemSelector() {
        // Types load asynchronously, so a tap before they arrive, or after a failed load, finds
        // the list null or empty.
        if (mProTypes == null || mProTypes.size() == 0) {
            ToastUtils.showShort(R.string.not_get_problem_type);
        } else {
            // A new popup is built on each tap, and its selection listener is attached right after
            // it is shown.
            mProblemTypePop = new ProblemTypePop(this, mProTypes);
            mProblemTypePop.showPop(null, Gravity.BOTTOM, 0, 0);
            mProblemTypePop.setItemSelectedListener(FeedBackActivity.this);
        }
    }

    @Override
    public void initData() {
        // The map starts empty, so an upload only includes pictures picked on this screen.
        mPics.clear();

        mUserTask = new UserTask();
        mUserTask.feedbackType(mAuthContext.getToken(), new BaseTask.OnCallBackParamsListener() {
            @Override
            public void onSuccess(JsonResult jsonResult) {
                // Only a non-null result replaces mProTypes, and its payload is cast unchecked to
                // a list of ProTypeEntity.
                if (jsonResult != null) {
                    mProTypes = (List<ProTypeEntity>) jsonResult.getData();
                }
            }

            @Override
            public void onFailed(String errorMsg) {

            }
        });
    }

    @Override
    public void onItemSelected(ProTypeEntity selectedItem) {
        mCurProTypeEntity = selectedItem;
        mTvProblemType.setText(selectedItem.name);
    }

    /**
     * Checks fields in a fixed order: problem type, parking group, minutes, description, then at
     * least one picture. The first gap shows one message and stops. For example, with type and
     * group set but minutes empty, the user sees the violation-time message and nothing is sent.
     */
    private void checkParams() {
        if (mCurProTypeEntity == null) {
            showErrorMsg(R.string.problem_type);
        } else if (mCurParkGroupEntity == null) {
            showErrorMsg(R.string.parking_group);
        } else {
            String minute = mEtViolationMinute.getText().toString();
            if (StringUtils.isNullOrEmpty(minute)) {
                showErrorMsg(R.string.violation_time_len);
            } else {
                String des = mEtProblemDes.getText().toString();
                if (StringUtils.isNullOrEmpty(des)) {
                    showErrorMsg(R.string.problem_description);
                } else {
                    // mPics holds one entry per filled slot, so size 0 means no picture was added.
                    if (mPics.size() < 1) {
                        ToastUtils.showShort(R.string.need_upload_pic_error);
                    } else {
                        // Files are added in HashMap iteration order, not slot order; with slots 1
                        // and 3 filled, two files are sent.
                        List<File> files = new ArrayList<>();
                        for (String path : mPics.values()) {
                            files.add(new File(path));
                        }
                        // Minutes are sent as the raw text typed, with no numeric parsing here.
                        mUserTask.feedback(mAuthContext.getToken(), mCurProTypeEntity.id, mCurParkGroupEntity.id, minute, des, files, FeedBackActivity.this);
                    }
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The group picker replies with RESULT_OK and a serializable extra named group, while
        // picture slots reply with the picker's RESULT_CODE_ITEMS instead.
        if (requestCode == GET_GROUP && RESULT_OK == resultCode && data != null) {
            mCurParkGroupEntity = (ParkGroupEntity) data.getSerializableExtra("group");
            mTvParkingGroup.setText(mCurParkGroupEntity.title);
        } else if (requestCode == INDEX_IMAGE_PICKER1 && ImageGridActivity.RESULT_CODE_ITEMS == resultCode && data != null) {
            showPic(data, mIvPic1, mIvPic1Del);
        } else if (requestCode == INDEX_IMAGE_PICKER2 && ImageGridActivity.RESULT_CODE_ITEMS == resultCode && data != null) {
            showPic(data, mIvPic2, mIvPic2Del);
        } else if (requestCode == INDEX_IMAGE_PICKER3 && ImageGridActivity.RESULT_CODE_ITEMS == resultCode && data != null) {
            showPic(data, mIvPic3, mIvPic3Del);
        }
    }

    private void openCamera(int type) {
        Intent intent = new Intent(FeedBackActivity.this, ImageGridActivity.class);
        intent.putExtra("TAKE", true); // 是否是直接打开相机
        startActivityForResult(intent, type);
    }

    private void showPic(Intent data, ImageView ivPic, ImageView ivPicDel) {
        // The picker returns its selection under EXTRA_RESULT_ITEMS; only the first item is
        // used.
        ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImageGridActivity.EXTRA_RESULT_ITEMS);
        // An empty list, or a first item without a path, leaves the slot unchanged.
        if (images.size() != 0 && !StringUtils.isNullOrEmpty(images.get(0).path)) {
            String imgPath = images.get(0).path;
            // Keying by the ImageView's hashCode matches the key delPic removes, since both
            // methods receive the same view object.
            mPics.put(ivPic.hashCode(), imgPath);
            ImageLoaderWrapper.getInstance().displayImage(imgPath, ivPic);
            ivPicDel.setVisibility(View.VISIBLE);
        }
    }

    private void delPic(ImageView ivPic, ImageView ivPicDel) {
        // Removing an absent key does nothing, so deleting an empty slot changes no stored paths.
        // The image is then cleared and the delete icon hidden.
        mPics.remove(ivPic.hashCode());
        ivPic.setImageResource(0);
        ivPicDel.setVisibility(View.INVISIBLE);
    }

    private void showErrorMsg(int res) {
        // The field's label string is inserted into the format_common_error template, so every
        // missing field gets a message of the same shape.
        ToastUtils.showShort(String.format(getString(R.string.format_common_error), getString(res)));
    }

    @Override
    public void onSuccess(JsonResult jsonResult) {
        // Finishing on success discards the form; a failure keeps it open and shows the server
        // message.
        ToastUtils.showShort(R.string.feedback_success);
        finish();
    }

    @Override
    public void onFailed(String errorMsg) {
        ToastUtils.showShort(errorMsg);
    }
}
