/*
 * Popup that shows a non-cyclic wheel of problem type names. Confirming dismisses the popup and
 * passes the entity at the wheel's current index to OnItemSelectedListener. initPopControl
 * rebuilds the wheel items from mProTypes each time it runs, in list order, so wheel position i
 * always maps to list element i.
 */
package com.renletec.pos.pop;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renletec.pos.R;
import com.renletec.pos.entity.ProTypeEntity;
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题类型选择框
 */

public class ProblemTypePop extends BasePopupWindow {

    private WheelView mVVType;
    private TextView mTvCancel;
    private TextView mTvSure;

    private OnItemSelectedListener mOnItemSelectedListener;

    /**
     * Must hold at least one entry when confirm is pressed, because the wheel index is used
     * directly to read from it.
     */
    private List<ProTypeEntity> mProTypes = null;

    public ProblemTypePop(Context context, List<ProTypeEntity> protypes) {
        super(context);
        mProTypes = protypes;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pop_problem_type;
    }

    @Override
    protected int getPopAnimation() {
        return R.style.pop_anim_style;
    }
    @Override
    protected void initPopView(View container) {
        mVVType = container.findViewById(R.id.vv_type);
        mTvCancel = container.findViewById(R.id.tv_cancel);
        mTvSure = container.findViewById(R.id.tv_sure);
    }

    @Override
    protected void initPopControl() {
        mVVType.setCyclic(false);
        List<String> mOptionsItems = new ArrayList<>();
        for (ProTypeEntity e: mProTypes) {
            // Only the names go into the wheel, and the entity list stays the source for the
            // callback.
            mOptionsItems.add(e.name);
        }
        mVVType.setAdapter(new ArrayWheelAdapter<>(mOptionsItems));
        mTvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first restores the host's alpha before the listener runs; the index
                // is read afterwards from the wheel.
                dismiss();
                int index = mVVType.getCurrentItem();
                if (mOnItemSelectedListener != null) {
                    // With no listener set, the choice is dropped after the popup closes.
                    mOnItemSelectedListener.onItemSelected(mProTypes.get(index));
                }
            }
        });
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses, and no callback is made.
                dismiss();
            }
        });
    }

    public void setItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(ProTypeEntity item);
    }
}
