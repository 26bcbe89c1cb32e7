/*
 * Reuses Icms70Auxiliar unchanged, passing ICMS90 as the name to its constructor.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

/**
 * Holds the ICMS90 values: the same as ICMS70.
 */
class Icms90Auxiliar extends Icms70Auxiliar {

	Icms90Auxiliar() {
		super("ICMS90");
	}
}
