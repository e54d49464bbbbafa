/*
 * Displays the points history that IntegralActivity passes as raw JSON in the "str" extra. getData
 * parses it into the score list and the total, and initView then shows the list under a header
 * holding the total. When there are no entries, initView hides the list and shows the empty-state
 * view instead. getData must run before initView because initView reads both fields.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.entity.IntegraBean;
import com.cmcc.healthcare.android.independence.app.entity.IntegralDetailBean;
import com.cmcc.healthcare.android.independence.app.ui.adapter.IntegralDetailAdapter;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.utils.JsonUtil;
import com.cmcc.healthcare.android.independences.R;

import java.util.ArrayList;
import java.util.List;

public class IntegralDetailActivity extends BaseActivity implements View.OnClickListener {

  private TextView title,sum,noData;
  private String strData;
  /**
   * Stays "0" when the extra is missing or cannot be parsed into a bean.
   */
  private String myIntegraSum = "0";
  private Button mBtnBack;
  private List<IntegralDetailBean> data = new ArrayList<IntegralDetailBean>();
  private ListView listView;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_integral_detail);
    getData();
    initView();
  }

  private void getData() {
    // This can be null when the launching screen had not yet received its totals response.
    strData = getIntent().getStringExtra("str");
    IntegraBean bean = JsonUtil.parseObject(strData, IntegraBean.class);
    
    if (bean != null) {
      data = bean.getScorelist();
      myIntegraSum = bean.getSumscore();
    }
  }
  
  private void initView() {
    title = (TextView) findViewById(R.id.title_middle_tv);
    title.setText("健康点明细");
    mBtnBack = (Button) findViewById(R.id.title_left_button);
    listView = (ListView) findViewById(R.id.list_integral_detail);
    noData = (TextView) findViewById(R.id.text_integral_nodata);
    View header = View.inflate(getApplicationContext(), R.layout.list_integral_detail_head, null);
    // The header is added before any adapter is set, and it carries the total.
    listView.addHeaderView(header);
    
    // With no entries the whole list is hidden, so the header and its total are hidden with it.
    if (!data.isEmpty()) {
      listView.setAdapter(new IntegralDetailAdapter(this, data));
    }else{
      listView.setVisibility(View.GONE);
      noData.setVisibility(View.VISIBLE);
    }
    sum = (TextView) header.findViewById(R.id.text_integra_datil_sum);
    sum.setText(myIntegraSum);
    
    mBtnBack.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.title_left_button:
      finish();
      break;

    default:
      break;
    }
  }

}
