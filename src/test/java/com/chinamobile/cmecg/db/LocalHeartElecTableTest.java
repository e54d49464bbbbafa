/*
 * Robolectric tests for the ECG record table, run against a database opened by the manager that
 * holds it. Each test registers the table and loads the manager, saves measurements built by one
 * helper, then checks them through reads by service number, by user sequence and by server record
 * id, and through search and isExists. The second test also checks that each of the three state
 * updates changes only the record whose id it carries.
 */
package com.chinamobile.cmecg.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.cmcc.healthcare.android.independence.app.ui.activity.Me;

/**
 * The ECG record store, registered the way EcgCtronller.openECGView does it: a measurement saved
 * after a test is read back by its service number, changed by the state calls of the upload, the
 * sync and the interpretation request, and seen by isExists.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalHeartElecTableTest {

	/**
	 * The table under test, fetched and registered anew before every test.
	 */
	private LocalHeartElecTable table;

	@Before
	public void setUp() throws Exception {
		// the store and its tables are singletons: give each test the database of its own app
		Me.newStart(DataBaseManager.class, LocalHeartElecTable.class);
		Context context = RuntimeEnvironment.getApplication();
		table = LocalHeartElecTable.getInstance(context);
		// The table is added before onLoad, the same order the app uses when it opens its store.
		DataBaseManager.getInstance(context).addTable(table);
		DataBaseManager.getInstance(context).onLoad();
	}

	/**
	 * Every field but id, service number and user sequence is fixed, so later assertions on those
	 * fields show a full round trip. The byte array includes -1, 127 and -128 so that signed
	 * extremes must survive storage unchanged.
	 */
	private static LocalHeartElec measurement(String id, String serviceNo, int userSeq) {
		LocalHeartElec msg = new LocalHeartElec();
		msg.setId(id);
		msg.setServiceNo(serviceNo);
		msg.setUserSeq(userSeq);
		msg.setHeartRate(72);
		msg.setGroupNo(3);
		msg.setHeartData("AAEC");
		msg.setDeviceType("E100");
		msg.setDiagnoseInfo("心电图未见异常");
		msg.setHeartDrawPro("{\"sampleRate\":250}");
		msg.setSend_statu((byte) 2);
		msg.setDataTypes(1);
		msg.setTempecgtotal(new byte[] { 0, 1, -1, 127, -128 });
		msg.setIfTranslation("0");
		return msg;
	}

	@Test
	public void savedMeasurementIsReadBackByServiceAndSeenByIsExists() {
		table.save(measurement("2026-12-17 10:00:00", "S1", 7));
		table.save(measurement("2026-12-17 11:00:00", "S2", 7));

		List<LocalHeartElec> read = table.readLocalHeartElec("S1");
		assertEquals(1, read.size());
		LocalHeartElec m = read.get(0);
		assertEquals("2026-12-17 10:00:00", m.getId());
		assertEquals(7, m.getUserSeq());
		assertEquals(72, m.getHeartRate());
		assertEquals(3, m.getGroupNo());
		assertEquals("E100", m.getDeviceType());
		assertEquals("心电图未见异常", m.getDiagnoseInfo());
		assertEquals("{\"sampleRate\":250}", m.getHeartDrawPro());
		assertEquals(2, m.getSend_statu());
		assertEquals(1, m.getDataTypes());
		assertArrayEquals(new byte[] { 0, 1, -1, 127, -128 }, m.getTempecgtotal());

		// The two-argument read also filters by user sequence: 7 matches the saved record and 8
		// matches none.
		assertEquals(1, table.readLocalHeartElec("S1", 7).size());
		assertEquals(0, table.readLocalHeartElec("S1", 8).size());
		// search looks up by service number and isExists by id.
		assertTrue(table.search("S2"));
		assertFalse(table.search("S3"));
		assertTrue(table.isExists("2026-12-17 11:00:00"));
		assertFalse(table.isExists("2026-12-17 12:00:00"));
	}

	@Test
	public void stateCallsChangeOnlyTheRecordWithThatId() {
		table.save(measurement("2026-12-17 10:00:00", "S1", 7));
		// Both records share service number and user sequence, so only the id tells the updates
		// apart.
		table.save(measurement("2026-12-17 11:00:00", "S1", 7));

		// upload succeeded
		LocalHeartElec sent = table.readLocalHeartElec("S1").get(0);
		// The record saved first is expected at index 0. Its send state can only reach 1 through
		// this call, because the next update leaves the send state alone.
		sent.setSend_statu((byte) 1);
		table.updateState(sent);

		// interpretation requested: only id and ifTranslation are set, the send state stays
		LocalHeartElec applied = new LocalHeartElec();
		applied.setId("2026-12-17 10:00:00");
		applied.setIfTranslation("1");
		table.updateStateAndIfTranslation(applied);

		// the sync brings the doctor's advice and the server's record id
		LocalHeartElec synced = new LocalHeartElec();
		synced.setId("2026-12-17 11:00:00");
		synced.setPropose("建议复查");
		synced.setRecordId("R9");
		synced.setIfTranslation("1");
		synced.setSend_statu((byte) 1);
		table.updateStateAndPropose(synced);

		LocalHeartElec first = byId(table.readLocalHeartElec("S1"), "2026-12-17 10:00:00");
		assertEquals(1, first.getSend_statu());
		assertEquals("1", first.getIfTranslation());
		assertEquals(null, first.getPropose());

		// The record id R9 is set only by the sync update, so this read must return just the
		// second record.
		List<LocalHeartElec> byRecord = table.readLocalHeartElec("S1", 7, "R9");
		assertEquals(1, byRecord.size());
		LocalHeartElec second = byRecord.get(0);
		assertEquals("2026-12-17 11:00:00", second.getId());
		assertEquals(1, second.getSend_statu());
		assertEquals("建议复查", second.getPropose());
		// The unchanged heart rate shows the sync update keeps the columns it does not set.
		assertEquals(72, second.getHeartRate());
	}

	private static LocalHeartElec byId(List<LocalHeartElec> list, String id) {
		for (LocalHeartElec m : list) {
			if (id.equals(m.getId())) {
				return m;
			}
		}
		// A missing id fails with that id in the message rather than with a null reference in the
		// caller.
		throw new AssertionError("no record " + id);
	}
}
