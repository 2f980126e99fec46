// stubs/server: part of the replacement for the app's backend.
package backend;

import backend.FreightServer.Fail;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** /interfaces/user — every action UserServlet sends. */
public class UserActions implements FreightServer.Area
{
	public static final Map<String, User> users = new ConcurrentHashMap<>();

	/** SMS codes sent (mobile -> code, expiry); numbers whose code was confirmed by validateCode */
	static final Map<String, String[]> codes = new ConcurrentHashMap<>();
	static final Set<String> verified = ConcurrentHashMap.newKeySet();
	static final long CODE_MILLIS = 10 * 60 * 1000;
	static final int FREE_LINES = 3;
	/** the version the download page offers */
	public static String latestVersion = "1.0";

	static final String[] PROFILE = { "mobileNumber", "gender", "birthday", "companyName", "avatar", "address", "regionid",
			"fromRegionid", "toRegionid", "type", "length", "contact", "phoneNumber", "name" };

	public static User auth(Form f)
	{
		User u = f.get("username") == null ? null : users.get(f.get("username"));
		if (u == null)
			throw new Fail("-32");
		if (!u.password.equals(f.get("password")))
			throw new Fail("-31");
		return u;
	}

	public static User seed(String mobile, String password)
	{
		User u = new User();
		u.userid = FreightServer.nextId();
		u.username = u.mobileNumber = mobile;
		u.password = password;
		users.put(mobile, u);
		return u;
	}

	public static String sentCode(String mobile)
	{
		String[] c = codes.get(mobile);
		return c == null ? null : c[0];
	}

	/** the new message (a receipt message, effect 5, also carries the "trackNo" it is about) */
	public static Map<String, Object> message(User u, int type, int effect, String title, String content)
	{
		String id = FreightServer.nextId();
		Map<String, Object> m = new LinkedHashMap<>(Map.of("messageid", id, "userMessageid", id, "title", title, "content", content,
				"createTime", Form.now(), "status", 0, "type", type, "effect", effect, "userid", u.userid));
		u.messages.add(0, m);
		return m;
	}

	@Override
	public Object answer(Form f) throws Exception
	{
		String mobile = f.get("mobileNumber");
		switch (f.action())
		{
		case "getValidateByMobileNumber":
			checkMobile(mobile);
			if (users.containsKey(mobile))
				throw new Fail("-37");
			return sendCode(mobile);
		case "getCodeByPhone":
			checkMobile(mobile);
			if (!users.containsKey(mobile))
				throw new Fail("-32");
			return sendCode(mobile);
		case "validateCode":
		{
			String[] c = codes.get(String.valueOf(mobile));
			if (c == null || !c[0].equals(f.get("code")))
				throw new Fail("-38");
			if (System.currentTimeMillis() > Long.parseLong(c[1]))
				throw new Fail("-39");
			codes.remove(mobile);
			verified.add(mobile);
			return "0";
		}
		case "setNewPassword":
		{
			User u = users.get(String.valueOf(mobile));
			if (u == null)
				throw new Fail("-32");
			if (!verified.remove(mobile))
				throw new Fail("-38");
			u.password = f.get("password");
			return "0";
		}
		case "register":
		{
			String name = f.get("username"), password = f.get("password");
			checkMobile(name);
			if (users.containsKey(name))
				throw new Fail("-34");
			if (password == null || password.length() < 6 || password.length() > 20)
				throw new Fail("-35");
			if (!verified.remove(name))
				throw new Fail("-38");
			message(seed(name, password), 1, 0, "欢迎", "欢迎注册拼货网！");
			return "0";
		}
		case "latestVersion":
			if (compare(f.get("version"), latestVersion) >= 0)
				return "-991";
			return Form.json(Map.of("version", latestVersion, "url", "http://downloads.example/client/download.jsp"));
		}
		User u = auth(f);
		switch (f.action())
		{
		case "login":
			u.lastLoginTime = Form.now();
			return Form.json(u);
		case "updateInfo":
			for (String n : PROFILE)
				if (f.get(n) != null)
					User.class.getField(n).set(u, f.get(n));
			return "0";
		case "updateNameAndCompanyName":
			u.name = f.get("name");
			u.companyName = f.get("companyName");
			return "0";
		case "whetherUpdateName":
			return Form.json(Map.of("isWhether", u.name == null || u.name.trim().isEmpty() ? "1" : "0"));
		case "supplyInfo":
		{
			String t = f.get("usertype");
			if (!"1".equals(t) && !"2".equals(t) && !"3".equals(t))
				throw new Fail("-33");
			u.usertype = t;
			u.fromRegionid = f.get("fromRegionid");
			u.toRegionid = f.get("toRegionid");
			if (f.get("type") != null)
				u.type = f.get("type");
			if (f.get("length") != null)
				u.length = f.get("length");
			return "0";
		}
		case "credentialWithDriver":
		case "credentialWithLine":
		{
			Map<String, Object> c = f.record("name", "plateNumber", "idNumber", "licenseType", "companyName", "address", "regionid",
					"contact", "phoneNumber", "imageid", "credentialType");
			c.put("kind", f.action());
			c.put("status", "0");
			c.put("createTime", Form.now());
			u.credentials.add(c);
			return "0";
		}
		case "addLine":
		{
			if (u.lines.size() >= FREE_LINES)
				throw new Fail("-318");
			Map<String, Object> l = f.record("fromRegionid", "toRegionid");
			l.put("lineid", FreightServer.nextId());
			l.put("userid", u.userid);
			l.put("createTime", Form.now());
			u.lines.add(l);
			return l.get("lineid");
		}
		case "updateLine":
			find(u.lines, "lineid", f.get("lineid")).putAll(f.record("fromRegionid", "toRegionid"));
			return "0";
		case "deleteLine":
			u.lines.remove(find(u.lines, "lineid", f.get("lineid")));
			return "0";
		case "addUserCard":
		{
			Map<String, Object> c = f.record("bankCode", "bankAddress", "cardNumber", "type", "name");
			c.put("userid", u.userid);
			u.cards.removeIf(x -> x.get("cardNumber").equals(c.get("cardNumber")));
			u.cards.add(c);
			return "0";
		}
		case "updateUserCard":
			find(u.cards, "cardNumber", f.get("oldCardNumber")).putAll(f.record("bankCode", "bankAddress", "cardNumber", "type", "name"));
			return "0";
		case "deleteUserCard":
			u.cards.remove(find(u.cards, "cardNumber", f.get("cardNumber")));
			return "0";
		case "listUserCard":
			return u.cards.isEmpty() ? "-999" : Form.json(u.cards);
		case "setting":
		{
			u.settings.removeIf(s -> "1".equals(s.get("type")));
			u.settings.add(Map.of("type", "1", "content", String.valueOf(f.get("content")), "userid", u.userid));
			return "0";
		}
		case "addFeedBack":
		{
			Map<String, Object> b = f.record("content");
			b.put("feedbackid", FreightServer.nextId());
			b.put("userid", u.userid);
			b.put("createTime", Form.now());
			u.feedbacks.add(0, b);
			return "0";
		}
		case "getFeedAnswer":
			return Form.page(u.feedbacks, f);
		case "getMessages":
			return Form.page(u.messages.stream().filter(m -> String.valueOf(m.get("type")).equals(f.get("type"))).toList(), f);
		case "readMessage":
			find(u.messages, "userMessageid", f.get("userMessageid")).put("status", 1);
			return "0";
		}
		System.out.println("unknown action " + f.action() + " on /interfaces/user");
		return FreightServer.UNKNOWN;
	}

	static void checkMobile(String mobile)
	{
		if (mobile == null || !mobile.matches("1[3-9]\\d{9}"))
			throw new Fail("-36");
	}

	static String sendCode(String mobile)
	{
		String code = String.format("%06d", new SecureRandom().nextInt(1000000));
		codes.put(mobile, new String[] { code, String.valueOf(System.currentTimeMillis() + CODE_MILLIS) });
		System.out.println("[短信] " + mobile + " 验证码 " + code);
		return "0";
	}

	static Map<String, Object> find(List<Map<String, Object>> items, String key, String value)
	{
		for (Map<String, Object> m : items)
			if (String.valueOf(m.get(key)).equals(value))
				return m;
		throw new Fail("-998");
	}

	static int compare(String a, String b)
	{
		String[] x = String.valueOf(a).split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++)
		{
			int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
			if (p != q)
				return Integer.compare(p, q);
		}
		return 0;
	}
}
