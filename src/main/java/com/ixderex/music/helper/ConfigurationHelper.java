/*
 * Keeps simple key-value settings in a text file in the app's private files directory, one
 * key:value pair per line, and derives fixed music, download and lyric folders under the external
 * storage root. One shared instance, built on the first getInstance call, owns the file name.
 * readConfig parses the whole file again on every call through loadConfig. Each write method
 * rewrites the file from scratch with only the pairs it is given, so callers that want to keep
 * older keys must pass them all in one batch.
 */
package com.ixderex.music.helper;

import android.content.Context;
import android.os.Environment;

import com.ixderex.utils.LogUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Simple Configuration
 * 
 */
public class ConfigurationHelper {
	private static final String TAG = "Configuration";
	
	/**
	 * Created once by getInstance; the Context from that first call is kept for the life of the
	 * process and contexts passed later are ignored.
	 */
	private static ConfigurationHelper mInstance;
	private Context mContext;
	private Map<String, String> mConfig;	
	private String mConfigFilename;
	
	/**
	 * Appended to the external storage root to form the music base; the download and lyric folders
	 * are appended to that base in turn.
	 */
	private static final String DIR_MUSIC = "/97ting/music";
	private static final String DIR_LYRIC = "/lyric";
	private static final String DIR_DOWNLOAD = "/download";
	
	/**
	 * Splits key from value. A key must not contain it, because loadConfig cuts each line at its
	 * first occurrence, while values may contain it.
	 */
	private static final char SEPERATOR = ':';
	
	private ConfigurationHelper(Context context) {
		mContext = context;
		mConfigFilename = mContext.getFilesDir().getAbsolutePath() + File.separator + "baidumusic_config";
	}
	
	public synchronized static ConfigurationHelper getInstance(Context context){
		if (mInstance == null) {
			mInstance = new ConfigurationHelper(context);
		}
		return mInstance;
	}
	
	public static String getDefaultDownloadPath() {
		return getMusicBasePath() + DIR_DOWNLOAD;
	}
	
	public static String getDefaultLyricPath() {
		return getMusicBasePath() + DIR_LYRIC;
	}
	
	public static String getMusicBasePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + DIR_MUSIC;
	}
	
	private boolean isFileExsit(String fileName) {
		File file = new File(fileName);  
        if(file.exists()){
            return true;
        } else{
            return false;
        }
	}
	
	private boolean createFile(String fileName) throws IOException {
		return new File(mConfigFilename).createNewFile();
	}
	
	/**
	 * Returns null when the file is absent or reading fails. Otherwise returns a fresh map in
	 * which a key repeated on several lines keeps its last value, e.g. lines a:1 and a:2 give a=2.
	 */
	private Map<String, String> loadConfig() {
		if (!isFileExsit(mConfigFilename)) {
			return null;
		}
		
		BufferedReader br = null;
        try{
        	Map<String, String> config = new HashMap<String, String>();
            br = new BufferedReader(new FileReader(mConfigFilename));
            String line = null;
            int index;
            
            while((line = br.readLine()) != null){
            	index = line.indexOf(SEPERATOR);
            	config.put(line.substring(0, index), line.substring(index + 1));
            }
            return config;
        }catch(FileNotFoundException e){
        	e.printStackTrace();
        }catch(IOException e){
        	e.printStackTrace();
        }finally{
            if(br != null){
                try{
                	br.close();
                }catch(IOException e){
                }
            }
        }
        
        return null;
	}
	
	public String readConfig(String key) {
		// The file is reread on every call, so this sees changes made by the write methods with no
		// cache to clear.
		mConfig = loadConfig();
		return (mConfig == null ? null : mConfig.get(key));
	}
	
	public void writeBatchConfig(String[] keys, String[] values) throws IOException {
		if (keys == null || values == null || keys.length != values.length) {
			LogUtil.d(TAG, "illegal params.");
			return;
		}
		
		if (!isFileExsit(mConfigFilename)) {
			// file not exist, create it
			createFile(mConfigFilename);
		}
		
		// FileWriter truncates the file, so afterwards it holds only these pairs.
		BufferedWriter writer = new BufferedWriter(new FileWriter(mConfigFilename));
		for (int i = 0; i < keys.length; i++) {
			// Writing stops at the first null key and the pairs after it are dropped; a null value
			// is written as the text null.
			if (keys[i] == null) {
				break;
			}
			writer.write(keys[i] + SEPERATOR + values[i] + "\n");
		}
		writer.close();
	}
	
	public void writeBatchConfig(Map<String, String> keyValue) throws IOException {
		if (keyValue == null) {
			LogUtil.d(TAG, "illegal params.");
			return;
		}
		
		if (!isFileExsit(mConfigFilename)) {
			// file not exist, create it
			createFile(mConfigFilename);
		}
		
		BufferedWriter writer = new BufferedWriter(new FileWriter(mConfigFilename));
		// Same truncating rewrite; lines follow the map's key iteration order.
		for (String key : keyValue.keySet()) {
			writer.write(key + SEPERATOR + keyValue.get(key) + "\n");
		}
		writer.close();
	}
	
	public void writeConfig(String key, String value) throws IOException {
		if (!isFileExsit(mConfigFilename)) {
			// file not exist, create it
			createFile(mConfigFilename);
		}
		
		// Replaces the whole file with this single pair.
		BufferedWriter writer = new BufferedWriter(new FileWriter(mConfigFilename));
		writer.write(key + SEPERATOR + value + "\n");
		writer.close();
	}
}
