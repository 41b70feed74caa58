/*
 * Counting tests. Bz is stepped between -40 and 30 around the default level of 10, ten readings at
 * a time, so each rise from -40 to 30 is one crossing. The tests check the count, pausing, the
 * re-count distance and the click sound.
 */
package com.ralvalor.magneticfieldcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CountingTest extends AppTest {
	@Test
	public void countsCrossingsOfTheLevelAndNoneWhilePaused() {
		start();
		feedZ(10, -40);
		feedZ(10, 30);
		feedZ(10, -40);
		feedZ(10, 30);
		assertEquals(2, app.countValue);
		assertTrue(sounds().wasResourcePlayed(R.raw.click));

		tap(app.pauseLeft, app.pauseTop, app.pauseWidth, app.pauseHeight);
		long readings = app.sampleCount;
		feedZ(10, -40);
		feedZ(10, 30);
		assertEquals(2, app.countValue);
		// While paused, readings are not stored at all, so sampleCount does not move.
		assertEquals(readings, app.sampleCount);

		tap(app.pauseLeft, app.pauseTop, app.pauseWidth, app.pauseHeight);
		feedZ(10, -40);
		feedZ(10, 30);
		assertEquals(3, app.countValue);
	}

	@Test
	public void noNewCountUntilTheRecountDistanceHasPassed() {
		start();
		app.deTriggerReadings = 25;
		feedZ(10, -40);
		feedZ(10, 30);
		feedZ(10, -40);
		feedZ(10, 30);
		// With 25 readings needed before a new count, the second rise (20 readings after the
		// first) is ignored. The third rise, 40 readings after the first, counts.
		assertEquals(1, app.countValue);
		feedZ(10, -40);
		feedZ(10, 30);
		assertEquals(2, app.countValue);
	}

	@Test
	public void beepsOnCountOnlyWhenAskedTo() {
		start();
		app.beepOnCount = false;
		feedZ(10, -40);
		feedZ(10, 30);
		assertEquals(1, app.countValue);
		assertFalse(sounds().wasResourcePlayed(R.raw.click));
	}
}
