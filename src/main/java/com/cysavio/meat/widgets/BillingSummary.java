/*
 * Supplies the billing address layout for a Summary widget. formContent lists the display rows as
 * sequences of keys, and jsonFormMap ties each form key to a JSON field name.
 */
package com.cysavio.meat.widgets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class BillingSummary extends Summary {

	@Override
	protected ArrayList<ArrayList<String>> formContent() {
		ArrayList<ArrayList<String>> keys = new ArrayList<ArrayList<String>>();
		// The rows are full name, two street lines, city/state/zip, phone and email. The
		// com.billingsummary tokens act as separators and have no entry in jsonFormMap.
		keys.add(new ArrayList<String>(Arrays.asList(
				"address[billing][name][first]",
				"com.billingsummary.SPACE",
				"address[billing][name][last]")));
		keys.add(new ArrayList<String>(Arrays.asList(
				"address[billing][line][0]")));
		keys.add(new ArrayList<String>(Arrays.asList(
				"address[billing][line][1]")));
		keys.add(new ArrayList<String>(Arrays.asList(
				"address[billing][city]",
				"com.billingsummary.COMMA",
				"com.billingsummary.SPACE",
				"address[billing][state]",
				"com.billingsummary.SPACE",
				"address[billing][zip]")));
		keys.add(new ArrayList<String>(Arrays.asList(
				"address[billing][phone]")));
		keys.add(new ArrayList<String>(Arrays.asList(
				"email")));
		return keys;
	}

	@Override
	protected HashMap<String, String> jsonFormMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Every non-separator key in formContent has exactly one entry here. Keep both lists in
		// step when adding a field.
		map.put("address[billing][name][first]", "name.first");
		map.put("address[billing][name][last]", "name.last");
		map.put("address[billing][line][0]", "line0");
		map.put("address[billing][line][1]", "line1");
		map.put("address[billing][city]", "city");
		map.put("address[billing][state]", "state");
		map.put("address[billing][zip]", "zip");
		map.put("address[billing][phone]", "phone");
		map.put("email", "email");
		return map;
	}
}
