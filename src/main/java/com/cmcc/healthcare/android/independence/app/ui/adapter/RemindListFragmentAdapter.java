/*
 * Shows a list of NoticeItem entries for notices or reminders; unread items, those with status
 * "0", get a grey background and a "new" badge. A tap goes to IClickListener. It copies the item's
 * id, message id, status and business id into adapter fields, marks an unread item read both on
 * the row and on the server, and then opens content chosen by the item's type and system id. A
 * long press copies the same fields and opens PopwindowActivity for a result. getData and
 * joinCircle take no arguments and read those shared fields, so they act on whichever item was
 * tapped last.
 */
package com.cmcc.healthcare.android.independence.app.ui.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.constants.ActivityRequestCode;
import com.cmcc.healthcare.android.independence.app.entity.NoticeItem;
import com.cmcc.healthcare.android.independence.app.http.HttpCallback;
import com.cmcc.healthcare.android.independence.app.http.HttpClient;
import com.cmcc.healthcare.android.independence.app.http.HttpResult;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.http.URLs;
import com.cmcc.healthcare.android.independence.app.ui.activity.FamilyCircleActivity;
import com.cmcc.healthcare.android.independence.app.ui.activity.H5Activity;
import com.cmcc.healthcare.android.independence.app.ui.activity.PopwindowActivity;
import com.cmcc.healthcare.android.independence.app.ui.webviews.AppWebView1;
import com.cmcc.healthcare.android.independence.app.ui.webviews.AppWebViewNewsBack;
import com.cmcc.healthcare.android.independence.app.utils.Getkey;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;
import com.cmcc.healthcare.android.independences.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息自定义适配器listView
 *
 */
public class RemindListFragmentAdapter extends BaseAdapter {

    private List<NoticeItem> listItems = new ArrayList<NoticeItem>();
    private Context context;// 运行上下文
    private SharedPreferences sp;
    private LayoutInflater listContainer;// 视图容器
    /**
     * The next five fields hold values copied from the last tapped or long-pressed item. Until the
     * first tap they keep these "0" defaults; sourceType is set by the constructor.
     */
    private String sourceType = "1";
    private String id = "0";
    private String messageId = "0";
    private String status = "0";
    private String businessid = "0";
    AppContext appContext;
    protected DisplayImageOptions options;
    private PopupWindow popupWindow;
    private TextView read;
    private TextView delete;
    /**
     * The index of the row last tapped or long-pressed.
     */
    private int oprPosition;

    public RemindListFragmentAdapter(Context context, List<NoticeItem> listItems, String sourceType) {
        this.context = context;
        listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
        this.listItems = listItems;
        this.sourceType = sourceType;
        // The application object must be an AppContext. Its preferences supply the doctor-consult
        // base URL that is read on tap.
        this.appContext = (AppContext) context.getApplicationContext();
        sp = appContext.preferences;
    }

    /**
     * The new list replaces the reference outright and is not copied, and every row is rebound.
     */
    public void setList(List<NoticeItem> listItems) {
        this.listItems = listItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the item layout's root layout parameters are not
            // applied.
            convertView = listContainer.inflate(R.layout.notice_center_list_item, null);
            holder = new ViewHolder();
            holder.layout = (LinearLayout) convertView.findViewById(R.id.listLy);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.msgNew = (ImageView) convertView.findViewById(R.id.msg_new);
            holder.detail = (ImageView) convertView.findViewById(R.id.detail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NoticeItem noticeItem = listItems.get(position);
        // The title line shows the item's system id, while the content line shows the item's
        // title.
        holder.title.setText(noticeItem.getSystemid());
        // Keeps only the first ten characters of the time string. A time shorter than ten
        // characters throws StringIndexOutOfBoundsException here.
        holder.date.setText(new StringBuilder(noticeItem.getTime().substring(0, 10)).toString());
        holder.content.setText(new StringBuilder(String.valueOf(noticeItem.getTitle())).toString());
        // Status "0" means unread: the row gets a light grey background and shows the new-message
        // badge. Any other status gives a white row with no badge.
        if (noticeItem.getStatus().equals("0")) {
            holder.layout.setBackgroundColor(Color.parseColor("#f3f3f3"));
            holder.msgNew.setVisibility(View.VISIBLE);
        } else {
            holder.layout.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.msgNew.setVisibility(View.GONE);
        }
        // A fresh listener is attached on every bind, so a recycled view always opens the item at
        // its current position.
        holder.layout.setOnClickListener(new IClickListener(position));
        // Records the item and opens PopwindowActivity for a result. sourceType "0" uses request
        // code NOTICE_RESULT_CODE and "1" uses REMIND_RESULT_CODE. Any other sourceType starts nothing. Returning true consumes
        // the long press.
        holder.layout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                NoticeItem item = listItems.get(position);
                id = item.getId();
                messageId = item.getMessageId();
                status = item.getStatus();
                oprPosition = position;
                Intent intent = new Intent();
                intent.setClass(context, PopwindowActivity.class);
                intent.putExtra("sourcetype", sourceType);
                intent.putExtra("id", id);
                intent.putExtra("messageid", messageId);
                intent.putExtra("status", status);
                // The position is sent as an int extra, while the other values are sent as
                // strings.
                intent.putExtra("position", position);
                if (sourceType.equals("0")) {
                    ((FragmentActivity) context).startActivityForResult(intent, ActivityRequestCode.NOTICE_RESULT_CODE);
                } else if (sourceType.equals("1")) {
                    ((FragmentActivity) context).startActivityForResult(intent, ActivityRequestCode.REMIND_RESULT_CODE);
                }
                return true;
            }
        });
        return convertView;
    }

    public class ViewHolder {
        public LinearLayout layout;
        public TextView title;
        public TextView date;
        public TextView content;
        public ImageView msgNew;
        public ImageView detail;
        public RelativeLayout relat_audio;
        public FrameLayout relat_video;
    }

    /**
     * 请求服务器消息已读接口
     */
    private void getData() {
        Map<String, String> map = new HashMap<String, String>();
        // The sourcetype and id fields are sent only when sourceType is non-empty. The id is the
        // one copied by the last tap.
        map.put("userId", appContext.getUserUid());
        if (!StringUtils.isEmpty(sourceType)) {
            map.put("sourcetype", sourceType);
            map.put("id", id);
        }
        HttpClient.post(URLs.UPDATE_READ_STATUS, map, new HttpCallback() {
            @Override
            public void onSuccess(HttpResult httpResult) {
                System.out.println("httpResult.getResult()------->" + httpResult.getResult().toString());
                // The result text is compared with a fixed success message, and the outcome is
                // only printed. The row's read state was already changed before this request.
                if (httpResult.getResult().toString().equals("修改成功")) {
                    System.out.println("httpResult.getResult()-->" + httpResult.getResult().toString() + "修改成功++++++++++");
                } else {
                    System.out.println("httpResult.getResult()-->" + httpResult.getResult().toString() + "修改失败============");
                }
            }

            @Override
            public void onError(HttpResult httpResult) {
            }
        });
    }

    private void initPopWindow() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View popView = inflater.inflate(R.layout.popwindow_activity, null);
        popupWindow = new PopupWindow(popView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // A fully transparent background is set for the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setAnimationStyle(R.style.AnimationFade);

        read = (TextView) popView.findViewById(R.id.read);
        delete = (TextView) popView.findViewById(R.id.delete);
    }

    /**
     * 加入亲友圈
     */
    private void joinCircle() {
        HashMap<String, String> rp = new HashMap<String, String>();
        String url = URLs.CMCC_JOIN_CIRCLE;
        // The circle id is the business id copied from the last tapped item, and the join message
        // is sent empty.
        rp.put("circleId", businessid);
        rp.put("userNickName", appContext.getUserNick());
        rp.put("useruId", appContext.getUserUid());
        rp.put("message", "");

        HttpClient.post(url, rp, new HttpCallback() {

            @Override
            public void onSuccess(HttpResult httpResult) {
                // On success the user is taken to FamilyCircleActivity.
                Toast.makeText(context, "加入圈子成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.setClass(context, FamilyCircleActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void onError(HttpResult httpResult) {
                // Shows the server's error text when it has one, and falls back to a fixed failure
                // message otherwise.
                if (StringUtils.notEmpty(httpResult.getErrmsg())) {
                    Toast.makeText(context, httpResult.getErrmsg(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "加入圈子失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    class IClickListener implements View.OnClickListener {
        /**
         * The row index this listener was created for when the row was bound.
         */
        int position;

        public IClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Only clicks on the row's list layout are handled.
            if (v.getId() == R.id.listLy) {
                NoticeItem item = listItems.get(position);
                id = item.getId();
                messageId = item.getMessageId();
                status = item.getStatus();
                businessid = item.getBusinessid();
                oprPosition = position;
                String inputUrls = listItems.get(position).getUrl();
                // An unread item is switched to "1" locally before the server call. The
                // notifyDataSetChanged at the end then redraws it as read whatever the server
                // replies.
                if (listItems.get(position).getStatus().equals("0")) {
                    listItems.get(position).setStatus("1");
                    getData();
                }

                // Type "s2" opens an invite dialog whose accept button calls joinCircle and whose
                // reject button does nothing. Type "cj" opens a fixed H5 page with the user id.
                // Any other type opens the item's own URL in H5Activity, or nothing if that URL is
                // empty.
                if ("s2".equals(listItems.get(position).getType())) {
                    Dialog alertDialog = new AlertDialog.Builder(context).setTitle("好友邀请").setMessage("加入亲友圈").setPositiveButton("同意", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            joinCircle();
                        }
                    }).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create();
                    alertDialog.show();
                } else if ("cj".equals(item.getType())) {
                    Intent intent = new Intent(context, AppWebViewNewsBack.class);
                    intent.putExtra("h5_url", StaticField.HOST_HTML + "/h5/choujiang/choujiang.html?useruid=" + appContext.getUserUid());
                    context.startActivity(intent);
                } else {
                    if (!StringUtils.isEmpty(inputUrls)) {
                        Intent mIntent = new Intent();
                        mIntent.setClass(context, H5Activity.class);
                        mIntent.putExtra("h5_url", inputUrls);
                        mIntent.putExtra("h5_title", listItems.get(position).getTitle());
                        context.startActivity(mIntent);
                    }
                }
                // This check runs separately from the type check above, so a matching item can
                // start a second activity on the same tap.
                if ("春雨医生".equals(listItems.get(position).getSystemid())) {
                    String timeStamp = String.valueOf(System.currentTimeMillis());
                    String uid = appContext.getUserUid();
                    // The key is built from the user id and the current time in milliseconds, and
                    // that same timestamp goes into the URL so both values match.
                    String app_key = Getkey.spring(uid, timeStamp);
                    Intent intent = new Intent(context, AppWebView1.class);
                    intent.putExtra("urls", sp.getString("chunyu_url", "http://www.chunyuyisheng.com/ehr/ask_service/") + "?app_key=" + app_key + "&user_id=" + appContext.getUserUid() + "&timestamp=" + timeStamp);
                    intent.putExtra("title", context.getString(R.string.common_doc_question));
                    context.startActivity(intent);
                }
                notifyDataSetChanged();
            }
        }
    }

}
