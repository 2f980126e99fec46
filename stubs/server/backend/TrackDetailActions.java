// stubs/server: part of the replacement for the app's backend.
package backend;

import backend.FreightServer.Fail;
import backend.TrackActions.Car;
import backend.TrackActions.Item;
import backend.TrackActions.Track;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * /interfaces/track, the actions on one tracking that TrackActions hands on: its detail (node log) and
 * route, sharing it with people ("1") or inviting them ("2") by mobile number, transferring its goods
 * to other cars of the roster (now) or marking them as waiting for transfer, and its receipts (回单):
 * a receipt is an uploaded image (ImageActions) of a track number; others may ask its uploader to take
 * it again (status "1"), the new image makes it status "2".
 */
public class TrackDetailActions
{
	/** receipts (HuiDanInfo: receiptid, trackNo, imageid, status, uploadUserid, type) in upload order */
	public static final List<Map<String, Object>> receipts = new ArrayList<>();

	/** an item (transports included) of a tracking, with the top-level item holding it */
	record Hit(Track t, Item top, Item item)
	{
	}

	static Object answer(Form f, User u)
	{
		switch (f.action())
		{
		case "trackDetail":
		{
			Item i = find(f.get("trackNo"), u).item;
			List<Map<String, Object>> logs = new ArrayList<>();
			for (Map<String, Object> log : i.logs)
			{
				// the app keys its cached log lines by logid
				log.putIfAbsent("logid", FreightServer.nextId());
				logs.add(0, log);
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("trackNo", i.trackNo);
			m.put("freightNumber", i.freightNumber);
			m.put("cargoOwner", i.cargoOwner);
			m.put("driver", i.driver);
			m.put("trackLogs", logs);
			return Form.json(m);
		}
		case "locationList":
		{
			Hit h = find(f.get("trackNo"), u);
			String after = f.get("createTime") == null ? "" : f.get("createTime");
			List<Map<String, Object>> l = new ArrayList<>();
			for (Item x : h.item == h.top ? TrackActions.withTransports(h.top) : List.of(h.item))
				for (Map<String, Object> p : x.points)
					if (((String) p.get("createTime")).compareTo(after) > 0)
						l.add(p);
			l.sort(Comparator.comparing(p -> (String) p.get("createTime")));
			return l.isEmpty() ? "-999" : Form.json(l);
		}
		case "share":
		case "inviteTrack":
		{
			boolean share = f.action().equals("share");
			JsonObject json = JsonParser.parseString(f.get("jsonObject")).getAsJsonObject();
			// share: trackItems[{trackNos, contacts}]; invite: cars[{driverid, cargos[{trackNo, contacts}]}]
			List<String> nos = new ArrayList<>();
			List<String> phones = new ArrayList<>();
			for (JsonElement g : json.getAsJsonArray(share ? "trackItems" : "cars"))
				for (JsonElement c : share ? List.of(g) : g.getAsJsonObject().getAsJsonArray("cargos"))
				{
					if (share)
						c.getAsJsonObject().getAsJsonArray("trackNos").forEach(n -> nos.add(n.getAsString()));
					else
						nos.add(TrackActions.text(c, "trackNo"));
					for (JsonElement p : c.getAsJsonObject().getAsJsonArray("contacts"))
						if (!phones.contains(TrackActions.text(p, "mobileNumber")))
							phones.add(TrackActions.text(p, "mobileNumber"));
				}
			if (nos.isEmpty() || phones.isEmpty())
				throw new Fail("-998");
			Track t = find(nos.get(0), u).t;
			if (!"0".equals(TrackActions.type(t, u)) && !"1".equals(TrackActions.type(t, u)))
				throw new Fail("-998");
			List<User> people = new ArrayList<>();
			for (String phone : phones)
			{
				User c = UserActions.users.get(phone);
				if (c == null)
					throw new Fail("-371");
				if (c == u)
					throw new Fail("-91");
				if (c == t.owner)
					throw new Fail("-97");
				for (String no : nos)
					if (TrackActions.drives(find(no, u).item, c))
						throw new Fail("-95");
				String was = t.members.get(c.userid);
				if ("1".equals(was))
					throw new Fail(share ? "-94" : "-98");
				if ("2".equals(was))
					throw new Fail(share ? "-98" : "-90");
				people.add(c);
			}
			for (User c : people)
			{
				t.members.put(c.userid, share ? "1" : "2");
				UserActions.message(c, 0, 1, share ? "货物跟踪共享" : "货物跟踪邀请",
						(u.name == null ? u.username : u.name) + (share ? "与您共享了货物跟踪：" : "邀请您参与货物跟踪：") + t.title);
			}
			return "0";
		}
		case "transport":
		{
			JsonObject json = JsonParser.parseString(f.get("jsonObject")).getAsJsonObject();
			boolean now = "0".equals(TrackActions.text(json, "nowOrWait"));
			List<Car> roster = TrackActions.rosters.get(u.userid);
			for (JsonElement g : json.getAsJsonArray("trackItems"))
			{
				JsonObject o = g.getAsJsonObject();
				List<Car> cars = new ArrayList<>();
				if (now)
				{
					if (o.get("driverids") == null)
						throw new Fail("-998");
					for (JsonElement d : o.getAsJsonArray("driverids"))
						cars.add(TrackActions.car(roster, d.getAsString()));
				}
				List<Hit> hits = new ArrayList<>();
				for (JsonElement n : o.getAsJsonArray("trackNos"))
				{
					Hit h = find(n.getAsString(), u);
					if (!"0".equals(TrackActions.type(h.t, u)) && !"1".equals(TrackActions.type(h.t, u)))
						throw new Fail("-998");
					for (Car c : cars)
					{
						User driver = UserActions.users.get(c.mobileNumber);
						if (c.mobileNumber.equals(u.username))
							throw new Fail("-92");
						if (c.mobileNumber.equals(h.item.driver.mobileNumber))
							throw new Fail("-96");
						if (driver != null && "2".equals(h.t.members.get(driver.userid)))
							throw new Fail("-93");
					}
					hits.add(h);
				}
				for (Hit h : hits)
					if (now)
					{
						TrackActions.set(h.item, "3", "货物已转运");
						for (Car c : cars)
							h.top.transPorts.add(TrackActions.item(h.t, c, h.item.cargoOwner, h.item.freightNumber));
					}
					else
						TrackActions.set(h.item, "6", "货物待转运");
			}
			return "0";
		}
		case "addReceipts":
		{
			JsonObject json = JsonParser.parseString(f.get("jsonObject")).getAsJsonObject();
			String trackNo = TrackActions.text(json, "trackNo");
			find(trackNo, u);
			for (JsonElement r : json.getAsJsonArray("receipts"))
			{
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("receiptid", FreightServer.nextId());
				m.put("trackNo", trackNo);
				m.put("imageid", image(TrackActions.text(r, "imageid")));
				m.put("uploadUserid", u.userid);
				m.put("type", TrackActions.text(r, "type"));
				receipts.add(m);
			}
			return "0";
		}
		case "listReceipt":
		{
			find(f.get("trackNo"), u);
			List<Map<String, Object>> l = receipts.stream().filter(r -> r.get("trackNo").equals(f.get("trackNo"))).toList();
			return l.isEmpty() ? "-999" : Form.json(l);
		}
		case "setRetransmission":
		{
			Map<String, Object> r = receipt(f.get("receiptid"), u);
			r.put("status", "1");
			User uploader = UserActions.users.values().stream().filter(x -> x.userid.equals(r.get("uploadUserid"))).findFirst().orElseThrow();
			UserActions.message(uploader, 0, 5, "回单重传", "跟踪号" + r.get("trackNo") + "的回单需要重新上传").put("trackNo", r.get("trackNo"));
			return "0";
		}
		case "retransmission":
		{
			Map<String, Object> r = receipt(f.get("receiptid"), u);
			if (!r.get("trackNo").equals(f.get("trackNo")))
				throw new Fail("-998");
			r.put("imageid", image(f.get("imageid")));
			r.put("type", f.get("type"));
			r.put("uploadUserid", u.userid);
			r.put("status", "2");
			return "0";
		}
		}
		System.out.println("unknown action " + f.action() + " on /interfaces/track");
		return FreightServer.UNKNOWN;
	}

	/** the item trackNo and its tracking, when u takes part in it (owner, member, or its driver) */
	static Hit find(String trackNo, User u)
	{
		for (Track t : TrackActions.tracks.values())
			for (Item i : t.trackItems)
				for (Item x : TrackActions.withTransports(i))
					if (x.trackNo.equals(trackNo))
					{
						if (TrackActions.type(t, u) == null && !TrackActions.drives(x, u))
							throw new Fail("-998");
						return new Hit(t, i, x);
					}
		throw new Fail("-998");
	}

	static Map<String, Object> receipt(String receiptid, User u)
	{
		Map<String, Object> r = UserActions.find(receipts, "receiptid", receiptid);
		find((String) r.get("trackNo"), u);
		return r;
	}

	/** an uploaded image's id */
	static String image(String imageid)
	{
		if (imageid == null || !ImageActions.files.containsKey(imageid))
			throw new Fail("-998");
		return imageid;
	}
}
