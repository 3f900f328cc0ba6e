/*
 * Feeds a ListView of scanned devices. Each row shows a device's name and MAC, a check box that
 * adds the device to or removes it from a shared checked list, and a button that opens a rename
 * dialog. Rows are reused through convertView, so getView resets each view and listener on every
 * call. The checked list outlives row redraws and getCheckedList hands out that same list object.
 * Renaming writes the new name into both lists and then redraws through notifyDataSetChanged. The
 * constructor also registers the adapter on the bus from BusProvider.
 */
package com.pd.plugin.jlm.adapter;

import com.pd.jlm.adapter.ViewHolder;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pd.R;
import com.pd.plugin.jlm.entity.DeviceScanResult;
import com.pd.util.BusProvider;
import com.pd.cowoutletplugin.util.StringUtils;
import com.pd.widget.ModifyNameAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描设备适配器.
 */
public class DeviceAddListAdapter extends BaseAdapter {
    Context mContext;
    List<DeviceScanResult> mList;
    /**
     * Devices the user has ticked. Because each row's box state is rebuilt from this list in
     * getView, a tick survives row recycling.
     */
    List<DeviceScanResult> mCheckedList;
    LayoutInflater mInflater;
    Resources mResources;
    
    public DeviceAddListAdapter(Context context, List<DeviceScanResult> list) {
        mContext = context;
        mList = list;
        mResources = mContext.getResources();
        mCheckedList = new ArrayList<DeviceScanResult>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        BusProvider.getInstance().register(this);
    }
    
    /**
     * Returns the live list, not a copy, so callers see any later ticks and unticks.
     */
    public List<DeviceScanResult> getCheckedList() {
        return mCheckedList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this assumes mList is non-null and that position lies in 0..size-1.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so an item's id changes whenever the list order changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is offered. Otherwise the old row's views are reused
        // and overwritten below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_device_add_list_item, parent, false);
        }
        
        final TextView tvMac = ViewHolder.get(convertView, R.id.tvMac);
        final TextView tvName = ViewHolder.get(convertView, R.id.tvName);
        final CheckBox cbSelect = ViewHolder.get(convertView, R.id.cbSelect);
        final ImageButton ibSetName = ViewHolder.get(convertView, R.id.ibSetName);
        
        final DeviceScanResult entity = mList.get(position);
        // With no nickname, the row shows a default of J1_ plus the MAC's last two characters (MAC
        // AABBCCDDEEFF gives J1_FF). The default is stored on the entity, so later binds and the
        // rename dialog see it. A MAC shorter than two characters makes substring throw.
        if(entity.getNickName() == null || entity.getNickName().equals("")) {
            String nameStr = "J1_" + entity.getMac().substring(entity.getMac().length() - 2);
            tvName.setText(nameStr);
            entity.setNickName(nameStr);
        } else {
            tvName.setText(entity.getNickName());
        }
        String entityMac = entity.getMac();
        // A MAC that already contains colons is shown as is. Any other MAC is passed through
        // StringUtils.formatMac first.
        if(entityMac.contains(":")){
        	tvMac.setText(entityMac);
        }else{
        	tvMac.setText(StringUtils.formatMac(entityMac));
        }
        
        
        // The box shows whether this row's device is checked: a device whose MAC matches a checked
        // one, ignoring case. The listener of the device the recycled row showed before is
        // detached first, so setting the box changes no list.
        cbSelect.setOnCheckedChangeListener(null);
        boolean isExist = false;
        if(!mCheckedList.isEmpty()) {
            for(DeviceScanResult device:mCheckedList) {
                if(device.getMac().equalsIgnoreCase(entity.getMac())) {
                    isExist = true;
                    break;
                }
            }
        }
        cbSelect.setChecked(isExist);
        
        // The listener is attached after the box is set above, so setting it does not fire it.
        // DeviceScanResult does not override equals, so remove matches the same object only.
        // add does not check for duplicates.
        cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    mCheckedList.add(entity);
                } else {
                    mCheckedList.remove(entity);
                }
            }
        });
        
        // The row's MAC as it was at bind time. The rename loops below compare it case-sensitively
        // with equals, whereas the check box match above ignores case.
        final String mac = entityMac;
        
        ibSetName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens with the name shown in the row, which may be the default
                // written above.
                final ModifyNameAlertDialog dialog = new ModifyNameAlertDialog(mContext);
                dialog.setNickName(tvName.getText().toString());
                dialog.setCanceledOnTouchOutside(true);
                dialog.setMessage(R.string.fm_modify_name);
                
                dialog.setRightButton(R.string.ok, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The new name goes on this row's entity first. It then goes on the first
                        // checked device and the first listed device with the same MAC, which can
                        // be other objects. The loop variables shadow entity, so the loops touch
                        // list items only. notifyDataSetChanged then rebinds every row so the name
                        // shows.
                        entity.setNickName(dialog.getNickName());
                        for(DeviceScanResult entity:mCheckedList) {
                            if(mac.equals(entity.getMac())) {
                                entity.setNickName(dialog.getNickName());
                                break;
                            }
                        }
                        for(DeviceScanResult entity:mList) {
                            if(mac.equals(entity.getMac())) {
                                entity.setNickName(dialog.getNickName());
                                break;
                            }
                        }
                        dialog.cancel();
                        notifyDataSetChanged();
                    }
                });
                // Cancel closes the dialog and leaves every name unchanged.
                dialog.setLeftButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        });
        
        return convertView;
    }
}
