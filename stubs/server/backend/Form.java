// stubs/server: part of the replacement for the app's backend.
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The posted form (url-encoded UTF-8, as UploadData sends it) and small reply helpers. */
public class Form
{
	public static final Gson gson = new Gson();

	final Map<String, List<String>> fields = new LinkedHashMap<>();

	static Form read(HttpExchange ex) throws IOException
	{
		Form f = new Form();
		f.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		return f;
	}

	void parse(String s)
	{
		if (s.isEmpty())
			return;
		for (String pair : s.split("&"))
		{
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
			String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
			fields.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
		}
	}

	/** the last value sent under this name, or null */
	public String get(String name)
	{
		List<String> l = fields.get(name);
		return l == null ? null : l.get(l.size() - 1);
	}

	/** every value sent under this name (e.g. repeated trackNos) */
	public List<String> all(String name)
	{
		return fields.getOrDefault(name, List.of());
	}

	public String action()
	{
		return get("action");
	}

	/** the named fields that were sent, as a JSON-ready record */
	public Map<String, Object> record(String... names)
	{
		Map<String, Object> m = new LinkedHashMap<>();
		for (String n : names)
			if (get(n) != null)
				m.put(n, get(n));
		return m;
	}

	/** JSON text; "failure" anywhere in a reply makes the app treat it as an error, so it is escaped */
	public static String json(Object o)
	{
		return gson.toJson(o).replace("failure", "\\u0066ailure");
	}

	/** the page asked for (fields page, limit; default 1 and 20) as JSON, "-999" when empty */
	public static String page(List<?> items, Form f)
	{
		int page = f.get("page") == null ? 1 : Integer.parseInt(f.get("page"));
		int limit = f.get("limit") == null ? 20 : Integer.parseInt(f.get("limit"));
		int from = Math.max(0, (page - 1) * limit);
		if (from >= items.size())
			return "-999";
		return json(items.subList(from, Math.min(items.size(), from + limit)));
	}

	public static String now()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
