package com.fenvoza.hsk.app;

import static org.junit.Assert.assertEquals;

import com.fenvoza.android.utilty.NetworkUtil;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.DataTableUtil;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The server rules the jobs rest on, asked for through the app's NetworkUtil as the app asks. */
public class ServerRulesTest extends JobTestBase {

	private static JSONObject call(String server, String method, String params) throws Exception {
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("method", method);
		rp.addQueryStringParameter("username", AppContext.adminUsername);
		rp.addQueryStringParameter("password", AppContext.adminPassword);
		rp.addQueryStringParameter("params", params);
		String result = server.equals("account") ? NetworkUtil.getContent(RuntimeEnvironment.getApplication(), rp)
				: server.equals("shop") ? NetworkUtil.getContentShop(RuntimeEnvironment.getApplication(), rp)
				: NetworkUtil.getContentHSK(RuntimeEnvironment.getApplication(), rp);
		return new JSONObject(result);
	}

	private static DataTable table(JSONObject reply) throws Exception {
		return DataTableUtil.jsonToDataTable(new JSONObject(reply.getString("DataTable")));
	}

	@Test
	public void logInIsRefusedOnAWrongPassword() throws Exception {
		JSONObject wrong = call("account", "userLogin", "{\"username\":\"hskdemo\",\"password\":\"nope\",\"columns\":\"\"}");
		assertEquals("0", wrong.getString("_Status"));
		JSONObject right = call("account", "userLogin", "{\"username\":\"hskdemo\",\"password\":\"hskdemo123\",\"columns\":\"\"}");
		assertEquals("hskdemo", table(right).get(0).getString("UserName"));
	}

	private static String haspriv(String paperId) throws Exception {
		JSONArray papers = call("hsk", "PaperList", "{\"username\":\"hskdemo\",\"catalogID\":\"1\",\"pagesize\":\"10\",\"pageindex\":\"0\"}")
				.getJSONObject("Mapx").getJSONArray("Data");
		DataTable dt = DataTableUtil.jsonToDataTable(papers);
		for (int i = 0; i < dt.getRowCount(); i++) {
			if (paperId.equals(dt.getString(i, "id"))) {
				return dt.getString(i, "haspriv");
			}
		}
		return null;
	}

	@Test
	public void aPricedPaperStaysLockedUntilItsOrderIsPaid() throws Exception {
		assertEquals("N", haspriv("102"));
		JSONObject order = call("shop", "ClickBuyButton",
				"{\"username\":\"hskdemo\",\"goodsIDs\":\"[{\\\"paperID\\\":\\\"102\\\",\\\"goodsID\\\":\\\"GP102\\\"}]\"}");
		String orderId = order.getString("goodsid");
		assertEquals("0", call("shop", "payOrder", "{\"username\":\"hskdemo\",\"orderid\":\"" + orderId + "\"}")
				.getString("_Status"));
		assertEquals("N", haspriv("102"));
		server.markOrderPaid(orderId);
		assertEquals("Y", haspriv("102"));
	}

	@Test
	public void aWrongAnswerComesBackAmongTheWrongQuestions() throws Exception {
		String answers = "[{\"qid\":\"1105\",\"qtype\":\"listening\",\"optid\":\"o1105a\",\"answer\":\"\",\"guessFlag\":\"N\",\"collFlag\":\"N\",\"platform\":\"Android\"},"
				+ "{\"qid\":\"1106\",\"qtype\":\"listening\",\"optid\":\"o1106b\",\"answer\":\"\",\"guessFlag\":\"N\",\"collFlag\":\"N\",\"platform\":\"Android\"}]";
		JSONObject params = new JSONObject().put("username", "hskdemo").put("level", "1").put("isclose", "Y").put("myAnswer", answers);
		assertEquals("1", call("hsk", "Exam", params.toString()).getString("_Status"));
		DataTable wrong = table(call("hsk", "myErrorQuestion",
				"{\"username\":\"hskdemo\",\"pagesize\":\"0\",\"pageindex\":\"0\",\"level\":\"1\",\"Type\":\"listening\",\"columns\":\"\"}"));
		assertEquals(1, wrong.getRowCount());
		assertEquals("o1105a", wrong.get(0).getString("UserAnswer"));
	}
}
