/*
 * Shows the circles of the logged-in user. onResume first fills the list from the local database
 * cache for that user. It then asks the server for the user's circles and reconciles the cache
 * with the reply before showing the server's list. circleListDatas is the same list object the
 * adapter holds, so it is changed in place and each change is followed by notifyDataSetChanged.
 * Tapping a row passes that circle to ConversationActivity.
 */
package com.cmcc.healthcare.android.independence.app.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.entity.CircleBean;
import com.cmcc.healthcare.android.independence.app.http.HttpCallback;
import com.cmcc.healthcare.android.independence.app.http.HttpClient;
import com.cmcc.healthcare.android.independence.app.http.HttpResult;
import com.cmcc.healthcare.android.independence.app.http.URLs;
import com.cmcc.healthcare.android.independence.app.ui.activity.ConversationActivity;
import com.cmcc.healthcare.android.independence.app.ui.adapter.CircleAdapter;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseFragment;
import com.cmcc.healthcare.android.independence.app.utils.FaceConversionUtil;
import com.cmcc.healthcare.android.independence.app.utils.JsonUtil;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;
import com.cmcc.healthcare.android.independences.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class CircleFragment extends BaseFragment{
	/**虚拟跟布局**/
	private View rootView;
	/**圈子对象列表**/
	private List<CircleBean> circleListDatas;
	/**ListView适配器**/
	private CircleAdapter adapter;
	/**ListView**/
	private ListView circle_listview;
	/**数据库操作类*/
	private DbUtils dbUtils;
	/**AppContext*/
	private AppContext appContext;
	/**没有圈子时的提示文本*/
	private TextView empty_tip_textview;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onResume reads the user uid from appContext, so this assignment must happen before the
		// first resume.
		this.appContext = (AppContext) activity.getApplication();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.circlefragment, null);
		circle_listview = (ListView) rootView.findViewById(R.id.circle_listview);
		empty_tip_textview = (TextView) rootView.findViewById(R.id.empty_tip_textview);
		
		// The adapter keeps this list instance, so later code uses clear/addAll instead of
		// assigning a new list.
		circleListDatas = new ArrayList<CircleBean>();
		adapter = new CircleAdapter(getActivity(),circleListDatas);
		circle_listview.setAdapter(adapter);
		
		
		dbUtils = DbUtils.create(getActivity());
		

		/**
		 * 列表点击事件
		 */
		circle_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ConversationActivity.class);
				// position indexes circleListDatas directly, so the list must stay in step with
				// what the adapter shows.
				intent.putExtra("circleBean",(Serializable)circleListDatas.get(position));
				startActivity(intent);
			}
		});
		
		/**
		 * 在后台线程中读取表情清单
		 */
		new Thread(new Runnable() {
		   @Override
		   public void run() {
			   FaceConversionUtil.getInstace().getFileText(getActivity());
		   }
		}).start();
		
		return rootView;

	}

	@Override
	public void onResume() {
		super.onResume();
		List<CircleBean> cacheCircleList = null;
		/**
		 * 获取数据库中的圈子信息，如果有就立即显示
		 */
		try {
			// The table is created first so findAll works on a fresh install. An empty uid returns
			// here, skipping the notify and the server request.
			dbUtils.createTableIfNotExist(CircleBean.class);
			if(StringUtils.isEmpty(appContext.getUserUid())){
				return;
			}
			Selector selector = Selector.from(CircleBean.class).where("useruid", "=", appContext.getUserUid()).orderBy("circleid",false);
			cacheCircleList = dbUtils.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// The cache replaces the shown list only when it has rows; otherwise the current contents
		// stay.
		if(cacheCircleList != null && cacheCircleList.size() > 0 && StringUtils.notEmpty(appContext.getUserUid())){
			circleListDatas.clear();
			circleListDatas.addAll(cacheCircleList);
			circle_listview.setVisibility(View.VISIBLE);
			empty_tip_textview.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
		final HashMap<String, String> params = new HashMap<String,String>();
		params.put("userUid",((AppContext) getActivity().getApplication()).getUserUid());
		HttpClient.post(URLs.CMCC_GET_CIRCLE_BY_UID, params,  new HttpCallback() {
			@Override
			public void onError(HttpResult httpResult) {

			}
			@Override
			public void onSuccess(HttpResult httpResult) {
				List<CircleBean> responseCircleList = JsonUtil.parseList(httpResult.getResult(), CircleBean.class);
				if(responseCircleList != null && responseCircleList.size() > 0 ){
					//遍历本地数据库表的圈子,判断服务器是否存在这个圈子,如果存在,更新,如果不存在,删除
					for(CircleBean localCircle : circleListDatas){
						boolean isUpdate = false;
						for(CircleBean responseCircle : responseCircleList){
							if(localCircle.getCircleid().equals(responseCircle.getCircleid())){
								isUpdate = true;
								//设置 id
								responseCircle.setId(localCircle.getId());
								responseCircle.setLastmessagecreatername(localCircle.getLastmessagecreatername());
								responseCircle.setLastmessage(localCircle.getLastmessage());
								responseCircle.setUseruid(localCircle.getUseruid());
								responseCircle.setCreattime(localCircle.getCreattime());
								try {
									LogUtils.e("更新" + localCircle.getCircleid());
									dbUtils.saveOrUpdate(responseCircle);
								} catch (DbException e) {
									e.printStackTrace();
								}
								// Stops at the first match, so if the reply repeats a circleid,
								// only the first copy gets the local id.
								break;
							}
						}
						if(!isUpdate){
							try {
								LogUtils.e("删除" + localCircle.getCircleid());
								dbUtils.delete(localCircle);
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					}
					//遍历服务器返回的圈子集合, 判断本地表是否存在这个圈子, 如果不存在, 保存到本地表
					for(CircleBean responseCircle : responseCircleList){
						boolean isSave = false;
						for(CircleBean localCircle : circleListDatas){
							if(responseCircle.getCircleid().equals(localCircle.getCircleid())){
								isSave = true;
								break;
							}
						}
						if(!isSave){
							// The uid is set so the next onResume query, which filters on useruid,
							// finds this row.
							responseCircle.setUseruid(appContext.getUserUid());
							//设置 id
							responseCircle.setId((UUID.randomUUID()).toString().trim());
							try {
								LogUtils.e("新增" + responseCircle.getCircleid());
								dbUtils.save(responseCircle);
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					}
					// The shown list becomes the server objects in the server's order, not the
					// cache's order.
					circleListDatas.clear();
					circleListDatas.addAll(responseCircleList);
					circle_listview.setVisibility(View.VISIBLE);
					empty_tip_textview.setVisibility(View.GONE);
				}
				else{
					//返回的数据没有圈子从表中删除这个用户的所有圈子
					try {
						// An empty or unparsable reply removes every cached circle of this user
						// and shows the empty tip.
						dbUtils.delete(CircleBean.class,WhereBuilder.b("useruid","=",appContext.getUserUid()));
					} catch (DbException e) {
						e.printStackTrace();
					}
					circleListDatas.clear();
					circle_listview.setVisibility(View.GONE);
					empty_tip_textview.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
}
