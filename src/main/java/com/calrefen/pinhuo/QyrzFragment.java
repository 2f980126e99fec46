/*
 * Collects company verification data: four text fields and a business-license photo. The camera
 * app writes the photo into a fixed file. onActivityResult reads that file back for the preview,
 * validate checks that it decodes, and runnableCredentialWithLine uploads it on a background
 * thread. Only after a successful upload is the returned file id sent with the field values, and
 * only a good reply to that request opens RzcgActivity. It extends BaseActivity and is started as
 * an activity.
 */
package com.calrefen.pinhuo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.bean.FileResultBean;
import com.calrefen.pinhuo.enumtype.CredentialsType;
import com.calrefen.pinhuo.request.ImageServlet;
import com.calrefen.pinhuo.request.UserServlet;
import com.calrefen.pinhuo.utils.CommonUtils;
import com.calrefen.pinhuo.utils.JsonUtils;
import com.calrefen.pinhuo.utils.MD5;
import com.calrefen.pinhuo.utils.NetworkCheck;

import java.io.File;

/**
 * 企业认证（SzcgActivity 以 laizi=1 打开，是个界面）：公司全称、联系人、电话、地址和营业执照照片；
 * 照片上传后连同各项以 credentialWithLine 提交，成功后到认证成功页（laizi=1）。
 */
public class QyrzFragment extends BaseActivity {
	@ViewInject(R.id.backBtn)
	private ImageButton ib_back;
	@ViewInject(R.id.et_gongsiquancheng)
	private EditText et_gsqc;
	@ViewInject(R.id.et_jiedanren)
	private EditText et_jdr;
	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	@ViewInject(R.id.et_address)
	private EditText et_address;
	@ViewInject(R.id.iv_yingyezhizhao)
	private ImageView iv_yyzz;
	@ViewInject(R.id.btn_xiayibu)
	private Button btn_xyb;
	// 拍照
	public static final int REQUEST_CODE_TAKE_PICTURE = 12;
	/** 营业执照照片 */
	private File tempfile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_qiyerenzheng);
		ViewUtils.inject(this);
		ib_back.setOnClickListener(this);
		iv_yyzz.setOnClickListener(this);
		btn_xyb.setOnClickListener(this);
		// The directory is made on every start; mkdirs returning false because it already exists
		// is ignored.
		File file = new File(Environment.getExternalStorageDirectory() + "/pinhuo/temp");
		file.mkdirs();
		// The name depends only on the saved user name, so the same user always writes and reads
		// the same file. A photo left from an earlier visit therefore still passes validate.
		tempfile = new File(file, MD5.getMD5(MapApplication.username + "yyzzLayout") + ".png");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.iv_yingyezhizhao:
			Intent camerIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera app writes the full image to tempfile; the result intent's data is not
			// read.
			camerIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempfile));
			startActivityForResult(camerIntent, REQUEST_CODE_TAKE_PICTURE);
			break;
		case R.id.btn_xiayibu:
			if (validate()) {
				new Thread(runnableCredentialWithLine).start();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The preview is decoded from the file, not from the intent. A cancel leaves the previous
		// preview in place.
		if (requestCode == REQUEST_CODE_TAKE_PICTURE && resultCode == RESULT_OK) {
			Bitmap bm = CommonUtils.getDrawable(tempfile.getAbsolutePath(), null);
			if (bm != null) {
				iv_yyzz.setImageBitmap(bm);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 各项必填，缺哪项哪项抖动 */
	@Override
	public boolean validate() {
		View empty = null;
		// Checked in order: company name, contact, phone, address, photo; only the first missing
		// one shakes. The photo counts only if the file decodes to a bitmap.
		if (et_gsqc.getText().toString().trim().equals("")) {
			empty = et_gsqc;
		} else if (et_jdr.getText().toString().trim().equals("")) {
			empty = et_jdr;
		} else if (et_phone.getText().toString().trim().equals("")) {
			empty = et_phone;
		} else if (et_address.getText().toString().trim().equals("")) {
			empty = et_address;
		} else if (CommonUtils.getDrawable(tempfile.getAbsolutePath(), null) == null) {
			empty = iv_yyzz;
		}
		if (empty != null) {
			empty.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
		}
		return empty == null;
	}

	private Runnable runnableCredentialWithLine = new Runnable() {
		@Override
		public void run() {
			if (NetworkCheck.IsHaveInternet(QyrzFragment.this)) {
				PROGRESSMSG = "正在上传信息，请稍等...";
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				String str = ImageServlet.uploadFile(tempfile);
				// Stays empty when the upload or its reply fails, which skips the second request
				// and its check.
				String response = "";
				if (checkResponse(str)) {
					FileResultBean filebean = JsonUtils.jsonObject(FileResultBean.class, str);
					if (filebean.isSuccess()) {
						// The second argument is always an empty string, and the credential type
						// goes as text.
						response = UserServlet.actionCredentialWithLine(et_gsqc.getText().toString().trim(), "",
								et_address.getText().toString().trim(), et_jdr.getText().toString().trim(),
								et_phone.getText().toString().trim(), filebean.getReturnValue().getFileid(),
								"" + CredentialsType.yingyezhizhao.getValue());
					}
				}
				// Progress ends only after both requests.
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				if (!response.equals("") && checkResponse(response)) {
					Intent intent = new Intent(QyrzFragment.this, RzcgActivity.class);
					intent.putExtra("laizi", 1);// 说明是来自企业
					startActivity(intent);
					finish();
				}
			} else {
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}
	};
}
