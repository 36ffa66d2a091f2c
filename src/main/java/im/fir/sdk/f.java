package im.fir.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Runnable that runs the version check off the caller's thread: it builds an as request from the
 * client's b_3, c.a(), the app id and type, then passes inst.b() through u.a and posts the result
 * to the main thread.
 */
final class f implements Runnable {

	final c d;
	final String a;
	final VersionCheckCallback c_3;
	final int b;

	f(c client, String app_id, int fw, VersionCheckCallback cb) {
		this.d = client;
		this.a = app_id;
		this.b = fw;
		this.c_3 = cb;
	}

	@Override
	public final void run() {
		try {
			as inst = new as(d.b_3, d.c
					.a(), a, b);
			String result = u.a(inst.b());
			// With a null result nothing is posted, so the callback gets neither a result nor an
			// error.
			if (result != null && c_3 != null) {
				new Handler(Looper.getMainLooper()).post(new j(d,
						c_3, result));
			}
		} catch (w wex) {
			// Every failure type is routed to the client's a(Exception, callback), which posts it
			// on the main thread.
			d.a(wex, c_3);
		} catch (v vex) {
			d.a(vex, c_3);
		} catch (Exception ex) {
			d.a(ex, c_3);
		}
	}
}
