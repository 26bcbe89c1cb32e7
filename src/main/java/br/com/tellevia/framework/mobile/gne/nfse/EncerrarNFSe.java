/*
 * Closing step of the NFS-e persistence: gerarPersistencia writes an "NS20" line and records "5"
 * under NFSe\\EstadoCFe. NFSe.separarListasPersistencia reads the index digit 2 of that line as
 * the closing data. verificaMaquina accepts only the list "2" and reports -135 on failure.
 */
package br.com.tellevia.framework.mobile.gne.nfse;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;

class EncerrarNFSe extends Persistencia
{
	public String gerarPersistencia(String novaLinhaPers)
	{
		textoPersistencia = "NS20" + D_ASTERISCO + novaLinhaPers + "\r\n";
		gerarArquivo(textoPersistencia, "Persistencia.txt");
		RegAlterarValor("NFSe\\EstadoCFe", String.valueOf(5), 0);
		return textoPersistencia;
	}
    
    public void verificaMaquina()
    {
    	try
		{
    		verificarMaquinStatus(String.valueOf(2) , 0);
		}
    	catch (TelleviaException ex)
    	{
    		throw new TelleviaException(-135, "NFSe nao em estado de encerramento");
    	}
    }
}
