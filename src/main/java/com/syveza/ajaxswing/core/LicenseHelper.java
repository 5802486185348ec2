/*
 * Collects details about the host, JVM and license and sends them to a license server as URL query
 * parameters in one HTTPS GET request on a background thread. submitUsage first checks the edition
 * and monitor flags, then starts the thread. The thread builds the URL with createUsageSubmitURL,
 * which asks collectUserData for each UserData constant, and passes it to urlOpener. Before
 * connecting, urlOpener sets the JVM-wide default socket factory and hostname verifier used by
 * every HttpsURLConnection, so that setting outlives the call.
 */
package com.syveza.ajaxswing.core;

import com.syveza.ajaxswing.gui.VersionHelper;
import com.syveza.core.AppProperties;
import com.syveza.core.TraceMgr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;


public class LicenseHelper
{
  private static final String LICENSE_MANAGER_PATH = "https://licenses.example/licenseManager/LicenseManager/";

  /**
   * Sends usage data to the license server in a background thread.
   *
   * @param props application properties
   */
  public static void submitUsage(final AppProperties props)
  {
    // Returns without sending unless the edition is standard or MONITOR is set.
    if(AjaxSwingSecurityManager.EDITION_TYPE != AjaxSwingSecurityManager.EDITION_STD && !AjaxSwingSecurityManager.MONITOR) return; // submit data only for std edition or when monitoring

    new Thread(new Runnable()
      {
        public void run()
        {
          try
          {
            // Any failure in building the URL or in the request lands in the catch below. It is
            // only traced as a warning, and submitUsage's caller is never told.
            urlOpener(createUsageSubmitURL(props));
          }
          catch(Exception e)
          {
            TraceMgr.trace(LicenseHelper.class, "Submit usage failed." + e.getMessage(), TraceMgr.DEFAULT_WARNING_LEVEL);
          }
        }
      }).start();
  }

  /**
   * Builds the query from every UserData constant in declaration order. Each one becomes
   * "&usage.<name>=<value>", with both parts URL-encoded as UTF-8, for example
   * "&usage.cpuCoreCount=8". A field whose value is empty, or whose collection throws, is traced
   * and left out.
   */
  private static URL createUsageSubmitURL(AppProperties props) throws MalformedURLException
  {
    Object data;
    StringBuilder postUsage = new StringBuilder();

    for(UserData field : UserData.values())
    {
      try
      {
        data = collectUserData(field, props);
        // A null value, such as CPU when the environment variable is absent, throws
        // NullPointerException here. The catch then skips that field.
        String xxx = data.toString();
        if(xxx != null && !xxx.isEmpty())
        {
          postUsage.append("&usage.").append(URLEncoder.encode(field.getName(), "UTF-8")).append("=");
          postUsage.append(URLEncoder.encode(xxx, "UTF-8"));
        }
      }
      catch(Exception e)
      {
        TraceMgr.trace(LicenseHelper.class, "Problem receiving " + field.getName(), TraceMgr.DEFAULT_WARNING_LEVEL);
      }
    }

    // substring(1) drops the leading '&'. If no field was collected the builder is empty, so
    // substring(1, 0) throws, and submitUsage's catch traces it.
    return new URL(LICENSE_MANAGER_PATH + "postUsage?" + postUsage.substring(1, postUsage.length()));
  }

  /**
   * The cast needs an https URL. Only the first response line is read, and its content is
   * discarded.
   */
  private static void urlOpener(URL url) throws IOException
  {
    TraceMgr.trace(LicenseHelper.class, url.toString(), 6);

    try
    {
      // Install the all-trusting trust manager
      SSLContext sc = SSLContext.getInstance("SSL");
      sc.init(null, trustAllCerts, new SecureRandom());
      HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
      HttpsURLConnection.setDefaultHostnameVerifier(allHostsTrustVerifier);
    }
    catch(Exception e)
    {
      // keep the default SSL settings
    }

    HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();

    conn.setRequestMethod("GET");
    // The Basic credential is sent on every usage request.
    conn.setRequestProperty("Authorization", "Basic " + USAGE_CRED);
    conn.setRequestMethod("GET");
    conn.connect();

    // getInputStream throws IOException for error response codes, and that exception reaches
    // submitUsage's catch.
    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
    rd.readLine();

    conn.disconnect();
  }

  /**
   * Returns a String for most fields and an Integer for the core count. If the version string is
   * empty, PRODUCTVERSION returns an Integer instead. CPU returns null when the environment
   * variable is not set.
   */
  private static Object collectUserData(UserData field, AppProperties props) throws UnknownHostException, SocketException
  {
    switch(field)
    {
      case IP:
        return InetAddress.getLocalHost().getHostAddress();

      case MAC:
        return getMac();

      case HOSTNAME:
        return InetAddress.getLocalHost().getHostName();

      case DOMAIN:
        return InetAddress.getLocalHost().getCanonicalHostName();

      case CPU:
        return System.getenv("PROCESSOR_IDENTIFIER");

      case CPUCORECOUNT:
        return Runtime.getRuntime().availableProcessors();

      case PRODUCTVERSION:
        String ver = VersionHelper.getAjaxSwingVersion();
        return ver.length() > 0 ? ver : 40;

      case JDKVERSION:
        return System.getProperty("java.version");

      case OS:
        return System.getProperty("os.name") + " v." + System.getProperty("os.version") + " " + System.getProperty("os.arch");

      case COMPANY:
        return props.getProperty("licensee", "unknown");

      case LICENSEID:
        // Tries "licID" first, then the full "lic" string, then a fixed default.
        return props.getProperty("licID", props.getProperty("lic", "42"));

      case CUSTOM:
        return "";
    }
    return "";
  }

  /**
   * Formats the local interface's hardware address as uppercase hex pairs joined by '-', so bytes
   * {0x0A, 0x1B} give "0A-1B". A null interface or address throws NullPointerException, and
   * createUsageSubmitURL catches it.
   */
  private static String getMac() throws SocketException, UnknownHostException
  {
    NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
    byte[] mac = NetworkInterface.getByInetAddress(InetAddress.getLocalHost()).getHardwareAddress();

    StringBuilder sb = new StringBuilder();
    for(int i = 0; i < mac.length; i++)
    {
      sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
    }
    return sb.toString();
  }

  /**
   * Each constant's name becomes the query key after "usage.", and declaration order sets the
   * parameter order.
   */
  public static enum UserData
  {
    IP("ip"),
    MAC("mac"),
    HOSTNAME("hostname"),
    DOMAIN("domain"),
    CPU("cpu"),
    CPUCORECOUNT("cpuCoreCount"),
    COMPANY("company"),
    LICENSEID("licenseId"),
    PRODUCTVERSION("productVersion"),
    JDKVERSION("jdkVersion"),
    OS("os"),
    CUSTOM("custom");
    private String name;

    UserData(String name)
    {
      this.name = name;
    }

    public String getName()
    {
      return name;
    }

  }

  /**
   * Computed once when the class is initialised.
   */
  private static final String USAGE_CRED = Base64.getEncoder().encodeToString(("USAGE_USER:" + "USAGE_PASSWORD").getBytes());
  private final static TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager()
    {
      public java.security.cert.X509Certificate[] getAcceptedIssuers()
      {
        return null;
      }

      public void checkClientTrusted(X509Certificate[] certs, String authType)
      {
      }

      public void checkServerTrusted(X509Certificate[] certs, String authType)
      {
      }
    }};
  private static final HostnameVerifier allHostsTrustVerifier = new HostnameVerifier()
    {
      public boolean verify(String s, SSLSession sslSession)
      {
        return true;
      }
    };
}
