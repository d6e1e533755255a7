/*
 * Keeps one shared Properties object loaded from a file in the app's files directory. getInstance
 * creates the single instance on first call and keeps that first Context. init fills prop,
 * updateProperty writes the whole set back to disk, and getProperty reloads when prop is null or a
 * key is missing. init, updateProperty and getProperty lock on the instance.
 */
package com.dortezo.android.common.normal;

import android.content.Context;

import com.dortezo.android.common.log.DortezoLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Singleton over dortezoConfig.properties in the app's private files directory. On first run the
 * file is seeded from the asset of the same name.
 */
public class ConfigManager{

	private static ConfigManager instance;
	private Context context;
	private Properties prop;

	private ConfigManager(Context context) {
		this.context = context;
		try {
			init(context);
		} catch (IOException e) {
			// A failed load leaves prop null; getProperty retries init later, and updateProperty
			// returns false until a load succeeds.
			prop = null;
			DortezoLog.logE(e, this);
			e.printStackTrace(); 
		}
	}

	/**
	 * Only the first call's Context is kept; later ones are ignored by init and deleteProPFile,
	 * though updateProperty uses the one passed to it.
	 */
	public static ConfigManager getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigManager(context);
		}
		return instance;
	}

	private void init(android.content.Context context) throws IOException {
		synchronized(this){
			String filePath = context.getApplicationContext().getFilesDir().getAbsolutePath();
			filePath = filePath + "/dortezoConfig.properties";
			File file = new File(filePath);
			InputStream fis = null;
			if (!file.exists()) {
				file.createNewFile();
				fis = context.getResources().getAssets().open("dortezoConfig.properties");
				// The asset is copied with a single read into a buffer sized by available().
				byte[] buffer = new byte[fis.available()];
				fis.read(buffer);
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(buffer);
				fis.close();
				fos.close();
			}
			prop = new Properties();
			fis = new FileInputStream(file);
			prop.load(fis);
			fis.close();
		}
	}

	/**
	 * The value is put into memory before writing, so getProperty sees it even when the write
	 * fails and false is returned; store rewrites the entire file each time.
	 */
	public boolean updateProperty(String key, String value, Context context) {
		synchronized(this){
			if (prop == null) {
				// 返回false表示配置文件更新失败
				return false;
			}
			prop.put(key, value);
			try {
				String filePath = context.getApplicationContext().getFilesDir().getAbsolutePath();
				filePath = filePath + "/dortezoConfig.properties";
				OutputStream fos = new FileOutputStream(filePath);
				prop.store(fos, "");
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
	}
	
	public String getProperty(String key){
		synchronized(this){
			if (prop == null) {
				try {
					init(context);
				} catch (IOException e) {
					DortezoLog.logE(e, this);
					e.printStackTrace();
				}
			}
			String result = prop.getProperty(key);
			// A missing key deletes the file and reloads, which copies the asset again and drops
			// values saved by updateProperty; if the key is still missing, null is returned.
			if(result == null){
				try {
					deleteProPFile();
					init(context);
				} catch (IOException e) {
					DortezoLog.logE(e, this);
					e.printStackTrace();
				}
			}
			result = prop.getProperty(key);
			return result;
		}
	}
	
	/**
	 * Takes no lock and leaves prop untouched, so the in-memory values remain until the next init.
	 */
	public void deleteProPFile(){
		String filePath = context.getApplicationContext().getFilesDir().getAbsolutePath();
		filePath = filePath + "/dortezoConfig.properties";
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
	}
}
