/*
 * Builds image entries from XML responses, each with an id, title, author, date, category name and
 * id, a full image link and a thumbnail link. Both builders pair the i-th "display" element with
 * the i-th element of each document-wide tag list, so every entry must carry each tag in the same
 * order. The list builder keeps every entry and tolerates a missing author. The single builder
 * takes the id from its caller and returns only the last entry.
 */
package com.veldelin.xiaohua.model;

import android.util.Log;

import com.veldelin.xiaohua.net.Response;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class Picture {
	private static final String TAG = "Picture";
	public int id;
	public String title;
	public String author;
	public String date;
	public String type;
	public int typeID;

	public String imageUrl;
	public String imageThumbnailUrl;

	
	/**
	 * The thumbnail link comes before the full link in the parameter list, the reverse of the
	 * field order.
	 */
	public Picture(int id, String title, String author, String date, String type, int typeID, String imageThumbnailUrl, String imageUrl) {
		this.id = id;
		this.title = title;
		this.author = author;
		this.date = date;
		this.type = type;
		this.typeID = typeID;
		this.imageThumbnailUrl = imageThumbnailUrl;
		this.imageUrl = imageUrl;
	}

	/**
	 * A null response yields an empty list. A missing required tag or a non-integer id ends the
	 * loop through the outer catch, keeping the entries already added.
	 */
	public static List<Picture> constructPictureListFromResponse(Response res) {
		List<Picture> list = new ArrayList<Picture>();
		
        try {
            if(res != null) {
                Document doc = res.asDocument();
                NodeList docList = doc.getElementsByTagName("display");
                NodeList idList = doc.getElementsByTagName("id");
                NodeList titleList = doc.getElementsByTagName("biaoti");
                NodeList authorList = doc.getElementsByTagName("zuozhe");
                NodeList dateList = doc.getElementsByTagName("riqi");
                NodeList typeList = doc.getElementsByTagName("leibie");
                NodeList typeidList = doc.getElementsByTagName("leibieid");
                // "tupiandizhi1" supplies the full image link and "tupiandizhi2" the thumbnail, in
                // the order the loop passes them to the constructor.
                NodeList imageList = doc.getElementsByTagName("tupiandizhi1");
                NodeList thumbList = doc.getElementsByTagName("tupiandizhi2");
                Log.d(TAG, "image list size = " + imageList.getLength());

                Log.d(TAG, "docList size = " + docList.getLength());
                for (int i = 0 ; i<docList.getLength(); i++) {
                	String id = idList.item(i).getFirstChild().getNodeValue();
                	String title = titleList.item(i).getFirstChild().getNodeValue();
                	// Author is the only optional field here: if it is missing, the entry keeps an
                	// empty author instead of ending the loop.
                	String author = "";
                	try {
                    	author = authorList.item(i).getFirstChild().getNodeValue();
					} catch (Exception e) {
						e.printStackTrace();
					}
                	String date = dateList.item(i).getFirstChild().getNodeValue();
                	String type = typeList.item(i).getFirstChild().getNodeValue();
                	String typeid = typeidList.item(i).getFirstChild().getNodeValue();
                	String imageUrl = imageList.item(i).getFirstChild().getNodeValue();
                	String imageThumbnailUrl = thumbList.item(i).getFirstChild().getNodeValue();
                	
                	Picture picture = new Picture(Integer.valueOf(id), title, author, date, type, Integer.valueOf(typeid), imageThumbnailUrl, imageUrl);
                    list.add(picture);
                }
            }
            else {
                Log.w(TAG, "Get response null!");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        return list;
	}
	
	@Override
	public String toString() {
		return "Picture: id = " + id + ", tile = " + title + ", author = " + author + ", date = " + date
				 + ", type = " + type + "\nImageUrl = " + imageUrl + "\nImageThumbnailUrl = " + imageThumbnailUrl;
	}

	/**
	 * Unlike the list builder, a missing author here throws and the method returns null. It also
	 * returns null for a null response or no "display" elements, and with several entries the last
	 * replaces the earlier ones.
	 */
	public static Picture constructPictureFromResponse(Response res, int id) {
		Picture picture = null;
		try {
			if (res != null) {
				Document doc = res.asDocument();
				NodeList docList = doc.getElementsByTagName("display");
				NodeList titleList = doc.getElementsByTagName("biaoti");
                NodeList authorList = doc.getElementsByTagName("zuozhe");
                NodeList dateList = doc.getElementsByTagName("riqi");
                NodeList typeList = doc.getElementsByTagName("leibie");
                NodeList typeidList = doc.getElementsByTagName("leibieid");
                NodeList imageList = doc.getElementsByTagName("tupiandizhi1");
                NodeList thumbList = doc.getElementsByTagName("tupiandizhi2");
                Log.d(TAG, "image list size = " + imageList.getLength());
				
                for (int i = 0 ; i<docList.getLength(); i++) {
                	String title = titleList.item(i).getFirstChild().getNodeValue();
                	String author = authorList.item(i).getFirstChild().getNodeValue();
                	String date = dateList.item(i).getFirstChild().getNodeValue();
                	String type = typeList.item(i).getFirstChild().getNodeValue();
                	String typeid = typeidList.item(i).getFirstChild().getNodeValue();
                	String imageUrl = imageList.item(i).getFirstChild().getNodeValue();
                	// The thumbnail comes from "tupiandizhi2", as in the list answer.
                	String imageThumbnailUrl = thumbList.item(i).getFirstChild().getNodeValue();
                	
                	// The id comes from the caller's argument, since this response is read without
                	// an "id" tag.
                	picture = new Picture(id, title, author, date, type, Integer.valueOf(typeid), imageThumbnailUrl, imageUrl);
                }
			} else {
				Log.w(TAG, "Get response null!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return picture;
	}

}
