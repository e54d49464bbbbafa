/*
 * Shows every image on the device in a grid and lets the user tick images up to a limit, staging
 * them in the shared static list Bimp.tempSltBmp. The limit is PublicWay.num minus the images
 * already held in Bimp.tempSelectBitmap. The done button moves the staged images into
 * Bimp.tempSelectBitmap and closes the screen. Back, cancel and the back key all go through
 * myAlertDialog, which asks before discarding a non-empty staging list. isShowOkBt keeps the done
 * and preview buttons' labels and clickable state in step with the staging count, and a
 * "data.broadcast.action" broadcast redraws the grid.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.ui.adapter.AlbumGridViewAdapter;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.utils.AlbumHelper;
import com.cmcc.healthcare.android.independence.app.utils.Bimp;
import com.cmcc.healthcare.android.independence.app.utils.ImageBucket;
import com.cmcc.healthcare.android.independence.app.utils.ImageItem;
import com.cmcc.healthcare.android.independence.app.utils.PublicWay;
import com.cmcc.healthcare.android.independences.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends BaseActivity implements View.OnClickListener{
	// 显示手机里的所有图片的列表控件
	private GridView gridView;
	// 当手机里没有图片时，提示用户没有图片的控件
	private TextView tv;
	// gridView的adapter
	private AlbumGridViewAdapter gridImageAdapter;
	// 完成按钮
	private Button okButton;
	// 返回按钮
	private Button back;
	// 取消按钮
	private Button cancel;
	//预览按钮
	private Button preview;
	private Intent intent;
	// 相册工具类
	private AlbumHelper helper;
	// 图片文件夹列表
	private List<ImageBucket> contentList;
	private AppContext mAppContext;
	/**
	 * Application-wide preferences, assigned in init.
	 */
	SharedPreferences sp;
	private ArrayList<ImageItem> dataList;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_album);
		PublicWay.activityList.add(this);
		Log.d("AlbumActivity", "onCreate");

		IntentFilter intentFilter = new IntentFilter("data.broadcast.action");
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(broadcastReceiver, intentFilter);
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.plugin_camera_no_pictures);
		// init must run before initListener and isShowOkBt, because they use the adapter and
		// buttons that init creates.
		init();
		initListener();
		// 这个函数主要用来控制预览和完成按钮的状态
		isShowOkBt();
	}
	
	// 收到数据变化广播时刷新列表
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only redraws the grid; because the adapter reads the shared Bimp.tempSltBmp, changes
			// made to it elsewhere show up.
			gridImageAdapter.notifyDataSetChanged();
		}
	};

	// 初始化，给一些对象赋值
	private void init() {

		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());

		// Flattens all folders into one list that grid positions index; folders of 3 and 2 images
		// give 5 entries, and position 3 is the first image of the second folder.
		contentList = helper.getImagesBucketList(false);
		dataList = new ArrayList<ImageItem>();
		for(int i = 0;i<contentList.size();i++){
			dataList.addAll( contentList.get(i).imageList );
		}
		mAppContext = (AppContext)getApplication();
		sp = mAppContext.preferences;

		back = ((Button) findViewById(R.id.back));
		cancel = (Button) findViewById(R.id.cancel);
		preview = (Button) findViewById(R.id.preview);
		okButton = (Button) findViewById(R.id.ok_button);
		okButton.setOnClickListener(this);
		cancel.setOnClickListener(this);
		back.setOnClickListener(this);
		preview.setOnClickListener(this);
		okButton.setText("完成" + "(" + Bimp.tempSltBmp.size() + "/PublicWay.num)");
		// The launching intent is kept and reused later to open the preview, with "position" set
		// to "4".
		intent = getIntent();
		intent.getExtras();
		
		gridView = (GridView) findViewById(R.id.myGrid);
		gridImageAdapter = new AlbumGridViewAdapter(this, dataList,
				Bimp.tempSltBmp);
		gridView.setAdapter(gridImageAdapter);
		tv = (TextView) findViewById(R.id.myText);
		gridView.setEmptyView(tv);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Back and cancel show the same confirmation; with nothing staged they simply finish.
			myAlertDialog("存在"+Bimp.tempSltBmp.size()+"张选中待完成的图片,确定要返回么？");
			break;
		case R.id.cancel:
			myAlertDialog("存在"+Bimp.tempSltBmp.size()+"张选中待完成的图片,确定要清除么？");
			break;
		case R.id.preview:
			if(Bimp.tempSltBmp.size() > 0){
				intent.putExtra("position", "4");
				intent.setClass(AlbumActivity.this,
						GalleryActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.ok_button:
			// Staged items are copied into tempSelectBitmap before the staging list is cleared, so
			// this order must be kept.
			for (int i = 0; i < Bimp.tempSltBmp.size(); i++) {
				Bimp.tempSelectBitmap.add(Bimp.tempSltBmp.get(i));
			}
			Bimp.tempSltBmp.clear();
			finish();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 监听GridView中item的点击事件
	 * 
	 */
	private void initListener() {

		gridImageAdapter
				.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(final ToggleButton toggleButton,
							int position, boolean isChecked,
							Button chooseBt) {
						// The limit branch runs once staging reaches the remaining capacity. With
						// num 9 and 6 already selected, capacity is 3; with 3 staged, any tap
						// lands here. If the tapped image is already staged it is unstaged,
						// otherwise its toggle is reset and a toast is shown.
						if (Bimp.tempSltBmp.size() >= PublicWay.num - Bimp.tempSelectBitmap.size()) {
							toggleButton.setChecked(false);
							chooseBt.setVisibility(View.GONE);
							// 首先判断将要删除的数据是否在原选中列表中，如果已存在，先删除，然后更新界面
							if (!removeOneData(dataList.get(position))) {
								Toast.makeText(AlbumActivity.this,
										"超出可选图片张数", 200).show();
							}
							return;
						}
						if (isChecked) {
							chooseBt.setVisibility(View.VISIBLE);

							Log.d("album", dataList.get(position).getImagePath());
							// Added as the ImageItem object, so the later remove and contains
							// calls match on the same item.
							Bimp.tempSltBmp.add(dataList.get(position));
							okButton.setText("完成" + "("
									+ Bimp.tempSltBmp.size() + "/"
									+ (PublicWay.num - Bimp.tempSelectBitmap.size()) + ")");
						} else {
							Bimp.tempSltBmp.remove(dataList.get(position));
							chooseBt.setVisibility(View.GONE);
							okButton.setText("完成" + "("
									+ Bimp.tempSltBmp.size() + "/"
									+ (PublicWay.num - Bimp.tempSelectBitmap.size()) + ")");
						}
						isShowOkBt();
					}
				});
	}

	// 将原有选中的数据中，再次点击后，没有选中状态中删除
	private boolean removeOneData(ImageItem imageItem) {
		if (Bimp.tempSltBmp.contains(imageItem)) {
			Bimp.tempSltBmp.remove(imageItem);
			okButton.setText("完成" + "(" + Bimp.tempSltBmp.size() + "/"
					+ (PublicWay.num - Bimp.tempSelectBitmap.size()) + ")");
			return true;

		}
		return false;
	}

	/**
	 * 控制预览和完成按钮的状态显示
	 * 
	 */
	public void isShowOkBt() {
		// Example label: 2 staged, num 9 and 4 already selected gives "完成(2/5)"; with none staged
		// both buttons are greyed out and not clickable.
		if (Bimp.tempSltBmp.size() > 0) {
			okButton.setText("完成" + "(" + Bimp.tempSltBmp.size() + "/"
					+ (PublicWay.num - Bimp.tempSelectBitmap.size()) + ")");
			preview.setPressed(true);
			okButton.setPressed(true);
			preview.setClickable(true);
			okButton.setClickable(true);
			okButton.setTextColor(Color.WHITE);
			preview.setTextColor(Color.WHITE);
		} else {
			okButton.setText("完成");
			preview.setPressed(false);
			preview.setClickable(false);
			okButton.setPressed(false);
			okButton.setClickable(false);
			okButton.setTextColor(Color.parseColor("#E1E0DE"));
			preview.setTextColor(Color.parseColor("#E1E0DE"));
		}
	}
	//监听返回键事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The back key goes through the same confirmation as the back button.
		if(keyCode == KeyEvent.KEYCODE_BACK ){
			myAlertDialog("存在"+Bimp.tempSltBmp.size()+"张选中待完成的图片,确定要返回么？");
		}
		return false;
	}
	
	private void myAlertDialog(String Message){
		// With nothing staged the screen exits at once, with no dialog.
		if(Bimp.tempSltBmp.size() > 0){
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);  
			  
			dialog.setTitle("提示");  
			dialog.setMessage(Message);  
			dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Confirming discards every staged item before closing; the negative button
					// only dismisses the dialog.
					Bimp.tempSltBmp.clear();
					finish();
				}
			});  
			dialog.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					
				}

			});
			dialog.create();
			dialog.show(); 
		}else{
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		// Re-checks the button state on return to the foreground, because the staging list is
		// shared static state.
		isShowOkBt();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(broadcastReceiver);
	}

}
