/*
 * Collects a driver's name, plate number and ID number plus up to four document photos, then
 * submits them for driver verification. Tapping a photo slot records which slot was chosen and
 * opens a camera or gallery picker; the result is written to a temp file named from the user name
 * and the slot's resource entry name, optionally after a crop round trip. On submit, a background
 * thread uploads each slot's temp file in a fixed order, reporting progress through a main-thread
 * handler. It then sends the text fields with the collected image ids. On success it moves the
 * temp files to a permanent folder and opens the next screen.
 */
package com.calrefen.pinhuo;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.bean.CarUserInfo;
import com.calrefen.pinhuo.bean.CredentialsInfo;
import com.calrefen.pinhuo.bean.FileResultBean;
import com.calrefen.pinhuo.bean.SettingInfo;
import com.calrefen.pinhuo.bean.UserInfo;
import com.calrefen.pinhuo.enumtype.CredentialsType;
import com.calrefen.pinhuo.request.ImageServlet;
import com.calrefen.pinhuo.request.UserServlet;
import com.calrefen.pinhuo.utils.CommonUtils;
import com.calrefen.pinhuo.utils.JsonUtils;
import com.calrefen.pinhuo.utils.MD5;
import com.calrefen.pinhuo.utils.MessageBox;
import com.calrefen.pinhuo.utils.NetworkCheck;
import com.calrefen.pinhuo.utils.StringUtil;
import com.calrefen.pinhuo.view.SelectPicPopupWindow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The fields tempfile, credentials and upload_state are shared by the picker callbacks, the upload
 * thread and the progress handler, so each step reassigns them before use.
 */
public class SjrzActivity extends BaseActivity
{
	@ViewInject(R.id.backBtn)
	private ImageButton ib_back;
	@ViewInject(R.id.btn_xiayibu)
	private Button btn_xyb;
	@ViewInject(R.id.et_xingming)
	private EditText et_xm;
	@ViewInject(R.id.et_chepaihao)
	private EditText et_cph;
	@ViewInject(R.id.et_shenfenzheng)
	private EditText et_sfz;
	@ViewInject(R.id.sv_main)
	private ScrollView sv_m;
	// 拍照
	public static final int REQUEST_CODE_TAKE_PICTURE = 12;
	public static final int REQUEST_CODE_INFO_SET = 1;
	private final String IMAGE_TYPE = "image/*";
	private final int IMAGE_CODE = 0; // 这里的IMAGE_CODE是自己任意定义的
	public static final int PHOTORESOULT = 3;// 结果
	/**
	 * Points at whichever image file is being handled: the picker target, the file being uploaded,
	 * or the file being renamed.
	 */
	private File tempfile;
	private CarUserInfo carUserInfo;
	/**
	 * Holds the view id of the last tapped photo slot, used when a result returns to choose which
	 * ImageView shows the picture.
	 */
	int imageviewid;
	/**
	 * Holds the resource entry name of the tapped slot, for example idzmLayout. It is hashed with
	 * the user name to form the temp file name, which the upload methods rebuild from the same
	 * literal names.
	 */
	private String credentials = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_sijirenzheng);
		ViewUtils.inject(this);
		initView();
	}

	private void initView()
	{

		ib_back.setOnClickListener(this);
		btn_xyb.setOnClickListener(this);
		findViewById(R.id.idzmLayout).setOnClickListener(this);
		findViewById(R.id.idfmLayout).setOnClickListener(this);
		findViewById(R.id.jszLayout).setOnClickListener(this);
		findViewById(R.id.xszLayout).setOnClickListener(this);
		// Filters run in array order: the length cap of 7 applies first, then AllCaps turns a
		// typed lowercase letter into uppercase, so MyFilter's uppercase-only list still accepts
		// it.
		et_cph.setFilters(new InputFilter[] { new InputFilter.LengthFilter(7),
				new InputFilter.AllCaps(),
				new MyFilter("京津沪渝蒙新藏宁桂港澳黑吉辽晋冀青鲁豫苏皖浙闽赣湘鄂粤琼甘陕黔滇川QWERTYUIOPASDFGHJKLZXCVBNM1234567890") });
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.backBtn:
			finish();
			break;
		case R.id.btn_xiayibu:
			if (validate())
			{
				// Validation runs on the UI thread, and the uploads and the network submit run on
				// a new thread.
				new Thread(runnableCredentialWithDriver).start();
			}
			break;
		case R.id.idzmLayout:
		case R.id.idfmLayout:
		case R.id.jszLayout:
		case R.id.xszLayout:
			// 选照片：照片存为 MD5(用户名+这一项的id名).png，上传时按同名读取
			imageviewid = v.getId();
			// The entry name must match the literal used by the matching upload method, such as
			// idzmLayout, or the upload will not find this photo.
			credentials = getResources().getResourceEntryName(v.getId());
			menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
			menuWindow.showAtLocation(findViewById(R.id.parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		}
	}

	/**
	 * Restricts plate input to the characters in str and to a Chinese-then-letter start. A
	 * rejected edit is cancelled by returning the text it would have replaced.
	 */
	public class MyFilter implements InputFilter
	{
		String ch = null;
		String str = null;

		public MyFilter(String str)
		{
			this.str = str;
		}

		/**
		 * Per the InputFilter contract, the returned text replaces what was inserted. For a plain
		 * insertion dstart equals dend, so a rejection returns an empty string and nothing is
		 * typed.
		 */
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend)
		{
			if (!source.toString().equals(""))
			{
				// contains checks the whole inserted text as one substring of str, so a pasted run
				// of several characters passes only if it appears contiguously in str.
				if (!str.contains(source))
				{
					Toast.makeText(SjrzActivity.this, "输入的字符不符合要求喔~",
							Toast.LENGTH_SHORT).show();
					// Example: typing A into an empty field reaches the final else branch below,
					// which shows the Chinese-first toast and returns an empty string.
					source = dest.subSequence(dstart, dend);
				}
				else if ((dest != null && dest.length() > 0)
						|| StringUtil.isChinese(source.toString()))
				{
					// Reached when the field already has text or the insertion is Chinese. An
					// existing non-Chinese first character combined with a non-Chinese insertion
					// is refused.
					if ((dest != null && dest.length() > 0)
							&& !StringUtil.isChinese(dest.subSequence(0, 1)
									.toString())
							&& !StringUtil.isChinese(source.toString()))
					{
						Toast.makeText(SjrzActivity.this, "第一个字符必须是中文哦",
								Toast.LENGTH_SHORT).show();
						source = dest.subSequence(dstart, dend);
					}
					else
					{
						// Example: the field holds only a Chinese character and 1 is typed. If
						// StringUtil.isWord rejects 1, the edit is dropped with the
						// second-character toast.
						if (dest != null && dest.length() == 1
								&& !StringUtil.isWord(source.toString()))
						{
							Toast.makeText(SjrzActivity.this, "第二个字符必须是字母哦",
									Toast.LENGTH_SHORT).show();
							source = dest.subSequence(dstart, dend);
						}
						else
						{
							// From the third character on, an edit is refused when both the
							// existing second character and the new text fail StringUtil.isWord.
							if (dest != null
									&& dest.length() >= 2
									&& !StringUtil.isWord(dest
											.subSequence(1, 2).toString())
									&& !StringUtil.isWord(source.toString()))
							{
								if ((dest != null && dest.length() > 0)
										&& !StringUtil.isChinese(dest
												.subSequence(0, 1).toString())
										&& !StringUtil.isChinese(source
												.toString()))
								{
									Toast.makeText(SjrzActivity.this,
											"第二个字符必须是字母哦",
											Toast.LENGTH_SHORT).show();
								}
								else if (dest != null
										&& dest.length() > 0
										&& StringUtil.isChinese(dest
												.subSequence(0, 1).toString()))
								{
									Toast.makeText(SjrzActivity.this,
											"第二个字符必须是字母哦",
											Toast.LENGTH_SHORT).show();
								}
								else
								{
									source = source.toString();
									return source;
								}
								source = dest.subSequence(dstart, dend);
							}
							else
							{
								source = source.toString();
							}
						}
					}
				}
				else
				{
					Toast.makeText(SjrzActivity.this, "第一个字符必须是中文哦",
							Toast.LENGTH_SHORT).show();
					source = dest.subSequence(dstart, dend);
				}
			}
			return source;
		}

	}

	/**
	 * Checks name, then plate, then ID number, and stops at the first failure, either shaking the
	 * empty field or showing a toast. It returns true only when every check passes.
	 */
	@Override
	public boolean validate()
	{
		boolean valid = false;
		if (et_xm.getText().toString().trim().equals(""))
		{
			// 读取动画
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			et_xm.startAnimation(shake);
			sv_m.fullScroll(ScrollView.FOCUS_UP);
		}
		else if (!StringUtil.isChineseOrEnglish(et_xm.getText().toString()
				.trim()))
		{
			Toast.makeText(SjrzActivity.this, "只能使用字母或中文 !",
					2000).show();
			sv_m.fullScroll(ScrollView.FOCUS_UP);
		}
		else if (et_xm.getText().toString().trim().length() < 2)
		{
			Toast.makeText(SjrzActivity.this, "名字最少两个字 !", 2000)
					.show();
			sv_m.fullScroll(ScrollView.FOCUS_UP);
		}
		else if (et_cph.getText().toString().trim().equals(""))
		{
			// 读取动画
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			et_cph.startAnimation(shake);
		}
		else if (!StringUtil.isCarNumber(et_cph.getText().toString().trim()))
		{
			Toast.makeText(SjrzActivity.this, "车牌号格式不正确！", 2000)
					.show();
		}
		else if (et_sfz.getText().toString().trim().equals(""))
		{
			// 读取动画
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			et_sfz.startAnimation(shake);
		}
		else if (!StringUtil.isIdCard(et_sfz.getText().toString().trim()))
		{
			Toast.makeText(SjrzActivity.this, "身份证格式不正确！", 2000)
					.show();
		}
		else
		{
			valid = true;
		}
		return valid;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled picker leaves the slot's existing image and temp file untouched.
		if (resultCode == RESULT_CANCELED)
		{
			return;
		}
		if (resultCode == RESULT_OK)
		{
			ImageView iv_Credentials = null;
			if (imageviewid == R.id.idzmLayout)
			{
				iv_Credentials = (ImageView) findViewById(R.id.iv_idzm);
			}
			else if (imageviewid == R.id.idfmLayout)
			{
				iv_Credentials = (ImageView) findViewById(R.id.iv_idfm);
			}
			else if (imageviewid == R.id.xszLayout)
			{
				iv_Credentials = (ImageView) findViewById(R.id.iv_xsz);
			}
			else if (imageviewid == R.id.jszLayout)
			{
				iv_Credentials = (ImageView) findViewById(R.id.iv_jsz);
			}
			// Gallery result: the picked image is copied into the slot's temp file, and that file
			// is then decoded for display.
			if (requestCode == IMAGE_CODE)
			{
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/pinhuo/temp");
				if (!file.exists())
				{
					file.mkdirs();
				}
				tempfile = new File(file, MD5.getMD5(MapApplication.username
						+ credentials) + ".png");
				// A picker that returns the picked image's Uri in data has it copied to tempfile.
				CommonUtils.copyPicked(this, data, tempfile);
				Bitmap bm = CommonUtils.getDrawable(
						tempfile.getAbsolutePath(), null);
				if (bm != null)
				{
					iv_Credentials.setImageBitmap(bm);
					// new Thread(this) runs this activity's own run method, which implies the
					// activity class implements Runnable.
					new Thread(this).start();
				}
				else
				{
					Toast.makeText(this, "图片不存在", 3000).show();
				}
			}
			else if (requestCode == REQUEST_CODE_TAKE_PICTURE)
			{
				// With external storage, the camera wrote the full image to tempfile through
				// EXTRA_OUTPUT in takePhotoes. Without it, only the thumbnail in the data extra is
				// available.
				if (CommonUtils.isHasSdcard())
				{
					File file = new File(Environment
							.getExternalStorageDirectory() + "/pinhuo/temp");
					if (!file.exists())
					{
						file.mkdirs();
					}
					tempfile = new File(file, MD5.getMD5(MapApplication.username
							+ credentials) + ".png");
					Bitmap bm = CommonUtils.getDrawable(
							tempfile.getAbsolutePath(), null);
					// The decoded image is rotated and written back to the same file before
					// cropping, so the crop activity reads the corrected picture.
					bm = CommonUtils.RotateImg(tempfile.getAbsolutePath(), bm);
					CommonUtils.OutPutImage(tempfile, bm);
					try
					{
						// Pauses the UI thread for 500 ms before the crop intent is sent.
						Thread.sleep(500);
					}
					catch (InterruptedException e)
					{
					}
					// The crop returns with PHOTORESOULT, and the branch below saves the cropped
					// bitmap over tempfile.
					startPhotoZoom(Uri.fromFile(tempfile));
				}
				else
				{
					// No file is written in this branch. The upload methods find nothing at the
					// slot's temp path and treat the slot as empty.
					Bitmap bm = (Bitmap) data.getExtras().get("data");
					iv_Credentials.setImageBitmap(bm);
					new Thread(this).start();
				}
			}
			else if (requestCode == PHOTORESOULT)
			{
				// Rebuilds the temp path from credentials when tempfile is null, so the cropped
				// image still lands under the slot's expected name.
				if (tempfile == null)
				{
					File file = new File(Environment
							.getExternalStorageDirectory() + "/pinhuo/temp");
					if (!file.exists())
					{
						file.mkdirs();
					}
					tempfile = new File(file, MD5.getMD5(MapApplication.username
							+ credentials) + ".png");
				}
				Bundle extras = data.getExtras();
				if (extras != null)
				{
					// The crop intent set return-data, so the cropped bitmap arrives in the data
					// extra.
					Bitmap bm = extras.getParcelable("data");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					iv_Credentials.setImageBitmap(bm);
					new Thread(this).start();
					// Overwrites the temp file with the cropped bitmap, which is the file the
					// upload step later reads.
					CommonUtils.OutPutImage(tempfile, bm);
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public SelectPicPopupWindow menuWindow;
	/**
	 * Closes the popup, then starts the camera for the take-photo button or the gallery for the
	 * pick-photo button. Other ids are ignored.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			menuWindow.dismiss();
			switch (v.getId())
			{
			case R.id.btn_take_photo:
				// 拍照
				takePhotoes(1);
				break;
			case R.id.btn_pick_photo:
				// 从图库中选择
				takePhotoes(2);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 调用系统相册和拍照功能 iType:1为拍照，其它为相册
	 */
	public void takePhotoes(int iType)
	{
		// Both branches point tempfile at the current slot's temp path before launching, so the
		// result handler and the camera agree on the file.
		if (iType == 1)
		{
			Intent camerIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/pinhuo/temp");
			if (!file.exists())
			{
				file.mkdirs();
			}
			tempfile = new File(file, MD5.getMD5(MapApplication.username
					+ credentials) + ".png");
			// EXTRA_OUTPUT is added only when external storage is present. Otherwise the camera's
			// result carries just a thumbnail in the data extra.
			if (CommonUtils.isHasSdcard())
			{
				camerIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(tempfile));
				camerIntent.putExtra("return-data", true);
			}
			startActivityForResult(camerIntent, REQUEST_CODE_TAKE_PICTURE);
		}
		else
		{
			// The gallery request uses IMAGE_CODE, which is 0, so onActivityResult takes its
			// copy-and-decode branch.
			Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
			getAlbum.setType(IMAGE_TYPE);
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/pinhuo/temp");
			if (!file.exists())
			{
				file.mkdirs();
			}
			tempfile = new File(file, MD5.getMD5(MapApplication.username
					+ credentials) + ".png");
			getAlbum.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(tempfile));
			getAlbum.putExtra("crop", "true");
			startActivityForResult(getAlbum, IMAGE_CODE);
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri)
	{
		// Sends the image at uri to a crop activity and asks for the result as a bitmap in the
		// data extra. The result returns under PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * Logs in and stores the user and their settings through MapApplication.db. Each save failure
	 * is caught, so one failed row does not stop the rest.
	 */
	private Runnable runnableLogin = new Runnable()
	{
		@Override
		public void run()
		{
			if (NetworkCheck.IsHaveInternet(SjrzActivity.this))
			{
				String str = UserServlet.actionLogin();
				if (checkResponseNoDialog(str))
				{
					UserInfo userinfo = JsonUtils.jsonObject(UserInfo.class,
							str);
					try
					{
						MapApplication.db.saveOrUpdate(userinfo);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					// When the response carries no settings, one setting with type 1 is saved for
					// the user, so a local settings row exists.
					if (userinfo.getSettings() != null && userinfo.getSettings().size() > 0)
					{
						for (SettingInfo settinginfo : userinfo.getSettings())
						{
							settinginfo.setUserid(userinfo.getUserid());
							try
							{
								MapApplication.db.saveOrUpdate(settinginfo);
							}
							catch (DbException e)
							{
								e.printStackTrace();
							}
						}
					}
					else
					{
						// 设置没有获取到，主动设置一下，防止本地没有设置
						SettingInfo settinginfo = new SettingInfo();
						settinginfo.setType("1");
						settinginfo.setUserid(userinfo.getUserid());
						try
						{
							MapApplication.db.saveOrUpdate(settinginfo);
						}
						catch (DbException e)
						{
						}
					}
					// The parsed user becomes the shared MapApplication.userinfo before message 0
					// is sent. The handler only passes message 0 to its superclass.
					MapApplication.userinfo = userinfo;
					handler.sendEmptyMessage(0);
				}
			}
			else
			{
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}
	};
	/**
	 * Created on the main thread, so it runs on the UI thread. Message 1 means verification was
	 * accepted, message 2 means an upload or save step failed, and other values do nothing.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			if (msg.what != 0)
			{
				if (msg.what == 1)
				{
					initView();
					Toast.makeText(SjrzActivity.this, "已提交，请等待审核",
							2000).show();
					// The laizi extra value 0 tells RzcgActivity the request came from the driver
					// screen.
					Intent in = new Intent(SjrzActivity.this, RzcgActivity.class);
					in.putExtra("laizi", 0);// 说明是来自司机
					startActivity(in);
					finish();
				}
				else if (msg.what == 2)
				{
					MessageBox.promptTwoDialog("继续上传", "上传过程出现问题，是否要继续上传？",
							SjrzActivity.this, new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									((Dialog) v.getTag()).dismiss();
									// Retrying validates again and restarts the whole chain.
									// credentialsInfos is cleared at the start, so slots that
									// already succeeded are uploaded again.
									if (validate())
									{
										new Thread(runnableCredentialWithDriver)
												.start();
									}
								}
							});
				}
			}
			super.handleMessage(msg);
		}
	};

	// 当前上传的证件：1身份证正面 2身份证反面 3驾驶证 4行驶证
	public int upload_state = 0;
	// 这次上传成功的证件
	private List<CredentialsInfo> credentialsInfos = new ArrayList<CredentialsInfo>();

	/**
	 * Receives progress Bundles from ImageServlet.uploadFile on the upload thread and applies them
	 * on the UI thread, where views may be touched.
	 */
	public Handler handlerUpload = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			updateProgressBar(msg.getData());
		}
	};

	/**
	 * The runnable sends start and end progress messages around the whole sequence. PROGRESSEND is
	 * sent whether the uploads fail, the submit is rejected or all succeed.
	 */
	private Runnable runnableCredentialWithDriver = new Runnable()
	{
		@Override
		public void run()
		{
			if (NetworkCheck.IsHaveInternet(SjrzActivity.this))
			{
				PROGRESSMSG = "正在上传信息，请稍等...";
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				// Clearing first keeps ids from an earlier attempt out of this submission.
				credentialsInfos.clear();
				// The slots upload in fixed order, and each is attempted only while ret is true,
				// so the first failure skips the remaining slots.
				boolean ret = uploadidzmLayout();
				if (ret)
				{
					ret = uploadidfmLayout();
				}
				if (ret)
				{
					ret = uploadjszLayout();
				}
				if (ret)
				{
					ret = uploadxszLayout();
				}
				if (!ret)
				{
					handler.sendEmptyMessage(2);
				}
				else
				{
					// 证件都已上传（没拍的不传），连同姓名、车牌、身份证号提交认证
					String imageids = "", types = "";
					// Builds two parallel comma lists in upload order. Example: image ids 11 and
					// 12 with types 1 and 3 give imageids 11,12 and types 1,3.
					for (CredentialsInfo c : credentialsInfos)
					{
						imageids += (imageids.equals("") ? "" : ",") + c.getImageid();
						types += (types.equals("") ? "" : ",") + c.getType();
					}
					String response = UserServlet.actionCredentialWithDriver(et_xm.getText().toString().trim(),
							et_cph.getText().toString().trim(), et_sfz.getText().toString().trim(), "", "", "",
							imageids, types);
					// Temp files are moved and the next screen opened only when the server accepts
					// the submission. On rejection only the progress-end message follows.
					if (checkResponse(response))
					{
						reNameFileSuccess(credentialsInfos);
						handler.sendEmptyMessage(1);
					}
				}
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
			}
			else
			{
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}

	};

	/**
	 * Returns true when the slot has no photo, meaning it is skipped, or when the upload succeeds
	 * and its record is saved. Returns false on a rejected response, an unsuccessful result or a
	 * database error.
	 */
	public boolean uploadidzmLayout()
	{
		// Set before uploading so progress messages from this upload update this slot's bar.
		upload_state = 1;
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/pinhuo/temp");
		if (!file.exists())
		{
			file.mkdirs();
		}
		// The literal must equal the layout's resource entry name used when the photo was picked,
		// or this lookup misses the file.
		tempfile = new File(file, MD5.getMD5(MapApplication.username
				+ "idzmLayout") + ".png");
		Bitmap bm = CommonUtils.getDrawable(tempfile.getAbsolutePath(), null);
		if (bm != null)
		{
			String str = ImageServlet.uploadFile(tempfile,
							handlerUpload);
			if (checkResponse(str))
			{
				FileResultBean filebean = JsonUtils.jsonObject(
						FileResultBean.class, str);
				if (filebean.isSuccess())
				{
					CredentialsInfo credentialsInfo = new CredentialsInfo();
					credentialsInfo.setUsername(MapApplication.username);
					credentialsInfo.setImageid(filebean
							.getReturnValue().getFileid());
					credentialsInfo.setType(""
							+ CredentialsType.shenfenzhengzm.getValue());
					try
					{
						MapApplication.db.saveOrUpdate(credentialsInfo);
						// The record is added to the list only after the database save succeeds. A
						// DbException falls through to return false.
						credentialsInfos.add(credentialsInfo);
						return true;
					}
					catch (DbException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		else
		{
			return true;
		}
		return false;
	}

	/**
	 * Same flow as uploadidzmLayout for the second ID photo slot, with progress state 2 and its
	 * own type value.
	 */
	public boolean uploadidfmLayout()
	{
		upload_state = 2;
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/pinhuo/temp");
		if (!file.exists())
		{
			file.mkdirs();
		}
		tempfile = new File(file, MD5.getMD5(MapApplication.username
				+ "idfmLayout") + ".png");
		Bitmap bm = CommonUtils.getDrawable(tempfile.getAbsolutePath(), null);
		if (bm != null)
		{
			String str = ImageServlet.uploadFile(tempfile,
					handlerUpload);
			if (checkResponse(str))
			{
				FileResultBean filebean = JsonUtils.jsonObject(
						FileResultBean.class, str);
				if (filebean.isSuccess())
				{
					CredentialsInfo credentialsInfo = new CredentialsInfo();
					credentialsInfo.setUsername(MapApplication.username);
					credentialsInfo.setImageid(filebean
							.getReturnValue().getFileid());
					credentialsInfo.setType(""
							+ CredentialsType.shenfenzhengfm.getValue());
					try
					{
						MapApplication.db.saveOrUpdate(credentialsInfo);
						credentialsInfos.add(credentialsInfo);
						return true;
					}
					catch (DbException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		else
		{
			return true;
		}
		return false;
	}

	/**
	 * Same flow for the jszLayout slot, with progress state 3.
	 */
	public boolean uploadjszLayout()
	{
		upload_state = 3;
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/pinhuo/temp");
		if (!file.exists())
		{
			file.mkdirs();
		}
		tempfile = new File(file, MD5.getMD5(MapApplication.username
				+ "jszLayout") + ".png");
		Bitmap bm = CommonUtils.getDrawable(tempfile.getAbsolutePath(), null);
		if (bm != null)
		{
			String str = ImageServlet.uploadFile(tempfile,
					handlerUpload);
			if (checkResponse(str))
			{
				FileResultBean filebean = JsonUtils.jsonObject(
						FileResultBean.class, str);
				if (filebean.isSuccess())
				{
					CredentialsInfo credentialsInfo = new CredentialsInfo();
					credentialsInfo.setUsername(MapApplication.username);
					credentialsInfo.setImageid(filebean
							.getReturnValue().getFileid());
					credentialsInfo.setType(""
							+ CredentialsType.jiashizheng.getValue());
					try
					{
						MapApplication.db.saveOrUpdate(credentialsInfo);
						credentialsInfos.add(credentialsInfo);
						return true;
					}
					catch (DbException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		else
		{
			return true;
		}
		return false;
	}

	/**
	 * Same flow for the xszLayout slot, with progress state 4.
	 */
	public boolean uploadxszLayout()
	{
		upload_state = 4;
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/pinhuo/temp");
		if (!file.exists())
		{
			file.mkdirs();
		}
		tempfile = new File(file, MD5.getMD5(MapApplication.username
				+ "xszLayout") + ".png");
		Bitmap bm = CommonUtils.getDrawable(tempfile.getAbsolutePath(), null);
		if (bm != null)
		{
			String str = ImageServlet.uploadFile(tempfile,
					handlerUpload);
			if (checkResponse(str))
			{
				FileResultBean filebean = JsonUtils.jsonObject(
						FileResultBean.class, str);
				if (filebean.isSuccess())
				{
					CredentialsInfo credentialsInfo = new CredentialsInfo();
					credentialsInfo.setUsername(MapApplication.username);
					credentialsInfo.setImageid(filebean
							.getReturnValue().getFileid());
					credentialsInfo.setType(""
							+ CredentialsType.xingshizheng.getValue());
					try
					{
						MapApplication.db.saveOrUpdate(credentialsInfo);
						credentialsInfos.add(credentialsInfo);
						return true;
					}
					catch (DbException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		else
		{
			return true;
		}
		return false;
	}

	/**
	 * Chooses the bar and label from upload_state, which the upload thread set before starting the
	 * current file.
	 */
	public void updateProgressBar(Bundle b)
	{
		// 得到progressBar这个视图控件
		ProgressBar progressbar = null;
		TextView numberupload = null;
		if (upload_state == 1)
		{
			progressbar = (ProgressBar) findViewById(R.id.probar_idzm);
			numberupload = (TextView) findViewById(R.id.tv_idzm);
		}
		else if (upload_state == 2)
		{
			progressbar = (ProgressBar) findViewById(R.id.probar_idfm);
			numberupload = (TextView) findViewById(R.id.tv_idfm);
		}
		else if (upload_state == 3)
		{
			progressbar = (ProgressBar) findViewById(R.id.probar_jsz);
			numberupload = (TextView) findViewById(R.id.tv_jsz);
		}
		else if (upload_state == 4)
		{
			progressbar = (ProgressBar) findViewById(R.id.probar_xsz);
			numberupload = (TextView) findViewById(R.id.tv_xsz);
		}
		// Integer percentage from the Bundle's byte counts. Example: position 350 of total 1000
		// gives 35, shown as 35%.
		int position = b.getInt("position") * 100 / b.getInt("total");
		progressbar.setProgress(position);
		progressbar.setMax(100);
		NumberFormat numberFormat = NumberFormat.getInstance();
		// 设置精确到小数点后0位
		numberFormat.setMaximumFractionDigits(0);
		String result = numberFormat.format((float) position);
		numberupload.setText(result + "%");
	}

	/**
	 * Moves each successfully uploaded temp photo into the image folder, renaming it to the MD5 of
	 * its server image id. Entries with an empty id or type are skipped.
	 */
	public void reNameFileSuccess(List<CredentialsInfo> credentialsInfos)
	{
		if (credentialsInfos != null)
		{
			for (CredentialsInfo credentialsInfo : credentialsInfos)
			{
				if (credentialsInfo.getImageid() != null
						&& !credentialsInfo.getImageid().equals("")
						&& credentialsInfo.getType() != null
						&& !credentialsInfo.getType().equals(""))
				{
					// Maps the record's type back to the slot's entry name, reusing the
					// credentials field. A type matching none of the four keeps the previous
					// value.
					if (credentialsInfo.getType().equals(
							""
									+ CredentialsType.shenfenzhengzm.getValue()))
					{
						credentials = "idzmLayout";
					}
					else if (credentialsInfo.getType().equals(
							""
									+ CredentialsType.shenfenzhengfm.getValue()))
					{
						credentials = "idfmLayout";
					}
					else if (credentialsInfo.getType().equals(
							"" + CredentialsType.jiashizheng.getValue()))
					{
						credentials = "jszLayout";
					}
					else if (credentialsInfo.getType().equals(
							"" + CredentialsType.xingshizheng.getValue()))
					{
						credentials = "xszLayout";
					}
					File file = new File(Environment
							.getExternalStorageDirectory() + "/pinhuo/temp");
					if (!file.exists())
					{
						file.mkdirs();
					}
					// Rebuilds the same temp path the upload methods used, so the file that was
					// uploaded is the one moved.
					tempfile = new File(file, MD5.getMD5(MapApplication.username
							+ credentials) + ".png");
					if (tempfile != null && tempfile.exists()
							&& tempfile.isFile())
					{
						file = new File(Environment
								.getExternalStorageDirectory() + "/pinhuo/image");
						if (!file.exists())
						{
							file.mkdirs();
						}
						File headFile = new File(file,
								MD5.getMD5(credentialsInfo.getImageid())
										+ ".png");
						// After a successful rename no file remains at the temp path, so the
						// delete only matters when the rename did not take place.
						tempfile.renameTo(headFile);
						tempfile.delete();
					}
				}
			}
		}
	}
}
