/*
 * Driver certification form. It collects name, plate number and ID card number in text fields, and
 * vehicle type, vehicle subtype and vehicle length picked from a bottom popup list. Tapping a
 * picker stores that view's id in the shared field id. getList then builds the options for that
 * id, and itemClickListener uses the same id to decide which field receives the chosen item. The
 * subtype picker opens only after a type is chosen, because its options come from the type text.
 * The next button runs validate and opens RzcgActivity only when every check passes.
 */
package com.calrefen.pinhuo;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.enumtype.tcph.CheChang;
import com.calrefen.pinhuo.enumtype.tcph.CheLiangLeiXing;
import com.calrefen.pinhuo.utils.StringUtil;
import com.calrefen.pinhuo.view.IosPopupWindow;

import java.util.ArrayList;

public class SjrzFragment extends BaseFragment {
	@ViewInject(R.id.et_xingming)
	private EditText et_xm;
	@ViewInject(R.id.et_chepaihao)
	private EditText et_cph;
	@ViewInject(R.id.et_shenfenzheng)
	private EditText et_sfz;

	@ViewInject(R.id.tv_cheliangleixing)
	private TextView tv_cllx;
	@ViewInject(R.id.tv_cheliangleixing1)
	private TextView tv_cllx1;
	@ViewInject(R.id.tv_chechang)
	private TextView tv_cc;
	@ViewInject(R.id.btn_xiayibu)
	private Button btn_xyb;

	@ViewInject(R.id.iv_shenfenzheng1)
	private ImageView iv_sfz1;
	@ViewInject(R.id.iv_shenfenzheng2)
	private ImageView iv_sfz2;
	@ViewInject(R.id.iv_jiashizheng)
	private ImageView iv_jsz;
	@ViewInject(R.id.iv_xingshizheng)
	private ImageView iv_xsz;

	@ViewInject(R.id.sv_main)
	private ScrollView sv_m;

	/**
	 * Replaced with a new instance on every picker tap; itemClickListener dismisses whichever
	 * instance is current.
	 */
	private IosPopupWindow popupWindow;
	private View v;
	/**
	 * Id of the view that opened the popup most recently. It must be set before getList() is
	 * called and is read again when an item is picked, so both calls agree on which list is shown.
	 */
	private int id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_sijirenzheng, null);
		// Fills the @ViewInject fields from v, so it must run before initView touches any of them.
		ViewUtils.inject(this, v);
		initView();
		return v;
	}

	/** 初始化界面 */
	private void initView() {
		tv_cllx.setOnClickListener(this);
		tv_cllx1.setOnClickListener(this);
		tv_cc.setOnClickListener(this);
		btn_xyb.setOnClickListener(this);
		// Filters run in array order. LengthFilter caps the field at 7 characters, AllCaps turns
		// typed letters to upper case, and only then does MyFilter check the character against its
		// set, which holds only upper-case letters. Example: after a Chinese first character,
		// typing 'a' reaches MyFilter as 'A' and is found in the set.
		et_cph.setFilters(new InputFilter[] { new InputFilter.LengthFilter(7), new InputFilter.AllCaps(), new MyFilter("京津沪渝蒙新藏宁桂港澳黑吉辽晋冀青鲁豫苏皖浙闽赣湘鄂粤琼甘陕黔滇川QWERTYUIOPASDFGHJKLZXCVBNM1234567890") });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_xiayibu:
			// On failure validate gives its own feedback, so nothing else happens here when it
			// returns false.
			if (validate() == true) {
				Intent in = new Intent(getActivity(), RzcgActivity.class);
				in.putExtra("laizi", 0);// 说明是来自司机
				startActivity(in);
			}
			break;
		case R.id.tv_cheliangleixing:
			// The source id is recorded before getList(), which switches on it.
			id = v.getId();
			popupWindow = new IosPopupWindow(getActivity(), itemClickListener, getList());
			popupWindow.showAtLocation(this.v.findViewById(R.id.parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.tv_chechang:
			id = v.getId();
			popupWindow = new IosPopupWindow(getActivity(), itemClickListener, getList());
			popupWindow.showAtLocation(this.v.findViewById(R.id.parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.tv_cheliangleixing1:
			// Subtype options are looked up from the vehicle-type text, so with no type chosen the
			// type row shakes instead of opening a list.
			if (!tv_cllx.getText().toString().trim().equals("")) {
				id = v.getId();
				popupWindow = new IosPopupWindow(getActivity(), itemClickListener, getList());
				popupWindow.showAtLocation(this.v.findViewById(R.id.parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			} else {
				Animation ani = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
				((View) tv_cllx.getParent()).startAnimation(ani);
			}
			break;
		default:
			break;
		}
	}

	/** 验证表单 */
	@Override
	public boolean validate() {
		// Checks run top to bottom and only the first failing one gives feedback: an empty field
		// shakes (for the pickers, their parent row), and a badly formed value shows a toast.
		// Every failure except the vehicle-length one also scrolls the form to the top.
		boolean valid = false;
		if (et_xm.getText().toString().trim().equals("")) {
			Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);// 抖动
			et_xm.startAnimation(shake);
			sv_m.fullScroll(ScrollView.FOCUS_UP);
		} else if (StringUtil.isChineseOrEnglish(et_xm.getText().toString().trim()) == false) {
			Toast.makeText(getActivity(), "只能使用字母或中文 !", 2000).show();
			sv_m.fullScroll(ScrollView.FOCUS_UP);
		} else if (et_xm.getText().toString().trim().length() < 2) {
			Toast.makeText(getActivity(), "名字最少两个字 !", 2000).show();
			sv_m.fullScroll(ScrollView.FOCUS_UP);
		} else if (et_cph.getText().toString().trim().equals("")) {
			Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
			et_cph.startAnimation(shake);
			sv_m.fullScroll(ScrollView.FOCUS_UP);
		} else if (StringUtil.isCarNumber(et_cph.getText().toString().trim()) == false) {
			Toast.makeText(getActivity(), "车牌号格式不正确！", 2000).show();
			sv_m.fullScroll(ScrollView.FOCUS_UP);
		} else if (et_sfz.getText().toString().trim().equals("")) {
			Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
			et_sfz.startAnimation(shake);
			sv_m.fullScroll(ScrollView.FOCUS_UP);
		} else if (StringUtil.isIdCard(et_sfz.getText().toString().trim()) == false) {
			Toast.makeText(getActivity(), "身份证格式不正确！", 2000).show();
			sv_m.fullScroll(ScrollView.FOCUS_UP);
		} else if (tv_cllx.getText().toString().trim().equals("")) {
			Animation ani = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
			((View) tv_cllx.getParent()).startAnimation(ani);
			sv_m.fullScroll(ScrollView.FOCUS_UP);
		} else if (tv_cllx1.getText().toString().trim().equals("")) {
			Animation ani = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
			((View) tv_cllx1.getParent()).startAnimation(ani);
			sv_m.fullScroll(ScrollView.FOCUS_UP);
		} else if (tv_cc.getText().toString().trim().equals("")) {
			Animation ani = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
			((View) tv_cc.getParent()).startAnimation(ani);
		} else {
			// Reached only when all ten checks above pass.
			valid = true;
		}
		return valid;
	}

	/**
	 * Shared by every popup. It routes the picked text by the id stored in onClick rather than by
	 * the list view, and dismisses the current popup after any pick.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (SjrzFragment.this.id) {
			case R.id.tv_cheliangleixing:
				// 换了车辆类型：已选的子类型不属于新类型，清掉重选
				if (!tv_cllx.getText().toString().equals(parent.getItemAtPosition(position).toString())) {
					tv_cllx1.setText("");
					tv_cllx1.setTag(null);
				}
				// The type field keeps only its text and gets no tag, while the length and subtype
				// fields also store, in their tag, the enum value looked up from the chosen name.
				tv_cllx.setText(parent.getItemAtPosition(position).toString());
				break;
			case R.id.tv_chechang:
				tv_cc.setText(parent.getItemAtPosition(position).toString());
				tv_cc.setTag(CheChang.getValue(tv_cc.getText().toString()));
				break;
			case R.id.tv_cheliangleixing1:
				tv_cllx1.setText(parent.getItemAtPosition(position).toString());
				tv_cllx1.setTag(CheLiangLeiXing.getValue(tv_cllx1.getText().toString()));
				break;
			}
			popupWindow.dismiss();
		}
	};

	/**
	 * Builds the popup items for the current id: a fixed three-entry type list, the subtype names
	 * that belong to the chosen type text, or the names of every CheChang constant. Any other id
	 * yields an empty list.
	 */
	private ArrayList<String> getList() {
		ArrayList<String> list = new ArrayList<String>();
		switch (id) {
		case R.id.tv_cheliangleixing:
			list.add("普货车");
			list.add("冷藏车");
			list.add("危化车");
			break;
		case R.id.tv_cheliangleixing1:
			for (CheLiangLeiXing i : CheLiangLeiXing.getCheLiangLeiXing(tv_cllx.getText().toString())) {
				list.add(i.getName());
			}
			break;
		case R.id.tv_chechang:
			for (CheChang i : CheChang.values()) {
				list.add(i.getName());
			}
			break;
		default:
			break;
		}
		return list;

	}

	/**
	 * Checks each insertion against a fixed set of characters and a position rule: the text must
	 * start with a Chinese character, and its second character must pass StringUtil.isWord.
	 * Returning dest.subSequence(dstart, dend), the part being replaced, leaves the field
	 * unchanged, which is how a character is rejected; returning source accepts it. An empty
	 * source, such as a deletion, passes through untouched.
	 */
	public class MyFilter implements InputFilter {

		String ch = null;
		String str = null;

		public MyFilter(String str) {
			this.str = str;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

			if (!source.toString().equals("")) {
				// contains treats source as a substring, so a single typed character is matched
				// against the allowed set.
				if (str.contains(source)) {
					// The position checks use the whole length of dest, not dstart, so they judge
					// the text already present. Example: in an empty field a letter fails this
					// test and falls to the else branch, which shows a toast and rejects it.
					if ((dest != null && dest.length() > 0) || StringUtil.isChinese(source.toString()) == true) {
						if ((dest != null && dest.length() > 0) && StringUtil.isChinese(dest.subSequence(0, 1).toString()) != true && StringUtil.isChinese(source.toString()) == false) {
							Toast.makeText(getActivity(), "第一个字符必须是中文哦", Toast.LENGTH_SHORT).show();
							source = dest.subSequence(dstart, dend);
						} else if ((dest != null && dest.length() == 1) && StringUtil.isWord(source.toString()) != true) {
							Toast.makeText(getActivity(), "第二个字符必须是字母哦", Toast.LENGTH_SHORT).show();
							source = dest.subSequence(dstart, dend);
						} else if ((dest != null && dest.length() >= 2) && StringUtil.isWord(dest.subSequence(1, 2).toString()) == false && StringUtil.isWord(source.toString()) == false) {
							if ((dest != null && dest.length() > 0) && StringUtil.isChinese(dest.subSequence(0, 1).toString()) != true && StringUtil.isChinese(source.toString()) == false) {
								Toast.makeText(getActivity(), "第二个字符必须是字母哦", Toast.LENGTH_SHORT).show();
							} else if (dest != null && dest.length() > 0 && StringUtil.isChinese(dest.subSequence(0, 1).toString()) == true) {
								Toast.makeText(getActivity(), "第二个字符必须是字母哦", Toast.LENGTH_SHORT).show();
							} else {
								source = source.toString();
								return source;
							}
							source = dest.subSequence(dstart, dend);
						} else {
							// Every other case accepts the character as a plain String, dropping
							// any spans it carried.
							source = source.toString();
						}
					} else {
						Toast.makeText(getActivity(), "第一个字符必须是中文哦", Toast.LENGTH_SHORT).show();
						source = dest.subSequence(dstart, dend);
					}
				} else {
					Toast.makeText(getActivity(), "输入的字符不符合要求喔~", Toast.LENGTH_SHORT).show();
					source = dest.subSequence(dstart, dend);
				}
			}
			return source;
		}

	}
}
