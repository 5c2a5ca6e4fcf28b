/*
 * Holds one row of a conversation list, with an id, contact name, number, message count, last
 * message, date text and picture. All of these are set once in the constructor and read through
 * getters.
 */
package org.belvonix.movilnet;

import android.graphics.Bitmap;

public class TitularMain {

	private long id;
	private String nombre;
	private String numero;
	private int numMsj;
	private String msj;
	private String fecha;
	private Bitmap image;

	public TitularMain(long id, String nombre, String numero, int numMsj,
			String msj, String fecha, Bitmap image) {

		this.id = id;
		this.nombre = nombre;
		this.numero = numero;
		this.numMsj = numMsj;
		this.msj = msj;
		this.fecha = fecha;
		this.image = image;
	}

	public long getId() {
		return id;
	}

	/**
	 * The title uses the name, or the number when the name is null, and adds the count only when
	 * it is above one. A null name, number "04161234567" and count 2 give "04161234567 (2)"; with
	 * a count of 1 the title is the number alone.
	 */
	public String getTitulo() {
		String nmsj = "";
		if (numMsj > 1) {
			nmsj = " (" + numMsj + ")";
		}
		String contact;
		if (nombre != null) {
			contact = nombre;
		} else {
			contact = numero;
		}
		return contact + nmsj;
	}

	public String getNombre() {
		return nombre;
	}

	public String getNumero() {
		return numero;
	}

	public String getMsj() {
		return msj;
	}

	public String getFecha() {
		return fecha;
	}

	public Bitmap getImage() {
		return image;
	}

}
