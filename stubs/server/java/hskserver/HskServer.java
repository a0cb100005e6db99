// Stand-in for the app's remote servers (account, exam, shop): one HTTP server on 127.0.0.1 answering the
// app's methods from its own in-memory data (HskStore). Contexts /account, /hsk, /shop; GET or form POST.
// GET /hsk/resultChart_APP.zhtml answers the exam server's result chart page as plain HTML.
package hskserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import hskserver.HskStore.Goods;
import hskserver.HskStore.Message;
import hskserver.HskStore.Order;
import hskserver.HskStore.Paper;
import hskserver.HskStore.Question;
import hskserver.HskStore.Record;
import hskserver.HskStore.Sheet;
import hskserver.HskStore.Special;
import hskserver.HskStore.User;

public class HskServer {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
	private static final String[] Q_COLS = { "ID", "TITLE", "TYPE", "Options", "OptionAnswer", "ANSWER", "IsJudgement",
			"ExplainInfo", "UserAnswer", "IsAnswer", "IsCollected", "ORDERFLAG", "audiopath", "audiolength" };

	private final HttpServer http;
	private final HskStore db = new HskStore();
	private final Random random = new Random();

	private HskServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		for (final String area : new String[] { "account", "hsk", "shop" }) {
			http.createContext("/" + area, new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					serve(ex, area);
				}
			});
		}
		http.start();
	}

	public static HskServer start(int port) {
		try {
			return new HskServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) {
		URI uri = URI.create(System.getProperty("hsk.server", "http://127.0.0.1:8765"));
		System.out.println("HSK server at " + start(uri.getPort() < 0 ? 80 : uri.getPort()).baseUrl());
	}

	/** Test-only: the payment that the billing stand-in never takes. */
	public synchronized void markOrderPaid(String orderId) {
		Order o = db.orders.get(orderId);
		if (o == null) {
			throw new IllegalArgumentException("no order " + orderId);
		}
		o.status = "1";
		o.payment = "1";
	}

	/** Test-only: the SMS gateway's outbox. */
	public synchronized String smsCode(String mobile) {
		return db.smsCodes.get(mobile);
	}

	private void serve(HttpExchange ex, String area) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		form(ex.getRequestURI().getRawQuery(), q);
		form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), q);
		if (ex.getRequestURI().getPath().endsWith("/resultChart_APP.zhtml")) {
			reply(ex, "text/html", chart(q));
			return;
		}
		JsonObject r;
		try {
			r = call(area, q);
		} catch (RuntimeException e) {
			r = fail("请求有误：" + e.getMessage());
		}
		reply(ex, "application/json", GSON.toJson(r));
	}

	private static void reply(HttpExchange ex, String type, String body) throws IOException {
		byte[] out = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private static void form(String s, Map<String, String> q) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private synchronized JsonObject call(String area, Map<String, String> q) {
		if (!db.seed.adminUsername.equals(q.get("username")) || !db.seed.adminPassword.equals(q.get("password"))) {
			return fail("illegal client");
		}
		String m = String.valueOf(q.get("method"));
		JsonObject p = q.get("params") == null ? new JsonObject() : JsonParser.parseString(q.get("params")).getAsJsonObject();
		JsonObject r = "account".equals(area) ? account(m, p) : "hsk".equals(area) ? hsk(m, p) : shop(m, p);
		return r != null ? r : fail("未知的方法：" + m);
	}

	private JsonObject account(String m, JsonObject p) {
		switch (m) {
		case "userLogin": {
			User u = db.users.get(s(p, "username"));
			if (u == null || !u.password.equals(s(p, "password"))) {
				return fail("用户名或密码错误");
			}
			Table t = new Table("UserName", "REALNAME", "EMAIL");
			t.add(u.username, u.realname, u.email);
			return with(ok("登录成功"), "DataTable", t.json(null));
		}
		case "userRegister":
			return register(s(p, "username"), s(p, "password"), s(p, "Email"), "");
		case "MessageCode": {
			String mobile = s(p, "Mobile");
			if (!mobile.matches("1\\d{10}")) {
				return fail("手机号码格式不正确");
			}
			if (db.mobileUser(mobile) != null) {
				return fail("该手机号已注册");
			}
			db.smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
			return ok("验证码已发送");
		}
		case "MobileRegister": {
			String mobile = s(p, "Mobile");
			if (db.smsCodes.get(mobile) == null || !db.smsCodes.get(mobile).equals(s(p, "Code"))) {
				return fail("验证码错误");
			}
			if (db.mobileUser(mobile) != null) {
				return fail("该手机号已注册");
			}
			return register(s(p, "UserName"), s(p, "Password"), "", mobile);
		}
		case "socialLogin": {
			String key = s(p, "state") + ":" + s(p, "socialID");
			if (s(p, "socialID").isEmpty()) {
				return fail("第三方账号信息缺失");
			}
			String name;
			if ("Y".equals(s(p, "isbinding"))) {
				User u = db.users.get(s(p, "registname"));
				if (u == null || !u.password.equals(s(p, "registpass"))) {
					return fail("绑定的账号或密码错误");
				}
				name = u.username;
			} else {
				name = db.social.get(key);
				if (name == null) {
					name = s(p, "state").toLowerCase() + "_" + s(p, "socialID");
					if (!db.users.containsKey(name)) {
						db.addUser(name, null, s(p, "socialname"), "", "");
					}
				}
			}
			db.social.put(key, name);
			return mapx(ok("登录成功"), "username", name);
		}
		case "checkVersion":
			return mapx(ok(""), "versionCode", db.seed.app.get("versionCode"), "versionName", db.seed.app.get("versionName"),
					"downloadUrl", db.seed.app.get("downloadUrl"));
		}
		return null;
	}

	private JsonObject register(String name, String password, String email, String mobile) {
		if (name.isEmpty() || password.isEmpty()) {
			return fail("用户名和密码不能为空");
		}
		if (db.users.containsKey(name)) {
			return fail("用户名已存在");
		}
		db.addUser(name, password, "", email, mobile);
		return ok("注册成功");
	}

	private JsonObject hsk(String m, JsonObject p) {
		String name = s(p, "username");
		boolean known = db.users.containsKey(name);
		switch (m) {
		case "ZXIntroduce": {
			Special sp = db.special(s(p, "level"), typeOf(s(p, "type")));
			if (sp == null) {
				return fail("暂无该专项介绍");
			}
			JsonObject d = new JsonObject();
			d.addProperty("html", sp.intro);
			return with(ok(""), "DataTable", d);
		}
		case "ZXLRWIntroduce": {
			JsonArray a = new JsonArray();
			for (Special sp : db.seed.specials) {
				if (sp.level.equals(s(p, "level"))) {
					a.add(obj("type", sp.type, "title", sp.name, "introduce", sp.intro));
				}
			}
			return with(ok(""), "DataTable", a);
		}
		case "ExamStart": {
			if (!known) {
				return fail("用户不存在");
			}
			Special sp = db.special(s(p, "level"), s(p, "type"));
			Table t = new Table(Q_COLS);
			if (sp == null) {
				return with(mapx(ok("暂无试题"), "isBuy", "N", "goodsID", "", "CurrentFlag", "null"), "DataTable", t.json(null));
			}
			for (Question q : sp.questions) {
				t.add(qRow(name, q));
			}
			return with(mapx(ok(""), "isBuy", db.owns(name, sp.goodsid) ? "Y" : "N", "goodsID", sp.goodsid, "CurrentFlag",
					currentFlag(name, sp)), "DataTable", t.json(null));
		}
		case "Exam":
			if (!known) {
				return fail("用户不存在");
			}
			for (JsonElement e : array(p.get("myAnswer"))) {
				Question q = db.questions.get(s(e.getAsJsonObject(), "qid"));
				if (q != null) {
					db.answer(name, q, answerOf(e.getAsJsonObject()));
				}
			}
			return ok("保存成功");
		case "questionCollection": {
			Question q = db.questions.get(s(p, "qid"));
			if (!known || q == null) {
				return fail("用户或试题不存在");
			}
			if ("Y".equals(s(p, "isCollected"))) {
				if (!db.collected(name, q.id)) {
					db.collects.put(name + "|" + q.id, HskStore.now());
				}
				return ok("收藏成功");
			}
			db.collects.remove(name + "|" + q.id);
			return ok("已取消收藏");
		}
		case "MySpecial": {
			Table t = new Table("Type", "Name", "AnswerCount", "RightRate", "CurrentFlag", "Level", "GoodsID");
			for (Special sp : db.seed.specials) {
				int count = 0, right = 0;
				for (Question q : sp.questions) {
					Record r = db.record(name, q.id);
					count += r == null ? 0 : 1;
					right += r != null && r.right ? 1 : 0;
				}
				if (sp.level.equals(s(p, "level")) && (count > 0 || db.owns(name, sp.goodsid))) {
					t.add(db.goods.get(sp.goodsid).specialType, sp.name, count, count == 0 ? "0%" : right * 100 / count + "%",
							currentFlag(name, sp), sp.level, sp.goodsid);
				}
			}
			return list(known, t, p);
		}
		case "PaperList": {
			JsonArray a = new JsonArray();
			for (Paper pp : db.papers.values()) {
				if (pp.level.equals(s(p, "catalogID"))) {
					a.add(obj("id", pp.id, "name", pp.name, "goodsid", pp.goodsid, "haspriv", db.owns(name, pp.goodsid) ? "Y" : "N",
							"price", HskStore.money(pp.price), "time", pp.time));
				}
			}
			JsonObject mapx = new JsonObject();
			mapx.add("Data", page(a, p));
			mapx.addProperty("Total", String.valueOf(a.size()));
			return with(ok(""), "Mapx", mapx);
		}
		case "PaperStructure": {
			Paper pp = db.papers.get(s(p, "paperID"));
			if (pp == null) {
				return fail("试卷不存在");
			}
			return mapx(ok(""), "html", pp.structure, "time", pp.time, "name", pp.name);
		}
		case "LoadPaper": {
			Paper pp = db.papers.get(s(p, "paperID"));
			if (!known || pp == null) {
				return fail("试卷不存在");
			}
			if (!db.owns(name, pp.goodsid)) {
				return fail("请先购买该试卷");
			}
			Sheet sh = db.openSheet(name, pp.id);
			JsonArray a = new JsonArray();
			int flag = -1;
			// the paper screens read "" as "no options", unlike the other question lists
			for (int i = 0; i < pp.questions.size(); i++) {
				Question q = pp.questions.get(i);
				String ua = sh.answers.get(q.id);
				if (ua == null && flag < 0 && !"Y".equals(q.example)) {
					flag = i;
				}
				a.add(obj("id", q.id, "title", q.title, "type", q.type, "examtype", q.type.startsWith("listening") ? "listen" : q.type.startsWith("reading") ? "read" : "write",
						"options", HskStore.nz(q.options), "answer", HskStore.key(q), "isjudgement", q.judgement, "isexample", q.example,
						"orderflag", String.valueOf(q.pos), "useranswer", HskStore.nz(ua), "isanswer", ua == null ? "N" : "Y",
						"ismarked", sh.marks.contains(q.id) ? "Y" : "N", "iscollected", db.collected(name, q.id) ? "Y" : "N",
						"audiopath", audio(q), "audiolength", q.audioLength, "explaininfo", q.explain));
			}
			JsonObject mapx = new JsonObject();
			mapx.add("Data", a);
			mapx.addProperty("paperid", pp.id);
			mapx.addProperty("answerid", sh.id);
			mapx.addProperty("CurrentFlag", String.valueOf(Math.max(flag, 0)));
			return with(ok(""), "Mapx", mapx.toString());
		}
		case "MarkQuestion": {
			Sheet sh = db.sheets.get(s(p, "answerID"));
			if (sh == null || !sh.user.equals(name) || sh.committed) {
				return fail("答卷不存在或已提交");
			}
			sh.marks.remove(s(p, "qid"));
			if ("Y".equals(s(p, "isMarked"))) {
				sh.marks.add(s(p, "qid"));
				return ok("已标记");
			}
			return ok("已取消标记");
		}
		case "SubmitPaper":
			return submitPaper(name, p);
		case "myErrorQuestion": {
			List<String> cols = new ArrayList<String>(Arrays.asList(Q_COLS));
			cols.addAll(Arrays.asList("NAME", "Wrongcounts", "addtime", "PAPERID"));
			Table t = new Table(cols.toArray(new String[0]));
			for (Record r : HskStore.reversed(db.records.values())) {
				Question q = db.questions.get(r.qid);
				if (r.user.equals(name) && !r.right && q.level.equals(s(p, "level")) && q.type.startsWith(s(p, "Type"))) {
					List<String> row = qRow(name, q);
					row.addAll(Arrays.asList(q.name, String.valueOf(r.wrongs), r.time, q.paperId));
					t.add(row);
				}
			}
			return list(known, t, p);
		}
		case "myCollection": {
			Table t = new Table("ID", "PAPERID", "ORDERFLAG", "TYPE", "TITLE", "NAME", "addtime", "LEVEL");
			for (Map.Entry<String, String> c : HskStore.reversed(db.collects.entrySet())) {
				Question q = db.questions.get(c.getKey().substring(c.getKey().indexOf('|') + 1));
				if (c.getKey().startsWith(name + "|") && q.level.equals(s(p, "level")) && q.type.startsWith(s(p, "Type"))) {
					t.add(q.id, q.paperId, q.pos, q.type, q.title, q.name, c.getValue(), q.level);
				}
			}
			return list(known, t, p);
		}
		case "news": {
			Table t = new Table("id", "title", "Content", "READFLAG", "addtime", "isSend");
			for (Message msg : HskStore.reversed(db.messages.values())) {
				if (msg.user.equals(name) && msg.sent.equals("Y".equals(s(p, "isSend")) ? "Y" : "N")) {
					t.add(msg.id, msg.title, msg.content, msg.read, msg.time, msg.sent);
				}
			}
			return list(known, t, p);
		}
		case "SendMessage": {
			String content = dec(s(p, "content"));
			if (!known || content.trim().isEmpty()) {
				return fail("反馈内容不能为空");
			}
			db.addMessage(name, dec(s(p, "title")), content, "Y");
			return ok("反馈成功");
		}
		case "ReplyMessage": {
			Message msg = db.messages.get(s(p, "messageID"));
			if (msg == null || !msg.user.equals(name)) {
				return fail("消息不存在");
			}
			msg.read = "1";
			if ("Y".equals(s(p, "isRead"))) {
				return ok("已读");
			}
			db.addMessage(name, "回复：" + msg.title, dec(s(p, "content")), "Y");
			return ok("回复成功");
		}
		case "paperToExam": {
			Goods g = db.goods.get(s(p, "goodsid").split(",")[0]);
			if (g == null || g.paper == null) {
				return fail("试卷不存在");
			}
			return mapx(ok(""), "paperid", g.paper.id, "catalogID", g.paper.level);
		}
		}
		return null;
	}

	private JsonObject submitPaper(String name, JsonObject p) {
		Sheet sh = db.sheets.get(s(p, "answerID"));
		if (sh == null || !sh.user.equals(name) || !sh.paperId.equals(s(p, "paperID")) || sh.committed) {
			return fail("答卷不存在或已提交");
		}
		for (JsonElement e : array(p.get("myAnswer"))) {
			Question q = db.questions.get(s(e.getAsJsonObject(), "qid"));
			if (q != null && q.paperId.equals(sh.paperId)) {
				String ans = answerOf(e.getAsJsonObject());
				if (ans.isEmpty()) {
					sh.answers.remove(q.id);
				} else {
					sh.answers.put(q.id, ans);
				}
			}
		}
		if (!"Y".equals(s(p, "isCommit"))) {
			return ok("保存成功");
		}
		for (Question q : db.papers.get(sh.paperId).questions) {
			String ans = sh.answers.get(q.id);
			if (ans != null) {
				db.answer(name, q, ans);
			}
		}
		int[] t = db.tally(sh, "");
		sh.committed = true;
		sh.score = t[1] == 0 ? 0 : Math.round(t[0] * 100f / t[1]);
		return mapx(ok("交卷成功"), "answerid", sh.id, "paperid", sh.paperId, "score", String.valueOf(sh.score), "right",
				String.valueOf(t[0]), "total", String.valueOf(t[1]));
	}

	/** The result chart page (GET /hsk/resultChart_APP.zhtml) of the handed-in sheet answerID of username and paperID. */
	private synchronized String chart(Map<String, String> q) {
		Sheet sh = db.sheets.get(q.get("answerID"));
		StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>考试结果</title></head><body>");
		if (sh == null || !sh.committed || !sh.user.equals(q.get("username")) || !sh.paperId.equals(q.get("paperID"))) {
			return h.append("<p>暂无考试结果</p></body></html>").toString();
		}
		int[] all = db.tally(sh, "");
		h.append("<h2>").append(db.papers.get(sh.paperId).name).append("</h2><p>得分：").append(sh.score).append("</p><p>答对：")
				.append(all[0]).append(" / ").append(all[1]).append("</p><table>");
		for (String[] part : new String[][] { { "listening", "听力" }, { "reading", "阅读" }, { "writing", "写作" } }) {
			int[] t = db.tally(sh, part[0]);
			if (t[1] > 0) {
				h.append("<tr><td>").append(part[1]).append("</td><td>").append(t[0]).append(" / ").append(t[1]).append("</td></tr>");
			}
		}
		return h.append("</table></body></html>").toString();
	}

	private JsonObject shop(String m, JsonObject p) {
		String name = s(p, "username");
		if (!db.users.containsKey(name)) {
			return m.matches("ClickBuyButton|createOrder|myOrder|payOrder|cancelOrder")
					? with(fail("用户不存在"), "DataTable", new Table().json(null)) : null;
		}
		switch (m) {
		case "ClickBuyButton": {
			List<Goods> list = new ArrayList<Goods>();
			for (JsonElement e : array(p.get("goodsIDs"))) {
				Goods g = db.goods.get(s(e.getAsJsonObject(), "goodsID"));
				if (g != null && !db.owns(name, g.id) && !list.contains(g)) {
					list.add(g);
				}
			}
			if (list.isEmpty()) {
				return fail("请选择要购买的试卷");
			}
			Order o = db.newOrder(name, list);
			JsonArray data = new JsonArray();
			for (Goods g : list) {
				data.add(obj("goodsid", g.id, "goodsname", g.name, "productitemsn", g.id, "price", HskStore.money(g.price)));
			}
			JsonObject r = ok("订单已生成");
			r.addProperty("DiscountPrice", "0.00");
			r.addProperty("GoodsAmount", o.amount);
			r.addProperty("OrderAmount", o.amount);
			r.addProperty("goodsid", o.id);
			return with(r, "Data", data);
		}
		case "createOrder": {
			Goods g = db.goods.get(s(p, "goodsid"));
			if (g == null) {
				return fail("商品不存在");
			}
			if (db.owns(name, g.id)) {
				return fail("您已购买该商品");
			}
			Order o = db.newOrder(name, Arrays.asList(g));
			JsonObject r = ok("订单已生成");
			r.addProperty("price", o.amount);
			r.addProperty("orderid", o.id);
			r.addProperty("goodsname", g.name);
			return r;
		}
		case "myOrder": {
			Table t = new Table("ID", "OrderNo", "StatusName", "GoodsName", "Currencyfh", "OrderAmount", "SpecialType",
					"SpecialLevel", "GoodsID", "Status", "PAYMENTSTATUS", "AddTime");
			for (Order o : HskStore.reversed(db.orders.values())) {
				if (o.user.equals(name) && (s(p, "Status").isEmpty() || s(p, "Status").equals(o.status))
						&& (s(p, "orderno").isEmpty() || s(p, "orderno").equals(o.no))) {
					List<String> names = new ArrayList<String>(), ids = new ArrayList<String>();
					for (Goods g : o.goods) {
						names.add(g.name);
						ids.add(g.id);
					}
					Goods g = o.goods.get(0);
					t.add(o.id, o.no, "1".equals(o.status) ? "已支付" : "2".equals(o.status) ? "已取消" : "待支付",
							String.join("、", names), db.seed.currency, o.amount, o.goods.size() == 1 ? g.specialType : "模拟试卷",
							g.level, String.join(",", ids), o.status, o.payment, o.time);
				}
			}
			return list(true, t, p);
		}
		case "payOrder":
			return fail("支付未完成");
		case "cancelOrder": {
			Order o = db.orders.get(s(p, "orderid"));
			if (o == null || !o.user.equals(name) || !"0".equals(o.status)) {
				return fail("该订单不能取消");
			}
			o.status = "2";
			return ok("订单已取消");
		}
		}
		return null;
	}

	/** First unanswered question (1-based) once the user has started the set, else "null". */
	private String currentFlag(String user, Special sp) {
		String first = null;
		boolean started = false;
		for (Question q : sp.questions) {
			if (db.record(user, q.id) != null) {
				started = true;
			} else if (first == null) {
				first = String.valueOf(q.pos);
			}
		}
		return started && first != null ? first : "null";
	}

	private List<String> qRow(String user, Question q) {
		Record r = db.record(user, q.id);
		return new ArrayList<String>(Arrays.asList(q.id, q.title, q.type, q.options, q.optionAnswer, q.answer, q.judgement, q.explain,
				r == null ? "" : r.answer, r == null ? "N" : "Y", db.collected(user, q.id) ? "Y" : "N", String.valueOf(q.pos),
				audio(q), q.audioLength));
	}

	private String audio(Question q) {
		return q.audio.isEmpty() ? "" : baseUrl() + "/" + q.audio;
	}

	private static String typeOf(String t) {
		return "L".equals(t) ? "listening" : "R".equals(t) ? "reading" : "W".equals(t) ? "writing" : t;
	}

	/** Choice answers come as option ids in optid; judgement and text answers URL-encoded in answer. */
	private static String answerOf(JsonObject e) {
		return !s(e, "optid").isEmpty() ? s(e, "optid") : dec(s(e, "answer"));
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static String s(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** A JSON array, or a string holding one. */
	private static JsonArray array(JsonElement e) {
		if (e != null && e.isJsonArray()) {
			return e.getAsJsonArray();
		}
		return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? new JsonArray() : JsonParser.parseString(e.getAsString()).getAsJsonArray();
	}

	private static JsonArray page(JsonArray all, JsonObject p) {
		int size = toInt(s(p, "pagesize")), from = size * toInt(s(p, "pageindex"));
		if (size <= 0) {
			return all;
		}
		JsonArray a = new JsonArray();
		for (int i = from; i < Math.min(all.size(), from + size); i++) {
			a.add(all.get(i));
		}
		return a;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static JsonObject ok(String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("_Status", "1");
		r.addProperty("_Message", msg);
		return r;
	}

	private static JsonObject fail(String msg) {
		JsonObject r = ok(msg);
		r.addProperty("_Status", "0");
		return r;
	}

	private static JsonObject with(JsonObject r, String key, JsonElement value) {
		r.add(key, value);
		return r;
	}

	private static JsonObject with(JsonObject r, String key, String value) {
		r.addProperty(key, value);
		return r;
	}

	private static JsonObject obj(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.addProperty(kv[i], kv[i + 1]);
		}
		return o;
	}

	/** Mapx as a JSON string holding an object, the way most callers read it. */
	private static JsonObject mapx(JsonObject r, String... kv) {
		return with(r, "Mapx", obj(kv).toString());
	}

	/** List replies carry DataTable even on failure (some callers read it before _Status). */
	private static JsonObject list(boolean known, Table t, JsonObject p) {
		return known ? with(ok(""), "DataTable", t.json(p)) : with(fail("用户不存在"), "DataTable", new Table(t.cols).json(null));
	}

	/** DataTable in object form: {"Columns":[...],"Values":[[...],...]}. */
	private static class Table {
		final String[] cols;
		final JsonArray rows = new JsonArray();

		Table(String... cols) {
			this.cols = cols;
		}

		void add(Object... vals) {
			List<String> l = new ArrayList<String>();
			for (Object v : vals) {
				l.add(String.valueOf(v));
			}
			add(l);
		}

		void add(List<String> vals) {
			JsonArray row = new JsonArray();
			for (String v : vals) {
				row.add(v);
			}
			rows.add(row);
		}

		JsonObject json(JsonObject p) {
			JsonObject o = new JsonObject();
			JsonArray c = new JsonArray();
			for (String col : cols) {
				c.add(col);
			}
			o.add("Columns", c);
			o.add("Values", p == null ? rows : page(rows, p));
			return o;
		}
	}
}
