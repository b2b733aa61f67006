/*
 * Starts Alipay and WeChat payments from an activity base class and reports Alipay outcomes to a
 * PayCallback. alipay() and check() run the PayTask call on a new thread and post the result to
 * mHandler, which runs on the thread that built the activity; there handleMessage tells the two
 * apart by msg.what. wechat() first runs parse() to fill the shared river object from the server
 * XML, then copies its fields into the PayReq made in onCreate and sends it through msgApi. So
 * onCreate must have run before wechat(), and the XML must open with an "xml" tag.
 */
package com.eltaro.app.user.basic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.eltaro.app.user.alipay.PayResult;
import com.nostra13.universalimageloader.utils.L;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import msg.protobuf.data.Data;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BasePayActivity extends BasicActivity {

	  /**
	   * Tags a Message as an Alipay pay result. It must differ from SDK_CHECK_FLAG (2) so that
	   * handleMessage picks the right case.
	   */
	  private static final int SDK_PAY_FLAG = 1;
	    //支付回调
	    PayCallback payCallback;
	    /**
	     * Null until onCreate creates it. Each wechat() call then overwrites every field it sets.
	     */
	    PayReq req;
	    Map<String, String> resultunifiedorder;
	    /**
	     * Stays null until parse() meets an "xml" start tag. wechat() reads all its payment fields
	     * from here.
	     */
	    private Wxmessage river =null;  
	    /**
	     * Built in a field initializer with this activity as context. Before any request is sent,
	     * registerApp is called in onCreate and again in wechat().
	     */
	    IWXAPI msgApi = WXAPIFactory.createWXAPI(this,null);
	    
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        req=new PayReq();
	        msgApi.registerApp("YOUR_WECHAT_APP_ID");
	    }
	    
		/**
 	     * call alipay sdk pay. 调用SDK支付
 	     */
 	   public void alipay(final String xml) {
 	        Runnable payRunnable = new Runnable() {
 	            @Override
 	            public void run() {
 	            	// A new PayTask is built for each payment, bound to this activity.
 	            	PayTask alipay = new PayTask(BasePayActivity.this);
	                String result = alipay.pay(xml);
	                Message msg = new Message();
	                msg.what = SDK_PAY_FLAG;
	                // The raw result string travels as msg.obj and is only decoded in
	                // handleMessage.
	                msg.obj = result;
	                // Hands the result from the worker thread to mHandler, so the callbacks are
	                // not invoked on the pay thread.
	                mHandler.sendMessage(msg);
 	               
 	            }
 	        };

 	        Thread payThread = new Thread(payRunnable);
 	        payThread.start();
 	    }
 	   
 	   /**
 	    * parse() must run first because it replaces river. Without an "xml" root tag in wxxml,
 	    * river stays null (or keeps an earlier object) and the lines below read it.
 	    */
 	   public void wechat(String preid,String wxxml){
 		   parse(preid, wxxml);
 		   req.appId=river.getAppid();
 		   req.partnerId=river.getMch_id();
 		   req.prepayId=river.getPrepayId();
 		   // Always the fixed value "Sign=WXPay", whatever the XML holds.
 		   req.packageValue="Sign=WXPay";
 		   req.nonceStr=river.getNonce_str();
 		   req.timeStamp=river.getTimestamp();
 		   req.sign=river.getSign();
 		   
 		   msgApi.registerApp("YOUR_WECHAT_APP_ID");
 		   msgApi.sendReq(req);
 	   }
 
 	    
 	    /**银联支付**/
 	    public void bank(Data.recharge_info info,String subject,String body){
 	    }
 	
 	   /**
 	    * Tags the account check result that check() posts.
 	    */
 	   private static final int SDK_CHECK_FLAG = 2;
 	   
 	   /**
 	    * Created during field initialization with the no-argument constructor, so it binds to the
 	    * Looper of the thread constructing the activity.
 	    */
 	   private Handler mHandler = new Handler() {
 	        @Override
 	        public void handleMessage(Message msg) {
 	            switch (msg.what) {
 	                case SDK_PAY_FLAG: {
 	                    PayResult payResult = new PayResult((String) msg.obj);
 	                    payResult.getResult();

 	                    // Three outcomes. "9000" calls success(1), "8000" only shows a tip, and
 	                    // any other status, including null, calls error(1). For example, "6001"
 	                    // leads to error(1).
 	                    String resultStatus = payResult.getResultStatus();
 	                    // 判断resultStatus 为“9000”则代表支付成功
 	                    if (TextUtils.equals(resultStatus, "9000")) {
 	                    	if(payCallback!=null){
 	                    		// The argument 1 marks the Alipay path. When no callback is set,
 	                    		// the result is dropped without notice.
 	                    		payCallback.success(1);
 	                    	}
 	                    } else {
 	                        // “8000”代表支付结果还在等待确认
 	                        if (TextUtils.equals(resultStatus, "8000")) {
 	                        	// No callback fires here, so a listener gets neither success nor
 	                        	// error for a pending payment.
 	                        	showTip("支付结果确认中");
 	                        } else {
 	                            // 其他值判断为支付失败
 	                           if(payCallback!=null){
 	                        	   payCallback.error(1);
 	                           }
 	                        }
 	                    }
 	                    break;
 	                }
 	                case SDK_CHECK_FLAG: {
 	                	// msg.obj is the Boolean from checkAccountIfExist, so the tip ends in
 	                	// "true" or "false".
 	                	showTip("检查结果为：" + msg.obj);
 	                    break;
 	                }
 	                default:
 	                    break;
 	            }
 	        }

 	    };

 	    /**
 	     * check whether the device has authentication alipay account.
 	     * 查询终端设备是否存在支付宝认证账户
 	     * 
 	     */
 	    public void check(View v) {
 	        // The View argument is not read. The answer comes back as an SDK_CHECK_FLAG message to
 	        // mHandler.
 	        Runnable checkRunnable = new Runnable() {

 	            @Override
 	            public void run() {
 	                // 构造PayTask 对象
 	                PayTask payTask = new PayTask(BasePayActivity.this);
 	                // 调用查询接口，获取查询结果
 	                boolean isExist = payTask.checkAccountIfExist();

 	                Message msg = new Message();
 	                msg.what = SDK_CHECK_FLAG;
 	                msg.obj = isExist;
 	                mHandler.sendMessage(msg);
 	            }
 	        };

 	        Thread checkThread = new Thread(checkRunnable);
 	        checkThread.start();

 	    }
 	
 	    /**
 	     * get the sdk version. 获取SDK版本号
 	     * 
 	     */
 	    public void getSDKVersion() {
 	        // Unlike pay and check, this PayTask call runs on the calling thread.
 	        PayTask payTask = new PayTask(this);
 	        String version = payTask.getVersion();
 	       Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
 	    }
 	    
 	   public String getSignType() {
 	        // A fixed string, built without any input.
 	        return "sign_type=\"RSA\"";
 	    }

		public PayCallback getPayCallback() {
			return payCallback;
		}

		/**
		 * Only the Alipay result path in handleMessage reads this callback.
		 */
		public void setPayCallback(PayCallback payCallback) {
			this.payCallback = payCallback;
		}
		
		 /**
	     * @说明 对支付宝的返回信息进行解析
	     **/
		public String parsexml(String pXml) {
	        // Returns the text of the first start tag named "signstr", matched case-insensitively,
	        // and stops reading there. For example, "<r><SignStr>abc</SignStr></r>" yields "abc".
	        L.e("parsexml:", pXml);
		    XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例  
		    try {  
		        parser.setInput(new StringReader(pXml)); //设置输入流  
		       
		        int eventType = parser.getEventType();  
		        while (eventType != XmlPullParser.END_DOCUMENT) {  
		        	String tagName ;
		            switch (eventType) {  
		                case XmlPullParser.START_DOCUMENT:  
		                    break;  
		                case XmlPullParser.START_TAG:  
		                    
		                	tagName = parser.getName(); //获取解析器当前指向的开始标签的名字  
		                    
		                	if(tagName.equalsIgnoreCase("signstr")){
		                		return parser.nextText();
		                	}
		                  
		                    break;  
		                case XmlPullParser.END_TAG:  
		                
		                    break;  
		            }  
		            eventType = parser.next(); //获取下一个解析事件  
		        }  
		    } catch (XmlPullParserException e) {  
		        e.printStackTrace();  
		    } catch (IOException e) {  
		        e.printStackTrace();  
		    }
		    
		    // Reached both when no signstr tag exists and when parsing throws, so the caller gets
		    // "" in either case and cannot tell them apart.
		    return "";
		}


		/**
		 * Walks the XML once. An "xml" start tag sets river from Wxmessage.instance and stores
		 * prepayId in it. Each later start tag with a known name stores its text, names are
		 * matched case-insensitively, and unknown tags are ignored.
		 */
		public void parse(String prepayId,String pXml) {
	        L.e("parsexml:", pXml);
		    XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例  
		    try {  
		        parser.setInput(new StringReader(pXml)); //设置输入流  
		       
		        int eventType = parser.getEventType();  
		        while (eventType != XmlPullParser.END_DOCUMENT) {  
		        	String tagName ;
		            switch (eventType) {  
		                case XmlPullParser.START_DOCUMENT:  
		                    break;  
		                case XmlPullParser.START_TAG:  
		                	tagName = parser.getName(); //获取解析器当前指向的开始标签的名字   
		                	if(tagName.equalsIgnoreCase("xml")){
		                		river= Wxmessage.instance(context);
		                		river.setPrepayId(prepayId);
		                	}else if(river!=null){
		                		if(tagName.equalsIgnoreCase("appid")){
		                			river.setAppid(parser.nextText());
		                		}else if(tagName.equalsIgnoreCase("mch_id")){
		                			river.setMch_id(parser.nextText());
		                		}else if(tagName.equalsIgnoreCase("nonce_str")){
		                			river.setNonce_str(parser.nextText());
		                		}else if(tagName.equalsIgnoreCase("notify_url")){
		                			river.setNotify_url(parser.nextText());
		                		}else if(tagName.equalsIgnoreCase("out_trade_no")){
		                			river.setOut_trade_no(parser.nextText());
		                		}else if(tagName.equalsIgnoreCase("spbill_create_ip")){
		                			river.setSpbill_create_ip(parser.nextText());
		                		}else if(tagName.equalsIgnoreCase("total_fee")){
		                			river.setTotal_fee(parser.nextText());
		                		}else if(tagName.equalsIgnoreCase("trade_type")){
		                			river.setTrade_type(parser.nextText());
		                		}else if(tagName.equalsIgnoreCase("timestamp")){
		                			river.setTimestamp(parser.nextText());
		                		}else if(tagName.equalsIgnoreCase("sign")){
		                			river.setSign(parser.nextText());
		                			
		                		}
		                	}
		                    
		                 Log.i("wxmsg", river.toString());
		                  
		                    break;  
		                case XmlPullParser.END_TAG:  
		                	 // The closing "xml" tag changes nothing, so any field already set on
		                	 // river stays after the loop.
		                	 tagName = parser.getName(); //获取解析器当前指向的结束标签的名字
		                	 if(tagName.equalsIgnoreCase("xml")){
		                		
		                 }
		                    break;  
		            }  
		            eventType = parser.next(); //获取下一个解析事件  
		        }  
		    } catch (XmlPullParserException e) {  
		        e.printStackTrace();  
		    } catch (IOException e) {  
		        e.printStackTrace();  
		    }  
		  
		}

		//-------------------------静态类-------------------------//
		//支付回调
		public static interface PayCallback{
			//成功回调
			public void success(int paytype);
			//失败回调
			public void error(int paytype);
		}
}
