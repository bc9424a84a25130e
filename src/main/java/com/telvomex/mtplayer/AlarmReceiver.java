/*
 * On each broadcast this receiver posts one notice inviting the user to watch popular videos.
 * Tapping the notice opens PopularVideoActivity and removes the notice.
 */
package com.telvomex.mtplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.telvomex.mtplayer.activity.PopularVideoActivity;

public class AlarmReceiver extends BroadcastReceiver
{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		showMessage(context);
	}

	private void showMessage(Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = "Youtube video player";
		String bigText = "You can watch recent popular videos";
		String content = "You can watch recent popular videos";
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.ic_launcher)
		.setContentTitle(title)
		.setStyle(new NotificationCompat.BigTextStyle().bigText(bigText))
		.setContentText(content);
		
		Intent resultIntent = new Intent(context, PopularVideoActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses a PopularVideoActivity already at the top of its task
		// instead of stacking a second copy.
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT makes repeated alarms reuse one PendingIntent
		// rather than create new ones.
		PendingIntent contentIntent = PendingIntent.getActivity(context,0, resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		
		mBuilder.setContentIntent(contentIntent);
		
		Notification notification = mBuilder.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// The fixed id 456 makes each alarm replace the previous notice instead of adding another.
		mNotificationManager.notify(456, notification);
	}
}
