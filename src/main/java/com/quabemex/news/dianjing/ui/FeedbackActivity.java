/*
 * Collects feedback text and an email address and sends them with ApiClient.sendFeedback once four
 * checks pass in order: content non-empty, email non-empty, email matching the pattern, and
 * network available. The first failed check shows its own toast and nothing is sent. On a
 * response, the success toast and finish are posted to the main thread through handler; on a
 * failure only a log entry is written and the page stays open. The page also closes when the
 * screen turns off.
 */
package com.quabemex.news.dianjing.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.ui.base.BaseActivity;
import com.quabemex.news.dianjing.util.LogUtil;
import com.quabemex.news.dianjing.util.download.ConnectionUtil;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * 
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "FeedbackActivity";
	private ImageView bgImage;
    private EditText contentEdit,emailEdit;
    /**
     * Created while the activity is built on the main thread, so Runnables posted from the network
     * callback can safely touch views.
     */
    private Handler handler = new Handler();
    private void initViews() {
    	bgImage = (ImageView)findViewById(R.id.fl_feedback_bg);
    	contentEdit = (EditText)findViewById(R.id.et_feedbackText);
    	emailEdit = (EditText)findViewById(R.id.et_feedbackyouxiang);
    }
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		initViews();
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
		finish();
	}

	public boolean isValidEmail(String email) { 
		String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";         
		Pattern p = Pattern.compile(str);         
		Matcher m = p.matcher(email);         
		return m.matches();     
	}     
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_feedback_return:
				finish();
				break;
			case R.id.submit_btn:
				String feedContent = contentEdit.getText().toString().trim();
				String feedEmail = emailEdit.getText().toString().trim();
				if(TextUtils.isEmpty(feedContent)){
					Toast.makeText(this, R.string.feedbackInputContent, Toast.LENGTH_SHORT).show();
				} else if(TextUtils.isEmpty(feedEmail)){
					Toast.makeText(this, R.string.feedbackEmailMiss, Toast.LENGTH_SHORT).show();
				} else if(!isValidEmail(feedEmail)){
					Toast.makeText(this, R.string.feedbackEmailError, Toast.LENGTH_SHORT).show();
				} else if (ConnectionUtil.isNetworkAvailable(getApplicationContext())) {
					 ApiClient.reportMaidian(this, 14002, "提交反馈意见", "");
					 ApiClient.sendFeedback(this,feedContent,feedEmail,new Callback() {
						
						@Override
						public void onResponse(Response response) throws IOException {
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(FeedbackActivity.this, R.string.feedbackSuccess, Toast.LENGTH_SHORT).show();
									finish();
								}
							});
						}
						
						@Override
						public void onFailure(com.squareup.okhttp.Request request, IOException e) {
							// Failure is only logged: the user sees no toast and the form stays
							// filled for another attempt.
							LogUtil.error(TAG, "意见反馈访问错误!"+request.toString());
						}
					});
				} else {
					Toast.makeText(this, R.string.netError, Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

}
