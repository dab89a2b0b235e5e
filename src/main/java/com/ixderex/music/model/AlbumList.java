/*
 * Parses a page of albums from several response shapes: a response.docs object with total,
 * havemore and albums, a response.docs array, a paginator total, or a favourite_list array. It
 * then drops albums with a positive price code. mCount is set from what remains; when nothing
 * remains, the list is set to null with count 0.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumList extends BaseObject {
	private int mCount;
	private int mTotal;
	private int mHavemore;
	private List<Album> mItems;

    public List<Album> getItems() {
        return mItems;
    }

    public int getCount() {
        return mCount;
    }

    public int getTotal() {
        return mTotal;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public void setItems(List<Album> items) {
        mItems = items;
    }

    public int getHavemore() {
        return mHavemore;
    }

    @Override
    protected void parse(JSONObject obj) {
        if (obj.has("responseHeader") && parserResponseHeader(obj)) {
            return;
        }
        if (obj.has("response")) { 
            JSONObject jsonObject = obj.optJSONObject("response");
            // numFound is the first source of mTotal; a docs object's total or a paginator's
            // total_result read later replaces it.
            mTotal = jsonObject.optInt("numFound");
            if (jsonObject.has("docs")) {
            	Object object = jsonObject.opt("docs");
            	if (object instanceof JSONObject) {
            		// obj now points at the docs object, so the paginator and favourite_list
            		// checks below read from it instead of the top-level object.
            		obj = (JSONObject) object;
            		mTotal = obj.optInt("total");
            		mHavemore = obj.optInt("havemore");
            		if (obj.has("albums")) {
            			JSONArray jsonArray = obj.optJSONArray("albums");
            			mItems = new JSONHelper<Album>().parseJSONArray(jsonArray, new Album());
            		}
            	} else if (object instanceof JSONArray) {
            		JSONArray jsonArray = (JSONArray) object;
            		mItems = new JSONHelper<Album>().parseJSONArray(jsonArray, new Album());
            	}
            }
        }

        if (obj.has("paginator")) {
            JSONObject jsonObject = obj.optJSONObject("paginator");
            mTotal = jsonObject.optInt("total_result");
        }
        if (obj.has("favourite_list")) {
            JSONArray jsonArray = obj.optJSONArray("favourite_list");
            // A favourite_list replaces any albums parsed from docs.
            mItems = new JSONHelper<Album>().parseJSONArray(jsonArray, new Album());
        }
        // Filtering runs before counting, so mCount reflects kept albums while mTotal keeps the
        // server's figure; three albums priced 0, 2 and absent leave mCount at 2.
        isValidPrice(mItems);
        if (CollectionUtil.isEmpty(mItems)) {
            mItems = null;
            mCount = 0;
        } else {
            mCount = mItems.size();
        }
    }

	@Override
	public String toString() {
		return "AlbumList [mErrorCode=" + mErrorCode
				+ ", mErrorDescription=" + mErrorDescription + ", mCount="
				+ mCount + ", mTotal=" + mTotal + ", mHavemore=" + mHavemore
				+ ", \r\nmItems=" + mItems + "]\r\n";
	}
	
    public void addItem(Album album) {
        // Requires mItems to be non-null; after a parse that found no albums it is null.
        mItems.add(album);
    }

    /**
     * Synchronized on this list object; it changes the given list in place, so the list's iterator
     * must support remove.
     */
    public synchronized void isValidPrice(List<Album> albums) {
        if (!CollectionUtil.isEmpty(albums)) {
            Iterator<Album> iterator = albums.iterator();
            while (iterator.hasNext()) {
                Album album = iterator.next();
                if (!album.isValidPrice()) {
                    iterator.remove();
                }
            }
        }
    }
    
	@Override
	public long calculateMemSize() {
		long memSize = 0;
		
		memSize += 4// mCount
				   + 4// mTotal
				   + 4;// mHavemore
		
		if (!CollectionUtil.isEmpty(mItems)) {
			for (Album album : mItems) {
				memSize += ( null == album ? 0 : album.calculateMemSize());
			}
		}
		
		return memSize;
	}
	
}
