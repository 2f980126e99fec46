// stubs/server: part of the replacement for the app's backend.
package backend;

import backend.FreightServer.Fail;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * /interfaces/track — the trackings and the vehicle rosters (TrackServlet). An owner launches a tracking
 * for a car of his roster, one item (track number) per cargo; the car's driver (the user whose login is
 * the car's mobile number) accepts, refuses or applies to end it, his phone uploads its positions; the
 * owner ends items or re-launches refused ones. Item status as the app reads it: 0 not accepted,
 * 1 tracking, 2 end applied for, 3 transferred, 4 ended, 5 refused, 6 waiting for transfer, 7 ended.
 */
public class TrackActions implements FreightServer.Area
{
	/** a car of a roster (the app's TrackInfo); a copy is an item's driver (DriverInfo) */
	public static class Car
	{
		public String driverid, plateNumber, name, mobileNumber, companyName;

		Car copy()
		{
			Car c = new Car();
			c.driverid = driverid;
			c.plateNumber = plateNumber;
			c.name = name;
			c.mobileNumber = mobileNumber;
			c.companyName = companyName;
			return c;
		}
	}

	/** who acts on an item (OperateInfo, UserDriver) */
	public static class Person
	{
		public String name, companyName, mobileNumber;

		static Person of(User u)
		{
			Person p = new Person();
			p.name = u.name;
			p.companyName = u.companyName;
			p.mobileNumber = u.username;
			return p;
		}
	}

	/** one track number (TrackGoodItem) */
	public static class Item
	{
		public String trackNo, trackid, freightNumber, cargoOwner, status, address, longitude, latitude, updateTime;
		public Car driver;
		public Person operate;
		public List<Item> transPorts = new ArrayList<>();
		/** the route (address, createTime, latitude, longitude) and the node log (content, createTime) */
		public transient List<Map<String, Object>> points = new ArrayList<>(), logs = new ArrayList<>();
	}

	/** one tracking (TrackGoodInfo) */
	public static class Track
	{
		public String trackid, title, createTime;
		public List<Item> trackItems = new ArrayList<>();
		public transient User owner;
		/** userid -> the track-user type of the people it is shared with ("1") or who are invited ("2") */
		public transient Map<String, String> members = new LinkedHashMap<>();
	}

	/** every tracking by trackid, in the order launched */
	public static final Map<String, Track> tracks = new LinkedHashMap<>();
	/** every user's roster by userid */
	public static final Map<String, List<Car>> rosters = new ConcurrentHashMap<>();
	/** points by userid (accounts start with none; nothing here tops them up) */
	public static final Map<String, Integer> balances = new ConcurrentHashMap<>();

	static final Set<String> ONGOING = Set.of("1", "2", "6"), DRIVER_DONE = Set.of("3", "4", "7");

	@Override
	public Object answer(Form f) throws Exception
	{
		User u = UserActions.auth(f);
		List<Car> roster = rosters.computeIfAbsent(u.userid, k -> new ArrayList<>());
		switch (f.action())
		{
		case "getTrackCars":
		{
			String s = f.get("nmp") == null ? "" : f.get("nmp");
			return Form.page(roster.stream().filter(c -> (c.name + c.mobileNumber + c.plateNumber).contains(s)).toList(), f);
		}
		case "addTrackCars":
		{
			String[] phones = f.get("mobileNumber").split(","), plates = f.get("plateNumber").split(","), names = f.get("name").split(",");
			List<String> ids = new ArrayList<>();
			for (int i = 0; i < phones.length; i++)
			{
				String phone = phones[i];
				if (phone.equals(u.username))
					throw new Fail("-112");
				if (roster.stream().anyMatch(c -> c.mobileNumber.equals(phone)))
					throw new Fail("-110");
				Car c = new Car();
				c.driverid = FreightServer.nextId();
				c.mobileNumber = phone;
				c.plateNumber = plates[i];
				c.name = names[i];
				User driver = UserActions.users.get(phone);
				c.companyName = driver == null ? null : driver.companyName;
				roster.add(c);
				ids.add(c.driverid);
			}
			return String.join(",", ids);
		}
		case "updateTrackCard":
		{
			Car c = car(roster, f.get("driverid"));
			c.plateNumber = f.get("plateNumber");
			c.name = f.get("name");
			return "0";
		}
		case "deleteTrackCars":
			roster.remove(car(roster, f.get("driverid")));
			return "0";
		case "getCargoOwners":
			return Form.page(owned(u).stream().flatMap(t -> t.trackItems.stream()).map(i -> i.cargoOwner)
					.filter(o -> o != null && !o.isEmpty()).distinct().map(o -> Map.of("cargoOwner", o)).toList(), f);
		case "launch2Track":
		{
			JsonObject json = JsonParser.parseString(f.get("jsonObject")).getAsJsonObject();
			JsonArray cars = json.getAsJsonArray("cars");
			if (cars == null || cars.isEmpty())
				throw new Fail("-998");
			Track t = new Track();
			t.trackid = FreightServer.nextId();
			t.owner = u;
			t.createTime = Form.now();
			for (JsonElement e : cars)
			{
				Car c = car(roster, e.getAsJsonObject().get("driverid").getAsString());
				JsonArray cargos = e.getAsJsonObject().getAsJsonArray("cargos");
				if (cargos == null || cargos.isEmpty())
					t.trackItems.add(item(t, c, null, null));
				else
					for (JsonElement g : cargos)
						t.trackItems.add(item(t, c, text(g, "cargoOwner"), text(g, "freightNumber")));
			}
			String title = text(json, "title");
			t.title = title != null && !title.isEmpty() ? title
					: new SimpleDateFormat("MM月dd日 HH:mm").format(new Date()) + "-" + t.trackItems.get(0).driver.plateNumber;
			tracks.put(t.trackid, t);
			return t.trackid;
		}
		case "trackInfo":
		{
			Track t = track(f.get("trackid"));
			if (type(t, u) == null)
				throw new Fail("-998");
			return Form.json(view(t, type(t, u), t.trackItems));
		}
		case "trackList":
		{
			boolean history = "2".equals(f.get("status"));
			List<Map<String, Object>> list = new ArrayList<>();
			for (Track t : newestFirst())
				if (type(t, u) != null && done(t) == history && found(t.title, t.trackItems, f.get("searchItem")))
					list.add(view(t, type(t, u), t.trackItems));
			return Form.page(list, f);
		}
		case "trackList4Driver":
		{
			boolean history = "3".equals(f.get("status"));
			List<Map<String, Object>> list = new ArrayList<>();
			for (Track t : newestFirst())
			{
				List<Item> mine = new ArrayList<>();
				boolean transferred = false;
				for (Item i : t.trackItems)
				{
					if (drives(i, u))
						mine.add(i);
					for (Item p : i.transPorts)
						if (drives(p, u))
						{
							mine.add(p);
							transferred = true;
						}
				}
				mine.removeIf(i -> DRIVER_DONE.contains(i.status) != history);
				if (!mine.isEmpty() && found(t.title, mine, f.get("searchItem")))
				{
					Map<String, Object> m = view(t, transferred ? "3" : "", mine);
					m.put("driver", Person.of(t.owner));
					list.add(m);
				}
			}
			return Form.page(list, f);
		}
		case "accept":
			return driverSets(f, u, "0", "1", "司机已接受跟踪");
		case "refuse":
			return driverSets(f, u, "0", "5", "司机已拒绝跟踪");
		case "apply4Ending":
			return driverSets(f, u, "1", "2", "司机申请结束跟踪");
		case "resetTrack":
		{
			Track t = track(f.get("trackid"));
			if (t.owner != u)
				throw new Fail("-998");
			for (Item i : t.trackItems)
				if ("5".equals(i.status))
					set(i, "0", "重新发起跟踪");
			return "0";
		}
		case "end":
		{
			List<String> nos = f.all("trackNos");
			List<Item> items = new ArrayList<>();
			for (Track t : tracks.values())
				for (Item i : t.trackItems)
					for (Item x : withTransports(i))
						if (nos.contains(x.trackNo))
						{
							if (!"0".equals(type(t, u)) && !"1".equals(type(t, u)))
								throw new Fail("-998");
							items.add(x);
						}
			if (items.isEmpty())
				throw new Fail("-998");
			for (Item i : items)
				set(i, "4", "跟踪结束");
			return "0";
		}
		case "uploadLocation":
		{
			JsonArray points = JsonParser.parseString(f.get("jsonObject")).getAsJsonArray();
			for (Item i : driving(u))
				if (ONGOING.contains(i.status))
					for (JsonElement e : points)
					{
						String time = text(e, "createTime");
						if (time == null || !i.points.isEmpty() && time.compareTo((String) i.points.get(i.points.size() - 1).get("createTime")) <= 0)
							continue;
						Map<String, Object> p = new LinkedHashMap<>();
						p.put("locationid", FreightServer.nextId());
						p.put("address", text(e, "address"));
						p.put("createTime", time);
						p.put("latitude", text(e, "latitude"));
						p.put("longitude", text(e, "longitude"));
						i.points.add(p);
						i.address = text(e, "address");
						i.latitude = text(e, "latitude");
						i.longitude = text(e, "longitude");
						i.updateTime = time;
					}
			return Form.json(Map.of("isContinue", haveTrack(u)));
		}
		case "haveTrack":
			return haveTrack(u);
		case "pay":
		{
			int point = Integer.parseInt(f.get("point"));
			track(f.get("trackid"));
			if (balances.getOrDefault(u.userid, 0) < point)
				throw new Fail("-42");
			balances.merge(u.userid, -point, Integer::sum);
			return "0";
		}
		}
		// 跟踪详情、共享/邀请、转运、回单
		return TrackDetailActions.answer(f, u);
	}

	static Car car(List<Car> roster, String driverid)
	{
		for (Car c : roster)
			if (c.driverid.equals(driverid))
				return c;
		throw new Fail("-998");
	}

	public static Track track(String trackid)
	{
		Track t = trackid == null ? null : tracks.get(trackid);
		if (t == null)
			throw new Fail("-998");
		return t;
	}

	/** the track-user type of u on t ("0" owner, "1" shared, "2" invited), null when it is not his */
	public static String type(Track t, User u)
	{
		return t.owner == u ? "0" : t.members.get(u.userid);
	}

	/** a new item of t carried by c, status 0 */
	public static Item item(Track t, Car c, String cargoOwner, String freightNumber)
	{
		Item i = new Item();
		i.trackNo = FreightServer.nextId();
		i.trackid = t.trackid;
		i.cargoOwner = cargoOwner;
		i.freightNumber = freightNumber;
		i.driver = c.copy();
		i.operate = Person.of(t.owner);
		set(i, "0", "发起跟踪，等待司机" + c.name + "（" + c.plateNumber + "）接受");
		return i;
	}

	/** a new status with its node-log line */
	public static void set(Item i, String status, String log)
	{
		i.status = status;
		i.updateTime = Form.now();
		i.logs.add(new LinkedHashMap<>(Map.of("content", log, "createTime", i.updateTime)));
	}

	static boolean drives(Item i, User u)
	{
		return i.driver != null && u.username.equals(i.driver.mobileNumber);
	}

	static List<Item> withTransports(Item i)
	{
		List<Item> l = new ArrayList<>(i.transPorts);
		l.add(0, i);
		return l;
	}

	/** every item (transports included) that u drives */
	static List<Item> driving(User u)
	{
		List<Item> l = new ArrayList<>();
		for (Track t : tracks.values())
			for (Item i : t.trackItems)
				for (Item x : withTransports(i))
					if (drives(x, u))
						l.add(x);
		return l;
	}

	static String haveTrack(User u)
	{
		return driving(u).stream().anyMatch(i -> ONGOING.contains(i.status)) ? "1" : "0";
	}

	/** the driver moves his items of the tracking from one status to the next */
	static String driverSets(Form f, User u, String from, String to, String log)
	{
		int n = 0;
		for (Item i : driving(u))
			if (i.trackid.equals(f.get("trackid")) && i.driver.driverid.equals(f.get("driverid")) && from.equals(i.status))
			{
				set(i, to, log);
				n++;
			}
		if (n == 0)
			throw new Fail("-998");
		return "0";
	}

	static List<Track> owned(User u)
	{
		return tracks.values().stream().filter(t -> t.owner == u).toList();
	}

	static List<Track> newestFirst()
	{
		List<Track> l = new ArrayList<>(tracks.values());
		java.util.Collections.reverse(l);
		return l;
	}

	/** finished: every item ended, or transferred with every transport ended */
	static boolean done(Track t)
	{
		Predicate<Item> ended = i -> "4".equals(i.status) || "7".equals(i.status);
		return t.trackItems.stream().allMatch(i -> ended.test(i) || "3".equals(i.status) && i.transPorts.stream().allMatch(ended));
	}

	static boolean found(String title, List<Item> items, String s)
	{
		if (s == null || s.isEmpty() || title.contains(s))
			return true;
		for (Item i : items)
			if ((i.trackNo + i.freightNumber + i.cargoOwner + i.driver.plateNumber + i.driver.name).contains(s))
				return true;
		return false;
	}

	static Map<String, Object> view(Track t, String type, List<Item> items)
	{
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("trackid", t.trackid);
		m.put("title", t.title);
		m.put("type", type);
		m.put("createTime", t.createTime);
		m.put("trackItems", items);
		return m;
	}

	static String text(JsonElement e, String name)
	{
		JsonElement v = e.getAsJsonObject().get(name);
		return v == null || v.isJsonNull() ? null : v.getAsString();
	}
}
