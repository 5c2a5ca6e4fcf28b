package org.belvonix.movilnet;

/**
 * One message of a conversation: its text as the title and its date as the subtitle.
 */
public class Titular {

	private long id;
	private String titulo;
	private String subtitulo;

	public Titular(long id, String titulo, String subtitulo) {
		this.id = id;
		this.titulo = titulo;
		this.subtitulo = subtitulo;
	}

	public long getId() {
		return id;
	}

	public String getTitulo() {
		return titulo;
	}

	public String getSubtitulo() {
		return subtitulo;
	}
}
