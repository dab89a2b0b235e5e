/*
 * Wraps a java.io.File with helpers that create it as a directory or as an empty file, move it and
 * delete it, logging failures instead of throwing. ensureDirectory and ensureFile each try their
 * work twice. If both attempts fail, a further recursive attempt is gated by skipRetry, the
 * caller's retry flag, a per-instance limit of three, a one-shot flag and canRetry. The file field
 * is restored to its saved value if that further attempt fails.
 */
package com.ixderex.statistics.storage;

import com.ixderex.android.common.logging.Log;
import com.ixderex.tmead.request.EncodeUtil;

import java.io.File;
import java.io.IOException;

/**
 * 文件类
 * 
 * 做了一些代理操作，避免调用的地方反复写相同代码
 * 
 */
public class StorageFile {
	// 此实例所代表的文件对象
	private File file;
	
	/**
	 * Set when a recursive retry starts, so an instance makes at most one.
	 */
	private boolean hasRetriedParent = false;
	/**
	 * Counts entries into the retry branch; at three, no more are made.
	 */
	private int retryCount = 0;
	/**
	 * Taken from EncodeUtil.checkPath at construction; true blocks the retry branch in both ensure
	 * methods.
	 */
	private boolean skipRetry = false;
	
	public StorageFile(File file) {
		this.file = file;
		skipRetry = EncodeUtil.checkPath(this.file.getPath());
	}

	public StorageFile(String filePath) {
		file = new File(filePath);
		skipRetry = EncodeUtil.checkPath(filePath);
	}
	
	/**
	 * Probes whether a directory accepts new files by creating and deleting a temp file; used only
	 * to enrich the error log in ensureFile. If the temp file already existed, createNewFile
	 * returns false and the file is still deleted.
	 */
	private boolean testWritable(String dirPath) {
		File temp=null;
	    boolean result;
	    try 
	    {
	            temp = new File(dirPath+"/createNewFileTest.tmp");
	            result = temp.createNewFile();
	            if(temp.exists())
	            {
	                    temp.delete();
	            }
	    } 
	    catch (Exception e) 
	    {
	            result = false;	           
	            Log.e("QFile", e);
	    }	    
	    return result;
	}
	
	private boolean canRetry() {
		return false;
	}
	
	public File getFile() {
		return file;
	}
	
	/**
	 * Creates the parent directory of the target, then renames this file to it.
	 */
	public boolean moveTo(StorageFile file) {
		if(file != null) {
			// The target's parent is created first because renameTo fails when the target
			// directory is missing; its result is ignored, so such a failure shows only as false
			// from renameTo.
			file.getParentSafeFile().ensureDirectory(false);
			return this.file.renameTo(file.getFile());
		}
		return false;
	}
	
	/**
	 * Makes the directories if the file does not exist.
	 * 
	 * @return whether it exists
	 */
	public boolean ensureDirectory(boolean retry) {
		boolean ok = false;		
		// Two attempts; the result of mkdirs is not trusted and existence is checked again. Any
		// existing path counts as success, even a plain file.
		for (int i = 0; i < 2; i++) {
			try {
				if (!file.exists()) {
					file.mkdirs();
					if(!file.exists()) {
						continue;
					}
				}
				ok = true;
				break;
			} catch (Exception e) {
				Log.e("QFile", e);
			}
		}
		
		if (!ok && !skipRetry && retry && !hasRetriedParent) {
			if (retryCount < 3) {
				retryCount++;
				// Saves the current file so it can be put back if the recursive attempt fails.
				File tmpFile = file;
				if (canRetry()) {
					hasRetriedParent = true;
					ok = ensureDirectory(false);
					if (!ok) {
						file = tmpFile;
					}
				}
			}
		}
		return ok;
	}
	
	public boolean ensureDirectory() {
		return ensureDirectory(true);
	}
	
	/**
	 * Deletes the file if it exists and creates it anew. A directory is
	 * handled by {@link #ensureDirectory(boolean)}.
	 * 
	 * @return whether the file was created
	 */
	public boolean ensureFile(boolean retry) {
		// An existing directory goes to ensureDirectory; a path that does not exist yet is not a
		// directory and is created as a file.
		if(!file.isDirectory()) {
			for(int i=0;i<2;i++) {
			    boolean isFileExists = file.exists();
			    
				Log.i("QFile", "createNewFile isFileExists:" + isFileExists);
				File parentFile = file.getParentFile();
				
				boolean parentReady = false;
				// An existing file is deleted so createNewFile makes a fresh empty one; a failed
				// delete leaves parentReady false and skips creation in that round.
				if(isFileExists) {
					try {
						parentReady = file.delete();
					} catch (Exception e) {
						Log.e("QFile", e);
					}
				}else if(parentFile != null) {
				    // The result of mkdirs is ignored and parentReady is set even on an exception,
				    // so createNewFile decides the outcome.
				    try {
                        parentFile.mkdirs();
                        parentReady = true;
                    } catch (Exception e) {                   
                        Log.e("QFile", e);
                        parentReady = true;
                    }				    
				}else {
				    Log.e("QFile", "parentFile is null");
                    parentReady = true;
				}
				
				boolean ok = false;
				if(parentReady) {
					try {
						ok = file.createNewFile();
						
					} catch (IOException e) {
					    // Holds "true", "false" or a note for the log, telling whether the parent
					    // directory accepted a test file.
					    String createNewFileTest="";
					    
					    if(parentFile!=null){
					        createNewFileTest+= testWritable(parentFile.getPath());
					    }else{
					        createNewFileTest="parentFile is null";
					    }
					    
						Log.e("QFile", "createNewFile error!"+" path:"+file.getPath()+" canWrite:"+file.canWrite()+" canRead:"+file.canRead()+" createNewFileTest:"+createNewFileTest);						
						Log.e("QFile", e);
					
					} 
				}
				
				if(ok) {
					return true;
				}
			}
			if (!skipRetry && retry && !hasRetriedParent) {
				if (retryCount < 3) {
					retryCount++;
					File tmpFile = file;
					if (canRetry()) {
						hasRetriedParent = true;
						if (ensureFile(false)) {
							return true;
						} else {
							file = tmpFile;
						}
					}
				}
			}
			return false;
		}else {
			return ensureDirectory(retry);
		}
	}
	
	public boolean ensureFile() {
		return ensureFile(true);
	}
	
	public boolean exists() {
		return file.exists();
	}

	public boolean delete() {
		return file.delete();
	}

	public StorageFile getParentSafeFile() {
		return new StorageFile(file.getParentFile());
	}

	public String toString() {
		return file.toString();
	}
}
