/*
 * Item sale step of a CF-e: verificaMaquina requires status 1 or 2, validarParametros checks up to
 * eight values and builds a "tag#value|" string, and gerarPersistencia appends it as an item line
 * to Persistencia.txt and moves EstadoCFe from "1" to "2" when the configuration still reports
 * "1".
 */
package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import java.util.ArrayList;

class VendeItem extends Persistencia {
	/**
	 * Taken once per instance from Objetos.getInstance(1); gerarPersistencia reads the current
	 * EstadoCFe through it.
	 */
	ConfiguracaoAuxiliar configuracaoAuxiliar = (ConfiguracaoAuxiliar) Objetos.getInstance(1);

	@Override
	void verificaMaquina() {
		try {
			verificarMaquinStatus("1,2");

		} catch (TelleviaException de) {
			erro = 132;
			throw new TelleviaException("CF-e não em estado de venda ou CF-e não aberto." + de.getMessage());
		}

	}

	@Override
	void gerarPersistencia(String novaLinhaPers) {

		// The line prefix joins "1" with the item counter, so counter 3 gives "13*".
		textoPersistencia += "\n" + "1" + Utils.contadorItens + "*" + novaLinhaPers;
		gerarArquivo(textoPersistencia, "Persistencia.txt");
		String estado_CFE = configuracaoAuxiliar.getEstadoCFe();
		if (estado_CFE.equals("1")) {
			RegAlterarValor_NFCe("CONFIGURACAO\\EstadoCFe", "2");
		}
		persistenciaMemoria_flag = true;
	}

	/*
	 * Verifica as regras dos parametros
	 *
	 */
	@Override
	String validarParametros(String[] tag, String[] valores) {
		String novoTextoPers = "";
		String parametroAnalisado = "";
		boolean tamanhoAceito = false;
		String expMatch = "";
		int tamMinimo = 0, tamMaximo = 0;
		ArrayList<String> retornoValores = new ArrayList<String>();

		int[] Maximo_array = { 5, 15, 15, 2, 15, 60, 6, 120 };
		int[] Minimo_array = { 1, 1, 1, 2, 0, 1, 1, 1 };

		for (int i = 0; i < tag.length; i++) {
			// Checks are skipped when the tag name is empty, not the value; index 4 has minimum 0,
			// so its value may be empty.
			if (!tag[i].equals("")) {
				parametroAnalisado = tag[i];
				tamMaximo = Maximo_array[i];
				tamMinimo = Minimo_array[i];

				expMatch = ".{" + tamMinimo + "," + tamMaximo + "}";
				tamanhoAceito = (valores[i].matches(expMatch) ? true : false);

				if (parametroAnalisado.equals("pszTipoDescAcresc")) {
					if (!valores[i].equals("D$") && !valores[i].equals("A$")) {
						throw new TelleviaException("Parametro " + parametroAnalisado + " com formatação inválida.");
					}
				}
				if (!tamanhoAceito) {
					throw new TelleviaException("Parametro " + parametroAnalisado + " com formatação inválida.");
				}
			}

			retornoValores.add(valores[i]);
		}

		for (int i = 0; i < retornoValores.size(); i++) {

			novoTextoPers += tag[i] + "#" + retornoValores.get(i) + "|";

		}

		return novoTextoPers;
	}
}
