/*
 * Checks how DeviceManager maps numeric device types to device objects: 0 gives MobileDevice, 10
 * and 22 both give PedometorDevice, and 20 gives BeatBandDevice. Type 21 gives the bracelet
 * library's JWDeviceManager, and a repeat call returns the same object. A type with no mapping
 * returns whatever device was produced last, so 99 right after 21 yields that same instance.
 */
package ixrator.mhealth.portal.sports.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.cmcc.bracelet.lsjx.libs.JWDeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

    @Test
    public void eachDeviceTypeGivesItsDeviceClass() {
        DeviceManager manager = DeviceManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(MobileDevice.class, manager.getDeviceInstance(0).getClass());
        assertEquals(PedometorDevice.class, manager.getDeviceInstance(10).getClass());
        assertEquals(BeatBandDevice.class, manager.getDeviceInstance(20).getClass());
        assertEquals(PedometorDevice.class, manager.getDeviceInstance(22).getClass());
        BaseDeviceInterface jw = manager.getDeviceInstance(21);
        assertEquals(JWDeviceManager.class, jw.getClass());
        assertSame(jw, manager.getDeviceInstance(21));
        // an unknown type keeps the last device
        assertSame(jw, manager.getDeviceInstance(99));
    }
}
