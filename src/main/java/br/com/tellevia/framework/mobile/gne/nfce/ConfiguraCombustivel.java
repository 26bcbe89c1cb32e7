/*
 * Builds the COMB fuel configuration entry behind a CONF header and keeps it in memory, not in a
 * file. It is allowed only in statuses 1 or 2, unlike the tax entries.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;

@SuppressWarnings("ucd")
class ConfiguraCombustivel extends Persistencia {

	@Override
	public String gerarPersistencia(String novaLinhaPers) {
		textoPersistencia= "CONF"+D_CERQUILHA+"COMB"+D_PIPE+novaLinhaPers;
		// The slot holds one entry, so a later call replaces this one.
		pszConfiguracaoCombustivel = textoPersistencia;
		bConfiguracaoCombistivel = true;

		erro = 0;
		
		persistenciaMemoria_flag=true;
		
		return textoPersistencia;			
	}

	@Override
	public void verificaMaquina() {
		try {
			verificarMaquinStatus("1,2",1);
		}catch(TelleviaException e) {
			erro = -100;
			throw new TelleviaException("CF-e nao em estado de abertura/venda."+e.getMessage());
		}
		
	}

}
