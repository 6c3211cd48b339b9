/*
 * Shows a four-digit PIN pad and either records a new PIN over two matching rounds or checks an
 * entry against the stored one. Digits from the embedded NumericKeyboard go to appendDigit, which
 * fills four slots and lights one dot per slot. Once the fourth slot is set, onPasswordComplete
 * runs after a short delay and acts on the public state field, which the caller must set before
 * input starts. Results reach the host only through LockListener, and AppPreferences holds the
 * stored PIN.
 */
package com.quabemex.news.dianjing.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.util.AppPreferences;

/**
 * @ClassName: NumberLockCustomView 
 * @Description: 数字密码view
 */
public class NumberLockCustomView extends FrameLayout {

	private Context context;
	private ImageView pwdImage1;
	private ImageView pwdImage2;
	private ImageView pwdImage3;
	private ImageView pwdImage4;
	public NumericKeyboard keyboard;

	/**
	 * Each slot holds one digit as a string, and an empty string marks an unfilled slot;
	 * appendDigit fills the slots in order 1 to 4.
	 */
	private String digit1 = "";
	private String digit2 = "";
	private String digit3 = "";
	private String digit4 = "";
	private String inputPassword;

	/**
	 * Holds the first entry between the two setting rounds; each first round replaces it.
	 */
	private StringBuffer firstInput = new StringBuffer();
	public TextView infoText;

	/**
	 * 0 设置手势一次 1 验证手势 2 设置手势二次
	 * */
	public int state;

	private LockListener lockListener;

	public NumberLockCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews(context);
		setupKeyboard();
	}

	public NumberLockCustomView(Context context) {
		super(context);

		initViews(context);
		setupKeyboard();
	}

	public void setLockListener(LockListener listener) {
		lockListener = listener;
	}

	public interface LockListener {
		void onVerified();

		void onPasswordSet();

		void onWrongPassword();

		void onPasswordMismatch();
	}

	private void initViews(Context context) {
		
		View rootview = View.inflate(context, R.layout.number_lock_custom_view, this);

		keyboard = (NumericKeyboard) rootview.findViewById(R.id.nk);
		this.context = context;
		pwdImage1 = (ImageView) rootview.findViewById(R.id.iv_pwd1);
		pwdImage2 = (ImageView) rootview.findViewById(R.id.iv_pwd2);
		pwdImage3 = (ImageView) rootview.findViewById(R.id.iv_pwd3);
		pwdImage4 = (ImageView) rootview.findViewById(R.id.iv_pwd4);
		infoText = (TextView) rootview.findViewById(R.id.tv_info);

	}

	private void onPasswordComplete(final Context context) {
		
		// Joins the four slots, so pressing keys 1, 2, 3 and 4 gives "1234".
		inputPassword = digit1 + digit2 + digit3 + digit4;
		// State 0 only keeps the first round and moves to state 2; nothing is saved until a second
		// entry matches it.
		if (state == 0) {
			infoText.setText(context.getString(R.string.please_input_pwd_again));
			state = 2;
			firstInput = new StringBuffer(inputPassword);
			clearInput();
		} else if (state == 1) {
			// Compared as a plain string against the number saved by an earlier successful setting
			// round.
			if (inputPassword.equals(AppPreferences.getLockscreenNumber(context))) {
				if (lockListener != null) {
					clearInput();
					lockListener.onVerified();
				}
			} else {
				if (lockListener != null) {
					lockListener.onWrongPassword();
				}
			}

		} else if (state == 2) {
			if (inputPassword.equals(firstInput.toString())) {
				showToast(context, context.getString(R.string.setting_pwd_success));
				AppPreferences.setLockscreenNumber(context, inputPassword );
				AppPreferences.setGestureType(context, "2");
				
				if (lockListener != null) {
					lockListener.onPasswordSet();
				}
			} else {
				// On a mismatch the state stays 2, so the next four digits are compared against
				// the same first entry again.
				showToast(context, context.getString(R.string.not_equals));
				clearInput();
				if (lockListener != null) {
					lockListener.onPasswordMismatch();
				}
			}

		}
	}

	private void setupKeyboard() {
		keyboard.setKeyListener(new NumericKeyboard.KeyListener() {

			@Override
			public void onDelete() {
				// The keyboard's delete key erases every entered digit at once, not just the last
				// one.
				clearInput();
			}

			@Override
			public void onNumber(int number) {
				// Digits arrive as ints 0 to 9 and are stored as one-character strings.
				appendDigit(context, number + "");
			}
		});
	}

	private void appendDigit(final Context context, String digit) {
		if ("".equals(digit1)) {
			pwdImage1.setImageResource(R.drawable.lock_title_number_show_on);
			digit1 = digit;
		} else if ("".equals(digit2)) {
			pwdImage2.setImageResource(R.drawable.lock_title_number_show_on);
			digit2 = digit;
		} else if ("".equals(digit3)) {
			pwdImage3.setImageResource(R.drawable.lock_title_number_show_on);
			digit3 = digit;
		} else if ("".equals(digit4)) {
			// Once all four slots are full no branch matches, so further keys are ignored until
			// clearInput empties the slots.
			pwdImage4.setImageResource(R.drawable.lock_title_number_show_on);
			digit4 = digit;

			// The 300 ms delay lets the fourth dot be drawn before the entry is checked and
			// possibly cleared.
			postDelayed(new Runnable() {
				public void run() {
					onPasswordComplete(context);
				}
			}, 300);

		}
	}

	/**
	 * Resets every slot and its dot, so the next appendDigit starts again at slot 1; it is public
	 * so the host can restart input.
	 */
	public void clearInput() {

		pwdImage4.setImageResource(R.drawable.lock_title_number_show_off);
		digit4 = "";

		pwdImage3.setImageResource(R.drawable.lock_title_number_show_off);
		digit3 = "";

		pwdImage2.setImageResource(R.drawable.lock_title_number_show_off);
		digit2 = "";

		pwdImage1.setImageResource(R.drawable.lock_title_number_show_off);
		digit1 = "";

	}

	private void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

}
