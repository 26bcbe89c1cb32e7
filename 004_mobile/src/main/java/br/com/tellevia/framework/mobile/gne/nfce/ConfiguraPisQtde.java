/*
 * Queues a PIS-by-quantity setting as an IMP#PISQTDE| line in the persistence text and
 * Persistencia.txt, for VendeItem to fold into the next item record; verificaMaquina accepts
 * states 1, 2 or 3.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;

class ConfiguraPisQtde extends Persistencia {
	
	public void gerarPersistencia(String novaLinhaPers) {
	
			textoPersistencia += "IMP#PISQTDE|" + novaLinhaPers;
			gerarArquivo(textoPersistencia, "Persistencia.txt");
			persistenciaMemoria_flag = true;
	
	}

	public void verificaMaquina() {		
		try {
			verificarMaquinStatus("1,2,3", 1);
		} catch (TelleviaException e) {
			erro = -100;
			throw new TelleviaException("CF-e n\u00e3o em estado de abertura/venda/totaliza\u00e7\u00e3o." + e.getMessage());

		}
	}

}
