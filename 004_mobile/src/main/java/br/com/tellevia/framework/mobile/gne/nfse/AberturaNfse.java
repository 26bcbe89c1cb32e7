/*
 * Opens an NFS-e persistence record: the machine check accepts states 0, 5 or 6 and rewraps any
 * failure, and persistence writes an NS00 line and sets NFSe\\EstadoCFe to 1.
 */
package br.com.tellevia.framework.mobile.gne.nfse;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;

class AberturaNfse extends Persistencia {

	@Override
	public void gerarPersistencia(String dados) {
		// Assigned, not appended, so any earlier text is dropped.
		textoPersistencia ="NS00*"+dados+"\r\n";
		gerarArquivo(textoPersistencia,"Persistencia.txt");
		RegAlterarValor("NFSe\\EstadoCFe", "1",0);
		persistenciaMemoria_flag = true;
	}

	@Override
	public void verificaMaquina() {
		try {
			verificarMaquinStatus("0,5,6",0);
		} catch (TelleviaException e) {
			throw new TelleviaException("NFSe não em estado de abertura."+e.getMessage());
		}	
	}

}
