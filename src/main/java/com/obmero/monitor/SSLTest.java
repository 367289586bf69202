/*
 * Standalone main that fetches one fixed HTTPS page using system proxy properties and a default
 * authenticator. It echoes the body to standard output character by character, then prints the
 * elapsed seconds and the body length. Errors are only printed as stack traces.
 */
package com.obmero.monitor;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;

public class SSLTest {

	public static void main(String[] args) {
	   String urlStr = "https://auth.alipay.com/login/index.htm";
		// The pattern prints at least one and at most two decimals: 1234 ms becomes 1.23 and 1500
		// ms becomes 1.5.
		DecimalFormat  df  =  new  DecimalFormat("0.0#");
    StringBuffer sb = new StringBuffer();
    try {
    	long lStartTime = System.currentTimeMillis();   //获取开始时间
    	
        URL myURL = new URL(urlStr);

        HttpsURLConnection connection = (HttpsURLConnection) myURL.openConnection();//创建URL连接访问
        
       //代理服务器地址端口设置
        Properties prop = System.getProperties();
        prop.setProperty("https.proxyHost", "192.168.9.185");
        prop.setProperty("https.proxyPort", "808");
        
        //代理服务器验证
        Authenticator.setDefault(new MyAuthenticator("administrator","<password>"));
                
        // The reader uses the platform default charset, and each read returns one character until
        // -1 marks the end of the stream.
        InputStreamReader insr = new InputStreamReader(connection.getInputStream());
        int respInt = insr.read();
        while (respInt != -1) {
            System.out.print((char) respInt);
            sb.append((char) respInt);
            respInt = insr.read();
        }
    
    	long lEndTime = System.currentTimeMillis(); //获取结束时间   	
    	long runTime = (lEndTime-lStartTime);

		// runTime is in milliseconds and is divided by 1000.0 to show seconds.
		System.out.println("run time: "+df.format(runTime/1000.0)+" s");
		
		// Prints the number of characters collected in sb.
		System.out.println(sb.length()+" byte");
		
    }
    catch (MalformedURLException e) {
    	e.printStackTrace();
   	}
   	catch (IOException e) {
   		e.printStackTrace();	
   	}
    	

	}

}
