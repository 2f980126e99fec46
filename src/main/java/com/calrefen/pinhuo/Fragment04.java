/*
 * Shows the receipt images of the current track in a pull-to-refresh grid and lets the user
 * upload, preview, retake or re-send them through bottom popup menus. Worker runnables fetch the
 * receipt list for trackNo, replace that track's rows in the local database and post message 0, so
 * the handler rebuilds the grid from the database on the main thread. Menus chain through the
 * shared menuWindow field: the host activity's more button opens the track menu, whose upload
 * entry opens the camera/gallery menu, and a grid tap opens a per-receipt menu built from the user
 * type, receipt type and status. Captured or picked images go through one temp file whose path is
 * handed to ShowActivity under request code 2184, and the result of that activity reloads the
 * grid.
 */
package com.calrefen.pinhuo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.adapter.HuidanAdapter;
import com.calrefen.pinhuo.bean.HuiDanInfo;
import com.calrefen.pinhuo.enumtype.TrackUserType;
import com.calrefen.pinhuo.request.TrackServlet;
import com.calrefen.pinhuo.utils.CommonUtils;
import com.calrefen.pinhuo.utils.MD5;
import com.calrefen.pinhuo.utils.NetworkCheck;
import com.calrefen.pinhuo.view.IosPopupWindow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is set as click listener of the host activity's more button, so its onClick opens
 * the track menu; the grid does not use the empty onItemClick implemented here but an anonymous
 * listener set in initData.
 */
public class Fragment04 extends BaseFragment implements AdapterView.OnItemClickListener
{
	private View view;
	@ViewInject(R.id.gridview1)
	private PullToRefreshGridView gridview;
	/**
	 * A single popup reference reused for every menu; each listener dismisses the popup currently
	 * shown before it may open the next one.
	 */
	public IosPopupWindow menuWindow;
	@ViewInject(R.id.noDataLayout)
	LinearLayout noDataLayout;
	@ViewInject(R.id.noDataImg)
	ImageView noDataImg;
	@ViewInject(R.id.noDataMsg)
	ImageView noDataMsg;
	@ViewInject(R.id.linear_search)
	LinearLayout linear_search;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	private HuidanAdapter adapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// The cast below requires the host activity to be DetailTrackActivity.
		view = inflater.inflate(R.layout.a_huidanmanage, null);
		((DetailTrackActivity)getActivity()).btn_more.setOnClickListener(this);

		// Injection must run before initData, which uses gridview and the no-data views.
		ViewUtils.inject(this, view);
		// trackNo comes from DetailTrackActivity's static trackiteminfo, so that must be set
		// before this view is created; every database query and request here filters by it.
		trackNo = DetailTrackActivity.trackiteminfo.getTrackNo();
		initData();
		return view;
	}

	private String trackNo;

	
	/**
	 * The order matters: onitemclicklistener maps position 0 to the camera and position 1 to the
	 * gallery.
	 */
	public ArrayList<String> getList()
	{
		ArrayList<String> listpop = new ArrayList<String>();
		listpop.add("拍照");
		listpop.add("从图库选择");
		return listpop;
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.btn_more:
			CommonUtils.hideSoftKeyboard(getActivity());
			menuWindow = new IosPopupWindow(getActivity(),
					onitemclicklistener1, getList1());
			menuWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		}
		super.onClick(v);
	}

	/**
	 * 更多菜单的监听
	 */
	public AdapterView.OnItemClickListener onitemclicklistener1 = new AdapterView.OnItemClickListener()
	{

		// Every pick clears chongpai_tag so a later image goes out as a normal upload; the upload
		// entry opens the photo-source menu, and any other label is passed by its text to the
		// activity's switchListener.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			chongpai_tag = false;
			menuWindow.dismiss();
			if (parent.getItemAtPosition(position).toString().trim().equals("上传回单"))
			{
				CommonUtils.hideSoftKeyboard(getActivity());
				menuWindow = new IosPopupWindow(getActivity(),
						onitemclicklistener, getList());
				menuWindow.showAtLocation(Fragment04.this.view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			else
			{
				((DetailTrackActivity)getActivity()).switchListener(parent.getItemAtPosition(position).toString());
			}
		}
	};

	/**
	 * Builds the track menu: invite always, share unless the user type is gongxiang, transfer
	 * unless status is "0", then end; status "4" clears all of these, and upload is appended last
	 * in every case. Example: a faqiren user with status "0" gets 邀请, 共享, 结束, 上传回单, while status
	 * "4" gives only 上传回单.
	 */
	public ArrayList<String> getList1()
	{
		ArrayList<String> listpop = new ArrayList<String>();
		listpop.add("邀请");
		String trackusertype =  getActivity().getIntent().getStringExtra("type_");
		if(!trackusertype.equals(TrackUserType.gongxiang.getValue()))
		{
			listpop.add("共享");
		}
		if(!DetailTrackActivity.trackiteminfo.getStatus().equals("0"))
		{
			listpop.add("转运");
		}
		listpop.add("结束");
		if(DetailTrackActivity.trackiteminfo.getStatus().equals("4"))
		{
			listpop.clear();
		}

		listpop.add("上传回单");
		return listpop;
	}
	/**
	 * Always starts with preview and adds at most one entry from receipt type type2 and status.
	 * Status "1" allows retake, and status null or anything but "2" and "3" allows re-upload; for
	 * retake, type2 "3" and "2" accept faqiren or gongxiang and "1" only faqiren, while re-upload
	 * accepts yaoqing, gongxiang or faqiren for "3", yaoqing or faqiren for "2", and only yaoqing
	 * for "1". Example: type2 "1", status null, type1 yaoqing gives 下载预览, 重传回单; a null or other
	 * type2 gives only the preview.
	 */
	public ArrayList<String> getList3(String type1,String type2,String status)
	{
		ArrayList<String> listpop = new ArrayList<String>();
		listpop.add("下载预览");
		if(type2!=null)
		{
			if(type2.equals("3"))
			{
				if(status!=null&&status.equals("1"))
				{
					if(type1.equals(TrackUserType.faqiren.getValue())||type1.equals(TrackUserType.gongxiang.getValue()))
					{
						listpop.add("重拍");	
					}					
				}
				else if(status==null||(!status.equals("3")&&!status.equals("2")))
				{
					if(type1.equals(TrackUserType.yaoqing.getValue())||type1.equals(TrackUserType.gongxiang.getValue())||type1.equals(TrackUserType.faqiren.getValue()))
					{
						listpop.add("重传回单");	
					}
				}
			}
			else if(type2.equals("2"))
			{
				if(status!=null&&status.equals("1"))
				{
					if(type1.equals(TrackUserType.faqiren.getValue())||type1.equals(TrackUserType.gongxiang.getValue()))
					{
						listpop.add("重拍");	
					}					
				}
				else if(status==null||(!status.equals("3")&&!status.equals("2")))
				{
					if(type1.equals(TrackUserType.yaoqing.getValue())||type1.equals(TrackUserType.faqiren.getValue()))
					{
						listpop.add("重传回单");
					}
				}
			}
			else if(type2.equals("1"))
			{
				if(status!=null&&status.equals("1"))
				{
					if(type1.equals(TrackUserType.faqiren.getValue()))
					{
						listpop.add("重拍");	
					}					
				}
				else if(status==null||(!status.equals("3")&&!status.equals("2")))
				{
					if(type1.equals(TrackUserType.yaoqing.getValue()))
					{
						listpop.add("重传回单");
					}
				}
			}
		}
		return listpop;
	}
	/**
	 * 从相机获取图片/从图库选择图片的监听
	 */
	public AdapterView.OnItemClickListener onitemclicklistener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			// chongpai_tag is left untouched here, so a retake started from the receipt menu keeps
			// its flag through the photo-source choice.
			menuWindow.dismiss();
			switch (position)
			{
			case 0:// 拍照
				takePhotoes(1);
				break;
			case 1:// 从图库获取图片
				takePhotoes(2);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Index of the last tapped grid item, set by the grid listener and read by the receipt menu
	 * actions.
	 */
	private int mPosition=0;
	/**
	 * Acts on the receipt at mPosition: preview opens a local image file, re-upload runs
	 * runnableChongchuanHuidan for receiptid on a worker thread, and retake sets chongpai_tag and
	 * reopens the photo-source menu so the next ShowActivity launch gets uploadtype "1".
	 */
	public AdapterView.OnItemClickListener onitemclicklistener3 = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			chongpai_tag = false;
			menuWindow.dismiss();
			
			if (parent.getItemAtPosition(position).toString().equals("下载预览"))
			{
				File filerepath = new File(Environment.getExternalStorageDirectory()+"/pinhuo/temp");
				if(!filerepath.exists())
				{
					filerepath.mkdirs();
				}
				// The file name is the MD5 of the receipt's image id plus ".png"; the viewer opens
				// only if such a file already exists in pinhuo/temp, otherwise a toast is shown.
				File headFile = new File(filerepath,MD5.getMD5(
	                    huidaninfos.get(mPosition).getImageid())+".png");
				if(headFile != null&&headFile.exists())
				{
					// 通过Intent打开原图			                    
                    Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(headFile), "image/*");
					startActivity(intent);
				}
				else
				{
					Toast.makeText(getActivity(), "未发现可以预览的图片", 2000).show();
				}
			}
			else  if(parent.getItemAtPosition(position).toString().equals("重传回单"))
			{
				new Thread(runnableChongchuanHuidan).start();
			}
			else  if(parent.getItemAtPosition(position).toString().equals("重拍"))
			{
				chongpai_tag = true;
				CommonUtils.hideSoftKeyboard(getActivity());
				menuWindow = new IosPopupWindow(getActivity(),
						onitemclicklistener, getList());
				menuWindow.showAtLocation(Fragment04.this.view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		}
	};

	private void initData()
	{

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Position and receiptid are stored as shared state because the menu actions and
				// the extras for ShowActivity read them later, after this popup is closed.
				mPosition = position;
				String trackusertype =  getActivity().getIntent().getStringExtra("type_");
				receiptid = huidaninfos.get(mPosition).getReceiptid();
				CommonUtils.hideSoftKeyboard(getActivity());
				menuWindow = new IosPopupWindow(getActivity()
						, onitemclicklistener3, getList3(trackusertype,huidaninfos.get(mPosition).getType(),huidaninfos.get(mPosition).getStatus()));
				menuWindow.showAtLocation(Fragment04.this.view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}

		});
		// Cached rows are shown at once, before the network fetch below returns.
		notifyAdapter();
		
		new Thread(runnableHuidan).start();
		// 下拉刷新
		gridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>()
		{

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView)
			{
				// A pull refresh reruns the same fetch, and notifyAdapter ends the refresh
				// indicator once message 0 arrives.
				new Thread(runnableHuidan).start();
			}
		});
	}


	/**
	 * notifyAdapter touches views, so the worker runnables post message 0 here instead of calling
	 * it themselves.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 0)
			{
				notifyAdapter();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Backs the adapter; it is cleared and refilled only in notifyAdapter, and click listeners
	 * index into it by grid position.
	 */
	List<HuiDanInfo> huidaninfos = new ArrayList<HuiDanInfo>();

	private Runnable runnableHuidan = new Runnable()
	{

		@Override
		public void run()
		{
			// Without a connection, or when checkResponseNoDialog rejects the response, nothing
			// happens and no message is posted.
			if (NetworkCheck.IsHaveInternet(getActivity()))
			{
				String response = TrackServlet.actionGetReceipts(trackNo);
				if (checkResponseNoDialog(response))
				{
					Type listType = new TypeToken<List<HuiDanInfo>>()
					{
					}.getType();
					Gson gson = new Gson();
					List<HuiDanInfo> l = null;
					try
					{
						// A parse error is swallowed and leaves l null, which skips the insert
						// loop below.
						l = gson
								.fromJson(response, listType);

					}
					catch(Exception e)
					{
						
					}
					try
					{
						// Deleting all rows for trackNo before inserting replaces the whole cached
						// list, so receipts no longer returned also vanish locally.
						MapApplication.db.delete(HuiDanInfo.class, WhereBuilder
								.b("trackNo", "=", trackNo));
					}
					catch (DbException e)
					{
						e.printStackTrace();
					}
					if(l!=null)
					{
						for(HuiDanInfo huidaninfo : l)
						{
							// The server rows carry no track number here, and both the delete and
							// the query in notifyAdapter filter on it.
							huidaninfo.setTrackNo(trackNo);
								try
								{
									MapApplication.db.saveOrUpdate(huidaninfo);
								}
								catch (DbException e)
								{
									e.printStackTrace();
								}
						}
					}
					// Posted after any accepted response, whether or not parsing produced a list.
					handler.sendEmptyMessage(0);

				}
			}
		}
	};

	/**
	 * Rebuilds the grid from the database: stops the refresh indicator, reloads this track's rows,
	 * swaps the grid for the no-data layout when there are none, and sets a new adapter. A
	 * database error leaves the list empty, which shows the no-data layout.
	 */
	public void notifyAdapter()
	{
		gridview.onRefreshComplete();
		noDataImg.setImageResource(R.drawable.gray_logo8);
		huidaninfos.clear();
		List<HuiDanInfo> huidaninfos_ = new ArrayList<HuiDanInfo>();
		try
		{
		huidaninfos_ = MapApplication.db.findAll(HuiDanInfo.class, WhereBuilder
				.b("trackNo", "=", trackNo));
		}
		catch (DbException e)
		{
			
		}
		if(huidaninfos_!=null&&huidaninfos_.size()>0)
		{
			huidaninfos.addAll(huidaninfos_);
		}
		if(huidaninfos!=null&&huidaninfos.size()>0)
		{
			noDataLayout.setVisibility(View.GONE);
			gridview.setVisibility(View.VISIBLE);
		}
		else
		{
			noDataLayout.setVisibility(View.VISIBLE);
			gridview.setVisibility(View.GONE);
		}
		adapter = new HuidanAdapter(getActivity(), huidaninfos);
		gridview.setAdapter(adapter);
	}

	public static final int REQUEST_CODE_INFO_SET = 1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 12;
	/**
	 * Path of the single temp image, the MD5 of the username plus "huidan" with ".png"; each
	 * capture or pick overwrites the same file.
	 */
	private File tempfile;
	/**
	 * Request code of the crop started by startPhotoZoom.
	 */
	public static final int PHOTORESOULT = 3;

	/**
	 * Request codes here are IMAGE_CODE 0 for the gallery, 12 for the camera, 3 for the crop and
	 * 2184 for ShowActivity. Result code 37426 with request 2184 only reloads the grid; RESULT_OK
	 * for 2184 reloads it and opens the camera again.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(resultCode==37426)
		{
			//刷新当前物流
			if(requestCode==2184)
			{
				notifyAdapter();
			}
		}
		else if (resultCode == getActivity().RESULT_OK)
		{
			if (requestCode == IMAGE_CODE)
			{
				// 图库选择返回
				File filerepath = new File(Environment.getExternalStorageDirectory()+"/pinhuo/temp");
				if(!filerepath.exists())
				{
					filerepath.mkdirs();
				}
				// The gallery result is read from the fixed temp file; a gallery that returns the
				// picked image's Uri in the intent has it copied there first. If nothing was
				// written there, bm is null and only a toast is shown.
				tempfile = new File(filerepath,MD5.getMD5(MapApplication.username+"huidan")+".png");
				CommonUtils.copyPicked(getActivity(), data, tempfile);
				Bitmap bm = CommonUtils.getDrawable(tempfile.getAbsolutePath(), null);
				if(bm!=null)
				{
					Intent intent = new Intent(getActivity(), ShowActivity.class);
					intent.putExtra("path", tempfile.getAbsolutePath());
					// uploadtype is "1" when the flow began from the retake entry, otherwise an
					// empty string.
					intent.putExtra("uploadtype", chongpai_tag?"1":"");
					intent.putExtra("type_", getActivity().getIntent().getStringExtra("type_"));
					intent.putExtra("receiptid", receiptid);
					intent.putExtra("trackNo", trackNo);
					startActivityForResult(intent, 2184);
				}
				else
				{
					Toast.makeText(getActivity(), "图片不存在", 3000).show();
				}
			}
			else if (requestCode == REQUEST_CODE_TAKE_PICTURE)
			{
				if (CommonUtils.isHasSdcard())
				{
					File filerepath = new File(Environment.getExternalStorageDirectory()+"/pinhuo/temp");
					if(!filerepath.exists())
					{
						filerepath.mkdirs();
					}
					// The path is rebuilt with the same name takePhotoes gave the camera through
					// EXTRA_OUTPUT, so it points at the captured image even if tempfile was reset.
					tempfile = new File(filerepath,MD5.getMD5(MapApplication.username+"huidan")+".png");
					Bitmap bm = CommonUtils.getDrawable(tempfile.getAbsolutePath(), null);
					// The rotated bitmap overwrites the temp file before its path is handed to
					// ShowActivity.
					bm = CommonUtils.RotateImg(tempfile.getAbsolutePath(), bm);
					CommonUtils.OutPutImage(tempfile,bm);
					try
					{
						// Pauses half a second on the calling thread after writing the file and
						// before ShowActivity is started.
						Thread.sleep(500);
					}
					catch (InterruptedException e)
					{
					}
						
					Intent intent = new Intent(getActivity(), ShowActivity.class);
					intent.putExtra("trackNo", trackNo);
					intent.putExtra("uploadtype", chongpai_tag?"1":"");
					intent.putExtra("type_", getActivity().getIntent().getStringExtra("type_"));
					intent.putExtra("receiptid", receiptid);
					intent.putExtra("path", tempfile.getAbsolutePath());
					startActivityForResult(intent, 2184);
				}
				else
				{
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				}
			}
			else if (requestCode == PHOTORESOULT)
			{
				// tempfile may be null here, so it is rebuilt with the same fixed name.
				if(tempfile == null)
				{
					File filerepath = new File(Environment.getExternalStorageDirectory()+"/pinhuo/temp");
					if(!filerepath.exists())
					{
						filerepath.mkdirs();
					}
					tempfile = new File(filerepath,MD5.getMD5(MapApplication.username+"huidan")+".png");
				}				// 处理结果
				Bundle extras = data.getExtras();
				if (extras != null)
				{
					// The cropped image comes back as the "data" parcelable, requested by
					// return-data in startPhotoZoom, and is written to the temp file.
					Bitmap bm  =  extras.getParcelable("data");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					CommonUtils.OutPutImage(tempfile,bm);
					Intent intent = new Intent(getActivity(), ShowActivity.class);
					intent.putExtra("type_", getActivity().getIntent().getStringExtra("type_"));
					intent.putExtra("uploadtype", chongpai_tag?"1":"");
					intent.putExtra("receiptid", receiptid);
					intent.putExtra("trackNo", trackNo);
					intent.putExtra("path", tempfile.getAbsolutePath());
					startActivityForResult(intent, 2184);
				}
			}
			else if(requestCode==2184)
			{
				notifyAdapter();
				// After a successful upload screen the grid reloads and the camera opens straight
				// away for another receipt.
				takePhotoes(1);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private final String IMAGE_TYPE = "image/*";
	private final int IMAGE_CODE = 0;
	/**
	 * True only between choosing retake and the next pick in a menu; read when filling the
	 * uploadtype extra.
	 */
	private boolean chongpai_tag = false;
	/**
	 * Receipt id of the last tapped grid item, empty until one is tapped; sent to ShowActivity and
	 * to the retransmission request.
	 */
	private String receiptid = "";
	/** 拍照或从图库选择图片
	 * @param type 获取途径：1=相机，其他=图库；
	 */
	public void takePhotoes(int type)
	{
		if (type == 1)
		{// 用camera获取
			Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File filerepath = new File(Environment.getExternalStorageDirectory()+"/pinhuo/temp");
			if(!filerepath.exists())
			{
				filerepath.mkdirs();
			}
			// Both branches point at the same temp file that onActivityResult reads back; the
			// camera gets EXTRA_OUTPUT only when an SD card is present.
			tempfile = new File(filerepath,MD5.getMD5(MapApplication.username+"huidan")+".png");
			if (CommonUtils.isHasSdcard())
			{
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(tempfile));
				getImageByCamera.putExtra("return-data", true);
			}
			
			startActivityForResult(getImageByCamera, REQUEST_CODE_TAKE_PICTURE);
		}
		else
		{// 从图库选择图片
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType(IMAGE_TYPE);
			File filerepath = new File(Environment.getExternalStorageDirectory()+"/pinhuo/temp");
			if(!filerepath.exists())
			{
				filerepath.mkdirs();
			}
			tempfile = new File(filerepath,MD5.getMD5(MapApplication.username+"huidan")+".png");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempfile));
			intent.putExtra("crop", "true");
			startActivityForResult(intent, IMAGE_CODE);
		}
	}

	/**
	 * Starts the crop action on uri and asks for the bitmap in the result data, handled under
	 * PHOTORESOULT.
	 */
	public void startPhotoZoom(Uri uri)
	{
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	private Runnable runnableChongchuanHuidan = new Runnable()
	{

		@Override
		public void run()
		{
			if (NetworkCheck.IsHaveInternet(getActivity()))
			{
				// The progress start and end messages to handler_qingfeng bracket the retransmission
				// request. On success the receipt cache is refreshed the same way as in
				// runnableHuidan.
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				// Uses receiptid from the last tapped grid item.
				String response = TrackServlet.actionSetRetransmission(receiptid);
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				if (checkResponse(response))
				{
					String response2 = TrackServlet.actionGetReceipts(trackNo);
					if (checkResponseNoDialog(response2))
					{
						Type listType = new TypeToken<List<HuiDanInfo>>()
						{
						}.getType();
						Gson gson = new Gson();
						List<HuiDanInfo> l = null;
						try
						{
							l = gson
									.fromJson(response2, listType);

						}
						catch(Exception e)
						{
							
						}
						try
						{
							MapApplication.db.delete(HuiDanInfo.class, WhereBuilder
									.b("trackNo", "=", trackNo));
						}
						catch (DbException e)
						{
							e.printStackTrace();
						}
						if(l!=null)
						{
							for(HuiDanInfo huidaninfo : l)
							{
								huidaninfo.setTrackNo(trackNo);
									try
									{
										MapApplication.db.saveOrUpdate(huidaninfo);
									}
									catch (DbException e)
									{
										e.printStackTrace();
									}
							}
						}
						handler.sendEmptyMessage(0);
					}
				}
			}
		}
	};
	
	/**
	 * Left empty; grid taps go to the anonymous listener set in initData.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
	}
}
