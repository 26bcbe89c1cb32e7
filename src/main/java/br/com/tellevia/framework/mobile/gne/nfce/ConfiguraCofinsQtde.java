/*
 * Builds the COFINSQTDE tax entry in memory from the caller's text, unchecked, behind an I@M@P
 * header. It is allowed only in statuses 1, 2 or 3.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;

@SuppressWarnings("ucd")
class ConfiguraCofinsQtde extends Persistencia {

	@Override
	public String gerarPersistencia(String novaLinhaPers) {
		textoPersistencia= "I@M@P"+D_CERQUILHA+"COFINSQTDE"+D_PIPE+novaLinhaPers;
		pszImpostoCOFINS = textoPersistencia;
		bImpostoCOFINS = true;
		
		// A successful build clears any error code left by an earlier call.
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
