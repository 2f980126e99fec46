// stubs/server: part of the replacement for the app's backend.
package backend;

import backend.FreightServer.Fail;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * /interfaces/contact — the actions FriendServlet sends (通讯录): a user's contact groups and contacts.
 * A contact must be a registered user (else -371); its profile (avatar, vehicle) comes from that account
 * and its history (合作记录) from the same-city cargos the owner published to it.
 */
public class ContactActions implements FreightServer.Area
{
	/** userid -> groups {groupid, name, createTime}; userid -> contacts {contactid, groupid, name, mobileNumber} */
	static final Map<String, List<Map<String, Object>>> groups = new ConcurrentHashMap<>(), contacts = new ConcurrentHashMap<>();

	@Override
	public Object answer(Form f) throws Exception
	{
		User u = UserActions.auth(f);
		List<Map<String, Object>> gs = groups.computeIfAbsent(u.userid, k -> new ArrayList<>());
		List<Map<String, Object>> cs = contacts.computeIfAbsent(u.userid, k -> new ArrayList<>());
		String name = f.get("name");
		switch (f.action())
		{
		case "getGroups":
			return Form.json(gs);
		case "addGroup":
		{
			if (name == null || name.trim().isEmpty())
				throw new Fail("-998");
			if (named(gs, name) != null)
				throw new Fail("-110");
			Map<String, Object> g = new LinkedHashMap<>();
			g.put("groupid", FreightServer.nextId());
			g.put("name", name);
			g.put("createTime", Form.now());
			gs.add(g);
			return "0";
		}
		case "updateGroup":
		{
			Map<String, Object> g = UserActions.find(gs, "groupid", f.get("groupid"));
			if (name == null || name.trim().isEmpty())
				throw new Fail("-998");
			if (named(gs, name) != null && named(gs, name) != g)
				throw new Fail("-110");
			g.put("name", name);
			return "0";
		}
		case "deleteGroup":
		{
			Map<String, Object> g = UserActions.find(gs, "groupid", f.get("groupid"));
			Map<String, Object> def = named(gs, "我的好友");
			if (g == def)
				throw new Fail("-998");
			gs.remove(g);
			// 组里的好友归入默认组（没有默认组时随组删除）
			for (Map<String, Object> c : new ArrayList<>(cs))
				if (c.get("groupid").equals(g.get("groupid")))
				{
					if (def == null)
						cs.remove(c);
					else
						c.put("groupid", def.get("groupid"));
				}
			return "0";
		}
		case "addContact":
		{
			String mobile = f.get("mobileNumber");
			UserActions.checkMobile(mobile);
			if (name == null || name.trim().isEmpty())
				throw new Fail("-998");
			UserActions.find(gs, "groupid", f.get("groupid"));
			if (!UserActions.users.containsKey(mobile))
				throw new Fail("-371");
			for (Map<String, Object> c : cs)
				if (c.get("mobileNumber").equals(mobile))
					throw new Fail("-34");
			Map<String, Object> c = f.record("name", "groupid");
			c.put("mobileNumber", mobile);
			c.put("contactid", FreightServer.nextId());
			cs.add(c);
			return "0";
		}
		case "updateContact":
		{
			Map<String, Object> c = UserActions.find(cs, "contactid", f.get("contactid"));
			UserActions.find(gs, "groupid", f.get("groupid"));
			if (name == null || name.trim().isEmpty())
				throw new Fail("-998");
			c.putAll(f.record("name", "groupid"));
			return "0";
		}
		case "deleteContact":
			cs.remove(UserActions.find(cs, "contactid", f.get("contactid")));
			return "0";
		case "getContacts":
		{
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> g : gs)
			{
				Map<String, Object> group = new LinkedHashMap<>(g);
				List<Map<String, Object>> members = new ArrayList<>();
				for (Map<String, Object> c : cs)
					if (c.get("groupid").equals(g.get("groupid")))
						members.add(profile(u, c));
				group.put("contacts", members);
				out.add(group);
			}
			return Form.json(out);
		}
		case "getPhoneNumbers":
		{
			// 手机通讯录 [{name, phoneNumber}]：3 已是好友，1 已注册（可加为好友），2 未注册（可邀请）
			List<Map<String, Object>> out = new ArrayList<>();
			for (JsonObject p : Form.gson.fromJson(String.valueOf(f.get("jsonObject")), JsonObject[].class))
			{
				String phone = SameCityActions.str(p, "phoneNumber").replaceAll("[\\s-]", "");
				if (phone.isEmpty() || phone.equals(u.username))
					continue;
				String status = UserActions.users.containsKey(phone) ? "1" : "2";
				for (Map<String, Object> c : cs)
					if (c.get("mobileNumber").equals(phone))
						status = "3";
				out.add(Map.of("name", SameCityActions.str(p, "name"), "phoneNumber", phone, "status", status));
			}
			return Form.json(out);
		}
		}
		System.out.println("unknown action " + f.action() + " on /interfaces/contact");
		return FreightServer.UNKNOWN;
	}

	static Map<String, Object> named(List<Map<String, Object>> gs, String name)
	{
		for (Map<String, Object> g : gs)
			if (g.get("name").equals(name))
				return g;
		return null;
	}

	/** a contact as getContacts answers it: the friend's account (avatar, last login, vehicle) and the cargos sent to it */
	static Map<String, Object> profile(User owner, Map<String, Object> c)
	{
		Map<String, Object> m = new LinkedHashMap<>(c);
		User friend = UserActions.users.get(c.get("mobileNumber"));
		if (friend != null)
		{
			Map<String, Object> user = new LinkedHashMap<>();
			user.put("avatar", friend.avatar);
			user.put("lastLoginTime", friend.lastLoginTime);
			m.put("user", user);
			String plate = null;
			for (Map<String, Object> cr : friend.credentials)
				if (cr.get("plateNumber") != null)
					plate = (String) cr.get("plateNumber");
			Map<String, Object> truck = new LinkedHashMap<>();
			truck.put("plateNumber", plate);
			truck.put("type", friend.type);
			truck.put("length", friend.length);
			m.put("truck", truck);
		}
		List<Map<String, Object>> historys = new ArrayList<>();
		for (JsonObject cargo : SameCityActions.cargos.getOrDefault(owner.userid, List.of()))
			if (("," + SameCityActions.str(cargo, "contactids") + ",").contains("," + c.get("contactid") + ","))
				historys.add(Map.of("workTime", SameCityActions.str(SameCityActions.obj(cargo, "cargoInfo"), "createTime"),
						"detail", SameCityActions.str(SameCityActions.obj(SameCityActions.obj(cargo, "delivery"), "userAddress"), "address")
								+ " → " + SameCityActions.str(SameCityActions.obj(SameCityActions.obj(cargo, "accepte"), "userAddress"), "address")));
		m.put("historys", historys);
		m.put("workTimes", String.valueOf(historys.size()));
		return m;
	}
}
