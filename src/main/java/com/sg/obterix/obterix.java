/*
 * Hosts the Cocos2d-x game and bridges static calls from game code to the UI thread. onCreate
 * loads the native game library, preferring an updated copy, then starts TService and stores the
 * channel it polls with. onCreate also builds the static Handler. Each static entry point stores
 * its argument and posts a message code; the handler sends that code to a matching real* method.
 * realCallLuaWithUI then hops again, to the GL thread. Because the handler is assigned only in
 * onCreate, the static entry points need the activity to have been created first. Many hooks are
 * left empty.
 */
package com.sg.obterix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class obterix extends Cocos2dxActivity{
    /**
     * These codes form the Message.what values that handleMessage dispatches on; the static fields
     * beside them keep the last argument passed.
     */
    protected static int SHOW_TEXT = 1;
    protected static String STR_TO_SHOW = null;
    
    protected static int DO_LOGIN = 2;
    
    protected static int CALL_LUA = 3;
    protected static String LUA_FUNC = null;
    protected static String LUA_JSON = null;
    
    protected static int SWITCH_LOGIN = 4;
    
    protected static int SET_CHANNELBUTTON_VISIBLE = 5;
    
    protected static int GO_PAY = 6;
    
    /**
     * The handler reads this when it dispatches, so if it is set twice before then, the later
     * value wins.
     */
    protected static int isCBVisible = 0;
    
    protected static int GO_MMPAY = 7;
    
    /**
     * This flag is only read, so the service start and channel write run on every onCreate.
     * startService on an already running TService calls onStart, not onCreate, so the timer is not
     * scheduled again.
     */
    private static boolean isInitService = false;
    /**
     * 当前对象的Handler
     */
       
    protected static Handler handler ;

	 @Override protected void onCreate(Bundle savedInstanceState){
		 //此处加载了外部libgame.so库,如果不存在，则使用apk中自带的  
		 Platform.context = this;
		 
		 // A library found under Platform.getUpdateResourcePath() takes precedence. System.load
		 // needs that full path, while loadLibrary takes the bare name "game" and loads the copy
		 // packaged with the app.
		 File file = new File( Platform.getUpdateResourcePath() + "libgame.so");
		 if(file.exists() ){
			 System.load(Platform.getUpdateResourcePath() + "libgame.so");
		 }else{
			 System.loadLibrary("game");
		 }
		 
		 super.onCreate(savedInstanceState);

		 
		 if(isInitService == false){
			 Intent intent = new Intent(Intent.ACTION_RUN);
			 intent.setClass(Platform.context, TService.class);
			 Platform.context.startService(intent);
			 Log.i("receiver", "start tservice");
			 
			 // Stores the channel that TService reads to build its push URL.
			 SharedPreferences sp = Platform.context.getSharedPreferences("SP", Context.MODE_PRIVATE);
			 Editor editor = sp.edit();
			 editor.putString("channel", Platform.channel);				
			 editor.commit();
		 }
		 
		 // The handler is created on the UI thread, so handleMessage runs there; each onCreate
		 // replaces the static reference.
		 handler = new Handler() {
				 public void handleMessage (Message msg) {//此方法在ui线程运行
				 if(msg.what == SHOW_TEXT){
					 realShowText((String)msg.obj);
				 }else if( msg.what == DO_LOGIN ){
					 realLogin();
				 }else if( msg.what == CALL_LUA ){
                     // obj is a two-element array: the function name, then the JSON.
                     realCallLuaWithUI((String[])msg.obj);
				 }else if( msg.what == SWITCH_LOGIN ){
					 realSwitchLogin();
				 }else if( msg.what == SET_CHANNELBUTTON_VISIBLE ){
					 realSetChannelButtonVisible(isCBVisible);
				 }else if( msg.what == GO_PAY ){
					 realGoPay((String)msg.obj);
				 }else if( msg.what == GO_MMPAY){
					 realGoMMPay((String)msg.obj);
				 }else{
					 Log.d("Obterix", msg.what + " is not existed!");
				 }
			 }
		 }; 	 

		 // Writes the channel again on every onCreate, whatever the flag says.
		 SharedPreferences sp = this.getSharedPreferences("SP", Context.MODE_PRIVATE);
		 Editor editor = sp.edit();
		 editor.putString("channel", Platform.channel);				
		 editor.commit();	 
	 }
	 
	
	
	 /**
	  * Each message carries its own array, so queued calls keep their own arguments even after the
	  * static fields are overwritten.
	  */
	 public static void callLuaWithUI(String func,String json){
	  
		 LUA_FUNC = func;
		 LUA_JSON = json;
		 
		 handler.sendMessage(handler.obtainMessage(CALL_LUA, new String[]{func, json}));
	 }
	 protected void realCallLuaWithUI(final String[] call){
		 // Platform.callClientFunction runs on the GL thread, one more hop after the handler's
		 // UI-thread dispatch.
		 obterix.this.runOnGLThread(new Runnable() {  
	            @Override  
	            public void run() {  
                    Platform.callClientFunction(call[0], call[1]); 
	            }  
	     });
	 }
	  
	 public static void login(){
		 // A zero delay still queues the message behind any messages already pending.
		 handler.sendEmptyMessageDelayed(DO_LOGIN, 0);		 
	 }
	 
	 public void autoLogin(){};
	 
	 protected void realLogin(){
		 // Passes fixed login values to Platform.getLoginInfo.
		 Platform.getLoginInfo("demo_user", "PASSWORD_PLACEHOLDER", "");
	 }
	 
	 public static void goPay(String jsonStr){
		 Message msg = new Message();
		 msg.what = GO_PAY;
		 msg.obj = jsonStr;
		 handler.sendMessage(msg);		 	
	 }
	 /**
	  * Shows a toast, then reads five string keys and shows them joined by ':'. For example,
	  * hero_id "7", money "6", amount "60", server_id "2" and hero_name "A" give "7:6:60:2:A". If
	  * any key is missing, a JSONException is thrown and caught, and only the first toast appears.
	  */
	 protected void realGoPay(String jsonStr){
		 realShowText("支付调用.....");
		 try{
            JSONObject json = new JSONObject( jsonStr );
            String hero_id = json.getString("hero_id");
            String money = json.getString("money");
            String amount = json.getString("amount");
            String server_id = json.getString("server_id");
            String hero_name = json.getString("hero_name");
			 
            realShowText( hero_id + ":"+money+":"+amount + ":" +server_id+":"+hero_name);
         }catch(Exception e){
            e.printStackTrace();
         }		 
	 }	 
	 
	 public static void showText(String text){
		 STR_TO_SHOW = text;
		 // The text goes in the message itself; STR_TO_SHOW only keeps the last value.
		 handler.sendMessage(handler.obtainMessage(SHOW_TEXT, text));		 
	 }	 
	 protected void realShowText(String text){
		 Toast.makeText(this, text, Toast.LENGTH_SHORT).show(); 
	 }

	 public static void setChannelButtonVisible(int isVisible){
		 isCBVisible = isVisible;
		 handler.sendEmptyMessageDelayed(SET_CHANNELBUTTON_VISIBLE, 0);
	 }
	 protected void realSetChannelButtonVisible(int isVisible){

	 }	
	 
	 @Override  
	 protected void onResume() {  
		 super.onResume();  
		 // Each onResume is paired with the onPause call below for analytics session tracking.
		 MobclickAgent.onResume(this);  
	 }  
	    
	 @Override  
	 protected void onPause() {  
		 super.onPause();  
		 MobclickAgent.onPause(this);  
	 }

	 /**
	  * Always returns {"page":""}.
	  */
	 public String getLoadingPage(){
		 JSONObject json = new JSONObject();
		 try {
			 json.put("page", "");
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
		
		 return json.toString();
	 }
	 
	 public static void switchLogin(){
		 handler.sendEmptyMessageDelayed(SWITCH_LOGIN, 0);	
	 }
	 
	 protected void realSwitchLogin(){
		 
	 }
	 
	 
	 protected boolean onOtherDestory(){return true;};
	 @Override
	 protected void onDestroy() {
		 super.onDestroy();
		 // Ends the whole process after normal teardown, but only when Platform.isFinishInvoke is
		 // set.
		 if (Platform.isFinishInvoke) {
			 android.os.Process.killProcess(android.os.Process.myPid());
		 }
	 }

	protected void callBackKeyHandle(String jsonStr){};
	
	protected void show91BBS(String jsonStr){};
	
	protected void show91FB(String jsonStr){};
	
	protected void exitGame(){};
	
	
	/**
	 * Unlike goPay this method is not static, so callers need the activity instance; it still goes
	 * through the static handler.
	 */
	public void goMMPay(String jsonContent){
		Message msg = new Message();
		msg.what = GO_MMPAY;
		msg.obj = jsonContent;
		handler.sendMessage(msg);
	};
	/**
	 * Same parsing and display as realGoPay, with a different first toast.
	 */
	protected void realGoMMPay(String jsonContent){
		 realShowText("mm支付调用.....");
		 try{
           JSONObject json = new JSONObject( jsonContent );
           String hero_id = json.getString("hero_id");
           String money = json.getString("money");
           String amount = json.getString("amount");
           String server_id = json.getString("server_id");
           String hero_name = json.getString("hero_name");
			 
           realShowText( hero_id + ":"+money+":"+amount + ":" +server_id+":"+hero_name);
        }catch(Exception e){
           e.printStackTrace();
        }
	};
	
	public void shareToFacebook(String jsonContent) {
	}
	
	public void shareToSNS(String jsonContent){
		// Goes through the static showText, so the toast appears on the UI thread.
		showText("Open Soon.");
	};
	
	public void rebind337User(String elexId){};
	
	public void goShare(String jsonContent){};
	
	public void goGameCenter(String jsonContent){};
	
	public void postDataToGameCenter(String jsonContent){};
	
	public void doEventLog(String jsonContent){};
	
	public void showConversation(String jsonContent) {}
	
	public void showFAQ(String jsonContent) { }
	
	
	public void doSdkQuery(String jsonContent) {}
	
	public void ucSdkSubmitExtendData(String jsonContent) { }
}
