// Stand-in for the app's server: the pay area's data. Each user's wallet (balance, the recharge
// balance, pay password, coupons and the history of money in and out), the coupon serials not yet
// activated and the recharge cards on sale; serials and cards are seeded on first use.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import msg.protobuf.data.Data;

public class PayData {

	/** Coupon states as the app reads them: 3 shows as no longer valid (used or expired). */
	public static final int COUPON_USABLE = 1;
	public static final int COUPON_INVALID = 3;

	/** History entry kinds, in recharge_info.toway as ContantsUtil.Payway.getConsumeType reads it. */
	public static final int MONEY_IN = 0;
	public static final int MONEY_OUT = 1;

	public static class Coupon {
		public final long id;
		public final float amount;
		public final String desc;
		public final long from, to;
		public boolean used;

		Coupon(long id, float amount, String desc, long from, long to) {
			this.id = id;
			this.amount = amount;
			this.desc = desc;
			this.from = from;
			this.to = to;
		}

		public boolean usable() {
			long now = now();
			return !used && from <= now && now <= to;
		}

		Data.courtesy_card_info info() {
			return Data.courtesy_card_info.newBuilder().setId(id).setAmount(amount).setCdesc(desc)
					.setTakeeffect(from).setEffecttime(to).setState(usable() ? COUPON_USABLE : COUPON_INVALID).build();
		}
	}

	public static class Wallet {
		public float balance;
		public float recharbalance;
		/** null until the user sets one. */
		public String payPwd;
		public final List<Coupon> coupons = new ArrayList<Coupon>();
		/** Money in (top-ups, state 0 until paid) and out (balance payments), oldest first. */
		public final List<Data.recharge_info> history = new ArrayList<Data.recharge_info>();
	}

	public final Map<String, Wallet> wallets = new ConcurrentHashMap<String, Wallet>();
	/** Coupons not yet activated, by serial. */
	public final Map<Long, Coupon> serials = new ConcurrentHashMap<Long, Coupon>();
	public final List<Data.tb_rechargeable_card_info> cards = new ArrayList<Data.tb_rechargeable_card_info>();
	private final AtomicLong nextRecharge = new AtomicLong(1001);

	public PayData() {
		long now = now(), day = 24 * 3600;
		serials.put(880001L, new Coupon(880001L, 10, "新用户专享券", now, now + 30 * day));
		serials.put(880002L, new Coupon(880002L, 20, "满100元可用", now, now + 30 * day));
		serials.put(880003L, new Coupon(880003L, 50, "周年庆优惠券", now, now + 60 * day));
		serials.put(880004L, new Coupon(880004L, 30, "过期的优惠券", now - 60 * day, now - day));
		cards.add(card(1, "100元充值卡", "充100元送10元", 100, 365, 0));
		cards.add(card(2, "300元充值卡", "充300元送50元", 300, 365, 0));
		cards.add(card(3, "首充卡", "首次充值50元送20元", 50, 180, 1));
	}

	private static Data.tb_rechargeable_card_info card(long id, String name, String desc, float price, int days,
			int type) {
		return Data.tb_rechargeable_card_info.newBuilder().setId(id).setName(name).setCardesc(desc).setPrice(price)
				.setExpirydays(days).setType(type).build();
	}

	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	public Wallet wallet(String uid) {
		Wallet w = wallets.get(uid);
		if (w == null) {
			wallets.putIfAbsent(uid, new Wallet());
			w = wallets.get(uid);
		}
		return w;
	}

	public long newRechargeId() {
		return nextRecharge.getAndIncrement();
	}

	public Data.tb_rechargeable_card_info card(long id) {
		for (Data.tb_rechargeable_card_info c : cards) {
			if (c.getId() == id) {
				return c;
			}
		}
		return null;
	}
}
