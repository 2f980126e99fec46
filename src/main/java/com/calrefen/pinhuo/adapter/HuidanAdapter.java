/*
 * Shows one cell per HuiDanInfo: a status label and an image cached under the MD5 of its imageid.
 * getView decodes the cached file when it exists. Otherwise it shows a placeholder and starts
 * ImageDownloaderId to fetch the image into that file for the same ImageView.
 */
package com.calrefen.pinhuo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrefen.pinhuo.R;
import com.calrefen.pinhuo.bean.HuiDanInfo;
import com.calrefen.pinhuo.utils.CommonUtils;
import com.calrefen.pinhuo.utils.ImageDownloaderId;
import com.calrefen.pinhuo.utils.MD5;

import java.io.File;
import java.util.List;

/**
 * 回单网格：每格一张回单图片。图片缓存在 /pinhuo/temp/MD5(imageid).png，
 * 没有缓存时下载到那里（“下载预览”打开的就是这个文件）。
 */
public class HuidanAdapter extends BaseAdapter {
	private Context mContext;
	private List<HuiDanInfo> list;

	public HuidanAdapter(Context mContext, List<HuiDanInfo> list) {
		this.mContext = mContext;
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
		// Rows are reused, but their views are looked up with findViewById every time, without a
		// holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_huidan, null);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.griditem_imageView1);
		TextView tv_status = (TextView) convertView.findViewById(R.id.tv_status);
		HuiDanInfo huidan = list.get(position);
		// 状态 1：已要求重传；2：已重传
		if ("1".equals(huidan.getStatus())) {
			tv_status.setText("待重传");
		} else if ("2".equals(huidan.getStatus())) {
			tv_status.setText("已重传");
		} else {
			// Any other status, including null, clears the label so a reused cell shows no stale
			// text.
			tv_status.setText("");
		}
		File filerepath = new File(Environment.getExternalStorageDirectory() + "/pinhuo/temp");
		if (!filerepath.exists()) {
			filerepath.mkdirs();
		}
		File file = new File(filerepath, MD5.getMD5(huidan.getImageid()) + ".png");
		// A missing or unreadable file gives null and starts a download. The imageid tag is set
		// only when the cached image is shown.
		Bitmap bm = CommonUtils.getDrawable(file.getAbsolutePath(), null);
		if (bm != null) {
			iv.setTag(R.id.tag0, huidan.getImageid());
			iv.setImageBitmap(bm);
		} else {
			iv.setImageResource(R.drawable.huidan_photo);
			new ImageDownloaderId(mContext, 10).download(file, huidan.getImageid(), iv);
		}
		return convertView;
	}
}
