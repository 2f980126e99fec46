// stubs/server: part of the replacement for the app's backend (the servers behind
// www.freight-service.example / www.freight-app.example, which do not exist).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

/**
 * The replacement backend: com.sun.net.httpserver on 127.0.0.1, all state in memory. The interfaces
 * answer over TLS on port 443 only, with the key of the JVM's key store (-Djavax.net.ssl.keyStore:
 * target/tls/freight.p12, which the build makes and surefire passes, also as the trust store);
 * plain HTTP on port 80 serves the download page alone.
 * The app's host names reach it through the JVM hosts file stubs/server/hosts
 * (-Djdk.net.hosts.file=stubs/server/hosts; surefire passes it). It binds to the address that file
 * gives www.freight-service.example, so a copy naming 127.0.0.2 (mvn -Dhosts.file=...) lets a second
 * test JVM run beside the first.
 *
 * Contract for whoever adds actions:
 * - Every request is a form POST (UTF-8, url-encoded); the operation is the field "action".
 *   One class per path (an {@link Area}), listed in AREAS below:
 *     /interfaces/user     UserActions      (UserServlet)
 *     /interfaces/image    ImageActions     (ImageServlet upload, DownloadFile download)
 *     /interfaces/track    TrackActions     (TrackServlet)
 *     /interfaces/contact  ContactActions   (FriendServlet)
 *     /interfaces/samecity SameCityActions  (SameCityServlet)
 *     /client/download.jsp the download page (downloads.example, the link YaoQinActivity shares)
 *   To add an action: a case in that class's switch on f.action(); return the reply.
 * - Reply: a String (JSON via Form.json(..), "0", an id, or an error code such as "-110"),
 *   byte[] (raw bytes) or null (HTTP 404). Throw new Fail("-xx") anywhere to answer an error code;
 *   any other exception answers "-998". Unknown actions answer UNKNOWN ("-998").
 *   Empty list pages: Form.page(list, f) answers "-999". Times: Form.now().
 * - Authentication: User u = UserActions.auth(f) (username + password fields; throws Fail -32 unknown
 *   user / -31 wrong password). Users: UserActions.users (key = username = registered mobile number),
 *   records of class User. Messages for a user: UserActions.message(u, type, effect, title, content).
 *   New ids: FreightServer.nextId().
 * - Requests are handled one at a time (the server's single dispatcher thread): no locking needed.
 * - Tests: FreightServer.ensureStarted() once (idempotent per JVM; AppTestRunner leaves the package
 *   backend to the JVM's own class loader, so every Robolectric sandbox sees this one server); seed accounts with
 *   UserActions.seed(mobile, password); the SMS stand-in's last code: UserActions.sentCode(mobile).
 * - Standalone: main() starts it and prints the SMS codes (and each request) on the console.
 */
public class FreightServer
{
	/** one class per path */
	public interface Area
	{
		Object answer(Form f) throws Exception;
	}

	/** answer an error code */
	public static class Fail extends RuntimeException
	{
		final String code;

		public Fail(String code)
		{
			super(code);
			this.code = code;
		}
	}

	public static final String UNKNOWN = "-998";

	static final Map<String, Area> AREAS = new LinkedHashMap<>();
	static
	{
		AREAS.put("/interfaces/user", new UserActions());
		AREAS.put("/interfaces/image", new ImageActions());
		AREAS.put("/interfaces/track", new TrackActions());
		AREAS.put("/interfaces/contact", new ContactActions());
		AREAS.put("/interfaces/samecity", new SameCityActions());
		// the install link the app shares (YaoQinActivity): the download page of the latest version
		AREAS.put("/client/download.jsp", f -> "<html><body>拼货网 Android " + UserActions.latestVersion + "</body></html>");
	}

	private static final AtomicInteger ids = new AtomicInteger(100);
	private static HttpServer server;
	private static HttpsServer tlsServer;
	static boolean verbose;

	public static String nextId()
	{
		return String.valueOf(ids.incrementAndGet());
	}

	public static synchronized void ensureStarted()
	{
		if (server != null)
			return;
		try
		{
			// the address the hosts file gives the app's names (127.0.0.1; another 127.x lets a second JVM run its own)
			InetAddress at = System.getProperty("jdk.net.hosts.file") == null ? InetAddress.getLoopbackAddress()
					: InetAddress.getByName("www.freight-service.example");
			HttpServer s = HttpServer.create(new InetSocketAddress(at, 80), 0);
			HttpsServer tls = HttpsServer.create(new InetSocketAddress(at, 443), 0);
			tls.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
			for (Map.Entry<String, Area> e : AREAS.entrySet())
			{
				Area area = e.getValue();
				(e.getKey().startsWith("/interfaces/") ? tls : s).createContext(e.getKey(), ex -> serve(ex, area));
			}
			s.start();
			tls.start();
			server = s;
			tlsServer = tls;
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	static void serve(HttpExchange ex, Area area) throws IOException
	{
		Form f = Form.read(ex);
		Object r;
		try
		{
			r = area.answer(f);
		}
		catch (Fail e)
		{
			r = e.code;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			r = "-998";
		}
		if (verbose)
			System.out.println(ex.getRequestURI().getPath() + " " + f.action() + " -> "
					+ (r instanceof String s && s.length() > 300 ? s.substring(0, 300) + "..." : r instanceof byte[] b ? b.length + " bytes" : r));
		if (r == null)
		{
			ex.sendResponseHeaders(404, -1);
		}
		else
		{
			byte[] body = r instanceof byte[] b ? b : r.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", r instanceof byte[] ? "application/octet-stream" : "text/plain; charset=UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

	public static void main(String[] args)
	{
		verbose = true;
		ensureStarted();
		// an account to log in with: FreightServer MOBILE PASSWORD
		if (args.length == 2)
			UserActions.seed(args[0], args[1]);
		System.out.println("freight server on " + tlsServer.getAddress() + " (TLS) and " + server.getAddress() + ", paths " + AREAS.keySet());
	}
}
