/*
 * Base fragment with shared UI helpers for subclasses: a confirm-and-dial dialog, a progress
 * dialog and server error prompts. Most of this is driven through one Handler. A caller posts a
 * message whose what is one of the four handler constants, and the handler then does one of three
 * things: opens or closes the single tracked progress dialog, shows a network prompt, or turns a
 * reply code into a prompt via promsg. checkResponse sorts a raw server reply and, when it judges
 * it an error, posts the reply or a substitute code to that handler. The fragment also acts as
 * click, touch and Runnable listener, with minimal default behaviour.
 */
package com.calrefen.pinhuo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrefen.pinhuo.datamanage.MyApplication;
import com.calrefen.pinhuo.request.UploadData;
import com.calrefen.pinhuo.utils.CommonUtils;
import com.calrefen.pinhuo.utils.MessageBox;

/**
 * 基础Fragment
 */
@SuppressLint("HandlerLeak")
public class BaseFragment extends Fragment implements OnClickListener,
		Runnable, OnTouchListener {

	/**
	 * Message codes read by handler_qingfeng; a start should be paired with an end so the dialog
	 * opened by start is the one end dismisses.
	 */
	public static final int PROGRESSSTART_HANDLER = 4884;
	public static final int PROGRESSEND_HANDLER = 4885;
	public static final int NONETWORK_HANDLER = 4886;
	public static final int RESPONSE_HANDLER = 4887;
	/**
	 * Bundle key under which checkResponse stores the reply that the RESPONSE_HANDLER branch reads
	 * back.
	 */
	public static final String KEY_RESPONSE = "key_response";

	/**
	 * Static and not final, so a change made from any fragment sets the text of the next progress
	 * dialog opened by every fragment.
	 */
	public static String PROGRESSMSG = "正在加载中...";
	/**
	 * Only one progress dialog is tracked; each start message closes a shown one and then
	 * overwrites this reference.
	 */
	public Dialog progressdialog = null;
	public boolean clicked = false;

	public Dialog alertDialog = null;

	public void yaodongView(View v) {
	}

	/**
	 * Expects a bundle with "name" and "phone"; the dialog's first button dials the phone and the
	 * second only closes the dialog.
	 */
	public void showCallDialog(final Bundle bundle) {
		try {
			alertDialog = new Dialog(getActivity(), R.style.sc_FullScreenDialog);
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View phoneView = inflater.inflate(R.layout.dialog_phone, null);
			String name = bundle.getString("name");
			final String phone = bundle.getString("phone");
			// An empty or missing phone shows nothing at all, while a missing or empty name is
			// replaced by a placeholder.
			if (phone != null && !phone.equals("")) {
				if (name == null || name.equals("")) {
					name = "未知";
				}
				TextView tellTv = (TextView) phoneView
						.findViewById(R.id.tellTv);
				tellTv.setText("是否拨打" + name + "的电话？");
				// The dialog is 80% of the stored screen width, e.g. screenW 1080 gives 864
				// pixels.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						(int) (MyApplication.screenW * 0.8),
						LayoutParams.WRAP_CONTENT);
				alertDialog.addContentView(phoneView, params);
				alertDialog.show();

				Button rb1 = (Button) phoneView.findViewById(R.id.rb1);
				Button rb2 = (Button) phoneView.findViewById(R.id.rb2);
				// The number travels on the button's tag and is read back in the click listener,
				// not captured from the outer variable.
				rb1.setTag(phone);
				rb1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// ACTION_CALL needs the call permission; any failure to start the call is
						// swallowed after the dialog is closed.
						try {
							alertDialog.dismiss();
							Intent intent = new Intent(Intent.ACTION_CALL);
							intent.setData(Uri.parse("tel:"
									+ v.getTag().toString()));
							startActivity(intent);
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
			// Any exception while building the dialog, such as a null bundle, ends up here as a
			// prompt instead of a crash.
			MessageBox.promptDialog("对不起，电话号码不可用", getActivity());
		}

	}

	/**
	 * Created with no Looper argument, so it runs on the looper of the thread that constructs the
	 * fragment; messages can be sent from any thread.
	 */
	public Handler handler_qingfeng = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case PROGRESSSTART_HANDLER:
				// A dialog still showing from an earlier start is closed before the new one replaces it.
				if (progressdialog != null && progressdialog.isShowing()) {
					progressdialog.dismiss();
				}
				// Relies on the fragment being attached, since getActivity() supplies both the
				// dialog context and the inflater.
				progressdialog = new Dialog(getActivity(),
						R.style.sc_FullScreenDialog);
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View progressView = inflater.inflate(
						R.layout.dialog_progress_track, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						(int) (MyApplication.screenW * 0.8),
						LayoutParams.WRAP_CONTENT);
				TextView tv_promsg = (TextView) progressView
						.findViewById(R.id.tv_promsg);
				tv_promsg.setText(PROGRESSMSG);
				// Outside touches cannot close it, so only the back key cancels the pending uploads
				// below.
				progressdialog.setCanceledOnTouchOutside(false);
				progressdialog.setOnKeyListener(new OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Back, down and up, ends every UploadData in the list; other keys keep their handling.
						if (keyCode != KeyEvent.KEYCODE_BACK) {
							return false;
						}
						for (UploadData uploaddata : UploadData.uploadlist) {
							uploaddata.overReponse();
						}
						// The flag is cleared after cancelling; returning false lets the dialog
						// still handle the back key itself.
						MessageBox.canShowDialog = false;
						return false;
					}
				});
				progressdialog.addContentView(progressView, params);
				progressdialog.show();
				break;
			case PROGRESSEND_HANDLER:
				// The null and showing checks make an end message without a prior start do
				// nothing.
				if (progressdialog != null && progressdialog.isShowing()) {
					progressdialog.dismiss();
				}
				break;
			case NONETWORK_HANDLER:
				MessageBox.promptDialog("请检查网络是否连接", getActivity());
				break;
			case RESPONSE_HANDLER:
				Bundle data = msg.getData();
				String errormsg = data.getString(KEY_RESPONSE);
				// An empty or missing reply is dropped here, so checkResponse on "" returns false
				// without any prompt.
				if (errormsg != null && !errormsg.equals("")) {
					promsg(errormsg);
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 错误提示
	 */
	private void promsg(String errormsg) {
		// Maps a numeric reply code to a fixed prompt; a code with no branch falls through to the
		// generic message.
		if (errormsg.equals("-404"))
			MessageBox.promptDialog("服务器404错误",
					getActivity());
		else {
			if (errormsg.equals("-1000"))
				MessageBox.promptDialog("服务器请求超时！",
						getActivity());
			else if (errormsg.equals("-31"))
				MessageBox.promptDialog("用户或密码错误！",
						getActivity());
			else if (errormsg.equals("-32"))
				MessageBox.promptDialog("用户不存在！",
						getActivity());
			else if (errormsg.equals("-33"))
				MessageBox.promptDialog("用户类型参数错误！",
						getActivity());
			else if (errormsg.equals("-34"))
				MessageBox.promptDialog("用户已存在！",
						getActivity());
			else if (errormsg.equals("-35"))
				MessageBox.promptDialog("注册失败！",
						getActivity());
			else if (errormsg.equals("-36"))
				MessageBox.promptDialog("手机号码错误！",
						getActivity());
			else if (errormsg.equals("-37"))
				MessageBox.promptDialog("手机号码已注册！",
						getActivity());
			else if (errormsg.equals("-38"))
				MessageBox.promptDialog("短信验证码错误！",
						getActivity());
			else if (errormsg.equals("-39"))
				MessageBox.promptDialog("短信验证码已过期！",
						getActivity());
			else if (errormsg.equals("-42"))
				MessageBox.promptDialog("您当前余额不足，请充值！",
						getActivity());
			else if (errormsg.equals("-90"))
				MessageBox.promptDialog("您已经邀请过或共享过了，不能再次邀请或共享！",
						getActivity());
			else if (errormsg.equals("-91"))
				MessageBox.promptDialog("不能共享或邀请自己！",
						getActivity());
			else if (errormsg.equals("-92"))
				MessageBox.promptDialog("不能够转运给自己！",
						getActivity());
			else if (errormsg.equals("-110"))
				MessageBox.promptDialog("您已经添加过该车辆了！",
						getActivity());
			else if (errormsg.equals("-112"))
				MessageBox.promptDialog("不能添加自己的车辆！",
						getActivity());
			else if (errormsg.equals("-318"))
				MessageBox.promptDialog("免费专线数量用完！",
						getActivity());
			else if (errormsg.equals("-371"))
				MessageBox.promptDialog("该用户不存在！",
						getActivity());
			else if (errormsg.equals("-998"))
				MessageBox.promptDialog("服务器内部错误！",
						getActivity());
			else if (errormsg.equals("-1000"))
				MessageBox.promptDialog("服务器请求超时！",
						getActivity());
			else if (errormsg.equals("-1000"))
				MessageBox.promptDialog("服务器请求超时！",
						getActivity());
			else if (errormsg.equals("-1000"))
				MessageBox.promptDialog("服务器请求超时！",
						getActivity());
			else if (errormsg.equals("-1000"))
				MessageBox.promptDialog("服务器请求超时！",
						getActivity());
			else if (errormsg.equals("-1000"))
				MessageBox.promptDialog("服务器请求超时！",
						getActivity());
			else if (errormsg.equals("-1000"))
				MessageBox.promptDialog("服务器请求超时！",
						getActivity());
			else {
				// E.g. "-5" has no branch, so the prompt shows the generic server error text
				// followed by -5.
				MessageBox.promptDialog("服务器错误！错误编号为：" + errormsg,
						getActivity());
			}

		}

	}


	/**
	 * Returns false and posts a prompt for error replies. Example traces: "-5" parses to -5, which
	 * is below zero, so it posts "-5" and returns false. "abc" fails to parse, so state stays 0;
	 * it is not JSON-shaped and has no "html", so it returns true. The response must be non-null,
	 * because equals is called on it outside the try.
	 */
	public boolean checkResponse(String response) {
		int state = 0;
		try {
			state = Integer.parseInt(response);
		} catch (Exception e) {
			
		}
		// "-999" is accepted outright, even though it parses as a negative number.
		if (!response.equals("-999")) {
			if (response.equals("") || response.contains("failure")
					|| state < 0) {
				Message msg = new Message();
				msg.what = RESPONSE_HANDLER;
				Bundle bundle = new Bundle();
				bundle.putString(KEY_RESPONSE, response);
				bundle.putBoolean("islist", false);
				msg.setData(bundle);
				handler_qingfeng.sendMessage(msg);
				return false;
			} else {
				// Any reply starting with a brace or bracket counts as data without further
				// inspection.
				if (response.equals("[]") || response.equals("{}")
						|| response.startsWith("{") || response.startsWith("["))
					return true;
				else {
					// An HTML page is reported as the internal-server-error code "-998" rather
					// than its own text.
					if (response.contains("html")) {
						Message msg = new Message();
						msg.what = RESPONSE_HANDLER;
						Bundle bundle = new Bundle();
						bundle.putString(KEY_RESPONSE, "-998");
						bundle.putBoolean("islist", false);
						msg.setData(bundle);
						handler_qingfeng.sendMessage(msg);
						return false;
					} else {
						return true;
					}

				}
			}
		} else {
			return true;
		}
	}

	// 不弹提示框
	public boolean checkResponseNoDialog(String response) {
		// Same rules as checkResponse but posts nothing, and an empty reply returns true here
		// because the empty check is absent.
		int state = 0;
		try {
			state = Integer.parseInt(response);
		} catch (Exception e) {
			
		}
		if (!response.equals("-999")) {
			if (response.contains("failure") || state < 0) {
				return false;
			} else {
				if (response.equals("[]") || response.equals("{}")
						|| response.startsWith("{") || response.startsWith("["))
					return true;
				else {
					if (response.contains("html")) {
						return false;
					} else {
						return true;
					}

				}
			}
		} else {
			return true;
		}
	}

	public boolean validate() {
		return false;
	}

	@Override
	public void run() {
	}

	/**
	 * Inner non-static bean holding success and failure strings; creating one needs an enclosing
	 * BaseFragment instance.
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

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The soft keyboard is hidden on every event type, not just on down.
		CommonUtils.hideSoftKeyboard(getActivity());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		// Returning true consumes the event, so the touched view's own touch handling does not
		// run.
		return true;
	}

	public void startIntent(Intent i) {
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		// Clicks that CommonUtils judges too quick after a previous one return early; the base
		// class does nothing more either way.
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
	}

}
