// Stand-in for the app's server: its catalogue, the service projects it sells and the servants
// (technicians) who serve them, made plainly in code on first use (rq.state.area(Catalog.class)).
// Positions follow the app's own naming: a servant's lon carries the latitude, lot the longitude.
package standin;

import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

public class Catalog {

	/**
	 * One service project (tb_products_info) and its activity lines (tb_pd_active_info).
	 */
	public static class Project {
		public final long id;
		public String name;
		public String desctxt;
		public String smpdesc;
		public String imgurl = "";
		public float price;
		public float ordprice;
		public int pricingunit = 1;
		public int pricingbase;
		public int isenale = 1;
		public int min = 1;
		public String avcode = "";
		public int isnew;
		public int hownums;
		public int temptype = 1;
		public final List<String> actives = new ArrayList<String>();

		public Project(long id, String name, float price, float ordprice, int pricingbase) {
			this.id = id;
			this.name = name;
			this.price = price;
			this.ordprice = ordprice;
			this.pricingbase = pricingbase;
		}

		public Data.tb_products_info info() {
			return Data.tb_products_info.newBuilder()
					.setId(id)
					.setName(name)
					.setDesctxt(desctxt)
					.setSmpdesc(smpdesc)
					.setImgurl(imgurl)
					.setPrice(price)
					.setOrdprice(ordprice)
					.setPricingunit(pricingunit)
					.setPricingbase(pricingbase)
					.setIsenale(isenale)
					.setMin(min)
					.setAvcode(avcode)
					.setIsnew(isnew)
					.setHownums(hownums)
					.setTemptype(temptype)
					.build();
		}

		public Op.sc_newproducts index() {
			Op.sc_newproducts.Builder b = Op.sc_newproducts.newBuilder().setAct(info());
			for (String active : actives) {
				b.addList(Data.tb_pd_active_info.newBuilder().setAcdesc(active).setAcicon(""));
			}
			return b.build();
		}
	}

	/**
	 * One servant and the projects he or she serves: items holds {servant item id, project id}
	 * (tb_servant_pd_info), the item id being what an order names.
	 */
	public static class Servant {
		public final String id;
		public String name;
		public String avatar = "";
		public String phone;
		public int gender;
		public int age;
		public int workage;
		public String selfdesc = "";
		public float price;
		public int volume;
		public int flag;
		public float score;
		public int cmvol;
		public double latitude;
		public double longitude;
		public final List<long[]> items = new ArrayList<long[]>();
		public final List<String> tags = new ArrayList<String>();

		public Servant(String id, String name, int gender, double latitude, double longitude) {
			this.id = id;
			this.name = name;
			this.gender = gender;
			this.latitude = latitude;
			this.longitude = longitude;
		}

		/**
		 * The servant item id for a project, or 0 when the servant does not serve it.
		 */
		public long itemFor(long pdid) {
			for (long[] item : items) {
				if (item[1] == pdid) {
					return item[0];
				}
			}
			return 0;
		}

		/**
		 * The project id of one of this servant's items, or 0.
		 */
		public long projectOf(long itemId) {
			for (long[] item : items) {
				if (item[0] == itemId) {
					return item[1];
				}
			}
			return 0;
		}

		/**
		 * servant_info with the distance in metres from the given point.
		 */
		public Data.servant_info info(double fromLatitude, double fromLongitude) {
			return Data.servant_info.newBuilder()
					.setId(id)
					.setName(name)
					.setAvatar(avatar)
					.setPhone(phone)
					.setGender(gender)
					.setAge(age)
					.setWorkage(workage)
					.setSelfdesc(selfdesc)
					.setPrice(price)
					.setVolume(volume)
					.setFlag(flag)
					.setScore(score)
					.setCmvol(cmvol)
					.setDstmile((int) distance(fromLatitude, fromLongitude, latitude, longitude))
					.setLon(latitude)
					.setLot(longitude)
					.build();
		}

		/**
		 * sc_servant_info: the servant, its tags and its items (as both item lists).
		 */
		public Op.sc_servant_info full(double fromLatitude, double fromLongitude) {
			Op.sc_servant_info.Builder b = Op.sc_servant_info.newBuilder()
					.setSrinfo(info(fromLatitude, fromLongitude))
					.addAllTaglist(tags);
			for (long[] item : items) {
				b.addNewsrvds(Data.tb_servant_pd_info.newBuilder().setId(item[0]).setPdid(item[1]));
				b.addSvprds(Data.servant_product_info.newBuilder().setId(item[0]).setPdid(item[1]));
			}
			return b.build();
		}
	}

	public final List<Project> projects = new ArrayList<Project>();
	public final List<Servant> servants = new ArrayList<Servant>();

	public Catalog() {
		Project p = project(1, "全身推拿", 98, 128, 60, 320, "经络推拿，舒缓全身肌肉疲劳。", "舒筋活络 缓解疲劳");
		p.actives.add("新用户首单立减20元");
		p.actives.add("满200元送50元优惠券");
		p.actives.add("周末预约送足浴一次");
		p = project(2, "足底按摩", 68, 68, 45, 210, "足部反射区按摩，促进血液循环。", "促进循环 改善睡眠");
		p.actives.add("工作日下午八折");
		p = project(3, "肩颈理疗", 88, 98, 60, 0, "针对肩颈酸痛的手法理疗。", "久坐办公 肩颈放松");
		p.isnew = 1;
		project(4, "精油SPA", 168, 198, 90, 95, "植物精油全身护理。", "精油护理 深度放松");

		Servant s = servant("S1001", "李师傅", 1, 35, 10, 4.9f, 320, 39.9090, 116.4610, 1, 2, 3, 4);
		s.tags.add("手法专业");
		s.tags.add("准时");
		s = servant("S1002", "王技师", 0, 28, 5, 4.7f, 150, 39.9334, 116.4539, 1, 2, 4);
		s.tags.add("服务细致");
		s = servant("S1003", "张师傅", 1, 42, 18, 4.8f, 500, 39.9834, 116.3164, 1, 3);
		s.tags.add("经验丰富");
	}

	private Project project(long id, String name, float price, float ordprice, int pricingbase,
			int hownums, String desctxt, String smpdesc) {
		Project p = new Project(id, name, price, ordprice, pricingbase);
		p.hownums = hownums;
		p.desctxt = desctxt;
		p.smpdesc = smpdesc;
		projects.add(p);
		return p;
	}

	private Servant servant(String id, String name, int gender, int age, int workage, float score,
			int volume, double latitude, double longitude, long... pdids) {
		Servant s = new Servant(id, name, gender, latitude, longitude);
		s.phone = "1380000" + id.substring(1);
		s.age = age;
		s.workage = workage;
		s.score = score;
		s.volume = volume;
		s.price = 98;
		s.selfdesc = name + "，从业" + workage + "年。";
		for (long pdid : pdids) {
			s.items.add(new long[] { servants.size() * 100 + 100 + pdid, pdid });
		}
		servants.add(s);
		return s;
	}

	public synchronized Project project(long id) {
		for (Project p : projects) {
			if (p.id == id) {
				return p;
			}
		}
		return null;
	}

	public synchronized Servant servant(String id) {
		for (Servant s : servants) {
			if (s.id.equals(id)) {
				return s;
			}
		}
		return null;
	}

	/**
	 * Great-circle distance in metres.
	 */
	public static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
