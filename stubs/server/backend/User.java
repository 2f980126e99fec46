// stubs/server: part of the replacement for the app's backend.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** An account. The non-transient fields are the profile that login answers (the app's UserInfo). */
public class User
{
	public String userid, name, mobileNumber, companyName, gender, birthday, avatar, userRole;
	public String address, regionid, fromRegionid, toRegionid, type, length, contact, phoneNumber, usertype;
	public List<Map<String, Object>> settings = new ArrayList<>();

	/** username = the registered mobile number (the login name; mobileNumber above is a profile field);
	 * lastLoginTime = when login last answered */
	public transient String username, password, lastLoginTime;
	public transient List<Map<String, Object>> cards = new ArrayList<>(), lines = new ArrayList<>(),
			feedbacks = new ArrayList<>(), messages = new ArrayList<>(), credentials = new ArrayList<>();
}
