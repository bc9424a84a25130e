/*
 * Joins the downloaded pieces of one video into FileCache's origin file. Each piece is a file in
 * the cache home named with vid, an underscore and its start offset. doArrange lists and sorts
 * them by that offset, and runs gather only when check finds no gap and the last piece reaches
 * length. The pieces are deleted after the check whether or not gather ran, and any exception is
 * printed.
 */
package com.telvomex.mtplayer.player;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

public class ArrangeFragment{
	
	private Context mContext;
	private String vid;
	/**
	 * Total byte length of the video: check requires the last piece to reach it, and gather cuts
	 * the last piece at it.
	 */
	private long length;
	
	public ArrangeFragment(Context context, String vid, long length) {
		mContext = context;
		this.vid = vid;
		this.length = length; 
	}
	
	public boolean doArrange() {
		try {
			FileCache fileCache = new FileCache(mContext, vid);

			
			File home = fileCache.getCacheHome();
			File[] files = home.listFiles( new FilenameFilter() {
			    public boolean accept( File dir, String name ) {
			        return name.startsWith(vid+"_");
			    }
			} );
			// Sorts by the number after the last underscore, so abc_10000 lands after abc_4096 and
			// a vid containing underscores still parses; a suffix that is not a number throws into
			// the catch.
			Arrays.sort(files, new Comparator() {
			    public int compare(Object o1, Object o2) {
			    	File f1 = (File)o1;
			    	File f2 = (File)o2;
			    	
			    	String fname1 = f1.getName();
			    	String fname2 = f2.getName();
			    	
			    	long start1 = Long.parseLong(fname1.substring(fname1.lastIndexOf('_')+1));
			    	long start2 = Long.parseLong(fname2.substring(fname2.lastIndexOf('_')+1));
			    	
			    	if(start1 >  start2)
			    		return 1;
			    	else if(start1 <  start2)
			    		return -1;
			    	else
			    		return 0;
			    }
			} );
			
			if( check(files) == true )
				gather(files);
			
			deletePieces(files);
		} catch(Exception ex) {
			//에러 노티파이
			ex.printStackTrace();
		}
		
		return false;
	}
	

	private long getStartIndex(File f) {
		String fname = f.getName();
    	return Long.parseLong(fname.substring(fname.lastIndexOf('_')+1));
    }
	
	/**
	 * Overlap is allowed but a gap is not: a piece at 0 holding 4096 bytes passes with the next
	 * piece at 4000 and fails with it at 5000; the last piece must end at or past length.
	 */
	private boolean isValidFile(File cFile, File nFile) {
		boolean result = true;
		
		if(nFile == null) {
			if(length > getStartIndex(cFile) + cFile.length())
				result = false;
		} else {				
			if(getStartIndex(cFile) + cFile.length() < getStartIndex(nFile))
				result = false;
		}
		
		return result;
	}
	
	/**
	 * Copies at most len bytes: with len 5000, the second 4096-byte read writes only the remaining
	 * 904 bytes; a file shorter than len is copied whole.
	 */
	private void copy(FileOutputStream out, File file, long len) throws Exception {
		FileInputStream input = new FileInputStream(file);
		byte[] rb = new byte[1024 * 4];
		long readLen = 0;
		
		for(int rc = 0; (rc = input.read(rb, 0, rb.length)) != -1; ) {
			if(len < readLen + rc) {
				System.out.println(readLen + ":" + rc + ":" + len);
				out.write(rb, 0, (int)(len - readLen));
				readLen += (len - readLen);
				break;
			}
			out.write(rb, 0, rc);
			readLen += rc;
		}
				
		input.close();
	}
	
	private void deletePieces(File[] files) {		
		for(int i = 0; i < files.length; i++) {
			files[i].delete();
		}			
	}
	
	private boolean gather(File[] files) {
		
		boolean result = false;
		
		FileCache fileCache = new FileCache(mContext, vid);
		File targetFile = fileCache.getOriginFile();
		FileOutputStream targetOut = null;
		
		try {
			// Opened with append false, so an existing origin file is overwritten.
			targetOut = new FileOutputStream(targetFile, false);
			long copyLength = 0;
			for(int i = 0; i < files.length; i++) {
				if(i == files.length - 1) {
					// Each piece contributes up to the next piece's start, which drops overlap,
					// and the last one up to length; pieces at 0 and 4000 with length 9000 give
					// 4000 and 5000 bytes.
					copyLength = length - getStartIndex(files[i]);
				} else {
					copyLength = getStartIndex(files[i+1]) - getStartIndex(files[i]);
				}
				copy(targetOut,files[i],copyLength);
			}
			
			result = true;		
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		} finally {
			try{ targetOut.close(); } catch(Exception ex) {}
		}
		if(result)
			System.out.println("targetsize"+targetFile.length());
		return result;
	}
	
	public boolean check( File[] files )
	{
		boolean result = false;
		
		// A null or empty array fails; otherwise each piece is checked against the next one, and
		// the last against length.
		if(files != null && files.length != 0)
		{
			result = true;
		
			for(int i = 0; i < files.length; i++) {
				
				if(i == files.length - 1) {
					if(isValidFile(files[i], null) == false) {
						result = false;
						break;
					}
				} else {				
					if(isValidFile(files[i], files[i+1]) == false) {
						result = false;
						break;
					}
				}
			}
		}
		
		return result;
	}
}
