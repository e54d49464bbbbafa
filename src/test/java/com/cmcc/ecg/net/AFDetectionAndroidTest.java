/*
 * Feeds fixed heart-rate sequences one beat at a time into AFDetectionAndroid and checks the
 * verdict after the last beat: rates alternating between 75 and 76 must not be flagged, while
 * seeded random rates from 60 to 149 must be.
 */
package com.cmcc.ecg.net;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/** The README's example: each beat's rate in, atrial fibrillation out once every Rnum - 3 beats. */
public class AFDetectionAndroidTest {

	private static boolean af(double[] beatRates) throws Exception {
		AFDetectionAndroid af = new AFDetectionAndroid();
		af.setRnum(15);
		af.Initialise();
		boolean atrialFibrillation = false;
		for (double hr : beatRates) {
			// Each call overwrites the previous verdict, so only the result for the final beat is
			// returned.
			atrialFibrillation = af.get_result(hr);
		}
		return atrialFibrillation;
	}

	@Test
	public void regularRhythmIsNotAfAndAnIrregularOneIs() throws Exception {
		double[] regular = new double[36], irregular = new double[36];
		Random random = new Random(7);
		for (int i = 0; i < 36; i++) {
			regular[i] = 75 + (i % 2);
			irregular[i] = 60 + random.nextInt(90);
		}
		assertFalse(af(regular));
		assertTrue(af(irregular));
	}
}
