/*
 * Shares an invitation text, title, image and link through ShareSDK to Sina Weibo, QQ, SMS, WeChat
 * friends or WeChat Moments, and can copy the text to the clipboard. `onCreate` initialises
 * ShareSDK and writes the app logo to the public pictures folder, so `TEST_IMAGE` holds a real
 * file path before any share button is pressed. The Weibo and QQ listeners post result codes to
 * `handler`, which shows progress and outcome dialogs. The WeChat button opens a popup whose rows
 * are handled by `onitemclicklistener`.
 */
package com.calrefen.pinhuo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.calrefen.pinhuo.datamanage.MyApplication;
import com.calrefen.pinhuo.request.UploadData;
import com.calrefen.pinhuo.utils.CommonUtils;
import com.calrefen.pinhuo.utils.MessageBox;
import com.calrefen.pinhuo.view.IosPopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 邀请好友
 *
 */
public class YaoQinActivity extends BaseActivity {
	/**
	 * Sent as the page URL for Weibo and WeChat, and as the title URL for QQ.
	 */
	private static String URL = "http://downloads.example/client/download.jsp";// 外链地址
	/**
	 * This is static and is assigned by `initImagePath` even when copying the image fails.
	 */
	public static String TEST_IMAGE;// 分享用的图片路径
	ClipboardManager cmb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_myyaoqinghy);
		// ShareSDK is initialised here because every click path below calls
		// `ShareSDK.getPlatform`.
		ShareSDK.initSDK(this);
		initImagePath(this);
		initView();
	}

	private void initView() {
		findViewById(R.id.backBtn).setOnClickListener(this);

		findViewById(R.id.btn_copy).setOnClickListener(this);
		findViewById(R.id.xinlang).setOnClickListener(this);
		findViewById(R.id.weixin).setOnClickListener(this);
		findViewById(R.id.duanxin).setOnClickListener(this);
		findViewById(R.id.qq).setOnClickListener(this);

		cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
	}

	@Override
	public void onClick(View v) {
		// Every button builds the same invitation text, including the back and copy buttons, which
		// never share it.
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText(getString(R.string.yaoqingneirong));
		super.onClick(v);
		Platform platform;
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
        	case R.id.btn_copy:
            cmb.setText(getString(R.string.yaoqingneirong));
            // The toast appears only when reading the clipboard back returns the invitation text.
            if(cmb.getText().toString().equals(getString(R.string.yaoqingneirong))){
                Toast.makeText(YaoQinActivity.this, "已复制成功", 1000).show();
            }
         break;
		case R.id.xinlang:
			platform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
			// Shows the progress dialog. Each listener callback sends 4 to dismiss it, followed by
			// 1 for success or 2 for error or cancel.
			handler.sendEmptyMessage(3);
			platform.setPlatformActionListener(new PlatformActionListener() {

				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					handler.sendEmptyMessage(4);
					handler.sendEmptyMessage(2);
				}

				@Override
				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
					handler.sendEmptyMessage(4);
					handler.sendEmptyMessage(1);
				}

				@Override
				public void onCancel(Platform arg0, int arg1) {
					handler.sendEmptyMessage(4);
					handler.sendEmptyMessage(2);
				}
			});
			// Drops the platform's stored account before the share.
			platform.removeAccount();
			sp.setImagePath(TEST_IMAGE);
			sp.setTitle("下载拼货网，货物跟踪终身免费");
			sp.setUrl(URL);
			sp.setShareType(Platform.SHARE_WEBPAGE);

			platform.share(sp);
			break;
		case R.id.weixin:
			CommonUtils.hideSoftKeyboard(this);
			menuWindow = new IosPopupWindow(this, onitemclicklistener,
					getList());
			// 显示窗口
			menuWindow.showAtLocation(findViewById(R.id.parent), Gravity.BOTTOM
					| Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			break;
		case R.id.qq:
			platform = ShareSDK.getPlatform(this, QQ.NAME);
			// QQ sends no 3, so no progress dialog opens. The 4 sent by these callbacks is
			// harmless, because case 4 checks for a null or hidden dialog.
			platform.setPlatformActionListener(new PlatformActionListener() {

				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					handler.sendEmptyMessage(4);
					handler.sendEmptyMessage(2);
				}

				@Override
				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
					handler.sendEmptyMessage(4);
					handler.sendEmptyMessage(1);
				}

				@Override
				public void onCancel(Platform arg0, int arg1) {
					handler.sendEmptyMessage(4);
					handler.sendEmptyMessage(2);
				}
			});
			platform.removeAccount();
			sp.setImagePath(TEST_IMAGE);

			sp.setTitle("下载拼货网，货物跟踪终身免费");
			// QQ takes the link as a title URL rather than through `setUrl` and a web-page share
			// type.
			sp.setTitleUrl(URL);
			platform.share(sp);
			break;
		case R.id.duanxin:
			sp.setText(getString(R.string.yaoqingneirong));
			// The SMS share has no listener, so no success or failure prompt follows it.
			Platform scn = ShareSDK.getPlatform(this, ShortMessage.NAME);
			scn.share(sp);
			break;

		}
	}

	/**
	 * 好友微信PopupWindow
	 */
	public IosPopupWindow menuWindow;
	/**
	 * The positions follow the order in `getList`: 0 is WeChat friends and 1 is Moments. Any other
	 * row only closes the popup.
	 */
	public AdapterView.OnItemClickListener onitemclicklistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			Platform.ShareParams sp = new Platform.ShareParams();
			menuWindow.dismiss();
			Platform platform;
			switch (position) {
			case 0:
				platform = ShareSDK.getPlatform(YaoQinActivity.this, Wechat.NAME);
				sp.setText(getString(R.string.yaoqingneirong));
				sp.setImagePath(TEST_IMAGE);

				sp.setTitle("下载拼货网，货物跟踪终身免费");
				sp.setUrl(URL);
				sp.setShareType(Platform.SHARE_WEBPAGE);
				platform.share(sp);
				break;
			case 1:
				platform = ShareSDK.getPlatform(YaoQinActivity.this,
						WechatMoments.NAME);
				sp.setText(getString(R.string.yaoqingneirong));
				sp.setImagePath(TEST_IMAGE);

				sp.setTitle("下载拼货网，货物跟踪终身免费");
				sp.setUrl(URL);
				sp.setShareType(Platform.SHARE_WEBPAGE);
				platform.share(sp);
				break;

			default:
				break;
			}
		}
	};
	/**
	 * The order of these labels must match the position cases in `onitemclicklistener`.
	 */
	public ArrayList<String> getList() {
		ArrayList<String> listpop = new ArrayList<String>();
		listpop.add("微信好友");
		listpop.add("朋友圈");

		return listpop;
	}
	/**
	 * Codes 1 and 2 show the share result. Code 3 builds and shows a progress dialog, and code 4
	 * dismisses it if it is showing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				MessageBox.promptDialog("分享成功！", YaoQinActivity.this);
				break;
			case 2:
				MessageBox.promptDialog("分享失败！", YaoQinActivity.this);
				break;
			case -1:
				MessageBox.promptDialog("账号绑定失败！", YaoQinActivity.this);
				break;
			case 3:
				progressdialog = new Dialog(YaoQinActivity.this,
						R.style.sc_FullScreenDialog);
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View progressView = inflater.inflate(
						R.layout.dialog_progress_track, null);
				// The dialog content is 80% of `MyApplication.screenW` wide and as tall as its
				// content.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						(int) (MyApplication.screenW * 0.8),
						LinearLayout.LayoutParams.WRAP_CONTENT);
				TextView tellTv = (TextView) progressView
						.findViewById(R.id.tv_promsg);
				// `PROGRESSMSG` comes from the base class and holds whatever text was last
				// assigned to it.
				tellTv.setText(PROGRESSMSG);
				progressdialog.setCanceledOnTouchOutside(false);
				progressdialog.setOnKeyListener(new Dialog.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
										 KeyEvent event) {
						// Back while the dialog is up cancels all pending uploads. Returning
						// false lets the dialog still handle the key.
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
			case 4:
				if (progressdialog != null && progressdialog.isShowing()) {
					progressdialog.dismiss();
				}
				break;
			}

		}
	};
	/**
	 * Copies the logo resource to pinhuo.jpg in the public pictures directory, then asks the media
	 * scanner to index it. An `IOException` is ignored, which leaves `TEST_IMAGE` set to a path
	 * whose file may not have been written.
	 */
	public void initImagePath(Context context) {
		try {
			File dir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			File file = new File(dir, "pinhuo.jpg");
			TEST_IMAGE = file.getAbsolutePath();
			if (!dir.exists()) {
				dir.mkdirs();
			}
			InputStream is = context.getResources().openRawResource(
					R.drawable.logo);
			FileOutputStream fos = new FileOutputStream(file);
			// The buffer is sized from `available()` and filled by a single `read`, and that whole
			// buffer is then written to the file.
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			fos.write(buffer);
			is.close();
			fos.close();
			MediaScannerConnection.scanFile(context, new String[] { file
					.toString() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
						}
					});
		} catch (IOException e) {
		}
	}
}
