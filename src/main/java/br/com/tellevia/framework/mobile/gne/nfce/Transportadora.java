package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;

/**
 * Classe derivada de persistencia. Estrutura e função referente a classe Transportadora.<br/>
 *
 */
class Transportadora extends Persistencia
{
	@Override
	public String gerarPersistencia(String novaLinhaPers)
	{		
		// The prefix "50" is fixed and has no counter. Like the other writers, this method
		// sets erro to 1.
		textoPersistencia = "50" + D_ASTERISCO + novaLinhaPers + "\r\n";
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
			// erro is set before the check, so it is -100 whether or not the check throws.
			erro = -100;
			verificarMaquinStatus("1,2,3,4", 1);
		}
		catch(TelleviaException e)
		{
			throw new TelleviaException("Não existe CF-e aberta."+e.getMessage());
		}
	}
}
