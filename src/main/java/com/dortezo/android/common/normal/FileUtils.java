package com.dortezo.android.common.normal;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class FileUtils {

	/**
	 * 把车票二维码串缓存到本地文件 QRCODES_用户id_路线id，MyTicketsActivity.loadQRCodes 从同一文件读取；data 为空时删除缓存
	 */
	public static void saveQRCodes(Context context, String routeId, String userId, HashMap<String, String> data) {
		File file = new File(context.getFilesDir(), "QRCODES_" + userId + "_" + routeId);
		if (data == null) {
			file.delete();
			return;
		}
		try {
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(data);
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
