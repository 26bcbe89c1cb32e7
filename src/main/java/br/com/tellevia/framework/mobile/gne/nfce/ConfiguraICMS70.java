/*
 * Builds the ICMS70 tax entry in memory from the caller's text behind an I@M@P header. It is
 * allowed only in statuses 1, 2 or 3.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;

@SuppressWarnings("ucd")
class ConfiguraICMS70 extends Persistencia {

	@Override
	public String gerarPersistencia(String novaLinhaPers) {
		textoPersistencia= "I@M@P"+D_CERQUILHA+"ICMS70"+D_PIPE+novaLinhaPers;
		// This overwrites any ICMS entry set earlier, and the flag marks one as present.
		pszImpostoICMS = textoPersistencia;
		bImpostoICMS = true;

		erro = 0;
		
		persistenciaMemoria_flag=true;
		
		return textoPersistencia;		
	}

	@Override
	public void verificaMaquina() {
		try {
			verificarMaquinStatus("1,2,3",1);
		}catch(TelleviaException e) {
			erro = -100;
			throw new TelleviaException("CF-e nao em estado de abertura/venda/totalizacao."+e.getMessage());
		}		
	}
}
