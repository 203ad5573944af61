/*
 * Preference keys; LedViewFragment reads each one in init and matches the changed key against them
 * with equals in its change listener.
 */
package com.caltenix.ledscroller_base;

public class AppConstants {

	public static String PREF_DISPLAY_TEXT = "pref_display_text";
	
	public static String PREF_LED_ACTIVE_COLOR = "pref_led_active_color";
	public static String PREF_LED_INACTIVE_COLOR = "pref_led_inactive_color";
	public static String PREF_LED_ALTERNATE_COLOR = "pref_led_alternate_color";
	public static String PREF_LED_USE_MULTI_COLOR = "pref_led_use_multi_color";
	public static String PREF_LED_SIZE = "pref_led_size";
	public static String PREF_LED_TYPE = "pref_led_type";
	
	public static String PREF_ANIM_DIRECTION = "pref_anim_direction";
	public static String PREF_ANIM_EFFECT_TYPE = "pref_anim_effect_type";
	public static String PREF_ANIM_SPEED = "pref_anim_speed";
	
	/**
	 * Mirror holds '|'-separated codes (1 horizontal, 2 vertical), lock holds an orientation code
	 * from 0 to 4 stored as a string, and brightness holds a percent int.
	 */
	public static String PREF_SCREEN_MIRROR = "pref_screen_mirror";
	public static String PREF_SCREEN_LOCK = "pref_screen_lock";
	public static String PREF_SCREEN_BRIGHTNESS = "pref_screen_brightness";
	
}
