/*
 * Turns a list of maps into single-line rows showing each map's "name" value, which must be
 * non-null because toString is called on it.
 */
package com.calrefen.pinhuo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrefen.pinhuo.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 类型列表（SelectTypeActivity），每项显示 "name"
 */
public class TypeAdapter extends BaseAdapter{

    private LayoutInflater inflater;
    private ArrayList<HashMap<String, Object>> list;//数据源

    public TypeAdapter(Context context, ArrayList<HashMap<String, Object>> list){
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against parent without attaching, so the row keeps its layout params.
            convertView = inflater.inflate(R.layout.item_dialog_select_type_car, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.typeCar)).setText(list.get(position).get("name").toString());
        return convertView;
    }
}
