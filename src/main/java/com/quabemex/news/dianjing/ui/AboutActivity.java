/*
 * Shows the about screen with the app's installed version name, and closes itself when the screen
 * turns off or when a view with id iv_about_return is clicked.
 */
package com.quabemex.news.dianjing.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.ui.base.BaseActivity;

/*
 *
 * 关于
 *
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private ImageView aboutBgView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
    }

    private void initViews() {
        aboutBgView = (ImageView) findViewById(R.id.fl_about_bg);
        TextView tv_version = (TextView)findViewById(R.id.tv_version);
        // Concatenating with an empty string turns a null versionName into the text "null" instead
        // of passing null to setText.
        tv_version.setText(""+getVersionName());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onScreenOn() {
    }

    @Override
    protected void onScreenOff() {
        // Finishing on screen-off means this page is gone by the time the screen comes back on.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_about_return:
                finish();
                break;
        }
    }
    public String getVersionName() {
        // "V2.0" is the fallback returned whenever the package lookup throws, for example a
        // NameNotFoundException.
        String name = "V2.0";
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.
                    getPackageInfo(this.getPackageName(), 0);
            name = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            name = "V2.0";
        }
        return name;
    }
}
