/*
 * Shows the user's points screen: one POST loads the task list and another loads the points total,
 * tapping a task row opens the screen for that task, and a check-in popup posts the check-in.
 * onCreate and onResume both start getTaskData and getData. Their asynchronous callbacks replace
 * listTaskData and rebuild the adapter, and they set the total view and keep the raw response in
 * data for the detail screen. getMyData flattens the tasks into rows with section headers, and
 * onItemClick maps each list position back to a task index. Each request method also assigns
 * appContext, which the click handlers read for the user uid.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import ixrator.mhealth.portal.sports.common.utils.ToastUtils;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.entity.IntegraBean;
import com.cmcc.healthcare.android.independence.app.entity.IntegralTaskBean;
import com.cmcc.healthcare.android.independence.app.http.HttpCallback;
import com.cmcc.healthcare.android.independence.app.http.HttpClient;
import com.cmcc.healthcare.android.independence.app.http.HttpResult;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.http.URLs;
import com.cmcc.healthcare.android.independence.app.ui.adapter.IntegralListAdapter;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.ui.webviews.AppWebViewNewsBack;
import com.cmcc.healthcare.android.independence.app.ui.webviews.CircleWebView;
import com.cmcc.healthcare.android.independence.app.ui.wiget.NewUserDialog;
import com.cmcc.healthcare.android.independence.app.utils.JsonUtil;
import com.cmcc.healthcare.android.independences.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class IntegralActivity extends BaseActivity implements OnClickListener{

	/**
	 * Rows last built by getMyData; each call replaces it with a new list.
	 */
	private List<IntegraBean> msgList;
	/**
	 * Tasks from the last parsed task response. It starts empty, so getMyData yields only the
	 * first header row until a response arrives; the row listener reads tasks from it by index.
	 */
	private List<IntegralTaskBean> listTaskData = new ArrayList<IntegralTaskBean>();
	/**
	 * Adapter rebuilt on every successful task response; getIsSuccess calls notifyDataSetChanged
	 * on whichever instance is current.
	 */
	private IntegralListAdapter intListAdapter;
	
	private TextView title,sum,textState,textDetail;
	private Button mBtnBack ,btnStore;
	private AppContext appContext;
	private ListView listView;
	/**
	 * Check-in popup created by showPopupWindow; getIsSuccess dismisses it after an accepted
	 * check-in.
	 */
	private PopupWindow popupWindow;
	private String myIntegraSum;
	/**
	 * Raw result string of the last successful totals response, handed to IntegralDetailActivity
	 * as the "str" extra; it is null until that response arrives.
	 */
	private String data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral);
		// getTaskData also assigns appContext, which the click handlers read later.
		getTaskData();
		initView();
		getData();
	}

	private void initView() {
	  title = (TextView) findViewById(R.id.title_middle_tv);
    title.setText("任务宝箱");
    //    查看积分
    sum = (TextView) findViewById(R.id.text_integer_red);
    mBtnBack = (Button) findViewById(R.id.title_left_button);
    btnStore = (Button) findViewById(R.id.btn_integral_store);
    textState = (TextView) findViewById(R.id.text_integer_state);
    textDetail = (TextView) findViewById(R.id.text_integral_detail);
    textDetail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    listView = (ListView) findViewById(R.id.listview_integral);
    
    mBtnBack.setOnClickListener(this);
    btnStore.setOnClickListener(this);
    textState.setOnClickListener(this);
    textDetail.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_integer_state:
			Intent newsIntent = new Intent(getApplicationContext(), AppWebViewNewsBack.class);
            newsIntent.putExtra("h5_url", URLs.CMCC_INTEGRA_STATE);
            startActivity(newsIntent);
			break;

		case R.id.text_integral_detail:
			Intent intent3 = new Intent(getApplicationContext(), IntegralDetailActivity.class);
			// The detail screen parses this string itself, so it gets whatever the latest totals
			// response was, or null if none has arrived.
			intent3.putExtra("str", data);
			startActivity(intent3);
			break;
			
		case R.id.btn_integral_store:
			Intent storeIntent = new Intent(getApplicationContext(), AppWebViewNewsBack.class);
			// The store page URL carries the user uid as a query parameter on the HOST_HTML base.
			storeIntent.putExtra("h5_url", StaticField.HOST_HTML + "/h5/jifen.html?userid=" + appContext.getUserUid());
    		startActivity(storeIntent);
			break;
			
		case R.id.title_left_button:
			finish();
			break;

		default:
			break;
		}
	}
 
	@SuppressWarnings("static-access")
  @Override
	protected void onResume() {
		super.onResume();
		// Registered again on every resume, replacing the previous listener.
		listView.setOnItemClickListener(new OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        // The cases assume the rows getMyData builds when exactly one task comes before the first
        // daily task. Position 0 is the new-user header, 1 is task 0, 2 is the daily header, and
        // positions 3 to 8 are tasks 1 to 6. A task whose type is 2 does nothing when tapped.
        switch (position) {
        case 1:
          // 新手任务
          if (listTaskData.get(0).getType() != 2) {
            openActivity(PersonInfoActivity.class);
          }
          break;
        case 3:
          // 签到
          if (listTaskData.get(1).getType() != 2) {
            // The popup is shown over the tapped row's window.
            showPopupWindow(view);
          }
          break;
        case 4:
          // web首页
          if (listTaskData.get(2).getType() != 2) {
            Intent newsIntent = new Intent(getApplicationContext(), AppWebViewNewsBack.class);
            newsIntent.putExtra("h5_url", StaticField.HOST_HTML + "/h5/index.html?userid=" + appContext.getUserUid());
            startActivity(newsIntent);
          }
          break;
        case 5:
          // 话题专区
          if (listTaskData.get(3).getType() != 2) {
            Intent topicIntent = new Intent(getApplicationContext(), CircleWebView.class);
            topicIntent.putExtra("h5_url", StaticField.HOST_HTML + "/h5/huati.html?uid=" + 
                appContext.getUserUid() + "&nickname=" + Uri.encode(appContext.getUserNick()));
            startActivity(topicIntent);
          }
          break;
        case 6:
          // 邀请好友
          if (listTaskData.get(4).getType() != 2) {
            Intent intent = new Intent(getApplicationContext(), InviteFriendsActivity.class);
            startActivity(intent);
            showToast("邀请好友注册成功后，将会获得对应积分");
          }
          break;
        case 7:
          // h5 话题页
          if (listTaskData.get(5).getType() != 2) {
            Intent huaIntent = new Intent(getApplicationContext(), AppWebViewNewsBack.class);
            huaIntent.putExtra("h5_url", StaticField.HOST_HTML + "/h5/topiclist.html?userid=" + appContext.getUserUid());
            startActivity(huaIntent);
          }
          break;
        case 8:
          // 视频
          if (listTaskData.get(6).getType() != 2) {
            Intent newsIntent = new Intent(IntegralActivity.this, AppWebViewNewsBack.class);
            // The video list URL carries both getUserId_2 and the uid.
            newsIntent.putExtra("h5_url", StaticField.HOST_HTML  + "/h5/videolist.html?userid=" + appContext.getUserId_2() + "&useruid=" + appContext.getUserUid());
            startActivity(newsIntent);
          }
          break;

        default:
          break;
        }
      }
		});

	  // Android calls onResume right after onCreate, so the first display sends each request
	  // twice. Later resumes, such as coming back from a task screen, reload both the total and
	  // the tasks.
	  getData();
	  getTaskData();
	}
	
	//获取积分任务
	public void getTaskData() {
    appContext = (AppContext) getApplication();
    String url = URLs.CMCC_INTEGRA_GAIN_LIST;
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("userUid", appContext.getUserUid());
    HttpClient.post(url, params, new HttpCallback() {

      @Override
      public void onSuccess(HttpResult httpResult) {
        // If parsing fails, the bean is null and the previous list and adapter stay in place.
        IntegraBean bean = JsonUtil.parseObject(httpResult.getResult(), IntegraBean.class);
        
        if (bean != null) {
          // The whole list is replaced and a new adapter is built from it, so row positions follow
          // the new data.
          listTaskData = bean.getUserTask();
          listView.setAdapter(getAdapter());
        }
      }

      @Override
      public void onError(HttpResult httpResult) {
          IntegralActivity.this.showToast(httpResult.getErrmsg());
      }
    });
  }
	
	// 将接口数据改装成list
	private IntegralListAdapter getAdapter() {
	  
	  intListAdapter = new IntegralListAdapter(this, getMyData());
	  
	  return intListAdapter;
	}
	
	//获取list数据
	private List<IntegraBean> getMyData() {
	  // Titles, points and types are first collected in three parallel lists, one entry per row.
	  // The header rows get empty points and types, and each task adds one row.
	  msgList = new ArrayList<IntegraBean>();
	  IntegraBean msg = new IntegraBean();
	  
	  List<String> listTitle = new ArrayList<String>();
	  List<String> listPoint = new ArrayList<String>();
	  List<String> listType = new ArrayList<String>();
	  listTitle.add("新手任务");
	  listPoint.add("");
	  listType.add("");
	  
	  // This flag inserts the daily header only once, just before the first task whose
	  // mission_type is "2". For example, tasks of mission types "1", "2", "2" give five rows:
	  // new-user header, task 0, daily header, task 1, task 2. With no type "2" task, no daily
	  // header is added.
	  Boolean isFirst = true;
	  
    for (int i = 0; i < listTaskData.size(); i ++) {
      if (isFirst && "2".equals(listTaskData.get(i).getMission_type())) {
        listTitle.add("每日任务");
        listPoint.add("");
        listType.add("");
        isFirst = false;
      }
      
      listTitle.add(listTaskData.get(i).getMission_name());
      listPoint.add(listTaskData.get(i).getScore_value() + "");
      listType.add(listTaskData.get(i).getType() + "");
    }
    
	  // Rows are classified by their title text: layout 2 for the new-user header, 0 for the daily
	  // header, and 1 for a task row with points and finish state. A task named like a header
	  // string would therefore render as a header.
	  for(int i = 0; i < listTitle.size(); i ++) {	    
	    msg = new IntegraBean();
	    if ("新手任务".equals(listTitle.get(i))) {
	      msg.setDifferentLayout(2);
	      msg.setTitle(listTitle.get(i));
	    }else if ("每日任务".equals(listTitle.get(i))) {
	      msg.setDifferentLayout(0);
	      msg.setTitle(listTitle.get(i));
	    }else{
	      msg.setDifferentLayout(1);
	      msg.setContentTitle(listTitle.get(i));
	      msg.setPoint(listPoint.get(i));
	      // The type string came from getType() + "", so it parses back to the same integer.
	      msg.setIsfinish(Integer.parseInt(listType.get(i)));
	    }
	    
	    msgList.add(msg);
	  }
	  
	  return msgList;
	}
	
	//积分详情
	public void getData() {
	  appContext = (AppContext) getApplication();
    String url = URLs.CMCC_INTEGRA_LIST;
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("uid", appContext.getUserUid());
    
    HttpClient.post(url, params, new HttpCallback() {

      @Override
      public void onSuccess(HttpResult httpResult) {
        IntegraBean bean = JsonUtil.parseObject(httpResult.getResult(), IntegraBean.class);
        // The raw result is stored even when parsing fails, so the detail screen may still receive
        // it.
        data = httpResult.getResult();
        
        Log.d("IntegralActivity", "IntegralActivity:" + data);
        
        if (bean != null) {
          myIntegraSum = bean.getSumscore();
          
          // An empty total leaves the text the view already shows.
          if (myIntegraSum.length() != 0) {
            sum.setText(myIntegraSum);
          }
        }
      }

      @Override
      public void onError(HttpResult httpResult) {
          IntegralActivity.this.showToast("网络异常,请检查网络设置");
          // On a failed request the total shows "0".
          sum.setText("0");
      }
    });
	}
	
	//是否签到成功
	public void getIsSuccess() {
    appContext = (AppContext) getApplication();
    String url = URLs.CMCC_CHECK_IN_IS_SUCCESS;
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("uid", appContext.getUserUid());
    
    HttpClient.post(url, params, new HttpCallback() {

      @Override
      public void onSuccess(HttpResult httpResult) {
        // Status "1" means the check-in was accepted. The task list is then reloaded, the result
        // text goes into a NewUserDialog, the current adapter is refreshed and the popup is
        // closed. The reloaded tasks arrive later through getTaskData's callback.
        String str = httpResult.getStatus();
        if ("1".equals(str)) {
          getTaskData();
          NewUserDialog newUserDialog = new NewUserDialog(IntegralActivity.this);
          String result = httpResult.getResult();
          newUserDialog.setDialogText(result);
          intListAdapter.notifyDataSetChanged();
          popupWindow.dismiss();
        }else{
          // For any other status, the error message is shown only if the server sent one.
          String jsonString = httpResult.getErrmsg();
          if (jsonString != null) {
              ToastUtils.showToast(IntegralActivity.this.appContext, jsonString);
          }
        }
      }

      @Override
      public void onError(HttpResult httpResult) {
          IntegralActivity.this.showToast(httpResult.getErrmsg());
      }
    });
	}
	
	//获取弹窗中 签到数量
  public void getCheckInNum(final TextView num) {
    appContext = (AppContext) getApplication();
    String url = URLs.CMCC_CHECK_NUM;
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("uid", appContext.getUserUid());
    
    HttpClient.post(url, params, new HttpCallback() {

      @Override
      public void onSuccess(HttpResult httpResult) {
        String result = httpResult.getResult();
        Log.d("IntegralActivity", "getCheckInNum:result" + result);
        // Spaces are stripped so the marker characters below can be found by index.
        String title = result.replace(" ", "");
        if (title != null) {
          
          // Two color state lists, one for the number text and one for link text, are loaded from
          // XML color resources. If parsing throws, the list stays null and is passed to the span
          // as null.
          ColorStateList csl = null;
          ColorStateList csllink = null;
          XmlResourceParser xppcolor = getResources().getXml(R.color.text_num_color);
          try {
            csl = ColorStateList.createFromXml(getResources(), xppcolor);
          }
          catch (XmlPullParserException e) {
            e.printStackTrace();
          }
          catch (IOException e) {
            e.printStackTrace();
          }
          xppcolor.close();
          XmlResourceParser xpplinkcolor = getResources().getXml(R.color.text_link_color);
          try {
            csllink = ColorStateList.createFromXml(getResources(), xpplinkcolor);
          }
          catch (XmlPullParserException e) {
            e.printStackTrace();
          }
          catch (IOException e) {
            e.printStackTrace();
          }
          xpplinkcolor.close();
          SpannableStringBuilder style = new SpannableStringBuilder(title);
          // Three ranges are styled: the text between the first "到" and the first "天", between "得"
          // and "分", and between the last "到" and the last "天". For example, with "到" at index 4
          // and "天" at index 6, index 5 is styled. When the first and last markers are the same
          // characters, the third call styles the same range again.
          setNumSpan(style, title.indexOf("到") + 1, title.indexOf("天"), csl, csllink);
          setNumSpan(style, title.indexOf("得") + 1, title.indexOf("分"), csl, csllink);
          setNumSpan(style, title.lastIndexOf("到") + 1, title.lastIndexOf("天"), csl, csllink);
          num.setText(style);
        }
      }

      @Override
      public void onError(HttpResult httpResult) {
          IntegralActivity.this.showToast(httpResult.getErrmsg());
      }
    });
  }
	
  private void setNumSpan(SpannableStringBuilder style, int start, int end, ColorStateList csl, ColorStateList csllink) {
    // A missing start marker gives indexOf -1 + 1 = 0 and fails start > 0, so nothing is styled.
    // start == end passes the check but produces an empty span.
    if (start > 0 && end >= start) {
      // The span uses the monospace family, style 3 (bold italic in Typeface), a text size of 60
      // px, and the two loaded color lists.
      style.setSpan(new TextAppearanceSpan("monospace",3,60,csl,csllink), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
  }
	
	/**
	 * The popup's count text fills in asynchronously through getCheckInNum, and its button posts
	 * the check-in through getIsSuccess.
	 */
	private void showPopupWindow(View view) {
    
    // 一个自定义的布局，作为显示的内容
    View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_check_in, null);
    TextView num = (TextView) contentView.findViewById(R.id.text_check_in_num);
    getCheckInNum(num);
    
    Button button = (Button) contentView.findViewById(com.example.test3.R.id.button1);
    // 设置按钮的点击事件
    button.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        getIsSuccess();
      }
    });

    // The popup fills the screen, and the final true makes it focusable so it receives key events
    // such as Back.
    popupWindow = new PopupWindow(contentView,
        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

    popupWindow.setTouchable(true);

    popupWindow.setTouchInterceptor(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {

        return false;
        // 这里如果返回true的话，touch事件将被拦截
        // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
      }
    });
    // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
    popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_check_in));

    // 设置好参数之后再show
    popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

  }
	
}
