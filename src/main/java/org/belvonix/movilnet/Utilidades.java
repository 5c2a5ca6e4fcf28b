/*
 * Static helpers for date strings, phone number parsing, text cleanup and a connectivity check.
 * Dates are stored in the "yyyy-MM-dd HH:mm:ss" form that getDate writes, and formatfecha parses
 * that form back so the two display formatters can turn it into relative labels. getCod and getNum
 * split a phone number into a prefix and a seven-digit part through extraeExp, the first-match
 * extractor; buscaExp runs the same search as a yes-or-no test.
 */
package org.belvonix.movilnet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utilidades {

	public static String getDate() {
		SimpleDateFormat fd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return fd.format(new Date());
	}

	/**
	 * Picks a long label. A different year gives the full date and time, the same day gives "Hoy"
	 * plus the time, and a one-day difference gives "Ayer" plus the time; anything else gives
	 * day/month and time. The hh pattern is a 12-hour clock, so 14:30 shows as 02:30 followed by
	 * the locale's AM/PM marker.
	 */
	public static String fotmatfechaL(String f) {
		String s;
		Calendar fsms = formatfecha(f);
		if (fsms == null)
			s = "";
		else {
			SimpleDateFormat fd;
			Calendar now = Calendar.getInstance();
			now.setTime(new Date());
			if (fsms.get(Calendar.YEAR) != now.get(Calendar.YEAR))
				fd = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
			else {
				if (fsms.get(Calendar.DAY_OF_YEAR) == now
						.get(Calendar.DAY_OF_YEAR))
					fd = new SimpleDateFormat("'Hoy' hh:mm a");
				else {
					int dif = now.get(Calendar.DAY_OF_YEAR)
							- fsms.get(Calendar.DAY_OF_YEAR);
					if (dif == 1)
						fd = new SimpleDateFormat("'Ayer' hh:mm a");
					else
						fd = new SimpleDateFormat("dd/MM hh:mm a");
				}
			}
			s = fd.format(fsms.getTime());
		}
		return s;
	}

	/**
	 * Short form of fotmatfechaL for lists: the time alone for today, day/month for other days of
	 * the same year, and the full date for other years. A one-day difference returns the literal
	 * "Ayer" directly and skips formatting.
	 */
	public static String fotmatfechaC(String f) {
		String s;
		Calendar fsms = formatfecha(f);
		if (fsms == null)
			s = "";
		else {
			SimpleDateFormat fd;
			Calendar now = Calendar.getInstance();
			now.setTime(new Date());
			if (fsms.get(Calendar.YEAR) != now.get(Calendar.YEAR))
				fd = new SimpleDateFormat("dd/MM/yyyy");
			else {
				if (fsms.get(Calendar.DAY_OF_YEAR) == now
						.get(Calendar.DAY_OF_YEAR))
					fd = new SimpleDateFormat("hh:mm a");
				else {
					int dif = now.get(Calendar.DAY_OF_YEAR)
							- fsms.get(Calendar.DAY_OF_YEAR);
					if (dif == 1)
						return "Ayer";
					else
						fd = new SimpleDateFormat("dd/MM");
				}
			}
			s = fd.format(fsms.getTime());
		}
		return s;
	}

	private static Calendar formatfecha(String f) {

		Calendar fsms = null;
		try {
			// Uses the same pattern getDate writes, so only strings in that exact form parse.
			SimpleDateFormat fd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// An unparseable or null string returns null.
			fsms = Calendar.getInstance();
			Date fecha = fd.parse(f);
			fsms.setTime(fecha);
		} catch (Exception e) {
			fsms = null;
		}

		return fsms;

	}

	/**
	 * Non-digits are stripped first. For example, "0416-123.4567" becomes "04161234567", then
	 * "0416", then "416", and "+58 416 1234567" becomes "584161234567", then "58416", then "416".
	 * Returns "" when no 416/426 prefix is found.
	 */
	public static String getCod(String cad) {
		String x, cod;
		x = cad.replaceAll("\\D", "");
		cod = extraeExp(x, "^([0-9][0-9])?0?(416|426)");
		cod = extraeExp(cod, "(416|426)");
		return cod;
	}

	/**
	 * Strips non-digits and keeps the last seven digits, so "0416-123.4567" gives "1234567". Input
	 * with fewer than seven digits gives "".
	 */
	public static String getNum(String cad) {
		String x;
		x = cad.replaceAll("\\D", "");
		return extraeExp(x, "[0-9]{7}$");
	}

	/**
	 * Uses find, so a match may sit anywhere in cad, and only the first match is returned. No
	 * match gives "".
	 */
	public static String extraeExp(String cad, String expr) {
		String x;
		Pattern patron = Pattern.compile(expr);
		Matcher encaja = patron.matcher(cad);

		if (encaja.find())
			x = encaja.group();
		else
			x = "";

		return x;

	}

	/**
	 * Characters are mapped by position between the two strings, so both strings must stay the
	 * same length and order.
	 */
	public static String removeSym(String input) {
		String original = "áàäéèëíìïóòöúùüñÁÀÄÉÈËÍÌÏÓÒÖÚÙÜ";
		String ascii = "aaaeeeiiiooouuunAAAEEEIIIOOOUUU";
		String output = input;
		for (int i = 0; i < original.length(); i++) {
			output = output.replace(original.charAt(i), ascii.charAt(i));
		}
		return output;
	}

	/**
	 * Ranks where expr occurs: 1 at the start of input, 2 after a space, and 3 otherwise, which
	 * includes no match at all. For example, "ana maria" with expr "mar" gives 2. expr is used as
	 * a regex and is not escaped.
	 */
	public static int buscaValue(String input, String expr) {
		if (buscaExp(input, "^" + expr))
			return 1;
		else if (buscaExp(input, " " + expr))
			return 2;
		else
			return 3;

	}

	/**
	 * Any value outside 1 to 4 gives "Otro".
	 */
	public static String findTipo(int tipo) {
		String s;
		switch (tipo) {
		case 1:
			s = "Casa";
			break;
		case 2:
			s = "Móvil";
			break;
		case 3:
			s = "Trabajo";
			break;
		case 4:
			s = "Fax";
			break;
		default:
			s = "Otro";
			break;
		}

		return s;
	}

	public static boolean buscaExp(String cad, String expr) {

		Pattern patron = Pattern.compile(expr);
		Matcher encaja = patron.matcher(cad);

		return encaja.find();

	}

	/**
	 * Returns true at the first network in the CONNECTED state; a null service or a null list
	 * counts as offline.
	 */
	public static boolean networkAvailable(Context context) {

		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectMgr != null) {

			NetworkInfo[] netInfo = connectMgr.getAllNetworkInfo();
			if (netInfo != null) {

				for (NetworkInfo net : netInfo) {

					if (net.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}

		return false;

	}

}
