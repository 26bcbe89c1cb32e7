/*
 * Records a payment in state 3 or 4. It appends a record prefixed with 3, the current
 * Utils.contadorPagamento and '*', rewrites Persistencia.txt and sets CONFIGURACAO\EstadoCFe to 4.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;
import br.com.tellevia.framework.mobile.gne.Utils;

class Pagar extends Persistencia {
	
	public void gerarPersistencia(String novaLinhaPers) {
		
			// With contadorPagamento 2, the line begins "32*".
			textoPersistencia += "\r\n3" + Utils.contadorPagamento + "*" + novaLinhaPers;
			gerarArquivo(textoPersistencia, "Persistencia.txt");	
			RegAlterarValor("CONFIGURACAO\\EstadoCFe", "4", 1);
	}

	public void verificaMaquina() {		
		try {
			verificarMaquinStatus("3,4", 1);
		} catch (TelleviaException e) {
			erro = -134;
			throw new TelleviaException("CF-e n\u00e3o totalizado ou n\u00e3o em estado de pagamento. " + e.getMessage());

		}
	}
}
