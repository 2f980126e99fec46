/*
 * Shows the receipt records (HuiDanInfo) stored for one trackNo in a grid and lets the user add
 * images to them by camera or gallery. Cached rows are shown from the local database at once; a
 * worker thread then fetches the list from the server, replaces the rows for this trackNo and
 * posts message 0 so the UI thread queries again. Every capture goes to one shared temp file and
 * is handed to ShowActivity under request 2184. A good result refreshes the grid and reopens the
 * camera. Tapping a grid item offers preview and, for some items, a retake that sends uploadtype
 * "1".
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.adapter.HuidanAdapter;
import com.calrefen.pinhuo.bean.HuiDanInfo;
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

public class HuidanListActivity extends BaseActivity
{

	@ViewInject(R.id.backBtn)
	public ImageButton backBtn;

	@ViewInject(R.id.btn_keep)
	public Button btn_keep;

	@ViewInject(R.id.gridview)
	private GridView gridview;

	@ViewInject(R.id.linear_search)
	LinearLayout linear_search;

	/**
	 * Only the last popup opened is kept here; both item listeners dismiss through this field, so
	 * they act on whichever window was assigned most recently.
	 */
	public IosPopupWindow menuWindow;

	private HuidanAdapter adapter;

	/**
	 * The adapter holds this same list instance, so notifyAdapter clears and refills it in place
	 * instead of assigning a new list.
	 */
	List<HuiDanInfo> huidaninfos = new ArrayList<HuiDanInfo>();

	@ViewInject(R.id.noDataLayout)
	LinearLayout noDataLayout;

	@ViewInject(R.id.noDataImg)
	ImageView noDataImg;

	@ViewInject(R.id.noDataMsg)
	ImageView noDataMsg;

	/**
	 * Read once from the launching intent; it keys the database query and delete, the server
	 * request, and every extra sent to ShowActivity.
	 */
	private String trackNo;

	/**
	 * Rebuilt from MD5(username + "huidan") before each use, so for one user every capture writes
	 * to, and overwrites, the same ".png" file.
	 */
	private File tempfile;

	private final String IMAGE_TYPE = "image/*";

	private final int IMAGE_CODE = 0;// 这里的IMAGE_CODE是自己任意定义的

	public static final int PHOTORESOULT = 3;

	public static final int REQUEST_CODE_INFO_SET = 1;

	public static final int REQUEST_CODE_TAKE_PICTURE = 12; // 跳转照相

	/**
	 * Becomes true only after "重拍" is chosen. It is reset on each grid tap and on each pick in the
	 * item menu, and becomes uploadtype "1" for ShowActivity.
	 */
	private boolean chongpai_tag = false;

	/**
	 * Holds the receipt id of the last tapped grid item and is forwarded with every capture.
	 */
	private String receiptid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		trackNo = getIntent().getStringExtra("trackNo");
		setContentView(R.layout.a_huidanlist);
		ViewUtils.inject(this);
		initView();
		initData();

		// The photo source menu pops up on its own 500 ms after the views are injected and the
		// local list is loaded, unless the user has left the screen by then.
		handler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				if (isFinishing())
					return;

				CommonUtils.hideSoftKeyboard(HuidanListActivity.this);
				menuWindow = new IosPopupWindow(HuidanListActivity.this, onitemclicklistener,
						getList());

				menuWindow.showAtLocation(findViewById(R.id.parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);// 显示窗口

			}
		}, 500);
	}

	private void initData()
	{
		// Shows cached rows synchronously first, so the grid is filled before the network request,
		// which may never run, finishes.
		notifyAdapter();

		new Thread(runnableHuidan).start();

	}

	public void notifyAdapter()
	{
		// The list is cleared before the query, so a DbException leaves it empty and the no-data
		// layout is shown.
		huidaninfos.clear();
		noDataImg.setImageResource(R.drawable.gray_logo8);
		List<HuiDanInfo> huidaninfos_ = new ArrayList<HuiDanInfo>();
		try
		{
			huidaninfos_ = MapApplication.db.findAll(HuiDanInfo.class,
					WhereBuilder.b("trackNo", "=", trackNo));
		}
		catch (DbException e)
		{
		}
		if (huidaninfos_ != null && huidaninfos_.size() > 0)
		{
			huidaninfos.addAll(huidaninfos_);
		}

		if (huidaninfos != null && huidaninfos.size() > 0)
		{
			noDataLayout.setVisibility(View.GONE);
			gridview.setVisibility(View.VISIBLE);
		}
		else
		{
			noDataLayout.setVisibility(View.VISIBLE);
			gridview.setVisibility(View.GONE);
		}

		// The adapter is created only once; later calls just notify it, since it already points at
		// huidaninfos.
		if (adapter == null)
		{
			adapter = new HuidanAdapter(this, huidaninfos);
			gridview.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
	}

	private void initView()
	{
		btn_keep.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		gridview.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The index is kept for onitemclicklistener1, which reads huidaninfos at this
				// position after the popup closes.
				mPosition = position;

				chongpai_tag = false;
				receiptid = huidaninfos.get(mPosition).getReceiptid();
				CommonUtils.hideSoftKeyboard(HuidanListActivity.this);
				menuWindow = new IosPopupWindow(HuidanListActivity.this, onitemclicklistener1,
						getList1(huidaninfos.get(mPosition).getType(), huidaninfos.get(mPosition)
								.getStatus()));

				menuWindow.showAtLocation(findViewById(R.id.parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);// 显示窗口

			}
		});

	}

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

	public void onClick(View v)
	{
		super.onClick(v);
		if (v == backBtn)
		{
			finish();
		}

		else if (v == btn_keep)
		{
			CommonUtils.hideSoftKeyboard(HuidanListActivity.this);
			menuWindow = new IosPopupWindow(HuidanListActivity.this, onitemclicklistener, getList());

			menuWindow.showAtLocation(findViewById(R.id.parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);// 显示窗口
		}

	}

	private Runnable runnableHuidan = new Runnable()
	{

		@Override
		public void run()
		{
			// Without a connection nothing is fetched and the cached rows stay on screen.
			if (NetworkCheck.IsHaveInternet(HuidanListActivity.this))
			{
				PROGRESSMSG = "正在获取回单，请稍等...";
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
						// A parse failure leaves l null; the delete below still runs, so the
						// refresh then shows an empty list for this trackNo.
						l = gson.fromJson(response, listType);
					}
					catch (Exception e)
					{
					}
					try
					{
						// The server list replaces all local rows for this trackNo rather than
						// merging into them.
						MapApplication.db.delete(HuiDanInfo.class,
								WhereBuilder.b("trackNo", "=", trackNo));
					}
					catch (DbException e1)
					{
						e1.printStackTrace();
					}
					if (l != null)
					{
						for (HuiDanInfo huidaninfo : l)
						{
							// The server objects are tagged with trackNo so that notifyAdapter's
							// findAll by trackNo finds them.
							huidaninfo.setTrackNo(trackNo);
							try
							{
								MapApplication.db.saveOrUpdate(huidaninfo);
							}
							catch (DbException e)
							{
							}
						}
					}
					// The database work stays on this worker thread; the view update is posted to
					// the handler so it runs on the UI thread.
					handler.sendEmptyMessage(0);

				}

			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request 2184 is ShowActivity. A result code of 37426 only refreshes the grid, while
		// RESULT_OK for 2184 (below) also reopens the camera.
		if (resultCode == 37426)
		{
			if (requestCode == 2184)
			{
				notifyAdapter();
			}
		}
		else if (resultCode == Activity.RESULT_OK)
		{

			// 如果是直接从相册获取
			if (requestCode == IMAGE_CODE)
			{
				File file = new File(Environment.getExternalStorageDirectory() + "/pinhuo/temp");
				if (!file.exists())
				{
					file.mkdirs();
				}
				// A picker that returns the picked image's Uri in data has it copied to the file at
				// the path takePhotoes passed as EXTRA_OUTPUT; one that writes that file itself
				// returns no Uri. Both names must be built the same way: MD5 of username plus
				// "huidan", with ".png".
				tempfile = new File(file, MD5.getMD5(MapApplication.username + "huidan") + ".png");
				CommonUtils.copyPicked(this, data, tempfile);

				// A non-null decode is the check that the picker produced a readable image in
				// tempfile.
				if (CommonUtils.getDrawable(tempfile.getAbsolutePath(), null) != null)
				{
					Intent intent = new Intent(HuidanListActivity.this, ShowActivity.class);
					intent.putExtra("path", tempfile.getAbsolutePath());
					intent.putExtra("uploadtype", chongpai_tag ? "1" : "");
					intent.putExtra("type_", getIntent().getStringExtra("type_"));
					intent.putExtra("receiptid", receiptid);
					intent.putExtra("trackNo", trackNo);
					startActivityForResult(intent, 2184);

				}
				else
				{
					Toast.makeText(HuidanListActivity.this, "图片不存在", 3000).show();
				}

			}
			else if (requestCode == REQUEST_CODE_TAKE_PICTURE) // 照相
			{
				// 判断内存卡是否可用，可用的话就进行存储

				if (CommonUtils.isHasSdcard())
				{
					// The camera wrote the full image to tempfile through EXTRA_OUTPUT; it is
					// decoded, passed through RotateImg and written back to the same file before
					// ShowActivity reads it.
					File file = new File(Environment.getExternalStorageDirectory() + "/pinhuo/temp");
					if (!file.exists())
					{
						file.mkdirs();
					}
					tempfile = new File(file, MD5
							.getMD5(MapApplication.username + "huidan")
							+ ".png");

					Bitmap bm = CommonUtils.getDrawable(tempfile.getAbsolutePath(), null);
					bm = CommonUtils.RotateImg(tempfile.getAbsolutePath(), bm);

					CommonUtils.OutPutImage(tempfile, bm);

					try
					{
						Thread.sleep(500L);
					}
					catch (InterruptedException e)
					{
					}

					Intent intent = new Intent(HuidanListActivity.this, ShowActivity.class);
					intent.putExtra("path", tempfile.getAbsolutePath());
					intent.putExtra("uploadtype", chongpai_tag ? "1" : "");
					intent.putExtra("type_", getIntent().getStringExtra("type_"));
					intent.putExtra("receiptid", receiptid);
					intent.putExtra("trackNo", trackNo);
					startActivityForResult(intent, 2184);

				}
				else
				{
					Bitmap bitmap = (Bitmap) data.getExtras().get("data"); // 获取图片
				}

			}
			else if (requestCode == PHOTORESOULT) // 裁剪
			{
				// Rebuilds the shared temp path when no earlier step has set tempfile.
				if (tempfile == null)
				{
					File file = new File(Environment.getExternalStorageDirectory() + "/pinhuo/temp");
					if (!file.exists())
					{
						file.mkdirs();
					}
					tempfile = new File(file, MD5.getMD5(MapApplication.username + "huidan") + ".png");
				}

				Bundle extras = data.getExtras();
				if (extras != null)
				{
					// The cropped image comes back as the "data" bitmap extra and is written to
					// tempfile for ShowActivity.
					Bitmap bm = extras.getParcelable("data");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					CommonUtils.OutPutImage(tempfile, bm);
					Intent intent = new Intent(HuidanListActivity.this, ShowActivity.class);
					intent.putExtra("path", tempfile.getAbsolutePath());
					intent.putExtra("uploadtype", chongpai_tag ? "1" : "");
					intent.putExtra("type_", getIntent().getStringExtra("type_"));
					intent.putExtra("receiptid", receiptid);
					intent.putExtra("trackNo", trackNo);
					startActivityForResult(intent, 2184);
				}

			}

			else if (requestCode == 2184)
			{
				// After a successful upload screen, the grid reloads from the database and the
				// camera opens again for the next image.
				notifyAdapter();
				takePhotoes(1);
			}

			// The superclass only sees results with RESULT_OK.
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	public OnItemClickListener onitemclicklistener = new OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			menuWindow.dismiss();

			// Positions follow getList: 0 is "拍照" and 1 is "从图库选择".
			switch (position)
			{
				case 0:// 拍照

					takePhotoes(1);

					break;
				case 1:// 相册

					takePhotoes(2);

					break;

				default:
					break;
			}

		}

	};

	private int mPosition = 0;

	/**
	 * "重拍" is offered only when type is "3" and status is "1"; for example type "3" with status
	 * "0" gives just "下载预览". Null values also give only the first entry.
	 */
	public ArrayList<String> getList1(String type2, String status)
	{
		ArrayList<String> listpop = new ArrayList<String>();
		listpop.add("下载预览");
		if (type2 != null && type2.equals("3") && status != null && status.equals("1"))
		{
			listpop.add("重拍");
		}

		return listpop;
	}

	public OnItemClickListener onitemclicklistener1 = new OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			menuWindow.dismiss();
			chongpai_tag = false;
			// Entries are matched by text, not by position, because the second entry is optional.
			if (parent.getItemAtPosition(position).toString().equals("下载预览"))
			{
				File file = new File(Environment.getExternalStorageDirectory() + "/pinhuo/temp");
				if (!file.exists())
				{
					file.mkdirs();
				}
				File headFile = new File(file, MD5.getMD5(huidaninfos.get(mPosition).getImageid())
						+ ".png");

				if (headFile != null && (headFile.exists()))
				{

					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri uri = Uri.fromFile(headFile);
					intent.setDataAndType(uri, IMAGE_TYPE);
					startActivity(intent);

				}
				else
				{
					Toast.makeText(HuidanListActivity.this, "未发现可以预览的图片", 2000).show();
				}

			}
			else if (parent.getItemAtPosition(position).toString().equals("重拍"))
			{
				chongpai_tag = true;
				CommonUtils.hideSoftKeyboard(HuidanListActivity.this);
				menuWindow = new IosPopupWindow(HuidanListActivity.this, onitemclicklistener,
						getList());

				menuWindow.showAtLocation(findViewById(R.id.parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);// 显示窗口
			}

		}

	};

	public void takePhotoes(int type)
	{
		// Type 1 opens the camera; any other value opens the gallery picker.
		if (type == 1)// 拍照
		{
			Intent openCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 打开相机的Intent
			{
				File file = new File(Environment.getExternalStorageDirectory() + "/pinhuo/temp");
				if (!file.exists())
				{
					file.mkdirs();
				}
				tempfile = new File(file, MD5.getMD5(MapApplication.username + "huidan") + ".png");

				// Without a card no EXTRA_OUTPUT is set, and the REQUEST_CODE_TAKE_PICTURE result
				// takes its else branch.
				if (CommonUtils.isHasSdcard())
				{// 判断内存卡是否可用，可用的话就进行存储
					openCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempfile));
					openCamera.putExtra("return-data", true);
				}
				startActivityForResult(openCamera, REQUEST_CODE_TAKE_PICTURE);
			}

		}
		else
		{

			Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
			getAlbum.setType(IMAGE_TYPE);

			File file = new File(Environment.getExternalStorageDirectory() + "/pinhuo/temp");
			if (!file.exists())
			{
				file.mkdirs();
			}
			tempfile = new File(file, MD5.getMD5(MapApplication.username + "huidan") + ".png");

			// The picker is asked to write into tempfile, which the IMAGE_CODE branch then checks;
			// a picker that returns a Uri instead has its image copied there.
			getAlbum.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempfile));
			getAlbum.putExtra("crop", "true");
			startActivityForResult(getAlbum, IMAGE_CODE);

		}

	}

	/**
	 * Sends the image at uri to the system crop action; the bitmap returned via "return-data" is
	 * handled under PHOTORESOULT.
	 */
	public void startPhotoZoom(Uri uri)
	{
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");

		intent.putExtra("return-data", true);

		startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * Built as a field while the activity is constructed, so it binds to the main thread's looper
	 * and handleMessage runs on the UI thread.
	 */
	Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			// Only message 0, sent by runnableHuidan after the database is updated, triggers a
			// refresh.
			if (msg.what == 0)
			{
				notifyAdapter();
			}
			super.handleMessage(msg);
		}

	};

}
