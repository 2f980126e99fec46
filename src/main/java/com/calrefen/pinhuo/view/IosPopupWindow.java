/*
 * Bottom popup in two forms, both built on the private layout constructor, which wires cancel to
 * dismiss and sets a translucent background. The list form shows strings, or the phone field of
 * maps, and hands taps to the caller's listener. The time form builds pickers for day, hour and
 * minute; on confirm it turns them into a Date and a display text for onGetTimeListener.
 */
package com.calrefen.pinhuo.view;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.calrefen.pinhuo.R;

/**
 * 仿iOS的底部弹框：选项列表，或选时间（今天/明天/后天 + 时 + 分）
 */
public class IosPopupWindow extends PopupWindow {

	/** 选好时间时回调：显示文字、时间、第几天（0今天 1明天 2后天） */
	public interface onGetTimeListener {
		public void onTime(String text, Date date, int dayIndex);
	}

	/**
	 * An index here equals the day picker's value and the number of days added to today.
	 */
	private static final String[] DAYS = { "今天", "明天", "后天" };

	private onGetTimeListener onGetTimeListener;

	/** 选时间；点“确定”回调 onGetTimeListener，是否关闭由调用者决定 */
	public IosPopupWindow(Context context) {
		this(context, R.layout.time_picker);
		View view = getContentView();
		// The day picker shows these labels instead of 0–2.
		final NumberPicker day = picker(view, R.id.time_day, DAYS.length - 1, DAYS);
		final NumberPicker hours = picker(view, R.id.time_hours, 23, null);
		final NumberPicker minutes = picker(view, R.id.time_minutes, 59, null);
		Calendar now = Calendar.getInstance();
		// The hour and minute pickers start at the current time.
		hours.setValue(now.get(Calendar.HOUR_OF_DAY));
		minutes.setValue(now.get(Calendar.MINUTE));
		view.findViewById(R.id.dialog_queding).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				// The day offset is added before the hour and minute are set, so a value of 2 with
				// 08:30 gives the day after tomorrow at 08:30:00.000. Zeroed seconds make equal
				// picks give equal dates.
				c.add(Calendar.DAY_OF_MONTH, day.getValue());
				c.set(Calendar.HOUR_OF_DAY, hours.getValue());
				c.set(Calendar.MINUTE, minutes.getValue());
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				Date date = c.getTime();
				if (onGetTimeListener != null) {
					// The text is the day label plus a 24-hour time, for example "明天 14:05".
					onGetTimeListener.onTime(DAYS[day.getValue()] + " "
							+ new SimpleDateFormat("HH:mm").format(date), date, day.getValue());
				}
			}
		});
	}

	/** 文字选项列表，点中的项交给 listener（getItemAtPosition 为该文字） */
	public IosPopupWindow(Context context, AdapterView.OnItemClickListener listener,
			ArrayList<String> items) {
		this(context, listener, new ArrayAdapter<String>(context, R.layout.item_popup, R.id.tv, items));
	}

	/** 号码列表（每项含 "name"、"phone"），显示号码 */
	public IosPopupWindow(Context context, AdapterView.OnItemClickListener listener,
			List<Map<String, Object>> items) {
		// Only "phone" is shown; getItemAtPosition gives the listener the whole map, including
		// "name".
		this(context, listener, new SimpleAdapter(context, items, R.layout.item_popup,
				new String[] { "phone" }, new int[] { R.id.tv }));
	}

	private IosPopupWindow(Context context, AdapterView.OnItemClickListener listener,
			ListAdapter adapter) {
		this(context, R.layout.iospopup);
		ListView lv = (ListView) getContentView().findViewById(R.id.listView);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(listener);
	}

	private IosPopupWindow(Context context, int layout) {
		super(LayoutInflater.from(context).inflate(layout, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		getContentView().findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		// A half-transparent black background is what lets outside taps and the back key close the
		// popup.
		setBackgroundDrawable(new ColorDrawable(0x80000000));
	}

	private static NumberPicker picker(View view, int id, int max, String[] labels) {
		NumberPicker p = (NumberPicker) view.findViewById(id);
		p.setMinValue(0);
		p.setMaxValue(max);
		p.setDisplayedValues(labels);
		// No wrapping, so hours stop at 0 and 23 instead of cycling.
		p.setWrapSelectorWheel(false);
		return p;
	}

	public void setOnGetTimeListener(onGetTimeListener l) {
		onGetTimeListener = l;
	}
}
