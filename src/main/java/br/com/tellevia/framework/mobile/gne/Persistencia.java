/*
 * Turns parallel arrays of tag names and values into one persistence line and hands that line to
 * the subclass's gerarPersistencia. Before that, each non-empty value's length is checked against
 * per-position minimum and maximum sizes. Status travels through the inherited erro field: 1 for
 * success, -99 for an invalid line or parameter and -52 from the load check. Errors reach the
 * caller as TelleviaException. processar chains the load check, fnValidarParametro,
 * gerarPersistencia and fnPersistenciaMemoria in that order.
 */
package br.com.tellevia.framework.mobile.gne;

import android.os.Environment;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import java.io.File;
import java.util.ArrayList;

public abstract class Persistencia extends Utils{

	public abstract String gerarPersistencia(String textoPersistencia_gerada);

	public abstract void verificaMaquina();

	/**
	 * Loads Persistencia.txt into the inherited textoPersistencia only while that text is empty,
	 * so later calls reuse the loaded text. It then runs lerPersistenciaPorLinha with a new empty
	 * list and sets persistenciaMemoria_flag.
	 */
	public void verificarlerPersistencia(int getOpNF){

		 ArrayList<String> persistencia = new ArrayList<String>();

			if(textoPersistencia.equals("")){

				textoPersistencia = fnLerArquivoTexto("Persistencia.txt");

				lerPersistenciaPorLinha(persistencia);

				persistenciaMemoria_flag = true;
			}

	}

	public String validarParametros(String[] tag, String[] valores, int[] Minimo_array, int[] Maximo_array){

		try{

			String novoTextoPers = "";

			int tamMinimo = 0, tamMaximo = 0;

			String primeiraTag = tag[0];

			// valores de combustivel ficam guardados para uso posterior
			if(primeiraTag.equalsIgnoreCase("pszcProdANP")){

				// For a non-null value the three-way test is always true, since no string equals
				// both an empty string and a single space. Every value of the call is therefore
				// appended. A null value throws at equals and ends in the catch below.
				for(int i=0;i<tag.length;i++){

					if(!valores[i].equals("") || !valores[i].equals(" ") || valores[i].equals(null)){
						Utils.valoresConfCombustivel.add(valores[i]);
					}
				}
			}

			boolean tamanhoAceito = false;

			ArrayList<String> retornoValores = new ArrayList<String>();

			// A position is length-checked only when its value is non-empty. Empty values pass
			// unchecked but are still collected, so retornoValores keeps one entry per tag, in tag
			// order.
			for(int i=0;i<tag.length;i++){

				if((!tag[i].equals("") || !tag[i].equals(" ") || !tag[i].equals(null)) && !valores[i].isEmpty()){

					log(16, "Analisando valores");

					String parametroAnalisado = tag[i];

					tamMaximo = Maximo_array[i];
					tamMinimo = Minimo_array[i];

					// Example: min 2 and max 5 give .{2,5}, which accepts abc and rejects abcdef.
					// The dot does not match line terminators, so a value containing a newline
					// fails. A minimum above the maximum makes matches throw
					// PatternSyntaxException, which is caught below.
					String expMatch = ".{"+tamMinimo+","+tamMaximo+"}";

					tamanhoAceito = valores[i].matches(expMatch);

					if(!tamanhoAceito){
						throw new TelleviaException("Erro no preenchimento da(s) tag(s)! Valor da tag " + tag[i]
								+ " fora da especificacao!");
					}
				}
				retornoValores.add(valores[i]);
			}

			for(int i=0;i<retornoValores.size();i++){

				log(16, "Adicionando texto persistencia: " + novoTextoPers);

				// Each entry adds tag, D_CERQUILHA, value and D_PIPE. Tags a and b with values 1
				// and 22 give a, D_CERQUILHA, 1, D_PIPE, b, D_CERQUILHA, 22, D_PIPE concatenated.
				// The log above prints the text as it was before the current entry.
				novoTextoPers+= tag[i] + D_CERQUILHA + retornoValores.get(i) + D_PIPE;
			}
			return novoTextoPers;
		}
		catch(Exception exc){
			// Any error, including a length rejection or arrays shorter than tag, is rethrown as a
			// TelleviaException with the message only.
			throw new TelleviaException(exc.getMessage());
		}
	}

	/**
	 * The load check runs only when operacao is not 1. With the shown
	 * fnVerificaPersistenciaMemoria it yields -52.
	 */
	public void processar(String[] tags, String[] valores, int operacao,
			int[] tamanhoMinimo_array,int[] tamanhoMaximo_array) {

		if(operacao != 1){

			erro = fnVerificaCargaPersistencia();
		}

		// fnValidarParametro either throws or returns with erro set to 1, which overwrites the
		// load-check value set above. The test below can see another value only if the subclass's
		// gerarPersistencia changes erro.
		String pszTextoPersistencia = fnValidarParametro(tags, valores, tamanhoMinimo_array, tamanhoMaximo_array);

		String pszPersistenciaMemoria = gerarPersistencia(pszTextoPersistencia);

		if (erro == 1) {

			log(16, "Gravacao de linha na persistencia " + "realizada com sucesso");

			// A line that is blank after trimming gives -99 and skips the second log. A null line
			// throws TelleviaException.
			erro = fnPersistenciaMemoria(pszPersistenciaMemoria);

			if (erro == 1) {


					log(16, pszPersistenciaMemoria);
			}

		}
	}

	/**
	 * The boolean from delete is not checked, so an absent file passes silently. Only an exception
	 * from building or deleting the File becomes TelleviaException.
	 */
	public void fnApagaArquivoPersistencia(){

		try{

			File fArquivo = new File(Environment.getExternalStorageDirectory(), "Persistencia.txt");

			fArquivo.delete();

		}catch(Exception e){
			throw new TelleviaException("Erro ao deletar arquivo: " + e.getMessage());
		}
	}

	/**
	 * Sets erro to -99 first and to 1 after each accepted value, so an empty parameter array
	 * leaves -99 and ends in the Parametro invalido ou nulo exception. Emptiness is tested on the
	 * trimmed value, but the length check and the stored value use it untrimmed.
	 */
	public String fnValidarParametro(String[] pszParametros, String[] pszValores,

			int[] iTamanhoMinimo, int[] iTamanhoMaximo){

		erro = -99;

		int iTamanhoMax = 0, iTamanhoMin= 0;

		boolean bParametroAceito = false;
		String pszPersistencia = "";

		ArrayList<String> alValores = new ArrayList<String>();

		try{

			for(int i=0;i<pszParametros.length;i++){

				if(!pszParametros[i].trim().equals("") || !pszParametros[i].trim().equals(" ")
						|| !pszParametros[i].trim().equals(null))
				{
					if(!pszValores[i].trim().isEmpty()){

						iTamanhoMin = iTamanhoMinimo[i];
						iTamanhoMax =iTamanhoMaximo[i];

						String pszMatches = ".{"+iTamanhoMin+","+iTamanhoMax+"}";

						bParametroAceito= pszValores[i].matches(pszMatches);

						// The first value outside its range stops the loop with erro at -99, which
						// leads to the throw below.
						if(!bParametroAceito){

							erro= -99;
							break;
						}
						else{

							erro= 1;
							alValores.add(pszValores[i]);
						}
					}
					else{

						erro= 1;
						alValores.add(pszValores[i]);
					}
				}
			}

			if(erro == 1){

				for(int i=0;i<alValores.size();i++){

					// alValores holds one entry per parameter, in order, so index i pairs each
					// parameter name with its own value.
					pszPersistencia+= pszParametros[i] + D_CERQUILHA + alValores.get(i) + D_PIPE;
				}
				return pszPersistencia;
			}
			else{
				// This throw is caught by the catch below and reaches the caller prefixed with
				// Erro ao validar parametros.
				throw new TelleviaException("Parametro invalido ou nulo");
			}
		}
		catch(Exception e){
			throw new TelleviaException("Erro ao validar parametros: " + e.getMessage());
		}
	}

	public int fnPersistenciaMemoria(String pszLinhaPersistencia){

		erro = -1;

		try{

			// A line that is blank after trimming gives -99 and any other line gives 1. The result
			// is also stored in erro.
			if(pszLinhaPersistencia.trim().equals("") || pszLinhaPersistencia.trim().equals(" ")
					|| pszLinhaPersistencia.trim().equals(null))
			{
				erro = -99;
			}
			else{
				erro = 1;
			}
		}catch(Exception e){
			throw new TelleviaException("Linha nao contem conteudo");
		}

		return erro;
	}

	/**
	 * Always reports -1 and stores it in erro.
	 */
	public int fnVerificaPersistenciaMemoria(){

		erro = -1;

		return erro;
	}

	public int fnVerificaCargaPersistencia(){

		erro = -1;

		try{
			// Both checks call fnVerificaPersistenciaMemoria, which always returns -1, so this
			// method returns -52.
			if(fnVerificaPersistenciaMemoria() == 1){
				erro = 1;
			}
			else{

				if (fnVerificaPersistenciaMemoria() == 1){
					erro = 1;
				}
				else{
					erro = -52;
				}
			}
		}catch(Exception e){
			throw new TelleviaException("Nao foi possivel carregar a "
					+ "lista de persistencia para memoria");
		}

		return erro;
	}

	/**
	 * Only sets erro to 1 and returns it; no stored data is touched.
	 */
	public int fnZerarPersistenciaMemoria(){

		erro = -1;
		try{

			erro = 1;
		}catch(Exception e){
			throw new TelleviaException("Nao foi possivel descarregar a persistencia da memoria");
		}

		return erro;
	}
}
