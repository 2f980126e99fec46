/*
 * Records the phone's position while a track is active. onStartCommand asks the server on a worker
 * thread, then on the main thread starts location if MapApplication.hastrack is "1" and stops the
 * service otherwise. Each usable fix is saved and starts an upload thread that sends every stored
 * fix, trims the table and updates hastrack. It stops the service when the server says not to
 * continue. hastrack is written from worker threads and read on the main thread.
 */
package com.calrefen.pinhuo.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.lidroid.xutils.db.sqlite.Selector;
import com.calrefen.pinhuo.MapApplication;
import com.calrefen.pinhuo.bean.LocationInfo_;
import com.calrefen.pinhuo.request.TrackServlet;
import com.calrefen.pinhuo.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 跟踪进行中时在后台记录手机位置：先问服务器是否有进行中的跟踪（haveTrack），有则定位，
 * 每个定位点存入本地库（LocationInfo）并上传（uploadLocation）；服务器答不再继续时停止。
 * 由 MapReceiver 按 GoodsTrack1Activity 的广播启动、停止。
 */
public class MapService extends Service implements LocationUtil.onLocationInfoListener {

	/** uploadLocation 的回答：isContinue 为 "1" 时跟踪仍在进行 */
	public static class StateInfo {
		private String isContinue;

		public String getIsContinue() {
			return isContinue;
		}
	}

	private LocationUtil locationUtil;
	/**
	 * Bound to the main looper, so startLocation and stopSelf run on the main thread even when
	 * worker threads trigger them.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = TrackServlet.actionHavetrack();
				// Only "0" or "1" overwrite hastrack. An error reply such as "-1000" keeps the
				// previous value, so a network failure reuses the last known state.
				if (response.equals("0") || response.equals("1")) {
					MapApplication.hastrack = response;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (MapApplication.hastrack.equals("1")) {
							startLocation();
						} else {
							stopSelf();
						}
					}
				});
			}
		}).start();
		// START_STICKY asks the system to recreate the service after it is killed, which runs this
		// check again.
		return START_STICKY;
	}

	private void startLocation() {
		// Guards against repeated start commands creating a second client.
		if (locationUtil != null) {
			return;
		}
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		// Requests one fix every 60 seconds.
		option.setScanSpan(60 * 1000);
		locationUtil = new LocationUtil(getApplicationContext());
		locationUtil.setLocationOption(option);
		locationUtil.setOnLocationInfoListener(this);
		locationUtil.startLoaction();
	}

	@Override
	public void onDestroy() {
		if (locationUtil != null) {
			locationUtil.stopLoaction();
		}
		super.onDestroy();
	}

	@Override
	public void locationInfo(LocationInfo locationInfo) {
		// A zero coordinate marks a failed fix; such points are neither stored nor uploaded.
		if (locationInfo.getLatitude() == 0 || locationInfo.getLontitude() == 0) {
			return;
		}
		try {
			MapApplication.db.saveOrUpdate(locationInfo);
		} catch (Exception e) {
			return;
		}
		// Starts a new thread for each fix. The class lock in runnableUpload makes them run one at
		// a time, so a slow upload delays the next one instead of overlapping it.
		new Thread(runnableUpload).start();
	}

	/** 上传本地存的定位点，保留最后一个，其余删除 */
	private Runnable runnableUpload = new Runnable() {
		@Override
		public void run() {
			synchronized (MapService.class) {
				List<LocationInfo> list = null;
				try {
					// Sorted by julianday(time) so the last element is the newest fix, which the
					// trim below keeps.
					list = MapApplication.db.findAll(Selector.from(LocationInfo.class).orderBy("julianday(time)"));
				} catch (Exception e) {
				}
				if (list == null || list.size() == 0) {
					return;
				}
				List<LocationInfo_> list_ = new ArrayList<LocationInfo_>();
				for (LocationInfo locationInfo : list) {
					LocationInfo_ point = new LocationInfo_();
					point.setAddress(locationInfo.getAddr());
					point.setCreateTime(locationInfo.getTime());
					point.setLatitude(locationInfo.getLatitude() + "");
					point.setLongitude(locationInfo.getLontitude() + "");
					list_.add(point);
				}
				String response = TrackServlet.actionUploadLocation(new Gson().toJson(list_));
				StateInfo stateinfo = JsonUtils.jsonObject(StateInfo.class, response);
				// If the reply cannot be parsed or has no isContinue, every row stays stored and
				// is sent again with the next fix.
				if (stateinfo == null || stateinfo.getIsContinue() == null) {
					return;
				}
				try {
					// The newest row is removed from the list only, not from the database. With 5
					// rows, 4 are deleted and the 1 that remains is sent again next time.
					list.remove(list.size() - 1);
					if (list.size() > 0) {
						MapApplication.db.deleteAll(list);
					}
				} catch (Exception e) {
				}
				// Any value other than "1" stops the service through the main-thread handler.
				MapApplication.hastrack = stateinfo.getIsContinue();
				if (!MapApplication.hastrack.equals("1")) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							stopSelf();
						}
					});
				}
			}
		}
	};
}
