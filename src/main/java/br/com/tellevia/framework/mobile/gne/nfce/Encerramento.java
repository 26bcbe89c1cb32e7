/*
 * Closes the sale by writing a record that starts with 40 and an asterisk, followed by the
 * caller's line and a CRLF, to Persistencia.txt, and by setting the persistence flag. The step is
 * allowed only in machine state 4.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;

class Encerramento  extends Persistencia
{

	@Override
	public String gerarPersistencia( String novaLinhaPers)
	{
		textoPersistencia = "40" + D_ASTERISCO+ novaLinhaPers + "\r\n" ; 
		gerarArquivo(textoPersistencia, "Persistencia.txt");
		persistenciaMemoria_flag = true;
		// On success erro is set to 1 here, not the 0 that the configuration steps use.
		erro = 1 ;
		return textoPersistencia;
	}
	
	@Override
	public void verificaMaquina() 
	{
	    try 
	    {
	       verificarMaquinStatus( "4" , 1) ;
	    }
	    catch(TelleviaException e )
	    {
	    	// A failed state check leaves erro at -135, which is specific to closing, and not the
	    	// generic -100.
	    	erro = -135 ;
	        throw new TelleviaException( "CF-e nao em estado de pagamento, impossivel encerrar." + e.getMessage() );
	    }	
	}
}
