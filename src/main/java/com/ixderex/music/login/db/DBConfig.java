package com.ixderex.music.login.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class DBConfig {
	
	/**
	 * Column names and content URI for the user table; the names must match the CREATE TABLE and
	 * migration column lists built in DBHelper.
	 */
	public static final class UserItemColumns implements BaseColumns {
		public static final String AUTHORITY = "Ultimate.Music.User";
		
		/**
		 * User item user unique id
		 * <P>Type: TEXT</P>
		 */
		public static final String PUID = "puid";
		
		/**
		 * User nickname
		 * <P>Type: TEXT</P>
		 */
		public static final String NICKNAME = "nickname";
		
		/**
		 * User account member id
		 * <P>Type: TEXT</P>
		 */
		public static final String MEMBERID = "member_id";
		
		/**
		 * User music library id
		 * <P>Type: TEXT</P>
		 */
		public static final String LIBRARYID = "library_id";
		
		/**
		 * User subscription plan id
		 * <P>Type: INTEGER</P>
		 */
		public static final String SUBSCRIPTIONPLANID = "subscription_plan_id";
		
		/**
		 * User vip end time
		 * <P>Type: TEXT</P>
		 */
		public static final String VIPENDTIME = "vip_end_time";
		
		/**
		 * User music library total space
		 * <P>Type: INTEGER</P>
		 */
		public static final String SPACETOTAL = "space_total";
		
		/**
		 * User music library used space
		 * <P>Type: INTEGER</P>
		 */
		public static final String SPACEUSED = "space_used";
		
		/**
		 * User item added time
		 * <P>Type: Long</P>
		 */
		public static final String ADDEDTIME = "added_time";

		public static Uri getContentUri() {
			return Uri.parse("content://" + AUTHORITY + "/" + DBHelper.TABLE_USER);
		}
	}
}
