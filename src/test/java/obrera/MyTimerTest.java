/*
 * Checks MyTimer's duration format by stopping the timer and then moving its private start time
 * back through reflection.
 */
package obrera;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

public class MyTimerTest
{
	@Test
	public void dureeEnDeuxChiffres() throws Exception
	{
		MyTimer t = new MyTimer();
		t.stop();
		Field depart = MyTimer.class.getDeclaredField("tempsDepart");
		depart.setAccessible(true);
		// 3725000 ms is 3725 s, which is 1 h, 2 min and 5 s, hence "01h02m05s".
		depart.setLong(t, depart.getLong(t) - 3725000);
		assertEquals("01h02m05s", t.getDuree());
	}
}
