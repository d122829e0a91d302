/*
 * Pull-parses a province/city/district XML stream into the shared DistrictModel held by
 * ResourceManager. Each start tag creates a node named by its first attribute. The matching end
 * tag attaches that node to its parent, so nesting order decides the tree. The result is the side
 * effect on the shared model.
 */
package com.talberel.service.common;

import android.util.Xml;

import com.talberel.service.module.DistrictModel;
import com.talberel.service.module.ResourceManager;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class XmlUtils {
	public static final String KEY_NAME = "name";
	public static final String KEY_PROVINCE = "province";
	public static final String KEY_CITY = "city";
	public static final String KEY_DISTRICTTY = "district";
	/**
	 * The return value is always null, and callers read the districts from ResourceManager
	 * afterwards.
	 */
	public static String parse(InputStream is) throws Exception {
		DistrictModel.Provice provice = null;
		DistrictModel.City city = null;
		DistrictModel.Regoin regoin = null;
		String value = null;
		DistrictModel districtModel = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_DOCUMENT:
				// Parsed nodes are appended to the existing singleton model, so a second call
				// duplicates every province.
				districtModel = ResourceManager.getInstance().getDistrict();
				break;
			case XmlPullParser.START_TAG:
					if(parser.getName().equals(KEY_PROVINCE)){
						provice = new DistrictModel.Provice();
						// Attribute index 0 is taken whatever its name, so the name must be the
						// element's first attribute.
						value = parser.getAttributeValue(0).toString();
						provice.setName(value);
					}else if(parser.getName().equals(KEY_CITY)){
						city = new DistrictModel.City();
						value = parser.getAttributeValue(0).toString();
						city.setName(value);
					}else if(parser.getName().equals(KEY_DISTRICTTY)){
						regoin = new DistrictModel.Regoin();
						value = parser.getAttributeValue(0).toString();
						regoin.setName(value);
					}
				break;
			case XmlPullParser.END_TAG:
				if(parser.getName().equals(KEY_PROVINCE)){
					// A city or district closing before any province or city has started leaves
					// the parent null and throws NullPointerException.
					districtModel.getProvices().add(provice);
				}else if(parser.getName().equals(KEY_CITY)){
					provice.getCitys().add(city);
				}else if(parser.getName().equals(KEY_DISTRICTTY)){
					city.getRegoin().add(regoin);
				}
				break;
			}
			type = parser.next();
		}
		return null;
	}
}
