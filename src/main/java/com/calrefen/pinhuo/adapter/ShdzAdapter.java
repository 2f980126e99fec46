/*
 * Lists address entries as rows that show the address text with edit and delete buttons. Delete
 * asks for confirmation, then stores the row index in the static weizhi field and runs the
 * caller's runnable on a new thread, so that runnable learns the row only from weizhi. Edit opens
 * XgdzActivity with the row's item and the from value as extras.
 */
package com.calrefen.pinhuo.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.calrefen.pinhuo.R;
import com.calrefen.pinhuo.XgdzActivity;
import com.calrefen.pinhuo.bean.ChengShiInfo;
import com.calrefen.pinhuo.utils.MessageBox;

import java.util.ArrayList;

public class ShdzAdapter extends BaseAdapter{

    private LayoutInflater   inflater;
    private int              resourceId;
    private ArrayList<ChengShiInfo> addressList;//数据源
    private Context mContext;
    /**
     * Index of the last confirmed delete, shared statically with the code run by runnable_shanchu.
     */
    public static int weizhi;
    private Runnable runnable_shanchu;
    private int from;

    public ShdzAdapter(ArrayList<ChengShiInfo> addressList, Context context, int resourceId,int from,Runnable runnable_shanchu){
        // A null list becomes an empty one, so getCount and getItem need no null checks.
        if (addressList != null) {
            this.addressList = addressList;
        }else{
            this.addressList = new ArrayList<ChengShiInfo>();
        }
        this.resourceId = resourceId;
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.from=from;
        this.runnable_shanchu=runnable_shanchu;
    }

    @Override
    public int getCount() {
        return addressList.size();
    }

    @Override
    public ChengShiInfo getItem(int position) {
        return addressList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return addressList.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only new rows are inflated and have their children looked up; the holder is cached in
        // the tag so recycled rows skip findViewById.
        if (convertView == null) {
            viewHolder=new ViewHolder();
            convertView=inflater.inflate(resourceId, null);
            viewHolder.tv=(TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.btn_xiugai=(Button) convertView.findViewById(R.id.btn_edit);
            viewHolder.btn_shanchu=(Button) convertView.findViewById(R.id.btn_delete);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder) convertView.getTag();
        }

        viewHolder.tv.setText(getItem(position).getAddress());

        // Listeners are set again on every bind so a recycled row's buttons act on its current
        // position, not the one it was created for.
        viewHolder.btn_shanchu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageBox.promptTwoDialog("确定删除吗?", mContext, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Dialog dialog=(Dialog) view.getTag();
                        dialog.dismiss();
                        // Must be set before the thread starts, because the runnable takes no
                        // arguments and reads the row from this field.
                        weizhi=position;// 存储位置
                        new Thread(runnable_shanchu).start();
                    }
                });
            }
        });
        viewHolder.btn_xiugai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(v.getContext(), XgdzActivity.class);
                Bundle b=new Bundle();
                b.putSerializable("city", getItem(position));
                b.putInt("from",from);
                intent.putExtras(b);
                ((Activity) mContext).startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder{
        TextView tv;
        Button btn_xiugai;
        Button btn_shanchu;
    }
}
