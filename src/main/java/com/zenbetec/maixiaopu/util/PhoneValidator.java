/*
 * Accepts only strings of exactly 11 ASCII digits that start with 1; the pattern is recompiled on
 * each call.
 */
package com.zenbetec.maixiaopu.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneValidator {

	public static String phoneRegex = "^1[0-9]{10}$";
	
	public static boolean isValidPhone(String mobile) {
		Pattern p = Pattern.compile(phoneRegex);

		Matcher m = p.matcher(mobile);
		
		return m.matches();
	}
	

}
