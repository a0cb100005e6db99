/*
 * Reads aapt's `R.txt` line by line, finds each plain int resource on the matching nested `R`
 * class by reflection, and collects every id that differs or is missing. Every mismatch therefore
 * appears in a single failure message.
 */
package com.fenvoza.hsk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Checks that every resource aapt built (target/generated-aapt/R.txt) has the id the hand-kept R
 * gives it, so res/values/public.xml and R.java agree.
 */
public class ResourceIdsTest {

	@Test
	public void everyAaptIdMatchesR() throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				new FileInputStream(new File("target/generated-aapt/R.txt")), "UTF-8"));
		List<String> wrong = new ArrayList<String>();
		int count = 0;
		String line;
		while ((line = in.readLine()) != null) {
			// int <type> <name> <value>; int[] lines and styleable indexes are skipped
			String[] p = line.trim().split(" ");
			if (p.length != 4 || !"int".equals(p[0]) || "styleable".equals(p[1])) {
				continue;
			}
			count++;
			// `Integer.decode` accepts the `0x` hex form aapt writes.
			int aapt = Integer.decode(p[3]);
			try {
				// Nested classes are named `R$type`, for example `R$drawable`.
				int r = Class.forName("com.fenvoza.hsk.app.R$" + p[1]).getField(p[2]).getInt(null);
				if (r != aapt) {
					wrong.add(p[1] + "/" + p[2] + " aapt " + p[3] + " R 0x" + Integer.toHexString(r));
				}
			} catch (ReflectiveOperationException e) {
				wrong.add(p[1] + "/" + p[2] + " aapt " + p[3] + " missing from R");
			}
		}
		in.close();
		// Guards against an empty or wrong file passing with nothing checked.
		assertTrue("R.txt lists no resources", count > 0);
		assertEquals("[]", wrong.toString());
	}
}
