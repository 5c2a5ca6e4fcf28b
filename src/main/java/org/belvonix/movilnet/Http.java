/*
 * Fetches text pages and images over HTTP through one shared Apache client. GET and POST requests
 * send a desktop-browser User-Agent and ask for gzip. findInputEncode unwraps the body when the
 * server answers with gzip, and readInput turns the stream into one string. A failure at any step
 * is logged and leaves a null stream, which openHtml turns into an empty string.
 */
package org.belvonix.movilnet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Http {

    HttpClient httpclient;
    final String User_Agent="Mozilla/5.0 (Windows NT 5.1; rv:5.0) Gecko/20100101 Firefox/5.0";
    /**
     * The client allows five seconds to connect and forty seconds of socket silence before a read
     * fails.
     */
    final int ConnectionTimeout=5000;
    final int ConnectionSoTimeout=40000;
    

    public Http(){
        HttpParams myParams = new BasicHttpParams();
        // Establecer el timeout en milisegundos hasta establecer conexion
        // Valor por defecto: 0, significa timeout infinito
        HttpConnectionParams.setConnectionTimeout(myParams, ConnectionTimeout);
        // Establecer timeout de conexion HTTP. Default: 0
        HttpConnectionParams.setSoTimeout(myParams, ConnectionSoTimeout);
        // Configuracion Returning..
        HttpClientParams.setRedirecting(myParams, false);

        // This single client serves every request made through this instance.
        httpclient = new DefaultHttpClient(myParams);
    }

    public String openHtml(String purl){ 
    	// The status code is not checked, so an error page's body is returned like any other.
    	return readInput( openGet(purl) );
    }
    
    public String openHtml(String purl,ArrayList<NameValuePair> post){
    	return readInput( openPost(purl,post) );
    }
    
    public Bitmap openImg(String purl){
    	Bitmap bmImg=null;
    	try{
    		InputStream in=openGet(purl);
    		bmImg = BitmapFactory.decodeStream(in);
    	}catch(Exception e){
    		// Any failure here leaves bmImg null for the caller.
    		Log.e("Http.openImg", e.getMessage());
    		
    	}
		return bmImg;
    }
    private InputStream openGet(String purl){
    	InputStream stream=null;
    	try{
    		HttpGet httpget = new HttpGet(purl);
    		httpget.setHeader("User-Agent", User_Agent);
    		httpget.setHeader("Accept-Encoding", "gzip");
    		
            // Ejecutar peticion Http
            HttpResponse response = httpclient.execute(httpget);
            stream=findInputEncode(response);
            
    	}catch(Exception e) { 
    		Log.e("Http.openGet", e.getMessage());
    		
    	}
		return stream;
		
    }
    
    private InputStream openPost(String purl,ArrayList<NameValuePair> post){
    	InputStream stream=null;
    	try {
    		HttpPost httppost = new HttpPost(purl);
    		httppost.setHeader("User-Agent", User_Agent);
    		httppost.setHeader("Accept-Encoding", "gzip");
    		
    		// Form fields are sent URL-encoded in UTF-8.
    		httppost.setEntity(new UrlEncodedFormEntity(post,"UTF-8"));
            
            // Ejecutar peticion Http
            HttpResponse response = httpclient.execute(httppost);
            stream = findInputEncode(response);
            
        } catch (Exception e) {
        	Log.e("Http.openPost", e.getMessage());
        } 
		return stream;
    }
    private String readInput(InputStream i){
    	String ret="";
    	if(i!=null){
			try{			
				// The bytes are decoded with the platform default charset.
				BufferedReader in=new BufferedReader(new InputStreamReader(i));
				while(true){
					String linea=in.readLine();
					if(linea==null)break;
					else ret+=linea;
				}
				in.close();
			}catch(Exception e) {
				Log.e("Http.readInput", e.getMessage());
				
			}
		}
    	return ret;
    }
    
    
    
    private InputStream findInputEncode(HttpResponse response){
    	InputStream instream=null;
    	try{
    		instream = response.getEntity().getContent();
            Header contentEncoding = response.getFirstHeader("Content-Encoding");
    		// The gzip value is compared case-insensitively; any other encoding is returned raw.
    		if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
    			instream = new GZIPInputStream(instream);
    		}
    	}catch(Exception e){
    		Log.e("Http.findInputEncode", e.getMessage());
    	}
    	return instream;
    }
}
