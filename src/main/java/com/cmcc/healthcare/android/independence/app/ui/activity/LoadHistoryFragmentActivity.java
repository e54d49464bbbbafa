/*
 * Hosts a medical-history screen that swaps a read-only fragment and an editing fragment in one
 * container. isEdited records which one is showing and drives both title-bar buttons. The right
 * button either opens the editor or asks the editor to save. The left button either leaves the
 * editor or closes the screen. After saving, the editor reports back through mHandler with message
 * 1, which restores the read-only view.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;

import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.ui.fragment.HealthDetailsHistoryFragment;
import com.cmcc.healthcare.android.independence.app.ui.wiget.TitleActionBar;
import com.cmcc.healthcare.android.independences.R;

public class LoadHistoryFragmentActivity extends BaseActivity implements
		TitleActionBar.TitleActionBarListener {

	private TitleActionBar titleActionBar;
	/**
	 * True while MedicalHistoryManageFragment holds the container; every swap of that fragment
	 * updates this flag and the right button's text together.
	 */
	private boolean isEdited = false; // 当前状态 是编辑界面？
	private FragmentManager fm;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load_fragment_activity);

		titleActionBar = (TitleActionBar) findViewById(R.id.title_action_bar);
		titleActionBar.setTitleActionBar(1, null, 0,
				"我的病史", "编辑");
		titleActionBar.setTitleActionBarListener(this);

		fm = getSupportFragmentManager();
		
		fm.beginTransaction()
		.replace(com.example.test3.R.id.content, new HealthDetailsHistoryFragment())
		.commit();
		
		// Created in onCreate on the main thread, so message 1 from saveChanges is handled where
		// fragment transactions and view updates may run; any other message is ignored.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:	// 保存后返回页面如初
					isEdited = false;
					fm.beginTransaction()
					.replace(com.example.test3.R.id.content, new HealthDetailsHistoryFragment())
					.commit();
					titleActionBar.setRightText("编辑");
					titleActionBar.setRightButtonClickable(true);
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void OnActionButtonClicked(TitleActionBar.TitleButton btn) {
		switch (btn) {
		case LEFT:			
			if(isEdited){
				fm.beginTransaction()
				.replace(com.example.test3.R.id.content, new HealthDetailsHistoryFragment())
				.commit();
				titleActionBar.setRightText("编辑");
				titleActionBar.setRightButtonClickable(true);
				isEdited = false;
			}else{
				finish();
			}			
			break;
		case RIGHT:				
			if(isEdited){ 	// 保存
				// The cast relies on isEdited being true only while the editor is in the
				// container; the view flips back only once the editor sends message 1.
				MedicalHistoryManageFragment mgmf = (MedicalHistoryManageFragment)fm.findFragmentById(com.example.test3.R.id.content);
				mgmf.saveChanges(mHandler);
			}else{			// 编辑
				fm.beginTransaction()
				.replace(com.example.test3.R.id.content, new MedicalHistoryManageFragment())
				.commit();
				titleActionBar.setRightText("保存");
				titleActionBar.setRightButtonClickable(true);
				isEdited = true;
			}			
			break;
		default:
			break;
		}
	}

}
