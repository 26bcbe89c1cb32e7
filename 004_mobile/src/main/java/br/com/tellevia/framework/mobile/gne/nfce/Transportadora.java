/*
 * Adds carrier data as a 50* record in any of states 1 to 4. It rewrites Persistencia.txt, sets
 * IDE\indPres to 4 and raises persistenciaMemoria_flag.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;

class Transportadora extends Persistencia {
	
	public void gerarPersistencia(String novaLinhaPers) {
		
			textoPersistencia += "\r\n50*" + novaLinhaPers;
			gerarArquivo(textoPersistencia, "Persistencia.txt");
			RegAlterarValor("IDE\\indPres", "4", 1);
			persistenciaMemoria_flag = true;
	}

	public void verificaMaquina() {		
		try {
			// This is set before the check, so erro reads -100 even when the check passes.
			erro = -100;
			verificarMaquinStatus("1,2,3,4", 1);
		} catch (TelleviaException e) {
			throw new TelleviaException("N\u00e3o existe CF-e aberta." + e.getMessage());

		}
	}

}
