/*
 * Holds a lazily created TagManager singleton and declares TagListener, the callback interface for
 * tag lists, category tag lists and tag music lists.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;
import android.support.annotation.Keep;

import com.ixderex.music.model.CategoryTagList;
import com.ixderex.music.model.MusicList;
import com.ixderex.music.model.TagList;

@Keep
public class TagManager
{
	private static TagManager instance;
	protected TagManager(Context context){}

	/**
	 * The first call creates the instance under the class lock; the context argument is not
	 * stored.
	 */
	protected static TagManager getInstance(Context context)
	{
		if(instance != null)
		{
			return instance;
		}

		synchronized(TagManager.class)
		{
			if(instance == null)
			{
				instance = new TagManager(context);
			}
		}

		return instance;
	}

	@Keep
	public interface TagListener
	{
		public void onGetTagList(TagList tagList);

		public void onGetCategoryTagList(CategoryTagList categoryTagList);

		public void onGetTagMusicList(MusicList musicList);
	}
}
