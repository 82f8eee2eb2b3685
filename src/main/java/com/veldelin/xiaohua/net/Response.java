/*
 * Keeps the answer text as given and parses it into a DOM document only when asDocument is called.
 */
package com.veldelin.xiaohua.net;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * The body of one server answer.
 */
public class Response {
	private String body;

	public Response(String body) {
		this.body = body;
	}

	public String asString() {
		return body;
	}

	/**
	 * Parses anew on every call; malformed XML throws, and Statistic's parser, for one, catches
	 * it.
	 */
	public Document asDocument() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(body)));
	}
}
