/*
 * Lets the user send feedback text. The submit button shakes the text box when the input is blank
 * and otherwise sends the text on a background thread with a progress dialog shown around the
 * request. On a response that passes checkResponse, message 0 goes to the handler, which shows a
 * confirmation dialog on the main thread. The text box is cleared whenever the fragment pauses.
 */
package com.calrefen.pinhuo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.calrefen.pinhuo.request.UserServlet;
import com.calrefen.pinhuo.utils.MessageBox;
import com.calrefen.pinhuo.utils.NetworkCheck;

/** 意见小拼-反馈 */
public class YiJianFragment01 extends BaseFragment {

	EditText et_huifu;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment01_fanhui, null);
		initView(v);
		return v;
	}

	@Override
	public void onPause() {
		if (et_huifu != null) {
			et_huifu.setText("");
		}
		super.onPause();
	}

	private void initView(View v) {
		et_huifu = (EditText) v.findViewById(R.id.et_huifu);
		v.findViewById(R.id.btn_tijiao).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only plain spaces are stripped before the check, so input made of spaces counts
				// as empty while tabs or newlines alone do not.
				if (et_huifu.getText().toString().replace(" ", "").equals("")) {
					Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
					et_huifu.startAnimation(shake);
				} else {
					new Thread(runnableAddYijian).start();
				}
			}
		});
	}

	private Runnable runnableAddYijian = new Runnable() {
		public void run() {
			if (NetworkCheck.IsHaveInternet(getActivity())) {
				PROGRESSMSG = "正在提交意见反馈,请稍等!";
				// 4884: 显示进度框, 4885: 关闭进度框
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				// The text is read on the worker thread at send time, so edits made after tapping
				// submit can still be sent.
				String response = UserServlet.actionAddfeedback(et_huifu.getText().toString());
				if (checkResponse(response)) {
					handler.sendEmptyMessage(0);
				}
				// The progress dialog is closed whether the response passed the check or not.
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
			}
		}
	};

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 提交成功
				MessageBox.promptDialog("您的意见与建议小拼已经收到了，请耐心等待回复~", getActivity());
				break;
			default:
				break;
			}
		}
	};

}
