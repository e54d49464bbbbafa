/*
 * Adds members to a health circle, which is taken from the "circleId" intent extra. The user
 * searches for other users by mobile number, typing it or picking it from the device contacts, and
 * the matches build up in the list. The user ticks up to MAX_MEMBER_COUNT of them and passes the
 * chosen profiles with the circle id to SendCreateCircleActivity. If the user is not logged in,
 * sign-in runs first and the views are bound only after it succeeds. An invitation code is fetched
 * at start so that the WeChat share button can include it in its message.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppConfig;
import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.constants.ActivityRequestCode;
import com.cmcc.healthcare.android.independence.app.entity.Profile;
import com.cmcc.healthcare.android.independence.app.http.HttpCallback;
import com.cmcc.healthcare.android.independence.app.http.HttpClient;
import com.cmcc.healthcare.android.independence.app.http.HttpResult;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.http.URLs;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.ui.listener.WeixinShared;
import com.cmcc.healthcare.android.independence.app.utils.JsonUtil;
import com.cmcc.healthcare.android.independence.app.utils.PublicWay;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;
import com.cmcc.healthcare.android.independences.R;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 健康圈成员添加界面
 *
 */
public class AddCircleMemberActivity extends BaseActivity implements View.OnClickListener {

	private TextView textv_weixin;
	private TextView textv_linkman;

	/**
	 * 健康圈最多只能有10个成员
	 */
	private final static int MAX_MEMBER_COUNT = 10;
	private ListView search_result_listview;
	/**
	 * 信息载体
	 */
	private ArrayList<Profile> datas = new ArrayList<Profile>();
	private EditText search_user_edittext;
	private SearchUserAdapter adapter;
	/**
	 * 保存已经选中的数据
	 */
	private ArrayList<Profile> chooseProfile = new ArrayList<Profile>();

	/**
	 * 圈子id，传给下一个页面
	 */
	private String circleId;

	private AppContext mAppContext;

	/**
	 * Read from shared preferences under "InvitationCode", with an empty string as the default,
	 * and sent as "userCode" by getTaskData.
	 */
	private String invitationCode;
	/**
	 * Written from the HTTP callback in getTaskData and read only when the WeChat share text is
	 * built.
	 */
	private String inviteResult;
	SharedPreferences sharedPreferences;

	/**
	 * getTaskData is posted before the login check, so the invite request goes out on both paths,
	 * with whatever getUserUid returns at that moment.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_circle_member_layout);
		PublicWay.activityList.add(this);

		circleId = getIntent().getStringExtra("circleId");
		mAppContext = (AppContext)this.getApplication();
		sharedPreferences = mAppContext.preferences;
		invitationCode = sharedPreferences.getString("InvitationCode", "");
		getTaskData();

		if (!mAppContext.isUserLoginStatus()) {
			Intent signIntent = new Intent(AddCircleMemberActivity.this,SignInActivity.class);
			// Request code ME_SIGNiN_RESULT_CODE is matched in onActivityResult. initData runs only after login is
			// confirmed, so the views are not bound until then.
			startActivityForResult(signIntent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
		} else {
			initData();
		}
	}

	/**
	 * The two checks below are independent: the first matches only the sign-in request code, and
	 * the second tests only the result code, which is how the contact picker (request code 1)
	 * reaches it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//登录成功后初始化界面，否则关闭
		if (requestCode == ActivityRequestCode.ME_SIGNiN_RESULT_CODE) {
			if (mAppContext.isUserLoginStatus()) {
				initData();
			} else {
				finish();
			}
		}
		//如果用户点击了联系人搜索，则操作结束后执行的代码
		if (resultCode == RESULT_OK) { 
			// For ACTION_PICK the returned data URI points at the single chosen contact, so
			// moveToFirst places the cursor on that row before getContactPhone reads it.
			Uri contactData = data.getData(); 
			@SuppressWarnings("deprecation")
			Cursor cursor = managedQuery(contactData, null, null, null, null); 
			cursor.moveToFirst(); 
			String num = this.getContactPhone(cursor); 
			search_user_edittext.setText(num);
		} 
	}

	/**
	 * Clicks go to two handlers: the anonymous listener field takes back, search and confirm, and
	 * the activity's own onClick takes the WeChat and contacts entries.
	 */
	private void initData() {
		TextView back_button = (TextView) findViewById(R.id.back_button);
		back_button.setOnClickListener(listener);
		ImageButton search_button = (ImageButton) findViewById(R.id.search_button);
		search_button.setOnClickListener(listener);
		TextView create_ok_button = (TextView) findViewById(R.id.create_ok_button);
		create_ok_button.setOnClickListener(listener);

		TextView title = (TextView) findViewById(R.id.circle_title);
		textv_weixin = (TextView) findViewById(R.id.textv_weixin);
		textv_linkman = (TextView) findViewById(R.id.textv_linkman);
		textv_weixin.setOnClickListener(this);
		textv_linkman.setOnClickListener(this);
		title.setText("添加成员");
		search_user_edittext = (EditText) findViewById(R.id.search_user_edittext);
		search_result_listview = (ListView) findViewById(R.id.search_result_listview);

		//电话号码输入
		search_user_edittext.setInputType(InputType.TYPE_CLASS_PHONE);
		//listview本身不获取焦点，当是list的子view获取焦点，设置listview可以选择。
		search_result_listview.setItemsCanFocus(false);
		// The ListView's own checked state is not read anywhere; the real selection is kept in
		// chooseProfile by the checkbox listener in the adapter.
		search_result_listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		//点击列表项时切换checkbox的选中状态
		search_result_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tag is the ViewHolder set in getView, and toggling its checkbox fires the
				// checkbox listener, which updates chooseProfile for that row.
				SearchUserAdapter.ViewHolder vHollder = (SearchUserAdapter.ViewHolder) view.getTag();
				vHollder.checkBox.toggle();
			}
		});
		// The adapter keeps a reference to datas itself, so rows that search appends to datas show
		// up once notifyDataSetChanged is called.
		adapter = new SearchUserAdapter(this, datas);
		search_result_listview.setAdapter(adapter);	
		refreshListView();
	}

	private void refreshListView() {
	}

	/**
	 * Binds each profile to a row with avatar, nickname, mobile and a checkbox, and keeps each
	 * checkbox in step with chooseProfile.
	 */
	class SearchUserAdapter extends BaseAdapter {
		private ArrayList<Profile> data = null;
		private Context mContext;

		public SearchUserAdapter(Activity context, ArrayList<Profile> data) {
			this.mContext = context;
			this.data = data;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		/**
		 * Returns the position as the row id.
		 */
		public long getItemId(int id) {
			return id;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a row only when there is none to recycle; a recycled row reuses the
			// ViewHolder stored in its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.search_user_listview_item, null);
				holder = new ViewHolder();

				holder.avatar_imageview = (ImageView) convertView.findViewById(R.id.avatar_imageview);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.phone = (TextView) convertView.findViewById(R.id.phone);
				holder.checkBox = (CheckBox)convertView.findViewById(R.id.selected_checkbox);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ImageLoader.getInstance().displayImage(data.get(position).getUserPic(),holder.avatar_imageview);
			holder.name.setText(data.get(position).getUserNickName());
			holder.phone.setText(data.get(position).getUserPreferredMobile());

			// A new listener is set on every bind and replaces the one a recycled row had for its
			// earlier position, so later checks act on this position's profile.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
					if (isChecked) {
						//判断选择的profile中是否已经存在了该用户
						if (!chooseProfile.contains(data.get(position))) {
							// A new check is refused once MAX_MEMBER_COUNT profiles are chosen;
							// the box is unchecked again so the row and chooseProfile stay in step.
							if (chooseProfile.size() >= MAX_MEMBER_COUNT) {
								//已达到成员数量上限
								showToast("最多只能添加" + MAX_MEMBER_COUNT + "个成员");
								buttonView.setChecked(false);
							} else {
								// data and datas are the same list, so both names give the same
								// profile here.
								chooseProfile.add(datas.get(position));
								LogUtils.e(chooseProfile.size() + "");
							}
						}
					} else {
						if (chooseProfile.contains(data.get(position))) {
							chooseProfile.remove(datas.get(position));
							LogUtils.e("删除" + position);
						}
					}
				}
			});

			// The listener is set before this call, and the box is set to match chooseProfile. For
			// example, if the profile is already chosen, setting it to true finds it present and
			// changes nothing, and if it is not chosen, false finds nothing to remove.
			holder.checkBox.setChecked(chooseProfile.contains(data.get(position)));
			return convertView;
		}

		public final class ViewHolder {
			public ImageView avatar_imageview;
			public TextView name;
			public TextView phone;
			public CheckBox checkBox;
		}
	}

	/**
	 * 判断手机号的合法性
	 */
	private static boolean isMobileNO(String str) { 
		// Accepts exactly 11 digits: a 1, then 3 to 9, then nine more digits. For example,
		// 13912345678 matches, while 12912345678 and any 10-digit number do not.
		Pattern p = Pattern.compile(AppConfig.REGEX_PHONE); 
		Matcher m = p.matcher(str); 
		return m.matches(); 
	} 

	/**
	 * 按手机号搜索用户
	 */
	private void search() {
		// The progress dialog is hidden in both callbacks.
		showProgress("正在查询，请稍候...");
		HashMap<String, String> requestParams = new HashMap<String, String>();
		// The raw text is sent without trimming, while the click handler checked the trimmed text.
		requestParams.put("mobile", search_user_edittext.getEditableText().toString());

		HttpClient.post(URLs.CMCC_SEARCH_USER,requestParams,new HttpCallback(){
			@Override
			public void onSuccess(HttpResult httpResult) {
				hideProgress();
				// If parsing gives null, nothing is merged and only the list refresh below runs.
				List<Profile> result=JsonUtil.parseList(httpResult.getResult(), Profile.class);
				if (result!=null) {
					if (result.size()==0) {
						showToast("该用户不是和健康用户，建议先注册");
					}else{
						//合并查询结果，去除列表中已存在的用户
						if (datas.size()==0) {
							datas.addAll(result);
						}else{
							// New results are added only when their uid is not already listed. For
							// example, with datas holding uid A and a result of A and B, only B is
							// added.
							List<Profile> lists=new ArrayList<Profile>();
							for (Profile profile1 : result) {
								boolean flag=true;
								for (Profile profile2 : datas) {
									// A result whose uid is null never matches, so it is always
									// added.
									if (profile1!=null&&profile2!=null&&profile1.getUserUid()!=null&&profile1.getUserUid().equals(profile2.getUserUid())) {
										flag=false;
										break;
									}
								}
								if (flag) {
									lists.add(profile1);
								} 
							}
							datas.addAll(lists);
						}
					}
				}
				adapter.notifyDataSetChanged();
			}
			@Override
			public void onError(HttpResult httpResult) {
				hideProgress();
				if (StringUtils.notEmpty(httpResult.getErrmsg())) {
					showToast(httpResult.getErrmsg());
				}else{
					showToast("未找到相关用户");
				}
			}
		});
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.search_button:
				// The empty check runs before the format check, so a blank field gives the "cannot
				// be empty" message and not the format one.
				if (StringUtils.isEmpty(search_user_edittext.getText().toString().trim())) {
					showToast("用户手机号不能为空");
				}else if (!isMobileNO(search_user_edittext.getText().toString().trim())) {
					showToast("手机号格式不正确");
				}else {
					search();
				}
				break;
			case  R.id.create_ok_button:
				if (chooseProfile.size() == 0) {
					showToast("请选择成员");
				} else {
					//成员中不能包含创建者自己
					for (Profile profile : chooseProfile) {
						if (profile!=null) {
							if (mAppContext.getUserUid().equals(profile.getUserUid())) {
								showToast("您是圈子创建者，无需重复添加");
								return;
							}
						}
					}
					Intent intent = new Intent(AddCircleMemberActivity.this,
							SendCreateCircleActivity.class);
					//将选中的成员和圈子id传到下一个页面
					Bundle bundle = new Bundle();
					// The list itself goes into the bundle, holding the profiles in the order they
					// were ticked.
					bundle.putSerializable("users", chooseProfile);
					bundle.putString("circleId", circleId);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
			case R.id.back_button:
				finish();
				break;
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.textv_linkman:
			// Request code 1 is not matched in onActivityResult; the result is picked up there
			// through RESULT_OK alone.
			Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);      
			startActivityForResult(intent, 1);  
			break;
		case R.id.textv_weixin:
			// inviteResult is set only when the request from getTaskData succeeds, and it is null
			// before that; the code is then left out.
			WeixinShared weixinSharedFriend = new WeixinShared(this,"0","注册邀请", StaticField.HOST_HTML+"/h5/appdownload.html","","寻医问药，控糖管血压，运动健身我都用它！邀请码："+(inviteResult != null ? inviteResult : ""));
			// Registration with WeChat is called before the share.
			weixinSharedFriend.regToWx();
			weixinSharedFriend.shareToFriend();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the phone number of the contact at the cursor's current row, or an empty string when
	 * the contact has no phone number. When it has one, a second query reads all phone rows for
	 * that contact id.
	 */
	private String getContactPhone(Cursor cursor){      
		int phoneColumn =  cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER);      
		int phoneNum = cursor.getInt(phoneColumn);      
		String result="";  
		if (phoneNum > 0){      
			// 获得联系人的ID号      
			int idColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);          
			String contactId = cursor.getString(idColumn);      
			// 获得联系人电话的cursor      
			Cursor phone = getContentResolver().query(           
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,          
					null,           
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID +"=?",          
							new String[] { contactId },           
							null);      
			if(phone.moveToFirst()){      
				// Each row overwrites result, so the last number wins. For a contact with a mobile
				// and then a work number, the work number is returned.
				for(;!phone.isAfterLast();phone.moveToNext()){        
					int index = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);        
					int typeindex = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);        
					int phone_type = phone.getInt(typeindex);        
					String phoneNumber = phone.getString(index);        
					result=phoneNumber;    
				}             
				if (!phone.isClosed()) {    
					phone.close();   
				}    
			}  
		}  
		return result;  
	}

	/**
	 * Posts the stored invitation code and the user's uid. On success the response result is kept
	 * for the WeChat share text, and on error the server message is shown.
	 */
	public  void getTaskData() {
		//获取邀请信息
		String url = URLs.CMCC_INVITE_FRIENDS;
		//参数用map传递
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userCode", invitationCode);
		map.put("userId", mAppContext.getUserUid());
		HttpClient.post(url, map, new HttpCallback() {
			public void onSuccess(HttpResult httpResult) {
				inviteResult=httpResult.getResult();
			}
			@Override
			public void onError(HttpResult httpResult) {
				showToast(httpResult.getErrmsg());
			}
		});
	}
}
