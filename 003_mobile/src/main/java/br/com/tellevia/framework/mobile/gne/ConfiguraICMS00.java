/*
 * Appends an ICMS 00 line for the next item to the shared persistence text. validarParametros
 * checks each value's length by its position and builds tag#valor| pairs. verificaMaquina passes
 * only if the machine status check on 1,2,3 succeeds. gerarPersistencia wraps the pairs and
 * rewrites Persistencia.txt.
 */
package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import java.util.ArrayList;

class ConfiguraICMS00 extends Persistencia{
	ConfiguracaoAuxiliar o_c = (ConfiguracaoAuxiliar) Objetos.getInstance (1);
	
	@Override
	void gerarPersistencia(String novaLinhaPers) {
		contadorICMS = Utils.contadorItens + 1;
		// With Utils.contadorItens at 2, this appends a newline, then 63*, then the pairs, then
		// ICMS#00|Nitem#3|. The whole accumulated text, not just this line, is then written to the
		// file.
		textoPersistencia += "\n"+6+""+contadorICMS+"*" + novaLinhaPers + "ICMS#00|"+"Nitem#" + contadorICMS +"|";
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
			int[] Maximo_array = { 1, 2, 1, 5 };
			int[] Minimo_array = { 1, 2, 1, 2 };
			
			for (int i = 0; i < tag.length; i++) {
				
				if (!(tag[i].equals (""))) {
					parametroAnalisado = tag[i];
				
					tamMaximo = Maximo_array[i];
					tamMinimo = Minimo_array[i];

					// For the fourth position this is .{2,5}, so "18.00" passes and "7" fails.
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

			// This also catches the size TelleviaException above and the index error from a fifth
			// non-empty tag, so callers see only this message.
			throw new TelleviaException ("Erro no preenchimento da(s) tag(s)");
		}
	}

}
