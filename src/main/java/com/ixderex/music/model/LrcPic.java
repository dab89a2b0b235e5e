/*
 * Holds one song entry with its title, first artist, album IDs and album and artist picture URLs,
 * read from a single JSON doc. parse reads itemID, then datainfo.name, then the first element of
 * artists, then album. The picture fields are filled through getImagePath with ImagePath keys, and
 * a missing artists or album key sets the matching ID to "0".
 */
package com.ixderex.music.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class LrcPic extends BaseObject {
    
    private String songID;
    private String title;
    private String author;
    private String lrclink;
    private String albumID;
    private String artistID;
    private String pic_s1000;
    /**
     * pic_s500 holds the 600x600 album image and pic_s180 the 240x240 one, and the avatar fields
     * follow the same sizes with artist keys.
     */
    private String pic_s500;
    private String pic_s180;
    private String avatar_s500;
    private String avatar_s180;
    
    /**
     * Sum of the char lengths of all string fields, with null fields counting 0.
     */
    public long calculateMemSize() {
        long size = 0 
                + (songID == null ? 0 : songID.length())
                + (title == null ? 0 : title.length())
                + (author == null ? 0 : author.length())
                + (lrclink == null ? 0 : lrclink.length())
                + (albumID == null ? 0 : albumID.length())
                + (artistID == null ? 0 : artistID.length())
                + (pic_s1000 == null ? 0 : pic_s1000.length())
                + (pic_s500 == null ? 0 : pic_s500.length())
                + (pic_s180 == null ? 0 : pic_s180.length())
                + (avatar_s500 == null ? 0 : avatar_s500.length())
                + (avatar_s180 == null ? 0 : avatar_s180.length());
        return size;
    }

    public String getAlbumID() {
        return albumID;
    }

    public String getArtistID() {
        return artistID;
    }

    public String getAuthor() {
        return author;
    }

    public String getAvatarBig() {
        return avatar_s500;
    }
    
    public String getAvatarSmall() {
        return avatar_s180;
    }

    public String getLrclink() {
        return lrclink;
    }

    public String getPicBig() {
        return pic_s500;
    }
    
    public String getPicHuge() {
        return pic_s1000;
    }
    
    public String getPicSmall() {
        return pic_s180;
    }

    public String getSongID() {
        return songID;
    }

    public String getTitle() {
        return title;
    }

    @Override
    protected void parse(JSONObject obj) {
        // optString gives an empty string when itemID is absent.
        songID = obj.optString("itemID");
        if (obj.has("datainfo")) {
            JSONObject datainfo = obj.optJSONObject("datainfo");
            title = datainfo.optString("name");
        }
        if (obj.has("artists")) {
            JSONArray artistInfos = obj.optJSONArray("artists");
            // Only the first artist is used; when the artists array is empty, author, artistID and
            // both avatars stay null.
            if (artistInfos.length() > 0) {
                JSONObject artistInfo = artistInfos.optJSONObject(0);
                if (artistInfo != null) {
                    author = artistInfo.optString("name");
                    // optInt yields 0 when artistID is absent, so the stored string is then "0".
                    artistID = String.valueOf(artistInfo.optInt("artistID"));
                    avatar_s500 = getImagePath(artistInfo, ImagePath.JPG_600X600_ARTIST);
                    avatar_s180 = getImagePath(artistInfo, ImagePath.JPG_240X240_ARTIST);
                }
            }
        }else{
            artistID = "0";
        }
        if (obj.has("album")) {
            JSONObject albumInfo = obj.optJSONObject("album");
            // optJSONObject gives null when album is not an object, in which case albumID and all
            // pic fields stay null.
            if (albumInfo != null) {
                albumID = String.valueOf(albumInfo.optInt("albumID"));
                pic_s1000 = getImagePath(albumInfo, ImagePath.JPG_1000X1000_ALBUM);
                pic_s500 = getImagePath(albumInfo, ImagePath.JPG_600X600_ALBUM);
                pic_s180 = getImagePath(albumInfo, ImagePath.JPG_240X240_ALBUM);
            }
        }else{
            albumID = "0";
        }
    }

    @Override
    public String toString() {
        return "Channel [" +
                "mErrorCode=" + mErrorCode +
                ", mErrorDescription=" + mErrorDescription +
                ", songID=" + songID +
                ", title=" + title +
                ", author=" + author +
                ", lrclink=" + lrclink +
                ", albumID=" +albumID +
                ", pic_s1000=" +pic_s1000 +
                ", pic_s500=" +pic_s500 +
                ", avatar_s500=" +avatar_s500 +
                ", avatar_s180=" +avatar_s180 +
                ", pic_s180=" +pic_s180 +
                ", artistID=" + artistID +
                "]";
    }

}
