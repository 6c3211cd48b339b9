/*
 * A dialog with a title image, title text and body text, all kept from the constructor and pushed
 * into the inflated layout in onCreate; a dismiss icon closes it.
 */
package com.quabemex.news.dianjing.ui.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabemex.news.dianjing.R;

public class TitleImageDialog extends Dialog {

	private TextView titleTextView;
	private TextView textView;
	private ImageView dismissView;
	private ImageView titleImageView;

	private String title;
	private String text;
	private Drawable titleImage;

	public TitleImageDialog(Context context, String title, Drawable titleImage, String text) {
		super(context, R.style.LoadingDialogStyle);
		this.title = title;
		this.text = text;
		this.titleImage = titleImage;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_layout);
		// bindViews must follow setContentView, since findViewById looks up views in the layout
		// just set.
		bindViews();
	}

	private void bindViews() {
		dismissView = (ImageView) findViewById(R.id.iv_dialog_dismiss);
		titleImageView = (ImageView) findViewById(R.id.iv_dialog_title_img);
		titleTextView = (TextView) findViewById(R.id.tv_dialog_title_text);
		textView = (TextView) findViewById(R.id.tv_dialog_text);

		// The image is set as the view's background rather than its image content, so it fills the
		// view's bounds.
		titleImageView.setBackgroundDrawable(titleImage);
		textView.setText(text);
		titleTextView.setText(title);
		dismissView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TitleImageDialog.this.dismiss();
			}
		});
	}
}
