package org.belvonix.movilnet;

import java.io.Serializable;

/**
 * One phone number of a contact. It travels between screens as the extra "num".
 */
public class TitularContacts implements Serializable {

	private static final long serialVersionUID = 1L;
	private long id;
	private String nombre;
	private String numero;
	private String tipo;

	public TitularContacts(long id, String nombre, String numero, String tipo) {
		this.id = id;
		this.nombre = nombre;
		this.numero = numero;
		this.tipo = tipo;
	}

	public long getId() {
		return id;
	}

	public String getNombre() {
		return nombre;
	}

	public String getNumero() {
		return numero;
	}

	public String getTipo() {
		return tipo;
	}

	/**
	 * The number: an AutoCompleteTextView puts this text in its field when a suggestion is chosen.
	 */
	public String toString() {
		return numero;
	}
}
