/*
 * Exercises the xUtils DbUtils store the way the app's screens use it. Each test opens the
 * database "pinhuo" at version 4 with a listener that drops everything when the version rises. It
 * saves beans built by hand or parsed from JSON with Gson, then reads them back through
 * WhereBuilder or Selector queries. Rows are tied together by copying a parent's key into each
 * child before saving, and lookups always filter on that key or on userid. The upgraded array
 * records what the listener last saw, so a test can tell whether an upgrade ran.
 */
package com.calrefen.pinhuo;

import static org.junit.Assert.*;

import android.app.Application;

import com.calrefen.pinhuo.bean.CardInfo;
import com.calrefen.pinhuo.bean.ChengShiInfo;
import com.calrefen.pinhuo.bean.DriverInfo;
import com.calrefen.pinhuo.bean.LocationInfo_;
import com.calrefen.pinhuo.bean.Messages;
import com.calrefen.pinhuo.bean.OperateInfo;
import com.calrefen.pinhuo.bean.TrackGoodInfo;
import com.calrefen.pinhuo.bean.TrackGoodItem;
import com.calrefen.pinhuo.bean.UserDriver;
import com.calrefen.pinhuo.bean.UserInfo;
import com.calrefen.pinhuo.bean.tcph.TcphCargoInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** 本地库（MapApplication.db 的 DbUtils）按各界面的用法存取应用的 bean。 */
@RunWith(AppTestRunner.class)
public class DbStoreTest {
	/**
	 * The Robolectric application, passed as the Context to every DbUtils.create call in this
	 * class.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private DbUtils db;
	/**
	 * Index 0 holds the old version and index 1 the new version of the last upgrade. Both stay 0
	 * until the listener runs, which the upgrade test relies on.
	 */
	private final int[] upgraded = new int[2];
	// 与 MapApplication 的一样：版本升高时删表
	private final DbUtils.DbUpgradeListener dropOnUpgrade = new DbUtils.DbUpgradeListener() {
		@Override
		public void onUpgrade(DbUtils d, int oldVersion, int newVersion) {
			upgraded[0] = oldVersion;
			upgraded[1] = newVersion;
			try {
				// Dropping the whole database means every cached row is lost on a version rise;
				// the upgrade test expects a saved user to be gone under version 5. The
				// DbException is rethrown unchecked because onUpgrade cannot declare it.
				d.dropDb();
			} catch (DbException e) {
				throw new RuntimeException(e);
			}
		}
	};

	@Before
	public void open() {
		// Runs before each test, so every test starts with its own handle at version 4.
		db = DbUtils.create(app, "pinhuo", 4, dropOnUpgrade).configAllowTransaction(true);
	}

	/**
	 * Parses one bean from a JSON string, with a new Gson on each call.
	 */
	private static <T> T json(String json, Class<T> type) {
		return new Gson().fromJson(json, type);
	}

	/**
	 * Every card belongs to user u1. The replace test shows that a second save with the same card
	 * number overwrites the first row.
	 */
	private static CardInfo card(String number, String type, String name) {
		CardInfo card = new CardInfo();
		card.setCardNumber(number);
		card.setType(type);
		card.setName(name);
		card.setUserid("u1");
		return card;
	}

	@Test
	public void cardSavedAgainReplacesItsRowAndIsListedByUserAndType() throws Exception {
		db.saveOrUpdate(card("6222001", "1", "张三"));
		db.saveOrUpdate(card("6222002", "2", "张三"));
		// This has the same number as the first card but a new name. The assertions below expect
		// one type-1 row carrying the new name, not two rows.
		db.saveOrUpdate(card("6222001", "1", "李四"));
		List<CardInfo> debit = db.findAll(CardInfo.class, WhereBuilder.b("userid", "=", "u1").and("type", "=", "1"));
		// The test requires the concrete ArrayList type, not just any List.
		assertTrue(debit instanceof ArrayList);
		assertEquals(1, debit.size());
		assertEquals("李四", debit.get(0).getName());
		CardInfo credit = db.findFirst(CardInfo.class, WhereBuilder.b("userid", "=", "u1").and("cardnumber", "=", "6222002"));
		assertEquals("2", credit.getType());
		// The same card number under another user finds nothing, so every lookup must filter on
		// userid as well.
		assertNull(db.findFirst(CardInfo.class, WhereBuilder.b("userid", "=", "u2").and("cardnumber", "=", "6222002")));
	}

	@Test
	public void addressDeletedByUserAndIdLeavesTheOthers() throws Exception {
		ArrayList<ChengShiInfo> list = new Gson().fromJson(
				"[{\"userRegionid\":\"1\",\"regionid\":\"310101\",\"address\":\"南京路1号\"},{\"userRegionid\":\"2\",\"regionid\":\"310104\",\"address\":\"漕溪路2号\"}]",
				new TypeToken<ArrayList<ChengShiInfo>>() {}.getType());
		// The JSON carries no userid, so it is set on each address before saving.
		for (ChengShiInfo info : list) {
			info.setUserid("u1");
			db.saveOrUpdate(info);
		}
		// Only the row whose userregionid is 1 is removed. The checks below prove that the other
		// row keeps its id, address and regionid.
		db.delete(ChengShiInfo.class, WhereBuilder.b("userid", "=", "u1").and("userregionid", "=", "1"));
		List<ChengShiInfo> left = db.findAll(ChengShiInfo.class, WhereBuilder.b("userid", "=", "u1"));
		assertEquals(1, left.size());
		assertEquals("2", left.get(0).getUserRegionid());
		assertEquals("漕溪路2号", left.get(0).getAddress());
		assertEquals("310104", left.get(0).getRegionid());
	}

	@Test
	public void messageFoundByIdIsMarkedReadInItsTab() throws Exception {
		List<Messages> list = new Gson().fromJson(
				"[{\"messageid\":\"m1\",\"title\":\"到货\",\"type\":0,\"status\":0,\"effect\":5},{\"messageid\":\"m2\",\"title\":\"通知\",\"type\":1,\"status\":0}]",
				new TypeToken<List<Messages>>() {}.getType());
		for (Messages msg : list) {
			msg.setUserid("u1");
			db.saveOrUpdate(msg);
		}
		// The message is read back by its id and saved again with status 1. saveOrUpdate on an
		// existing id updates the row in place, so tab 0 still holds one message.
		Messages m1 = db.findById(Messages.class, "m1");
		m1.setStatus(1);
		db.saveOrUpdate(m1);
		List<Messages> tab0 = db.findAll(Messages.class, WhereBuilder.b("userid", "=", "u1").and("type", "=", "0"));
		assertEquals(1, tab0.size());
		assertEquals("到货", tab0.get(0).getTitle());
		assertEquals(1, tab0.get(0).getStatus());
		// effect appeared only in the first JSON object, and it survives the save, the update and
		// the read.
		assertEquals(5, tab0.get(0).getEffect());
		// An id that was never saved yields null, not an exception.
		assertNull(db.findById(Messages.class, "m3"));
	}

	@Test
	public void routePointsOfATrackComeInTimeOrder() throws Exception {
		ArrayList<LocationInfo_> points = new Gson().fromJson(
				"[{\"locationid\":\"a\",\"latitude\":\"31.3\",\"longitude\":\"121.3\",\"createTime\":\"2015-06-01 12:00:00\"},"
						+ "{\"locationid\":\"b\",\"latitude\":\"31.1\",\"longitude\":\"121.1\",\"createTime\":\"2015-06-01 08:00:00\"},"
						+ "{\"locationid\":\"c\",\"latitude\":\"31.2\",\"longitude\":\"121.2\",\"createTime\":\"2015-06-01 09:30:00\"}]",
				new TypeToken<ArrayList<LocationInfo_>>() {}.getType());
		for (int i = 0; i < points.size(); i++) {
			// Points a and b go to track T1 and point c to T2, so the T1 query returns two rows.
			points.get(i).setTrackNo_(i == 2 ? "T2" : "T1");
			db.saveOrUpdate(points.get(i));
		}
		// Point a was saved first but is later in time than b. Ordering by SQLite's
		// julianday(createtime) sorts on the parsed time, so route[0] is b (latitude 31.1) and
		// route[1] is a (longitude 121.3).
		List<LocationInfo_> route = db.findAll(Selector.from(LocationInfo_.class)
				.where(WhereBuilder.b("trackno_", "=", "T1")).orderBy("julianday(createtime)"));
		assertEquals(2, route.size());
		assertEquals("31.1", route.get(0).getLatitude());
		assertEquals("121.3", route.get(1).getLongitude());
	}

	@Test
	public void trackListCachedWithItsPeopleIsReadBack() throws Exception {
		TrackGoodInfo track = json("{\"trackid\":\"7\",\"title\":\"06月01日-沪A1\",\"driver\":{\"name\":\"王五\",\"mobileNumber\":\"13900000000\"},"
				+ "\"trackItems\":[{\"trackNo\":\"T1\",\"driver\":{\"driverid\":\"12\",\"name\":\"赵六\",\"plateNumber\":\"沪A1\"},"
				+ "\"operate\":{\"name\":\"孙七\",\"companyName\":\"顺达物流\"},\"trackUser\":{\"type\":1}}]}", TrackGoodInfo.class);
		int currentTypeTrack = 1;
		track.setUserid_("u1");
		// status_ is stored as the string form of the int, and the query below compares it with
		// the int itself; the row is still found.
		track.setStatus_(currentTypeTrack + "");
		db.saveOrUpdate(track);
		// Each child bean lives in its own table and is found again only by the key copied into
		// it: the track's driver by trackid, each item by trackid, and an item's driver and
		// operator by its trackno.
		track.getDriver().setTrackid(track.getTrackid());
		db.saveOrUpdate(track.getDriver());
		for (TrackGoodItem item : track.getTrackItems()) {
			item.setTrackid(track.getTrackid());
			db.saveOrUpdate(item);
			item.getDriver().setTrackno(item.getTrackNo());
			db.saveOrUpdate(item.getDriver());
			item.getOperate().setTrackno(item.getTrackNo());
			db.saveOrUpdate(item.getOperate());
		}

		List<TrackGoodInfo> tracks = db.findAll(TrackGoodInfo.class, WhereBuilder.b("userid_", "=", "u1").and("status_", "=", currentTypeTrack));
		assertEquals("06月01日-沪A1", tracks.get(0).getTitle());
		List<TrackGoodItem> items = db.findAll(TrackGoodItem.class, WhereBuilder.b("trackid", "=", "7"));
		assertEquals("T1", items.get(0).getTrackNo());
		DriverInfo driver = (DriverInfo) db.findFirst(Selector.from(DriverInfo.class).where("trackno", "=", "T1"));
		assertEquals("12", driver.getDriverid());
		assertEquals("沪A1", driver.getPlateNumber());
		OperateInfo operate = (OperateInfo) db.findFirst(Selector.from(OperateInfo.class).where("trackno", "=", "T1"));
		assertEquals("顺达物流", operate.getCompanyName());
		UserDriver user = (UserDriver) db.findFirst(Selector.from(UserDriver.class).where("trackid", "=", "7"));
		assertEquals("王五", user.getName());

		// Clearing one table leaves the others untouched: after all operators are deleted, the
		// driver under T1 is still found.
		db.deleteAll(OperateInfo.class);
		assertNull(db.findFirst(Selector.from(OperateInfo.class).where("trackno", "=", "T1")));
		assertNotNull(db.findFirst(Selector.from(DriverInfo.class).where("trackno", "=", "T1")));
		// as an intent extra would carry it
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(track);
	}

	@Test
	public void cargoKeepsNameAndTypeApart() throws Exception {
		TcphCargoInfo cargo = new TcphCargoInfo();
		cargo.setCargoInfoid("c1");
		cargo.setCargoName("钢材");
		cargo.setCargoType("2");
		// Name and type go to separate columns; the read-back checks that neither value ends up in
		// the other.
		db.saveOrUpdate(cargo);
		TcphCargoInfo found = db.findById(TcphCargoInfo.class, "c1");
		assertEquals("钢材", found.getCargoName());
		assertEquals("2", found.getCargoType());
	}

	@Test
	public void raisingTheVersionRunsTheUpgradeListener() throws Exception {
		db.saveOrUpdate(json("{\"userid\":\"u1\",\"name\":\"张三\"}", UserInfo.class));
		// Reopening at the same version must find the row saved through the first handle.
		DbUtils same = DbUtils.create(app, "pinhuo", 4, dropOnUpgrade);
		assertEquals("张三", same.findById(UserInfo.class, "u1").getName());
		// No upgrade ran, so upgraded is still all zeros.
		assertEquals(0, upgraded[1]);
		// Version 5 calls the listener with 4 and 5, and the drop it performs empties the user
		// table, so the lookup returns null.
		DbUtils newer = DbUtils.create(app, "pinhuo", 5, dropOnUpgrade);
		assertArrayEquals(new int[] { 4, 5 }, upgraded);
		assertNull(newer.findById(UserInfo.class, "u1"));
	}
}
