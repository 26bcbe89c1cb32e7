package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;

/**
 * Classe derivada de persistencia. Estrutura e função referente a classe Totalização.<br/>
 *
 */
class Totalizacao extends Persistencia
{

	/**
	 * Esta função serve para salvar uma nova persistência referente à totalização.</br>
	 * @param novaLinhaPers Linha da totalização a ser persistida.
	 */
	@Override
	public String gerarPersistencia(String novaLinhaPers)
	{
		// The prefix "20" is fixed and has no counter, so every totalization line carries the same
		// key.
		textoPersistencia = "20" + D_ASTERISCO + novaLinhaPers + "\r\n";
		gerarArquivo(textoPersistencia,"Persistencia.txt");
		
		persistenciaMemoria_flag = true;
		erro = 1;
		
		return textoPersistencia;
	}

	@Override
	public void verificaMaquina()
	{
		try
		{
			// Totalizing is allowed only in state 2.
			verificarMaquinStatus("2", 1);
		}
		catch(TelleviaException e)
		{
			erro = -133;
			throw new TelleviaException("CF-e não em estado de venda, impossivel totalizar. "+e.getMessage());
		}
	}
}
