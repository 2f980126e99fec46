/*
 * Asks the user to choose between two role images, sends the chosen role to SameCityServlet on a
 * background thread, and on success records it in the shared user info, opens YhsyActivity and
 * closes this screen.
 */
package com.calrefen.pinhuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.request.SameCityServlet;
import com.calrefen.pinhuo.utils.NetworkCheck;

public class CyrszActivity extends BaseActivity {

	@ViewInject(R.id.backBtn)
	private ImageButton ib_back;
	@ViewInject(R.id.iv_siji)
	private ImageView iv_sj;
	@ViewInject(R.id.iv_qiye)
	private ImageView iv_qy;

	int role = 0;//1是司机，2是企业

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_chengyunrenshezhi);

		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		ib_back.setOnClickListener(this);
		iv_sj.setOnClickListener(this);
		iv_qy.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.iv_siji:
			// The field is set before the thread starts; the runnable copies it once.
			role = 1;
			new Thread(runnableSetRole).start();
			break;
		case R.id.iv_qiye:
			role = 2;
			new Thread(runnableSetRole).start();
			break;
		default:
			break;
		}
	}

	public Runnable runnableSetRole = new Runnable() {
		@Override
		public void run() {
			if (NetworkCheck.IsHaveInternet(CyrszActivity.this)) {
				PROGRESSMSG = "正在设置信息，请稍等...";
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);

				// Read once, so the request, the extra and the local record agree even if another
				// tap changes the field while this thread runs.
				int role = CyrszActivity.this.role;
				String response = SameCityServlet.actionSetRole(role+"");
				
				if (checkResponse(response)) {
					Intent intent = new Intent(CyrszActivity.this, YhsyActivity.class);
					// Role 1 sends 0 as "laizi"; any other role sends 1.
					intent.putExtra("laizi", (role==1)?0:1);
					startActivity(intent);
					// The local user role changes only after checkResponse accepts the server's
					// reply.
					MapApplication.userinfo.setUserRole(role+"");
					finish();
				}

				// Paired with PROGRESSSTART_HANDLER above and sent whether or not the response passed.
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
			}else{
				// With no network, no progress dialog is started, and only the no-network message
				// is sent.
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}
	};
}
