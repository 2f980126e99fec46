/*
 * Lets the user add a car or edit an existing one, depending on whether the launching intent
 * carries a "car" bundle. In edit mode the bundle fills in the fields and the phone field is
 * locked; in add mode all three fields start blank. The save button runs validate, then starts a
 * background thread. That thread checks the network, shows progress through the base class's
 * handler_qingfeng and calls TrackServlet. When checkResponse accepts the reply, it sets RESULT_OK
 * and closes the screen. Plate input is checked as it is typed by a chain of filters that ends in
 * MyFilter.
 */
package com.calrefen.pinhuo;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.request.TrackServlet;
import com.calrefen.pinhuo.utils.MessageBox;
import com.calrefen.pinhuo.utils.NetworkCheck;
import com.calrefen.pinhuo.utils.StringUtil;
import com.calrefen.pinhuo.view.ClearEditText;

public class EditCarActivity extends BaseActivity {

	@ViewInject(R.id.backBtn)
	public ImageButton backBtn;
	@ViewInject(R.id.phoneEt)
	private ClearEditText phoneEt;
	@ViewInject(R.id.driverNameEt)
	private ClearEditText driverNameEt;
	@ViewInject(R.id.carNumberEt)
	private ClearEditText carNumberEt;
	@ViewInject(R.id.btn_keep)
	public Button btn_keep;
	/**
	 * Holds the "car" extra. Non-null means edit mode, and both initData and onClick branch on it.
	 */
	Bundle carBundle;
	@ViewInject(R.id.re_phone)
	private RelativeLayout re_phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_editcar);
		carBundle = getIntent().getBundleExtra("car");
		// Binds the @ViewInject fields from the layout set above. It must follow setContentView
		// and come before initView, which uses those fields.
		ViewUtils.inject(this);
		initView();
		initData();
	}

	private void initData() {
		if (carBundle != null) {
			((TextView) findViewById(R.id.tv_title)).setText("修改车辆信息");
			if (carBundle.getString("phoneNumber") != null)
				phoneEt.setText(carBundle.getString("phoneNumber"));
			// The edit request does not send the phone number, so the field is locked and drawn
			// without a background.
			phoneEt.setEnabled(false);
			phoneEt.setBackgroundColor(Color.TRANSPARENT);
			re_phone.setBackgroundColor(Color.TRANSPARENT);
			phoneEt.clearFocus();
			if (carBundle.getString("carNumber") != null)
				carNumberEt.setText(carBundle.getString("carNumber"));
			// Focus moves from the locked phone field to the plate field.
			carNumberEt.requestFocus();
			if (carBundle.getString("name") != null)
				driverNameEt.setText(carBundle.getString("name"));
		}else{
			((TextView) findViewById(R.id.tv_title)).setText("添加车辆信息");
			
		}
		// Android applies filters in order, each getting the previous one's output. LengthFilter
		// caps the text at 7 characters and AllCaps upper-cases it, so typing "a" reaches MyFilter
		// as "A" and passes its uppercase-only whitelist.
		carNumberEt.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(7), new InputFilter.AllCaps(),
				new MyFilter("京津沪渝蒙新藏宁桂港澳黑吉辽晋冀青鲁豫苏皖浙闽赣湘鄂粤琼甘陕黔滇川QWERTYUIOPASDFGHJKLZXCVBNM1234567890") });
	}

	private void initView() {
		btn_keep.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v==backBtn){
			this.finish();
		}else if (v == btn_keep) {
			// Save does nothing unless validate passes. The request then runs off the main thread,
			// with edit or add chosen by carBundle.
			if (validate()) {
				if (carBundle != null) {
					new Thread(runnableEditCar).start();
				} else {
					new Thread(runnableAddTrackCars).start();
				}

			}
		}
	}

	/**
	 * Checks phone, then driver name, then plate, and stops at the first failure: an empty field
	 * shakes, and a badly formed one shows a toast. Returns true only when every check passes.
	 */
	@Override
	public boolean validate() {
		boolean result = false;
		if (phoneEt.getText().toString().trim().equals("")) {
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			phoneEt.startAnimation(shake);
		} else if (!StringUtil.isCellphone(phoneEt.getText().toString().trim())) {
			Toast.makeText(this, "请填写正确的手机号！", 2000).show();
		} else if (driverNameEt.getText().toString().trim().equals("")) {
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			driverNameEt.startAnimation(shake);
		} else if (!StringUtil.isChineseOrEnglish(driverNameEt.getText()
				.toString().trim())) {
			Toast.makeText(this, "姓名必须是中文或英文", 2000).show();

		} else if (driverNameEt.getText().toString().length() < 2) {
			Toast.makeText(this, "驾驶员名字为2到20位", 2000).show();
		} else if (carNumberEt.getText().toString().trim().equals("")) {
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			carNumberEt.startAnimation(shake);
		} else if (!StringUtil.isCarNumber(carNumberEt.getText().toString()
				.trim())) {
			Toast.makeText(this, "车牌号格式不正确！", 2000).show();
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Runs on the worker thread started from onClick, and only in edit mode. Sends the car id,
	 * plate and driver name; the phone number is not part of the update.
	 */
	private Runnable runnableEditCar = new Runnable() {
		@Override
		public void run() {
			String sysMsg = "";
			if (NetworkCheck.IsHaveInternet(EditCarActivity.this)) {
				// PROGRESSMSG is a base-class field, and it is assigned before the start message
				// is posted.
				PROGRESSMSG = "正在修改车辆信息，请稍等...";
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				String id = "";
				if (carBundle != null
						&& carBundle.getString("id") != null)
					id = carBundle.getString("id");
				sysMsg = TrackServlet.actionUpdateTrackCars(
						id, carNumberEt
								.getText().toString(), driverNameEt
								.getText().toString());
				// Progress is closed before the response is examined, whether or not the request
				// succeeded.
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				if (checkResponse(sysMsg)) {
					// The result is set and the screen closed only when checkResponse accepts the
					// reply; otherwise the screen stays open with its input.
					EditCarActivity.this.setResult(Activity.RESULT_OK);
					EditCarActivity.this.finish();
				}
			} else {
				// With no connection nothing is sent; NONETWORK_HANDLER only reports it.
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}

		}
	};

	/**
	 * Created on the main thread along with the activity, so its messages are handled there. A
	 * what of 0 shows the edit-success dialog and 1 the add-success dialog; both dialogs set
	 * RESULT_OK and close the screen when tapped.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				MessageBox.promptDialog("恭喜你，修改成功！", EditCarActivity.this,
						new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								EditCarActivity.this.setResult(RESULT_OK);
								EditCarActivity.this.finish();
							}
						});
			}  else if(msg.what == 1){
				MessageBox.promptDialog("恭喜你，添加成功！", EditCarActivity.this,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								EditCarActivity.this.setResult(Activity.RESULT_OK);
								EditCarActivity.this.finish();
							}
						});
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Add-mode counterpart of runnableEditCar. It sends phone, plate and driver name, with the
	 * same network, progress and result handling.
	 */
	private Runnable runnableAddTrackCars = new Runnable() {
		@Override
		public void run() {
			String sysMsg = "";
			if (NetworkCheck.IsHaveInternet(EditCarActivity.this)) {
				PROGRESSMSG = "正在添加车辆信息，请稍等...";
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				sysMsg = TrackServlet.actionAddTrackCars(phoneEt.getText()
						.toString(), carNumberEt.getText().toString(),
						driverNameEt.getText().toString());
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				if (checkResponse(sysMsg)) {
					EditCarActivity.this.setResult(Activity.RESULT_OK);
					EditCarActivity.this.finish();
				}
			} else {
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}
	};

	/**
	 * Restricts plate input: every inserted character must be in the whitelist given to the
	 * constructor, and StringUtil.isChinese and StringUtil.isWord checks govern the first and
	 * second positions. A rejected edit returns dest.subSequence(dstart, dend), the text it would
	 * replace, so the field stays unchanged. An accepted edit returns source as a plain String.
	 */
	public class MyFilter implements InputFilter {
		String ch = null;
		String str = null;

		public MyFilter(String str) {
			this.str = str;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// Deletions arrive as an empty source and pass through unchecked.
			if (!source.toString().equals("")) {
				// Every character of source must be in str, so pasting "21" passes as "12" does.
				boolean allowed = true;
				for (int i = 0; i < source.length(); i++)
					allowed = allowed && str.indexOf(source.charAt(i)) >= 0;
				if (allowed) {
					// Entered when the field already has text or the input passes isChinese. An
					// empty field with input that fails isChinese goes to the else at the bottom.
					if (dest != null && dest.length() > 0
							|| StringUtil.isChinese(source.toString())) {
						if (dest != null
								&& dest.length() > 0
								&& !StringUtil.isChinese(dest.subSequence(0, 1)
										.toString())
								&& !StringUtil.isChinese(source.toString())) {
							Toast.makeText(EditCarActivity.this,
									"第一个字符必须是中文哦", Toast.LENGTH_SHORT).show();
							// Rejected: dest[dstart, dend) is put back, so inserting at the end of
							// a one-character field (dstart == dend == 1) inserts an empty string.
							source = dest.subSequence(dstart, dend);
						} else if (dest != null
								&& dest.length() == 1
								&& !StringUtil.isWord(source.toString())) {
							// Reached when dest holds exactly one character and the new input
							// fails isWord.
							Toast.makeText(EditCarActivity.this,
									"第二个字符必须是字母哦", Toast.LENGTH_SHORT).show();
							source = dest.subSequence(dstart, dend);
						} else if (dest != null
								&& dest.length() >= 2
								&& !StringUtil.isWord(dest.subSequence(1, 2)
										.toString())
								&& !StringUtil.isWord(source.toString())) {
							// The first two inner branches each show a toast and fall to the
							// rejection below; only the last branch accepts.
							if (dest != null && dest.length() > 0
									&& !StringUtil.isChinese(dest.subSequence(0, 1).toString())
									&& !StringUtil.isChinese(source.toString())) {
								Toast.makeText(EditCarActivity.this,
										"第二个字符必须是字母哦",
										Toast.LENGTH_SHORT).show();
							} else if (dest != null
									&& dest.length() > 0
									&& StringUtil.isChinese(dest.subSequence(0,
											1).toString())) {
								Toast.makeText(EditCarActivity.this,
										"第二个字符必须是字母哦",
										Toast.LENGTH_SHORT).show();
							} else {
								// Accepted: source replaces dest[dstart, dend).
								source = source.toString();
								return source;
							}
							source = dest.subSequence(dstart, dend);
						} else {
							// No rule applies, so the input is accepted.
							source = source.toString();
						}
					} else {
						Toast.makeText(EditCarActivity.this,
								"第一个字符必须是中文哦",
								Toast.LENGTH_SHORT).show();
						// Here dest is empty, so dstart and dend are 0 and the insertion becomes
						// an empty string.
						source = dest.subSequence(dstart, dend);
					}
				} else {
					Toast
							.makeText(EditCarActivity.this,
									"输入的字符不符合要求噢~",
									Toast.LENGTH_SHORT).show();
					// One character outside the whitelist, such as "@", rejects the whole
					// insertion, not just that character.
					source = dest.subSequence(dstart, dend);
				}
			}
			return source;
		}

	}
}
