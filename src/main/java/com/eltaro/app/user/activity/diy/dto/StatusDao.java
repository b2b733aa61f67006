/*
 * Fetches the order-status texts on a background thread, turns them into OrderStatus entries with
 * ids "0" to "30", caches the wrapping Status through StreamUtil under the key "status" and hands
 * it to the registered callback. Callers use call(), which stores the callback before starting the
 * fetch so the result can reach it.
 */
package com.eltaro.app.user.activity.diy.dto;

import com.eltaro.app.user.activity.fm.OrderStatus;
import com.eltaro.app.user.util.StreamUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusDao implements Serializable{
	private List<OrderStatus> status;
	Status sta;
	/**
	 * A non-200 reply, a network error or any of the 31 keys missing ends the thread with at most
	 * a stack trace: nothing is cached and the callback is not called.
	 */
	public void getData(){
		new Thread(){			
			public void run() {				
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpPost post = new HttpPost("http://api.example/orderstate.json");
					HttpResponse respone = httpClient.execute(post);
					if(respone.getStatusLine().getStatusCode() == 200){						
						String json = EntityUtils.toString(respone.getEntity(),"UTF-8");
						JSONObject js = new JSONObject(json);
						status = new ArrayList<OrderStatus>();
						for (int i = 0; i < 31; i++) {
							OrderStatus or = new OrderStatus();
							or.setId(i+"");
							or.setContent(js.getString(i+""));
							status.add(or);				
						}
						sta = new Status();
						sta.setStatus(status);
						StreamUtil.saveObject("status", sta);
						if(callBack != null){
							// This runs on the worker thread, so the callback must post any view
							// updates itself.
							callBack.statusBack(sta);
						}						
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			};
			
		}.start();
	}
	public interface StatusCallBack{
		void statusBack(Status status);
	}
	StatusCallBack callBack;
	public StatusCallBack call(StatusCallBack call){	
		this.callBack = call;
		getData();
		return callBack;
	}

}
