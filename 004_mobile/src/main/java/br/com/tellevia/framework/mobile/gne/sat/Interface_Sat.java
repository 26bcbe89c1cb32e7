/*
 * Declares the SAT contract (open communication, send data, cancel the last sale) and a shared
 * helper that creates and stores a session number.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.Random;

public abstract class Interface_Sat extends Utils {
	
	public abstract boolean abreComunicacao(Context ctx);

	public abstract String enviaDados(String strXml);
	
	public abstract String cancelaUltimaVenda(String strXml);
	
	/**
	 * Draws a random session number from 0 to 9,999,999 and saves it under
	 * CONFIGURACAO\numeroSessao before returning it.
	 */
	public int numeroSessao(){
		int numeroSessao = 0;
		Random rand = new Random();
		numeroSessao = rand.nextInt(10000000);
		RegAlterarValor("CONFIGURACAO\\numeroSessao",String.valueOf(numeroSessao),2);
		return numeroSessao;
	}
	
}
