package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;

/**
 * Classe derivada de persistencia. Estrutura e função referente a classe Pagar.<br/>
 *
 */
class Pagar extends Persistencia
{
	/**
	 * Esta função serve para salvar uma nova persistência caso exista um novo pagamento.
	 * @param novaLinhaPers Linha do pagamento a ser persistida.
	 */
	@Override
	public String gerarPersistencia(String novaLinhaPers)
	{
		fnIncrementarContadorPagamentos();
		
		// The prefix is "3" followed by the payment counter after its increment, then D_ASTERISCO,
		// and the line ends in CRLF.
		textoPersistencia = "3" + getContadorPagamento() + D_ASTERISCO + novaLinhaPers + "\r\n";
		gerarArquivo(textoPersistencia,"Persistencia.txt");
		
		persistenciaMemoria_flag = true;
		// erro is set to 1 only after the file write has returned.
		erro = 1;
		
		return textoPersistencia;
	}

	@Override
	public void verificaMaquina() 
	{
		try
		{
			verificarMaquinStatus("3,4", 1);
		}
		catch(TelleviaException e)
		{
			erro = -134;
			throw new TelleviaException("CF-e não totalizado ou não em estado de pagamento. "+e.getMessage());
		}
	}
}
