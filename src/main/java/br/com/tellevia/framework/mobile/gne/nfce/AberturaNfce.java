/*
 * Opens a persisted document: gerarPersistencia writes its record to Persistencia.txt, and
 * verificaMaquina allows this only in statuses 0, 5 or 6.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;

@SuppressWarnings("ucd")
class AberturaNfce extends Persistencia {

	@Override
	public String gerarPersistencia(String log) {
		// The record is "00", the asterisk separator and the log text, ending in CRLF.
		textoPersistencia= "00"+D_ASTERISCO+log+"\r\n";
		gerarArquivo(textoPersistencia, "Persistencia.txt");
		persistenciaMemoria_flag=true;
		return textoPersistencia;
	}

	@Override
	public void verificaMaquina() {
		try {
			verificarMaquinStatus("0,5,6",1);
		}catch(TelleviaException e) {
			throw new TelleviaException("CF-e nao em estado de abertura."+e.getMessage());
		}
	}

}
