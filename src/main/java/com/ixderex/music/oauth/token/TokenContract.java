/*
 * Holds the content URI for the token table, built from a fixed authority and path.
 */
package com.ixderex.music.oauth.token;

import android.net.Uri;
import android.provider.BaseColumns;

public class TokenContract 
{
	public static final class TokenColumns implements BaseColumns
	{
		public static Uri getContentUri()
		{
			return Uri.parse("content://Ultimate.Music.Oauth/ultimate_token");
		}
	}

}
