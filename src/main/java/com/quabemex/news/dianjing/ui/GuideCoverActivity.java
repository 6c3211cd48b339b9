/*
 * Shows a full-screen guide image picked by the "openpage" intent extra, and closes itself when
 * the image is tapped. The value "openauto" or "openautosystem" sets one of two drawables as the
 * image background. Any other value, or no extra at all, leaves the image from the layout.
 */
package com.quabemex.news.dianjing.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.ui.base.BaseActivity;

/**
 * 引导页，根据来源显示对应的引导图，点击图片即关闭
 */
public class GuideCoverActivity extends BaseActivity {
	private ImageView coverImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, because Android rejects
		// window features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide_cover);
		coverImage = (ImageView) findViewById(R.id.guide_cover_image);
		String isfrom = getIntent().getStringExtra("openpage");
		// Each check tests for null first, so a launch without the extra passes both branches and
		// sets no background.
		if (isfrom != null && isfrom.equals("openauto")) {
			coverImage.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.open_auto));
		} else if (isfrom != null && isfrom.equals("openautosystem")) {
			coverImage.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.open_auto_system));
		}
		coverImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GuideCoverActivity.this.finish();
			}
		});
	}

	@Override
	protected void onScreenOn() {

	}

	@Override
	protected void onScreenOff() {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
