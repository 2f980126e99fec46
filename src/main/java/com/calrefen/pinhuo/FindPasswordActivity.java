/*
 * Runs the first step of password recovery: the user enters a mobile number, requests an SMS code,
 * types the code and moves on to FindPassword2Activity once the server accepts it. Both server
 * calls run on new threads. They report progress and no-network states through handler_qingfeng,
 * and the resend countdown runs through runnableHandler. An SmsContent observer, given the code
 * field, watches the SMS content provider from onCreate until onDestroy. validate and the
 * code-request branch of onClick apply the same phone-number checks before any request starts.
 */
package com.calrefen.pinhuo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrefen.pinhuo.request.UserServlet;
import com.calrefen.pinhuo.utils.NetworkCheck;
import com.calrefen.pinhuo.utils.StringUtil;
import com.calrefen.pinhuo.view.ClearEditText;

public class FindPasswordActivity extends BaseActivity {
    ClearEditText userNameEt, codeEt;
    TextView company_text, codeTv;
    Button nextBtn;
    ScrollView scrollView;
    SmsContent content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_findpassword);
        initView();
        content = new SmsContent(this, new Handler(), codeEt);
        Uri uri = Uri.parse("content://sms/");
        getContentResolver().registerContentObserver(uri, true, content);

    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy pairs with the registration in onCreate, so the
        // observer does not outlive the activity.
        getContentResolver().unregisterContentObserver(content);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Tapping the code label sends a request only when the number is non-empty and passes
        // StringUtil.isCellphone. An empty field is shaken and focused, and a bad format shows a
        // toast; both failures scroll back to the top.
        if (v == codeTv) {
            if (userNameEt.getText().toString().equals("")) {
                scrollView.scrollTo(0, 0);
                Animation shake = AnimationUtils.loadAnimation(FindPasswordActivity.this, R.anim.shake);// 加载动画资源
                userNameEt.startAnimation(shake); // 给组件播放动画效果
                userNameEt.requestFocus();
                return;
            } else if (!StringUtil.isCellphone(userNameEt.getText().toString().trim())) {
                scrollView.scrollTo(0, 0);
                Toast.makeText(FindPasswordActivity.this, "手机号码格式错误！", 3000).show();
                return;

            } else
                new Thread(runnablegetValidateByMobileNumber).start();
        } else if (v == nextBtn) {
            if (validate())
                new Thread(runnableValidateCode).start();
        } else if (v.getId() == R.id.backBtn) {
            this.finish();
        }
    }

    /**
     * Runs on a worker thread started by the next button. The number is stored in
     * MapApplication.username before the request is sent. When checkResponse accepts the reply,
     * the next screen starts and this one finishes. The progress-end message is sent in both
     * outcomes.
     */
    private Runnable runnableValidateCode = new Runnable() {
        public void run() {
            if (NetworkCheck.IsHaveInternet(FindPasswordActivity.this)) {
                PROGRESSMSG = "正在验证验证码，请稍等...";
                handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);

                String userName = userNameEt.getText().toString().trim(); // 獲取用戶名
                String code = codeEt.getText().toString(); // 獲取驗證碼

                MapApplication.username = userName;
                String jsonString = UserServlet.actionValidateCode(
                        userName, code);
                if (checkResponse(jsonString)) {

                    Intent i = new Intent();
                    i.setClass(FindPasswordActivity.this,
                            FindPassword2Activity.class);
                    startActivity(i);
                    finish();
                    handler_qingfeng
                            .sendEmptyMessage(PROGRESSEND_HANDLER);
                } else {

                    handler_qingfeng
                            .sendEmptyMessage(PROGRESSEND_HANDLER);
                }
            } else {
                handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
            }
        }
    };

    /**
     * Requests an SMS code for the entered number on a worker thread. The progress-end message is
     * sent before the reply is checked. Only an accepted reply sends what=1 to runnableHandler to
     * start the countdown, and without network only NONETWORK_HANDLER is sent.
     */
    private Runnable runnablegetValidateByMobileNumber = new Runnable() {
        public void run() {
            if (NetworkCheck.IsHaveInternet(FindPasswordActivity.this)) {
                PROGRESSMSG = "正在获取验证码，请稍等...";
                handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
                String number = userNameEt.getText().toString().trim();

                String jsonString = UserServlet.actionGetCodeByPhone(number);
                handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
                if (checkResponse(jsonString)) {
                    Message m = new Message();
                    m.what = 1;
                    m.setData(new Bundle());
                    runnableHandler.sendMessage(m);
                }
            } else {
                handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
            }
        }
    };
    /**
     * Seconds left on the resend countdown. It starts at 60 and is set back to 60 when a countdown
     * ends.
     */
    private int index = 60;
    /**
     * Built on the main thread with the activity, so the countdown's text and enabled changes run
     * there even though what=1 comes from a worker thread.
     */
    private Handler runnableHandler = new Handler() {

        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                case 1:
                    // The posted runnable reschedules itself every 1000 ms. Because index is
                    // decremented before display, the first tick shows 59 s. After 60 ticks index
                    // is 0, the label turns back into a re-request prompt and is enabled again,
                    // and index returns to 60. The label stays disabled in between, so taps on it
                    // are not delivered while a countdown runs.
                    runnableHandler.post(new Runnable() {
                        public void run() {

                            codeTv.setText("验证码已发送("
                                    + --FindPasswordActivity.this.index + "s)");
                            codeTv.setEnabled(false);
                            // 达到倒计时的次数将其重置
                            if (FindPasswordActivity.this.index == 0) {
                                runnableHandler.removeCallbacks(this);
                                codeTv.setText("重新获取验证码");
                                codeTv.setEnabled(true);
                                FindPasswordActivity.this.index = 60;
                                return;
                            }
                            runnableHandler.postDelayed(this, 1000);
                        }
                    });
                    break;

                case 2:
                    Toast.makeText(FindPasswordActivity.this, "已成功成功！", 2000)
                            .show();
                    break;

                default:
                    break;

                }
            } catch (Exception e) {

            }
        }
    };

    public void initView() {

        userNameEt = (ClearEditText) findViewById(R.id.input_phone_et);
        codeEt = (ClearEditText) findViewById(R.id.input_code_et);
        codeTv = (TextView) findViewById(R.id.text_reget_code);
        nextBtn = (Button) findViewById(R.id.nextBtn);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        findViewById(R.id.backBtn).setOnClickListener(this);

        codeTv.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

    }

    /**
     * Checks in order for an empty number, a bad number format and an empty code, and stops at the
     * first failure, returning false. Only the two number checks scroll to the top. The emptiness
     * test uses the raw text but the format test trims it, so a number made only of spaces passes
     * the first test and fails the second.
     */
    @Override
    public boolean validate() {
        boolean valid = true;
        if (userNameEt.getText().toString().equals("")) {
            scrollView.scrollTo(0, 0);
            Animation shake = AnimationUtils.loadAnimation(
                    FindPasswordActivity.this, R.anim.shake);// 加载动画资源
            userNameEt.startAnimation(shake); // 给组件播放动画效果
            userNameEt.requestFocus();
            valid = false;
        } else if (!StringUtil.isCellphone(userNameEt.getText().toString()
                .trim())) {
            scrollView.scrollTo(0, 0);
            Toast.makeText(FindPasswordActivity.this, "手机号码格式错误！", 3000).show();
            valid = false;
        } else if (codeEt.getText().toString().equals("")) {
            Animation shake = AnimationUtils.loadAnimation(
                    FindPasswordActivity.this, R.anim.shake);// 加载动画资源
            codeEt.startAnimation(shake); // 给组件播放动画效果
            codeEt.requestFocus();
            valid = false;
        }

        return valid;
    }

}
