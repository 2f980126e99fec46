/*
 * Holds process-wide state in static fields: the DbUtils database, saved credentials, the hastrack
 * flag, the current user, tracking info and a list of activities. onCreate stores the instance and
 * opens database "pinhuo" at version 4. It then enables transactions, initialises the map SDK and
 * loads credentials from the "pinhuowang" preferences through getdata; setdata writes them back.
 * The clear methods finish tracked activities, optionally sparing MainActivity or LoginActivity.
 */
package com.calrefen.pinhuo;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;

import com.baidu.mapapi.SDKInitializer;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.calrefen.pinhuo.bean.MakeTrackingInfo;
import com.calrefen.pinhuo.bean.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class MapApplication extends Application
{	
	public static final String strKey = "YOUR_BAIDU_MAP_KEY";
	
	private static MapApplication mInstance = null;
	public boolean m_bKeyRight = true;

	public static boolean kansheizai = true;
	
	/**
	 * The clear methods only finish entries and never remove them, so the list keeps finished
	 * activities.
	 */
	public static ArrayList<Activity> activitylist = new ArrayList<Activity>();
	
	public static DbUtils db = null;

	public static String username="";
	public static String password="";
	
	/**
	 * String flag persisted alongside the credentials, defaulting to "0" when absent.
	 */
	public static String hastrack="0";
	
	public static String rootPath = Environment.getExternalStorageDirectory() + "/pinhuo/image";
	
	public static UserInfo userinfo = null;
	
	public static MakeTrackingInfo makeTrackingInfo = new MakeTrackingInfo();
	
	/**
	 * Finishes every listed activity not already finishing; an exception mid-loop is swallowed and
	 * leaves the remaining activities open.
	 */
	public static void clearActivity()
	{
		try
		{
    		if(activitylist!=null){
    			for (Activity m : activitylist) {
    	    		if(m!=null&&!m.isFinishing())
    	    			m.finish();
    			}
    		}
    	} catch(Exception e)
    	{
    	}
	}
	
	
	
	/**
	 * Same as clearActivity but keeps MainActivity instances alive.
	 */
	public static void clearallOutMainActivity()
	{
		try
		{
    		if(activitylist!=null)
    		{
    			for (Activity m : activitylist)
    			{
    	    		if(m!=null&&!m.isFinishing() && !(m instanceof MainActivity))
    	    			m.finish();
    			}
    		}
    	} catch(Exception e)
    	{
    	}
	}
	
	/**
	 * Same as clearActivity but keeps LoginActivity instances alive.
	 */
	public static void clearallOutLogoin()
	{
		try
		{
    		if(activitylist!=null)
    		{
    			for (Activity m : activitylist) 
    			{
    	    		if(m!=null&&!m.isFinishing() && !(m instanceof LoginActivity))
    	    			m.finish();
    			}
    		}
    	} catch(Exception e)
    	{
    	}
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();

		mInstance = this;

		// Schema version 4; any upgrade drops the whole database instead of migrating it, so all
		// stored rows are lost.
		db = DbUtils.create(this, "pinhuo",4,
				new DbUtils.DbUpgradeListener()
				{
					@Override
					public void onUpgrade(DbUtils db, int oldVersion,int newVersion) {
						try {
							db.dropDb();//删除表
						} catch (DbException e) {
							e.printStackTrace();
						}
						System.out.println("数据库版本-----------"+oldVersion+"----------"+newVersion);
					}});

		db.configAllowTransaction(true);

		SDKInitializer.initialize(getApplicationContext());
		
		// Runs after super.onCreate so the context is ready for SharedPreferences access.
		getdata();
	}

	
	
	/**
	 * Writes the static credentials and hastrack to "pinhuowang" in mode 0 (private), plus tag=1;
	 * commit writes synchronously.
	 */
	public void setdata()
	{
		SharedPreferences sharedata;
		sharedata = getSharedPreferences("pinhuowang", 0);
		SharedPreferences.Editor edit = sharedata.edit();

		edit.putString("username",username);
		edit.putString("password",password);

		edit.putString("hastrack",hastrack);
		
		edit.putInt("tag", 1);
		edit.commit();
	}
	
	/**
	 * Missing keys fall back to "" for credentials and "0" for hastrack.
	 */
	public void getdata()
	{
		SharedPreferences sharedata;
		sharedata = getSharedPreferences("pinhuowang", 0);
		username=sharedata.getString("username", "");
		password=sharedata.getString("password", "");
		
		hastrack=sharedata.getString("hastrack", "0");
	}
	

	public static MapApplication getInstance()
	{
		return mInstance;
	}
	
	/**
	 * Opens in append mode, so each call adds to pinhuolog.txt at the external storage root.
	 */
	public static void saveToSDCard(String content) throws Exception {  
        File file = new File(Environment.getExternalStorageDirectory(),"pinhuolog.txt");  
        OutputStream out = new FileOutputStream(file, true);  
        try {
            out.write(content.getBytes());  
        } finally {
            out.close();  
        }
    }  
	
	/**
	 * No append flag, so each call replaces the whole contents of p2nhuolog.txt.
	 */
	public static void saveToSDCard1(String content) throws Exception {  
        File file = new File(Environment.getExternalStorageDirectory(),"p2nhuolog.txt");  
        OutputStream out = new FileOutputStream(file);  
        try {
            out.write(content.getBytes());  
        } finally {
            out.close();  
        }
    }  

}
