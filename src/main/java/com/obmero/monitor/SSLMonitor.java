/*
 * Fetches a configured HTTPS URL, times the fetch, and records the results in the inherited
 * returnValuemap: response code, elapsed milliseconds and body length, plus the match text and its
 * occurrence count when match text is set. The setters fill the string fields first. update then
 * reads them, opens the connection (through an HTTP proxy when an address is given), reads the
 * whole body, and uses countToken for the occurrence count. On any exception it stores the
 * exception message as the status and passes the timing and size keys to initItemsKey.
 */
package com.obmero.monitor;

import com.obmero.monitor.nls.SSLMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class SSLMonitor extends Monitor
{
		
		private String urlStr = "";
		private String matchContent = "";		
		
		/**
		 * Expected as host:port and split on the colon; an empty string means a direct connection.
		 */
		private String httpProxyServerAddress = "";
		private String proxyServerUser = "";
		private String proxyServerPassword = "";
		/**
		 * Decimal string used for both the connect and read timeouts in milliseconds; an empty
		 * string leaves the connection defaults.
		 */
		private String timeOut = "";
									
		/**
		 * Returns true after a successful fetch and false when any exception occurs; the measured
		 * values go into returnValuemap rather than the return value.
		 */
		public boolean update() {
	 		StringBuffer sb = new StringBuffer();
	 		int matchCount = 0;
	 		InputStream in = null;
	 		// Starts at 404, but it is stored only after getResponseCode has overwritten it.
	 		int responseCode = 404;
	 		HttpsURLConnection httpsConn = null;
	 		try {
	 			if(!urlStr.startsWith("https://"))
	 			{
	 				urlStr = "https://" + urlStr;
	            }	 	        
	 	        
	 	    	// Timing starts before the URL is parsed, so downloadTime covers opening,
	 	    	// connecting and reading the full body.
	 	    	long lStartTime = System.currentTimeMillis();   //获取开始时间
	 	        URL myURL = new URL(urlStr);
	 	        
	 	        HostnameVerifier allHosts = new HostnameVerifier() {
	 	        	         // 信任所有主机
	 	        	        public boolean verify(String hostname, SSLSession session) {
	 	        	        	    return true;
	 	        	        }
	 	        	    };
	 	        httpsConn = (HttpsURLConnection) myURL.openConnection();

        
	 	        // This setter is static, so it changes the redirect default for every
	 	        // HttpURLConnection created afterwards in the JVM, not just this one.
	 	        HttpsURLConnection.setFollowRedirects(true);
        
	 	        //代理服务器认证
				Authenticator proxyAuth = new com.obmero.monitor.tools.MyAuthenticator(proxyServerUser, proxyServerPassword);

				if(!"".equals(httpProxyServerAddress)){
				   // For example "proxy:8080" gives host proxy and port 8080. A value without a
				   // colon throws ArrayIndexOutOfBoundsException, which the catch block reports as
				   // the status.
				   String[] proxyParts = httpProxyServerAddress.split(":");
				   // the proxy of this connection only
				   httpsConn = (HttpsURLConnection) myURL.openConnection(new Proxy(Proxy.Type.HTTP,
						   InetSocketAddress.createUnresolved(proxyParts[0], Integer.parseInt(proxyParts[1]))));
				}
				// For example "5000" sets both timeouts to five seconds; a non-numeric value
				// throws NumberFormatException and update returns false.
				if (!"".equals(timeOut)){
					httpsConn.setConnectTimeout(Integer.parseInt(timeOut));
					httpsConn.setReadTimeout(Integer.parseInt(timeOut));
				}
	 	        //SSL证书未授权问题
	 	        SSLContext sc  = SSLContext.getInstance("SSL");
	 	        TrustManager[] tmArr = new TrustManager[] { new X509TrustManager() {
	 				public void checkClientTrusted(X509Certificate[] chain,String authType) throws CertificateException {	 					
	 				}	
	 				public void checkServerTrusted(X509Certificate[] chain,String authType) throws CertificateException {
	 				}
	 				public X509Certificate[] getAcceptedIssuers() {
	 					return null;
	 					}
	 				} };
	 	        sc.init(null, tmArr, new SecureRandom());
	 	        httpsConn.setSSLSocketFactory(sc.getSocketFactory());
	 	        httpsConn.setHostnameVerifier(allHosts);
	 	        // Gives the proxy credentials to this connection only, leaving the JVM-wide
	 	        // default authenticator unchanged.
	 	        httpsConn.setAuthenticator(proxyAuth);
	              
				httpsConn.connect();
	
				// getResponseCode sends the request. getInputStream then throws IOException for
				// error statuses such as 404, so those cases land in the catch block with the
				// exception message as status instead of the code.
				responseCode = httpsConn.getResponseCode();
				in = httpsConn.getInputStream();
				byte[] buffer = new byte[4096]; 
				int len;
				// The loop ends when read reports end of stream with -1.
				while((len = in.read(buffer))>0)
				{
					sb.append(new String(buffer,0,len,"UTF-8"));
					buffer = new byte[4096]; 
				}	       
							
	        
				long lEndTime = System.currentTimeMillis(); //获取结束时间
				long downloadTime = lEndTime-lStartTime;											
	           
				// When match text is set, the match text and its count are recorded alongside the
				// three base values; otherwise only status, time and size are recorded.
				if(!matchContent.equals("")&& matchContent!=null)
	  	        { 
					matchCount = countToken(sb.toString(),matchContent);
	
					returnValuemap.put(SSLMessage.getSTATUS(), responseCode+"");//设置返回的httpsConn代码
	            	returnValuemap.put(SSLMessage.getDOWNLOAD_TIME(), downloadTime+"");//设置运行时间
	            	// Size is the number of decoded characters in the body, not its byte count.
	            	returnValuemap.put(SSLMessage.getSSL_SIZE(), sb.length()+"");//下载的内容大小
	            	returnValuemap.put(SSLMessage.getCONTENT_MATCH(), matchContent);//内容匹配       
	            	returnValuemap.put(SSLMessage.getCOUNTS(), matchCount+"");
				}
				else
				{
					returnValuemap.put(SSLMessage.getSTATUS(), responseCode+"");//设置返回的httpsConn代码
	            	returnValuemap.put(SSLMessage.getDOWNLOAD_TIME(), downloadTime+"");//设置运行时间
	            	returnValuemap.put(SSLMessage.getSSL_SIZE(), sb.length()+"");//下载的内容大小
				}	        	
	        
	        return true;
			}
			catch (Exception e) {
				 returnValuemap.put(SSLMessage.getSTATUS(), e.getMessage());
	        	 // On failure only the timing and size keys are passed to initItemsKey; the
	        	 // content-match keys are left as they were.
	        	 returnValuemap.initItemsKey(new String[]{SSLMessage.getDOWNLOAD_TIME()});
	        	 returnValuemap.initItemsKey(new String[]{SSLMessage.getSSL_SIZE()});
	             return false;
	            }
			finally
			{
				// Each close is wrapped in its own try, so a failing stream close still lets
				// disconnect run.
				try {
					if( in != null)
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if( httpsConn != null)
						httpsConn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
		}
     
        // count the number of occurences of token in source
        public static int countToken(String source, String token) {
            // Counts non-overlapping occurrences by cutting source just past each match. For
            // source "aaaa" and token "aa", the first cut leaves "aa" and the second leaves "", so
            // the result is two, not three. update calls it only with non-empty match text.
            int count = 0;
            while(source.indexOf(token) != -1)
            {
                count++;
                source = source.substring(source.indexOf(token) + token.length());
            }
            return count;
        }

	public String getUrlStr() {
		return urlStr;
	}

	public void setUrlStr(String urlStr) {
		this.urlStr = urlStr;
	}

	public String getMatchContent() {
		return matchContent;
	}

	public void setMatchContent(String matchContent) {
		this.matchContent = matchContent;
	}

	public String getHttpProxyServerAddress() {
		return httpProxyServerAddress;
	}

	public void setHttpProxyServerAddress(String httpProxyServerAddress) {
		this.httpProxyServerAddress = httpProxyServerAddress;
	}

	public String getProxyServerUser() {
		return proxyServerUser;
	}

	public void setProxyServerUser(String proxyServerUser) {
		this.proxyServerUser = proxyServerUser;
	}

	public String getProxyServerPassword() {
		return proxyServerPassword;
	}

	public void setProxyServerPassword(String proxyServerPassword) {
		this.proxyServerPassword = proxyServerPassword;
	}

	public String getTimeOut() {
		return timeOut;
	}

	/**
	 * Stores the raw string; it is parsed only when update runs, so a bad value surfaces then as a
	 * failed update.
	 */
	public void setTimeOut(String timeOut) {
		this.timeOut = timeOut;
	}

	
}
