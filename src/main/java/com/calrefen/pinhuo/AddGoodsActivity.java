/*
 * Runs a form for a cargo owner name and a ydh value, returned to the caller as extras. The name
 * field autocompletes from the cargo owners stored locally for the current user. The keep button
 * starts with no listener, and two text watchers enable it, in white, while either field has
 * non-blank text, and grey it out otherwise. When type is 2 the caller's name and ydh prefill the
 * fields. On keep, validate checks the name, and both values are returned with RESULT_OK.
 */
package com.calrefen.pinhuo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.bean.CargoOwnesInfo;
import com.calrefen.pinhuo.utils.StringUtil;
import com.calrefen.pinhuo.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;

public class AddGoodsActivity extends BaseActivity {
	@ViewInject(R.id.backBtn)
	public ImageButton backBtn;
	@ViewInject(R.id.btn_keep)
	public Button btn_keep;
	@ViewInject(R.id.et_name)
	private AutoCompleteTextView et_name;
	@ViewInject(R.id.et_ydh)
	private ClearEditText et_ydh;
	@ViewInject(R.id.iv_delete)
	private ImageView iv_delete;
	/**
	 * Set to 2 by the caller to prefill both fields from its extras.
	 */
	private int type = 0;
	/**
	 * Suggestions for the name field, filled by getList before the adapter is built.
	 */
	List<String> list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.a_addgoods);
		type = getIntent().getIntExtra("type", 0);
		ViewUtils.inject(this);

		initView();
	}

	private void initView() {
		// With no listener, tapping keep does nothing until a watcher sees non-blank input.
		btn_keep.setOnClickListener(null);
		backBtn.setOnClickListener(this);
		// Attached first, so that the prefilled text below enables keep as well.
		et_name.addTextChangedListener(myWatcher_name);
		et_ydh.addTextChangedListener(myWatcher_ydh);
		if (type == 2) {
			et_name.setText(getIntent().getStringExtra("name"));
			et_ydh.setText(getIntent().getStringExtra("ydh"));

		}
		iv_delete.setOnClickListener(this);
		getList();
		if (list != null) {
			et_name.setAdapter(new ArrayAdapter<String>(AddGoodsActivity.this,
					R.layout.item_goodssearch, list));
		}

	}

	/**
	 * Loads the owner names saved for the current user. A DbException is swallowed and leaves the
	 * list empty, null rows are skipped, and clear keeps repeated calls from duplicating entries.
	 */
	public void getList() {
		List<CargoOwnesInfo> cargoownesinfos = null;
		try {
			cargoownesinfos = MapApplication.db
					.findAll(CargoOwnesInfo.class, WhereBuilder.b("userid",
							"=", MapApplication.userinfo.getUserid()));
		} catch (DbException e) {
		}
		list.clear();
		if (cargoownesinfos != null) {
			for (CargoOwnesInfo cargoownesinfo : cargoownesinfos) {
				if (cargoownesinfo != null) {
					list.add(cargoownesinfo.getCargoOwner());
				}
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
				Intent data = new Intent();
				data.putExtra("name", et_name.getText().toString());
				data.putExtra("ydh", et_ydh.getText().toString());
				setResult(RESULT_OK, data);
				finish();
			}
		} else if (v == iv_delete) {
			// Clearing the text also fires myWatcher_name, which re-evaluates the keep button.
			et_name.setText("");
			iv_delete.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean validate() {
		boolean valid = false;
		if (!et_name.getText().toString().trim().equals("")
				&& !StringUtil.isChineseOrEnglish(et_name.getText().toString()
						.trim())) {

			Toast.makeText(AddGoodsActivity.this, "姓名必须是中文或英文", 2000).show();
		} else if (!et_name.getText().toString().trim().equals("")
				&& (et_name.getText().toString().length() < 2)) {
			Toast.makeText(AddGoodsActivity.this, "货主名称为2~20位", 2000).show();
		} else {
			valid = true;
		}
		return valid;
	}

	public TextWatcher myWatcher_name = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Keep stays enabled while either field has non-blank text, so blanking one field does
			// not disable it if the other is filled.
			if (et_name.getText().toString().trim().equals("")
					&& (et_ydh.getText().toString().trim().equals(""))) {
				btn_keep.setTextColor(Color.parseColor("#C5C5C5"));
				btn_keep.setOnClickListener(null);
			} else {
				btn_keep.setTextColor(Color.parseColor("#ffffff"));
				btn_keep.setOnClickListener(AddGoodsActivity.this);
			}

			// The delete icon follows the raw text, so a name of only spaces still shows it.
			if (et_name.getText().toString().equals("")) {
				iv_delete.setVisibility(View.INVISIBLE);
			} else {
				iv_delete.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	/**
	 * Same enable rule as myWatcher_name, but leaves the delete icon alone, since that only
	 * concerns the name field.
	 */
	public TextWatcher myWatcher_ydh = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (et_name.getText().toString().trim().equals("")
					&& (et_ydh.getText().toString().trim().equals(""))) {
				btn_keep.setTextColor(Color.parseColor("#C5C5C5"));
				btn_keep.setOnClickListener(null);
			} else {
				btn_keep.setTextColor(Color.parseColor("#ffffff"));
				btn_keep.setOnClickListener(AddGoodsActivity.this);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
}
