/*
 * Shows a user's locally stored heart-rate records as a line chart and a list, and opens a detail
 * screen with the full ECG waveform when a chart point's popup is tapped. loadData reads records
 * from the local table, sorts them by time and fills a set of index-aligned lists that the chart's
 * point positions index into. clickposition carries the tapped index from the chart listener to
 * onClick. Waveform bytes come from the record itself, from a locally cached server response or
 * from a network download, and each path turns them into 16-bit, 32-bit or raw samples before
 * starting EcgDetailsActivity. onResume reloads the data on every return after the first.
 */
package com.chinamobile.cmecg;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.chinamobile.chart.HeartChartView;
import com.chinamobile.cmecg.controller.EcgCtronller;
import com.chinamobile.cmecg.db.HHreatRecordPo;
import com.chinamobile.cmecg.db.HeartRecordPoTable;
import com.chinamobile.cmecg.db.LocalHeartElec;
import com.chinamobile.cmecg.db.LocalHeartElecTable;
import com.chinamobile.cmecg.manager.ActionBarManager;
import com.chinamobile.cmecg.mod.HeartHistoryListData;
import com.chinamobile.cmecg.parser.BaseParam;
import com.chinamobile.cmecg.parser.BaseParser;
import com.chinamobile.cmecg.parser.DownloadHeartParser;
import com.chinamobile.cmecg.utils.DateTimeFormatter;
import com.chinamobile.cmecg.utils.Utils;
import com.chinamobile.interfc.OnPointClickListener;
import com.google.gson.Gson;
import com.solmeza.common.BaseRequest2;
import com.solmeza.common.DataUtil;
import com.chinamobile.cmecg.core.EcgDataProFactory;
import com.solmeza.healthe100.adapter.HeartRecordListAdapter;
import com.chinamobile.cmecg.core.Communicate;
import com.solmeza.healthe100.product.core.EcgFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

public class HeartHistoryRecordActivity extends BaseActivity implements
		View.OnClickListener {

	private HeartChartView hcv;
	private ScrollView scrollview;
	protected TextView tv_chart_date;
	private TextView tv_chart_heart;
	private ListView lv_history;
	private HeartRecordListAdapter adapter;
	protected PopupWindow mPopupWindow;
	private View popView;
	private int back_id;
	private int detail_id;
	private int userSeq;
	private String serviceNo;
	/**
	 * Record id of the latest download request; ParseDownloadHeart copies it when constructed, and
	 * LocalDownHeart sends it as the detail screen's record id.
	 */
	private String heartRecordIdString;
	private List<HeartHistoryListData> list = new ArrayList<HeartHistoryListData>();
	/**
	 * Raw heart rates, oldest first after loading, with a 0.0 padding entry at index 0; the popup
	 * text and the detail screen read from here.
	 */
	private List<Double> heartList = new ArrayList<Double>();
	/**
	 * heartList mapped onto the chart's compressed scale; this is what the chart draws when
	 * records exist.
	 */
	private List<Double> heartList2 = new ArrayList<Double>();
	/**
	 * From dateList through dataBytesList, each list holds one entry per chart position in the
	 * same order, so one index from the chart reads matching values from all of them.
	 */
	private List<String> dateList = new ArrayList<String>();
	private List<String> labels = new ArrayList<String>();
	private List<String> diagnosisList = new ArrayList<String>();
	private List<String> proposeList = new ArrayList<String>();
	private List<String> recordIdList = new ArrayList<String>();
    private List<String> ifTranslationList = new ArrayList<String>();
	/**
	 * Raw waveform bytes per record; a null entry sends onClick to the download path instead of
	 * lookHeart.
	 */
	private List<byte[]> Temp_ecg_totalList = new ArrayList<byte[]>();
	private List<String> strEcgDataProList = new ArrayList<String>();
	private List<String> dataBytesList = new ArrayList<String>();
	/**
	 * Index of the last chart point tapped; set by the chart listener and read by onClick,
	 * LocalDownHeart and lookHeart.
	 */
	private int clickposition;
    List<LocalHeartElec> localElecList=null;

    /**
     * Skips the reload on the first onResume, because onCreate has already loaded the data.
     */
    private boolean isFirst = true;
	
	/**
	 * Request body serialized with Gson into the DOWLOAD_HEART service's info field; it adds the
	 * record id to the fields set through setServiceNo and setUserSeq.
	 */
	public class DownloadHeartModel3 extends BaseRequest2 {
		public DownloadHeartModel3(Context ctx) {
			super(ctx);
		}

		String heartRecordId;

		public String GetHeartRecordId() {
			return heartRecordId;
		}

		public void SetHeartRecordId(String heartRecordId) {
			this.heartRecordId = heartRecordId;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resource ids are looked up by name through Utils rather than R constants; initIds needs
		// no inflated views, so it can run before setContentView.
		initIds();
		// The service number and user sequence come from the shared controller and select whose
		// records the local table returns.
		serviceNo = EcgCtronller.getEcgCtroller().serviceNo;
		// The controller holds userSeq as a string; parseInt throws NumberFormatException if it is
		// not a decimal number.
		userSeq = Integer.parseInt(EcgCtronller.getEcgCtroller().userSeq);
		setContentView(Utils.getIdByName(getApplicationContext(),
				"hwyl_root_heart_history", "layout"));
		setupRootLayout();
	}

	private void setupRootLayout() {
		// Order matters: setupView creates hcv, the adapter and the popup that loadData then
		// fills.
		setupActionBar();
		setupView();
        loadData();
	}

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;
        } else {
            loadData2();
        }
    }

	private void loadData(){
        // Reads this service number and user's records; the size is read right away, so the table
        // must return a list, not null.
        localElecList=LocalHeartElecTable.getInstance(getApplicationContext()).readLocalHeartElec(serviceNo, userSeq);
        if(localElecList.size()<=0){
            // With no stored records the chart gets ten blank labels and whatever heartList and
            // dateList hold, and the tip text replaces the list when list is empty.
            for (int i = 0; i < 10; i++) {
                labels.add("");
            }
            hcv.setChartLabels(labels);
            hcv.setChartDate(dateList);
            hcv.setChartDataSet(heartList);
            hcv.setChartRender(140, 20, 20);
            hcv.getLineChart().setMaxNormal(100);
            hcv.getLineChart().setMinNormal(60);
            hcv.invalidate();
            adapter.addList(list);
            adapter.notifyDataSetChanged();

            if (list.size() == 0) {
                lv_history.setVisibility(View.GONE);
                findViewById(
                        Utils.getIdByName(getApplicationContext(), "tv_tip",
                                "id")).setVisibility(View.VISIBLE);
            } else {
                lv_history.setVisibility(View.VISIBLE);
                findViewById(
                        Utils.getIdByName(getApplicationContext(), "tv_tip",
                                "id")).setVisibility(View.GONE);
            }
        }else {
            // list is rebuilt from scratch here, but the parallel lists are not cleared, which is
            // why loadData2 clears them before calling in.
            list.clear();
            // Walks the table result from its last entry to its first; the sort below sets the
            // final order anyway.
            for (int i = localElecList.size() - 1; i >= 0; i--) {
                HeartHistoryListData l1 = new HeartHistoryListData();
                l1.idTime = localElecList.get(i).getId();
                l1.heartRate =
                        new StringBuilder(String.valueOf(localElecList.get(i)
                                .getHeartRate())).toString();
                l1.recordId = localElecList.get(i).getRecordId();
                l1.ifTranslation=localElecList.get(i).getIfTranslation();
                l1.temp_ecg_total = localElecList.get(i).getTempecgtotal();
                l1.strEcgDataPro = localElecList.get(i).getHeartDrawPro();
                l1.dataBytes = localElecList.get(i).getDataTypes();
                l1.propose = localElecList.get(i).getPropose();
                list.add(l1);
            }
            // Sorts newest first: a positive lhs-minus-rhs time difference returns -1. Example:
            // lhs 10:05 and rhs 09:30 give a positive difference, so lhs goes ahead. Any pair with
            // an empty idTime returns 1, placing lhs after rhs.
            Collections.sort(list, new Comparator<HeartHistoryListData>() {

                @Override
                public int compare(HeartHistoryListData lhs,
                                   HeartHistoryListData rhs) {
                    if (!lhs.idTime.equals("") && !rhs.idTime.equals("")) {
                        Date l = DateTimeFormatter
                                .formatAsStringDateTime2(lhs.idTime);
                        long ld = l.getTime();
                        Date r = DateTimeFormatter
                                .formatAsStringDateTime2(rhs.idTime);
                        long rd = r.getTime();
                        long result = ld - rd;
                        return result >= 0 ? (result > 0 ? -1 : 0) : 1;
                    } else {
                        return 1;
                    }
                }
            });
            // Inserting each row at index 0 reverses the newest-first list, so the parallel lists
            // run oldest to newest, left to right on the chart, while the adapter keeps newest
            // first. Example: rows C, B, A end up as A, B, C.
            for (HeartHistoryListData h : list) {
                heartList.add(0, Double.parseDouble(h.heartRate));
                dateList.add(0, h.idTime);
                diagnosisList.add(0, "测试");
                proposeList.add(0, h.propose);
                recordIdList.add(0, h.recordId);
                ifTranslationList.add(0,h.ifTranslation);
                Temp_ecg_totalList.add(0, h.temp_ecg_total);
                strEcgDataProList.add(0, h.strEcgDataPro);
                // dataBytes is stored as text and parsed back with Integer.valueOf in onClick.
                dataBytesList.add(0, h.dataBytes + "");
                labels.add("");
            }
            // map heart rates onto the chart scale: below 60 and above 100 are compressed
            for (Double d : heartList) {
                // Below 60 maps 0..60 onto 20..60, 60 to 100 stays as is, and above 100 maps
                // 100..250 onto 100..140. Examples: 30 gives 30/60*40+20 = 40; 80 stays 80; 175
                // gives 100+75*40/150 = 120.
                Double influence = 0.0;
                if (d < 60) {
                    influence = (d / 60) * 40 + 20;
                } else if (d >= 60 && d <= 100) {
                    influence = d;
                } else {
                    influence = 100 + (d - 100) * 40 / 150;
                }
                heartList2.add(influence);

            }

            // A blank leading slot goes into every parallel list, so chart position 0 is padding
            // and record values start at index 1.
            labels.add(0, "");
            dateList.add(0, "");
            heartList.add(0, 0.0);
            heartList2.add(0, 0.0);
            diagnosisList.add(0, "");
            proposeList.add(0, "");
            recordIdList.add(0, "");
            ifTranslationList.add(0, "");
            Temp_ecg_totalList.add(0, null);
            strEcgDataProList.add(0, "");
            dataBytesList.add(0, "");
            // Pads labels to at least ten slots. Example: 3 records give 4 labels with the padding
            // slot, so 6 blanks are added.
            int count = labels.size();
            if (labels.size() < 10) {

                for (int i = 0; i < 10 - count; i++) {

                    labels.add("");
                }
            }
            hcv.setChartLabels(labels);
            hcv.setChartDate(dateList);
            // The chart draws the mapped values, while the popup and the detail screen read raw
            // values from heartList at the same index.
            hcv.setChartDataSet(heartList2);
            hcv.setChartRender(140, 20, 20);
            hcv.getLineChart().setMaxNormal(100);
            hcv.getLineChart().setMinNormal(60);

            adapter.notifyDataSetChanged();
            adapter.addList(list);
            Utils.setListViewHeightBasedOnChildren(lv_history);
            if (list.size() == 0) {
                lv_history.setVisibility(View.GONE);
                findViewById(
                        Utils.getIdByName(getApplicationContext(), "tv_tip",
                                "id")).setVisibility(View.VISIBLE);
            } else {
                lv_history.setVisibility(View.VISIBLE);
                findViewById(
                        Utils.getIdByName(getApplicationContext(), "tv_tip",
                                "id")).setVisibility(View.GONE);
            }
            // Posted so the scroll to the top runs after the pending layout pass, once the
            // refilled list and chart are laid out.
            scrollview.post(new Runnable() {
                @Override
                public void run() {
                    scrollview.fullScroll(ScrollView.FOCUS_UP);
                }
            });
        }
		
	}

    private void loadData2() {
        // Runs on each resume after the first and rereads the table.
        localElecList = LocalHeartElecTable.getInstance(getApplicationContext())
                .readLocalHeartElec(serviceNo, userSeq);
        if(localElecList.size() > 0){
            // loadData builds the list, chart and adapter again from the cleared lists
            heartList.clear();
            heartList2.clear();
            dateList.clear();
            labels.clear();
            diagnosisList.clear();
            proposeList.clear();
            recordIdList.clear();
            ifTranslationList.clear();
            Temp_ecg_totalList.clear();
            strEcgDataProList.clear();
            dataBytesList.clear();
            loadData();

        } else {

            // With no stored records the chart is redrawn from the lists as they stand; they are
            // not cleared on this path.
            hcv.setChartDate(dateList);
            hcv.setChartDataSet(heartList);
            hcv.setChartRender(140, 20, 20);
            hcv.getLineChart().setMaxNormal(100);
            hcv.getLineChart().setMinNormal(60);
            hcv.invalidate();
            adapter.addList(list);
            adapter.notifyDataSetChanged();
        }

    }
	private void setupView() {
		scrollview = (ScrollView) findViewById(Utils.getIdByName(
				getApplicationContext(), "hwyl_scrollviewheart", "id"));
		lv_history = (ListView) findViewById(Utils.getIdByName(
				getApplicationContext(), "hwyl_heart_history", "id"));
		// Header row added above the records, with its history button hidden.
		View header = View.inflate(getApplicationContext(),
				Utils.getIdByName(getApplicationContext(), "hwyl_header_view",
						"layout"), null);
		header.findViewById(
				Utils.getIdByName(getApplicationContext(),
						"hwyl_btnHearthistory", "id")).setVisibility(View.GONE);
		lv_history.addHeaderView(header);
		adapter = new HeartRecordListAdapter(this);
		lv_history.setAdapter(adapter);
		hcv = (HeartChartView) findViewById(Utils.getIdByName(
				getApplicationContext(), "hwyl_hcv", "id"));
		hcv.setOnPointClickListener(new OnPointClickListener() {

			@Override
			public void onPointClick(int position, int tag) {
				clickposition = position;
				tv_chart_date.setText(dateList.get(position));
				String s = "";
				s = s + heartList.get(position);
				// Example: 72.0 becomes "72.0" and then "72" once ".0" is removed.
				s = s.replace(".0", "");
				tv_chart_heart.setText(s);
				// Green for 60 to 100 inclusive, red otherwise, the same band set as normal on the
				// chart.
				if (heartList.get(position) >= 60
						&& heartList.get(position) <= 100) {
					tv_chart_heart.setTextColor(getResources().getColor(
							Utils.getIdByName(getApplicationContext(),
									"hwyl_green_fontColor", "color")));
				} else {
					tv_chart_heart.setTextColor(getResources().getColor(
							Utils.getIdByName(getApplicationContext(),
									"hwyl_red_fontColor", "color")));
				}
				int[] location = new int[2];
                hcv.getLocationInWindow(location);
                int viewWidth = hcv.getWidth();
                int viewHeight = hcv.getHeight();
                // popView is measured first so the window gets its real size before the offsets
                // are computed.
                popView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                int popuWidth = popView.getMeasuredWidth(); // 获取测量后的宽度
                int popuHeight = popView.getMeasuredHeight(); // 获取测量后的高度
                mPopupWindow.setWidth(popuWidth);
                mPopupWindow.setHeight(popuHeight);
                int popWidth = mPopupWindow.getWidth();
                int popHeight = mPopupWindow.getHeight();
                // x centers the popup over the chart; y moves it up from the chart's bottom edge
                // so its center meets the chart's center. Example: chart 400 high and popup 100
                // high give y = -150 - 100 = -250, putting the popup's top 150 below the chart's
                // top.
                mPopupWindow.showAsDropDown(hcv, (viewWidth - popWidth) / 2,
                        -((viewHeight - popHeight) / 2) - popHeight);
			}
		});

		// Inflated after the listener is attached, which works because the listener reads popView
		// only when a point is tapped.
		popView = View.inflate(this, Utils.getIdByName(getApplicationContext(),
				"hwyl_popup_chart_ecg", "layout"), null);
		tv_chart_heart = (TextView) popView.findViewById(Utils.getIdByName(
				getApplicationContext(), "hwyl_tv_ecg", "id"));
		tv_chart_date = (TextView) popView.findViewById(Utils.getIdByName(
				getApplicationContext(), "hwyl_heart_chart_date", "id"));
		RelativeLayout rl_chart_detail = (RelativeLayout) popView
				.findViewById(Utils.getIdByName(getApplicationContext(),
						"hwyl_heart_chart_detail", "id"));
		// Tapping the popup's detail area reaches onClick with detail_id.
		rl_chart_detail.setOnClickListener(this);
		mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable so taps outside reach the popup window; ColorDrawable(0)
		// is a fully transparent background.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));

	}

	private void setupActionBar() {
		// This activity is passed as the listener for the left action bar button, which onClick
		// checks against back_id.
		ActionBarManager.getInstance().setActionBarLeftButton(this, this);
	}

	private void initIds() {
		// Ids are cached so onClick can compare view ids without repeated name lookups.
		back_id = Utils.getIdByName(getApplicationContext(), "hwyl_rl_back",
				"id");
		detail_id = Utils.getIdByName(getApplicationContext(),
				"hwyl_heart_chart_detail", "id");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == back_id) {
			finish();
		} else if (v.getId() == detail_id) {
			Log.e("Tag", "temp_ecg_total=" + Temp_ecg_totalList.get(clickposition)
					+ " heartRateList=" + heartList.get(clickposition));
			// A null waveform means the record has no bytes locally, so they are fetched by record
			// id from the cache table or the server; otherwise they are decoded directly.
			if (Temp_ecg_totalList.get(clickposition) == null) {
				requestDownloadHeart(recordIdList.get(clickposition), serviceNo,
						userSeq);
			} else {
				Log.e("Tag", "temp_ecg_total=" + Temp_ecg_totalList.get(clickposition)
						+ " dataBytes=" + Integer.valueOf(dataBytesList.get(clickposition))
						+ " strEcgData=" + strEcgDataProList.get(clickposition));
				lookHeart(Temp_ecg_totalList.get(clickposition),
						strEcgDataProList.get(clickposition),
						Integer.valueOf(dataBytesList.get(clickposition)), heartList.get(clickposition)
								+ "",dateList.get(clickposition));
			}
		}
	}

	/**
	 * The serviceNo and userSeq parameters shadow the fields of the same name.
	 */
	private void requestDownloadHeart(String heartRecordId,
			String serviceNo, int userSeq) {
		DownloadHeartModel3 r = new DownloadHeartModel3(this);
		r.setServiceNo(serviceNo);
		r.setUserSeq(userSeq);
		r.SetHeartRecordId(heartRecordId);
		Gson gson = new Gson();
		// Serialized with its declared class, so Gson writes its fields, including inherited ones,
		// as the info payload.
		String string = gson.toJson(r, DownloadHeartModel3.class);
		BaseParam params = new BaseParam();
		params.putService("DOWLOAD_HEART");
		params.putInfo(string);
		// Kept in a field because LocalDownHeart and ParseDownloadHeart read the id from there,
		// not from a parameter.
		heartRecordIdString = heartRecordId;
		Log.e("HeartrecordAdapter", "string=" + string);

		// use the locally cached record if present, otherwise download it
		if (HeartRecordPoTable.getInstance(getApplicationContext()).search(heartRecordIdString)) {
			// Only the first cached row is used; a true search result is taken to mean at least
			// one row exists.
			List<HHreatRecordPo> hpo = new ArrayList<HHreatRecordPo>();
			hpo = HeartRecordPoTable.getInstance(getApplicationContext())
					.readHHreatRecord(heartRecordIdString);
			HHreatRecordPo hro = new HHreatRecordPo();
			hro.setArg(hpo.get(0).getArg());
			hro.setEcg64(hpo.get(0).getEcg64());
			hro.setHeartRecordId(hpo.get(0).getHeartRecordId());
			LocalDownHeart(hro.getEcg64(), hro.getHeartRecordId(), hro.getArg());
		} else {
			// The callback is created here, so it captures heartRecordIdString and clickposition
			// as they are at this moment.
			AToolHttp h = new AToolHttp();
			h.post("http://203.0.113.26:28030/api/mCloud?", params,
					new ParseDownloadHeart());
		}

	}

	/**
	 * arg is the raw server response stored with the record; parsing it again yields the device
	 * type and drawing settings that the cached base64 string needs.
	 */
	private void LocalDownHeart(String ecg64, String heartRecordId, String arg) {
		byte[] buff = null;
		DownloadHeartParser parser = new DownloadHeartParser();
		parser.parser(arg);
		String ECG_base64 = ecg64;
		// Strings shorter than 1000 characters are not drawn, and the method returns without
		// feedback.
		if (null != ECG_base64 && ECG_base64.length() >= 1000) {
			String deviceType = parser.getDeviceType();
			EcgDataProFactory mEcgDataPro = null;
			if (null != deviceType) {
				// An empty device type falls back to the data-processing settings of the device
				// EcgFactory returns for its fixed key; a non-empty one takes the settings as JSON
				// from the response. A null device type opens nothing.
				if ("" == deviceType || deviceType.length() == 0) {
					Communicate mEcgDevice = EcgFactory.getEcgInstance("E100");
					if (null == mEcgDevice) {
						return;
					}
					mEcgDataPro = (EcgDataProFactory) mEcgDevice.getDataPro();
				} else {
					Gson gson = new Gson();
					mEcgDataPro = gson.fromJson(parser.getHeartDrawPro(),
							EcgDataProFactory.class);
				}
				if (null != mEcgDataPro) {
					// The screen opens only when the settings pass checkAllIsValid; a base64
					// decode failure also returns silently.
					if (mEcgDataPro.checkAllIsValid()) {
						try {
							buff = com.chinamobile.cmecg.utils.Base64
									.decode(ECG_base64);
						} catch (Exception e) {
							return;
						}
						Intent serverIntentParser = new Intent();
						Bundle mBundle = new Bundle();
						// The sample width in bytes picks the array type. Width 2: each pair
						// becomes one short, with the byte at i+1 passed to DataUtil before the
						// byte at i, so 8 bytes give 4 samples. Width 4 does the same with groups
						// of four, bytes passed from i+3 down to i. Any other width sends the raw
						// bytes.
						switch (mEcgDataPro.getDataBytes()) {
						case 2: {
							short[] inputS16DataBuf = null;
							if (null != buff && 2 <= buff.length) {
								inputS16DataBuf = new short[buff.length / 2];
								for (int i = 0, j = 0; i < buff.length; i += 2, j++) {
									inputS16DataBuf[j] = (short) DataUtil
											.getU16Value(buff[i + 1],
													buff[i + 0]);
								}
							}
							mBundle.putShortArray(
									"Requst.Draw.EcgGraph.Key.Ecg.Data",
									inputS16DataBuf);
						}
							break;
						case 4: {
							int[] inputS32DataBuf = null;
							if (null != buff && 4 <= buff.length) {
								inputS32DataBuf = new int[buff.length / 4];
								for (int i = 0, j = 0; i < buff.length; i += 4, j++) {
									inputS32DataBuf[j] = DataUtil
											.getU32Value(buff[i + 3],
													buff[i + 2], buff[i + 1],
													buff[i + 0]);
								}
							}
							mBundle.putIntArray(
									"Requst.Draw.EcgGraph.Key.Ecg.Data",
									inputS32DataBuf);
						}
							break;
						default:
							mBundle.putByteArray(
									"Requst.Draw.EcgGraph.Key.Ecg.Data",
									buff);
							break;
						}
						// The settings are serialized back to JSON, the same form lookHeart passes
						// from the stored record.
						Gson gson = new Gson();
						String strEcgDataPro = gson.toJson(mEcgDataPro,
								EcgDataProFactory.class);
						String s = "";
						// heartRate and the other list values are read through clickposition, the
						// point tapped last, while recordId is heartRecordIdString.
						s = s + heartList.get(clickposition);
						mBundle.putString(
								"Requst.Draw.EcgGraph.Key.Ecg.Data.Pro",
								strEcgDataPro);
						mBundle.putString("diaproposedata", proposeList.get(clickposition));
						mBundle.putString("heartRate", s.replace(".0", ""));
						mBundle.putString("recordId", heartRecordIdString);
						mBundle.putString("recordTime", dateList.get(clickposition));
                        mBundle.putString("ifTranslation",
                                ifTranslationList.get(clickposition));
						serverIntentParser.putExtras(mBundle);
						serverIntentParser.setClass(getApplicationContext(),
								EcgDetailsActivity.class);
						startActivity(serverIntentParser);
						if (mPopupWindow != null) {
							mPopupWindow.dismiss();
						}
					}
				}
			}
		}
	}

	/**
	 * Same conversion and extras as the download path, but it starts from waveform bytes and
	 * settings already stored with the record, so no parsing, validity check or decoding happens
	 * here. ecg64 holds raw bytes, not base64 text, and a null value opens nothing.
	 */
	private void lookHeart(byte[] ecg64, String strEcgDataPro, int dataBytes,
			String average, String time) {
		if (null != ecg64) {
			Log.i("ECG", " temp_ecg_total1 = " + ecg64.length);
			Intent serverIntentParser = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro",
					strEcgDataPro);
			// Widths 2 and 4 repack the bytes exactly as LocalDownHeart does.
			switch (dataBytes) {
			case 2: {
				short[] inputS16DataBuf = null;
				if (null != ecg64 && 2 <= ecg64.length) {
					inputS16DataBuf = new short[ecg64.length / 2];
					for (int i = 0, j = 0; i < ecg64.length; i += 2, j++) {
						inputS16DataBuf[j] = (short) DataUtil.getU16Value(
								ecg64[i + 1], ecg64[i + 0]);
					}
				}
				Log.e("ECG", " temp_ecg_total = " + ecg64.length + "  inputS16DataBuf = "
						+ inputS16DataBuf.length);
				mBundle.putShortArray(
						"Requst.Draw.EcgGraph.Key.Ecg.Data",
						inputS16DataBuf);
			}

				break;
			case 4: {
				int[] inputS32DataBuf = null;
				if (null != ecg64 && 4 <= ecg64.length) {
					inputS32DataBuf = new int[ecg64.length / 4];
					for (int i = 0, j = 0; i < ecg64.length; i += 4, j++) {
						inputS32DataBuf[j] = DataUtil.getU32Value(
								ecg64[i + 3], ecg64[i + 2], ecg64[i + 1],
								ecg64[i + 0]);
					}
				}
				mBundle.putIntArray(
						"Requst.Draw.EcgGraph.Key.Ecg.Data",
						inputS32DataBuf);
			}
				break;
			default:
				mBundle.putByteArray(
						"Requst.Draw.EcgGraph.Key.Ecg.Data", ecg64);
				break;
			}
			String s = "";
			s = s + heartList.get(clickposition);
			mBundle.putString("diaproposedata",proposeList.get(clickposition));
			mBundle.putString("heartRate", s.replace(".0", ""));
			mBundle.putString("recordId", recordIdList.get(clickposition));
			mBundle.putString("recordTime", dateList.get(clickposition));
            mBundle.putString("ifTranslation",
                    ifTranslationList.get(clickposition));
			serverIntentParser.putExtras(mBundle);
			serverIntentParser.setClass(getApplicationContext(),
					EcgDetailsActivity.class);
			startActivity(serverIntentParser);
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
			}
		}
	}

	/**
	 * Handles the DOWLOAD_HEART response. Both fields are captured when requestDownloadHeart
	 * constructs the object, so a later tap that changes clickposition or heartRecordIdString does
	 * not change which record this response is shown for.
	 */
	private class ParseDownloadHeart extends AjaxCallBack<String> {
		private final String requestRecordId = heartRecordIdString;
		private final int requestPosition = clickposition;

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// A network failure only shows a toast; nothing is cached.
			Utils.Toast(HeartHistoryRecordActivity.this, "对不起，请检查下网络");
		}

		@Override
		public void onSuccess(String msg) {
			super.onSuccess(msg);
			byte[] buff = null;

			DownloadHeartParser parser = new DownloadHeartParser();
			// parser.parser returns the base64 waveform; the full response is kept as arg so
			// LocalDownHeart can parse it again later.
			String ECG_base64 = (String) parser.parser(msg);
			HHreatRecordPo m = new HHreatRecordPo();
			m.setEcg64(ECG_base64);
			m.setArg(msg);
			m.setHeartRecordId(requestRecordId);
			if (BaseParser.SUCCESS_CODE == parser.status) {
				if (null != ECG_base64 && ECG_base64.length() >= 1000) {
					// Cached only when the status is success and the waveform reaches 1000
					// characters, the threshold LocalDownHeart also applies, so the next request
					// for this id reads from the local table.
					HeartRecordPoTable.getInstance(getApplicationContext()).save(m,
							requestRecordId);
					String deviceType = parser.getDeviceType();
					EcgDataProFactory mEcgDataPro = null;
					if (null != deviceType) {
						if ("" == deviceType || deviceType.length() == 0) {
							Communicate mEcgDevice = EcgFactory
									.getEcgInstance("E100");
							if (null == mEcgDevice) {
								return;
							}
							mEcgDataPro = (EcgDataProFactory) mEcgDevice
									.getDataPro();
						} else {
							Gson gson = new Gson();
							mEcgDataPro = gson.fromJson(
									parser.getHeartDrawPro(),
									EcgDataProFactory.class);
						}
						if (null != mEcgDataPro) {
							if (mEcgDataPro.checkAllIsValid()) {
								try {
									buff = com.chinamobile.cmecg.utils.Base64
											.decode(ECG_base64);
								} catch (Exception e) {
									return;
								}
								Intent serverIntentParser = new Intent();
								Bundle mBundle = new Bundle();
								// Same width-based repacking as LocalDownHeart.
								switch (mEcgDataPro.getDataBytes()) {
								case 2: {
									short[] inputS16DataBuf = null;
									if (null != buff && 2 <= buff.length) {
										inputS16DataBuf = new short[buff.length / 2];
										for (int i = 0, j = 0; i < buff.length; i += 2, j++) {
											inputS16DataBuf[j] = (short) DataUtil
													.getU16Value(buff[i + 1],
															buff[i + 0]);
										}
									}
									mBundle.putShortArray(
											"Requst.Draw.EcgGraph.Key.Ecg.Data",
											inputS16DataBuf);
								}
									break;
								case 4: {
									int[] inputS32DataBuf = null;
									if (null != buff && 4 <= buff.length) {
										inputS32DataBuf = new int[buff.length / 4];
										for (int i = 0, j = 0; i < buff.length; i += 4, j++) {
											inputS32DataBuf[j] = DataUtil
													.getU32Value(buff[i + 3],
															buff[i + 2],
															buff[i + 1],
															buff[i + 0]);
										}
									}
									mBundle.putIntArray(
											"Requst.Draw.EcgGraph.Key.Ecg.Data",
											inputS32DataBuf);
								}
									break;
								default:
									mBundle.putByteArray(
											"Requst.Draw.EcgGraph.Key.Ecg.Data",
											buff);
									break;
								}
								Gson gson = new Gson();
								String strEcgDataPro = gson.toJson(mEcgDataPro,
										EcgDataProFactory.class);
								String s = "";
								// Values come from requestPosition, the index captured when the
								// request started.
								s = s + heartList.get(requestPosition);
								mBundle.putString(
										"Requst.Draw.EcgGraph.Key.Ecg.Data.Pro",
										strEcgDataPro);
								mBundle.putString("diaproposedata", proposeList.get(requestPosition));
								mBundle.putString("heartRate",
										s.replace(".0", ""));
								mBundle.putString("recordId", requestRecordId);
								mBundle.putString("recordTime", dateList.get(requestPosition));
                                mBundle.putString("ifTranslation",
                                        ifTranslationList.get(requestPosition));
								serverIntentParser.putExtras(mBundle);
								serverIntentParser.setClass(
										getApplicationContext(),
										EcgDetailsActivity.class);
								startActivity(serverIntentParser);
								if (mPopupWindow != null) {
									mPopupWindow.dismiss();
								}
							}
						}
					}
				}

			} 
		}

	}
}
