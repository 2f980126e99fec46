/*
 * Lets the user pick a region from R.array.zone, narrowed by typed text, and returns the pick to
 * the caller. Each text change calls show, which rebuilds the parallel ids and names lists and
 * sets a new adapter. The click listener reads both lists at the clicked position, so they must
 * stay the same length and order.
 */
package com.calrefen.pinhuo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 选择城市：地级区划（R.array.zone，每项“代码 名称”），输入文字筛选；
 * 选中后返回 RESULT_OK，带 "name"（名称）和 "id"（regionid）。
 */
public class CitySelectActivity extends BaseActivity {

	@ViewInject(R.id.cityEt)
	private EditText cityEt;
	@ViewInject(R.id.cityList)
	private ListView cityList;

	/**
	 * Parallel to names: index k of both lists comes from the same array entry, and only show
	 * fills them.
	 */
	private ArrayList<String> ids = new ArrayList<String>();
	private ArrayList<String> names = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_city_select);
		ViewUtils.inject(this);
		findViewById(R.id.backBtn).setOnClickListener(this);
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("name", names.get(position));
				data.putExtra("id", ids.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		cityEt.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every keystroke; trimming means leading or trailing spaces never change
				// the match.
				show(s.toString().trim());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		show("");
	}

	/** 列出名称含 key 的地级区划（代码不以 0000 结尾的） */
	private void show(String key) {
		ids.clear();
		names.clear();
		for (String item : getResources().getStringArray(R.array.zone)) {
			// Every entry needs a space between code and name, or indexOf gives -1 and
			// substring(0, -1) throws. For a sample entry "1234 Name", i is 4, the code is "1234"
			// and the name is "Name".
			int i = item.indexOf(' ');
			if (!item.substring(0, i).endsWith("0000") && item.substring(i + 1).contains(key)) {
				ids.add(item.substring(0, i));
				names.add(item.substring(i + 1));
			}
		}
		// A fresh adapter over names is set on each call instead of notifying the old one.
		cityList.setAdapter(new ArrayAdapter<String>(this, R.layout.item_citylist, R.id.cityItemText, names));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backBtn) {
			finish();
		}
	}
}
