/*
 * Backs a ListView or GridView with an in-memory list, leaving the row layout, the holder class
 * and the binding to subclasses. getView inflates a row only when no recycled view is offered. It
 * creates the holder by reflection from getViewHolderClass, lets the holder look up its child
 * views once, and stores it in the row's tag. A recycled row reuses that tagged holder, and each
 * item is then passed to showItem. Data changes go through addAllUpdate or addAllNew, and both end
 * with notifyDataSetChanged.
 */
package com.renletec.pos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * @describe ListView的适配器基类
 */

public abstract class BaseListAdapter<T> extends BaseAdapter {
    /**
     * Holder for the row being bound; it is reassigned on every getView call, so its value only
     * holds within that call.
     */
    private BaseViewHolder mViewHolder;
    private List<T> mDataList = new ArrayList<>();//数据集合
    protected Context mContext;

    /**
     * View.findViewById
     */
    public static abstract class BaseViewHolder {

        /**
         * Runs once per inflated row, before the row is tagged, so the views looked up here are
         * reused for every later item bound to that row.
         */
        abstract void initView(View view);
    }

    public BaseListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 提供listview的布局id
     *
     * @return layout id
     */
    protected abstract int getLayoutId();

    /**
     * 绑定布局中的子view进入BaseViewHolder,且返回BaseViewHolder当参数传给showItem
     *
     * @return Class
     */
    protected abstract Class<?> getViewHolderClass();

    /**
     * getView中如何显示数据
     *
     * @param baseViewHolder BaseViewHolder
     * @param t              data
     * @param position       getView中的角标
     */
    protected abstract void showItem(BaseViewHolder baseViewHolder, T t, int position);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(getLayoutId(), null);
            mViewHolder = createViewHolder();
            if (mViewHolder == null) {
                Throwable throwable = new Exception("ViewHolder not create");
                throwable.printStackTrace();
            } else {
                mViewHolder.initView(convertView);
                convertView.setTag(mViewHolder);
            }
        } else {
            mViewHolder = (BaseViewHolder) convertView.getTag();
        }
        T itemData = mDataList.get(position);
        //具体要展示到什么控件上
        showItem(mViewHolder, itemData, position);
        return convertView;
    }

    /**
     * 创建ViewHolder
     *
     * @return ViewHolder
     */
    private BaseViewHolder createViewHolder() {
        Class<?> mClass = getViewHolderClass();
        try {
            // newInstance needs a no-argument constructor reachable from this package, which is
            // why the holders are static nested classes; a non-static inner class has no such
            // constructor and would fail here.
            return (BaseViewHolder) mClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<T> getDataList() {
        return mDataList;
    }

    /**
     * 增量更新
     *
     * @param list Collection
     */
    public void addAllUpdate(Collection<? extends T> list) {
        // A null collection adds nothing but the list is still redrawn, so addAllNew(null) leaves
        // the adapter empty.
        if (list != null) mDataList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 重新填充更新
     *
     * @param list Collection
     */
    public void addAllNew(Collection<? extends T> list) {
        getDataList().clear();
        addAllUpdate(list);
    }

}
