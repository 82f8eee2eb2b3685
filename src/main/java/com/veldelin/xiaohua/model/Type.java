/*
 * Builds the list of categories from an XML response, each with an id, name, description and page
 * count. The i-th "display" element is paired with the i-th "leibieid", "leibie", "jieshao" and
 * "zongyeshu" elements, so each entry must carry all four tags in order.
 */
package com.veldelin.xiaohua.model;

import android.util.Log;

import com.veldelin.xiaohua.net.Response;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class Type {
	private static final String TAG = "JokeType";
	public int typeID;
	public String typeName;
	public String introduction;

	/**
	 * Both stay 0 until a response sets them; the list builder makes them equal.
	 */
	public int totalPage = 0;
	public int currentPage = 0;
	
	public Type(int mTypeID, String mTypeName, String mIntroduction) {
		this.typeID = mTypeID;
		this.typeName = mTypeName;
		this.introduction = mIntroduction;
	}
	
	@Override
	public String toString() {
		return "Type: id = " + typeID + ", name = " + typeName + ", totalPage = " + totalPage + ", \njieshao = " + introduction;
	}

	/**
	 * A null response yields an empty list. A missing tag, or an id or page count that is not an
	 * integer, ends the loop and keeps the categories already added.
	 */
	public static List<Type> constructJokeTypeListFromResponse(Response res) {
		List<Type> list = new ArrayList<Type>();
        try {
            if(res != null) {
                Document doc = res.asDocument();
                NodeList docList = doc.getElementsByTagName("display");
                NodeList typeList = doc.getElementsByTagName("leibie");
                NodeList idList = doc.getElementsByTagName("leibieid");
                NodeList infoList = doc.getElementsByTagName("jieshao");
                NodeList pageList = doc.getElementsByTagName("zongyeshu");
                
                for (int i = 0 ; i<docList.getLength(); i++) {
                	String id = idList.item(i).getFirstChild().getNodeValue();
                	String name = typeList.item(i).getFirstChild().getNodeValue();
                	String introduce = infoList.item(i).getFirstChild().getNodeValue();
                	String page = pageList.item(i).getFirstChild().getNodeValue();
                	
                	Type jokeType = new Type(Integer.valueOf(id), name, introduce);
                	jokeType.totalPage = Integer.valueOf(page);
                	// Paging starts at the last page: a "zongyeshu" of "12" gives a totalPage of
                	// 12 and a currentPage of 12.
                	jokeType.currentPage = jokeType.totalPage;
                	list.add(jokeType);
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
