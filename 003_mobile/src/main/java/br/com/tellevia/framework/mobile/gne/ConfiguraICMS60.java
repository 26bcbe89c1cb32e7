/*
 * Builds and stores the ICMS 60 line for the next item. gerarPersistencia wraps the validated
 * tag#valor| pairs from validarParametros, appends them to textoPersistencia, rewrites
 * Persistencia.txt and sets persistenciaMemoria_flag. verificaMaquina lets the caller proceed only
 * when the status check on 1,2,3 succeeds.
 */
package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import java.util.ArrayList;

class ConfiguraICMS60 extends Persistencia{
	
	/**
	 * Fetched once per instance at construction. The cast throws ClassCastException if that
	 * instance is not a ConfiguracaoAuxiliar.
	 */
	ConfiguracaoAuxiliar o_c = (ConfiguracaoAuxiliar) Objetos.getInstance (1);
	
	@Override
	void gerarPersistencia(String novaLinhaPers) {
		contadorICMS = Utils.contadorItens + 1;
		textoPersistencia += "\n"+6+""+contadorICMS+"*" + novaLinhaPers + "ICMS#60|"+"Nitem#" + contadorICMS +"|";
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
			// The third and fourth values both take 1 to 13 characters, so "" fails against
			// .{1,13} and "0" passes.
			int[] Maximo_array = { 1, 2, 13, 13 };
			int[] Minimo_array = { 1, 2, 1, 1 };
			
			for (int i = 0; i < tag.length; i++) {
				
				if (!(tag[i].equals (""))) {
					parametroAnalisado = tag[i];
				
					tamMaximo = Maximo_array[i];
					tamMinimo = Minimo_array[i];

					String expMatch = ".{" + tamMinimo + "," + tamMaximo + "}";
					
					tamanhoAceito = valores[i].matches(expMatch);
					if (!tamanhoAceito) {
						throw new TelleviaException ("Tamanho inválido para a tag " + parametroAnalisado);
					}
				}
				retornoValores.add (valores[i]);
			}

			for (int i = 0; i < retornoValores.size (); i++) {
				novoTextoPers += tag[i] + "#" + retornoValores.get (i) + "|";
			}

			return novoTextoPers;
		} catch (Exception exc) {

			// Every failure inside, including the size error above or a null value, ends here with
			// this single message.
			throw new TelleviaException ("Erro no preenchimento da(s) tag(s)");
		}
	}
	

}
