/*
 * Tests AlbumActivity against a ContentProvider registered under the MediaStore authority. The
 * provider answers image queries with rows for seven PNGs written to external storage, four under
 * Camera and three under Screenshots. The test checks the buckets from AlbumHelper and picks
 * pictures in the grid up to PublicWay.num. It then checks that one more is refused, previews the
 * picks in GalleryActivity and hands them on through Bimp.tempSelectBitmap. setUp resets
 * AlbumHelper and clears the static Bimp lists, since statics outlive each test.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.ToggleButton;

import com.cmcc.healthcare.android.independence.app.utils.AlbumHelper;
import com.cmcc.healthcare.android.independence.app.utils.Bimp;
import com.cmcc.healthcare.android.independence.app.utils.ImageBucket;
import com.cmcc.healthcare.android.independence.app.utils.PublicWay;
import com.cmcc.healthcare.android.independences.R;

/** Photo album: the device's pictures by folder, chosen up to the limit, previewed, handed on. */
@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    /** the device's media store: pictures the test makes on the SD card, each in its folder */
    public static class Media extends ContentProvider {
        /**
         * Static so setUp can fill it before the provider is created; each row is id, file path
         * and folder name, matching the cursor columns in that order.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the external images URI gets rows; any other URI gets an empty cursor with the
            // same columns.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
                rows.forEach(c::addRow);
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Me.newStart drops the AlbumHelper singleton so it reads the rows made here.
        Me.newStart(AlbumHelper.class);
        Bimp.tempSltBmp.clear();
        Bimp.tempSelectBitmap.clear();
        Media.rows.clear();
        // Pictures 0 to 3 go to Camera and 4 to 6 to Screenshots; their ids run from 1 to 7.
        for (int i = 0; i < 7; i++) {
            String folder = i < 4 ? "Camera" : "Screenshots";
            File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + folder + "/p" + i + ".png");
            file.getParentFile().mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            // Each picture gets a different red level, 30 * i, so no two files are alike.
            bitmap.eraseColor(Color.rgb(30 * i, 100, 200));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Media.rows.add(new Object[]{i + 1, file.getPath(), folder});
        }
        // Registering under MediaStore.AUTHORITY sends the app's media queries to Media.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Media());
    }

    @Test
    public void picturesListedByFolderChosenUpToTheLimitPreviewedAndHandedOn() {
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        // The test expects the buckets in the order Camera then Screenshots, with four images in
        // Camera.
        List<ImageBucket> buckets = AlbumHelper.getHelper().getImagesBucketList(false);
        assertEquals("Camera", buckets.get(0).bucketName);
        assertEquals(4, buckets.get(0).imageList.size());
        assertEquals("Screenshots", buckets.get(1).bucketName);

        GridView grid = album.findViewById(R.id.myGrid);
        // The grid shows all seven pictures from both folders.
        assertEquals(7, grid.getAdapter().getCount());
        // Picks the first PublicWay.num cells; the button text 完成(6/6) then shows the limit has
        // been reached.
        for (int i = 0; i < PublicWay.num; i++)
            toggle(grid, i).performClick();
        Button ok = album.findViewById(R.id.ok_button);
        assertEquals("完成(6/6)", ok.getText().toString());
        // A seventh pick is refused with a toast and stays unchecked, so the count stays at the
        // limit.
        ToggleButton seventh = toggle(grid, 6);
        seventh.performClick();
        assertEquals("超出可选图片张数", ShadowToast.getTextOfLatestToast());
        assertTrue(!seventh.isChecked() && Bimp.tempSltBmp.size() == PublicWay.num);

        album.findViewById(R.id.preview).performClick();
        GalleryActivity gallery = Me.next(album, GalleryActivity.class);
        // GalleryActivity's content is a ScrollView wrapping a LinearLayout with one child per
        // chosen picture.
        LinearLayout shown = (LinearLayout) ((ScrollView) ((FrameLayout) gallery.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(PublicWay.num, shown.getChildCount());
        assertNotNull(((BitmapDrawable) ((ImageView) shown.getChildAt(0)).getDrawable()).getBitmap());

        // Pressing ok finishes the album and copies the selection into tempSelectBitmap in pick
        // order, so its first entry has p0's path.
        ok.performClick();
        assertTrue(album.isFinishing());
        assertEquals(PublicWay.num, Bimp.tempSelectBitmap.size());
        assertEquals(Media.rows.get(0)[1], Bimp.tempSelectBitmap.get(0).getImagePath());
    }

    private static ToggleButton toggle(GridView grid, int position) {
        // Builds a new cell view for the position; the cell's second child is its toggle.
        return (ToggleButton) ((FrameLayout) grid.getAdapter().getView(position, null, grid)).getChildAt(1);
    }
}
