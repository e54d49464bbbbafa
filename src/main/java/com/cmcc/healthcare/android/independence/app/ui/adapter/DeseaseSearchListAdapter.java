/*
 * Fills search result rows with disease names and colors the search term red inside each name. The
 * term comes from the static searchTxt of DeseaseSearchListActivity through getSearchText, so the
 * activity sets that field before the list is drawn. Subclasses can supply another term by
 * overriding getSearchText.
 */
package com.cmcc.healthcare.android.independence.app.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.entity.DeseaseBean;
import com.cmcc.healthcare.android.independence.app.ui.activity.DeseaseSearchListActivity;
import com.cmcc.healthcare.android.independences.R;

import java.util.List;

public class DeseaseSearchListAdapter extends BaseAdapter {

    private List<DeseaseBean> list;
  
	private Context context;
	
	
	public DeseaseSearchListAdapter(Context context, List<DeseaseBean> list) {
		this.context = context;
		this.list = list;
		
	
	
	}
	
	@Override
	public int getCount() {		
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("unused")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_desease_search, null);
			holder = new ViewHolder();
			holder.desease_name = (TextView) convertView.findViewById(R.id.desease_name);
			convertView.setTag(holder);			
		}else{			
			holder = (ViewHolder) convertView.getTag();
		}
		DeseaseBean desease = null;
		desease  = list.get(position);
		if(desease!=null){		
					
			String arr = desease.getDiseaseName();
            String concentration = getSearchText();

            // Only the first occurrence is colored. For the name "acute gastritis" and the term
            // "gas", index is 6 and len is 3, giving "acute <font color='red'>gas</font>tritis"
            // for Html.fromHtml. An empty term matches at 0 with length 0, so the name shows with
            // no color.
            if (concentration != null && arr.contains(concentration)) {
                int index = arr.indexOf(concentration);
                int len = concentration.length();
                String prefix = "<font color='red'>";
                String suffix = "</font>";
                prefix = arr.substring(0, index) + prefix;
                suffix += arr.substring(index + len, arr.length());
                String inputText = prefix + arr.substring(index, index + len) + suffix;
                Spanned result = Html.fromHtml(inputText);
               holder.desease_name.setText(result);
            } else {
               // With no match the plain name is set, which also clears any colored span a
               // recycled row still held.
               holder.desease_name.setText(arr);
            }
         
           
			
		}
		
		return convertView;
	}

	
	/** 要标红的搜索词，null时不标红 */
	protected String getSearchText() {
		return DeseaseSearchListActivity.searchTxt;
	}

	class ViewHolder{
		public TextView desease_name;
		
	}
	
	
}
