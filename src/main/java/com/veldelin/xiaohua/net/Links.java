/*
 * Builds each request from getBaseUrl plus a path, runs it with a fresh Apache HttpClient and
 * hands the wrapped body to the matching model parser. get and post are public for callers that
 * send their own requests, such as the vote posts in CommonUtils.
 */
package com.veldelin.xiaohua.net;

import android.util.Log;

import com.veldelin.xiaohua.VeldelinApplication;
import com.veldelin.xiaohua.model.APP;
import com.veldelin.xiaohua.model.ClientInfo;
import com.veldelin.xiaohua.model.Joke;
import com.veldelin.xiaohua.model.Picture;
import com.veldelin.xiaohua.model.Type;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * The app's requests to its server. All calls block, so they run on worker threads; a failed
 * request gives null, which the model parsers turn into null or an empty list.
 */
public class Links {
	private static final String TAG = "Links";

	/** The server, from the system property veldelin.server.url, read on every request. */
	public static String getBaseUrl() {
		return System.getProperty("veldelin.server.url", "http://127.0.0.1:8765");
	}

	public List<Type> getJokeTypeList() {
		return Type.constructJokeTypeListFromResponse(get("/types?kind=joke"));
	}

	/**
	 * Picture types go through the same parser as joke types.
	 */
	public List<Type> getPictureTypeList() {
		return Type.constructJokeTypeListFromResponse(get("/types?kind=picture"));
	}

	public List<Joke> getJokeList(int typeId, int page) {
		// typeId is handed to the parser along with the response.
		return Joke.constructJokeListFromResponse(get("/jokes?type=" + typeId + "&page=" + page), typeId);
	}

	public Joke getJokeDetail(Joke joke) {
		// Only joke.id goes into the request; the joke itself is also passed to the parser.
		return Joke.constructJokeFromResponse(get("/joke?id=" + joke.id), joke);
	}

	public List<Picture> getPictureList(int typeId, int page) {
		return Picture.constructPictureListFromResponse(get("/pictures?type=" + typeId + "&page=" + page));
	}

	public List<APP> getSuggestApps() {
		return APP.constructAPPListFromResponse(get("/apps"));
	}

	public ClientInfo getClientInfo() {
		return ClientInfo.constructFromResponse(get("/client"));
	}

	public Response get(String pathAndQuery) {
		return execute(new HttpGet(getBaseUrl() + pathAndQuery));
	}

	/**
	 * Pairs are form-encoded as UTF-8. An encoding failure gives null before anything is sent, the
	 * same result as a failed request.
	 */
	public Response post(String path, Map<String, String> params) {
		HttpPost post = new HttpPost(getBaseUrl() + path);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> param : params.entrySet())
			pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
		try {
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return execute(post);
	}

	/**
	 * A new client is made for each request, with a 15 000 ms limit both to connect and to wait
	 * for data; VeldelinApplication.applyProxy receives it before it is used.
	 */
	private Response execute(HttpUriRequest request) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 15000);
		HttpClient client = new DefaultHttpClient(params);
		VeldelinApplication.applyProxy(client);
		try {
			HttpResponse response = client.execute(request);
			// Only status 200 gives a Response; any other code is logged and gives null, as an
			// exception does.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				return new Response(EntityUtils.toString(response.getEntity(), "UTF-8"));
			Log.w(TAG, request.getURI() + " answered " + response.getStatusLine());
		} catch (Exception e) {
			Log.w(TAG, "Request failed: " + request.getURI(), e);
		} finally {
			// Shutting down the connection manager frees the connection. The body is already a
			// String by then, so the returned Response is unaffected.
			client.getConnectionManager().shutdown();
		}
		return null;
	}
}
