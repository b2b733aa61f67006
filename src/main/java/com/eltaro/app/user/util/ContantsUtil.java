/*
 * Holds the app's shared constants: server addresses built from a host and port, request, order,
 * message and pay codes, and a few lookups that turn codes into display text or drawable ids.
 * Nested classes group the codes. Payway and OrderType add static methods that switch on those
 * codes, and OrderType takes its state text from OrderUtil. Some fields are mutable statics shared
 * by every caller.
 */
package com.eltaro.app.user.util;

import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.msg.dto.ScNotifymsg;

public class ContantsUtil {
	
	/**
	 * A boxed Long that starts at 0 and is shared by every caller because it is a mutable static.
	 */
	public static Long uid = 0l;
	
	/**
	 * A mutable static that stays 10 unless reassigned.
	 */
	public static int page = 10;

	public static String SERVICEPHONE = "4000000000";
	
	public static String TEMPHOST 				= "app.example";
	public static int TEMPPORT 					= 9001;
	public static final String HOST = "https://"+TEMPHOST+":"+TEMPPORT;
	
	public static int TEMPSOCKETPORT = 2000;
	/**
	 * Has no scheme: "app.example:2000".
	 */
	public final static String SOCKETHOST = TEMPHOST + ":" + TEMPSOCKETPORT; 
	
	public final static String REG = HOST + "/reg";
	public final static String SERVANT = HOST + "/servant";
	public final static String ORDER = HOST + "/order";
	public final static String MSG = HOST + "/msg";
	public final static String PDT = HOST + "/pdt";
	public final static String PAY = HOST + "/pay";

	/**
	 * 渠道版本名，固定取第二个
	 */
	public static String getVersionStr() {
		String[] channels = {"91助手_android_user", "360平台_android_user", "应用宝_android_user",
				"搜狗_android_user", "综合_android_user", "市场部_android_user"};
		// The array always has six entries, so this returns the second one and the fallback is
		// never reached.
		return 1 < channels.length ? channels[1] : "android_user";
	}
	
	/**
	 * DEVELOPER_MODE and version are compile-time constants, so code that reads them is fixed when
	 * it is compiled.
	 */
	public static class Config {
		public static final boolean DEVELOPER_MODE = true;
		
		public static final String SHAREURL = "http://www.example?q=%s";
		public static final String QINIUIMAGEURL = "http://cdn.example/%s";
		public static final String QINIUTOKEN = "YOUR_QINIU_TOKEN";
		public static final int version = 1;
	}
	
	/**
	 * ORDER_OP shares the value 0 with OrderType.ORDER_OP.
	 */
	public class Msgtype{
		public static final int ORDER_OP=0;
		public static final int CHAT=1;
		public static final int SYS=2;
		public static final int CHAT_SEND=101;
	}
	public class Type{
		public static final int QUICK=0;
		public static final int DIY=1;
		public static final int ANDTIME=3;
		public static final int ANDTIMEED=4;
	}
	/**
	 * Order operation codes; the values skip 14.
	 */
	public static class OrderType{
		public static final int ORDER_OP=0;
		public static final int TORDERRECIVE=1;
		public static final int TORDERDEFUSE=2;
		public static final int TORDERROBE=3;
		public static final int TORDERCOMPLETE=4;
		public static final int TORDERNEW=5;
		public static final int TORDERPAY=6;
		public static final int TORDERCANLE=7;
		public static final int UORDERRECIVE=8;
		public static final int UORDERDEFUSE=9;
		public static final int ADDPRICE=10;
		public static final int INSERVICE=11;
		public static final int ADDFARE=12;
		public static final int YIJINGPINGLUN=13;
		public static final int LATESERVICE=15;
		public static final int REFUSEORDER=16;
		public static final int ERRORFINISH=17;
		public static final int WAITSERVE=18;
		public static final int BEFORESERVICE=19;
		
		/**
		 * 已接
		 */
		public static final int ALREADY_ORDER=20;
		
		/**
		 * 改派
		 */
		public static final int CHARGEBACK_ORDER = 21;
		/**
		 * 过去的订单
		 */
		public static final int PAST_ORDER = 22;
		public static final int CANCEL_ORDER = 23;

		/**
		 * The order state text, from the ORDERSTATE table.
		 */
		public static String getOrderStateStr(int state) {
			return OrderUtil.getOrderstateStr(state);
		}

		/**
		 * The text of an order notice: the order and its new state.
		 */
		public static String getOrdermsgStateStr(ScNotifymsg msg) {
			// For order id 123 and operation type 4, this gives "你订单(123)," followed by whatever
			// OrderUtil returns for 4.
			return "你订单(" + msg.getOrderid() + ")," + getOrderStateStr(msg.getOrderoptype());
		}
		
	}
	public static class Sys{
		/**
		 * These strings are keys. SELlOCATION's value keeps its mixed case, so any lookup must use
		 * it exactly.
		 */
		public static final String CURlOCATION="CURLOCATION";
		public static final String SELlOCATION="SELlOCATION";
		public static final String BAIDU_DITU="BAIDU_DITU";
		
		public static final int APPTYPE=9102;
	}
	/**
	 * GETSERVANT and GETSERVANTS are both 13095, and WORKTIEM and GETSERVANTWORKTIME are both
	 * 53849. A handler that sees either value cannot tell which name was used, and each pair
	 * cannot appear as separate case labels in one switch.
	 */
	public class Request_Code {
		
		public static final int SOCKELOGIN = 1002;

		public static final int REG_USER = 101;
		public static final int SMS_CODE = 102;
		public static final int ACTION_CODE = 103;
		public static final int OP_RETURN = 104;
		
		public static final int UP_PWD = 105;
		public static final int LOGIN = 106;
		public static final int RE_PWD = 107;
		public static final int LOGOUT = 108;
		public static final int GETINDEX = 50962;
		public static final int RECOMGOLDSV = 32880;
		public static final int LOGINSMSCODE = 36644;
		public static final int QUICK_ORDER_INFO = 35025;
		public static final int RECOMNEWSV  = 49631;
		public static final int RECOMPOPS = 39235;
		public static final int CONTACTMAN = 51199;
		public static final int DEFAULTCONTACTMAN = 506;
		public static final int ADDCONTACTMAN = 2265;
		public static final int DELCONTACTMAN = 2185;
		public static final int GETACTS = 42523;
		public static final int GETWALLETS = 4474;
		public static final int LATESERVICE  = 50935;
		public static final int GETNOTIFYS = 2986;
		public static final int UPDATENOTIFY = 52188;
		public static final int GETORDERS = 62784;
		public static final int GETORDER = 41780;
		public static final int GETCOMMENT = 9900;
		public static final int SENDCOMMENT = 31937;
		public static final int MORECMT = 56420;
		public static final int UPDATEUSER = 10696;
		public static final int GETUSERINFO = 32472;
		public static final int ADD_USER_INFO = 55432;
		public static final int GETRECHARGEABLECARD = 5494;
		public static final int ACTCARD = 56987;
		public static final int USEGETWK  = 33061;
		public static final int GETOLDORDERS = 16136;
		public static final int PAYBACKCODE = 54113;
		public static final int SETPAYPWD = 10771;
		public static final int UPPAYPWD = 40266;
		public static final int RECHARGE = 27859;
		public static final int HASPAYPWD = 26691;
		public static final int GETRECHARGE = 479;
		public static final int SENDFEEDBACK = 6302;
		public static final int CSSENDMSG = 29109;
		public static final int GETORDERLOG = 51731;
		public static final int WORKTIEM = 53849;
		public static final int GETSERVANT = 13095;
		public static final int SUBMITORDERS = 15239;
		public static final int GETINDEXS = 51080;
		public static final int GETSERVANTS = 13095;
		public static final int GETWALLETS20 = 15551;
		public static final int PAYORDERING = 29752;
		public static final int CANCLEORDER = 52671;
		public static final int SEARCHSERVANT = 15261;
		public static final int NEWSUBMITORDER = 57657;
		public static final int PDSNSERVANT = 38867;
		public static final int SNSSERVANT = 7298;
		public static final int UULAN = 28641;
		public static final int GETWATSCARD = 28567;
		public static final int GETSERVANTWORKTIME = 53849;
		public static final int FINDORDERSU= 6085;
		public static final int CSRECHARGE= 15072;
	}
	
	public class Weibo {
		public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	    public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	    /**
	     * The scope is one comma-separated string joined by concatenation, with no spaces between
	     * scopes.
	     */
	    public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
	            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
	            + "follow_app_official_microblog," + "invitation_write";
	}
	public class Weixin {
		public static final String WX_APP_ID = "YOUR_WX_APP_ID";
		public static final String WX_APP_KEY = "YOUR_WX_APP_KEY";
		public static final String MCH_ID="YOUR_MCH_ID";
	}
	
	/**
	 * 0:余额支付  1:支付宝  2:微信
	 *
	 */
	public static class Payway {
		/**
		 * The pay-way values 0 to 2 overlap the recharge state values below, so which meaning
		 * applies depends on the field being read.
		 */
		public static final int BALANCE = 0;
		public static final int ALIPAY = 1;
		public static final int WEIXIN = 2;
		
		/**
		 * 充值未生效
		 */
		public static final int RECHARGE_INEFFECTIVE = 0;
		/**
		 * 充值成功
		 */
		public static final int RECHARGE_EFFECT = 1;
		/**
		 * 充值失败
		 */
		public static final int RECHARGE_FAILTURE = 2;
		
		/**
		 * The logo of a pay way; any other value gets the balance logo.
		 */
		public static int getPaywayLogo(int payway) {
			switch (payway) {
			case ALIPAY:
				return R.drawable.alipay_ico;
			case WEIXIN:
				return R.drawable.wechat_ico;
			default:
				return R.drawable.balance_ico;
			}
		}

		public static String getPaywayStr(int payway){
			// Starts at the balance label, so any unmatched value, such as 7, shows as balance,
			// just as getPaywayLogo falls back to the balance logo.
			String content ="余额";
			switch (payway) {
			case BALANCE:
				content = "余额";
				break;
			case ALIPAY:
				content = "支付宝";
				break;
			case WEIXIN:
				content = "微信";
				break;
			}
			return content;
		}
		/**
		 * 消费类型：0、2 充值，1 消费
		 * @param type
		 * @return
		 */
		public static String getConsumeType(int type) {
			// Any type other than 0, 1 or 2 gives "未知".
			String content = "未知";
			switch (type) {
			case 0:
				content = "充值";
				break;
			case 1:
				content = "消费";
				break;
				case 2:
				content = "充值";
				break;
			}
			return content;
		}
		/**
		 * 充值状态
		 * @param state
		 * @return
		 */
		public static String getRechargeState(int state){
			// Values outside 0 to 2 give "未知".
			String content = "未知";
			switch (state) {
			case RECHARGE_INEFFECTIVE:
				content = "未生效";
				break;
			case RECHARGE_EFFECT:
				content = "成功";
				break;
			case RECHARGE_FAILTURE:
				content = "失败";
				break;
			}
			return content;
		}
	}
	
	public class Gender {
		public static final int FEMALE = 0;
		public static final int MALE = 1;
		/**
		 * 6 marks a gender that was never set and lies outside the 0/1 pair.
		 */
		public static final int NOSETSEX = 6;
	}

	public static class EmptyType {
		public static final int HIDE = 0;
		public static final int NETWORK_ERROR = 1;
		public static final int EMPTY = 2;
		public static final int LOADING = 3;
		public static final int EMPTYNOTRELOAD = 4;
	}

	public static class LocalMsgState {
		public static final int UNREAD = 0;
		public static final int READ = 1;
		public static final int SENDING = 2;
		public static final int FAILTURE = -1;
		/**
		 * NORMOAL equals UNREAD (0), so a stored 0 reads as either one. FAILTURE is the only
		 * negative state.
		 */
		public static final int NORMOAL  = 0;
		public static final int PREPARED = 3;
	}

}
