/*
 * Writes debug messages to Logcat and appends timestamped entries to text files at the root of
 * external storage. debug reaches Logcat only while the static open flag is true. The file writers
 * skip silently when storage is not mounted, and they only print any IOException. logE turns a
 * Throwable's stack trace into text and passes it through the Object overload of log, which tags
 * each line with process id, thread name and the caller's class and hash code, and also echoes it
 * to Logcat.
 */
package com.dortezo.android.common.log;

import android.content.Context;
import android.os.Environment;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 简单的日志工具，用于开发过程中的调试。
 */
public class DortezoLog {

    public static final String SEND_SUCCESS = "日志发送成功";
    public static final String TAG = "DORTEZO";

    // 调试模式开关，由外部进行控制
    public static boolean open = true;

    public static void debug(String msg)
    {
        if (open) android.util.Log.i(TAG, msg);
    }
    
    /**
     * 记录日志到SD卡
     */
    public static void log(String msg, Context context)
    {
        // Does nothing unless external storage is mounted. Otherwise it appends to
        // dortezo_push_service.txt at the storage root.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            FileWriter writer = null;
            try
            {
                // The second argument true opens the file in append mode, so entries accumulate
                // across calls and across app restarts.
                writer = new FileWriter(Environment.getExternalStorageDirectory() + "/dortezo_push_service.txt", true);
                // Each entry starts with a dashed header holding a 24-hour yyyy-MM-dd HH:mm:ss
                // timestamp; msg follows with no newline added, so the next header continues on
                // the same line unless msg ends with one.
                writer.write("------- " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA).format( new Date() ) + " -------\n");
                writer.write(msg);
                writer.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // The finally block closes the writer again, which also covers the path where
                // write throws before the close inside the try is reached.
                if (writer != null)
                {
                    try
                    {
                        writer.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            
            }
        
        }
    
    }
    
    /**
     * Same steps as log(String, Context) except that the target is dortezo_bug.txt, the file that
     * log(String, Object) also appends to.
     */
    public static void addLogToSDCard(String msg, Context context)
    {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            FileWriter writer = null;
            try
            {
                writer = new FileWriter(Environment.getExternalStorageDirectory() + "/dortezo_bug.txt", true);
                writer.write("------- " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA).format( new Date() ) + " -------\n");
                writer.write(msg);
                writer.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (writer != null)
                {
                    try
                    {
                        writer.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            
            }
        
        }
    
    }
    
    /**
     * static synchronized locks on the class, so concurrent calls to this overload don't
     * interleave their lines; the other two file writers take no lock.
     */
    synchronized public static void log(String msg , Object c)
    {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            FileWriter writer = null;
            try
            {
                writer = new FileWriter(Environment.getExternalStorageDirectory() + "/dortezo_bug.txt", true);
                // One line per call: timestamp, pid, thread name, simple class name:hashCode of c,
                // then msg, separated by three spaces; the hash code tells apart entries from
                // different instances of one class.
                writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA).format( new Date() ) + "   " + 
                			 android.os.Process.myPid() + "   " +
                			 Thread.currentThread().getName() + "   " +
                			 c.getClass().getSimpleName() + ":" + c.hashCode() + "   " +  
                			 msg + "\n");
                // Logcat gets the same text under tag DEBUG, without the timestamp.
                android.util.Log.d("DEBUG", android.os.Process.myPid() + "   " +
	   			 					Thread.currentThread().getName() + "   " +
	   			 					c.getClass().getSimpleName() + ":" + c.hashCode() + "   " +
	   			 					msg);
                
                writer.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (writer != null)
                {
                    try
                    {
                        writer.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        
        }
    }
    
	/**
	 * c is declared Object, so the call below binds to log(String, Object) at compile time even
	 * when a Context is passed in.
	 */
	public static void logE(Throwable ex, Object c) {
		StringWriter sw = new StringWriter();
		// Printing into a StringWriter captures the full trace, including any causes, as one
		// multi-line string.
		ex.printStackTrace(new PrintWriter(sw));
		DortezoLog.log(sw.toString(), c);
	}
    
    

}
