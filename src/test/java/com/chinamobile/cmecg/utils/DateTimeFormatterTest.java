package com.chinamobile.cmecg.utils;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

/** The SQL date-time text, the same from a Date as from its milliseconds. */
public class DateTimeFormatterTest {

	@Test
	public void aDateKeepsItsTimeOfDay() {
		long time = System.currentTimeMillis();
		assertEquals(DateTimeFormatter.formatAsSqlDateTime(time), DateTimeFormatter.formatAsSqlDateTime(new Date(time)));
	}
}
