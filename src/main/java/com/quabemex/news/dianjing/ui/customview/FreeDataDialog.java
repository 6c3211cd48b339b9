/*
 * A dialog built from a title, an optional HTML message and a button label, all stored at
 * construction and applied to the inflated layout in onCreate; tapping the button dismisses it.
 */
package com.quabemex.news.dianjing.ui.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quabemex.news.dianjing.R;

public class FreeDataDialog extends Dialog{
	
	private String title;
	private String message;
	private String buttonText;
	
	public FreeDataDialog(Context context,String title,String message,String buttonText) {
		super(context, R.style.LoadingDialogStyle);
		this.title = title;
		this.message = message;
		this.buttonText = buttonText;
	}
	
	private void bindViews(){
		((TextView)findViewById(R.id.title)).setText(title);
		// An empty or null message leaves the message view with whatever text the layout gives it,
		// instead of passing it to Html.fromHtml.
		if(!TextUtils.isEmpty(message)){
			((TextView)findViewById(R.id.message)).setText(Html.fromHtml(message));
		}
		TextView button = (TextView)findViewById(R.id.button);
		button.setText(buttonText);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.free_data_dialog);
		
		// The back key cancels the dialog, but a tap outside it does not.
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(false);
		
		bindViews();
	}

}
