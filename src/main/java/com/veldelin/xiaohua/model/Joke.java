/*
 * Holds one text entry with its paging and popularity counters, builds entries from XML responses,
 * and carries them between Android components as a Parcelable. The list builder pairs the i-th
 * "display" element with the i-th element of each tag list. The single-entry builder takes id,
 * pages and popularity from a Joke it is given and adds the full text. The summary is reduced to
 * plain text at construction while the full text stays raw, and getContent and isImage rely on
 * that split.
 */
package com.veldelin.xiaohua.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.util.Log;

import com.veldelin.xiaohua.net.Response;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class Joke implements Parcelable {
	private static final String TAG = "Joke";
	public int id;
	public String title;
	public String author;
	public String date;
	public String type;
	public int typeID;

	public String content;
	/**
	 * Starts empty so getContent falls back to the summary until a detail response fills it.
	 */
	public String contentDetail = "";
	public int currentPage;
	public int totalPage;
	public int popularity;
	public int likes;
	public int commentCount;
	
	public Joke(int id, String title, String author, String date, String type, int typeID, String content,
			int currentPage, int totalPage, int popularity) {
		this.id = id;
		this.title = title;
		this.author = author;
		this.date = date;
		this.type = type;
		this.typeID = typeID;
		this.currentPage = currentPage;
		this.totalPage = totalPage;
		this.popularity = popularity;
		
		// Html.fromHtml drops markup, so content keeps plain text only; for example "<b>Hi</b>"
		// becomes "Hi".
		this.content = Html.fromHtml(content).toString();
	}
	
	@Override
	public String toString() {
		return "Joke: id = " + id + ", tile = " + title + ", author = " + author + ", date = " + date
				 + ", type = " + type + "\nIntroduction = " + content;
	}

	/**
	 * Returns entries in reverse document order, because the loop runs from the last "display"
	 * down to the first. typeID is the category used when the response lacks one. A null response
	 * yields an empty list, and a failure on a required field ends the loop but keeps the entries
	 * already added.
	 */
	public static List<Joke> constructJokeListFromResponse(Response res, int typeID) {
		List<Joke> list = new ArrayList<Joke>();
		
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
                NodeList infoList = doc.getElementsByTagName("jianjie");
                
                NodeList currentPageList = doc.getElementsByTagName("dangqianye");
                NodeList totalPageList = doc.getElementsByTagName("zongyeshu");
                NodeList popularityList = doc.getElementsByTagName("dianjishu");
                NodeList likesList = doc.getElementsByTagName("zan");
                NodeList commentCountList = doc.getElementsByTagName("pinglunshu");
                
                for (int i = docList.getLength() - 1 ; i >= 0; i--) {
                	String id = idList.item(i).getFirstChild().getNodeValue();
                	String title = titleList.item(i).getFirstChild().getNodeValue();
                	String author = authorList.item(i).getFirstChild().getNodeValue();
                	String date = dateList.item(i).getFirstChild().getNodeValue();
                	String introduce = infoList.item(i).getFirstChild().getNodeValue();
                	
                	String currentPage = "1";
                	String totalPage = "1";
                	String popularity = "0";
                	
                	String type = "";
                	int typeid = typeID;
                	
                	// These optional fields share one try, so a failure stops at that field: if
                	// "leibie" is missing, category id, pages and popularity keep their defaults
                	// of typeID, "1", "1" and "0".
                	try {
                		type = typeList.item(i).getFirstChild().getNodeValue();
                    	typeid = Integer.valueOf(typeidList.item(i).getFirstChild().getNodeValue());
                    	currentPage = currentPageList.item(i).getFirstChild().getNodeValue();
                    	totalPage = totalPageList.item(i).getFirstChild().getNodeValue();
                    	popularity = popularityList.item(i).getFirstChild().getNodeValue();
					} catch (Exception e) {
						e.printStackTrace();
					}
                	
                	// The page and popularity strings are parsed here, outside the inner try, so a
                	// value such as "abc" read from the response throws into the outer catch.
                	Joke joke = new Joke(Integer.valueOf(id), title, author, date, type, typeid, introduce, 
                			Integer.valueOf(currentPage), Integer.valueOf(totalPage), Integer.valueOf(popularity));
                	// Likes and comment counts stay 0 when their tags are missing; a failure on
                	// likes also leaves commentCount at 0.
                	try {
                		joke.likes = Integer.valueOf(likesList.item(i).getFirstChild().getNodeValue());
                		joke.commentCount = Integer.valueOf(commentCountList.item(i).getFirstChild().getNodeValue());
                	} catch (Exception e) {
                		e.printStackTrace();
                	}
                    list.add(joke);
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
	
	/**
	 * Wraps the id in a blank Joke, so the overload below keeps that id while pages and popularity
	 * come out as 0.
	 */
	public static Joke constructJokeFromResponse(Response res, int jokeID) {
		Joke tempJoke = new Joke(jokeID, "", "", "", "", 0 , "", 0, 0, 0);
		return constructJokeFromResponse(res, tempJoke);
	}

	/**
	 * Builds a new Joke rather than filling tempJoke. Id, currentPage, totalPage and popularity
	 * come from tempJoke, the rest from the response, and likes and commentCount stay 0. Returns
	 * null for a null response, no entries or any parse failure, and with several entries the last
	 * one wins.
	 */
	public static Joke constructJokeFromResponse(Response res, Joke tempJoke) {
		Joke joke = null;
		try {
			if (res != null) {
				Document doc = res.asDocument();
				NodeList docList = doc.getElementsByTagName("display");
				NodeList titleList = doc.getElementsByTagName("biaoti");
                NodeList authorList = doc.getElementsByTagName("zuozhe");
                NodeList dateList = doc.getElementsByTagName("riqi");
                NodeList typeList = doc.getElementsByTagName("leibie");
                NodeList typeidList = doc.getElementsByTagName("leibieid");
                NodeList infoList = doc.getElementsByTagName("neirong");
                NodeList jianjieList = doc.getElementsByTagName("jianjie");
				
                for (int i = 0 ; i<docList.getLength(); i++) {
                	String title = titleList.item(i).getFirstChild().getNodeValue();
                	String author = authorList.item(i).getFirstChild().getNodeValue();
                	String date = dateList.item(i).getFirstChild().getNodeValue();
                	String type = typeList.item(i).getFirstChild().getNodeValue();
                	String typeid = typeidList.item(i).getFirstChild().getNodeValue();
                	String contentDetail = infoList.item(i).getFirstChild().getNodeValue();
                	String content = jianjieList.item(i).getFirstChild().getNodeValue();
                	
                	joke = new Joke(tempJoke.id, title, author, date, type, Integer.valueOf(typeid), content, 
                			tempJoke.currentPage, tempJoke.totalPage, tempJoke.popularity);
                	
                	// Set after construction so the full text keeps its markup, unlike the
                	// summary, which the constructor strips.
                	joke.contentDetail = contentDetail;
                }
			} else {
				Log.w(TAG, "Get response null!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return joke;
	}

	public String getCreateDate() {
		return date;
	}

	public String getDescription() {
		return content;
	}

	/** The full text when it has been loaded, else the summary. */
	public String getContent() {
		return contentDetail == null || contentDetail.length() == 0 ? content : contentDetail;
	}

	public String getText() {
		return getContent();
	}

	public boolean isImage() {
		// Checks the raw full text because the summary has lost its tags, so a Joke holding only a
		// summary is never an image.
		return contentDetail != null && contentDetail.indexOf("<img") >= 0;
	}

	/**
	 * Must read fields in exactly the order writeToParcel writes them; a new field has to go at
	 * the same spot in both.
	 */
	private Joke(Parcel in) {
		id = in.readInt();
		title = in.readString();
		author = in.readString();
		date = in.readString();
		type = in.readString();
		typeID = in.readInt();
		content = in.readString();
		contentDetail = in.readString();
		currentPage = in.readInt();
		totalPage = in.readInt();
		popularity = in.readInt();
		likes = in.readInt();
		commentCount = in.readInt();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(author);
		dest.writeString(date);
		dest.writeString(type);
		dest.writeInt(typeID);
		dest.writeString(content);
		dest.writeString(contentDetail);
		dest.writeInt(currentPage);
		dest.writeInt(totalPage);
		dest.writeInt(popularity);
		dest.writeInt(likes);
		dest.writeInt(commentCount);
	}

	public static final Parcelable.Creator<Joke> CREATOR = new Parcelable.Creator<Joke>() {
		public Joke createFromParcel(Parcel in) {
			return new Joke(in);
		}

		public Joke[] newArray(int size) {
			return new Joke[size];
		}
	};
}
