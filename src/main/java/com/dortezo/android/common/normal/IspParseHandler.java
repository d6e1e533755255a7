/*
 * SAX handler that collects one IspBean per isp element into a list, which getData returns after
 * parsing. startElement opens a new bean or a text buffer, characters appends only while a buffer
 * is open, and endElement stores the value and closes the buffer.
 */
package com.dortezo.android.common.normal;

import com.dortezo.android.common.api.model.IspBean;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析运营商的XML文件：每个 isp 元素含 id 和 cn(名称)
 */
public class IspParseHandler extends DefaultHandler {

	private ArrayList<IspBean> data = new ArrayList<IspBean>();
	private IspBean isp;
	private StringBuffer sb;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (qName.equals("isp")) {
			isp = new IspBean();
		} else if (qName.equals("id") || qName.equals("cn")) {
			// Each id or cn gets a fresh buffer because characters may deliver one element's text
			// in several chunks.
			sb = new StringBuffer();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (sb != null) {
			sb.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (qName.equals("isp")) {
			data.add(isp);
		} else if (qName.equals("id")) {
			// The text is trimmed before parseInt, since surrounding whitespace would make it
			// throw; cn is stored untrimmed.
			isp.setId(Integer.parseInt(sb.toString().trim()));
			sb = null;
		} else if (qName.equals("cn")) {
			isp.setName(sb.toString());
			sb = null;
		}
	}

	public ArrayList<IspBean> getData() {
		return data;
	}
}
