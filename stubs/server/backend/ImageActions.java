// stubs/server: part of the replacement for the app's backend.
package backend;

import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** /interfaces/image — ImageServlet's upload (Base64 in field "file") and the download DownloadFile fetches. */
public class ImageActions implements FreightServer.Area
{
	public static final Map<String, byte[]> files = new ConcurrentHashMap<>();

	@Override
	public Object answer(Form f) throws Exception
	{
		switch (f.action())
		{
		case "upload":
		{
			UserActions.auth(f);
			if (f.get("file") == null)
				return "-998";
			String id = UUID.randomUUID().toString().replace("-", "");
			files.put(id, Base64.getDecoder().decode(f.get("file")));
			return Form.json(Map.of("success", true, "returnValue", Map.of("fileid", id)));
		}
		case "download":
			return files.get(String.valueOf(f.get("fileid")));
		}
		System.out.println("unknown action " + f.action() + " on /interfaces/image");
		return FreightServer.UNKNOWN;
	}
}
