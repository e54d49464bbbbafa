/*
 * Shows the image named by the intent's data URI and, on save, writes a centered crop of it as
 * JPEG to the "cachePath" extra. onCreate decodes the bitmap once into mBitmap, and save() reuses
 * it. Cancel, a failed decode or a failed write only finishes, which leaves the default canceled
 * result.
 */
package ixrator.mhealth.portal.sports.activity.avatar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.FileOutputStream;

/**
 * 裁剪头像：取图片中间按aspectX:aspectY的最大区域，缩放为outputX×outputY后写回extra "cachePath"，
 * 结果RESULT_OK并带回cachePath
 */
public class CropImageActivity extends Activity {

    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("裁剪头像");
        // Only getPath() of the data URI is used, so the URI must point at a readable file on
        // disk.
        mBitmap = BitmapFactory.decodeFile(getIntent().getData().getPath());
        if (mBitmap == null) {
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setImageBitmap(mBitmap);
        // Height 0 with weight 1 lets the image take whatever height the button row leaves.
        layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        buttons.addView(cancel);
        Button save = new Button(this);
        save.setText("保存");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        buttons.addView(save);
        layout.addView(buttons);
        setContentView(layout);
    }

    private void save() {
        Bundle extras = getIntent().getExtras();
        int aspectX = extras.getInt("aspectX", 1), aspectY = extras.getInt("aspectY", 1);
        int w = mBitmap.getWidth(), h = mBitmap.getHeight();
        // The math is integer. A 1000×600 image at the default 1:1 gives cropW = min(1000, 600) =
        // 600 and cropH = 600. A 400×600 image at 4:3 gives cropW = min(400, 800) = 400 and cropH
        // = 300.
        int cropW = Math.min(w, h * aspectX / aspectY), cropH = cropW * aspectY / aspectX;
        // The offsets center the crop; in the 1000×600 case the region starts at x=200, y=0.
        Bitmap cropped = Bitmap.createBitmap(mBitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
        // outputX and outputY default to the crop size, so without them no scaling takes place.
        cropped = Bitmap.createScaledBitmap(cropped, extras.getInt("outputX", cropW), extras.getInt("outputY", cropH), true);
        String cachePath = extras.getString("cachePath");
        try {
            FileOutputStream out = new FileOutputStream(cachePath);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("cachePath", cachePath));
        finish();
    }
}
