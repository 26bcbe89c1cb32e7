/*
 * Closes an NFS-e persistence record: it accepts only machine state 2, then appends an NS20 line
 * to the inherited textoPersistencia, writes it to Persistencia.txt and sets NFSe\\EstadoCFe to 5.
 */
package br.com.tellevia.framework.mobile.gne.nfse;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;

class EncerrarNFSe extends Persistencia {

	@Override
	public void gerarPersistencia(String dados) {
		/* Grava os dados no arquivo Persistencia.txt*/
		
		textoPersistencia += "\r\n"+"NS20*"+dados ;
		gerarArquivo(textoPersistencia,"Persistencia.txt");
		RegAlterarValor("NFSe\\EstadoCFe", String.valueOf(5), 0);
		
	}

	@Override
	public void verificaMaquina() {
		try {
			verificarMaquinStatus(String.valueOf(2),0);
		} catch (TelleviaException e) {
			// erro is set to -135 before rethrowing, with the cause's message appended.
			erro = -135; 
			throw new TelleviaException("NFSe não em estado de pagamento, impossivel encerrar: "+e.getMessage());
		}	
	}

}
