/*
 * Builds Statistic values from the server's XML through Response.asDocument and exposes them
 * read-only, apart from the public id. Equality and hashing both use only the id, so these objects
 * work as hash keys and can be found in a list by a bare id.
 */
package com.veldelin.xiaohua.model;

import android.util.Log;

import com.veldelin.xiaohua.net.Response;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * A type's statistic as the server counts it: id 0 stands for all jokes, -2 for the hot list.
 * Two statistics are equal when their ids are.
 */
public class Statistic {
	private static final String TAG = "Statistic";
	public int id;
	private String name;
	private int count;
	private int pageCount;

	/**
	 * An id-only instance with a null name and zero counts; it is enough to find the matching full
	 * entry through equals.
	 */
	public Statistic(int id) {
		this(id, null, 0, 0);
	}

	public Statistic(int id, String name, int count, int pageCount) {
		this.id = id;
		this.name = name;
		this.count = count;
		this.pageCount = pageCount;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public int getPageCount() {
		return pageCount;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Statistic && ((Statistic) o).id == id;
	}

	@Override
	public int hashCode() {
		// Returning the id keeps hashCode consistent with equals.
		return id;
	}

	/**
	 * Pairs the i-th "leibieid", "leibie", "shuliang" and "zongyeshu" with the i-th "display", as
	 * Type does. A failure stops the loop and keeps the entries already added.
	 */
	public static List constructStatisticListFromResponse(Response res) {
		List list = new ArrayList();
		try {
			if (res != null) {
				Document doc = res.asDocument();
				NodeList docList = doc.getElementsByTagName("display");
				NodeList idList = doc.getElementsByTagName("leibieid");
				NodeList nameList = doc.getElementsByTagName("leibie");
				NodeList countList = doc.getElementsByTagName("shuliang");
				NodeList pageList = doc.getElementsByTagName("zongyeshu");

				// The number of display elements sets the loop length. Every other tag list needs
				// at least as many elements, or item(i) returns null and the loop ends in the
				// catch.
				for (int i = 0; i < docList.getLength(); i++) {
					String id = idList.item(i).getFirstChild().getNodeValue();
					String name = nameList.item(i).getFirstChild().getNodeValue();
					String count = countList.item(i).getFirstChild().getNodeValue();
					String page = pageList.item(i).getFirstChild().getNodeValue();
					// Integer.valueOf throws on text that is not a number, which also ends the
					// loop.
					list.add(new Statistic(Integer.valueOf(id), name, Integer.valueOf(count), Integer.valueOf(page)));
				}
			} else {
				Log.w(TAG, "Get response null!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
