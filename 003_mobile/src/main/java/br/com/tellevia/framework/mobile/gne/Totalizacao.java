/*
 * Totalization step of a CF-e: verificaMaquina checks the machine status first, validarParametros
 * turns up to two tag/value pairs into a "tag#value|" string, and gerarPersistencia appends that
 * string as a line prefixed "20*" to the shared persistence text, rewrites Persistencia.txt and
 * sets EstadoCFe to "3".
 */
package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import java.util.ArrayList;

class Totalizacao extends Persistencia {

	@Override
	void verificaMaquina() {

		try {
			verificarMaquinStatus("2");
		} catch (TelleviaException de) {
			// erro is set to -133 only on this failure path, before the exception is rethrown with
			// the original message appended.
			erro = -133;
			throw new TelleviaException("CF-e não em estado de venda, impossivel totalizar. " + de.getMessage());
		}
		

	}

	@Override
	void gerarPersistencia(String novaLinhaPers) {

		textoPersistencia += "\n" + "20" + "*" + novaLinhaPers;
		gerarArquivo(textoPersistencia, "Persistencia.txt");
		RegAlterarValor_NFCe("CONFIGURACAO\\EstadoCFe", "3");

	}

	@Override
	String validarParametros(String[] tag, String[] valores) {
		String novoTextoPers = "";
		String parametroAnalisado = "";
		boolean tamanhoAceito = false;
		String expMatch = "";
		int tamMinimo = 0, tamMaximo = 0;
		ArrayList<String> retornoValores = new ArrayList<String>();
		ArrayList<String> retornoTags = new ArrayList<String>();

		// Limits per position: index 0 must be exactly 2 characters and index 1 from 1 to 15, so
		// callers may pass at most two tags.
		int[] Maximo_array = { 2, 15 };
		int[] Minimo_array = { 2, 1 };

		for (int i = 0; i < tag.length; i++) {
			// Empty values are dropped entirely from the result.
			if (!valores[i].equals("")) {
				parametroAnalisado = tag[i];
				tamMaximo = Maximo_array[i];
				tamMinimo = Minimo_array[i];

				expMatch = ".{" + tamMinimo + "," + tamMaximo + "}";

				tamanhoAceito = (valores[i].matches(expMatch) ? true : false);

				if (parametroAnalisado.equals("pszTipoDescAcresc")) {
					if (!valores[i].equals("D$") && !valores[i].equals("A$") && !valores[i].equals("D%") && !valores[i].equals("A%")) {
						throw new TelleviaException("Parametro " + parametroAnalisado + " com formatação inválida.");
					}
				}

				if (!tamanhoAceito) {
					throw new TelleviaException("Parametro " + parametroAnalisado + " com formatação inválida.");
				}

				retornoValores.add(valores[i]);
				retornoTags.add(tag[i]);
			}
		}

		for (int i = 0; i < retornoValores.size(); i++) {

			novoTextoPers += retornoTags.get(i) + "#" + retornoValores.get(i) + "|";

		}

		return novoTextoPers;
	}
}
