/*
 * Base screen that others can extend. It hides the title bar and keyboard, adds itself to a shared
 * activity list, and sends progress, no-network and server-error notices through one Handler.
 * Background work posts PROGRESSSTART_HANDLER before a request and PROGRESSEND_HANDLER after it.
 * checkResponse inspects a raw server string and, on error, posts RESPONSE_HANDLER with the code
 * under KEY_RESPONSE, which the handler turns into a prompt through promsg. showCallDialog asks
 * for confirmation before dialing a number taken from a Bundle.
 */
package com.calrefen.pinhuo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.baidu.mapapi.search.poi.PoiSearch;
import com.calrefen.pinhuo.datamanage.MyApplication;
import com.calrefen.pinhuo.request.UploadData;
import com.calrefen.pinhuo.utils.CommonUtils;
import com.calrefen.pinhuo.utils.MessageBox;

public class BaseActivity extends Activity implements OnClickListener,
        Runnable, OnTouchListener {

	/**
	 * Values of Message.what that handler_qingfeng switches on; a message with any other value is
	 * ignored.
	 */
	public static final int PROGRESSSTART_HANDLER = 4884;
	public static final int PROGRESSEND_HANDLER = 4885;
	public static final int NONETWORK_HANDLER = 4886;
	public static final int RESPONSE_HANDLER = 4887;
	/**
	 * Bundle key under which RESPONSE_HANDLER carries the server response string or its error
	 * code.
	 */
	public static final String KEY_RESPONSE = "key_response";
	/**
	 * Static and mutable, so a change made by one screen shows in the next progress dialog that
	 * any activity opens.
	 */
	public static String PROGRESSMSG = "正在加载中...";
	/**
	 * Replaced on every PROGRESSSTART_HANDLER, so PROGRESSEND_HANDLER can only dismiss the most
	 * recent dialog.
	 */
	public Dialog progressdialog = null;
	PoiSearch mPoiSearch = null;
	/**
	 * Holds the dialog from the latest showCallDialog call so both of its buttons can dismiss it.
	 */
	public Dialog alertDialog = null;

	/**
	 * Created with the activity, so it runs handleMessage on that thread's looper and may touch
	 * views; worker threads reach the UI by queuing messages here.
	 */
	public Handler handler_qingfeng = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESSSTART_HANDLER:
				// A dialog still showing from an earlier start is closed before the new one replaces it.
				if (progressdialog != null && progressdialog.isShowing()) {
					progressdialog.dismiss();
				}
				progressdialog = new Dialog(BaseActivity.this,
						R.style.sc_FullScreenDialog);
				LayoutInflater inflater = (LayoutInflater) BaseActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View progressView = inflater.inflate(
						R.layout.dialog_progress_track, null);
				// Dialog width is 80% of MyApplication.screenW; a 1080-pixel screen gives (int)
				// 864.0 = 864.
				LayoutParams params = new LayoutParams(
						(int) (MyApplication.screenW * 0.8),
						LayoutParams.WRAP_CONTENT);
				TextView tv_promsg = (TextView) progressView
						.findViewById(R.id.tv_promsg);
				tv_promsg.setText(PROGRESSMSG);
				// Touching outside cannot close it, so the back key is the only way out before
				// PROGRESSEND_HANDLER.
				progressdialog.setCanceledOnTouchOutside(false);
				// Back cancels every pending upload and stops further MessageBox dialogs;
				// returning false lets the key's default handling still run.
				progressdialog.setOnKeyListener(new OnKeyListener() {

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
			case PROGRESSEND_HANDLER:
				if (progressdialog != null && progressdialog.isShowing()) {
					progressdialog.dismiss();
				}
				break;
			case NONETWORK_HANDLER:
				MessageBox.promptDialog("请检查网络是否连接", BaseActivity.this);
				break;
			// A missing or empty response string is dropped; any other string becomes a prompt
			// through promsg.
			case RESPONSE_HANDLER:
				Bundle bd = msg.getData();
				String errormsg = bd.getString(BaseActivity.KEY_RESPONSE);
				if (errormsg != null && !errormsg.equals("")) {
					promsg(errormsg);
				}
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the soft keyboard closed when the screen opens.
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Android requires this call before any content view is set, so it comes ahead of
		// super.onCreate and any layout a subclass sets afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Adds this screen to the shared MapApplication.activitylist.
		MapApplication.activitylist.add(this);
		super.onCreate(savedInstanceState);

	}

	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes the screen with the back_enter/back_exit animations and consumes
		// the key, so Activity's own back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void yaodongView(View v) {
		
	}

	/**
	 * Expects "name" and "phone" strings in the bundle. With a null or empty phone the dialog is
	 * built but never shown, and a missing name becomes a default label. An exception while
	 * building it, such as one caused by a null bundle, shows a prompt instead.
	 */
	public void showCallDialog(Bundle bundle) {
		try {
			alertDialog = new Dialog(this, R.style.sc_FullScreenDialog);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View phoneView = inflater.inflate(R.layout.dialog_phone, null);
			String name = bundle.getString("name");
			final String phone = bundle.getString("phone");
			if (phone != null && !phone.equals("")) {
				if (name == null || name.equals("")) {
					name = "未知";
				}
				TextView tellTv = (TextView) phoneView
						.findViewById(R.id.tellTv);
				tellTv.setText("是否拨打" + name + "的电话？");
				LayoutParams params = new LayoutParams(
						(int) (MyApplication.screenW * 0.8),
						LayoutParams.WRAP_CONTENT);
				alertDialog.addContentView(phoneView, params);
				alertDialog.show();
				final Button rb1 = (Button) phoneView.findViewById(R.id.rb1);
				Button rb2 = (Button) phoneView.findViewById(R.id.rb2);
				// The number travels on the button's tag and is read back inside the click
				// listener.
				rb1.setTag(phone);
				rb1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							alertDialog.dismiss();
							// ACTION_CALL places the call directly instead of opening the dialer;
							// any exception while starting it is caught and ignored.
							Intent intent = new Intent(Intent.ACTION_CALL);
							intent.setData(Uri.parse("tel:"
									+ v.getTag().toString()));
							BaseActivity.this.startActivity(intent);
						} catch (Exception e) {
							
						}
					}
				});
				rb2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						alertDialog.dismiss();
					}
				});

			}
		} catch (Exception e) {
			MessageBox.promptDialog("对不起，电话号码不可用", this);

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Hides the keyboard whenever the screen leaves the foreground.
		CommonUtils.hideSoftKeyboard(this);
		super.onPause();
	}

	@Override
	public void run() {
		
	}

	public void onClick(View v) {
		// Taps that CommonUtils.isFastDoubleClick reports as repeats return here at once.
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
	}

	/**
	 * Returns false here.
	 */
	public boolean validate() {
		return false;
	}

	/**
	 * Maps known negative server codes to fixed prompts, and the first matching branch wins. Any
	 * other string is shown with the raw code appended, so "-50" falls through to the last branch.
	 */
	private void promsg(String errormsg) {
		if (errormsg.equals("-404")) {
			MessageBox.promptDialog("服务器404错误", BaseActivity.this);
		} else if (errormsg.equals("-1000")) {
			MessageBox.promptDialog("服务器请求超时！", BaseActivity.this);
		} else if (errormsg.equals("-31")) {
			MessageBox.promptDialog("用户或密码错误！", BaseActivity.this);
		} else if (errormsg.equals("-32")) {
			MessageBox.promptDialog("用户不存在！", BaseActivity.this);
		} else if (errormsg.equals("-33")) {
			MessageBox.promptDialog("用户类型参数错误！", BaseActivity.this);
		} else if (errormsg.equals("-34")) {
			MessageBox.promptDialog("用户已存在！", BaseActivity.this);
		} else if (errormsg.equals("-35")) {
			MessageBox.promptDialog("注册失败！", BaseActivity.this);
		} else if (errormsg.equals("-36")) {
			MessageBox.promptDialog("手机号码错误！", BaseActivity.this);
		} else if (errormsg.equals("-37")) {
			MessageBox.promptDialog("手机号码已注册！", BaseActivity.this);
		} else if (errormsg.equals("-38")) {
			MessageBox.promptDialog("短信验证码错误！", BaseActivity.this);
		} else if (errormsg.equals("-39")) {
			MessageBox.promptDialog("短信验证码已过期！", BaseActivity.this);
		} else if (errormsg.equals("-42")) {
			MessageBox.promptDialog("您当前余额不足，请充值！", BaseActivity.this);
		} else if (errormsg.equals("-90")) {
			MessageBox.promptDialog("您已经邀请过或共享过了，不能再次邀请或共享！",
					BaseActivity.this);
		} else if (errormsg.equals("-91")) {
			MessageBox.promptDialog("不能共享或邀请自己！", BaseActivity.this);
		} else if (errormsg.equals("-92")) {
			MessageBox.promptDialog("不能够转运给自己！", BaseActivity.this);
		} else if (errormsg.equals("-110")) {
			MessageBox.promptDialog("您已经添加过该车辆了！", BaseActivity.this);
		} else if (errormsg.equals("-112")) {
			MessageBox.promptDialog("不能添加自己的车辆！", BaseActivity.this);
		} else if (errormsg.equals("-318")) {
			MessageBox.promptDialog("免费专线数量用完！", BaseActivity.this);
		} else if (errormsg.equals("-371")) {
			MessageBox.promptDialog("该用户不存在！", BaseActivity.this);
		} else if (errormsg.equals("-991")) {
			MessageBox.promptDialog("没有更新！", BaseActivity.this);
		} else if (errormsg.equals("-998")) {
			MessageBox.promptDialog("服务器内部错误！", BaseActivity.this);
		} else if (errormsg.equals("-1000")) {
			MessageBox.promptDialog("服务器请求超时！", BaseActivity.this);

		} else if (errormsg.equals("-1000")) {
			MessageBox.promptDialog("服务器请求超时！", BaseActivity.this);

		} else if (errormsg.equals("-1000")) {
			MessageBox.promptDialog("服务器请求超时！", BaseActivity.this);

		} else if (errormsg.equals("-1000")) {
			MessageBox.promptDialog("服务器请求超时！", BaseActivity.this);

		} else if (errormsg.equals("-1000")) {
			MessageBox.promptDialog("服务器请求超时！", BaseActivity.this);

		} else if (errormsg.equals("-1000")) {
			MessageBox.promptDialog("服务器请求超时！", BaseActivity.this);

		} else {
			MessageBox.promptDialog("服务器错误！错误编号为：" + errormsg, BaseActivity.this);
		}

	}

	/**
	 * Returns false and queues a RESPONSE_HANDLER prompt when the response is empty, contains
	 * "failure", or parses to a negative integer. "-999" always passes with no prompt. A body that
	 * is not JSON but contains "html" is reported as "-998". For example, "-31" parses to -31, so
	 * its prompt is shown and false is returned, while "abc" fails to parse and passes. A null
	 * response throws at equals.
	 */
	public boolean checkResponse(String response) {
		boolean isresult = true;
		// Stays 0 when parsing fails, so non-numeric text never counts as a negative code.
		int state = 0;
		try {
			state = Integer.parseInt(response);
		} catch (Exception e) {
		}

		if (!response.equals("-999")) {

			// The prompt is queued rather than shown here, so this method may be called from a
			// worker thread.
			if (response.equals("") || response.contains("failure") || state < 0) {
				Message msg = new Message();
				msg.what = RESPONSE_HANDLER;
				Bundle bd = new Bundle();
				bd.putString(BaseActivity.KEY_RESPONSE, response);
				bd.putBoolean("islist", false);
				msg.setData(bd);
				handler_qingfeng.sendMessage(msg);

				isresult = false;
			} else if (!response.equals("[]") && !response.equals("{}")
					&& !response.startsWith("{") && !response.startsWith("[")
					&& response.contains("html")) {
				Message msg = new Message();
				msg.what = RESPONSE_HANDLER;
				Bundle bd = new Bundle();
				bd.putString(BaseActivity.KEY_RESPONSE, "-998");
				bd.putBoolean("islist", false);
				msg.setData(bd);
				handler_qingfeng.sendMessage(msg);
				isresult = false;
			}

		}
		return isresult;
	}

	/**
	 * Same checks as checkResponse but posts nothing. Unlike checkResponse, an empty string
	 * passes, because only "failure", a negative number or a non-JSON html body fail.
	 */
	public boolean checkResponseNoDialog(String response) {
		boolean isresult = true;
		int state = 0;
		try {
			state = Integer.parseInt(response);
		} catch (Exception e) {
		}

		if (!response.equals("-999")) {

			if (response.contains("failure") || state < 0) {
				isresult = false;
			} else if (!response.equals("[]") && !response.equals("{}")
					&& !response.startsWith("{") && !response.startsWith("[")
					&& response.contains("html")) {
				isresult = false;
			}

		}
		return isresult;
	}

	/**
	 * Any touch on a view using this listener hides the keyboard. Returning true consumes the
	 * event, so that view's own touch handling does not run.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		CommonUtils.hideSoftKeyboard(this);
		switch (event.getAction()) {
		// 当手指按下的时候
		case MotionEvent.ACTION_DOWN:
			break;
		// 当手指抬起的时候
		case MotionEvent.ACTION_UP:
			break;
		}
		return true;
	}

	/**
	 * Plain holder for success and failure strings; being an inner non-static class, each instance
	 * needs an enclosing activity.
	 */
	public class FailureBean {

		private String success;

		public String getSuccess() {
			return success;
		}

		public void setSuccess(String success) {
			this.success = success;
		}

		private String failure;

		public String getFailure() {
			return failure;
		}

		public void setFailure(String failure) {
			this.failure = failure;
		}

	}

	/**
	 * Thin wrapper over startActivity that adds no transition or flags.
	 */
	public void startIntent(Intent intent) {
		startActivity(intent);

	}

	
}
