/*
 * Declares the operations a SAT driver must provide (opening communication, sending a sale,
 * cancelling the last sale, querying operational status) and supplies a shared helper that draws a
 * session number for each device call.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.Random;

public abstract class Interface_Sat extends Utils{

    public abstract boolean abreComunicacao(Context context);

    public abstract String enviaDados(final String pszXML, final int iTipoEnvio);
	
	public abstract String cancelaUltimaVenda(final String pszXML);

	public abstract int 	ConsultarStatusOperacional();
	
	public int numeroSessao(){
		log(16, "numeroSessao()");
	    Random rand = new Random();
	    // obtain a number between [0 - 9999999].
	    int numeroSessao = rand.nextInt(10000000);
	    
	    // Each call draws a new random value and overwrites this entry, so the stored session
	    // number is always that of the most recent call.
	    RegAlterarValor("CONFIGURACAO\\numeroSessao", String.valueOf(numeroSessao), 2);
	    
	    log(16, "numeroSessao("+ numeroSessao +")");
	    return numeroSessao;
	}
	
}
