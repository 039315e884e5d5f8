/*
 * Reads, writes and deletes small text files for the app. Reads and deletes go through the
 * Context's private file store via openFileInput and deleteFile. Writes go to the public Downloads
 * directory on external storage, and only when that storage is mounted read-write. The two
 * wrappers choose append or overwrite by passing an Android file-mode constant to writeToFile,
 * which uses it only to pick a branch.
 */
package ixvilor.movil.simrocaevaluacion;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class AndroidFileFunctions {
	
	/**
	 * Returns the whole file with a "\n" after each line, so a file without a final newline gains
	 * one and an empty file gives "". A missing or unreadable file returns null because the
	 * IOException is swallowed.
	 */
	public static String getFileValue(String fileName, Context ctx) {
		
		String content = null;
		try {
	        StringBuffer outStringBuf = new StringBuffer();
	        String inputLine = "";
	        
	        FileInputStream fIn = ctx.openFileInput(fileName );
			InputStreamReader isr = new InputStreamReader ( fIn ) ;
			BufferedReader inBuff = new BufferedReader ( isr ) ;
			while ((inputLine = inBuff.readLine()) != null) {
	            	outStringBuf.append(inputLine);
	            	outStringBuf.append("\n");
	        }
            inBuff.close();
            
            content =  outStringBuf.toString();
            
		} catch (IOException ioe) 
	       {
	       }
		return content;
	       
	}
	
	public static boolean appendFileValue(String fileName, String value, Context ctx)
	{
		return writeToFile(fileName, value, ctx, Context.MODE_APPEND);
	}
	
	public static boolean setFileValue(String fileName, String value, Context ctx)
	{
		// MODE_WORLD_READABLE only selects writeToFile's overwrite branch; it is never handed to
		// the file system.
		return writeToFile(fileName, value, ctx, Context.MODE_WORLD_READABLE);
	}
	
	/**
	 * Returns true only when storage is mounted read-write, the mode is MODE_APPEND,
	 * MODE_WORLD_READABLE or MODE_WORLD_WRITEABLE, and the write ends without IOException. Any
	 * other mode writes nothing and returns false.
	 */
	public static boolean writeToFile(String fileName, String value, Context ctx,
			int writeOrAppendMode) {
		
		boolean canWrite = true;
		
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();
		File path = null;
		
		if ( Environment.MEDIA_MOUNTED.equals(state) ) {
		    // We can read and write the media
		    mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if ( Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) ) {
		    // We can only read the media
		    mExternalStorageAvailable = true;
		    mExternalStorageWriteable = false;
		} else {
		    // Something else is wrong. It may be one of many other states, but all we need
		    //  to know is we can neither read nor write
		    mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		
		if ( mExternalStorageAvailable && mExternalStorageWriteable )
		{
			// No directory is created here, so if the folder is missing, opening the stream throws
			// IOException and the result is false.
			path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS );
			File file = new File(path, fileName);
			
			if(writeOrAppendMode == Context.MODE_APPEND)
			{
				try {
					FileOutputStream outputStream = new FileOutputStream(file, true);		
					// getBytes() encodes with the platform default charset.
					outputStream.write(value.getBytes());
					outputStream.close();
					
				} catch (IOException ioe) 
			    {
			    	canWrite = false;
			    }
			} 
			else if(writeOrAppendMode == Context.MODE_WORLD_READABLE) 
			{
				
				try {					
					// Opening without the append flag truncates an existing file before writing.
					FileOutputStream outputStream = new FileOutputStream(file);		
					outputStream.write(value.getBytes());
					outputStream.close();
					
				} catch (IOException ioe) 
			    {
					canWrite = false;
			    }
			} 
			else if(writeOrAppendMode == Context.MODE_WORLD_WRITEABLE)
			{
				
				try {					
					FileOutputStream outputStream = new FileOutputStream(file);		
					outputStream.write(value.getBytes());
					outputStream.close();
					
				} catch (IOException ioe) 
			    {
					canWrite = false;
			    }
			} else {
				canWrite = false;
			}
		} else {
			// Storage missing or read-only: nothing is written.
			canWrite = false;
		}
			
		return canWrite;
	}
	
	public static void deleteFile(String fileName, Context ctx) {
		
		ctx.deleteFile(fileName);		
	}


}
