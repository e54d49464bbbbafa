/*
 * Turns a JSON response into a list of SlowManagerBean objects. The top-level "status" must be
 * "1"; the "result" value is then parsed again as its own object, and each element of its "data"
 * array becomes one bean. The instance fields are scratch space that each element overwrites, so
 * after a call they hold only the last element's values and the last status read.
 */
package com.cmcc.healthcare.android.independence.app.ui.base;

import com.cmcc.healthcare.android.independence.app.entity.SlowManagerBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlowManageJson {
	 
	private String result;
	String status;//状态码
	String  appid,appname,applogo,appdesc,apptype,appurl,appversion,appissuetime,applevel,issubscribed,lastusetime;

	/**
	 * Returns an empty list when status is not "1". Any JSONException is printed, and the beans
	 * built before the failure are returned. For example, if element 2 of 5 lacks "lastUseTime",
	 * the list holds elements 0 and 1.
	 */
	public List<SlowManagerBean> slowManagerJson(String string){
		List<SlowManagerBean> listSlowManage=new ArrayList<SlowManagerBean>();
		
		try {
			JSONObject jsonObject = new JSONObject(string);
			status=jsonObject.getString("status");
			System.out.println("dataJsonObject-->"+jsonObject.toString());
			
			if (status.equals("1")) {
				// The "result" value is read as a string and parsed a second time as a separate
				// JSON document to reach its "data" array.
				JSONObject dataJsonObject = new JSONObject(jsonObject.getString("result"));
				JSONArray dataJsonArray=new JSONArray();
				dataJsonArray=dataJsonObject.getJSONArray("data");
				
				for (int i = 0; i < dataJsonArray.length(); i++) {

					SlowManagerBean slowManagerBean=new SlowManagerBean();

					// Every key is required: getString throws when a key is absent, which ends the
					// loop for this and all later elements.
					appid = dataJsonArray.getJSONObject(i).getString("appId");
					appname = dataJsonArray.getJSONObject(i).getString("appName");
					applogo = dataJsonArray.getJSONObject(i).getString("appLogo");
					appdesc = dataJsonArray.getJSONObject(i).getString("appDesc");
					apptype = dataJsonArray.getJSONObject(i).getString("appType");
					appurl = dataJsonArray.getJSONObject(i).getString("appUrl");
					appversion = dataJsonArray.getJSONObject(i).getString("appVersion");
					appissuetime = dataJsonArray.getJSONObject(i).getString("appIsSueTime");
					applevel = dataJsonArray.getJSONObject(i).getString("appLevel");
					issubscribed = dataJsonArray.getJSONObject(i).getString("isSubscribed");
					lastusetime = dataJsonArray.getJSONObject(i).getString("lastUseTime");

					
					slowManagerBean.setAppid(appid);
					slowManagerBean.setAppname(appname);
					slowManagerBean.setApplogo(applogo);
					slowManagerBean.setAppdesc(appdesc);
					slowManagerBean.setApptype(apptype);
					slowManagerBean.setAppversion(appversion);
					slowManagerBean.setAppissuetime(appissuetime);
					slowManagerBean.setApplevel(applevel);
					slowManagerBean.setAppversion(appversion);
					slowManagerBean.setIssubscribed(issubscribed);
					slowManagerBean.setLastusetime(lastusetime);
					listSlowManage.add(slowManagerBean);
	
					//慢病设备
					
					String tips = "高压："+appname+",低压："+appdesc;
					System.out.println("tips-->"+tips);	
	

				}
	
				
			}
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		
		return listSlowManage;
		
	}
	

}
