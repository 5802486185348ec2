/*
 * Reads a license string from the "lic" property and sets process-wide static limits held by other
 * classes: edition, connection and application limits, and limit mode. The string is split on '-'
 * into a checksum, a packed settings block, an encoded expiry date and zero or more host codes,
 * checked in that order. Any failed check or parse error falls back to the standard edition.
 * Construction runs the check once and then submits usage, and getInstance returns null until
 * initInstance has run.
 */
package com.syveza.ajaxswing.gui.peer;

import com.syveza.ajaxswing.core.AjaxSwingSecurityManager;
import com.syveza.ajaxswing.core.LicenseHelper;
import com.syveza.ajaxswing.rendering.AbstractDocumentRenderer;
import com.syveza.ajaxswing.servlet.AppDesc;
import com.syveza.core.AppProperties;
import com.syveza.core.TraceMgr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public final class LicenseManagerDup {

	private static LicenseManagerDup instance = null; 

	public static LicenseManagerDup getInstance() { return instance; }
	public static void initInstance(AppProperties p) { instance = new LicenseManagerDup(p); }
	
	private LicenseManagerDup(AppProperties theProps) {
		init(theProps);
		LicenseHelper.submitUsage(theProps);
	}
	
	private List licensedHosts = new ArrayList();
	
	private AppProperties props;
	
	public static String DATE_FORMAT	= "yyyy-MM-dd";

	/**
	 * Each early return, and the catch, calls enableStdEdition, so every path through here ends
	 * with some edition's limits applied.
	 */
	private void init(AppProperties theProps) {
		
		if (theProps==null) {
			enableStdEdition(); return;
		}
		
		props = theProps;
		
		String licenseString = theProps.getProperty("lic"); 
		if (licenseString == null) {
			enableStdEdition(); return;
		}
		
		try {
	
			TraceMgr.trace(this, "Reading lic...");
			StringTokenizer st = new StringTokenizer(licenseString, "-");
				
			// 1st Block: Hash Code...
			String checkSum = st.nextToken();
			// The checksum is the absolute hashCode of everything after the first '-', so any
			// change to a later block makes it fail.
			int lhc = Integer.parseInt(checkSum);
			int i = licenseString.indexOf('-');
			String body = licenseString.substring(i+1);
			int hash = Math.abs(body.hashCode());
			if (hash != lhc) throw new Exception("code");
			
			// 2nd Block: Misc...
			String block = st.nextToken();
			// The settings block is read by position: char 0 minus '0' is the edition digit, chars
			// 1-3 the connection count (0 means unlimited), chars 5-6 the version id and the rest
			// a number whose parity sets the monitor flag; char 4 is not read. For "3012x4107":
			// edition 3, 12 connections, version 41, and 7 is odd, so MONITOR becomes true.
			int edition = block.charAt(0)-48;
			
			int maxCon = Integer.parseInt(block.substring(1,4));
			if (maxCon==0) maxCon = Integer.MAX_VALUE;
			
			int versionId = Integer.parseInt(block.substring(5,7));
			
			// Check version here...
			if (versionId < 40 || versionId == 96) {
				TraceMgr.trace(this, "Your license is not valid for this version of AjaxSwing", 1);
				enableStdEdition(); return;
			}
			
			// This flag is set before the expiry and host checks, so it stays set even if a later
			// check drops to the standard edition.
			AjaxSwingSecurityManager.MONITOR = Integer.parseInt(block.substring(7)) % 2 != 0;
			
			// 3rd Block: Expiration Date 
			block = st.nextToken();
			if (licenseExpired(block)) {
				enableStdEdition(); return;				
			}

			// Remaining Blocks: Enabled Hosts...
			while (st.hasMoreTokens()) {
				licensedHosts.add(st.nextToken());
			}
			
			// Only the unlimited edition skips the host check; every other edition needs this
			// machine's name or address code in the list.
			if (edition != AjaxSwingSecurityManager.EDITION_UNL) {
				// Checking if host is valid or not...
				if (!isHostEnabled()) {
					enableStdEdition(); return;					
				}
			}
					
			// Everything is fine, let's set respective settings!
			AppDesc.CONNECTIONS_LIMIT = maxCon;
			// Limits are set before the edition switch; an unrecognised edition digit reaches
			// enableStdEdition, which overwrites them with 5.
			AjaxSwingSecurityManager.CONNECTIONS_LIMIT = maxCon;
			
			if (edition == AjaxSwingSecurityManager.EDITION_PRO) {
				enableProEdition();
			} else if (edition == AjaxSwingSecurityManager.EDITION_ENT) {
				enableEntEdition();
			} else if (edition == AjaxSwingSecurityManager.EDITION_UNL) {
				enableUnlEdition();
			} else {
				enableStdEdition();
			}
			
		} catch (Throwable x) {
			x.printStackTrace();
			enableStdEdition();
		}	
	}
	
	/**
	 * The three non-standard editions differ only in EDITION_TYPE; none sets connection limits,
	 * which init has already taken from the license.
	 */
	private void enableProEdition() {
		TraceMgr.trace(this, "Initializing pr");
		AjaxSwingSecurityManager.LIMIT_MODE = false;
		AbstractDocumentRenderer.LIMIT_MODE = false;
		AppDesc.APPS_LIMIT = Integer.MAX_VALUE;
		AjaxSwingSecurityManager.EDITION_TYPE = AjaxSwingSecurityManager.EDITION_PRO;
	}
	
	private void enableEntEdition() {
		TraceMgr.trace(this, "Initializing en");
		AjaxSwingSecurityManager.LIMIT_MODE = false;
		AbstractDocumentRenderer.LIMIT_MODE = false;
		AppDesc.APPS_LIMIT = Integer.MAX_VALUE;
		AjaxSwingSecurityManager.EDITION_TYPE = AjaxSwingSecurityManager.EDITION_ENT;
	}
	
	private void enableUnlEdition() {
		TraceMgr.trace(this, "Initializing un");
		AjaxSwingSecurityManager.LIMIT_MODE = false;
		AbstractDocumentRenderer.LIMIT_MODE = false;
		AppDesc.APPS_LIMIT = Integer.MAX_VALUE;
		AjaxSwingSecurityManager.EDITION_TYPE = AjaxSwingSecurityManager.EDITION_UNL;
	}
	
	private void enableStdEdition() {
		AjaxSwingSecurityManager.LIMIT_MODE = true;
		AbstractDocumentRenderer.LIMIT_MODE = true;
		AppDesc.APPS_LIMIT = 3;
		AjaxSwingSecurityManager.EDITION_TYPE = AjaxSwingSecurityManager.EDITION_STD;
		AppDesc.CONNECTIONS_LIMIT = 5;
		AjaxSwingSecurityManager.CONNECTIONS_LIMIT = 5;
	}
	
	private boolean licenseExpired(String expDateString) throws Exception {
		
		// The block is decoded into a yyyy-MM-dd string; because '0' maps to '-', the date's
		// separators are not stored as '-' in the string that init splits on '-'.
		expDateString = decodeString(expDateString, '-');

		// Converting string date to a date...
		SimpleDateFormat sdf = new SimpleDateFormat (DATE_FORMAT);
		Date d = sdf.parse (expDateString);
		
		// Converting Date to a Calendar...
		Calendar c1 = new GregorianCalendar (Locale.US);
		c1.setTime (d);

		// The parsed date is midnight at the start of that day in the default time zone, so the
		// license counts as expired from the start of its expiry day.
		if (Calendar.getInstance (Locale.US).after (c1)) {
			TraceMgr.trace("AjaxSwing License has expired", 1);
			return true;
		}
		
		return false;
	}
	
	private boolean isHostEnabled() {
		
		// Hosts match on the decimal absolute hashCode of the localhost.name property, then of
		// localhost.address; any exception here lands in init's catch.
		String hostCode = ""+Math.abs(props.get("localhost.name").hashCode());
		if (licensedHosts.contains(hostCode)) return true;
		hostCode = ""+Math.abs(props.get("localhost.address").hashCode());
		if (licensedHosts.contains(hostCode)) return true;
		TraceMgr.trace("Host is not licensed", 1);
		return false;
	}
	
	/**
	 * Decodes the contents of string input
	 * 
	 * @param input 	 the string to be converted
	 * @param delimChar  the char to put instead of 0.
	 * @return a decoded string -1 for all the chars.
	 */
	private String decodeString (String input, char delimChar) {

		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < input.length (); i++) {
			char c = input.charAt(i);
			switch (c) {
			case '0':
				sb.append (delimChar);
				break;
			case 'a':
				sb.append ('9');
				break;
			default:
				sb.append ( (char) (c - 1));
				break;
			}
		}
		
		return sb.toString ();
	}
	
}
