/*
 * Maps each video id to a file of that name in the app's cache directory, and reports the sizes of
 * those files or deletes them.
 */
package com.telvomex.mtplayer.fragment;

import android.content.Context;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class FileCacheManager{

    public Context mContext;
    
    /**
     * Creates the cache directory when it does not exist yet.
     */
    public FileCacheManager(Context context){
        this.mContext = context;
        
        File f = mContext.getCacheDir();
        if(!f.exists())
            f.mkdir();
    }
    
    public File getHome(){
        return mContext.getCacheDir();
    }
    public long getFileSize(String vid){
        File file = new File(mContext.getCacheDir(), vid);
        return file.length();
    }
    
    public File getFile(String vid){
        
    	return new File(mContext.getCacheDir(), vid);
    }

    public long getCachedSize(){
        return FileUtils.sizeOfDirectory(mContext.getCacheDir());
    }
    
    /**
     * Returns a readable size such as "2 MB", or "0" when measuring the directory throws.
     */
    public String getCachedSizeToString(){
    	String result = "0";
    	try{ 
    		result = FileUtils.byteCountToDisplaySize(FileUtils.sizeOfDirectory(mContext.getCacheDir()));
        }catch(Exception e){}
    	return result;
    }
    
    /**
     * File.length gives 0 for a missing file, so a missing file counts as downloaded only when len
     * is 0.
     */
    public boolean isDownloaded(String vid, long len){
        return getFileSize(vid) == len;
    }
    
    public boolean delete(String vid){
        return getFile(vid).delete();
    }
    
    /**
     * Deletes each direct entry of the cache directory, including files this class did not create.
     */
    public void deleteAll(){
        File[] files = mContext.getCacheDir().listFiles();
        for(int i=0; i < files.length; i++){
            files[i].delete();
        }
    }

}
