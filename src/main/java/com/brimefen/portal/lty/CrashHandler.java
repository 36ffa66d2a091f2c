/*
 * Catches uncaught exceptions for the whole process and turns each crash into a saved report
 * followed by a forced exit. init stores a Context and installs the singleton as the default
 * handler, so it must run before any crash, because every later step reads mContext. On a crash,
 * uncaughtException calls handleException2, which shows a toast on its own looper thread, logs the
 * full cause chain when KJLoger debugging is on, and writes a report file; it then waits, finishes
 * all activities and kills the process. A second path, handleException with showCrashMsgDialog,
 * shows a full-screen overlay with two exit buttons, and the flag and added fields keep that
 * overlay from being shown more than once. getLogFiles lists the reports saved in CRASH_FILE_DIR.
 */
package com.brimefen.portal.lty;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * Crash全局异常捕获类
 * 
 */
@SuppressLint("SimpleDateFormat")
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/** Debug Log tag. */
	private static final String TAG = "CrashHandler";
	/* 保存错误日志的后缀 */
	private static final String CRASH_FILE_SUFFIX = ".log";
	/* 保存错误日志的文件夹目录 */
	private static final String CRASH_FILE_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/Android/data/"
			+ Constants.PACKAGE_NAME
			+ "/Log";
	/* 保存CrashHandler的实例 */
	private static CrashHandler instance;
	/**
	 * Set only by init; the toast, the system services, the version lookup and the overlay all
	 * read it, so crash handling needs it to be non-null.
	 */
	private Context mContext;
	/**
	 * Set by the dialog thread after the first showCrashMsgDialog call, so a later handleException
	 * call starts a thread but shows nothing.
	 */
	private boolean flag;
	/**
	 * Becomes true right after the overlay view is added to the window manager, so
	 * showCrashMsgDialog adds at most one overlay.
	 */
	private boolean added;

	private CrashHandler() {
	}

	/**
	 * singleton
	 * 
	 * @return
	 */
	public static CrashHandler getInstance() {
		// The first call creates the single instance lazily, and every later call returns that
		// same object.
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * 初始化，注册Context对象，并设为默认的UncaughtException处理器
	 * 
	 * @param ctx
	 */
	public void init(Context ctx) {
		mContext = ctx;
		// From here on, any thread without its own handler routes its uncaught throwables into
		// uncaughtException below.
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaughtException ex:" + ex);
		if (ex != null) {
			ex.printStackTrace();
			// handleException2 returns true for every non-null throwable, so with ex checked
			// above, control goes to the report and exit branch.
			if (!handleException2(ex)) {
				Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
						thread, ex);
			} else {
				try {
					// The 3000 ms pause lets the toast thread show its message before the process
					// is torn down.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					Log.e(TAG, "error : ", e);
				}
				try {
					// Order matters: activities finish first, then background processes of this
					// package are killed, then this process. If any step throws, the process exits
					// with status -1 instead of 0.
					AppManager.finishAllActivity(); // 全部Activity退出
					ActivityManager activityMgr = (ActivityManager) mContext
							.getSystemService(Context.ACTIVITY_SERVICE);
					activityMgr.killBackgroundProcesses(mContext
							.getPackageName());
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
				} catch (Exception e) {
					e.printStackTrace();
					System.exit(-1);
				}
			}
		}
	}

	/**
	 * 自定义错误处理
	 * 
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false
	 */
	private boolean handleException2(Throwable ex) {
		if (ex == null)
			return false;
		// 使用新线程弹出提示
		new Thread() {
			@Override
			public void run() {
				// A new thread has no Looper, and a Toast cannot be made without one. Looper.loop
				// then keeps this thread running to handle the toast's messages until the process
				// ends.
				Looper.prepare();
				Toast.makeText(mContext, "很抱歉,程序出现异常,即将退出",
						Toast.LENGTH_LONG).show();
				Looper.loop();
			}
		}.start();
		if (KJLoger.IS_DEBUG) {
			final Writer info = new StringWriter();
			final PrintWriter printWriter = new PrintWriter(info);
			ex.printStackTrace(printWriter);
			// Each cause is printed again after the top trace, so an exception with one cause
			// yields its own trace and then the cause's trace.
			Throwable cause = ex.getCause();
			while (cause != null) {
				cause.printStackTrace(printWriter);
				cause = cause.getCause();
			}
			String result = info.toString();
			printWriter.close();
			KJLoger.debug("错误日志:" + result);
		}
		// 收集设备参数信息
		// 保存日志文件
		saveCrashInfoToFile(ex);
		return true;
	}

	/**
	 * 自定义错误处理
	 * 
	 * @param ex
	 * @return 总是返回true
	 */
	private boolean handleException(final Throwable ex) {
		// Always returns true. The dialog is built on a new looper thread because
		// showCrashMsgDialog inflates views and adds a window.
		if (ex != null) {
			// 使用新线程弹出错误对话框
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					if (!flag) {
						KJLoger.debug("showCrashMsgDialog");
						showCrashMsgDialog(ex);
						flag = true;
					}
					Looper.loop();
				}
			}.start();
		}
		return true;
	}

	/**
	 * 弹出自定义错误消息对话框
	 * 
	 * @param ex
	 */
	@SuppressLint({ "Recycle", "InflateParams" })
	private void showCrashMsgDialog(final Throwable ex) {
		if (!added) {
			final WindowManager mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			final WindowManager.LayoutParams pa = new WindowManager.LayoutParams();
			// A system-alert window is drawn above other apps and needs the overlay permission.
			// MATCH_PARENT and FLAG_LAYOUT_NO_LIMITS make it cover the whole screen.
			pa.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			pa.format = PixelFormat.RGBA_8888;
			pa.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
			pa.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			pa.gravity = Gravity.CENTER;
			pa.width = WindowManager.LayoutParams.MATCH_PARENT;
			pa.height = WindowManager.LayoutParams.MATCH_PARENT;
			LayoutInflater layoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View windowView = layoutInflater.inflate(
					R.layout.crash_dialog_layout, null);
			Button confirmButton = (Button) windowView
					.findViewById(R.id.positiveButton);
			Button cancleButton = (Button) windowView
					.findViewById(R.id.negativeButton);
			mWindowManager.addView(windowView, pa);
			added = true;
			confirmButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (KJLoger.IS_DEBUG) {
						Writer info = new StringWriter();
						PrintWriter printWriter = new PrintWriter(info);
						ex.printStackTrace(printWriter);
						Throwable cause = ex.getCause();
						while (cause != null) {
							cause.printStackTrace(printWriter);
							cause = cause.getCause();
						}
						String result = info.toString();
						printWriter.close();
						KJLoger.debug("错误日志:" + result);
					}
					// Only the confirm button writes a report. Both buttons then exit the app,
					// remove the overlay, kill background processes and end the runtime.
					saveCrashInfoToFile(ex);
					AppManager.appExit(mContext);
					mWindowManager.removeView(windowView);
					try {
						ActivityManager activityMgr = (ActivityManager) mContext
								.getSystemService(Context.ACTIVITY_SERVICE);
						activityMgr
								.killBackgroundProcesses(mContext
										.getPackageName());
						Runtime.getRuntime().exit(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			cancleButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AppManager.appExit(mContext);
					mWindowManager.removeView(windowView);
					try {
						ActivityManager activityMgr = (ActivityManager) mContext
								.getSystemService(Context.ACTIVITY_SERVICE);
						activityMgr
								.killBackgroundProcesses(mContext
										.getPackageName());
						Runtime.getRuntime().exit(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * 获取保存的日志文件
	 * 
	 * @return
	 */
	public File[] getLogFiles() {
		// Returns null when the directory does not exist. listFiles can also return null if the
		// path cannot be listed.
		File crashFile = new File(CRASH_FILE_DIR);
		if (!crashFile.exists())
			return null;
		return crashFile.listFiles();
	}

	/**
	 * 保存错误信息到文件
	 * 
	 * @param ex
	 * @return
	 */
	private File saveCrashInfoToFile(Throwable ex) {
		// The whole trace text is built in memory before the file is opened.
		final Writer info = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(info);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		String result = info.toString();
		printWriter.close();
		try {
			// The name has one-second resolution, so a report in the same second reuses the name
			// and, because append is false, replaces the earlier file.
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy_MM_dd-HH_mm_ss");
			String fileName = "Crash_" + formatter.format(new Date())
					+ CRASH_FILE_SUFFIX;
			File crashDir = new File(CRASH_FILE_DIR);
			if (!crashDir.exists()) {
				crashDir.mkdirs();
			}
			File crashFile = new File(CRASH_FILE_DIR + "/" + fileName);
			if (!crashFile.exists()) {
				crashFile.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(crashFile, false);
			// Report layout: a "UserName:" line, "AppVersion:" with a newline, the model line,
			// "SdkVerion:" with the API level, then the traces. getBytes uses the platform default
			// charset.
			fos.write(getCurrentUserName().getBytes());
			fos.write(getVersion().getBytes());
			fos.write("\n".getBytes());
			fos.write(getTelModel().getBytes());
			fos.write("\n".getBytes());
			fos.write(("SdkVerion:" + Build.VERSION.SDK_INT).getBytes());
			fos.write("\n".getBytes());
			fos.write(result.getBytes());
			fos.flush();
			fos.close();
			return crashFile;
		} catch (Exception e) {
			// Any failure while creating the directory or writing is logged here, and null is
			// returned.
			Log.e(TAG, "an error occured while writing report file...", e);
		}

		return null;
	}

	/**
	 * 获取用户名信息
	 * 
	 * @return
	 */
	private String getCurrentUserName() {
		StringBuilder sb = new StringBuilder();
		// The name comes from this local literal; nothing is looked up.
		String UserName = "test";
		sb.append("UserName:").append(UserName).append("\n");
		return sb.toString();
	}

	/**
	 * 获取版本号
	 * 
	 * @return
	 */
	private String getVersion() {
		String versionName = "";
		try {
			versionName = "AppVersion:" + SystemTool.getAppVersionName(mContext);
		} catch (Exception e) {
			e.printStackTrace();
			// If the version lookup throws, the line reads "AppVersion:unknow".
			versionName = "AppVersion:" + "unknow";
		}
		return versionName;
	}

	/**
	 * 获取手机型号
	 * 
	 * @return
	 */
	private String getTelModel() {
		String model = "";
		String user = Build.USER;
		// When the build user is "root" the prefix is "TelModel:", otherwise it is the build user
		// itself; for example, USER "builder" with MODEL "X1" gives "builder:X1".
		if ("root".equalsIgnoreCase(user)) {
			model = "TelModel:" + Build.MODEL;
		} else {
			model = user + ":" + Build.MODEL;
		}
		return model;
	}
}
