// Stand-in for the operator's two web sites, written from the app's callers (smsmovilnet and
// saldoMovilnet): the free SMS site on HTTP (port 80, /smsinternet/) and the prepaid balance portal
// on HTTPS (port 443, /agl/). Sessions go by cookie. It prints each captcha code it issues, as a
// person would read it off the picture, and each message it delivers. The accounts are in
// stubs/sitios/cuentas.txt. Run: java SitiosMovilnet.java KEYSTORE PASSWORD [HTTP_PORT HTTPS_PORT]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SitiosMovilnet {

	static final SecureRandom AZAR = new SecureRandom();
	static final Map<String, Map<String, Object>> SESIONES = new ConcurrentHashMap<>();
	/** GSM login ids handed out by the portal, to the account they log in. */
	static final Map<String, String[]> IDS_GSM = new ConcurrentHashMap<>();
	/** prefix;number;code;holder;balance;expiry */
	static List<String> cuentas;

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		cuentas = Files.readAllLines(Paths.get("stubs/sitios/cuentas.txt"), StandardCharsets.UTF_8);
		char[] clave = args[1].toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream(args[0]), clave);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, clave);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpServer sms = HttpServer.create(new InetSocketAddress(args.length > 2 ? Integer.parseInt(args[2]) : 80), 0);
		sms.createContext("/smsinternet/", SitiosMovilnet::sitioSms);
		HttpsServer portal = HttpsServer.create(new InetSocketAddress(args.length > 3 ? Integer.parseInt(args[3]) : 443), 0);
		portal.setHttpsConfigurator(new HttpsConfigurator(ssl));
		portal.createContext("/agl/", SitiosMovilnet::portal);
		sms.start();
		portal.start();
		System.out.println("listo");
	}

	static void sitioSms(HttpExchange ex) {
		atender(ex, () -> {
			Map<String, Object> s = sesion(ex);
			String ruta = ex.getRequestURI().getPath();
			if (ruta.endsWith("/Captcha.jpg")) {
				captcha(ex, s, "sms", 5);
				return;
			}
			if (!ruta.endsWith("/telefono.do") || !"POST".equals(ex.getRequestMethod())) {
				responder(ex, 404, pagina("No encontrado", "P&aacute;gina no encontrada."));
				return;
			}
			Map<String, String> f = formulario(ex);
			String prefijo = "158".equals(f.get("codigo")) ? "0416" : "199".equals(f.get("codigo")) ? "0426" : null;
			String numero = f.getOrDefault("numero", "");
			String mensaje = f.getOrDefault("mensaje", "");
			if (!codigoValido(s, f.get("captcha")))
				responder(ex, 200, pagina("SMS Internet", "El c&oacute;digo de la imagen no coincide."));
			else if (prefijo == null || !numero.matches("[0-9]{7}") || mensaje.isEmpty())
				responder(ex, 200, pagina("SMS Internet", "N&uacute;mero o mensaje no v&aacute;lido."));
			else {
				System.out.println("SMS " + prefijo + "-" + numero + ": " + mensaje);
				responder(ex, 200, pagina("SMS Internet", "Tu mensaje fue enviado con &eacute;xito."));
			}
		});
	}

	static void portal(HttpExchange ex) {
		atender(ex, () -> {
			Map<String, Object> s = sesion(ex);
			String ruta = ex.getRequestURI().getPath().substring("/agl/".length());
			String consulta = ex.getRequestURI().getQuery();
			String[] cuenta = (String[]) s.get("cuenta");
			if (ruta.equals("login_agl.jpg")) {
				captcha(ex, s, "portal", 4);
			} else if (ruta.equals("Controller") && "POST".equals(ex.getRequestMethod())) {
				Map<String, String> f = formulario(ex);
				String prefijo = "158".equals(f.get("prefijo")) ? "0416" : "199".equals(f.get("prefijo")) ? "0426" : "";
				String[] c = buscarCuenta(prefijo, f.get("numero"), f.get("clave"));
				if (!codigoValido(s, f.get("codigo")))
					responder(ex, 200, pagina("Autogesti&oacute;n", "C&oacute;digo de Seguridad no coincide"));
				else if (c == null)
					responder(ex, 200, pagina("Autogesti&oacute;n", "Combinaci&oacute;n usuario / clave inv&aacute;lidos!"));
				else if (c[0].equals("0426")) {
					// GSM lines log in on their own part of the portal, with an id that stays valid.
					String id = Long.toHexString(AZAR.nextLong() & Long.MAX_VALUE);
					IDS_GSM.put(id, c);
					ex.getResponseHeaders().add("Location", "gsm/login.action?id=" + id);
					responder(ex, 302, pagina("Redirect", "Redirect to gsm/login.action?id=" + id));
				} else {
					s.put("cuenta", c);
					responder(ex, 200, pagina("Autogesti&oacute;n", "Bienvenido, " + html(c[3]) + "."));
				}
			} else if (ruta.equals("Controller") && "action=consultarSaldo".equals(consulta) && cuenta != null) {
				responder(ex, 200, pagina("Consulta de Saldo", tabla(cuenta)));
			} else if (ruta.equals("gsm/login.action") && "POST".equals(ex.getRequestMethod())) {
				String[] c = IDS_GSM.get(formulario(ex).getOrDefault("id", ""));
				if (c != null) s.put("cuenta", c);
				responder(ex, 200, pagina("Autogesti&oacute;n GSM", c != null ? "Bienvenido." : "Sesi&oacute;n no v&aacute;lida."));
			} else if (ruta.equals("gsm/saldo/solicitudSaldo.action") && cuenta != null) {
				responder(ex, 200, pagina("Consulta de Saldo", tabla(cuenta)
						+ "<p class=\"texto\">Consulta tu saldo sin costo: marca gratis *5</p>"));
			} else {
				responder(ex, 200, pagina("Autogesti&oacute;n", "Debe iniciar sesi&oacute;n."));
			}
		});
	}

	interface Tarea {
		void correr() throws Exception;
	}

	static void atender(HttpExchange ex, Tarea t) {
		try {
			t.correr();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	static String[] buscarCuenta(String prefijo, String numero, String clave) {
		for (String linea : cuentas) {
			String[] c = linea.split(";");
			if (!linea.startsWith("#") && c.length == 6 && c[0].equals(prefijo) && c[1].equals(numero) && c[2].equals(clave))
				return c;
		}
		return null;
	}

	static String tabla(String[] c) {
		return "<table class=\"datosGeneral\"><tr><td class=\"negrita\">N&uacute;mero</td><td>" + c[0] + "-" + c[1]
				+ "</td></tr><tr><td class=\"negrita\">Titular</td><td>" + html(c[3])
				+ "</td></tr><tr><td class=\"negrita\">Saldo</td><td>" + html(c[4])
				+ "</td></tr><tr><td class=\"negrita\">Vence</td><td>" + c[5] + "</td></tr></table>";
	}

	/** A code serves once: it leaves the session whether it matched or not. */
	static boolean codigoValido(Map<String, Object> s, String codigo) {
		Object esperado = s.remove("captcha");
		return esperado != null && esperado.equals(codigo);
	}

	/** Draws a new random code of digits in seven segments, keeps it in the session, sends a JPEG. */
	static void captcha(HttpExchange ex, Map<String, Object> s, String sitio, int largo) throws Exception {
		StringBuilder codigo = new StringBuilder();
		for (int i = 0; i < largo; i++) codigo.append(AZAR.nextInt(10));
		s.put("captcha", codigo.toString());
		System.out.println("captcha " + sitio + ": " + codigo);
		// Segments a to g of each digit, as bits 6 to 0.
		int[] segmentos = {0x7E, 0x30, 0x6D, 0x79, 0x33, 0x5B, 0x5F, 0x70, 0x7F, 0x7B};
		BufferedImage img = new BufferedImage(30 * largo + 20, 60, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		for (int i = 0; i < largo; i++) {
			int m = segmentos[codigo.charAt(i) - '0'], x = 12 + 30 * i + AZAR.nextInt(4), y = 8 + AZAR.nextInt(6);
			g.setColor(new Color(AZAR.nextInt(120), AZAR.nextInt(120), AZAR.nextInt(120)));
			if ((m & 0x40) != 0) g.fillRect(x, y, 20, 4);
			if ((m & 0x20) != 0) g.fillRect(x + 16, y, 4, 20);
			if ((m & 0x10) != 0) g.fillRect(x + 16, y + 20, 4, 20);
			if ((m & 0x08) != 0) g.fillRect(x, y + 36, 20, 4);
			if ((m & 0x04) != 0) g.fillRect(x, y + 20, 4, 20);
			if ((m & 0x02) != 0) g.fillRect(x, y, 4, 20);
			if ((m & 0x01) != 0) g.fillRect(x, y + 18, 20, 4);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		ex.getResponseHeaders().add("Content-Type", "image/jpeg");
		ex.sendResponseHeaders(200, out.size());
		ex.getResponseBody().write(out.toByteArray());
	}

	static Map<String, Object> sesion(HttpExchange ex) {
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		String id = cookie == null ? null : cookie.replaceAll(".*JSESSIONID=([0-9a-f]+).*", "$1");
		if (id == null || !SESIONES.containsKey(id)) {
			id = Long.toHexString(AZAR.nextLong() & Long.MAX_VALUE);
			SESIONES.put(id, new ConcurrentHashMap<>());
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
		}
		return SESIONES.get(id);
	}

	static Map<String, String> formulario(HttpExchange ex) throws Exception {
		Map<String, String> f = new HashMap<>();
		for (String par : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = par.split("=", 2);
			if (kv.length == 2)
				f.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		return f;
	}

	/** A whole page, its head on one line. */
	static String pagina(String titulo, String cuerpo) {
		return "<html>\n<head><title>" + titulo + "</title></head>\n<body>\n" + cuerpo + "\n</body>\n</html>\n";
	}

	/** Text with its non-ASCII letters as character references. */
	static String html(String texto) {
		StringBuilder b = new StringBuilder();
		for (char ch : texto.toCharArray()) b.append(ch < 128 ? String.valueOf(ch) : "&#" + (int) ch + ";");
		return b.toString();
	}

	static void responder(HttpExchange ex, int estado, String cuerpo) throws Exception {
		byte[] datos = cuerpo.getBytes(StandardCharsets.US_ASCII);
		ex.getResponseHeaders().add("Content-Type", "text/html; charset=iso-8859-1");
		ex.sendResponseHeaders(estado, datos.length);
		ex.getResponseBody().write(datos);
	}
}
