/*
 * Binds a list of string maps to rows inflated from one layout, filling two texts from each map's
 * "time" and "content" values. For list_item it also styles row 0 apart from the rest and hides
 * the bottom image on the last row; list_item2 gets only the two texts. Views are looked up once
 * per inflated row and kept in a holder stored as the row's tag, and recycled rows reuse that
 * holder.
 */
package com.calrefen.pinhuo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Fragment1Adapter extends BaseAdapter {
    private ArrayList<HashMap<String,String>> list;  
    private LayoutInflater inflater;
    private int resourceId;
    private ViewHolder holder;
    
    public Fragment1Adapter(){}

    /**
     * A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
     */
    public Fragment1Adapter(ArrayList<HashMap<String,String>> list,Context mContext,int resourceId) {
        super();
        if(list!=null) {
            this.list=list;
        }
        else {
            this.list=new ArrayList<HashMap<String,String>>();
        }
        this.inflater=LayoutInflater.from(mContext);
        this.resourceId=resourceId;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public HashMap<String,String> getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the map's content hash, so two rows holding equal maps get the same id.
        return getItem(position).hashCode();
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	holder = null;
        if(convertView==null) {
            holder=new  ViewHolder ();
            // Inflated with a null root, so the layout's root layout params are not applied
            // against the list.
            convertView=inflater.inflate(resourceId,null);
            ViewUtils.inject(convertView);
            // Which views are looked up depends on the layout. For list_item2 only the two text
            // views are set, and the styling block below is skipped for it.
            if(resourceId==R.layout.list_item) {
                holder.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
                holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
                holder.image = (ImageView)convertView.findViewById(R.id.listitem_imageView1);
                holder.image_top = (ImageView)convertView.findViewById(R.id.listitem_imageView0);
                holder.image_bottom = (ImageView)convertView.findViewById(R.id.listitem_imageView2);
                holder.view = convertView.findViewById(R.id.listitem_view);
                
            }
            else if(resourceId==R.layout.list_item2) {
                holder.tv_time = (TextView)convertView.findViewById(R.id.item2_tv_time);
                holder.tv_content = (TextView)convertView.findViewById(R.id.item2_tv_content);
            }
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }
        
        // Row 0 gets the top image hidden, black text, the xx_map image and a white background.
        // Other rows get the xx_dot image and the other colors. Text color, image, background and
        // top-image visibility are set in both branches because a recycled row may carry another
        // row's styling.
        if(resourceId==R.layout.list_item) {
			if (position == 0) {
				holder.view.setVisibility(View.INVISIBLE);
				holder.image_top.setVisibility(View.INVISIBLE);
				holder.tv_content.setTextColor(Color.BLACK);
				holder.tv_time.setTextColor(Color.BLACK);
				holder.image.setImageResource(R.drawable.xx_map);
				convertView.setBackgroundColor(Color.WHITE);
			} else {
				holder.image_top.setVisibility(View.VISIBLE);
				holder.tv_content.setTextColor(Color.parseColor("#8A8A8A"));
				holder.tv_time.setTextColor(Color.parseColor("#8A8A8A"));
				holder.image.setImageResource(R.drawable.xx_dot);
				convertView.setBackgroundColor(Color.parseColor("#F5F5F5"));
			}
			// The bottom image is hidden only on the last row. With a single item, row 0 is both
			// first and last, so its top and bottom images are both hidden.
			if (position == list.size() - 1) {
				holder.image_bottom.setVisibility(View.INVISIBLE);
			}
			else {
				holder.image_bottom.setVisibility(View.VISIBLE);
			}
        }
        // Both layouts fill these two text views, so this runs for either resource.
        holder.tv_time.setText(getItem(position).get("time"));
        holder.tv_content.setText(getItem(position).get("content"));
        return convertView;
    }
    
    /**
     * The fields are assigned by findViewById in getView. view is set only for list_item.
     */
    public class ViewHolder {
    	@ViewInject(R.id.tv_time)
    	private TextView tv_time;
    	@ViewInject(R.id.tv_content)
    	private TextView tv_content;
    	@ViewInject(R.id.listitem_imageView1)
    	private ImageView image;
    	@ViewInject(R.id.listitem_imageView1)
    	private ImageView image_top;
    	@ViewInject(R.id.listitem_imageView1)
    	private ImageView image_bottom;
    	private View view;
	}

}
