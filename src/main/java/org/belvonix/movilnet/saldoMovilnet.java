/*
 * Fetches an account balance page from a remote site and restyles it for display. The
 * five-argument consultar logs in with prefix, number, password and the answer typed for the login
 * image. It then either follows an id=... redirect token into the GSM flow or requests the balance
 * page directly. The token is saved under "sald_idgsm" so the one-argument consultar can repeat
 * the GSM login with the token alone. Balance pages end in formato, which swaps the page head for
 * an inline stylesheet.
 */
package org.belvonix.movilnet;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class saldoMovilnet {

	/**
	 * Used by load and by the five-argument login; saldoGsm replaces it with a new instance before
	 * its own requests.
	 */
	Http http = new Http();

	public Bitmap load() {
		return http.openImg("https://www.movilnet.com.ve/agl/login_agl.jpg");
	}

	public String consultar(String idGsm) {
		return saldoGsm(idGsm);
	}

	/**
	 * Posts the id pair to the login action, then uses the same client to request the balance
	 * page; the login response itself is overwritten unread. If idGsm holds no id=... token, post
	 * is null and "" comes back without any request.
	 */
	private String saldoGsm(String idGsm) {
		String ret = "";
		http = new Http();
		ArrayList<NameValuePair> post = extIdGsm(idGsm);

		if (post != null) {
			ret = http.openHtml("https://www.movilnet.com.ve/agl/gsm/login.action", post);
			ret = http.openHtml("https://www.movilnet.com.ve/agl/gsm/saldo/solicitudSaldo.action");
			// A page without this marker is replaced by a retry message; that message has no head,
			// so formato leaves it unchanged.
			if (ret.indexOf("marca gratis *5") < 0)
				ret = "Error al conectar, intentelo otra vez.";

			ret = formato(ret);
		}
		return ret;
	}

	public String consultar(SharedPreferences settings, String cod, String num, String cla, String cap) {
		// Maps the prefix from Utilidades.getCod to the code the form expects: 416 to 158, and 426
		// to 199.
		if ("416".equals(cod))
			cod = "158";
		else if ("426".equals(cod))
			cod = "199";

		String ret;
		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		post.add(new BasicNameValuePair("prefijo", cod));
		post.add(new BasicNameValuePair("numero", num));
		post.add(new BasicNameValuePair("clave", cla));
		post.add(new BasicNameValuePair("codigo", cap));
		ret = http.openHtml("https://www.movilnet.com.ve/agl/Controller", post);
		
		// An empty response skips all checks and is returned as "".
		if (!ret.equals("")) {
			String idGsm;
			int ind;

			// Error pages are recognised by fragments of their HTML, some entity-encoded. They are
			// replaced with plain messages and skip formato.
			if (ret.indexOf("digo de Seguridad no coincide") >= 0)
				ret = "Código de Seguridad no coincide. Por favor intente otra vez.";
			else if (ret.indexOf("Combinaci&oacute;n usuario / clave inv&aacute;lidos!") >= 0)
				ret = "Combinacion de usuario y claves invalidos. Será bloqueado al tercer intento.";
			else {
				// A redirect page carries the id token. Its balance is fetched through saldoGsm,
				// and the token is then stored for later one-argument calls.
				ind = ret.indexOf("Redirect to");
				if (ind >= 0) {
					idGsm = extTagGsm(ret);
					ret = saldoGsm(idGsm);

					SharedPreferences.Editor editor = settings.edit();
					editor.putString("sald_idgsm", idGsm);
					// commit writes the preference synchronously before the method goes on.
					editor.commit();

				} else
					ret = http.openHtml("https://www.movilnet.com.ve/agl/Controller?action=consultarSaldo");

				ret = formato(ret);

			}
		}
		return ret;

	}

	/**
	 * The pattern has no DOTALL flag, so it matches only a head written on one line; otherwise the
	 * text is returned unchanged. The greedy .* runs to the last "</head>" on that line.
	 */
	private String formato(String ret) {
		String find = "<head>.*</head>";
		String repl = "<head><style type=\"text/css\">"
				+ ".datosGeneral {" + "    font-family: Verdana, Arial, Helvetica, sans-serif;"
				+ "    font-size: 10px;" + "    font-style: normal;"
				+ "    font-weight: normal;" + "    text-transform: none;"
				+ "    color: #333333;" + "}" + ".subtitulo {"
				+ "  font-family: Verdana, Arial, Helvetica, sans-serif; font-size: 10px; "
				+ "/*font-style: bold;*/ " + "font-weight: bold; "
				+ "color: #000000" + "}"
				+ ".texto {         COLOR: #000000;"
				+ "FONT-FAMILY : Verdana, Arial, Helvetica, sans-serif;"
				+ "FONT-WEIGHT: normal;" + "FONT-SIZE: 9px;" + "}"
				+ ".negrita {  "
				+ "font-family: Verdana, Arial, Helvetica, sans-serif; font-size: 10px; font-style: normal; font-weight: bold;"
				+ "}"
				+ ".rows {"
				+ "    font-family: Verdana, Arial, Helvetica, sans-serif;"
				+ "    font-size: 10px;" + "    font-style: normal;"
				+ "    font-weight: normal;"
				+ "    text-transform: capitalize;"
				+ "    background-color: white;" + "}"
				+ ".rows1 {"
				+ "    font-family: Verdana, Arial, Helvetica, sans-serif;"
				+ "    font-size: 10px;" + "    font-style: normal;"
				+ "    font-weight: normal;"
				+ "    text-transform: capitalize;"
				+ "    background-color: #E0DFE3;" + "}" + "</style></head>";

		return ret.replaceFirst(find, repl);

	}

	private ArrayList<NameValuePair> extIdGsm(String cad) {

		// Splits the first id token at "=", so "...?id=ab12&x" gives the pair id / ab12.
		String[] id = extTagGsm(cad).split("=");
		// no "id=..." tag found
		if (id.length < 2)
			return null;
		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		post.add(new BasicNameValuePair(id[0], id[1]));

		return post;

	}

	private String extTagGsm(String cad) {

		// \w+ stops at the first character that is not a letter, digit or underscore, such as "&".
		return Utilidades.extraeExp(cad, "id=\\w+");

	}

}
