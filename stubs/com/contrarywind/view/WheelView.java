/*
 * Stand-in for the WheelView library (com.contrarywind.view): instead of a wheel, a plain list of the
 * adapter's items as rows; tapping a row selects it (the selected row is highlighted).
 * getCurrentItem returns the selected index, 0 at start.
 */
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;

public class WheelView extends ListView {

    private ArrayWheelAdapter<?> mWheelAdapter;
    private int mCurrentItem = 0;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setCurrentItem(position);
            }
        });
    }

    /** The list does not wrap around, cyclic or not. */
    public void setCyclic(boolean cyclic) {
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        mWheelAdapter = adapter;
        if (mCurrentItem >= adapter.getItemsCount()) {
            mCurrentItem = 0;
        }
        super.setAdapter(new RowAdapter());
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * The library's WheelView has a public setCurrentItem for presetting the selection, but this
     * stub makes it private, so only a tap on a row can change the selected index.
     */
    private void setCurrentItem(int index) {
        mCurrentItem = index;
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    private class RowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mWheelAdapter.getItemsCount();
        }

        @Override
        public Object getItem(int position) {
            return mWheelAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) convertView;
            if (row == null) {
                row = new TextView(parent.getContext());
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                        parent.getResources().getDisplayMetrics());
                row.setPadding(padding, padding, padding, padding);
                row.setGravity(Gravity.CENTER);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
            row.setText(String.valueOf(getItem(position)));
            boolean selected = position == mCurrentItem;
            row.setTextColor(selected ? Color.BLACK : Color.GRAY);
            row.setBackgroundColor(selected ? 0xFFE0E0E0 : Color.TRANSPARENT);
            return row;
        }
    }
}
