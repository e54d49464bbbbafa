/*
 * Renders information entries as rows with a highlighted title and content, doing the same work as
 * FavorableAdapter with its own ViewHolder. The highlight keyword is given at construction and
 * used for every row. setData changes only the list, so notifyDataSetChanged has to follow it.
 * Inflated rows carry their ViewHolder in the tag, so findViewById runs once per row view.
 */
package com.cmcc.healthcare.android.independence.app.ui.adapter;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.entity.FindInformationBean;
import com.cmcc.healthcare.android.independence.app.utils.TextHighLighttTool;
import com.cmcc.healthcare.android.independences.R;

import java.util.List;

public class FindAdapter extends BaseAdapter{

	private LayoutInflater mInflater;// LayoutInflater对象  
    private Activity mContext; 
	private List<FindInformationBean> data=null;
	  private String textHightLight;
    public FindAdapter(Activity context,List<FindInformationBean> data,String text){
        
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;    
        this.data = data;
        this.textHightLight=text;
    }
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int id) {		
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.item_find_acivity, null);
			holder=new ViewHolder();
			
			holder.find_item_title=(TextView) convertView.findViewById(R.id.find_item_title);
			holder.find_item_content=(TextView)convertView.findViewById(R.id.find_item_content);
			
			convertView.setTag(holder);
			
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		FindInformationBean bean=data.get(position);
			// A null entry skips binding, so both TextViews keep the text of whichever entry the
			// recycled row showed last.
			if(bean!=null){
				
				// 第一步 设置空间的值 ==》将搜索关键字高亮显示  
				SpannableStringBuilder textString = TextHighLighttTool.highlight(bean.getTitle(), this.textHightLight);  
				holder.find_item_title.setText(textString);
				// Title and content each go through highlight with the same keyword.
				textString = TextHighLighttTool.highlight(bean.getContent(), this.textHightLight); 
				holder.find_item_content.setText(textString);
		}
		return convertView;
	}
	/**
	 * Swaps the list reference; positions passed to getView and getItem then index the new list.
	 */
	public void setData(List<FindInformationBean> data) {  
        this.data = data;  
    } 
	 public final class ViewHolder {
		 public TextView find_item_title;
		 public TextView find_item_content;
	 }

}
