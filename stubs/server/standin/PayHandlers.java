// Stand-in for the app's server: the wallet, coupon, recharge and pay-password codes, on the paths
// the app posts them to. The user is the one signed in by the TOKEN header. Alipay and WeChat are
// never reached: a recharge or third-party payment is recorded unpaid (state 0) and answered with
// the order string / prepay XML the app hands to their SDKs.
package standin;

import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

public class PayHandlers {

	public static final int SERIAL_UNKNOWN = 600;
	public static final int SERIAL_USED = 601;
	public static final int PAY_PWD_WRONG = 602;
	public static final int BALANCE_LOW = 603;
	public static final int COUPON_UNUSABLE = 604;
	public static final int AMOUNT_WRONG = 605;
	public static final int CARD_UNKNOWN = 606;
	public static final int ORDER_PAID = 607;

	/** History pages of 479 hold this many entries. */
	public static final int PAGE_SIZE = 10;

	/** cs_action_qy.orderid the coupon wallet screen sends: list every coupon, used ones too. */
	static final long ALL_COUPONS = 1;

	public static void register(Dispatcher d) {
		Codes.define(SERIAL_UNKNOWN, "优惠券序列号不存在");
		Codes.define(SERIAL_USED, "优惠券已被激活");
		Codes.define(PAY_PWD_WRONG, "支付口令错误");
		Codes.define(BALANCE_LOW, "余额不足");
		Codes.define(COUPON_UNUSABLE, "优惠券不可用");
		Codes.define(AMOUNT_WRONG, "金额有误");
		Codes.define(CARD_UNKNOWN, "充值卡不存在");
		Codes.define(ORDER_PAID, "订单已支付");
		d.register("/servant", 28567, PayHandlers::coupons);
		d.register("/order", 56987, PayHandlers::activate);
		d.register("/pay", 15551, PayHandlers::pocket);
		d.register("/pay", 5494, PayHandlers::cards);
		d.register("/pay", 26691, PayHandlers::hasPayPwd);
		d.register("/pay", 40266, PayHandlers::payPwd);
		d.register("/servant", 15072, PayHandlers::recharge);
		d.register("/pay", 27859, PayHandlers::rechargeCard);
		d.register("/order", 479, PayHandlers::history);
		d.register("/servant", 29752, PayHandlers::balancePay);
		StandInServer.log("coupon serials to activate: " + d.state().area(PayData.class).serials.keySet());
	}

	private static PayData data(Request rq) {
		return rq.state.area(PayData.class);
	}

	/**
	 * 28567: the wallet balance and coupons; orderid 1 (the coupon wallet) lists them all, any
	 * other (an order to pay, or none) only those usable now.
	 */
	static Reply coupons(Request rq) throws Exception {
		Op.cs_action_qy qy = rq.parse(Op.cs_action_qy.parser());
		User user = rq.user();
		if (user == null) {
			return Reply.returncode(Codes.NOT_SIGNED_IN);
		}
		PayData.Wallet w = data(rq).wallet(user.uid);
		Op.sc_walletsscard.Builder sc = Op.sc_walletsscard.newBuilder()
				.setWinfo(Data.wallets_info.newBuilder().setBalance(w.balance));
		synchronized (w) {
			for (PayData.Coupon c : w.coupons) {
				if (qy.getOrderid() == ALL_COUPONS || c.usable()) {
					sc.addList(c.info());
				}
			}
		}
		return Reply.of(28567, sc.build());
	}

	/** 56987: activates the coupon with serial id for the user. */
	static Reply activate(Request rq) throws Exception {
		Op.get_action ga = rq.parse(Op.get_action.parser());
		User user = rq.user();
		if (user == null) {
			return Reply.returncode(Codes.NOT_SIGNED_IN);
		}
		PayData.Coupon c = data(rq).serials.remove(ga.getId());
		if (c == null) {
			for (PayData.Wallet w : data(rq).wallets.values()) {
				synchronized (w) {
					for (PayData.Coupon had : w.coupons) {
						if (had.id == ga.getId()) {
							return Reply.returncode(SERIAL_USED);
						}
					}
				}
			}
			return Reply.returncode(SERIAL_UNKNOWN);
		}
		PayData.Wallet w = data(rq).wallet(user.uid);
		synchronized (w) {
			w.coupons.add(c);
		}
		return Reply.returncode(Codes.OK);
	}

	/** 15551: the balance and the recharge balance. */
	static Reply pocket(Request rq) throws Exception {
		User user = rq.user();
		if (user == null) {
			return Reply.returncode(Codes.NOT_SIGNED_IN);
		}
		PayData.Wallet w = data(rq).wallet(user.uid);
		synchronized (w) {
			return Reply.of(15551, Op.sc_paypocket.newBuilder()
					.setWals(Data.wallets_info.newBuilder().setBalance(w.balance))
					.setRecharbalance(w.recharbalance).build());
		}
	}

	/** 5494: the recharge cards on sale. */
	static Reply cards(Request rq) throws Exception {
		return Reply.of(5494, Op.sc_rechargeable_card.newBuilder().addAllLists(data(rq).cards).build());
	}

	/** 26691: 1 when the user has a pay password, NO_PAY_PASSWORD when not. */
	static Reply hasPayPwd(Request rq) throws Exception {
		User user = rq.user();
		if (user == null) {
			return Reply.returncode(Codes.NOT_SIGNED_IN);
		}
		return Reply.returncode(data(rq).wallet(user.uid).payPwd == null ? Codes.NO_PAY_PASSWORD : Codes.OK);
	}

	/**
	 * 40266: optype 6 checks the SMS code sent to the user's phone and keeps it; optype 3 uses the
	 * code up and sets newpwd as the pay password (first time or reset).
	 */
	static Reply payPwd(Request rq) throws Exception {
		Op.cs_uppaypwd op = rq.parse(Op.cs_uppaypwd.parser());
		User user = rq.user();
		if (user == null) {
			return Reply.returncode(Codes.NOT_SIGNED_IN);
		}
		String kept = rq.state.smsCode(user.phone);
		if (kept == null || Integer.parseInt(kept) != op.getSmscode()) {
			return Reply.returncode(Codes.SMS_CODE_WRONG);
		}
		if (op.getOptype() == 3) {
			rq.state.useSmsCode(user.phone, op.getSmscode());
			data(rq).wallet(user.uid).payPwd = op.getNewpwd();
		}
		return Reply.returncode(Codes.OK);
	}

	private static String orderString(long id, float rmb, String subject) {
		return "out_trade_no=\"" + id + "\"&subject=\"" + subject + "\"&total_fee=\""
				+ String.format("%.2f", rmb) + "\"";
	}

	private static String prepayXml(long id, String prepayId) {
		long ts = PayData.now();
		return "<xml><appid>standin</appid><mch_id>standin</mch_id><nonce_str>" + Long.toHexString(id * 31 + ts)
				+ "</nonce_str><timestamp>" + ts + "</timestamp><sign>" + Integer.toHexString((prepayId + ts).hashCode())
				+ "</sign></xml>";
	}

	/**
	 * 15072: a top-up (no orderid, kept in the history unpaid) or the third-party payment of an
	 * order, by Alipay (toway 1: an order string in signstr) or WeChat (toway 2: a prepay id and
	 * its XML).
	 */
	static Reply recharge(Request rq) throws Exception {
		Op.cs_recharge op = rq.parse(Op.cs_recharge.parser());
		User user = rq.user();
		if (user == null) {
			return Reply.returncode(Codes.NOT_SIGNED_IN);
		}
		Data.recharge_info in = op.getCinfo();
		if (!(in.getRmb() > 0)) {
			return Reply.returncode(AMOUNT_WRONG);
		}
		if (in.getOrderid() != 0) {
			Orders.Order order = rq.state.area(Orders.class).get(in.getOrderid());
			if (order == null || !order.uid.equals(user.uid)) {
				return Reply.returncode(Codes.ORDER_NOT_EXIST);
			}
		}
		long id = data(rq).newRechargeId();
		Data.recharge_info.Builder out = in.toBuilder().setUid(user.uid).setState(0)
				.setRechgedate(PayData.now());
		if (in.getOrderid() == 0) {
			out.setOrderid(id);
			PayData.Wallet w = data(rq).wallet(user.uid);
			synchronized (w) {
				w.history.add(out.build().toBuilder().setToway(PayData.MONEY_IN).build());
			}
		}
		if (in.getToway() == 1) {
			out.setWxxml("<xml><signstr>" + orderString(id, in.getRmb(), in.getOrderid() == 0 ? "钱包充值" : "订单支付")
					.replace("&", "&amp;") + "</signstr></xml>");
		} else if (in.getToway() == 2) {
			out.setWxrepayid("wx" + id).setWxxml(prepayXml(id, "wx" + id));
		}
		return Reply.of(15072, out.build());
	}

	/** 27859: buys recharge card reid by WeChat (toway 0) or Alipay (toway 3), unpaid. */
	static Reply rechargeCard(Request rq) throws Exception {
		Op.cs_rechargeable op = rq.parse(Op.cs_rechargeable.parser());
		User user = rq.user();
		if (user == null) {
			return Reply.returncode(Codes.NOT_SIGNED_IN);
		}
		Data.tb_rechargeable_card_info card = data(rq).card(op.getReid());
		if (card == null) {
			return Reply.returncode(CARD_UNKNOWN);
		}
		long id = data(rq).newRechargeId();
		PayData.Wallet w = data(rq).wallet(user.uid);
		synchronized (w) {
			w.history.add(Data.recharge_info.newBuilder().setOrderid(id).setRmb(card.getPrice())
					.setToway(PayData.MONEY_IN).setBank(card.getName()).setState(0).setRechgedate(PayData.now())
					.setUid(user.uid).build());
		}
		Op.sc_rechargeable.Builder sc = Op.sc_rechargeable.newBuilder().setToway(op.getToway());
		if (op.getToway() == 0) {
			sc.setWx(Data.wxpay_info.newBuilder().setPrepayId("wx" + id).setPayxml(prepayXml(id, "wx" + id)));
		} else if (op.getToway() == 3) {
			sc.setAp(Data.alipay_info.newBuilder().setPayxml(orderString(id, card.getPrice(), card.getName())));
		}
		return Reply.of(27859, sc.build());
	}

	/** 479: the history, newest first, page by page (page "1" is the first). */
	static Reply history(Request rq) throws Exception {
		Op.cs_sc_recharege op = rq.parse(Op.cs_sc_recharege.parser());
		User user = rq.user();
		if (user == null) {
			return Reply.returncode(Codes.NOT_SIGNED_IN);
		}
		int page;
		try {
			page = Math.max(1, Integer.parseInt(op.getPage()));
		} catch (NumberFormatException e) {
			page = 1;
		}
		PayData.Wallet w = data(rq).wallet(user.uid);
		Op.cs_sc_recharege.Builder sc = Op.cs_sc_recharege.newBuilder().setPage(Integer.toString(page));
		synchronized (w) {
			int newest = w.history.size() - 1 - (page - 1) * PAGE_SIZE;
			for (int i = newest; i >= 0 && i > newest - PAGE_SIZE; i--) {
				sc.addList(w.history.get(i));
			}
		}
		return Reply.of(479, sc.build());
	}

	/**
	 * 29752: pays an order from the wallet with the pay password, less the chosen coupons (cidlist,
	 * or cid when not 0); marks the coupons used and the order paid (payway 0, balance).
	 */
	static Reply balancePay(Request rq) throws Exception {
		Op.cs_balancepay op = rq.parse(Op.cs_balancepay.parser());
		User user = rq.user();
		if (user == null) {
			return Reply.returncode(Codes.NOT_SIGNED_IN);
		}
		PayData.Wallet w = data(rq).wallet(user.uid);
		synchronized (w) {
			if (w.payPwd == null) {
				return Reply.returncode(Codes.NO_PAY_PASSWORD);
			}
			if (!w.payPwd.equals(op.getPwd())) {
				return Reply.returncode(PAY_PWD_WRONG);
			}
			Orders.Order order = rq.state.area(Orders.class).get(op.getOrderid());
			if (order == null || !order.uid.equals(user.uid)) {
				return Reply.returncode(Codes.ORDER_NOT_EXIST);
			}
			if (order.paid) {
				return Reply.returncode(ORDER_PAID);
			}
			List<Long> cids = new ArrayList<Long>(op.getCidlistList());
			if (op.getCid() != 0) {
				cids.add(op.getCid());
			}
			List<PayData.Coupon> chosen = new ArrayList<PayData.Coupon>();
			float off = 0;
			for (long cid : cids) {
				PayData.Coupon found = null;
				for (PayData.Coupon c : w.coupons) {
					if (c.id == cid && c.usable() && !chosen.contains(c)) {
						found = c;
					}
				}
				if (found == null) {
					return Reply.returncode(COUPON_UNUSABLE);
				}
				chosen.add(found);
				off += found.amount;
			}
			float due = Math.max(0, order.totalprice - off);
			if (due > w.balance + w.recharbalance) {
				return Reply.returncode(BALANCE_LOW);
			}
			float fromBalance = Math.min(due, w.balance);
			w.balance -= fromBalance;
			w.recharbalance -= due - fromBalance;
			for (PayData.Coupon c : chosen) {
				c.used = true;
			}
			synchronized (order) {
				order.paid = true;
				order.payway = 0;
				order.tradeid = "balance-" + data(rq).newRechargeId();
			}
			w.history.add(Data.recharge_info.newBuilder().setOrderid(op.getOrderid()).setRmb(due)
					.setToway(PayData.MONEY_OUT).setState(1).setRechgedate(PayData.now()).setUid(user.uid).build());
		}
		return Reply.returncode(Codes.OK);
	}
}
