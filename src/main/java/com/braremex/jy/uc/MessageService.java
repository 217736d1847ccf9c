/*
 * Background service that posts local reminder notifications for the game. Each start command
 * resets the idle counter and may pause or resume it through the "op" extra; the first command
 * also builds the shared Notification, the pending intent that opens JYNativeActivity, and a
 * single worker thread. That thread ticks about once a second. While not paused, it counts idle
 * seconds and sends a reminder after three days. It also fires a fixed reminder at 9:00, 12:00,
 * 18:00 and 21:00, and onDestroy ends the loop through its isrunning flag.
 */
package com.braremex.jy.uc;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

public class MessageService extends Service{

	/**
	 * Shared between the worker thread, which increments it, and start commands, which reset it,
	 * hence the atomic type.
	 */
	private final AtomicInteger mIdleSeconds = new AtomicInteger();
	private int mCheckHour;
	private int mCheckMinute;
	/**
	 * Slots: 0 is 12:00, 1 is 18:00, 2 is 9:00, 3 is 21:00. Firing a slot sets it and clears the
	 * rest, so the 60 or so ticks inside one matching minute send just one notification.
	 */
	private boolean[] mCallBool = new boolean[4];
	private volatile boolean isPause = false;

	private messagethread messagethread = null;
	private Intent messageintent = null;
	private PendingIntent messagependingintent = null;
	private Notification messagenotification = null;
	private NotificationManager messagenotificationmanager =null;
	@Override
	public IBinder onBind(Intent intent) 
	{
			return null;
	}
	
    @Override
	public void onCreate() {
		super.onCreate();
		mIdleSeconds.set(0);
		for(int i=0;i<4;i++)
		{
			mCallBool[i] = false;
		}
	}	
	@Override
	public void onDestroy() {
        super.onDestroy();
        if(null!=messagethread)
        {
            // The loop sees the flag only after its current one-second sleep, so the thread may
            // run briefly after destroy.
            messagethread.isrunning = false;
        }
        Log.d("MyService", "onDestroy"); 
	}	
	@Override
	public void onStart(Intent intent, int startId) 
	{
			Log.v("MyService", "onStart");
			mIdleSeconds.set(0);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startid) 
	{
		mIdleSeconds.set(0);
		if(intent!=null)
		{
			Bundle bundle = intent.getExtras();
			if(bundle!=null)
			{
				// getInt yields 0 when "op" is absent, which lands in default and changes nothing.
				int op = bundle.getInt("op");
				switch(op)
				{
					case 1:
					{
						isPause = false;
						mIdleSeconds.set(0);
					}
					break;
					case 2:
					{
						isPause= true;
					}
					// Case 2 falls through into default, which only breaks; pausing stops counting
					// but keeps the count.
					default:
						break;
					
				}
			}
		}
		// Built once and reused for every push; if the package lookup fails, the icon keeps its
		// default.
		if(null==messagenotification)
		{
			messagenotification = new Notification();
			try{
				PackageManager manager = this.getApplicationContext().getPackageManager();
				ApplicationInfo applicationinfo =manager.getApplicationInfo(this.getPackageName(), 0);
				messagenotification.icon = applicationinfo.icon;
			}catch (PackageManager.NameNotFoundException e){
			}
			messagenotification.tickerText ="金庸群侠传3D";
			messagenotification.defaults = Notification.DEFAULT_SOUND;
			messagenotification.flags = Notification.FLAG_AUTO_CANCEL;
		}
		
		messagenotificationmanager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		
		if(null==messageintent)
		{
			messageintent = new Intent(this,JYNativeActivity.class);
			messagependingintent = PendingIntent.getActivity(this, 0, messageintent, 0);
		}
		
		// Only the first start command creates and starts the thread; later commands just reset
		// the counter.
		if(null==messagethread)
		{
			messagethread = new messagethread();
			messagethread.isrunning = true;
			messagethread.start();
		}
		
		return super.onStartCommand(intent, flags, startid);
	}	
	
	class messagethread extends Thread
	{
		public volatile boolean isrunning=true;
		public void run()
		{
			while(isrunning)
			{
				try {
					Calendar c = Calendar.getInstance();
					mCheckHour = c.get(Calendar.HOUR_OF_DAY);
					mCheckMinute = c.get(Calendar.MINUTE);
					
					// 每秒计数一次，累计3天后推送
					if(!isPause)
					{
						// 3*24*60*60 = 259200 ticks of about one second, roughly three days
						// without any start command.
						if(mIdleSeconds.incrementAndGet()>=3*24*60*60)
						{
							mIdleSeconds.set(0);
							//消息推送
							messagePush(2);
						}
					}
					
					if(mCheckHour==12&&mCheckMinute==0)
					{
						if(!mCallBool[0])
						{
							mCallBool[0]=true;
							mCallBool[1]=false;
							mCallBool[2]=false;
							mCallBool[3]=false;
							messagePush(0);
						}
					}
					else
					if(mCheckHour==18&&mCheckMinute==0)
					{
						if(!mCallBool[1])
						{
							mCallBool[0]=false;
							mCallBool[1]=true;
							mCallBool[2]=false;
							mCallBool[3]=false;
							messagePush(0);
						}
					}
					else
					if(mCheckHour==9&&mCheckMinute==0)
					{
						if(!mCallBool[2])
						{
							mCallBool[0]=false;
							mCallBool[1]=false;
							mCallBool[2]=true;
							mCallBool[3]=false;
							messagePush(1);
						}
					}
					else
					if(mCheckHour==21&&mCheckMinute==0)
					{
						if(!mCallBool[3])
						{
							mCallBool[0]=false;
							mCallBool[1]=false;
							mCallBool[2]=false;
							mCallBool[3]=true;
							messagePush(3);
						}
					}
   				    // An interrupt is only logged, and the loop keeps going while isrunning stays
   				    // true.
   				    sleep(1000);
				}catch(InterruptedException e){ 
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * The type selects the text, and the notification id is 1000 + type, so a new push replaces
	 * the one of its own type. Types 0–3 have text; the 12:00 and 18:00 slots both use type 0 and
	 * share id 1000.
	 */
	public void messagePush(int type)
	{
		switch(type)
		{
		case 0:
		{
			messagenotification.setLatestEventInfo(this, "金庸群侠传3D", "少门主，大锅饭已经准备好了，赶紧来食用恢复体力吧。", messagependingintent);			
		}
		break;
		case 1:
		{				
			messagenotification.setLatestEventInfo(this, "金庸群侠传3D", "少门主，经过一番休息，体力已经恢复，赶紧闯荡江湖吧！", messagependingintent);
		}
		break;
		case 2:
		{
			messagenotification.setLatestEventInfo(this, "金庸群侠传3D", "门中弟子十分想念少门主，不如回山庄看看吧。", messagependingintent);
		}
		break;
		case 3:
		{
			messagenotification.setLatestEventInfo(this, "金庸群侠传3D", "少门主，精力已经恢复好了，何不找人切磋比试一番。", messagependingintent);
		}
		break;
		}
		
		messagenotificationmanager.notify(1000+type, messagenotification);
	}
}
