/*
 * Runs a form for adding a bank card. The bank and the card type are each picked on a separate
 * screen, and each pick is stored as its TextView's tag. The user types the bank address, the
 * holder name and the card number, and MyTextWatcher keeps the number digits-only and spaced in
 * groups. On save, validate checks the fields in a fixed order and shakes the first empty one. If
 * all are filled, a background thread posts the card to UserServlet; on an accepted response it
 * stores a CardInfo locally and signals handler, which shows a success dialog and returns
 * RESULT_OK.
 */
package com.calrefen.pinhuo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.bean.CardInfo;
import com.calrefen.pinhuo.request.UserServlet;
import com.calrefen.pinhuo.utils.MessageBox;
import com.calrefen.pinhuo.utils.NetworkCheck;
import com.calrefen.pinhuo.utils.StringUtil;
import com.calrefen.pinhuo.view.ClearEditText;

public class AddCreditActivity extends BaseActivity {

	@ViewInject(R.id.backBtn)
	public ImageButton backBtn;

	@ViewInject(R.id.btn_keep)
	public Button btn_keep;
	@ViewInject(R.id.tv_credit)
	private TextView tv_credit;
	@ViewInject(R.id.tv_creditstate)
	private TextView tv_creditstate;

	@ViewInject(R.id.et_bankaddress)
	private ClearEditText et_bankaddress;

	@ViewInject(R.id.et_name)
	private ClearEditText et_name;

	@ViewInject(R.id.et_cardnumber)
	private EditText et_cardnumber;

	private String bank_code;
	private String bank_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.a_addcredit);

		ViewUtils.inject(this);

		initView();
	}

	private void initView() {
		btn_keep.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		tv_credit.setOnClickListener(this);
		tv_creditstate.setOnClickListener(this);
		// The length limit applies to the displayed text, including the spaces the watcher
		// inserts, so fewer than 23 digits fit.
		et_cardnumber.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				23) });// 业务逻辑不变，只是外面看着有个空格而已
		// Space is in the allowed set so that the separators added by formatting are not stripped
		// on the next pass.
		et_cardnumber.addTextChangedListener(new MyTextWatcher(et_cardnumber,
				"0123456789 "));
	}

	/**
	 * 限制输入为数字,并且每四个数字加一个空格
	 * 
	 */
	class MyTextWatcher implements TextWatcher {
		/**
		 * Holds the text seen just before the latest change; afterTextChanged compares against it
		 * to decide whether to reformat.
		 */
		private String tmp = "";
		/**
		 * Placeholder only, since the constructor always replaces it with the caller's allowed
		 * set.
		 */
		private String digits = "abcdef";
		private EditText editText = null;

		public MyTextWatcher(EditText editText, String digits) {
			this.editText = editText;
			this.digits = digits;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		/**
		 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence,
		 *      int, int, int)
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			tmp = s.toString();

		}

		/**
		 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
		 */
		@Override
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			// setText below re-enters this watcher, and beforeTextChanged records the text just
			// before that change; the nested pass stops as soon as the text it sees equals that
			// recorded text.
			if (!str.equals(tmp)) {
				StringBuffer sb = new StringBuffer();
				// Keeps only characters in the allowed set, so pasted letters or symbols are
				// dropped.
				for (int i = 0; i < str.length(); i++) {
					if (digits.indexOf(str.charAt(i)) >= 0) {
						sb.append(str.charAt(i));
					}
				}
				// The cursor is read before setText, because replacing the text moves it.
				int index = et_cardnumber.getSelectionStart();
				tmp = sb.toString();
				// Spaces are removed before formatting, so the groups are rebuilt from the digits
				// alone rather than stacking on old separators.
				editText.setText(StringUtil.format("#### ",
						tmp.replace(" ", "")));
				editText.invalidate();
				// The old index is compared with the digit count, which excludes spaces. For
				// example, after typing a fifth digit into "1234" the index is 5 and the count is
				// 5, so the cursor jumps to the end of the spaced text; an edit in the middle
				// keeps the old index.
				if (index >= et_cardnumber.getText().toString()
						.replace(" ", "").toCharArray().length)
					et_cardnumber.setSelection(et_cardnumber.getText()
							.toString().toCharArray().length);
				else
					et_cardnumber.setSelection(index);
			}

		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == backBtn) {
			finish();
		} else if (v == btn_keep) {
			if (validate()) {
				// The upload runs off the main thread; progress, failure and success are reported
				// back through handlers.
				new Thread(runnableAddUserCard).start();
			}
		} else if (v == tv_credit) {
			Intent i = new Intent();
			i.setClass(this, sc_SelectBankActivity.class);
			// Request code 2183 is matched in onActivityResult to read bank_name and bank_code.
			startActivityForResult(i, 2183);
		} else if (v == tv_creditstate) {
			Intent i = new Intent(this, SelectTypeActivity.class);
			i.putExtra("type", 5);
			i.putExtra("title", "选择银行");
			// Request code 2457 pairs with result code 2184 in onActivityResult, not with
			// RESULT_OK.
			startActivityForResult(i, 2457);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == 2183 && resultCode == RESULT_OK) {
			if (data != null) {
				// Only extras that are present overwrite the stored values, so an earlier pick
				// survives a partial result.
				if (data.getStringExtra("bank_name") != null)
					bank_name = data.getStringExtra("bank_name");
				if (data.getStringExtra("bank_code") != null)
					bank_code = data.getStringExtra("bank_code");
				// The name is shown, and the code goes into the tag, which validate and the upload
				// read.
				if (!bank_name.equals("") && !bank_code.equals("")) {
					tv_credit.setText(bank_name);
					tv_credit.setTag(bank_code);
				}
			}
		} else if (requestCode == 2457 && resultCode == 2184) {
			// The tag keeps the chosen type's id, which is what the upload sends; the name is for
			// display.
			String name = data.getStringExtra("name");
			String id = data.getStringExtra("id");
			tv_creditstate.setText(name);
			tv_creditstate.setTag(id);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private Runnable runnableAddUserCard = new Runnable() {
		public void run() {
			if (NetworkCheck.IsHaveInternet(AddCreditActivity.this)) {
				PROGRESSMSG = "正在添加银行卡，请稍等...";
				// Starts the progress indicator before the blocking request.
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);

				String response = UserServlet
						.actionAddUserCard(tv_credit.getTag().toString(),
								et_bankaddress.getText().toString(),
								et_cardnumber.getText().toString()
										.replace(" ", ""), tv_creditstate
										.getTag().toString(), et_name.getText()
										.toString());

				// Progress ends before the response is checked, so it closes on both success and
				// failure.
				handler_qingfeng
						.sendEmptyMessage(PROGRESSEND_HANDLER);

				if (checkResponse(response)) {

					CardInfo cardinfo = new CardInfo();
					cardinfo.setBankAddress(et_bankaddress.getText().toString());
					cardinfo.setBankCode(tv_credit.getTag().toString());
					cardinfo.setCardNumber(et_cardnumber.getText().toString()
							.replace(" ", ""));
					cardinfo.setName(et_name.getText().toString());

					cardinfo.setType(tv_creditstate.getTag().toString());
					cardinfo.setUserid(MapApplication.userinfo.getUserid());
					try {
						// A local save failure is only printed, and the success dialog is still
						// shown.
						MapApplication.db.saveOrUpdate(cardinfo);
					} catch (DbException e) {
						e.printStackTrace();
					}
					// Hands off to the main thread, because the dialog cannot be shown from this
					// worker thread.
					handler.sendEmptyMessage(0);

				}
			} else {
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}
	};

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				MessageBox.promptDialog("恭喜你，添加成功！", AddCreditActivity.this,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Dismissing the dialog returns RESULT_OK to the caller and closes
								// this screen.
								setResult(RESULT_OK);
								finish();
							}
						});
			}

			super.handleMessage(msg);
		}
	};

	@Override
	public boolean validate() {
		boolean valid = false;

		// Checks run in the order type, bank, address, name, card number; only the first missing
		// field shakes, and false is returned.
		if (tv_creditstate.getTag() == null
				|| tv_creditstate.getTag().toString().equals("")) {
			Animation shake = AnimationUtils.loadAnimation(
					AddCreditActivity.this, R.anim.shake);
			tv_creditstate.startAnimation(shake);
		} else if (tv_credit.getTag() == null
				|| tv_credit.getTag().toString().equals("")) {
			Animation shake = AnimationUtils.loadAnimation(
					AddCreditActivity.this, R.anim.shake);
			tv_credit.startAnimation(shake);
		} else if (et_bankaddress.getText().toString().trim().equals("")) {
			Animation shake = AnimationUtils.loadAnimation(
					AddCreditActivity.this, R.anim.shake);
			et_bankaddress.startAnimation(shake);
		} else if (et_name.getText().toString().trim().equals("")) {
			Animation shake = AnimationUtils.loadAnimation(
					AddCreditActivity.this, R.anim.shake);
			et_name.startAnimation(shake);
		} else if (et_cardnumber.getText().toString().trim().equals("")) {
			Animation shake = AnimationUtils.loadAnimation(
					AddCreditActivity.this, R.anim.shake);
			et_cardnumber.startAnimation(shake);
		} else {
			valid = true;
		}

		return valid;
	}
}
