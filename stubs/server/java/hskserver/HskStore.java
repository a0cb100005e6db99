// Stand-in for the app's remote servers (account, exam, shop): their data, in memory, seeded from /hsk-seed.json.
package hskserver;

import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.Gson;

class HskStore {

	static class User {
		String username, password, realname, email, mobile;
	}

	/** options, optionAnswer and answer stay null where a question has none; question rows send them as JSON null. */
	static class Question {
		String id, type, title, options, optionAnswer, answer, judgement, example, explain, audio, audioLength;
		transient String level, paperId, name;
		transient int pos;
	}

	static class Special {
		String id, level, type, name, intro, goodsid, price;
		List<Question> questions;
	}

	static class Paper {
		String id, level, name, structure, time, goodsid, price;
		List<Question> questions;
	}

	static class Seed {
		String adminUsername, adminPassword, currency, welcomeTitle, welcomeContent;
		Map<String, String> app;
		List<User> users;
		List<Special> specials;
		List<Paper> papers;
	}

	static class Goods {
		String id, name, price, level, specialType;
		Paper paper;
	}

	static class Order {
		String id, no, user, amount, status, payment, time;
		List<Goods> goods = new ArrayList<Goods>();
	}

	/** Last practice (or committed paper) answer of a user to a question. */
	static class Record {
		String user, qid, answer, time;
		boolean right;
		int wrongs;
	}

	static class Sheet {
		String id, user, paperId;
		boolean committed;
		int score;
		Map<String, String> answers = new HashMap<String, String>();
		List<String> marks = new ArrayList<String>();
	}

	static class Message {
		String id, user, title, content, sent, read, time;
	}

	final Seed seed;
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, String> social = new HashMap<String, String>();
	final Map<String, String> smsCodes = new HashMap<String, String>();
	final Map<String, Question> questions = new HashMap<String, Question>();
	final Map<String, Paper> papers = new LinkedHashMap<String, Paper>();
	final Map<String, Goods> goods = new HashMap<String, Goods>();
	final Map<String, Record> records = new LinkedHashMap<String, Record>();
	final Map<String, String> collects = new LinkedHashMap<String, String>();
	final Map<String, Sheet> sheets = new HashMap<String, Sheet>();
	final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	final Map<String, Message> messages = new LinkedHashMap<String, Message>();
	private int nextId = 1000;

	HskStore() {
		try (Reader in = new InputStreamReader(HskStore.class.getResourceAsStream("/hsk-seed.json"), StandardCharsets.UTF_8)) {
			seed = new Gson().fromJson(in, Seed.class);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		for (Special sp : seed.specials) {
			addQuestions(sp.questions, sp.level, "0", sp.name);
			addGoods(sp.goodsid, sp.name, sp.price, sp.level, "listening".equals(sp.type) ? "听力" : "reading".equals(sp.type) ? "阅读" : "写作", null);
		}
		for (Paper p : seed.papers) {
			papers.put(p.id, p);
			addQuestions(p.questions, p.level, p.id, p.name);
			addGoods(p.goodsid, p.name, p.price, p.level, "模拟试卷", p);
		}
		for (User u : seed.users) {
			addUser(u.username, u.password, u.realname, u.email, u.mobile);
		}
	}

	private void addQuestions(List<Question> list, String level, String paperId, String name) {
		for (int i = 0; i < list.size(); i++) {
			Question q = list.get(i);
			q.judgement = q.judgement == null ? "N" : q.judgement;
			q.example = q.example == null ? "N" : q.example;
			q.explain = nz(q.explain);
			q.audio = nz(q.audio);
			q.audioLength = q.audioLength == null ? "0" : q.audioLength;
			q.level = level;
			q.paperId = paperId;
			q.name = name;
			q.pos = i + 1;
			questions.put(q.id, q);
		}
	}

	private void addGoods(String id, String name, String price, String level, String specialType, Paper paper) {
		Goods g = new Goods();
		g.id = id;
		g.name = name;
		g.price = price;
		g.level = level;
		g.specialType = specialType;
		g.paper = paper;
		goods.put(id, g);
	}

	static String nz(String s) {
		return s == null ? "" : s;
	}

	String newId() {
		return String.valueOf(++nextId);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String money(String price) {
		return new BigDecimal(price).setScale(2).toPlainString();
	}

	User addUser(String name, String password, String realname, String email, String mobile) {
		User u = new User();
		u.username = name;
		u.password = password == null ? UUID.randomUUID().toString() : password;
		u.realname = nz(realname);
		u.email = nz(email);
		u.mobile = nz(mobile);
		users.put(name, u);
		addMessage(name, seed.welcomeTitle, seed.welcomeContent, "N");
		return u;
	}

	User mobileUser(String mobile) {
		for (User u : users.values()) {
			if (u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	Message addMessage(String user, String title, String content, String sent) {
		Message m = new Message();
		m.id = newId();
		m.user = user;
		m.title = title;
		m.content = content;
		m.sent = sent;
		m.read = "Y".equals(sent) ? "1" : "0";
		m.time = now();
		messages.put(m.id, m);
		return m;
	}

	Special special(String level, String type) {
		for (Special sp : seed.specials) {
			if (sp.level.equals(level) && sp.type.equals(type)) {
				return sp;
			}
		}
		return null;
	}

	/** Free goods (price 0) belong to everyone; others once an order holding them is paid. */
	boolean owns(String user, String goodsId) {
		Goods g = goods.get(goodsId);
		if (g != null && new BigDecimal(g.price).signum() == 0) {
			return true;
		}
		for (Order o : orders.values()) {
			if (o.user.equals(user) && "1".equals(o.status)) {
				for (Goods og : o.goods) {
					if (og.id.equals(goodsId)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	Order newOrder(String user, List<Goods> list) {
		Order o = new Order();
		o.id = newId();
		o.no = "HSK" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + o.id;
		o.user = user;
		o.goods.addAll(list);
		BigDecimal sum = BigDecimal.ZERO;
		for (Goods g : list) {
			sum = sum.add(new BigDecimal(g.price));
		}
		o.amount = sum.setScale(2).toPlainString();
		o.status = "0";
		o.payment = "0";
		o.time = now();
		orders.put(o.id, o);
		return o;
	}

	/** The correct answer as the app compares it: Y/N, option id(s) or text. */
	static String key(Question q) {
		return !"Y".equals(q.judgement) && q.options != null ? q.optionAnswer : q.answer;
	}

	/** Same rule as the app: text answers may hold two alternatives split at the first "/". */
	static boolean isRight(Question q, String ans) {
		String k = nz(key(q));
		ans = ans.trim();
		int i = k.indexOf('/');
		if (!"Y".equals(q.judgement) && q.options == null && i >= 0) {
			return ans.equals(k.substring(0, i).trim()) || ans.equals(k.substring(i + 1).trim());
		}
		return ans.equals(k);
	}

	Record record(String user, String qid) {
		return records.get(user + "|" + qid);
	}

	/** Upsert; resending the same answer changes nothing, so repeated uploads are harmless. */
	void answer(String user, Question q, String ans) {
		String k = user + "|" + q.id;
		Record r = records.get(k);
		if (ans.isEmpty()) {
			records.remove(k);
			return;
		}
		if (r != null && ans.equals(r.answer)) {
			return;
		}
		if (r == null) {
			r = new Record();
			r.user = user;
			r.qid = q.id;
		}
		r.answer = ans;
		r.right = isRight(q, ans);
		if (!r.right) {
			r.wrongs++;
		}
		r.time = now();
		records.remove(k);
		records.put(k, r);
	}

	boolean collected(String user, String qid) {
		return collects.containsKey(user + "|" + qid);
	}

	/** Newest first. */
	static <T> List<T> reversed(java.util.Collection<T> c) {
		List<T> l = new ArrayList<T>(c);
		Collections.reverse(l);
		return l;
	}

	/** {right, total} over the sheet's questions whose type starts with part; examples do not count. */
	int[] tally(Sheet sh, String part) {
		int[] t = new int[2];
		for (Question q : papers.get(sh.paperId).questions) {
			if (!"Y".equals(q.example) && q.type.startsWith(part)) {
				String ans = sh.answers.get(q.id);
				t[0] += ans != null && isRight(q, ans) ? 1 : 0;
				t[1]++;
			}
		}
		return t;
	}

	Sheet openSheet(String user, String paperId) {
		for (Sheet s : sheets.values()) {
			if (s.user.equals(user) && s.paperId.equals(paperId) && !s.committed) {
				return s;
			}
		}
		Sheet s = new Sheet();
		s.id = newId();
		s.user = user;
		s.paperId = paperId;
		sheets.put(s.id, s);
		return s;
	}
}
