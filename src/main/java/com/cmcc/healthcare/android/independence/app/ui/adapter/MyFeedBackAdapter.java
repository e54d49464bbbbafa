/*
 * Shows the user's feedback entries in a swipe list whose revealed menu deletes an entry.
 * generateView inflates a row and wires the delete click. fillValues binds one Feedback to the row
 * and stamps the row position on the menu view. On click, deleteNote calls
 * AppContext.deleteFeedback with an IResult callback, which removes the entry and refreshes the
 * list when the server reports resultCode "0". appendItems extends the list for further pages.
 */
package com.cmcc.healthcare.android.independence.app.ui.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.IResult;
import com.cmcc.healthcare.android.independence.app.entity.Feedback;
import com.cmcc.healthcare.android.independence.app.ui.wiget.swipelayout.SwipeLayout;
import com.cmcc.healthcare.android.independence.app.ui.wiget.swipelayout.adapters.BaseSwipeAdapter;
import com.cmcc.healthcare.android.independences.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyFeedBackAdapter extends BaseSwipeAdapter{
	private ArrayList<Feedback>  mList;
	private String userId;

	private Activity mContext;
	private LayoutInflater mInflater;
	
	private AppContext appContext;
	
	public MyFeedBackAdapter(Activity con,ArrayList<Feedback> data){
		mContext = con;
		mList = data;
		appContext = (AppContext)mContext.getApplication();
		// This user id is sent with every delete request.
		userId = appContext.getUserId_2();
		mInflater = LayoutInflater.from(mContext);
	}
	

	public void appendItems(ArrayList<Feedback> newItems) {
		// Null or empty input is ignored. New items go to the end, and the caller must call
		// notifyDataSetChanged itself.
		if (newItems != null && newItems.size() > 0) {
			mList.addAll(mList.size(), newItems);
		}
	}

	
	public class ViewHolder{
		TextView feedback_list_title;
		TextView  feedback_list_type;
		TextView feedback_list_back_status;
		TextView  feedback_list_create_time;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Every row uses the same swipe layout id, whatever the position.
		return R.id.swipe;
	}
	
	/**
	 * The delete listener reads the position from the menu view's tag, which is set on each
	 * fillValues.
	 */
	@Override
	public View generateView(final int position, ViewGroup parent) {
		
		View v = mInflater.inflate(R.layout.my_feedback_list_item, parent, false);

		// Captured so the click can close the swiped row right after starting the delete.
		final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
		
		v.findViewById(com.example.test3.R.id.ll_menu).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The position is read from the tag at click time, not from the generateView
				// argument, because the view may since have been bound to another entry.
				int current = (Integer) view.getTag();
				deleteNote(mList.get(current).getFeedbackId(),current,true);
				swipeLayout.close();
				
			}
		});
		
		return v;
	}

	@Override
	public void fillValues(int position, View convertView) {
		TextView feedback_list_title = (TextView) convertView.findViewById(R.id.feedback_list_title);
		TextView  feedback_list_type = (TextView) convertView.findViewById(R.id.feedback_list_type);
		TextView feedback_list_back_status = (TextView) convertView.findViewById(R.id.feedback_list_back_status);
		TextView  feedback_list_create_time = (TextView) convertView.findViewById(R.id.feedback_list_create_time);
		TextView feedback_content = (TextView) convertView.findViewById(R.id.feedback_content);
		TextView reply_content = (TextView) convertView.findViewById(R.id.reply_content);
		TextView  reply_time = (TextView) convertView.findViewById(R.id.reply_time);
		LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.bot1);
		convertView.findViewById(com.example.test3.R.id.ll_menu).setTag(position);
		Feedback f = mList.get(position);
		
		feedback_list_title.setText(f.getFeedbackTitle());
		feedback_list_type.setText("类型："+f.getFeedbackTypeDict());
		
		// The Feedback keeps a reference to this row's detail layout. isHideContent true makes it
		// VISIBLE and false makes it GONE on each bind.
		f.detail=linearLayout;
		
		feedback_content.setText("意见内容："+f.getFeedbackContent());
		reply_content.setText("回复内容："+f.getReplyContent());
		reply_time.setText("回复时间："+f.getReplyTime());
		
		if (f.isHideContent) {
			f.detail.setVisibility(View.VISIBLE);	  
		} else { 
			f.detail.setVisibility(View.GONE);
		}
		// 0 shows the not-replied status; any other value shows the replied status.
		if(f.getFeedbackIsfeedback()==0){
			feedback_list_back_status.setText("回复状态：未回复");
		}else{
			feedback_list_back_status.setText("回复状态：已回复");	
		}

		feedback_list_create_time.setText("提交时间："+f.getCreateTime());
		
		
	}
	
	/**
	 * Removes the entry at position only after the server confirms. isRefresh is passed through to
	 * deleteFeedback unchanged.
	 */
	private void deleteNote(int msgId,final int position,final boolean isRefresh){
		IResult iResult = new IResult() {

			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				Log.e("aa", "delete note i:"+statusCode+"note s"+response);
				if (response!=null) {
					// Each element of the "result" array is checked. Code "0" removes the entry at
					// position and refreshes the list; any other code shows the failure toast.
					JSONArray jsonArray = response.optJSONArray("result");
					for(int i=0;i<jsonArray.length();i++){
						JSONObject obj = jsonArray.optJSONObject(i);
						if(obj.optString("resultCode").equals("0")){
							mList.remove(position);
							notifyDataSetChanged();
							Toast.makeText(mContext, "删除意见成功", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(mContext, "删除意见失败", Toast.LENGTH_SHORT).show();
						}
					}
				
				}
			}

			@Override
			public void onErrorSkipJSONObject(JSONObject response) {
				// The body goes through the success handling first, then the failure toast is
				// shown as well.
				onSuccessJSONObject(0, null, response);
				Toast.makeText(mContext, "删除意见失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				Toast.makeText(mContext, "删除意见失败", Toast.LENGTH_SHORT).show();
			}
		};
		// An exception thrown while starting the request is caught with no message, so the user
		// sees no toast.
		try {
			appContext.deleteFeedback(userId, msgId, iResult, isRefresh);
		} catch (Exception e) {
		}
	}

}
