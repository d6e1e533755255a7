/*
 * Process-wide handler for uncaught exceptions. init installs the singleton as the default handler
 * and keeps the handler it replaced. Each uncaught exception's stack trace is then written through
 * DortezoLog and passed on to that earlier handler. init must run first, because context is null
 * until then.
 */
package com.telderex.android.normal;

import android.content.Context;

import com.dortezo.android.common.log.DortezoLog;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：把异常写入 dortezo_bug.txt，下次启动时 LoadingActivity 上传后删除，再交给系统默认处理。
 */
public class ApplicationExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static ApplicationExceptionHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	public static synchronized ApplicationExceptionHandler getInstance() {
		if (instance == null) {
			instance = new ApplicationExceptionHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// 再次初始化(同一进程中又建了 Application)时不把自己当作系统的处理器
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		DortezoLog.addLogToSDCard(sw.toString(), context);
		// When init found no earlier handler, nothing runs after the trace is logged.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
