/*
 * Fetches a URL's UTF-8 body on a background thread while the caller polls, giving up after about
 * 1.7 seconds; the static httpFlag records whether the last call timed out.
 */
package com.fenrozo.dragon.util;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 访问网页的某些源代码。（爬虫）
 */
public class HttpClientUtil {
	public static boolean httpFlag = false;
	public static String httpGet(final String url) throws Exception {
		httpFlag = false;
		final StringBuffer content = new StringBuffer("");
		final StringBuffer isComplete = new StringBuffer("");
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpGet httpGet = new HttpGet(url);
					HttpResponse httpResponse = httpClient.execute(httpGet);
					content.append(EntityUtils.toString(httpResponse.getEntity(), "utf-8"));
					// Appended only after the body, so a "true" seen by the poller means content
					// is complete.
					isComplete.append(true);
				} catch (IOException e) {
					e.printStackTrace();
					return;
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}
		});
		thread.start();
		long t = 0;
		while (true) {
			Thread.sleep(100);
			// t is 0, 100, ..., 1600 at this check, so a timeout comes after 17 sleeps.
			if(t > 1500){
				httpFlag = true;
			}
			if (Boolean.parseBoolean(isComplete.toString())||t > 1500||httpFlag) {
				break;
			}
			t += 100;
		}
		// 如果超时，中断线程
		if (thread.isAlive()) {
			// thread.stop() 已经被废弃
			thread.interrupt();
		}
		// Empty when the request failed or timed out.
		return content.toString();
	}
}
