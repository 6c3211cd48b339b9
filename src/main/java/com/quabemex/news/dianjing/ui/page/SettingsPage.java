/*
 * Builds the settings screen from setting_activity and restores each toggle from AppPreferences.
 * When a toggle changes, it writes the new state back under the same key and, for most toggles,
 * reports an on or off statistics event. Row clicks arrive at onClick, which opens the feedback or
 * about screen. For the update row it checks the network and asks UpdateChecker for a new version,
 * then shows a reusable dialog that starts the download. load(), onResume() and the update flow
 * each compare the stored "serverversion" with the installed version code to show the new-version
 * badge. onResume() also resets the per-visit guards for the FAQ link and the about row.
 */
package com.quabemex.news.dianjing.ui.page;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.quabemex.news.dianjing.AppConfig;
import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.ui.AboutActivity;
import com.quabemex.news.dianjing.ui.FeedbackActivity;
import com.quabemex.news.dianjing.ui.base.BasePage;
import com.quabemex.news.dianjing.ui.webView.WebActivity;
import com.quabemex.news.dianjing.util.AppPreferences;
import com.quabemex.news.dianjing.util.LogUtil;
import com.quabemex.news.dianjing.util.MediaFileUtil;
import com.quabemex.news.dianjing.util.CommonUtil;
import com.quabemex.news.dianjing.util.UpdateChecker;
import com.quabemex.news.dianjing.util.download.ConnectionUtil;

import java.io.IOException;

import org.json.JSONException;

/**
 * 设置页
 */
public class SettingsPage extends BasePage implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    private View rootView;
    // 用于更新
    private AlertDialog updateDialog;
    private ImageView backgroundImage;
    // 本地版本号
    private TextView versionText;
    // 更新提示
    private ToggleButton updateToggle;
    // 广告
    private ToggleButton adToggle;
    // 联系我们
    private RelativeLayout feedbackLayout;
    // 关于我们
    private RelativeLayout aboutLayout;
    private RelativeLayout appVersionRow;
    private TextView versionSwitchText;
    private ToggleButton appVersionToggle;

    private ImageView updateBadge;

    /**
     * Created when the page is constructed, so it posts to that thread's looper; it is used only
     * to re-enable the about row.
     */
    private Handler handler = new Handler();

    /**
     * Set when the FAQ page opens and cleared in onResume, so the FAQ page opens at most once per
     * visit to this page.
     */
    private boolean faqOpened = false;
    /**
     * Cleared by an about-row click and set back one second later or in onResume.
     */
    private boolean aboutClickable = true;

    private RelativeLayout aboutRow;
    private RelativeLayout feedbackRow;
    private RelativeLayout problemsRow;
    private RelativeLayout updateRow;
    //视频自动播放
    private ToggleButton autoPlayToggle;

    private RelativeLayout problemsEntry; //问题入口
    private RelativeLayout problemsLayout;


    private String logTag = "PageLeft";

    public SettingsPage(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from( this.context);
        rootView = inflater.inflate(R.layout.setting_activity, this, true);
        initViews(rootView);
    }

    /**
     * 初始化控件
     */
    private void initViews(View root) {
        // These four rows share this page's onClick; problemsRow has the same id as problemsLayout
        // below, so its listener is replaced there.
        feedbackRow = (RelativeLayout) root.findViewById( R.id.rl_settring_feedback);
        problemsRow = (RelativeLayout) root.findViewById( R.id.rl_settring_problems);
        updateRow = (RelativeLayout) root.findViewById( R.id.rl_setting_update);
        aboutRow = (RelativeLayout) root.findViewById( R.id.rl_setting_about);

        feedbackRow.setOnClickListener(this);
        problemsRow.setOnClickListener(this);
        updateRow.setOnClickListener(this);
        aboutRow.setOnClickListener(this);

        // 服务器端获取新版本提醒
        updateBadge = (ImageView) root.findViewById( R.id.red);

        problemsLayout = (RelativeLayout) root.findViewById(  R.id.rl_settring_problems);
        // The problems row starts hidden, so its click handler only runs once the row is visible.
        problemsLayout.setVisibility( View.GONE);
        // 问题
        problemsLayout.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // 点击常见问题 需要统计
                ApiClient.reportMaidian(context, 14023, "查看常见问题", "" );
                // 设置常见问题页面
                if (!faqOpened) {
                    // The click is reported every time, but the page opens only while faqOpened is
                    // false; after that, further clicks open nothing until onResume.
                    String mUrl;
                    if (AppConfig.testEnvironmentEnabled) {
                        mUrl = "https://bugs.app.example";
                    } else {
                        if (AppContext.wifiConnected) {
                            mUrl = "https://bugs.app.example";
                        } else {
                            mUrl = "https://bugs.app.example";
                        }
                    }
                    intent.setClass( context, WebActivity.class);
                    intent.putExtra("url", mUrl);
                    intent.putExtra("from", "0");
                    context.startActivity( intent);
                    faqOpened = true;
                }
            }
        });

        // These lookups use the page's own findViewById; since root was inflated with attachToRoot
        // true, they search the same view tree as root.findViewById.
        appVersionRow = (RelativeLayout) findViewById( R.id.rl_change_to_app_version);
        appVersionRow.setVisibility( View.GONE);

        versionSwitchText = (TextView) findViewById( R.id.tv_change_LR_page_version);
        appVersionToggle = (ToggleButton) findViewById( R.id.app_version_togbtn);
        // The listener is attached before setChecked below, so restoring a checked state runs it
        // once, which writes the same preference value back and sets the label.
        appVersionToggle.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    versionSwitchText.setText( "切换到客户端版本");
                } else {
                    versionSwitchText.setText( "切换到H5版本");
                }
                AppPreferences.setBoolean( "change_to_app_version", isChecked);
            }
        });

        // 开关关联sharedpreference
        appVersionToggle.setChecked(AppPreferences.getBooleanWithDefault("change_to_app_version", AppConfig.altPagesEnabled));

        // The label is set again from the same preference, which covers the unchecked case where
        // setChecked changed nothing and the listener did not run.
        if(AppPreferences.getBooleanWithDefault("change_to_app_version", AppConfig.altPagesEnabled)) {
            versionSwitchText.setText("切换到客户端版本");
        }else {
            versionSwitchText.setText("切换到H5版本");
        }

        backgroundImage = (ImageView) findViewById( R.id.ll_setting_bg);

        adToggle = (ToggleButton) findViewById( R.id.advertising_togbtn);
        updateToggle = (ToggleButton) findViewById( R.id.updata_togbtn);


        feedbackLayout = (RelativeLayout) findViewById( R.id.rl_settring_feedback);
        problemsEntry = (RelativeLayout) findViewById( R.id.rl_settring_problems);
        versionText = (TextView) findViewById( R.id.version_text);
        versionText.setText( CommonUtil.getVersionName(context));
        aboutLayout = (RelativeLayout) findViewById( R.id.rl_setting_about);

        // Both toggles are restored before their listeners exist, so restoring neither reports an
        // event nor writes the preference back; both keys default to true when unset.
        updateToggle.setChecked(AppPreferences.getBooleanWithDefault("updata", true));
        adToggle.setChecked(AppPreferences.getBooleanWithDefault("advertising", true));

        updateToggle.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    ApiClient.reportMaidian(context, 14003, "打开提示", "" );
                } else {
                    ApiClient.reportMaidian(context, 14004, "关闭提示", "" );
                }
                AppPreferences.setBoolean( "updata", isChecked);
            }
        });

        adToggle.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    ApiClient.reportMaidian(context, 14006, "打开广告", "" );
                } else {
                    ApiClient.reportMaidian(context, 14007, "关闭广告", "" );
                }
                AppPreferences.setBoolean( "advertising", isChecked);
            }
        });

        TextView tv_version = (TextView) root.findViewById( R.id.tv_version);
        tv_version.setText( CommonUtil.getVersionName(context));

        //自动播放 统计
        autoPlayToggle = (ToggleButton) root.findViewById( R.id.auto_play_togbtn);
        // Auto-play uses the same order: restore from "auto_play" (default true), then attach the
        // listener that reports and saves each later change.
        autoPlayToggle.setChecked(AppPreferences.getBooleanWithDefault("auto_play", true));
        autoPlayToggle.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    ApiClient.reportMaidian(context, 14048, "打开自动播放", "" );
                } else {
                    ApiClient.reportMaidian(context, 14047, "关闭自动播放", "" );
                }
                AppPreferences.setBoolean( "auto_play", isChecked);
            }
        });
    }

    /**
     * 加载方法 <br/>
     * 服务器版本较新时显示新版本提醒
     */
    @Override
    public void load() {
        // The stored server version is a string that must parse as an integer, and it is "1" when
        // nothing is stored. For example, a stored "25" against installed code 24 shows the badge.
        // This method only shows the badge and never hides it.
        if (Integer.parseInt(AppPreferences.getStringWithDefault("serverversion", "1")) > CommonUtil.getVersionCode(context)) {
            updateBadge.setVisibility( View.VISIBLE);
        }

        LogUtil.info(logTag, "load");
    }

    /**
     * 停止加载方法
     */
    @Override
    public void stop() {
        LogUtil.info(logTag, "stop");
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        super.onResume();
        // Reopens the FAQ guard for this visit; the background is then reset to translucent black
        // and the about row is re-enabled.
        faqOpened = false;
        backgroundImage.setImageDrawable( new ColorDrawable(Color.parseColor("#66000000")));
        aboutClickable = true;
        if (Integer.parseInt(AppPreferences.getStringWithDefault("serverversion", "1")) > CommonUtil.getVersionCode(context)) {
            updateBadge.setVisibility( View.VISIBLE);
        }
        LogUtil.info(logTag, "onresume");
    }

    /**
     * 点击事件
     * @param v 被点击的视图
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Only the feedback, update and about rows are handled; any other id falls through with no
        // effect.
        switch (v.getId()) {
            case R.id.rl_settring_feedback:
                ApiClient.reportMaidian(context, 14001, "进入联系我们", "" );
                //把intent对象传递过去
                context.startActivity( intent.setClass(context, FeedbackActivity.class));
                break;
            case R.id.rl_setting_update:
                LogUtil.info("lisi", "shezhizheli");
                // 检查版本
                    if(ConnectionUtil.isNetworkAvailable(context)){
                        UpdateChecker.checkUpdate(v, true, 2, new UpdateChecker.UpdateCallback() {
                            @Override
                            public void onUpdateFound(final String appUrl, String updateInfo, final String version) {

                                // If this APK URL is already downloading, only a toast is shown
                                // and no dialog opens.
                                if (MediaFileUtil.isDownloading(appUrl)) {
                                    Toast.makeText( SettingsPage.this.context, "已经开始下载", Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    // The dialog is shown only when it is not already showing;
                                    // either way its window is set up again below.
                                    if(updateDialog == null){
                                        updateDialog = new AlertDialog.Builder(getContext()).create();
                                        if (!updateDialog.isShowing()) {
                                            updateDialog.show();
                                        }
                                    }else{
                                        if (!updateDialog.isShowing()) {
                                            updateDialog.show();
                                        }
                                    }
                                    updateDialog.setCanceledOnTouchOutside(true);
                                    updateDialog.setCancelable(true);
                                    Window window = updateDialog.getWindow();
                                    // Width is three quarters of the screen: with screenWidth 1080
                                    // it is 1080 - 270 = 810 pixels, and the height wraps the
                                    // content.
                                    window.setLayout( AppConfig.screenWidth - (AppConfig.screenWidth/4),WindowManager.LayoutParams.WRAP_CONTENT);//这里需要设置下，显示的是dialog的大小
                                    // The content is set after show(), so step_dialog_layout
                                    // replaces the dialog's built-in layout, and the views below
                                    // are looked up in it.
                                    window.setContentView(R.layout.step_dialog_layout);
                                    WindowManager.LayoutParams lp= window.getAttributes();
                                    // A negative y offset moves the dialog 30 pixels up from its
                                    // default position.
                                    lp.y = -30;
                                    window.setAttributes(lp);
                                    Button submit_btn = (Button) window.findViewById(R.id.submit_btn);
                                    TextView dialogTitleText = (TextView) window.findViewById(R.id.tv_dialog_title_text);
                                    dialogTitleText.setText("版本更新");
                                    TextView step3_bottom_text = (TextView) window.findViewById(R.id.step3_text_dialog);
                                    step3_bottom_text.setText(updateInfo);
                                    ImageView dismissImg = (ImageView) window.findViewById(R.id.iv_dialog_dismiss);
                                    submit_btn.setText("确定");
                                    submit_btn.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Confirming closes the dialog, reports the update
                                            // event with the version appended to its label, then
                                            // starts downloading appUrl under that version.
                                            updateDialog.cancel();
                                            updateDialog.dismiss();
                                            // 上传设置页面点击事件的统计
                                            ApiClient.reportMaidian(AppContext.instance, 14005, "主动更新版本"+version, "" );
                                            // 开始下载  进行更新
                                            MediaFileUtil.downloadUpdate(AppContext.instance, appUrl, version);
                                        }
                                    });
                                    dismissImg.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            updateDialog.cancel();
                                            updateDialog.dismiss();
                                        }
                                    });
                                    // After the dialog is set up, the badge check from load() is
                                    // posted to this view's queue and repeated.
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (Integer.parseInt(AppPreferences.getStringWithDefault("serverversion", "1")) > CommonUtil.getVersionCode( context)) {
                                                updateBadge.setVisibility( VISIBLE);
                                            }
                                        }
                                    });

                                }

                            }

                            @Override
                            public void onUpdateError(Exception e) {
                                // Only JSON and I/O errors produce a toast; any other exception
                                // type shows nothing.
                                if (e instanceof JSONException) {
                                    Toast.makeText(context, R.string.updateFail, Toast.LENGTH_SHORT).show();
                                }else if(e instanceof IOException){
                                    Toast.makeText(context, R.string.netError, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, context);
                    }else{
                        Toast.makeText(context, R.string.netError, Toast.LENGTH_SHORT).show();
                    }

                break;
            case R.id.rl_setting_about:
                 // A click while aboutClickable is false opens nothing, but it still clears the
                 // flag and schedules another reset.
                 if (aboutClickable) {
                     context.startActivity( intent.setClass(context, AboutActivity.class));
                     ApiClient.reportMaidian(context, 14024, "点击关于我们", "" );
                 }
                // 1秒限制
                 aboutClickable = false;
                // Each click posts its own reset one second later. With clicks at 0 s and 0.5 s,
                // the row becomes clickable again at 1 s, set by the first click's Runnable.
                handler.postDelayed( new Runnable() {

                    @Override
                    public void run() {
                        aboutClickable = true;
                    }
                }, 1000);
                break;
        }
    }
}
