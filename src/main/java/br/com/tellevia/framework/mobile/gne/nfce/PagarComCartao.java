/*
 * Writes a card payment line to Persistencia.txt, numbered by the shared payment counter, and
 * checks the machine status against "3,4", setting erro to -134 and rethrowing when that check
 * fails.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;

class PagarComCartao extends Persistencia
{
	@Override
	public String gerarPersistencia(String novaLinhaPers)
	{
		fnIncrementarContadorPagamentos();
		
		// The counter is incremented first, so the line carries the new count after the "3"
		// prefix.
		textoPersistencia = "3"+ getContadorPagamento() + D_ASTERISCO + novaLinhaPers + "\r\n";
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
			verificarMaquinStatus("3,4", 1);
		}
		catch(TelleviaException e)
		{
			erro = -134;
			throw new TelleviaException("CF-e não totalizado ou não em estado de pagamento. "+e.getMessage());
		}
	}
}
