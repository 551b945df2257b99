/*
 * Platform connects the game's script and native layer to Android and to a user-center HTTP
 * server, mostly through static methods and static fields. The script side calls
 * callPlatformFunction with a command name and a JSON argument, and gets a JSON string back. Login
 * requests run on background threads and report back through postLoginInfoToLua. The static
 * context must be set before most helpers run. The account list cached by getPlatformUsers is
 * later read by the account commands, and the USER_CENTER_ID and USER_CENTER_SIGN set at login
 * feed getServerList. Every HTTP request sends a header "p" built from the app's signing
 * certificate.
 */
package com.sg.obterix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Platform {

	/**
	 * Goes into server query strings, the update info, the login callback and the update path. The
	 * value "uc" also turns on the isVisible branch of setChannelButtonVisible.
	 */
	public static  String channel = "90123";
	public static  String version = "1.3";
	public static  String USER_CENTER_SERVER_ADDR = "http://passport.platform.example/";
	public static  String PAY_CENTER_SERVER_ADDR = "http://pay.platform.example/";
	/**
	 * Used for system services, package lookup, preferences and starting activities. Many dispatch
	 * branches cast it to obterix, so it must hold that activity.
	 */
	public static Activity context;
	/**
	 * Set together with USER_CENTER_SIGN by a successful login reply, changeLoginUser or
	 * callbackForLogin, and read by getServerList.
	 */
	public static String USER_CENTER_ID = null;
	public static String fromId = null;
	public static String fromSessionId = null;
	public static String fromNickName = null;
	public static String fromOptionInfo = null;
	public static String USER_CENTER_SIGN = null;
	public static boolean isFinishInvoke = false;
	/**
	 * Raw JSON array text from the last getPlatformUsers call. It is null until then or when that
	 * request failed, and each account command parses it again.
	 */
	public static String MY_ACCOUNT_LIST_STR = null;
	/**
	 * 本地方法
	 */
	public native static String callCFunction(String fun,String obj);
	
	public static void showFeedback(String email,String heroName){
	}
	
	/**
	 * Returns true as soon as any network reports CONNECTED. It returns false when the service or
	 * its network list is null.
	 */
	public static boolean isNetworkOk()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (connectivityManager != null)
        {
          NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
          
          if (networkInfos != null)
          {
            for (int i = 0; i < networkInfos.length; i++)
            {
              if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED)
                return true;
            }
          }
        }
		return false;
	}
	
	/**
	 * Returns the response body only on HTTP 200, using 10-second connect and read timeouts. Any
	 * other status or any exception gives null, so callers must check for null.
	 */
	public static String getHttpString(String url) {
		
		String result = null;
		try {
			HttpGet request = new HttpGet(url);
			request.setHeader("p", getPackagePublicKey());
	        HttpParams httpPar = new BasicHttpParams();
	        HttpConnectionParams.setConnectionTimeout(httpPar, 10000);
	        HttpConnectionParams.setSoTimeout(httpPar, 10000);
		    HttpClient httpClient = new DefaultHttpClient(httpPar);
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity());
			} else {
				Log.e("Connection", "Connection HttpResponse err!");
			}
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Connection", "Connection err", e);
		}

		return result;
	}
	
	/**
	 * Sends the map as a UTF-8 form body with 5-second timeouts. A null map throws inside the try,
	 * so the result is null just as for a failed request.
	 */
	public static String getHttpPostString(String url,Map<String, String> map) {

        String result = null;
        try{
            HttpPost request = new HttpPost(url);
            request.setHeader("p", getPackagePublicKey());
            HttpParams httpPar = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpPar, 5000);
            HttpConnectionParams.setSoTimeout(httpPar, 5000);
            HttpClient httpClient = new DefaultHttpClient(httpPar);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                params.add(new BasicNameValuePair(entry.getKey(),entry.getValue()));
            }
            request.setEntity(new UrlEncodedFormEntity(params,"utf-8"));
            HttpResponse response = httpClient.execute(request);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                result = EntityUtils.toString(response.getEntity());
            } else {
                Log.e("Connection", "Connection HttpResponse err!");
            }
            httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Connection", "Connection err", e);
        }
        return result;
    }

	/**
	 * With no IMEI and no WiFi info, this yields "NULLIMEI_NULLMAC".
	 */
	public static String getHardAddr()
	{
		return getImei().toUpperCase()+"_"+getMacAddress().toUpperCase();
	}

	public static String getImei() 
	{
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		// Replaces a null device id with a fixed placeholder so getHardAddr never appends null.
		if(imei==null)imei = "nullimei";
		return imei;
	}

	public static String getMacAddress() 
	{
		String mac = "nullmac";
		WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// A missing WifiManager, connection info or MAC address all leave the "nullmac"
		// placeholder.
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		if (info != null) 
		{
			mac = info.getMacAddress();
			if(mac==null)mac = "nullmac";
		}
		return mac;
	}

	public static String getPackagePublicKey()
	{
		// Returns null when context is null, the package is not found, or the certificate cannot
		// be parsed.
		return getPublicKey(getSign(context));
	}
	
	/**
	 * 得到签名信息
	 * */
	public static byte[] getSign(Context context) 
	{
		// Scans every installed package fetched with GET_SIGNATURES and returns the first
		// signature of the app's own package. It returns null if context is null or no match is
		// found.
		if (context != null)
		{
			PackageManager pm = context.getPackageManager();
			List<PackageInfo>  apps = pm.getInstalledPackages(
			PackageManager.GET_SIGNATURES);
			Iterator<PackageInfo>  iter =apps.iterator();
			while (iter.hasNext())
			{
				PackageInfo info = iter.next();
				String  packageName = info.packageName;
				if(packageName.equals(context.getApplicationContext().getPackageName()))return info.signatures[0].toByteArray();
			}
		}
		return null;
	}

	/**
	 * 获取公钥
	 * */
	public static String getPublicKey(byte[] signature)
	{
		if (signature==null) return null;
		try 
		{
			// Parses the signature bytes as an X.509 certificate. The encoded public key is turned
			// into a String with the default charset, given to MD5, and its asHex result is
			// returned. Any failure is printed and gives null.
			CertificateFactory certFactory=CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature));
			String publickey = new String(cert.getPublicKey().getEncoded());
			return new MD5(publickey).asHex();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		} 
		return null;
	}

	public static void postLoginInfoToLua(String userId,String sign,int isNew,String notice)
	{
		Log.i("调用lua","logincallback");
		// A failing put is only printed, and whatever fields were already added are still sent to
		// the script side.
		JSONObject jb = new JSONObject();
		try 
		{
			jb.put("fun","logincallback");
			jb.put("userId",userId);
			jb.put("sign",sign);
			jb.put("channel",Platform.channel);
			jb.put("isNew",isNew);
			jb.put("notice",notice);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		obterix.callLuaWithUI("callLua",jb.toString());
	}
	
	public static void showMyAccountList(String jsonStr)
	{
		JSONObject jb = new JSONObject();
		try 
		{
			jb.put("fun","showMyAccountList");
			// If jsonStr is not a JSON array, the message is still sent, but without the data key.
			JSONArray ja = new JSONArray(jsonStr);
			jb.put("data",ja);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		obterix.callLuaWithUI("callLua",jb.toString());
	}

	private static  String getVersionInfo()
	{
		String retJSON = null;
		try
		{
			JSONObject jb = new JSONObject();
			jb.put("channel",channel);
			// If building the object fails, the method falls back to "{}" so the caller always
			// gets parseable JSON.
			jb.put("server",USER_CENTER_SERVER_ADDR+"/update/getUpdateInfo");
			jb.put("clientVersion",version);
			jb.put("platform","android");
			jb.put("VersionString","Ver:"+Platform.version);
			retJSON = jb.toString();
		}catch(Exception e){retJSON="{}";e.printStackTrace();}
		return retJSON;
	}


	public static String getUpdateResourcePath()
	{
		// Uses the external storage root when it is mounted, and the data directory otherwise.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
		File sdDir = null;

		if(sdCardExist)
		{
			sdDir = Environment.getExternalStorageDirectory();//获取跟目录
		}else
		{
			sdDir = Environment.getDataDirectory();//获取跟目录
		}
		// With channel 90123 and a root of /sdcard, this gives "/sdcard/obterix/90123/", always
		// ending in a separator.
		return sdDir.toString()+File.separator+"obterix"+File.separator+channel+File.separator;
	}

	public static boolean	createDir(String  path)  	
	{   
		// Returns true when the path already exists; otherwise returns what mkdirs reports.
		boolean	ret  =  true;   
			
		File  sdcardDir =   new  File(path);    
		if  (!sdcardDir.exists())    
		{          
			ret = sdcardDir.mkdirs();  
		}   
		return  ret;   
	}

	private static String getPlatformUsers()
	{
		 String 	hw = Platform.getHardAddr();
		 String 	platform = "android";
		 String 	users = Platform.getHttpString(Platform.USER_CENTER_SERVER_ADDR+"/user/getHwUsers?channel="+Platform.channel+"&platfrom="+platform+"&hw="+hw);
		 // The cache is overwritten even when the request fails and users is null.
		 MY_ACCOUNT_LIST_STR = users;
		 return users;
	}

	/**
	 * Command names match case-insensitively, and unknown names fall through to "{}". Data comes
	 * back only from getServerList, getVersionInfo, getLoadingPage and getPlatformUsers, and two
	 * of these can return null when their HTTP request fails. The three account commands return a
	 * status object.
	 */
	public static String callPlatformFunction(String fun,String obj)
	{
		String ret = "{}";
		Log.i("CALLJAVA",fun);
		// A null fun throws here, before any branch runs, and nothing in this method catches it.
		if(fun.equalsIgnoreCase("login"))
		{
			 obterix.login();
		}
		else if(fun.equalsIgnoreCase("autoLogin"))
		{
	   			 ((obterix)Platform.context).autoLogin();
		}
		else if(fun.equalsIgnoreCase("getServerList"))
		{
			 ret = getServerList(Platform.USER_CENTER_ID);
		}
		else if(fun.equalsIgnoreCase("getVersionInfo"))
		{
			ret = getVersionInfo();
		}else if(fun.equalsIgnoreCase("turnToUrl"))
		{
			try
			{
				// obj must be a JSON object with a "url" key. Parse errors and a failed activity
				// start are printed, and ret stays "{}".
				JSONObject jb = new JSONObject(obj);
				String url=jb.getString("url");
					if (url!=null) turnToUrl(url);
			}catch(Exception e){e.printStackTrace();}
		}
		else if(fun.equalsIgnoreCase("getLoadingPage"))
		{
			 ret = ((obterix)Platform.context).getLoadingPage();
		}
		else if(fun.equalsIgnoreCase("switchLogin"))
		{
			    obterix.switchLogin();
		 }  else if(fun.equalsIgnoreCase("setChannelButtonVisible"))
		{
			 try 
			 {
				 int isVisible = 0;
				 // Channels other than "uc" always pass 0 and never parse obj.
				 if(Platform.channel.equalsIgnoreCase("uc"))
					{
						JSONObject jb = new JSONObject(obj);
						isVisible = jb.getInt("isVisible");
					}
				 obterix.setChannelButtonVisible(isVisible);
			 }
			 catch (Exception e)
			 {
				 e.printStackTrace();
			 }
		 } 
		else if(fun.equalsIgnoreCase("goPay"))
		{
			 obterix.goPay(obj);
		}
		else if(fun.equalsIgnoreCase("goMMPay"))
		{
			((obterix)Platform.context).goMMPay(obj);
		}
		else if(fun.equalsIgnoreCase("exitGame"))
		{
			  ((obterix)Platform.context).exitGame();
		}
		else if(fun.equalsIgnoreCase("callBackKeyHandle"))
		{
			 ((obterix)Platform.context).callBackKeyHandle(obj);
		}
		else if(fun.equalsIgnoreCase("show91BBS"))
		{
			 ((obterix)Platform.context).show91BBS(obj);
		}
		else if(fun.equalsIgnoreCase("show91FB"))
		{
			((obterix)Platform.context).show91FB(obj);
		}else if(fun.equalsIgnoreCase("setNotifyInfo"))
		{
			try
			{
				JSONObject jb = new JSONObject(obj);
				String lua_info_title=jb.getString("lua_info_title");
				String lua_info_content=jb.getString("lua_info_content");
				long lua_info_time = jb.getLong("lua_info_time");
				SharedPreferences sp = Platform.context.getSharedPreferences("SP", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("lua_info_title", lua_info_title);
				editor.putString("lua_info_content", lua_info_content);
				// Stores an absolute time in seconds, not the offset. For example,
				// 1,700,000,000,000 ms now plus an offset of 3600 stores 1,700,003,600. commit
				// writes synchronously.
				editor.putLong("lua_info_time", (System.currentTimeMillis()/1000)+lua_info_time);
				editor.commit();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else if(fun.equalsIgnoreCase("shareToSNS"))
		{
			((obterix)Platform.context).shareToSNS(obj);
		}
		else if(fun.equalsIgnoreCase("shareToFacebook"))
		{
			((obterix)Platform.context).shareToFacebook(obj);
		}
		else if(fun.equalsIgnoreCase("postDataToGameCenter"))
		{
			((obterix)Platform.context).postDataToGameCenter(obj);
		}
		else if(fun.equalsIgnoreCase("goShare"))
		{
				  ((obterix)Platform.context).goShare(obj);
		}else if(fun.equalsIgnoreCase("goGameCenter"))
		{
			((obterix)Platform.context).goGameCenter(obj);
		}else if(fun.equalsIgnoreCase("getPlatformUsers"))
		{
			ret = getPlatformUsers();
		}else if(fun.equalsIgnoreCase("debind337User"))
		{	
			try
			{
				JSONObject jb = new JSONObject(obj);
				String elexId = jb.getString("elexId");
				// A missing elexId key already makes getString throw, so the method returns fail
				// from the catch.
				if (MY_ACCOUNT_LIST_STR == null) return "{\"status\":\"fail\"}";
				if (elexId==null) return "{\"status\":\"fail\"}";
				
				// The first entry whose elexId matches, ignoring case, supplies the userId and
				// sign for the request. The result is ok only when the server replies with status
				// 200. A null body, any other status or no matching entry all give fail.
				JSONArray j = new JSONArray(Platform.MY_ACCOUNT_LIST_STR);
				for (int i = 0; i < j.length(); i++)
				{
					JSONObject o = (JSONObject) j.get(i);
					if(elexId.equalsIgnoreCase(o.getString("elexId")))
					{
						String url = Platform.USER_CENTER_SERVER_ADDR+"/user/debind337account?fromid="+elexId+"&userid="+o.getString("userId")+"&sign="+o.getString("sign")+"&hw="+Platform.getHardAddr();
						String str = Platform.getHttpString(url);
						if(str!=null)
						{
							JSONObject reply = new JSONObject(str);
							if(reply.getInt("status")==200)
							{
								return "{\"status\":\"ok\"}";
							}
						}
						return "{\"status\":\"fail\"}";
					}
				}
				return "{\"status\":\"fail\"}";
			}catch(Exception e){e.printStackTrace();}
			return "{\"status\":\"fail\"}";
		}else if(fun.equalsIgnoreCase("changeLoginUser"))
		{	
			try
			{
				// Switches the in-memory identity to the cached entry without contacting the
				// server.
				JSONObject jb = new JSONObject(obj);
				String elexId = jb.getString("elexId");
				if (MY_ACCOUNT_LIST_STR == null) return "{\"status\":\"fail\"}";
				if (elexId==null) return "{\"status\":\"fail\"}";
				
				JSONArray j = new JSONArray(Platform.MY_ACCOUNT_LIST_STR);
				for (int i = 0; i < j.length(); i++)
				{
					JSONObject o = (JSONObject) j.get(i);
					if(elexId.equalsIgnoreCase(o.getString("elexId")))
					{
						Platform.fromId = elexId;
						Platform.USER_CENTER_SIGN = o.getString("sign");
						Platform.USER_CENTER_ID = o.getString("userId");
						return "{\"status\":\"ok\"}";
					}
				}
				return "{\"status\":\"fail\"}";
			}catch(Exception e){e.printStackTrace();}
			return "{\"status\":\"fail\"}";
		}else if(fun.equalsIgnoreCase("callbackForLogin"))
		{	
			try
			{
				JSONObject jb = new JSONObject(obj);
				String elexId = jb.getString("elexId");
				// This command returns "{}" on every path. On a match it also sends logincallback
				// with isNew 0 and an empty notice.
				if (MY_ACCOUNT_LIST_STR == null) return ret;
				if (elexId==null) return ret;
				
				JSONArray j = new JSONArray(Platform.MY_ACCOUNT_LIST_STR);
				for (int i = 0; i < j.length(); i++)
				{
					JSONObject o = (JSONObject) j.get(i);
					if(elexId.equalsIgnoreCase(o.getString("elexId")))
					{
						Platform.fromId = elexId;
						Platform.USER_CENTER_SIGN = o.getString("sign");
						Platform.USER_CENTER_ID = o.getString("userId");
						Platform.postLoginInfoToLua(Platform.USER_CENTER_ID, Platform.USER_CENTER_SIGN,0,"");
						break;
					}
				}
			}catch(Exception e){e.printStackTrace();}
		}else if(fun.equalsIgnoreCase("doEventLog"))
		{	
				((obterix)Platform.context).doEventLog(obj);
		}else if(fun.equalsIgnoreCase("showConversation"))
		{	
				((obterix)Platform.context).showConversation(obj);
		}else if(fun.equalsIgnoreCase("showFAQ"))
		{	
				((obterix)Platform.context).showFAQ(obj);
		}else if(fun.equalsIgnoreCase("doSdkQuery"))
		{	
				((obterix)Platform.context).doSdkQuery(obj);
		}else if(fun.equalsIgnoreCase("ucSdkSubmitExtendData"))
		{	
				((obterix)Platform.context).ucSdkSubmitExtendData(obj);
		}	
		return ret;
	}
	
	public static String callClientFunction(String fun,String obj)
	{
		// The native library must already be loaded, or the JVM throws UnsatisfiedLinkError.
		return Platform.callCFunction(fun, obj);
	}

	public static void getLoginInfo(String fromId,String fromSessionId,String fromNickName)
	{
		// The ids are stored on the caller's thread before the request starts, so the URL built on
		// the worker thread reads these values.
		Platform.fromId = fromId;
		Platform.fromSessionId = fromSessionId;
		Platform.fromNickName = fromNickName;
		Thread thread = new Thread(new Runnable(){public void run(){
			// The three from* values are URL-encoded, but channel, hw and version are inserted as
			// they are.
			String url= Platform.USER_CENTER_SERVER_ADDR+"user/getLoginInfo?channel="+Platform.channel+"&hw="+Platform.getHardAddr()+"&fromid="+Uri.encode(Platform.fromId)+"&fromSessionId="+Uri.encode(Platform.fromSessionId)+"&fromNickName="+Uri.encode(Platform.fromNickName)+"&version="+Platform.version;
			// fromOptionInfo is appended raw, with no separator and no encoding.
			if(Platform.fromOptionInfo != null)url+=Platform.fromOptionInfo;
			String str = Platform.getHttpString(url);
			try
			{
				// A null body from a failed request makes parsing throw, which shows the same
				// invalid-login text as a non-200 status.
				JSONObject reply = new JSONObject(str);
				if(reply.getInt("status")==200)
				{
					String userId = reply.getString("userId");
					Platform.USER_CENTER_ID = userId;
					String sign = reply.getString("sign");
					Platform.USER_CENTER_SIGN = sign;
					// When the reply has a non-null realFromId, it replaces the fromId the caller
					// supplied.
					if(reply.isNull("realFromId")==false)
					{
						Platform.fromId = reply.getString("realFromId");
					}
					int isNew = reply.getInt("isNew");
					String notice = reply.getString("notice");
					Platform.postLoginInfoToLua(userId, sign,isNew,notice);
				}else
				{
					obterix.showText("无效登录，请重试!");
				}
			}catch(Exception e){e.printStackTrace();obterix.showText("无效登录，请重试!");}
		}});
		thread.start();
	}

	public static void getAutoLoginInfo()
	{
		 obterix.login();
	}
	
	public static String getServerList(String userId)
	{
		// The query uses the static USER_CENTER_ID and USER_CENTER_SIGN, so login must have
		// finished first, or it sends "null".
		return Platform.getHttpString(Platform.USER_CENTER_SERVER_ADDR+"user/getServerList?channel="+Platform.channel+"&hw="+Platform.getHardAddr()+"&userId="+Platform.USER_CENTER_ID+"&clientVersion="+Platform.version+"&sign="+Platform.USER_CENTER_SIGN);
	}

	private static void startAutoLogin()
	{
	}

	public static void turnToUrl(String obj)
    {
		// If no activity can handle the URI, startActivity throws ActivityNotFoundException to the
		// caller.
		Uri uri = Uri.parse(obj);
    	Intent it = new Intent(Intent.ACTION_VIEW, uri);  
    	context.startActivity(it);
    }

	public static String json2url(String url,JSONObject jb) throws Exception
	{
	     StringBuilder buf = new StringBuilder(url);
	     buf.append("?t="+System.currentTimeMillis());
	     Iterator<String> keys = jb.keys();
	     while(keys.hasNext())
	     {
	    	 String key = keys.next();
	    	 Object o = jb.get(key);
	    	 buf.append("&").append(key).append("=").append(Uri.encode(o.toString()));
	     }
	     return buf.toString();
	}
	public static void getLoginInfo(JSONObject json) 
	{
		try
		{
			// A missing fromid, fromSessionId or fromNickName throws here, so only a stack trace
			// is printed and no request is sent.
			Platform.fromId = json.getString("fromid");
			Platform.fromSessionId = json.getString("fromSessionId");
			Platform.fromNickName = json.getString("fromNickName");
			// Adds hw, version and fromOptionInfo to the caller's own JSONObject before it is
			// turned into the query string.
			json.put("hw",Platform.getHardAddr());
			json.put("version",Platform.version);
			if(Platform.fromOptionInfo != null)json.put("fromOptionInfo",Platform.fromOptionInfo);
			// The URL is built before the thread starts, so the worker only needs the final
			// string. Unlike the string overload, fromOptionInfo goes in as an encoded parameter.
			final String url= Platform.json2url(Platform.USER_CENTER_SERVER_ADDR+"user/getLoginInfo",json);
			Thread thread = new Thread(new Runnable(){public void run(){
				String str = Platform.getHttpString(url);
				try
				{
					JSONObject reply = new JSONObject(str);
					if(reply.getInt("status")==200)
					{
						String userId = reply.getString("userId");
						Platform.USER_CENTER_ID = userId;
						String sign = reply.getString("sign");
						Platform.USER_CENTER_SIGN = sign;
						if(reply.isNull("realFromId")==false)
						{
							Platform.fromId = reply.getString("realFromId");
						}
						int isNew = reply.getInt("isNew");
						String notice = reply.getString("notice");
						Platform.postLoginInfoToLua(userId, sign,isNew,notice);
					}else
					{
						obterix.showText("无效登录，请重试!");
					}
				}catch(Exception e){e.printStackTrace();obterix.showText("无效登录，请重试!");}
			}});
			thread.start();
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
	}
}
