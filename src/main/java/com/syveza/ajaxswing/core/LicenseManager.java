/*
 * Parses the "lic" property into an edition, a connection limit, a version code, an expiry date
 * and host codes. The result goes into static limit fields on AjaxSwingSecurityManager,
 * AbstractDocumentRenderer and AppDesc. getInstance returns null until initInstance runs, and each
 * initInstance call builds a new instance and parses again. Null properties, a missing license, a
 * checksum mismatch, a rejected version, an expired date, an unlicensed host or any parse
 * exception all end in enableStdEdition.
 */
package com.syveza.ajaxswing.core;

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

public final class LicenseManager
{
  public static LicenseManager getInstance()
  {
    return instance;
  }

  public static void initInstance(AppProperties props)
  {
    instance = new LicenseManager(props);
  }

  private static LicenseManager instance;

  private LicenseManager(AppProperties props)
  {
    init(props);
  }

  private void init(AppProperties props)
  {
    if(props == null)
    {
      enableStdEdition();
      return;
    }

    this.props = props;

    // parses license info
    // format: "checksum-misc-expiryDate[-hostCode...]"
    //		checksum: absolute hash code of everything after the first '-'
    //		misc: edition digit, max connections (3 digits, 0 for unlimited), product version code at positions 5-6
    //		expiryDate: encoded yyyy-MM-dd date, see decodeString
    //		hostCode: optional host codes, each a separate '-' delimited token
    String licenseString = props.getProperty("lic");

    if(licenseString == null)
    {
      enableStdEdition();
      return;
    }
    try
    {
      TraceMgr.trace(this, "Reading lic...", 3);

      // StringTokenizer skips empty tokens, so consecutive dashes do not yield empty fields.
      StringTokenizer tokenizer = new StringTokenizer(licenseString, "-");

      // checksum
      String checkSum = tokenizer.nextToken();
      // A non-numeric checksum throws NumberFormatException. The catch at the end then falls back
      // to the standard edition.
      int code = Integer.parseInt(checkSum);

      // The checksum covers everything after the first dash: misc, date and host tokens together.
      int firstDash = licenseString.indexOf('-');
      String body = licenseString.substring(firstDash + 1);

      if(Math.abs(body.hashCode()) != code)
      {
        throw new Exception("code");
      }

      // misc
      String misc = tokenizer.nextToken();
      // Worked example: misc "2010x45" gives edition 2, connections "010" = 10, and version "45" =
      // 45. Character 4 is never read. A misc shorter than 7 characters makes substring throw,
      // which leads to the standard edition.
      int edition = misc.charAt(0) - '0';
      int maxCon = Integer.parseInt(misc.substring(1, 4));
      // "000" means unlimited connections.
      if(maxCon == 0) maxCon = Integer.MAX_VALUE;

      int versionId = Integer.parseInt(misc.substring(5, 7));
      if(versionId < 40 || versionId == 96)
      {
        TraceMgr.trace(this, "Your license is not valid for this version of AjaxSwing", 1);
        enableStdEdition();
        return;
      }

      // expiry date
      String expDate = tokenizer.nextToken();
      // An undecodable or unparsable date throws ParseException and falls back to the standard
      // edition.
      if(licenseExpired(expDate))
      {
        enableStdEdition();
        return;
      }

      // allowed hosts
      while(tokenizer.hasMoreTokens())
        licensedHosts.add(tokenizer.nextToken());

      // The unlimited edition skips the host check, so its host tokens are ignored.
      if(edition != AjaxSwingSecurityManager.EDITION_UNL)
      {
        if(!isHostEnabled())
        {
          enableStdEdition();
          return;
        }
      }
      // The parsed limit is written before the edition branch. If the edition digit is not
      // recognised, the final else calls enableStdEdition, which overwrites it with 5.
      AppDesc.CONNECTIONS_LIMIT = maxCon;
      AjaxSwingSecurityManager.CONNECTIONS_LIMIT = maxCon;
      if(edition == AjaxSwingSecurityManager.EDITION_PRO)
      {
        enableProEdition();
      }
      else if(edition == AjaxSwingSecurityManager.EDITION_ENT)
      {
        enableEntEdition();
      }
      else if(edition == AjaxSwingSecurityManager.EDITION_UNL)
      {
        enableUnlEdition();
      }
      else
      {
        enableStdEdition();
      }
    }
    catch(Throwable x)
    {
      x.printStackTrace();
      enableStdEdition();
    }
  }

  private void enableProEdition()
  {
    TraceMgr.trace(this, "Initializing pr");
    AjaxSwingSecurityManager.LIMIT_MODE = false;
    AbstractDocumentRenderer.LIMIT_MODE = false;
    AppDesc.APPS_LIMIT = Integer.MAX_VALUE;
    AjaxSwingSecurityManager.EDITION_TYPE = AjaxSwingSecurityManager.EDITION_PRO;
  }

  private void enableEntEdition()
  {
    TraceMgr.trace(this, "Initializing en");
    AjaxSwingSecurityManager.LIMIT_MODE = false;
    AbstractDocumentRenderer.LIMIT_MODE = false;
    AppDesc.APPS_LIMIT = Integer.MAX_VALUE;
    AjaxSwingSecurityManager.EDITION_TYPE = AjaxSwingSecurityManager.EDITION_ENT;
  }

  private void enableUnlEdition()
  {
    TraceMgr.trace(this, "Initializing un");
    AjaxSwingSecurityManager.LIMIT_MODE = false;
    AbstractDocumentRenderer.LIMIT_MODE = false;
    AppDesc.APPS_LIMIT = Integer.MAX_VALUE;
    AjaxSwingSecurityManager.EDITION_TYPE = AjaxSwingSecurityManager.EDITION_UNL;
  }

  /**
   * Standard limits: LIMIT_MODE on, 3 apps and 5 connections. This is also the state every failure
   * path and null properties end in.
   */
  private void enableStdEdition()
  {
    AjaxSwingSecurityManager.LIMIT_MODE = true;
    AbstractDocumentRenderer.LIMIT_MODE = true;
    AppDesc.APPS_LIMIT = 3;
    AjaxSwingSecurityManager.EDITION_TYPE = AjaxSwingSecurityManager.EDITION_STD;
    AppDesc.CONNECTIONS_LIMIT = 5;
    AjaxSwingSecurityManager.CONNECTIONS_LIMIT = 5;
  }

  /**
   * @param expDateString encoded expiry date: '0' stands for '-', 'a' for '9' and every other char for the char one below it
   * @return true if the license has expired
   */
  private boolean licenseExpired(String expDateString) throws Exception
  {
    // decode string date, has to match the date format
    expDateString = decodeString(expDateString, '-');
    SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
    Date expDate = format.parse(String.valueOf(expDateString));

    Calendar expCalendar = new GregorianCalendar(Locale.US);
    expCalendar.setTime(expDate);

    // compare current date with exp date
    if(Calendar.getInstance(Locale.US).after(expCalendar))
    {
      TraceMgr.trace("AjaxSwing License has expired", 1);
      return true;
    }
    return false;
  }

  /**
   * Accepts the host if the decimal absolute hashCode of "localhost.name", or failing that
   * "localhost.address", appears among the license's host tokens.
   */
  private boolean isHostEnabled()
  {
    String hostCode = "" + Math.abs(props.get("localhost.name").hashCode());

    if(licensedHosts.contains(hostCode)) return true;
    hostCode = "" + Math.abs(props.get("localhost.address").hashCode());
    if(licensedHosts.contains(hostCode)) return true;

    TraceMgr.trace("Host is not licensed", 1);
    return false;
  }

  /**
   * @param input     input that needs to be decoded
   * @param delimChar the delimChar
   * @return the output string
   */
  private String decodeString(String input, char delimChar)
  {

    StringBuffer buffer = new StringBuffer();
    for(int i = 0; i < input.length(); i++)
    {
      char ch = input.charAt(i);

      switch(ch)
      {
        case '0':
          buffer.append(delimChar); // decodes delimChar
          break;
        case 'a': // decodes 'a' into 9
          buffer.append('9');
          break;
        default: // decodes other chars by shifting them down by one
          buffer.append((char)(ch - 1));
      }
    }
    return buffer.toString();

  }

  /**
   * Host-code strings taken from the license tokens after the expiry date. They are only filled
   * during init.
   */
  private List licensedHosts = new ArrayList();
  private AppProperties props;

  /**
   * The decoded expiry string must match this pattern, or licenseExpired throws.
   */
  public static String DATE_FORMAT = "yyyy-MM-dd";
}
