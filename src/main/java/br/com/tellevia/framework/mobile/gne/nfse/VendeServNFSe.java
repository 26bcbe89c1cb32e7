/*
 * Item step of the NFS-e persistence: each call writes "NS1" plus the shared Utils.contadorItens,
 * records "2" under NFSe\\EstadoCFe, then increments the counter so item lines are numbered
 * consecutively. With the counter at 3 the prefix is "NS13", which NFSe reads as item position 3.
 * verificaMaquina passes "2,1" and reports -132 on failure.
 */
package br.com.tellevia.framework.mobile.gne.nfse;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;
import br.com.tellevia.framework.mobile.gne.Utils;

class VendeServNFSe extends Persistencia 
{
	public String gerarPersistencia(String novaLinhaPers) 
	{
		textoPersistencia = "NS1" + Utils.contadorItens + D_ASTERISCO + novaLinhaPers + "\r\n";
		gerarArquivo(textoPersistencia, "Persistencia.txt");
        RegAlterarValor("NFSe\\EstadoCFe", "2", 0);
		Utils.contadorItens++;
		persistenciaMemoria_flag = true;
		return textoPersistencia;
	}
    
    public void verificaMaquina()
    {
    	try
		{
    		verificarMaquinStatus(String.valueOf(2) + "," + String.valueOf(1) , 0);
		}
    	catch (TelleviaException ex)
    	{
    		throw new TelleviaException(-132, "NFSe nao em estado de venda");
    	}
    }

}
