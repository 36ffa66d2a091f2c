/*
 * Runnable that performs one error-report send through o; on w it hands the report n to the
 * client's e.a, while v and other exceptions are only logged.
 */
package im.fir.sdk;

import android.util.Log;

final class d implements Runnable {
	final c c_3;
	final o a;
	final n b;

	d(c client, o inst, n repo) {
		this.c_3 = client;
		this.a = inst;
		this.b = repo;
	}

	@Override
	public final void run() {
		try {
			this.a.a();
		} catch (w e) {
			Log.w("FIR",
					"Could not send error(s) to BugHD, saving to disk to send later");
			c_3.e.a(b);
		} catch (v e) {
			Log.w("FIR", "Bad response when sending data to BugHD");
		} catch (Exception e) {
			ah.a("Problem sending error to BugHD", e);
		}
	}
}
