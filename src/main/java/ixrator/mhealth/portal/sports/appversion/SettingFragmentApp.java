/*
 * Runs the app's settings screen: it shows profile values read from the "config" preferences,
 * sends each row's click to another screen, and drives the avatar change. Choosing a gallery image
 * or taking a photo leads to a rotation check, then a square crop, then an upload through
 * UploadUtil, and finally a handler that saves the accepted image. The static paths mFileImagePath
 * and mFileImagePathDexed, plus a "_temp" suffix, carry the image file through each of these
 * steps. Views are bound in initView, reached through findViews, and onStart and onResume both
 * depend on those fields. Other actions cover a background version check, logout with service
 * shutdown and data clearing, and two switches for the phone step service and boot start.
 */
package ixrator.mhealth.portal.sports.appversion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ixrator.mhealth.portal.sports.activity.PreLoadAPKUpdateProgressActivity;
import ixrator.mhealth.portal.sports.activity.SettingAboutActivity;
import ixrator.mhealth.portal.sports.activity.SettingArea;
import ixrator.mhealth.portal.sports.activity.SettingTargetStepActivity;
import ixrator.mhealth.portal.sports.activity.SettingTargetWeightActivity;
import ixrator.mhealth.portal.sports.activity.WebViewActivity;
import ixrator.mhealth.portal.sports.activity.avatar.CropImageActivity;
import ixrator.mhealth.portal.sports.activity.avatar.CropUtil;
import ixrator.mhealth.portal.sports.basic.BaseFragment;
import ixrator.mhealth.portal.sports.basic.MapApplication;
import ixrator.mhealth.portal.sports.bean.GpsInfoDetail;
import ixrator.mhealth.portal.sports.bean.PedometorDataInfo;
import ixrator.mhealth.portal.sports.bean.UpdatePasswordInfo;
import ixrator.mhealth.portal.sports.common.Common;
import ixrator.mhealth.portal.sports.common.Constants;
import ixrator.mhealth.portal.sports.common.Encrypt;
import ixrator.mhealth.portal.sports.common.ImageUtil;
import ixrator.mhealth.portal.sports.common.Logger;
import ixrator.mhealth.portal.sports.common.PreferencesUtils;
import ixrator.mhealth.portal.sports.common.UploadUtil;
import ixrator.mhealth.portal.sports.common.utils.ToastUtils;
import ixrator.mhealth.portal.sports.ecg.activity.BraceletSettingActivity;
import ixrator.mhealth.portal.sports.ecg.activity.DeviceSettingActivityTest;
import ixrator.mhealth.portal.sports.net.DataSyn;
import ixrator.mhealth.portal.sports.net.NetworkTool;
import ixrator.mhealth.portal.sports.net.UpdateSoftWareTools;
import ixrator.mhealth.portal.sports.pedo.PedoController;
import ixrator.mhealth.portal.sports.pedo.TgbleManagerNeuro;
import ixrator.mhealth.portal.sports.pedo.UploadManager;
import ixrator.mhealth.portal.sports.phonesteplib.StepController;
import ixrator.mhealth.portal.sports.service.StepService;
import ixrator.mhealth.portal.sports.service.StepService_GPS;
import ixrator.mhealth.portal.sports.view.CustomProgressDialog;
import ixrator.mhealth.portal.sports.view.RoundAngleImageView;
import ixrator.mhealth.portal.sports.view.WiperSwitch;

import com.cmcc.bracelet.lsjx.libs.DingdangSettingActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The class has a constructor that takes an argument, which lint warns about for fragments. When
 * the system recreates the fragment it uses the no-argument constructor, and that one sets mFlag
 * to -1.
 */
@SuppressLint("ValidFragment")
public class SettingFragmentApp extends BaseFragment implements View.OnClickListener, UploadUtil.OnUploadProcessListener {

    protected static final String TAG = "SettingActivity";

    /**
     * Request codes passed to startActivityForResult. onActivityResult tells its branches apart by
     * these values, together with AREA_SETTING_ACTIVITY_REQUEST_CODE below, so each value must
     * stay distinct.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 3001;
    private static final int IMAGE_REQUEST_CODE = 3000;
    private static final int PHOTO_CROP_REQUEST_CODE = 3003;
    /**
     * These values go into Message.what for the handler. Its switch has cases only for
     * TO_UPLOAD_FILE and UPLOAD_FILE_DONE, so messages 4 and 5 go straight to
     * Handler.handleMessage.
     */
    protected static final int TO_UPLOAD_FILE = 1;
    protected static final int UPLOAD_FILE_DONE = 2;
    private static final int UPLOAD_INIT_PROCESS = 4;
    private static final int UPLOAD_IN_PROCESS = 5;
    private static final int AREA_SETTING_ACTIVITY_REQUEST_CODE = 3004;
    /**
     * mFileImagePath ends with the plain avatar file name, and mFileImagePathDexed ends with that
     * name's MD5. Adding "_temp" to the latter gives the working file used for capture, crop and
     * upload. Both are static, so every instance of this fragment shares them.
     */
    private static String mFileImagePath, mFileImagePathDexed;
    /**
     * Folder on external storage where avatar files are written. The camera and gallery branches
     * create it on demand and abort if mkdirs fails.
     */
    private static final String ImgUrl = Environment.getExternalStorageDirectory() + "/ishang_image";

    private ImageButton mBack;
    private TextView mTextViewTitle, mTextViewBirthday, mTextViewWeight, mTextViewSettingNyGroup, mHeightTextView, mNicknameTextView, mTargetTextView, mTextViewVersion, mTextViewSettingSportTargetNum, mTvAreaDetail, mTvArea, mTextViewSettingPhoneNum, mTextViewSettingStepLen, mTextViewNewPwd, mTextViewSettingWeight;
    private String mAvatarName;
    private String mPhoneNum;
    private RelativeLayout mWeightBar, mHeightBar, mBindDeviceBar, mRelativeLayoutArea, mrl_bracelet_setting, setting_problem;
    /**
     * initView gives this fragment as click listener to every row in this array. The ids are
     * looked up from name strings through MapApplication.mContext while fields are initialised, so
     * that context must already be set when the fragment is built.
     */
    private int[] mRelativeLayoutIds = {MResource.getIdByName(MapApplication.mContext, "id", "setting_sport_target"),
            MResource.getIdByName(MapApplication.mContext, "id", "setting_aboutIS"),
            MResource.getIdByName(MapApplication.mContext, "id", "setting_guid"),
            MResource.getIdByName(MapApplication.mContext, "id", "setting_update"),
            MResource.getIdByName(MapApplication.mContext, "id", "setting_feedback"),
            MResource.getIdByName(MapApplication.mContext, "id", "setting_exit"),
            MResource.getIdByName(MapApplication.mContext, "id", "rlayout_setting_updatepwd"),
            MResource.getIdByName(MapApplication.mContext, "id", "rlayout_setting_help"),
            MResource.getIdByName(MapApplication.mContext, "id", "rl_setting_clear"),
            MResource.getIdByName(MapApplication.mContext, "id", "rlayout_setting_device"),
            MResource.getIdByName(MapApplication.mContext, "id", "setting_target_weight"),
            MResource.getIdByName(MapApplication.mContext, "id", "rl_step_switch"),
            MResource.getIdByName(MapApplication.mContext, "id", "rl_bracelet_setting"),
            MResource.getIdByName(MapApplication.mContext, "id", "setting_face")};
    private LinearLayout mLinearLayoutTargetWeight, mLinearLayoutHeight;
    private RoundAngleImageView mImageViewAvatar;
    private RelativeLayout mRelativeLayout, mRl_step_switch;
    private WiperSwitch mSw_startStep, mSw_bootRun;
    private int mVerCode = 0;
    private String mVerName = "";
    private String mSex;
    private CustomProgressDialog mProgressDialog;

    private String mMembername;
    /**
     * Entries of the avatar dialog. Their order matters, because the dialog's switch treats index
     * 0 as picking a local image and index 1 as taking a photo.
     */
    private final String[] items = {"选择本地图片", "拍照"};
    /**
     * Filled in by toUploadFile just before each upload.
     */
    private static String requestURL;
	private StepService_GPS mService;
    /**
     * A value of 0 makes initView open the avatar dialog at once. The no-argument constructor sets
     * -1.
     */
    private final int mFlag;
    /**
     * Registered with the GPS service when it binds. Every callback here is empty, so location,
     * timer, altitude and signal updates do nothing in this fragment.
     */
    StepService_GPS.OnMyLocationChangeListener changeListener = new StepService_GPS.OnMyLocationChangeListener() {

        @Override
        public void change(GpsInfoDetail GPSInfo) {}

        @Override
        public void timer(String timer) {
        }

		@Override
		public void changeAltitude(double altitude) {
		}

        @Override
        public void gpsIntensity(int intensity) {
        }
    };
    /**
     * Class for interacting with the main interface of the service.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = ((StepService_GPS.myBind) service).getService();
            mService.registerCallback(changeListener); //注册callback
            mService.requeatNotify();
        }

        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    public SettingFragmentApp() {
        mFlag = -1;
    }

    public SettingFragmentApp(int flag) {
        mFlag = flag;
    }

    /**
     * Keeps the "setting_update" row in mRelativeLayout so the version check can disable it while
     * running. The inflated layout is passed as the container to the base class before being
     * returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.e(TAG, getClass().getSimpleName() + "onCreateView");
        View view = inflater.inflate(MResource.getIdByName(MapApplication.mContext, "layout", "zyqt_activity_setting_app"), container, false);
        mRelativeLayout = (RelativeLayout) view.findViewById(MResource.getIdByName(MapApplication.mContext, "id", "setting_update"));
        super.onCreateView(inflater, (ViewGroup) view, savedInstanceState);
        return view;
    }

    /**
     * Runs after initView has bound the switch and row fields, which this method uses directly.
     * With devicetype 0 the phone step switch row is shown. With 20, 21 or 22 the bracelet row is
     * shown instead. With any other value, including -1 when the key is missing, both rows are
     * hidden.
     */
    @Override
    public void onStart() {
        super.onStart();
        int deviceType = PreferencesUtils.getInt(getActivity(), "devicetype", -1);
        if (deviceType == 0) {
            mRl_step_switch.setVisibility(View.VISIBLE);
            mrl_bracelet_setting.setVisibility(View.GONE);
        } else if (deviceType == 20
                || deviceType == 22
                || deviceType == 21
                ) {
            mRl_step_switch.setVisibility(View.GONE);
            mrl_bracelet_setting.setVisibility(View.VISIBLE);
        } else {
            mRl_step_switch.setVisibility(View.GONE);
            mrl_bracelet_setting.setVisibility(View.GONE);
        }

        // This row is not in mRelativeLayoutIds, so it is looked up and given its click listener
        // on every start.
        setting_problem = (RelativeLayout) findView(MResource.getIdByName(MapApplication.mContext, "id", "setting_problem"));
        setting_problem.setOnClickListener(this);

        // The switch follows the service's static running flag, not the saved "isStepOpen"
        // preference.
        if (StepService.isRunning) {
            mSw_startStep.setChecked(true);
        } else {
            mSw_startStep.setChecked(false);
        }

        // The default is true, so the boot-start switch shows on until the user turns it off once.
        if (PreferencesUtils.getBoolean(mActivity, "setting_boot_run", true)) {
            mSw_bootRun.setChecked(true);
        } else {
            mSw_bootRun.setChecked(false);
        }
    }

    /**
     * Called on every resume, so values changed on the target, weight or area screens appear on
     * return. The version label is set only if package info and versionName exist; otherwise
     * mVerName stays "", which is the value updateVersion compares against. Missing preference
     * keys show defaults, for example "10000" steps or birthday "0000-00-00".
     */
    @SuppressWarnings("deprecation")
    private void setValueFromShare() {
        PackageManager packageManager = mActivity.getPackageManager();
        try {
            PackageInfo pi = packageManager.getPackageInfo(mActivity.getPackageName(), 0);
            if (pi != null && pi.versionName != null) {
                mVerName = pi.versionName;
                mTextViewVersion.setText("当前版本:  " + pi.versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SharedPreferences sharedPreferences = getSharedPreferences("config", 0);
        mTextViewSettingSportTargetNum.setText(sharedPreferences.getString("targetstep", "10000") + " （步）");
        String phone = sharedPreferences.getString("PHONENUM", "");
        mTextViewSettingPhoneNum.setText("手机号码：" + phone);
        mPhoneNum = phone;
        mTextViewSettingNyGroup.setText("所 属 组：" + sharedPreferences.getString("groupname", ""));
        mHeightTextView.setText("身高：" + sharedPreferences.getString("height", "0") + " （厘米）");
        mNicknameTextView.setText("昵称：" + sharedPreferences.getString("nickname", ""));
        mTargetTextView.setText("体重目标：" + sharedPreferences.getString("targetweight", "") + " （千克）");
        mTextViewBirthday.setText(getString(MResource.getIdByName(MapApplication.mContext, "string", "zyqt_string_birthday")) + sharedPreferences.getString("birthday", "0000-00-00"));
        mTextViewWeight.setText("体重：" + sharedPreferences.getString("weight", "0.0") + " （千克）");
        mSex = sharedPreferences.getString("gender", null);
        String name = sp.getString("name", null);
        // A gender of "0" gets the zyqt_p placeholder. Any other value, including null when the
        // key is missing, gets zyqt_a. getAvatar then runs and may load the stored avatar over
        // this placeholder.
        if (mSex != null && mSex.equals("0")) {
            if (name == null) {
                name = "0";
            }
            Encrypt.getIntFromName(name);
            mImageViewAvatar.setImageResource(MResource.getIdByName(MapApplication.mContext, "drawable", "zyqt_p"));
        } else {
            if (name == null) {
                name = "0";
            }
            Encrypt.getIntFromName(name);
            mImageViewAvatar.setImageResource(MResource.getIdByName(MapApplication.mContext, "drawable", "zyqt_a"));
        }
        getAvatar();
    }

    /**
     * The two shorter overloads both end in the four-argument form with a null tag and mode 0.
     * That form returns whatever ImageUtil.loadBitmap gives for the holder and url.
     */
    private Drawable getImageAsync(ImageView holder, String url) {
        return getImageAsync(holder, url, null);
    }

    private Drawable getImageAsync(ImageView holder, String url, String tag) {
        return getImageAsync(holder, url, null, 0);
    }

    private Drawable getImageAsync(ImageView holder, String url, String tag, int mode) {
        return ImageUtil.getInstance().loadBitmap(holder, url, tag, mode);
    }

    /**
     * Reads the avatar file name saved under "avarta", which the upload success branch of the
     * handler writes. When the key is absent, the gender placeholder set just before stays in
     * place.
     */
    private void getAvatar() {
        mAvatarName = getSharedPreferences().getString("avarta", null);
        Logger.d(TAG, "mAvatarName == ------->" + mAvatarName);
        if (mAvatarName != null) {
            getImageAsync(mImageViewAvatar, mAvatarName);
        }
    }

    /**
     * The value of "serverversion" defaults to "2". Any other value hides the weight, height and
     * bind-device rows. mImageViewAvatar and mProgressDialog are set before the mFlag check,
     * because the avatar dialog and the later upload both use them.
     */
    private void initView() {
        String serverversion = sp.getString("serverversion", "2");
        mNicknameTextView = (TextView) findView(MResource.getIdByName(MapApplication.mContext, "id", "nickname_textview"));
        mHeightTextView = (TextView) findView(MResource.getIdByName(MapApplication.mContext, "id", "height_textview"));
        mTargetTextView = (TextView) findView(MResource.getIdByName(MapApplication.mContext, "id", "targetWeight_textview"));
        mTextViewBirthday = (TextView) findView(MResource.getIdByName(MapApplication.mContext, "id", "textview_birthday"));
        mTextViewWeight = (TextView) findView(MResource.getIdByName(MapApplication.mContext, "id", "textview_weight"));

        mBack = (ImageButton) findView(MResource.getIdByName(MapApplication.mContext, "id", "button_input_bg_back"));
        mBack.setVisibility(View.VISIBLE);
        mBack.setBackgroundResource(MResource.getIdByName(MapApplication.mContext, "drawable", "zyqt_my_button_back"));
        mBack.setOnClickListener(this);

        // Each id in mRelativeLayoutIds must resolve to a RelativeLayout in the inflated layout,
        // otherwise the cast or setOnClickListener fails here.
        for (int i = 0; i < mRelativeLayoutIds.length; i++) {
            RelativeLayout rlList = (RelativeLayout) findView(mRelativeLayoutIds[i]);
            rlList.setOnClickListener(this);
        }

        mTextViewTitle = (TextView) findView(MResource.getIdByName(MapApplication.mContext, "id", "textView_title"));
        mTextViewTitle.setText(MResource.getIdByName(MapApplication.mContext, "string", "zyqt_main_setting"));
        mTextViewSettingNyGroup = (TextView) findView(MResource.getIdByName(MapApplication.mContext, "id", "setting_my_groupname"));
        mTextViewVersion = (TextView) findView(MResource.getIdByName(MapApplication.mContext, "id", "tv_version"));
        mTextViewSettingSportTargetNum = (TextView) findView(MResource.getIdByName(MapApplication.mContext, "id", "setting_sport_target_num"));
        mRelativeLayoutArea = (RelativeLayout) findView(MResource.getIdByName(MapApplication.mContext, "id", "setting_area"));

        mRelativeLayoutArea.setOnClickListener(this);
        mTvAreaDetail = (TextView) findView(MResource.getIdByName(MapApplication.mContext, "id", "tv_area_detail"));

        mTvArea = (TextView) findView(MResource.getIdByName(MapApplication.mContext, "id", "textview_area"));

        // This call needs mTvArea and mTvAreaDetail, so it comes after both are looked up. It runs
        // again when the area screen returns RESULT_OK.
        changeAreaInfoText();

        mTextViewSettingPhoneNum = (TextView) findView(MResource.getIdByName(MapApplication.mContext, "id", "setting_phone_num"));
        mWeightBar = (RelativeLayout) findView(MResource.getIdByName(MapApplication.mContext, "id", "setting_target_weight"));
        mHeightBar = (RelativeLayout) findView(MResource.getIdByName(MapApplication.mContext, "id", "setting_height"));
        mBindDeviceBar = (RelativeLayout) findView(MResource.getIdByName(MapApplication.mContext, "id", "rlayout_setting_device"));
        // The weight row is also in the click id array, so it still gets its listener even when it
        // is hidden here.
        if (!"2".equals(serverversion)) {
            mWeightBar.setVisibility(View.GONE);
            mHeightBar.setVisibility(View.GONE);
            mBindDeviceBar.setVisibility(View.GONE);
        }

        mImageViewAvatar = (RoundAngleImageView) findView(MResource.getIdByName(MapApplication.mContext, "id", "imageview_avatar"));
        mProgressDialog = CustomProgressDialog.createDialog(mActivity);
        if (mFlag == 0) {
            openDialogSetFaceImage();
        }
        //步数开关
        mRl_step_switch = (RelativeLayout) findView(MResource.getIdByName(MapApplication.mContext, "id", "rl_step_switch"));
        mSw_startStep = (WiperSwitch) findView(MResource.getIdByName(MapApplication.mContext, "id", "sw_startStep"));
        // Both switches share stepchangeListener, which tells them apart by view id.
        mSw_startStep.setOnChangedListener(stepchangeListener);

        mSw_bootRun = (WiperSwitch) findView(MResource.getIdByName(MapApplication.mContext, "id", "sw_setting_boot_run"));
        mSw_bootRun.setOnChangedListener(stepchangeListener);
        //手环
        mrl_bracelet_setting = (RelativeLayout) findView(MResource.getIdByName(MapApplication.mContext, "id", "rl_bracelet_setting"));
        mrl_bracelet_setting.setOnClickListener(this);

    }

    /**
     * For the step switch, turning it on starts StepService through a new StepController and then
     * stores isStepOpen true. Turning it off sends the phone-step stop action and stores false.
     * Because the preference is written after the start or stop call, an exception from that call
     * skips the write and is only printed. The boot-run switch only stores "setting_boot_run",
     * which onStart reads back.
     */
    private WiperSwitch.OnChangedListener stepchangeListener = new WiperSwitch.OnChangedListener() {

        @Override
        public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
            if (wiperSwitch.getId() == MResource.getIdByName(MapApplication.mContext, "id", "sw_startStep")) {
                try {
                    if (checkState) {
                        StepController mStepController = new StepController();
                        mStepController.setContext(getActivity());
                        mStepController.startStepService("ixrator.mhealth.portal.sports.service.StepService");
                        PreferencesUtils.putBoolean(mActivity, "isStepOpen", true);
                    } else {
                        StepController mStepController = new StepController();
                        mStepController.setContext(getActivity());
                        // This stop action differs from the "nosave" action clearServise uses
                        // during logout.
                        mStepController.setStopAction("cmcc.mhealth.app.sports.PHONESTEP_STOP_ACTION");
                        mStepController.stopStepService();
                        PreferencesUtils.putBoolean(mActivity, "isStepOpen", false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else if (wiperSwitch.getId() == MResource.getIdByName(MapApplication.mContext, "id", "sw_setting_boot_run")) {
                try {
                    if (checkState) {
                        PreferencesUtils.putBoolean(mActivity, "setting_boot_run", true);
                    } else {
                        PreferencesUtils.putBoolean(mActivity, "setting_boot_run", false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }

    };


    /**
     * setValueFromShare runs on each resume, after initView has set the text view fields.
     */
    @Override
    public void onResume() {
        super.onResume();
        setValueFromShare();
    }

    /**
     * The uri, cache path and rotation go to CropUtil.makeTempFile. The crop screen opens only if
     * that call returns a file that exists; otherwise the crop-failed message is shown. The extras
     * ask for a circular 1:1 crop at 256 by 256 and pass cachePath. The PHOTO_CROP_REQUEST_CODE
     * branch later reads "cachePath" from the result's extras.
     */
    private void cropPhoto(Uri uri, String cachePath, int nRoate) {
        File tempFile = CropUtil.makeTempFile(mActivity, uri, cachePath, nRoate);
        if(null != tempFile && tempFile.exists()) {
            Intent intent = new Intent(mActivity, CropImageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("circleCrop", "true");
            bundle.putInt("aspectX", 1);
            bundle.putString("cachePath", cachePath);
            bundle.putInt("aspectY", 1);
            intent.putExtra("outputX", 256);
            intent.putExtra("outputY", 256);
            intent.setDataAndType(Uri.fromFile(tempFile), "image/*");
            intent.putExtras(bundle);
            startActivityForResult(intent, PHOTO_CROP_REQUEST_CODE);
            mActivity.overridePendingTransition(MResource.getIdByName(MapApplication.mContext,"anim","zyqt_slide_in_right"),MResource.getIdByName(MapApplication.mContext,"anim","zyqt_silde_out_left"));
        }else{
            messagesManager(Constants.MESSAGE_CROP_FAILED);
        }
    }

    /**
     * Shows the two entries from items plus a cancel button. Both entries start an activity for
     * result, and onActivityResult continues the flow from there.
     */
    public void openDialogSetFaceImage() {

        new AlertDialog.Builder(mActivity).setTitle("设置头像").setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = null;
                switch (which) {
                    case 0:

                        intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(intent, IMAGE_REQUEST_CODE);
                        mActivity.overridePendingTransition(MResource.getIdByName(MapApplication.mContext,"anim","zyqt_slide_in_right"),MResource.getIdByName(MapApplication.mContext,"anim","zyqt_silde_out_left"));

                        break;
                    case 1:
                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Without an SD card the camera starts with no EXTRA_OUTPUT and the static
                        // paths are left as they were. The capture result branch still reads
                        // mFileImagePathDexed + "_temp".
                        if (Common.existSDcard()) {
                            File mediaFile = null;
                            File mediaStorageDir = new File(ImgUrl);
                            if (!mediaStorageDir.exists()) {
                                if (!mediaStorageDir.mkdirs()) {
                                    Logger.e(TAG, "failed to create directory");
                                    return;
                                }
                            }
                            // Here mAvatarName is used as stored, unlike the gallery result
                            // branch, which keeps only the part after the last "/". Without a
                            // saved avatar, the phone number becomes the file name.
                            if (mAvatarName != null) {
                                mFileImagePath = mediaStorageDir.getPath() + File.separator + mAvatarName;
                                mFileImagePathDexed = mediaStorageDir.getPath() + File.separator + Encrypt.getMD5Str(mAvatarName);
                            } else {
                                mFileImagePath = mediaStorageDir.getPath() + File.separator + mPhoneNum;
                                mFileImagePathDexed = mediaStorageDir.getPath() + File.separator + Encrypt.getMD5Str(mPhoneNum);
                            }
                            // Any old temp file is deleted first, so the capture result branch
                            // reads only the newly written photo.
                            mediaFile = new File(mFileImagePathDexed + "_temp");
                            if (mediaFile.exists()) {
                                mediaFile.delete();
                            }
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mediaFile));//数据存储路径
                        }
                        startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);

                        break;
                    default:
                        break;
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();

    }

    /**
     * Each branch requires RESULT_OK. A cancelled pick, photo or crop, or any unknown request
     * code, does nothing.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.i(TAG, "----onActivityResult");
        if (resultCode == Activity.RESULT_OK && requestCode == IMAGE_REQUEST_CODE) {
            Uri originalUri = data.getData();
            if (originalUri != null && Common.existSDcard()) {
                File mediaStorageDir = new File(ImgUrl);
                if (!mediaStorageDir.exists()) {
                    if (!mediaStorageDir.mkdirs()) {
                        Logger.e(TAG, "failed to create directory");
                        return;
                    }
                }
                // Example: an mAvatarName of "x/a.jpg" gives bitmapName "a.jpg". mFileImagePath
                // becomes ImgUrl + "/a.jpg", and mFileImagePathDexed becomes ImgUrl + "/" + MD5 of
                // "a.jpg". The crop cache is that second path plus "_temp".
                if (mAvatarName != null) {
                    String bitmapName = mAvatarName.substring(mAvatarName.lastIndexOf("/") + 1);
                    mFileImagePath = mediaStorageDir.getPath() + File.separator + bitmapName;
                    mFileImagePathDexed = mediaStorageDir.getPath() + File.separator + Encrypt.getMD5Str(bitmapName);
                } else {
                    mFileImagePath = mediaStorageDir.getPath() + File.separator + mPhoneNum;
                    mFileImagePathDexed = mediaStorageDir.getPath() + File.separator + Encrypt.getMD5Str(mPhoneNum);
                }
                // The rotation comes from the media store ORIENTATION column. It stays 0 when the
                // cursor is null or empty, or when the query throws, for example if the provider
                // lacks that column.
                int nRoate = 0;
                try {
                    Cursor cursor = mActivity.getContentResolver().query(originalUri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            nRoate = cursor.getInt(0);
                        }
                        cursor.close();
                    }
                    Logger.e(TAG, nRoate+"");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cropPhoto(originalUri, mFileImagePathDexed + "_temp", nRoate);
            }else{
                messagesManager(Constants.MESSAGE_CROP_FAILED);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Exif orientation maps to degrees: ROTATE_90 gives 90, ROTATE_180 gives 180,
            // ROTATE_270 gives 270. Any other value, including -1 when the tag is missing, or an
            // IOException, leaves 0.
            int nRoate = 0;
            try {
                ExifInterface exifInterface = new ExifInterface(mFileImagePathDexed + "_temp");
                int nOri = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                if(nOri == ExifInterface.ORIENTATION_ROTATE_90) {
                    nRoate = 90;
                }else if(nOri == ExifInterface.ORIENTATION_ROTATE_180){
                    nRoate = 180;
                }else if(nOri == ExifInterface.ORIENTATION_ROTATE_270){
                    nRoate = 270;
                }
                Logger.e(TAG, nRoate+"");
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The captured file is both the crop source and the crop cache path, so the cropped
            // output replaces the temp photo in place.
            cropPhoto(Uri.fromFile(new File(mFileImagePathDexed + "_temp")), mFileImagePathDexed + "_temp", nRoate);
        }else if(resultCode == Activity.RESULT_OK && requestCode == PHOTO_CROP_REQUEST_CODE){
            try {
                // The returned path only decides whether the upload starts. toUploadFile always
                // sends mFileImagePathDexed + "_temp". If data or its extras are null, the
                // exception lands in the catch and shows the crop-failed message.
                String photoPath = data.getExtras().getString("cachePath");
                if(null != photoPath) {
                    // The upload is started through the handler, not called directly, so it runs
                    // on the handler's thread after this callback has returned.
                    handler.sendEmptyMessage(TO_UPLOAD_FILE);
                }else {
                    BaseToast("上传的文件路径出错");
                }

            } catch (Exception e) {
                e.printStackTrace();
                messagesManager(Constants.MESSAGE_CROP_FAILED);
            }
        }else if(resultCode == Activity.RESULT_OK && requestCode == AREA_SETTING_ACTIVITY_REQUEST_CODE){
            changeAreaInfoText();
        }
    }

    /**
     * The area text and colour change only when province, city and county are all non-empty.
     * Otherwise the text from the layout stays as it is.
     */
    private void changeAreaInfoText() {
        String provincename = PreferencesUtils.getString(getActivity(), "provincename", "");
        String cityname = PreferencesUtils.getString(getActivity(), "cityname", "");
        String countyname = PreferencesUtils.getString(getActivity(), "countyname", "");

        if (!TextUtils.isEmpty(countyname) && !TextUtils.isEmpty(cityname) && !TextUtils.isEmpty(provincename)) {
            mTvArea.setTextColor(getActivity().getResources().getColor(MResource.getIdByName(MapApplication.mContext, "color", "zyqt_black")));

            // Example: "A", "B" and "C" display as "A-B-C".
            mTvAreaDetail.setText(provincename + "-" + cityname + "-" + countyname);
            mTvAreaDetail.setTextColor(getActivity().getResources().getColor(MResource.getIdByName(MapApplication.mContext, "color", "zyqt_black")));
        }

    }

    /**
     * Created with the no-argument Handler constructor, so it is tied to the looper of the thread
     * that builds this fragment. The upload callbacks reach the UI through it.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TO_UPLOAD_FILE:
                    toUploadFile();
                    break;
                case UPLOAD_FILE_DONE:
                    if (msg.arg1 == UploadUtil.UPLOAD_SUCCESS_CODE) {
                        Gson gson = new Gson();
                        try {
                            // The response body, taken from msg.obj, is parsed as
                            // UpdatePasswordInfo. Only a status of exactly "SUCCESS" saves the
                            // avatar; otherwise the server's reason is shown as a toast.
                            UpdatePasswordInfo reqResult = gson.fromJson(msg.obj.toString(), UpdatePasswordInfo.class);
                            if (reqResult.status.equals("SUCCESS")) {
                                // Copies the uploaded temp file over the final hashed-name file.
                                // If the copy fails it is only printed, and the preference is
                                // still updated below.
                                File filetemp = new File(mFileImagePathDexed + "_temp");
                                File fileold = new File(mFileImagePathDexed);

                                try {
                                    Common.copyUseChannel(filetemp, fileold);
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }

                                SharedPreferences.Editor editorData = getSharedPreferences("config", 0).edit();
                                // Example: a path of ImgUrl + "/a.jpg" stores "a.jpg" under
                                // "avarta". getAvatar reads that value on the next resume.
                                String bitmapName = mFileImagePath.substring(mFileImagePath.lastIndexOf("/") + 1);
                                Logger.d(TAG, "bitmapName == ---->" + bitmapName);
                                editorData.putString("avarta", bitmapName);
                                editorData.commit();
                                // The whole shared bitmap cache is cleared, so the next load of
                                // this avatar name cannot reuse the old bitmap.
                                HashMap<String, Bitmap> sHardBitmapCache = ImageUtil.getInstance().getSHardBitmapCache();
                                sHardBitmapCache.clear();
                                try {
                                    // Decodes the final file so the new avatar shows at once. A
                                    // null result from decodeStream leaves the current image in
                                    // place.
                                    FileInputStream is = new FileInputStream(mFileImagePathDexed);
                                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                                    is.close();

                                    if (null != bitmap) {
                                        mImageViewAvatar.setImageBitmap(bitmap);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                messagesManager(Constants.MESSAGE_AVARAR_SET_SUCCESS);
                            } else {
                                BaseToast(reqResult.reason);
                            }
                        } catch (JsonSyntaxException ex) {
                            ex.printStackTrace();
                            ToastUtils.showToast(MapApplication.mContext, MResource.getIdByName(MapApplication.mContext, "string", "zyqt_MESSAGE_INTERNET_ERROR"));
                        }
                    } else if (msg.arg1 == UploadUtil.UPLOAD_FILE_NOT_EXISTS_CODE) {
                        BaseToast("上传的文件不存在");
                    } else if (msg.arg1 == UploadUtil.UPLOAD_SERVER_ERROR_CODE) {
                        BaseToast("服务器繁忙请稍等在试");
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * When the GPS service's running flag is set, the code binds with BIND_AUTO_CREATE, calls
     * startService, unbinds mConnection and finally stops the service, in that order. The phone
     * step service is then stopped with the "nosave" stop action instead of the one the switch
     * uses.
     */
    private void clearServise() {
        if (StepService_GPS.isRunning) {

            getActivity().bindService(new Intent(getActivity(), StepService_GPS.class), mConnection, Context.BIND_AUTO_CREATE | Context.BIND_DEBUG_UNBIND);
            Intent i = new Intent();
            i.setClass(getActivity(), StepService_GPS.class);
            getActivity().startService(i);
            getActivity().unbindService(mConnection);
            mActivity.stopService(new Intent().setClass(mActivity, StepService_GPS.class));
        }
        if (StepService.isRunning) {
            StepController mStepController = new StepController();
            mStepController.setContext(getActivity());
            mStepController.setStopAction("cmcc.mhealth.app.sports.phonestep_stop_nosave_action");
            mStepController.stopStepService();
        }
    }

    /**
     * Each view id is resolved by name and compared in turn, and the first match runs. The shared
     * intent object is filled only by the branches that launch a screen with it.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        getSharedPreferences("config", 0);
        if (v.getId() == MResource.getIdByName(MapApplication.mContext, "id", "button_input_bg_back")) {

            // Only on SDK levels above 17 is the TgbleManagerNeuro upload timer cancelled before
            // the host activity finishes.
            if (Build.VERSION.SDK_INT > 17) {
                TgbleManagerNeuro mange = TgbleManagerNeuro.getSingleInstance(getActivity().getApplicationContext());
                mange.cancleUploadTime();
            }
            getActivity().finish();
        } else if (v.getId() == MResource.getIdByName(MapApplication.mContext, "id", "setting_face")) {
            openDialogSetFaceImage();

        } else if (v.getId() == MResource.getIdByName(MapApplication.mContext, "id", "setting_sport_target")) {
            intent.setClass(mActivity, SettingTargetStepActivity.class);
            this.startActivity(intent);


        } else if (v.getId() == MResource.getIdByName(MapApplication.mContext, "id", "setting_target_weight")) {
            intent.setClass(mActivity, SettingTargetWeightActivity.class);
            this.startActivity(intent);
        } else if (v.getId() == MResource.getIdByName(MapApplication.mContext, "id", "setting_aboutIS")) {
            intent.setClass(mActivity, SettingAboutActivity.class);
            this.startActivity(intent);
        } else if (v.getId() == MResource.getIdByName(MapApplication.mContext, "id", "setting_exit")) {
            // Services are stopped first. Then, when devicetype is not 0 (a missing key reads as
            // 0), a background thread uploads the latest pedometer record for the stored device
            // id. After that the session keys are reset, the databases cleared, the edits
            // committed, the login screen opened and the activities finished.
            clearServise();

            if (PreferencesUtils.getInt(mActivity, "devicetype", 0) != 0 ) {//标准版本结束时也要上传数据
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String mDeviceId = PreferencesUtils.getString(getActivity(), "deviceid", "");
                        PedometorDataInfo pedo = PedoController.GetPedoController(getActivity()).getLatestPedometer(mDeviceId);
                        UploadManager.uploadBlePedo(pedo);
                    }
                }).start();

            }

            SharedPreferences.Editor sharedata = getSharedPreferences("config", 0).edit();
            sharedata.putBoolean("checkdAuto", false);
            sharedata.putString("server_name", null);
            sharedata.putString("GROUP_UPDATE_VERSION", null);
            sharedata.putString("INPK_UPDATE_TIME_RACE", null);
            sharedata.remove("DLStarttime");
            sharedata.remove("ULStarttime");
            // INSTALL is set to -1, and the two start-time keys are removed rather than set to
            // null.
            sharedata.putInt("INSTALL", -1);
            Common.clearDatabases(getActivity());
            sharedata.commit();
            Intent toLogin = new Intent(getActivity(), PreLoadLoginActivity.class);
            startActivity(toLogin);
            mActivity.finish();
            MapApplication.getInstance().finishActivity();
        } else if (v.getId() == MResource.getIdByName(MapApplication.mContext, "id", "setting_update")) {
            // The update row stays unclickable until the check ends. Every outcome of
            // updateVersion, and both buttons of the update dialog, make it clickable again.
            mRelativeLayout.setClickable(false);
            updateVersion();
        } else if (v.getId() == MResource.getIdByName(MapApplication.mContext, "id", "rl_setting_clear")) {
            // Only the databases are cleared here; preferences and login state stay as they are.
            Common.clearDatabases(getActivity());
            ToastUtils.showToast(mActivity, "清除完成");
        } else if (v.getId() == MResource.getIdByName(MapApplication.mContext, "id", "rlayout_setting_help")) {
            Logger.d(TAG, "load location html");
            intent.setClass(mActivity, SettingAboutActivity.class);
            this.startActivity(intent);

        } else if (v.getId() == MResource.getIdByName(MapApplication.mContext, "id", "rlayout_setting_device")) {

            // The bind-device screen receives a title, the stored password and the phone number
            // read in setValueFromShare.
            intent.setClass(mActivity, DeviceSettingActivityTest.class);
            intent.putExtra("sampletitle", getString(MResource.getIdByName(MapApplication.mContext, "string", "zyqt_textview_binddevice")));
            intent.putExtra("PASSWORD", PreferencesUtils.getString(getActivity(), "PASSWORD", ""));
            intent.putExtra("PHONENUM", mPhoneNum);
            this.startActivity(intent);
        } else if (v.getId() == MResource.getIdByName(MapApplication.mContext, "id", "setting_area")) {
            // Opened for result so the area text can refresh through changeAreaInfoText when the
            // screen returns RESULT_OK.
            Intent _intent = new Intent(mActivity, SettingArea.class);
            startActivityForResult(_intent, AREA_SETTING_ACTIVITY_REQUEST_CODE);
        } else if (v.getId() == MResource.getIdByName(MapApplication.mContext, "id", "rl_bracelet_setting")) {
            // devicetype 21 or 22 opens DingdangSettingActivity, 20 opens BraceletSettingActivity,
            // and any other value does nothing. onStart shows this row only for those three
            // values.
            int deviceType = PreferencesUtils.getInt(getActivity(), "devicetype", 0);
            if(deviceType == 21
                    || deviceType == 22){
                intent.setClass(mActivity, DingdangSettingActivity.class);
                this.startActivity(intent);
            } else if(deviceType == 20) {
                intent.setClass(mActivity, BraceletSettingActivity.class);
                this.startActivity(intent);
            }
        } else if(v.getId() == MResource.getIdByName(MapApplication.mContext, "id", "setting_problem")){
            // Opens WebViewActivity with the questions page address under the "UserInfo" extra and
            // a title extra, using the application context as the class context.
            String url = "http://portal.example/phr/openClientApi.do?action=questionList";
            Intent intent1 = new Intent();
            intent1.putExtra("UserInfo", url);
            intent1.putExtra("title", "常见问题");
            intent1.setClass(getActivity().getApplicationContext(), WebViewActivity.class);
            startActivity(intent1);
        }
    }

    /**
     * Network and version checks run on a new thread. When a newer version exists, the dialog is
     * shown on the UI thread. Otherwise the row is made clickable again and either the up-to-date
     * message or, when offline, the server-exception message is posted. The comparison uses
     * mVerName, which is "" if setValueFromShare could not read the package version.
     */
    private void updateVersion() {
        new Thread() {
            @Override
            public void run() {
                if (NetworkTool.isOnline(mActivity)) {
                    if (UpdateSoftWareTools.isNewVersionAvaliable(mVerName)) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateAPK();
                            }
                        });
                    } else {
                        mRelativeLayout.setClickable(true);
                        messagesManager(Constants.MESSAGE_UPDATED_VERSION);
                    }
                } else {
                    mRelativeLayout.setClickable(true);
                    messagesManager(Constants.MESSAGE_SERVER_EXCEPTION);
                }
            }
        }.start();
    }

    /**
     * Builds the dialog text from the current version plus UpdateSoftWareTools.newVerName and
     * newVerInfo. It is reached only after isNewVersionAvaliable returned true, and the confirm
     * button passes UpdateSoftWareTools.download to the download screen.
     */
    private void updateAPK() {
        StringBuffer sb = new StringBuffer();
        sb.append("当前版本: \t");
        sb.append(mVerName + "\n");
        sb.append("发现新版本:\t");
        sb.append(UpdateSoftWareTools.newVerName + "\n");
        sb.append("更新说明:\t\n");
        sb.append(UpdateSoftWareTools.newVerInfo + "\n");
        sb.append("\n是否更新?");

        String dialogHeadText = "更新提示";
        String dialogContent = sb.toString();
        final Dialog dialog = new Dialog(getActivity(), MResource.getIdByName(MapApplication.mContext, "style", "zyqt_dialog_withStatusBar"));
        dialog.setContentView(MResource.getIdByName(MapApplication.mContext, "layout", "zyqt_dialog_delete"));
        ((TextView) dialog.findViewById(MResource.getIdByName(MapApplication.mContext, "id", "Introduction_delete"))).setText(dialogHeadText);
        ((TextView) dialog.findViewById(MResource.getIdByName(MapApplication.mContext, "id", "Introduction_delete_detail"))).setText(dialogContent);
        // The delete dialog layout is reused: its single yes button is hidden and the two-button
        // row is shown for confirm and cancel.
        dialog.findViewById(MResource.getIdByName(MapApplication.mContext, "id", "btn_dialog_delete_yes")).setVisibility(View.GONE);
        dialog.findViewById(MResource.getIdByName(MapApplication.mContext, "id", "ll_dialog_delete_buttons")).setVisibility(View.VISIBLE);
        dialog.findViewById(MResource.getIdByName(MapApplication.mContext, "id", "btn_dialog_delete_sure")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                mRelativeLayout.setClickable(true);
                int internet = NetworkTool.getNetworkState(mActivity);

                // A network state of 0 is treated as offline and only shows the network error
                // toast. Any other value opens PreLoadAPKUpdateProgressActivity.
                if (internet != 0) {
                    Intent intent = new Intent();
                    intent.putExtra("downloadsite", UpdateSoftWareTools.download);
                    intent.setClass(mActivity, PreLoadAPKUpdateProgressActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(MapApplication.mContext, MResource.getIdByName(MapApplication.mContext, "string", "zyqt_MESSAGE_INTERNET_ERROR"));
                }

            }
        });
        dialog.findViewById(MResource.getIdByName(MapApplication.mContext, "id", "btn_dialog_delete_cancle")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                mRelativeLayout.setClickable(true);
            }
        });
        dialog.show();
    }

    /**
     * Wraps the uploaded byte count in a message with what UPLOAD_IN_PROCESS. The handler has no
     * case for it.
     */
    @Override
    public void onUploadProcess(int uploadSize) {
        Message msg = Message.obtain();
        msg.what = UPLOAD_IN_PROCESS;
        msg.arg1 = uploadSize;
        handler.sendMessage(msg);
    }

    /**
     * Wraps the file size in a message with what UPLOAD_INIT_PROCESS. The handler likewise has no
     * case for it.
     */
    @Override
    public void initUpload(int fileSize) {
        Message msg = Message.obtain();
        msg.what = UPLOAD_INIT_PROCESS;
        msg.arg1 = fileSize;
        handler.sendMessage(msg);
    }

    /**
     * Closes the progress dialog that toUploadFile opened, then posts the response code in arg1
     * and the body in obj as UPLOAD_FILE_DONE.
     */
    @Override
    public void onUploadDone(int responseCode, String message) {
        mProgressDialog.dismiss();
        Message msg = Message.obtain();
        msg.what = UPLOAD_FILE_DONE;
        msg.arg1 = responseCode;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    /**
     * Registers this fragment as UploadUtil's listener before starting, so the progress and done
     * callbacks above come back here. Phone number and password are read again from "config" and
     * sent as userid and psw. The temp file goes under form key "pic" to DataSyn.strHttpURL plus
     * "uploadAvatar".
     */
    private void toUploadFile() {
        mProgressDialog.setMessage("正在上传文件...");
        mProgressDialog.show();
        String fileKey = "pic";
        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态

        Map<String, String> params = new HashMap<String, String>();
        SharedPreferences info = getSharedPreferences("config", 0);
        mPhoneNum = info.getString("PHONENUM", "");
        String password = info.getString("PASSWORD", "");
        params.put("userid", mPhoneNum);
        params.put("psw", password);
        requestURL = DataSyn.strHttpURL + "uploadAvatar";
        uploadUtil.uploadFile(mFileImagePathDexed + "_temp", fileKey, requestURL, params);
    }

    /**
     * The base class hook for binding views; all the lookups are in initView.
     */
    @Override
    public void findViews() {
        initView();
    }

    @Override
    public void clickListner() {
    }

    @Override
    public void loadLogic() {
    }
}
