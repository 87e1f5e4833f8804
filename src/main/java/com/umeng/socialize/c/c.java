/*
 * Holds constants shared by other code: download and base URLs, version strings, request field
 * keys such as txt, pic, title and media, and a run of integer codes. A few members are mutable
 * statics whose values other code can change at run time.
 */
package com.umeng.socialize.c;

public class c {
	/**
	 * 微信下载地址
	 */
	public static final String cHZ = "https://log.umsns.com/link/weixin/download/";

	/**
	 * QQ分享下载地址
	 */
	public static final String cHY = "https://log.umsns.com/link/qq/download/";

	public static final String cIe = "http://www.umeng.com/social";

	public static final String cHX = "3.0";

	/**
	 * 分享SDK版本
	 */
	public static final String SDK_VERSION = "6.8.2";

	public static final String cHS = "umeng_socialize";

	public static final String cHW = "com.umeng.socialize";

	public static final int cIk = 1000;
	
	/**
	 * Eight consecutive codes run from 0x6001 to 0x6008, which is 24577 to 24584 in decimal.
	 */
	public static final int cIl = 0x6001;
	public static final int cIm = 0x6002;
	public static final int cIn = 0x6003;
	public static final int cIo = 0x6004;
	public static final int cIp = 0x6005;
	public static final int cIq = 0x6006;
	public static final int cIr = 0x6007;
	public static final int cIs = 0x6008;
	

	public static final String ahc = "request_time";

	public static final String BASE_URL = "https://log.umsns.com/";
	public static final String OS = "Android";

	public static final String cHT = "is_open_share_edit";

	/**
	 * Neither is final: cHU starts empty and bKv starts null until other code assigns them.
	 */
	public static String cHU = "";
	public static String bKv;

	public static final int cIc = 1998;



	/**
	 * These three flags are mutable statics, so their defaults of true, true and false can be
	 * changed by any caller.
	 */
	public static boolean cHV = true;

	public static boolean cIa = true;

	public static boolean cIb = false;


	/**
	 * From here on the strings are short wire names for request fields, for example the text field
	 * is sent as txt.
	 */
	public static final String cId = "user_id";

	public static final String KEY_TEXT = "txt";

	public static final String cIg = "pic";

	public static final String cIj = "u_sharetype";

	public static final String cIh = "location";

	public static final String cIi = "at";
	public static final String KEY_TITLE = "title";
	public static final String cIf = "media";
}
