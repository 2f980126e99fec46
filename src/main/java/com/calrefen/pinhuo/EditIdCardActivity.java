/*
 * Edits a bank card saved for the current user. onCreate takes the card number from the intent,
 * and initData loads the matching CardInfo row from the local database to fill the form. The card
 * type and bank are kept as codes in the tags of tv_creditstate and tv_credit, with readable names
 * as their text; tapping either one opens a picker whose result replaces both text and tag. Saving
 * validates the form and sends the update from a worker thread. On an accepted reply it writes the
 * new values to the local database and posts to handler, whose dialog returns RESULT_OK.
 */
package com.calrefen.pinhuo;

import android.app.Activity;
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
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.bean.CardInfo;
import com.calrefen.pinhuo.request.UserServlet;
import com.calrefen.pinhuo.utils.BankUtil;
import com.calrefen.pinhuo.utils.MessageBox;
import com.calrefen.pinhuo.utils.NetworkCheck;
import com.calrefen.pinhuo.utils.StringUtil;
import com.calrefen.pinhuo.view.ClearEditText;

public class EditIdCardActivity extends BaseActivity {
	@ViewInject(R.id.backBtn)
	public ImageButton backBtn;
	@ViewInject(R.id.et_name)
	private ClearEditText et_name;
	@ViewInject(R.id.tv_credit)
	private TextView tv_credit;
	@ViewInject(R.id.tv_creditstate)
	private TextView tv_creditstate;
	@ViewInject(R.id.et_cardnumber)
	private EditText et_cardnumber;
	@ViewInject(R.id.et_bankaddress)
	private ClearEditText et_bankaddress;
	@ViewInject(R.id.btn_keep)
	public Button btn_keep;
	/**
	 * Last values chosen in the bank picker. Each is overwritten only when its extra is present,
	 * so earlier values can remain.
	 */
	private String bank_name, bank_code;
	/**
	 * Card number as it was when the screen opened. It is used to find the stored row and is sent
	 * alongside the edited number.
	 */
	private String oldCardNumber = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_editcredit);
		oldCardNumber = getIntent().getStringExtra("cardnumber");
		ViewUtils.inject(this);
		initView();
		initData();
	}

	private void initData() {
		try {
			// Finds the first row that matches both the logged-in user's id and the card number
			// passed in.
			CardInfo cardInfo = MapApplication.db
					.findFirst(CardInfo.class,
							WhereBuilder.b("userid", "=",
									MapApplication.userinfo.getUserid()).and(
									"cardnumber", "=", oldCardNumber));
			// Type "1" shows the first label and any other value shows the second. The raw type
			// goes into the tag, which validate and the update read.
			tv_creditstate.setText(cardInfo.getType().equals("1") ? "储蓄卡"
					: "信用卡");
			tv_creditstate.setTag(cardInfo.getType());
			tv_credit.setText(BankUtil.getName(this, cardInfo.getBankCode()));
			tv_credit.setTag(cardInfo.getBankCode());
			et_cardnumber.setText(cardInfo.getCardNumber());
			et_name.setText(cardInfo.getName());
			et_bankaddress.setText(cardInfo.getBankAddress());
		} catch (DbException e) {
			// A database error only prints the stack trace, leaving the form as the layout set it.
			e.printStackTrace();
		}

	}

	private void initView() {
		btn_keep.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		tv_credit.setOnClickListener(this);
		tv_creditstate.setOnClickListener(this);
		et_cardnumber.setFilters(new InputFilter[] {new InputFilter.LengthFilter(23)});//最长19位后边4个空格
		// The watcher limits the field to digits and spaces and regroups it with
		// StringUtil.format. The length filter counts the formatted text, spaces included.
		et_cardnumber.addTextChangedListener(new MyTextWatcher(et_cardnumber, "0123456789 "));
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == backBtn) {
			this.finish();
		} else if (v == btn_keep) {
			if (validate()) {
				new Thread(runnableUpdateUserCard).start();
			}
		} else if (v == tv_credit) {
			Intent i = new Intent();
			i.setClass(this, sc_SelectBankActivity.class);
			// Bank picker; its answer is handled under request code 2183.
			startActivityForResult(i, 2183);
		} else if (v == tv_creditstate) {
			Intent i = new Intent(this, SelectTypeActivity.class);
			i.putExtra("type", 5);
			i.putExtra("title", "选择银行");
			startActivityForResult(i, 2457);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 2183: bank selection, 2457: card type selection (answered with 2184)
		if (requestCode == 2183 && resultCode == RESULT_OK) {
			if (data != null) {
				if (data.getStringExtra("bank_name") != null) {
					bank_name = data.getStringExtra("bank_name");
				}
				if (data.getStringExtra("bank_code") != null) {
					bank_code = data.getStringExtra("bank_code");
				}
				// Text and tag change only when both values are non-empty, so an empty pick keeps
				// the current bank.
				if (!bank_name.equals("") && !bank_code.equals("")) {
					tv_credit.setText(bank_name);
					tv_credit.setTag(bank_code);
				}

			}
		} else if (requestCode == 2457
				&& resultCode == 2184) {
			String type_name = data.getStringExtra("name");
			String bank_type = data.getStringExtra("id");
			// The picker's name is shown, and its id becomes the tag that the update sends as the
			// card type.
			tv_creditstate.setText(type_name);
			tv_creditstate.setTag(bank_type);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean validate() {
		boolean result = false;
		if (tv_creditstate.getTag() == null||tv_creditstate.getTag().toString().equals("")) {
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			tv_creditstate.startAnimation(shake);
		} else if (tv_credit.getTag() == null||tv_credit.getTag().toString().equals("")) {
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			tv_credit.startAnimation(shake);
		} else if (et_bankaddress.getText().toString().trim().equals("")) {
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			et_bankaddress.startAnimation(shake);
		} else if (et_name.getText().toString().trim().equals("")) {
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			et_name.startAnimation(shake);
		} else if (et_cardnumber.getText().toString().trim().equals("")) {
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			et_cardnumber.startAnimation(shake);
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Runs on the worker thread started from onClick. The card number is sent and stored with
	 * spaces removed, so "6222 0210" becomes "62220210".
	 */
	private Runnable runnableUpdateUserCard = new Runnable() {
		@Override
		public void run() {
			String sysMsg = "";
			if (NetworkCheck.IsHaveInternet(EditIdCardActivity.this)) {
				PROGRESSMSG = "正在修改银行卡，请稍等...";
				// 4884: show progress, 4885: close progress, 4886: no network
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				sysMsg = UserServlet
						.actionUpdateUserCard(tv_credit.getTag().toString(),
								et_bankaddress.getText().toString(),
								et_cardnumber.getText().toString()
										.replace(" ", ""), tv_creditstate.getTag().toString(),
								et_name.getText().toString(),oldCardNumber);
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				// The local copy is rewritten only after checkResponse accepts the reply.
				if (checkResponse(sysMsg)) {
					CardInfo cardInfo = new CardInfo();
					cardInfo.setBankAddress(et_bankaddress.getText().toString());
					cardInfo.setBankCode(tv_credit.getTag().toString());
					cardInfo.setCardNumber(et_cardnumber.getText().toString().replace(" ", ""));
					cardInfo.setName(et_name.getText().toString());
					cardInfo.setType(tv_creditstate.getTag().toString());
					cardInfo.setUserid(MapApplication.userinfo.getUserid());
					try {
						MapApplication.db.saveOrUpdate(cardInfo);
					} catch (DbException e) {
						// A local save failure is only printed; the success dialog is still
						// posted.
						e.printStackTrace();
					}
					// The dialog is shown through handler rather than from this worker thread.
					handler.sendEmptyMessage(0);
				}
			} else {
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}
	};
	/**
	 * Created on the main thread along with the activity. A what of 0 shows the success dialog,
	 * whose button returns RESULT_OK and closes the screen.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
					MessageBox.promptDialog("恭喜你，修改成功！", EditIdCardActivity.this,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									EditIdCardActivity.this.setResult(Activity.RESULT_OK);
									EditIdCardActivity.this.finish();
								}
							});
			} 
			super.handleMessage(msg);
		}
	};

  /**
   * After every change, strips the card field down to the allowed characters, regroups it and puts
   * the cursor back.
   */
  class MyTextWatcher implements TextWatcher {
	    private EditText editText;
	    /**
	     * The only constructor always replaces this initial value.
	     */
	    private String digits = "abcdef";
	    private String tmp = "";

	    public MyTextWatcher(EditText editText, String digits) {
	        this.editText = editText;
	        this.digits = digits;
	    }

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        // Records the text before each change, including the change made by setText below, so
	        // afterTextChanged can tell whether anything changed.
	        tmp = s.toString();
	    }

	    @Override
	    public void afterTextChanged(Editable s) {
	        String str = s.toString();

	        // setText below re-enters this watcher. The nested call sees a change only if
	        // formatting altered the text, so the recursion stops once formatting leaves the text
	        // as it is.
	        if (!str.equals(tmp)) {
	            StringBuffer sb = new StringBuffer();
	            for (int i = 0; i < str.length(); i++) {
	                if (digits.indexOf(str.charAt(i)) >= 0) {
	                    sb.append(str.charAt(i));
	                }
	            }
	            // Reads et_cardnumber directly as well as editText; both are the same view here,
	            // since initView passes et_cardnumber.
	            int index = et_cardnumber.getSelectionStart();
	            tmp = sb.toString();

	            editText.setText(StringUtil.format("#### ", tmp.replace(" ", "")));
	            editText.invalidate();
	            
	            // Compares the cursor index from before the reformat with the digit count of the
	            // new text. With 5 digits and the cursor at 5, it moves to the very end, past any
	            // inserted spaces; a cursor inside the number keeps its old index.
	            if (index >= et_cardnumber.getText().toString().replace(" ", "").toCharArray().length) {
	                et_cardnumber.setSelection(et_cardnumber.getText().toString().toCharArray().length);
	            } else {
	                et_cardnumber.setSelection(index);
	            }
	            
	        }
	    }
	}
}
