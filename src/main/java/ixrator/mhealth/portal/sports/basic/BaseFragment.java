/*
 * Base class for the sports module's fragments. onCreateView caches the host activity and the
 * "config" preferences, takes the passed container as the root that findView searches, runs the
 * three abstract hooks in order and returns that container as the fragment's view. messagesManager
 * turns the four Constants codes into toasts shown on the main thread.
 */
package ixrator.mhealth.portal.sports.basic;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import ixrator.mhealth.portal.sports.common.Constants;

/**
 * 运动模块Fragment基类：子类在onCreateView中inflate自己的布局后调用super.onCreateView(inflater, 根布局, state)，
 * 随后依次调用findViews()、clickListner()、loadLogic()。
 */
public abstract class BaseFragment extends Fragment {

    protected Activity mActivity;
    protected SharedPreferences sp;
    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        // This must come after the mActivity assignment, because getSharedPreferences reads
        // through mActivity.
        sp = getSharedPreferences();
        // The container argument, not a freshly inflated view, becomes the root, so findView
        // returns null for any id outside it.
        mRootView = container;
        findViews();
        clickListner();
        loadLogic();
        return container;
    }

    public View findView(int id) {
        return mRootView.findViewById(id);
    }

    public SharedPreferences getSharedPreferences(String name, int mode) {
        // This relies on mActivity, so it works only after onCreateView has run; before that it
        // throws NullPointerException.
        return mActivity.getSharedPreferences(name, mode);
    }

    public SharedPreferences getSharedPreferences() {
        return getSharedPreferences("config", 0);
    }

    public void BaseToast(String text) {
        Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 按消息码提示用户，可在任意线程调用
     */
    public void messagesManager(int what) {
        final String text;
        switch (what) {
            case Constants.MESSAGE_CROP_FAILED:
                text = "图片裁剪失败";
                break;
            case Constants.MESSAGE_UPDATED_VERSION:
                text = "已是最新版本";
                break;
            case Constants.MESSAGE_SERVER_EXCEPTION:
                text = "网络连接异常";
                break;
            case Constants.MESSAGE_AVARAR_SET_SUCCESS:
                text = "头像设置成功";
                break;
            // An unknown code returns without showing a toast.
            default:
                return;
        }
        // Posting to a Handler on the main looper lets threads other than the UI thread call this.
        // The text is final so the Runnable can capture it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BaseToast(text);
            }
        });
    }

    public abstract void findViews();

    public abstract void clickListner();

    public abstract void loadLogic();
}
