/*
 * Shows one row per entry, with its mission name, operation number, operation time and expiry
 * time. The expiry time is prefixed with the validity-period label. getView reads the entry first,
 * then either inflates a new row and looks up its four TextViews once, storing them in a
 * ViewHolderContent tag, or takes the holder from a recycled row. Both paths set all four texts,
 * so no value carries over from a recycled row.
 */
package com.cmcc.healthcare.android.independence.app.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.entity.IntegralDetailBean;
import com.cmcc.healthcare.android.independences.R;

import java.util.ArrayList;
import java.util.List;

public class IntegralDetailAdapter extends BaseAdapter{
    private List<IntegralDetailBean> myList = new ArrayList<IntegralDetailBean>();
    private LayoutInflater mInflater;
    
    public IntegralDetailAdapter(Context ctx,List<IntegralDetailBean> list){
        myList = list;
        // Logs the list's string form each time an adapter is created.
        Log.d("IntegralDetailAdapter", "IntegralDetailAdapter====List<IntegralDetailBean> myList"+myList);
        // Fetches the inflater as a system service, which gives the same object
        // LayoutInflater.from returns for this context.
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	@Override
	public int getCount() {
		 return myList.size();
	}

	@Override
	public Object getItem(int position) {
		  return myList.get(position);
	}

	@Override
	public long getItemId(int position) {
		 return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		  int p = position;  
		  IntegralDetailBean msg = myList.get(p);
			      ViewHolderContent holderContent = null;    
				  
			      if(convertView == null){  
		            holderContent = new ViewHolderContent();  
		            convertView = mInflater.inflate(R.layout.item_integral_detail, null);  
		           
		            holderContent.draw = (TextView) convertView.findViewById(R.id.text_integra_draw);
		            holderContent.draw.setText(msg.getMission_name());
		            
		            holderContent.num = (TextView)convertView.findViewById(R.id.text_integral_num);
		            holderContent.num.setText(msg.getOper_num());
		            
		            holderContent.time = (TextView)convertView.findViewById(R.id.text_integral_time);
		            holderContent.time.setText(msg.getOper_time());
		            
		            holderContent.validTime = (TextView)convertView.findViewById(R.id.text_integral_valid_time);
		            holderContent.validTime.setText("有效期："+msg.getExpired_time());
		            
		            convertView.setTag(holderContent);  
				  
			      }else {  
			        // This branch runs only for recycled rows, so the logged value is always
			        // false.
			        Log.d("baseAdapter", "Adapter_:"+(convertView==null));  
			        holderContent = (ViewHolderContent)convertView.getTag();  
			        holderContent.draw.setText(msg.getMission_name());
		            holderContent.num.setText(msg.getOper_num());
		            holderContent.time.setText(msg.getOper_time());
		            holderContent.validTime.setText("有效期："+msg.getExpired_time());
			      }  
		
		
		  
		return convertView;  
		
	}
	
	 class ViewHolderContent{  
		 private TextView draw,num,time,validTime;
	}
	
	

}
