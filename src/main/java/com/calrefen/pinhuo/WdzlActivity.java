/*
 * Shows and edits the signed-in user's profile (name, phone, company, gender, birthday and avatar)
 * and keeps the shared MapApplication.userinfo in step with the server. onCreate fills the fields
 * from userinfo, shows the avatar from a cached file named by the MD5 of its fileid or downloads
 * it, then starts runnableLogin, which refetches the user, stores it in the local database and
 * refills the fields through handler. A new avatar comes from the camera or the album, may pass
 * through a crop screen, and is uploaded by runnableUpload; every step reads or writes the one
 * temp/head.png file held in tempfile. Saving runs runnableUpdateInfo on a worker thread, and the
 * workers change the screen only through messages to handler and handler_qingfeng.
 */
package com.calrefen.pinhuo;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.bean.FileResultBean;
import com.calrefen.pinhuo.bean.SettingInfo;
import com.calrefen.pinhuo.bean.UserInfo;
import com.calrefen.pinhuo.datamanage.MyApplication;
import com.calrefen.pinhuo.request.ImageServlet;
import com.calrefen.pinhuo.request.UserServlet;
import com.calrefen.pinhuo.utils.CommonUtils;
import com.calrefen.pinhuo.utils.ImageDownloaderId;
import com.calrefen.pinhuo.utils.JsonUtils;
import com.calrefen.pinhuo.utils.MD5;
import com.calrefen.pinhuo.utils.NetworkCheck;
import com.calrefen.pinhuo.view.ClearEditText;
import com.calrefen.pinhuo.view.SelectPicPopupWindow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * onClick, checkResponse, checkResponseNoDialog, PROGRESSMSG, handler_qingfeng and its message
 * codes are inherited, and the views below are filled by ViewUtils.inject in onCreate.
 */
public class WdzlActivity extends BaseActivity{
	@ViewInject(R.id.et_name)
	private ClearEditText et_name;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_sex)
	private TextView tv_sex;
	@ViewInject(R.id.et_phone)
	private ClearEditText et_phone;

	@ViewInject(R.id.et_company)
	private TextView et_company;
	@ViewInject(R.id.tv_birthday)
	private TextView tv_birthday;
	@ViewInject(R.id.btn_keep)
	private Button btn_keep;
	@ViewInject(R.id.re_sex)
	private RelativeLayout re_sex;
	@ViewInject(R.id.re_birthday)
	private RelativeLayout re_birthday;
	@ViewInject(R.id.scrollview)
	private ScrollView scrollview;
	@ViewInject(R.id.iv_headimage)
	private ImageView iv_headimage;
	final private String IMAGE_TYPE = "image/*";
	/**
	 * onActivityResult tests the literal 0 for the album result, so changing this value breaks
	 * album picks unless that test changes with it.
	 */
	final private int IMAGE_CODE = 0; // 这里的IMAGE_CODE是自己任意定义的

	public final static int REQUEST_CODE_TAKE_PICTURE = 12;//调用照相机
	public final static int REQUEST_CODE_INFO_SET = 1;//信息设置
	/**
	 * Request code of the crop screen started by startPhotoZoom; it and the codes above must
	 * differ from 2454, the gender selection code.
	 */
	public final static int PHOTORESOULT = 3;//结果
	public SelectPicPopupWindow menuWindow; // 自定义弹出框类
	/**
	 * Set to the same temp/head.png each time a photo action starts, so each new pick overwrites
	 * the last; after a successful upload the file is renamed into the image folder and no longer
	 * exists here.
	 */
	private File tempfile;
	//为弹出窗口实现监听类
	private OnClickListener itemsOnClick= new OnClickListener(){
		// The popup is dismissed first; then button take_photo maps to type 1 (camera) and
		// pick_photo to type 2 (album) in takePhotoes.
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				takePhotoes(1);
				break;
			case R.id.btn_pick_photo:
				takePhotoes(2);
				break;
			default:
				
				break;
			}

		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard closed on entry even though the name and phone fields can take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.a_wdzl);
		ViewUtils.inject(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The screen size is stored before initView, which sizes the avatar from screenW.
		MyApplication.screenW = dm.widthPixels;
		MyApplication.screenH = dm.heightPixels;
		System.out.println("手机屏幕宽度" + dm.widthPixels);
		System.out.println("手机屏幕高低" + dm.heightPixels);
		initView();
		initData();
		if(MapApplication.userinfo!=null){
			String fileid = MapApplication.userinfo.getAvatar();
			if(fileid!=null && !fileid.equals("")){
				File file = new File(MapApplication.rootPath);
				if(!file.exists())file.mkdirs();
				// The cache file is the MD5 of the fileid plus .png, the same naming
				// runnableUpload uses when it renames an uploaded picture.
				File headFile = new  File(file,MD5.getMD5(fileid)+".png");
				Bitmap bm = CommonUtils.getDrawable(headFile.getAbsolutePath(), null);
				// When the cached file can't be decoded, ImageDownloaderId fetches the picture by
				// fileid into headFile and sets it on the view.
				if(bm!=null)iv_headimage.setImageBitmap(bm);
				else{
					ImageDownloaderId imagedownloaderid = new ImageDownloaderId(this, 10);
					imagedownloaderid.download(headFile, fileid,  iv_headimage);
				}
			}
			else iv_headimage.setImageResource(R.drawable.gray_logo);
		}
		// The refresh runs on each open; its result reaches handler as message 0, which calls
		// initData again.
		new Thread(runnableLogin).start();
	}

	public void initView() {
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.btn_keep).setOnClickListener(this);
		re_sex.setOnClickListener(this);
		re_birthday.setOnClickListener(this);
		iv_headimage.setOnClickListener(this);
		// A square avatar of a third of the screen width less 20 px, e.g. 1080 px wide gives
		// 1080/3-20 = 340 px per side.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MyApplication.screenW/3-20, MyApplication.screenW/3-20);
		iv_headimage.setLayoutParams(params);
	}
	private void initData() {
		if(MapApplication.userinfo!=null){
			if(MapApplication.userinfo.getName()!=null){
				tv_name.setText(MapApplication.userinfo.getName());
				et_name.setText(MapApplication.userinfo.getName());
			}
			// Null fields are skipped, so the layout's default text stays.
			if(MapApplication.userinfo.getMobileNumber()!=null)et_phone.setText(MapApplication.userinfo.getMobileNumber());
			if(MapApplication.userinfo.getCompanyName()!=null)et_company.setText(MapApplication.userinfo.getCompanyName());
			// Codes 1, 2 and 0 map to male, female and unsure labels; any other code leaves tv_sex
			// as it was. The tag is not set here, so runnableUpdateInfo sends an empty gender
			// unless one is picked on this screen.
			if(MapApplication.userinfo.getGender()!=null){
				String gender = "";
				if(MapApplication.userinfo.getGender().equals("1")) gender = "男";
				else if(MapApplication.userinfo.getGender().equals("2")) gender = "女";
				else if(MapApplication.userinfo.getGender().equals("0")) gender = "不确定";
				if(!gender.equals("")) tv_sex.setText(gender);
			}
			if(MapApplication.userinfo.getBirthday()!=null) {
				try {
					// The stored value has a time part and only the date is shown, e.g.
					// "1990-05-01 00:00:00" becomes "1990-05-01"; a value that fails to parse
					// leaves the text unchanged.
					tv_birthday.setText(new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(MapApplication.userinfo.getBirthday())));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		// The base class sees the click first, then the views of this screen are matched.
		super.onClick(v);
		if (v.getId() == R.id.backBtn){
			finish();
		}else if(v == re_sex){
			Intent i = new Intent(this, SelectTypeActivity.class);
			i.putExtra("type", 4);
			i.putExtra("title", "选择性别");
			// The result is accepted in onActivityResult only when it returns with request 2454
			// and result code 2184.
			startActivityForResult(i, 2454);
		}else if(v == re_birthday){
			showDateDialog(tv_birthday);
		}else if(v == iv_headimage){
			//实例化SelectPicPopupWindow
			CommonUtils.hideSoftKeyboard(this);
			// A new popup is made on each tap; itemsOnClick reads menuWindow to dismiss it.
			menuWindow = new SelectPicPopupWindow(WdzlActivity.this, itemsOnClick);
			//显示窗口
			menuWindow.showAtLocation(scrollview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
		}else if(v.getId() == R.id.btn_keep){
			// The network call must stay off the main thread, so saving runs in
			// runnableUpdateInfo.
			new Thread(runnableUpdateInfo).start();
		}
	}
	private void showDateDialog(final View v){ 
		//跳转日历 
		final Calendar c = Calendar.getInstance(); 
		DatePickerDialog dialog = new DatePickerDialog(WdzlActivity.this, 
				new DatePickerDialog.OnDateSetListener() { 
					@Override 
					public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) { 
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
						c.set(Calendar.YEAR, year); 
						c.set(Calendar.MONTH, month); 
						// DatePicker's month is zero-based like Calendar.MONTH, so it is set as
						// given.
						c.set(Calendar.DAY_OF_MONTH, dayOfMonth); 
						((TextView)v).setText(simpleDateFormat.format(c.getTime())); 
					} 
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE)); 
		dialog.show();
	} 
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// The label goes into the text and the gender id into the tag, which runnableUpdateInfo
		// sends.
		if(requestCode == 2454 && resultCode == 2184){
			if(data==null) return;
			String name = data.getStringExtra("name");
			String id = data.getStringExtra("id");
			tv_sex.setText(name);
			tv_sex.setTag(id);
		}else{
			// Any result but RESULT_OK, including a cancel, returns here before
			// super.onActivityResult is reached.
			if(resultCode == RESULT_CANCELED || resultCode != RESULT_OK) return;
			Bitmap bm;
			// IMAGE_CODE is 0, so this branch handles the album picker. tempfile is rebuilt to the
			// same temp/head.png path when this instance never set it, for example after the
			// activity was recreated while the picker was open. A picker that hands back the
			// picture's address instead of writing to EXTRA_OUTPUT has it copied into tempfile.
			if (requestCode == 0) {// 这里的requestCode是我们设置的那个参数
				if(tempfile==null){
					File file = new File(Environment.getExternalStorageDirectory() + "/pinhuo/temp");
					if(!file.exists())file.mkdirs();
					tempfile = new File(file,"head.png");
				}
				CommonUtils.copyPicked(this, data, tempfile);
				bm = CommonUtils.getDrawable(tempfile.getAbsolutePath(), iv_headimage);
				if(bm!=null){
					iv_headimage.setImageBitmap(bm);
					new Thread(runnableUpload).start();
				}
				else Toast.makeText(this, "图片不存在", 3000).show();

			}else if(requestCode == REQUEST_CODE_TAKE_PICTURE){
				// With an SD card the camera wrote to tempfile through EXTRA_OUTPUT; the picture
				// is decoded, rotated by RotateImg, written back, and after a 500 ms pause on the
				// main thread sent to the crop screen.
				if(CommonUtils.isHasSdcard()){
					File file = new File(Environment.getExternalStorageDirectory() + "/pinhuo/temp");
					if(!file.exists())file.mkdirs();
					tempfile = new File(file,"head.png");
					bm = CommonUtils.getDrawable(tempfile.getAbsolutePath(), null);
					bm = CommonUtils.RotateImg(tempfile.getAbsolutePath(), bm);
					CommonUtils.OutPutImage(tempfile, bm);
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {}
					startPhotoZoom(Uri.fromFile(tempfile));  
				}else{
					// Without an SD card no EXTRA_OUTPUT was set, so the camera's small bitmap
					// comes back in the "data" extra and is shown as it is.
					Bitmap  bm1 = (Bitmap) data.getExtras().get("data");
					iv_headimage.setImageBitmap(bm1);
					new Thread(runnableUpload).start();
				}

			}else if (requestCode == PHOTORESOULT) {
				// Because the crop asked for return-data, the cropped bitmap arrives in the "data"
				// extra; it is written to tempfile, which runnableUpload sends.
				File file = new File(Environment.getExternalStorageDirectory() + "/pinhuo/temp");
				if(!file.exists())file.mkdirs();
				tempfile = new File(file,"head.png");
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap  bm1 = (Bitmap) extras.getParcelable("data");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bm1.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					iv_headimage.setImageBitmap(bm1);
					CommonUtils.OutPutImage(tempfile, bm1);
					new Thread(runnableUpload).start();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Type 1 opens the camera; any other value opens the album picker.
	 */
	public void takePhotoes(int type) {
		if (type == 1) {
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File file = new File(Environment.getExternalStorageDirectory() + "/pinhuo/temp");
			if(!file.exists())file.mkdirs();
			tempfile = new File(file,"head.png");
			// EXTRA_OUTPUT is added only with an SD card; the REQUEST_CODE_TAKE_PICTURE branch
			// tests the same condition to choose where to read the photo from.
			if(CommonUtils.isHasSdcard()){
				i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempfile));
				i.putExtra("return-data", true);
			}
			startActivityForResult(i, REQUEST_CODE_TAKE_PICTURE); 
		} else {
			Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
			getAlbum.setType(IMAGE_TYPE);
			File file = new File(Environment.getExternalStorageDirectory() + "/pinhuo/temp");
			if(!file.exists())file.mkdirs();
			tempfile = new File(file,"head.png");
			getAlbum.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempfile));
			// An album pick goes straight to upload in onActivityResult and never passes through
			// startPhotoZoom.
			getAlbum.putExtra("crop", "true");
			startActivityForResult(getAlbum, IMAGE_CODE);
		}
	}
	/**
	 * 返回原生相册-对图片进行裁剪
	 * 重要参数含义如下：
	 * 1、aspectX aspectY 是裁剪框宽高的比例
	 * 2、outputX outputY 是裁剪后生成图片的宽高
	 * 3、return-data 决定是否将bitmap直接返回，这种方式只适合小图片。
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {  
		// Asks for a 1:1 crop scaled to 400 by 400 px, returned as a bitmap that the PHOTORESOULT
		// branch reads.
		Intent intent = new Intent("com.android.camera.action.CROP");  
		intent.setDataAndType(uri, "image/*");  
		intent.putExtra("crop", "true");  
		intent.putExtra("aspectX", 1);  
		intent.putExtra("aspectY", 1);  
		intent.putExtra("outputX", 400);  
		intent.putExtra("outputY", 400);  
		intent.putExtra("return-data", true);  
		startActivityForResult(intent, PHOTORESOULT);  
	}
	
	public Runnable runnableUpload=new Runnable(){
		@Override
		public void run(){
			// With no connection nothing is sent and no message is posted.
			if(NetworkCheck.IsHaveInternet(WdzlActivity.this)){
				PROGRESSMSG = "正在上传图像，请稍等...";
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				// Uploading is two steps. The file upload returns a fileid, and then the profile
				// update sends only that fileid, with every other field empty. uploaded stays false
				// unless both steps pass.
				String response = ImageServlet.uploadFile(tempfile);
				boolean uploaded = false;
				if(checkResponse(response)){
					FileResultBean filebean = JsonUtils.jsonObject(FileResultBean.class, response);
					if(filebean.isSuccess()){
						response = UserServlet.actionUpdateInfo("", "", "", "", filebean.getReturnValue().getFileid(),"", "", "", "", "", "", "", "","");
						if(checkResponse(response)){
							uploaded = true;
							if(tempfile!=null && tempfile.exists() && tempfile.isFile()){
								File file = new File(Environment.getExternalStorageDirectory() + "/pinhuo/image");
								if(!file.exists())file.mkdirs();
								File headFile = new  File(file,MD5.getMD5(filebean.getReturnValue().getFileid())+".png");
								// The uploaded picture moves into the image folder under the MD5
								// of its new fileid, so it serves as that avatar's cached file.
								tempfile.renameTo(headFile);
							}
							// The shared userinfo gets the new fileid only after both server steps
							// pass.
							MapApplication.userinfo.setAvatar(filebean.getReturnValue().getFileid());
							handler.sendEmptyMessage(2);
						}
					}
				}
				if(!uploaded) handler.sendEmptyMessage(3);
				// The progress dialog is closed after both a good and a failed upload.
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
			}
		}
	};
	public Runnable runnableUpdateInfo=new Runnable(){
		@Override
		public void run(){
			if(NetworkCheck.IsHaveInternet(WdzlActivity.this)){
				PROGRESSMSG = "正在保存信息，请稍等...";
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				String gender = "";
				// The tag holds the id from the selection screen; with no pick on this visit it is
				// null and an empty gender is sent.
				if(tv_sex.getTag()!=null) gender = tv_sex.getTag().toString();
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				String birthday = "";
				try {
					// The birthday is sent only when the text parses as yyyy-MM-dd, with a
					// midnight time added, e.g. "1990-05-01" becomes "1990-05-01 00:00:00";
					// otherwise an empty string is sent.
					simpleDateFormat.parse(tv_birthday.getText().toString());
					birthday = tv_birthday.getText().toString()+" 00:00:00";
				} catch (Exception e) {
				}
				// Phone, gender, birthday and company fill the first four arguments and the name
				// the last; the rest stay empty, the reverse of the avatar upload, which fills
				// only the fileid slot.
				String response = UserServlet.actionUpdateInfo(et_phone.getText().toString(), gender, birthday, et_company.getText().toString(), "", "", "", "", "", "", "", "", "", et_name.getText().toString());
				// The dialog is closed before the reply is checked, so it also closes when the
				// save fails.
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				if(checkResponse(response)){
					// The shared userinfo keeps the sent values until handler message 1 starts a
					// full refetch.
					MapApplication.userinfo.setGender(gender);
					MapApplication.userinfo.setBirthday(birthday);
					handler.sendEmptyMessage(1);
				}
			}
			else{
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}
	};
	private Runnable runnableLogin=new Runnable(){
		@Override
		public void run(){
			if(NetworkCheck.IsHaveInternet(WdzlActivity.this)){
				// checkResponseNoDialog is used so this background refresh reports nothing to the
				// user when it fails.
				String response = UserServlet.actionLogin();
				if(checkResponseNoDialog(response)){
					UserInfo bean = JsonUtils.jsonObject(UserInfo.class, response);
					try {
						// Database errors are printed and skipped; userinfo is still replaced
						// below.
						MapApplication.db.saveOrUpdate(bean);
					} catch (Exception e) {e.printStackTrace();
					}
					if(bean.getSettings()!=null && bean.getSettings().size()>0){
						for(SettingInfo settinginfo:bean.getSettings()){
							// Each setting is stamped with the user id before saving so it can be
							// tied back to that user.
							settinginfo.setUserid(bean.getUserid());
							try {
								MapApplication.db.saveOrUpdate(settinginfo);
							} catch (DbException e) {e.printStackTrace();
							}
						}
					}else{
						// With no settings from the server, one setting of type "1" is stored for
						// the user.
						SettingInfo settinginfo = new SettingInfo();
						settinginfo.setType("1");
						settinginfo.setUserid(bean.getUserid());
						try {
							MapApplication.db.saveOrUpdate(settinginfo);
						} catch (DbException e) {}
					}
					// The shared userinfo is replaced only after the database writes, then message
					// 0 refills the fields on the main thread.
					MapApplication.userinfo = bean;
					handler.sendEmptyMessage(0);
				}
			}
			else{
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}
	};
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch views.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){
				initData();
			}else if(msg.what==1){
				// After a save the profile is fetched again, so the header name and the cached
				// userinfo show what was saved.
				new Thread(runnableLogin).start();
				Toast.makeText(WdzlActivity.this, "已保存", 2000).show();
			}
			super.handleMessage(msg);
		}
	};
}
