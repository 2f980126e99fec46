/*
 * Shows bank names from a string array and returns the chosen bank's code and name to the caller
 * as the activity result. The back button finishes without setting a result.
 */
package com.calrefen.pinhuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 选择银行，选中后返回 bank_code 和 bank_name（表为 R.array.bank，与 BankUtil 同表）
 */
public class sc_SelectBankActivity extends BaseActivity {
	@ViewInject(R.id.backBtn)
	private ImageButton backBtn;
	@ViewInject(R.id.bankList)
	private ListView bankList;
	private String[] banks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_a_selectbank);
		ViewUtils.inject(this);
		backBtn.setOnClickListener(this);
		// 每项“代码 名称”
		banks = getResources().getStringArray(R.array.bank);
		ArrayList<String> names = new ArrayList<String>();
		for (String bank : banks) {
			// Keeps only the text after the first space. An entry with no space gives indexOf -1,
			// so the whole string is shown.
			names.add(bank.substring(bank.indexOf(' ') + 1));
		}
		bankList.setAdapter(new ArrayAdapter<String>(this, R.layout.sc_item_banklist, R.id.tv_name, names));
		bankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter list was built from banks in the same order, so position indexes
				// straight into the source entry.
				String bank = banks[position];
				Intent intent = new Intent();
				// "12 Name" gives code "12" and name "Name". An entry with no space would make
				// substring(0, -1) throw here.
				intent.putExtra("bank_code", bank.substring(0, bank.indexOf(' ')));
				intent.putExtra("bank_name", bank.substring(bank.indexOf(' ') + 1));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == backBtn) {
			finish();
		}
	}
}
