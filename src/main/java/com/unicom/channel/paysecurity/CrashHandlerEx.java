/*
 * Installs itself as the process-wide default uncaught-exception handler. It keeps only crashes
 * whose stack trace has a frame from one of the listed package prefixes. For each such crash it
 * builds a single-line JSON report of app, device and build fields plus the flattened trace and
 * its MD5, and writes the report to a hidden directory under the app's files dir. That directory's
 * existence acts as a flag: once a report has been saved, later crashes are not recorded until
 * removeCrashDir deletes it. uploadCrashLog later posts one saved file on a background thread and
 * deletes it on a "SUCCESS" reply. init must run first, because every other path reads mContext.
 */
package com.unicom.channel.paysecurity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public class CrashHandlerEx implements Thread.UncaughtExceptionHandler 
{

	/**
	 * Key/value pairs for the report being built; collectDeviceInfo clears and refills it for each
	 * crash, and processCrashLog upper-cases the keys when copying them into JSON.
	 */
	private Map<String, String> infos = new HashMap<String, String>();
	private Context mContext;
	/**
	 * Hyphen-separated date-time used in crash file names, so the names contain no spaces or
	 * colons.
	 */
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	private static CrashHandlerEx instance;
	/**
	 * The handler that was installed before init; uncaughtException still passes every crash on to
	 * it, so the normal crash handling runs afterwards.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	/**
	 * The base URL can be overridden with the payment.crashlog.url system property; the fixed path
	 * is appended in both cases.
	 */
	private static final String crashLogUploadUrl = System.getProperty("payment.crashlog.url", "http://crashlog.example:8061") + "/logserver/unipay/unipaycash";
	/**
	 * Set to true only by init; it gates every log_e call.
	 */
	private boolean enablelog = false;
	
	/**
	 * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
	 * charset, or "" if MD5 is unavailable.
	 */
	private String Md5(String s)
	{
	    try
	    {
	      MessageDigest md5 = MessageDigest.getInstance("MD5");
	      md5.update(s.getBytes());
	      byte[] messageDigest = md5.digest();
	      StringBuffer hexString = new StringBuffer("");
	      for (int p = 0; p < messageDigest.length; ++p)
	      {
	        // Bytes are signed, so -1 becomes 255 ("ff"), and values under 16 get a leading zero,
	        // e.g. 10 gives "0a", keeping two digits per byte.
	        int i = messageDigest[p];
	        if (i < 0) {
	          i += 256;
	        }
	        if (i < 16) {
	          hexString.append("0");
	        }
	        hexString.append(Integer.toHexString(i));
	      }
	      return hexString.toString();
	    }
	    catch (NoSuchAlgorithmException e)
	    {
	      e.printStackTrace();
	    }
	    return "";
	}
	private CrashHandlerEx() 
	{

	}


	/**
	 * Collects the package version and label, fixed SDK and API version strings, IMSI, IMEI, the
	 * static Build fields, the OS version fields, a fixed crash id and the current time. A failure
	 * such as a missing package leaves infos partly filled instead of throwing.
	 */
	private void collectDeviceInfo(Context ctx) 
	{
		try 
		{
			infos.clear();
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
			if (pi != null) 
			{
				String versionName = pi.versionName == null ? "null"    : pi.versionName;
				String versionCode = pi.versionCode + "";
				infos.put("versionName", versionName);
				infos.put("versionCode", versionCode);
				infos.put("package", pi.packageName);
				infos.put("appname", pi.applicationInfo.loadLabel(ctx.getPackageManager()).toString());
				infos.put("sdkver", "3.3.0");
				infos.put("apiver", "3.3.0");
				infos.put("imsi", getImsi());
				infos.put("imei", getImei());
				Field[] fields = Build.class.getDeclaredFields();
				for (Field field : fields) 
				{
					try 
					{
						field.setAccessible(true);
						// get(null) throws for instance fields, and toString throws for null
						// values; the inner catch skips those fields so the loop continues.
						infos.put(field.getName(), field.get(null).toString());
					} 
					catch (Exception e) {}
				}
				infos.put("os", Build.VERSION.SDK_INT+"");
				infos.put("codename", Build.VERSION.CODENAME+"");
				infos.put("release", Build.VERSION.RELEASE+"");
				infos.put("crashid", "20000");
				SimpleDateFormat dtformatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				infos.put("datetime", dtformatter.format(new Date())+"");
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * Reads every line and joins them with the line breaks dropped; a read error returns the text
	 * read so far, and the finally block closes the stream.
	 */
	private String convertStreamToString(InputStream is) 
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Removes the named file from the crash directory if it exists; errors are only printed.
	 */
	private void deleteCrashFile(String filename)
	{
	  try{
		    String crashpath = getCrashPath(mContext, filename);
		    File crashfile = new File(crashpath);
		    if(crashfile.exists())
		    {
		    	crashfile.delete();
		    	log_e("delete local crash file:" + filename);
		    }
	  }catch(Exception e)
	  {
		  e.printStackTrace();
	  }
	    
	  
	}
	/**
	 * Deletes files and subdirectories depth-first, then the now-empty directory; removeCrashDir
	 * calls it only for a path that exists and catches anything it throws.
	 */
	private void deleteFiles(File directory) 
	{
		
		final File[] files = directory.listFiles();
		for (File file : files) 
		{
			if (file.exists() && file.isFile()) 
			{
				file.delete();
			} 
			else if (file.exists() && file.isDirectory()) 
			{
				deleteFiles(file);
			}
		}
		try	{
			directory.delete();
		}
		catch(Exception e)
		{}
	}

	private String getCrashPath(Context context)
	{
	  // The path ends with a separator so that file names can be appended directly, as the
	  // two-argument overload does.
	  return context.getFilesDir().getAbsolutePath() + File.separator + ".unipaysdkcrash" + File.separator;
	}
	private String getCrashPath(Context context, String filename)
	{
	 return getCrashPath(context) + filename;
	}
  	/**
  	 * Reads the whole file in 1 KB chunks and decodes it as UTF-8; any error returns "".
  	 */
  	private String getFileContent(String path)
	{
		try
		{
			byte[] buffer = new byte[1024];
			File file = new File(path);
		
			FileInputStream inputStream = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    
	        int len ;
	        while((len=inputStream.read(buffer))!= -1)
	        {
	          bos.write(buffer, 0, len);
	        }
	        bos.flush();
	        inputStream.close();
	        String result = new String(bos.toByteArray(), "utf-8");
	        bos.close();
	        
	        return result;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * Returns the device id, or a fixed all-zero placeholder when the id is empty or reading it
	 * throws, for example without the phone-state permission.
	 */
	private String getImei() {
		try {
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			if(TextUtils.isEmpty(imei))
			{
				return "000000000000000";
			}
			return imei;
		} catch (Exception e) {
		}
		return "000000000000000";
	}

	/**
	 * Same fallback as getImei for the subscriber id; init hashes this value, so a device without
	 * a readable IMSI hashes the placeholder.
	 */
	private String getImsi() {
		try {
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm.getSubscriberId();
			if(TextUtils.isEmpty(imsi))
			{
				return "000000000000000";
			}
			return imsi;
		} catch (Exception e) {
		}
		return "000000000000000";
	}
	
	public static CrashHandlerEx getInstance() 
	{
		if (instance == null) 
		{
			instance = new CrashHandlerEx();
		}
		return instance;
	}
	/**
	 * Returns true only when a frame matches one of the prefixes and processCrashLog finishes
	 * without throwing. Otherwise it returns false, and the crash is left to the previous handler
	 * alone.
	 */
	private boolean handleException(Throwable ex) 
	{
		if (ex == null) 
		{
			return false;
		}
		
		StackTraceElement stack[] = ex.getStackTrace();
		boolean selfexceptionfound = false;
		if(stack != null)
		{
			log_e("stacktrace:" + stack.length);
			int index = 0;
			// Only the top-level throwable's frames are checked, at most 101 of them (positions 0
			// to 100); frames from causes are not scanned.
			for (StackTraceElement element : stack) 
			{
				log_e(element.getClassName());	
				if(index > 100) break;
				index++;
				if( element.getClassName().startsWith("com.unipay.") 
		            || element.getClassName().startsWith("com.webdownload.")
		            || element.getClassName().startsWith("com.wostore.")
		            || element.getClassName().startsWith("com.xiaowo.")
		            || element.getClassName().startsWith("com.unicom.")
					)
		        {
		          selfexceptionfound = true;
		          break;
		        }
			}
		}
		
		if (selfexceptionfound) {
			log_e("selfException");
			
			try 
			{
				processCrashLog(ex);
				return true;
			}
			catch	(Exception e) 
			{
				return false;
			}
		}
		return false;
	}
	/**
	 * True as soon as any network reports CONNECTED; false when the list is null or empty.
	 */
	private boolean isNetAvailable(Context context) 
	{
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] info = connManager.getAllNetworkInfo();
		if (info != null && info.length > 0) 
		{
			for (int i = 0; i < info.length; i++) 
			{
				if (info[i].getState() == NetworkInfo.State.CONNECTED) 
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Writes to logcat only when init has enabled logging.
	 */
	private void log_e(String log)
	{
		if(enablelog)
		{
			Log.e("unipaysdk", "unipaysdk:" + log);
		}
	}
	private void processCrashLog(Throwable ex) throws JSONException {
		String crashdirpath = getCrashPath(mContext);
		File crashPath = new File(crashdirpath);
		// An existing crash directory means a report is already on disk, so this crash is dropped
		// without building a report.
		if (crashPath.exists()) 
		{
			log_e("drop crash log");
			return;
		}

		
		collectDeviceInfo(mContext);

		JSONObject obj = new JSONObject();
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : infos.entrySet()) 
		{
			String key = entry.getKey();
			String value = entry.getValue();
			obj.put(key.toUpperCase(), value);
		}
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		// After the main trace, prints up to 31 more causes (index 0 to 30). printStackTrace
		// already includes the cause chain, so each cause's trace appears more than once.
		Throwable cause = ex.getCause();
		int index = 0;
		while (cause != null && index <= 30) 
		{
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
			index++;
		}
		printWriter.close();
		String result = writer.toString();
		// Line breaks become tabs so the whole trace sits on one line in the JSON and in the file.
		result = result.replace("\n", "\t");
		result = result.replace("\r", "\t");
		obj.put("CAUSE", result);
		// MD5 of the flattened trace, so identical traces carry the same value.
		obj.put("MD5", Md5(result));
		String crash = obj.toString();
		log_e("crash:" + crash);
		// Reports longer than 10240 characters are never saved; sendLoacalCrashLogToServer applies
		// the same limit to stored files.
		if(crash.length() > 1024*10) return;
		
		try {
			saveCrashLogLocal(crash);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The file name joins the formatted time and the millisecond timestamp, and missing
	 * directories are created first. Any failure is swallowed and leaves no file behind.
	 */
	private void saveCrashLogLocal(String content) {
		try {
			long timestamp = System.currentTimeMillis();
			String time = formatter.format(new Date());
			String fileName = "unipaysdk-crash-" + time + "-" + timestamp
					+ ".txt";
			log_e("save crash:" + fileName);
			String crashdirpath = getCrashPath(mContext);
			File crashPath = new File(crashdirpath);
			if (!crashPath.exists()) {
				crashPath.mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(crashdirpath + fileName);
			fos.write(content.getBytes());
			fos.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Uploads on a new thread; any reply other than "SUCCESS", including the "" that uploadLog
	 * returns on failure, stores the content locally instead.
	 */
	private void sendCrashLogToServer(final String content) {
		if (content == null || TextUtils.isEmpty(content))
			return;
		try {
			new Thread() {
				public void run() {
					String result = uploadLog(crashLogUploadUrl, content);
					if (result.equalsIgnoreCase("SUCCESS")) {
						log_e("upload crash succ");
					} else {
						saveCrashLogLocal(content);
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Files over 10240 characters are deleted without being sent. Other files are uploaded on a
	 * new thread and deleted only on a "SUCCESS" reply, so after a failed upload the file stays
	 * for a later uploadCrashLog call.
	 */
	private void sendLoacalCrashLogToServer(final String content, final String filename)
	{
		log_e("upload crashlog:" + filename);
		
		if(content.length() > 10240)
		{
			deleteCrashFile(filename);
			return;
		}
		
		
		if (content == null || TextUtils.isEmpty(content))
			return;
		try {
			new Thread() {
				public void run() {
					String result = uploadLog(crashLogUploadUrl, content);
					if (result.equalsIgnoreCase("SUCCESS")) 
					{
						deleteCrashFile(filename);
					}
				}
			}.start();
		} catch (Exception e) {
		 e.printStackTrace();
		}	
	}
	/**
	 * POSTs the JSON body with 12-second connect and read timeouts. It returns the response body
	 * only for HTTP 200, and "" for any other status or any exception.
	 */
	private String uploadLog(String url, String logContent) 
	{
		String strResult = "";
		try {
			HttpPost post = new HttpPost(url);

			post.addHeader("Content-Type", "application/json;charset=utf-8");

			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setSoTimeout(httpParameters, 12000);
			HttpConnectionParams.setConnectionTimeout(httpParameters, 12000);
			HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
			HttpProtocolParams.setHttpElementCharset(httpParameters, "UTF-8");
			HttpClient client = new DefaultHttpClient(httpParameters);

			StringEntity bodyEntity = new StringEntity(logContent, "UTF-8");
			post.setEntity(bodyEntity);
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
			{
				strResult = convertStreamToString(response.getEntity().getContent());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}
	public void init(Context context) 
	{
		mContext = context;
		// The previous handler is read before replacing it; otherwise this instance would later
		// forward crashes to itself.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		
		// Logging is switched on only for the device whose IMSI hashes to this value
		String imsi = getImsi();
		String m = Md5(imsi);
		if(m.equalsIgnoreCase("d071e4bc28dd695367f77f15e638f9e0"))
		{
			enablelog = true;
		}
	}

	/**
	 * Records eligible crashes first, then always hands the crash to the previous handler if one
	 * existed, whether or not it was recorded.
	 */
	public void uncaughtException(Thread thread, Throwable ex) 
	{
		handleException(ex);
		if (mDefaultHandler != null) 
		{
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * Does nothing without a connected network. When files exist, it sends only list[0], and the
	 * order of File.list is unspecified; the remaining files wait for later calls. A missing
	 * directory makes list null and ends the call.
	 */
	public void uploadCrashLog() 
	{
		
		if(isNetAvailable(mContext) == false) return;
		String path = getCrashPath(mContext);
		File f = new File(path);
		
		String[] list = f.list(new FilenameFilter(){
			public boolean accept(File dir, String filename)
			{
				if(filename.startsWith("unipaysdk-crash-"))
				{
				log_e("Find local crash file:"+filename);
				return true;
				}
				return false;
			}
		});
		if(list != null && list.length > 0)
		{
		String content = getFileContent(getCrashPath(mContext, list[0]));
		sendLoacalCrashLogToServer(content, list[0]);
		}
		
	}
	/**
	 * Deleting the directory also lets processCrashLog record new crashes again.
	 */
	public void removeCrashDir(Context context)
	{
	  try{
   	    String crashdirpath = getCrashPath(context);
        File crashPath = new File(crashdirpath);
        if (crashPath.exists()) 
        {
	      deleteFiles(crashPath);
        }
	  }
	  catch(Exception e)
	  {
		  e.printStackTrace();
	  }
	    
	  
	}
}
