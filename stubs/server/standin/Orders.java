// Stand-in for the app's server: the orders it keeps (rq.state.area(Orders.class)). An order is
// made by the submit code 57657 (PdtHandlers); the order and pay codes read and change it.
// Times are unix seconds; positions follow orders_info (lon carries the latitude, lot the
// longitude).
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import msg.protobuf.data.Data;

public class Orders {

	/**
	 * One ordered project: the servant's item id (as the app sends it), its project and count.
	 */
	public static class Item {
		public final long itemId;
		public final long pdid;
		public int num;
		public float price;

		public Item(long itemId, long pdid, int num, float price) {
			this.itemId = itemId;
			this.pdid = pdid;
			this.num = num;
			this.price = price;
		}
	}

	public static class Order {
		public final long id;
		/** the user who placed it (orders_info.fid) */
		public final String uid;
		/** the servant booked (orders_info.rid) */
		public String servant;
		public final List<Item> items = new ArrayList<Item>();
		public int otype = 1;
		public String address = "";
		public String name = "";
		public String phone = "";
		public int gender;
		public double lon;
		public double lot;
		public long submitdate;
		/** the service day (start of day) and hour */
		public long orderdate;
		public int shours;
		public int duration;
		/** service minutes: sum of count times the project's pricing base */
		public int minutes;
		public float price;
		public float addprice;
		public float delprice;
		public float totalprice;
		public int state = 5;
		/** false until paid; payway and tradeid as the pay codes set them */
		public boolean paid;
		public int payway;
		public String tradeid = "";
		public float score;
		public String refused = "";
		/** every state the order went through, with its time (for the order log) */
		public final List<Data.order_state_info> log = new ArrayList<Data.order_state_info>();

		Order(long id, String uid) {
			this.id = id;
			this.uid = uid;
		}

		/** When the service starts and ends, in seconds. */
		public long start() {
			return orderdate + shours * 3600L;
		}

		public long end() {
			return start() + minutes * 60L;
		}

		public synchronized void setState(int state) {
			this.state = state;
			log.add(Data.order_state_info.newBuilder().setState(state)
					.setUptime(System.currentTimeMillis() / 1000).build());
		}

		public synchronized Data.orders_info info() {
			return Data.orders_info.newBuilder()
					.setId(id)
					.setOtype(otype)
					.setState(state)
					.setSubmitdate(submitdate)
					.setOrderdate(orderdate)
					.setShours(shours)
					.setDuration(duration)
					.setLon(lon)
					.setLot(lot)
					.setAddress(address)
					.setName(name)
					.setPhone(phone)
					.setGender(gender)
					.setRid(servant)
					.setFid(uid)
					.setPrice(price)
					.setAddprice(addprice)
					.setDelprice(delprice)
					.setTotalprice(totalprice)
					.setPayway(payway)
					.setTradeid(tradeid)
					.setScore(score)
					.setRefused(refused)
					.build();
		}
	}

	private final Map<Long, Order> orders = new TreeMap<Long, Order>();
	private long nextId = 20001;

	/**
	 * A new order with the next id, kept at once.
	 */
	public synchronized Order add(String uid) {
		Order order = new Order(nextId++, uid);
		orders.put(order.id, order);
		return order;
	}

	public synchronized Order get(long id) {
		return orders.get(id);
	}

	public synchronized List<Order> all() {
		return new ArrayList<Order>(orders.values());
	}

	/**
	 * The user's orders, oldest first.
	 */
	public synchronized List<Order> ofUser(String uid) {
		List<Order> list = new ArrayList<Order>();
		for (Order order : orders.values()) {
			if (order.uid.equals(uid)) {
				list.add(order);
			}
		}
		return list;
	}

	/**
	 * The servant's orders, oldest first.
	 */
	public synchronized List<Order> ofServant(String servant) {
		List<Order> list = new ArrayList<Order>();
		for (Order order : orders.values()) {
			if (servant.equals(order.servant)) {
				list.add(order);
			}
		}
		return list;
	}
}
