/*
 * Reverses a payment in Persistencia.txt by changing the payment-form code on the line that
 * matches both the old form and the value, and writing the file again. The step is allowed only in
 * machine state 4. The inherited substitution and cancel hooks do nothing here.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Processos;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Pagamento extends Processos
{
	@Override
	public void substituirTag(String index, String valor) {}

	@Override
	public void verificaMaquina() 
	{
	    try 
	    {
	    	verificarMaquinStatus( "4",1) ;
	    }
	    catch(TelleviaException exc )
	    {
	      throw new TelleviaException( "CFe nao em estado de pagamento." + exc.getMessage() );
	    }
	}

	@Override
	public void substituirTagCancela(String index) {}

	public void estornarPagamento(String estornar, String efetivar, String valor) 
	{
		String persistencia = fnLerArquivoTexto("Persistencia.txt");
		// estornar and valor go into the regex unescaped, so a dot in 10.00 matches any character.
		String procuraPag = "(.*?)" + "pszFormaPgto\\" + D_CERQUILHA + estornar + "\\" + D_PIPE + "pszValor" + "\\" + D_CERQUILHA + valor + "\\" + D_PIPE;
		String linhaPag = "";
		String linhaPagEstornada = "";

		Pattern p = Pattern.compile(procuraPag);
		Matcher m = p.matcher(persistencia);

		// When several lines match, the last one found is the one reversed.
		while(m.find()){
			linhaPag = m.group();
		}

		// A missing form or value match sets erro to -99 and leaves the file untouched.
		if(linhaPag.equals(""))
		{
			erro = -99;
			throw new TelleviaException("Forma de pagamento e/ou valor invalido(s).");
		}
		else
		{
			// Only the form code changes; the value tag on the line stays the same.
			linhaPagEstornada = linhaPag.replaceAll("pszFormaPgto\\" + D_CERQUILHA + estornar, "pszFormaPgto" + D_CERQUILHA + efetivar);
			persistencia = persistencia.replace(linhaPag, linhaPagEstornada);
			
			apagarArquivo("Persistencia.txt");
			gerarArquivo(persistencia, "Persistencia.txt");
		}
	}
}
