/*
 * Turns an XML response into a list of downloadable app entries, each holding a title, a package
 * link, an image link, description text and an integer priority. constructAPPListFromResponse
 * reads each tag kind as its own document-wide list. It pairs the i-th element of each list with
 * the i-th "display" element, so the response must carry one of each tag per entry, in the same
 * order.
 */
package com.veldelin.xiaohua.model;

import android.util.Log;

import com.veldelin.xiaohua.net.Response;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class APP {
	private static final String TAG = "APP";
	public String title;
	public String apkUrl;
	public String imgUrl;
	public String feature;
	public int priority;
	
	public APP(String title, String apkUrl, String imgUrl, String feature, int priority) {
		this.title = title;
		this.apkUrl = apkUrl;
		this.imgUrl = imgUrl;
		this.feature = feature;
		this.priority = priority;
	}
	
	@Override
	public String toString() {
		return "Joke: title = " + title + ", \n apkUrl = " + apkUrl + ",\n imgUrl = " + imgUrl + ", \nfeature = " + feature 
				+ ", priority = " + priority;
	}

	/**
	 * A null response gives an empty list. A missing tag or a non-numeric priority ends the loop,
	 * and the outer catch swallows the error, so only the entries built before the failure are
	 * returned.
	 */
	public static List<APP> constructAPPListFromResponse(Response res) {
		List<APP> appList = new ArrayList<APP>();
        try {
            if(res != null) {
                Document doc = res.asDocument();
                NodeList docList = doc.getElementsByTagName("display");
                NodeList titleList = doc.getElementsByTagName("title");
                NodeList apkUrlList = doc.getElementsByTagName("url");
                NodeList imgUrlList = doc.getElementsByTagName("img");
                NodeList infoList = doc.getElementsByTagName("content");
                NodeList priorityList = doc.getElementsByTagName("priority");
                
                for (int i = 0 ; i<docList.getLength(); i++) {
                	String title = titleList.item(i).getFirstChild().getNodeValue();
                	String apkUrl = apkUrlList.item(i).getFirstChild().getNodeValue();
                	String imgUrl = imgUrlList.item(i).getFirstChild().getNodeValue();
                	String content = infoList.item(i).getFirstChild().getNodeValue();
                	String priority = priorityList.item(i).getFirstChild().getNodeValue();
                	
                	// Priority must be a plain integer string: "3" gives 3, while "3.0" throws and
                	// ends the loop.
                	APP app = new APP(title, apkUrl, imgUrl, content, Integer.parseInt(priority));
                	appList.add(app);
                }
            } else {
                Log.w(TAG, "Get response null!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return appList;
	}



}
