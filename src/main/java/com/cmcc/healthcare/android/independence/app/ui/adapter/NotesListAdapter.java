/*
 * Backs a swipeable list of Note objects. Each row has a summary block and a detail block.
 * generateView inflates a row and finds its SwipeLayout, and fillValues binds the note's text,
 * read colour and detail visibility. Tapping the row's menu area calls deleteNote, which hands an
 * IResult callback to AppContext.deleteNoteById. On success the callback removes the note from
 * mList and refreshes the list. mList is the same list object the caller passed in, so these
 * removals change the caller's list too.
 */
package com.cmcc.healthcare.android.independence.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.IResult;
import com.cmcc.healthcare.android.independence.app.entity.Note;
import com.cmcc.healthcare.android.independence.app.ui.wiget.swipelayout.SimpleSwipeListener;
import com.cmcc.healthcare.android.independence.app.ui.wiget.swipelayout.SwipeLayout;
import com.cmcc.healthcare.android.independence.app.ui.wiget.swipelayout.adapters.BaseSwipeAdapter;
import com.cmcc.healthcare.android.independence.app.utils.LogUtil;
import com.cmcc.healthcare.android.independences.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 消息页面ListView适配器
 *
 */
public class NotesListAdapter extends BaseSwipeAdapter {
    private Context mContext;
    private AppContext appContext;
    private String userUid;
    private ArrayList<Note> mList;
    private LayoutInflater mInflater;

    /**
     * The context must be an Activity whose application object is an AppContext. The user id is
     * read once here and used for every later delete request.
     */
    public NotesListAdapter(Activity con, ArrayList<Note> data) {
        this.mContext = con;
        this.mList = data;
        this.appContext = (AppContext) mContext.getApplicationContext();
        userUid = appContext.getUserUid();
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the current index, so it changes when an earlier note is removed.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same view id for its SwipeLayout, whatever the position.
        return R.id.swipe;
    }

    /**
     * Builds one swipe row.
     */
    @Override
    public View generateView(final int position, ViewGroup parent) {
        View v = mInflater.inflate(R.layout.notes_list_item, parent, false);
        final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
        swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
            }
        });
        return v;
    }

    /**
     * Binds the row to the note at position. Tapping the row's menu area deletes that note and
     * closes the swipe; the listener is set here so that a recycled row deletes the note it shows.
     */
    @Override
    public void fillValues(final int position, View convertView) {
        // The position argument only goes to getSwipeLayoutResourceId, which ignores it, so this
        // just finds the row's single swipe container.
        final SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
        convertView.findViewById(R.id.ll_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The true value is passed on as the isRefresh flag of deleteNoteById. The message
                // id is read from mList at tap time.
                deleteNote(mList.get(position).getMessageId(), position, true);
                // The swipe is closed right after the request starts, before the server has
                // answered.
                swipeLayout.close();
            }
        });
        TextView tv_note_title = (TextView) convertView.findViewById(R.id.note_title);
        TextView tv_note_time = (TextView) convertView.findViewById(R.id.note_time);
        TextView tv_note_content = (TextView) convertView.findViewById(R.id.note_content);
        // These three views are a second copy of the title, content and time shown inside the
        // detail block.
        TextView tv_note_title1 = (TextView) convertView.findViewById(R.id.note_title1);
        TextView tv_note_time1 = (TextView) convertView.findViewById(R.id.note_time1);
        TextView tv_note_content1 = (TextView) convertView.findViewById(R.id.note_content1);
        LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.bot);
        Note note = mList.get(position);
        // A status of "0" draws all six texts in black, and any other value uses
        // common_section_key. The status must be non-null, because equals is called on it.
        if (note.getMessageStatus().equals("0")) {
            tv_note_title.setTextColor(mContext.getResources().getColor(R.color.black));
            tv_note_content.setTextColor(mContext.getResources().getColor(R.color.black));
            tv_note_time.setTextColor(mContext.getResources().getColor(R.color.black));
            tv_note_title1.setTextColor(mContext.getResources().getColor(R.color.black));
            tv_note_content1.setTextColor(mContext.getResources().getColor(R.color.black));
            tv_note_time1.setTextColor(mContext.getResources().getColor(R.color.black));
        } else {
            tv_note_title.setTextColor(mContext.getResources().getColor(R.color.common_section_key));
            tv_note_content.setTextColor(mContext.getResources().getColor(R.color.common_section_key));
            tv_note_time.setTextColor(mContext.getResources().getColor(R.color.common_section_key));
            tv_note_title1.setTextColor(mContext.getResources().getColor(R.color.common_section_key));
            tv_note_content1.setTextColor(mContext.getResources().getColor(R.color.common_section_key));
            tv_note_time1.setTextColor(mContext.getResources().getColor(R.color.common_section_key));
        }

        tv_note_title.setText(note.getMessageTitle());
        tv_note_content.setText(note.getMessageContent());
        tv_note_time.setText(note.getCreateTime());
        // The note keeps a reference to the detail layout of whichever row last bound it, so other
        // code can show or hide that block through the note.
        note.detail = linearLayout;

        tv_note_title1.setText(note.getMessageTitle());
        tv_note_content1.setText(note.getMessageContent());
        tv_note_time1.setText(note.getCreateTime());
        // When isHideContent is true the detail block is shown, and when it is false the block is
        // gone. The flag must be set before the next bind for a change to appear.
        if (note.isHideContent == true) {
            note.detail.setVisibility(View.VISIBLE);
        } else {
            note.detail.setVisibility(View.GONE);
        }

    }

    public class ViewHolder {
        TextView tv_note_title;
        TextView tv_note_time;
        TextView tv_note_content;
    }

    /**
     * Asks AppContext to delete msgid. On success the adapter drops that index from mList and
     * redraws. Any exception thrown while starting the request is caught, logged and shown as a
     * failure message.
     */
    private void deleteNote(int msgid, int position1, boolean isRefresh) {
        // Copied into a final local so the anonymous IResult can capture it.
        final int position = position1;
        IResult iResult = new IResult() {
            @Override
            public void onSuccessJSONObject(int i, org.apache.http.Header[] headers, org.json.JSONObject jsonObject) {

                LogUtil.d("delete note i:" + i + "note s" + jsonObject);
                // Removes by the index captured when the menu was tapped, then redraws so every
                // later row shifts up by one.
                mList.remove(position);
                NotesListAdapter.this.notifyDataSetChanged();
                Toast.makeText(mContext, "删除消息成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onErrorSkipJSONObject(JSONObject response) {
                LogUtil.d("delete note error skip:" + response);
                Toast.makeText(mContext, "删除消息失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onErrorJSONObject(int i, org.apache.http.Header[] headers, org.json.JSONObject jsonObject) {
                Toast.makeText(mContext, "删除消息失败", Toast.LENGTH_SHORT).show();
            }
        };
        try {
            // Runs the delete request with an IResult callback. Only an exception thrown
            // synchronously from this call reaches the catch below.
            appContext.deleteNoteById(userUid, msgid, iResult, isRefresh);
        } catch (Exception e) {
            LogUtil.d("delete note failed to start:" + e);
            Toast.makeText(mContext, "删除消息失败", Toast.LENGTH_SHORT).show();
        }
    }
}
