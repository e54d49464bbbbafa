package com.chinamobile.cmecg.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

/**
 * The 43-byte data-properties block of a recorder: the fields at their offsets, multi-byte values
 * little-endian and unsigned, and the validity check the detail screen relies on.
 */
public class EcgDataProFactoryTest {

	/** 500 Hz, 2-byte samples, 2 leads (I, II), interleaved, 10 s, ADC max 40000, 2400 mV, gains 1000/3 */
	private static byte[] block() {
		byte[] b = new byte[43];
		b[0] = (byte) 0xF4; b[1] = 0x01;            // sample rate 500
		b[2] = 2;                                   // data bytes
		b[3] = 2;                                   // leads
		for (int i = 4; i < 23; i++) {
			b[i] = 19;                              // unused dictionary slots
		}
		b[4] = 0; b[5] = 1;                         // lead dictionary: I, II
		b[23] = 0; b[24] = 1; b[25] = 2; b[26] = 3; // save order
		b[27] = 10;                                 // interval 10
		b[31] = 0x40; b[32] = (byte) 0x9C;          // ADC max 40000 (bytes above 0x7f read unsigned)
		b[35] = 0x60; b[36] = 0x09;                 // reference 2400 mV
		b[37] = (byte) 0xE8; b[38] = 0x03;          // hardware gain 1000
		b[39] = 3;                                  // software gain 3
		b[41] = 1;                                  // polarity
		b[42] = 0;                                  // endian
		return b;
	}

	@Test
	public void blockIsParsedAtItsOffsetsAndSurvivesTheJsonTheScreenReads() {
		EcgDataProFactory pro = new EcgDataProFactory(block());

		assertEquals(500, pro.getSampleRate());
		assertEquals(2, pro.getDataBytes());
		assertEquals(2, pro.getLeadsCount());
		assertEquals(19, pro.getLeadDictionary().length);
		assertEquals(1, pro.getLeadDictionary()[1]);
		assertEquals(19, pro.getLeadDictionary()[2]);
		assertArrayEquals(new byte[] { 0, 1, 2, 3 }, pro.getSaveDataOrder());
		assertEquals(10, pro.getInterval());
		assertEquals(40000, pro.getAdcMaxSampleVal());
		assertEquals(2400, pro.getAdcRefVolVal());
		assertEquals(1000, pro.getHwGain());
		assertEquals(3, pro.getSwGain());
		assertEquals(1, pro.getDataPolarity());
		assertTrue(pro.checkAllIsValid());

		// the record keeps the properties as JSON (heartDrawPro) and the detail screen reads them back
		EcgDataProFactory back = new Gson().fromJson(new Gson().toJson(pro), EcgDataProFactory.class);
		assertEquals(40000, back.getAdcMaxSampleVal());
		assertArrayEquals(pro.getLeadDictionary(), back.getLeadDictionary());
		assertTrue(back.checkAllIsValid());
	}

	@Test
	public void wrongLengthOrOutOfRangeFieldsAreNotValid() {
		byte[] shortBlock = new byte[42];
		System.arraycopy(block(), 0, shortBlock, 0, 42);
		assertFalse(new EcgDataProFactory(shortBlock).checkAllIsValid());
		assertFalse(new EcgDataProFactory(null).checkAllIsValid());

		byte[] fiveBytes = block();
		fiveBytes[2] = 5;
		assertFalse(new EcgDataProFactory(fiveBytes).checkAllIsValid());

		byte[] noGain = block();
		noGain[39] = 0;
		assertFalse(new EcgDataProFactory(noGain).checkAllIsValid());
	}
}
