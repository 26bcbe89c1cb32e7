/*
 * Adds a CONF#LEI| block to the shared persistence text and rewrites Persistencia.txt.
 * verificaMaquina accepts only status 1 or 2, unlike the tax blocks, and sets erro to -100
 * otherwise.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;

class ConfiguraLeiImposto extends Persistencia {

	public void gerarPersistencia(String novaLinhaPers) {
		// Appends to the earlier text and adds no line break, so any separator has to come inside
		// novaLinhaPers.
		textoPersistencia = textoPersistencia + "CONF#LEI|" + novaLinhaPers;

		gerarArquivo(textoPersistencia, "Persistencia.txt");
		persistenciaMemoria_flag = true;
	}

	public void verificaMaquina() {
		try {
			verificarMaquinStatus("1,2", 1);
		} catch (TelleviaException e) {
			erro = -100;
			throw new TelleviaException("CF-e não em estado de abertura/venda."+ e.getMessage());
		}
	}

}
