/*
 * Starts a new persistence record. verificaMaquina accepts only status 0, 5 or 6.
 * gerarPersistencia writes Persistencia.txt, sets EstadoCFe to 1 and flags the in-memory copy.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;

class AberturaNfce extends Persistencia {

	public void verificaMaquina() {

		try {
			verificarMaquinStatus("0,5,6", 1);
		} catch (TelleviaException e) {
			throw new TelleviaException("CF-e não em estado de abertura."
					+ e.getMessage());
		}
	}
		

	public void gerarPersistencia(String novaLinha) {

		// Assigns instead of appending, so any earlier textoPersistencia is dropped before the
		// line is written.
		textoPersistencia = "00*" + novaLinha + "\r\n";

		// gerar arquivo com conteudo da linha ja tratado e enviado pelo
		// parametro
		gerarArquivo(textoPersistencia, "Persistencia.txt");

		RegAlterarValor("CONFIGURACAO\\EstadoCFe", "1", 1);

		persistenciaMemoria_flag = true;
	}

}
