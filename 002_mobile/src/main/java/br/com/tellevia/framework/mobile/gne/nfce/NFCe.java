package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Objetos;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlContingencia;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;
import java.util.ArrayList;
import java.util.HashMap;

public class NFCe extends Utils {

	private String originLog = "NFCE";

	@Override
	protected void log(int level, String msgTrace) {
		TelleviaLogger.getReference().log(level, originLog, msgTrace);
	}

	private ArrayList<String[]> listaPag;
	private HashMap<String, String> parametrosAdicionais = new HashMap<String, String>();
	
	/**
	 * This field is static, so every NFCe instance shares the same object.
	 */
	public static Op_XmlAuxiliar xmlAuxi = (Op_XmlAuxiliar) Objetos.getInstance(74);
	public boolean bEnvioContingenciaOffline = false;

	Op_XmlContingencia xmlContingencia;

	Layout objlay;
	PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();

	/********************************************** Armazenamento Propriedades ************************************************/

	/* Impostos */
	private String[] pszICMS;
	private String[] pszPIS;
	private String[] pszPISST;
	private String[] pszCOFINS;
	private String[] pszCOFINSST;
	private String[] pszISS;
	private String[] pszLeiImposto;
	private String[] pszCombustivel;
	private String[] pszRastro;

	private void setImpostoICMS(String[] pszICMS) {
		this.pszICMS = pszICMS;
	}

	private String[] getImpostoICMS() {
		return pszICMS;
	}

	private void setImpostoPIS(String[] pszPIS) {
		this.pszPIS = pszPIS;
	}

	private String[] getImpostoPIS() {
		return pszPIS;
	}

	private void setImpostoPISST(String[] pszPISST) {
		this.pszPISST = pszPISST;
	}

	private String[] getImpostoPISST() {
		return pszPISST;
	}

	private void setImpostoCOFINS(String[] pszCOFINS) {
		this.pszCOFINS = pszCOFINS;
	}

	private String[] getImpostoCOFINS() {
		return pszCOFINS;
	}

	private void setImpostoCOFINSST(String[] pszCOFINSST) {
		this.pszCOFINSST = pszCOFINSST;
	}

	private String[] getImpostoCOFINSST() {
		return pszCOFINSST;
	}

	private void setImpostoISS(String[] pszISS) {
		this.pszISS = pszISS;
	}

	private String[] getImpostoISS() {
		return pszISS;
	}

	private void setLeiImposto(String[] pszLeiImposto) {
		this.pszLeiImposto = pszLeiImposto;
	}

	private String[] getLeiImposto() {
		return pszLeiImposto;
	}

	private void setCombistuvel(String[] pszCombustivel) {
		this.pszCombustivel = pszCombustivel;
	}

	private String[] getCombustivel() {
		return pszCombustivel;
	}

	private void setRastro(String[] pszRastro) {
		this.pszRastro = pszRastro;
	}

	private String[] getRastro() {
		return pszRastro;
	}

	/**
	 * There are eleven slots, indexes 0 to 10. An empty value is ignored, so the slot keeps its
	 * previous content.
	 */
	private String[] pszInfoEstendida = new String[11];

	private void setInfoEstendida(int iIndice, String pszInformacao) {
		if (!fnTaVazio(pszInformacao)) {
			pszInfoEstendida[iIndice] = pszInformacao;
		}
	}

	private String getInfoEstendida(int iIndice) {
		String pszRetorno = null;

		pszRetorno = pszInfoEstendida[iIndice];

		return pszRetorno;
	}

	/**
	 * Only the tax arrays are reset here. The vBC lists and pszInfoEstendida keep their contents.
	 */
	private void fnLimparPropriedadesVenda() {
		pszICMS = null;
		pszPIS = null;
		pszPISST = null;
		pszCOFINS = null;
		pszCOFINSST = null;
		pszISS = null;
		pszLeiImposto = null;
		pszCombustivel = null;
		pszRastro = null;
	}

	ArrayList<String> listICMSvBC = new ArrayList<String>();
	ArrayList<String> listPISvBC = new ArrayList<String>();
	ArrayList<String> listCOFINSvBC = new ArrayList<String>();
	ArrayList<String> listISSQNvBC = new ArrayList<String>();

	/*
	 * Parametros de substituicao (numero e serie da nota)
	 */
	private String strNNFSubstituicao = null;

	private String getNNFSubstituicao() {
		return strNNFSubstituicao;
	}

	private void setNNFSubstituicao(String strNNFSubstituicao) {
		this.strNNFSubstituicao = strNNFSubstituicao;
	}

	private String strSerieSubstituicao = null;

	private String getSerieSubstituicao() {
		return strSerieSubstituicao;
	}

	private void setSerieSubstituicao(String strSerieSubstituicao) {
		this.strSerieSubstituicao = strSerieSubstituicao;
	}

	private void fnLimparParametrosSubstituicao() {
		strNNFSubstituicao = null;
		strSerieSubstituicao = null;
	}

	/**
	 * This returns false for an empty list or for an index past the last element. The getters then
	 * return null instead of throwing.
	 */
	private boolean fnVerificarListvBC(ArrayList list, int iIndice) {
		boolean bRetorno = false;

		if (!list.isEmpty()) {
			if (iIndice <= (list.size() - 1))
				bRetorno = true;
			else
				bRetorno = false;
		}

		return bRetorno;
	}

	private void fnLimparvBC() {
		listICMSvBC.clear();
		listPISvBC.clear();
		listCOFINSvBC.clear();
		listISSQNvBC.clear();
	}

	private void setvBCICMS(String strvBC) {
		listICMSvBC.add(strvBC);
	}

	private String getvBCICMS(int iIndice) {

		if (fnVerificarListvBC(listICMSvBC, iIndice)) {
			return listICMSvBC.get(iIndice);
		} else
			return null;
	}

	private void setvBCPIS(String strvBC) {
		listPISvBC.add(strvBC);
	}

	private String getvBCPIS(int iIndice) {
		if (fnVerificarListvBC(listPISvBC, iIndice)) {
			return listPISvBC.get(iIndice);
		} else
			return null;
	}

	private void setvBCCOFINS(String strvBC) {
		listCOFINSvBC.add(strvBC);
	}

	private String getvBCCOFINS(int iIndice) {
		if (fnVerificarListvBC(listCOFINSvBC, iIndice)) {
			return listCOFINSvBC.get(iIndice);
		} else
			return null;
	}

	private void setvBCISSQN(String strvBC) {
		listISSQNvBC.add(strvBC);
	}

	private String getvBCISSQN(int iIndice) {
		if (fnVerificarListvBC(listISSQNvBC, iIndice)) {
			return listISSQNvBC.get(iIndice);
		} else
			return null;
	}

	protected int fnValidarParametro(String[] pszParametros, String[] pszValores, int[] iTamanhoMinimo,
			int[] iTamanhoMaximo) {
		int iRetorno = -99;
		int iTamanhoMax = 0;
		int iTamanhoMin = 0;
		boolean bParametroAceito = false;

		for (int i = 0; i < pszParametros.length; i++) {

			// An empty tag skips the check. An empty value returns 1 without any length check, so
			// minimum lengths apply only to filled values. -99 is returned only when every tag is
			// empty.
			if (!fnTaVazio(pszParametros[i])) {

				if (!fnTaVazio(pszValores[i])) {
					iTamanhoMin = iTamanhoMinimo[i];

					iTamanhoMax = iTamanhoMaximo[i];

					// The length is checked with a regex, so ".{7,7}" accepts "1234567" and
					// rejects "123456". A value containing a line break never matches, because '.'
					// excludes line terminators.
					String pszMatches = ".{" + iTamanhoMin + "," + iTamanhoMax + "}";

					bParametroAceito = pszValores[i].matches(pszMatches);

					if (!bParametroAceito) {
						throw new TelleviaException(-99,
								"Parametro fora da especificacao: " + pszParametros[i]);
					} else {
						iRetorno = 1;
					}
				} else {
					iRetorno = 1;

				}
			}

		}

		return iRetorno;
	}

	// Compara o estado pedido com o estado gravado em CONFIGURACAO\EstadoCFe
	protected int fnVerificarEstadoNota(int iEstadoAtual) {
		int iRetorno = -1;
		int iEstadoAtualGNE = 0;

		iEstadoAtualGNE = fnVerificarEstadoNota();

		// Each requested state maps to the stored states it may follow. An open is accepted from
		// 0, 5 or 6, and tax configuration (21) from 1 or 2. Request 6 returns 0 instead of a
		// negative code, and an unknown request returns -1.
		switch (iEstadoAtual) {
		case 1:
			if ((iEstadoAtualGNE == 0) || (iEstadoAtualGNE == 5) || (iEstadoAtualGNE == 6)) {
				iRetorno = 1;
			} else {
				iRetorno = -130;
			}
			break;
		case 2:
			if ((iEstadoAtualGNE == 1) || (iEstadoAtualGNE == 2)) {
				iRetorno = 1;
			} else {
				iRetorno = -132;
			}
			break;
		case 3:
			if (iEstadoAtualGNE == 2) {
				iRetorno = 1;
			} else {
				iRetorno = -133;
			}
			break;
		case 4:
			if (iEstadoAtualGNE == 3) {
				iRetorno = 1;
			} else {
				iRetorno = -134;
			}
			break;
		case 5:
			if (iEstadoAtualGNE == 4) {
				iRetorno = 1;
			} else {
				iRetorno = -135;
			}

			break;
		case 6:
			if ((iEstadoAtualGNE >= 1) && iEstadoAtualGNE <= 5) {
				iRetorno = 1;
			} else {
				iRetorno = 0;
			}

			break;
		case 21:
			if ((iEstadoAtualGNE == 1) || (iEstadoAtualGNE == 2)) {
				iRetorno = 1;
			} else {
				iRetorno = -100;
			}
			break;
		case 62:
		case 63:
		case 64:
		case 65:
			if (iEstadoAtualGNE == 2) {
				iRetorno = 1;
			} else {
				iRetorno = -100;
			}
			break;
		default:
			break;
		}

		return iRetorno;
	}

	protected int fnVerificarEstadoNota() {
		String pszEstadoCFe = Utils.pesquisarValor("CONFIGURACAO\\EstadoCFe", 1);

		// A non-numeric EstadoCFe throws NumberFormatException, not TelleviaException.
		int iEstadoAtualGNE = Integer.valueOf(pszEstadoCFe);
		return iEstadoAtualGNE;

	}
	
	public int fnAbrirNFCePersistencia(String[] valor) throws TelleviaException {
		int iRetorno = -1;

		/* 00 | pszCPF 		    | alfa 	11-21 */
		/* 01 | pszNome         | alfa 	2-60  */
		/* 02 | pszLgr 		    | alfa 	2-60  */
		/* 03 | pszNro 		    | alfa 	1-60  */
		/* 04 | pszBairro 	    | alfa 	1-60  */
		/* 05 | pszcMun 		    | num  	7-7   */
		/* 06 | pszMunicipio     | alfa 	2-60  */
		/* 07 | pszUF  		    | alfa 	2-2   */
		/* 08 | pszCEP 		    | alfa 	8-8   */

		/*
		 * Abre a NFC-e e grava a persistencia dos dados do consumidor
		 */

		if (fnVerificarEstadoNota(1) != 1) {
			// The state is read a second time to get the specific error code. For a request of 1
			// this is always -130.
			iRetorno =  fnVerificarEstadoNota(1);
			throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para abertura");
		} else {
			
			// Counters, the persistence file and parametrosAdicionais are cleared before any
			// validation. If validation fails afterwards, the earlier data is already gone but
			// EstadoCFe is not changed.
			fnZerarContadorItem();
			fnZerarContadorPagamento();

			objPersistenciaAuxiliar.fnApagaArquivoPersistencia();
			objPersistenciaAuxiliar.fnZerarPersistenciaMemoria();
			parametrosAdicionais.clear();
		}

		try {
			
		
			// Address fields 2 to 7 must be either all empty or all filled. CEP (index 8) is not
			// part of this rule and is checked only by length.
			if ((fnTaVazio(valor[2])) && (!fnTaVazio(valor[3]) || 
										  !fnTaVazio(valor[4]) || 
										  !fnTaVazio(valor[5]) || 
										  !fnTaVazio(valor[6]) || 
										  !fnTaVazio(valor[7])) ||
					    !fnTaVazio(valor[2]) && (fnTaVazio(valor[3]) || 
					    						 fnTaVazio(valor[4]) || 
					    						 fnTaVazio(valor[5]) || 
					    						 fnTaVazio(valor[6]) || 
					    						 fnTaVazio(valor[7]))) {
				throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
			} else {
				String[] tag = { "pszCPF", "pszNome", "pszLgr", "pszNro", "pszBairro", "pszcMun", "pszMunicipio", "pszUF",
						"pszCEP" };

				String pszTipoAmbiente = Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1);

				// Em ambiente 2 ou 3 o nome do consumidor recebe o texto de homologacao
				if ((pszTipoAmbiente.equals("2") || pszTipoAmbiente.equals("3")) && !fnTaVazio(valor[0])) {
					valor[1] = "NF-E EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL";
				}

				// MaxLength
				int maximo_array[] = { 21, 60, 60, 60, 60, 7, 60, 2, 8 };
				// MinLength
				int minimo_array[] = { 11, 2, 2, 1, 1, 7, 2, 2, 8 };

				iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);

				if (iRetorno != 1) {
										
					throw new TelleviaException(iRetorno, "Erro ao validar parametros de abertura");
				}

				// The loop stops before the last element, so the final entry (CEP for a 9-entry
				// array) is stored without fnTratarCaracteresEspeciais.
				for (int i = 0; i < valor.length - 1; i++) {
					valor[i] = Utils.fnTratarCaracteresEspeciais(valor[i], 1);
				}

				String[] pszDadosPersistencia = new String[tag.length];

				for(int i=0;i<tag.length;i++){
					// Each entry is the tag name joined to its value by D_CERQUILHA. The tag order
					// must match the index layout documented above.
					pszDadosPersistencia[i] = tag[i] + D_CERQUILHA + valor[i];
				}

				iRetorno = objPersistenciaAuxiliar.fnGerarPersistencia(pszDadosPersistencia, 1);
			}

		} catch (TelleviaException e) {
			throw e;
		}

		// The state becomes 1 only after the open succeeds, because any exception leaves before
		// this line.
		RegAlterarValor("CONFIGURACAO\\EstadoCFe", "1", 1);

		return iRetorno;

	}

	public int fnAbrirNumSeriePersistencia(String[] valor) throws TelleviaException {
		int iRetorno = -1;

		/* 00 | nNF 			    | num */
		/* 01 | Serie 	        | num */
		/* 02 em diante | mesmos dados de fnAbrirNFCePersistencia */

		/*
		 * Grava numero e serie e abre a NFC-e com os dados do consumidor
		 */
		
		if (fnVerificarEstadoNota(1) != 1) {
			iRetorno = fnVerificarEstadoNota(1);
			throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para abertura");
		} else {
			fnZerarContadorItem();
			fnZerarContadorPagamento();
		}

		try {
			// Entries 2 to 10 of valor map to 0 to 8 here. More than 11 entries overflow this
			// array, and fewer leave nulls at the end.
			String[] valorCopy = new String[9];

			objPersistenciaAuxiliar.fnApagaArquivoPersistencia();
			objPersistenciaAuxiliar.fnZerarPersistenciaMemoria();
			parametrosAdicionais.clear();

			// Cria um vetor semelhante a lista de tabulacao, mas sem o
			// numero e serie
			int j = 0;
			for (int i = 2; i < valor.length; i++) {

				valorCopy[j] = valor[i];
				j++;

			}

			if (fnTaVazio(valor[0]) || fnTaVazio(valor[1])) {
				throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
			} else {
				// nNF and Serie are written before the nested open runs. If that open throws,
				// these values stay written.
				RegAlterarValor("IDE\\nNF", valor[0], 1);
				RegAlterarValor("IDE\\Serie", valor[1], 1);

				iRetorno = fnAbrirNFCePersistencia(valorCopy);

			}

		} catch (TelleviaException e) {
			throw e;
		}

		RegAlterarValor("CONFIGURACAO\\EstadoCFe", "1", 1);

		return iRetorno;
	}

	/**
	 * This method neither checks the note state nor clears the existing persistence. It
	 * regenerates the persistence with the e-mail and then updates it only when generation
	 * returned 1.
	 */
	public int fnIdentificarConsumidorNFCePersistencia(String[] valor) throws TelleviaException{
		
		int iRetorno = -1;
				
		/* 00 a 08 | mesmos dados de fnAbrirNFCePersistencia */
		/* 09 | pszEmail         | alfa 	0-60 */
		
		try{
			
			if ((fnTaVazio(valor[2])) && (!fnTaVazio(valor[3]) || 
										  !fnTaVazio(valor[4]) || 
										  !fnTaVazio(valor[5]) || 
										  !fnTaVazio(valor[6]) || 
										  !fnTaVazio(valor[7])) ||
					    !fnTaVazio(valor[2]) && (fnTaVazio(valor[3]) || 
					    						 fnTaVazio(valor[4]) || 
					    						 fnTaVazio(valor[5]) || 
					    						 fnTaVazio(valor[6]) || 
					    						 fnTaVazio(valor[7]))) {
				throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
			} 
			
				String pszTipoAmbiente = Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1);

				// Em ambiente 2 ou 3 o nome do consumidor recebe o texto de homologacao
				if ((pszTipoAmbiente.equals("2") || pszTipoAmbiente.equals("3")) && !fnTaVazio(valor[0])) {
					valor[1] = "NF-E EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL";
				}

				String[] tag = { "pszCPF", "pszNome", "pszLgr", "pszNro", "pszBairro", "pszcMun", "pszMunicipio", "pszUF",
						"pszCEP", "pszEmail" };

				// MaxLength
				int maximo_array[] = { 21, 60, 60, 60, 60, 7, 60, 2, 8, 60 };
				// MinLength
				int minimo_array[] = { 11, 2, 2, 1, 1, 7, 2, 2, 8, 0 };


				iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);

				if (iRetorno != 1) {
				
					throw new TelleviaException(iRetorno, "Erro ao validar parametros de abertura");
				}

				// The last element (pszEmail when 10 are given) skips special-character treatment.
				for (int i = 0; i < valor.length - 1; i++) {
					valor[i] = Utils.fnTratarCaracteresEspeciais(valor[i], 1);
				}

				
				String[] pszDadosPersistencia = new String[tag.length];

				for(int i=0;i<tag.length;i++){
					pszDadosPersistencia[i] = tag[i] + D_CERQUILHA + valor[i];
				}

				iRetorno = objPersistenciaAuxiliar.fnGerarPersistencia(pszDadosPersistencia, 1);
				
				if (iRetorno == 1) {
					iRetorno = objPersistenciaAuxiliar.fnAtualizarPersistencia();
				}
		} catch (TelleviaException e) {
			throw e;
		}

		return iRetorno;
	}

	public int fnConfImposto(String strTipoImposto, String strValores) {
		int iRetorno = -1;

		String strImposto = null;
		String strParametros = null;

		try {

			// Any state other than 1 or 2 is reported as -100, whatever code was returned.
			iRetorno = fnVerificarEstadoNota(21);
				
			if(iRetorno != 1){
				throw new TelleviaException(-100,
						"Erro encontrado: NFC-e fora do estado de configuracao de impostos");
				}

			// Every comma becomes a dot, so decimal commas are accepted. A comma can never act as
			// a separator, since only ';' splits fields.
			strParametros = strValores.replaceAll(",", ".");
			strImposto = strTipoImposto.toUpperCase();

			// Matching uses contains, so the order matters: ICMS and ISSQN are tested before PIS,
			// and COFINS is tested last. The ICMS branch then requires an exact name, for example
			// "ICMS00".
			if (strImposto.contains("ICMS")) {
				iRetorno = fnConfImpostoICMS(strImposto, strParametros);
			} else if (strImposto.contains("ISSQN")) {
				iRetorno = fnConfImpostoISSQN(strParametros);
			} else if (strImposto.contains("PIS")) {
				iRetorno = fnConfImpostoPIS(strImposto, strParametros);
			} else if (strImposto.contains("COFINS")) {
				iRetorno = fnConfImpostoCOFINS(strImposto, strParametros);
			} else {
				throw new TelleviaException(-99,
						"Erro encontrado: " + strImposto + " invalido para configuracao de imposto");
			}

		} catch (TelleviaException e) {
			throw e;
		}

		return iRetorno;
	}

	private int fnConfImpostoICMS(String strTipoICMS, String strValores) {
		int iRetorno = -1;

		String[] strParametros = null;

		try {

			// The limit of 22 keeps trailing empty fields and caps the array at 22 entries, so
			// "a;;" yields three entries, not one. Each branch reads fixed indexes (ICMS90 reads 0
			// to 20), so a string with too few fields throws ArrayIndexOutOfBoundsException
			// instead of TelleviaException.
			strParametros = strValores.split(";", 22);

			if (strParametros == null) {
				throw new TelleviaException(-99,
						"Erro encontrado: Valores para configuracao de impostos invalidos/nulos");
			}

			// Validar corretamente o ICMS que devera ser passado como parametro
			if (strTipoICMS.equals("ICMS00")) {
				iRetorno = fnConfImpostoICMS00(strParametros[0], strParametros[1], strParametros[2], strParametros[3],
						strParametros[4], strParametros[5], strParametros[6], strParametros[7]);
			} else if (strTipoICMS.equals("ICMS20")) {
				iRetorno = fnConfImpostoICMS20(strParametros[0], strParametros[1], strParametros[2], strParametros[3],
						strParametros[4], strParametros[5], strParametros[6], strParametros[7], strParametros[8],
						strParametros[9], strParametros[10], strParametros[11]);
			} else if (strTipoICMS.equals("ICMS40")) {
				iRetorno = fnConfImpostoICMS40(strParametros[0], strParametros[1], strParametros[2], strParametros[3]);
			} else if (strTipoICMS.equals("ICMS60")) {
				iRetorno = fnConfImpostoICMS60(strParametros[0], strParametros[1], strParametros[2], strParametros[3],
						strParametros[4], strParametros[5], strParametros[6], strParametros[7], strParametros[8],
						strParametros[9], strParametros[10], strParametros[11], strParametros[12]);
			} else if (strTipoICMS.equals("ICMS90")) {
				iRetorno = fnConfImpostoICMS90(strParametros[0], strParametros[1], strParametros[2], strParametros[3],
						strParametros[4], strParametros[5], strParametros[6], strParametros[7], strParametros[8],
						strParametros[9], strParametros[10], strParametros[11], strParametros[12], strParametros[13],
						strParametros[14], strParametros[15], strParametros[16], strParametros[17], strParametros[18],
						strParametros[19], strParametros[20]);
			} else if (strTipoICMS.equals("ICMSSN102")) {
				iRetorno = fnConfImpostoICMSSN102(strParametros[0], strParametros[1]);
			} else if (strTipoICMS.equals("ICMSSN500")) {
				iRetorno = fnConfImpostoICMSSN500(strParametros[0], strParametros[1], strParametros[2], strParametros[3],
						strParametros[4], strParametros[5], strParametros[6], strParametros[7], strParametros[8],
						strParametros[9], strParametros[10], strParametros[11], strParametros[12]);
			} else if (strTipoICMS.equals("ICMSSN900")) {
				iRetorno = fnConfImpostoICMSSN900(strParametros[0], strParametros[1], strParametros[2], strParametros[3],
						strParametros[4], strParametros[5], strParametros[6], strParametros[7], strParametros[8],
						strParametros[9], strParametros[10], strParametros[11], strParametros[12], strParametros[13],
						strParametros[14], strParametros[15], strParametros[16], strParametros[17]);
			} else {
				throw new TelleviaException(-99,
						"Erro encontrado: " + strTipoICMS + " invalido para configuracao");
			}

			// Each successful ICMS configuration appends an empty ISSQN base, so listISSQNvBC
			// grows by one entry per ICMS call.
			setvBCISSQN("");
			return iRetorno;
		} catch (TelleviaException e) {
			throw e;
		}

	}

}
