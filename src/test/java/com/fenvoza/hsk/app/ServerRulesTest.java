/*
 * Checks the server's own rules by calling `send` from the base class, which takes a service, a
 * method and key/value pairs and returns the parsed JSON reply. Replies report `_Status`, and
 * tables arrive as `DataTable` JSON that `table` converts. One test also builds
 * `ResultChartActivity` to fetch and read the page it loads.
 */
package com.fenvoza.hsk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.DataTableUtil;
import com.fenvoza.hsk.app.ui.activity.v2.ResultChartActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The server rules the screens rest on, asked for through the app's NetworkUtil as the app asks. */
public class ServerRulesTest extends AppTestBase {

	private static DataTable table(JSONObject reply) throws Exception {
		// The `DataTable` field holds JSON text, so it is parsed a second time.
		return DataTableUtil.jsonToDataTable(new JSONObject(reply.getString("DataTable")));
	}

	@Test
	public void logInIsRefusedOnAWrongPassword() throws Exception {
		JSONObject wrong = send("account", "userLogin", "password", "nope", "columns", "");
		assertEquals("0", wrong.getString("_Status"));
		JSONObject right = send("account", "userLogin", "password", "hskdemo123", "columns", "");
		assertEquals("hskdemo", table(right).get(0).getString("UserName"));
	}

	private static String haspriv(String paperId) throws Exception {
		// Reads only the first page of up to ten papers in catalog 1; a paper not on that page
		// gives `null`.
		JSONArray papers = send("hsk", "PaperList", "catalogID", "1", "pagesize", "10", "pageindex", "0")
				.getJSONObject("Mapx").getJSONArray("Data");
		DataTable dt = DataTableUtil.jsonToDataTable(papers);
		for (int i = 0; i < dt.getRowCount(); i++) {
			// `haspriv` is `Y` when the signed-in user may open the paper and `N` when it is
			// locked.
			if (paperId.equals(dt.getString(i, "id"))) {
				return dt.getString(i, "haspriv");
			}
		}
		return null;
	}

	@Test
	public void aPricedPaperStaysLockedUntilItsOrderIsPaid() throws Exception {
		assertEquals("N", haspriv("102"));
		// The buy call returns the new order's id under `goodsid`.
		String orderId = send("shop", "ClickBuyButton", "goodsIDs", "[{\"paperID\":\"102\",\"goodsID\":\"GP102\"}]").getString("goodsid");
		// Paying through the app reports status 0 and leaves the paper locked; only
		// `markOrderPaid` unlocks it.
		assertEquals("0", send("shop", "payOrder", "orderid", orderId).getString("_Status"));
		assertEquals("N", haspriv("102"));
		server.markOrderPaid(orderId);
		assertEquals("Y", haspriv("102"));
	}

	@Test
	public void aWrongAnswerComesBackAmongTheWrongQuestions() throws Exception {
		// Question 1105 is answered wrongly and 1106 rightly, so only 1105 comes back, carrying
		// the user's answer.
		assertEquals("1", send("hsk", "Exam", "level", "1", "isclose", "Y", "myAnswer", answers("1105", "o1105a", "1106", "o1106b"))
				.getString("_Status"));
		DataTable wrong = table(send("hsk", "myErrorQuestion", "pagesize", "0", "pageindex", "0", "level", "1", "Type", "listening",
				"columns", ""));
		assertEquals(1, wrong.getRowCount());
		assertEquals("o1105a", wrong.get(0).getString("UserAnswer"));
	}

	/** Loads paper 101 and hands it in with the given qid / answer pairs; answers the hand-in's answerid. */
	private static String handIn(String... qa) throws Exception {
		// Here `Mapx` holds JSON text, parsed again, whereas in the paper list it is an object.
		String answerId = new JSONObject(send("hsk", "LoadPaper", "paperID", "101").getString("Mapx")).getString("answerid");
		assertEquals("1", send("hsk", "SubmitPaper", "answerID", answerId, "paperID", "101", "myAnswer", answers(qa), "isCommit", "Y")
				.getString("_Status"));
		return answerId;
	}

	/** The page ResultChartActivity loads for a hand-in, fetched. */
	private static String chart(String answerId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultChartActivity.class).putExtra("paperId", "101")
				.putExtra("answerId", answerId);
		ResultChartActivity a = Robolectric.buildActivity(ResultChartActivity.class, intent).setup().get();
		// The activity only loads a URL; the test downloads that page itself to read the numbers
		// in it.
		String url = shadowOf((WebView) a.findViewById(R.id.result_webView)).getLastLoadedUrl();
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void theResultChartShowsTheNumbersOfItsOwnHandIn() throws Exception {
		signedIn("hskdemo", "1");
		// Two hand-ins of the same paper, each with its own answer id, so each chart must show its
		// own results rather than the latest.
		String first = handIn("10102", "o10102a", "10301", "今天很热");
		String second = handIn("10101", "Y", "10102", "o10102b");
		String page = chart(first);
		// Worked example: 2 right of 8 gives a score of 2 / 8 × 100 = 25.
		assertTrue(page, page.contains("得分：25") && page.contains("答对：2 / 8") && page.contains("听力</td><td>1 / 3")
				&& page.contains("阅读</td><td>0 / 3") && page.contains("写作</td><td>1 / 2"));
		page = chart(second);
		// 1 right of 8 is 12.5, which the page shows as 13.
		assertTrue(page, page.contains("得分：13") && page.contains("答对：1 / 8") && page.contains("写作</td><td>0 / 2"));
		// An answer id with no hand-in gives the page's no-result text.
		assertTrue(chart("0").contains("暂无考试结果"));
	}
}
