/*
 * Builds, from a streamed SAX parse, a list of CountryBean objects that each hold their
 * ProvinceBean list, which in turn holds CityBean objects, following nested countries, regions and
 * cities elements. startElement creates the bean for the level just entered and records that level
 * in indexTag. An id or cn element opens the sb buffer, which characters fills. endElement then
 * writes the buffered text into the bean at the recorded level and adds each finished bean to its
 * parent list. getData returns the result once parsing is done.
 */
package com.dortezo.android.common.normal;

import com.dortezo.android.common.api.model.CityBean;
import com.dortezo.android.common.api.model.CountryBean;
import com.dortezo.android.common.api.model.ProvinceBean;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析行政区域的XML文件
 * 
 */
public class RegionParseHandler extends DefaultHandler {
	/**
	 * 解析结果集合
	 */
	private ArrayList<CountryBean> data = null;

	/**
	 * 国家实体类
	 */
	private CountryBean country = null;

	/**
	 * 省集合
	 */
	private ArrayList<ProvinceBean> provinces = null;
	
	/**
	 * 省实体类
	 */
	private ProvinceBean province = null;	
	
	/**
	 * 城市集合
	 */
	private ArrayList<CityBean> citys = null;
	
	/**
	 * 城市实体类
	 */
	private CityBean city = null;
	/** 用于存储id和名称的缓存*/
	private StringBuffer sb = null ;
	private String preTag ;
	/** 当前所在层级：1 国家，2 省，3 城市，4 区县 */
	private int indexTag = 1;

	/**
	 * 开始解析xml文档
	 */
	@Override
	public void startDocument() throws SAXException {
		// The list is created per document, so reusing the handler starts a fresh result rather
		// than appending to the previous one.
		data = new ArrayList<CountryBean>();
		super.startDocument();
	}

	/**
	 * Each container element replaces the current bean of its level, and countries and regions
	 * also start an empty child list, so children never leak between siblings.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// countries标签开始
		if(localName.equals("countries")){
			country = new CountryBean();
			indexTag = 1 ;
			provinces = new ArrayList<ProvinceBean>();
		}else if(localName.equals("regions")){
			province = new ProvinceBean();
			indexTag = 2 ;
			citys = new ArrayList<CityBean>();
		}else if(localName.equals("cities")){
			city = new CityBean();
			indexTag = 3 ;
		}else if(localName.equals("districts")){
			indexTag = 4 ;
		}else if(localName.equals("id")){
			sb = new StringBuffer();
		}else if(localName.equals("cn")){
			sb = new StringBuffer();
		}
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// sb is null outside id and cn, so whitespace and text elsewhere are dropped; SAX may
		// deliver one value in several chunks, hence append.
		if (sb!= null) {
			sb.append(new String(ch, start, length));
		}
		super.characters(ch, start, length);
	}
	
	/**
	 * A child is added to its parent on close, so the parent's list must already exist from the
	 * matching start element.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if(localName.equals("countries")){
			country.setProvinces(provinces);
			data.add(country) ;
		}else if(localName.equals("regions")){
			province.setCitys(citys);
			provinces.add(province) ;
		}else if(localName.equals("cities")){
			citys.add(city);
		}else if(localName.equals("id")){
			// 为属性赋值
			switch (indexTag) {
			case 1:
				// parseInt throws NumberFormatException on padded or non-numeric text, for example
				// " 12", which aborts the parse.
				country.setId(Integer.parseInt(sb.toString()));
				break ;
			case 2:
				province.setId(Integer.parseInt(sb.toString()));
				break ;
			case 3:
				city.setId(Integer.parseInt(sb.toString()));
				break ;
			default:
				break ;
			}
			// Clearing the buffer stops later text from being appended to the next value.
			sb = null ;
		}else if(localName.equals("cn")){
			// 为属性赋值
			switch (indexTag) {
			case 1:
				country.setName(sb.toString());
				break ;
			case 2:
				province.setName(sb.toString());
				break ;
			case 3:
				city.setName(sb.toString());
				break ;
			default:
				break ;
			}
			sb = null ;
		}
		super.endElement(uri, localName, qName);
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
	/**
	 * 返回静态xml文件解析生成的结果
	 * @return	ArrayList<CountryBean>类型的集合
	 */
	public ArrayList<CountryBean> getData(){
		// Returns null if no document has been parsed yet.
		return data;
	}
}
