/*
 * Totalizes the sale in state 2 only. It appends a 20* record, rewrites Persistencia.txt and moves
 * CONFIGURACAO\EstadoCFe to 3, which is one of the states Pagar accepts.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;

class Totalizacao extends Persistencia {

	public void verificaMaquina() {		
		try {
			verificarMaquinStatus("2", 1);
		} catch (TelleviaException e) {
			erro = -133;
			throw new TelleviaException("CF-e n\u00e3o em estado de venda, impossivel totalizar. " + e.getMessage());

		}
	}
	
	public void gerarPersistencia(String novaLinhaPers) {
		
			textoPersistencia += "\r\n20*" + novaLinhaPers;
			gerarArquivo(textoPersistencia, "Persistencia.txt");		
			RegAlterarValor("CONFIGURACAO\\EstadoCFe", "3", 1);
		
	}

}
