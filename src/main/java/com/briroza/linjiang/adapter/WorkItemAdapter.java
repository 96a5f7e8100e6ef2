/*
 * Shows one row per WorkClasses entry in a list view, with the entry's name in a text field and a
 * divider under every row but the last.
 */
package com.briroza.linjiang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briroza.linjiang.R;
import com.briroza.linjiang.modle.WorkClasses;

import java.util.List;

public class WorkItemAdapter extends BaseAdapter {

    private Context context;
    private List<WorkClasses> typeInfoList;
    private LayoutInflater inflater;
    private int width;

    public WorkItemAdapter(Context context, List<WorkClasses> typeInfoList, int width) {
        this.context = context;
        this.typeInfoList = typeInfoList;
        this.width = width;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of throwing.
        return typeInfoList != null ? typeInfoList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return typeInfoList != null ? typeInfoList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WorkClasses mTypeInfo = typeInfoList.get(position);

        // A fresh row is inflated on every call, so the convertView handed in is always replaced.
        convertView = inflater.inflate(R.layout.item_work_item, parent, false);
        TextView mTypeValueTv = (TextView) convertView.findViewById(R.id.type_value_tv);
        View line = convertView.findViewById(R.id.line);

        mTypeValueTv.setText(mTypeInfo.getName());
        // With three items, position 2 is the last row and its divider is hidden.
        if (position == typeInfoList.size() - 1){
            line.setVisibility(View.GONE);
        }else {
            // The divider is set to visible explicitly, so a row never keeps the hidden state from
            // an earlier bind.
            line.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
