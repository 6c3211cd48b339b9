/*
 * A notification flagged as ongoing, whose content is the app's remote_view layout.
 */
package com.quabemex.news.dianjing.ui.customview;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

import com.quabemex.news.dianjing.R;

public class NotificationView extends Notification {

	private Context context;

	public NotificationView(Context context, int iconId, CharSequence tickerText, long time) {
		super(iconId, tickerText, time);
		this.context = context;
		
		// Plain assignment replaces any flags set earlier with only the ongoing flag.
		flags = Notification.FLAG_ONGOING_EVENT;
		contentView = new RemoteViews(
				this.context.getPackageName(), R.layout.remote_view);
	}
}
