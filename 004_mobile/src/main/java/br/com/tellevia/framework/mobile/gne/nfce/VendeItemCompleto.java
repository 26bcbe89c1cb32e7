/*
 * Builds a sold-item record the same way VendeItem does: 1, Utils.contadorItens and '*', followed
 * by the supplied line. It writes Persistencia.txt and raises persistenciaMemoria_flag;
 * verificaMaquina accepts states 1 or 2.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;
import br.com.tellevia.framework.mobile.gne.Utils;

class VendeItemCompleto extends Persistencia {

	public void gerarPersistencia(String novaLinhaPers) {
		boolean imp = false;
			
			if ( 	textoPersistencia.contains("CONF#LEI") || 
					textoPersistencia.contains("IMP")){

				// Splitting on CRLF and rebuilding keeps every other line and adds a CRLF after
				// each. Lines starting with IMP or CONF#LEI are consumed by appending them to a
				// new record.
				String[] linhasPers =  textoPersistencia.split("\r\n");
				textoPersistencia = "";
				for (int i = 0; i < linhasPers.length; i++){
					if((!linhasPers[i].startsWith("IMP")) && 
							(!linhasPers[i].startsWith("CONF#LEI")) ){			
						if (!linhasPers[i].equals("\r\n" )){
							
							textoPersistencia += (linhasPers[i].indexOf("\r\n") == -1)? linhasPers[i] + "\r\n" : linhasPers[i];
						}
						
					}else{					
						textoPersistencia += "1" + Utils.contadorItens + "*" + novaLinhaPers + linhasPers[i] + "\r\n";
						imp = true;					
					}
				}
			}
			// This runs when no line was consumed, including when "IMP" appears only in the middle
			// of a line.
			if (!imp){
				textoPersistencia += 
						textoPersistencia.endsWith("\r\n")? 
						"1" + Utils.contadorItens + "*" + novaLinhaPers + "\r\n": 
						"\r\n1" + Utils.contadorItens + "*" + novaLinhaPers + "\r\n";
			}
		
			gerarArquivo(textoPersistencia, "Persistencia.txt");
			persistenciaMemoria_flag = true;
	}

	public void verificaMaquina() {
		try {
			verificarMaquinStatus("1,2", 1);
		} catch (TelleviaException e) {
			erro = 132;
			throw new TelleviaException("CF-e n\u00e3o em estado de venda ou CF-e n\u00e3o aberto." + e.getMessage());

		}	
	}		
}
