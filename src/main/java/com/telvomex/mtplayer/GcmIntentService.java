/*
 * Turns incoming cloud messages into status-bar notifications. onHandleIntent runs on the
 * IntentService worker thread and sorts each intent by message type. For ordinary messages,
 * readPacket parses the "data" extra into a command and a data object. handleMessage passes only
 * packets whose command is "notice" to showNotice. showNotice builds a notification whose title,
 * texts and optional tap target all come from that data object.
 */
package com.telvomex.mtplayer;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.data.Packet;

import java.util.Random;

import org.json.JSONObject;

public class GcmIntentService  extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;
     
    public static final String TAG = "GCM Demo";
 
    private NotificationManager mNotificationManager;
    
    MetubeApplication metube;
	/* 각각의 Activity 나 Service 에 onCreate() 함수 내에 [ getApplication(); ] 을 호출 한다 */
	@Override
	public void onCreate() {
		/* Application 클래스를 호출 */
		super.onCreate();
		metube = (MetubeApplication) super.getApplication();
	}
	
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
 
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " + extras.toString());
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            	// A missing "data" extra or bad JSON yields a null packet, which handleMessage
            	// ignores.
            	Packet packet = readPacket(intent.getStringExtra("data"));
            	handleMessage( packet);
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
 
    private  void handleMessage(Packet packet){
    	if( packet==null )
    		return;
    	// Any command other than "notice" is dropped without a notification.
    	if( packet.getCommand().equals("notice")){
    		showNotice(packet);
    	}
    }
    
    private void showNotice(Packet p){
    	
    	p.getCommand();
    	DataInfo pd = p.getData();
    	mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE); 
    	
    	
    	String action 	= pd.getString("action");
    	String title 	= pd.getString("title");
    	String bigText 	= pd.getString("bigText");
    	String content 	= pd.getString("content");
    	String uri 	= pd.getString("uri");
    	
    	PendingIntent contentIntent = null;
    	// An empty action leaves the notification without a tap target. A non-empty action becomes
    	// the intent action, and uri, if non-empty, becomes its data.
    	if( !action.equals("") ){
    		Intent resultIntent = new Intent(action);
    		resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		if( !uri.equals("") ){
	    		Uri u = Uri.parse(uri);
	    		resultIntent.setData(u);
    		}
    		// Request code 0 and FLAG_UPDATE_CURRENT let notices with the same action and uri
    		// share a single PendingIntent.
    		contentIntent = PendingIntent.getActivity(this,0, resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
    	}
    	
    	
    	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(title)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(bigText))
            .setContentText(content);
        
        if( contentIntent != null)
        	mBuilder.setContentIntent(contentIntent);
        
        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // A random id below 100000 lets separate notices stack, and two notices that draw the same
        // id replace one another.
        mNotificationManager.notify(new Random().nextInt(100000), notification); 
    }
    
    /**
     * Expects JSON like {"command":"notice","data":{...}}. A null input gives null, and so does
     * any parse or cast failure, whose stack trace is printed.
     */
    private Packet readPacket(String json)
	{
		if (json == null)
			return null;
		try {
		  
		  DataInfo obj = new DataInfo( new JSONObject(json));
		  String command = obj.getString("command");
		  // The nested object must come back from get as a DataInfo; otherwise the cast throws and
		  // the catch below returns null.
		  DataInfo data = (DataInfo)obj.get("data");
		  
		  return new Packet(command, data);
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
		return null;
	}
    
    // Error and deleted-message notices are not shown.
    private void sendNotification(String msg) {
        
    }
}
