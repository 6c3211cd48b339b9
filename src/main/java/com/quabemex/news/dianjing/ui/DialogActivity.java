/*
 * Shows a guide dialog for one lock-screen permission step, with the title and step number read
 * from the extras "title" and "posstep". The step number "1", "2" or "3" decides which of the
 * step1 layout, the step2 layout, the divider line and the step3 bottom text are visible. The text
 * with id tv_dialog_text and the submit button both just close the page. Two private helpers at
 * the end launch system settings screens, and if the launch fails they show a toast and close the
 * page.
 */
package com.quabemex.news.dianjing.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.ui.base.BaseActivity;

/*
 * 
 * 锁屏弹框未开启权限引导类
 *
 */
public class DialogActivity extends BaseActivity {
    private String title = "";
    private String posStep = "";
    private String manufacturer ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.step_dialog_layout);
        // Precondition: the starting intent must carry an extras Bundle with "posstep", because a
        // missing value leaves posStep null and the equals calls in setupViews would throw.
        title = getIntent().getExtras().getString("title");
        posStep = getIntent().getExtras().getString("posstep");
        manufacturer = Build.MANUFACTURER.toLowerCase().trim();
        setupViews();
    }

    private void setupViews() {
        TextView titleText = (TextView) findViewById(R.id.tv_dialog_title_text);
        TextView dianjiText = (TextView) findViewById(R.id.tv_dialog_text);
        ImageView dismiss_picture = (ImageView) findViewById(R.id.iv_dialog_dismiss);
        LinearLayout step1Linearlayout = (LinearLayout)findViewById(R.id.step1_dialog_linearlayout);
        LinearLayout step2Linearlayout = (LinearLayout)findViewById(R.id.step2_dialog_linearlayout);
        TextView step3_bottom_text = (TextView) findViewById(R.id.step3_text_dialog);
        View lineview=findViewById(R.id.step_line);
        Button submit_btn = (Button) findViewById(R.id.submit_btn);
        titleText.setText(title);
        // Any value other than "1", "2" or "3" leaves every section at the visibility set in the
        // layout. In step 1 the divider keeps its layout visibility, step 2 hides it and step 3
        // shows it.
        if (posStep.equals("1")) {
            step1Linearlayout.setVisibility(View.VISIBLE);
            step2Linearlayout.setVisibility(View.GONE);
            step3_bottom_text.setVisibility(View.GONE);
        } else if (posStep.equals("2")) {
            step2Linearlayout.setVisibility(View.VISIBLE);
            lineview.setVisibility(View.GONE);
            step1Linearlayout.setVisibility(View.GONE);
            step3_bottom_text.setVisibility(View.GONE);
        } else if (posStep.equals("3")) {
        	 lineview.setVisibility(View.VISIBLE);
        	 step3_bottom_text.setVisibility(View.VISIBLE);
             step1Linearlayout.setVisibility(View.GONE);
             step2Linearlayout.setVisibility(View.GONE);
        }
        /***
         * 点赏引导关闭
         */
        dianjiText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        /***
         * 点击确定关闭
         */
        submit_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (posStep.equals("1")) {
                } else if (posStep.equals("2")) {
                } else if (posStep.equals("3")) {
                }
                // Whatever the step, pressing the button ends by finishing the activity.
                finish();
            }
        });
    }
    /**
     * Screen on and off events are ignored, so this guide stays open across screen changes.
     */
    @Override
    protected void onScreenOn() {

    }
    @Override
    protected void onScreenOff() {

    }
    private void openLockScreenSettings(){
        // Targets the system ChooseLockGeneric screen by explicit component, with NEW_TASK so that
        // settings starts in its own task. If that component is absent or cannot be started,
        // startActivity throws and the catch shows gotoSettingFailTips and closes this page.
        Intent intent = new Intent("com.android.settings.SETUP_LOCK_SCREEN");
        intent.setClassName("com.android.settings", "com.android.settings.ChooseLockGeneric");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        }catch(Exception e){
            Toast.makeText(DialogActivity.this , R.string.gotoSettingFailTips , Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    private void openSettingsLauncher(){
        // Opens the settings app's launcher entry by package and launcher category instead of a
        // named component; a failed launch is handled the same way as in openLockScreenSettings.
        Intent intent = new Intent();
        intent.setPackage("com.android.settings");
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        }catch(Exception e){
            Toast.makeText(DialogActivity.this , R.string.gotoSettingFailTips , Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
