/*
 * Builds the client by taking a general key from the argument or from the app's manifest
 * meta-data, then builds shared components from that key and the application context. It registers
 * itself with r when asked, and hands install, y/z and update-check jobs to b.a, each wrapped in a
 * Runnable that holds this client. Public methods hand error reports and version checks off the
 * same way, and version-check errors are posted back to the main thread.
 */
package im.fir.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public final class c {
	final k b_3;
	final a c;
	private final Context a;
	private final l d;
	final p e;

	/**
	 * 上下文，请传递应用程序的全局上下文
	 * 
	 * @param context
	 *            Current context
	 */
	c(Context context) {
		this(context, null);
	}

	c(Context context, String general_key) {
		this(context, general_key, true);
	}

	c(Context context, String general_key, boolean enableExHandler) {
		if (context == null)
			throw new NullPointerException("You must set a non-null context");
		// Only the application context is kept, so a shorter-lived context passed in is not held
		// by the client.
		a = context.getApplicationContext();

		// 获取 general key
		if (TextUtils.isEmpty(general_key)) {
			// Any failure here is caught and printed, including a missing meta-data bundle
			// (info.metaData null), which leaves general_key null so the check below throws.
			try {
				ApplicationInfo info = a.getPackageManager()
						.getApplicationInfo(a.getPackageName(),
								PackageManager.GET_META_DATA);
				general_key = info.metaData.getString("BUG_HD_SDK_GENERAL_KEY");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (general_key == null)
			throw new NullPointerException("You must provide a BugHD General key");

		// 初始化组件
		b_3 = new k(general_key);
		// All components share the same k built from the key, and most also get the application
		// context.
		c = new a(a, b_3);
		d = new l(a);
		e = new p(b_3, a);

		if (enableExHandler) {
			r.a(this);
		}

		e.a();

		// 延后发送安装信息
		aa inst = new aa(a, b_3);
		// Each background job follows one pattern: build a payload from b_3, attach d and c, wrap
		// it in a task, and hand it to b.a.
		inst.a(d);
		inst.a(c);
		ab task = new ab(b_3);
		task.a(inst);
		b.a(new e(this, task));

		y obj = new y(b_3);
		obj.a(d);
		obj.a(c);
		z task2 = new z(b_3);
		task2.a(obj);
		b.a(new g(this, task2));

		// 比对版本更新
		aq check = new aq(a);
		check.a(b_3.f);
		check.a(b_3.e);
		// The update-check job is scheduled only when check.e() returns true.
		if (check.e()) {
			ar checktask = new ar(a, b_3);
			checktask.a(check);
			b.a(new h(this, checktask));
		}
	}

	/**
	 * 异常上报 此方法将捕获一个 Throwable 并发送给服务器。
	 * 
	 * @param t
	 *            Throwable
	 * @param listener
	 *            al
	 */

	public final void a(Throwable t, al listener) {
		n obj = new n(b_3, t);
		obj.a(listener);
		a(obj);
	}

	/**
	 * 异常上报
	 */
	public final void a(Throwable t) {
		// Unlike the listener overload, this calls the no-argument a() on the report before
		// sending it.
		n obj = new n(b_3, t);
		obj.a();
		a(obj);
	}

	/**
	 * 发送异常报告
	 */

	private void a(n obj) {
		obj.a(d);
		obj.a(c);
		obj.a(new m(a));
		o inst = new o(b_3);
		inst.a(obj);
		// If sending fails with w, the runnable d passes this same report to e.a.
		b.a(new d(this, inst, obj));
	}

	/**
	 * 版本检查
	 * 
	 * @param callback
	 *            回调，应用的新版本与当前版本的比较结果
	 */

	public final void a(String app_id, int appType, VersionCheckCallback callback) {

		// onStart runs synchronously on the caller's thread before the check is handed off, so a
		// null callback throws here.
		callback.onStart();
		b.a(new f(this, app_id, appType, callback));
	}

	/**
	 * Returns listener.a()'s string, or null on any exception; w and v are logged with fixed
	 * messages and everything else goes to ah.a.
	 */
	static String b(ak listener) {
		String data = null;

		try {
			data = listener.a();
		} catch (w e) {
			Log.w("FIR",
					"Could not send install info to BugHD, saving to disk to send later");
		} catch (v e) {
			Log.w("FIR", "Bad response when sending data to BugHD");
		} catch (Exception e) {
			ah.a("Problem sending error to BugHD", e);
		}

		return data;
	}

	public final t a() {
		return b_3.g;
	}

	public final void a(t lvl) {
		b_3.g = lvl;
	}

	void a(final Exception e, final VersionCheckCallback callback) {
		if (callback != null) {
			// Delivers the error to the callback on the main thread; with a null callback the
			// error is dropped.
			new Handler(Looper.getMainLooper()).post(new i(this, callback, e));
		}
	}
}
