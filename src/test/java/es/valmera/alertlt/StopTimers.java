package es.valmera.alertlt;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Surefire listener: after each test, cancels the java.util.Timer threads that its screens left running (the map and
 * the main screen cancel their own only when destroyed, which tests seldom do), so that no stale
 * tick reaches the main looper while the next test sets up. */
public class StopTimers extends RunListener {
	@Override
	public void testFinished(Description d) throws Exception {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!t.getClass().getName().equals("java.util.TimerThread")) continue;
			Field queue = t.getClass().getDeclaredField("queue");
			Field more = t.getClass().getDeclaredField("newTasksMayBeScheduled");
			queue.setAccessible(true);
			more.setAccessible(true);
			Object q = queue.get(t);
			Method clear = q.getClass().getDeclaredMethod("clear");
			clear.setAccessible(true);
			synchronized (q) {
				more.setBoolean(t, false);
				clear.invoke(q);
				q.notify();
			}
		}
	}
}
