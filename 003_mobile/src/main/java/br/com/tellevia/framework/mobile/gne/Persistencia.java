/*
 * Fixes the order for adding an entry: processar checks the machine, validates the parameters,
 * loads the persistence text if it is not yet in memory, then writes the entry through the
 * subclass hooks.
 */
package br.com.tellevia.framework.mobile.gne;

import java.util.ArrayList;

abstract class Persistencia extends Utils {

	void verificarlerPersistencia(int tipo) {

		ArrayList<String> persistencia = new ArrayList<String>();

		if (persistenciaMemoria_flag == false) {

			textoPersistencia = lerArquivoTexto("Persistencia.txt");

			lerPersistenciaPorLinha(persistencia);

			if (tipo != 0) {

				retornarNumProxItemPersistencia(persistencia, tipo);
			}

			persistenciaMemoria_flag = true;
		} else {

			// The text is already loaded, so only the item counter advances.
			contadorItens++;
		}
	}

	abstract void verificaMaquina();

	abstract void gerarPersistencia(String novaLinhaPers);

	abstract String validarParametros(String[] tag, String[] valores);

	public void processar(String[] tags, String[] valores, int tipo) {

		verificaMaquina();
		String textoGerado = validarParametros(tags, valores);
		try {
			
			// Failures while loading are ignored, so gerarPersistencia still runs.
			verificarlerPersistencia(tipo);
		} catch (Exception e) {
			
		}
		gerarPersistencia(textoGerado);
	}
}
