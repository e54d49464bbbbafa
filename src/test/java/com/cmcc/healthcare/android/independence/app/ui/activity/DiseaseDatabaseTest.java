/*
 * Robolectric tests for the disease database screen, run against the server held by a fresh Me
 * helper. open() starts MainActivity, taps the home grid tile labelled 疾病查询 and takes the activity
 * that tap started. rows and strings read the list texts through each adapter, and diseases finds
 * the disease list inside the fragment in fragment_container. Each test seeds server records
 * before opening the screen, then waits with Me.await for the asynchronous loads before it asserts
 * list contents, empty states, the page intent or search highlighting.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.ui.fragment.DeseaseFragement;
import com.cmcc.healthcare.android.independence.app.ui.webviews.AppWebViewNewsBack;
import com.cmcc.healthcare.android.independences.R;

import portal.Records;

/** Home grid → 疾病查询: departments and their diseases from the server, a disease's page, search. */
@RunWith(RobolectricTestRunner.class)
public class DiseaseDatabaseTest {

    /**
     * Replaced before every test, so the server that tearDown stops belongs to the current test
     * only.
     */
    private Me me;

    @Before
    public void setUp() throws Exception {
        me = new Me();
    }

    @After
    public void tearDown() {
        me.server.stop();
    }

    /** the home tab's grid item 疾病查询 */
    private DeseaseDatabaseActivity open() {
        // setup() takes the activity through create, start and resume, and idling the main looper
        // then runs the work it posted, so the grid has its tiles before it is read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        GridView grid = (GridView) main.findViewById(R.id.gridView);
        // Each position gets a new view from getView with a null convertView, and the tile whose
        // tv_name text matches is clicked; the loop does not stop after a match.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if ("疾病查询".equals(((TextView) item.findViewById(R.id.tv_name)).getText().toString()))
                grid.performItemClick(item, i, i);
        }
        // Me.next returns the DeseaseDatabaseActivity that the tile click started from main.
        return Me.next(main, DeseaseDatabaseActivity.class);
    }

    /** the rows' texts */
    private static List<CharSequence> rows(ListView list, int textId) {
        // The CharSequence is kept as the TextView holds it, so any spans survive for the search
        // test's highlight checks.
        List<CharSequence> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText());
        return rows;
    }

    private static List<String> strings(List<CharSequence> texts) {
        // Turns each text into a String, because a Spanned row text would not equal the String in
        // an expected List.of.
        List<String> s = new ArrayList<>();
        texts.forEach(t -> s.add(t.toString()));
        return s;
    }

    private static ListView diseases(DeseaseDatabaseActivity db) {
        // The lookup runs again on each call, so each Me.await poll sees whichever fragment the
        // container holds at that moment.
        DeseaseFragement f = (DeseaseFragement) db.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return (ListView) f.getView().findViewById(R.id.desease_listView);
    }

    @Test
    public void departmentsShowTheirDiseasesAndADiseaseOpensItsPage() {
        // Only 皮肤科 is put here, with a "{}" description; the other four departments in the
        // expected list come from what the server already holds.
        Records.of(me.server).departments.put("皮肤科", "{}");
        DeseaseDatabaseActivity db = open();
        ListView departments = (ListView) db.findViewById(R.id.department_listview);
        Me.await(() -> departments.getAdapter().getCount() == 5);
        assertEquals(List.of("内科", "外科", "儿科", "五官科", "皮肤科"), strings(rows(departments, R.id.category_name)));
        // The first department's diseases load after the department list arrives, so the adapter
        // can still be null at this point and is checked before its count.
        Me.await(() -> diseases(db).getAdapter() != null && diseases(db).getAdapter().getCount() > 0);
        assertEquals(List.of("高血压", "糖尿病", "冠心病", "慢性胃炎"), strings(rows(diseases(db), R.id.desease_name)));

        // Position 1 is 外科. Idling the looper runs the click's posted work before the wait for its
        // three diseases.
        departments.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        Me.await(() -> diseases(db).getAdapter().getCount() == 3);
        assertEquals(List.of("慢性阑尾炎", "胆结石", "腰椎间盘突出"), strings(rows(diseases(db), R.id.desease_name)));

        departments.performItemClick(null, 4, 4); // 皮肤科: no diseases yet
        ShadowLooper.idleMainLooper();
        // The department at position 4 has no diseases, so the empty-content view is what shows.
        Me.await(() -> ((View) db.findViewById(R.id.desease_empty_content)).getVisibility() == View.VISIBLE);

        // Switching back to 外科 reloads its three diseases, so position 1 of the disease list is
        // 胆结石.
        departments.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        Me.await(() -> diseases(db).getAdapter().getCount() == 3);
        diseases(db).performItemClick(null, 1, 1);
        Intent page = shadowOf(db).getNextStartedActivity();
        assertEquals(AppWebViewNewsBack.class.getName(), page.getComponent().getClassName());
        // The disease name is appended to HOST_HTML + "/h5/bdetail.html?diseasename=" as it
        // stands, with no percent-encoding in the expected extra.
        assertEquals(StaticField.HOST_HTML + "/h5/bdetail.html?diseasename=胆结石", page.getStringExtra("h5_url"));
    }

    @Test
    public void aDepartmentWithAnEmptyDescriptionIsListed() {
        // Same as the first test, except that the seeded description is an empty string rather
        // than "{}"; the department must still be the fifth row.
        Records.of(me.server).departments.put("皮肤科", "");
        DeseaseDatabaseActivity db = open();
        ListView departments = (ListView) db.findViewById(R.id.department_listview);
        Me.await(() -> departments.getAdapter().getCount() == 5);
        assertEquals(List.of("内科", "外科", "儿科", "五官科", "皮肤科"), strings(rows(departments, R.id.category_name)));
    }

    @Test
    public void searchMarksTheWordAndSaysWhenNothingIsFound() {
        DeseaseDatabaseActivity db = open();
        // With the search box empty, the tap only raises a toast.
        db.findViewById(R.id.search_btn).performClick();
        assertEquals("搜索内容不能为空哟~", ShadowToast.getTextOfLatestToast());

        ((EditText) db.findViewById(R.id.edit_txt)).setText("炎");
        db.findViewById(R.id.search_btn).performClick();
        DeseaseSearchListActivity search = Me.next(db, DeseaseSearchListActivity.class);
        ListView list = (ListView) search.findViewById(R.id.desease_search_listView);
        Me.await(() -> list.getAdapter().getCount() > 0);
        List<CharSequence> found = rows(list, R.id.desease_name);
        // Each of the five names contains 炎, in the order the server returned them.
        assertEquals(List.of("慢性胃炎", "慢性阑尾炎", "小儿肺炎", "鼻咽炎", "慢性咽炎"), strings(found));
        for (CharSequence name : found) {
            Spanned s = (Spanned) name;
            // Each name must carry exactly one ForegroundColorSpan, and it must cover just the
            // search word. For 慢性胃炎 the span runs from 3 to 4.
            ForegroundColorSpan[] marks = s.getSpans(0, s.length(), ForegroundColorSpan.class);
            assertEquals(1, marks.length);
            assertEquals("炎", s.subSequence(s.getSpanStart(marks[0]), s.getSpanEnd(marks[0])).toString());
        }

        ((EditText) search.findViewById(R.id.edit_txt)).setText("骨折");
        // The second search runs from the results screen's own box and button, and 骨折 matches
        // nothing.
        search.findViewById(R.id.btn_search).performClick();
        TextView empty = (TextView) search.findViewById(R.id.desease_search_empty_content);
        Me.await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("没有找到相关疾病", empty.getText().toString());
        // When nothing is found, the results list is hidden and the empty message takes its place.
        assertTrue(list.getVisibility() == View.GONE);
    }
}
