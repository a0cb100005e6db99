/*
 * Static helpers that read and write the exam and practice records in the local tables. Questions
 * come from ZEQuestion, per-paper or per-level progress lives in ZEAnswer, individual answers in
 * ZEAnswerDetail, and attempt counts in ZEOrder. For a paper, the flow sets a begin time, saves
 * score and remaining seconds on pause or finish, and reads the remaining time back when resuming.
 * Practice saving upserts a ZEAnswer row keyed by level and type, then writes every entry of
 * QuestionUtils.userAnsConnections into ZEAnswerDetail. Every mark written is computed by
 * QuestionUtils.computeScore, and timeIsUp also resets the shared QuestionUtils.timer and second
 * fields.
 */
package com.fenvoza.hsk.app.bl;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.QueryBuilder;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.framework.utility.DateUtil;
import com.fenvoza.framework.utility.ObjectUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.hsk.app.AppContext;
import com.fenvoza.hsk.app.R;
import com.fenvoza.hsk.app.utilty.ActivityUtils;
import com.fenvoza.hsk.app.utilty.QuestionUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.UUID;

/**
 * 试题业务类
 */
public class QuestionBL {
	/**
	 * 根据用户、等级和题型返回题
	 * 
	 * @param username
	 * @param level
	 * @param type
	 * @return
	 */
	public static DataTable getQuestionDT(String username, String level, String type) {
		// Rows are matched on prop6 holding the user name, together with the level and question
		// type; distinct drops duplicate rows.
		QueryBuilder qb = new QueryBuilder(
				"select distinct * from ZEQuestion where prop6=? and uselevel=? and usetype=?",
				username, level, type);
		DataTable dt = qb.executeDataTable();
		return dt;
	}

	/**
	 * 切换试题的试题状态，当考生暂停时，将状态改为暂停态D
	 * 
	 * @param activity
	 * @param paperID 试卷ID
	 * @param status 状态
	 */
	public static void paperStatusChange(Activity activity, String paperID, String status) {
		String userName = AppContext.getInstance().getUserInfo().getUserName();
		QueryBuilder qb = null;
		qb = new QueryBuilder("update ZEAnswer set status=? where paperid=? and username=?");
		qb.add(status);
		qb.add(paperID);
		qb.add(userName);
		qb.executeNoQuery();
	}

	/**
	 * 试题状态为完成考试时，更新状态
	 * 
	 * @param paperId
	 * @param userName
	 */
	public static void paperStatusToD(String paperId, String userName) {
		QueryBuilder qb = null;
		// Marks the paper finished with status D and stamps the current time as its end time.
		qb = new QueryBuilder("update ZEAnswer set status=?,endtime=?  where paperid=? and username=?");
		qb.add("D");
		qb.add(DateUtil.getCurrentDateTime());
		qb.add(paperId);
		qb.add(userName);
		qb.executeNoQuery();
	}

	/**
	 * 试题状态为已阅读时，更新状态
	 * 
	 * @param paperId
	 * @param userName
	 */
	public static void paperStatusToY(String paperId, String userName) {
		QueryBuilder qb = null;
		// Sets status Y without touching any of the time columns.
		qb = new QueryBuilder("update ZEAnswer set status=?  where paperid=? and username=?");
		qb.add("Y");
		qb.add(paperId);
		qb.add(userName);
		qb.executeNoQuery();
	}

	/**
	 * 根据传入的试题ID查找考试开始时间
	 * 
	 * @param paperId
	 * @return
	 */
	public static String getBeginTime(String paperId, String userName) {
		String sql = "select begintime from ZEAnswer where username=? and paperid=?";
		String bt = new QueryBuilder(sql, userName, paperId).executeString();
		// An empty lookup, for instance when no ZEAnswer row exists yet for this user and paper,
		// is returned as an empty string.
		if (StringUtil.isEmpty(bt)) {
			bt = "";
		}
		return bt;
	}

	/**
	 * 在ZEAnswer中添加开始考试时间
	 * 
	 * @param paperId
	 *            试题ID
	 * @param userName
	 *            考试账户
	 */
	public static void setBeginTime(String paperId, String userName) {
		// This is an update only, so nothing is recorded when the user has no ZEAnswer row for the
		// paper yet.
		String sql = "update ZEAnswer set begintime=? where paperid=? and username=?";
		new QueryBuilder(sql, DateUtil.getCurrentDateTime(), paperId, userName).executeNoQuery();
	}

	/**
	 * 考试暂停时，或是考试结束时保存考试相关的信息到ZEAnswer（插入结束信息，或更新结束时间、分数和剩余时间）
	 * 
	 * @param userName
	 * @param paperId
	 */
	public static void paperSaveInfo(String userName, String paperId, String answerTime,
			int second, int usedTime) {
		// Upserts the user's row for this paper: insert when none exists, otherwise update it in
		// place.
		int count = new QueryBuilder(
				"select count(*) from ZEAnswer where username=? and paperid=?", userName, paperId)
				.executeInt();
		if (count == 0) {
			// The insert branch stores mark and end time but no suspendtime, so
			// getResidueAnswerTime returns -1 for this row afterwards.
			String sqlAnswer = "insert into ZEAnswer(id,username,AddUser,AddTime,paperid,mark,endtime) values(?,?,?,?,?,?,?)";
			new QueryBuilder(sqlAnswer, UUID.randomUUID().toString(), userName, userName, DateUtil
					.getCurrentDateTime(), paperId, String.valueOf(QuestionUtils.computeScore(userName)), DateUtil
					.getCurrentDateTime()).executeNoQuery();
		} else {
			QueryBuilder qb;
			qb = new QueryBuilder(
					"update ZEAnswer set endtime=? ,mark=?,suspendtime=? where paperid=? and username=?");
			qb.add(DateUtil.getCurrentDateTime());
			qb.add(String.valueOf(QuestionUtils.computeScore(userName)));
			// Remaining seconds are the paper time in minutes converted to seconds, minus both
			// counters; for example "90", 300 and 600 give 5400 - 300 - 600 = 4500.
			qb.add(String.valueOf((Integer.parseInt(answerTime) * 60 - second - usedTime)));
			qb.add(paperId);
			qb.add(userName);
			qb.executeNoQuery();
		}
	}

	/**
	 * 在订单表中将已答题次数+1
	 * 
	 * @param activity
	 * @param productid
	 * @param producttype
	 */
	public static void orderTableAnsweredTimesAddOne(Activity activity, String productid,
			String producttype) {
		String username = AppContext.getInstance().getUserInfo().getUserName();
		// 获取订单表中已答题的次数
		String answeredTimes = new QueryBuilder(
				"select prop1 from ZEOrder where username=? and productid=? and producttype=?",
				username, productid, producttype).executeString();
		// A missing count starts at "0", so the update below writes 1.
		if (StringUtil.isEmpty(answeredTimes)) {
			answeredTimes = "0";
		}
		// 订单表中已答题次数+1
		if (!"N".equals(answeredTimes)) {
			new QueryBuilder("update ZEOrder set prop1=? where username=? and productid=? and producttype=?",
					String.valueOf((Integer.parseInt(answeredTimes) + 1)), username, productid, producttype).executeNoQuery();
		}
	}

	/**
	 * 将答案记录信息存放入ZEAnswer和ZEAnswerDetail
	 * 
	 * @param activity
	 * @param level
	 * @param type
	 */
	public static void saveToZEAnswerAndZEAnswerDetail(Activity activity, String level, String type) {
		// 登录用户名
		String userName = AppContext.getInstance().getUserInfo().getUserName();
		// Practice progress is keyed by prop1 holding the level and prop2 holding the type; a new
		// row starts with status N.
		int count = new QueryBuilder(
				"select count(*) from ZEAnswer where username=? and prop1=? and prop2=?", userName, level,
				type).executeInt();
		if (count == 0) {
			String sqlAnswer = "insert into ZEAnswer(id,username,AddUser,AddTime,prop1,prop2,status,mark) values(?,?,?,?,?,?,?,?)";
			new QueryBuilder(sqlAnswer, UUID.randomUUID().toString(), userName, userName, DateUtil
					.getCurrentDateTime(), level, type, "N",
					String.valueOf(QuestionUtils.computeScore(userName))).executeNoQuery();
		} else {
			String sql = "update ZEAnswer set mark=? where prop1=? and prop2=? and username=?";
			new QueryBuilder(sql, String.valueOf(QuestionUtils.computeScore(userName)), level, type, userName)
					.executeNoQuery();
		}

		Object[] uacKey = QuestionUtils.userAnsConnections.keySet().toArray();
		// A fresh id is made on every save and is only written into detail rows inserted by this
		// call.
		String answerId = UUID.randomUUID().toString();
		saveToZEAnswerDetail(level, type, userName, uacKey, answerId);
	}

	/**
	 * 保存用户的答案进入ZEAnswerDetail表
	 * 
	 * @param level
	 * @param type
	 * @param userName
	 * @param uacKey
	 * @param answerId
	 */
	public static void saveToZEAnswerDetail(String level, String type, String userName,
			Object[] uacKey, String answerId) {
		// The existence checks run immediately, while the inserts and updates are queued and
		// committed together at the end.
		Transaction trans = new Transaction();
		for (int i = 0; i < uacKey.length; i++) {
			int countDetails = new QueryBuilder(
					"select count(*) from ZEAnswerDetail where prop1=? and prop2=? and username=? and questionID=?",
					level, type, userName, String.valueOf(uacKey[i])).executeInt();
			if (countDetails == 0) {
				String sql = "insert into ZEAnswerDetail(id,username,answerid,prop1,prop2,questionid,AddUser,AddTime,answer,guessflag) values(?,?,?,?,?,?,?,?,?,?)";
				// The answer is looked up by parsing the key back to an Integer, so each key must
				// be an integer whose string form is the question id.
				trans.add(new QueryBuilder(sql, UUID.randomUUID().toString(), userName, answerId,
						level, type, String.valueOf(uacKey[i]), userName, DateUtil
								.getCurrentDateTime(), QuestionUtils.userAnsConnections.get(Integer
								.parseInt(String.valueOf(uacKey[i]))), "N"));
			} else {
				// Existing rows get the new answer and time, but keep their earlier answerid and
				// guessflag.
				String sql = "update ZEAnswerDetail set answer=? ,addtime=? where prop1=? and prop2=? and username=? and questionID=?";
				trans.add(new QueryBuilder(sql, QuestionUtils.userAnsConnections.get(Integer
						.parseInt(String.valueOf(uacKey[i]))),
						DateUtil.getCurrentDateTime(), level, type, userName, String
								.valueOf(uacKey[i])));
			}
		}
		trans.commit();
	}

	/**
	 * 根据用户名获取指定等级和题型下的用户答案
	 * 
	 * @param username
	 * @param level
	 * @param type
	 * @return
	 */
	public static DataTable getUserAnswers(String username, String level, String type) {
		String sql = "select questionid,answer from ZEAnswerDetail where username=? and prop1=? and prop2=?";
		DataTable dt = new QueryBuilder(sql, username, level, type).executeDataTable();
		return dt;
	}

	/**
	 * 获取指定答题时间
	 * 
	 * @param paperID
	 * @return
	 */
	public static String getAnswerTime(String paperID) {
		// The value is treated as minutes by paperSaveInfo; an empty result becomes "0".
		String s = new QueryBuilder("select time from  ZEPaper where id=?", paperID)
				.executeString();
		if (StringUtil.isEmpty(s)) {
			s = "0";
		}
		return s;
	}

	/**
	 * 获取考生剩余的考试时间
	 * 
	 * @param context
	 * @param paperID
	 * @return
	 */
	public static int getResidueAnswerTime(Activity context, String paperID) {
		String userName = AppContext.getInstance().getUserInfo().getUserName();
		String suspendTimeString = new QueryBuilder(
				"select suspendtime from  ZEAnswer where paperid=? and username=?", paperID,
				userName).executeString();
		// -1 means no remaining time has been saved for this paper.
		return StringUtil.isEmpty(suspendTimeString) ? -1 : Integer.parseInt(suspendTimeString);

	}

	/**
	 * 考试系统时间到达上限时，复位计时器，保存考试结果并显示时间已到的提示框
	 * 
	 * @param activity
	 * @param paperId
	 * @param userName
	 */
	public static void timeIsUp(final Activity activity, String paperId, String userName) {
		// A cancelled java.util.Timer cannot schedule further tasks, so it is replaced with a new
		// one and the shared second counter is reset to 0.
		if (ObjectUtil.notEmpty(QuestionUtils.timer)) {
			QuestionUtils.timer.cancel();
			QuestionUtils.timer = new Timer();
			QuestionUtils.second = 0;
		}
		Dialog timeupDialog = ActivityUtils.structDialog(activity,
				R.layout.dialog_one_word_one_button, R.style.alertdialog_style_one, 0, null);
		// The dialog cannot be dismissed with the back key, so its button is the only way out.
		timeupDialog.setCancelable(false);
		TextView tv = (TextView) timeupDialog.findViewById(R.id.one_word_tips_text);
		Button btn = (Button) timeupDialog.findViewById(R.id.one_word_tips_button);
		tv.setText(activity.getText(R.string.message_time_up));
		int count = new QueryBuilder(
				"select count(*) from ZEAnswer where username=? and paperid=?", userName, paperId)
				.executeInt();
		// Same upsert as paperSaveInfo, but it also sets status D and suspendtime "0", so a later
		// resume reads zero seconds left.
		if (count == 0) {
			String sqlAnswer = "insert into ZEAnswer(id,username,AddUser,AddTime,paperid,status,suspendtime,endtime,mark) values(?,?,?,?,?,?,?,?,?)";
			new QueryBuilder(sqlAnswer, UUID.randomUUID().toString(), userName, userName, DateUtil
					.getCurrentDateTime(), paperId, "D", "0", DateUtil.getCurrentDateTime(),
					String.valueOf(QuestionUtils.computeScore(userName))).executeNoQuery();
		} else {
			new QueryBuilder(
					"update ZEAnswer set status=? ,suspendtime=?,endtime=?,mark=? where paperid=? and username=?",
					"D", "0", DateUtil.getCurrentDateTime(), String.valueOf(QuestionUtils.computeScore(userName)),
					paperId, userName).executeNoQuery();
		}
		// The button finishes the activity; the result has already been saved above.
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		});

	}

	/**
	 * 返回第一题的位置，始终为0
	 * 
	 * @param questionDT
	 * @param username
	 * @param level
	 * @param type
	 * @return
	 */
	public static int findFirstQuestion(DataTable questionDT, String username, String level,
			String type) {
		// Returns 0 regardless of the arguments.
		return 0;
	}

	/**
	 * 查找第一道尚未作答的试题位置，全部已作答时返回0
	 */
	public static int findFirstNoDoneQuestion(DataTable questionDT, String paperID, String userName) {
		// Runs one query per question row and returns the index of the first with no
		// ZEAnswerDetail entry. It also returns 0 when every question is answered or the table is
		// empty, so those cases look the same as the first question being open.
		int i = 0;
		while (i < questionDT.getRowCount()) {
			String questionID = questionDT.getString(i, "id");
			String sql = "select 1 from ZEAnswerDetail where paperid=? and questionid=? and username=?";
			DataTable dt = new QueryBuilder(sql, paperID, questionID, userName).executeDataTable();
			if (dt == null || dt.getRowCount() == 0) {
				return i;
			}
			i++;
		}
		return 0;

	}

	/**
	 * 根据试题类别，取得要上传“同步”的试题
	 * 
	 * @param activity
	 * @param username
	 * @param level
	 * @param type
	 * @return
	 */
	public static DataTable uploadPricticeAnswer(Activity activity, String username, String level,
			String type) {
		getUserAnswers(username, level, type);
		// The local answers are keyed by integer question id and are the ones compared for
		// correctness below.
		HashMap<Integer, String> ansuserMap = QuestionUtils.getUserAnswerFromLocal(activity,
				username, level, type);
		// Joins each answered practice question for this user, level and type with its paper
		// relation, keeps only rows with groupflag N, and orders them by orderflag.
		DataTable qdt = new QueryBuilder(
				"select distinct b.*,a.questionid as qid,d.answer as uansers from zepaperquestionrela a,zequestion b,ZEAnswerDetail d where d.questionid =b.id  and d.username=? and d.prop1=? and d.prop2=? and a.questionid = b.id and b.groupflag=? order by a.orderflag",
				username, level, type, "N").executeDataTable();
		DataTable qdtup = new DataTable();
		qdtup.insertColumn("questionid");
		qdtup.insertColumn("answer");
		qdtup.insertColumn("check");
		// Each output row holds the question id, the stored answer from ZEAnswerDetail and a Y/N
		// check flag.
		for (DataRow qdr : qdt) {
			String qid = qdr.getString("qid");
			String answer = qdr.getString("uansers");
			String check = "N";
			// An empty qid is looked up under key 0.
			String ans = ansuserMap
					.get(StringUtil.isEmpty(qid) ? 0 : Integer.parseInt(qid));
			if (ans != null && !"".equals(ans)) {
				// The check is Y only when the local answer is non-empty and exactly equal to the
				// question's Answer column.
				if (ans.equals(qdr.getString("Answer"))) {
					check = "Y";
				}
			}
			qdtup.insertRow(new Object[] { qid, answer, check });
		}
		return qdtup;
	}

}
