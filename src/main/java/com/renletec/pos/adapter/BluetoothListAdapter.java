/*
 * Lists Bluetooth devices, one row per BtDevice, with the device name on one line and its address
 * below it. BaseListAdapter inflates item_bluetooth_list and creates ViewHolder reflectively, and
 * showItem then fills the two text views.
 */
package com.renletec.pos.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renletec.pos.R;
import com.renletec.pos.printer.device.BtDevice;

public class BluetoothListAdapter extends BaseListAdapter<BtDevice> {

    public BluetoothListAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_bluetooth_list;
    }

    @Override
    protected Class<?> getViewHolderClass() {
        return ViewHolder.class;
    }

    @Override
    protected void showItem(BaseViewHolder baseViewHolder, BtDevice btDevice, int position) {
        // The cast holds because getViewHolderClass returns this ViewHolder, which is the class
        // getView builds and stores in the row tag.
        ViewHolder viewHolder = (ViewHolder) baseViewHolder;
        // Stays empty for any status other than DEVICE_STATUS_CONNECTED, so those rows show the bare
        // device name.
        String status = "";
        if (btDevice.status == BtDevice.DEVICE_STATUS_CONNECTED) {
            status = "(" + mContext.getString(R.string.connected) + ")";
        }
        // A connected device named "P1" shows "P1(" + connected + ")".
        viewHolder.tv_name.setText(btDevice.device.getName() + status);
        viewHolder.tv_mac.setText(btDevice.device.getAddress());
    }

    /**
     * Keeps its implicit no-argument constructor, because BaseListAdapter creates it with
     * Class.newInstance.
     */
    static class ViewHolder extends BaseViewHolder {
        public TextView tv_name;
        public TextView tv_mac;

        void initView(View view) {
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_mac = (TextView) view.findViewById(R.id.tv_mac);
        }
    }
}
