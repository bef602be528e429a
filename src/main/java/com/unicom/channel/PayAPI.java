/*
 * Singleton entry point for a payment SDK. initSDK checks the Android version and that the
 * manifest declares TouchPayService and SecurityActivity, clears stored load info when apiver
 * changes, and loads a native library. It then runs a loading step on a worker thread, and that
 * step's return posts a reflective "init" call to the main thread. A watchdog timer covers the
 * loading step: if it is still running after about seven seconds, the timer kills the newest
 * process that appeared and retries. pay forwards its arguments reflectively only once isInit is
 * 1, and results come back through mHandler to the static listener.
 */
package com.unicom.channel;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.widget.Toast;

import com.unicom.channel.paysecurity.CrashHandlerEx;
import com.unicom.channel.paysecurity.DynProcessUtil;
import com.unicom.channel.paysecurity.Logger;
import com.unicom.channel.paysecurity.SecurityActivity;
import com.unicom.channel.paysecurity.SubUtils;
import com.unicom.channel.paysecurity.TouchPayService;

import java.util.Timer;

public class PayAPI {

	/**
	 * Compared with the stored "lastshell" value in clearUpdateFileIfNeed, so changing it clears
	 * the saved load path on the next initSDK.
	 */
	public  static String apiver="1.0.0";

	/**
	 * 支付成功, 只有返回支付成功, 才认为交易成功
	 */
	public static final int SUCCESS = 1;
	/**
	 * 支付失败.
	 */
	public static final int FAILED = 2;
	/**
	 * 支付取消
	 */
	public static final int CANCEL = 3;


	private static PayAPI instances;
	/**
	 * Static and overwritten by each pay call, so results from an earlier pay go to the most
	 * recent listener.
	 */
	private static UnipayPayResultListener listener;
	private Context mContext;

	private PayAPI() {}
	/**
	 * -1 until the reflective init succeeds, then 1; set back to -1 by an init failure or by
	 * message 100021.
	 */
	private int isInit=-1;
	public static PayAPI getInstances() {
		if (instances == null) {
			instances = new PayAPI();
		}
		return instances;
	}

	public void initSDK(final Context context) {
		mContext = context;
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.GINGERBREAD) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "系统版本过低，无法使用SDK", Toast.LENGTH_LONG).show();
				}
			});
			return;
		}
		if(checkService(mContext)==false) {
			return;
		}
		if(checkSecurityActivity(mContext)==false) {
			return;
		}
		try {
			clearUpdateFileIfNeed(mContext);
		}catch(Exception e) {
			e.printStackTrace();
		}

		// This check comes after the manifest checks and the version cleanup, so those still run
		// on every call, even once initialized.
		if(isInit==1) {
			Logger.i("SDK has inited");
			return;
		}
		if(loadSecuritySo()==false) {
			Logger.e("load libunipaychsec.so failed.");
			return;
		}
		CrashHandlerEx.getInstance().init (mContext.getApplicationContext ());
		// Loading runs off the caller's thread because createDCl blocks in subUtils.a while the
		// watchdog timer watches it.
		new Thread(){
			@Override
			public void run() {
				createDCl(context);
			}

		}.start();
	}
	public boolean isInit() {
		return isInit==1 ?true:false;
	}

	public void pay(Context context, String paycode, String citycode, String provincecode, String extendinfo,
			String uuid, String spid, String spapid, String provinceid, String credential, final UnipayPayResultListener result) {
		// Failures while uploading the crash log are ignored so they cannot stop the payment.
		try {
			CrashHandlerEx.getInstance().uploadCrashLog();
		} catch (Exception e){
		}
		listener = result;

		try {
			if(1==isInit) {
				subUtils.callInnerMethod("pay", new Class[]{Context.class, String.class,
					String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, Handler.class},
					new Object[]{context, paycode, citycode, provincecode, extendinfo, uuid, spid, spapid, provinceid, credential, mHandler});
			}else {
				// Before init completes, the caller gets FAILED with an empty paycode and no
				// payment is attempted.
				listener.PayResult("",FAILED,"SDK尚未初始化完成");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 支付结果回调函数. 通过该函数获取支付结果, 参见 {@link UnipayPayResultListener#PayResult(String, int, String)}
	 * 
	 */
	public interface UnipayPayResultListener {

		public void PayResult(String paycode, int payresult, String resultinfo);

	}

	/**
	 * Runs on the main looper. arg1 100021 restarts initialization; any other arg1 is passed to
	 * the listener as the result code.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try{
			  if(msg.arg1==100021) {
				isInit=-1;
				initSDK(mContext);
			  }else {
				String message = "";
				String paycode = "";
				String resultinfo = "";
				if(msg.obj != null){
					message = msg.obj.toString();
				}
				// Example: "ok[paycode=123]" gives resultinfo "ok" and paycode "123", since 9 is
				// the length of "[paycode=". Text without "[" throws, the catch swallows it, and
				// the listener is not called.
				if(!message.equals("")){
					resultinfo = message.substring(0,message.indexOf("["));
					paycode = message.substring(message.indexOf("[paycode=") + 9, message.indexOf("]"));
				}
				listener.PayResult(paycode, msg.arg1, resultinfo);
			  }
			}catch(Exception e) {
				e.printStackTrace();
			}
		};
	};
	private SubUtils subUtils = new SubUtils();

	private boolean loadSecuritySo() {
		boolean isLoadSo=false;
		try {
			// A missing library raises UnsatisfiedLinkError, which is an Error rather than an
			// Exception, hence catching Throwable.
			System.loadLibrary("unipaychsec");
			isLoadSo=true;
		}catch(Throwable e) {
			e.printStackTrace();
		}
		return isLoadSo;
	}

	private boolean checkService(Context context) {
		boolean result=false;
		try {
			ComponentName cn=new ComponentName(context,TouchPayService.class);
			PackageManager pm=context.getPackageManager();
			// A component missing from the manifest raises NameNotFoundException, which the catch
			// turns into false.
			ServiceInfo info=pm.getServiceInfo(cn, PackageManager.GET_SERVICES);
			if(info==null) {
				Logger.e("TouchPayService not config");
			}else {
				result=true;
			}
		}catch(Exception e) {
			e.printStackTrace();
			Logger.e("TouchPayService not config");
		}
		return result;
	}

	private boolean checkSecurityActivity(Context context) {
		boolean result=false;
		try {
			ComponentName cn=new ComponentName(context,SecurityActivity.class);
			PackageManager pm=context.getPackageManager();
			ActivityInfo info=pm.getActivityInfo(cn, PackageManager.GET_ACTIVITIES);
			if(info==null) {
				Logger.e("SecurityActivity not config");
			}else {
				result=true;
			}
		}catch(Exception e) {
			e.printStackTrace();
			Logger.e("SecurityActivity not config");
		}
		return result;
	}

	private final static String SP_LOAD = "cmcc_channel_loadinfo";
	private final static String KEY_LOADPATH = "sdk_loadpath";

	private void clearUpdateFileIfNeed(Context context) {
		boolean needReloadUpdateFile=false;
		SharedPreferences sp=context.getSharedPreferences(SP_LOAD, Context.MODE_PRIVATE);

		String lastShell=sp.getString("lastshell", "");
		// On first run the default "" differs from apiver, so the cleanup also runs once on a
		// fresh install.
		if(!lastShell.equalsIgnoreCase(apiver)) {
			Logger.e("Shell Change");
			needReloadUpdateFile=true;
		}
		if(needReloadUpdateFile) {
			Logger.e("clear update file start");
			cleanLoadInformation();
			SharedPreferences.Editor editor=context.getSharedPreferences(SP_LOAD, Context.MODE_PRIVATE).edit();
			editor.putString("lastshell", apiver);
			editor.commit();
			CrashHandlerEx.getInstance().removeCrashDir(context);
			Logger.e("clear update file end");
		}
	}

	private void SetLoadInfomation(Context context,String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(SP_LOAD, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();//提交修改
	}

	private void cleanLoadInformation() {
		SetLoadInfomation(mContext,KEY_LOADPATH, "");
	}
	
	/**
	 * The watchdog starts before the process ids are snapshotted and the load begins. It is
	 * cancelled as soon as subUtils.a returns, so it only acts on a load that is still running.
	 */
	private void createDCl(Context mContext) {
		try {
			loadertimes++;
			mlTask = new loaderTask();
			// First check after 3 s, then once per second.
			loaderTimer.schedule(mlTask, 3000, 1000);
			prePids=DynProcessUtil.getProcessIdList();
			if(prePids==null){
				prePids=new int[]{};
			}
			subUtils.a(mContext);
			if(mlTask != null){
				mlTask.cancel();
				mlTask = null;
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					init(mContext);
				}
			});
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	private void init(Context context) {
		try {
			subUtils.callInnerMethod("init",new Class[]{Context.class,Handler.class},new Object[]{context, mHandler});
			isInit=1;
		}catch(Exception e) {
			e.printStackTrace();
			isInit=-1;
		}
	}




	//loader 停止状态机
	private Timer loaderTimer = new Timer();
	private int loadertimes=0;

	private loaderTask mlTask;
	/**
	 * Each attempt creates a new task, so totaltimes restarts at zero for every load.
	 */
	private class loaderTask extends java.util.TimerTask {
		private int totaltimes=0;
		@Override
		public void run() {
			try {
				runsInner();
			}catch(Exception e) {
				Logger.e("loadertask error");
				cancel();
			}
		}
		private void runsInner() {
			totaltimes+=1000;
			// Reached on the fifth run, about 7000 ms after scheduling (3000 ms delay plus four
			// 1000 ms periods).
			if(totaltimes>=1000*5) {
				afterPids=DynProcessUtil.getProcessIdList();
				// Example: prePids {100,200} and afterPids {100,200,305,310} give new ids 305 and
				// 310, and 310 is killed. An empty prePids breaks the loop, so nothing is killed.
				if(afterPids!=null&&afterPids.length>0) {
					difPids=new int[afterPids.length];
					int difCount=0;
					for(int i=0;i<afterPids.length;i++) {
						if(prePids==null) {
							break;
						}
						if(prePids.length==0) {
							break;
						}
						boolean isNewPid=true;
						for(int j=0;j<prePids.length;j++) {
							if(afterPids[i]==prePids[j]) {
								isNewPid=false;
								break;
							}
						}
						if(isNewPid) {
							difPids[difCount++]=afterPids[i];
						}
					}
					int maxPid=0;
					for(int i=0;i<difCount;i++) {
						if(difPids[i]>maxPid) {
							maxPid=difPids[i];
						}
					}
					if(maxPid!=0) {
						try {
							Logger.e("kill pid:"+maxPid);
							Process.killProcess(maxPid);
						}catch(Exception e) {
							e.printStackTrace();
						}
					}
				}
				cancel();
				// loadertimes is already 1 after the first attempt, so retries run at counts 1
				// through 3, for at most four loads in all.
				if(loadertimes<=3){
					Logger.i("loader "+loadertimes+" times");
					createDCl(mContext);
				}
			}
		}
	}

	private int[] prePids;
	private int[] afterPids;
	private int[] difPids;
}
