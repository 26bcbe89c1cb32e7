/*
 * Carrier step of a CF-e: after verificaMaquina accepts statuses 1 to 4, validarParametros checks
 * six values by length and gerarPersistencia stores them as a "50*" line in Persistencia.txt, sets
 * IDE\indPres to "4" and marks persistenciaMemoria_flag.
 */
package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import java.util.ArrayList;

class Transportadora extends Persistencia {
	@Override
	void gerarPersistencia(String novaLinhaPers) {
		textoPersistencia += "\n" + "50" + "*" + novaLinhaPers;
		gerarArquivo(textoPersistencia, "Persistencia.txt");
		RegAlterarValor_NFCe("IDE\\indPres", "4");
		persistenciaMemoria_flag = true;
	}

	@Override
	void verificaMaquina() {

		try {
			// erro is set to -100 before the check, so it keeps that value even when the status is
			// accepted.
			erro = -100;
			verificarMaquinStatus("1,2,3,4");
		} catch (TelleviaException de) {
			throw new TelleviaException("Não existe CF-e aberta." + de.getMessage());
		}

	}

	@Override
	String validarParametros(String[] tag, String[] valores) {
		String novoTextoPers = "";
		String parametroAnalisado = "";
		boolean tamanhoAceito = false;
		String expMatch = "";
		int tamMinimo = 0, tamMaximo = 0;
		ArrayList<String> retornoValores = new ArrayList<String>();

		int[] maximo_array = { 14, 60, 14, 60, 60, 2 };
		int[] minimo_array = { 11, 2, 2, 1, 1, 2 };

		for (int i = 0; i < tag.length; i++) {
			if (!valores[i].equals("")) {
				parametroAnalisado = tag[i];
				tamMaximo = maximo_array[i];
				tamMinimo = minimo_array[i];

				expMatch = ".{" + tamMinimo + "," + tamMaximo + "}";
				tamanhoAceito = (valores[i].matches(expMatch) ? true : false);
				if (!tamanhoAceito) {
					throw new TelleviaException("Tamanho inválido para o parâmetro " + parametroAnalisado + ".");
				}
			}

			// Empty values skip the length check but are still written, e.g. "tag#|"; a
			// 10-character value at index 0 fails .{11,14}.
			retornoValores.add(valores[i]);
		}

		for (int i = 0; i < retornoValores.size(); i++) {

			novoTextoPers += tag[i] + "#" + retornoValores.get(i) + "|";

		}
		return novoTextoPers;
	}

}
