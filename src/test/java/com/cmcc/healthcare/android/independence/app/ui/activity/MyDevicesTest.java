/*
 * Tests the device screens against the server's Devices data: setUp adds two device kinds and
 * signs up a fresh user, own puts a bound, active device for that user straight into the server's
 * owned list and stored reads a record back. One test opens the Me tab's device list and checks
 * its rows and use buttons; the other adds a device through AddDeviceActivity, then flips its
 * switches in MyDevicesActivity and waits until both the server record and the count text follow.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cmcc.healthcare.android.independences.R;

import ixrator.mhealth.portal.sports.activity.PreLoadActivity;
import portal.Devices;

/** My devices: the Me tab's device list, its "use" buttons; my devices' switches and adding a device by intent. */
@RunWith(RobolectricTestRunner.class)
public class MyDevicesTest {

    private Me me;
    private Devices devices;
    private String uid;

    @Before
    public void setUp() throws Exception {
        me = new Me();
        devices = Devices.of(me.server);
        devices.kind("手环", "爱动力");
        devices.kind("血压计", "爱护心");
        me.signUpAndIn("13900000015", "abc123");
        // The uid the server gave the new account, used to match owned records.
        uid = me.app.getUserUid();
    }

    @After
    public void tearDown() {
        me.server.stop();
    }

    @Test
    public void listShowsMyAndOtherDevicesAndUseOpensTheirService() {
        own("手环");
        MyDevicesListActivity list = me.open(R.id.me_device, MyDevicesListActivity.class);
        ListView listView = list.findViewById(R.id.device_listView);
        // With the band owned the list has three rows: the band in row 1, marked connected, and
        // the meter in row 2, under the other devices heading and not connected.
        Me.await(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 3);
        View band = row(listView, 1), meter = row(listView, 2);
        assertEquals("手环", text(band, R.id.text_device_name_value));
        assertEquals("已连接", text(band, R.id.text_validity_value));
        assertEquals("其他设备", text(meter, R.id.text_device_classify_name));
        assertEquals("未连接", text(meter, R.id.text_validity_value));

        band.findViewById(R.id.img_item_device_use).performClick();
        // The band's use button starts PreLoadActivity straight away, with the user's uid as the
        // account extra.
        assertEquals(uid, Me.next(list, PreLoadActivity.class).getIntent().getStringExtra("com.cmcc.jky.android.ACCOUNT"));
        meter.findViewById(R.id.img_item_device_use).performClick();
        Intent[] h5 = new Intent[1];
        Me.await(() -> {
            // The meter's use button opens H5Activity only after a reply, so each round drains the
            // started screens, skipping any other class, until an H5Activity intent appears.
            for (Intent i; h5[0] == null && (i = shadowOf(list).getNextStartedActivity()) != null; )
                h5[0] = H5Activity.class.getName().equals(i.getComponent().getClassName()) ? i : null;
            return h5[0] != null;
        });
        assertTrue(h5[0].getStringExtra("h5_url").contains("sessionData="));

        // 全部是我的设备、没有其他设备时也列出
        own("血压计");
        // A newly built list reads the server again; with both devices owned it still has three
        // rows, the meter now third under its own name.
        MyDevicesListActivity again = Robolectric.buildActivity(MyDevicesListActivity.class).setup().get();
        ListView all = again.findViewById(R.id.device_listView);
        Me.await(() -> all.getAdapter() != null && all.getAdapter().getCount() == 3);
        assertEquals("血压计", text(row(all, 2), R.id.text_device_name_value));
    }

    @Test
    public void deviceAddedByIntentAndItsSwitchesStoredOnTheServer() throws Exception {
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        LinearLayout layout = (LinearLayout) ((ViewGroup) add.findViewById(android.R.id.content)).getChildAt(0);
        // The screen's views are found by position in its content layout, child 1 the name field
        // and child 2 the submit button; an empty name is answered at once.
        layout.getChildAt(2).performClick();
        assertEquals("请输入设备名称", ShadowToast.getTextOfLatestToast());
        ((EditText) layout.getChildAt(1)).setText("手环");
        layout.getChildAt(2).performClick();
        Me.await(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        MyDevicesActivity mine = Robolectric.buildActivity(MyDevicesActivity.class).setup().get();
        TextView num = mine.findViewById(R.id.my_device_num);
        // The count text is set only when the list reply comes.
        Me.await(() -> "共1个设备，已激活1个".equals(num.getText().toString()));
        ListView listView = mine.findViewById(R.id.my_device_list);
        ((CheckBox) row(listView, 0).findViewById(R.id.my_device_item_active)).setChecked(false);
        // Unchecking the active switch sends the change; the wait ends once the server record
        // holds "0" and the count drops to none active.
        Me.await(() -> "0".equals(stored("手环").getString("active")) && "共1个设备，已激活0个".equals(num.getText().toString()));
        ((CheckBox) row(listView, 0).findViewById(R.id.my_device_item_bind)).setChecked(false);
        Me.await(() -> "0".equals(stored("手环").getString("binding")));

        own("血压计");
        SwipeRefreshLayout swipe = mine.findViewById(R.id.swipe);
        // pull runs the refresh listener; the band is now inactive and the meter active, so two
        // devices, one active.
        Me.pull(swipe);
        Me.await(() -> "共2个设备，已激活1个".equals(num.getText().toString()));
    }

    /** the user has the device, bound and active, on the server */
    private void own(String name) {
        // Locks the owned list while adding, since the server may read it while the screens'
        // requests are handled.
        synchronized (devices.owned) {
            devices.owned.add(new JSONObject().fluentPut("userid", uid).fluentPut("devicename", name)
                    .fluentPut("binding", "1").fluentPut("active", "1"));
        }
    }

    private JSONObject stored(String name) {
        // Returns the server's own record, so waits see fields the server changes in place; null
        // if the user has no such device.
        for (JSONObject o : devices.owned)
            if (o.getString("userid").equals(uid) && o.getString("devicename").equals(name))
                return o;
        return null;
    }

    private static View row(ListView listView, int position) {
        ListAdapter adapter = listView.getAdapter();
        // No convertView, so the adapter inflates a new row for each call.
        return adapter.getView(position, null, listView);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
