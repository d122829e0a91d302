package com.talberel.service.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 生成流水号
 */
public class GenerateSequenceUtil {

	private static int sSequence = 0;

	/**
	 * The current time to the second followed by a four-digit counter, e.g. 201601011200000001,
	 * so two calls in a row give two different numbers.
	 * 
	 * @return
	 */
	public static synchronized String generateSequenceNo() {
		sSequence = (sSequence + 1) % 10000;
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
		return dateformat.format(new Date()) + String.format(Locale.CHINA, "%04d", sSequence);
	}
}
