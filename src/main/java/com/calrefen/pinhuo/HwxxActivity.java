/*
 * Collects the cargo details for an order: name, type, packing, hazard grade, weights, volumes,
 * vehicle type, temperature range and other requirements. It reads and writes them through the
 * shared ThxxActivity.addCargoInfo holder. onCreate fills the widgets from that holder, and
 * onPause writes them back, so input survives leaving and returning. Choice fields open an
 * IosPopupWindow, and itemClickListener stores the chosen name as the text and the enum value as
 * the tag. Choosing the cargo type shows or hides the two optional rows and presets the vehicle
 * type. The next button opens ZffsActivity only after feiKongPanDuan passes.
 */
package com.calrefen.pinhuo;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.bean.tcph.TcphCargoInfo;
import com.calrefen.pinhuo.enumtype.tcph.BaoZhuang;
import com.calrefen.pinhuo.enumtype.tcph.CheLiangLeiXing;
import com.calrefen.pinhuo.enumtype.tcph.HuoWuLeiXing;
import com.calrefen.pinhuo.enumtype.tcph.WeiHuaDengJi;
import com.calrefen.pinhuo.utils.CommonUtils;
import com.calrefen.pinhuo.view.IosPopupWindow;

import java.util.ArrayList;

/**
 * 货物信息填写界面
 *
 */
public class HwxxActivity extends BaseActivity {

	/*************************** 控件 ***********************************/
	@ViewInject(R.id.et_huowumingcheng)
	private EditText et_hwmc;					//货物名称
	@ViewInject(R.id.tv_huowuleixing)
	private TextView tv_hwlx;					//货物类型
	@ViewInject(R.id.tv_baozhuang)
	private TextView tv_bz;						//包装
	@ViewInject(R.id.tv_weihuapingdengji)
	private TextView tv_whdj;					//危化品等级
	@ViewInject(R.id.et_zongzhongliang)
	private EditText et_zzl;					//总重量
	@ViewInject(R.id.et_zongtiji)
	private EditText et_ztj;					//总体积
	@ViewInject(R.id.et_zuidazhongliang)
	private EditText et_zdzl;					//最大单件重量
	@ViewInject(R.id.et_zuidatiji)
	private EditText et_zdtj;					//最大单件体积
	@ViewInject(R.id.et_qitayaoqiu)
	private EditText et_qtyq;					//其他要求
	@ViewInject(R.id.et_wendi1)
	private EditText et_wd1;					//恒温范围 下限
	@ViewInject(R.id.et_wendi2)
	private EditText et_wd2;				    //恒温范围 上限
	@ViewInject(R.id.tv_cheliangleixing)
	private TextView tv_cllx;					//车辆
	@ViewInject(R.id.btn_xiayibu)
	private Button btn_xyb;						//下一步
	@ViewInject(R.id.linear_keyingcang)
	private LinearLayout ll_kyc;				//可营运
	@ViewInject(R.id.linear_keyingcang1)
	private LinearLayout ll_kyc1;				//可营运1
	/**
	 * Rebuilt on every choice click; itemClickListener dismisses whichever instance was shown
	 * last.
	 */
	private IosPopupWindow popupWindow;
	/**
	 * Id of the last clicked view, which tells itemClickListener.setText which field the chosen
	 * item belongs to.
	 */
	private int id;
	/********************** 控件 end *********************************/
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_huowuxinxi);
		ViewUtils.inject(this);
		
		// Listeners and input filters are set before the saved values are restored, so restored
		// numbers also pass through the same filters.
		initView();
		
		// The shared holder may have no cargo info yet, for example on the first visit; then every
		// widget keeps its layout default.
		TcphCargoInfo tci = ThxxActivity.addCargoInfo.getCargoInfo();
		if ( tci != null ) {
			if ( tci.getCargoName() != null ) {
				et_hwmc.setText(tci.getCargoName());			//货物名称
			}
			// The cargo type is kept as a numeric string in the tag, and the text is looked up
			// from it, so a non-numeric stored value would throw in parseInt here.
			if ( tci.getCargoType() != null && !tci.getCargoType().equals("") ) {
				tv_hwlx.setTag(tci.getCargoType());
				tv_hwlx.setText(HuoWuLeiXing.getName(Integer.parseInt(tci.getCargoType())));	//货物类型
				// Restoring the type repeats the visibility and default-vehicle rules of
				// itemClickListener, so the rows look the same as when the type was picked by
				// hand.
				if ( tci.getCargoType().equals(HuoWuLeiXing.huowu3.getValue() + "") ) {
					ll_kyc.setVisibility(View.VISIBLE);
					tv_cllx.setText(CheLiangLeiXing.cheliang11.getName());
					tv_cllx.setTag(CheLiangLeiXing.cheliang11.getValue() + "");
				} else {
					ll_kyc.setVisibility(View.GONE);
				}	
				if ( tci.getCargoType().equals(HuoWuLeiXing.huowu2.getValue() + "") ) {
					ll_kyc1.setVisibility(View.VISIBLE);
					tv_cllx.setText(CheLiangLeiXing.cheliang7.getName());
					tv_cllx.setTag(CheLiangLeiXing.cheliang7.getValue() + "");
				} else {
					ll_kyc1.setVisibility(View.GONE);
				}
				if ( tci.getCargoType().equals(HuoWuLeiXing.huowu1.getValue() + "") ) {
					tv_cllx.setText(CheLiangLeiXing.cheliang1.getName());
					tv_cllx.setTag(CheLiangLeiXing.cheliang1.getValue() + "");
				}
			}
			if ( tci.getCargoPack() != null && !tci.getCargoPack().equals("")) {
				tv_bz.setTag(tci.getCargoPack());											//包装
				tv_bz.setText(BaoZhuang.getName(Integer.parseInt(tci.getCargoPack())));
			}
			if ( tci.getChemicalType() != null && !tci.getChemicalType().equals("")) {
				tv_whdj.setTag(tci.getChemicalType());										//危化品等级
				tv_whdj.setText(WeiHuaDengJi.getName(tci.getChemicalType()));
			}
			// Runs after the cargo-type block, so a stored vehicle type overrides the default
			// vehicle that block just set.
			if ( tci.getCarType() != null  && !tci.getCarType().equals("")) {
				tv_cllx.setTag(tci.getCarType());											//车辆类型
				tv_cllx.setText(CheLiangLeiXing.getName(Integer.parseInt(tci.getCarType())));
			}
			if ( tci.getOtherClaim() != null ) {
				et_qtyq.setText(tci.getOtherClaim());										//其他要求
			}
			// 重量、体积、恒温范围也要放回，否则 onPause 会用空栏覆盖已存的值
			if ( tci.getTotalWeight() != null ) {
				et_zzl.setText(tci.getTotalWeight());										//总重量
			}
			if ( tci.getTotalVolume() != null ) {
				et_ztj.setText(tci.getTotalVolume());										//总体积
			}
			if ( tci.getSingleMaxWeight() != null ) {
				et_zdzl.setText(tci.getSingleMaxWeight());									//最大单件重量
			}
			if ( tci.getSingleMaxVolume() != null ) {
				et_zdtj.setText(tci.getSingleMaxVolume());									//最大单件体积
			}
			if ( tci.getThermostatRangeMin() != null ) {
				et_wd1.setText(tci.getThermostatRangeMin());								//恒温范围
			}
			if ( tci.getThermostatRangeMax() != null ) {
				et_wd2.setText(tci.getThermostatRangeMax());
			}
		}
	}
	
	
	@Override
	protected void onPause() {
		// Writes every field back to the shared holder whenever this screen leaves the foreground,
		// including when the next screen opens, so ZffsActivity sees the latest input.
		TcphCargoInfo tci = ThxxActivity.addCargoInfo.getCargoInfo();
		if ( tci == null ) {
			tci = new TcphCargoInfo();
		}
		// Choice fields are written only when their tag is non-empty, but text fields are always
		// written, so a cleared text box stores an empty string over the old value.
		tci.setCargoName(et_hwmc.getText().toString());
		if (tv_hwlx.getTag() != null && !tv_hwlx.getTag().toString().equals("")) {
			tci.setCargoType(tv_hwlx.getTag().toString());			//货物类型
		}
		if ( tv_bz.getTag() != null && ( !tv_bz.getTag().toString().equals("")) ) {
			tci.setCargoPack(tv_bz.getTag().toString());			//包装
		}
		if ( tv_whdj.getTag() != null && !tv_whdj.getTag().toString().equals("") ) {
			tci.setChemicalType(tv_whdj.getTag().toString());		//危化品等级
		}
		if ( tv_cllx.getTag() != null && !tv_cllx.getTag().toString().equals("") ) {
			tci.setCarType(tv_cllx.getTag().toString());			//车辆类型
		}
		tci.setTotalWeight(et_zzl.getText().toString());			//总重量
		tci.setTotalVolume(et_ztj.getText().toString());			//总体积
		tci.setSingleMaxWeight(et_zdzl.getText().toString());		//最大单项重量
		tci.setSingleMaxVolume(et_zdtj.getText().toString());		//最大单项体积
		tci.setOtherClaim(et_qtyq.getText().toString());			//其他要求
		tci.setThermostatRangeMin(et_wd1.getText().toString());		//恒温范围
		tci.setThermostatRangeMax(et_wd2.getText().toString());
		// The object is set back even when it was only updated in place, which covers the case
		// where it was newly created above.
		ThxxActivity.addCargoInfo.setCargoInfo(tci);
		super.onPause();
	}
	
	/**
	 * All clicks, including the back button, go to this activity's onClick.
	 */
	private void initView() {
		tv_hwlx.setOnClickListener(this);
		tv_bz.setOnClickListener(this);
		tv_cllx.setOnClickListener(this);
		tv_whdj.setOnClickListener(this);
		btn_xyb.setOnClickListener(this);
		
		// One filter array is shared by all six numeric boxes: at most 20 characters, and only
		// digits, '.' and '-'.
		InputFilter[] filter = {new InputFilter.LengthFilter(20),new MyFilter("0123456789.-")};
		et_zzl.setFilters(filter);
		et_ztj.setFilters(filter);
		et_zdzl.setFilters(filter);
		et_zdtj.setFilters(filter);
		et_wd1.setFilters(filter);
		et_wd2.setFilters(filter);
		
		// The phone input class brings up a keypad that has digits and the '.' and '-' symbols;
		// MyFilter still checks each inserted character.
		et_zzl.setInputType(InputType.TYPE_CLASS_PHONE);
		et_ztj.setInputType(InputType.TYPE_CLASS_PHONE);
		et_zdzl.setInputType(InputType.TYPE_CLASS_PHONE);
		et_zdtj.setInputType(InputType.TYPE_CLASS_PHONE);
		et_wd1.setInputType(InputType.TYPE_CLASS_PHONE);
		et_wd2.setInputType(InputType.TYPE_CLASS_PHONE);
		
		findViewById(R.id.backBtn).setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View view) {
		// Must be stored before any popup opens, because the item callback reads it to route the
		// chosen value.
		id = view.getId();
		switch (view.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.btn_xiayibu:
			if ( feiKongPanDuan() ) {
				Intent it = new Intent(this, ZffsActivity.class);
				startActivity(it);
			}
			break;
		case R.id.tv_huowuleixing:
			CommonUtils.hideSoftKeyboard(this);
			popupWindow = new IosPopupWindow(this, itemClickListener, getList(view.getId()));
			popupWindow.showAtLocation(findViewById(R.id.parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.tv_baozhuang:
			CommonUtils.hideSoftKeyboard(this);
			popupWindow = new IosPopupWindow(this, itemClickListener, getList(view.getId()));
			popupWindow.showAtLocation(findViewById(R.id.parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.tv_weihuapingdengji:
			CommonUtils.hideSoftKeyboard(this);
			popupWindow = new IosPopupWindow(this, itemClickListener, getList(view.getId()));
			popupWindow.showAtLocation(findViewById(R.id.parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.tv_cheliangleixing:
			// The vehicle list depends on the cargo type, so with no type chosen the cargo-type
			// row shakes and no popup opens.
			if ( tv_hwlx.getText().toString().trim().equals("")) {
				kaiShiYaoHuang((View)tv_hwlx.getParent());
			} else {
				CommonUtils.hideSoftKeyboard(this);
				popupWindow = new IosPopupWindow(this, itemClickListener, getList(view.getId()));
				popupWindow.showAtLocation(findViewById(R.id.parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 点击 下一步   控件的非空验证
	 * */
	private boolean feiKongPanDuan() {
		// Checks run in screen order and stop at the first failure, which shakes that widget or
		// shows a toast. Fields that are hidden, or whose parent row is hidden, pass biJiao as not
		// empty.
		if (biJiao(et_hwmc)) {
			kaiShiYaoHuang(et_hwmc);									//货物名称
			return false;
		} else if (biJiao((tv_hwlx))) {
			kaiShiYaoHuang((View) tv_hwlx.getParent());						//货物类型
			return false;
		} else if (biJiao(tv_bz)) {
			kaiShiYaoHuang((View) tv_bz.getParent());						//包装
			return false;
		} else if (biJiao(tv_whdj)&& tv_hwlx.getTag() != null&& tv_hwlx.getTag().toString().equals(HuoWuLeiXing.huowu2.getValue() + "")) {
			kaiShiYaoHuang((View) tv_whdj.getParent());						//危化品等级
			return false;
		} else if (biJiao(et_zzl) || !shuZi(et_zzl)) {
			kaiShiYaoHuang(et_zzl);											//总重量
			return false;
		} else if (biJiao(et_ztj) || !shuZi(et_ztj)) {
			kaiShiYaoHuang(et_ztj);											//总体积
			return false;
		} else if (biJiao(et_zdzl) || !shuZi(et_zdzl)) {
			kaiShiYaoHuang(et_zdzl);										//最大单件重量
			return false;
		} else if ( Double.parseDouble(et_zdzl.getText().toString()) > Double.parseDouble(et_zzl.getText().toString()) ) {	//最大重量  >  总重量
			Toast.makeText(HwxxActivity.this, "单件最大重量不能大于总重量", 2000).show();
			return false;
		}  else if (biJiao(et_zdtj) || !shuZi(et_zdtj)) {
			kaiShiYaoHuang(et_zdtj);										//最大体积
			return false;
		} else if ( Double.parseDouble(et_zdtj.getText().toString()) > Double.parseDouble(et_ztj.getText().toString()) ) {		//最大体积  >  总体积
			Toast.makeText(HwxxActivity.this, "单件最大体积不能大于总体积", 2000).show();
			return false;
		} else if (biJiao(tv_cllx)) {
			kaiShiYaoHuang((View) tv_cllx.getParent());						//车辆类型
			return false;
		} else if (biJiao(et_wd1)&& tv_hwlx.getTag() != null&& tv_hwlx.getTag().toString().equals(HuoWuLeiXing.huowu3.getValue() + "")) {
			kaiShiYaoHuang(et_wd1);											//恒温范围
			return false;
		} else if (biJiao(et_wd2)&& tv_hwlx.getTag() != null&& tv_hwlx.getTag().toString().equals(HuoWuLeiXing.huowu3.getValue() + "")) {
			kaiShiYaoHuang(et_wd2);											//恒温范围
			return false;
		}
		return true;
	}
	
	
	/**
	 * Accepts typed or set text only when every inserted character is one of the allowed
	 * characters; for example, "5" or "12.5" is accepted, while "1x" is rejected with a toast.
	 */
	public class MyFilter implements InputFilter {

		String ch = null;
		String str = null;
		public MyFilter( String str) {
			this.str = str;
		}
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// An empty source means a deletion, which is passed through unchanged.
			if (!source.toString().equals("")) {
				// Only the inserted range start..end is tested against a character class built
				// from str. For example, with "0123456789.-", "-3.5" matches but "3a" does not.
				if (source.subSequence(start, end).toString().matches("[" + str + "]+")) {
					// The new input replaces the selected text, as typed.
					source = source.subSequence(start, end).toString();
				} else {
					Toast.makeText(HwxxActivity.this, "输入的字符不符合要求喔~", Toast.LENGTH_SHORT).show();
					// Returning the text being replaced leaves the box unchanged, so the rejected
					// insertion is dropped and a selected range is kept.
					source = dest.subSequence( dstart, dend);
				}
			}
			return source;
		}

	}
    
	/** 给控件添加震动动画*/
	private void kaiShiYaoHuang(View v) {
		// Plays the shake animation from the project resources on the given view; callers pass
		// either the field or its parent row.
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.shake);
		v.startAnimation(anim);
	}
	
	/** 能否读成数字（只有 '.'、'-' 或两个分隔符时不能） */
	private boolean shuZi(EditText et) {
		// The filters allow strings such as "-", "." or "1.2.3" that Double.parseDouble rejects;
		// these make shuZi false and fail validation.
		try {
			Double.parseDouble(et.getText().toString());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	/** 比较 */
	private boolean biJiao(TextView tv) {
		// True means visible and empty. A hidden field, or one in a hidden parent row, always
		// returns false, so it is skipped by validation.
		if ( tv.getVisibility() == View.GONE || ((View)tv.getParent()).getVisibility() == View.GONE ) {
			return false;
		}
		if ( tv instanceof EditText ){
			if ( ((EditText)tv).getText().toString().equals("") ) {
				return true;
			}
		} else {
			if (tv.getText().toString().equals("")) {
				return true;
			}
		}
		return false;
	}

	/**-----------------------------   条目添加 start-----------------------------------*/
	private ArrayList<String> getList(int id) {
		// Items are added in the enum's values() order, and itemClickListener relies on this when
		// it turns a clicked position back into an enum constant.
		ArrayList<String> list = new ArrayList<String>();
		switch (id) {
		case R.id.tv_huowuleixing:
			for (HuoWuLeiXing status : HuoWuLeiXing.values()) {
				list.add(status.getName());
			}
			break;
		case R.id.tv_baozhuang:
			for (BaoZhuang status : BaoZhuang.values()) {
				list.add(status.getName());
			}
			break;
		case R.id.tv_weihuapingdengji:
			for (WeiHuaDengJi status : WeiHuaDengJi.values()) {
				list.add(status.getName());
			}
			break;
		case R.id.tv_cheliangleixing:
			// Vehicle entries are filtered by a character in their names, chosen by the cargo type
			// shown. A type matching none of the three gives an empty list.
			if (tv_hwlx.getText().equals(HuoWuLeiXing.huowu2.getName())) {
				for (CheLiangLeiXing status : CheLiangLeiXing.values()) {
					if (status.getName().contains("危")) {
						list.add(status.getName());
					}
				}
			} else if ( tv_hwlx.getText().equals(HuoWuLeiXing.huowu3.getName()) ) {
				for ( CheLiangLeiXing status : CheLiangLeiXing.values() ) {
					if ( status.getName().contains("冷") ) {
						list.add(status.getName());
					}
				}
			} else if ( tv_hwlx.getText().equals(HuoWuLeiXing.huowu1.getName()) ) {
				for ( CheLiangLeiXing status : CheLiangLeiXing.values() ) {
					if ( status.getName().contains("普") ) {
						list.add(status.getName());
					}
				}
			}
			break;
		default:
			break;
		}
		return list;
	}

	/**
	 * Single listener for every popup; the clicked position is an index into the list that getList
	 * built for the field in id.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Dismissed before the text is set, since every click both picks a value and closes
			// the popup.
			popupWindow.dismiss();
			setText(parent.getItemAtPosition(position).toString(), position);
		}

		private void setText(String str, int position) {
			// Uses the outer field id, because the listener's own id parameter hides it.
			switch (HwxxActivity.this.id) {
			case R.id.tv_huowuleixing:
				tv_hwlx.setText(str);
				// The cargo type tag is derived from the chosen name, and the other fields' tags
				// come from the enum at the clicked position.
				tv_hwlx.setTag(HuoWuLeiXing.getValue(str) + "");		//货物类型
				if (str.equals(HuoWuLeiXing.huowu3.getName())) {
					ll_kyc.setVisibility(View.VISIBLE);					//冷藏 显示
					tv_cllx.setText(CheLiangLeiXing.cheliang11.getName());
					tv_cllx.setTag(CheLiangLeiXing.cheliang11.getValue() + "");
				} else {
					ll_kyc.setVisibility(View.GONE);
				}
				if (str.equals(HuoWuLeiXing.huowu2.getName())) {
					ll_kyc1.setVisibility(View.VISIBLE);				//危险品 显示
					tv_cllx.setText(CheLiangLeiXing.cheliang7.getName());
					tv_cllx.setTag(CheLiangLeiXing.cheliang7.getValue() + "");
				} else {
					ll_kyc1.setVisibility(View.GONE);
				}
				if (str.equals(HuoWuLeiXing.huowu1.getName())){			//普货
					tv_cllx.setText(CheLiangLeiXing.cheliang1.getName());
					tv_cllx.setTag(CheLiangLeiXing.cheliang1.getValue() + "");
				}
				break;
			case R.id.tv_baozhuang:
				// The position indexes values() directly, which matches because getList added
				// every BaoZhuang constant in that order.
				tv_bz.setText(BaoZhuang.values()[position].getName());
				tv_bz.setTag(BaoZhuang.values()[position].getValue());
				break;
			case R.id.tv_weihuapingdengji:
				tv_whdj.setText(WeiHuaDengJi.values()[position].getName());
				tv_whdj.setTag(WeiHuaDengJi.values()[position].getValue());
				break;
			case R.id.tv_cheliangleixing:
				// For the filtered vehicle lists, the position is read from getCheLiangLeiXing
				// with the same character that getList used, so the index lines up with the list
				// that was shown.
				if ( tv_hwlx.getText().equals( HuoWuLeiXing.huowu2.getName() ) ) {	//危险品
					tv_cllx.setText(CheLiangLeiXing.getCheLiangLeiXing("危").get(position).getName());
					tv_cllx.setTag(CheLiangLeiXing.getCheLiangLeiXing("危").get(position).getValue());
				} else if ( tv_hwlx.getText().equals( HuoWuLeiXing.huowu3.getName()) ) {	//冷藏
					tv_cllx.setText(CheLiangLeiXing.getCheLiangLeiXing("冷").get(position).getName());
					tv_cllx.setTag(CheLiangLeiXing.getCheLiangLeiXing("冷").get(position).getValue());
				} else {
					tv_cllx.setText(CheLiangLeiXing.values()[position].getName());
					tv_cllx.setTag(CheLiangLeiXing.values()[position].getValue());
				}
				break;
			default:
				break;
			}
		}
	};
	/**------------------------ 条目添加 end ------------------------------*/

}
