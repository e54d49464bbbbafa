/*
 * Shows one of three fixed promotion lists, chosen by the "flag" string extra of the launching
 * intent, and opens FavorableDetailsActivity for a tapped row. onCreate first finds the views. It
 * then uses the same flag to pick the title, the row data builder and the click listener together,
 * so each list's row order must match its listener's switch cases. Each row is a map whose "img",
 * "title" and "info" keys SimpleAdapter binds to the image, title and content views of the row
 * layout. The back button in the title bar closes the screen.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independences.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 独家优惠、热门活动、健康商城列表
 * 
 *
 */
public class FindSecondFavorableActivity extends BaseActivity{
	private ListView listView;
	private Button mBtnBack;
	/**
	 * The initial "0" is always replaced in onCreate by the intent extra. Only "5", "3" and "4"
	 * fill the list; any other value leaves it empty with no title set.
	 */
	private String flag="0";  //5 独家优惠；3 热门活动；4 健康商城
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_second);
		flag = getIntent().getStringExtra("flag");
		// Views must be looked up before the branches below, since each branch writes to title and
		// listView.
		initview();
		if(flag.equals("5")){
			title.setText("独家优惠");
			// The from-keys and to-ids are paired by index: "img" goes to the image view, "title"
			// to the title view and "info" to the content view.
			SimpleAdapter adapter = new SimpleAdapter(
					FindSecondFavorableActivity.this, getData(),
					R.layout.item_list_favorable, new String[] { "img", "title","info" }, new int[] {
							R.id.item_image_favorable,R.id.item_title_favorable,R.id.item_content_favorable});
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position is the row index in the list from getData. Row 0 (the glucose meter
					// offer) opens details with flag "0", row 1 with "1" and row 2 with "2"; any
					// other position does nothing.
					switch(position){
					case 0:
						Intent shangchengIntent = new Intent(getApplicationContext(),
								FavorableDetailsActivity.class);
						shangchengIntent.putExtra("flag", "0");
						startActivity(shangchengIntent);
						break;
					case 1:
						Intent intent2 = new Intent(getApplicationContext(),
								FavorableDetailsActivity.class);
							intent2.putExtra("flag", "1");
							startActivity(intent2);
						break;
					case 2:
						Intent intent3 = new Intent(getApplicationContext(),
								FavorableDetailsActivity.class);
						intent3.putExtra("flag", "2");
						startActivity(intent3);
						
						break;
					}
				}
			});
		}else if(flag.equals("3")){
			title.setText("热门活动");
			SimpleAdapter adapter = new SimpleAdapter(
					FindSecondFavorableActivity.this, getData2(),
					R.layout.item_list_favorable, new String[] { "img", "title","info" }, new int[] {
							R.id.item_image_favorable,R.id.item_title_favorable,R.id.item_content_favorable});
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Detail flags here do not follow row order: row 0 sends "13", while rows 1 to
					// 3 send "3", "4" and "5", matching the four rows built in getData2.
					switch(position){
					case 0:
						Intent first = new Intent(getApplicationContext(),
								FavorableDetailsActivity.class);
						first.putExtra("flag", "13");
						startActivity(first);
						break;
					case 1:
						Intent shangchengIntent = new Intent(getApplicationContext(),
								FavorableDetailsActivity.class);
							shangchengIntent.putExtra("flag", "3");
							startActivity(shangchengIntent);
						break;
					case 2:
						Intent shangchengIntent2 = new Intent(getApplicationContext(),
								FavorableDetailsActivity.class);
						shangchengIntent2.putExtra("flag", "4");
						startActivity(shangchengIntent2);
						break;
					case 3:
						Intent shangchengIntent3 = new Intent(getApplicationContext(),
								FavorableDetailsActivity.class);
						shangchengIntent3.putExtra("flag", "5");
						startActivity(shangchengIntent3);
						break;
					}
				}
			});
		}else if(flag.equals("4")){
			title.setText("健康商城");
			SimpleAdapter adapter = new SimpleAdapter(
					FindSecondFavorableActivity.this, getData3(),
					R.layout.item_list_favorable, new String[] { "img", "title","info" }, new int[] {
							R.id.item_image_favorable,R.id.item_title_favorable,R.id.item_content_favorable});
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Rows 0 to 2 of getData3 map to detail flags "6", "7" and "8". Adding a row
					// to getData3 needs a new case here, or a tap on it is ignored.
					switch(position){
					case 0:
						Intent shangchengIntent = new Intent(getApplicationContext(),
								FavorableDetailsActivity.class);
							shangchengIntent.putExtra("flag", "6");
							startActivity(shangchengIntent);
						break;
					case 1:
						Intent shangchengIntent2 = new Intent(getApplicationContext(),
								FavorableDetailsActivity.class);
						shangchengIntent2.putExtra("flag", "7");
						startActivity(shangchengIntent2);
						break;
					case 2:
						Intent shangchengIntent3 = new Intent(getApplicationContext(),
								FavorableDetailsActivity.class);
						shangchengIntent3.putExtra("flag", "8");
						startActivity(shangchengIntent3);
						break;
					}
				}
			});
		}
	}
	
	/**
	 * Binds the title text, the list and the back button from the layout set in onCreate, so it
	 * must run after setContentView.
	 */
	private void initview(){
		title = (TextView)findViewById(R.id.title_middle_tv);
		listView = (ListView)findViewById(R.id.list_favorable);
		mBtnBack = (Button) findViewById(R.id.title_left_button);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FindSecondFavorableActivity.this.finish();
			}
		});
	}
	
	/**
	 * Builds the three exclusive-offer rows. A fresh HashMap is made per row because the list
	 * keeps references, and reusing one map would make every row show the last values. The "img"
	 * value is a drawable resource id, which SimpleAdapter loads into the ImageView.
	 */
	private List<Map<String, Object>> getData() {
	    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	    Map<String, Object> map = new HashMap<String, Object>();
	    map.put("img", R.drawable.ad_xuetangyi);
	    map.put("title", "购智能血糖仪，返300元血糖试纸！");
	    map.put("info", "");
	    list.add(map);
	    
	    map= new HashMap<String, Object>();
	    map.put("img", R.drawable.img_favorable2);
	    map.put("title", "体检基础套餐");
	    map.put("info", "");
	    list.add(map);
	    
	    map= new HashMap<String, Object>();
	    map.put("img", R.drawable.ad_xueyaji);
	    map.put("title", "满减！血压计专场，和健康自营，健康好礼带回家！");
	    map.put("info", "");
	    list.add(map);
	    return list;
	}
	
	/**
	 * Builds the four hot-activity rows in the order the click switch for flag "3" expects. The
	 * first two rows share a title and differ only in image.
	 */
	private List<Map<String, Object>> getData2() {
	    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	    Map<String, Object> map = new HashMap<String, Object>();
	    map.put("img", R.drawable.img_event4);
	    map.put("title", "每天签到送健康点，100%好礼");
	    map.put("info", " ");
	    list.add(map);
	    
	    map= new HashMap<String, Object>();
	    map.put("img", R.drawable.img_event1);
	    map.put("title", "每天签到送健康点，100%好礼");
	    map.put("info", " ");
	    list.add(map);
	    
	    map= new HashMap<String, Object>();
	    map.put("img", R.drawable.img_event2);
	    map.put("title", "义卖基础体检套餐，捐赠抗战老兵公益基金");
	    map.put("info", "");
	    list.add(map);
	    
	    map= new HashMap<String, Object>();
	    map.put("img", R.drawable.img_event3);
	    map.put("title", "智斗老虎机，积分赚不停");
	    map.put("info", " ");
	    list.add(map);
	    return list;
	}
	
	/**
	 * Builds the three health-mall rows, indexed 0 to 2 to match the flag "4" click cases.
	 */
	private List<Map<String, Object>> getData3() {
	    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	    Map<String, Object> map = new HashMap<String, Object>();
	    map.put("img", R.drawable.img_store1);
	    map.put("title", "安测血压管佳");
	    map.put("info", " ");
	    list.add(map);
	    
	    map= new HashMap<String, Object>();
	    map.put("img", R.drawable.img_store2);
	    map.put("title", "安测糖管佳");
	    map.put("info", "");
	    list.add(map);
	    
	    map= new HashMap<String, Object>();		
	    map.put("img", R.drawable.img_store3);
	    map.put("title", "念加健康血压计是一款远程智能健康血压计");
	    map.put("info", " ");
	    list.add(map);
	    return list;
	}
}
