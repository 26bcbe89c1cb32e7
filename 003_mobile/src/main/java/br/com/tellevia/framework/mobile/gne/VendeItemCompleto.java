/*
 * Full item sale step with the same flow as the short item sale: status 1 or 2 required, the item
 * line written to Persistencia.txt with prefix "1" plus the item counter, and EstadoCFe set to "2"
 * while it is "1", but validarParametros takes ten values.
 */
package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import java.util.ArrayList;

class VendeItemCompleto extends Persistencia {
	ConfiguracaoAuxiliar configuracaoAuxiliar = (ConfiguracaoAuxiliar) Objetos.getInstance(1);

	@Override
	void gerarPersistencia(String novaLinhaPers) {
		textoPersistencia += "\n" + "1" + Utils.contadorItens + "*" + novaLinhaPers;
		gerarArquivo(textoPersistencia, "Persistencia.txt");
		String estado_CFE = configuracaoAuxiliar.getEstadoCFe();
		if (estado_CFE.equals("1")) {
			RegAlterarValor_NFCe("CONFIGURACAO\\EstadoCFe", "2");
		}
		persistenciaMemoria_flag = true;

	}
	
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
	String validarParametros(String[] tag, String[] valores) {
		String novoTextoPers = "";
		String parametroAnalisado = "";
		boolean tamanhoAceito = false;
		String expMatch = "";
		int tamMinimo = 0, tamMaximo = 0;
		ArrayList<String> retornoValores = new ArrayList<String>();

		// Index 7 must be exactly 4 characters and index 6 from 2 to 8; no value is checked
		// against a fixed list here.
		int[] Maximo_array = { 5, 15, 15, 2, 15, 60, 8, 4, 6, 120 };
		int[] Minimo_array = { 1, 1, 1, 2, 0, 1, 2, 4, 1, 1 };

		for (int i = 0; i < tag.length; i++) {
			if (!tag[i].equals("")) {
				parametroAnalisado = tag[i];
				tamMaximo = Maximo_array[i];
				tamMinimo = Minimo_array[i];

				expMatch = ".{" + tamMinimo + "," + tamMaximo + "}";
				// matches needs the whole value to fit, and "." excludes line terminators, so a
				// value containing a newline fails.
				tamanhoAceito = (valores[i].matches(expMatch) ? true : false);
				if (!tamanhoAceito) {
					throw new TelleviaException("Tamanho inválido para o parâmetro " + parametroAnalisado + ".");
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
