/*
 * Lists entries as rows with a title and content text, passing both through
 * TextHighLighttTool.highlight with one keyword. The keyword is fixed when the adapter is built.
 * setData swaps the list but not the keyword, and notifyDataSetChanged has to follow it for the
 * list to redraw. Rows use the item_find_acivity layout and keep a ViewHolder in each row's tag,
 * so their views are looked up only once.
 */
package com.cmcc.healthcare.android.independence.app.ui.adapter;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.entity.FindInformationBean;
import com.cmcc.healthcare.android.independence.app.utils.TextHighLighttTool;
import com.cmcc.healthcare.android.independences.R;

import java.util.List;

public class FavorableAdapter extends BaseAdapter{

	private LayoutInflater mInflater;// LayoutInflater对象  
    private Activity mContext; 
	private List<FindInformationBean> data=null;
	  private String textHightLight;
  public FavorableAdapter(Activity context,List<FindInformationBean> data,String text){
        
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
			
			holder.item_title_favorable=(TextView) convertView.findViewById(R.id.find_item_title);
			holder.item_content_favorable=(TextView)convertView.findViewById(R.id.find_item_content);
			
			convertView.setTag(holder);
			
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		FindInformationBean bean=data.get(position);
		// A null entry skips binding, so a recycled row keeps showing whatever the previous entry
		// put there.
		if(bean!=null){
			// 第一步 设置空间的值 ==》将搜索关键字高亮显示  
            SpannableStringBuilder textString = TextHighLighttTool.highlight(bean.getTitle(), this.textHightLight);  
			holder.item_title_favorable.setText(textString);
			 // The content goes through the same keyword, reusing the builder variable for the
			 // second result.
			 textString = TextHighLighttTool.highlight(bean.getContent(), this.textHightLight);  
			holder.item_content_favorable.setText(textString);
		}
		return convertView;
	}
	/**
	 * Replaces the backing list reference; getCount, getItem and getView read the new list from
	 * their next call on.
	 */
	public void setData(List<FindInformationBean> data) {  
        this.data = data;  
    } 
	 public final class ViewHolder {
		 public TextView item_title_favorable;
		 public TextView item_content_favorable;
		 public ImageView item_image_favorable;
	 }

}
