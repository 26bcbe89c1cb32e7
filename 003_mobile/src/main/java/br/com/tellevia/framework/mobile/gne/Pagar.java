/*
 * Appends a validated payment entry to Persistencia.txt. processar, inherited from Persistencia,
 * checks for machine status 3 or 4 and turns up to two tag/value pairs into "tag#value|" text. It
 * then loads the file, and gerarPersistencia writes the new line and moves the CF-e state from 3
 * to 4.
 */
package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import java.util.ArrayList;

class Pagar extends Persistencia {

	ConfiguracaoAuxiliar o_c = (ConfiguracaoAuxiliar) Objetos
			.getInstance(1);

	@Override
	void verificaMaquina() {

		try {

			verificarMaquinStatus("3,4");
		} catch (TelleviaException e) {

			erro = -134;

			throw new TelleviaException(
					"CF-e não totalizado ou não em estado de pagamento. "
							+ e.getMessage());
		}

	}

	@Override
	void gerarPersistencia(String novaLinhaPers) {

		// Each entry starts with "3", the payment counter and "*"; for example, counter 1 gives
		// "31*tag#value|".
		textoPersistencia += "\n" + "3" + contadorPagamento + "*"
				+ novaLinhaPers;

		gerarArquivo(textoPersistencia, "Persistencia.txt");

		String estado_CFE = o_c.getEstadoCFe();

		// Only state 3 moves to 4; in state 4 the entry is written with no state change.
		if (estado_CFE.equals("3")) {

			RegAlterarValor_NFCe("CONFIGURACAO\\EstadoCFe", "4");
		}
	}

	@Override
	String validarParametros(String[] tag, String[] valores) {

		String novoTextoPers = "";

		String parametroAnalisado;

		int tamMaximo = 0, tamMinimo = 0;

		ArrayList<String> retornoValores = new ArrayList<String>();

		// Limits go by position: the first value must have 1 to 20 characters and the second 1 to
		// 15. A third tag would overrun these arrays.
		int[] Maximo_array = { 20, 15 };
		int[] Minimo_array = { 1, 1 };

		for (int i = 0; i < tag.length; i++) {

			// Empty values are skipped, so they are neither checked nor written.
			if (!valores[i].equals("")) {

				parametroAnalisado = tag[i];
				tamMaximo = Maximo_array[i];
				tamMinimo = Minimo_array[i];

				String ExpMatch = ".{" + tamMinimo + "," + tamMaximo + "}";

				boolean tamanhoAceito = valores[i].matches(ExpMatch);

				if (parametroAnalisado.equals("pszTipoDescAcresc")) {

					if (!valores[i].equals("D$") && !valores[i].equals("A$")) {

						throw new TelleviaException("Parametro "
								+ parametroAnalisado
								+ " com formatação inválida.");

					}
				}

				if (!tamanhoAceito) {

					throw new TelleviaException("Parametro "
							+ parametroAnalisado
							+ " com formatação inválida.");

				}

				retornoValores.add(tag[i] + "#" + valores[i]);
			}
		}

		for (int i = 0; i < retornoValores.size(); i++) {

			novoTextoPers += retornoValores.get(i) + "|";
		}

		return novoTextoPers;
	}
}
