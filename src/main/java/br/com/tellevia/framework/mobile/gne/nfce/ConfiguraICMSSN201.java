/*
 * Builds the ICMSSN201 tax record by putting a fixed I@M@P header and the ICMSSN201 tag in front
 * of the caller's line. It keeps the result in the shared ICMS fields for later saving in memory,
 * and it refuses to run unless the machine is in state 1, 2 or 3.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;

class ConfiguraICMSSN201 extends Persistencia
{

	@Override
	public String gerarPersistencia( String novaLinhaPers)
	{
		textoPersistencia = "I@M@P" + D_CERQUILHA +"ICMSSN201"+ D_PIPE + novaLinhaPers; 
		
		/*tratamento para os parametros de persistencia a ser gravado em memoria*/
		pszImpostoICMS = textoPersistencia;
		// pszImpostoICMS is plain assignment, so a second call replaces the earlier ICMS record
		// instead of adding a new one.
		bImpostoICMS=true;
		erro = 0 ;
		persistenciaMemoria_flag = true;
		return textoPersistencia;
	}
	
	@Override
	public void verificaMaquina() 
	{
	    try 
	    {
	       verificarMaquinStatus( "1,2,3" , 1) ;
	    }
	    catch(TelleviaException e )
	    {
	    	erro = -100 ;
	        // When the state check fails, erro is left at -100 and the inner message is added to
	        // the end of the new one.
	        throw new TelleviaException( "CF-e nao em estado de abertura/venda/totalizacao." + e.getMessage() );
	    }	
	}
}
