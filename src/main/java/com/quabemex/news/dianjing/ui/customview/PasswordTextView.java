/*
 * Shows a newly set password in plain text, then about 150 ms later replaces it with a single "*",
 * whatever its length, and reports the password to the listener. Each non-empty setPassword starts
 * its own background thread that sleeps and then messages the handler.
 */
package com.quabemex.news.dianjing.ui.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class PasswordTextView extends TextView {

	private final String maskChar = "*";
	private String password = "";

	private OnTextChangedListener listener;

	/**
	 * The no-argument Handler binds to the looper of the thread that built the view, so setText
	 * and the listener run there rather than on the sleeping thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A password cleared during the wait stays blank and is not reported again.
			if (TextUtils.isEmpty(password))
				return;
			PasswordTextView.this.setText(maskChar);
			if (listener != null)
				listener.onTextChanged(password);
		}
	};

	public PasswordTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTextChangedListener(OnTextChangedListener listener) {
		this.listener = listener;
	}

	public void setPassword(String password) {
		this.password = password;
		if (!TextUtils.isEmpty(password)) {
			setText(password);

			new Thread(new MaskDelayTask()).start();
		} else
			setText("");
	}

	public String getPassword() {
		return password;
	}

	public static interface OnTextChangedListener {
		public void onTextChanged(String text);
	}

	private class MaskDelayTask implements Runnable {

		@Override
		public void run() {
			try {
				Thread.sleep(150);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(0);
		}
	}
}
