/*
 * Supplies the Summary base with the shipping-address layout. formContent lists lines as sequences
 * of form keys plus the SPACE and COMMA tokens, and jsonFormMap maps each form key to a short
 * JSON-style name. The tokens have no entry in the map.
 */
package com.cysavio.meat.widgets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ShippingSummary extends Summary {

	@Override
	protected ArrayList<ArrayList<String>> formContent() {
		
		ArrayList<ArrayList<String>> keys = new ArrayList<ArrayList<String>>();
	    
    	keys.add(new ArrayList<String>(Arrays.asList(new String[] {"address[shipping][name][first]", "com.billingsummary.SPACE", "address[shipping][name][last]"})));
    	keys.add(new ArrayList<String>(Arrays.asList(new String[] {"address[shipping][line][0]"})));
    	keys.add(new ArrayList<String>(Arrays.asList(new String[] {"address[shipping][line][1]"})));
    	keys.add(new ArrayList<String>(Arrays.asList(new String[] {"address[shipping][city]", "com.billingsummary.COMMA", "com.billingsummary.SPACE", "address[shipping][state]", "com.billingsummary.SPACE", "address[shipping][zip]"})));
    	keys.add(new ArrayList<String>(Arrays.asList(new String[] {"address[shipping][phone]"})));
        
        
		return keys;
	}

	@Override
	protected HashMap<String, String> jsonFormMap() {
		// Holds the eight form keys used above; for example "address[shipping][name][first]" maps
		// to "name.first".
		HashMap<String, String> dict = new HashMap<String, String>();
        dict.put("address[shipping][name][first]", "name.first");
        dict.put("address[shipping][name][last]", "name.last");
        dict.put("address[shipping][line][0]", "line0");
        dict.put("address[shipping][line][1]", "line1");
        dict.put("address[shipping][city]", "city");
        dict.put("address[shipping][state]", "state");
        dict.put("address[shipping][zip]", "zip");
        dict.put("address[shipping][phone]", "phone");
        
        return dict;
	}

}
