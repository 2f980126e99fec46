// stubs/server: part of the replacement for the app's backend.
package backend;

import backend.FreightServer.Fail;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.time.DayOfWeek;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * /interfaces/samecity — the actions SameCityServlet sends (同城拼货): the carrier role, the dashboards,
 * the cargos a user posts (AddCargoInfo JSON: cargoInfo / delivery / accepte) and the address book
 * (常用地址, type "1" pickup, "2" delivery) that posting fills when "save as common address" is ticked.
 */
public class SameCityActions implements FreightServer.Area
{
	/** userid -> posted cargos, newest first */
	static final Map<String, List<JsonObject>> cargos = new ConcurrentHashMap<>();
	/** userid -> address book entries (userRegionid, regionid, address, latitude, longitude, type) */
	static final Map<String, List<Map<String, Object>>> addresses = new ConcurrentHashMap<>();

	@Override
	public Object answer(Form f) throws Exception
	{
		User u = UserActions.auth(f);
		List<JsonObject> mine = cargos.computeIfAbsent(u.userid, k -> new ArrayList<>());
		List<Map<String, Object>> book = addresses.computeIfAbsent(u.userid, k -> new ArrayList<>());
		switch (f.action())
		{
		case "setRole":
			if (!"1".equals(f.get("role")) && !"2".equals(f.get("role")))
				throw new Fail("-998");
			u.userRole = f.get("role");
			return "0";
		case "cargoHome":
			return Form.json(home(mine, f.get("type")));
		case "addCargo":
			return addCargo(u, mine, book, f);
		case "getCargoList":
			return Form.page(mine, f);
		case "getCargoInfo":
			return Form.json(cargo(mine, f.get("cargoInfoid")));
		case "deleteCargo":
			mine.remove(cargo(mine, f.get("cargoInfoid")));
			return "0";
		case "getUserAddress":
			return Form.json(book.stream().filter(a -> a.get("type").equals(f.get("type"))).toList());
		case "updateAddress":
		{
			Map<String, Object> a = address(book, f);
			a.putAll(f.record("regionid", "address", "latitude", "longitude"));
			return "0";
		}
		case "deleteAddress":
			book.remove(address(book, f));
			return "0";
		}
		System.out.println("unknown action " + f.action() + " on /interfaces/samecity");
		return FreightServer.UNKNOWN;
	}

	/** 发布（或再次发布自己的）货物：type "1" 发给周边的人 (pushTarget "2")，"2" 发给 contactids 里的好友 (pushTarget "1") */
	static String addCargo(User u, List<JsonObject> mine, List<Map<String, Object>> book, Form f)
	{
		String type = f.get("type");
		JsonObject c = Form.gson.fromJson(f.get("jsonObject"), JsonObject.class);
		if (!"1".equals(type) && !"2".equals(type) || c == null)
			throw new Fail("-998");
		if ("2".equals(type) && (f.get("contactids") == null || f.get("contactids").isEmpty()))
			throw new Fail("-998");
		JsonObject info = obj(c, "cargoInfo"), delivery = obj(c, "delivery"), accepte = obj(c, "accepte");
		JsonObject from = obj(delivery, "userAddress"), to = obj(accepte, "userAddress");
		if (str(info, "cargoName").isEmpty() || str(from, "address").isEmpty() || str(to, "address").isEmpty())
			throw new Fail("-998");
		// 再次发布自己的货：同一条货，更新发布方式与时间
		String id = str(c, "cargoInfoid");
		JsonObject old = mine.stream().filter(x -> str(x, "cargoInfoid").equals(id)).findFirst().orElse(null);
		if (old != null)
			mine.remove(old);
		else
			c.addProperty("cargoInfoid", FreightServer.nextId());
		String cargoInfoid = str(c, "cargoInfoid");
		for (JsonObject part : new JsonObject[] { info, delivery, accepte })
			part.addProperty("cargoInfoid", cargoInfoid);
		info.addProperty("pushTarget", "1".equals(type) ? "2" : "1");
		info.addProperty("createTime", Form.now());
		info.addProperty("count", old == null ? "0" : str(obj(old, "cargoInfo"), "count"));
		c.addProperty("contactids", "2".equals(type) ? f.get("contactids") : "");
		mine.add(0, c);
		if ("1".equals(str(from, "isSaveDelivery")))
			save(book, from, "1");
		if ("1".equals(str(to, "isSaveAccepte")))
			save(book, to, "2");
		return "0";
	}

	/** into the address book, unless the same address of that type is there (or it was taken from it: "0","0") */
	static void save(List<Map<String, Object>> book, JsonObject a, String type)
	{
		if ("0".equals(str(a, "latitude")) && "0".equals(str(a, "longitude")))
			return;
		for (Map<String, Object> x : book)
			if (x.get("type").equals(type) && x.get("address").equals(str(a, "address")) && x.get("regionid").equals(str(a, "regionid")))
				return;
		Map<String, Object> e = new LinkedHashMap<>();
		e.put("userRegionid", FreightServer.nextId());
		for (String n : new String[] { "regionid", "address", "latitude", "longitude" })
			e.put(n, str(a, n));
		e.put("type", type);
		book.add(e);
	}

	/** the counters of the dashboards: type "1" the shipper's posted cargos; type "2" the carrier's (nothing carried here) */
	static Map<String, String> home(List<JsonObject> mine, String type)
	{
		if (!"1".equals(type) && !"2".equals(type))
			throw new Fail("-998");
		List<JsonObject> counted = "1".equals(type) ? mine : List.of();
		LocalDate today = LocalDate.now();
		LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
		int week = 0, month = 0;
		for (JsonObject c : counted)
		{
			LocalDate d = LocalDateTime.parse(str(obj(c, "cargoInfo"), "createTime"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
					.toLocalDate();
			if (!d.isBefore(monday))
				week++;
			if (d.getYear() == today.getYear() && d.getMonth() == today.getMonth())
				month++;
		}
		// 成交：没有承运人接单的流程，成交数、成交率、金额为 0
		Map<String, String> m = new LinkedHashMap<>();
		m.put("totalDelivery", String.valueOf(counted.size()));
		m.put("dealSuccess", "0");
		m.put("rate", "0%");
		m.put("totalDealAmount", "0");
		m.put("totalConsumer", "0");
		m.put("totalMonth", String.valueOf(month));
		m.put("totalWeek", String.valueOf(week));
		m.put("totalPick", "0");
		return m;
	}

	static JsonObject cargo(List<JsonObject> mine, String id)
	{
		for (JsonObject c : mine)
			if (str(c, "cargoInfoid").equals(id))
				return c;
		throw new Fail("-998");
	}

	static Map<String, Object> address(List<Map<String, Object>> book, Form f)
	{
		for (Map<String, Object> a : book)
			if (a.get("userRegionid").equals(f.get("userRegionid")) && a.get("type").equals(f.get("type")))
				return a;
		throw new Fail("-998");
	}

	static JsonObject obj(JsonObject o, String name)
	{
		JsonElement e = o == null ? null : o.get(name);
		if (e == null || !e.isJsonObject())
			throw new Fail("-998");
		return e.getAsJsonObject();
	}

	static String str(JsonObject o, String name)
	{
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}
}
