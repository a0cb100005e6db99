/*
 * Reads the ExamType of the ZEMember row for a username, returning "" whenever the query result is
 * reported empty by StringUtil.isEmpty.
 */
package com.fenvoza.hsk.app.bl;

import com.fenvoza.framework.data.QueryBuilder;
import com.fenvoza.framework.utility.StringUtil;

public class PaperBL {

	/**
	 * 获取用户的水平等级
	 */
	public static String getExamLevel(String username){
		
		String sql = "select ExamType from  ZEMember where username=?";
		QueryBuilder qb = new QueryBuilder(sql, username);
		
		String level = qb.executeString();
		if(StringUtil.isEmpty(level)){
			level = "";
		}
		return level;
	}
}
