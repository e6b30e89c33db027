/*
 * Collects the string keys used for stored preferences in one place, so code that writes a setting
 * and code that reads it use the same spelling. Changing a value here orphans whatever was already
 * stored under the old key.
 */
package wm.usceshoppingcenter.global;

public class PreferenceKeys
{
	/**
	 * Keys are plain strings, so two constants given the same value would read and write the same
	 * stored entry.
	 */
	public static final String SHOPPING_TOUR_OBJECTS = "shopping_tour_objects";
	public static final String PARKING_SPOT_ROW = "parking_spot_row";
	public static final String PARKING_SPOT_SECTION = "parking_spot_section";
	public static final String SHOPPING_LIST = "shopping_list";
	public static final String FAVORITES = "favorites";
	public static final String HELP_SCREEN_IS_LOADED = "help_screen_is_loaded";
	public static final String NOTIFICATIONS_REG_ID = "notifications_reg_id";
	public static final String NOTIFICATIONS_APP_VERSION = "notifications_app_version";
	public static final String NOTIFICATIONS_SOUND = "notifications_sound";
	public static final String NOTIFICATIONS_FOR_USCE = "notifications_for_usce";
	public static final String NOTIFICATIONS_FOR_ALL_OBJECTS = "notifications_for_all_objects";
}
