/*
 * Shows the service-authorization page for a third-party app named by the "appName" extra and
 * launches that app once the user confirms. onCreate fills the consent text and checkbox label
 * with a name chosen from appName and loads a local HTML page into the WebView. onClick then
 * routes each button: the terms link opens a remote agreement page, and submit stores a per-app
 * "true"/"false" preference before launching the app. The handler and launcherBdk work as a pair:
 * the handler is passed to BluzStart and turns the messages it receives into toasts.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import ixrator.mhealth.portal.sports.activity.PreLoadActivity;

import com.dalnonor.ble.lib.main.BluzStart;
import com.chinamobile.cmecg.utils.NetworkHelper;
import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.ui.webviews.AppWebView1;
import com.cmcc.healthcare.android.independence.app.ui.webviews.AppWebViewNewsBack;
import com.cmcc.healthcare.android.independence.app.utils.GetSessionDataUtil;
import com.cmcc.healthcare.android.independence.app.utils.Getkey;
import com.cmcc.healthcare.android.independence.app.utils.SharedPreferencesUtil;
import com.cmcc.healthcare.android.independences.R;

/**
 * 服务授权页面
 */
public class MianzeActivity extends BaseActivity implements View.OnClickListener {

	private Button mBtnBack;
	private TextView title, content, servicePage;
	private TextView sure, cancle;
	private WebView webView;
	private CheckBox autoBox, confirm2;
	/**
	 * Starts true and then mirrors autoBox after every change; submit reads it to decide whether
	 * the per-app preference is written as "true" or "false".
	 */
	private boolean checkStatu = true;
	private AppContext appContext;
	private SharedPreferences sp;
	/**
	 * appName and url come from the launching Intent; onCreate and every onClick branch compare
	 * appName with equals, so it must be non-null.
	 */
	private String appName, url, contentText;

	/**
	 * Built as a field, so it is constructed on the main thread and bound to the main Looper,
	 * which lets it show toasts. It is handed to BluzStart in launcherBdk, and each message it
	 * receives becomes one toast.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 用于显示成功与失败的消息
			switch (msg.what) {
			// For what 1000 the connection state is carried in arg1 (1, 2, 3, 8 or 1001); any
			// other arg1 value shows nothing.
			case 1000:
				switch (msg.arg1) {
				case 3:
					Toast.makeText(MianzeActivity.this, "蓝牙设备连接失败",
							Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(MianzeActivity.this, "蓝牙设备正在连接",
							Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(MianzeActivity.this, "蓝牙设备连接成功",
							Toast.LENGTH_SHORT).show();
					break;
				case 8:
					Toast.makeText(MianzeActivity.this, "蓝牙设备连接丢失",
							Toast.LENGTH_SHORT).show();
					break;
				case 1001:
					Toast.makeText(MianzeActivity.this, "没有有搜索到心电设备",
							Toast.LENGTH_SHORT).show();
					break;
				}
				break;
			// Cases 1006, 1004 and 1003 each read one String from the message's Bundle under its
			// own key; if the key is missing, the toast shows "null".
			case 1006: {
				// ECG数据
				String  ecg_data=msg.getData().getString("device_ecg");
				Toast.makeText(MianzeActivity.this, "收到心电数据为："+ecg_data, Toast.LENGTH_SHORT).show();
			}
				break;
			case 1004:{
				// 串号
				String device_chuanhao=msg.getData().getString("device_chuanhao");
				Toast.makeText(MianzeActivity.this, "解析到串号："+device_chuanhao, Toast.LENGTH_SHORT).show();
			}
				break;
			case 1003: {
				// MAC地址
				String macStr=msg.getData().getString("device_mac");
				Toast.makeText(MianzeActivity.this, "读到设备Mac："+macStr, Toast.LENGTH_SHORT).show();
			}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mianze);
		// A missing "appName" extra leaves this null, and the replace call below then throws
		// NullPointerException, so every caller must pass the extra.
		appName = this.getIntent().getStringExtra("appName");
		url = this.getIntent().getStringExtra("url");
		// The cast requires the application class to be AppContext; sp is read later only for the
		// ask-service URL in the submit branch.
		appContext = (AppContext) getApplicationContext();
		sp = appContext.preferences;
		title = (TextView) findViewById(R.id.title_middle_tv);
		title.setText("服务授权");
		webView = (WebView) findViewById(R.id.webView);

		mBtnBack = (Button) findViewById(R.id.title_left_button);
		sure = (TextView) findViewById(R.id.btn_submit);
		cancle = (TextView) findViewById(R.id.cancle);
		autoBox = (CheckBox) findViewById(R.id.auto_check);
		confirm2 = (CheckBox) findViewById(R.id.confirm2);
		content = (TextView) findViewById(com.example.test3.R.id.content);
		servicePage = (TextView) findViewById(R.id.servicePage);
		servicePage.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线

		// 将文案中的“第三方”替换为对应的应用名或公司名
		String confirm2Text=confirm2.getText().toString();
		// Default label text: "第三方" in the checkbox text becomes appName. The three self-test
		// names below overwrite this with a fixed name.
		confirm2Text=confirm2Text.replace("第三方", appName);
		// Chooses the consent paragraph: most names substitute a fixed organization name for
		// "第三方", two names get a whole fixed sentence instead of the layout text, and anything
		// unmatched substitutes appName itself.
		if (appName.equals("念加健康")) {
			contentText = content.getText().toString()
					.replace("第三方", "深圳易兴科技有限公司");
		} else if (appName.equals("血糖高管")) {
			contentText = content.getText().toString()
					.replace("第三方", "柏云健康科技（北京）有限公司");
		} else if (appName.equals("安测健康")) {
			contentText = content.getText().toString()
					.replace("第三方", "前海安测信息技术有限公司");
		} else if (appName.equals("易中医")) {
			contentText = content.getText().toString()
					.replace("第三方", "北京易国医信息技术有限公司");
		} else if (appName.equals("爱你健康网")) {
			contentText = content.getText().toString()
					.replace("第三方", "无锡矽丰信息科技有限公司");
		} else if (appName.equals("育儿24小时")) {
			contentText = content
					.getText()
					.toString()
					.replace("第三方",
							"倍悦（上海）健康管理咨询有限公司");
		} else if (appName.equals("用药助手")) {
			contentText = content.getText().toString()
					.replace("第三方", "中移（杭州）信息技术有限公司");
		} else if (appName.equals("体检通")) {
			// These two branches ignore the layout text completely and set a fixed sentence.
			contentText = "该应用由星河通信与北京郁香尚医软件技术有限公司联合推出";
		} else if (appName.equals("爱护心")) {
			contentText = "该应用由星河通信与天津泰达国际心血管病医院联合推出";
		}else if(appName.equals("中医体质自测")||appName.equals("疾病风险自测")||appName.equals("生理年龄自测")){
			confirm2Text = confirm2.getText().toString().replace("第三方", "爱你健康网");
			contentText = content.getText().toString().replace("第三方", "无锡矽丰信息科技有限公司");
		} else {
			// Fallback for every other app name: for example, an appName of "X" turns "第三方" into
			// "X" in the consent paragraph.
			contentText = content.getText().toString().replace("第三方", appName);
		}
		confirm2.setText(confirm2Text);
		content.setText(contentText);
		sure.setOnClickListener(this);
		cancle.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		servicePage.setOnClickListener(this);

		// Only this listener changes checkStatu, so the flag saved on submit depends on the
		// checkbox.
		autoBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					checkStatu = true;
				} else {
					checkStatu = false;
				}
			}
		});

		// The disclaimer body comes from a bundled asset and does not vary with appName; only the
		// text views above change.
		webView.loadUrl("file:///android_asset/mianze.html");

	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; only the four views registered in onCreate reach
		// here.
		switch (v.getId()) {
		case R.id.title_left_button:
			finish();
			break;
		case R.id.servicePage:
			// 点击服务条款
			Intent intent = new Intent(MianzeActivity.this,
					AppWebViewNewsBack.class);
			// Stays empty for any name without an agreement page; the check below then skips
			// navigation, so the click does nothing.
			String mianzeUrl = "";
			// Example: for the name mapped to "xtgg.html", the page opened is
			// StaticField.HOST_HTML + "/h5/xieyi/xtgg.html".
			String commonUrl = StaticField.HOST_HTML + "/h5/xieyi/";
			if (appName.equals("易中医")) {
				mianzeUrl = commonUrl + "yizhongyi.html";
			} else if (appName.equals("育儿24小时")) {
				mianzeUrl = commonUrl + "yuer24xiaoshi.html";
			} else if (appName.equals("血糖高管")) {
				mianzeUrl = commonUrl + "xtgg.html";
			} else if (appName.equals("爱护心")) {
				mianzeUrl = commonUrl + "aihuxin.html";
			} else if (appName.equals("念加健康")) {
				mianzeUrl = commonUrl + "nianjia.html";
			} else if (appName.equals("爱你健康网")) {
				mianzeUrl = commonUrl + "ainijiankang.html";
			} else if (appName.equals("体检通")) {
				mianzeUrl = commonUrl + "tijiantong.html";
			} else if (appName.equals("安测健康")) {
				mianzeUrl = commonUrl + "ancejiankang.html";
			} else if (appName.equals("用药助手")) {
				mianzeUrl = commonUrl + "yongyaozhushou.html";
			} else if (appName.equals("中医体质自测")) {
				mianzeUrl = commonUrl + "ainijiankang.html";
			} else if (appName.equals("疾病风险自测")) {
				mianzeUrl = commonUrl + "ainijiankang.html";
			} else if (appName.equals("生理年龄自测")) {
				mianzeUrl = commonUrl + "ainijiankang.html";
			}
			if(!mianzeUrl.equals("")){//春雨医生等应用没有服务条款
				intent.putExtra("h5_url", mianzeUrl);
				startActivity(intent);
			}
		
			break;
		case R.id.btn_submit:
			// Writes the consent flag before the network check, so the choice is kept even when
			// the launch fails. Most names have their own key, the three self-tests share one key,
			// and names with no branch write nothing.
			if (checkStatu) {
				if (appName.equals("春雨医生")) {
					SharedPreferencesUtil.setPrefString("chunyuyisheng", "true");
				} else if (appName.equals("易中医")) {
					SharedPreferencesUtil.setPrefString("yizhongyi", "true");
				} else if (appName.equals("育儿24小时")) {
					SharedPreferencesUtil.setPrefString("yuer24xiaoshi", "true");
				} else if (appName.equals("爱动力")) {
					SharedPreferencesUtil.setPrefString("aidongli", "true");
				} else if (appName.equals("血糖高管")) {
					SharedPreferencesUtil.setPrefString("xuetanggaoguan",
							"true");
				} else if (appName.equals("爱护心")) {
					SharedPreferencesUtil.setPrefString("aihuxin", "true");
				} else if (appName.equals("念加健康")) {
					SharedPreferencesUtil
							.setPrefString("nianjiajiankang", "true");
				} else if (appName.equals("康健德")) {
					SharedPreferencesUtil.setPrefString("kangjiande", "true");
				} else if (appName.equals("爱你健康网")) {
					SharedPreferencesUtil.setPrefString("ainijiankangwang",
							"true");
				} else if (appName.equals("益糖管家")) {
					SharedPreferencesUtil.setPrefString("yitangguanjia", "true");
				} else if (appName.equals("体检通")) {
					SharedPreferencesUtil.setPrefString("tijiantong", "true");
				} else if (appName.equals("百得康")) {
					SharedPreferencesUtil.setPrefString("baidekang", "true");
				} else if (appName.equals("医百分")) {
					SharedPreferencesUtil.setPrefString("yibaifen", "true");
				} else if (appName.equals("预约挂号")) {
					SharedPreferencesUtil.setPrefString("yuyueguahao", "true");
				} else if (appName.equals("安测健康")) {
					SharedPreferencesUtil.setPrefString("ancejiankang", "true");
				} else if (appName.equals("用药助手")) {
					// The key for this name does not follow its display name; the same key is used
					// in the false branch and as the session code below, so change all three
					// together.
					SharedPreferencesUtil.setPrefString("haijk", "true");
				} else if (appName.equals("中医体质自测")) {
					SharedPreferencesUtil.setPrefString("ainijiankangwang", "true");
				} else if (appName.equals("疾病风险自测")) {
					SharedPreferencesUtil.setPrefString("ainijiankangwang", "true");
				} else if (appName.equals("生理年龄自测")) {
					SharedPreferencesUtil.setPrefString("ainijiankangwang", "true");
				}

			} else {
				if (appName.equals("春雨医生")) {
					SharedPreferencesUtil
							.setPrefString("chunyuyisheng", "false");
				} else if (appName.equals("易中医")) {
					SharedPreferencesUtil.setPrefString("yizhongyi", "false");
				} else if (appName.equals("育儿24小时")) {
					SharedPreferencesUtil.setPrefString("yuer24xiaoshi", "false");
				} else if (appName.equals("爱动力")) {
					SharedPreferencesUtil.setPrefString("aidongli", "false");
				} else if (appName.equals("血糖高管")) {
					SharedPreferencesUtil.setPrefString("xuetanggaoguan",
							"false");
				} else if (appName.equals("爱护心")) {
					SharedPreferencesUtil.setPrefString("aihuxin", "false");
				} else if (appName.equals("念加健康")) {
					SharedPreferencesUtil.setPrefString("nianjiajiankang",
							"false");
				} else if (appName.equals("康健德")) {
					SharedPreferencesUtil.setPrefString("kangjiande", "false");
				} else if (appName.equals("爱你健康网")) {
					SharedPreferencesUtil.setPrefString("ainijiankangwang",
							"false");
				} else if (appName.equals("益糖管家")) {
					SharedPreferencesUtil
							.setPrefString("yitangguanjia", "false");
				} else if (appName.equals("体检通")) {
					SharedPreferencesUtil.setPrefString("tijiantong", "false");
				} else if (appName.equals("百得康")) {
					SharedPreferencesUtil.setPrefString("baidekang", "false");
				} else if (appName.equals("医百分")) {
					SharedPreferencesUtil.setPrefString("yibaifen", "false");
				} else if (appName.equals("预约挂号")) {
					SharedPreferencesUtil.setPrefString("yuyueguahao", "false");
				} else if (appName.equals("安测健康")) {
					SharedPreferencesUtil
							.setPrefString("ancejiankang", "false");
				} else if (appName.equals("用药助手")) {
					SharedPreferencesUtil.setPrefString("haijk", "false");
				} else if (appName.equals("中医体质自测")) {
					SharedPreferencesUtil.setPrefString("ainijiankangwang", "false");
				} else if (appName.equals("疾病风险自测")) {
					SharedPreferencesUtil.setPrefString("ainijiankangwang", "false");
				} else if (appName.equals("生理年龄自测")) {
					SharedPreferencesUtil.setPrefString("ainijiankangwang", "false");
				}

			}
			// Created on every submit, but only used by the getSessionData branches.
			GetSessionDataUtil getSessionDataUtil = new GetSessionDataUtil(
					MianzeActivity.this);
			// With no network, the toast is shown and the page stays open, so the user can retry
			// after the flag has already been saved.
			if (!NetworkHelper.isNetworkAvailable(MianzeActivity.this)) {
				showToast("认证信息获取失败，请检查网络！");
			} else {
				if (appName.equals("春雨医生")) {
					// The timestamp is used twice: it goes into Getkey.spring with the user id to
					// build app_key, and it is sent in the query, so both values come from the
					// same call.
					String timestamp = String.valueOf(System
							.currentTimeMillis());
					String appkey = Getkey.spring(appContext.getUserUid(),
							timestamp);
					Intent intents = new Intent(MianzeActivity.this,
							AppWebView1.class);
					// This local url hides the field url from the Intent. The base comes from
					// preference "chunyu_url", falling back to the built-in default, and the query
					// string is then appended to it.
					String url = sp.getString("chunyu_url",
							"http://www.chunyuyisheng.com/ehr/ask_service/");
					url += "?app_key=" + appkey + "&user_id="
							+ appContext.getUserUid() + "&timestamp="
							+ timestamp;
					intents.putExtra("urls", url);
					intents.putExtra("title", getString(R.string.common_doc_question));
					startActivity(intents);
					finish();

				} else if (appName.equals("易中医")) {
					// The getSessionData branches pass a display name, a short service code and
					// the Intent url; unlike the direct-launch branches, they do not call finish()
					// here.
					getSessionDataUtil.getSessionData("易中医", "YZY", url);
				} else if (appName.equals("育儿24小时")) {
					getSessionDataUtil.getSessionData("育儿24小时", "YE24H", url);
				} else if (appName.equals("爱动力")) {
					launcherAdlNew();
					finish();
				} else if (appName.equals("血糖高管")) {
					getSessionDataUtil.getSessionData("血糖高管", "XTGG", url);
				} else if (appName.equals("爱护心")) {
					getSessionDataUtil.getSessionData("爱护心", "MBGL", url);
				} else if (appName.equals("念加健康")) {
					getSessionDataUtil.getSessionData("念加健康", "NJJK", url);
				} else if (appName.equals("康健德")) {
					getSessionDataUtil.getSessionData("康健德", "KJD", url);
				} else if (appName.equals("爱你健康网")) {
					getSessionDataUtil.getSessionData("爱你健康网", "ANJKW", url);
				} else if (appName.equals("益糖管家")) {
					getSessionDataUtil.getSessionData("益糖管家", "TGJ", url);
				} else if (appName.equals("体检通")) {
					Log.d("MianzeActivity", "url:"+url);
					getSessionDataUtil.getSessionData("体检通", "ZSTJ", url);
				} else if (appName.equals("百得康")) {
					launcherBdk();
					finish();
				} else if (appName.equals("医百分")) {
					// This name passes an empty url instead of the Intent extra.
					getSessionDataUtil.getSessionData("医百分", "YBF", "");
				} else if (appName.equals("安测健康")) {
					getSessionDataUtil.getSessionData("安测健康", "ACJK", url);
				} else if (appName.equals("用药助手")) {
					getSessionDataUtil.getSessionData("用药助手", "HAIJK", url);
				} else if (appName.equals("中医体质自测")) {
					// Two of the self-test names pass a label that differs from their appName; all
					// three share the service code used for the general entry.
					getSessionDataUtil.getSessionData("中医体质评测", "ANJKW", url);
				} else if (appName.equals("疾病风险自测")) {
					getSessionDataUtil.getSessionData("疾病风险评测", "ANJKW", url);
				} else if (appName.equals("生理年龄自测")) {
					getSessionDataUtil.getSessionData("生理年龄自测", "ANJKW", url);
				} else if (appName.equals("预约挂号")) {
					Intent registerIntent = new Intent(MianzeActivity.this,AppWebView1.class);
					// The target URL embeds the user's phone number from AppContext inside a
					// literal "${...}" wrapper in the token parameter.
					registerIntent.putExtra("urls","http://moli.wy.guahao.com/moli/tokenredirect?target=/fastorder/hospital&token=${"+appContext.getUserTel()+"}");
					registerIntent.putExtra("title", getString(R.string.common_appointment_register));
					startActivity(registerIntent);
					finish();
				}

			}

			break;
		case R.id.cancle:
			// Cancel writes a "false" flag for only one app name; every other name closes the page
			// without touching preferences.
			if (appName.equals("春雨医生")) {
				SharedPreferencesUtil.setPrefString("chunyuyisheng", "false");
			}
			finish();

			break;
		}
	}

	/**
	 * 启动爱动力新版
	 */
	private void launcherAdlNew() {
		// Starts PreLoadActivity with the user's uid under the account extra; the caller finishes
		// this page right after.
		Intent intent = new Intent();
		intent.setClass(this, PreLoadActivity.class);
		intent.putExtra("com.cmcc.jky.android.ACCOUNT", appContext.getUserUid());
		startActivity(intent);
	}
	
	/**
	 * 启动百得康插件
	 */
	private void launcherBdk() {
		// Hands mHandler to BluzStart so the connection, ECG, serial and MAC results sent to it
		// come back as toasts. The caller calls finish() right after this, so those toasts use the
		// finished activity as their context.
		BluzStart bs = new BluzStart(this, mHandler);
		bs.recieveEcgData();
	}
}
