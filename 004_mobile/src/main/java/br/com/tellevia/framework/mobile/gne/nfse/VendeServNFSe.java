package br.com.tellevia.framework.mobile.gne.nfse;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;
import br.com.tellevia.framework.mobile.gne.Utils;

class VendeServNFSe extends Persistencia {
	/**
	 * Coloca os parâmetros de alguns módulos na persistencia.
	 *
	 * @param novaLinhaPers nova string a ser adicionada na persistencia.
	 */
	@Override
	public void gerarPersistencia(String novaLinhaPers) {
		// Both branches yield section 1 for the reader, which strips "NS". With contadorItens at 3
		// the line is "NS13*..." or "\r\n13*...". The counter is used first and incremented after
		// saving.
		textoPersistencia += (textoPersistencia.endsWith("\r\n") ? "NS1" + Utils.contadorItens + "*" + novaLinhaPers + "\r\n"
				: "\r\n" + "1" + Utils.contadorItens + "*" + novaLinhaPers + "\r\n");

		gerarArquivo(textoPersistencia, "Persistencia.txt");
		// mudar o EstadoCFe para 2 (em venda)
		RegAlterarValor("NFSe\\EstadoCFe", "2", 0);
		Utils.contadorItens++;
		persistenciaMemoria_flag = true;
	}

	/**
	 * Método que verifica se o equipamento está em estado de venda ou aberto
	 * (EstadoCFe 2 ou 1).
	 *
	 * @throws TelleviaException excessão.
	 */
	@Override
	public void verificaMaquina() {
		try {
			verificarMaquinStatus((2 + "," + 1), 0);
		} catch (TelleviaException e) {
			erro = 132;
			throw new TelleviaException("NFSe não em estado de venda ou NFSe não aberto: " + e.getMessage());
		}
	}
}
