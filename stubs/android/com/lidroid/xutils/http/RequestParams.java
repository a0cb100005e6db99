// Stand-in for xUtils' RequestParams, an outside library that no registry serves. It keeps the
// name/value pairs in insertion order; NetworkUtil reads them back with getQueryStringParams.
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private List<String[]> params = new ArrayList<String[]>();

	public void addQueryStringParameter(String name, String value) {
		params.add(new String[] { name, value });
	}

	public List<String[]> getQueryStringParams() {
		return params;
	}
}
