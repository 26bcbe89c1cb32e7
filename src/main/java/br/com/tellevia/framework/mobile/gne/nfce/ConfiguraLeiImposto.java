/*
 * Builds the tax-law configuration record from a CONF header, the LEI tag and the caller's line,
 * and keeps it in its own memory fields apart from the tax records. Unlike the tax classes, it
 * accepts only machine state 1 or 2.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;

class ConfiguraLeiImposto  extends Persistencia
{

	@Override
	public String gerarPersistencia( String novaLinhaPers)
	{
		textoPersistencia = "CONF"+ D_CERQUILHA + "LEI" + D_PIPE + novaLinhaPers; 
		
		/*tratamento para os parametros de persistencia a ser gravado em memoria*/
		pszLeiImposto = textoPersistencia;
		// pszLeiImposto and bLeiImposto are set together, so the stored text and its flag always
		// agree after a call.
		bLeiImposto=true;
		erro = 0 ;
		persistenciaMemoria_flag = true;
		return textoPersistencia;
	}
	
	@Override
	public void verificaMaquina() 
	{
	    try 
	    {
	       // State 3 is left out here, so the law text cannot be changed once the machine has
	       // moved to state 3.
	       verificarMaquinStatus( "1,2" , 1) ;
	    }
	    catch(TelleviaException e )
	    {
	    	erro = -100 ;
	        throw new TelleviaException( "CF-e nao em estado de abertura/venda." + e.getMessage() );
	    }	
	}
}
