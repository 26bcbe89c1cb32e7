/*
 * Opening step of the NFS-e persistence: gerarPersistencia writes an "NS00" line to
 * Persistencia.txt and records "1" under NFSe\\EstadoCFe. verificaMaquina passes the list "0,5,6"
 * to verificarMaquinStatus and reports any failure as -131.
 */
package br.com.tellevia.framework.mobile.gne.nfse;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;

class AberturaNfse extends Persistencia
{   
	public String gerarPersistencia(String novaLinhaPers)
	{
		textoPersistencia = "NS00" + D_ASTERISCO + novaLinhaPers + "\r\n";
		gerarArquivo(textoPersistencia, "Persistencia.txt");
        RegAlterarValor("NFSe\\EstadoCFe", "1", 0);
		persistenciaMemoria_flag = true;
		return textoPersistencia;
	}
    
    public void verificaMaquina()
    {
    	try
		{
    		verificarMaquinStatus("0,5,6", 0);
		}
    	catch (TelleviaException ex)
    	{
    		throw new TelleviaException(-131, "NFSe nao em estado de abertura");
    	}
    }
}
