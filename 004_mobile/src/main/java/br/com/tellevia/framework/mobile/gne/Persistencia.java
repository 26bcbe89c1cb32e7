package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import java.util.ArrayList;

public abstract class Persistencia extends Utils {
	
	/**
	 * Método responsavel pela leitura do arquivo de persistencia. Ele recupera a lista de tags do arquivo
	 * e salva em um ArrayList de String. Caso o tipo esteja definido, ele descobre o numItem do ultimo item
	 * registrado no arquivo.
	 * @param tipo
	 */
	public void verificarlerPersistencia(int tipo){
		ArrayList<String> persistencia = new ArrayList<String>();
		
		// The file is read only while nothing is cached in textoPersistencia. Later calls reuse
		// the memory copy, and tipo 2 just advances contadorItens instead of rescanning.
		if(textoPersistencia.equals("")){
			textoPersistencia = lerArquivoTexto("Persistencia.txt", true);
			lerPersistenciaPorLinha(persistencia);
			// tipo 0 skips the lookup of the next item number.
			if(tipo!=0)
				this.retornarNumProxItemPersistencia(persistencia, tipo);
			
			persistenciaMemoria_flag = true;
		}else{
			if(tipo == 2)
				contadorItens++;
		}
	}
	
	public abstract void gerarPersistencia(String texto);
	
	public abstract void verificaMaquina();
	
	/**
	 * @return (String) texto no formato tag#valor| a ser salvo no arquivo de persistencia.
	 */
	public String validarParametros(String[] tag, String[] valores, int[] Minimo_array, int[] Maximo_array){
		try{
			String novoTextoPers = "";
			String parametroAnalisado = "";
			String expMatch = "";
			int tamMinimo = 0;
			int tamMaximo = 0;
			boolean tamanhoAceito = false;
			
			ArrayList<String> retornoValores = new ArrayList<String>();
					
			for(int i = 0; i < tag.length; i++){
				if(!tag[i].equals("")){
					log(16, "Analisando valores");
					parametroAnalisado = tag[i];
					tamMaximo = Maximo_array[i];
					tamMinimo = Minimo_array[i];
					
					// The size check is a regex, e.g. min 1 and max 3 give ".{1,3}".
					expMatch = ".{" + tamMinimo + "," + tamMaximo + "}";
					
					tamanhoAceito = valores[i].matches(expMatch);
					if(!tamanhoAceito)
						throw new TelleviaException("Tamanho invalido para a tag " + parametroAnalisado);
				}
				
				retornoValores.add(valores[i]);
			}
			
			//reescreve o texto
			for(int i = 0; i < retornoValores.size(); i++){
				log(16, "Adicionando texto persistencia: "+novoTextoPers);
				novoTextoPers += tag[i] + "#" + retornoValores.get(i) + "|";
				
			}
			
			return novoTextoPers;
		}catch(Exception exc){
			throw new TelleviaException("Erro no preenchimento da(s) tag(s)");
		}
	}
	
	public void processar(String[] tags, String[] valores, int tipo, int[] tamanhoMin, int[] tamanhoMax){
		String textoGerado = "";
		// The state check runs first, so nothing is built or read in a wrong state.
		verificaMaquina();
		log(16, "Maquina de estado");
		textoGerado = validarParametros(tags, valores, tamanhoMin, tamanhoMax);
		try {
			log(16, "Ler persistencia");
			verificarlerPersistencia(tipo);
		}catch (Exception e) {}
		log(16, "Gerar persistencia");
		gerarPersistencia(textoGerado);
	}
}
