/*
 * Central table of fixed values shared across the app: server endpoint URLs, social and contact
 * links, map service settings, object ids and the bus-to-map-image lookup. Every member is public
 * static final. The String constants are compile-time constants, so the compiler inlines them into
 * the classes that use them, and changing one means rebuilding those classes too.
 */
package wm.usceshoppingcenter.global;

import java.util.LinkedHashMap;
import java.util.Map;

import wm.usceshoppingcenter.R;

public class Constants
{
	public static final String OBJECTS_SECTIONS = "http://app.mall.example/mall_service/api/sections";
	/**
	 * Ends in a slash, so a value appended to it forms the next path segment with no separator of
	 * its own.
	 */
	public static final String OBJECTS_SUBTYPES = "http://app.mall.example/mall_service/api/sections/subtypes/alias/";

	public static final String PROMOTIONS_URL = "http://app.mall.example/mall_service/api/promotions";

	/**
	 * The first URL serves the SQLite database file itself; the second is the API endpoint for
	 * that database's version.
	 */
	public static final String DB_DOWNLOAD_URL = "http://app.mall.example/mall_service/db_sqlite_object/mall.sqlite";
	public static final String DB_VERSION_URL = "http://app.mall.example/mall_service/api/mallsqlitedb/version";

	public static final String API_BASE_URL = "http://app.mall.example/mall_service/api/";

	public static final String OBJECT_USCE_ID = "1";
	public static final String OBJECT_CINEMA_ID = "102";

	/**
	 * The array reference is final but its elements are not, so any caller could overwrite an
	 * entry for the whole app.
	 */
	public static final String[] PARKING_SECTIONS = new String[] { "A", "B", "C", "D" };
	public static final String[] TRAM_LINES = new String[] { "7", "7L", "9", "13" };
	/**
	 * Double-brace initialization: an anonymous LinkedHashMap subclass fills itself in an instance
	 * initializer. Insertion order is kept, so iteration yields the lines in the order written, 15
	 * first and E3 last. Values are drawable resource ids, and several lines share one image; 16
	 * and 65, for example, both map to mapa4. The map itself remains mutable.
	 */
	public static final Map<String, Integer> BUS_LINES_MAPPING = new LinkedHashMap<String, Integer>()
	{
		{
			put("15", R.drawable.mapa2);
			put("16", R.drawable.mapa4);
			put("65", R.drawable.mapa4);
			put("71", R.drawable.mapa4);
			put("72", R.drawable.mapa4);
			put("75", R.drawable.mapa4);
			put("77", R.drawable.mapa1);
			put("78", R.drawable.mapa4);
			put("83", R.drawable.mapa4);
			put("84", R.drawable.mapa2);
			put("95", R.drawable.mapa5);
			put("E3", R.drawable.mapa5);
		}
	};

	public static final String CONTACT_URL = "http://app.mall.example/mall_service/api/mallkontakt";
	/**
	 * Written with the tel: scheme, so Uri.parse turns it into a phone URI directly.
	 */
	public static final String CONTACT_PHONE = "tel:+15550100000";
	public static final String CONTACT_WEB_SITE = "http://www.mall.example";
	public static final String CONTACT_INFO_PHONE = "tel:888";

	public static final String SOCIAL_FACEBOOK = "https://www.facebook.com/examplemall";
	public static final String SOCIAL_TWITTER = "https://twitter.com/examplemall";
	public static final String SOCIAL_YOUTUBE = "http://www.youtube.com/examplemall";
	public static final String SOCIAL_FOURSQUARE = "https://foursquare.com/examplemall";
	public static final String SOCIAL_PINTEREST = "http://pinterest.com/examplemall/";
	public static final String SOCIAL_INSTAGRAM = "http://instagram.com/examplemall";
	public static final String SOCIAL_BLOG = "http://blog.mall.example/";

	/**
	 * Format strings for String.format: the posts URL takes two arguments, the first going before
	 * /posts and the second as access_token; the image URL takes one.
	 */
	public static final String FACEBOOK_POSTS_URL = "https://graph.facebook.com/v2.1/%s/posts?access_token=%s";
	public static final String FACEBOOK_IMAGE_URL = "https://graph.facebook.com/%s/picture?type=normal";

	/**
	 * Ends with an empty startDate parameter, so the date value is appended straight onto this
	 * string.
	 */
	public static final String CINEMA_URL = "http://www.cineplexx.rs/rest/export/program/xml?cinemaId=614&startDate=";

	public static final String MAP_LICENCE_URL = "http://license.renlevex.com/renew/";
	public static final String MAP_SERVER_URL = "https://mapmanager.renlevex.com/public/";
	public static final String MAP_NAME = "rs.wirelessmedia/prod/serbiausce";
	public static final String MAP_USERNAME = "example.user";
	public static final String MAP_PASSWORD = "YOUR_MAP_PASSWORD";
	public static final long MAP_SECRET = 0L;
	public static final String MAP_VERSION = "20130830130827";
    
	public static final String FAVORITE_ADD_URL = "http://app.mall.example/mall_service/api/favorites/add";
	public static final String FAVORITE_DELETE_URL = "http://app.mall.example/mall_service/api/favorites/remove";
    
	public static final String NOTIFICATION_REG_ID_HEADER = "APPID";
	public static final String NOTIFICATION_REGISTRATION_URL = "http://app.mall.example/mall_service/api/access/activate";
	public static final String NOTIFICATION_ADD_OBJECT = "http://app.mall.example/mall_service/api/notifications/activate";
	public static final String NOTIFICATION_ADD_ALL = "http://app.mall.example/mall_service/api/notifications";
	public static final String NOTIFICATION_REMOVE_OBJECT = "http://app.mall.example/mall_service/api/notifications/deactivate";
	public static final String FACEBOOK_TOKEN_URL = "http://app.mall.example/mall_service/api/app/fbtoken";
	public static final String NOTIFICATION_SENDER_ID = "YOUR_SENDER_ID";
}
