/*
 * Shows the signed-in user's tracked vehicles (plate, driver name, phone) from a local xUtils
 * table. The user can filter, pick, add, edit or delete them, and the chosen driver ids go back to
 * the caller. onCreate paints the cached rows at once. A background thread then fetches the server
 * list, replaces the user's cached rows and posts to handlerCars, which rebuilds the rows on the
 * UI thread. Rows in carLayout mirror list by index, and each row carries its map as a view tag,
 * which the pick and delete paths read back. New cars are typed into forms in carAddNewLayout;
 * validation fills comma-joined buffers that runnableAddTrackCars sends.
 */
package com.calrefen.pinhuo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.AllCaps;
import android.text.InputFilter.LengthFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.bean.MakeTrackingInfo;
import com.calrefen.pinhuo.bean.TrackGoodItem;
import com.calrefen.pinhuo.bean.TrackInfo;
import com.calrefen.pinhuo.request.TrackServlet;
import com.calrefen.pinhuo.utils.CommonUtils;
import com.calrefen.pinhuo.utils.MessageBox;
import com.calrefen.pinhuo.utils.NetworkCheck;
import com.calrefen.pinhuo.utils.StringUtil;
import com.calrefen.pinhuo.view.ClearEditText;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZhuanYunTrackActivity extends BaseActivity {

	/**
	 * Filled by ViewUtils.inject in onCreate, so it is null until that call has run.
	 */
	@ViewInject(R.id.searchEt)
	EditText searchEt;

	/**
	 * carLayout holds one inflated row per entry of list; carAddNewLayout holds the unsaved
	 * new-car input forms.
	 */
	LinearLayout carLayout;
	LinearLayout carAddLayout;
	LinearLayout carAddNewLayout;
	CheckBox gImg;
	TextView lastbutton;

	/**
	 * Row models keyed "carNumber", "name", "phoneNumber" and "id"; index i here is the row at
	 * index i of carLayout, since both are rebuilt together.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Result of the last pick: driver ids of the checked rows, plus any ids the server just
	 * returned for new cars.
	 */
	ArrayList<String> driveridlist = new ArrayList<String>();

	/**
	 * Comma-terminated values, one per new-car form in form order, rebuilt by each
	 * checkPlateNumber or checkPlateNumber1 call and read by runnableAddTrackCars.
	 */
	StringBuffer mobileNumber = null;
	StringBuffer plateNumber = null;
	StringBuffer name = null;
	VelocityTracker velocityTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_zhuanyun_track);
		// Must run before initView, which attaches a listener to the injected searchEt.
		ViewUtils.inject(this);
		initView();
		// Shows whatever is cached locally first; the fetch started below replaces it when the
		// server answers.
		initData();
		// The shared tracking info lives on the application object, so it is created once and
		// reused across screens.
		if (MapApplication.makeTrackingInfo == null) {
			MapApplication.makeTrackingInfo = new MakeTrackingInfo();
		}
		new Thread(runnableGetTrackCars).start();
	}

	private void initView() {
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.addCarLayout).setOnClickListener(this);
		carLayout = (LinearLayout) findViewById(R.id.carLayout);
		carAddLayout = (LinearLayout) findViewById(R.id.addCarLayout);
		carAddNewLayout = (LinearLayout) findViewById(R.id.addNewCarLayout);
		findViewById(R.id.btn_keep).setOnClickListener(this);
		// Each keystroke re-reads the user's cached cars from the database and rebuilds list and
		// carLayout from scratch, so row checks are lost on every change.
		searchEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				List<TrackInfo> trackInfos = null;
				try {
					trackInfos = MapApplication.db.findAll(TrackInfo.class,
							WhereBuilder.b("userid", "=",
									MapApplication.userinfo.getUserid()));
				} catch (DbException e) {
				}
				// Cleared even when the query failed, so a database error shows an empty list
				// rather than stale rows.
				list.clear();
				carLayout.removeAllViews();
				if (trackInfos != null) {
					for (TrackInfo trackInfo : trackInfos) {
						// An empty box lists every cached car; otherwise a car matches when the
						// typed text is a case-sensitive substring of its plate, phone or name,
						// e.g. "138" matches any phone containing 138.
						if (!searchEt.getText().toString().equals("")) {
							String keyword = searchEt.getText().toString();
							if (trackInfo != null
									&& (trackInfo.getPlateNumber().contains(
											keyword)
											|| trackInfo.getMobileNumber()
													.contains(keyword) || trackInfo
											.getName().contains(keyword))) {

								Map<String, Object> map = new HashMap<String, Object>();
								map.put("carNumber",
										trackInfo.getPlateNumber());
								map.put("name", trackInfo.getName());
								map.put("phoneNumber",
										trackInfo.getMobileNumber());
								map.put("id", trackInfo.getDriverid());
								list.add(map);
							}
						} else {

							if (trackInfo != null) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("carNumber",
										trackInfo.getPlateNumber());
								map.put("name", trackInfo.getName());
								map.put("phoneNumber",
										trackInfo.getMobileNumber());
								map.put("id", trackInfo.getDriverid());
								list.add(map);
							}
						}
					}
				}
				// Rows are inflated only after list is complete, because addListCarLayout reads
				// its entry from list by index.
				for (int i = 0; i < list.size(); i++) {
					carLayout.addView(addListCarLayout(i));
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * True when the driver id appears in any track item of
	 * ZhuanyunListTrackActivity.trackgoodinfo; false when that info or its item list is null.
	 */
	public boolean checkDriverids(String driverid) {
		if (ZhuanyunListTrackActivity.trackgoodinfo != null) {
			ArrayList<TrackGoodItem> trackitems = ZhuanyunListTrackActivity.trackgoodinfo
					.getTrackItems();
			if (trackitems != null) {
				for (int i = 0; i < trackitems.size(); i++) {
					TrackGoodItem trackitem = trackitems.get(i);
					if (driverid.equals(trackitem.getDriver().getDriverid())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/***
	 * 获取勾选的车辆信息
	 */
	public void getDriverIdList() {
		if (driveridlist == null) {
			driveridlist = new ArrayList<String>();
		}
		// Rebuilt from the current check states each time, so earlier picks never linger.
		driveridlist.clear();
		for (int i = 0; i < carLayout.getChildCount(); i++) {
			View newView = carLayout.getChildAt(i);
			Button btn = (Button) newView.findViewById(R.id.btn_delete);
			CheckBox gouImg = (CheckBox) newView.findViewById(R.id.gouImgView);
			if (gouImg.isChecked()) {
				// The row's map was stored on its delete button in addListCarLayout, which is why
				// the button, not the checkbox, is read here.
				Map map = (Map) btn.getTag();
				driveridlist.add(map.get("id").toString());
			}
		}
	}

	/**
	 * Same pick as getDriverIdList(), then appends the ids from a comma-separated server reply,
	 * skipping empty pieces: "12,,15" adds "12" and "15".
	 */
	public void getDriverIdList(String response) {
		if (driveridlist == null) {
			driveridlist = new ArrayList<String>();
		}
		driveridlist.clear();

		for (int i = 0; i < carLayout.getChildCount(); i++) {
			View newView = carLayout.getChildAt(i);
			Button btn = (Button) newView.findViewById(R.id.btn_delete);
			CheckBox gouImg = (CheckBox) newView.findViewById(R.id.gouImgView);
			if (gouImg.isChecked()) {
				Map map = (Map) btn.getTag();
				driveridlist.add(map.get("id").toString());
			}
		}

		String[] driverids = response.split(",");
		for (int j = 0; j < driverids.length; j++) {
			if (!driverids[j].equals("")) {
				driveridlist.add(driverids[j]);
			}
		}
	}

	/**
	 * Drops any unsaved new-car forms and rebuilds the rows from the cache, so it also serves as
	 * the refresh after a fetch or delete.
	 */
	private void initData() {
		carAddNewLayout.removeAllViews();
		((TextView) findViewById(R.id.tv_addcar)).setText("添加车辆");
		List<TrackInfo> trackInfos = null;
		try {
			trackInfos = MapApplication.db.findAll(TrackInfo.class,
					WhereBuilder.b("userid", "=",
							MapApplication.userinfo.getUserid()));
		} catch (DbException e) {
		}
		list.clear();
		carLayout.removeAllViews();
		if (trackInfos != null) {
			for (TrackInfo trackInfo : trackInfos) {
				if (trackInfo != null) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("carNumber", trackInfo.getPlateNumber());
					map.put("name", trackInfo.getName());
					map.put("phoneNumber", trackInfo.getMobileNumber());
					map.put("id", trackInfo.getDriverid());
					list.add(map);
				}
			}
		}
		for (int i = 0; i < list.size(); i++) {
			carLayout.addView(addListCarLayout(i));
		}

	}

	/**
	 * Inflates one empty new-car form whose delete view removes only that form from
	 * carAddNewLayout.
	 */
	private View addNewCarLayout() {
		final View newView = LayoutInflater.from(this).inflate(
				R.layout.layout_car, null);
		EditText carNumberEt = (EditText) newView
				.findViewById(R.id.carNumberEt);
		String str = "京津沪渝蒙新藏宁桂港澳黑吉辽晋冀青鲁豫苏皖浙闽赣湘鄂粤琼甘陕黔滇川QWERTYUIOPASDFGHJKLZXCVBNM1234567890";
		// Filters run in this order, so input is cut to 7 characters and upper-cased before
		// MyFilter checks it against str; a typed "a" arrives as "A".
		carNumberEt.setFilters(new InputFilter[] { new LengthFilter(7),
				new AllCaps(), new MyFilter(str) });
		newView.findViewById(R.id.deleteCarView).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Ignores a second tap in quick succession, so a double tap cannot remove
						// the form twice.
						if (!CommonUtils.isFastDoubleClick()) {
							carAddNewLayout.removeView(newView);
						}
					}
				});
		return newView;
	}

	/**
	 * Builds the row for list entry id; both the delete button and the info area carry that
	 * entry's map as their tag.
	 */
	private View addListCarLayout(final int id) {
		final View newView = LayoutInflater.from(this).inflate(
				R.layout.layout_car_track, null);
		Button btn = (Button) newView.findViewById(R.id.btn_delete);
		LinearLayout infoLayout = (LinearLayout) newView
				.findViewById(R.id.infoLayout);
		final CheckBox gouImg = (CheckBox) newView
				.findViewById(R.id.gouImgView);
		((TextView) newView.findViewById(R.id.carNumberTv)).setText("车牌号："
				+ list.get(id).get("carNumber").toString());
		((TextView) newView.findViewById(R.id.nameTv)).setText("驾驶员："
				+ list.get(id).get("name").toString());
		btn.setTag(list.get(id));
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The map is read from the clicked view's tag rather than captured, and its id is
				// copied into the shared driverid field just before the delete thread starts.
				final Map map = (Map) v.getTag();
				MessageBox.promptTwoDialog("您确定要删除车牌号："
						+ map.get("carNumber").toString() + "吗？",
						ZhuanYunTrackActivity.this, new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!CommonUtils.isFastDoubleClick()) {
									((Dialog) v.getTag()).dismiss();
									driverid = map.get("id").toString();
									new Thread(runnableDeleteTrackCars).start();
								}
							}
						});

			}
		});
		infoLayout.setTag(list.get(id));
		infoLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ZhuanYunTrackActivity.this,
						EditCarActivity.class);
				Map map = (Map) v.getTag();
				Bundle carbundle = new Bundle();
				carbundle.putString("carNumber", map.get("carNumber")
						.toString());
				carbundle.putString("name", map.get("name").toString());
				carbundle.putString("phoneNumber", map.get("phoneNumber")
						.toString());
				carbundle.putString("id", map.get("id").toString());
				i.putExtra("car", carbundle);
				// The edit screen receives the row's four values in a Bundle under "car"; this
				// activity has no result handler for that request code.
				startActivityForResult(i, 341587);
			}
		});
		// Single choice applies only when the caller passed a count above 1; otherwise rows can be
		// checked freely.
		if (getIntent().getIntExtra("count", 0) > 1) {
			gouImg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
					// Only a check, not an uncheck, clears the other rows; unchecking them
					// re-enters this listener with false, which does nothing.
					if (isChecked) {
						for (int i = 0; i < carLayout.getChildCount(); i++) {
							CheckBox gouImg = (CheckBox) carLayout
									.getChildAt(i).findViewById(
											R.id.gouImgView);
							if (gouImg != buttonView) {
								gouImg.setChecked(false);
							}
						}
					}
				}
			});
		}
		return newView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		System.out.println("触摸屏幕");
		return super.onTouchEvent(event);
	};

	/**
	 * Slides the view in from one of its own widths to the right over 500 ms; fillAfter keeps it
	 * at the end position.
	 */
	private void setShowAnim(View v) {
		TranslateAnimation mShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(500);
		mShowAction.setFillAfter(true);
		v.startAnimation(mShowAction);
	}

	/**
	 * Mirror of setShowAnim: slides the view out one width to the right over 500 ms and keeps it
	 * there.
	 */
	private void setHiddeanAnim(View v) {
		TranslateAnimation mHiddenAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mHiddenAction.setFillAfter(true);
		mHiddenAction.setDuration(500);
		v.startAnimation(mHiddenAction);
	}

	@Override
	public void onClick(View v) {
		// The base class handles its own views first; the ids below are specific to this screen.
		super.onClick(v);
		if (v.getId() == R.id.backBtn) {
			this.finish();
		} else if (v.getId() == R.id.addCarLayout) {
			// Another form is added only when every existing form already validates; with no forms
			// open, checkPlateNumber1 returns true.
			if (checkPlateNumber1()) {
				carAddNewLayout.addView(addNewCarLayout());
			}
		} else if (v.getId() == R.id.btn_keep) {
			// Open forms take precedence: they are saved and the activity returns the checked plus
			// new ids, and rows are only picked when no form is open.
			if (carAddNewLayout.getChildCount() > 0) {
				if (checkPlateNumber()) {
					new Thread(runnableAddTrackCars).start();
				}
			} else {
				// Finishes with RESULT_OK and the picked ids in the "driverids" extra; with no
				// rows or no checked row, a prompt appears and the screen stays open.
				if (list != null && list.size() > 0) {
					getDriverIdList();
					if (driveridlist != null && driveridlist.size() > 0) {
						Intent intent = new Intent();
						intent.putStringArrayListExtra("driverids", driveridlist);
						setResult(RESULT_OK, intent);
						this.finish();
					} else {
						MessageBox.promptDialog("您还未添加任何车辆信息！", this);
					}
				} else {
					MessageBox.promptDialog("您还未添加任何车辆信息！", this);
				}
			}
		}
	}

	/**
	 * Plate-number filter: each insertion is accepted only if it is a contiguous run of str and
	 * fits the first-character and second-character rules below.
	 */
	public class MyFilter implements InputFilter {
		String ch = null;

		String str = null;

		public MyFilter(String str) {
			this.str = str;
		}

		/**
		 * Returning the replaced slice of dest leaves the text unchanged, which is how each branch
		 * rejects input; returning the source slice accepts it.
		 */
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

			/** 首先判断输入的字符串是不是为空 */
			if (!source.toString().equals("")) {

				// The whole inserted text must appear as one substring of str, so a pasted run
				// such as "AB" passes only if those letters are adjacent in str.
				if (str.contains(source)) {
					// Rules are judged by dest's length and its first two characters, not by
					// dstart, so they describe text typed at the end of the field.
					if ((dest == null || dest.length() <= 0)
							&& StringUtil.isChinese(source.toString()) == false) {
						Toast.makeText(ZhuanYunTrackActivity.this, "第一个字符必须是中文哦", Toast.LENGTH_SHORT).show();
						source = dest.subSequence(dstart, dend);
					} else if (dest != null
							&& dest.length() > 0
							&& StringUtil.isChinese(dest.subSequence(0, 1)
									.toString()) == false
							&& StringUtil.isChinese(source.toString()) == false) {
						// A field whose first character StringUtil.isChinese rejects accepts no
						// further non-Chinese input until that character is fixed.
						Toast.makeText(ZhuanYunTrackActivity.this, "第一个字符必须是中文哦", Toast.LENGTH_SHORT).show();
						source = dest.subSequence(dstart, dend);
					} else if (dest != null
							&& dest.length() == 1
							&& StringUtil.isWord(source.toString()) == false) {
						// With one character present, the next one must satisfy StringUtil.isWord.
						Toast.makeText(ZhuanYunTrackActivity.this, "第二个字符必须是字母哦", Toast.LENGTH_SHORT).show();
						source = dest.subSequence(dstart, dend);
					} else if (dest != null
							&& dest.length() >= 2
							&& StringUtil.isWord(dest.subSequence(1, 2)
									.toString()) == false
							&& StringUtil.isWord(source.toString()) == false) {
						// Reached when the second character fails StringUtil.isWord and the new
						// input does too; it is rejected unless the first character also fails
						// isChinese while the input passes it.
						if ((dest != null && dest.length() <= 0)
								|| (dest != null && dest.length() > 0 && StringUtil
										.isChinese(dest.subSequence(0, 1)
												.toString()) == false
										&& StringUtil.isChinese(source
												.toString()) == false)) {
							Toast.makeText(ZhuanYunTrackActivity.this, "第二个字符必须是字母哦", Toast.LENGTH_SHORT)
									.show();
							source = dest.subSequence(dstart, dend);
						} else if ((dest != null && dest.length() <= 0)
								|| (dest != null && dest.length() > 0 && StringUtil
										.isChinese(dest.subSequence(0, 1)
												.toString()) == false)) {
							// Inserting Chinese text is still let through while the first
							// character is not Chinese.
							source = source.subSequence(start, end);
						} else {
							Toast.makeText(ZhuanYunTrackActivity.this, "第二个字符必须是字母哦", Toast.LENGTH_SHORT)
									.show();
							source = dest.subSequence(dstart, dend);
						}
					} else {
						// Every other case is accepted as typed.
						source = source.subSequence(start, end);
					}
				} else {
					Toast.makeText(ZhuanYunTrackActivity.this, "输入的字符不符合要求喔~",
							Toast.LENGTH_SHORT).show();
					// Characters outside str are rejected with a toast.
					source = dest.subSequence(dstart, dend);
				}
			}
			return source;
		}

	}

	/**
	 * Checks every open new-car form in order and fills the three buffers; returns false with no
	 * forms open, so saving needs at least one.
	 */
	private boolean checkPlateNumber() {
		int n = carAddNewLayout.getChildCount();
		// Buffers are reset first, so a failed check leaves only the forms before the failing one
		// in them.
		mobileNumber = new StringBuffer();
		plateNumber = new StringBuffer();
		name = new StringBuffer();
		if (n > 0) {
			for (int i = 0; i < n; i++) {
				View newView = carAddNewLayout.getChildAt(i);
				ClearEditText carNumberEt = (ClearEditText) newView
						.findViewById(R.id.carNumberEt);
				ClearEditText driverNameEt = (ClearEditText) newView
						.findViewById(R.id.driverNameEt);
				ClearEditText phoneEt = (ClearEditText) newView
						.findViewById(R.id.phoneEt);
				if (carNumberEt.getText().toString().trim().equals("")) {
					Toast.makeText(this, "请将信息填写完整！", 2000).show();
					return false;
				} else if (StringUtil.isCarNumber(carNumberEt.getText()
						.toString().trim()) == false) {
					Toast.makeText(this, "车牌号格式不正确！", 2000).show();
					return false;
				}
				if (driverNameEt.getText().toString().trim().equals("")) {
					Toast.makeText(this, "请将信息填写完整！", 2000).show();
					return false;
				} else if (!StringUtil.isChineseOrEnglish(driverNameEt
						.getText().toString().trim())) {
					Toast.makeText(this, "姓名必须是中文或英文", 2000).show();
					return false;
				} else if (driverNameEt.getText().toString().trim().equals("")
						|| driverNameEt.getText().toString().length() >= 2) {
				} else {
					Toast.makeText(this, "名字太短请重新输入", 2000).show();
					return false;
				}
				if (phoneEt.getText().toString().trim().equals("")) {
					Toast.makeText(this, "请将信息填写完整！", 2000).show();
					return false;
				} else if (StringUtil.isCellphone(phoneEt.getText().toString()
						.trim()) == false) {
					Toast.makeText(this, "手机格式不正确！", 2000).show();
					return false;
				} else if (phoneEt.getText().toString()
						.equals(MapApplication.username)) {
					Toast.makeText(this, "此号码是登陆号码不能够进行转运、共享和邀请",
							2000).show();
					return false;
				}
				// Each value ends with a comma, e.g. two forms give "13800000000,13900000000,";
				// the sender strips the last comma.
				mobileNumber.append(phoneEt.getText().toString().trim() + ",");
				plateNumber.append(carNumberEt.getText().toString().trim()
						+ ",");
				name.append(driverNameEt.getText().toString().trim() + ",");
			}

		} else {
			return false;
		}
		return true;
	}

	/**
	 * Same checks as checkPlateNumber, but with no forms open it returns true, so the first form
	 * can always be added.
	 */
	private boolean checkPlateNumber1() {
		int n = carAddNewLayout.getChildCount();
		mobileNumber = new StringBuffer();
		plateNumber = new StringBuffer();
		name = new StringBuffer();
		if (n > 0) {
			for (int i = 0; i < n; i++) {
				View newView = carAddNewLayout.getChildAt(i);
				ClearEditText carNumberEt = (ClearEditText) newView
						.findViewById(R.id.carNumberEt);
				ClearEditText driverNameEt = (ClearEditText) newView
						.findViewById(R.id.driverNameEt);
				ClearEditText phoneEt = (ClearEditText) newView
						.findViewById(R.id.phoneEt);
				if (carNumberEt.getText().toString().trim().equals("")) {
					Toast.makeText(this, "请将信息填写完整！", 2000).show();
					return false;
				} else if (StringUtil.isCarNumber(carNumberEt.getText()
						.toString().trim()) == false) {
					Toast.makeText(this, "车牌号格式不正确！", 2000).show();
					return false;
				}
				if (driverNameEt.getText().toString().trim().equals("")) {
					Toast.makeText(this, "请将信息填写完整！", 2000).show();
					return false;
				} else if (!StringUtil.isChineseOrEnglish(driverNameEt
						.getText().toString().trim())) {
					Toast.makeText(this, "姓名必须是中文或英文", 2000).show();
					return false;
				} else if (driverNameEt.getText().toString().trim().equals("")
						|| driverNameEt.getText().toString().length() >= 2) {
				} else {
					Toast.makeText(this, "名字太短请重新输入", 2000).show();
					return false;
				}
				if (phoneEt.getText().toString().trim().equals("")) {
					Toast.makeText(this, "请将信息填写完整！", 2000).show();
					return false;
				} else if (StringUtil.isCellphone(phoneEt.getText().toString()
						.trim()) == false) {
					Toast.makeText(this, "手机格式不正确！", 2000).show();
					return false;
				} else if (phoneEt.getText().toString()
						.equals(MapApplication.username)) {
					Toast.makeText(this, "此号码是登陆号码不能够进行转运、共享和邀请",
							2000).show();
					return false;
				}
				mobileNumber.append(phoneEt.getText().toString().trim() + ",");
				plateNumber.append(carNumberEt.getText().toString().trim()
						+ ",");
				name.append(driverNameEt.getText().toString().trim() + ",");
			}

		} else {
			return true;
		}
		return true;
	}

	/**
	 * Fetch runs off the UI thread; views are only touched later through handlerCars.
	 */
	private Runnable runnableGetTrackCars = new Runnable() {
		@Override
		public void run() {
			if (NetworkCheck.IsHaveInternet(ZhuanYunTrackActivity.this)) {
				PROGRESSMSG = "正在获取车辆信息，请稍等...";
				// The response must pass checkResponse before it is parsed as a JSON array of
				// TrackInfo.
				String response = TrackServlet.actionGetTrackCars(1, "");
				if (checkResponse(response)) {
					Type lt = new TypeToken<List<TrackInfo>>() {
					}.getType();
					Gson g = new Gson();
					List<TrackInfo> l = null;
					try {
						// A parse failure leaves l null, yet the user's cached rows are still
						// deleted below, so the refreshed list is then empty.
						l = g.fromJson(response, lt);
					} catch (Exception e) {
					}
					try {
						// Cached cars are scoped by userid, so replacing them never touches
						// another account's rows.
						MapApplication.db.delete(
								TrackInfo.class,
								WhereBuilder.b("userid", "=",
										MapApplication.userinfo.getUserid()));
					} catch (DbException e1) {
						e1.printStackTrace();
					}
					if (l != null) {
						for (TrackInfo trackInfo : l) {
							// The server list is stamped with the current userid so the userid
							// queries in initData and the search find it.
							trackInfo.setUserid(MapApplication.userinfo
									.getUserid());
							try {
								MapApplication.db.saveOrUpdate(trackInfo);
							} catch (DbException e) {
							}
						}
					}
					// handlerCars.sendEmptyMessage(1) moves the rebuild onto the thread that owns
					// handlerCars.
					handlerCars.sendEmptyMessage(1);
				}
			}
		};
	};

	/**
	 * Created during activity construction on the main thread, so initData runs where views may be
	 * changed.
	 */
	private Handler handlerCars = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				initData();
			}
		};
	};
	/**
	 * Sends the buffers built by the last checkPlateNumber call; onClick only starts this thread
	 * after that check returns true.
	 */
	private Runnable runnableAddTrackCars = new Runnable() {
		@Override
		public void run() {
			if (NetworkCheck.IsHaveInternet(ZhuanYunTrackActivity.this)) {
				PROGRESSMSG = "正在添加车辆信息，请稍等...";
				String _mobileNumber = "";
				// Drops the trailing comma, e.g. "A1,B2," becomes "A1,B2"; a buffer of length 0 or
				// 1 is sent as "".
				if (mobileNumber != null && mobileNumber.length() > 1) {
					_mobileNumber = mobileNumber.substring(0,
							mobileNumber.length() - 1);
				}
				String _plateNumber = "";
				if (plateNumber != null && plateNumber.length() > 1) {
					_plateNumber = plateNumber.substring(0,
							plateNumber.length() - 1);
				}
				String _name = "";
				if (name != null && name.length() > 1) {
					_name = name.substring(0, name.length() - 1);
				}
				// Progress is shown through the base class handler around the blocking request.
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				String response = TrackServlet.actionAddTrackCars(_mobileNumber,
						_plateNumber, _name);
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				if (checkResponse(response)) {
					// The reply is a comma-separated list of new driver ids, the i-th id paired
					// with the i-th form's phone, name and plate, so it must list them in form
					// order with no more ids than forms.
					String[] driverids = response.split(",");
					String[] _mobileNumber_ = _mobileNumber.split(",");
					String[] _plateNumber_ = _plateNumber.split(",");
					String[] _name_ = _name.split(",");
					for (int i = 0; i < driverids.length; i++) {
						TrackInfo trackInfo = new TrackInfo();
						trackInfo.setDriverid(driverids[i]);
						trackInfo.setMobileNumber(_mobileNumber_[i]);
						trackInfo.setName(_name_[i]);
						trackInfo.setPlateNumber(_plateNumber_[i]);
						trackInfo.setUserid(MapApplication.userinfo.getUserid());
						try {
							MapApplication.db.saveOrUpdate(trackInfo);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}

					// Returns the checked existing rows plus the newly created ids, then closes
					// the screen.
					getDriverIdList(response);
					Intent intent = new Intent();
					intent.putStringArrayListExtra("driverids", driveridlist);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		};
	};

	/**
	 * Id of the car whose deletion was last confirmed; set on the UI thread right before
	 * runnableDeleteTrackCars starts and read by it.
	 */
	String driverid = "";
	private Runnable runnableDeleteTrackCars = new Runnable() {
		@Override
		public void run() {
			if (NetworkCheck.IsHaveInternet(ZhuanYunTrackActivity.this)) {
				PROGRESSMSG = "正在删除车辆信息，请稍等...";
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				// Deletes on the server first; the local row is removed only when checkResponse
				// accepts the reply.
				String response = TrackServlet.actionDeleteTrackCars(driverid);
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				if (checkResponse(response)) {
					try {
						// The local delete matches both userid and driverid, so only this user's
						// copy of that car is removed.
						MapApplication.db.delete(
								TrackInfo.class,
								WhereBuilder
										.b("userid", "=",
												MapApplication.userinfo
														.getUserid()).and(
												"driverid", "=", driverid));
					} catch (DbException e) {
						e.printStackTrace();
					}
					// Same refresh path as after a fetch: initData rebuilds the rows from the
					// updated cache.
					handlerCars.sendEmptyMessage(1);
				}
			}
		};
	};
}
