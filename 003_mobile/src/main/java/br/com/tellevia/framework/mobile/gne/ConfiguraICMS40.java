/*
 * Follows the same flow as the other ICMS builders but tags the line ICMS#40. validarParametros
 * checks lengths by position and joins tag#valor| pairs. verificaMaquina rejects a machine state
 * outside 1,2,3 and sets erro to -100. gerarPersistencia appends the line and rewrites
 * Persistencia.txt with everything gathered so far.
 */
package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import java.util.ArrayList;

class ConfiguraICMS40 extends Persistencia{
	
	ConfiguracaoAuxiliar o_c = (ConfiguracaoAuxiliar) Objetos.getInstance (1);
	
	@Override
	void gerarPersistencia(String novaLinhaPers) {
		contadorICMS = Utils.contadorItens + 1;
		// With contadorItens at 9, contadorICMS is 10, so the line begins 610* and ends
		// ICMS#40|Nitem#10|.
		textoPersistencia += "\n"+6+""+contadorICMS+"*" + novaLinhaPers + "ICMS#40|"+"Nitem#" + contadorICMS +"|";
		gerarArquivo (textoPersistencia, "Persistencia.txt");
		persistenciaMemoria_flag = true;
	}
	
	@Override
	void verificaMaquina() {
		try {
			verificarMaquinStatus ("1,2,3");
		} catch (TelleviaException e) {
			erro = -100;
			throw new TelleviaException ("CF-e não em estado de abertura/venda/totalização."
					+ e.getMessage ());
		}
		
	}

	// Monta o texto de persistencia no formato tag#valor|
	@Override
	String validarParametros(String[] tag, String[] valores) {
		try{
			String novoTextoPers = "";
			String parametroAnalisado = "";
			int tamMinimo = 0, tamMaximo = 0;
			boolean tamanhoAceito = false;

			ArrayList<String> retornoValores = new ArrayList<String> ();
			// The third value takes 1 to 13 characters and the fourth exactly 2, so
			// "12345678901234" fails because its length is 14.
			int[] Maximo_array = { 1, 2, 13, 2 };
			int[] Minimo_array = { 1, 2, 1, 2 };
			
			for (int i = 0; i < tag.length; i++) {
				
				// An empty tag skips the check, but its value is still kept and later written as
				// #valor|.
				if (!(tag[i].equals (""))) {
					parametroAnalisado = tag[i];
				
					tamMaximo = Maximo_array[i];
					tamMinimo = Minimo_array[i];

					String expMatch = ".{" + tamMinimo + "," + tamMaximo + "}";
					
					tamanhoAceito = valores[i].matches(expMatch);
					if (!tamanhoAceito) {
						throw new TelleviaException ("Tamanho inválido na tag " + parametroAnalisado);
					}
				}
				retornoValores.add (valores[i]);
			}

			for (int i = 0; i < retornoValores.size (); i++) {
				novoTextoPers += tag[i] + "#" + retornoValores.get (i) + "|";
			}

			return novoTextoPers;
		} catch (Exception exc) {

			throw new TelleviaException ("Erro no preenchimento da(s) tag(s)");
		}
	}
	

}
