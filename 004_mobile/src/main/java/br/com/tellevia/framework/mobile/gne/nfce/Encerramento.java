/*
 * Closes the sale: with the state at 4, it appends a 40* record to the persistence text, rewrites
 * Persistencia.txt and sets CONFIGURACAO\EstadoCFe to 5.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;

class Encerramento extends Persistencia {
	
	public void gerarPersistencia(String novaLinhaPers) {
		
			// The leading CRLF makes the record start on its own line.
			textoPersistencia += "\r\n40*" + novaLinhaPers;
			gerarArquivo(textoPersistencia, "Persistencia.txt");				
			RegAlterarValor("CONFIGURACAO\\EstadoCFe", "5", 1);
		
	}

	public void verificaMaquina() {		
		try {
			verificarMaquinStatus("4", 1);
		} catch (TelleviaException e) {
			erro = -135;
			throw new TelleviaException("CF-e n\u00e3o em estado de pagamento, impossivel encerrar." + e.getMessage());

		}
	}
}
