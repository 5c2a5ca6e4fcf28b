/*
 * Sends a text message through a remote web form and, on success, stores it in the local database.
 * The number is split by Utilidades and its prefix mapped to the form's code, and the text is
 * cleaned by removeA. The post also carries the answer the user typed for the image from load.
 * load and sendSms share one Http instance.
 */
package org.belvonix.movilnet;

import android.graphics.Bitmap;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class smsmovilnet {

	Http http = new Http();

	public Bitmap load() {

		return http.openImg("http://smsinternet.movilnet.com.ve/smsinternet/Captcha.jpg");

	}

	public boolean sendSms(String numero, String msg, String cap, SQLBD bd) {
		boolean ret = false;

		String num = Utilidades.getNum(numero);
		String cod = Utilidades.getCod(numero);
		if (cod.equals("416"))
			cod = "158";
		else if (cod.equals("426"))
			cod = "199";

		String s = removeA(msg);
		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		post.add(new BasicNameValuePair("captcha", cap));
		post.add(new BasicNameValuePair("codigo", cod));
		post.add(new BasicNameValuePair("numero", num));
		post.add(new BasicNameValuePair("mensaje", s));
		post.add(new BasicNameValuePair("servicio", "movilnet"));

		String res = http.openHtml("http://smsinternet.movilnet.com.ve/smsinternet/telefono.do", post);
		if (res.compareTo("") != 0) {
			// Success is detected only by this confirmation text. The sanitised message is stored
			// as sent; newMsg binds it as a parameter.
			if (res.indexOf("Tu mensaje fue enviado con &eacute;xito.") >= 0) {
				bd.newMsg(bd.newConver(numero), s);
				ret = true;
			}

		}

		return ret;
	}

	/**
	 * Maps each character through its index in ORIGINAL to the same index in REPLACEMENT, so both
	 * strings must stay aligned. A newline becomes a space, "=" becomes ":" and "/" becomes "|",
	 * so "a=b/c" gives "a:b|c".
	 */
	public String removeA(String input) {
		final String ORIGINAL = "áàäéèëíìïóòöúùüñÁÀÄÉÈËÍÌÏÓÒÖÚÙÜÑçÇ\n=/";
		final String REPLACEMENT = "aaaeeeiiiooouuunAAAEEEIIIOOOUUUNcC :|";

		char[] array = input.toCharArray();
		for (int index = 0; index < array.length; index++) {
			int pos = ORIGINAL.indexOf(array[index]);
			if (pos > -1) {
				array[index] = REPLACEMENT.charAt(pos);
			}
		}
		return new String(array);
	}

}
