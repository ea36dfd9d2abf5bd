/*
 * Sends the licence key, together with the local host's address and name, in one HTTP request made
 * by IntChk.run on whatever thread runs it. run builds the URL, method, headers and body pieces
 * through decodeString, writes the body, and then opens and closes the response. Any failure along
 * the way is caught and dropped, so nothing reports the outcome. licenseKey must be assigned
 * before run starts, because the constructor leaves it blank.
 */
package com.dorrotor.license;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;

/**
 * Holds the check that reports a licence key.
 */
final class JintegraLastCheck
{
    static class IntChk implements Runnable
    {
    

        /**
         * Read only once, when run builds the body, so a change made after that point has no
         * effect on the request.
         */
        String licenseKey;
        private final LicenseBase  owner;

        IntChk(LicenseBase owner){
            this.owner = owner;
            licenseKey = "";        
        }
    
    
        public void run(){
        
            try {
                URL u  = new URL(decodeString(""));
                URLConnection uc = u.openConnection();

                final HttpURLConnection huc = (HttpURLConnection)uc;
            
                // ha holds the host name and hn the textual address, so the body carries the
                // address before the name.
                InetAddress localhost =   InetAddress.getLocalHost();
                String ha = localhost.getHostName();
                String hn = localhost.getHostAddress();
            
                huc.setDoOutput(true);
                huc.setDoInput(true);
                huc.setRequestMethod(decodeString(""));
                huc.setRequestProperty(decodeString(""), decodeString(""));
                huc.setRequestProperty(decodeString(""), decodeString(""));


                OutputStream out = uc.getOutputStream();
                Writer wout = new OutputStreamWriter(out);
            
                wout.write(decodeString("")+licenseKey+decodeString("")+decodeString("")+hn+decodeString("")+decodeString("")+ha+decodeString("")+decodeString("")+decodeString("")+decodeString(""));
            
            
            
                wout.flush();
                wout.close();
            

                // The HTTP connection sends the written body only once the response is asked for;
                // the reply is then closed unread.
                InputStream uis  =huc.getInputStream();
                uis.close();
            }

            catch (Throwable t){
                // failures are silently ignored
            }

        }

        /**
         * XORs each character with one of five values chosen by its position modulo 5, so passing
         * the result through again restores the input.
         */
        private static String decodeString(String s){

            char[] arr = s.toCharArray();
            for (int i=0, len =arr.length; i < len; i ++){
                arr[i] = (char) (arr[i] ^ 
                    (  ((i%5==0) ? 36:53+     (((i%5==1) ? 0:    (((i%5==2) ? 3: (((i%5==3) ? 66: -34)))))))   ));
        

            }     
            return new String(arr);
        }

    }
}
