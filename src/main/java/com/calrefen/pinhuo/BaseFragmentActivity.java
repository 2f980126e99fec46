/*
 * Base activity for the app's screens, which sets up the window and sends loading, no-network and
 * server-error prompts through one handler keyed by message codes. Background work posts
 * PROGRESSSTART_HANDLER and PROGRESSEND_HANDLER to show or dismiss the single progressdialog.
 * checkResponse sorts a raw server reply; when it rejects one, it posts RESPONSE_HANDLER carrying
 * a code under KEY_RESPONSE, and the handler turns that code into a prompt through promsg.
 * showCallDialog asks the user to confirm before starting a phone call.
 */
package com.calrefen.pinhuo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrefen.pinhuo.datamanage.MyApplication;
import com.calrefen.pinhuo.request.UploadData;
import com.calrefen.pinhuo.utils.CommonUtils;
import com.calrefen.pinhuo.utils.MessageBox;

/**
 * The Runnable and OnTouchListener methods do nothing of their own beyond hiding the keyboard, and
 * the base OnClickListener method only screens out fast repeat clicks.
 */
public class BaseFragmentActivity extends FragmentActivity implements
		View.OnClickListener, Runnable, View.OnTouchListener {

	public static final String KEY_RESPONSE = "key_response";
	public static final int NONETWORK_HANDLER = 4886;
	public static final int RESPONSE_HANDLER = 4887;
	/**
	 * Static, so a change here sets the text of the next progress dialog opened by any activity.
	 */
	public static String PROGRESSMSG = "正在加载中...";
	/**
	 * Holds at most one live progress dialog; each start message replaces the reference.
	 */
	public Dialog progressdialog = null;
	public static final int PROGRESSSTART_HANDLER = 4884;
	public static final int PROGRESSEND_HANDLER = 4885;

	public boolean clicked = false;
	public Dialog alertDialog = null;

	/**
	 * A Handler built without a Looper binds to the thread that constructs the activity, normally
	 * the main thread, so messages posted from workers update the UI there.
	 */
	public Handler handler_qingfeng = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESSSTART_HANDLER:
				// Dismisses any dialog still showing before making a new one, so repeated start
				// messages never stack dialogs.
				if (progressdialog != null && progressdialog.isShowing()) {
					progressdialog.dismiss();
				}
				progressdialog = new Dialog(BaseFragmentActivity.this, R.style.sc_FullScreenDialog);
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View progressView = inflater.inflate(
						R.layout.dialog_progress_track, null);
				// Width is 80% of MyApplication.screenW, for example 864 px when screenW is 1080.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						(int) (MyApplication.screenW * 0.8),
						ViewGroup.LayoutParams.WRAP_CONTENT);
				TextView tv_promsg = (TextView) progressView
						.findViewById(R.id.tv_promsg);
				tv_promsg.setText(PROGRESSMSG);
				progressdialog.setCanceledOnTouchOutside(false);
				// On the back key it ends the response of every entry in UploadData.uploadlist and
				// clears MessageBox.canShowDialog. Returning false keeps the default key handling, so
				// back still dismisses the dialog.
				progressdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode != KeyEvent.KEYCODE_BACK) {
							return false;
						}
						for (UploadData uploaddata : UploadData.uploadlist) {
							uploaddata.overReponse();
						}
						MessageBox.canShowDialog = false;
						return false;
					}
				});
				progressdialog.addContentView(progressView, params);
				progressdialog.show();
				break;
			case NONETWORK_HANDLER:
				MessageBox.promptDialog("请检查网络是否连接", BaseFragmentActivity.this);
				break;
			case PROGRESSEND_HANDLER:
				if (progressdialog != null && progressdialog.isShowing()) {
					progressdialog.dismiss();
				}
				break;
			case RESPONSE_HANDLER:
				// Reads the code that checkResponse stored; a missing or empty value shows
				// nothing.
				String errormsg = msg.getData().getString(KEY_RESPONSE);

				if (errormsg != null && !errormsg.equals("")) {
					promsg(errormsg);
				}

				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content is added, which is why both window
		// calls come before super.onCreate and any subclass setContentView.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the reverse animation; other keys keep the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {	
			finish();
			// The transition is set right after finish so the exit uses the back animations, and
			// returning true stops the default back handling from running again.
			overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Plain holder for two strings; as a non-static inner class, each instance needs an enclosing
	 * activity.
	 */
	public class FailureBean {
		private String success;
		private String failure;

		public String getSuccess() {
			return success;
		}

		public void setSuccess(String success) {
			this.success = success;
		}

		public String getFailure() {
			return failure;
		}

		public void setFailure(String failure) {
			this.failure = failure;
		}
	}

	public void yaodongView(View v) {
	}

	/**
	 * Expects "name" and "phone" in the bundle. An empty or missing phone returns without showing
	 * anything, and a missing name falls back to a placeholder.
	 */
	public void showCallDialog(Bundle bundle) {
		try {
			alertDialog = new Dialog(this, R.style.sc_FullScreenDialog);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View phoneView = inflater.inflate(R.layout.dialog_phone, null);
			String name = bundle.getString("name");
			String phone = bundle.getString("phone");
			if (phone == null || phone.equals("")) {
				return;
			}
			if (name == null || name.equals("")) {
				name = "未知";
			}
			TextView tellTv = (TextView) phoneView.findViewById(R.id.tellTv);
			tellTv.setText("是否拨打" + name + "的电话？");
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(int) (MyApplication.screenW * 0.8),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			alertDialog.addContentView(phoneView, params);
			alertDialog.show();
			Button rb1 = (Button) phoneView.findViewById(R.id.rb1);
			Button rb2 = (Button) phoneView.findViewById(R.id.rb2);
			// The number rides on the button's tag so the click listener can build the "tel:" URI
			// from the view it receives.
			rb1.setTag(phone);
			rb1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						alertDialog.dismiss();
						// ACTION_CALL needs the call permission at runtime; any failure here is
						// caught, so the dialog is just closed with no call.
						Intent intent = new Intent(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + v.getTag().toString()));
						startActivity(intent);
					} catch (Exception e) {

					}
				}
			});
			rb2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
		} catch (Exception e) {
			// Reached on any exception while building the dialog, such as a null bundle throwing
			// at getString.
			MessageBox.promptDialog("对不起，电话号码不可用", this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Hides the keyboard before the activity leaves the foreground.
		CommonUtils.hideSoftKeyboard(this);
		super.onPause();
	}

	@Override
	public void run() {

	}

	public boolean validate() {
		return false;
	}

	/**
	 * Matches exact code strings. A code with no branch, for example "-5", shows the generic
	 * server-error text with "-5" appended.
	 */
	private void promsg(String errormsg) {
		if (errormsg.equals("-404")) {
			MessageBox.promptDialog("服务器404错误", BaseFragmentActivity.this);
		} else if (errormsg.equals("-1000")) {
			MessageBox.promptDialog("服务器请求超时！", BaseFragmentActivity.this);
		} else if (errormsg.equals("-31")) {
			MessageBox.promptDialog("用户或密码错误！", BaseFragmentActivity.this);
		} else if (errormsg.equals("-32")) {
			MessageBox.promptDialog("用户不存在！", BaseFragmentActivity.this);
		} else if (errormsg.equals("-33")) {
			MessageBox.promptDialog("用户类型参数错误！", BaseFragmentActivity.this);
		} else if (errormsg.equals("-34")) {
			MessageBox.promptDialog("用户已存在！", BaseFragmentActivity.this);
		} else if (errormsg.equals("-35")) {
			MessageBox.promptDialog("注册失败！", BaseFragmentActivity.this);
		} else if (errormsg.equals("-36")) {
			MessageBox.promptDialog("手机号码错误！", BaseFragmentActivity.this);
		} else if (errormsg.equals("-37")) {
			MessageBox.promptDialog("手机号码已注册！", BaseFragmentActivity.this);
		} else if (errormsg.equals("-38")) {
			MessageBox.promptDialog("短信验证码错误！", BaseFragmentActivity.this);
		} else if (errormsg.equals("-39")) {
			MessageBox.promptDialog("短信验证码已过期！", BaseFragmentActivity.this);
		} else if (errormsg.equals("-42")) {
			MessageBox.promptDialog("您当前余额不足，请充值！", BaseFragmentActivity.this);
		} else if (errormsg.equals("-90")) {
			MessageBox.promptDialog("您已经邀请过或共享过了，不能再次邀请或共享！",
					BaseFragmentActivity.this);
		} else if (errormsg.equals("-91")) {
			MessageBox.promptDialog("不能共享或邀请自己！", BaseFragmentActivity.this);
		} else if (errormsg.equals("-92")) {
			MessageBox.promptDialog("不能够转运给自己！", BaseFragmentActivity.this);
		} else if (errormsg.equals("-110")) {
			MessageBox.promptDialog("您已经添加过该车辆了！", BaseFragmentActivity.this);
		} else if (errormsg.equals("-112")) {
			MessageBox.promptDialog("不能添加自己的车辆！", BaseFragmentActivity.this);
		} else if (errormsg.equals("-318")) {
			MessageBox.promptDialog("免费专线数量用完！", BaseFragmentActivity.this);
		} else if (errormsg.equals("-371")) {
			MessageBox.promptDialog("该用户不存在！", BaseFragmentActivity.this);
		} else if (errormsg.equals("-998")) {
			MessageBox.promptDialog("服务器内部错误！", BaseFragmentActivity.this);
		} else if (errormsg.equals("-1000")) {
			MessageBox.promptDialog("服务器请求超时！", BaseFragmentActivity.this);
		} else if (errormsg.equals("-1000")) {
			MessageBox.promptDialog("服务器请求超时！", BaseFragmentActivity.this);
		} else if (errormsg.equals("-1000")) {
			MessageBox.promptDialog("服务器请求超时！", BaseFragmentActivity.this);
		} else if (errormsg.equals("-1000")) {
			MessageBox.promptDialog("服务器请求超时！", BaseFragmentActivity.this);
		} else if (errormsg.equals("-1000")) {
			MessageBox.promptDialog("服务器请求超时！", BaseFragmentActivity.this);
		} else if (errormsg.equals("-1000")) {
			MessageBox.promptDialog("服务器请求超时！", BaseFragmentActivity.this);
		} else {
			MessageBox.promptDialog("服务器错误！错误编号为：" + errormsg,
					BaseFragmentActivity.this);
		}
	}

	/**
	 * Returns true when the reply looks usable and false after posting an error message. response
	 * must be non-null, because equals is called on it after the parse. Text that is not a number
	 * leaves state at 0.
	 */
	public boolean checkResponse(String response) {
		int state = 0;
		boolean result = true;
		try {
			state = Integer.parseInt(response);
		} catch (Exception e) {
		}
		// "-999" is accepted before any other test, even though it is negative.
		if (response.equals("-999")) {
			return result;
		}
		// For example, "-31" parses to -31 and is posted as is. A reply containing "failure" is
		// also posted whole, so promsg shows the generic text followed by the entire reply.
		if (response.equals("") || response.contains("failure") || state < 0) {
			Message msg = new Message();
			msg.what = RESPONSE_HANDLER;
			Bundle bundle = new Bundle();
			bundle.putString(KEY_RESPONSE, response);
			bundle.putBoolean("islist", false);
			msg.setData(bundle);
			handler_qingfeng.sendMessage(msg);
			result = false;
			return result;
		} else if (!response.equals("[]") && !response.equals("{}")
				&& !response.startsWith("{") && !response.startsWith("[")
				&& response.contains("html")) {
			// A reply that neither is nor starts like JSON but contains "html", such as an HTML
			// error page, is reported as code -998.
			Message msg = new Message();
			msg.what = RESPONSE_HANDLER;
			Bundle bundle = new Bundle();
			bundle.putString(KEY_RESPONSE, "-998");
			bundle.putBoolean("islist", false);
			msg.setData(bundle);
			handler_qingfeng.sendMessage(msg);
			result = false;
			return result;
		} else {
			return result;
		}
	}

	/**
	 * Same rules as checkResponse but without posting anything. Unlike checkResponse, an empty
	 * reply passes here: it fails to parse, leaves state at 0, and meets no reject test.
	 */
	public boolean checkResponseNoDialog(String response) {
		int state = 0;
		boolean result = true;
		try {
			state = Integer.parseInt(response);
		} catch (Exception e) {
		}
		if (response.equals("-999")) {
			return result;
		}
		if (response.contains("failure") || state < 0) {
			result = false;
			return result;
		} else if (!response.equals("[]") && !response.equals("{}")
				&& !response.startsWith("{") && !response.startsWith("[")
				&& response.contains("html")) {
			result = false;
			return result;
		} else {
			return result;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Hides the keyboard on every touch event. Returning true consumes the event, so the
		// view's own touch handling does not run after it.
		CommonUtils.hideSoftKeyboard(this);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		return true;
	}

	public void startIntent(Intent i) {
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		// Subclasses calling super get this early return on fast repeat clicks.
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
	}
}
