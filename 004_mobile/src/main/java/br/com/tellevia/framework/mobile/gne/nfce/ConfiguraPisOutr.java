/*
 * Adds an IMP#PISOUTR| block to the shared persistence text and rewrites Persistencia.txt.
 * verificaMaquina accepts status 1, 2 or 3 and sets erro to -100 otherwise.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;

class ConfiguraPisOutr extends Persistencia {

	public void gerarPersistencia(String novaLinhaPers)
	{
		// Appends to the earlier text and adds no line break, so any separator has to come inside
		// novaLinhaPers.
		textoPersistencia = textoPersistencia + "IMP#PISOUTR|" + novaLinhaPers;	
	
		gerarArquivo(textoPersistencia,"Persistencia.txt");

		persistenciaMemoria_flag = true;
	}

	public void verificaMaquina() {
		
		try {
			verificarMaquinStatus("1,2,3", 1);
		} 
		catch (TelleviaException e) {
			erro = -100;
			throw new TelleviaException("CF-e não em estado de abertura/venda/totalização." + e.getMessage());
		}
	}
}
