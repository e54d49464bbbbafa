/*
 * Drives TGBleManager the way an app would, against a StandInBracelet that answers from its own
 * radio thread. Every callback the manager makes is recorded by a proxy as an event in a shared
 * list, and the tests wait on that list with await and read it with all. Each test gets a fresh
 * manager and a band that already advertises. connect scans, takes the first candidate found and
 * connects. bond offers a code and takes it, and connectAndBond also checks the token the band
 * stored. tearDown stops the band's thread and replaces the manager, so no test sees another's
 * state.
 */
package com.obrozo.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import com.obrozo.algorithm.TGLibEKG;
import com.obrozo.ble.TGBleManagerCallback.TGbondResult;
import com.obrozo.ble.TGBleManagerCallback.TGsyncResult;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import com.cmcc.healthcare.android.independence.app.ui.activity.Me;

/**
 * The bracelet manager driven as an app would (README.md): init, scan, connect, bond, then
 * sync or real-time EKG, against the stand-in bracelet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInBracelet.ShadowGatt.class)
public class TGBleManagerTest {
    /**
     * Each event is the callback's method name followed by its arguments. The list is
     * copy-on-write because the manager and the band add to it from other threads while the test
     * thread iterates it.
     */
    private final List<Object[]> events = new CopyOnWriteArrayList<>();
    /**
     * Implements every TGBleManagerCallback method by recording the call and returning null.
     */
    private final TGBleManagerCallback callback = (TGBleManagerCallback) Proxy.newProxyInstance(
            TGBleManagerCallback.class.getClassLoader(), new Class<?>[] {TGBleManagerCallback.class}, (proxy, method, args) -> {
                // Object methods are answered here, so they never land in events: equals is
                // identity, hashCode is 0 and toString is "callback".
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "callback";
                }
                // args is null for a method without parameters, and the event is then just the
                // name.
                Object[] event = new Object[1 + (args == null ? 0 : args.length)];
                event[0] = method.getName();
                if (args != null) System.arraycopy(args, 0, event, 1, args.length);
                events.add(event);
                return null;
            });
    private BluetoothAdapter adapter;
    private StandInBracelet band;
    private TGBleManager manager;

    @Before
    public void setUp() throws Exception {
        // The manager is replaced before the band is made, because the band's constructor starts
        // advertising at once, every 100 ms.
        newManager();
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        band = new StandInBracelet(adapter);
    }

    @After
    public void tearDown() throws Exception {
        // Shuts down the radio executor, which stops both the advertising and any answers still
        // scheduled.
        band.powerOff();
        newManager();
    }

    // the manager is a singleton; each test starts a fresh one
    private static void newManager() throws Exception {
        Me.newStart(TGBleManager.class);
    }

    @Test
    public void syncPassesTheRecordedDataOn() throws Exception {
        // Seconds since the epoch, which ped stores as a 4-byte int.
        long t = 1700000000L;
        band.pedRecords.add(ped(t, 100, 50, 80, 10, 72, 30));
        band.pedRecords.add(ped(t + 600, 250, 90, 200, 25, 80, 60));
        // A 0xEE reset record with time 0x6553FE10 in bytes 2 to 5 and phase 1 in byte 6. The 0xDD
        // records that follow carry seconds in bytes 2 to 4 (0x000258 = 600, 0x000BB8 = 3000) and
        // a phase in byte 5 (3, then 2).
        band.sleepRecords.add(new byte[] {1, (byte) 0xEE, 0x65, 0x53, (byte) 0xFE, 0x10, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        band.sleepRecords.add(new byte[] {2, (byte) 0xDD, 0, 0x02, 0x58, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        band.sleepRecords.add(new byte[] {3, (byte) 0xDD, 0, 0x0B, (byte) 0xB8, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        connectAndBond();

        while (!manager.startSyncData()) Thread.sleep(200);

        // The band sends the PED records, three all-0xFF separators and the sleep records, then
        // the closing header 200 ms later.
        Object[] report = await("transferReport", e -> true);
        assertEquals(TGsyncResult.TGsyncResultNormal.getCode(), report[1]);
        List<Object[]> peds = all("pedometryRecord");
        assertEquals(2, peds.size());
        // date, steps, total calories, distance, active calories, bpm, energy: the first record as it is,
        // the next one as the growth since
        assertArrayEquals(new Object[] {new Date(t * 1000), 100, 50, 80, 10, 72, 30}, java.util.Arrays.copyOfRange(peds.get(0), 1, 8));
        // Growth from the first record: 250-100=150, 90-50=40, 200-80=120, 25-10=15 and 60-30=30.
        // The bpm of 80 is passed on as it is.
        assertArrayEquals(new Object[] {new Date((t + 600) * 1000), 150, 40, 120, 15, 80, 30}, java.util.Arrays.copyOfRange(peds.get(1), 1, 8));
        // phase changes 600 s and 3000 s after the reset record at 0x6553FE10, which began in phase 1
        List<Object[]> sleeps = all("sleepRecord");
        assertEquals(2, sleeps.size());
        assertArrayEquals(new Object[] {new Date((0x6553FE10L + 600) * 1000), 3, 1}, java.util.Arrays.copyOfRange(sleeps.get(0), 1, 4));
        assertArrayEquals(new Object[] {new Date((0x6553FE10L + 3000) * 1000), 2, 1}, java.util.Arrays.copyOfRange(sleeps.get(1), 1, 4));
    }

    @Test
    public void syncOfAnEmptyBandEndsNormally() throws Exception {
        connectAndBond();

        while (!manager.startSyncData()) Thread.sleep(200);

        // Both sizes in the header are 0, yet the closing header still ends the sync normally.
        assertEquals(TGsyncResult.TGsyncResultNormal.getCode(), await("transferReport", e -> true)[1]);
        assertTrue(all("pedometryRecord").isEmpty());
    }

    @Test
    public void aSyncWhoseEndMarkerNeverComesIsATimeOutNotASuccess() throws Exception {
        band.pedRecords.add(ped(1700000000L, 100, 50, 80, 10, 72, 30));
        // The band stops after the sleep records and sends no closing header.
        band.closingHeaderLost = true;
        connectAndBond();

        while (!manager.startSyncData()) Thread.sleep(200);

        // every announced record came, but the band went quiet before its end marker
        Object[] report = await("transferReport", e -> true);
        assertEquals(TGsyncResult.TGsyncResultErrorTimeOut.getCode(), report[1]);
        // Progress never reaches 100, because the transfer was never finished.
        assertTrue(all("transferPercent").stream().noneMatch(e -> e[1].equals(100)));
    }

    @Test
    public void realTimeEkgGivesSamplesAndTheHeartRate() throws Exception {
        // a 75/min heart at the band's 256 samples a second, over slight baseline noise
        java.util.Random noise = new java.util.Random(1);
        short[] ekg = new short[256 * 10];
        // A 1000 spike whenever i*75 mod 15360 is below 75, which gives spikes at i = 0, 205, 410
        // and so on. That is every 204.8 samples, or 0.8 s at 256/s, i.e. 75 beats a minute. The
        // noise adds -10 to 10.
        for (int i = 0; i < ekg.length; i++) ekg[i] = (short) ((i * 75 % (256 * 60) < 75 ? 1000 : 0) + noise.nextInt(21) - 10);
        band.ekgSamples = ekg;
        connectAndBond();

        while (!manager.startRealTimeEKG()) Thread.sleep(200);

        await("ekgSample", e -> all("ekgSample").size() == ekg.length);
        List<Object[]> samples = all("ekgSample");
        // Samples 0 and 205 are spikes (205*75 mod 15360 = 15). These checks show the big-endian
        // pairs come through intact.
        assertEquals((int) ekg[0], samples.get(0)[1]);
        assertEquals((int) ekg[205], samples.get(205)[1]);
        // every rate from R waves, none from the noise before the first one
        List<Object> rates = new ArrayList<>();
        for (Object[] e : all("dataReceived")) if ((Integer) e[1] == TGLibEKG.MSG_CARDIOZONE_HEARTRATE) rates.add(e[2]);
        assertEquals(java.util.Collections.nCopies(8, 75), rates);
        manager.stopRealTimeEKG();
        await("ekgStop", e -> true);
    }

    @Test
    public void bondRefusedByABandBondedElsewhere() throws Exception {
        // Goes into byte 19 of the token the band reads back.
        band.tokenResult = (byte) 0xFF;
        connect();
        Object[] result = bond();
        assertEquals(TGbondResult.TGbondResultErrorBondedNoMatch.getCode(), result[1]);
    }

    @Test
    public void aBandWithAnotherSerialIsRefusedOnceBonded() throws Exception {
        connectAndBond();
        band.powerOff();
        newManager();
        // Cleared so that await cannot find the bleDidBond of the first bond.
        events.clear();
        // Same address as before, but a different serial.
        band = new StandInBracelet(adapter, "SN0000000002");
        connect();
        manager.tryBond();
        assertEquals(TGbondResult.TGbondResultErrorTargetHasWrongSN.getCode(), await("bleDidBond", e -> true)[1]);
    }

    private void connect() throws Exception {
        // Obtained after newManager, so this is the fresh instance.
        manager = TGBleManager.getInstance();
        manager.initTGBleManager(RuntimeEnvironment.getApplication(), adapter, callback);
        manager.setupTGBleManager(true);
        manager.candidateScan(null);
        BluetoothDevice found = (BluetoothDevice) await("candidateFound", e -> true)[1];
        manager.candidateConnect(found);
        await("bleDidConnect", e -> true);
    }

    /** No token on the band: a four-digit code is offered, the app takes it, and a token is written and read back. */
    private Object[] bond() throws Exception {
        manager.tryBond();
        Object[] offer = await("potentialBond", e -> true);
        // The command 9 handshake carries the four code digits in bytes 3 to 6. Each digit is
        // appended as a decimal number to form the offered string.
        byte[] code = band.handshakes.stream().filter(h -> h[2] == 9).findFirst().get();
        assertEquals(offer[1], "" + code[3] + code[4] + code[5] + code[6]);
        assertEquals(java.util.Arrays.asList("SN0000000001", StandInBracelet.NAME), java.util.Arrays.asList(offer[2], offer[3]));
        manager.takeBond();
        return await("bleDidBond", e -> true);
    }

    private void connectAndBond() throws Exception {
        connect();
        assertEquals(TGbondResult.TGbondResultTokenAccepted.getCode(), bond()[1]);
        // The band stored 0x55 followed by the token as 16 bytes. These are read as two big-endian
        // longs, the UUID's high bits then its low bits.
        ByteBuffer token = ByteBuffer.wrap(band.writtenToken, 1, 16);
        assertEquals(0x55, band.writtenToken[0]);
        assertEquals(manager.getBondToken(), new UUID(token.getLong(), token.getLong()).toString());
    }

    /** A pedometer record: 0xEE, the time in seconds, then steps, calories, distance, active calories, bpm, energy. */
    private static byte[] ped(long time, int... counts) {
        ByteBuffer b = ByteBuffer.allocate(20);
        // Byte 0 is 0, byte 1 is 0xEE and bytes 2 to 5 hold the time. The six counts follow as
        // big-endian shorts in bytes 6 to 17, and bytes 18 and 19 stay 0.
        b.put((byte) 0).put((byte) 0xEE).putInt((int) time);
        for (int c : counts) b.putShort((short) c);
        return b.array();
    }

    private List<Object[]> all(String name) {
        List<Object[]> found = new ArrayList<>();
        for (Object[] e : events) if (e[0].equals(name)) found.add(e);
        return found;
    }

    private Object[] await(String name, Predicate<Object[]> match) throws InterruptedException {
        // 600 rounds of 50 ms, hence the 30 s in the error. Returns the earliest matching event in
        // list order.
        for (int i = 0; i < 600; i++) {
            for (Object[] e : events) if (e[0].equals(name) && match.test(e)) return e;
            Thread.sleep(50);
        }
        throw new AssertionError("no " + name + " in 30 s");
    }
}
