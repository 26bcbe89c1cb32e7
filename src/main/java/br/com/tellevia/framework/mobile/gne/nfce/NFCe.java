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
import java.io.StringReader;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_2100;
import br.com.tellevia.framework.mobile.gne.imp.Datec_350;
import br.com.tellevia.framework.mobile.gne.imp.Formatacao;
import br.com.tellevia.framework.mobile.gne.Op_XmlConsulta;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlCanc;
import java.util.List;
import org.jdom2.output.XMLOutputter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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


    /**
     * Private helpers that check the ICMS tax parameters (ICMS00, ICMS20, ICMS40 and ICMS60)
     * and store them as configuration entries.
     */


    /**
     * Validates the ICMS00 fields and stores them as "key" + D_CERQUILHA + "value" entries.
     * Returns 1 on success. Any invalid field raises TelleviaException with code -99.
     */
    private int fnConfImpostoICMS00(String strOrig, String strCST, String strModBC, String strvBC, String strpICMS, String strvICMS, String strpFCP, String strvFCP) {
        int iRetorno = -1;
        String strVersaoNT = null;
        String[] strConfiguracaoICMS = null;
        try
        {
            strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
            // Format checks run on the normalized text, so the patterns below apply to what
            // fnNormalizarDecimais returns, not to the caller's raw string.
            strvBC = fnNormalizarDecimais(strvBC);
            strpICMS = fnNormalizarDecimais(strpICMS);
            strvICMS = fnNormalizarDecimais(strvICMS);
            strpFCP = fnNormalizarDecimais(strpFCP);
            strvFCP = fnNormalizarDecimais(strvFCP);

            // Each field has a fixed slot: 0 and 1 are headers, 2 to 9 are fields. Optional fields
            // that are not given leave their slot null in the array passed to setImpostoICMS.
            strConfiguracaoICMS = new String[10];
            strConfiguracaoICMS[0] = "ConfImposto" + D_CERQUILHA + "1";
            strConfiguracaoICMS[1] = "ImpostoICMS" + D_CERQUILHA + "ICMS00";


            // Only these four are mandatory. vBC, vICMS and the FCP fields may be empty and are
            // then left out.
            if (fnTaVazio(strOrig) || fnTaVazio(strCST) || fnTaVazio(strModBC) || fnTaVazio(strpICMS))
            {
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS00 invalidos/nulos");
            }

            // orig is a single digit, for example "0".
            if (!strOrig.matches("^[0-9]$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: orig invalido");
            }
            strConfiguracaoICMS[2] = "orig" + D_CERQUILHA + strOrig;

            // CST must be exactly two digits, for example "00". Both "0" and "000" are rejected.
            if (!strCST.matches("^[0-9]{2}$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");
            }
            strConfiguracaoICMS[3] = "CST" + D_CERQUILHA + strCST;

            if (!strModBC.matches("^[0-9]$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: modBC invalido");
            }
            strConfiguracaoICMS[4] = "modBC" + D_CERQUILHA + strModBC;
            
            // The base is handed to setvBCICMS before its format is checked, and also when it is
            // empty. The stored base therefore always takes this call's vBC, even if a later check
            // throws.
            this.setvBCICMS(strvBC);
            
            if (!fnTaVazio(strvBC))
            {
                // Amounts need 1 to 13 integer digits and exactly two decimals. "1234.50" passes;
                // "1234.5" and "1234" fail.
                if (!strvBC.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
                }
                strConfiguracaoICMS[5] = "vBC" + D_CERQUILHA + strvBC;
            }

            // Rates need 1 to 3 integer digits and 2 to 4 decimals. "18.00" and "4.6500" pass;
            // "18" and "18.0" fail.
            if (!strpICMS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: pICMS invalido");
            }
            strConfiguracaoICMS[6] = "pICMS" + D_CERQUILHA + strpICMS;

            if (!fnTaVazio(strvICMS))
            {
                if (!strvICMS.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vICMS invalido");
                }
                strConfiguracaoICMS[7] = "vICMS" + D_CERQUILHA + strvICMS;
            }

            // FCP fields only apply to NT version 4.00
            if (strVersaoNT.matches("4\\.?00"))
            {
                // matches() tests the whole string, so only a version of exactly "4.00" or "400"
                // enables these fields. Any other version skips pFCP and vFCP without an error,
                // and slots 8 and 9 stay null.
                if (!fnTaVazio(strpFCP))
                {
                    if (!strpFCP.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                    {
                        throw new TelleviaException(-99, "Erro encontrado: pFCP invalido");
                    }
                    strConfiguracaoICMS[8] = "pFCP" + D_CERQUILHA + strpFCP;
                }

                if (!fnTaVazio(strvFCP))
                {
                    if (!strvFCP.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    {
                        throw new TelleviaException(-99, "Erro encontrado: vFCP invalido");
                    }
                    strConfiguracaoICMS[9] = "vFCP" + D_CERQUILHA + strvFCP;
                }
            }
            
            this.setImpostoICMS(strConfiguracaoICMS);

            // The catch only rethrows, so -1 is never returned. Failures always reach the caller
            // as TelleviaException.
            iRetorno = 1;
        }
        catch (TelleviaException e)
        {
            throw e;
        }

        return iRetorno;
    }

    /**
     * Same as ICMS00, with a mandatory pRedBC, FCP fields that need NT 4.00, and an optional
     * exemption pair. Uses 14 slots.
     */
    private int fnConfImpostoICMS20(String strOrig, String strCST, String strModBC, String strpRedBC, String strvBC, String strpICMS, String strvICMS, String strvBCFCP, String strpFCP, String strvFCP, String strvICMSDeson, String strmotDesICMS) {
        int iRetorno = -1;
        String strVersaoNT = null;
        String[] strConfiguracaoICMS = null;
        try
        {
            strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
            strpRedBC = fnNormalizarDecimais(strpRedBC);
            strvBC = fnNormalizarDecimais(strvBC);
            strpICMS = fnNormalizarDecimais(strpICMS);
            strvICMS = fnNormalizarDecimais(strvICMS);
            strvBCFCP = fnNormalizarDecimais(strvBCFCP);
            strpFCP = fnNormalizarDecimais(strpFCP);
            strvFCP = fnNormalizarDecimais(strvFCP);
            strvICMSDeson = fnNormalizarDecimais(strvICMSDeson);

            strConfiguracaoICMS = new String[14];
            strConfiguracaoICMS[0] = "ConfImposto" + D_CERQUILHA + "1";
            strConfiguracaoICMS[1] = "ImpostoICMS" + D_CERQUILHA + "ICMS20";


            // pRedBC is mandatory here, in addition to the four fields ICMS00 requires.
            if (fnTaVazio(strOrig) || fnTaVazio(strCST) || fnTaVazio(strModBC) || fnTaVazio(strpRedBC) || fnTaVazio(strpICMS))
            {
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS20 invalidos/nulos");
            }

            if (!strOrig.matches("^[0-9]$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: orig invalido");
            }
            strConfiguracaoICMS[2] = "orig" + D_CERQUILHA + strOrig;

            if (!strCST.matches("^[0-9]{2}$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");
            }
            strConfiguracaoICMS[3] = "CST" + D_CERQUILHA + strCST;

            if (!strModBC.matches("^[0-9]$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: modBC invalido");
            }
            strConfiguracaoICMS[4] = "modBC" + D_CERQUILHA + strModBC;

            // pRedBC uses the rate format: 1 to 3 integer digits and 2 to 4 decimals.
            if (!strpRedBC.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: pRedBC invalido");
            }
            strConfiguracaoICMS[5] = "pRedBC" + D_CERQUILHA + strpRedBC;
            
            this.setvBCICMS(strvBC);
            
            if (!fnTaVazio(strvBC))
            {
                if (!strvBC.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
                }
                strConfiguracaoICMS[6] = "vBC" + D_CERQUILHA + strvBC;
            }


            if (!strpICMS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: pICMS invalido");
            }
            strConfiguracaoICMS[7] = "pICMS" + D_CERQUILHA + strpICMS;

            if (!fnTaVazio(strvICMS))
            {
                if (!strvICMS.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vICMS invalido");
                }
                strConfiguracaoICMS[8] = "vICMS" + D_CERQUILHA + strvICMS;
            }


            // FCP fields only apply to NT version 4.00
            if (strVersaoNT.matches("4\\.?00"))
            {
                // vBCFCP, pFCP and vFCP are each optional on NT 4.00, unlike the grouped FCP
                // fields of ICMS60.
                if (!fnTaVazio(strvBCFCP))
                {
                    if (!strvBCFCP.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    {
                        throw new TelleviaException(-99, "Erro encontrado: vBCFCP invalido");
                    }
                    strConfiguracaoICMS[9] = "vBCFCP" + D_CERQUILHA + strvBCFCP;
                }

                if (!fnTaVazio(strpFCP))
                {
                    if (!strpFCP.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                    {
                        throw new TelleviaException(-99, "Erro encontrado: pFCP invalido");
                    }
                    strConfiguracaoICMS[10] = "pFCP" + D_CERQUILHA + strpFCP;
                }

                if (!fnTaVazio(strvFCP))
                {
                    if (!strvFCP.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    {
                        throw new TelleviaException(-99, "Erro encontrado: vFCP invalido");
                    }
                    strConfiguracaoICMS[11] = "vFCP" + D_CERQUILHA + strvFCP;
                }
            }

            // The exemption value and its reason are stored only as a pair. If either is empty,
            // both are dropped without an error.
            if (!fnTaVazio(strvICMSDeson) && !fnTaVazio(strmotDesICMS))
            {
                if (!strvICMSDeson.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vICMSDeson invalido");
                }
                strConfiguracaoICMS[12] = "vICMSDeson" + D_CERQUILHA + strvICMSDeson;

                // The reason must be one or two digits, for example "9" or "12". On failure slot
                // 12 is already filled, but the array is never stored because the exception ends
                // the method.
                if (!strmotDesICMS.matches("^[0-9]{1,2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: motDesICMS invalido");
                }
                strConfiguracaoICMS[13] = "motDesICMS" + D_CERQUILHA + strmotDesICMS;
            }
            
            this.setImpostoICMS(strConfiguracaoICMS);

            iRetorno = 1;
        }
        catch (TelleviaException e)
        {
            throw e;
        }

        return iRetorno;
    }

    /**
     * Reads no NT version, because none of its fields depend on it. Only orig and CST are
     * required.
     */
    private int fnConfImpostoICMS40(String strOrig, String strCST, String strvICMSDeson, String strmotDesICMS) {
        int iRetorno = -1;
        String[] strConfiguracaoICMS = null;
        try
        {
            strvICMSDeson = fnNormalizarDecimais(strvICMSDeson);

            strConfiguracaoICMS = new String[6];
            strConfiguracaoICMS[0] = "ConfImposto" + D_CERQUILHA + "1";
            strConfiguracaoICMS[1] = "ImpostoICMS" + D_CERQUILHA + "ICMS40";

            if (fnTaVazio(strOrig) || fnTaVazio(strCST))
            {
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS40 invalidos/nulos");
            }

            if (!strOrig.matches("^[0-9]$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: orig invalido");
            }
            strConfiguracaoICMS[2] = "orig" + D_CERQUILHA + strOrig;

            if (!strCST.matches("^[0-9]{2}$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");
            }
            strConfiguracaoICMS[3] = "CST" + D_CERQUILHA + strCST;

            if (!fnTaVazio(strvICMSDeson) && !fnTaVazio(strmotDesICMS))
            {
                if (!strvICMSDeson.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vICMSDeson invalido");
                }
                strConfiguracaoICMS[4] = "vICMSDeson" + D_CERQUILHA + strvICMSDeson;

                if (!strmotDesICMS.matches("^[0-9]{1,2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: motDesICMS invalido");
                }
                strConfiguracaoICMS[5] = "motDesICMS" + D_CERQUILHA + strmotDesICMS;
            }
            
            // ICMS40 carries no calculation base, so the stored base is cleared rather than left
            // over from an earlier item.
            this.setvBCICMS("");
            
            this.setImpostoICMS(strConfiguracaoICMS);

            iRetorno = 1;
        }
        catch (TelleviaException e)
        {
            throw e;
        }

        return iRetorno;
    }

    /**
     * Validates retained ST, FCP ST and effective ICMS fields in groups, where any non-empty
     * member makes the whole group required. Uses 15 slots.
     */
    private int fnConfImpostoICMS60(String strOrig, String strCST, String strvBCSTRet, String strpST, String strvICMSSTRet, String strvBCFCPSTRet, String strpFCPSTRet,
                                    String strvFCPSTRet, String strpRedBCEfet, String strvBCEfet, String strpICMSEfet, String strvICMSEfet, String strvICMSSubstituto) {

        int iRetorno = -1;
        String strVersaoNT = null;
        String[] strConfiguracaoICMS = null;
        try
        {
            strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
            strvBCSTRet = fnNormalizarDecimais(strvBCSTRet);
            strpST = fnNormalizarDecimais(strpST);
            strvICMSSubstituto = fnNormalizarDecimais(strvICMSSubstituto);
            strvICMSSTRet = fnNormalizarDecimais(strvICMSSTRet);
            strvBCFCPSTRet = fnNormalizarDecimais(strvBCFCPSTRet);
            strpFCPSTRet = fnNormalizarDecimais(strpFCPSTRet);
            strvFCPSTRet = fnNormalizarDecimais(strvFCPSTRet);
            strpRedBCEfet = fnNormalizarDecimais(strpRedBCEfet);
            strvBCEfet = fnNormalizarDecimais(strvBCEfet);
            strpICMSEfet = fnNormalizarDecimais(strpICMSEfet);
            strvICMSEfet = fnNormalizarDecimais(strvICMSEfet);

            strConfiguracaoICMS = new String[15];
            strConfiguracaoICMS[0] = "ConfImposto" + D_CERQUILHA + "1";
            strConfiguracaoICMS[1] = "ImpostoICMS" + D_CERQUILHA + "ICMS60";

            // Only orig and CST are always required. Every other field belongs to a group that is
            // checked only when one of its members is given.
            if (fnTaVazio(strOrig) || fnTaVazio(strCST))
            {
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS60 invalidos/nulos");
            }

            if (!strOrig.matches("^[0-9]$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: orig invalido");
            }
            strConfiguracaoICMS[2] = "orig" + D_CERQUILHA + strOrig;

            if (!strCST.matches("^[0-9]{2}$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");
            }
            strConfiguracaoICMS[3] = "CST" + D_CERQUILHA + strCST;


            // Passing any one of these four fields makes vBCSTRet and vICMSSTRet required. If one
            // is given and another is empty, a format check fails and TelleviaException is thrown.
            // When all four are empty, slots 4 to 7 stay null.
            if (!fnTaVazio(strvBCSTRet) || !fnTaVazio(strpST) || !fnTaVazio(strvICMSSubstituto) || !fnTaVazio(strvICMSSTRet))
            {
                if (!strvBCSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vBCSTRet invalido");
                }
                strConfiguracaoICMS[4] = "vBCSTRet" + D_CERQUILHA + strvBCSTRet;

                // pST is read and checked only for NT 4.00. On other versions it is ignored, even
                // when it is malformed.
                if (strVersaoNT.matches("4\\.?00"))
                {
                    if (!strpST.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                    {
                        throw new TelleviaException(-99, "Erro encontrado: pST invalido");
                    }
                    strConfiguracaoICMS[5] = "pST" + D_CERQUILHA + strpST;
                }

                // vICMSSubstituto is optional: added only when well-formed
                if (strvICMSSubstituto.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    strConfiguracaoICMS[6] = "vICMSSubstituto" + D_CERQUILHA + strvICMSSubstituto;
                }

                if (!strvICMSSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vICMSSTRet invalido");
                }
                strConfiguracaoICMS[7] = "vICMSSTRet" + D_CERQUILHA + strvICMSSTRet;
            }

            // FCP and effective ICMS fields only apply to NT version 4.00
            if (strVersaoNT.matches("4\\.?00"))
            {

                // These three FCP ST fields go together. Once one is given, all three must match
                // their formats.
                if (!fnTaVazio(strvBCFCPSTRet) || !fnTaVazio(strpFCPSTRet) || !fnTaVazio(strvFCPSTRet))
                {

                    if (!strvBCFCPSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    {
                        throw new TelleviaException(-99, "Erro encontrado: vBCFCPSTRet invalido");
                    }
                    strConfiguracaoICMS[8] = "vBCFCPSTRet" + D_CERQUILHA + strvBCFCPSTRet;

                    if (!strpFCPSTRet.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                    {
                        throw new TelleviaException(-99, "Erro encontrado: pFCPSTRet invalido");
                    }
                    strConfiguracaoICMS[9] = "pFCPSTRet" + D_CERQUILHA + strpFCPSTRet;

                    if (!strvFCPSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    {
                        throw new TelleviaException(-99, "Erro encontrado: vFCPSTRet invalido");
                    }
                    strConfiguracaoICMS[10] = "vFCPSTRet" + D_CERQUILHA + strvFCPSTRet;
                }
                // The four effective fields are also all or nothing. Giving any one of them
                // requires all four.
                if (!fnTaVazio(strpRedBCEfet) || !fnTaVazio(strvBCEfet) || !fnTaVazio(strpICMSEfet) || !fnTaVazio(strvICMSEfet))
                {

                    if (!strpRedBCEfet.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                    {
                        throw new TelleviaException(-99, "Erro encontrado: pRedBCEfet invalido");
                    }
                    strConfiguracaoICMS[11] = "pRedBCEfet" + D_CERQUILHA + strpRedBCEfet;

                    if (!strvBCEfet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    {
                        throw new TelleviaException(-99, "Erro encontrado: vBCEfet invalido");
                    }
                    strConfiguracaoICMS[12] = "vBCEfet" + D_CERQUILHA + strvBCEfet;

                    if (!strpICMSEfet.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                    {
                        throw new TelleviaException(-99, "Erro encontrado: pICMSEfet invalido");
                    }
                    strConfiguracaoICMS[13] = "pICMSEfet" + D_CERQUILHA + strpICMSEfet;

                    if (!strvICMSEfet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    {
                        throw new TelleviaException(-99, "Erro encontrado: vICMSEfet invalido");
                    }
                    strConfiguracaoICMS[14] = "vICMSEfet" + D_CERQUILHA + strvICMSEfet;
                }
            }
            
            // ICMS60 likewise clears the stored base, because it keeps only the retained ST bases.
            this.setvBCICMS("");
            
            this.setImpostoICMS(strConfiguracaoICMS);

            iRetorno = 1;
        }
        catch (TelleviaException e)
        {
            throw e;
        }

        return iRetorno;
    }


    /**
     * Builds the tax configuration for an NFC-e item. Each fnConfImposto method fills a fixed-size
     * array of "name" + D_CERQUILHA + "value" entries. Optional fields that are not filled stay null
     * in their slot. Every failed check throws TelleviaException, which must be unchecked because none
     * of these methods declares it.
     */


	/**
	 * Configures the ICMS90 group. Only orig, CST, modBC, vBC, pRedBC, pICMS, vICMS, the FCP trio
	 * and the desoneração pair end up in the array.
	 */
	private int fnConfImpostoICMS90( String strOrig             ,
					   	     String strCST              ,
					   	     String strModBC            ,
					   	     String strvBC              ,
					   	     String strpRedBC           ,
					   	     String strpICMS            ,
					   	     String strvICMS            ,
					   	     String strvBCFCP           ,
					   	     String strpFCP             ,
					   	     String strvFCP             ,
					   	     String strModBCST          ,
					   	     String strpMVAST           ,
					   	     String strpRedBCST         ,
					   	     String strvBCST            ,
					   	     String strpICMSST          ,
					   	     String strvICMSST          ,
					   	     String strvBCFCPST         ,
					   	     String strpFCPST           ,
					   	     String strvFCPST           ,
					   	     String strvICMSDeson       ,
					   	     String strmotDesICMS ) {

		// The method never returns -1. Every failure leaves through the rethrown exception, so a
		// return value is always 1.
		int iRetorno = -1;
        String strVersaoNT = null;
		String[] strConfiguracaoICMS = null;

		try {
            // The NT version is read once at the start. It decides below whether the FCP fields
            // are emitted.
            strVersaoNT = pesquisarValor( "CONFIGURACAO\\NT\\VersaoNT" , 1 );

            // Normalization runs before any format check, so the patterns below test the
            // normalized strings, not the caller's raw input.
            strvBC          	   = fnNormalizarDecimais(strvBC          	);
            strpRedBC       	   = fnNormalizarDecimais(strpRedBC       	);
            strpICMS        	   = fnNormalizarDecimais(strpICMS        	);
            strvICMS        	   = fnNormalizarDecimais(strvICMS        	);
            strvBCFCP       	   = fnNormalizarDecimais(strvBCFCP       	);
            strpFCP         	   = fnNormalizarDecimais(strpFCP         	);
            strvFCP         	   = fnNormalizarDecimais(strvFCP         	);
            strvICMSDeson   	   = fnNormalizarDecimais(strvICMSDeson   	);

			// Slots 0 to 13 each hold one fixed field. Slots whose condition is not met stay null
			// and are passed on as null.
			strConfiguracaoICMS = new String[ 14 ];

			strConfiguracaoICMS[ 0 ] = "ConfImposto" + D_CERQUILHA + "1";
			strConfiguracaoICMS[ 1 ] = "ImpostoICMS"  + D_CERQUILHA + "ICMS90"  ;

			// orig and CST are mandatory. The group is rejected before any optional field is
			// looked at.
			if( fnTaVazio( strOrig ) || fnTaVazio( strCST ) ) {

				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS90 invalidos/nulos");

			}else {

				// ORIGEM
				if (!strOrig.matches("^[0-9]$")) {
                    //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                    throw new TelleviaException(-99, "Erro encontrado: orig invalido");
                }

				strConfiguracaoICMS[ 2 ]  = "orig" + D_CERQUILHA + strOrig ; // DE UM NUMERO INTEIRO COM UM DIGITO ( LISTA DE ORIGENS. VERIFIQUE NA NORMA TRIBUTARIA)

				// CST
                if (!strCST.matches("^[0-9]{2}$")) {
                    //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                    throw new TelleviaException(-99, "Erro encontrado: CST invalido");
                }

				strConfiguracaoICMS[ 3 ]  = "CST" + D_CERQUILHA + strCST ; // DE UM NUMERO INTEIRO COM DOIS DIGITOS. VERIFIQUE NA NORMA TRIBUTARIA

			}
			// MOD_BC E P_ICMS DEVEM ESTAR SEMPRE PREENCHIDOS EM CONJUNTO
			if( fnTaVazio( strModBC ) || fnTaVazio( strpICMS ) ) { // se ele tava vazio siginifica que ele n? foi configurado e ser? setado

				// If either modBC or pICMS is empty, the stored vBC is cleared and slots 4 to 8
				// stay null. vBC, pRedBC and vICMS are then ignored even if they were given.
				setvBCICMS( "" );

			}else {

				// MOD_BC
				if (!strModBC.matches("^[0-9]$")) {
                    //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                    throw new TelleviaException(-99, "Erro encontrado: modBC invalido");
                }

				strConfiguracaoICMS[ 4 ] = "modBC" + D_CERQUILHA + strModBC ; // DE UM NUMERO INTEIRO COM UM DIGITO (VERIFIQUE NA NORMA TRIBUTARIA)

				// The normalized vBC is stored here even when it is empty. This happens before its
				// format is checked.
				setvBCICMS( strvBC );
				// VBC
				if( !fnTaVazio( strvBC ) ) { // neste caso ele foi setado porem sera feita uma verificacao para saber se ele
												// vai ser normalizado, enviado ou n?o
					// verificando se o vBC foi preenchido corretamente
                    if (!strvBC.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                        //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                        throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
                    }

					// Monetary pattern: 1 to 13 integer digits, a dot and exactly 2 decimals. For
					// example, "1234.50" passes and "1234.5" or "1234" throw.
					strConfiguracaoICMS[ 5 ] = "vBC" + D_CERQUILHA + strvBC ; // DE DECIMAL COM ATE 15 DIGITOS, MAS COM 2 CASAS DECIMAIS

				}

				// PRED_BC
				if( !fnTaVazio( strpRedBC ) ) {

					// verificando se o pRedBC foi preenchido corretamente
                    if (!strpRedBC.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
                        //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                        throw new TelleviaException(-99, "Erro encontrado: pRedBC invalido");
                    }

					// Percentage pattern: 1 to 3 integer digits, a dot and 2 to 4 decimals. For
					// example, "18.00" and "7.0000" pass; "18" and "1000.00" throw.
					strConfiguracaoICMS[ 6 ] = "pRedBC" + D_CERQUILHA + strpRedBC ; // DE DECIMAL ENTRE 1 E 3 ALGARISMOS MAS COM 2 A 4 CASAS DECIMAIS

				}

				// P_ICMS
				// verificando se o pICMS foi preenchido corretamente
                if (!strpICMS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
                    //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                    throw new TelleviaException(-99, "Erro encontrado: pICMS invalido");
                }

				strConfiguracaoICMS[ 7 ] = "pICMS" + D_CERQUILHA + strpICMS ; // DE DECIMAL ENTRE 1 E 3 ALGARISMOS MAS COM 2 A 4 CASAS DECIMAIS

				// VICMS
				if( !fnTaVazio( strvICMS ) ) {

					// verificando se o vICMS foi preenchido corretamente
                    if (!strvICMS.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                        //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                        throw new TelleviaException(-99, "Erro encontrado: vICMS invalido");
                    }

					strConfiguracaoICMS[ 8 ] = "vICMS" + D_CERQUILHA + strvICMS ; // DE DECIMAL ENTRE 1 E 13 ALGARISMOS MAS COM 2 CASAS DECIMAIS

				}

			}

            // The whole match must succeed, so only "4.00" or "400" enables the FCP block. Any
            // other version omits the FCP fields with no error.
            if( strVersaoNT.matches( "4\\.?00" ) ) {

                // pFCP opens the FCP block and is then mandatory in format. vBCFCP and vFCP stay
                // optional inside it.
                if( !fnTaVazio( strpFCP ) ) { // se ele tava preenchido significa que teremos pelo menos um dos elementos
									 			  // preenchido, logo chamaremos todos
                    // vBCFCP
					if( !fnTaVazio( strvBCFCP ) ) {

						// verificando se o vBCFCP foi preenchido corretamente
                        if (!strvBCFCP.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                            //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                            throw new TelleviaException(-99, "Erro encontrado: vBCFCP invalido");
                        }

						strConfiguracaoICMS[ 9 ] = "vBCFCP" + D_CERQUILHA + strvBCFCP ; // DE DECIMAL COM ATE 15 DIGITOS, MAS COM 2 CASAS DECIMAIS

					}

					// pFCP
					// verificando se o pFCP foi preenchido corretamente
                    if (!strpFCP.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
                        //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                        throw new TelleviaException(-99, "Erro encontrado: pFCP invalido");
                    }

					strConfiguracaoICMS[ 10 ] = "pFCP" + D_CERQUILHA + strpFCP ; // DE DECIMAL ENTRE 1 E 3 ALGARISMOS MAS COM
																					// 2 A 4 CASAS DECIMAIS

					// vFCP
					if( !fnTaVazio( strvFCP ) ) {

						//verificando se o vFCP foi preenchido corretamente
                        if (!strvFCP.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                            //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                            throw new TelleviaException(-99, "Erro encontrado: vFCP invalido");
                        }

						strConfiguracaoICMS[ 11 ] = "vFCP" + D_CERQUILHA + strvFCP ; // DE DECIMAL COM ATE 15 DIGITOS, MAS COM 2
																						// CASAS DECIMAIS

					}

				}

            }

			// VICMSDESON E MOTDESICMS DEVEM ESTAR SEMPRE PREENCHIDOS EM CONJUNTO
			if( !fnTaVazio( strvICMSDeson ) && !fnTaVazio( strmotDesICMS ) ) {

				// verificando se o vICMSDeson foi preenchido corretamente
                if (!strvICMSDeson.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                    //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                    throw new TelleviaException(-99, "Erro encontrado: vICMSDeson invalido");
                }

				// Both vICMSDeson and motDesICMS must be filled before either is written. If only
				// one is given, both are dropped with no error.
				strConfiguracaoICMS[ 12 ] = "vICMSDeson" + D_CERQUILHA + strvICMSDeson ; // DE DECIMAL COM ATE 15 DIGITOS, MAS COM 2 CASAS DECIMAIS

				// motDesICMS
				// verificando se o motDesICMS foi preenchido corretamente
                if (!strmotDesICMS.matches("^[0-9]{1,2}$")) {
                    //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                    throw new TelleviaException(-99, "Erro encontrado: motDesICMS invalido");
                }

				strConfiguracaoICMS[ 13 ] = "motDesICMS" + D_CERQUILHA + strmotDesICMS ; // DE UM INTEIRO COM ATE DOIS DIGITOS

			}

			// The array is handed over only after every check has passed, so a failing call never
			// passes a partial group. The stored vBC, however, may already have been changed
			// above.
			setImpostoICMS( strConfiguracaoICMS );

			iRetorno = 1 ;

		}catch( TelleviaException e ) {

			// Rethrown unchanged, so the caller sees the original code -99 and message.
			throw e;

		}

		return iRetorno;
	}

	/**
	 * Configures ICMSSN102, which carries only orig and CSOSN in a 4-slot array.
	 */
	private int fnConfImpostoICMSSN102( String strOrig, String strCSOSN ) {
		int iRetorno = -1;
		String[] strConfiguracaoICMS = null;

		try {

			strConfiguracaoICMS = new String[ 4 ];

			strConfiguracaoICMS[ 0 ] = "ConfImposto" + D_CERQUILHA + "1";
			strConfiguracaoICMS[ 1 ] = "ImpostoICMS"  + D_CERQUILHA + "ICMSSN102"  ;

			if( fnTaVazio( strOrig ) || fnTaVazio( strCSOSN ) ) {

				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMSSN102 invalidos/nulos");

			}else {

				// ORIGEM
				if( fnValidarParametro( strOrig, 1, 1 ) ) {

                    if (!strOrig.matches("^[0-9]$")) {
                        //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                        throw new TelleviaException(-99, "Erro encontrado: orig invalido");
                    }

					// This line is reached only when fnValidarParametro accepts orig with bounds 1
					// and 1. Otherwise slot 2 stays null and no error is raised.
					strConfiguracaoICMS[ 2 ]  = "orig" + D_CERQUILHA + strOrig ; // DE UM NUMERO INTEIRO COM UM DIGITO ( LISTA DE ORIGENS. VERIFIQUE NA NORMA TRIBUTARIA)

				}

				// CSOSN
                if (!strCSOSN.matches("^[0-9]{3}$")) {
                    //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                    throw new TelleviaException(-99, "Erro encontrado: CSOSN invalido");
                }

				strConfiguracaoICMS[ 3 ]  = "CSOSN" + D_CERQUILHA + strCSOSN ; // DE UM INTEIRO COM 3 DIGITOS. VERIFIQUE NA NORMA TRIBUTARIA

			}

            // Limpando o vBC armazenado
            setvBCICMS( "" );

			// The stored vBC was cleared just before this, because this group has no vBC of its
			// own.
			setImpostoICMS( strConfiguracaoICMS );

			iRetorno = 1 ;

		}catch( TelleviaException e ) {

			throw e;

		}

		return iRetorno;
	}

	/**
	 * Configures ICMSSN500 with the retained-ST, FCP-retained and effective-value groups. Each
	 * group is all-or-nothing once any of its fields is filled.
	 */
	private int fnConfImpostoICMSSN500( String strOrig         		,
							            String strCSOSN        		,
							            String strvBCSTRet     		,
							            String strpST          		,
							            String strvICMSSTRet   		,
							            String strvBCFCPSTRet  		,
							            String strpFCPSTRet    		,
							            String strvFCPSTRet    		,
							            String strpRedBCEfet   		,
							            String strvBCEfet      		,
							            String strpICMSEfet    		,
							            String strvICMSEfet    		,
							            String strvICMSSubstituto ) {

					   int iRetorno = -1;
			   String strVersaoNT = null;
			   String[] strConfiguracaoICMS = null;

			   try {
                // The NT version gates pST and both the FCP-retained and effective groups below.
                strVersaoNT = pesquisarValor( "CONFIGURACAO\\NT\\VersaoNT" , 1 );

						strvBCSTRet          = fnNormalizarDecimais(strvBCSTRet        );
						strpST               = fnNormalizarDecimais(strpST             );
						strvICMSSubstituto   = fnNormalizarDecimais(strvICMSSubstituto );
						strvICMSSTRet        = fnNormalizarDecimais(strvICMSSTRet      );
						strvBCFCPSTRet       = fnNormalizarDecimais(strvBCFCPSTRet     );
						strpFCPSTRet         = fnNormalizarDecimais(strpFCPSTRet       );
						strvFCPSTRet         = fnNormalizarDecimais(strvFCPSTRet       );
						strpRedBCEfet        = fnNormalizarDecimais(strpRedBCEfet      );
						strvBCEfet           = fnNormalizarDecimais(strvBCEfet         );
						strpICMSEfet         = fnNormalizarDecimais(strpICMSEfet       );
						strvICMSEfet         = fnNormalizarDecimais(strvICMSEfet       );

				// Slots 2 and 3 are mandatory. Slots 4 to 14 belong to the optional groups and
				// stay null when those are skipped.
				strConfiguracaoICMS = new String[ 15 ];

			   strConfiguracaoICMS[ 0 ] = "ConfImposto" + D_CERQUILHA + "1";
			   strConfiguracaoICMS[ 1 ] = "ImpostoICMS"   + D_CERQUILHA + "ICMSSN500"  ;

			  if( fnTaVazio( strOrig ) || fnTaVazio( strCSOSN ) ) {

				  throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMSSN500 invalidos/nulos");

			  }else {

				  // ORIGEM
						if (!strOrig.matches("^[0-9]$")) {
                            //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                            throw new TelleviaException(-99, "Erro encontrado: orig invalido");
                        }

				  strConfiguracaoICMS[ 2 ]  = "orig" + D_CERQUILHA + strOrig ; // DE UM NUMERO INTEIRO COM UM DIGITO ( LISTA DE ORIGENS. VERIFIQUE NA NORMA TRIBUTARIA)

				  // CSOSN
						if (!strCSOSN.matches("^[0-9]{3}$")) {
                            //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                            throw new TelleviaException(-99, "Erro encontrado: CSOSN invalido");
                        }

				  strConfiguracaoICMS[ 3 ]  = "CSOSN" + D_CERQUILHA + strCSOSN ; // DE UM INTEIRO COM 3 DIGITOS. VERIFIQUE NA NORMA TRIBUTARIA

			  }

			  // Filling any one of these four fields makes vBCSTRet and vICMSSTRet mandatory in
			  // monetary format. An empty one no longer matches and throws.
			  if( !fnTaVazio( strvBCSTRet    ) ||
					   !fnTaVazio( strpST         ) ||
					   !fnTaVazio( strvICMSSubstituto ) ||
					   !fnTaVazio( strvICMSSTRet  ) ) {

				  // vBCSTRet
							if (!strvBCSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                                //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                                throw new TelleviaException(-99, "Erro encontrado: vBCSTRet invalido");
                            }

				  // pST is checked only under NT 4.00; under other versions slot 5 stays null.
				  // vICMSSubstituto is written only when it matches the monetary pattern.
				  // Otherwise it is left out without an error.
				  strConfiguracaoICMS[ 4 ] = "vBCSTRet" + D_CERQUILHA + strvBCSTRet ; // DE DECIMAL COM ATE 15 DIGITOS, MAS COM 2 CASAS DECIMAIS

				  // pST
                            if (strVersaoNT.matches( "4\\.?00" )) {

                                if (!strpST.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
                                    //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                                    throw new TelleviaException(-99, "Erro encontrado: pST invalido");
                                }

                                strConfiguracaoICMS[5] = "pST" + D_CERQUILHA + strpST; // DE DECIMAL ENTRE 1 E 3 ALGARISMOS MAS COM 2 A 4 CASAS DECIMAIS

                            }

				  // vICMSSubstituto
                            if (strvICMSSubstituto.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                                //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                                strConfiguracaoICMS[6] = "vICMSSubstituto" + D_CERQUILHA + strvICMSSubstituto; // DE DECIMAL COM ATE 15 DIGITOS, MAS COM 2 CASAS DECIMAIS

                            }

				  // vICMSSTRet
							if (!strvICMSSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                                //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                                throw new TelleviaException(-99, "Erro encontrado: vICMSSTRet invalido");
                            }

				  strConfiguracaoICMS[ 7 ] = "vICMSSTRet" + D_CERQUILHA + strvICMSSTRet ; // DE DECIMAL COM ATE 15 DIGITOS, MAS COM 2 CASAS DECIMAIS



			  }

                        // Both groups below are nested inside this version test, so under any
                        // version other than 4.00 slots 8 to 14 always stay null.
                        if (strVersaoNT.matches( "4\\.?00" )) {

                            // Once any FCP-retained field is filled, all three become mandatory in
                            // their formats.
                            if(
							!fnTaVazio( strvBCFCPSTRet ) ||
							!fnTaVazio( strpFCPSTRet   ) ||
							!fnTaVazio( strvFCPSTRet   ) ) {

						// vBCFCPSTRet
								if (!strvBCFCPSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                                    //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                                    throw new TelleviaException(-99, "Erro encontrado: vBCFCPSTRet invalido");
                                }

						strConfiguracaoICMS[ 8 ] = "vBCFCPSTRet" + D_CERQUILHA + strvBCFCPSTRet ; // DE DECIMAL COM ATE 15 DIGITOS, MAS COM 2 CASAS DECIMAIS

						// pFCPSTRet
								if (!strpFCPSTRet.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
                                    //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                                    throw new TelleviaException(-99, "Erro encontrado: pFCPSTRet invalido");
                                }

						strConfiguracaoICMS[ 9 ] = "pFCPSTRet" + D_CERQUILHA + strpFCPSTRet ; // DE DECIMAL ENTRE 1 E 3 ALGARISMOS MAS COM 2 A 4 CASAS DECIMAIS

						// vFCPSTRet
								if (!strvFCPSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                                    //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                                    throw new TelleviaException(-99, "Erro encontrado: vFCPSTRet invalido");
                                }

						strConfiguracaoICMS[ 10 ] = "vFCPSTRet" + D_CERQUILHA + strvFCPSTRet ; // DE DECIMAL ENTRE 1 E 13 ALGARISMOS MAS COM 2 CASAS DECIMAIS

					  }

					  // Once any effective-value field is filled, all four become mandatory.
					  // pRedBCEfet and pICMSEfet use the percentage pattern, and vBCEfet and
					  // vICMSEfet use the monetary one.
					  if( !fnTaVazio( strpRedBCEfet  ) ||
							   !fnTaVazio( strvBCEfet     ) ||
							   !fnTaVazio( strpICMSEfet   ) ||
							   !fnTaVazio( strvICMSEfet   ) ) {

						// pRedBCEfet
								if (!strpRedBCEfet.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
                                    //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                                    throw new TelleviaException(-99, "Erro encontrado: pRedBCEfet invalido");
                                }

						strConfiguracaoICMS[ 11 ] = "pRedBCEfet" + D_CERQUILHA + strpRedBCEfet ; // DE DECIMAL ENTRE 1 E 3 ALGARISMOS MAS COM 2 A 4 CASAS DECIMAIS

						// vBCEfet
								if (!strvBCEfet.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                                    //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                                    throw new TelleviaException(-99, "Erro encontrado: vBCEfet invalido");
                                }

						strConfiguracaoICMS[ 12 ] = "vBCEfet" + D_CERQUILHA + strvBCEfet ; // DE DECIMAL COM ATE 15 DIGITOS, MAS COM 2 CASAS DECIMAIS

						// pICMSEfet
								if (!strpICMSEfet.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
                                    //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                                    throw new TelleviaException(-99, "Erro encontrado: pICMSEfet invalido");
                                }

						strConfiguracaoICMS[ 13 ] = "pICMSEfet" + D_CERQUILHA + strpICMSEfet ; // DE DECIMAL ENTRE 1 E 3 ALGARISMOS MAS COM 2 A 4 CASAS DECIMAIS

						// vICMSEfet
								if (!strvICMSEfet.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                                    //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                                    throw new TelleviaException(-99, "Erro encontrado: vICMSEfet invalido");
                                }

						strConfiguracaoICMS[ 14 ] = "vICMSEfet" + D_CERQUILHA + strvICMSEfet ; // DE DECIMAL COM ATE 15 DIGITOS, MAS COM 2 CASAS DECIMAIS

							}

						}

                // Limpando o vBC armazenado

                setvBCICMS("");

                // The stored vBC was cleared just before this, because this group has no vBC.
                setImpostoICMS( strConfiguracaoICMS );

			   iRetorno = 1 ;

		   }catch( TelleviaException e ) {

				throw e;


			}

		   return iRetorno;
	  }

	/**
	 * Configures ICMSSN900. The modBC/vBC/pICMS handling matches ICMS90, followed by the
	 * simples-nacional credit pair.
	 */
	private int fnConfImpostoICMSSN900( String strOrig       ,
			 String strCSOSN      ,
			 String strModBC      ,
			 String strvBC        ,
			 String strpRedBC     ,
			 String strpICMS      ,
			 String strvICMS      ,
			 String strModBCST    ,
			 String strpMVAST     ,
			 String strpRedBCST   ,
			 String strvBCST      ,
			 String strpICMSST    ,
			 String strvICMSST    ,
			 String strvBCFCPST   ,
			 String strpFCPST     ,
			 String strvFCPST     ,
			 String strpCredSN    ,
			 String strvCredICMSSN ) {

                int iRetorno = -1;
                String strVersaoNT = null;
		String[] strConfiguracaoICMS = null;

		try {
                        strVersaoNT = pesquisarValor( "CONFIGURACAO\\NT\\VersaoNT" , 1 );

            strvBC          = fnNormalizarDecimais(strvBC        );
            strpRedBC       = fnNormalizarDecimais(strpRedBC     );
            strpICMS        = fnNormalizarDecimais(strpICMS      );
            strvICMS        = fnNormalizarDecimais(strvICMS      );
            strpCredSN      = fnNormalizarDecimais(strpCredSN    );
            strvCredICMSSN  = fnNormalizarDecimais(strvCredICMSSN);

			// Slots 0 to 10 are fixed. The credit pair uses slots 9 and 10.
			strConfiguracaoICMS = new String[ 11 ];

			strConfiguracaoICMS[ 0 ] = "ConfImposto" + D_CERQUILHA + "1";
			strConfiguracaoICMS[ 1 ] = "ImpostoICMS"       + D_CERQUILHA + "ICMSSN900"  ;

		if( fnTaVazio( strOrig ) || fnTaVazio( strCSOSN ) ) {

		throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMSSN900 invalidos/nulos");

		}else {

		// ORIGEM
		if (!strOrig.matches("^[0-9]$")) {
            //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
            throw new TelleviaException(-99, "Erro encontrado: orig invalido");
        }

		strConfiguracaoICMS[ 2 ]  = "orig" + D_CERQUILHA + strOrig ; // DE UM NUMERO INTEIRO COM UM DIGITO ( LISTA DE ORIGENS. VERIFIQUE NA NORMA TRIBUTARIA)

		// CSOSN
		if (!strCSOSN.matches("^[0-9]{3}$")) {
            //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
            throw new TelleviaException(-99, "Erro encontrado: CSOSN invalido");
        }

		strConfiguracaoICMS[ 3 ]  = "CSOSN" + D_CERQUILHA + strCSOSN ; // DE UM INTEIRO COM 3 DIGITOS. VERIFIQUE NA NORMA TRIBUTARIA

		}

		// MOD_BC E P_ICMS DEVEM ESTAR SEMPRE PREENCHIDOS EM CONJUNTO
		if( fnTaVazio( strModBC ) || fnTaVazio( strpICMS ) ) { // se ele tava vazio siginifica que ele n? foi configurado e ser? setado

		// If either modBC or pICMS is empty, the stored vBC is cleared and slots 4 to 8 stay null,
		// whatever vBC, pRedBC or vICMS hold.
		setvBCICMS( "" );

		}else {

		// MOD_BC
		if (!strModBC.matches("^[0-9]$")) {
            //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
            throw new TelleviaException(-99, "Erro encontrado: modBC invalido");
        }

		strConfiguracaoICMS[ 4 ] = "modBC" + D_CERQUILHA + strModBC ; // DE UM NUMERO INTEIRO COM UM DIGITO (VERIFIQUE NA NORMA TRIBUTARIA)

		// The normalized vBC is stored before its own format check, and it is stored even when
		// empty.
		setvBCICMS(strvBC);
			// VBC
			if( !fnTaVazio( strvBC ) ) { // neste caso ele foi setado porem sera feita uma verificacao para saber se ele
			// vai ser normalizado, enviado ou n?o
			// verificando se o vBC foi preenchido corretamente
            if (!strvBC.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
            }

			strConfiguracaoICMS[ 5 ] = "vBC" + D_CERQUILHA + strvBC ; // DE DECIMAL COM ATE 15 DIGITOS, MAS COM 2 CASAS DECIMAIS

			}

		// PRED_BC
		if( !fnTaVazio( strpRedBC ) ) {

		// verificando se o pRedBC foi preenchido corretamente
            if (!strpRedBC.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
                //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                throw new TelleviaException(-99, "Erro encontrado: pRedBC invalido");
            }

			strConfiguracaoICMS[ 6 ] = "pRedBC" + D_CERQUILHA + strpRedBC ; // DE DECIMAL ENTRE 1 E 3 ALGARISMOS MAS COM 2 A 4 CASAS DECIMAIS

		}

		// P_ICMS
		// verificando se o pICMS foi preenchido corretamente
		if (!strpICMS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {

        //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
        throw new TelleviaException(-99, "Erro encontrado: pICMS invalido");

       }

		strConfiguracaoICMS[ 7 ] = "pICMS" + D_CERQUILHA + strpICMS ; // DE DECIMAL ENTRE 1 E 3 ALGARISMOS MAS COM 2 A 4 CASAS DECIMAIS

		// VICMS
        if (!fnTaVazio(strvICMS)) {

            //Verifica se os elementos estão configurados corretamente
            if (fnValidarParametro(strvICMS, 1, 16)) {
                // verificando se o vICMS foi preenchido corretamente
                if (!strvICMS.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                    //Caso o valor esteja correto sera retornado true caso contrario sera retornado false
                    throw new TelleviaException(-99, "Erro encontrado: vICMS invalido");
                }

                // vICMS is written only when fnValidarParametro accepts it with bounds 1 and 16.
                // If it does not, the field is left out with no error.
                strConfiguracaoICMS[8] = "vICMS" + D_CERQUILHA + strvICMS; 	// DE DECIMAL ENTRE 1 E 13 ALGARISMOS MAS COM 2 CASAS DECIMAIS

            }

        }

		}


		// PCREDSN E VCREDICMSSN TEM QUE ESTAR EM PAR
		if( !fnTaVazio( strpCredSN ) && !fnTaVazio( strvCredICMSSN ) ) {

			// verificando se o strpCredSN foi preenchido corretamente
			if (!fnValidarParametro(strpCredSN, 1, 9)) {
                throw new TelleviaException(-99, "Erro encontrado: pCredSN invalido");
            }

			// If only one of pCredSN and vCredICMSSN is filled, both are dropped without an error.
			// These two get no decimal pattern check, only the fnValidarParametro bounds.
			strConfiguracaoICMS[ 9 ] = "pCredSN" + D_CERQUILHA + strpCredSN ; // DE TAMANHO ENTRE 1 E 9

			// verificando se o vCredICMSSN foi preenchido corretamente
			if (!fnValidarParametro(strvCredICMSSN, 1, 16)) {
                throw new TelleviaException(-99, "Erro encontrado: vCredICMSSN invalido");
            }

			strConfiguracaoICMS[ 10 ] = "vCredICMSSN" + D_CERQUILHA + strvCredICMSSN ; // DE TAMANHO ENTRE 1 E 16

		}



		setImpostoICMS( strConfiguracaoICMS );

		iRetorno = 1 ;

		}catch( TelleviaException e ) {


		throw e;

		}

		return iRetorno;
		}


	/**
	 * Routes a PIS configuration to the sub-method named by strTipoPIS. The match is an exact,
	 * case-sensitive string comparison.
	 */
	private int fnConfImpostoPIS( String strTipoPIS, String strValores ) {
		int iRetorno = -1;
		String[] strParametros = null;

		try {

			// With limit 7, at most 7 fields come back, and trailing empty fields are kept. For
			// example, "a;b;c;d;e;f;g;h" gives 7 elements, the last being "g;h". Only the first
			// six are ever read here.
			strParametros = strValores.split(";", 7);

			if( strParametros == null ) {

				throw new TelleviaException(-99, "Erro encontrado: Valores para configuracao de impostos invalidos/nulos");

			}else {

				if( strTipoPIS.equals( "PISALIQ" ) ) {

					// Needs at least 4 fields. For example, "a;b;c" gives 3, and reading index 3
					// throws ArrayIndexOutOfBoundsException, which the TelleviaException catch does
					// not intercept.
					iRetorno = fnConfImpostoPISAliq( strParametros[ 0 ], strParametros[ 1 ], strParametros[ 2 ], strParametros[ 3 ] );

				}else if( strTipoPIS.equals( "PISQTDE" ) ) {

					iRetorno = fnConfImpostoPISQtde( strParametros[ 0 ], strParametros[ 1 ], strParametros[ 2 ], strParametros[ 3 ] );

				}else if( strTipoPIS.equals( "PISNT" ) ) {

					// Only the first field is used. Any further fields in strValores are ignored.
					iRetorno = fnConfImpostoPISNT( strParametros[ 0 ] );

				}else if( strTipoPIS.equals( "PISOUTR" ) ) {

					// Needs at least 6 fields, otherwise ArrayIndexOutOfBoundsException escapes
					// the catch.
					iRetorno = fnConfImpostoPISOutr(  strParametros[ 0 ]  ,
									  strParametros[ 1 ]  ,
									  strParametros[ 2 ]  ,
									  strParametros[ 3 ]  ,
									  strParametros[ 4 ]  ,
									  strParametros[ 5 ] );

				}else {

					// An unknown type is rejected with the type name in the message. The
					// sub-method's return value is passed back as is.
					throw new TelleviaException(-99, "Erro encontrado: " + strTipoPIS + " invalido para configuracao");

				}

			}

		}catch( TelleviaException e ) {

			throw e;

		}

		return iRetorno;
	}


    /**
     * Builds the PIS, COFINS and ISSQN tax settings for an NFC-e item as arrays of name/value entries
     * joined by D_CERQUILHA. Every rejected input throws TelleviaException with code -99.
     */


    ////PIS//////////////////////////////////////////////////////////////////////////////////////////
    private int fnConfImpostoPISAliq(String strCST, String strvBC, String strpPIS, String strvPIS) {
        int iRetorno = -1;

        String[] pszConfiguracaoPIS = null;

        try {
            // The checks below run on the normalized values, so the patterns must match what
            // fnNormalizarDecimais returns, not the raw caller input.
            strvBC = fnNormalizarDecimais(strvBC);
            strpPIS = fnNormalizarDecimais(strpPIS);
            strvPIS = fnNormalizarDecimais(strvPIS);

            // Slots are fixed by position: 0 type, 1 CST, 2 vBC, 3 pPIS, 4 vPIS. Optional fields
            // left empty stay null in the array passed to setImpostoPIS.
            pszConfiguracaoPIS = new String[5];

            pszConfiguracaoPIS[0] = "pszImpostoPIS" + D_CERQUILHA + "PISAliq";

            // CST and pPIS are mandatory. The emptiness test comes first, so the pattern checks
            // never see an empty value.
            if (fnTaVazio(strCST) || fnTaVazio(strpPIS)) {
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar PISALIQ invalidos/nulos");

            } else if (!strCST.matches("^[0-9]{2}$")) {
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");

            } else {
                pszConfiguracaoPIS[1] = "pszCST" + D_CERQUILHA + strCST;
            }

            /**
             * vBC, pode ser uma string vazia ou nula
             */
            setvBCPIS(strvBC);
            // An empty vBC leaves slot 2 null. A given vBC needs 1 to 13 integer digits and
            // exactly two decimals: "1500.00" passes, "1500.0" fails.
            if (!fnTaVazio(strvBC)) {
                if (!strvBC.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                    throw new TelleviaException(-99, "Erro encontrado: vBC invalido");

                } else {
                    pszConfiguracaoPIS[2] = "pszvBC" + D_CERQUILHA + strvBC;
                }
            }

            // pPIS allows 1 to 3 integer digits and 2 to 4 decimals: "1.65" and "7.6000" pass,
            // "1.6" fails.
            if (!strpPIS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
                throw new TelleviaException(-99, "Erro encontrado: pPIS invalido");

            } else {
                pszConfiguracaoPIS[3] = "pszpPIS" + D_CERQUILHA + strpPIS;
            }

            /**
             * vPIS, pode ser uma string vazia ou nula
             */

            if (!fnTaVazio(strvPIS)) {
                // A given vPIS uses the same shape as vBC, with exactly two decimals.
                if (!strvPIS.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                    throw new TelleviaException(-99, "Erro encontrado: vPIS invalido");

                } else {
                    pszConfiguracaoPIS[4] = "pszvPIS" + D_CERQUILHA + strvPIS;
                }
            }

            // Reached only when every check passed. Any rejection throws before the configuration
            // is stored.
            setImpostoPIS(pszConfiguracaoPIS);

            iRetorno = 1;

        } catch (TelleviaException XTelleviaException) {
            throw XTelleviaException;
        }

        return iRetorno;
    }

    private int fnConfImpostoPISQtde(String strCST, String strqBCProd, String strvAliqProd, String strvPIS) {
        int iRetorno = -1;

        String[] pszConfiguracaoPIS = null;

        try {
            strqBCProd = fnNormalizarDecimais(strqBCProd);
            strvAliqProd = fnNormalizarDecimais(strvAliqProd);
            strvPIS = fnNormalizarDecimais(strvPIS);

            // Same slot layout as the percentage form, with qBCProd in slot 2 and vAliqProd in
            // slot 3.
            pszConfiguracaoPIS = new String[5];

            pszConfiguracaoPIS[0] = "pszImpostoPIS" + D_CERQUILHA + "PISQtde";

            if (fnTaVazio(strCST) || fnTaVazio(strvAliqProd)) {
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar PISQTDE invalidos/nulos");

            } else if (!strCST.matches("^[0-9]{2}$")) {
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");

            } else {
                pszConfiguracaoPIS[1] = "pszCST" + D_CERQUILHA + strCST;
            }

            /**
             * qBCProd, pode ser uma string vazia ou nula
             */
            if (!fnTaVazio(strqBCProd)) {
                // qBCProd takes 1 to 12 integer digits and 0 to 4 decimals but always needs a dot:
                // "10.5" and "10." pass, "10" fails.
                if (!strqBCProd.matches("^[0-9]{1,12}\\.[0-9]{0,4}$")) {
                    throw new TelleviaException(-99, "Erro encontrado: qBCProd invalido");

                } else {
                    pszConfiguracaoPIS[2] = "pszqBCProd" + D_CERQUILHA + strqBCProd;
                }
            }

            // vAliqProd follows the same shape with at most 11 integer digits.
            if (!strvAliqProd.matches("^[0-9]{1,11}\\.[0-9]{0,4}$")) {
                throw new TelleviaException(-99, "Erro encontrado: vAliqProd invalido");

            } else {
                pszConfiguracaoPIS[3] = "pszvAliqProd" + D_CERQUILHA + strvAliqProd;
            }

            /**
             * vPIS, pode ser uma string vazia ou nula
             */
            if (!fnTaVazio(strvPIS)) {
                if (!strvPIS.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                    throw new TelleviaException(-99, "Erro encontrado: vPIS invalido");

                } else {
                    pszConfiguracaoPIS[4] = "pszvPIS" + D_CERQUILHA + strvPIS;
                }
            }

            // The quantity form has no vBC, so the stored PIS base is cleared rather than keeping
            // a value from an earlier call.
            setvBCPIS("");
            setImpostoPIS(pszConfiguracaoPIS);

            iRetorno = 1;

        } catch (TelleviaException XTelleviaException) {
            throw XTelleviaException;
        }

        return iRetorno;
    }

    private int fnConfImpostoPISNT(String strCST) {
        int iRetorno = -1;

        String[] pszConfiguracaoPIS = null;

        try {
            // Only two slots are used: type and CST.
            pszConfiguracaoPIS = new String[2];

            pszConfiguracaoPIS[0] = "pszImpostoPIS" + D_CERQUILHA + "PISNT";

            if (fnTaVazio(strCST)) {
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar PISNT invalidos/nulos");

            } else if (!strCST.matches("^[0-9]{2}$")) {
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");

            } else {
                pszConfiguracaoPIS[1] = "pszCST" + D_CERQUILHA + strCST;
            }

            // Same reset as in the quantity form, since PISNT carries only the CST.
            setvBCPIS("");

            setImpostoPIS(pszConfiguracaoPIS);

            iRetorno = 1;

        } catch (TelleviaException XTelleviaException) {
            throw XTelleviaException;
        }

        return iRetorno;
    }

    private int fnConfImpostoPISOutr(String strCST, String strvBC, String strpPIS, String strqBCProd, String strvAliqProd, String strvPIS) {
        int iRetorno = -1;

        String[] pszConfiguracaoPIS = null;

        try {
            strvBC = fnNormalizarDecimais(strvBC);
            strpPIS = fnNormalizarDecimais(strpPIS);
            strqBCProd = fnNormalizarDecimais(strqBCProd);
            strvAliqProd = fnNormalizarDecimais(strvAliqProd);
            strvPIS = fnNormalizarDecimais(strvPIS);

            // Seven slots: 0 type, 1 CST, 2 vBC, 3 pPIS, 4 qBCProd, 5 vAliqProd, 6 vPIS. Each
            // group may leave its slots null.
            pszConfiguracaoPIS = new String[7];

            pszConfiguracaoPIS[0] = "pszImpostoPIS" + D_CERQUILHA + "PISOutr";

            if (fnTaVazio(strCST)) {
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar PISOUTR invalidos/nulos");

            } else if (!strCST.matches("^[0-9]{2}$")) {
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");

            } else {
                pszConfiguracaoPIS[1] = "pszCST" + D_CERQUILHA + strCST;
            }

            // Only CST is required here. The percentage group (vBC and pPIS in slots 2 and 3) is
            // read only when pPIS is given. A vBC sent without pPIS is neither checked nor stored,
            // and setvBCPIS is not called.
            if (!fnTaVazio(strpPIS)) {
                //vBC, pode ser uma string vazia ou nula
                setvBCPIS(strvBC);
                if (!fnTaVazio(strvBC)) {
                    if (!strvBC.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                        throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
                    } else {
                        pszConfiguracaoPIS[2] = "pszvBC" + D_CERQUILHA + strvBC;
                    }
                }

                if (!strpPIS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
                    throw new TelleviaException(-99, "Erro encontrado: pPIS invalido");
                } else {
                    pszConfiguracaoPIS[3] = "pszpPIS" + D_CERQUILHA + strpPIS;
                }
            }

            // The quantity group (slots 4 and 5) depends on vAliqProd in the same way. Without
            // vAliqProd, qBCProd is ignored even if it is malformed. Both groups may be filled at
            // once, or neither.
            if (!fnTaVazio(strvAliqProd)) {

                /**
                 * qBCProd, pode ser uma string vazia ou nula
                 */
                if (!fnTaVazio(strqBCProd)) {
                    if (!strqBCProd.matches("^[0-9]{1,12}\\.[0-9]{0,4}$")) {
                        throw new TelleviaException(-99, "Erro encontrado: qBCProd invalido");
                    } else {
                        pszConfiguracaoPIS[4] = "pszqBCProd" + D_CERQUILHA + strqBCProd;
                    }
                }

                if (!strvAliqProd.matches("^[0-9]{1,11}\\.[0-9]{0,4}$")) {
                    throw new TelleviaException(-99, "Erro encontrado: vAliqProd invalido");
                } else {
                    pszConfiguracaoPIS[5] = "pszvAliqProd" + D_CERQUILHA + strvAliqProd;
                }

            }

            /**
             * vPIS, pode ser uma string vazia ou nula
             */
            if (!fnTaVazio(strvPIS)) {
                if (!strvPIS.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                    throw new TelleviaException(-99, "Erro encontrado: vPIS invalido");
                } else {
                    pszConfiguracaoPIS[6] = "pszvPIS" + D_CERQUILHA + strvPIS;
                }
            }

            setImpostoPIS(pszConfiguracaoPIS);

            iRetorno = 1;

        } catch (TelleviaException XTelleviaException) {
            throw XTelleviaException;
        }

        return iRetorno;
    }

    /**
     * Sends a semicolon-separated value list to the COFINS form named by strTipoCOFINS. Field
     * order follows that form's parameters, e.g. COFINSALIQ takes "CST;vBC;pCOFINS;vCOFINS".
     */
    private int fnConfImpostoCOFINS(String strTipoCOFINS, String strValores) {
        int iRetorno = -1;

        String[] pszParametros = null;

        try {
            // With a positive limit, split keeps trailing empty fields and returns at most 7
            // parts, e.g. "01;;7.60;" gives ["01", "", "7.60", ""]. If there are too few fields,
            // the indexing below raises ArrayIndexOutOfBoundsException, not TelleviaException. A
            // null strValores or strTipoCOFINS raises NullPointerException.
            pszParametros = strValores.split(";", 7);

            if (pszParametros == null) {
                throw new TelleviaException(-99, "Erro encontrado: Valores para configuracao de impostos invalidos/nulos");
            } else if (strTipoCOFINS.equals("COFINSALIQ")) {
                iRetorno = fnConfImpostoCOFINSAliq(pszParametros[0], pszParametros[1], pszParametros[2], pszParametros[3]);
            } else if (strTipoCOFINS.equals("COFINSQTDE")) {
                iRetorno = fnConfImpostoCOFINSQtde(pszParametros[0], pszParametros[1], pszParametros[2], pszParametros[3]);
            } else if (strTipoCOFINS.equals("COFINSNT")) {
                iRetorno = fnConfImpostoCOFINSNT(pszParametros[0]);
            } else if (strTipoCOFINS.equals("COFINSOUTR")) {
                // COFINSOUTR reads six fields. With limit 7, a seventh part would hold the rest of
                // the text unsplit, and that part is not used.
                iRetorno = fnConfImpostoCOFINSOutr(pszParametros[0], pszParametros[1], pszParametros[2], pszParametros[3], pszParametros[4], pszParametros[5]);
            } else {
                throw new TelleviaException(-99, "Erro encontrado: " + strTipoCOFINS + " invalido para configuracao");
            }

        } catch (TelleviaException XTelleviaException) {
            throw XTelleviaException;
        }

        return iRetorno;
    }

    /**
     * COFINS counterpart of fnConfImpostoPISAliq, with the same slots, patterns and optional
     * fields.
     */
    private int fnConfImpostoCOFINSAliq(String strCST, String strvBC, String strpCOFINS, String strvCOFINS) {
        int iRetorno = -1;

        String[] pszConfiguracaoCOFINS = null;

        try {
            strvBC = fnNormalizarDecimais(strvBC);
            strpCOFINS = fnNormalizarDecimais(strpCOFINS);
            strvCOFINS = fnNormalizarDecimais(strvCOFINS);

            pszConfiguracaoCOFINS = new String[5];

            pszConfiguracaoCOFINS[0] = "pszImpostoCOFINS" + D_CERQUILHA + "COFINSAliq";

            if (fnTaVazio(strCST) || fnTaVazio(strpCOFINS)) {
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar COFINSALIQ invalidos/nulos");

            } else if (!strCST.matches("^[0-9]{2}$")) {
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");

            } else {
                pszConfiguracaoCOFINS[1] = "pszCST" + D_CERQUILHA + strCST;
            }

            /**
             * vBC, pode ser uma string vazia ou nula
             */
            setvBCCOFINS(strvBC);
            if (!fnTaVazio(strvBC)) {
                if (!strvBC.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                    throw new TelleviaException(-99, "Erro encontrado: vBC invalido");

                } else {
                    pszConfiguracaoCOFINS[2] = "pszvBC" + D_CERQUILHA + strvBC;
                }
            }

            if (!strpCOFINS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
                throw new TelleviaException(-99, "Erro encontrado: pCOFINS invalido");

            } else {
                pszConfiguracaoCOFINS[3] = "pszpCOFINS" + D_CERQUILHA + strpCOFINS;
            }

            /**
             * vCOFINS, pode ser uma string vazia ou nula
             */
            if (!fnTaVazio(strvCOFINS)) {
                if (!strvCOFINS.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                    throw new TelleviaException(-99, "Erro encontrado: vCOFINS invalido");

                } else {
                    pszConfiguracaoCOFINS[4] = "pszvCOFINS" + D_CERQUILHA + strvCOFINS;
                }
            }

            setImpostoCOFINS(pszConfiguracaoCOFINS);

            iRetorno = 1;

        } catch (TelleviaException XTelleviaException) {
            throw XTelleviaException;
        }

        return iRetorno;
    }

    /**
     * COFINS counterpart of fnConfImpostoPISQtde. It also resets the stored COFINS base.
     */
    private int fnConfImpostoCOFINSQtde(String strCST, String strqBCProd, String strvAliqProd, String strvCOFINS) {
        int iRetorno = -1;

        String[] pszConfiguracaoCOFINS = null;

        try {
            strqBCProd = fnNormalizarDecimais(strqBCProd);
            strvAliqProd = fnNormalizarDecimais(strvAliqProd);
            strvCOFINS = fnNormalizarDecimais(strvCOFINS);

            pszConfiguracaoCOFINS = new String[5];

            pszConfiguracaoCOFINS[0] = "pszImpostoCOFINS" + D_CERQUILHA + "COFINSQtde";

            if (fnTaVazio(strCST) || fnTaVazio(strvAliqProd)) {
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar COFINSQTDE invalidos/nulos");

            } else if (!strCST.matches("^[0-9]{2}$")) {
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");

            } else {
                pszConfiguracaoCOFINS[1] = "pszCST" + D_CERQUILHA + strCST;
            }

            /**
             * qBCProd, pode ser uma string vazia ou nula
             */
            if (!fnTaVazio(strqBCProd)) {
                if (!strqBCProd.matches("^[0-9]{1,12}\\.[0-9]{0,4}$")) {
                    throw new TelleviaException(-99, "Erro encontrado: qBCProd invalido");

                } else {
                    pszConfiguracaoCOFINS[2] = "pszqBCProd" + D_CERQUILHA + strqBCProd;
                }
            }

            if (!strvAliqProd.matches("^[0-9]{1,11}\\.[0-9]{0,4}$")) {
                throw new TelleviaException(-99, "Erro encontrado: vAliqProd invalido");

            } else {
                pszConfiguracaoCOFINS[3] = "pszvAliqProd" + D_CERQUILHA + strvAliqProd;
            }

            /**
             * vCOFINS, pode ser uma string vazia ou nula
             */
            if (!fnTaVazio(strvCOFINS)) {
                if (!strvCOFINS.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                    throw new TelleviaException(-99, "Erro encontrado: vCOFINS invalido");

                } else {
                    pszConfiguracaoCOFINS[4] = "pszvCOFINS" + D_CERQUILHA + strvCOFINS;
                }
            }

            // Clears the stored COFINS base because this form carries no vBC.
            setvBCCOFINS("");
            setImpostoCOFINS(pszConfiguracaoCOFINS);

            iRetorno = 1;

        } catch (TelleviaException XTelleviaException) {
            throw XTelleviaException;
        }

        return iRetorno;
    }

    /**
     * COFINS counterpart of fnConfImpostoPISNT, storing only type and CST.
     */
    private int fnConfImpostoCOFINSNT(String strCST) {
        int iRetorno = -1;

        String[] pszConfiguracaoCOFINS = null;

        try {
            pszConfiguracaoCOFINS = new String[2];

            pszConfiguracaoCOFINS[0] = "pszImpostoCOFINS" + D_CERQUILHA + "COFINSNT";

            if (fnTaVazio(strCST)) {
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar COFINSNT invalidos/nulos");

            } else if (!strCST.matches("^[0-9]{2}$")) {
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");

            } else {
                pszConfiguracaoCOFINS[1] = "pszCST" + D_CERQUILHA + strCST;
            }

            setvBCCOFINS("");
            setImpostoCOFINS(pszConfiguracaoCOFINS);

            iRetorno = 1;

        } catch (TelleviaException XTelleviaException) {
            throw XTelleviaException;
        }

        return iRetorno;
    }

    /**
     * COFINS counterpart of fnConfImpostoPISOutr, with the same seven slots and the same group
     * rules.
     */
    private int fnConfImpostoCOFINSOutr(String strCST, String strvBC, String strpCOFINS, String strqBCProd, String strvAliqProd, String strvCOFINS) {
        int iRetorno = -1;

        String[] pszConfiguracaoCOFINS = null;

        try {
            strvBC = fnNormalizarDecimais(strvBC);
            strpCOFINS = fnNormalizarDecimais(strpCOFINS);
            strqBCProd = fnNormalizarDecimais(strqBCProd);
            strvAliqProd = fnNormalizarDecimais(strvAliqProd);
            strvCOFINS = fnNormalizarDecimais(strvCOFINS);

            pszConfiguracaoCOFINS = new String[7];

            pszConfiguracaoCOFINS[0] = "pszImpostoCOFINS" + D_CERQUILHA + "COFINSOutr";

            if (fnTaVazio(strCST)) {
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar COFINSOUTR invalidos/nulos");

            } else if (!strCST.matches("^[0-9]{2}$")) {
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");

            } else {
                pszConfiguracaoCOFINS[1] = "pszCST" + D_CERQUILHA + strCST;
            }


            // vBC and pCOFINS are handled only when pCOFINS is given. Otherwise setvBCCOFINS is
            // not called and slots 2 and 3 stay null.
            if (!fnTaVazio(strpCOFINS)) {
                //vBC, pode ser uma string vazia ou nula
                setvBCCOFINS(strvBC);
                if (!fnTaVazio(strvBC)) {
                    if (!strvBC.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                        throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
                    } else {
                        pszConfiguracaoCOFINS[2] = "pszvBC" + D_CERQUILHA + strvBC;
                    }
                }


                if (!strpCOFINS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
                    throw new TelleviaException(-99, "Erro encontrado: pCOFINS invalido");
                } else {
                    pszConfiguracaoCOFINS[3] = "pszpCOFINS" + D_CERQUILHA + strpCOFINS;
                }
            }

            // qBCProd is checked only together with a given vAliqProd.
            if (!fnTaVazio(strvAliqProd)) {

                if (!fnTaVazio(strqBCProd)) {
                    if (!strqBCProd.matches("^[0-9]{1,12}\\.[0-9]{0,4}$")) {
                        throw new TelleviaException(-99, "Erro encontrado: qBCProd invalido");
                    } else {
                        pszConfiguracaoCOFINS[4] = "pszqBCProd" + D_CERQUILHA + strqBCProd;
                    }
                }

                if (!strvAliqProd.matches("^[0-9]{1,11}\\.[0-9]{0,4}$")) {
                    throw new TelleviaException(-99, "Erro encontrado: vAliqProd invalido");
                } else {
                    pszConfiguracaoCOFINS[5] = "pszvAliqProd" + D_CERQUILHA + strvAliqProd;
                }
            }

            /**
             * vCOFINS, pode ser uma string vazia ou nula
             */
            if (!fnTaVazio(strvCOFINS)) {
                if (!strvCOFINS.matches("^[0-9]{1,13}\\.[0-9]{2}$")) {
                    throw new TelleviaException(-99, "Erro encontrado: vCOFINS invalido");
                } else {
                    pszConfiguracaoCOFINS[6] = "pszvCOFINS" + D_CERQUILHA + strvCOFINS;
                }
            }

            setImpostoCOFINS(pszConfiguracaoCOFINS);

            iRetorno = 1;

        } catch (TelleviaException XTelleviaException) {
            throw XTelleviaException;
        }

        return iRetorno;
    }

    /**
     * Splits strValores into the sixteen arguments of the ISSQN overload, in the order that
     * overload takes them.
     */
    private int fnConfImpostoISSQN(String strValores) {
        int iRetorno = -1;

        String[] pszParametros = null;

        try {
            // Sixteen fields are read, so strValores needs at least 15 semicolons. A 17th part
            // keeps any remaining text unsplit and is ignored.
            pszParametros = strValores.split(";", 17);

            iRetorno = fnConfImpostoISSQN(pszParametros[0], pszParametros[1], pszParametros[2],
                    pszParametros[3], pszParametros[4], pszParametros[5],
                    pszParametros[6], pszParametros[7], pszParametros[8],
                    pszParametros[9], pszParametros[10], pszParametros[11],
                    pszParametros[12], pszParametros[13], pszParametros[14],
                    pszParametros[15]);

            // Reached only when the overload returned without throwing. A failure leaves the
            // stored ICMS base unchanged.
            setvBCICMS("");

        } catch (TelleviaException XTelleviaException) {
            throw XTelleviaException;
        }

        return iRetorno;
    }

    /**
     * Validates the ISSQN fields and stores them as key, D_CERQUILHA and value entries. vAliq,
     * cMunFG, cListServ, indISS and indIncentivo are required. The rest are optional and checked
     * only when not empty.
     */
    private int fnConfImpostoISSQN(
            String strvBC,
            String strvAliq,
            String strvISSQN,
            String strcMunFG,
            String strcListServ,
            String strvDeducao,
            String strvOutro,
            String strvDescIncond,
            String strvDescCond,
            String strvISSRet,
            String strindISS,
            String strcServico,
            String strcMun,
            String strcPais,
            String strnProcesso,
            String strindIncentivo)
    {
        int     iRetorno = -1;
        String  strAux;
        String[]  strConfiguracaoISSQN = null;

        try
        {
            /* Normalizando valores */
            strvBC          = fnNormalizarDecimais(strvBC);
            strvAliq        = fnNormalizarDecimais(strvAliq);
            strvISSQN       = fnNormalizarDecimais(strvISSQN);
            strvDeducao     = fnNormalizarDecimais(strvDeducao);
            strvOutro       = fnNormalizarDecimais(strvOutro);
            strvDescIncond  = fnNormalizarDecimais(strvDescIncond);
            strvDescCond    = fnNormalizarDecimais(strvDescCond);
            strvISSRet      = fnNormalizarDecimais(strvISSRet);

            // Cada posicao guarda chave + D_CERQUILHA + valor; tags opcionais nao informadas ficam nulas

            int iTot = 18;

            // One slot per key in a fixed position. Optional tags that are not given stay null, so
            // the array passed to setImpostoISS can hold nulls at positions 2, 4, 7 to 11 and 13
            // to 16.
            strConfiguracaoISSQN = new String[iTot];

            strConfiguracaoISSQN[0] = "ConfImposto" + D_CERQUILHA + "1";

            strConfiguracaoISSQN[1] = "pszImpostoISS" + D_CERQUILHA + "ISSQN";

            // All five required values are rejected here together, before any format check, so one
            // message covers whichever required field is missing.
            if ( (fnTaVazio( strvAliq ))
                    ||(fnTaVazio( strcMunFG ))
                    ||(fnTaVazio( strcListServ ))
                    ||(fnTaVazio( strindISS ))
                    ||(fnTaVazio( strindIncentivo )) )
            {
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ISSQN invalidos/nulos");
            }

            setvBCISSQN(strvBC);

            if ( !fnTaVazio( strvBC ))
            {
                // One to thirteen integer digits, a dot and exactly two decimals, such as 1500.00.
                // The other money fields below use the same pattern.
                if ( !strvBC.matches("^[0-9]{1,13}\\.[0-9]{2}$") )
                {
                    throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
                }

                strAux = "pszvBC";
                strConfiguracaoISSQN[2] = strAux + D_CERQUILHA + strvBC;
            }

            // One to three integer digits and two to four decimals, so 5.00 and 2.0000 pass while
            // 5 and 5.5 fail. The check sees the value after the normalization above.
            if ( !strvAliq.matches("^[0-9]{1,3}\\.[0-9]{2,4}$") )
            {
                throw new TelleviaException(-99, "Erro encontrado: vAliq invalido");
            }

            strAux = "pszvAliq";
            strConfiguracaoISSQN[3] = strAux + D_CERQUILHA + strvAliq;

            if ( !fnTaVazio( strvISSQN ) )
            {
                if ( !strvISSQN.matches("^[0-9]{1,13}\\.[0-9]{2}$") )
                {
                    throw new TelleviaException(-99, "Erro encontrado: vISSQN invalido");
                }

                strAux = "pszvISSQN";
                strConfiguracaoISSQN[4] = strAux + D_CERQUILHA + strvISSQN;
            }

            if(!strcMunFG.matches("^[0-9]{7}$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: cMunFG invalido");
            }

            strAux = "pszcMunFG";
            strConfiguracaoISSQN[5] = strAux + D_CERQUILHA + strcMunFG;

            // Exactly five characters of any kind, not only digits.
            if(!strcListServ.matches("^.{5}$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: cListServ invalido");
            }

            strAux = "pszcListServ";
            strConfiguracaoISSQN[6] = strAux + D_CERQUILHA + strcListServ;

            if(!fnTaVazio(strvDeducao))
            {
                if(!strvDeducao.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vDeducao invalido");
                }

                strAux = "pszvDeducao";
                strConfiguracaoISSQN[7] = strAux + D_CERQUILHA + strvDeducao;
            }

            if(!fnTaVazio(strvOutro))
            {
                if(!strvOutro.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vOutro invalido");
                }
                strAux = "pszvOutro";
                strConfiguracaoISSQN[8] = strAux + D_CERQUILHA + strvOutro;
            }

            if(!fnTaVazio(strvDescIncond))
            {
                if(!strvDescIncond.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vDescIncond invalido");
                }

                strAux = "pszvDescIncond";
                strConfiguracaoISSQN[9] = strAux + D_CERQUILHA + strvDescIncond;
            }

            if (!fnTaVazio(strvDescCond))
            {
                if(!strvDescCond.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vDescCond invalido");
                }

                strAux = "pszvDescCond";
                strConfiguracaoISSQN[10] = strAux + D_CERQUILHA + strvDescCond;
            }

            if (!fnTaVazio(strvISSRet))
            {
                if(!strvISSRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vISSRet invalido");
                }

                strAux = "pszvISSRet";
                strConfiguracaoISSQN[11] = strAux + D_CERQUILHA + strvISSRet;
            }

            // One or two digits. indIncentivo further down allows exactly one.
            if(!strindISS.matches("^[0-9]{1,2}$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: indISS invalido");
            }

            strAux = "pszindISS";
            strConfiguracaoISSQN[12] = strAux + D_CERQUILHA + strindISS;

            // Free text of one to twenty characters. nProcesso further down allows up to thirty.
            if (!fnTaVazio(strcServico))
            {
                if(!strcServico.matches("^.{1,20}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: cServico invalido");
                }

                strAux = "pszcServico";
                strConfiguracaoISSQN[13] = strAux + D_CERQUILHA + strcServico;
            }

            if (!fnTaVazio(strcMun))
            {
                if(!strcMun.matches("^[0-9]{7}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: cMun invalido");
                }

                strAux = "pszcMun";
                strConfiguracaoISSQN[14] = strAux + D_CERQUILHA + strcMun;
            }

            if (!fnTaVazio(strcPais))
            {
                if(!strcPais.matches("^[0-9]{4}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: cPais invalido");
                }

                strAux = "pszcPais";
                strConfiguracaoISSQN[15] = strAux + D_CERQUILHA + strcPais;
            }

            if (!fnTaVazio(strnProcesso))
            {
                if(!strnProcesso.matches("^.{1,30}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: nProcesso invalido");
                }

                strAux = "psznProcesso";
                strConfiguracaoISSQN[16] = strAux + D_CERQUILHA + strnProcesso;
            }

            if(!strindIncentivo.matches("^[0-9]$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: indIncentivo invalido");
            }

            strAux = "pszindIncentivo";
            strConfiguracaoISSQN[17] = strAux + D_CERQUILHA + strindIncentivo;

            // Reached only after every check has passed, so a failed call stores nothing through
            // setImpostoISS.
            setImpostoISS(strConfiguracaoISSQN);

            // Every failure throws, so whenever this method returns, it returns 1.
            iRetorno = 1;
        }
        catch (TelleviaException de)
        {
            throw de;
        }

        return iRetorno;
    }

    /**
     * Dispatches on the ImpostoICMS tag to the matching calculator. Any other value throws
     * TelleviaException(-99).
     */
    private String[] fnCalcularImpostoICMS(String[] strDadosItem, String[] strDadosImpostos)
    {
        String strTipoICMS = null;
        String[] strRetorno = null;

        try
        {
            strTipoICMS = procurarTagPersistencia("ImpostoICMS", strDadosImpostos);
            if(strTipoICMS.equals("ICMS00"))
            {
                strRetorno = fnCalcularImpostoICMS00(strDadosItem, strDadosImpostos);
            }
            else if(strTipoICMS.equals("ICMS20"))
            {
                strRetorno = fnCalcularImpostoICMS20(strDadosItem, strDadosImpostos);
            }
            else if(strTipoICMS.equals("ICMS40"))
            {
                strRetorno = fnCalcularImpostoICMS40(strDadosItem, strDadosImpostos);
            }
            else if(strTipoICMS.equals("ICMS60"))
            {
                strRetorno = fnCalcularImpostoICMS60(strDadosItem, strDadosImpostos);
            }
            else if(strTipoICMS.equals("ICMS90"))
            {
                strRetorno = fnCalcularImpostoICMS90(strDadosItem, strDadosImpostos);
            }
            else if(strTipoICMS.equals("ICMSSN102"))
            {
                strRetorno = fnCalcularImpostoICMSSN102(strDadosItem, strDadosImpostos);
            }
            else if(strTipoICMS.equals("ICMSSN500"))
            {
                strRetorno = fnCalcularImpostoICMSSN500(strDadosItem, strDadosImpostos);
            }
            else if(strTipoICMS.equals("ICMSSN900"))
            {
                strRetorno = fnCalcularImpostoICMSSN900(strDadosItem, strDadosImpostos);
            }
            else
            {
                throw new TelleviaException(-99, "Erro encontrado: ICMS informado nao encontrado");
            }
        }
        catch (TelleviaException de)
        {
            throw de;
        }

        return strRetorno;
    }

    /**
     * ICMS00: takes vBC, vICMS and vFCP from the tags or calculates them, and returns nine
     * key-value slots. The last two are null when there is no FCP.
     */
    private String[] fnCalcularImpostoICMS00(String[] strDadosItem, String[] strDadosImpostos)
    {
        double dbQuantidade = 0;
        double dbPrecoUnitario = 0;
        double dbvDesc = 0;
        double dbvOutr = 0;
        double dbvBC = 0;
        double dbpICMS = 0;
        double dbvICMS = 0;
        double dbpFCP = 0;
        double dbvFCP = 0;
        String strAux = null;

        String[] strRetorno = null;

        try
        {
            strRetorno = new String[9];

            strAux = procurarTagPersistencia("vBC", strDadosImpostos);
            if( !fnTaVazio(strAux) )
            {
                dbvBC = Double.valueOf(strAux);
            }
            else
            {
                // When vBC is not informed, all four item tags must parse as numbers, discount and
                // other charges included. Example: price 10.00, quantity 3, vOutr 1.00, vDesc 2.00
                // give 30.00 + 1.00 - 2.00 = 29.00.
                dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", strDadosItem));
                dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", strDadosItem));
                dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", strDadosItem));
                dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", strDadosItem));
                // Se nao informado o vBC, o Framework deve calcular a partir das informacoes do item
                dbvBC = arredondarTruncar(((dbPrecoUnitario * dbQuantidade) + dbvOutr) - dbvDesc, 2);
            }

            strAux = procurarTagPersistencia("pICMS", strDadosImpostos);
            // pICMS is parsed even when vICMS is informed, so it must always be present and
            // numeric.
            dbpICMS = Double.valueOf(strAux);
            strAux = procurarTagPersistencia("vICMS", strDadosImpostos);
            if( !fnTaVazio(strAux) )
            {
                dbvICMS = Double.valueOf(strAux);
            }
            else
            {
                // Example: vBC 29.00 at pICMS 18 gives 29.00 * 0.18 = 5.22.
                dbvICMS = arredondarTruncar(dbvBC * (dbpICMS / 100), 2);
            }

            // FCP is optional. vFCP is only read once pFCP is given, and is otherwise computed on
            // vBC. Example: 29.00 at pFCP 2 gives 0.58.
            strAux = procurarTagPersistencia("pFCP", strDadosImpostos);
            if( !fnTaVazio(strAux) )
            {
                dbpFCP = Double.valueOf(strAux);

                strAux = procurarTagPersistencia("vFCP", strDadosImpostos);
                if( !fnTaVazio(strAux) )
                {
                    dbvFCP = Double.valueOf(strAux);
                }
                else
                {
                    dbvFCP = arredondarTruncar(dbvBC * (dbpFCP / 100), 2);
                }
            }

            strAux = "pszImpostoICMS";
            strRetorno[0] = strAux + D_CERQUILHA + "ICMS00";

            strAux = "ICMSorig";
            strRetorno[1] = strAux + D_CERQUILHA + procurarTagPersistencia("orig", strDadosImpostos);
            strAux = "ICMSCST";
            strRetorno[2] = strAux + D_CERQUILHA + procurarTagPersistencia("CST", strDadosImpostos);
            strAux = "ICMSModBC";
            strRetorno[3] = strAux + D_CERQUILHA + procurarTagPersistencia("modBC", strDadosImpostos);
            strAux = "ICMSvBC";
            // Computed and parsed values are written with two decimals, so an adjusted rate of
            // 22.5 is written as 22.50.
            strRetorno[4] = strAux + D_CERQUILHA + fnFormatarValor("%.2f", dbvBC);
            strAux = "ICMSpICMS";
            strRetorno[5] = strAux + D_CERQUILHA + fnFormatarValor("%.2f", dbpICMS);
            strAux = "ICMSvICMS";
            strRetorno[6] = strAux + D_CERQUILHA + fnFormatarValor("%.2f", dbvICMS);

            // A pFCP of zero leaves both FCP slots null, the same result as no pFCP at all.
            if (dbpFCP != 0)
            {
                strAux = "ICMSpFCP";
                strRetorno[7] = strAux + D_CERQUILHA + fnFormatarValor("%.2f", dbpFCP);

                strAux = "ICMSvFCP";
                strRetorno[8] = strAux + D_CERQUILHA + fnFormatarValor("%.2f", dbvFCP);
            }
        }
        catch(TelleviaException de)
        {
            throw de;
        }

        return strRetorno;
    }

    /**
     * ICMS20: works like ICMS00 on a reduced base and adds pRedBC, vBCFCP and the desoneration
     * pair, for thirteen slots.
     */
    private String[] fnCalcularImpostoICMS20(String[] strDadosItem, String[] strDadosImpostos)
    {
        double dbQuantidade = 0;
        double dbPrecoUnitario = 0;
        double dbvDesc = 0;
        double dbvOutr = 0;
        double dbpRedBC = 0;
        double dbvBC = 0;
        double dbpICMS = 0;
        double dbvICMS = 0;
        double dbvBCFCP = 0;
        double dbpFCP = 0;
        double dbvFCP = 0;
        String strAux = null;

        String[] strRetorno = null;

        try
        {
            strRetorno = new String[13];

            strAux = procurarTagPersistencia("vBC", strDadosImpostos);
            if ( !fnTaVazio(strAux) )
            {
                dbvBC = Double.valueOf(strAux);
            }
            else
            {
                dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", strDadosItem));
                dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", strDadosItem));
                dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", strDadosItem));
                dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", strDadosItem));

                // Se nao informado o vBC, o Framework deve calcular a partir das informacoes do item
                dbvBC = arredondarTruncar(((dbPrecoUnitario * dbQuantidade) + dbvOutr) - dbvDesc, 2);
            }

            // The reduction is applied to vBC whether it came from the tags or was computed from
            // the item, so an informed vBC is taken as the unreduced base. Example: vBC 100.00
            // with pRedBC 20 loses 20.00 and becomes 80.00.
            strAux = procurarTagPersistencia("pRedBC", strDadosImpostos);
            // pRedBC is always parsed, so this tag must hold a number for ICMS20; Double.valueOf
            // throws NumberFormatException on an empty string, and only TelleviaException is caught
            // below.
            dbpRedBC = Double.valueOf(strAux);

            // Reduz o vBC de acordo com o pRedBC informado
            dbvBC -= arredondarTruncar((dbvBC * (dbpRedBC / 100)), 2);

            strAux = procurarTagPersistencia("pICMS", strDadosImpostos);

            // pICMS ajustado pela reducao da base de calculo
            dbpICMS = Double.valueOf(strAux);
            // Dividing by the kept share of the base raises the rate so that tax on the reduced
            // base equals tax on the full base at the given rate. Example: pICMS 18 with pRedBC 20
            // gives 18 / 0.80 = 22.50, and 80.00 at 22.50% is 18.00, the same as 100.00 at 18%.
            dbpICMS = arredondarTruncar(dbpICMS / (1 - (dbpRedBC/100)), 2);

            strAux = procurarTagPersistencia("vICMS", strDadosImpostos);
            if( !fnTaVazio(strAux) )
            {
                dbvICMS = Double.valueOf(strAux);
            }
            else // Se vICMS nao foi informado, o Framework deve calcular a partir do vBC e pICMS
            {
                // The computed vICMS uses the reduced vBC with the adjusted pICMS. An informed
                // vICMS is used as is, while the pICMS written out is still the adjusted rate.
                dbvICMS = arredondarTruncar(dbvBC * (dbpICMS / 100), 2);
            }

            strAux = procurarTagPersistencia("pFCP", strDadosImpostos);
            if( !fnTaVazio(strAux) )
            {
                dbpFCP = Double.valueOf(strAux);

                strAux = procurarTagPersistencia("vBCFCP", strDadosImpostos);
                if( !fnTaVazio(strAux) )
                {
                    dbvBCFCP = Double.valueOf(strAux);
                }
                else
                {
                    // Without an informed vBCFCP, FCP is computed on the already reduced vBC, not
                    // on the original base.
                    dbvBCFCP = dbvBC;
                }

                strAux = procurarTagPersistencia("vFCP", strDadosImpostos);
                if( !fnTaVazio(strAux) )
                {
                    dbvFCP = Double.valueOf(strAux);
                }
                else
                {
                    dbvFCP = arredondarTruncar(dbvBCFCP * (dbpFCP / 100), 2);
                }
            }

            strAux = "pszImpostoICMS";
            strRetorno[0] = strAux + D_CERQUILHA + "ICMS20";

            strAux = "ICMSorig";
            strRetorno[1] = strAux + D_CERQUILHA + procurarTagPersistencia("orig", strDadosImpostos);
            strAux = "ICMSCST";
            strRetorno[2] = strAux + D_CERQUILHA + procurarTagPersistencia("CST", strDadosImpostos);
            strAux = "ICMSModBC";
            strRetorno[3] = strAux + D_CERQUILHA + procurarTagPersistencia("modBC", strDadosImpostos);
            strAux = "ICMSpRedBC";
            strRetorno[4] = strAux + D_CERQUILHA + fnFormatarValor("%.2f", dbpRedBC);

            strAux = "ICMSvBC";
            strRetorno[5] = strAux + D_CERQUILHA + fnFormatarValor("%.2f", dbvBC);
            strAux = "ICMSpICMS";
            strRetorno[6] = strAux + D_CERQUILHA + fnFormatarValor("%.2f", dbpICMS);
            strAux = "ICMSvICMS";
            strRetorno[7] = strAux + D_CERQUILHA + fnFormatarValor("%.2f", dbvICMS);

            if (dbpFCP != 0)
            {
                strAux = "ICMSvBCFCP";
                strRetorno[8] = strAux + D_CERQUILHA + fnFormatarValor("%.2f", dbvBCFCP);
                strAux = "ICMSpFCP";
                strRetorno[9] = strAux + D_CERQUILHA + fnFormatarValor("%.2f", dbpFCP);
                strAux = "ICMSvFCP";
                strRetorno[10] = strAux + D_CERQUILHA + fnFormatarValor("%.2f", dbvFCP);
            }


            // The desoneration pair is written only when vICMSDeson is given. Both values are
            // copied as read, without formatting or checks.
            strAux = procurarTagPersistencia("vICMSDeson", strDadosImpostos);
            if(!fnTaVazio(strAux))
            {
                strRetorno[11] = "ICMSvICMSDeson" + D_CERQUILHA + strAux;

                strAux = "ICMSmotDesICMS";
                strRetorno[12] = strAux + D_CERQUILHA + procurarTagPersistencia("motDesICMS", strDadosImpostos);
            }
        }
        catch(TelleviaException de)
        {
            throw de;
        }

        return strRetorno;
    }

    /**
     * ICMS40: no calculation, only origin, CST and the optional desoneration pair, in five slots.
     */
    private String[] fnCalcularImpostoICMS40(String[] strDadosItem, String[] strDadosImpostos)
    {
        String strAux = null;
        String[] strRetorno = null;

        try
        {
            strRetorno = new String[5];

            strAux = "pszImpostoICMS";
            strRetorno[0] = strAux + D_CERQUILHA + "ICMS40";

            strAux = "ICMSorig";
            strRetorno[1] = strAux + D_CERQUILHA + procurarTagPersistencia("orig", strDadosImpostos);
            strAux = "ICMSCST";
            strRetorno[2] = strAux + D_CERQUILHA + procurarTagPersistencia("CST", strDadosImpostos);

            strAux = procurarTagPersistencia("vICMSDeson", strDadosImpostos);
            if(!fnTaVazio(strAux))
            {
                strRetorno[3] = "ICMSvICMSDeson" + D_CERQUILHA + strAux;

                strAux = "ICMSmotDesICMS";
                strRetorno[4] = strAux + D_CERQUILHA + procurarTagPersistencia("motDesICMS", strDadosImpostos);
            }
        }
        catch(TelleviaException de)
        {
            throw de;
        }

        return strRetorno;
    }

    /**
     * ICMS60: no calculation. It has three optional groups, each switched on by its first tag
     * (vBCSTRet, vBCFCPSTRet, pRedBCEfet). The remaining tags of a group are copied as read
     * without checks, and unused slots of the fourteen stay null.
     */
    private String[] fnCalcularImpostoICMS60(String[] strDadosItem, String[] strDadosImpostos)
    {
        String strAux = null;
        String[] strRetorno = null;

        try
        {
            strRetorno = new String[14];

            strAux = "pszImpostoICMS";
            strRetorno[0] = strAux + D_CERQUILHA + "ICMS60";

            strAux = "ICMSorig";
            strRetorno[1] = strAux + D_CERQUILHA + procurarTagPersistencia("orig", strDadosImpostos);
            strAux = "ICMSCST";
            strRetorno[2] = strAux + D_CERQUILHA + procurarTagPersistencia("CST", strDadosImpostos);

            strAux = procurarTagPersistencia("vBCSTRet", strDadosImpostos);
            if(!fnTaVazio(strAux))
            {
                strRetorno[3] = "ICMSvBCSTRet" + D_CERQUILHA + strAux;

                strAux = "ICMSpST";
                strRetorno[4] = strAux + D_CERQUILHA + procurarTagPersistencia("pST", strDadosImpostos);

                strAux = "ICMSvICMSSubstituto";
                strRetorno[5] = strAux + D_CERQUILHA + procurarTagPersistencia("vICMSSubstituto", strDadosImpostos);

                strAux = "ICMSvICMSSTRet";
                strRetorno[6] = strAux + D_CERQUILHA + procurarTagPersistencia("vICMSSTRet", strDadosImpostos);
            }

            strAux = procurarTagPersistencia("vBCFCPSTRet", strDadosImpostos);
            if(!fnTaVazio(strAux))
            {
                strRetorno[7] = "ICMSvBCFCPSTRet" + D_CERQUILHA + strAux;

                strAux = "ICMSpFCPSTRet";
                strRetorno[8] = strAux + D_CERQUILHA + procurarTagPersistencia("pFCPSTRet", strDadosImpostos);

                strAux = "ICMSvFCPSTRet";
                strRetorno[9] = strAux + D_CERQUILHA + procurarTagPersistencia("vFCPSTRet", strDadosImpostos);
            }

            strAux = procurarTagPersistencia("pRedBCEfet", strDadosImpostos);
            if(!fnTaVazio(strAux))
            {
                strRetorno[10] = "ICMSpRedBCEfet" + D_CERQUILHA + strAux;

                strAux = "ICMSvBCEfet";
                strRetorno[11] = strAux + D_CERQUILHA + procurarTagPersistencia("vBCEfet", strDadosImpostos);

                strAux = "ICMSpICMSEfet";
                strRetorno[12] = strAux + D_CERQUILHA + procurarTagPersistencia("pICMSEfet", strDadosImpostos);

                strAux = "ICMSvICMSEfet";
                strRetorno[13] = strAux + D_CERQUILHA + procurarTagPersistencia("vICMSEfet", strDadosImpostos);
            }
        }
        catch(TelleviaException de)
        {
            throw de;
        }

        return strRetorno;
    }


	private String[] fnCalcularImpostoICMS90(String[] strDadosItem, String[] strDadosImpostos)
	{
		double dbQuantidade = 0, 
			dbPrecoUnitario = 0, 
			dbvDesc = 0,
			dbvOutr = 0, 
			dbpRedBC = 0, 
			dbvBC = 0;

		double dbpICMS = 0, 
			dbvICMS = 0;
		double dbvBCFCP = 0, 
			dbpFCP = 0, 
			dbvFCP = 0;

		String strAux = null;
		String[] strRetorno = null;

		try
		{
			// Each output slot is fixed to one tag. Slots for absent optional groups stay null, so
			// the array always has 13 entries.
			strRetorno = new String[13];

			strAux = procurarTagPersistencia("vBC", strDadosImpostos);
			if (!fnTaVazio(strAux))
			{
				dbvBC = Double.valueOf(strAux);
			}
			else
			{
				// Only reached without a vBC tag. All four item tags must then parse as numbers,
				// or Double.valueOf throws NumberFormatException. That exception is not a
				// TelleviaException, so it passes straight through the catch below.
				dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", strDadosItem));
				dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", strDadosItem));
				dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", strDadosItem));
				dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", strDadosItem));

				// vBC = (PrecoUnitario * Quantidade) + vOutr - vDesc
				dbvBC = arredondarTruncar(dbPrecoUnitario * dbQuantidade + dbvOutr - dbvDesc, 2);
			}

			strAux = procurarTagPersistencia("pRedBC", strDadosImpostos);
			if (!fnTaVazio(strAux))
			{
				dbpRedBC = Double.valueOf(strAux);
				// vBC = vBC - [pRedBC/100 * vBC]
				dbvBC = dbvBC - arredondarTruncar(dbvBC * (dbpRedBC / 100), 2);
			}

			strAux = procurarTagPersistencia("pICMS", strDadosImpostos);
			if (!fnTaVazio(strAux))
			{
				dbpICMS = Double.valueOf(strAux);

				strAux = procurarTagPersistencia("vICMS", strDadosImpostos);
				if (!fnTaVazio(strAux))
					dbvICMS = Double.valueOf(strAux);
				else
					// vICMS = vBC * (pICMS/100)
					dbvICMS = arredondarTruncar(dbvBC * (dbpICMS / 100), 2);
			}

			strAux = procurarTagPersistencia("pFCP", strDadosImpostos);
			if (!fnTaVazio(strAux))
			{
				dbpFCP = Double.valueOf(strAux);

				strAux = procurarTagPersistencia("vBCFCP", strDadosImpostos);
				if (!fnTaVazio(strAux))
					dbvBCFCP = Double.valueOf(strAux);
				else
					dbvBCFCP = dbvBC;

				strAux = procurarTagPersistencia("vFCP", strDadosImpostos);
				if (!fnTaVazio(strAux))
					dbvFCP = Double.valueOf(strAux);
				else
					// vFCP = vBCFCP * (pFCP/100)
					dbvFCP = arredondarTruncar(dbvBCFCP * (dbpFCP / 100), 2);
			}

			strRetorno[0] = "pszImpostoICMS" + D_CERQUILHA + "ICMS90";
			strRetorno[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("orig", strDadosImpostos);
			strRetorno[2] = "ICMSCST" + D_CERQUILHA + procurarTagPersistencia("CST", strDadosImpostos);

			strAux = procurarTagPersistencia("modBC", strDadosImpostos);
			// Without modBC, the vBC, pICMS and vICMS values computed above are not written out;
			// only orig, CST and the optional groups are.
			if (!fnTaVazio(strAux))
			{
				strRetorno[3] = "ICMSModBC" + D_CERQUILHA + strAux;
				strRetorno[4] = "ICMSvBC" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbvBC));

				// A pRedBC of "0" subtracts nothing and is also left out of the output, exactly as
				// if the tag were absent.
				if (dbpRedBC != 0)
					strRetorno[5] = "ICMSpRedBC" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbpRedBC));

				strRetorno[6] = "ICMSpICMS" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbpICMS));
				strRetorno[7] = "ICMSvICMS" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbvICMS));
			}

			// The FCP group depends only on a nonzero pFCP, not on modBC. It can therefore appear
			// even when the ICMS base group is left out.
			if (dbpFCP != 0)
			{
				strRetorno[8] = "ICMSvBCFCP" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbvBCFCP));
				strRetorno[9] = "ICMSpFCP" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbpFCP));
				strRetorno[10] = "ICMSvFCP" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbvFCP));
			}

			strAux = procurarTagPersistencia("vICMSDeson", strDadosImpostos);
			if (!fnTaVazio(strAux))
			{
				strRetorno[11] = "ICMSvICMSDeson" + D_CERQUILHA + strAux;
				strRetorno[12] = "ICMSmotDesICMS" + D_CERQUILHA + procurarTagPersistencia("motDesICMS", strDadosImpostos);
			}

			return strRetorno;
		}
		catch (TelleviaException e)
		{
			throw e;
		}
	}

	/**
	 * Only copies orig and CSOSN. The item data is not used.
	 */
	private String[] fnCalcularImpostoICMSSN102(String[] strDadosItem, String[] strDadosImpostos)
	{
		String[] strRetorno = null;

		try
		{
			strRetorno = new String[3];

			strRetorno[0] = "pszImpostoICMS" + D_CERQUILHA + "ICMSSN102";
			strRetorno[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("orig", strDadosImpostos);
			strRetorno[2] = "ICMSCSOSN" + D_CERQUILHA + procurarTagPersistencia("CSOSN", strDadosImpostos);

			return strRetorno;
		}
		catch (TelleviaException e)
		{
			throw e;
		}
	}

	/**
	 * Every value is passed through as text, with no number parsing or formatting. Slots for
	 * absent groups stay null.
	 */
	private String[] fnCalcularImpostoICMSSN500(String[] strDadosItem, String[] strDadosImpostos)
	{
		String strAux = null;
		String[] strRetorno = null;

		try
		{
			strRetorno = new String[14];

			strRetorno[0] = "pszImpostoICMS" + D_CERQUILHA + "ICMSSN500";
			strRetorno[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("orig", strDadosImpostos);
			strRetorno[2] = "ICMSCSOSN" + D_CERQUILHA + procurarTagPersistencia("CSOSN", strDadosImpostos);

			strAux = procurarTagPersistencia("vBCSTRet", strDadosImpostos);
			if (!fnTaVazio(strAux))
			{
				strRetorno[3] = "ICMSvBCSTRet" + D_CERQUILHA + strAux;
				strRetorno[4] = "ICMSpST" + D_CERQUILHA + procurarTagPersistencia("pST", strDadosImpostos);

				strRetorno[5] = "ICMSvICMSSubstituto" + D_CERQUILHA + procurarTagPersistencia("vICMSSubstituto", strDadosImpostos);
				strRetorno[6] = "ICMSvICMSSTRet" + D_CERQUILHA + procurarTagPersistencia("vICMSSTRet", strDadosImpostos);
			}

			strAux = procurarTagPersistencia("vBCFCPSTRet", strDadosImpostos);
			if (!fnTaVazio(strAux))
			{
				strRetorno[7] = "ICMSvBCFCPSTRet" + D_CERQUILHA + procurarTagPersistencia("vBCFCPSTRet", strDadosImpostos);
				strRetorno[8] = "ICMSpFCPSTRet" + D_CERQUILHA + procurarTagPersistencia("pFCPSTRet", strDadosImpostos);
				strRetorno[9] = "ICMSvFCPSTRet" + D_CERQUILHA + procurarTagPersistencia("vFCPSTRet", strDadosImpostos);
			}

			strAux = procurarTagPersistencia("pRedBCEfet", strDadosImpostos);
			if (!fnTaVazio(strAux))
			{
				strRetorno[10] = "ICMSpRedBCEfet" + D_CERQUILHA + strAux;
				strRetorno[11] = "ICMSvBCEfet" + D_CERQUILHA + procurarTagPersistencia("vBCEfet", strDadosImpostos);
				strRetorno[12] = "ICMSpICMSEfet" + D_CERQUILHA + procurarTagPersistencia("pICMSEfet", strDadosImpostos);

				strRetorno[13] = "ICMSvICMSEfet" + D_CERQUILHA + procurarTagPersistencia("vICMSEfet", strDadosImpostos);
			}
			return strRetorno;
		}
		catch (TelleviaException e)
		{
			throw e;
		}
	}

	private String[] fnCalcularImpostoICMSSN900(String[] strDadosItem, String[] strDadosImpostos)
	{
		double dbQuantidade = 0, 
			dbPrecoUnitario = 0, 
			dbvDesc = 0,
			dbvOutr = 0, 
			dbpRedBC = 0, 
			dbvBC = 0;
		
		double dbpICMS = 0, 
			dbvICMS = 0;
		
		String strAux = null;
		String[] strRetorno = null;

		try
		{
			strRetorno = new String[10];

			strAux = procurarTagPersistencia("vBC", strDadosImpostos);
			if (!fnTaVazio(strAux))
			{
				dbvBC = Double.valueOf(strAux);
			}
			else
			{
				dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", strDadosItem));
				dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", strDadosItem));
				dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", strDadosItem));
				dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", strDadosItem));

				// vBC = (PrecoUnitario * Quantidade) + vOutr - vDesc
				dbvBC = arredondarTruncar(dbPrecoUnitario * dbQuantidade + dbvOutr - dbvDesc, 2);
			}

			strAux = procurarTagPersistencia("pRedBC", strDadosImpostos);
			if (!fnTaVazio(strAux))
			{
				dbpRedBC = Double.valueOf(strAux);

				// vBC = vBC - [pRedBC/100 * vBC]
				dbvBC = dbvBC - arredondarTruncar(dbvBC * (dbpRedBC / 100), 2);
			}

			strAux = procurarTagPersistencia("pICMS", strDadosImpostos);
			if (!fnTaVazio(strAux))
			{
				dbpICMS = Double.valueOf(strAux);

				strAux = procurarTagPersistencia("vICMS", strDadosImpostos);
				if (!fnTaVazio(strAux))
					dbvICMS = Double.valueOf(strAux);
				else
					// vICMS = vBC * (pICMS/100)
					dbvICMS = arredondarTruncar(dbvBC * (dbpICMS / 100), 2);
			}

			strRetorno[0] = "pszImpostoICMS" + D_CERQUILHA + "ICMSSN900";
			strRetorno[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("orig", strDadosImpostos);
			strRetorno[2] = "ICMSCSOSN" + D_CERQUILHA + procurarTagPersistencia("CSOSN", strDadosImpostos);

			strAux = procurarTagPersistencia("modBC", strDadosImpostos);
			if (!fnTaVazio(strAux))
			{
				strRetorno[3] = "ICMSModBC" + D_CERQUILHA + strAux;
				strRetorno[4] = "ICMSvBC" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbvBC));

				if (dbpRedBC != 0)
					strRetorno[5] = "ICMSpRedBC" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbpRedBC));

				strRetorno[6] = "ICMSpICMS" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbpICMS));
				strRetorno[7] = "ICMSvICMS" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbvICMS));
			}

			// The credit values are copied as given. vCredICMSSN is not derived from pCredSN.
			strAux = procurarTagPersistencia("pCredSN", strDadosImpostos);
			if (!fnTaVazio(strAux))
			{
				strRetorno[8] = "ICMSpCredSN" + D_CERQUILHA + strAux;
				strRetorno[9] = "ICMSvCredICMSSN" + D_CERQUILHA + procurarTagPersistencia("vCredICMSSN", strDadosImpostos);
			}

			return strRetorno;
		}
		catch (TelleviaException e)
		{
			throw e;
		}
	}

	private String[] fnCalcularImpostoISSQN(String[] strDadosItem, String[] strDadosImpostos)
	{
		double dbQuantidade = 0, 
			dbPrecoUnitario = 0, 
			dbvDesc = 0,
			dbvOutr = 0, 
			dbvBC = 0;
		
		double dbvAliq = 0, 
			dbvISSQN = 0;
		
		String strAux = null;
		String[] strRetorno = null;

		try
		{
			strRetorno = new String[17];

			// ISSQN reads psz-prefixed tag names from the tax data, unlike the ICMS methods.
			strAux = procurarTagPersistencia("pszvBC", strDadosImpostos);
			if (!fnTaVazio(strAux))
			{
				dbvBC = Double.valueOf(strAux);
			}
			else
			{
				dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", strDadosItem));
				dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", strDadosItem));
				dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", strDadosItem));
				dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", strDadosItem));

				// vBC = (PrecoUnitario * Quantidade) + vOutr - vDesc
				dbvBC = arredondarTruncar(dbPrecoUnitario * dbQuantidade + dbvOutr - dbvDesc, 2);
			}

			strAux = procurarTagPersistencia("pszvAliq", strDadosImpostos);
			if (!fnTaVazio(strAux))
			{
				dbvAliq = Double.valueOf(strAux);

				// vISSQN = vBC * (vAliq/100)
				dbvISSQN = arredondarTruncar(dbvBC * (dbvAliq / 100), 2);
			}

			strRetorno[0] = "pszImpostoISS" + D_CERQUILHA + "ISSQN";
			strRetorno[1] = "ISSQNvBC" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbvBC));
			// The rate keeps four decimals; the money values keep two.
			strRetorno[2] = "ISSQNvAliq" + D_CERQUILHA + fnFormatarValor("%.4f", Double.valueOf(dbvAliq));
			strRetorno[3] = "ISSQNvISSQN" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbvISSQN));
			strRetorno[4] = "ISSQNcMunFG" + D_CERQUILHA + procurarTagPersistencia("pszcMunFG", strDadosImpostos);
			strRetorno[5] = "ISSQNcListServ" + D_CERQUILHA + procurarTagPersistencia("pszcListServ", strDadosImpostos);

			strAux = procurarTagPersistencia("pszvDeducao", strDadosImpostos);
			if (!fnTaVazio(strAux))
				strRetorno[6] = "ISSQNvDeducao" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(strAux));

			strAux = procurarTagPersistencia("pszvOutro", strDadosImpostos);
			if (!fnTaVazio(strAux))
				strRetorno[7] = "ISSQNvOutro" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(strAux));

			strAux = procurarTagPersistencia("pszvDescIncond", strDadosImpostos);
			if (!fnTaVazio(strAux))
				strRetorno[8] = "ISSQNvDescIncond" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(strAux));

			strAux = procurarTagPersistencia("pszvDescCond", strDadosImpostos);
			if (!fnTaVazio(strAux))
				strRetorno[9] = "ISSQNvDescCond" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(strAux));

			strAux = procurarTagPersistencia("pszvISSRet", strDadosImpostos);
			if (!fnTaVazio(strAux))
				strRetorno[10] = "ISSQNvISSRet" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(strAux));

			strRetorno[11] = "ISSQNindISS" + D_CERQUILHA + procurarTagPersistencia("pszindISS", strDadosImpostos);

			strAux = procurarTagPersistencia("pszcServico", strDadosImpostos);
			if (!fnTaVazio(strAux))
				strRetorno[12] = "ISSQNcServico" + D_CERQUILHA + strAux;

			strAux = procurarTagPersistencia("pszcMun", strDadosImpostos);
			if (!fnTaVazio(strAux))
				strRetorno[13] = "ISSQNcMun" + D_CERQUILHA + strAux;

			strAux = procurarTagPersistencia("pszcPais", strDadosImpostos);
			if (!fnTaVazio(strAux))
				strRetorno[14] = "ISSQNcPais" + D_CERQUILHA + strAux;

			strAux = procurarTagPersistencia("psznProcesso", strDadosImpostos);
			if (!fnTaVazio(strAux))
				strRetorno[15] = "ISSQNnProcesso" + D_CERQUILHA + strAux;

			strRetorno[16] = "ISSQNindIncentivo" + D_CERQUILHA + procurarTagPersistencia("pszindIncentivo", strDadosImpostos);

			return strRetorno;
		}
		catch (TelleviaException e)
		{
			throw e;
		}
	}

	public int fnConfRastro(String strValores)
	{
		int iRetorno = -1;
		String strAux = null;
		String strVersaoNT = null;
		String[] strParametros = null;

		try
		{
			strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);

			// Accepts "4.00" or "400". Any other VersaoNT skips all checks and reports success
			// without storing a rastro.
			if (!(strVersaoNT.matches("4\\.?00")))
			{
				// Fora da versao 4.00 o rastro e ignorado e retorna sucesso
				return 1;
			}

			// Configuring a rastro is only allowed while the note is in state 21. Any other state
			// fails with -100, while invalid parameters fail with -99.
			iRetorno = fnVerificarEstadoNota(21); // Rastro
			if (iRetorno != 1)
				throw new TelleviaException(-100, "Erro encontrado: NFC-e fora do estado de configuracao de Rastro");

			// Checked only after the version and state checks, so an empty input still succeeds
			// when the version is not 4.00.
			if (fnTaVazio(strValores))
				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar Rastro invalidos/nulos");

			// Troca virgulas por pontos
			strAux = strValores.replaceAll(",", ".");

			// String referente aos parametros do rastro
			// A string possui [nLote - qLote - dFab - dVal - cAgreg(Optional)]
			// dentro de uma unica variavel.
			strParametros = strAux.split(";", 6);

			// Index 4 is cAgreg; an empty fifth field is accepted because cAgreg is optional. The
			// split limit of 6 keeps anything after a fifth semicolon in a sixth element, which is
			// never read.
			iRetorno = fnConfRastro(strParametros[0], 
									strParametros[1], 
									strParametros[2], 
									strParametros[3],
									strParametros[4]);

			return iRetorno;
		}
		catch (TelleviaException e)
		{
			throw e;
		}
	}

	/**
	 * Validates each field in order and stops at the first bad one. setRastro is called only if
	 * every field passes, and the method returns 1.
	 */
	private int fnConfRastro(String strnLote, String strqLote, String strdFab, String strdVal, String strcAgreg)
	{
		int iRetorno = -1;
		String strAux = null;

		String[] strConfiguracaoRastro = null;

		try
		{
			strConfiguracaoRastro = new String[6];
			strConfiguracaoRastro[0] = "ConfRastro" + D_CERQUILHA + "1";
			// String

			if (!fnValidarParametro(strnLote, 1, 20))
				throw new TelleviaException(-99, "Erro encontrado: nLote invalido");

			strConfiguracaoRastro[1] = "nLote" + D_CERQUILHA + strnLote;

			// double, no maximo 3 (tres) casas decimais apos o separador decimal.
			if (!fnValidarParametro(strqLote, 1, 12))
				throw new TelleviaException(-99, "Erro encontrado: qLote invalido");

			// Only the digits after the first dot are checked. "1.2345" is rejected, while "2.5"
			// passes and is stored as "2.500".
			if (strqLote.contains("."))
				strAux = strqLote.split("\\.")[1];

			if (strAux != null)
				if (strAux.length() > 3)
					throw new TelleviaException(-99, "Erro encontrado: qLote invalido");

			strConfiguracaoRastro[2] = "qLote" + D_CERQUILHA + fnFormatarValor("%.3f", Double.valueOf(strqLote));
			// String

			if (!fnValidarParametro(strdFab, 10, 10))
				throw new TelleviaException(-99, "Erro encontrado: dFab invalido");

			if (!strdFab.contains("-"))
				throw new TelleviaException(-99, "Erro encontrado: dFab invalido");

			strConfiguracaoRastro[3] = "dFab" + D_CERQUILHA + strdFab;
			// String

			if (!fnValidarParametro(strdVal, 10, 10))
				throw new TelleviaException(-99, "Erro encontrado: dVal invalido");

			if (!strdVal.contains("-"))
				throw new TelleviaException(-99, "Erro encontrado: dVal invalido");

			strConfiguracaoRastro[4] = "dVal" + D_CERQUILHA + strdVal;

			// Parametro cAgreg opcional
			if (!fnTaVazio(strcAgreg))
			{
				if (!fnValidarParametro(strcAgreg, 1, 20))
					throw new TelleviaException(-99, "Erro encontrado: cAgreg invalido");

				strConfiguracaoRastro[5] = "cAgreg" + D_CERQUILHA + strcAgreg;
			}

			setRastro(strConfiguracaoRastro);

			iRetorno = 1;

			return iRetorno;
		}
		catch (TelleviaException e)
		{
			throw e;
		}
	}


    /**
     * Classe responsavel por realizar as chamadas na GNE:
     * Abrir, preencher, fechar, imprimir e emitir NFC-e
     *
     */

    /* ************************************************************************************************************
     * nfcConfigIcms00
     * ARGUMENTOS: String[] valores
     *      Posicao 0: pszOrig = origem; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 1: pszCST = cst; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 2: pszModBC = modo; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 3: pszpICMS = percétual; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 4: pszpFCP = percétual; DATA_TYPE=STRING; STATUS=Opcional;
     * ************************************************************************************************************ */
    public int fnConfigIcms00(String[] valor)
    {
    	// Returns only 1, because every other outcome throws a TelleviaException. valor needs at
    	// least 5 entries, since positions 0 to 4 are read below. Its entries are overwritten in
    	// place.
    	int iRetorno = -1;
		// The note must be in state 21 to accept a tax group. Any other result of
		// fnVerificarEstadoNota becomes the exception code.
		if (fnVerificarEstadoNota(21) != 1)
		{
			// The state is queried again to obtain the code, so the caller receives the value of
			// this second call, not the one compared above.
			iRetorno = fnVerificarEstadoNota(21);
			throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar imposto");
		}
		else
		{
			try 
			{
				// Mandatory positions are checked before any conversion. pszpFCP at position 4 may
				// be empty.
				if (fnTaVazio(valor[0]) || fnTaVazio(valor[1]) || fnTaVazio(valor[2]) || fnTaVazio(valor[3]))
				{
					throw new TelleviaException(-99,
							"Erro encontrado: Quantidade de parametros informados e invalido para ICMS00");
				}
				
				// Every element, optional ones included, is replaced by the result of
				// fnTratarSeparadorDecimais, so the caller's array changes.
				for (int i = 0; i < valor.length; i++)
				{
					valor[i] = fnTratarSeparadorDecimais(valor[i]);
				}
				
				// tag, maximo_array and minimo_array pair up by index. pszOrig is exactly 1,
				// pszCST exactly 2, pszModBC exactly 1, pszpICMS 1 to 8 and pszpFCP 0 to 8.
				// Changing one array means changing the other two at the same index.
				String[] tag = {"pszOrig", "pszCST", "pszModBC", "pszpICMS", "pszpFCP"};
				int[] maximo_array = {1, 2, 1, 8, 8};
				int[] minimo_array = {1, 2, 1, 1, 0};
				
				// Only a result of 1 counts as success. Any other value is used as the exception
				// code.
				if (fnValidarParametro(tag, valor, minimo_array, maximo_array) == 1)
				{
					// One extra slot holds the group entry ahead of the tag entries. For ICMS00
					// this gives 6 entries: the group entry, then the five tag/value pairs in tag
					// order.
					String[] pszDadosPersistencia = new String[tag.length+1];
					for (int i = 0; i < tag.length+1; i++) 
					{
						if (i == 0)
						{
							pszDadosPersistencia[i] = "pszImpostoICMS"+D_CERQUILHA+"ICMS00";
						}
						else
						{
							// The index is shifted by one because slot 0 holds the group entry,
							// which keeps tag[i-1] and valor[i-1] paired.
							pszDadosPersistencia[i] = tag[i-1]+D_CERQUILHA+valor[i-1];
						}
					}
					// Reached only after validation returns 1, so a call that fails stores
					// nothing.
					setImpostoICMS(pszDadosPersistencia);
					iRetorno = 1;
				}
				else
				{
					// Validation runs a second time just to obtain the code for the exception.
					iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
					throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMS00");
				}
				
			} 
			catch(TelleviaException e) 
			{
				throw e;
			}
		}
		return iRetorno;
    }
    /* ************************************************************************************************************
     * nfcConfigIcms10
     * ARGUMENTOS: String[] valores
     *      Posicao 0: pszOrig = origem; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 1: pszCST = cst; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 2: pszModBC = modo; DATA_TYPE=STRING; STATUS=Obrigatorio;	
     *      Posicao 3: pszpICMS = percétual; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *	   	Posicao 4: pszModBCST = modo; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *	   	Posicao 5: pszpMVAST = percentual; DATA_TYPE=STRING; STATUS=Opcional;
     *	   	Posicao 6: pszpRedBCST = percentual; DATA_TYPE=STRING; STATUS=Opcional;
     *	   	Posicao 7: pszvBCST = valor; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *	   	Posicao 8: pszpICMSST = percentual; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *     Posicao 9: pszpFCP = percétual; DATA_TYPE=STRING; STATUS=Opcional;
     *     Posicao 10: pszpFCPST = percétual; DATA_TYPE=STRING; STATUS=Opcional;
     * ************************************************************************************************************ */       
    public int fnConfigIcms10(String[] valor)
    {
    	// Returns only 1 or throws. valor needs at least 11 entries, and its entries are
    	// overwritten in place.
    	int iRetorno = -1;
		if (fnVerificarEstadoNota(21) != 1)
		{
			iRetorno = fnVerificarEstadoNota(21);
			throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar imposto");
		}
		else
		{
			try 
			{
				// Positions 5, 6, 9 and 10 are optional and are not part of this check.
				if (fnTaVazio(valor[0]) || fnTaVazio(valor[1]) || fnTaVazio(valor[2]) || fnTaVazio(valor[3]) ||
						fnTaVazio(valor[4]) || fnTaVazio(valor[7]) || fnTaVazio(valor[8]))
				{
					throw new TelleviaException(-99,
							"Quantidade de parametros informados e invalido para ICMS10");
				}
				
				for (int i = 0; i < valor.length; i++)
				{
					valor[i] = fnTratarSeparadorDecimais(valor[i]);
				}
				
				String[] tag = {"pszOrig", "pszCST", "pszModBC", "pszpICMS", "pszModBCST", "pszpMVAST", "pszpRedBCST",
								"pszvBCST", "pszpICMSST", "pszpFCP", "pszpFCPST"};
				// pszvBCST allows up to 16. pszpFCP and pszpFCPST have minimum 0, so they may stay
				// empty.
				int[] maximo_array = {1, 2, 1, 8, 1, 8, 8, 16, 8, 8, 8};
				int[] minimo_array = {1, 2, 1, 1, 1, 1, 1, 1, 1, 0, 0};
				
				if (fnValidarParametro(tag, valor, minimo_array, maximo_array) == 1)
				{
					String[] pszDadosPersistencia = new String[tag.length+1];
					for (int i = 0; i < tag.length+1; i++) 
					{
						if (i == 0)
						{
							// The group entry always comes first, ahead of the eleven tag/value
							// pairs, for 12 entries in total.
							pszDadosPersistencia[i] = "pszImpostoICMS"+D_CERQUILHA+"ICMS10";
						}
						else
						{
							pszDadosPersistencia[i] = tag[i-1]+D_CERQUILHA+valor[i-1];
						}
					}
					setImpostoICMS(pszDadosPersistencia);
					iRetorno = 1;
				}
				else
				{
					iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
					throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMS10");
				}
				
			} 
			catch(TelleviaException e) 
			{
				throw e;
			}
		}
		return iRetorno;
    }
    /* ************************************************************************************************************
     * nfcConfigIcms20
     * ARGUMENTOS: String[] valores
     *      Posicao 0: pszOrig = origem; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 1: pszCST = cst; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 2: pszModBC = modo; DATA_TYPE=STRING; STATUS=Obrigatorio;	
     *      Posicao 3: pszpRedBC = percentual; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 4: pszpICMS = percentual; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 5: pszvICMSDeson = valor; DATA_TYPE=STRING; STATUS=Opcional;
     *      Posicao 6: pszmotDesICMS = motivo; DATA_TYPE=STRING; STATUS=Condicional 
     *                  Esse termo deve ser informado, caso tenha ocorrido uma desoneracao de ICMS
     *      Posicao 7: pszpFCP = percétual; DATA_TYPE=STRING; STATUS=Opcional;
     * ************************************************************************************************************ */       
    public int fnConfigIcms20(String[] valor)
    {
    	// Returns only 1 or throws. valor needs at least 8 entries, and its entries are
    	// overwritten in place.
    	int iRetorno = -1;
		if (fnVerificarEstadoNota(21) != 1)
		{
			iRetorno = fnVerificarEstadoNota(21);
			throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar imposto");
		}
		else
		{
			try 
			{
				// The pair rule runs before the mandatory check. A filled vICMSDeson without
				// motDesICMS is therefore reported first, even when mandatory fields are also
				// missing.
				if(!fnTaVazio(valor[5]) && fnTaVazio(valor[6]))
				{
					throw new TelleviaException(-99,
							"Quando vICMSDeson for preenchido, motDesICMS tambem deve ser preenchido");
				}
				
				// Positions 5 to 7 are optional here. Position 6 is only required through the pair
				// rule above.
				if (fnTaVazio(valor[0]) || fnTaVazio(valor[1]) || fnTaVazio(valor[2]) || 
					fnTaVazio(valor[3]) || fnTaVazio(valor[4]))
				{
					throw new TelleviaException(-99,
							"Quantidade de parametros informados e invalido para ICMS20");
				}
				
				for (int i = 0; i < valor.length; i++)
				{
					valor[i] = fnTratarSeparadorDecimais(valor[i]);
				}
				
				String[] tag = {"pszOrig", "pszCST", "pszModBC", "pszpRedBC", "pszpICMS", "pszvICMSDeson",
								"pszmotDesICMS", "pszpFCP"};
				// pszmotDesICMS allows at most 2, and pszpFCP has minimum 0.
				int[] maximo_array = {1, 2, 1, 8, 8, 16, 2, 8};
				int[] minimo_array = {1, 2, 1, 1, 1, 1, 1, 0};
				
				if (fnValidarParametro(tag, valor, minimo_array, maximo_array) == 1)
				{
					String[] pszDadosPersistencia = new String[tag.length+1];
					for (int i = 0; i < tag.length+1; i++) 
					{
						if (i == 0)
						{
							pszDadosPersistencia[i] = "pszImpostoICMS"+D_CERQUILHA+"ICMS20";
						}
						else
						{
							pszDadosPersistencia[i] = tag[i-1]+D_CERQUILHA+valor[i-1];
						}
					}
					setImpostoICMS(pszDadosPersistencia);
					iRetorno = 1;
				}
				else
				{
					iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
					throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMS20");
				}
				
			} 
			catch(TelleviaException e) 
			{
				throw e;
			}
		}
		return iRetorno;
    }
    /* ************************************************************************************************************
     * nfcConfigIcms30
     * ARGUMENTOS: String[] valores
     *      Posicao 0: pszOrig = origem; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 1: pszCST = cst; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 2: pszModBCST = modo; DATA_TYPE=STRING; STATUS=Obrigatorio;	
     *      Posicao 3: pszpMVAST = percentual; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 4: pszpRedBCST = percentual; DATA_TYPE=STRING; STATUS=Opcional;
     *      Posicao 5: pszvBCST = valor; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 6: pszpICMSST = percentual; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 7: pszvICMSDeson = valor; DATA_TYPE=STRING; STATUS=Opcional;
     *      Posicao 8: pszmotDesICMS = motivo; DATA_TYPE=STRING; STATUS=Condicional	
     *      Posicao 9: pszpFCPST = percétual; DATA_TYPE=STRING; STATUS=Opcional;
     * ************************************************************************************************************ */       
    public int fnConfigIcms30(String[] valor)
    {
    	// Returns only 1 or throws. valor needs at least 10 entries, and its entries are
    	// overwritten in place.
    	int iRetorno = -1;
		if (fnVerificarEstadoNota(21) != 1)
		{
			iRetorno = fnVerificarEstadoNota(21);
			throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar imposto");
		}
		else
		{
			try 
			{
				// vICMSDeson and motDesICMS sit at positions 7 and 8 in this group, not at 5 and 6
				// as in ICMS20.
				if(!fnTaVazio(valor[7]) && fnTaVazio(valor[8]))
				{
					throw new TelleviaException(-99,
							"Quando vICMSDeson for preenchido, motDesICMS tambem deve ser preenchido");
				}
				
				if (fnTaVazio(valor[0]) || fnTaVazio(valor[1]) ||
					fnTaVazio(valor[2]) || fnTaVazio(valor[6]))
				{
					throw new TelleviaException(-99,
							"Quantidade de parametros informados e invalido para ICMS30");
				}
				
				for (int i = 0; i < valor.length; i++)
				{
					valor[i] = fnTratarSeparadorDecimais(valor[i]);
				}
				
				String[] tag = {"pszOrig", "pszCST", "pszModBCST", "pszpMVAST", "pszpRedBCST", "pszvBCST",
								"pszpICMSST", "pszvICMSDeson", "pszmotDesICMS", "pszpFCPST"};
				// pszvBCST and pszvICMSDeson allow up to 16. pszpFCPST has minimum 0.
				int[] maximo_array = {1, 2, 1, 8, 8, 16, 8, 16, 2, 8};
				int[] minimo_array = {1, 2, 1, 1, 1, 1, 1, 1, 1, 0};
				
				if (fnValidarParametro(tag, valor, minimo_array, maximo_array) == 1)
				{
					String[] pszDadosPersistencia = new String[tag.length+1];
					for (int i = 0; i < tag.length+1; i++) 
					{
						if (i == 0)
						{
							pszDadosPersistencia[i] = "pszImpostoICMS"+D_CERQUILHA+"ICMS30";
						}
						else
						{
							pszDadosPersistencia[i] = tag[i-1]+D_CERQUILHA+valor[i-1];
						}
					}
					setImpostoICMS(pszDadosPersistencia);
					iRetorno = 1;
				}
				else
				{
					iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
					throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMS30");
				}
				
			} 
			catch(TelleviaException e) 
			{
				throw e;
			}
		}
		return iRetorno;
    }
    /* ************************************************************************************************************
     * nfcConfigIcms40
     * ARGUMENTOS: String[] valores
     *      Posicao 0: pszOrig = origem; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 1: pszCST = cst; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 2: pszvICMSDeson = valor; DATA_TYPE=STRING; STATUS=Opcional;
     *      Posicao 3: pszmotDesICMS = motivo; DATA_TYPE=STRING; STATUS=Condicional;
     * ************************************************************************************************************ */       
    public int fnConfigIcms40(String[] valor)
    {
    	// Returns only 1 or throws. valor needs at least 4 entries, and its entries are
    	// overwritten in place.
    	int iRetorno = -1;
		if (fnVerificarEstadoNota(21) != 1)
		{
			iRetorno = fnVerificarEstadoNota(21);
			throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar imposto");
		}
		else
		{
			try 
			{
				// vICMSDeson at position 2 requires motDesICMS at position 3.
				if(!fnTaVazio(valor[2]) && fnTaVazio(valor[3]))
				{
					throw new TelleviaException(-99,
							"Quando vICMSDeson for preenchido, motDesICMS tambem deve ser preenchido");
				}
				
				// Only orig and CST are unconditionally required in this group.
				if (fnTaVazio(valor[0]) || fnTaVazio(valor[1]))
				{
					throw new TelleviaException(-99,
							"Quantidade de parametros informados e invalido para ICMS40");
				}
				
				for (int i = 0; i < valor.length; i++)
				{
					valor[i] = fnTratarSeparadorDecimais(valor[i]);
				}
				
				String[] tag = {"pszOrig", "pszCST", "pszvICMSDeson", "pszmotDesICMS"};
				// pszvICMSDeson is capped at 13 here, while ICMS20, ICMS30, ICMS70 and ICMS90
				// allow 16 for the same tag.
				int[] maximo_array = {1, 2, 13, 2};
				int[] minimo_array = {1, 2, 1, 1};
				
				if (fnValidarParametro(tag, valor, minimo_array, maximo_array) == 1)
				{
					String[] pszDadosPersistencia = new String[tag.length+1];
					for (int i = 0; i < tag.length+1; i++) 
					{
						if (i == 0)
						{
							pszDadosPersistencia[i] = "pszImpostoICMS"+D_CERQUILHA+"ICMS40";
						}
						else
						{
							pszDadosPersistencia[i] = tag[i-1]+D_CERQUILHA+valor[i-1];
						}
					}
					setImpostoICMS(pszDadosPersistencia);
					iRetorno = 1;
				}
				else
				{
					iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
					throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMS40");
				}
				
			} 
			catch(TelleviaException e) 
			{
				throw e;
			}
		}
		return iRetorno;
    }
    /* ************************************************************************************************************
     * nfcConfigIcms51
     * ARGUMENTOS: String[] valores
     *      Posicao 0: pszOrig = origem; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 1: pszCST = cst; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *	   	Posicao 2: pszModBC = modo; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *		Posicao 3: pszpRedBC = percentual; DATA_TYPE=STRING; STATUS=Opcional;
     *		Posicao 4: pszpICMS = percentual; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *		Posicao 5: pszvICMSOp = valor; DATA_TYPE=STRING; STATUS=Opcional;
     *		Posicao 6: pszpDif = percentual; DATA_TYPE=STRING; STATUS=Opcional;
     *		Posicao 7: pszvICMSDif = valor; DATA_TYPE=STRING; STATUS=Opcional;
     *		posicao 8: pszpFCP = percétual; DATA_TYPE=STRING; STATUS=Opcional;
     * ************************************************************************************************************ */       
    public int fnConfigIcms51(String[] valor)
    {
    	// Returns only 1 or throws. valor needs at least 9 entries, and its entries are
    	// overwritten in place.
    	int iRetorno = -1;
		if (fnVerificarEstadoNota(21) != 1)
		{
			iRetorno = fnVerificarEstadoNota(21);
			throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar imposto");
		}
		else
		{
			try 
			{
				// Only positions 0 and 1 are checked for emptiness before conversion.
				if (fnTaVazio(valor[0]) || fnTaVazio(valor[1]))
				{
					throw new TelleviaException(-99,
							"Quantidade de parametros informados e invalido para ICMS51");
				}
				
				for (int i = 0; i < valor.length; i++)
				{
					valor[i] = fnTratarSeparadorDecimais(valor[i]);
				}
				
				String[] tag = {"pszOrig", "pszCST", "pszModBC", "pszpRedBC", "pszpICMS", "pszvICMSOp",
								"pszpDif", "pszvICMSDif", "pszpFCP"};
				// pszvICMSOp and pszvICMSDif allow up to 16. pszpFCP has minimum 0.
				int[] maximo_array = {1, 2, 1, 8, 8, 16, 8, 16, 8};
				int[] minimo_array = {1, 2, 1, 1, 1, 1, 1, 1, 0};
				
				if (fnValidarParametro(tag, valor, minimo_array, maximo_array) == 1)
				{
					String[] pszDadosPersistencia = new String[tag.length+1];
					for (int i = 0; i < tag.length+1; i++) 
					{
						if (i == 0)
						{
							pszDadosPersistencia[i] = "pszImpostoICMS"+D_CERQUILHA+"ICMS51";
						}
						else
						{
							pszDadosPersistencia[i] = tag[i-1]+D_CERQUILHA+valor[i-1];
						}
					}
					setImpostoICMS(pszDadosPersistencia);
					iRetorno = 1;
				}
				else
				{
					iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
					throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMS51");
				}
				
			} 
			catch(TelleviaException e) 
			{
				throw e;
			}
		}
		return iRetorno;
    }
    /* ************************************************************************************************************
     * nfcConfigIcms60
     * ARGUMENTOS: String[] valores
     *      Posicao 0: pszOrig = origem; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 1: pszCST = cst; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *	   	Posicao 2: pszvBCSTRet = valor; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *		Posicao 3: pszvICMSSTRet = valor; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *		Posicao 4: pszpFCPSTRet = percentual; DATA_TYPE=STRING; STATUS=Opcional;
     *		Posicao 5: pszpST = percentual; DATA_TYPE=STRING; STATUS=Opcional;
     *		Posicao 6: pszvICMSSubstituto = valor; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *		Posicao 7: pszpRedBCEfet = percentual; DATA_TYPE=STRING; STATUS=Opcional;
     *		Posicao 8: pszvBCEfet = valor; DATA_TYPE=STRING; STATUS=Opcional;
     *		Posicao 9: pszpICMSEfet = percentual; DATA_TYPE=STRING; STATUS=Opcional;
     *		Posicao 10: pszvICMSEfet = valor; DATA_TYPE=STRING; STATUS=Opcional;
     * ************************************************************************************************************ */       
    public int fnConfigIcms60(String[] valor)
    {
    	// Returns only 1 or throws. valor needs at least 11 entries, and its entries are
    	// overwritten in place.
    	int iRetorno = -1;
		if (fnVerificarEstadoNota(21) != 1)
		{
			iRetorno = fnVerificarEstadoNota(21);
			throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar imposto");
		}
		else
		{
			try 
			{
				// Only positions 0 and 1 are checked for emptiness before conversion.
				if (fnTaVazio(valor[0]) || fnTaVazio(valor[1]))
				{
					throw new TelleviaException(-99,
							"Quantidade de parametros informados e invalido para ICMS60");
				}
				
				for (int i = 0; i < valor.length; i++)
				{
					valor[i] = fnTratarSeparadorDecimais(valor[i]);
				}
				
				String[] tag = {"pszOrig", "pszCST", "pszvBCSTRet", "pszvICMSSTRet", "pszpFCPSTRet",
								"pszpST", "pszvICMSSubstituto", "pszpRedBCEfet", "pszvBCEfet",
								"pszpICMSEfet", "pszvICMSEfet"};
				// pszvBCSTRet, pszvICMSSTRet and pszvICMSSubstituto are capped at 13, while
				// pszvBCEfet and pszvICMSEfet allow 16.
				int[] maximo_array = {1, 2, 13, 13, 8, 8, 13, 8, 16, 8, 16};
				// Positions 4, 5 and 7 to 10 have minimum 0. These are the positions the header
				// lists as optional.
				int[] minimo_array = {1, 2, 1, 1, 0, 0, 1, 0, 0, 0, 0};
				
				if (fnValidarParametro(tag, valor, minimo_array, maximo_array) == 1)
				{
					String[] pszDadosPersistencia = new String[tag.length+1];
					for (int i = 0; i < tag.length+1; i++) 
					{
						if (i == 0)
						{
							pszDadosPersistencia[i] = "pszImpostoICMS"+D_CERQUILHA+"ICMS60";
						}
						else
						{
							pszDadosPersistencia[i] = tag[i-1]+D_CERQUILHA+valor[i-1];
						}
					}
					setImpostoICMS(pszDadosPersistencia);
					iRetorno = 1;
				}
				else
				{
					iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
					throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMS60");
				}
				
			} 
			catch(TelleviaException e) 
			{
				throw e;
			}
		}
		return iRetorno;
    }
    /* ************************************************************************************************************
     * nfcConfigIcms70
     * ARGUMENTOS: String[] valores
     *      Posicao 0: pszOrig = origem; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 1: pszCST = cst; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *	   	Posicao 2: pszModBC = modo; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *		 Posicao 3: pszpRedBC = percentual; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *		 Posicao 4: pszpICMS = percentual; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *		 Posicao 5: pszModBCST = modo; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *		 Posicao 6: pszpMVAST = percentual; DATA_TYPE=STRING; STATUS=Opcional;
     *		 Posicao 7: pszpRedBCST = percentual; DATA_TYPE=STRING; STATUS=Opcional;
     *		 Posicao 8: pszvBCST = valor; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *		 Posicao 9: pszpICMSST = percentual; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *		 Posicao 10: pszvICMSDeson = valor; DATA_TYPE=STRING; STATUS=Opcional;
     *		 Posicao 11: pszmotDesICMS = motivo; DATA_TYPE=STRING; STATUS=Condicional;
     *		 Posicao 12: pszpFCP = percétual; DATA_TYPE=STRING; STATUS=Opcional;
     *       Posicao 13: pszpFCPST = percétual; DATA_TYPE=STRING; STATUS=Opcional;
     * ************************************************************************************************************ */       
    public int fnConfigIcms70(String[] valor)
    {
    	// Returns only 1 or throws. valor needs at least 14 entries, and its entries are
    	// overwritten in place.
    	int iRetorno = -1;
		if (fnVerificarEstadoNota(21) != 1)
		{
			iRetorno = fnVerificarEstadoNota(21);
			throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar imposto");
		}
		else
		{
			try 
			{
				// vICMSDeson at position 10 requires motDesICMS at position 11. This runs before
				// the mandatory check.
				if(!fnTaVazio(valor[10]) && fnTaVazio(valor[11]))
				{
					throw new TelleviaException(-99,
							"Quando vICMSDeson for preenchido, motDesICMS tambem deve ser preenchido");
				}
				
				// Positions 6, 7, 8 and 10 to 13 are not part of this check.
				if (fnTaVazio(valor[0]) || fnTaVazio(valor[1]) || fnTaVazio(valor[2]) ||
					fnTaVazio(valor[3]) || fnTaVazio(valor[4]) || fnTaVazio(valor[5]) ||
					fnTaVazio(valor[9]))
				{
					throw new TelleviaException(-99,
							"Quantidade de parametros informados e invalido para ICMS70");
				}
				
				for (int i = 0; i < valor.length; i++)
				{
					valor[i] = fnTratarSeparadorDecimais(valor[i]);
				}
				
				String[] tag = {"pszOrig", "pszCST", "pszModBC", "pszpRedBC", "pszpICMS", "pszModBCST",
								"pszpMVAST", "pszpRedBCST", "pszvBCST", "pszpICMSST", "pszvICMSDeson",
								"pszmotDesICMS", "pszpFCP", "pszpFCPST"};
				// The layout matches ICMS90 exactly. Only the group name in slot 0 differs.
				int[] maximo_array = {1, 2, 1, 8, 8, 1, 8, 8, 16, 8, 16, 2, 8, 8};
				int[] minimo_array = {1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0};
				
				if (fnValidarParametro(tag, valor, minimo_array, maximo_array) == 1)
				{
					String[] pszDadosPersistencia = new String[tag.length+1];
					for (int i = 0; i < tag.length+1; i++) 
					{
						if (i == 0)
						{
							pszDadosPersistencia[i] = "pszImpostoICMS"+D_CERQUILHA+"ICMS70";
						}
						else
						{
							pszDadosPersistencia[i] = tag[i-1]+D_CERQUILHA+valor[i-1];
						}
					}
					setImpostoICMS(pszDadosPersistencia);
					iRetorno = 1;
				}
				else
				{
					iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
					throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMS70");
				}
				
			} 
			catch(TelleviaException e) 
			{
				throw e;
			}
		}
		return iRetorno;
    }
    /* ************************************************************************************************************
     * nfcConfigIcms90
     * ARGUMENTOS: String[] valores
     *      Posicao 0: pszOrig = origem; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 1: pszCST = cst; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *	   	Posicao 2: pszModBC = modo; DATA_TYPE=STRING; STATUS=Condicional;
     *		 Posicao 3: pszpRedBC = percentual; DATA_TYPE=STRING; STATUS=Opcional;
     *		 Posicao 4: pszpICMS = percentual; DATA_TYPE=STRING; STATUS=Condicional;
     *		 Posicao 5: pszModBCST = modo; DATA_TYPE=STRING; STATUS=Opcional;
     *		 Posicao 6: pszpMVAST = percentual; DATA_TYPE=STRING; STATUS=Opcional;
     *		 Posicao 7: pszpRedBCST = percentual; DATA_TYPE=STRING; STATUS=Opcional;
     *		 Posicao 8: pszvBCST = valor; DATA_TYPE=STRING; STATUS=Condicional;
     *		 Posicao 9: pszpICMSST = percentual; DATA_TYPE=STRING; STATUS=Condicional;
     *		 Posicao 10: pszvICMSDeson = valor; DATA_TYPE=STRING; STATUS=Opcional;
     *		 Posicao 11: pszmotDesICMS = motivo; DATA_TYPE=STRING; STATUS=Condicional;
     *		 Posicao 12: pszpFCP = percétual; DATA_TYPE=STRING; STATUS=Opcional;
     *       Posicao 13: pszpFCPST = percétual; DATA_TYPE=STRING; STATUS=Opcional;
     * ************************************************************************************************************ */       
    public int fnConfigIcms90(String[] valor)
    {
    	// Returns only 1 or throws. valor needs at least 14 entries, and its entries are
    	// overwritten in place.
    	int iRetorno = -1;
		if (fnVerificarEstadoNota(21) != 1)
		{
			iRetorno = fnVerificarEstadoNota(21);
			throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar imposto");
		}
		else
		{
			try 
			{
				// The three conditional rules are checked in order and the first one broken is
				// reported: modBC needs pICMS, modBCST needs vBCST and pICMSST, and vICMSDeson
				// needs motDesICMS.
				if (!fnTaVazio(valor[2]) && fnTaVazio(valor[4]))
				{
					throw new TelleviaException(-99,
							"Se a tag modBC for preenchida, a tag pICMS tambem deve ser preenchida");
				}
				
				// The rule fails if either vBCST or pICMSST is empty. Both must be filled.
				if (!fnTaVazio(valor[5]) && (fnTaVazio(valor[8]) || fnTaVazio(valor[9])))
				{
					throw new TelleviaException(-99,
							"Se a tag modBCST for preenchida, as tags vBCST e pICMSST tambem devem ser preenchidas");
				}
				if(!fnTaVazio(valor[10]) && fnTaVazio(valor[11]))
				{
					throw new TelleviaException(-99,
							"Quando vICMSDeson for preenchido, motDesICMS tambem deve ser preenchido");
				}
				
				// orig and CST are the only fields required in every ICMS90 call. Everything else
				// depends on the rules above.
				if (fnTaVazio(valor[0]) || fnTaVazio(valor[1]))
				{
					throw new TelleviaException(-99,
							"Tag orig e CST sempre devem ser preenchidas.");
				}
				
				for (int i = 0; i < valor.length; i++)
				{
					valor[i] = fnTratarSeparadorDecimais(valor[i]);
				}
				
				String[] tag = {"pszOrig", "pszCST", "pszModBC", "pszpRedBC", "pszpICMS", "pszModBCST",
								"pszpMVAST", "pszpRedBCST", "pszvBCST", "pszpICMSST", "pszvICMSDeson",
								"pszmotDesICMS", "pszpFCP", "pszpFCPST"};
				// The bounds match ICMS70. Only pszpFCP and pszpFCPST have minimum 0.
				int[] maximo_array = {1, 2, 1, 8, 8, 1, 8, 8, 16, 8, 16, 2, 8, 8};
				int[] minimo_array = {1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0};
				
				if (fnValidarParametro(tag, valor, minimo_array, maximo_array) == 1)
				{
					String[] pszDadosPersistencia = new String[tag.length+1];
					for (int i = 0; i < tag.length+1; i++) 
					{
						if (i == 0)
						{
							pszDadosPersistencia[i] = "pszImpostoICMS"+D_CERQUILHA+"ICMS90";
						}
						else
						{
							pszDadosPersistencia[i] = tag[i-1]+D_CERQUILHA+valor[i-1];
						}
					}
					setImpostoICMS(pszDadosPersistencia);
					iRetorno = 1;
				}
				else
				{
					iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
					throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMS90");
				}
				
			} 
			catch(TelleviaException e) 
			{
				throw e;
			}
		}
		return iRetorno;
    }
    /* ************************************************************************************************************
     * nfcConfigIcmsPart
     * ARGUMENTOS: String[] valores
     *      Posicao 0: pszOrig = origem; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *      Posicao 1: pszCST = cst; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *	   	Posicao 2: pszModBC = modo; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *		 Posicao 3: pszpRedBC = percentual; DATA_TYPE=STRING; STATUS=Opcional;
     *		 Posicao 4: pszpICMS = percentual; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *		 Posicao 5: pszModBCST = modo; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *		 Posicao 6: pszpMVAST = percentual; DATA_TYPE=STRING; STATUS=Opcional;
     *		 Posicao 7: pszpRedBCST = percentual; DATA_TYPE=STRING; STATUS=Opcional;
     *		 Posicao 8: pszvBCST = valor; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *		 Posicao 9: pszpICMSST = percentual; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *		 Posicao 10: pszpBCOp = percentual; DATA_TYPE=STRING; STATUS=Obrigatorio;
     *		 Posicao 11: pszUFST = uf; DATA_TYPE=STRING; STATUS=Obrigatorio;
     * ************************************************************************************************************ */       
    public int fnConfigIcmsPart(String[] valor)
    {
    	// Returns only 1 or throws. valor needs at least 12 entries, and its entries are
    	// overwritten in place.
    	int iRetorno = -1;
		if (fnVerificarEstadoNota(21) != 1)
		{
			iRetorno = fnVerificarEstadoNota(21);
			throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar imposto");
		}
		else
		{
			try 
			{
				// Positions 3, 6 and 7 are the only ones allowed to be empty here.
				if (fnTaVazio(valor[0]) || fnTaVazio(valor[1]) || fnTaVazio(valor[2]) ||
					fnTaVazio(valor[4]) || fnTaVazio(valor[5]) || fnTaVazio(valor[8]) ||
					fnTaVazio(valor[9]) || fnTaVazio(valor[10]) || fnTaVazio(valor[11]))
				{
					throw new TelleviaException(-99,
							"Quantidade de parametros informados e invalido para ICMSPart");
				}
				
				for (int i = 0; i < valor.length; i++)
				{
					valor[i] = fnTratarSeparadorDecimais(valor[i]);
				}
				
				String[] tag = {"pszOrig", "pszCST", "pszModBC", "pszpRedBC", "pszpICMS", "pszModBCST",
								"pszpMVAST", "pszpRedBCST", "pszvBCST", "pszpICMSST", "pszpBCOp", "pszUFST"};
				int[] maximo_array = {1, 2, 1, 8, 8, 1, 8, 8, 16, 8, 8, 2};
				// pszUFST must be exactly 2, with both bounds set to 2. pszpBCOp allows 1 to 8.
				int[] minimo_array = {1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2};
				
				if (fnValidarParametro(tag, valor, minimo_array, maximo_array) == 1)
				{
					String[] pszDadosPersistencia = new String[tag.length+1];
					for (int i = 0; i < tag.length+1; i++) 
					{
						if (i == 0)
						{
							// The group name is "ICMSPart" rather than a numbered group, followed
							// by twelve tag/value pairs for 13 entries in total.
							pszDadosPersistencia[i] = "pszImpostoICMS"+D_CERQUILHA+"ICMSPart";
						}
						else
						{
							pszDadosPersistencia[i] = tag[i-1]+D_CERQUILHA+valor[i-1];
						}
					}
					setImpostoICMS(pszDadosPersistencia);
					iRetorno = 1;
				}
				else
				{
					iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
					throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMSPart");
				}
				
			} 
			catch(TelleviaException e) 
			{
				throw e;
			}
		}
		return iRetorno;
    }


    /**
     * Each fnConfig method follows the same order: note state check, required-field check,
     * fnTratarSeparadorDecimais on the values (in most methods), length check through
     * fnValidarParametro, then one call to setImpostoICMS or setImpostoPIS. Success always returns 1.
     * Every rejection by the method's own checks is a thrown TelleviaException, never a return code.
     */


    /*
     * <pszOrig>D_CERQUILHA<</pszCST>D_CERQUILHA<</pszvBCSTRet>D_CERQUILHA<</pszvICMSSTRet>D_CERQUILHA<</pszvBCSTDest>D_CERQUILHA<</pszvICMSSTDest>
     * */

    public int fnConfigIcmsST(String valor[]) {
        int iRetorno = -1;
        // 21 is the note state these calls require. Any result of fnVerificarEstadoNota other than
        // 1 aborts before valor is touched, so a wrong state is reported even when valor is null.
        int iEstadoIniciado = 21;

        if(fnVerificarEstadoNota(iEstadoIniciado) != 1) {
            iRetorno = fnVerificarEstadoNota(iEstadoIniciado);
            throw new TelleviaException("NFCe fora do estado necessario para configurar imposto");
        }

        try
        {
            // Only indices 0 to 5 are tested, so valor needs at least six entries. A shorter array
            // fails with ArrayIndexOutOfBoundsException, which is not a TelleviaException and goes
            // past the catch below unchanged.
            if (fnTaVazio(valor[0]) || fnTaVazio(valor[1]) || fnTaVazio(valor[2]) ||
                fnTaVazio(valor[3]) || fnTaVazio(valor[4]) || fnTaVazio(valor[5]))  {
                throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMSST");
            }

            // Values are rewritten in place, so the caller's array holds the rewritten strings
            // afterwards, even when validation then fails. Because this runs first, the lengths
            // checked below are those of the rewritten values.
            for(int i=0; i< valor.length; i++) {
                valor[i] = fnTratarSeparadorDecimais(valor[i]);
            }

            // tag, maximo_array and minimo_array line up with valor by position. valor[i] is
            // stored under tag[i], and its limits sit at index i of both arrays. A field that is
            // added or moved must change all three at the same index.
            String tag[]  = {"pszOrig","pszCST","pszvBCSTRet","pszvICMSSTRet","pszvBCSTDest","pszvICMSSTDest"};
            int[] maximo_array  = {1, 2, 16, 16, 16, 16};
            int[] minimo_array  = {1, 2, 1, 1, 1, 1};

            // Any result other than 1 is a failure. The call is repeated to obtain the code
            // carried in the exception.
            if (fnValidarParametro(tag, valor, minimo_array, maximo_array) != 1)
            {
                iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
                throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMSST");
            }

            // Entry 0 names the group and each later entry pairs a tag with its value. With six
            // tags the array has seven entries: "pszImpostoICMS" + D_CERQUILHA + "ICMSST", then
            // "pszOrig" + D_CERQUILHA + valor[0], through "pszvICMSSTDest" + D_CERQUILHA +
            // valor[5]. Only the first tag.length values go into this array. Any extra entries in
            // valor are normalized but not copied.
            String pszDadosPersistencia[] = new String[tag.length + 1];
            for (int i = 0; i < tag.length+1;i++){
                if (i == 0){
                    pszDadosPersistencia[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMSST";
                }else {
                    pszDadosPersistencia[i] = tag[i-1] + D_CERQUILHA + valor[i-1];
                }
            }

            // This is the only call that passes data on, and it comes after every check. A
            // rejected call therefore stores nothing through this method.
            setImpostoICMS(pszDadosPersistencia);

            return 1;
        }
        catch(TelleviaException e) {
            throw e;
        }

    }

    /*
     * <pszOrig>D_CERQUILHA<</pszCSOSN>D_CERQUILHA<</pszpCredSN>D_CERQUILHA<</pszvCredICMSSN>
     * */

    public int fnConfigIcmsSN101(String valor[]) {
        int iRetorno = -1;
        int iEstadoIniciado = 21;

        if(fnVerificarEstadoNota(iEstadoIniciado) != 1) {
            iRetorno = fnVerificarEstadoNota(iEstadoIniciado);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para configurar imposto");
        }

        try
        {
            // valor needs at least four entries, in the order of tag below.
            if (fnTaVazio(valor[0]) || fnTaVazio(valor[1]) || fnTaVazio(valor[2]) || fnTaVazio(valor[3])) 
            {
                throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMSSN101");
            }

            for(int i=0; i< valor.length; i++) {
                valor[i] = fnTratarSeparadorDecimais(valor[i]);
            }

            String tag[]  = {"pszOrig","pszCSOSN","pszpCredSN","pszvCredICMSSN"};
            // Equal minimum and maximum fix the length: pszOrig is exactly 1 character and
            // pszCSOSN exactly 3.
            int[] maximo_array  = {1, 3, 8, 16};
            int[] minimo_array  = {1, 3, 1, 1};

            if (fnValidarParametro(tag, valor, minimo_array, maximo_array) != 1)
            {
                iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
                throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMSSN101");
            }

            String pszDadosPersistencia[] = new String[tag.length + 1];
            for (int i = 0; i < tag.length+1;i++)
            {
                if (i == 0)
                {
                    pszDadosPersistencia[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMSSN101";
                }else
                {
                    pszDadosPersistencia[i] = tag[i-1] + D_CERQUILHA + valor[i-1];
                }
            }

            setImpostoICMS(pszDadosPersistencia);

            return 1;
        }
        catch(TelleviaException e) {
            throw e;
        }
    }

    /*
     * <pszOrig>D_CERQUILHA<</pszCSOSN>
     * */

    public int fnConfigIcmsSN102(String valor[]) {
        int iRetorno = -1;
        int iEstadoIniciado = 21;

        if(fnVerificarEstadoNota(iEstadoIniciado) != 1) {
            iRetorno = fnVerificarEstadoNota(iEstadoIniciado);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para configurar imposto");
        }

        try
        {
            if (fnTaVazio(valor[0]) || fnTaVazio(valor[1]) )
            {
                throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMSSN102");
            }

            // Unlike most methods here, these values skip fnTratarSeparadorDecimais and are
            // validated and stored exactly as passed.
            String tag[]  = {"pszOrig","pszCSOSN"};
            int[] maximo_array  = {1, 3};
            int[] minimo_array  = {1, 3};

            if (fnValidarParametro(tag, valor, minimo_array, maximo_array) != 1)
            {
                iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
                throw new TelleviaException("Erro ao validar parametros de ICMSSN102");
            }

            String pszDadosPersistencia[] = new String[tag.length + 1];
            for (int i = 0; i < tag.length+1;i++)
            {
                if (i == 0)
                {
                    pszDadosPersistencia[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMSSN102";
                }else
                {
                    pszDadosPersistencia[i] = tag[i-1] + D_CERQUILHA + valor[i-1];
                }
            }

            setImpostoICMS(pszDadosPersistencia);

            return 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }
    }

    /*
     * <pszOrig>D_CERQUILHA<</pszCSOSN>D_CERQUILHA<</pszModBCST>D_CERQUILHA<</pszpMVAST>D_CERQUILHA<</pszpRedBCST>D_CERQUILHA<</pszpICMSST>D_CERQUILHA<</pszpCredSN>D_CERQUILHA<</pszvCredICMSSN>D_CERQUILHA<</pszpFCPST>
     * */

    public int fnConfigIcmsSN201(String valor[]) {
        int iRetorno = -1;
        int iEstadoIniciado = 21;

        if(fnVerificarEstadoNota(iEstadoIniciado) != 1) {
            iRetorno = fnVerificarEstadoNota(iEstadoIniciado);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para configurar imposto");
        }

        try
        {
            // Required here are orig, CSOSN, modBCST, pICMSST (index 5) and pCredSN (index 6).
            // Indices 3, 4 and 7 are left to fnValidarParametro. valor still needs nine entries,
            // because the persistence loop reads valor[8].
            if (fnTaVazio(valor[0]) ||  fnTaVazio(valor[1]) ||  fnTaVazio(valor[2]) ||  fnTaVazio(valor[5]) ||  fnTaVazio(valor[6]) ) 
            {
                throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMSSN201");
            }

            for(int i=0; i< valor.length; i++) {
                valor[i] = fnTratarSeparadorDecimais(valor[i]);
            }

            String tag[]  = {"pszOrig","pszCSOSN","pszModBCST","pszpMVAST","pszpRedBCST","pszpICMSST","pszpCredSN","pszvCredICMSSN","pszpFCPST"};
            int[] maximo_array  = {1, 3, 1, 8, 8, 8, 8, 16, 8};
            // pszpFCPST, the last field, is the only one with a minimum length of 0.
            int[] minimo_array  = {1, 3, 1, 1, 1, 1, 1, 1, 0};

            if (fnValidarParametro(tag, valor, minimo_array, maximo_array) != 1)
            {
                iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
                throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMSSN201");
            }

            String pszDadosPersistencia[] = new String[tag.length + 1];
            for (int i = 0; i < tag.length+1;i++){
                if (i == 0){
                    pszDadosPersistencia[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMSSN201";
                }else{
                    pszDadosPersistencia[i] = tag[i-1] + D_CERQUILHA + valor[i-1];
                }
            }

            setImpostoICMS(pszDadosPersistencia);
            return 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }
    }

    /*
     * <pszOrig>D_CERQUILHA<</pszCSOSN>D_CERQUILHA<</pszModBCST>D_CERQUILHA<</pszpMVAST>D_CERQUILHA<</pszpRedBCST>D_CERQUILHA<</pszvBCST>D_CERQUILHA<</pszpICMSST>D_CERQUILHA<</pszpFCPST>
     * */

    public int fnConfigIcmsSN202(String valor[]) {
        int iRetorno = -1;
        int iEstadoIniciado = 21;

        if(fnVerificarEstadoNota(iEstadoIniciado) != 1)
        {
            iRetorno = fnVerificarEstadoNota(iEstadoIniciado);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para configurar imposto");
        }

        try
        {
            // In this layout indices 5 and 6 are pszvBCST and pszpICMSST, which are not the same
            // tags as in fnConfigIcmsSN201. valor needs eight entries.
            if (fnTaVazio(valor[0]) || fnTaVazio(valor[1]) ||  fnTaVazio(valor[2]) ||  fnTaVazio(valor[5]) ||  fnTaVazio(valor[6]) )
            {
                throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMSSN202");
            }

            for(int i=0; i< valor.length; i++) {
                valor[i] = fnTratarSeparadorDecimais(valor[i]);
            }

            String tag[]  = {"pszOrig","pszCSOSN","pszModBCST","pszpMVAST","pszpRedBCST","pszvBCST","pszpICMSST","pszpFCPST"};
            int[] maximo_array  = {1, 3, 1, 8, 8, 16, 8, 8};
            int[] minimo_array  = {1, 3, 1, 1, 1, 1, 1, 0};

            if (fnValidarParametro(tag, valor, minimo_array, maximo_array) != 1)
            {
                iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
                throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMSSN202");
            }

            String pszDadosPersistencia[] = new String[tag.length + 1];
            for (int i = 0; i < tag.length+1;i++){
                if (i == 0){
                    pszDadosPersistencia[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMSSN202";
                }else {
                    pszDadosPersistencia[i] = tag[i-1] + D_CERQUILHA + valor[i-1];
                }
            }

            setImpostoICMS(pszDadosPersistencia);
            return 1;
        }
        catch(TelleviaException e) {
            throw e;
        }
    }

    /*
     * <pszOrig>D_CERQUILHA<</pszCSOSN>D_CERQUILHA<</pszvBCSTRet>D_CERQUILHA<</pszvICMSSTRet>D_CERQUILHA<</pszpFCPSTRet>D_CERQUILHA<</pszpST>D_CERQUILHA<</pszvICMSSubstituto>D_CERQUILHA<</pszpRedBCEfet>D_CERQUILHA<</pszvBCEfet>D_CERQUILHA<</pszpICMSEfet>D_CERQUILHA<</pszvICMSEfet>
     * */

    public int fnConfigIcmsSN500(String valor[]) {

        int iRetorno = -1;
        int iEstadoIniciado = 21;

        if(fnVerificarEstadoNota(iEstadoIniciado) != 1)
        {
            iRetorno = fnVerificarEstadoNota(iEstadoIniciado);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para configurar imposto");
        }

        try
        {
            // Only orig and CSOSN must be filled; the other fields face only the length limits
            // below. valor needs eleven entries, since all eleven are stored.
            if (fnTaVazio(valor[0]) || fnTaVazio(valor[1]) ) 
            {
                throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMSSN500");
            }

            for(int i=0; i< valor.length; i++) {
                valor[i] = fnTratarSeparadorDecimais(valor[i]);
            }

            String tag[]  = {"pszOrig","pszCSOSN","pszvBCSTRet","pszvICMSSTRet","pszpFCPSTRet","pszpST","pszvICMSSubstituto","pszpRedBCEfet","pszvBCEfet","pszpICMSEfet","pszvICMSEfet"};
            int[] maximo_array  = {1, 3, 13, 13, 8, 8, 13, 8, 16, 8, 16};
            int[] minimo_array  = {1, 3, 1, 1, 0, 0, 1, 0, 0, 0, 0};

            if (fnValidarParametro(tag, valor, minimo_array, maximo_array) != 1) 
            {
                iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
                throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMSSN500");
            }

            String pszDadosPersistencia[] = new String[tag.length + 1];
            for (int i = 0; i < tag.length+1;i++)
            {
                if (i == 0)
                {
                    pszDadosPersistencia[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMSSN500";
                }else {
                    pszDadosPersistencia[i] = tag[i-1] + D_CERQUILHA + valor[i-1];
                }
            }

            setImpostoICMS(pszDadosPersistencia);

            return 1;
        }
        catch(TelleviaException e) {
            throw e;
        }
    }

    /*
     * <pszOrig>D_CERQUILHA<</pszCSOSN>D_CERQUILHA<</pszModBC>D_CERQUILHA<</pszpRedBC>D_CERQUILHA<</pszpICMS>D_CERQUILHA<</pszModBCST>D_CERQUILHA<</pszpMVAST>D_CERQUILHA<</pszpRedBCST>D_CERQUILHA<</pszvBCST>D_CERQUILHA<</pszpICMSST>D_CERQUILHA<</pszpCredSN>D_CERQUILHA<</pszvCredICMSSN>D_CERQUILHA<</pszpFCPST>
     * */

    public int fnConfigIcmsSN900(String valor[]) {
        int iRetorno = -1;
        int iEstadoIniciado = 21;

        if(fnVerificarEstadoNota(iEstadoIniciado) != 1)
        {
            iRetorno = fnVerificarEstadoNota(iEstadoIniciado);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para configurar imposto");
        }

        try
        {
            // These pair rules run before the orig/CSOSN check, so a call that breaks both reports
            // the pair rule. By index: 2 (pszModBC) needs 4 (pszpICMS); 5 (pszModBCST) needs 8
            // (pszvBCST) and 9 (pszpICMSST); 10 (pszpCredSN) needs 11 (pszvCredICMSSN). The rules
            // work one way only, so a filled pszpICMS with an empty pszModBC passes here. valor
            // must have thirteen entries.
            if(!fnTaVazio(valor[2]))
            {
                if(fnTaVazio(valor[4]))
                {
                    throw new TelleviaException(-99, "Se a tag modBC for preenchida, a tag pICMS tambem deve ser preenchida");
                }
            }

            if(!fnTaVazio(valor[5]))
            {
                if(fnTaVazio(valor[8]) || fnTaVazio(valor[9]))
                {
                    throw new TelleviaException(-99, "Se a tag modBCST for preenchida, as tags vBCST e pICMSST tambem devem ser preenchidas");
                }
            }

            if(!fnTaVazio(valor[10]))
            {
                if(fnTaVazio(valor[11]))
                {
                    throw new TelleviaException(-99, "Quando pCredSN for preenchido, vCredICMSSN tambem deve ser preenchido");
                }
            }

            if (fnTaVazio(valor[0]) || fnTaVazio(valor[1])) 
            {
                throw new TelleviaException(-99, "Tag orig e CST sempre devem ser preenchidas");
            }

            for(int i=0; i< valor.length; i++) {
                valor[i] = fnTratarSeparadorDecimais(valor[i]);
            }

            String tag[]  = {"pszOrig","pszCSOSN","pszModBC","pszpRedBC","pszpICMS","pszModBCST","pszpMVAST","pszpRedBCST","pszvBCST","pszpICMSST","pszpCredSN","pszvCredICMSSN","pszpFCPST"};
            int[] maximo_array  = {1, 3, 1, 8, 8, 1, 8, 8, 8, 16, 8, 16, 8};
            int[] minimo_array  = {1, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0};

            if (fnValidarParametro(tag, valor, minimo_array, maximo_array) != 1)
            {
                iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
                throw new TelleviaException(iRetorno, "Erro ao validar parametros de ICMSSN900");
            }

            String pszDadosPersistencia[] = new String[tag.length + 1];
            for (int i = 0; i < tag.length+1;i++)
            {
                if (i == 0)
                {
                    pszDadosPersistencia[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMSSN900";
                }else
                {
                    pszDadosPersistencia[i] = tag[i-1] + D_CERQUILHA + valor[i-1];
                }
            }

            setImpostoICMS(pszDadosPersistencia);

            return 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }
    }

    /*
     * <pszCST>D_CERQUILHA<</pszpPIS>
     * */

    public int fnConfigPisAliq(String valor[])  {
        int iRetorno = -1;
        int iEstadoIniciado = 21;

        if(fnVerificarEstadoNota(iEstadoIniciado) != 1)
        {
            iRetorno = fnVerificarEstadoNota(iEstadoIniciado);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para configurar imposto");
        }

        try
        {
            if (fnTaVazio(valor[0]) || fnTaVazio(valor[1])) 
            {
                throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para PISAliq");
            }

            for(int i=0; i< valor.length; i++) {
                valor[i] = fnTratarSeparadorDecimais(valor[i]);
            }

            // pszCST is exactly 2 characters. pszpPIS may have up to 6 characters after separator
            // handling.
            String tag[]  = {"pszCST","pszpPIS"};
            int[] maximo_array  = {2, 6};
            int[] minimo_array  = {2, 1};

            if (fnValidarParametro(tag, valor, minimo_array, maximo_array) != 1)
            {
                iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
                throw new TelleviaException("Erro ao validar parametros de PISAliq");
            }

            String pszDadosPersistencia[] = new String[tag.length + 1];
            for (int i = 0; i < tag.length+1;i++)
            {
                if (i == 0)
                {
                    pszDadosPersistencia[i] = "pszImpostoPIS" + D_CERQUILHA + "PISAliq";
                }else
                {
                    pszDadosPersistencia[i] = tag[i-1] + D_CERQUILHA + valor[i-1];
                }
            }

            setImpostoPIS(pszDadosPersistencia);

            return 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }
    }

    /*
     * <pszCST>D_CERQUILHA<</pszvAliqProd>
     * */

    public int fnConfigPisQtde(String valor[]) {
        int iRetorno = -1;
        int iEstadoIniciado = 21;

        if (fnVerificarEstadoNota(iEstadoIniciado) != 1)
        {
            iRetorno = fnVerificarEstadoNota(iEstadoIniciado);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para configurar imposto");
        }

        try
        {
            if (fnTaVazio(valor[0]) || fnTaVazio(valor[1])) 
            {
                throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para PISQtde");
            }

            for(int i=0; i< valor.length; i++) {
                valor[i] = fnTratarSeparadorDecimais(valor[i]);
            }

            String tag[]  = {"pszCST","pszvAliqProd"};
            int[] maximo_array  = {2, 14};
            int[] minimo_array  = {2, 1};

            if (fnValidarParametro(tag, valor, minimo_array, maximo_array) != 1)
            {
                iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
                throw new TelleviaException(iRetorno, "Erro ao validar parametros de PISQtde");
            }

            String pszDadosPersistencia[] = new String[tag.length + 1];
            for (int i = 0; i < tag.length+1;i++)
            {
                if (i == 0)
                {
                    pszDadosPersistencia[i] = "pszImpostoPIS" + D_CERQUILHA + "PISQtde";
                }else
                {
                    pszDadosPersistencia[i] = tag[i-1] + D_CERQUILHA + valor[i-1];
                }
            }

            setImpostoPIS(pszDadosPersistencia);

            return 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }
    }

    /*
     * <pszCST>
     * */

    public int fnConfigPisNT(String valor[]) {
        int iRetorno = -1;
        int iEstadoIniciado = 21;

        if (fnVerificarEstadoNota(iEstadoIniciado) != 1)
        {
            iRetorno = fnVerificarEstadoNota(iEstadoIniciado);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para configurar imposto");
        }

        try {

            if (fnTaVazio(valor[0]))
            {
                throw new TelleviaException(-99 , "Quantidade de parametros informados e invalido para PISNT");
            }

            // The CST is validated and stored as passed, without fnTratarSeparadorDecimais.
            String tag[]  = {"pszCST"};
            int[] maximo_array  = {2};
            int[] minimo_array  = {2};

            if (fnValidarParametro(tag, valor, minimo_array, maximo_array) != 1) {
                iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
                throw new TelleviaException(iRetorno, "Erro ao validar parametros de PISNT");
            }

            String pszDadosPersistencia[] = new String[tag.length + 1];
            for (int i = 0; i < tag.length+1;i++)
            {
                if (i == 0)
                {
                    pszDadosPersistencia[i] = "pszImpostoPIS" + D_CERQUILHA + "PISNT";
                }else
                {
                    pszDadosPersistencia[i] = tag[i-1] + D_CERQUILHA + valor[i-1];
                }
            }

            setImpostoPIS(pszDadosPersistencia);

            return 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }
    }

    /*
     * <pszCST>D_CERQUILHA<</pszpPIS>D_CERQUILHA<</pszvAliqProd>
     * */

    public int fnConfigPisOutr(String valor[]) {

        int iRetorno = -1;
        int iEstadoIniciado = 21;

        if(fnVerificarEstadoNota(iEstadoIniciado) != 1) {
            iRetorno = fnVerificarEstadoNota(iEstadoIniciado);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para configurar imposto");
        }

        try
        {
            // pPIS and vAliqProd may not both be filled
            if (fnTaVazio(valor[0])  || (!fnTaVazio(valor[1]) && !fnTaVazio(valor[2])))
            {
                throw new TelleviaException(-99 , "Quantidade de parametros informados e invalido para PISOutr");
            }

            for(int i=0; i< valor.length; i++) {
                valor[i] = fnTratarSeparadorDecimais(valor[i]);
            }

            // Both rates have a minimum of 0, so a CST alone passes. Together with the check
            // above, at most one of pszpPIS and pszvAliqProd is filled.
            String tag[]  = {"pszCST", "pszpPIS", "pszvAliqProd"};
            int[] maximo_array  = {2, 6, 14};
            int[] minimo_array  = {2, 0, 0};

            if (fnValidarParametro(tag, valor, minimo_array, maximo_array) != 1)
            {
                iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
                throw new TelleviaException(iRetorno, "Erro ao validar parametros de PISOutr");
            }

            String pszDadosPersistencia[] = new String[tag.length + 1];
            for (int i = 0; i < tag.length+1;i++)
            {
                if (i == 0)
                {
                    pszDadosPersistencia[i] = "pszImpostoPIS" + D_CERQUILHA + "PISOutr";
                }else
                {
                    pszDadosPersistencia[i] = tag[i-1] + D_CERQUILHA + valor[i-1];
                }
            }

            setImpostoPIS(pszDadosPersistencia);

            return 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }
    }

    /*
     * <pszCST>
     * */

    public int fnConfigPissn(String valor[]) {
        int iRetorno = -1;
        int iEstadoIniciado = 21;

        if(fnVerificarEstadoNota(iEstadoIniciado) != 1)
        {
            iRetorno = fnVerificarEstadoNota(iEstadoIniciado);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para configurar imposto");
        }

        try
        {
            // Only valor[0] is stored. Later entries still pass through fnTratarSeparadorDecimais
            // and fnValidarParametro.
            if (fnTaVazio(valor[0])) 
            {
                throw new TelleviaException(-99 , "Quantidade de parametros informados e invalido para PISSN");
            }

            for(int i=0; i< valor.length; i++) {
                valor[i] = fnTratarSeparadorDecimais(valor[i]);
            }

            String tag[]  = {"pszCST"};
            int[] maximo_array  = {2};
            int[] minimo_array  = {2};

            if (fnValidarParametro(tag, valor, minimo_array, maximo_array) != 1)
            {
                iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
                throw new TelleviaException(iRetorno, "Erro ao validar parametros de PISSN");
            }

            String pszDadosPersistencia[] = new String[tag.length + 1];
            for (int i = 0; i < tag.length+1; i++)
            {
                if (i == 0)
                {
                    pszDadosPersistencia[i] = "pszImpostoPIS" + D_CERQUILHA + "PISSN";
                }else {
                    pszDadosPersistencia[i] = tag[i-1] + D_CERQUILHA + valor[i-1];
                }
            }

            setImpostoPIS(pszDadosPersistencia);

            return 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }
    }


    /**
     * Each fnConfig method validates the positional parameters of one tax group and stores them in
     * memory as tag#value entries, headed by a group entry. Every method requires the note to be in
     * state 21 first.
     */



    /*
    *----------------------------------------------
    *
    * Funcoes de Configuracao de Impostos
    * Cada grupo de impostos possui uma funcao publica que devera ser
    * chamada pelo usuario, estas funcoes salvam em memoria os
    * parametros das tags do grupo de imposto.
    *
    * Para todas as funcoes, o argumento valor eh
    * unidimensional de String, sendo os vetores posicionais
    * utilizados de acordo com o tipo de imposto e as tags listadas
    * em cada funcao
    *
    *------------------------
    * fnConfigPisst - Configura o imposto PISST
    ***CST**
    * Tag: pPIS
    * Tipo de dado: N 1-8
    * Obs.: - Valor percentual para cálculo do PIS ou quantidade de casas decimais da informação do valor unitário de tributação para o PIS.
    *
    * Tag: vAliqProd
    * Tipo de dado: N 1-16
    * Obs: - Alíquota do PIS em reais
    * */
    public int fnConfigPisst( String[] valor ){
        // On success this returns 1. Every failure path throws, so -1 is never returned.
        int iRetorno = -1;

        // Tax configuration requires the note to be in state 21. The status is queried a second
        // time so that the exception carries the actual status code.
        if(fnVerificarEstadoNota(21) != 1)
        {
            iRetorno = fnVerificarEstadoNota(21);
            throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar imposto");
        }

        try
        {
            // At least one of pPIS and vAliqProd must be filled. The call fails only when both are
            // empty, so either one alone is accepted. Index 1 is read even when index 0 is filled,
            // so valor needs at least two entries or an ArrayIndexOutOfBoundsException escapes
            // instead of a TelleviaException.
            if( (fnTaVazio(valor[0])) && (fnTaVazio(valor[1])))
                throw new TelleviaException(-99,"Quantidade de parametros informados e invalido para PISST");

            //Ajustando parametros para validacao
            for(int i = 0; i<valor.length;i++)
                valor[i] = fnTratarSeparadorDecimais(valor[i]);

            // tag, minimo_array and maximo_array are parallel to valor by index. Reordering any
            // one of them shifts which value is checked against which limits and under which tag
            // it is persisted.
            String [] tag = {"pszpPIS", "pszvAliqProd"};
            int [] maximo_array = {8,16};
            int [] minimo_array = {1,1};

            // Any result other than 1 aborts before anything is stored in memory. The validation
            // is run again so that the exception carries its return code.
            if(fnValidarParametro(tag,valor,minimo_array,maximo_array) != 1)
            {
                iRetorno = fnValidarParametro(tag,valor,minimo_array,maximo_array);
                throw new TelleviaException(iRetorno,"Erro ao validar parametros de PISST");
            }
            /*
             * Preenchendo o array de dados para persistencia
             * de acordo com o padrao nomeTag#conteudo
             * */
            String[] pszDadosPersistencia = new String[tag.length+ 1];
            // Slot 0 is a header entry whose key names the stored group and whose value names the
            // tax variant. Slots 1..n follow tag order, so the array is one longer than tag. A
            // null parameter is written as an empty value after the separator.
            for (int i = 0; i < tag.length+1; i++)
            {
                if(i==0)
                    pszDadosPersistencia[i] = "pszImpostoPISST" + D_CERQUILHA + "PISST";
                else
                    pszDadosPersistencia[i] = tag[i - 1] + D_CERQUILHA + (valor[i-1] == null ? "" : valor[i-1]);
            }

            //Setando parametros passados na RAM
            setImpostoPISST(pszDadosPersistencia);
            // Reached only after setImpostoPISST has stored the entries; any earlier failure has
            // already thrown.
            iRetorno = 1;
        }
        catch(TelleviaException e)
        {
            // Only TelleviaException is caught, and it is rethrown unchanged. Runtime exceptions
            // from indexing or parsing pass through untouched.
            throw e;
        }

        return iRetorno;
    }//fnConfigPisst

    /*
     * fnConfigCofinsAliq - Configura o imposto COFINSAliq
     * ** CST **
     * Tag: CST
     * Tipo de dado: N 2
     * Obs: - Código de Situação Tributária da COFINS:
     *
     * Tag: pCOFINS
     * Tipo de dado: N 1-6
     * Obs: - Alíquota da COFINS (em percentual)
     * */
    public int fnConfigCofinsAliq( String[] valor ){
        int iRetorno = -1;

        if(fnVerificarEstadoNota(21) != 1)
        {
            iRetorno = fnVerificarEstadoNota(21);
            throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar imposto");
        }

        try
        {
            // Both CST and pCOFINS are required here, unlike PISST and COFINSST, where either
            // field is enough.
            if( fnTaVazio(valor[0]) || fnTaVazio(valor[1]) )
                throw new TelleviaException(-99,"Quantidade de parametros informados e invalido para COFINSAliq");

            //Ajustando parametros para validacao
            for(int i = 0; i<valor.length;i++)
                valor[i] = fnTratarSeparadorDecimais(valor[i]);

            //Dados para setar parametros na RAM
            String [] tag = {"pszCST","pszpCOFINS"};
            // Per the header, CST is exactly 2 characters (minimum and maximum both 2) and pCOFINS
            // is 1 to 6.
            int [] maximo_array = {2,6};
            int [] minimo_array = {2,1};

            //Validar se os dados passados estao corretos
            if(fnValidarParametro(tag,valor,minimo_array,maximo_array) != 1)
            {
                iRetorno = fnValidarParametro(tag,valor,minimo_array,maximo_array);
                throw new TelleviaException(iRetorno,"Erro ao validar parametros de COFINSAliq");
            }

            /*
             * Preenchendo o array de dados para persistencia
             * de acordo com o padrao nomeTag#conteudo
             * */
            String[] pszDadosPersistencia = new String[tag.length+ 1];
            for (int i = 0; i < tag.length+1; i++)
            {
                // All five COFINS variants (Aliq, Qtde, NT, Outr, SN) write the same header key
                // through setImpostoCOFINS. Only the header value tells the variants apart.
                if(i==0)
                    pszDadosPersistencia[i] = "pszImpostoCOFINS" + D_CERQUILHA + "COFINSAliq";
                else
                    pszDadosPersistencia[i] = tag[i - 1] + D_CERQUILHA + valor[i-1];
            }

            //Setando parametros passados na RAM
            setImpostoCOFINS(pszDadosPersistencia);
            iRetorno = 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }

        return iRetorno;
    }//fnConfigCofinsAliq

    /*
     * fnConfigCofinsQtde - Configura o grupo de imposto COFINSQtde na memoria interna
     * ** CST **
     * Tag: CST
     * Tipo de dado: N 2
     * Obs: - Código de Situação Tributária da COFINS:
     *
     * Tag: vAliqProd
     * Tipo de dado: N 1-14
     * Obs.: - Valor da alíquota do COFINS (em reais)
     * */
    public int fnConfigCofinsQtde( String[] valor ){
        int iRetorno = -1;

        if(fnVerificarEstadoNota(21) != 1)
        {
            iRetorno = fnVerificarEstadoNota(21);
            throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar imposto");
        }

        try
        {
            // Both CST and vAliqProd are required for COFINSQtde.
            if( fnTaVazio(valor[0]) || fnTaVazio(valor[1]) )
                throw new TelleviaException(-99,"Quantidade de parametros informados e invalido para COFINSQtde");

            //Ajustando parametros para validacao
            for(int i = 0; i<valor.length;i++)
                valor[i] = fnTratarSeparadorDecimais(valor[i]);

            String [] tag = {"pszCST", "pszvAliqProd"};
            // vAliqProd here allows up to 14 characters, against 16 in PISST and COFINSST.
            int [] maximo_array = {2,14};
            int [] minimo_array = {2,1};

            //Validar se os dados passados estao corretos
            if(fnValidarParametro(tag,valor,minimo_array,maximo_array) != 1)
            {
                iRetorno = fnValidarParametro(tag,valor,minimo_array,maximo_array);
                throw new TelleviaException(iRetorno,"Erro ao validar parametros de COFINSQtde");
            }

            /*
             * Preenchendo o array de dados para persistencia
             * de acordo com o padrao nomeTag#conteudo
             * */
            String[] pszDadosPersistencia = new String[tag.length+ 1];
            for (int i = 0; i < tag.length+1; i++)
            {
                if(i==0)
                    pszDadosPersistencia[i] = "pszImpostoCOFINS" + D_CERQUILHA + "COFINSQtde";
                else
                    pszDadosPersistencia[i] = tag[i - 1] + D_CERQUILHA + valor[i-1];
            }

            //Setando parametros passados na RAM
            setImpostoCOFINS(pszDadosPersistencia);
            iRetorno = 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }

        return iRetorno;
    }//fnConfigCofinsQtde

    /*
     * fnConfigCofinsNT - Configura o COFINSNT
     * ** CST **
     * Tag: CST
     * Tipo de dado: N 2
     * Obs.: - Código de Situação Tributária do COFINS:
     * */
    public int fnConfigCofinsNT( String[] valor ){
        int iRetorno = -1;

        if(fnVerificarEstadoNota(21) != 1)
        {
            iRetorno = fnVerificarEstadoNota(21);
            throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar imposto");
        }

        try
        {
            // No separator treatment runs for this group. valor[0] is validated and stored as
            // given, and only that entry is persisted.
            if( fnTaVazio(valor[0]) )
                throw new TelleviaException(-99,"Quantidade de parametros informados e invalido para COFINSNT");

            String [] tag = {"pszCST"};
            int [] maximo_array = {2};
            int [] minimo_array = {2};

            //Validar se os dados passados estao corretos
            if(fnValidarParametro(tag,valor,minimo_array,maximo_array) != 1)
            {
                iRetorno = fnValidarParametro(tag,valor,minimo_array,maximo_array);
                throw new TelleviaException(iRetorno,"Erro ao validar parametros de COFINSNT");
            }

            /*
             * Preenchendo o array de dados para persistencia
             * de acordo com o padrao nomeTag#conteudo
             * */
            String[] pszDadosPersistencia = new String[tag.length+ 1];
            for (int i = 0; i < tag.length+1; i++)
            {
                if(i==0)
                    pszDadosPersistencia[i] = "pszImpostoCOFINS" + D_CERQUILHA + "COFINSNT";
                else
                    pszDadosPersistencia[i] = tag[i - 1] + D_CERQUILHA + valor[i-1];
            }

            //Setando parametros passados na RAM
            setImpostoCOFINS(pszDadosPersistencia);
            iRetorno = 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }

        return iRetorno;
    }//fnConfigCofinsNT

    /*
     * fnConfigCofinsOutr - Configura o COFINSOutr
     * ** CST **
     * Tag: CST
     * Tipo de dado: N 2
     * Obs.: - Código de Situação Tributária do COFINS:
     *
     * Tag: pCOFINS
     * Tipo de dado: N 0-6
     * Obs.: - Alíquota do COFINS (em percentual)
     *
     * Tag: vAliqProd
     * Tipo de dado: N 0-14
     * Obs.: - Valor da alíquota do COFINS (em reais)
     *
     * pCOFINS e vAliqProd nao podem ser informados juntos
     * */
    public int fnConfigCofinsOutr( String[] valor ){
        int iRetorno = -1;

        if(fnVerificarEstadoNota(21) != 1)
        {
            iRetorno = fnVerificarEstadoNota(21);
            throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar imposto");
        }

        try
        {
            // CST is mandatory, and pCOFINS and vAliqProd exclude each other: both filled raises
            // -99, while both empty passes this check.
            if( fnTaVazio(valor[0]) || ( !fnTaVazio(valor[1]) && (!fnTaVazio(valor[2]))) )
                throw new TelleviaException(-99,"Quantidade de parametros informados e invalido para COFINSOutr");

            //Ajustando parametros para validacao
            for(int i = 0; i<valor.length;i++)
                valor[i] = fnTratarSeparadorDecimais(valor[i]);

            String [] tag = {"pszCST", "pszpCOFINS", "pszvAliqProd"};
            int [] maximo_array = {2,6,14};
            // A minimum of 0 for pCOFINS and vAliqProd lets the unused one of the pair stay empty,
            // matching the either-or rule above.
            int [] minimo_array = {2,0,0};

            //Validar se os dados passados estao corretos
            if(fnValidarParametro(tag,valor,minimo_array,maximo_array) != 1)
            {
                iRetorno = fnValidarParametro(tag,valor,minimo_array,maximo_array);
                throw new TelleviaException(iRetorno,"Erro ao validar parametros de COFINSOutr");
            }

            /*
             * Preenchendo o array de dados para persistencia
             * de acordo com o padrao nomeTag#conteudo
             * */
            String[] pszDadosPersistencia = new String[tag.length+ 1];
            for (int i = 0; i < tag.length+1; i++)
            {
                if(i==0)
                    pszDadosPersistencia[i] = "pszImpostoCOFINS" + D_CERQUILHA + "COFINSOutr";
                else
                    pszDadosPersistencia[i] = tag[i - 1] + D_CERQUILHA + valor[i-1];
            }

            //Setando parametros passados na RAM
            setImpostoCOFINS(pszDadosPersistencia);
            iRetorno = 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }

        return iRetorno;
    }//fnConfigCofinsOutr

    /*
     * fnConfigCofinssn - Configura o imposto COFINSSN
     * ** CST **
     * Tag: CST
     * Tipo de dado: N 2
     * Obs.: - Código de Situação Tributária do COFINSSN:
     * */
    public int fnConfigCofinssn( String[] valor ){
        int iRetorno = -1;

        if(fnVerificarEstadoNota(21) != 1)
        {
            iRetorno = fnVerificarEstadoNota(21);
            throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar imposto");
        }

        try
        {
            // As in COFINSNT, only CST is read and persisted, and no separator treatment is
            // applied.
            if( fnTaVazio(valor[0]) )
                throw new TelleviaException(-99,"Quantidade de parametros informados a invalido para COFINSSN");

            String [] tag = {"pszCST"};
            int [] maximo_array = {2};
            int [] minimo_array = {2};

            //Validar se os dados passados estao corretos
            if(fnValidarParametro(tag,valor,minimo_array,maximo_array) != 1)
            {
                iRetorno = fnValidarParametro(tag,valor,minimo_array,maximo_array);
                throw new TelleviaException(iRetorno,"Erro ao validar parametros de COFINSSN");
            }

            /*
             * Preenchendo o array de dados para persistencia
             * de acordo com o padrao nomeTag#conteudo
             * */
            String[] pszDadosPersistencia = new String[tag.length+ 1];
            for (int i = 0; i < tag.length+1; i++)
            {
                if(i==0)
                    pszDadosPersistencia[i] = "pszImpostoCOFINS" + D_CERQUILHA + "COFINSSN";
                else
                    pszDadosPersistencia[i] = tag[i - 1] + D_CERQUILHA + valor[i-1];
            }

            //Setando parametros passados na RAM
            setImpostoCOFINS(pszDadosPersistencia);
            iRetorno = 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }

        return iRetorno;
    }//fnConfigCofinssn

    /*
     * fnConfigCofinsst - Configura o imposto COFINSST na memoria interna
     * ** CST **
     * Tag: pCOFINS
     * Tipo de dado: N 1-8
     * Obs.: - Valor percentual para cálculo do COFINS ou quantidade de casas decimais da informação do valor unitário de tributação para o COFINS
     *
     * Tag: vAliqProd
     * Tipo de dado: N 1-16
     * Obs.: - Alíquota do COFINS (em reais)
     * */
    public int fnConfigCofinsst( String[] valor ){
        int iRetorno = -1;

        if(fnVerificarEstadoNota(21) != 1)
        {
            iRetorno = fnVerificarEstadoNota(21);
            throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar imposto");
        }

        try
        {
            // Same either-or rule as PISST: the call fails with -99 only when pCOFINS and
            // vAliqProd are both empty.
            if( (fnTaVazio(valor[0])) && (fnTaVazio(valor[1])))
                throw new TelleviaException(-99,"Quantidade de parametros informados e invalido para COFINSST");

            //Ajustando parametros para validacao
            for(int i = 0; i<valor.length;i++)
                valor[i] = fnTratarSeparadorDecimais(valor[i]);

            //Dados para setar parametros na RAM
            String [] tag = {"pszpCOFINS", "pszvAliqProd"};
            int [] maximo_array = {8,16};
            int [] minimo_array = {1,1};

            //Validar se os dados passados estao corretos
            if(fnValidarParametro(tag,valor,minimo_array,maximo_array) != 1)
            {
                iRetorno = fnValidarParametro(tag,valor,minimo_array,maximo_array);
                throw new TelleviaException(iRetorno,"Erro ao validar parametros de COFINSST");
            }

            /*
             * Preenchendo o array de dados para persistencia
             * de acordo com o padrao nomeTag#conteudo
             * */
            String[] pszDadosPersistencia = new String[tag.length+ 1];
            for (int i = 0; i < tag.length+1; i++)
            {
                // COFINSST uses its own header key and setter, so it is stored apart from the
                // group shared by the other COFINS variants. Null parameters become empty values
                // here as well.
                if(i==0)
                    pszDadosPersistencia[i] = "pszImpostoCOFINSST" + D_CERQUILHA + "COFINSST";
                else
                    pszDadosPersistencia[i] = tag[i - 1] + D_CERQUILHA + (valor[i-1] == null ? "" : valor[i-1]);
            }

            //Setando parametros passados na RAM
            setImpostoCOFINSST(pszDadosPersistencia);
            iRetorno = 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }

        return iRetorno;
    }//fnConfigCofinsst

    /*
     * fnConfigIssqn - Configura o grupo de imposto ISSQN
     * Tag: vBC
     * Tipo de dado: N 1-15
     * Obs.: - Valor da Base de Cálculo do ISSQN
     *
     * Tag: vAliq
     * Tipo de dado: N 1-9
     * Obs.: - Alíquota do ISSQN (Em %)
     *
     * Tag: vISSQN
     * Tipo de dado: N 1-15
     * Obs.: - Valor do ISSQN
     *
     * Tag: cMunFG
     * Tipo de dado: N 7
     *
     * Tag: cListServ
     * Tipo de dado: ListServType

    * Tag: vDeducao
    * Tipo de dado: N 1-15
    * Obs.: - Valor da dedução p desconto relativo a Subempreitada, Materiais...
    *
    * Tag: vOutro
    * Tipo de dado: N 1-15
    * Obs.: - Valor de Outras Retenções
    *
    * Tag: vDescIncond
    * Tipo de dado: N 1-15
    * Obs.: - Valor do Desconto Incondicionado
    *
    * Tag: vDescCond
    * Tipo de dado: N 1-15
    * Obs.: - Valor do Desconto Condicionado
    *
    * Tag: vISSRet
    * Tipo de dado: N 1-15
    * Obs.: - Valor do ISSQN Retido
    *
    * ** indISS **
    *
    * Tag: cServico
    * Tipo de dado: N 1-20
    * Obs.: -  Número do item da lista de serviços
    *
    * Tag: cMun
    * Tipo de dado: ID.02 IX_IBGE
    * Obs.: - Código do Município do Fato Gerador
    *
    * Tag: cPais
    * Tipo de dado: ID.03    IX_IBGE
    * Obs.: - Código do País onde o Serviço foi prestado
    *
    * Tag: nProcesso
    * Tipo de dado: C ID.04 30
    * Obs.: - Número do Processo Judicial ou Administrativo de suspensão da exigibilidade
   *
   * Tag: indIncentivo
   * Tipo de dado: N ID.05 1
   * Obs.: - 1 - Sim, 2 - Não
   * */
    public int fnConfigIssqn( String[] valor )
    {
        int iRetorno = -1;

        if(fnVerificarEstadoNota(21) != 1)
        {
            iRetorno = fnVerificarEstadoNota(21);
            throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar imposto");
        }

        // indexes 3 (cMunFG), 4 (cListServ), 10 (indISS) and 15 (indIncentivo) are required.
        // Reading index 15 means valor must hold at least 16 entries.
        try
        {
            /*
            * Validando se os campos obrigatorios nao foram preenchidos
            *
            * */
            if(fnTaVazio(valor[3]) ||  /* cMunFG */
               fnTaVazio(valor[4]) ||  /* cListServ */
               fnTaVazio(valor[10]) || /* indISS */
               fnTaVazio(valor[15]))   /* indIncentivo */
                throw new TelleviaException(-99,"Quantidade de parametros informados e invalido.");

            //Ajustando parametros para validacao
            for(int i = 0; i<valor.length;i++)
                valor[i] = fnTratarSeparadorDecimais(valor[i]);

            //Dados para setar parametros na RAM
            String [] tag = {"pszvBC","pszvAliq","pszvISSQN","pszcMunFG","pszcListServ",
                    "pszvDeducao","pszvOutro","pszvDescIncond","pszvDescCond","pszvISSRet","pszindISS",
                    "pszcServico","pszcMun","pszcPais","psznProcesso","pszindIncentivo"};

            // The limits pair with the 16 tags by index. cMunFG and cMun are fixed at 7
            // characters, cListServ at 5 and cPais at 4. indISS takes 1 to 2 characters and
            // indIncentivo exactly 1.
            int [] maximo_array = {15,9,15,7,5,15,15,15,15,15,2,20,7,4,30,1};
            int [] minimo_array = {1,1,1,7,5,1,1,1,1,1,1,1,7,4,1,1};

            if(fnValidarParametro(tag,valor,minimo_array,maximo_array) != 1)
            {
                iRetorno = fnValidarParametro(tag,valor,minimo_array,maximo_array);
                throw new TelleviaException(iRetorno,"Erro ao validar parametros de ISSQN");
            }

            /*
             * Preenchendo o array de dados para persistencia
             * de acordo com o padrao nomeTag#conteudo
             * */
            String[] pszDadosPersistencia = new String[tag.length+ 1];
            // The ISSQN header plus 16 tag entries gives 17 persisted strings.
            for (int i = 0; i < tag.length+1; i++)
            {
                if(i==0)
                    pszDadosPersistencia[i] = "pszImpostoISS" + D_CERQUILHA + "ISSQN";
                else
                    pszDadosPersistencia[i] = tag[i - 1] + D_CERQUILHA + valor[i-1];
            }

            //Setando parametros passados na RAM
            setImpostoISS(pszDadosPersistencia);
            iRetorno = 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }

        return iRetorno;
    }//fnConfigIssqn

    /*
        fnConfLeiImposto - faz a configuracao do grupo de Imposto lei
        Responsavel por realizar a configuracao dos parametros da
        Lei do Imposto do item.

        Tag: NCM
        Tipo: C 0-8
        Obs: - Código Nomeclatura Comum do Mercosul

        Tag: Ex
        Tipo: C 0-99
        Obs: - Código EX Tarifário (0 a 99 quando informado)

        Tag: Tipo
        Tipo: C 1
        Obs: - Indicador se o produto é ou não de origem nacional
        1: Produto Nacional;
        0: Procuto Importado

        Tag: NacionalFed
        Tipo: N 4-5
        Obs: - Percentual federal para produto nacional (0 a 99)

        Tag: ImportadoFed
        Tipo: N 4-5
        Obs: - Percentual federal para produto importado (0 a 99)

        Tag: Estadual
        Tipo: N 4-5
        Obs: - Percentual estadual (0 a 99)

        Tag: Mun
        Tipo: N 4-5
        Obs: - Percentual municipal
     */
    public int fnConfLeiImposto(String[] valor) throws TelleviaException
    {
        int iRetorno = -1;
        if(fnVerificarEstadoNota(21) != 1)
        {
            iRetorno = fnVerificarEstadoNota(21);
            throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar Lei do Imposto");
        }

        // The range checks below parse the raw input with Double.valueOf before
        // fnTratarSeparadorDecimais runs, so these entries must already be in Java number form. A
        // parse failure is a NumberFormatException, which the TelleviaException catch does not
        // handle. Tipo (index 2) must equal 0 or 1 numerically, and indexes 4, 5 and 6 must lie in
        // 0 to 99 inclusive.
        try
        {
            //Validacao - Tratamento dos parametros recebidos
            if(((Double.valueOf(valor[2]) != 0) && (Double.valueOf(valor[2]) != 1)) || (Double.valueOf(valor[4]) > 99) ||
               (Double.valueOf(valor[4]) < 0) || (Double.valueOf(valor[5]) > 99) ||
               (Double.valueOf(valor[5]) < 0) || (Double.valueOf(valor[6]) > 99) ||
               (Double.valueOf(valor[6]) < 0))
            {
                throw new TelleviaException(-99,"Valor invalido para Configuracao de Lei do Imposto");
            }
            else
            {
                //Validando valor referente ao Ex
                if(!fnTaVazio(valor[1]))
                {
                    // Ex is optional; only a non-empty Ex is parsed and must lie within 0 to 99.
                    if( (Double.valueOf(valor[1]) > 99) ||
                            (Double.valueOf(valor[1])< 0)  )
                    {
                        throw new TelleviaException(-99,"Valor invalido para Configuracao de Lei do Imposto");
                    }
                }
            }

            // This separator pass rewrites the caller's array in place, so after the call valor
            // holds the treated values even if validation then fails.
            for(int i = 0; i<valor.length;i++)
                valor[i] = fnTratarSeparadorDecimais(valor[i]);

            String [] tag = {"pszNCM","pszEx","pszTipo","pszNacionalFed","pszImportadoFed","pszEstadual","pszMun"};
            // NCM and Ex may be empty (minimum 0), Tipo is exactly 1 character, and the four
            // percentage fields take 4 to 5 characters.
            int [] maximo_array =  {8,99,1,5,5,5,5};
            int [] minimo_array =  {0,0,1,4,4,4,4};
            if(fnValidarParametro(tag,valor,minimo_array,maximo_array)!= 1)
            {
                iRetorno = fnValidarParametro(tag,valor,minimo_array,maximo_array);
                throw new TelleviaException(iRetorno,"Erro ao validar parametros de configuracao da Lei do Imposto");
            }
            /*
             * Preenchendo o array de dados para persistencia
             * de acordo com o padrao nomeTag#conteudo
             * */
            String[] pszDadosPersistencia = new String[tag.length+ 1];
            for (int i = 0; i < tag.length+1; i++)
            {
                if(i==0)
                    pszDadosPersistencia[i] = "pszImpostoLei" + D_CERQUILHA + "LeiImposto";
                else
                    pszDadosPersistencia[i] = tag[i - 1] + D_CERQUILHA + valor[i-1];
            }
            //Registrando informacoes na RAM
            setLeiImposto(pszDadosPersistencia);
            iRetorno = 1;
        }
        catch(TelleviaException e)
        {   throw e;
        }
        return iRetorno;
    }

    /*
     fnConfCombustivel - faz a configuracao do grupo de Imposto de Combustivel
     Responsavel por realizar a configuracao dos parametros de combustiveis
     usados no grupo de tag "comb" do XML.

     Tag: cProdANP
     Tipo: C 9
     Obs: - Código de produto da ANP

     Tag: pMixGN
     Tipo: N 1-6
     Obs: - Percentual de Gás Natural Para o produto GLP.

     Tag: CODIF
     Tipo: C 1-21
     Obs: - Código de autorização / registro do CODIF

     Tag: qTemp
     Tipo: N 1-17
     Obs: - Quantidade de combustível faturada à temperatura ambiente

     Tag: UFCons
     Tipo: C 2
     Obs: - UF de consumo. Informar a UF onde o produto será consumido.

     Tag: qBCProd
     Tipo: N 1-17
     Obs: - Base de Cálculo da CIDE

     Tag: vAliqProd
     Tipo: N 1-16
     Obs: - Alíquota da CIDE

     Tag: vCIDE
     Tipo: N 1-16
     Obs: - Valor da CIDE

     Tag: nBico
     Tipo: N 1-3
     Obs: - Número do Bico utilizado no abastecimento

     Tag: nBomba
     Tipo: N 1-3
     Obs: - Número da Bomba ao qual o bico está interligado

     Tag: nTanque
     Tipo: N 1-3
     Obs: - Número do Tanque ao qual o bico está interligado

     Tag: vEncInicial
     Tipo: N 1-15
     Obs: - Valor do Encerrante no início do abastecimento

     Tag: vEncFinal
     Tipo: N 1-15
     Obs: - Valor do Encerrante no final do abastecimento

     Tag: UsoFuturo
     Tipo: C 0-500
     Obs: - Metaparametros adicionais, como descANP (obrigatorio na versao 4.00 da NT)
     */
    public int fnConfCombustivel(String[] valor) throws TelleviaException
    {
        int iRetorno = -1;
        if(fnVerificarEstadoNota(21) != 1)
        {
            iRetorno = fnVerificarEstadoNota(21);
            throw new TelleviaException(iRetorno,"NFCe fora do estado necessario para configurar Combustivel");
        }

        // cProdANP (index 0) and UFCons (index 4) are required and fail with -123. The version
        // lookup runs only after both are present.
        try
        {
            //Validacao - Tratamento dos parametros recebidos
            if(fnTaVazio(valor[0]) || fnTaVazio(valor[4]))
                throw new TelleviaException(-123,"Parametro obrigatorio nao preenchido");
            else
            {
                String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);

                // matches() must fit the whole string, so only a VersaoNT of "4.00" or "400" makes
                // descANP mandatory; any other value, such as "4.0", skips this check.
                if (strVersaoNT.matches("4\\.?00"))
                {
                    // descANP has no column of its own; it is read from the UsoFuturo
                    // metaparameter string at index 13, and an empty result rejects the call with
                    // -122 before any length validation runs.
                    String strdescANP = fnRetornarMetaparametro(valor[13],"descANP");
                    //Validando o valor da tag descANP
                    if(fnTaVazio(strdescANP))
                        throw new TelleviaException(-122,"Parametro obrigatorio nao preenchido");
                }
            }

            for(int i = 0; i<valor.length;i++)
                valor[i] = fnTratarSeparadorDecimais(valor[i]);

            //COMBUSTIVEIS
            String [] tag = {"pszcProdANP","pszpMixGN","pszCODIF","pszqTemp","pszUFCons","pszqBCProd",
                    "pszvAliqProd","pszvCIDE","psznBico","psznBomba","psznTanque","pszvEncInicial",
                    "pszvEncFinal","pszUsoFuturo"};
            // cProdANP is fixed at 9 characters and UFCons at 2. UsoFuturo may be empty, up to
            // 500, because it carries only metaparameters.
            int [] maximo_array =  {9,6,21,17,2,17,16,16,3,3,3,15,15,500};
            int [] minimo_array =  {9,1,1,1,2,1,1,1,1,1,1,1,1,0};

            if(fnValidarParametro(tag,valor,minimo_array,maximo_array)!= 1)
            {
                iRetorno = fnValidarParametro(tag,valor,minimo_array,maximo_array);
                throw new TelleviaException(iRetorno,"Erro ao validar parametros de configuracao de Combustivel");
            }

            /*
             * Preenchendo o array de dados para persistencia
             * de acordo com o padrao nomeTag#conteudo
             * */
            String[] pszDadosPersistencia = new String[tag.length+ 1];
            // The header plus 14 tag entries gives 15 persisted strings, in the same order as tag.
            for (int i = 0; i < tag.length+1; i++)
            {
                if(i==0)
                    pszDadosPersistencia[i] = "pszImpostoCombustivel" + D_CERQUILHA + "ConfCombustivel";
                else
                    pszDadosPersistencia[i] = tag[i - 1] + D_CERQUILHA + valor[i-1];
            }

            //Registrando informacoes na RAM
            setCombistuvel(pszDadosPersistencia);
            iRetorno = 1;
        }
        catch(TelleviaException e)
        {   throw e;
        }
        return iRetorno;
    }


    /*
    *Função que tratará os parametros de ICMS contidos na memória,
    * de acordo com o grupo de ICMS configurado para o item
    * */
    private String [] fnTratarImpostoICMS(String[] pszImpostoItem, String[] pszItemVenda)
    {

        // Stays null when the stored ICMS group name matches none of the branches below, so an
        // unknown group yields null.
        String [] pszDadosTratados = null;

        //Procurando qual eh o imposto usado para inicar tratamento
        String pszImposto = procurarTagPersistencia("pszImpostoICMS",pszImpostoItem);

        // Matching is exact and case-sensitive against the value stored under the pszImpostoICMS
        // key of the item's persisted entries.
        if( pszImposto.equals("ICMS00") )
        {
            pszDadosTratados = fnTratarICMS00(pszImpostoItem,pszItemVenda);
        }
        else if( pszImposto.equals("ICMS10") )
        {
            pszDadosTratados = fnTratarICMS10(pszImpostoItem,pszItemVenda);
        }
        else if( pszImposto.equals("ICMS20") )
        {
            pszDadosTratados = fnTratarICMS20(pszImpostoItem,pszItemVenda);
        }
        else if( pszImposto.equals("ICMS30") )
        {
            pszDadosTratados = fnTratarICMS30(pszImpostoItem,pszItemVenda);
        }
        else if( pszImposto.equals("ICMS40") )
        {
            pszDadosTratados = fnTratarICMS40(pszImpostoItem,pszItemVenda);
        }
        else if( pszImposto.equals("ICMS51") )
        {
            pszDadosTratados = fnTratarICMS51(pszImpostoItem,pszItemVenda);
        }
        else if( pszImposto.equals("ICMS60") )
        {
            pszDadosTratados = fnTratarICMS60(pszImpostoItem,pszItemVenda);
        }
        else if( pszImposto.equals("ICMS70") )
        {
            pszDadosTratados = fnTratarICMS70(pszImpostoItem,pszItemVenda);
        }
        else if( pszImposto.equals("ICMS90") )
        {
            pszDadosTratados = fnTratarICMS90(pszImpostoItem,pszItemVenda);
        }
        else if( pszImposto.equals("ICMSPart") )
        {
            pszDadosTratados = fnTratarICMSPart(pszImpostoItem,pszItemVenda);
        }
        else if( pszImposto.equals("ICMSST") )
        {
            pszDadosTratados = fnTratarICMSST(pszImpostoItem,pszItemVenda);
        }
        else if( pszImposto.equals("ICMSSN101") )
        {
            pszDadosTratados = fnTratarICMSSN101(pszImpostoItem,pszItemVenda);
        }
        else if( pszImposto.equals("ICMSSN102") )
        {
            pszDadosTratados = fnTratarICMSSN102(pszImpostoItem,pszItemVenda);
        }
        else if( pszImposto.equals("ICMSSN201") )
        {
            pszDadosTratados = fnTratarICMSSN201(pszImpostoItem,pszItemVenda);
        }
        else if( pszImposto.equals("ICMSSN202") )
        {
            pszDadosTratados = fnTratarICMSSN202(pszImpostoItem,pszItemVenda);
        }
        else if( pszImposto.equals("ICMSSN500") )
        {
            pszDadosTratados = fnTratarICMSSN500(pszImpostoItem,pszItemVenda);
        }
        else if( pszImposto.equals("ICMSSN900") )
        {
            pszDadosTratados = fnTratarICMSSN900(pszImpostoItem,pszItemVenda);
        }

        return pszDadosTratados;
    }//fnTratarImpostoICMS


    /**
     * Builds the per-item ICMS groups as string arrays. Slot 0 copies the first entry of
     * pszImpostoItem unchanged, and every other slot is a field name and its value joined by
     * D_CERQUILHA.
     */


    /**
     * Group for CST 00. Price, quantity, vDesc and vOutr must all parse as numbers, so a missing
     * discount must be "0" rather than empty, or Double.valueOf throws. Example: 10.00 x 3 + 1.00
     * - 2.00 gives vBC 29.00. At 18 percent, pICMS becomes 0.18 and vICMS is 5.22.
     */
    private String[] fnTratarICMS00(String[] pszImpostoItem, String[] pszItemVenda) {
        String[] pszICMS00 = new String[9];
        double dbPrecoUnitario, dbQuantidade, dbvDesc, dbvOutr, dbvBC, dbAliquota, dbpICMS, dbvICMS;

        dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pszItemVenda));
        dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszItemVenda));
        dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", pszItemVenda));
        dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", pszItemVenda));
        // The base is rounded to 2 places before any tax is taken from it, so every later value
        // uses the rounded base.
        dbvBC = arredondarTruncar((dbPrecoUnitario * dbQuantidade) + dbvOutr - dbvDesc, 2);
        dbAliquota = Double.valueOf(procurarTagPersistencia("pszpICMS", pszImpostoItem));
        dbpICMS = arredondarTruncar(dbAliquota / 100.0d, 2);
        dbvICMS = arredondarTruncar(dbvBC * dbpICMS, 2);

        pszICMS00[0] = pszImpostoItem[0];
        pszICMS00[1] = "ICMSorig" + D_CERQUILHA
                + procurarTagPersistencia("pszOrig", pszImpostoItem);
        pszICMS00[2] = "ICMSCST" + D_CERQUILHA
                + procurarTagPersistencia("pszCST", pszImpostoItem);
        pszICMS00[3] = "ICMSModBC" + D_CERQUILHA
                + procurarTagPersistencia("pszModBC", pszImpostoItem);
        pszICMS00[4] = "ICMSvBC" + D_CERQUILHA + fnFormatarValor("%.2f",
                dbvBC);
        // The percentage is written as given (18.00), not the fraction dbpICMS used for the
        // calculation.
        pszICMS00[5] = "ICMSpICMS" + D_CERQUILHA + fnFormatarValor("%.2f",
                dbAliquota);
        pszICMS00[6] = "ICMSvICMS" + D_CERQUILHA + fnFormatarValor("%.2f",
                dbvICMS);
        String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
        // matches() needs the whole string to fit, so only "400" or "4.00" enable the FCP fields.
        // For any other version, slots 7 and 8 stay null.
        if (strVersaoNT.matches("4\\.?00")) {
            String pszpFCP = procurarTagPersistencia("pszpFCP", pszImpostoItem);
            final double dbpFCP;
            final double dbvFCP;
            // An empty pFCP still writes both FCP names with empty values, so the array has the
            // same shape either way.
            if (!fnTaVazio(pszpFCP)) {
                dbpFCP = Double.valueOf(pszpFCP);
                dbvFCP = arredondarTruncar(dbvBC * (dbpFCP / 100.0d), 2);
                pszICMS00[7] = "ICMSpFCP" + D_CERQUILHA + fnFormatarValor("%.2f",
                        dbpFCP);
                pszICMS00[8] = "ICMSvFCP" + D_CERQUILHA + fnFormatarValor("%.2f",
                        dbvFCP);
            } else {
                pszICMS00[7] = "ICMSpFCP" + D_CERQUILHA
                        + "";
                pszICMS00[8] = "ICMSvFCP" + D_CERQUILHA
                        + "";
            }
        }

        return pszICMS00;
    }

    /**
     * Group for CST 10: own ICMS plus ST. Example: vBC 100.00 at 18 percent gives vICMS 18.00. MVA
     * 40 gives vBCST 140.00. ST at 18 percent is 25.20, minus 18.00, so vICMSST is 7.20.
     */
    private String[] fnTratarICMS10(String[] pszImpostoItem, String[] pszItemVenda) {
        String[] pszICMS10 = new String[19];
        double dbPrecoUnitario, dbQuantidade, dbvDesc, dbvOutr, dbvBC, dbpICMS, dbvICMS;
        double dbpMVAST, dbvBCST, dbpICMSST, dbvICMSST;

        dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pszItemVenda));
        dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszItemVenda));
        dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", pszItemVenda));
        dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", pszItemVenda));
        dbvBC = arredondarTruncar((dbPrecoUnitario * dbQuantidade) + dbvOutr - dbvDesc, 2);
        dbpICMS = Double.valueOf(procurarTagPersistencia("pszpICMS", pszImpostoItem)); 
        dbvICMS = arredondarTruncar(dbvBC * (dbpICMS / 100.0d), 2);

        dbpMVAST = 0.0;
        dbvBCST = 0.0;
        dbpICMSST = 0.0;
        dbvICMSST = 0.0;

        String pszpMVAST = procurarTagPersistencia("pszpMVAST", pszImpostoItem);
        // An empty MVA counts as 0, which makes vBCST equal to vBC. pICMSST has no such default
        // and must be numeric.
        if (!fnTaVazio(pszpMVAST)) {
            dbpMVAST = Double.valueOf(pszpMVAST);
        }

        dbvBCST = arredondarTruncar(dbvBC + (dbvBC * (dbpMVAST / 100.0d)), 2);
        dbpICMSST = Double.valueOf(procurarTagPersistencia("pszpICMSST", pszImpostoItem));
        // ST value is the ST tax on the ST base minus the item's own ICMS
        dbvICMSST = arredondarTruncar((dbvBCST * (dbpICMSST / 100.0d))
                - dbvICMS, 2);

        pszICMS10[0] = pszImpostoItem[0];
        pszICMS10[1] = "ICMSorig" + D_CERQUILHA
                + procurarTagPersistencia("pszOrig", pszImpostoItem);
        pszICMS10[2] = "ICMSCST" + D_CERQUILHA
                + procurarTagPersistencia("pszCST", pszImpostoItem);
        pszICMS10[3] = "ICMSModBC" + D_CERQUILHA
                + procurarTagPersistencia("pszModBC", pszImpostoItem);
        pszICMS10[4] = "ICMSvBC" + D_CERQUILHA + fnFormatarValor("%.2f",
                dbvBC);
        pszICMS10[5] = "ICMSpICMS" + D_CERQUILHA + fnFormatarValor("%.2f",
                dbpICMS);
        pszICMS10[6] = "ICMSvICMS" + D_CERQUILHA + fnFormatarValor("%.2f",
                dbvICMS);

        pszICMS10[7] = "ICMSModBCST" + D_CERQUILHA
                + procurarTagPersistencia("pszModBCST", pszImpostoItem);
        // MVA and pRedBCST are copied as the raw tag text, not the values used above.
        pszICMS10[8] = "ICMSpMVAST" + D_CERQUILHA
                + procurarTagPersistencia("pszpMVAST", pszImpostoItem);
        pszICMS10[9] = "ICMSpRedBCST" + D_CERQUILHA
                + procurarTagPersistencia("pszpRedBCST", pszImpostoItem);
        pszICMS10[10] = "ICMSvBCST" + D_CERQUILHA + fnFormatarValor("%.2f",
                dbvBCST);
        pszICMS10[11] = "ICMSpICMSST" + D_CERQUILHA
                + fnFormatarValor("%.2f", dbpICMSST);
        pszICMS10[12] = "ICMSvICMSST" + D_CERQUILHA
                + fnFormatarValor("%.2f", dbvICMSST);

        String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
        // Slots 13 to 18 are filled only for version 400 or 4.00. Otherwise they stay null.
        if (strVersaoNT.matches("4\\.?00")) {
            String pszpFCP = procurarTagPersistencia("pszpFCP", pszImpostoItem);
            final double dbpFCP;
            final double dbvFCP;
            if (!fnTaVazio(pszpFCP)) {
                dbpFCP = Double.valueOf(pszpFCP);
                // FCP is taken on the own-ICMS base, and FCP-ST (below) on the ST base.
                dbvFCP = arredondarTruncar(dbvBC * (dbpFCP / 100.0d), 2);
                pszICMS10[13] = "ICMSvBCFCP" + D_CERQUILHA + fnFormatarValor("%.2f",
                        dbvBC);
                pszICMS10[14] = "ICMSpFCP" + D_CERQUILHA + fnFormatarValor("%.2f",
                        dbpFCP);
                pszICMS10[15] = "ICMSvFCP" + D_CERQUILHA + fnFormatarValor("%.2f",
                        dbvFCP);
            } else {
                pszICMS10[13] = "ICMSvBCFCP" + D_CERQUILHA
                        + "";
                pszICMS10[14] = "ICMSpFCP" + D_CERQUILHA
                        + "";
                pszICMS10[15] = "ICMSvFCP" + D_CERQUILHA
                        + "";
            }
            String pszpFCPST = procurarTagPersistencia("pszpFCPST", pszImpostoItem);
            final double dbpFCPST;
            final double dbvFCPST;
            if (!fnTaVazio(pszpFCPST)) {
                dbpFCPST = Double.valueOf(pszpFCPST);
                dbvFCPST = arredondarTruncar(dbvBCST * (dbpFCPST / 100.0d), 2);
                pszICMS10[16] = "ICMSvBCFCPST" + D_CERQUILHA
                        + fnFormatarValor("%.2f", dbvBCST);
                pszICMS10[17] = "ICMSpFCPST" + D_CERQUILHA
                        + fnFormatarValor("%.2f", dbpFCPST);
                pszICMS10[18] = "ICMSvFCPST" + D_CERQUILHA
                        + fnFormatarValor("%.2f", dbvFCPST);
            } else {
                pszICMS10[16] = "ICMSvBCFCPST" + D_CERQUILHA
                        + "";
                pszICMS10[17] = "ICMSpFCPST" + D_CERQUILHA
                        + "";
                pszICMS10[18] = "ICMSvFCPST" + D_CERQUILHA
                        + "";
            }
        }

        return pszICMS10;
    }

    /**
     * Group for CST 20, with a reduced base. Example: vBC 100.00 with pRedBC 20 becomes 80.00. An
     * aliquot of 18 becomes 18 / 0.80 = 22.50, so vICMS is 80.00 x 0.225 = 18.00, the same as 18
     * percent on the full base. pRedBC of 100 makes the divisor zero, and double division then
     * yields Infinity.
     */
    private String[] fnTratarICMS20(String[] pszImpostoItem, String[] pszItemVenda) {
        String[] pszICMS20 = new String[13];
        double dbPrecoUnitario, dbQuantidade, dbvDesc, dbvOutr;
        double dbvBC, dbpRedBC, dbAliquota, dbpICMS, dbvICMS;

        dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pszItemVenda));
        dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszItemVenda));
        dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", pszItemVenda));
        dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", pszItemVenda));
        dbvBC = arredondarTruncar((dbPrecoUnitario * dbQuantidade) + dbvOutr - dbvDesc, 2);
        dbpRedBC = 0.0d;
        dbAliquota = 0.0d;
        dbpICMS = 0.0d;
        dbvICMS = 0.0d;

        dbpRedBC = Double.valueOf(procurarTagPersistencia("pszpRedBC", pszImpostoItem));
        // The reduction is subtracted from vBC itself, so vBC, the FCP base and vICMS all use the
        // reduced base.
        dbvBC -= arredondarTruncar(dbvBC * (dbpRedBC / 100.0d), 2);
        dbAliquota = Double.valueOf(procurarTagPersistencia("pszpICMS", pszImpostoItem));
        dbpICMS = arredondarTruncar(dbAliquota
                / (1.0d - (dbpRedBC / 100.0d)), 2);
        dbvICMS = arredondarTruncar(dbvBC * (dbpICMS / 100.0d), 2);

        pszICMS20[0] = pszImpostoItem[0];
        pszICMS20[1] = "ICMSorig" + D_CERQUILHA
                + procurarTagPersistencia("pszOrig", pszImpostoItem);
        pszICMS20[2] = "ICMSCST" + D_CERQUILHA
                + procurarTagPersistencia("pszCST", pszImpostoItem);
        pszICMS20[3] = "ICMSModBC" + D_CERQUILHA
                + procurarTagPersistencia("pszModBC", pszImpostoItem);
        // The reduction percentage is written as the raw tag text.
        pszICMS20[4] = "ICMSpRedBC" + D_CERQUILHA
                + procurarTagPersistencia("pszpRedBC", pszImpostoItem);
        pszICMS20[5] = "ICMSvBC" + D_CERQUILHA + fnFormatarValor("%.2f",
                dbvBC);
        pszICMS20[6] = "ICMSpICMS" + D_CERQUILHA
                + fnFormatarValor("%.2f", dbpICMS);
        pszICMS20[7] = "ICMSvICMS" + D_CERQUILHA + fnFormatarValor("%.2f",
                dbvICMS);
        
        // The relief value and its reason are written together only when vICMSDeson is present.
        // Otherwise both are written with empty values.
        String pszvICMSDeson = procurarTagPersistencia("pszvICMSDeson", pszImpostoItem);
        procurarTagPersistencia("pszmotDesICMS", pszImpostoItem);
        if (!fnTaVazio(pszvICMSDeson) && !fnTaVazio(pszvICMSDeson)) {
            pszICMS20[8] = "ICMSvICMSDeson" + D_CERQUILHA
                    + pszvICMSDeson;
            pszICMS20[9] = "ICMSmotDesICMS" + D_CERQUILHA
                    + procurarTagPersistencia("pszmotDesICMS", pszImpostoItem);
        } else {
            pszICMS20[8] = "ICMSvICMSDeson" + D_CERQUILHA
                    + "";
            pszICMS20[9] = "ICMSmotDesICMS" + D_CERQUILHA
                    + "";
        }
        
        String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
        if (strVersaoNT.matches("4\\.?00")) {
            String pszpFCP = procurarTagPersistencia("pszpFCP", pszImpostoItem);
            final double dbpFCP;
            final double dbvFCP;
            if (!fnTaVazio(pszpFCP)) {
                dbpFCP = Double.valueOf(pszpFCP);
                dbvFCP = arredondarTruncar(dbvBC * (dbpFCP / 100.0d), 2);
                pszICMS20[10] = "ICMSvBCFCP" + D_CERQUILHA + fnFormatarValor("%.2f",
                        dbvBC);
                pszICMS20[11] = "ICMSpFCP" + D_CERQUILHA + fnFormatarValor("%.2f",
                        dbpFCP);
                pszICMS20[12] = "ICMSvFCP" + D_CERQUILHA + fnFormatarValor("%.2f",
                        dbvFCP);
            } else {
                pszICMS20[10] = "ICMSvBCFCP" + D_CERQUILHA
                        + "";
                pszICMS20[11] = "ICMSpFCP" + D_CERQUILHA
                        + "";
                pszICMS20[12] = "ICMSvFCP" + D_CERQUILHA
                        + "";
            }
        }
        return pszICMS20;
    }

    /**
     * Group for CST 30: ST only, with no own-ICMS fields. vBCST is written as the item base
     * itself, with no MVA applied. Example: vBC 50.00 at pICMSST 12 gives vICMSST 6.00.
     */
    private String[] fnTratarICMS30(String[] pszImpostoItem, String[] pszItemVenda) {
        String[] pszICMS30 = new String[14];
        double dbPrecoUnitario, dbQuantidade, dbvDesc, dbvOutr, dbvBC;
        double dbpICMSST, dbvICMSST;


        dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pszItemVenda));
        dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszItemVenda));
        dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", pszItemVenda));
        dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", pszItemVenda));
        dbvBC = arredondarTruncar((dbPrecoUnitario * dbQuantidade) + dbvOutr - dbvDesc, 2);

        dbpICMSST = 0.0;
        dbvICMSST = 0.0;

        // pICMSST must be numeric, or Double.valueOf throws.
        dbpICMSST = Double.valueOf(procurarTagPersistencia("pszpICMSST", pszImpostoItem));
        dbvICMSST = arredondarTruncar((dbvBC * (dbpICMSST / 100.0d)), 2);

        pszICMS30[0] = pszImpostoItem[0];
        pszICMS30[1] = "ICMSorig" + D_CERQUILHA
                + procurarTagPersistencia("pszOrig", pszImpostoItem);
        pszICMS30[2] = "ICMSCST" + D_CERQUILHA
                + procurarTagPersistencia("pszCST", pszImpostoItem);
        
        pszICMS30[3] = "ICMSModBCST" + D_CERQUILHA
                + procurarTagPersistencia("pszModBCST", pszImpostoItem);
        pszICMS30[4] = "ICMSpMVAST" + D_CERQUILHA
                + procurarTagPersistencia("pszpMVAST", pszImpostoItem);
        pszICMS30[5] = "ICMSpRedBCST" + D_CERQUILHA
                + procurarTagPersistencia("pszpRedBCST", pszImpostoItem);
        pszICMS30[6] = "ICMSvBCST" + D_CERQUILHA + fnFormatarValor("%.2f",
                dbvBC);
        pszICMS30[7] = "ICMSpICMSST" + D_CERQUILHA
                + fnFormatarValor("%.2f", dbpICMSST);
        pszICMS30[8] = "ICMSvICMSST" + D_CERQUILHA
                + fnFormatarValor("%.2f", dbvICMSST);
        
        String pszvICMSDeson = procurarTagPersistencia("pszvICMSDeson", pszImpostoItem);
        // The relief value is copied as text, unlike CST 40, which parses and reformats it.
        if (!fnTaVazio(pszvICMSDeson)) {
            pszICMS30[9] = "ICMSvICMSDeson" + D_CERQUILHA
                    + pszvICMSDeson;
            pszICMS30[10] = "ICMSmotDesICMS" + D_CERQUILHA
                    + procurarTagPersistencia("pszmotDesICMS", pszImpostoItem);
        } else {
            pszICMS30[9] = "ICMSvICMSDeson" + D_CERQUILHA
                    + "";
            pszICMS30[10] = "ICMSmotDesICMS" + D_CERQUILHA
                    + "";
        }
        String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
        // Slots 11 to 13 are filled only for version 400 or 4.00. Otherwise they stay null.
        if (strVersaoNT.matches("4\\.?00")) {
            String pszpFCPST = procurarTagPersistencia("pszpFCPST", pszImpostoItem);
            final double dbpFCPST;
            final double dbvFCPST;
            if (!fnTaVazio(pszpFCPST)) {
                dbpFCPST = Double.valueOf(pszpFCPST);
                dbvFCPST = arredondarTruncar(dbvBC * (dbpFCPST / 100.0d), 2);
                pszICMS30[11] = "ICMSvBCFCPST" + D_CERQUILHA + fnFormatarValor("%.2f",
                        dbvBC);
                pszICMS30[12] = "ICMSpFCPST" + D_CERQUILHA + fnFormatarValor("%.2f",
                        dbpFCPST);
                pszICMS30[13] = "ICMSvFCPST" + D_CERQUILHA + fnFormatarValor("%.2f",
                        dbvFCPST);
            } else {
                pszICMS30[11] = "ICMSvBCFCPST" + D_CERQUILHA
                        + "";
                pszICMS30[12] = "ICMSpFCPST" + D_CERQUILHA
                        + "";
                pszICMS30[13] = "ICMSvFCPST" + D_CERQUILHA
                        + "";
            }

        }
        return pszICMS30;
    }

    /**
     * Group for CST 40. There is no base or tax calculation and no version-dependent fields, so
     * the array is always fully filled.
     */
    private String[] fnTratarICMS40(String[] pszImpostoItem, String[] pszItemVenda) {
        String[] pszICMS40 = new String[5];
        pszICMS40[0] = pszImpostoItem[0];
        pszICMS40[1] = "ICMSorig" + D_CERQUILHA
                + procurarTagPersistencia("pszOrig", pszImpostoItem);
        pszICMS40[2] = "ICMSCST" + D_CERQUILHA
                + procurarTagPersistencia("pszCST", pszImpostoItem);
        
        String pszvICMSDeson = procurarTagPersistencia("pszvICMSDeson", pszImpostoItem);
        // A present relief value must be numeric. It is reformatted to 2 places, so "5" is written
        // as 5.00.
        if(!fnTaVazio(pszvICMSDeson)) {
            double dbvICMSDeson = Double.valueOf(pszvICMSDeson);
            pszICMS40[3] = "ICMSvICMSDeson" + D_CERQUILHA + fnFormatarValor("%.2f", dbvICMSDeson);
        } else {
            pszICMS40[3] = "ICMSvICMSDeson" + D_CERQUILHA + "";
        }
        // The reason is written whether or not a relief value exists.
        pszICMS40[4] =  "ICMSmotDesICMS" + D_CERQUILHA
                + procurarTagPersistencia("pszmotDesICMS", pszImpostoItem);
        
        return pszICMS40;
    }


    /*
     * Private helpers that build the ICMS tax field lists (ICMS51, ICMS60 and ICMS70)
     * for an invoice item.
     */


	/**
	 * Builds the 14 ICMS51 fields for one item. The base and ICMS value are derived from the sale
	 * item, not read from the tax item.
	 */
	private String[] fnTratarICMS51(String[] pszImpostoItem, String[] pszItemVenda)
	{
		String[] pszICMS51 = new String[14];
		
		double dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pszItemVenda));
		double dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszItemVenda));
		double dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", pszItemVenda));
		double dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", pszItemVenda));
		double dbvBC = 0;
		double dbpICMS = 0;
		double dbvICMS = 0;
		
		// Base = price × quantity + other charges − discount, kept at 2 decimals. Example: 10.00 ×
		// 3 + 1.00 − 2.00 = 29.00. All four item fields must be numeric.
		dbvBC = arredondarTruncar((dbPrecoUnitario * dbQuantidade) + dbvOutr - dbvDesc, 2);

		String pszpICMS = procurarTagPersistencia("pszpICMS", pszImpostoItem);
		if(!fnTaVazio(pszpICMS))
		{
			dbpICMS = Double.valueOf(pszpICMS);
			// Example: vBC 29.00 at 18% gives 5.22.
			dbvICMS = arredondarTruncar(dbvBC * (dbpICMS / 100), 2);
			
			pszICMS51[5] = "ICMSvBC" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBC);
			pszICMS51[6] = "ICMSpICMS" + D_CERQUILHA + fnFormatarValor("%.2f", dbpICMS);
			pszICMS51[10] = "ICMSvICMS" + D_CERQUILHA + fnFormatarValor("%.2f", dbvICMS);
		}
		else
		{
			pszICMS51[5] = "ICMSvBC" + D_CERQUILHA + "";
			pszICMS51[6] = "ICMSpICMS" + D_CERQUILHA + "";
			pszICMS51[10] = "ICMSvICMS" + D_CERQUILHA + "";
		}
		
		// Slot 0 is copied unchanged from the tax item. Every other slot is "name" + D_CERQUILHA +
		// value.
		pszICMS51[0] = pszImpostoItem[0];
		pszICMS51[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", pszImpostoItem);
		pszICMS51[2] = "ICMSCST" + D_CERQUILHA + procurarTagPersistencia("pszCST", pszImpostoItem);
		pszICMS51[3] = "ICMSModBC" + D_CERQUILHA + procurarTagPersistencia("pszModBC", pszImpostoItem);
		pszICMS51[4] = "ICMSpRedBC" + D_CERQUILHA + procurarTagPersistencia("pszpRedBC", pszImpostoItem);		
		pszICMS51[7] = "ICMSvICMSOp" + D_CERQUILHA + procurarTagPersistencia("pszvICMSOp", pszImpostoItem);
		pszICMS51[8] = "ICMSpDif" + D_CERQUILHA + procurarTagPersistencia("pszpDif", pszImpostoItem);
		pszICMS51[9] = "ICMSvICMSDif" + D_CERQUILHA + procurarTagPersistencia("pszvICMSDif", pszImpostoItem);
		
		String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
		// Matches the whole string, so only "4.00" or "400" enable the FCP fields. For any other
		// version, slots 11 to 13 stay null rather than holding an empty tag.
		if(strVersaoNT.matches("4\\.?00"))
		{
			double dbpFCP = 0;
			double dbvFCP = 0;
			String pszpFCP = procurarTagPersistencia("pszpFCP", pszImpostoItem);
			if(!fnTaVazio(pszpFCP))
			{
				dbpFCP = Double.valueOf(pszpFCP);
				dbvFCP = arredondarTruncar(dbvBC * (dbpFCP / 100), 2);

				pszICMS51[11] = "ICMSvBCFCP" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBC);
				pszICMS51[12] = "ICMSpFCP" + D_CERQUILHA + fnFormatarValor("%.2f", dbpFCP);
				pszICMS51[13] = "ICMSvFCP" + D_CERQUILHA + fnFormatarValor("%.2f", dbvFCP);
			}
			else {
				pszICMS51[11] = "ICMSvBCFCP" + D_CERQUILHA + "";
				pszICMS51[12] = "ICMSpFCP" + D_CERQUILHA + "";
				pszICMS51[13] = "ICMSvFCP" + D_CERQUILHA + "";
			}
		}
		
		return pszICMS51;
	}
		
	/**
	 * Builds the ICMS60 fields from values already stored on the tax item. Nothing is derived from
	 * the sale item.
	 */
	private String[] fnTratarICMS60(String[] pszImpostoItem, String[] pszItemVenda)
	{
		String[] pszICMS60 = new String[14];
		
		pszICMS60[0] = pszImpostoItem[0];
		pszICMS60[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", pszImpostoItem);
		pszICMS60[2] = "ICMSCST" + D_CERQUILHA + procurarTagPersistencia("pszCST", pszImpostoItem);
		
		double dbvBCSTRet = 0;
		double dbvICMSSTRet = 0;
		
		String pszvBCSTRet = procurarTagPersistencia("pszvBCSTRet", pszImpostoItem);
		String pszvICMSSubstituto = procurarTagPersistencia("pszvICMSSubstituto", pszImpostoItem);
		if(!fnTaVazio(pszvBCSTRet) && !fnTaVazio(pszvICMSSubstituto))
		{
			dbvBCSTRet = Double.valueOf(pszvBCSTRet);
			
			pszICMS60[3] = "ICMSvBCSTRet" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBCSTRet);
			// Copied as stored, without 2-decimal formatting.
			pszICMS60[4] = "ICMSvICMSSubstituto" + D_CERQUILHA + pszvICMSSubstituto;
		}
		else
		{
			pszICMS60[3] = "ICMSvBCSTRet" + D_CERQUILHA + "";
			pszICMS60[4] = "ICMSvICMSSubstituto" + D_CERQUILHA + "";
		}
		
		String pszvICMSSTRet = procurarTagPersistencia("pszvICMSSTRet", pszImpostoItem);
		if(!fnTaVazio(pszvICMSSTRet))
		{
			dbvICMSSTRet = Double.valueOf(pszvICMSSTRet);

			pszICMS60[5] = "ICMSvICMSSTRet" + D_CERQUILHA + fnFormatarValor("%.2f", dbvICMSSTRet);
		}
		else {
			pszICMS60[5] = "ICMSvICMSSTRet" + D_CERQUILHA + "";
		}

		String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
		// Only "4.00" or "400" fill slots 6 to 13. For any other version those slots stay null.
		if(strVersaoNT.matches("4\\.?00"))
		{
			String pszpFCPSTRet = procurarTagPersistencia("pszpFCPSTRet", pszImpostoItem);
			if(!fnTaVazio(pszpFCPSTRet)) {
				// dbvBCSTRet is still 0 unless both vBCSTRet and vICMSSubstituto were given. In
				// that case vBCFCPSTRet and vFCPSTRet come out as 0.00 even with a rate.
				double dbpFCPSTRet = Double.valueOf(pszpFCPSTRet);
				double dbvFCPSTRet = arredondarTruncar(dbvBCSTRet * (dbpFCPSTRet / 100), 2);

			    pszICMS60[6] = "ICMSvBCFCPSTRet" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBCSTRet);
			    pszICMS60[7] = "ICMSpFCPSTRet" + D_CERQUILHA + fnFormatarValor("%.2f", dbpFCPSTRet);
			    pszICMS60[8] = "ICMSvFCPSTRet" + D_CERQUILHA + fnFormatarValor("%.2f", dbvFCPSTRet);
			}
			else
			{
			    pszICMS60[6] = "ICMSvBCFCPSTRet" + D_CERQUILHA + "";
			    pszICMS60[7] = "ICMSpFCPSTRet" + D_CERQUILHA + "";
			    pszICMS60[8] = "ICMSvFCPSTRet" + D_CERQUILHA + "";
			}

			pszICMS60[9] = "ICMSpST" + D_CERQUILHA + procurarTagPersistencia("pszpST", pszImpostoItem);

			String strpRedBCEfet = procurarTagPersistencia("pszpRedBCEfet", pszImpostoItem);
			if(!fnTaVazio(strpRedBCEfet)) {
				pszICMS60[10] = "ICMSpRedBCEfet" + D_CERQUILHA + strpRedBCEfet;
			    pszICMS60[11] = "ICMSvBCEfet" + D_CERQUILHA + procurarTagPersistencia("pszvBCEfet", pszImpostoItem);
			    pszICMS60[12] = "ICMSpICMSEfet" + D_CERQUILHA + procurarTagPersistencia("pszpICMSEfet", pszImpostoItem);
			    pszICMS60[13] = "ICMSvICMSEfet" + D_CERQUILHA + procurarTagPersistencia("pszvICMSEfet", pszImpostoItem);
			}
			else
			{
				pszICMS60[10] = "ICMSpRedBCEfet" + D_CERQUILHA + "";
				pszICMS60[11] = "ICMSvBCEfet" + D_CERQUILHA + "";
				pszICMS60[12] = "ICMSpICMSEfet" + D_CERQUILHA + "";
				pszICMS60[13] = "ICMSvICMSEfet" + D_CERQUILHA + "";
			}
		}
		
		return pszICMS60;
	}
	
	/**
	 * Builds the 22 ICMS70 fields, deriving the own ICMS, the ST base and the ST amount from the
	 * sale item.
	 */
	private String[] fnTratarICMS70(String[] pszImpostoItem, String[] pszItemVenda)
	{
		String[] pszICMS70 = new String[22];
		
		double dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pszItemVenda));
		double dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszItemVenda));
		double dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", pszItemVenda));
		double dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", pszItemVenda));
		double dbvBC = 0;
		double dbpICMS = 0;
		double dbvICMS = 0;
		double dbpICMSST = 0;
		double dbvICMSST = 0;
		double dbpMVAST = 0;
		double dbvBCST = 0;
		
		dbvBC = arredondarTruncar((dbPrecoUnitario * dbQuantidade) + dbvOutr - dbvDesc, 2);
		
		// Unlike ICMS51, pICMS is not checked for emptiness here, so it and pICMSST must hold
		// numbers. Double.valueOf throws NumberFormatException on anything else.
		dbpICMS = Double.valueOf(procurarTagPersistencia("pszpICMS", pszImpostoItem));
		dbvICMS = arredondarTruncar(dbvBC * (dbpICMS / 100), 2);
		
		String pszpMVAST = procurarTagPersistencia("pszpMVAST", pszImpostoItem);
		if(!fnTaVazio(pszpMVAST))
			dbpMVAST = Double.valueOf(pszpMVAST);
		dbvBCST = arredondarTruncar(dbvBC + (dbvBC * (dbpMVAST / 100)), 2);
		
		dbpICMSST = Double.valueOf(procurarTagPersistencia("pszpICMSST", pszImpostoItem));
		// The ST tax is net of the own ICMS. Example: vBC 100.00 at pICMS 12 gives vICMS 12.00;
		// MVA 40 gives vBCST 140.00; at pICMSST 18 that is 25.20 - 12.00 = 13.20.
		dbvICMSST = arredondarTruncar((dbvBCST * (dbpICMSST / 100)) - dbvICMS, 2);
		
		pszICMS70[0] = pszImpostoItem[0];
		pszICMS70[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", pszImpostoItem);
		pszICMS70[2] = "ICMSCST" + D_CERQUILHA + procurarTagPersistencia("pszCST", pszImpostoItem);
		pszICMS70[3] = "ICMSModBC" + D_CERQUILHA + procurarTagPersistencia("pszModBC", pszImpostoItem);
		pszICMS70[4] = "ICMSpRedBC" + D_CERQUILHA + procurarTagPersistencia("pszpRedBC", pszImpostoItem);
		pszICMS70[5] = "ICMSvBC" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBC);
		pszICMS70[6] = "ICMSpICMS" + D_CERQUILHA + fnFormatarValor("%.2f", dbpICMS);
		pszICMS70[7] = "ICMSvICMS" + D_CERQUILHA + fnFormatarValor("%.2f", dbvICMS);
		pszICMS70[8] = "ICMSModBCST" + D_CERQUILHA + procurarTagPersistencia("pszModBCST", pszImpostoItem);
		pszICMS70[9] = "ICMSpMVAST" + D_CERQUILHA + procurarTagPersistencia("pszpMVAST", pszImpostoItem);
		pszICMS70[10] = "ICMSpRedBCST" + D_CERQUILHA + procurarTagPersistencia("pszpRedBCST", pszImpostoItem);
		pszICMS70[11] = "ICMSvBCST" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBCST);
		pszICMS70[12] = "ICMSpICMSST" + D_CERQUILHA + fnFormatarValor("%.2f", dbpICMSST);
		pszICMS70[13] = "ICMSvICMSST" + D_CERQUILHA + fnFormatarValor("%.2f", dbvICMSST);

		String pszvICMSDeson = procurarTagPersistencia("pszvICMSDeson", pszImpostoItem);
		String pszmotDesICMS = procurarTagPersistencia("pszmotDesICMS", pszImpostoItem);
		// Both values are needed. If only one is present, both tags are written empty.
		if(!fnTaVazio(pszvICMSDeson) && !fnTaVazio(pszmotDesICMS)) {
			pszICMS70[14] = "ICMSvICMSDeson" + D_CERQUILHA + pszvICMSDeson;
			pszICMS70[15] = "ICMSmotDesICMS" + D_CERQUILHA + pszmotDesICMS;
		}
		else {
			pszICMS70[14] = "ICMSvICMSDeson" + D_CERQUILHA + "";
			pszICMS70[15] = "ICMSmotDesICMS" + D_CERQUILHA + "";
		}
		
		String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
		// Only "4.00" or "400" fill slots 16 to 21. For any other version those slots stay null.
		if(strVersaoNT.matches("4\\.?00"))
		{
			double dbpFCP = 0;
			double dbvFCP = 0;
			String pszpFCP = procurarTagPersistencia("pszpFCP", pszImpostoItem);
			if(!fnTaVazio(pszpFCP))
			{
				dbpFCP = Double.valueOf(pszpFCP);
				dbvFCP = arredondarTruncar(dbvBC * (dbpFCP / 100), 2);
				
				pszICMS70[16] = "ICMSvBCFCP" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBC);
				pszICMS70[17] = "ICMSpFCP" + D_CERQUILHA + fnFormatarValor("%.2f", dbpFCP);
				pszICMS70[18] = "ICMSvFCP" + D_CERQUILHA + fnFormatarValor("%.2f", dbvFCP);
			}
			else
			{
				pszICMS70[16] = "ICMSvBCFCP" + D_CERQUILHA + "";
				pszICMS70[17] = "ICMSpFCP" + D_CERQUILHA + "";
				pszICMS70[18] = "ICMSvFCP" + D_CERQUILHA + "";
			}
			
			double dbpFCPST = 0;
			double dbvFCPST = 0;
			String pszpFCPST = procurarTagPersistencia("pszpFCPST", pszImpostoItem);
			if(!fnTaVazio(pszpFCPST))
			{
				dbpFCPST = Double.valueOf(pszpFCPST);
				// The FCP amount is subtracted only when pFCP was given under this version.
				// Otherwise dbvFCP is 0. Example: vBCST 140.00 at 2% gives 2.80; minus vFCP 2.00
				// gives 0.80.
				dbvFCPST = arredondarTruncar((dbvBCST * (dbpFCPST / 100)) - dbvFCP, 2);
				
				pszICMS70[19] = "ICMSvBCFCPST" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBCST);
				pszICMS70[20] = "ICMSpFCPST" + D_CERQUILHA + fnFormatarValor("%.2f", dbpFCPST);
				pszICMS70[21] = "ICMSvFCPST" + D_CERQUILHA + fnFormatarValor("%.2f", dbvFCPST);
			}
			else
			{
				pszICMS70[19] = "ICMSvBCFCPST" + D_CERQUILHA + "";
				pszICMS70[20] = "ICMSpFCPST" + D_CERQUILHA + "";
				pszICMS70[21] = "ICMSvFCPST" + D_CERQUILHA + "";
			}
		}
		
		return pszICMS70;
	}


    /**
     * Each method turns one item's tax tags into a fixed-position array of "tag" + D_CERQUILHA + value
     * strings. Monetary results are rounded to two places and formatted with "%.2f".
     */


	//ICMS 90 - PROPRIO
	//PSZICMS[0] = pszCmd
	//PSZICMS[1] = "ICMSorig" + D_CERQUILHA + Origem do Produto
	//PSZICMS[2] = "ICMSCST" + D_CERQUILHA + CST
	//PSZICMS[3] = "ICMSModBC" + D_CERQUILHA + Modalidade de determinação da BC do ICMS
	//PSZICMS[4] = "ICMSvBC" + D_CERQUILHA + Valor da BC do ICMS
	//PSZICMS[5] = "ICMSpRedBC" + D_CERQUILHA + Percentual da Redução de BC
	//PSZICMS[6] = "ICMSpICMS" + D_CERQUILHA + Aliquota do imposto
	//PSZICMS[7] = "ICMSvICMS" + D_CERQUILHA + Valor do ICMS
	//PSZICMS[8] = "ICMSModBCST" + D_CERQUILHA + Modalidade de determinação da BC do ICMS ST
	//PSZICMS[9] = "ICMSpMVAST" + D_CERQUILHA + Percentual margem de valor adicionado do ICMS ST
	//PSZICMS[10] = "ICMSpRedBCST" + D_CERQUILHA + Percentual da redução de BC do ICMS ST
	//PSZICMS[11] = "ICMSvBCST" + D_CERQUILHA + Valor da BC do ICMS ST
	//PSZICMS[12] = "ICMSpICMSST" + D_CERQUILHA + Alíquota do imposto do ICMS ST
	//PSZICMS[13] = "ICMSvICMSST" + D_CERQUILHA + Valor do ICMS ST
	//PSZICMS[14] = "ICMSvICMSDeson" + D_CERQUILHA + Valor do ICMS desonerado
	//PSZICMS[15] = "ICMSmotDesICMS" + D_CERQUILHA + Motivo da desoneração
	//4 00
	//PSZICMS[16] = "ICMSvBCFCP" + D_CERQUILHA + Valor da BC do Fundo de Combate à Pobreza (FCP)
	//PSZICMS[17] = "ICMSpFCP" + D_CERQUILHA + Percentual do Fundo de Combate à Pobreza (FCP)
	//PSZICMS[18] = "ICMSvFCP" + D_CERQUILHA + Valor do Fundo de Combate à Pobreza (FCP)
	//PSZICMS[19] = "ICMSvBCFCPST" + D_CERQUILHA + Valor da BC do FCP retido por Substituição Tributária
	//PSZICMS[20] = "ICMSpFCPST" + D_CERQUILHA + Percentual do FCP retido por Substituição Tributária
	//PSZICMS[21] = "ICMSvFCPST" + D_CERQUILHA + Valor do FCP retido por Substituição Tributária
	private String[] fnTratarICMS90(String[] pszImpostoItem, String[] pszItemVenda){

		double dbPrecoUnitario = 0, dbQuantidade = 0, dbvDesc = 0, dbvOutr = 0, dbvBC = 0;
		double dbAuxBC = 0, dbpICMS = 0, dbvICMS = 0, dbAuxBCST = 0, dbpICMSST = 0, dbvICMSST = 0;
		double dbpFCP = 0, dbvFCP = 0, dbpFCPST = 0, dbvFCPST = 0;
		String pszpRedBC = "", pszModBC = "", pszpMVAST = "", pszpRedBCST = "";
		String pszModBCST = "", pszpFCP = "", pszpFCPST = "";
		String strVersaoNT = "";

		// Positions are fixed by the layout listed above. Slots 16 to 21 are only filled when the
		// NT version is 4.00, and are otherwise left null.
		String[] pszICMS90 = new String[22];

		//Recebe os dados
		dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario",pszItemVenda));
		dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade",pszItemVenda));
		dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc",pszItemVenda));
		dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr",pszItemVenda));

		//ICMS base de calculo
		dbvBC = arredondarTruncar((dbPrecoUnitario * dbQuantidade) + dbvOutr - dbvDesc,2);

		//Tratando campos de Base de Calculo
		pszModBC =  procurarTagPersistencia("pszModBC",pszImpostoItem);

		// Every slot from 3 to 7 is always assigned, with the tag and an empty value when ModBC is
		// absent, so consumers always find the tag.
		if (!fnTaVazio(pszModBC)){

			//Principal
			pszpRedBC = procurarTagPersistencia("pszpRedBC",pszImpostoItem);

			if (!fnTaVazio(pszpRedBC)){
				// Reduction applied as a percentage of the base. For example, 31.00 with pRedBC 10
				// gives 27.90, and 27.90 at 18% gives a vICMS of 5.02.
				dbAuxBC = arredondarTruncar( dbvBC - (dbvBC * (Double.valueOf(pszpRedBC) / 100)) ,2);
			}
			else{
				//Copia total
				dbAuxBC = dbvBC;
			}

			// pszpICMS is mandatory once ModBC is filled, because an empty value throws here.
			dbpICMS = Double.valueOf(procurarTagPersistencia("pszpICMS",pszImpostoItem));
			dbvICMS = arredondarTruncar(dbAuxBC * (dbpICMS / 100),2);

			pszICMS90[3] = "ICMSModBC" + D_CERQUILHA + pszModBC;
			// The base written out is the reduced one, not the gross dbvBC.
			pszICMS90[4] = "ICMSvBC" + D_CERQUILHA + fnFormatarValor("%.2f",Double.valueOf(dbAuxBC));
			// The reduction percentage is passed through as typed, without two-decimal formatting.
			pszICMS90[5] = "ICMSpRedBC" + D_CERQUILHA + pszpRedBC;
			pszICMS90[6] = "ICMSpICMS" + D_CERQUILHA + fnFormatarValor("%.2f",Double.valueOf(dbpICMS));
			pszICMS90[7] = "ICMSvICMS" + D_CERQUILHA + fnFormatarValor("%.2f",Double.valueOf(dbvICMS));
		}
		else{
			//Vazio
			pszICMS90[3] = "ICMSModBC" + D_CERQUILHA + "";
			pszICMS90[4] = "ICMSvBC" + D_CERQUILHA + "";
			pszICMS90[5] = "ICMSpRedBC" + D_CERQUILHA + "";
			pszICMS90[6] = "ICMSpICMS" + D_CERQUILHA + "";
			pszICMS90[7] = "ICMSvICMS" + D_CERQUILHA + "";
		}

		//Tratando campos de ICMS Substituicao Tributaria
		pszModBCST =  procurarTagPersistencia("pszModBCST",pszImpostoItem);

		// Every slot from 8 to 13 is always assigned, with empty values when ModBCST is absent.
		if (!fnTaVazio(pszModBCST)){

			//Principal
			pszpMVAST = procurarTagPersistencia("pszpMVAST",pszImpostoItem);
			pszpRedBCST = procurarTagPersistencia("pszpRedBCST",pszImpostoItem);

			if (!fnTaVazio(pszpMVAST)){
				// MVA takes priority. When pszpMVAST is present the base is raised and pszpRedBCST
				// is not used in the calculation, even if it is also filled.
				dbAuxBCST = arredondarTruncar(dbvBC  + (dbvBC * (Double.valueOf(pszpMVAST) / 100)) ,2);
			}
			else if(!fnTaVazio(pszpRedBCST)){
				dbAuxBCST = arredondarTruncar(dbvBC  - (dbvBC * (Double.valueOf(pszpRedBCST) / 100)) ,2);
			}
			else{
				//Possui somente o obrigatorio copia total
				dbAuxBCST = dbvBC;
			}

			// pszpICMSST is mandatory once ModBCST is filled, because an empty value throws here.
			dbpICMSST = Double.valueOf(procurarTagPersistencia("pszpICMSST",pszImpostoItem));
			// The ST value is net of the item's own ICMS, so dbvICMS must be computed first and is
			// 0 when ModBC is empty. For example, vBC 100.00, MVA 40 gives BCST 140.00; at 18%
			// that is 25.20, minus own ICMS 18.00 (100.00 at 18%), giving 7.20.
			dbvICMSST = arredondarTruncar((dbAuxBCST * (dbpICMSST / 100)) - dbvICMS,2);

			pszICMS90[8] = "ICMSModBCST" + D_CERQUILHA + pszModBCST;
			pszICMS90[9] = "ICMSpMVAST" + D_CERQUILHA + pszpMVAST;
			pszICMS90[10] = "ICMSpRedBCST" + D_CERQUILHA + pszpRedBCST;
			pszICMS90[11] = "ICMSvBCST" + D_CERQUILHA + fnFormatarValor("%.2f",Double.valueOf(dbAuxBCST));
			pszICMS90[12] = "ICMSpICMSST" + D_CERQUILHA + fnFormatarValor("%.2f",Double.valueOf(dbpICMSST));
			pszICMS90[13] = "ICMSvICMSST" + D_CERQUILHA + fnFormatarValor("%.2f",Double.valueOf(dbvICMSST));
		}
		else{
			//Vazio
			pszICMS90[8] = "ICMSModBCST" + D_CERQUILHA + "";
			pszICMS90[9] = "ICMSpMVAST" + D_CERQUILHA + "";
			pszICMS90[10] = "ICMSpRedBCST" + D_CERQUILHA + "";
			pszICMS90[11] = "ICMSvBCST" + D_CERQUILHA + "";
			pszICMS90[12] = "ICMSpICMSST" + D_CERQUILHA + "";
			pszICMS90[13] = "ICMSvICMSST" + D_CERQUILHA + "";
		}

		// Slot 0 carries the command copied from the input, so pszImpostoItem must have at least
		// one element.
		pszICMS90[0] = pszImpostoItem[0];//Comando
		pszICMS90[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig",pszImpostoItem);//Origem do Produto
		pszICMS90[2] = "ICMSCST" + D_CERQUILHA + procurarTagPersistencia("pszCST",pszImpostoItem);//CST

		//ICMS Desonerado
		String pszvICMSDeson = procurarTagPersistencia("pszvICMSDeson",pszImpostoItem);
		String pszmotDesICMS = procurarTagPersistencia("pszmotDesICMS",pszImpostoItem);

		// Both desoneration fields are needed together. If only one is present, both are written
		// empty.
		if (!fnTaVazio(pszvICMSDeson) && !fnTaVazio(pszmotDesICMS)){
			pszICMS90[14] = "ICMSvICMSDeson" + D_CERQUILHA + pszvICMSDeson;
			pszICMS90[15] = "ICMSmotDesICMS" + D_CERQUILHA + pszmotDesICMS;
		}
		else{
			pszICMS90[14] = "ICMSvICMSDeson" + D_CERQUILHA + "";
			pszICMS90[15] = "ICMSmotDesICMS" + D_CERQUILHA + "";
		}

        //4 00
        //Pesquisado para identificar versao NT
        strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT",1);
		// Accepts both "4.00" and "400". For any other value, the FCP slots stay null.
		if (strVersaoNT.matches("4\\.?00")){

			pszpFCP = procurarTagPersistencia("pszpFCP",pszImpostoItem);//Percentual do Fundo de Combate à Pobreza (FCP)

			if (!fnTaVazio(pszpFCP)){
				dbpFCP = Double.valueOf(pszpFCP);
				// The FCP base is dbAuxBC, the already reduced ICMS base, which stays 0 when ModBC
				// was empty. In that case vFCP is 0.00, even with a percentage present.
				dbvFCP = arredondarTruncar((dbAuxBC * (dbpFCP / 100)),2);

				// vBCFCP repeats the ICMS base used for vFCP, so both stay consistent.
				pszICMS90[16] = "ICMSvBCFCP" + D_CERQUILHA + fnFormatarValor("%.2f",Double.valueOf(dbAuxBC));
				pszICMS90[17] = "ICMSpFCP" + D_CERQUILHA + fnFormatarValor("%.2f",Double.valueOf(dbpFCP));
				pszICMS90[18] = "ICMSvFCP" + D_CERQUILHA + fnFormatarValor("%.2f",Double.valueOf(dbvFCP));
			}
			else{
				pszICMS90[16] = "ICMSvBCFCP" + D_CERQUILHA + "";
				pszICMS90[17] = "ICMSpFCP" + D_CERQUILHA + "";
				pszICMS90[18] = "ICMSvFCP" + D_CERQUILHA + "";
			}

			pszpFCPST = procurarTagPersistencia("pszpFCPST",pszImpostoItem);//Percentual do FCP retido por Substituição Tributária

			if (!fnTaVazio(pszpFCPST)){
				dbpFCPST = Double.valueOf(pszpFCPST);
				// The FCP ST base is dbAuxBCST, which stays 0 when ModBCST was empty. The result
				// is then 0.00 whatever pFCPST says.
				dbvFCPST = arredondarTruncar((dbAuxBCST * (dbpFCPST / 100)),2);

				// vBCFCPST repeats the ST base used for vFCPST.
				pszICMS90[19] = "ICMSvBCFCPST" + D_CERQUILHA + fnFormatarValor("%.2f",Double.valueOf(dbAuxBCST));
				pszICMS90[20] = "ICMSpFCPST" + D_CERQUILHA + fnFormatarValor("%.2f",Double.valueOf(dbpFCPST));
				pszICMS90[21] = "ICMSvFCPST" + D_CERQUILHA + fnFormatarValor("%.2f",Double.valueOf(dbvFCPST));
			}
			else{
				pszICMS90[19] = "ICMSvBCFCPST" + D_CERQUILHA + "";
				pszICMS90[20] = "ICMSpFCPST" + D_CERQUILHA + "";
				pszICMS90[21] = "ICMSvFCPST" + D_CERQUILHA + "";
			}
		}
		return pszICMS90;
	}

	//ICMSPart - PROPRIO
	//pszICMSPart[0] = pszCmd
	//pszICMSPart[1] = "ICMSorig" + D_CERQUILHA + Origem do Produto
	//pszICMSPart[2] = "ICMSCST" + D_CERQUILHA + CST
	//pszICMSPart[3] = "ICMSModBC" + D_CERQUILHA + Modalidade de determinação da BC do ICMS
	//pszICMSPart[4] = "ICMSvBC" + D_CERQUILHA + Valor da BC do ICMS
	//pszICMSPart[5] = "ICMSpRedBC" + D_CERQUILHA + Percentual da Redução de BC
	//pszICMSPart[6] = "ICMSpICMS" + D_CERQUILHA + Aliquota do imposto
	//pszICMSPart[7] = "ICMSvICMS" + D_CERQUILHA + Valor do ICMS
	//pszICMSPart[8] = "ICMSModBCST" + D_CERQUILHA + Modalidade de determinação da BC do ICMS ST
	//pszICMSPart[9] = "ICMSpMVAST" + D_CERQUILHA + Percentual margem de valor adicionado do ICMS ST
	//pszICMSPart[10] = "ICMSpRedBCST" + D_CERQUILHA + Percentual da redução de BC do ICMS ST
	//pszICMSPart[11] = "ICMSvBCST" + D_CERQUILHA + Valor da BC do ICMS ST
	//pszICMSPart[12] = "ICMSpICMSST" + D_CERQUILHA + Alíquota do imposto do ICMS ST
	//pszICMSPart[13] = "ICMSvICMSST" + D_CERQUILHA + Valor do ICMS ST
	//pszICMSPart[14] = "ICMSpBCOp" + D_CERQUILHA + Percentual da BC operação própria
	//pszICMSPart[15] = "ICMSUFST" + D_CERQUILHA + UF para qual é devido o ICMS ST
	private String[] fnTratarICMSPart(String[] pszImpostoItem, String[] pszItemVenda){

		double dbPrecoUnitario = 0, dbQuantidade = 0, dbvDesc = 0, dbvOutr = 0, dbvBC = 0;
		double dbpICMS = 0, dbpICMSST = 0, dbpICMSvalor = 0, dbvICMS = 0, dbpICMSSTvalor = 0, dbvICMSST = 0;
		String[] pszICMSPart = new String[16];

		//Recebe os dados
		dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario",pszItemVenda));
		dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade",pszItemVenda));
		dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc",pszItemVenda));
		dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr",pszItemVenda));

		//ICMS base de calculo
		dbvBC = arredondarTruncar((dbPrecoUnitario * dbQuantidade) + dbvOutr - dbvDesc,2);

		// Both rates are mandatory here, with no empty check. An empty pszpICMS or pszpICMSST
		// throws.
		dbpICMS = Double.valueOf(procurarTagPersistencia("pszpICMS",pszImpostoItem));
		dbpICMSST = Double.valueOf(procurarTagPersistencia("pszpICMSST",pszImpostoItem));

		// Here the rate is cut to two decimals before multiplying, so a rate like 17.5 becomes
		// 0.175 and then two places. ICMS90 keeps the full rate precision instead.
		dbpICMSvalor = arredondarTruncar(dbpICMS / 100,2);
		// Own ICMS and ST values are both taken over the same base dbvBC, with no MVA or reduction
		// applied.
		dbvICMS = arredondarTruncar(dbvBC * dbpICMSvalor,2);

		dbpICMSSTvalor = arredondarTruncar(dbpICMSST / 100,2);
		dbvICMSST = arredondarTruncar(dbvBC * dbpICMSSTvalor,2);

		pszICMSPart[0] = pszImpostoItem[0];//Comando
		pszICMSPart[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig",pszImpostoItem);//Origem do Produto
		pszICMSPart[2] = "ICMSCST" + D_CERQUILHA + procurarTagPersistencia("pszCST",pszImpostoItem);//CST
		pszICMSPart[3] = "ICMSModBC" + D_CERQUILHA + procurarTagPersistencia("pszModBC",pszImpostoItem);//Modalidade de determinação da BC do ICMS
		// The base is written from the computed dbvBC, while the remaining ST base fields are
		// passed through from the input.
		pszICMSPart[4] = "ICMSvBC" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbvBC));//Valor da BC do ICMS
		pszICMSPart[5] = "ICMSpRedBC" + D_CERQUILHA + procurarTagPersistencia("pszpRedBC",pszImpostoItem);//Percentual da Redução de BC
		pszICMSPart[6] = "ICMSpICMS" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbpICMS));//Aliquota do imposto
		pszICMSPart[7] = "ICMSvICMS" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbvICMS));//Valor do ICMS
		pszICMSPart[8] = "ICMSModBCST" + D_CERQUILHA + procurarTagPersistencia("pszModBCST",pszImpostoItem);//Modalidade de determinação da BC do ICMS ST
		pszICMSPart[9] = "ICMSpMVAST" + D_CERQUILHA + procurarTagPersistencia("pszpMVAST",pszImpostoItem);//Percentual margem de valor adicionado do ICMS ST
		pszICMSPart[10] = "ICMSpRedBCST" + D_CERQUILHA + procurarTagPersistencia("pszpRedBCST",pszImpostoItem);//Percentual da redução de BC do ICMS ST
		pszICMSPart[11] = "ICMSvBCST" + D_CERQUILHA + procurarTagPersistencia("pszvBCST",pszImpostoItem);//Valor da BC do ICMS ST
		pszICMSPart[12] = "ICMSpICMSST" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbpICMSST));//Alíquota do imposto do ICMS ST
		pszICMSPart[13] = "ICMSvICMSST" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbvICMSST));//Valor do ICMS ST
		pszICMSPart[14] = "ICMSpBCOp" + D_CERQUILHA + procurarTagPersistencia("pszpBCOp",pszImpostoItem);//Percentual da BC operação própria
		pszICMSPart[15] = "ICMSUFST" + D_CERQUILHA + procurarTagPersistencia("pszUFST",pszImpostoItem);//UF para qual é devido o ICMS ST

		return pszICMSPart;
	}

	//ICMSST - PROPRIO
	//pszICMSST[0] = pszCmd
	//pszICMSST[1] = "ICMSorig" + D_CERQUILHA + Origem do Produto
	//pszICMSST[2] = "ICMSCST" + D_CERQUILHA + CST
	//pszICMSST[3] = "ICMSvBCSTRet" + D_CERQUILHA + Valor da BC do ICMS ST retido
	//pszICMSST[4] = "ICMSvICMSSTRet" + D_CERQUILHA + Valor do ICMS ST retido
	//pszICMSST[5] = "ICMSvBCSTDest" + D_CERQUILHA + Valor da BC do ICMS ST da UF destino
	//pszICMSST[6] = "ICMSvICMSSTDest" + D_CERQUILHA + Valor do ICMS ST da UF destino
	private String[] fnTratarICMSST(String[] pszImpostoItem, String[] pszItemVenda){

		// No calculation is done for this group. Every value is copied as given in pszImpostoItem.
		String[] pszICMSST = new String[7];

		pszICMSST[0] = pszImpostoItem[0];//Comando
		pszICMSST[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig",pszImpostoItem);//Origem do Produto
		pszICMSST[2] = "ICMSCST" + D_CERQUILHA + procurarTagPersistencia("pszCST",pszImpostoItem);//CST
		pszICMSST[3] = "ICMSvBCSTRet" + D_CERQUILHA + procurarTagPersistencia("pszvBCSTRet",pszImpostoItem);//Valor da BC do ICMS ST retido
		pszICMSST[4] = "ICMSvICMSSTRet" + D_CERQUILHA + procurarTagPersistencia("pszvICMSSTRet",pszImpostoItem);//Valor do ICMS ST retido
		pszICMSST[5] = "ICMSvBCSTDest" + D_CERQUILHA + procurarTagPersistencia("pszvBCSTDest",pszImpostoItem);//Valor da BC do ICMS ST da UF destino
		pszICMSST[6] = "ICMSvICMSSTDest" + D_CERQUILHA + procurarTagPersistencia("pszvICMSSTDest",pszImpostoItem);//Valor do ICMS ST da UF destino

		return pszICMSST;
	}

	//ICMSSN101 - PROPRIO
	//pszICMSSN101[0] = pszCmd
	//pszICMSSN101[1] = "ICMSorig" + D_CERQUILHA + Origem do Produto
	//pszICMSSN101[2] = "ICMSCSOSN" + D_CERQUILHA + CSOSN
	//pszICMSSN101[3] = "ICMSpCredSN" + D_CERQUILHA + Alíquota aplicável de cálculo do crédito
	//pszICMSSN101[4] = "ICMSvCredICMSSN" + D_CERQUILHA + Valor crédito do ICMS que pode ser aproveitado
	private String[] fnTratarICMSSN101(String[] pszImpostoItem, String[] pszItemVenda){

		double dbpCredSN = 0;
		String[] pszICMSSN101 = new String[5];

		// pszpCredSN is mandatory and must be numeric. It is reformatted to two decimals, while
		// vCredICMSSN is written exactly as received.
		dbpCredSN = Double.valueOf(procurarTagPersistencia("pszpCredSN",pszImpostoItem));

		pszICMSSN101[0] = pszImpostoItem[0];//Comando
		pszICMSSN101[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig",pszImpostoItem);//Origem do Produto
		pszICMSSN101[2] = "ICMSCSOSN" + D_CERQUILHA + procurarTagPersistencia("pszCSOSN",pszImpostoItem);//CSOSN
		pszICMSSN101[3] = "ICMSpCredSN" + D_CERQUILHA + fnFormatarValor("%.2f",Double.valueOf(dbpCredSN));//Alíquota aplicável de cálculo do crédito
		pszICMSSN101[4] = "ICMSvCredICMSSN" + D_CERQUILHA + procurarTagPersistencia("pszvCredICMSSN",pszImpostoItem);//Valor crédito do ICMS que pode ser aproveitado

		return pszICMSSN101;
	}

	//ICMSSN102 - PROPRIO
	//pszICMSSN102[0] = pszCmd
	//pszICMSSN102[1] = "ICMSorig" + D_CERQUILHA + Origem do Produto
	//pszICMSSN102[2] = "ICMSCSOSN" + D_CERQUILHA + CSOSN
	private String[] fnTratarICMSSN102(String[] pszImpostoItem, String[] pszItemVenda){

		// Only origin and CSOSN are carried for this group, with no values.
		String[] pszICMSSN102 = new String[3];

		pszICMSSN102[0] = pszImpostoItem[0];//Comando
		pszICMSSN102[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig",pszImpostoItem);//Origem do Produto
		pszICMSSN102[2] = "ICMSCSOSN" + D_CERQUILHA + procurarTagPersistencia("pszCSOSN",pszImpostoItem);//CSOSN

		return pszICMSSN102;
	}

	//ICMSSN201 - PROPRIO
	//pszICMSSN201[0] = pszCmd
	//pszICMSSN201[1] = "ICMSorig" + D_CERQUILHA + Origem do Produto
	//pszICMSSN201[2] = "ICMSCSOSN" + D_CERQUILHA + CSOSN
	//pszICMSSN201[3] = "ICMSModBCST" + D_CERQUILHA + Modalidade de determinação da BC do ICMS ST
	//pszICMSSN201[4] = "ICMSpMVAST" + D_CERQUILHA + Percentual margem de valor adicionado do ICMS ST
	//pszICMSSN201[5] = "ICMSpRedBCST" + D_CERQUILHA + Percentual da redução de BC do ICMS ST
	//pszICMSSN201[6] = "ICMSvBCST" + D_CERQUILHA + Valor da BC do ICMS ST
	//pszICMSSN201[7] = "ICMSpICMSST" + D_CERQUILHA + Alíquota do imposto do ICMS ST
	//pszICMSSN201[8] = "ICMSvICMSST" + D_CERQUILHA + Valor do ICMS ST
	//pszICMSSN201[9] = "ICMSpCredSN" + D_CERQUILHA + Alíquota aplicável de cálculo do crédito
	//pszICMSSN201[10] = "ICMSvCredICMSSN" + D_CERQUILHA + Valor crédito do ICMS que pode ser aproveitado
	//4 00
	//pszICMSSN201[11] = "ICMSvBCFCPST" + D_CERQUILHA + Valor da BC do FCP retido por Substituição Tributária
	//pszICMSSN201[12] = "ICMSpFCPST" + D_CERQUILHA + Percentual do FCP retido por Substituição Tributária
	//pszICMSSN201[13] = "ICMSvFCPST" + D_CERQUILHA + Valor do FCP retido por Substituição Tributária
	private String[] fnTratarICMSSN201(String[] pszImpostoItem, String[] pszItemVenda){

		double dbPrecoUnitario = 0, dbQuantidade = 0, dbvDesc = 0, dbvOutr = 0, dbvBC = 0;
		double dbvBCST = 0, dbvICMSST = 0;
		double dbpMVAST = 0, dbpICMSST = 0, dbpFCPST = 0, dbvFCPST = 0;
		String strVersaoNT = "";
		String[] pszICMSSN201 = new String[14];

		//Recebe os dados
		dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario",pszItemVenda));
		dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade",pszItemVenda));
		dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc",pszItemVenda));
		dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr",pszItemVenda));

		//ICMS base de calculo
		dbvBC = arredondarTruncar((dbPrecoUnitario * dbQuantidade) + dbvOutr - dbvDesc,2);

		//Tratamento campo Margem de Valor Adicionado
		String pszpMVAST = procurarTagPersistencia("pszpMVAST",pszImpostoItem);

		// An empty MVA is allowed here and counts as 0 percent.
		if (!fnTaVazio(pszpMVAST)){
			dbpMVAST = Double.valueOf(pszpMVAST);
        }

		// With no MVA, dbpMVAST stays 0 and the ST base equals vBC. A reduction percentage is
		// never applied to the base here. For example, vBC 50.00 with MVA 30 gives 65.00.
		dbvBCST = arredondarTruncar(dbvBC + (dbvBC * (dbpMVAST / 100)),2);

        // pszpICMSST is mandatory, because an empty value throws.
        dbpICMSST = Double.valueOf(procurarTagPersistencia("pszpICMSST",pszImpostoItem));
        // Unlike ICMS90, the ST value is not reduced by any own ICMS.
        dbvICMSST = arredondarTruncar(dbvBCST * (dbpICMSST / 100),2);

        pszICMSSN201[0] = pszImpostoItem[0];//Comando
        pszICMSSN201[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig",pszImpostoItem);//Origem do Produto
        pszICMSSN201[2] = "ICMSCSOSN" + D_CERQUILHA + procurarTagPersistencia("pszCSOSN",pszImpostoItem);//CSOSN
        pszICMSSN201[3] = "ICMSModBCST" + D_CERQUILHA + procurarTagPersistencia("pszModBCST",pszImpostoItem);//Modalidade de determinação da BC do ICMS ST
        pszICMSSN201[4] = "ICMSpMVAST" + D_CERQUILHA + procurarTagPersistencia("pszpMVAST",pszImpostoItem);//Percentual margem de valor adicionado do ICMS ST
        pszICMSSN201[5] = "ICMSpRedBCST" + D_CERQUILHA + procurarTagPersistencia("pszpRedBCST",pszImpostoItem);//Percentual da redução de BC do ICMS ST
        pszICMSSN201[6] = "ICMSvBCST" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbvBCST));//Valor da BC do ICMS ST
        pszICMSSN201[7] = "ICMSpICMSST" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbpICMSST));//Alíquota do imposto do ICMS ST
        pszICMSSN201[8] = "ICMSvICMSST" + D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(dbvICMSST));//Valor do ICMS ST
        pszICMSSN201[9] = "ICMSpCredSN" + D_CERQUILHA + procurarTagPersistencia("pszpCredSN",pszImpostoItem);//Alíquota aplicável de cálculo do crédito
        pszICMSSN201[10] = "ICMSvCredICMSSN" + D_CERQUILHA + procurarTagPersistencia("pszvCredICMSSN",pszImpostoItem);//Valor crédito do ICMS que pode ser aproveitado
        //4 00
        //Pesquisado para identificar versao NT
        strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT",1);
        // Slots 11 to 13 are only assigned for NT 4.00, and are otherwise left null in the 14-slot
        // array.
        if (strVersaoNT.matches("4\\.?00"))
        {
            String pszpFCPST = "";
            dbpFCPST = 0;
            dbvFCPST = 0;

            pszpFCPST = procurarTagPersistencia("pszpFCPST",pszImpostoItem);//Percentual do FCP retido por Substituição Tributária
            // When pFCPST is empty, slots 11 to 13 are written as tags with empty values.
            if (!fnTaVazio(pszpFCPST))
            {
                dbpFCPST = Double.valueOf(pszpFCPST);
                // The FCP ST uses the same MVA-raised base as the ICMS ST. For example, 65.00 at
                // 2% gives 1.30.
                dbvFCPST = arredondarTruncar((dbvBCST * (dbpFCPST / 100)),2);

                pszICMSSN201[11] = "ICMSvBCFCPST" + D_CERQUILHA + fnFormatarValor("%.2f",Double.valueOf(dbvBCST));//Valor da BC do FCP retido por Substituição Tributária
                pszICMSSN201[12] = "ICMSpFCPST" + D_CERQUILHA + fnFormatarValor("%.2f",Double.valueOf(dbpFCPST));//Percentual do FCP retido por Substituição Tributária
                pszICMSSN201[13] = "ICMSvFCPST" + D_CERQUILHA + fnFormatarValor("%.2f",Double.valueOf(dbvFCPST));//Valor do FCP retido por Substituição Tributária
            }
            else{
                pszICMSSN201[11] = "ICMSvBCFCPST" + D_CERQUILHA + "";
                pszICMSSN201[12] = "ICMSpFCPST" + D_CERQUILHA + "";
                pszICMSSN201[13] = "ICMSvFCPST" + D_CERQUILHA + "";
            }
        }

		return pszICMSSN201;
	}

	
	//ICMSSN202: orig, CSOSN, dados de ST e, na NT 4.00, dados de FCP ST
	private String[] fnTratarICMSSN202(
		String[] pszImpostoItem,
		String[] pszItemVenda)
	{
		// Index 0 holds the header, 1-8 hold ICMS and ST, and 9-11 hold FCP ST, which is only
		// filled under NT 4.00.
		String[] pszICMSSN202  = new String[12];
		
		//Pré-Requisitos
		double dbAliquota = 0.00,
			   dbPrecoUnitario = 0.00,
			   dbQuantidade = 0.00,
			   dbvDesc = 0.00, dbvOutr = 0.00;
		// These five item tags and pszpICMSST must all parse as numbers, because Double.valueOf
		// throws on empty or non-numeric text. Only pMVAST and pFCPST may be empty.
		dbAliquota = Double.valueOf(procurarTagPersistencia("pszCargaTributaria", pszItemVenda));
		dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pszItemVenda));
		dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszItemVenda));
		dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", pszItemVenda));
		dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", pszItemVenda));
		
		//vBCICMS
		double dbvBC = arredondarTruncar(((dbPrecoUnitario * dbQuantidade) + dbvOutr
						- dbvDesc), 2);

		//Valores de saída
		double dbvICMS   = 0.00,
			   dbvBCST   = 0.00,
			   dbpMVAST  = 0.00,
			   dbpICMSST = 0.00,
			   dbvICMSST = 0.00;
		
		//vICMS (Valor (informativo) do ICMS próprio do Estado)
		dbvICMS = arredondarTruncar((dbvBC * (dbAliquota / 100.0)), 2);

		//vBCST
		String pszpMVAST = procurarTagPersistencia("pszpMVAST", pszImpostoItem);
		if (!fnTaVazio(pszpMVAST))
			dbpMVAST = Double.valueOf(pszpMVAST);
		// An empty pMVAST leaves dbpMVAST at 0, so vBCST then equals vBC.
		dbvBCST = arredondarTruncar((dbvBC + (dbvBC * (dbpMVAST / 100.0))), 2);
		
		
		//vICMSST
		dbpICMSST = Double.valueOf(procurarTagPersistencia("pszpICMSST", pszImpostoItem));
		// The ST value is net of the state's own ICMS. For example, price 10.00 × qty 10 gives vBC
		// 100.00; at 18% vICMS is 18.00; MVA 40% gives vBCST 140.00; pICMSST 18% gives 25.20 −
		// 18.00 = 7.20. This value can go negative when vBCST × pICMSST is below vICMS.
		dbvICMSST = arredondarTruncar((dbvBCST * (dbpICMSST / 100.0) - dbvICMS), 2);

		//Cabeçalho do imposto
		pszICMSSN202[0] = pszImpostoItem[0];
		//O orig do ICMS
		pszICMSSN202[1] = "ICMSorig" + D_CERQUILHA
				 + procurarTagPersistencia("pszOrig", pszImpostoItem);
		//O cso
		pszICMSSN202[2] = "ICMSCSOSN" + D_CERQUILHA
						+ procurarTagPersistencia("pszCSOSN", pszImpostoItem);
		//O mbcst do ICMS
		pszICMSSN202[3] = "ICMSModBCST" + D_CERQUILHA
						+ procurarTagPersistencia("pszModBCST", pszImpostoItem);
		//O pmvast do ICMS
		pszICMSSN202[4] = "ICMSpMVAST" + D_CERQUILHA
						+ procurarTagPersistencia("pszpMVAST", pszImpostoItem);
		//O predbcst do ICMS
		pszICMSSN202[5] = "ICMSpRedBCST"  + D_CERQUILHA
						+ procurarTagPersistencia("pszpRedBCST", pszImpostoItem);
		//O vbcst do ICMS
		pszICMSSN202[6] = "ICMSvBCST" + D_CERQUILHA
						+ procurarTagPersistencia("pszvBCST", pszImpostoItem);
		//O picmsst do ICMS
		pszICMSSN202[7] = "ICMSpICMSST" + D_CERQUILHA
						+ fnFormatarValor("%.2f", dbpICMSST);
		//O vicmsst do ICMS
		pszICMSSN202[8] = "ICMSvICMSST" + D_CERQUILHA
						+ fnFormatarValor("%.2f", dbvICMSST);
		
		String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
		
		// The pattern matches exactly "4.00" or "400". Any other NT version leaves indexes 9-11
		// null, not empty-tagged.
		if (strVersaoNT.matches("4\\.?00"))
		{
			double dbpFCPST = 0, dbvFCPST = 0;
			String pszpFCPST = procurarTagPersistencia("pszpFCPST", pszImpostoItem);
			if (!fnTaVazio(pszpFCPST))
			{
				dbpFCPST = Double.valueOf(pszpFCPST);
				// FCP ST uses the ST base, so for vBCST 140.00 at 2% the value is 2.80.
				dbvFCPST = arredondarTruncar((dbvBCST * (dbpFCPST / 100.0)), 2);
				//vBCFCPST
				pszICMSSN202[9] = "ICMSvBCFCPST" + D_CERQUILHA
						+ fnFormatarValor("%.2f", dbvBCST);
				//pFCPST
				pszICMSSN202[10] = "ICMSpFCPST" + D_CERQUILHA
						+ fnFormatarValor("%.2f", dbpFCPST);
				//vFCPST
				pszICMSSN202[11] = "ICMSvFCPST" + D_CERQUILHA
						+ fnFormatarValor("%.2f", dbvFCPST);
			}
			else
			{
				// An empty FCP ST keeps all three tags, with nothing after the separator.
				pszICMSSN202[9] = "ICMSvBCFCPST" + D_CERQUILHA + "";
				pszICMSSN202[10] = "ICMSpFCPST" + D_CERQUILHA + "";
				pszICMSSN202[11] = "ICMSvFCPST" + D_CERQUILHA + "";
			}
		}
		
		return pszICMSSN202;
	}
	//ICMSSN500: orig, CSOSN, ST retido e, na NT 4.00, FCP ST retido e valores efetivos
	private String[] fnTratarICMSSN500(
			String[] pszImpostoItem,
			String[] pszItemVenda)
	{
		// Index 0 holds the header, 1-6 hold ICMS and ST retido, and 7-13 are only filled under NT
		// 4.00, otherwise null.
		String[] pszICMSSN500  = new String[14];
		
		double dbvBCSTRet = 0.00;
		
		//Cabeçalho do imposto
		pszICMSSN500[0] = pszImpostoItem[0];
		//O orig do ICMS
		pszICMSSN500[1] = "ICMSorig" + D_CERQUILHA
						+ procurarTagPersistencia("pszOrig", pszImpostoItem);
		//O cso
		pszICMSSN500[2] = "ICMSCSOSN" + D_CERQUILHA
				+ procurarTagPersistencia("pszCSOSN", pszImpostoItem);
		
		// Only vBCSTRet decides whether pST, vICMSSTRet and vICMSSubstituto are copied. Those
		// three are passed through as text and are never computed or checked.
		String pszvBCSTRet = procurarTagPersistencia("pszvBCSTRet", pszImpostoItem);
		if (!fnTaVazio(pszvBCSTRet))
		{
			dbvBCSTRet = Double.valueOf(pszvBCSTRet);
			//vBCSTRet
			pszICMSSN500[3] = "ICMSvBCSTRet" + D_CERQUILHA + pszvBCSTRet;
			//pST
			pszICMSSN500[4] = "ICMSpST" + D_CERQUILHA + procurarTagPersistencia("pszpST", pszImpostoItem);
			//vICMSSTRet
			pszICMSSN500[5] = "ICMSvICMSSTRet" + D_CERQUILHA + procurarTagPersistencia("pszvICMSSTRet", pszImpostoItem);
			//vICMSSubstituto
			pszICMSSN500[6] = "ICMSvICMSSubstituto" + D_CERQUILHA + procurarTagPersistencia("pszvICMSSubstituto", pszImpostoItem);
		}
		else
		{
			//vBCSTRet
			pszICMSSN500[3] = "ICMSvBCSTRet" + D_CERQUILHA + "";
			//pST
			pszICMSSN500[4] = "ICMSpST" + D_CERQUILHA + "";
			//vICMSSTRet
			pszICMSSN500[5] = "ICMSvICMSSTRet" + D_CERQUILHA + "";
			//vICMSSubstituto
			pszICMSSN500[6] = "ICMSvICMSSubstituto" + D_CERQUILHA + "";
		}
		
		String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
		
		if (strVersaoNT.matches("4\\.?00"))
		{
			String pszpFCPSTRet = procurarTagPersistencia("pszpFCPSTRet", pszImpostoItem);
			if (!fnTaVazio(pszpFCPSTRet))
			{
				// dbvBCSTRet is still 0 when vBCSTRet was empty. In that case a filled pFCPSTRet
				// yields vBCFCPSTRet and vFCPSTRet of 0.00.
				double dbpFCPSTRet = Double.valueOf(pszpFCPSTRet),
				dbvFCPSTRet = arredondarTruncar((dbvBCSTRet * (dbpFCPSTRet / 100.0)), 2);
				//vBCFCPSTRet
				pszICMSSN500[7] = "ICMSvBCFCPSTRet" + D_CERQUILHA
						+ fnFormatarValor("%.2f", dbvBCSTRet);
				//pFCPSTRet
				pszICMSSN500[8] = "ICMSpFCPSTRet" + D_CERQUILHA
						+ fnFormatarValor("%.2f", dbpFCPSTRet);
				//vFCPSTRet
				pszICMSSN500[9] = "ICMSvFCPSTRet" + D_CERQUILHA
						+ fnFormatarValor("%.2f", dbvFCPSTRet);
				
			}
			else
			{
				//vBCFCPSTRet
				pszICMSSN500[7] = "ICMSvBCFCPSTRet" + D_CERQUILHA + "";
				//pFCPSTRet
				pszICMSSN500[8] = "ICMSpFCPSTRet" + D_CERQUILHA + "";
				//vFCPSTRet
				pszICMSSN500[9] = "ICMSvFCPSTRet" + D_CERQUILHA + "";
			}
			
			// All four effective values depend on pRedBCEfet alone and are copied verbatim, so
			// vBCEfet and vICMSEfet are not recomputed here.
			String strpRedBCEfet = procurarTagPersistencia("pszpRedBCEfet", pszImpostoItem);
			if (!fnTaVazio(strpRedBCEfet))
			{
				//pRedBCEfet
				pszICMSSN500[10] = "ICMSpRedBCEfet" + D_CERQUILHA + strpRedBCEfet;
				//vBCEfet
				pszICMSSN500[11] = "ICMSvBCEfet" + D_CERQUILHA + procurarTagPersistencia("pszvBCEfet", pszImpostoItem);
				//pICMSEfet
				pszICMSSN500[12] = "ICMSpICMSEfet" + D_CERQUILHA + procurarTagPersistencia("pszpICMSEfet", pszImpostoItem);
				//vICMSEfet
				pszICMSSN500[13] = "ICMSvICMSEfet" + D_CERQUILHA + procurarTagPersistencia("pszvICMSEfet", pszImpostoItem);
			}
			else
			{
				//pRedBCEfet
				pszICMSSN500[10] = "ICMSpRedBCEfet" + D_CERQUILHA + "";
				//vBCEfet
				pszICMSSN500[11] = "ICMSvBCEfet" + D_CERQUILHA + "";
				//pICMSEfet
				pszICMSSN500[12] = "ICMSpICMSEfet" + D_CERQUILHA + "";
				//vICMSEfet
				pszICMSSN500[13] = "ICMSvICMSEfet" + D_CERQUILHA + "";
			}
		}
		
		return pszICMSSN500;
	}
	//ICMSSN900: orig, CSOSN, ICMS próprio, ST, crédito SN e, na NT 4.00, FCP ST
	private String[] fnTratarICMSSN900(
			String[] pszImpostoItem,
			String[] pszItemVenda)
	{
		// Index 0 holds the header, 1-2 hold orig and CSOSN, 3-7 hold ICMS próprio, 8-13 hold ST,
		// 14-15 hold the SN credit, and 16-18 hold FCP ST under NT 4.00 only. Slots are filled out
		// of index order, so the index is what places each tag, not the assignment order.
		String[] pszICMSSN900  = new String[19];
		
		//Pré-Requisitos
		double dbPrecoUnitario = 0.00,
			   dbQuantidade = 0.00,
			   dbvDesc = 0.00, dbvOutr = 0.00;
		dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pszItemVenda));
		dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszItemVenda));
		dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", pszItemVenda));
		dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", pszItemVenda));
		
		//vBCICMS
		double dbvBC = arredondarTruncar(((dbPrecoUnitario * dbQuantidade) + dbvOutr
						- dbvDesc), 2);
		
		double dbpICMS = 0.00, dbvICMS = 0.00,
			   dbpICMSST = 0.00, dbvICMSST = 0.00;
		
		String pszModBC = procurarTagPersistencia("pszModBC", pszImpostoItem);
		// When ModBC is filled, pszpICMS must be numeric. pRedBC is echoed as text and does not
		// reduce vBC.
		if (!fnTaVazio(pszModBC))
		{
			//pICMS
			dbpICMS = Double.valueOf(procurarTagPersistencia("pszpICMS", pszImpostoItem));
			//vICMS (Valor (informativo) do ICMS próprio do Estado)
			dbvICMS = arredondarTruncar((dbvBC * (dbpICMS / 100.0)), 2);
			//Nao vazio
			//ModBC
			pszICMSSN900[3]  = "ICMSModBC" + D_CERQUILHA + pszModBC;
			//pRedBC
			pszICMSSN900[5]  = "ICMSpRedBC" + D_CERQUILHA + procurarTagPersistencia("pszpRedBC", pszImpostoItem);
			//vBC
			pszICMSSN900[4] = "ICMSvBC" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBC);
			//pICMS
			pszICMSSN900[6] = "ICMSpICMS" + D_CERQUILHA + fnFormatarValor("%.2f", dbpICMS);
			//vICMS
			pszICMSSN900[7] = "ICMSvICMS" + D_CERQUILHA + fnFormatarValor("%.2f", dbvICMS);
		}
		else
		{
			//ModBC
			pszICMSSN900[3]  = "ICMSModBC" + D_CERQUILHA + "";
			//pRedBC
			pszICMSSN900[5]  = "ICMSpRedBC" + D_CERQUILHA + "";
			//vBC
			pszICMSSN900[4] = "ICMSvBC" + D_CERQUILHA + "";
			//pICMS
			pszICMSSN900[6] = "ICMSpICMS" + D_CERQUILHA + "";
			//vICMS
			pszICMSSN900[7] = "ICMSvICMS" + D_CERQUILHA + "";
		}
		
		String pszModBCST = procurarTagPersistencia("pszModBCST", pszImpostoItem);
		// When ModBCST is filled, pszpICMSST must be numeric. Here vBCST is written as vBC and
		// vICMSST is taken from vBC, so pMVAST and pRedBCST are only echoed and change no computed
		// value.
		if (!fnTaVazio(pszModBCST))
		{
			//pICMSST
			dbpICMSST = Double.valueOf(procurarTagPersistencia("pszpICMSST", pszImpostoItem));
			//vICMSST
			dbvICMSST = arredondarTruncar((dbvBC * (dbpICMSST / 100.0)), 2);
			
			//ModBCST
			pszICMSSN900[8] = "ICMSModBCST" + D_CERQUILHA + pszModBCST;
			//pMVAST
			pszICMSSN900[9] = "ICMSpMVAST" + D_CERQUILHA + procurarTagPersistencia("pszpMVAST", pszImpostoItem);
			//pRedBCST
			pszICMSSN900[10] = "ICMSpRedBCST" + D_CERQUILHA + procurarTagPersistencia("pszpRedBCST", pszImpostoItem);
			//vBCST
			pszICMSSN900[11] = "ICMSvBCST" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBC);
			//pICMSST
			pszICMSSN900[12] = "ICMSpICMSST" + D_CERQUILHA + fnFormatarValor("%.2f", dbpICMSST);
			//vICMSST
			pszICMSSN900[13] = "ICMSvICMSST" + D_CERQUILHA + fnFormatarValor("%.2f", dbvICMSST);
		}
		else
		{
			//ModBCST
			pszICMSSN900[8] = "ICMSModBCST" + D_CERQUILHA + "";
			//pMVAST
			pszICMSSN900[9] = "ICMSpMVAST" + D_CERQUILHA + "";
			//pRedBCST
			pszICMSSN900[10] = "ICMSpRedBCST" + D_CERQUILHA + "";
			//vBCST
			pszICMSSN900[11] = "ICMSvBCST" + D_CERQUILHA + "";
			//pICMSST
			pszICMSSN900[12] = "ICMSpICMSST" + D_CERQUILHA + "";
			//vICMSST
			pszICMSSN900[13] = "ICMSvICMSST" + D_CERQUILHA + "";
		}
		
		//Cabeçalho do imposto
		pszICMSSN900[0] = pszImpostoItem[0];
		
		//O orig do ICMS
		pszICMSSN900[1] = "ICMSorig" + D_CERQUILHA
							+ procurarTagPersistencia("pszOrig", pszImpostoItem);

		//O cso
		pszICMSSN900[2] = "ICMSCSOSN" + D_CERQUILHA
					+ procurarTagPersistencia("pszCSOSN", pszImpostoItem);
		
		String pszpCredSN = procurarTagPersistencia("pszpCredSN", pszImpostoItem),
		pszvCredICMSSN = procurarTagPersistencia("pszvCredICMSSN", pszImpostoItem);
		// Both credit fields must be filled. If either one is empty, both are written with empty
		// values.
		if ((!fnTaVazio(pszpCredSN)) && (!fnTaVazio(pszvCredICMSSN)))
		{
			//pCredSN
			pszICMSSN900[14] = "ICMSpCredSN" + D_CERQUILHA + pszpCredSN;
			//vCredICMSSN
			pszICMSSN900[15] = "ICMSvCredICMSSN" + D_CERQUILHA + pszvCredICMSSN;
		}
		else
		{
			//pCredSN
			pszICMSSN900[14] = "ICMSpCredSN" + D_CERQUILHA + "";
			//vCredICMSSN
			pszICMSSN900[15] = "ICMSvCredICMSSN" + D_CERQUILHA + "";
		}
		
		String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
		
		if (strVersaoNT.matches("4\\.?00"))
		{
			double dbpFCPST = 0, dbvFCPST = 0;
			String pszpFCPST = procurarTagPersistencia("pszpFCPST", pszImpostoItem);
			if (!fnTaVazio(pszpFCPST))
			{
				dbpFCPST = Double.valueOf(pszpFCPST);
				// FCP ST here is based on vBC, not on an ST base.
				dbvFCPST = arredondarTruncar((dbvBC * (dbpFCPST / 100.0)), 2);
				//vBCFCPST
				pszICMSSN900[16] = "ICMSvBCFCPST" + D_CERQUILHA
						+ fnFormatarValor("%.2f", dbvBC);
				//pFCPST
				pszICMSSN900[17] = "ICMSpFCPST" + D_CERQUILHA
						+ fnFormatarValor("%.2f", dbpFCPST);
				//vFCPST
				pszICMSSN900[18] = "ICMSvFCPST" + D_CERQUILHA
						+ fnFormatarValor("%.2f", dbvFCPST);
			}
			else
			{
				pszICMSSN900[16] = "ICMSvBCFCPST" + D_CERQUILHA + "";
				pszICMSSN900[17] = "ICMSpFCPST" + D_CERQUILHA + "";
				pszICMSSN900[18] = "ICMSvFCPST" + D_CERQUILHA + "";
			}
		}
		
		return pszICMSSN900;
	}
		
	private String[] fnTratarImpostoPIS(String[] pszImpostoItem, String[] pszItemVenda)
	{
		String[] pszDadosTratados = null;
		String pszImposto = procurarTagPersistencia("pszImpostoPIS", pszImpostoItem);
		// An unrecognised or different PIS group returns null to the caller.
		if (pszImposto.equals("PISAliq"))
			pszDadosTratados = fnTratarPISAliq(pszImpostoItem, pszItemVenda);
		else if (pszImposto.equals("PISQtde"))
			pszDadosTratados = fnTratarPISQtde(pszImpostoItem, pszItemVenda);
		else if (pszImposto.equals("PISNT"))
			pszDadosTratados = fnTratarPISNT(pszImpostoItem, pszItemVenda);
		else if (pszImposto.equals("PISOutr"))
			pszDadosTratados = fnTratarPISOutr(pszImpostoItem, pszItemVenda);
		else if (pszImposto.equals("PISSN"))
			pszDadosTratados = fnTratarPISSN(pszImpostoItem, pszItemVenda);
		return pszDadosTratados;
	}
	
	private String[] fnTratarPISAliq(String[] pszImpostoItem, String[] pszItemVenda)
	{
		String
		strAux = null;
		
		// Index 0 holds the header, then CST, vBC, pPIS and vPIS.
		String[] pszPISAliq  = new String[5];
		
		//Pré-Requisitos
		double dbPrecoUnitario = 0,
			   dbQuantidade = 0,
			   dbvDesc = 0, dbvOutr = 0;
		
		dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pszItemVenda));
		dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszItemVenda));
		
		dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", pszItemVenda));
		dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", pszItemVenda));
		
		// A vBC given in the item's tax data is used as parsed, without rounding, and otherwise it
		// is computed from the sale item.
		double dbvBC = 0.00;
		strAux = procurarTagPersistencia("pszvBC", pszImpostoItem);
		if (!fnTaVazio(strAux))
			dbvBC = Double.valueOf(strAux);
		else
		{
			dbvBC = arredondarTruncar(((dbPrecoUnitario * dbQuantidade) + dbvOutr
					- dbvDesc), 2);
		}
		
		//Valores de saída
		double dbvPIS   = 0.00,
			   dbpPIS   = 0.00;
		
		//vPIS preciso PpIS
		dbpPIS = Double.valueOf(procurarTagPersistencia("pszpPIS", pszImpostoItem));
		
		//Alíquota a partir de 1 é tratada como percentual; abaixo disso, como fração
		if (dbpPIS >= 1.00)
			dbvPIS = arredondarTruncar((dbvBC * (dbpPIS / 100.0)), 2);
		else
			dbvPIS = arredondarTruncar((dbvBC * dbpPIS), 2);

		//Cabeçalho do imposto
		pszPISAliq[0] = pszImpostoItem[0];
		//CST
		pszPISAliq[1] = "PISCST" + D_CERQUILHA
				+ procurarTagPersistencia("pszCST", pszImpostoItem);
		
		//vBC
		pszPISAliq[2] = "PISvBC" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBC);
		
		// PISpPIS 
		pszPISAliq[3] = "PISpPIS" + D_CERQUILHA + fnFormatarValor("%.2f", dbpPIS);
		
		//PISvPIS
		pszPISAliq[4] = "PISvPIS" + D_CERQUILHA + fnFormatarValor("%.2f", dbvPIS);
		
	    // With vBC 100.00, a pPIS of 1.65 and a pPIS of 0.0165 both give vPIS 1.65, but the second
	    // is written as PISpPIS 0.02 because of the two-place format.
	    return pszPISAliq;
	}
	
	private String[] fnTratarPISQtde(String[] pszImpostoItem, String[] pszItemVenda)
	{
		String
		strvAliqProd = null,
		strQuantidade = null;
		
		String[] pszPISQtde  = new String[5];

		strvAliqProd = procurarTagPersistencia("pszvAliqProd", pszImpostoItem);

		strQuantidade = procurarTagPersistencia("pszQuantidade", pszItemVenda);
		
		// Both tags must be numeric. qBCProd and vAliqProd are written back as the original text,
		// while only vPIS is formatted, for example 3 × 0.50 giving 1.50.
		double dbvAliqProd = Double.valueOf(strvAliqProd), dbQuantidade = Double.valueOf(strQuantidade);
		
		//Valores de saída
		double dbvPIS   = arredondarTruncar((dbQuantidade * dbvAliqProd), 2);
		
		//Cabeçalho do imposto
		pszPISQtde[0] = pszImpostoItem[0];
		
		//CST
		pszPISQtde[1] = "PISCST" + D_CERQUILHA 
				+ procurarTagPersistencia("pszCST", pszImpostoItem);
		
		//qBCProd
		pszPISQtde[2] = "PISqBCProd" + D_CERQUILHA + strQuantidade;
		
		//vAliqProd
		pszPISQtde[3] = "PISvAliqProd" + D_CERQUILHA + strvAliqProd;
		
		//vPIS
		pszPISQtde[4] = "PISvPIS" + D_CERQUILHA + fnFormatarValor("%.2f", dbvPIS);
		
	    return pszPISQtde;
	}	
	
	private String[] fnTratarPISNT(String[] pszImpostoItem, String[] pszItemVenda)
	{
		// The non-taxed group carries only the header and CST. No values are read from the sale
		// item.
		String[] pszPISNT  = new String[2];
		
		//Cabeçalho do imposto
		pszPISNT[0] = pszImpostoItem[0];
		
		//CST
		pszPISNT[1] = "PISCST" + D_CERQUILHA
		       + procurarTagPersistencia("pszCST", pszImpostoItem);
		
	    return pszPISNT;
	}

	
	private String[] fnTratarPISOutr(String[] pszImpostoItem, String[] pszItemVenda) {
		double dbPrecoUnitario = 0.0, dbQuantidade = 0.0, dbvDesc = 0.0, dbvOutr = 0.0, dbpPIS = 0.0, dbvAliqProd = 0.0, dbvBC = 0.0, dbvPIS = 0.0;
		String strAux = null, strpPIS = null, strvAliqProd = null, strQuantidade = null;
		String[] pszPISOutr = new String[7];

		// Entry 0 is passed through unchanged from the tax item. The entries after it are "name" +
		// D_CERQUILHA + "value" pairs in a fixed order.
		pszPISOutr[0] = pszImpostoItem[0];
		pszPISOutr[1] = "PISCST" + D_CERQUILHA + procurarTagPersistencia("pszCST", pszImpostoItem);

		strpPIS = procurarTagPersistencia("pszpPIS", pszImpostoItem);
		// The presence of pszpPIS picks the mode. With it, the tax is computed from a base and a
		// rate. Without it, the tax is quantity times pszvAliqProd, and the fields of the other
		// mode are still written with empty values so the array always has seven entries.
		if (!fnTaVazio(strpPIS)) {
			// A pszvBC supplied with the tax data overrides the base computed from the sale item.
			strAux = procurarTagPersistencia("pszvBC", pszImpostoItem);
			if (!fnTaVazio(strAux)) {
				dbvBC = Double.valueOf(strAux);
			} else {
				// Each of these tags must hold a number, because Double.valueOf throws on empty or
				// non-numeric text.
				dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pszItemVenda));
				dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszItemVenda));
				dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", pszItemVenda));
				dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", pszItemVenda));
				// The base is unit price times quantity, plus other charges, minus discount, to 2
				// places. For example, 10.00 * 3 + 2.00 - 1.00 gives 31.00.
				dbvBC = arredondarTruncar((((dbPrecoUnitario * dbQuantidade) + dbvOutr) - dbvDesc), 2);
			}

			dbpPIS = Double.valueOf(strpPIS);
			// A rate of 1 or more is read as a percentage and anything below 1 as a fraction
			// already divided by 100, so with vBC 200.00 both 1.65 and 0.0165 give 3.30. A rate of
			// 0.65 falls in the fraction branch and gives 130.00 on the same base.
			if (dbpPIS >= 1) {
				dbvPIS = arredondarTruncar((dbvBC * (dbpPIS / 100.0)), 2);
			} else {
				dbvPIS = arredondarTruncar((dbvBC * dbpPIS), 2);
			}

			pszPISOutr[2] = "PISvBC" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBC);
			pszPISOutr[3] = "PISpPIS" + D_CERQUILHA + fnFormatarValor("%.2f", dbpPIS);
			pszPISOutr[4] = "PISqBCProd" + D_CERQUILHA + "";
			pszPISOutr[5] = "PISvAliqProd" + D_CERQUILHA + "";
		} else {
			strQuantidade = procurarTagPersistencia("pszQuantidade", pszItemVenda);
			strvAliqProd = procurarTagPersistencia("pszvAliqProd", pszImpostoItem);
			dbQuantidade = Double.valueOf(strQuantidade);
			dbvAliqProd = Double.valueOf(strvAliqProd);
			dbvPIS = arredondarTruncar((dbQuantidade * dbvAliqProd), 2);

			pszPISOutr[2] = "PISvBC" + D_CERQUILHA + "";
			pszPISOutr[3] = "PISpPIS" + D_CERQUILHA + "";
			// The quantity and the per-unit value are copied as the raw text received. The ST
			// variants format them to 4 places instead.
			pszPISOutr[4] = "PISqBCProd" + D_CERQUILHA + strQuantidade;
			pszPISOutr[5] = "PISvAliqProd" + D_CERQUILHA + strvAliqProd;
		}

		pszPISOutr[6] = "PISvPIS" + D_CERQUILHA + fnFormatarValor("%.2f", dbvPIS);

		return pszPISOutr;
	}

	private String[] fnTratarPISST(String[] pszImpostoItem, String[] pszItemVenda) {
		// Quantity is parsed before the branch because both modes use it, so it must be numeric
		// even when the percentage mode is taken.
		double dbPrecoUnitario, dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszItemVenda)), dbvDesc, dbvOutr, dbpPIS, dbvAliqProd, dbvBC, dbvPIS = 0.0;
		String[] pszPISST = new String[6];

		pszPISST[0] = pszImpostoItem[0];

		// Unlike fnTratarPISOutr, the ST base is always computed from the sale item, and pszvBC is
		// never consulted. The output also carries no CST entry.
		if (!fnTaVazio(procurarTagPersistencia("pszpPIS", pszImpostoItem))){
			dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pszItemVenda));
			dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", pszItemVenda));
			dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", pszItemVenda));

			dbvBC = arredondarTruncar((((dbPrecoUnitario * dbQuantidade) + dbvOutr) - dbvDesc), 2);
			dbpPIS = Double.valueOf(procurarTagPersistencia("pszpPIS", pszImpostoItem));
			if (dbpPIS >= 1) {
				dbvPIS = arredondarTruncar((dbvBC * (dbpPIS / 100.0)), 2);
			} else {
				dbvPIS = arredondarTruncar((dbvBC * dbpPIS), 2);
			}

			pszPISST[1] = "PISSTvBC" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBC);
			pszPISST[2] = "PISSTpPIS" + D_CERQUILHA + fnFormatarValor("%.2f", dbpPIS);
			pszPISST[3] = "PISSTqBCProd" + D_CERQUILHA + "";
			pszPISST[4] = "PISSTvAliqProd" + D_CERQUILHA + "";
		} else {
			dbvAliqProd = Double.valueOf(procurarTagPersistencia("pszvAliqProd", pszImpostoItem));

			dbvPIS = arredondarTruncar((dbQuantidade * dbvAliqProd), 2);

			pszPISST[1] = "PISSTvBC" + D_CERQUILHA + "";
			pszPISST[2] = "PISSTpPIS" + D_CERQUILHA + "";
			pszPISST[3] = "PISSTqBCProd" + D_CERQUILHA + fnFormatarValor("%.4f", dbQuantidade);
			pszPISST[4] = "PISSTvAliqProd" + D_CERQUILHA + fnFormatarValor("%.4f", dbvAliqProd);
		}

		pszPISST[5] = "PISSTvPIS" + D_CERQUILHA + fnFormatarValor("%.2f", dbvPIS);

		return pszPISST;
	}

	/**
	 * The simplified regime carries only the CST, with no base, rate or value.
	 */
	private String[] fnTratarPISSN(String[] pszImpostoItem, String[] pszItemVenda) {
		String[] pszPISSN = new String[2];

		pszPISSN[0] = pszImpostoItem[0];
		pszPISSN[1] = "PISCST" + D_CERQUILHA + procurarTagPersistencia("pszCST", pszImpostoItem);

		return pszPISSN;
	}

	/**
	 * The value of pszImpostoCOFINS selects the handler by exact, case-sensitive match. Any other
	 * value returns null, which the caller must handle.
	 */
	private String[] fnTratarImpostoCOFINS(String[] pszImpostoItem, String[] pszItemVenda) {
		String pszImposto = null;
		String[] pszDadosTratados = null;

		pszImposto = procurarTagPersistencia("pszImpostoCOFINS", pszImpostoItem);

		if (pszImposto.equals("COFINSAliq")) {
			pszDadosTratados = fnTratarCOFINSAliq(pszImpostoItem, pszItemVenda);
		} else if (pszImposto.equals("COFINSQtde")) {
			pszDadosTratados = fnTratarCOFINSQtde(pszImpostoItem, pszItemVenda);
		} else if (pszImposto.equals("COFINSNT")) {
			pszDadosTratados = fnTratarCOFINSNT(pszImpostoItem, pszItemVenda);
		} else if (pszImposto.equals("COFINSOutr")) {
			pszDadosTratados = fnTratarCOFINSOutr(pszImpostoItem, pszItemVenda);
		} else if (pszImposto.equals("COFINSSN")) {
			pszDadosTratados = fnTratarCOFINSSN(pszImpostoItem, pszItemVenda);
		}

		return pszDadosTratados;
	}

	/**
	 * Every sale-item value is parsed before checking pszvBC, so price, quantity, discount and
	 * other charges must be numeric even when a base is supplied.
	 */
	private String[] fnTratarCOFINSAliq(String[] pszImpostoItem, String[] pszItemVenda) {
		String strAux = null;
		String[] pszCOFINSAliq = new String[5];

		double dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pszItemVenda));
		double dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszItemVenda));
		double dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", pszItemVenda));
		double dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", pszItemVenda));

		double dbvBC = 0.0;
		strAux = procurarTagPersistencia("pszvBC", pszImpostoItem);
		if (!fnTaVazio(strAux)) {
			dbvBC = Double.valueOf(strAux);
		} else {
			dbvBC = arredondarTruncar((((dbPrecoUnitario * dbQuantidade) + dbvOutr) - dbvDesc), 2);
		}

		double dbvCOFINS = 0.0;
		double dbpCOFINS = Double.valueOf(procurarTagPersistencia("pszpCOFINS", pszImpostoItem));
		// The same percentage-or-fraction rule as PIS applies here: values of 1 or more are
		// divided by 100.
		if (dbpCOFINS >= 1) {
			dbvCOFINS = arredondarTruncar((dbvBC * (dbpCOFINS / 100.0)), 2);
		} else {
			dbvCOFINS = arredondarTruncar((dbvBC * dbpCOFINS), 2);
		}

		pszCOFINSAliq[0] = pszImpostoItem[0];
		pszCOFINSAliq[1] = "COFINSCST" + D_CERQUILHA + procurarTagPersistencia("pszCST", pszImpostoItem);
		pszCOFINSAliq[2] = "COFINSvBC" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBC);
		pszCOFINSAliq[3] = "COFINSpCOFINS" + D_CERQUILHA + fnFormatarValor("%.2f", dbpCOFINS);
		pszCOFINSAliq[4] = "COFINSvCOFINS" + D_CERQUILHA + fnFormatarValor("%.2f", dbvCOFINS);

		return pszCOFINSAliq;
	}

	private String[] fnTratarCOFINSQtde(String[] pszImpostoItem, String[] pszItemVenda) {
		String strvAliqProd = null, strQuantidade = null;
		String[] pszCOFINSQtde = new String[5];

		strvAliqProd = procurarTagPersistencia("pszvAliqProd", pszImpostoItem);
		strQuantidade = procurarTagPersistencia("pszQuantidade", pszItemVenda);

		double dbvAliqProd = Double.valueOf(strvAliqProd);
		double dbQuantidade = Double.valueOf(strQuantidade);
		// The tax is quantity times the per-unit value, to 2 places. For example, 2.5 * 0.3000
		// gives 0.75.
		double dbvCOFINS = arredondarTruncar((dbQuantidade * dbvAliqProd), 2);

		pszCOFINSQtde[0] = pszImpostoItem[0];
		pszCOFINSQtde[1] = "COFINSCST" + D_CERQUILHA + procurarTagPersistencia("pszCST", pszImpostoItem);
		pszCOFINSQtde[2] = "COFINSqBCProd" + D_CERQUILHA + strQuantidade;
		pszCOFINSQtde[3] = "COFINSvAliqProd" + D_CERQUILHA + strvAliqProd;
		pszCOFINSQtde[4] = "COFINSvCOFINS" + D_CERQUILHA + fnFormatarValor("%.2f", dbvCOFINS);

		return pszCOFINSQtde;
	}

	private String[] fnTratarCOFINSNT(String[] pszImpostoItem, String[] pszItemVenda) {
		String[] pszCOFINSNT = new String[2];

		pszCOFINSNT[0] = pszImpostoItem[0];
		pszCOFINSNT[1] = "COFINSCST" + D_CERQUILHA + procurarTagPersistencia("pszCST", pszImpostoItem);

		return pszCOFINSNT;
	}

	private String[] fnTratarCOFINSOutr(String[] pszImpostoItem, String[] pszItemVenda) {
		double dbPrecoUnitario = 0.0, dbQuantidade = 0.0, dbvDesc = 0.0, dbvOutr = 0.0, dbpCOFINS = 0.0, dbvAliqProd = 0.0, dbvBC = 0.0, dbvCOFINS = 0.0;
		String strAux = null, strpCOFINS = null, strvAliqProd = null, strQuantidade = null;
		String[] pszCOFINSOutr = new String[7];

		pszCOFINSOutr[0] = pszImpostoItem[0];
		pszCOFINSOutr[1] = "COFINSCST" + D_CERQUILHA + procurarTagPersistencia("pszCST", pszImpostoItem);

		strpCOFINS = procurarTagPersistencia("pszpCOFINS", pszImpostoItem);
		// This works the same way as fnTratarPISOutr. pszpCOFINS chooses between the rate-on-base
		// mode and the per-unit mode, and the array keeps all seven entries in either case.
		if (!fnTaVazio(strpCOFINS)) {
			strAux = procurarTagPersistencia("pszvBC", pszImpostoItem);
			if (!fnTaVazio(strAux)) {
				dbvBC = Double.valueOf(strAux);
			} else {
				dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pszItemVenda));
				dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszItemVenda));
				dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", pszItemVenda));
				dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", pszItemVenda));
				dbvBC = arredondarTruncar((((dbPrecoUnitario * dbQuantidade) + dbvOutr) - dbvDesc), 2);
			}

			dbpCOFINS = Double.valueOf(strpCOFINS);
			if (dbpCOFINS >= 1) {
				dbvCOFINS = arredondarTruncar((dbvBC * (dbpCOFINS / 100.0)), 2);
			} else {
				dbvCOFINS = arredondarTruncar((dbvBC * dbpCOFINS), 2);
			}

			pszCOFINSOutr[2] = "COFINSvBC" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBC);
			pszCOFINSOutr[3] = "COFINSpCOFINS" + D_CERQUILHA + fnFormatarValor("%.2f", dbpCOFINS);
			pszCOFINSOutr[4] = "COFINSqBCProd" + D_CERQUILHA + "";
			pszCOFINSOutr[5] = "COFINSvAliqProd" + D_CERQUILHA + "";
		} else {
			strQuantidade = procurarTagPersistencia("pszQuantidade", pszItemVenda);
			strvAliqProd = procurarTagPersistencia("pszvAliqProd", pszImpostoItem);

			dbQuantidade = Double.valueOf(strQuantidade);
			dbvAliqProd = Double.valueOf(strvAliqProd);
			dbvCOFINS = arredondarTruncar((dbQuantidade * dbvAliqProd), 2);

			pszCOFINSOutr[2] = "COFINSvBC" + D_CERQUILHA + "";
			pszCOFINSOutr[3] = "COFINSpCOFINS" + D_CERQUILHA + "";
			pszCOFINSOutr[4] = "COFINSqBCProd" + D_CERQUILHA + strQuantidade;
			pszCOFINSOutr[5] = "COFINSvAliqProd" + D_CERQUILHA + strvAliqProd;
		}

		pszCOFINSOutr[6] = "COFINSvCOFINS" + D_CERQUILHA + fnFormatarValor("%.2f", dbvCOFINS);

		return pszCOFINSOutr;
	}

	private String[] fnTratarCOFINSST(String[] pszImpostoItem, String[] pszItemVenda) {
		double dbPrecoUnitario, dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszItemVenda)), dbvDesc, dbvOutr, dbpCOFINS, dbvAliqProd, dbvBC, dbvCOFINS = 0.0;
		String[] pszCOFINSST = new String[6];

		pszCOFINSST[0] = pszImpostoItem[0];

		// The base here is always computed and never taken from pszvBC.
		if (!fnTaVazio(procurarTagPersistencia("pszpCOFINS", pszImpostoItem))){
			dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pszItemVenda));
			dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", pszItemVenda));
			dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", pszItemVenda));

			dbpCOFINS = Double.valueOf(procurarTagPersistencia("pszpCOFINS", pszImpostoItem));
			dbvBC = arredondarTruncar((((dbPrecoUnitario * dbQuantidade) + dbvOutr) - dbvDesc), 2);
			if (dbpCOFINS >= 1) {
				dbvCOFINS = arredondarTruncar((dbvBC * (dbpCOFINS / 100.0)), 2);
			} else {
				dbvCOFINS = arredondarTruncar((dbvBC * dbpCOFINS), 2);
			}

			pszCOFINSST[1] = "COFINSSTvBC" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBC);
			pszCOFINSST[2] = "COFINSSTpCOFINS" + D_CERQUILHA + fnFormatarValor("%.2f", dbpCOFINS);
			pszCOFINSST[3] = "COFINSSTqBCProd" + D_CERQUILHA + "";
			pszCOFINSST[4] = "COFINSSTvAliqProd" + D_CERQUILHA + "";
		} else {
			dbvAliqProd = Double.valueOf(procurarTagPersistencia("pszvAliqProd", pszImpostoItem));

			dbvCOFINS = arredondarTruncar((dbQuantidade * dbvAliqProd), 2);

			pszCOFINSST[1] = "COFINSSTvBC" + D_CERQUILHA + "";
			pszCOFINSST[2] = "COFINSSTpCOFINS" + D_CERQUILHA + "";
			pszCOFINSST[3] = "COFINSSTqBCProd" + D_CERQUILHA + fnFormatarValor("%.4f", dbQuantidade);
			pszCOFINSST[4] = "COFINSSTvAliqProd" + D_CERQUILHA + fnFormatarValor("%.4f", dbvAliqProd);
		}

		pszCOFINSST[5] = "COFINSSTvCOFINS" + D_CERQUILHA + fnFormatarValor("%.2f", dbvCOFINS);

		return pszCOFINSST;
	}

	private String[] fnTratarCOFINSSN(String[] pszImpostoItem, String[] pszItemVenda) {
		String[] pszCOFINSSN = new String[2];

		pszCOFINSSN[0] = pszImpostoItem[0];
		pszCOFINSSN[1] = "COFINSCST" + D_CERQUILHA + procurarTagPersistencia("pszCST", pszImpostoItem);

		return pszCOFINSSN;
	}

	/**
	 * Only "ISSQN" is handled. Any other value yields null.
	 */
	private String[] fnTratarImpostoISS(String[] pszImpostoItem, String[] pszItemVenda) {
		String pszImposto = null;
		String[] pszDadosTratados = null;

		pszImposto = procurarTagPersistencia("pszImpostoISS", pszImpostoItem);
		if (pszImposto.equals("ISSQN")) {
			pszDadosTratados = fnTratarISSQN(pszImpostoItem, pszItemVenda);
		}

		return pszDadosTratados;
	}


    /**
     * Classe referente a emissão de Nota Fiscal Eletrônica de Consumidor para o formato imprimir.
     */


    /**
     * Método responsável por Tratar a Tag do ISSQN
     *
     * @param pszImpostoItem Ímposto do item da venda
     * @param pszItemVenda   Item da venda
     * @return Array com o texto totalmente tratado
     */
    private String[] fnTratarISSQN(String[] pszImpostoItem, String[] pszItemVenda) {

        // Index 0 repeats the tax header, and every other slot is "tag" + separator + value. All
        // 17 slots are always filled.
        String[] pszISSQN = new String[17];

        // Double.valueOf throws NumberFormatException on an empty or non-numeric value, so price,
        // quantity, discount and other charges are required on the item.
        double dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pszItemVenda));
        double dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszItemVenda));
        double dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", pszItemVenda));
        double dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", pszItemVenda));
        // Base = price × quantity + other charges − discount; for example 10.00 × 3 + 1.00 − 2.00
        // = 29.00.
        double dbvBC = (dbPrecoUnitario * dbQuantidade) + dbvOutr - dbvDesc;
        dbvBC = arredondarTruncar(dbvBC, 2);
        double dbvAliq = Double.valueOf(procurarTagPersistencia("pszvAliq", pszImpostoItem));
        // The rate is cut to two decimals after dividing by 100, so only whole-percent rates pass
        // through intact; 2.5 becomes 0.025, and its third decimal is lost before the ISSQN value
        // is computed.
        double dbvAliqValor = dbvAliq / 100.0;
        dbvAliqValor = arredondarTruncar(dbvAliqValor, 2);
        double dbvISSQN = dbvAliqValor * dbvBC;
        dbvISSQN = arredondarTruncar(dbvISSQN, 2);
        pszISSQN[0] = pszImpostoItem[0];  //pszImposto
        pszISSQN[1] = "ISSQNvBC" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBC);  //ISSQNvBC
        // The rate is printed from the original percentage with four decimals, not from the
        // reduced fraction used in the calculation above.
        pszISSQN[2] = "ISSQNvAliq" + D_CERQUILHA + fnFormatarValor("%.4f", dbvAliq);  //ISSQNvAliq
        pszISSQN[3] = "ISSQNvISSQN" + D_CERQUILHA + fnFormatarValor("%.2f", dbvISSQN);  //ISSQNvISSQN
        pszISSQN[4] = "ISSQNcMunFG" + D_CERQUILHA + procurarTagPersistencia("pszcMunFG", pszImpostoItem);  //ISSQNcMunFG
        pszISSQN[5] = "ISSQNcListServ" + D_CERQUILHA + procurarTagPersistencia("pszcListServ", pszImpostoItem);  //ISSQNcListServ
        //Iniciando as variáveis não obrigatórias
        if (!fnTaVazio(procurarTagPersistencia("pszvDeducao", pszImpostoItem))) {
            double dbvDeducao = Double.valueOf(procurarTagPersistencia("pszvDeducao", pszImpostoItem));
            pszISSQN[6] = "ISSQNvDeducao" + D_CERQUILHA + fnFormatarValor("%.2f", dbvDeducao);  //ISSQNvDeducao
        } else pszISSQN[6] = "ISSQNvDeducao" + D_CERQUILHA + "";
        if (!fnTaVazio(procurarTagPersistencia("pszvOutro", pszImpostoItem))) {
            double dbvOutro = Double.valueOf(procurarTagPersistencia("pszvOutro", pszImpostoItem));
            pszISSQN[7] = "ISSQNvOutro" + D_CERQUILHA + fnFormatarValor("%.2f", dbvOutro);  //ISSQNvOutro
        } else pszISSQN[7] = "ISSQNvOutro" + D_CERQUILHA + "";
        if (!fnTaVazio(procurarTagPersistencia("pszvDescIncond", pszImpostoItem))) {
            double dbvDescIncond = Double.valueOf(procurarTagPersistencia("pszvDescIncond", pszImpostoItem));
            pszISSQN[8] = "ISSQNvDescIncond" + D_CERQUILHA + fnFormatarValor("%.2f", dbvDescIncond);  //ISSQNvDescIncond
        } else pszISSQN[8] = "ISSQNvDescIncond" + D_CERQUILHA + "";
        if (!fnTaVazio(procurarTagPersistencia("pszvDescCond", pszImpostoItem))) {
            double dbvDescCond = Double.valueOf(procurarTagPersistencia("pszvDescCond", pszImpostoItem));
            pszISSQN[9] = "ISSQNvDescCond" + D_CERQUILHA + fnFormatarValor("%.2f", dbvDescCond);  //ISSQNvDescCond
        } else pszISSQN[9] = "ISSQNvDescCond" + D_CERQUILHA + "";
        if (!fnTaVazio(procurarTagPersistencia("pszvISSRet", pszImpostoItem))) {
            double dbvISSRet = Double.valueOf(procurarTagPersistencia("pszvISSRet", pszImpostoItem));
            pszISSQN[10] = "ISSQNvISSRet" + D_CERQUILHA + fnFormatarValor("%.2f", dbvISSRet);  //ISSQNvISSRet
        } else pszISSQN[10] = "ISSQNvISSRet" + D_CERQUILHA + "";
        pszISSQN[11] = "ISSQNindISS" + D_CERQUILHA + procurarTagPersistencia("pszindISS", pszImpostoItem);  //ISSQNindISS
        pszISSQN[12] = "ISSQNcServico" + D_CERQUILHA + procurarTagPersistencia("pszcServico", pszImpostoItem);  //ISSQNcServico
        pszISSQN[13] = "ISSQNcMun" + D_CERQUILHA + procurarTagPersistencia("pszcMun", pszImpostoItem);  //ISSQNcMun
        pszISSQN[14] = "ISSQNcPais" + D_CERQUILHA + procurarTagPersistencia("pszcPais", pszImpostoItem);  //ISSQNcPais
        pszISSQN[15] = "ISSQNnProcesso" + D_CERQUILHA + procurarTagPersistencia("psznProcesso", pszImpostoItem);  //ISSQNnProcesso
        pszISSQN[16] = "ISSQNindIncentivo" + D_CERQUILHA + procurarTagPersistencia("pszindIncentivo", pszImpostoItem);  //ISSQNindIncentivo

        return pszISSQN;
    }

    /**
     * Método responsável por Tratar o Imposto do Combustível
     *
     * @param pszImpostoItem Ímposto do item da venda
     * @param pszItemVenda   Item da venda
     * @return Array com o texto totalmente tratado
     */
    private String[] fnTratarImpostoCombustivel(String[] pszImpostoItem, String[] pszItemVenda) {
        // All 19 slots are filled on every path. Index 0 is the tax header.
        String[] pszDadosTratados = new String[19];
        double dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszItemVenda));
        pszDadosTratados[0] = pszImpostoItem[0];  //pszImposto
        pszDadosTratados[1] = "COMBcProdANP" + D_CERQUILHA + procurarTagPersistencia("pszcProdANP", pszImpostoItem);  //COMBcProdANP
        if (!fnTaVazio(procurarTagPersistencia("pszpMixGN", pszImpostoItem))) {
            double dbpMixGN = Double.valueOf(procurarTagPersistencia("pszpMixGN", pszImpostoItem));
            pszDadosTratados[2] = "COMBpMixGN" + D_CERQUILHA + fnFormatarValor("%.4f", dbpMixGN);  //COMBpMixGN
        } else pszDadosTratados[2] = "COMBpMixGN" + D_CERQUILHA + "";
        pszDadosTratados[3] = "COMBCODIF" + D_CERQUILHA + procurarTagPersistencia("pszCODIF", pszImpostoItem);
        if (!fnTaVazio(procurarTagPersistencia("pszqTemp", pszImpostoItem))) {
            double dbqTemp = Double.valueOf(procurarTagPersistencia("pszqTemp", pszImpostoItem));
            pszDadosTratados[4] = "COMBqTemp" + D_CERQUILHA + fnFormatarValor("%.4f", dbqTemp);  //COMBqTemp
        } else pszDadosTratados[4] = "COMBqTemp" + D_CERQUILHA + "";
        pszDadosTratados[5] = "COMBUFCons" + D_CERQUILHA + procurarTagPersistencia("pszUFCons", pszImpostoItem);  //COMBUFCons
        // The fuel tax base quantity is the item quantity, printed with two decimals.
        pszDadosTratados[6] = "COMBqBCProd" + D_CERQUILHA + fnFormatarValor("%.2f", dbQuantidade);  //COMBqBCProd
        if (!fnTaVazio(procurarTagPersistencia("pszvAliqProd", pszImpostoItem))) {
            double dbvAliqProd = Double.valueOf(procurarTagPersistencia("pszvAliqProd", pszImpostoItem));
            pszDadosTratados[7] = "COMBvAliqProd" + D_CERQUILHA + fnFormatarValor("%.4f", dbvAliqProd);  //COMBvAliqProd
        } else pszDadosTratados[7] = "COMBvAliqProd" + D_CERQUILHA + "";
        if (!fnTaVazio(procurarTagPersistencia("pszvCIDE", pszImpostoItem))) {
            double dbvCIDE = Double.valueOf(procurarTagPersistencia("pszvCIDE", pszImpostoItem));
            pszDadosTratados[8] = "COMBvCIDE" + D_CERQUILHA + fnFormatarValor("%.4f", dbvCIDE);  //COMBvCIDE
        } else pszDadosTratados[8] = "COMBvCIDE" + D_CERQUILHA + "";
        pszDadosTratados[9] = "COMBnBico" + D_CERQUILHA + procurarTagPersistencia("psznBico", pszImpostoItem);  //COMBnBico
        pszDadosTratados[10] = "COMBnBomba" + D_CERQUILHA + procurarTagPersistencia("psznBomba", pszImpostoItem);  //COMBnBomba
        pszDadosTratados[11] = "COMBnTanque" + D_CERQUILHA + procurarTagPersistencia("psznTanque", pszImpostoItem);  //COMBnTanque
        pszDadosTratados[12] = "COMBvEncInicial" + D_CERQUILHA + procurarTagPersistencia("pszvEncInicial", pszImpostoItem);  //COMBvEncInicial
        pszDadosTratados[13] = "COMBvEncFinal" + D_CERQUILHA + procurarTagPersistencia("pszvEncFinal", pszImpostoItem);  //COMBvEncFinal
        String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
        // Only "400" or "4.00" match. Any other version leaves the five fields below present but
        // empty.
        if (strVersaoNT.matches("4\\.?00")) {
            String strUsoFuturo = procurarTagPersistencia("pszUsoFuturo", pszImpostoItem);
            // When the item carries UsoFuturo, all five values come from its metaparameters.
            // Otherwise all five come from the configuration, and the two sources are never mixed.
            if (!fnTaVazio(strUsoFuturo)) {
                pszDadosTratados[14] = "COMBdescANP" + D_CERQUILHA + fnRetornarMetaparametro(strUsoFuturo, "descANP"); //descANP
                pszDadosTratados[15] = "COMBpGLP" + D_CERQUILHA + fnRetornarMetaparametro(strUsoFuturo, "pGLP"); //pGLP
                pszDadosTratados[16] = "COMBpGNn" + D_CERQUILHA + fnRetornarMetaparametro(strUsoFuturo, "pGNn"); //pGNn
                pszDadosTratados[17] = "COMBpGNi" + D_CERQUILHA + fnRetornarMetaparametro(strUsoFuturo, "pGNi"); //pGNi
                pszDadosTratados[18] = "COMBvPart" + D_CERQUILHA + fnRetornarMetaparametro(strUsoFuturo, "vPart"); //vPart
            } else {
                pszDadosTratados[14] = "COMBdescANP" + D_CERQUILHA + pesquisarValor("PROD\\COMB\\descANP", 1); //descANP
                pszDadosTratados[15] = "COMBpGLP" + D_CERQUILHA + pesquisarValor("PROD\\COMB\\pGLP", 1); //pGLP
                pszDadosTratados[16] = "COMBpGNn" + D_CERQUILHA + pesquisarValor("PROD\\COMB\\pGNn", 1); //pGNn
                pszDadosTratados[17] = "COMBpGNi" + D_CERQUILHA + pesquisarValor("PROD\\COMB\\pGNi", 1); //pGNi
                pszDadosTratados[18] = "COMBvPart" + D_CERQUILHA + pesquisarValor("PROD\\COMB\\vPart", 1); //vPart
            }
        } else {
            pszDadosTratados[14] = "COMBdescANP" + D_CERQUILHA + ""; //descANP
            pszDadosTratados[15] = "COMBpGLP" + D_CERQUILHA + ""; //pGLP
            pszDadosTratados[16] = "COMBpGNn" + D_CERQUILHA + ""; //pGNn
            pszDadosTratados[17] = "COMBpGNi" + D_CERQUILHA + ""; //pGNi
            pszDadosTratados[18] = "COMBvPart" + D_CERQUILHA + ""; //vPart
        }

        return pszDadosTratados;
    }

    /**
     * Método responsável por montar os dados da Lei do Imposto a partir da Tabela IBPT
     * para o NCM informado, usando as colunas configuradas em NFCE\LEIDOIMPOSTO\ColunasArquivo.
     *
     * @param pszNCM NCM do item
     * @return Array com as alíquotas nacional, importada, estadual e municipal
     */
    private String[] fnTratarTagLeiImposto(String pszNCM) {

        // Ex is always empty and Tipo is always "0". Only the NCM and the four rates vary.
        String[] pszDadosTratados = new String[7];
        String pszAliqNac, pszAliqImp, pszAliqEst, pszAliqMun;
        String[][] pszTabelaIBPT = fnTratarTabelaNCM();  //Tabela IBPT

        String posicoes_str = pesquisarValor("NFCE\\LEIDOIMPOSTO\\ColunasArquivo", 1);
        // Column positions come from configuration as a ";"-separated list and are passed
        // unchanged to the IBPT lookup.
        String[] posi_array = posicoes_str.split(";");
        HashMap<String, String> retTabela = retInfoNcm(pszNCM, pszTabelaIBPT, posi_array);

        // A rate the lookup leaves empty is normalised to "", so later fnTaVazio checks and string
        // concatenation see a blank value.
        pszAliqNac = retTabela.get("ALIQNAC");
        if (fnTaVazio(pszAliqNac)) pszAliqNac = "";
        pszAliqImp = retTabela.get("ALIQIMP");
        if (fnTaVazio(pszAliqImp)) pszAliqImp = "";
        pszAliqEst = retTabela.get("ALIQEST");
        if (fnTaVazio(pszAliqEst)) pszAliqEst = "";
        pszAliqMun = retTabela.get("ALIQMUN");
        if (fnTaVazio(pszAliqMun)) pszAliqMun = "";
        pszDadosTratados[0] = "pszNCM" + D_CERQUILHA + pszNCM;
        pszDadosTratados[1] = "pszEx" + D_CERQUILHA + "";
        pszDadosTratados[2] = "pszTipo" + D_CERQUILHA + "0";
        pszDadosTratados[3] = "pszNacionalFed" + D_CERQUILHA + pszAliqNac;
        pszDadosTratados[4] = "pszImportadoFed" + D_CERQUILHA + pszAliqImp;
        pszDadosTratados[5] = "pszEstadual" + D_CERQUILHA + pszAliqEst;
        pszDadosTratados[6] = "pszMun" + D_CERQUILHA + pszAliqMun;
        return pszDadosTratados;
    }

    /**
     * Método responsável por Tratar a Tag da Lei do Imposto.
     * <p>
     * Sem imposto ICMS carregado, ou sem alíquota federal nacional e importada,
     * retorna o array sem dados preenchidos.
     * O tributo municipal só é calculado quando há inscrição municipal do emitente.
     *
     * @param pszImpostoItem Ímposto do item da venda
     * @param pszItemVenda   Item da venda
     */
    private String[] fnTratarImpostoLei(String[] pszImpostoItem, String[] pszItemVenda) {
        // Six slots. Slots 4 and 5 stay null when the state or municipal rate is empty.
        String[] pszDadosTratados = new String[6];
        String pszIM, pszUFEmitente;
        double dbEstadual, dbFederal, dbMuniciapal, dbAliquota, dbvTotTrib;
        String pszOrig, pszNacionalFed, pszImportadoFed, pszEstadual, pszMun;
        if (getImpostoICMS() == null) {
            return pszDadosTratados;
        }

        //Carregando a origem do ICMS
        pszOrig = procurarTagPersistencia("pszOrig", getImpostoICMS());

        //Carregando as Aliquotas
        pszNacionalFed = procurarTagPersistencia("pszNacionalFed", pszImpostoItem);
        pszImportadoFed = procurarTagPersistencia("pszImportadoFed", pszImpostoItem);
        pszEstadual = procurarTagPersistencia("pszEstadual", pszImpostoItem);
        pszMun = procurarTagPersistencia("pszMun", pszImpostoItem);
        // Returns all six slots as null, so the caller gets no tag data.
        if (fnTaVazio(pszNacionalFed) && fnTaVazio(pszImportadoFed)) return pszDadosTratados;  //Caso Null ambos, não enviar a tag

        //Calculando a Base de Cálcluo
        double dbPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", pszItemVenda));
        double dbQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", pszItemVenda));
        double dbvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc", pszItemVenda));
        double dbvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr", pszItemVenda));
        double dbvBC = (dbPrecoUnitario * dbQuantidade) + dbvOutr - dbvDesc;
        dbvBC = arredondarTruncar(dbvBC, 2);

        //Calculando a Federal
        dbEstadual = 0;
        dbFederal = 0;
        dbMuniciapal = 0;
        dbAliquota = 0;
        dbvTotTrib = 0;
        // Origins 0, 3, 4 and 5 use the national federal rate; every other origin uses the
        // imported rate.
        if (pszOrig.trim().equals("0") || pszOrig.trim().equals("3") ||
                pszOrig.trim().equals("4") || pszOrig.trim().equals("5")) {
            // The chosen rate must be numeric, or Double.valueOf throws NumberFormatException; the
            // check above only requires one of the two rates to be filled.
            dbAliquota = Double.valueOf(pszNacionalFed);
        } else {
            dbAliquota = Double.valueOf(pszImportadoFed);
        }
        // For example, a base of 100.00 with a rate of 13.45 gives 13.45 federal.
        dbFederal = dbvBC * (dbAliquota / 100.0);
        dbFederal = arredondarTruncar(dbFederal, 2);
        dbvTotTrib = dbFederal;

        //Calculando a Estadual
        dbAliquota = Double.valueOf(pszEstadual);
        dbEstadual = dbvBC * (dbAliquota / 100.0);
        dbEstadual = arredondarTruncar(dbEstadual, 2);
        dbvTotTrib += dbEstadual;

        //Calculando a Muniipal
        pszIM = pesquisarValor("EMIT\\IM", 1);  //Inscrição municipal
        // The municipal tax is computed and shown only when the emitter has a municipal
        // registration, and pszMun must then be numeric.
        if (!fnTaVazio(pszIM)) {
            dbAliquota = Double.valueOf(pszMun);
            dbMuniciapal = dbvBC * (dbAliquota / 100.0);
            dbMuniciapal = arredondarTruncar(dbMuniciapal, 2);
            dbvTotTrib += dbMuniciapal;
        }
        String pszInfoAdic = null;
        pszUFEmitente = pesquisarValor("EMIT\\ENDEREMIT\\UF", 1);
        // The text lists federal, then state, then municipal (only with a registration), then the
        // IBPT source with the emitter UF.
        pszInfoAdic = "Trib aprox R$: " + fnFormatarValor("%.2f", dbFederal) + " Federal, " +
                fnFormatarValor("%.2f", dbEstadual) + " Estadual";
        if (!fnTaVazio(pszIM)) {
            pszInfoAdic = pszInfoAdic + " e " + fnFormatarValor("%.2f", dbMuniciapal) + " Municipal " + "Fonte: IBPT/" + pszUFEmitente;
        } else {
            pszInfoAdic = pszInfoAdic + " Fonte: IBPT/" + pszUFEmitente;
        }
        pszDadosTratados[0] = pszImpostoItem[0];  //pszImposto
        pszDadosTratados[1] = "LeiImpostovTotTrib" + D_CERQUILHA + fnFormatarValor("%.2f", dbvTotTrib);  //LeiImpostovTotTrib
        String pszHabilitarLeiImposto = pesquisarValor("NFCE\\LEIDOIMPOSTO\\Habilitar", 1);  //Variavel usada para Habilitar, Desabilitar ou não enviar a TAG
        // Only modes 2, 3 and 4 fill the additional product text. Otherwise the tag is sent with
        // an empty value, while vTotTrib is always sent.
        if (pszHabilitarLeiImposto.equals("2") || pszHabilitarLeiImposto.equals("3") || pszHabilitarLeiImposto.equals("4")) {
            pszDadosTratados[2] = "LeiImpostoinfAdProd" + D_CERQUILHA + pszInfoAdic;  //LeiImpostoinfAdProd
        } else {
            pszDadosTratados[2] = "LeiImpostoinfAdProd" + D_CERQUILHA + "";  //LeiImpostoinfAdProd
        }

        //Retornando o Valor correto para o Federal
        if (pszOrig.equals("1") || pszOrig.equals("2")) {
            pszDadosTratados[3] = "LeiImpostoFederal" + D_CERQUILHA + pszImportadoFed;
        } else {
            pszDadosTratados[3] = "LeiImpostoFederal" + D_CERQUILHA + pszNacionalFed;
        }
        if (!fnTaVazio(pszEstadual)) {
            pszDadosTratados[4] = "LeiImpostoEstadual" + D_CERQUILHA + pszEstadual;
        }
        if (!fnTaVazio(pszMun)) {
            pszDadosTratados[5] = "LeiImpostoMunicipal" + D_CERQUILHA + pszMun;
        }
        return pszDadosTratados;
    }

    /**
     * Método responsável por Carregar a Variável estática de impostos, dependendo do tipo de cada tributário
     *
     * @param pszCargaTributaria Tipo de Tributário informado pelo usuário
     */
    private int fnCarregarImpostos(String pszCargaTributaria) {

        String strAux1 = null, strAux2 = null;
        try {

            String strAliquota = fnTratarSeparadorDecimais(pszCargaTributaria);
            // "S" is tested before "T", so a value containing both letters is loaded as ISS.
            if (strAliquota.contains("S")) {
                // The dots are removed and the result is divided by 100, so the digits must carry
                // exactly two decimals: "S5.00" becomes "500" and then 5.00.
                strAux1 = strAliquota.replace("S", "").replace(".", "");
                strAux2 = fnFormatarValor("%.2f", ((double) Double.parseDouble(strAux1)) / 100.0);
                // Each loader runs only while its holder is null, so the first rate loaded is kept
                // and later calls with another rate do not replace it.
                if (getImpostoISS() == null) {
                    fnCarregarISS(strAux2);
                }
            }
            //Se meu tributário for T
            else if (strAliquota.contains("T")) {
                strAux1 = strAliquota.replace("T", "").replace(".", "");
                strAux2 = fnFormatarValor("%.2f", ((double) Double.parseDouble(strAux1)) / 100.0);
                if (getImpostoICMS() == null) {
                    fnCarregarICMS(strAux2);
                }
            } else if (strAliquota.contains("I") || strAliquota.contains("F")) {
                // Items marked "I" or "F" load ICMS with a zero rate.
                if (getImpostoICMS() == null) {
                    fnCarregarICMS("0.00");
                }
            } else {
                // Any other value is passed to ICMS as given after separator handling, with no
                // division by 100.
                if (getImpostoICMS() == null) {
                    fnCarregarICMS(strAliquota);
                }
            }
            // PIS, PIS ST, COFINS, COFINS ST and fuel data are loaded on every call, whatever the
            // tax letter, but each only once.
            if (getImpostoPIS() == null) {
                fnCarregarPIS();
            }
            if (getImpostoPISST() == null) {
                fnCarregarPISST();
            }
            if (getImpostoCOFINS() == null) {
                fnCarregarCOFINS();
            }
            if (getImpostoCOFINSST() == null) {
                fnCarregarCOFISST();
            }
            if (getCombustivel() == null) {
                fnCarregarCombustivel();
            }
        } catch (TelleviaException e) {
            throw e;
        }

        return 1;
    }


    /**
     * NFCe builds on Utils, whose pesquisarValor and fnTaVazio drive the ICMS group lookup below.
     */


	// Reads the ICMS tax settings from the configuration for the first tax situation
	// group found and passes them to the matching fnConfigIcms* method.
	private int fnCarregarICMS(String pszCargaTributaria) {
		// Returns 1 when no group has a non-empty orig. Otherwise it returns whatever the chosen
		// fnConfigIcms method returns. Groups are tried in a fixed order: ICMS00, 10, 20, 30, 40,
		// 51, 60, 70, 90, Part, ST, then SN101, 102, 201, 202, 500 and 900. The first hit wins, so
		// a later group is ignored even when it is also configured, and reordering the checks
		// changes which group is used.
		int iRetorno = 0;
		String pszOrig = null;
		String[] pszICMS = null;
		// This is read once and reused by every group. String.matches must match the whole value,
		// so "400" and "4.00" enable the extra fields while "4.0" or "4.001" do not. The call sits
		// outside the try, so a TelleviaException from it propagates directly, just as the rethrow
		// below does.
		String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);

		try {

			pszOrig = pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\orig", 1);
			if (!fnTaVazio(pszOrig)) {
				// Each array is sized for the full field layout of its group. Slots filled only
				// under the version check stay null when the version does not match; for example,
				// ICMS00 passes index 4 as null under any other version. The receiving method
				// reads fixed positions, so indexes must not shift.
				pszICMS = new String[5];

				pszICMS[0] = pszOrig;
				pszICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\CST", 1);
				pszICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\modBC", 1);
				// The caller's tax load goes at index 3 in ICMS00 and ICMS10, and at index 4 where
				// pRedBC precedes it. ICMS30, ICMS40, ICMS60, ICMSST and every SN group except
				// SN900 do not receive it at all.
				pszICMS[3] = pszCargaTributaria;
				if(strVersaoNT.matches("4\\.?00")) {
					// Numeric values pass through fnNormalizarDecimais. Codes such as CST, CSOSN,
					// modBC, modBCST, motDesICMS and UFST are passed exactly as read.
					pszICMS[4] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\pFCP", 1));
				}

				// vBCICMS is cleared only before ICMS00, 20, 40, 60, 90, SN102, SN500 and SN900.
				// The other groups keep whatever value was set before this call.
				setvBCICMS("");

				iRetorno = fnConfigIcms00(pszICMS);
				return iRetorno;
			}
			pszOrig = pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\orig", 1);
			if (!fnTaVazio(pszOrig)) {
				pszICMS = new String[11];

				pszICMS[0] = pszOrig;
				pszICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\CST", 1);
				pszICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\modBC", 1);
				pszICMS[3] = pszCargaTributaria;
				pszICMS[4] = pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\modBCST", 1);
				pszICMS[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pMVAST", 1));
				pszICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pRedBCST", 1));
				pszICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\vBCST", 1));
				pszICMS[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pICMSST", 1));
				if(strVersaoNT.matches("4\\.?00")) {
					pszICMS[9] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pFCP", 1));
					pszICMS[10] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pFCPST", 1));
				}


				iRetorno = fnConfigIcms10(pszICMS);
				return iRetorno;
			}
			pszOrig = pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\orig", 1);
			if (!fnTaVazio(pszOrig)) {
				pszICMS = new String[8];

				pszICMS[0] = pszOrig;
				pszICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\CST", 1);
				pszICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\modBC", 1);
				pszICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\pRedBC", 1));
				pszICMS[4] = pszCargaTributaria;
				pszICMS[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\vICMSDeson", 1));
				pszICMS[6] = pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\motDesICMS", 1);
				if(strVersaoNT.matches("4\\.?00")) {
					pszICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\pFCP", 1));
				}

				setvBCICMS("");

				iRetorno = fnConfigIcms20(pszICMS);
				return iRetorno;
			}
			pszOrig = pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\orig", 1);
			if (!fnTaVazio(pszOrig)) {
				pszICMS = new String[10];

				pszICMS[0] = pszOrig;
				pszICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\CST", 1);
				// ICMS30 has no modBC or pRedBC, so its ST fields start at index 2 rather than
				// after the tax load.
				pszICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\modBCST", 1);
				pszICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pMVAST", 1));
				pszICMS[4] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pRedBCST", 1));
				pszICMS[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\vBCST", 1));
				pszICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pICMSST", 1));
				pszICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\vICMSDeson", 1));
				pszICMS[8] = pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\motDesICMS", 1);
				if(strVersaoNT.matches("4\\.?00")) {
					pszICMS[9] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pFCPST", 1));
				}

				iRetorno = fnConfigIcms30(pszICMS);
				return iRetorno;
			}
			pszOrig = pesquisarValor("IMPOSTO\\ICMS\\ICMS40\\orig", 1);
			if (!fnTaVazio(pszOrig)) {
				// ICMS40, ICMSPart, ICMSST, SN101 and SN102 have no version-dependent fields, so
				// every slot in their arrays is always filled.
				pszICMS = new String[4];

				pszICMS[0] = pszOrig;
				pszICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMS40\\CST", 1);
				pszICMS[2] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS40\\vICMSDeson", 1));
				pszICMS[3] = pesquisarValor("IMPOSTO\\ICMS\\ICMS40\\motDesICMS", 1);

				setvBCICMS("");

				iRetorno = fnConfigIcms40(pszICMS);
				return iRetorno;
			}
			pszOrig = pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\orig", 1);
			if (!fnTaVazio(pszOrig)) {
				pszICMS = new String[9];

				pszICMS[0] = pszOrig;
				pszICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\CST", 1);
				pszICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\modBC", 1);
				pszICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\pRedBC", 1));
				pszICMS[4] = pszCargaTributaria;
				pszICMS[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\vICMSOp", 1));
				pszICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\pDif", 1));
				pszICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\vICMSDif", 1));
				if(strVersaoNT.matches("4\\.?00")) {
					pszICMS[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\pFCP", 1));
				}

				iRetorno = fnConfigIcms51(pszICMS);
				return iRetorno;
			}
			pszOrig = pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\orig", 1);
			if (!fnTaVazio(pszOrig)) {
				// Under other versions only orig, CST and the two retained values are filled, and
				// slots 4 to 10 stay null. SN500 below uses the same 11-slot layout with CSOSN in
				// place of CST.
				pszICMS = new String[11];

				pszICMS[0] = pszOrig;
				pszICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\CST", 1);
				pszICMS[2] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vBCSTRet", 1));
				pszICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSSTRet", 1));
				if(strVersaoNT.matches("4\\.?00")) {
					pszICMS[4] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pFCPSTRet", 1));
					pszICMS[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pST", 1));
					pszICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSSubstituto", 1));
					pszICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pRedBCEfet", 1));
					pszICMS[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vBCEfet", 1));
					pszICMS[9] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pICMSEfet", 1));
					pszICMS[10] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSEfet", 1));
				}

				setvBCICMS("");

				iRetorno = fnConfigIcms60(pszICMS);
				return iRetorno;
			}
			pszOrig = pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\orig", 1);
			if (!fnTaVazio(pszOrig)) {
				// This 14-slot layout is shared with ICMS90. pFCP and pFCPST at 12 and 13 are the
				// only version-dependent slots.
				pszICMS = new String[14];

				pszICMS[0] = pszOrig;
				pszICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\CST", 1);
				pszICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\modBC", 1);
				pszICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pRedBC", 1));
				pszICMS[4] = pszCargaTributaria;
				pszICMS[5] = pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\modBCST", 1);
				pszICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pMVAST", 1));
				pszICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pRedBCST", 1));
				pszICMS[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\vBCST", 1));
				pszICMS[9] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pICMSST", 1));
				pszICMS[10] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\vICMSDeson", 1));
				pszICMS[11] = pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\motDesICMS", 1);
				if(strVersaoNT.matches("4\\.?00")) {
					pszICMS[12] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pFCP", 1));
					pszICMS[13] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pFCPST", 1));
				}


				iRetorno = fnConfigIcms70(pszICMS);
				return iRetorno;
			}
			pszOrig = pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\orig", 1);
			if (!fnTaVazio(pszOrig)) {
				// This is the same layout as ICMS70, but unlike ICMS70 this group clears vBCICMS
				// before configuring.
				pszICMS = new String[14];

				pszICMS[0] = pszOrig;
				pszICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\CST", 1);
				pszICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\modBC", 1);
				pszICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pRedBC", 1));
				pszICMS[4] = pszCargaTributaria;
				pszICMS[5] = pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\modBCST", 1);
				pszICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pMVAST", 1));
				pszICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pRedBCST", 1));
				pszICMS[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\vBCST", 1));
				pszICMS[9] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pICMSST", 1));
				pszICMS[10] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\vICMSDeson", 1));
				pszICMS[11] = pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\motDesICMS", 1);
				if(strVersaoNT.matches("4\\.?00")) {
					pszICMS[12] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pFCP", 1));
					pszICMS[13] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pFCPST", 1));
				}

				setvBCICMS("");

				iRetorno = fnConfigIcms90(pszICMS);
				return iRetorno;
			}
			pszOrig = pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\orig", 1);
			if (!fnTaVazio(pszOrig)) {
				// ICMSPart adds pBCOp and UFST after the ST fields, and has no vICMSDeson or
				// version-dependent slots.
				pszICMS = new String[12];

				pszICMS[0] = pszOrig;
				pszICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\CST", 1);
				pszICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\modBC", 1);
				pszICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pRedBC", 1));
				pszICMS[4] = pszCargaTributaria;
				pszICMS[5] = pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\modBCST", 1);
				pszICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pMVAST", 1));
				pszICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pRedBCST", 1));
				pszICMS[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\vBCST", 1));
				pszICMS[9] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pICMSST", 1));
				pszICMS[10] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pBCOp", 1));
				pszICMS[11] = pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\UFST", 1);

				iRetorno = fnConfigIcmsPart(pszICMS);
				return iRetorno;
			}
			pszOrig = pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\orig", 1);
			if (!fnTaVazio(pszOrig)) {
				pszICMS = new String[6];

				pszICMS[0] = pszOrig;
				pszICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\CST", 1);
				pszICMS[2] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\vBCSTRet", 1));
				pszICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\vICMSSTRet", 1));
				pszICMS[4] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\vBCSTDest", 1));
				pszICMS[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\vICMSSTDest", 1));

				iRetorno = fnConfigIcmsST(pszICMS);
				return iRetorno;
			}
			pszOrig = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN101\\orig", 1);
			if (!fnTaVazio(pszOrig)) {
				pszICMS = new String[4];

				pszICMS[0] = pszOrig;
				pszICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN101\\CSOSN", 1);
				pszICMS[2] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN101\\pCredSN", 1));
				pszICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN101\\vCredICMSSN", 1));

				iRetorno = fnConfigIcmsSN101(pszICMS);
				return iRetorno;
			}
			pszOrig = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN102\\orig", 1);
			if (!fnTaVazio(pszOrig)) {
				pszICMS = new String[2];

				pszICMS[0] = pszOrig;
				pszICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN102\\CSOSN", 1);

				setvBCICMS("");

				iRetorno = fnConfigIcmsSN102(pszICMS);
				return iRetorno;
			}
			pszOrig = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\orig", 1);
			if (!fnTaVazio(pszOrig)) {
				// SN201 carries both the ST fields and the credit fields pCredSN and vCredICMSSN.
				// SN202 below has the same layout without the credit pair.
				pszICMS = new String[10];

				pszICMS[0] = pszOrig;
				pszICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\CSOSN", 1);
				pszICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\modBCST", 1);
				pszICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pMVAST", 1));
				pszICMS[4] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pRedBCST", 1));
				pszICMS[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\vBCST", 1));
				pszICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pICMSST", 1));
				pszICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pCredSN", 1));
				pszICMS[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\vCredICMSSN", 1));
				if(strVersaoNT.matches("4\\.?00")) {
					pszICMS[9] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pFCPST", 1));
				}

				iRetorno = fnConfigIcmsSN201(pszICMS);
				return iRetorno;
			}
			pszOrig = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\orig", 1);
			if (!fnTaVazio(pszOrig)) {
				pszICMS = new String[8];

				pszICMS[0] = pszOrig;
				pszICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\CSOSN", 1);
				pszICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\modBCST", 1);
				pszICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pMVAST", 1));
				pszICMS[4] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pRedBCST", 1));
				pszICMS[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\vBCST", 1));
				pszICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pICMSST", 1));
				if(strVersaoNT.matches("4\\.?00")) {
					pszICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pFCPST", 1));
				}

				iRetorno = fnConfigIcmsSN202(pszICMS);
				return iRetorno;
			}
			pszOrig = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\orig", 1);
			if (!fnTaVazio(pszOrig)) {
				pszICMS = new String[11];

				pszICMS[0] = pszOrig;
				pszICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\CSOSN", 1);
				pszICMS[2] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vBCSTRet", 1));
				pszICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSSTRet", 1));
				if(strVersaoNT.matches("4\\.?00")) {
					pszICMS[4] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pFCPSTRet", 1));
					pszICMS[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pST", 1));
					pszICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSSubstituto", 1));
					pszICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pRedBCEfet", 1));
					pszICMS[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vBCEfet", 1));
					pszICMS[9] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pICMSEfet", 1));
					pszICMS[10] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSEfet", 1));
				}

				setvBCICMS("");

				iRetorno = fnConfigIcmsSN500(pszICMS);
				return iRetorno;
			}
			pszOrig = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\orig", 1);
			if (!fnTaVazio(pszOrig)) {
				// SN900 is the only SN group that receives modBC, pRedBC and the tax load. With
				// pFCPST at index 12 it uses 13 slots, one fewer than ICMS90.
				pszICMS = new String[13];

				pszICMS[0] = pszOrig;
				pszICMS[1] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\CSOSN", 1);
				pszICMS[2] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\modBC", 1);
				pszICMS[3] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pRedBC", 1));
				pszICMS[4] = pszCargaTributaria;
				pszICMS[5] = pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\modBCST", 1);
				pszICMS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pMVAST", 1));
				pszICMS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pRedBCST", 1));
				pszICMS[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\vBCST", 1));
				pszICMS[9] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pICMSST", 1));
				pszICMS[10] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pCredSN", 1));
				pszICMS[11] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\vCredICMSSN", 1));
				if(strVersaoNT.matches("4\\.?00")) {
					pszICMS[12] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pFCPST", 1));
				}

				setvBCICMS("");

				iRetorno = fnConfigIcmsSN900(pszICMS);
				return iRetorno;
			}

		}
		catch (TelleviaException e) {
			// TelleviaException is rethrown unchanged. Other exceptions are not caught here either,
			// so any of them ends the lookup without reaching the return of 1.
			throw e;
		}

		/* No ICMS group configured */
		return 1;
	}


	private int fnCarregarISS(String pszCargaTributaria) {
		int iRetorno = 0;

		// Positions are fixed. Slot 1 comes from the caller, and every other slot is read under
		// IMPOSTO\ISSQN. Amounts pass through fnNormalizarDecimais, while codes and indicators are
		// passed as read.
		String [] pszISS = new String [16];

		try {

			/** vBC **/
			pszISS[0] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vBC", 1));
			/** cSitTrib **/
			pszISS[1] = pszCargaTributaria;
			/** vISSQN **/
			pszISS[2] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vISSQN", 1));
			/** cMunFG **/
			pszISS[3] = pesquisarValor("IMPOSTO\\ISSQN\\cMunFG", 1);
			/** cListServ **/
			pszISS[4] = pesquisarValor("IMPOSTO\\ISSQN\\cListServ", 1);
			/** vDeducao **/
			pszISS[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vDeducao", 1));
			/** vOutro **/
			pszISS[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vOutro", 1));
			/** vDescIncond **/
			pszISS[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vDescIncond", 1));
			/** vDescCond **/
			pszISS[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vDescCond", 1));
			/** vISSRet **/
			pszISS[9] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vISSRet", 1));
			/** indISS **/
			pszISS[10] = pesquisarValor("IMPOSTO\\ISSQN\\indISS", 1);
			/** cServico **/
			pszISS[11] = pesquisarValor("IMPOSTO\\ISSQN\\cServico", 1);
			/** cMun **/
			pszISS[12] = pesquisarValor("IMPOSTO\\ISSQN\\cMun", 1);
			/** cPais **/
			pszISS[13] = pesquisarValor("IMPOSTO\\ISSQN\\cPais", 1);
			/** nProcesso **/
			pszISS[14] = pesquisarValor("IMPOSTO\\ISSQN\\nProcesso", 1);
			/** indIncentivo **/
			pszISS[15] = pesquisarValor("IMPOSTO\\ISSQN\\indIncentivo", 1);

			setvBCISSQN("");
			iRetorno = fnConfigIssqn(pszISS);

		} catch (TelleviaException e){
            // A TelleviaException from a lookup or a config call propagates unchanged, so no partial
            // result is returned.
            throw e;
        }

		return iRetorno;
	}

	private int fnCarregarPIS() {
		int iRetorno = 0;
		String pszCST = null;
		String[] pszPIS = null;

        try {
			// Groups are tried in a fixed order: ALIQ, QTDE, NT, then OUTR. Only the first group
			// with a non-empty CST is configured, and later groups are not read once one matches.
			// The array has 2, 2, 1 or 3 slots depending on the group.
			pszCST = pesquisarValor("IMPOSTO\\PIS\\PISALIQ\\CST", 1);

			if (!fnTaVazio(pszCST)) {
				pszPIS = new String[2];

				pszPIS[0] = pszCST;
				pszPIS[1] = fnNormalizarDecimais(pesquisarValor(
						"IMPOSTO\\PIS\\PISALIQ\\pPIS", 1));

				setvBCPIS("");
				iRetorno = fnConfigPisAliq(pszPIS);
			} else {

				pszCST = pesquisarValor("IMPOSTO\\PIS\\PISQTDE\\CST", 1);

				if (!fnTaVazio(pszCST)) {
					pszPIS = new String[2];

					pszPIS[0] = pszCST;
					pszPIS[1] = pesquisarValor(
							"IMPOSTO\\PIS\\PISQTDE\\vAliqProd", 1);

					setvBCPIS("");
					iRetorno = fnConfigPisQtde(pszPIS);
				} else {

					pszCST = pesquisarValor("IMPOSTO\\PIS\\PISNT\\CST", 1);

					if (!fnTaVazio(pszCST)) {
						pszPIS = new String[1];

						pszPIS[0] = pszCST;

						setvBCPIS("");
						iRetorno = fnConfigPisNT(pszPIS);
					} else {

						pszCST = pesquisarValor("IMPOSTO\\PIS\\PISOUTR\\CST", 1);

						if (!fnTaVazio(pszCST)) {
							pszPIS = new String[3];

							pszPIS[0] = pszCST;
							// pPIS is normalized, but vAliqProd in slot 2 is passed as read, as in
							// the QTDE group.
							pszPIS[1] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\PIS\\PISOUTR\\pPIS", 1));
							pszPIS[2] = pesquisarValor("IMPOSTO\\PIS\\PISOUTR\\vAliqProd", 1);

							setvBCPIS("");
							iRetorno = fnConfigPisOutr(pszPIS);
						} else {
							// Reached only when none of the four PIS groups has a CST; nothing is
							// configured and 1 is returned instead of a config result.
							return 1;
						}
					}
				}
			}
        }catch (TelleviaException e){
            throw e;
        }

		return iRetorno;
	}

	private int fnCarregarPISST() {
		int iRetorno = 0;

        String pszpPIS = null;
		String pszvAliqProd = null;

        String[] pszPISST = new String[2];

        try {
			// pPIS takes precedence over vAliqProd. Only one slot is filled, and the other is left
			// null when the array reaches fnConfigPisst.
			pszpPIS = pesquisarValor("IMPOSTO\\PIS\\PISST\\pPIS", 1);
			if (!fnTaVazio(pszpPIS)) {
				pszPISST[0] = fnNormalizarDecimais(pszpPIS);
				iRetorno = fnConfigPisst(pszPISST);
				return iRetorno;
			}

			pszvAliqProd = pesquisarValor("IMPOSTO\\PIS\\PISST\\vAliqProd", 1);
			if (!fnTaVazio(pszvAliqProd)) {
				pszPISST[1] = pszvAliqProd;
				iRetorno = fnConfigPisst(pszPISST);
				return iRetorno;
			}

        } catch (TelleviaException e){
            throw e;
        }

		// Reached only when both pPIS and vAliqProd are empty.
		return 1;
	}

	private int fnCarregarCOFINS() {

		int iRetorno = 0;
		String pszCST = null;
		String[] pszCOFINS = null;

        try {
			// Same precedence as the PIS loader: ALIQ, QTDE, NT, then OUTR. Only the first
			// non-empty CST is used.
			pszCST = pesquisarValor("IMPOSTO\\COFINS\\COFINSALIQ\\CST", 1);

			if (!fnTaVazio(pszCST)) {
				pszCOFINS = new String[2];

				pszCOFINS[0] = pszCST;
				pszCOFINS[1] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\COFINS\\COFINSALIQ\\pCOFINS", 1));
				setvBCCOFINS("");
				iRetorno = fnConfigCofinsAliq(pszCOFINS);
			} else {

				pszCST = pesquisarValor("IMPOSTO\\COFINS\\COFINSQTDE\\CST", 1);

				if (!fnTaVazio(pszCST)) {
					pszCOFINS = new String[2];

					pszCOFINS[0] = pszCST;
					pszCOFINS[1] = pesquisarValor("IMPOSTO\\COFINS\\COFINSQTDE\\vAliqProd", 1);

					setvBCCOFINS("");
					iRetorno = fnConfigCofinsQtde(pszCOFINS);
				} else {

					pszCST = pesquisarValor("IMPOSTO\\COFINS\\COFINSNT\\CST", 1);

					if (!fnTaVazio(pszCST)) {
						pszCOFINS = new String[1];

						pszCOFINS[0] = pszCST;

						setvBCCOFINS("");
						iRetorno = fnConfigCofinsNT(pszCOFINS);
					} else {

						pszCST = pesquisarValor("IMPOSTO\\COFINS\\COFINSOUTR\\CST", 1);

						if (!fnTaVazio(pszCST)) {
							pszCOFINS = new String[3];

							pszCOFINS[0] = pszCST;
							pszCOFINS[1] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\COFINS\\COFINSOUTR\\pCOFINS", 1));
							pszCOFINS[2] = pesquisarValor("IMPOSTO\\COFINS\\COFINSOUTR\\vAliqProd", 1);

							setvBCCOFINS("");
							iRetorno = fnConfigCofinsOutr(pszCOFINS);
						}
					}
				}
			}

        } catch (TelleviaException e){
            throw e;
        }

		// When none of the four COFINS groups has a CST, no config call runs and 0 is returned,
		// unlike the PIS loader, which returns 1 in that case.
		return iRetorno;
	}

	private int fnCarregarCOFISST() {
		int iRetorno = 0;

		String pszpCOFINS = null;
		String pszvAliqProd = null;

		String[] pszCOFINSST = new String[2];

        try {
			// pCOFINS takes precedence over vAliqProd, and the unused slot stays null.
			pszpCOFINS = pesquisarValor("IMPOSTO\\COFINS\\COFINSST\\pCOFINS", 1);
			if (!fnTaVazio(pszpCOFINS)) {
				pszCOFINSST[0] = fnNormalizarDecimais(pszpCOFINS);
				iRetorno = fnConfigCofinsst(pszCOFINSST);
				return iRetorno;
			}

			pszvAliqProd = pesquisarValor("IMPOSTO\\COFINS\\COFINSST\\vAliqProd", 1);
			if (!fnTaVazio(pszvAliqProd)) {
				pszCOFINSST[1] = pszvAliqProd;
				iRetorno = fnConfigCofinsst(pszCOFINSST);
				return iRetorno;
			}

		} catch (TelleviaException e){
            throw e;
        }

		return 1;
	}

	private int fnCarregarCombustivel() {
		int iRetorno = 0;

		String strUsoFuturo = "";

        String[] pszCombustivel = new String[14];

        try {
            /** cProdANP **/
            String strcProdANP = pesquisarValor("PROD\\COMB\\cProdANP", 1);
            // Without cProdANP, no other fuel field is read and 1 is returned.
            if (fnTaVazio(strcProdANP)) {
                return 1;
            }
            pszCombustivel[0] = strcProdANP;
            pszCombustivel[1] = "";
            /** CODIF **/
            pszCombustivel[2] = pesquisarValor("PROD\\COMB\\CODIF", 1);
            /** qTemp **/
            pszCombustivel[3] = pesquisarValor("PROD\\COMB\\qTemp", 1);
            /** UFCons **/
            pszCombustivel[4] = pesquisarValor("PROD\\COMB\\UFCons", 1);
            /** qBCProd **/
            pszCombustivel[5] = pesquisarValor("PROD\\CIDE\\qBCProd", 1);
            /** vAliqProd **/
            pszCombustivel[6] = pesquisarValor("PROD\\CIDE\\vAliqProd", 1);
            /** vCide **/
            pszCombustivel[7] = pesquisarValor("PROD\\CIDE\\vCIDE", 1);

            // Slots 1 and 8 through 12 are always sent as empty strings, which keeps the fixed
            // 14-slot positions.
            pszCombustivel[8] = "";
            pszCombustivel[9] = "";
            pszCombustivel[10] = "";
            pszCombustivel[11] = "";
            pszCombustivel[12] = "";

            /** optional fields, passed as "name=value;" pairs in the last position **/
            String strdescANP = pesquisarValor("PROD\\COMB\\descANP", 1);
            if (!fnTaVazio(strdescANP)) {
                strUsoFuturo += "descANP=" + strdescANP + ";";
            }

            String strpGLP = pesquisarValor("PROD\\COMB\\pGLP", 1);
            if (!fnTaVazio(strpGLP)) {
                strUsoFuturo += "pGLP=" + strpGLP + ";";
            }

            String strpGNn = pesquisarValor("PROD\\COMB\\pGNn", 1);
            if (!fnTaVazio(strpGNn)) {
                strUsoFuturo += "pGNn=" + strpGNn + ";";
            }

            String strpGNi = pesquisarValor("PROD\\COMB\\pGNi", 1);
            if (!fnTaVazio(strpGNi)) {
                strUsoFuturo += "pGNi=" + strpGNi + ";";
            }

            String strvPart = pesquisarValor("PROD\\COMB\\vPart", 1);
            if (!fnTaVazio(strvPart)) {
                strUsoFuturo += "vPart=" + strvPart + ";";
            }

            // Holds the optional fields in the order descANP, pGLP, pGNn, pGNi, vPart, each as
            // name=value followed by a semicolon. For example, descANP "X" and vPart "2.50" give
            // "descANP=X;vPart=2.50;". It stays empty when none of them is set.
            pszCombustivel[13] = strUsoFuturo;

            iRetorno = fnConfCombustivel(pszCombustivel);

        } catch (TelleviaException e) {
            throw e;
        }

		return iRetorno;
	}


    /**
     * Registra um item com todos os parametros obrigatorios para a venda
     *
     * @param pszCargaTributaria - Carga tributária ou código situação tributária
     *                           (ICMS): <br>ICMS - T17(alíquota efetiva) ou S17 (alíquota SN) / substituição tributária (ST) - F (substituição tributária) ou I (isento): <br>ISSQN - S17 (alíquota efetiva), T17 (alíquota SN)
     * @param pszQuantidade      - Valor formatado com quatro casas decimais.
     * @param pszPrecoUnitario   - Valor formatado com duas casas decimais.
     * @param pszTipoDescAcresc  - Valores possíveis:<br> D$ para desconto em valor absoluto; <br> A$ para acréscimo em valor absoluto; <br> D% ou A% para valor percentual;
     * @param pszValorDescAcresc - Valor formatado com duas casas decimais.
     * @param pszCodigoItem      - Valor texto livre. Sem caracteres especiais.
     * @param pszNCM             - Valor texto livre de 8 dígitos numéricos.
     * @param pszCFOP            - Valor texto livre de 4 dígitos numéricos.
     * @param pszUnidadeMedida   - Valor texto livre. Sem caracteres especiais.
     * @param pszDescricaoItem   - Valor texto livre. Sem caracteres especiais.
     * @param pszCEST            - Metaparametros em tags xml:
     *                           <br><strong>CEST</strong>: <br>&lt;CEST&gt;XXXXXXX&lt;/CEST&gt;
     *                           <br><br><strong>CodBarras</strong>: <br>&lt;cEAN&gt;XXXXX&lt;/cEAN&gt;
     *                           <br><br><strong>CodBarras Tributário</strong>: <br>&lt;cEANTrib&gt;XXXXX&lt;/cEANTrib&gt;
     *                           <br><br><strong>Número do Pedido</strong>: <br>&lt;xPed&gt;XXXXX&lt;/xPed&gt;
     *                           <br><br><strong>Nitem Pedido</strong>: <br>&lt;nItemPed&gt;XXXXXX&lt;/nItemPed&gt;
     *                           <br><br><strong>Valor do Frete</strong>: <br>&lt;vFrete&gt;XXXXX&lt;/vFrete&gt;
     *                           <br><br><strong>Tipo de Escala</strong>: <br>&lt;indEscala&gt;XXXXX&lt;/indEscala&gt;
     *                           <br><br><strong>CNPJ do Fabricante</strong>: <br>&lt;CNPJFab&gt;XXXXX&lt;/CNPJFab&gt;
     *                           <br><br><strong>Código de Benefício</strong>: <br>&lt;cBenef&gt;XXXXX&lt;/cBenef&gt;
     *                           <br><br><strong>Unidade Tributável</strong>: <br>&lt;uTrib&gt;XXXXX&lt;/uTrib&gt;
     *                           <br><br><strong>Quantidade Tributável</strong>: <br>&lt;qTrib&gt;XXXXX&lt;/qTrib&gt;
     *                           <br><br><strong>Valor Unitário</strong>: <br>&lt;vUnTrib&gt;XXXXX&lt;/vUnTrib&gt;
     * @return Retorno da geracao da persistencia do item; erros sao lancados como TelleviaException.
     * Limitação: ICMS ou ISSQN devem estar configurados para a venda.
     */
    public int fnVenderCompletoNFCePersistencia(String pszCargaTributaria, String pszQuantidade, String pszPrecoUnitario, String pszTipoDescAcresc, String pszValorDescAcresc, String pszCodigoItem, String pszNCM, String pszCFOP, String pszUnidadeMedida, String pszDescricaoItem, String pszCEST) {
        int iRetorno = -1;
        // Selling requires fnVerificarEstadoNota(2) to return 1, and any other return becomes the
        // exception code.
        if (fnVerificarEstadoNota(2) != 1) {
            iRetorno = fnVerificarEstadoNota(2);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para vender");
        }
        try {
            String strAux = null;
            // The tax configuration is checked with the raw code, such as "T17", before the code
            // is turned into a numeric rate.
            iRetorno = fnCarregarImpostos(pszCargaTributaria);
            if (iRetorno != 1) {
                throw new TelleviaException(iRetorno, "Erro encontrado: Erro ao verificar impostos configurados");
            }
            if ((pszCargaTributaria.contains("S")) || (pszCargaTributaria.contains("T"))) {
                strAux = pszCargaTributaria.replace("S", "").replace("T", "").replace(".", "");
                // Dots are stripped before dividing by 100, so the number of digits decides the
                // rate. "T17" gives "17" and 0.17, formatted as "0.17". "T17.00" gives "1700" and
                // 17.00, formatted as "17.00". The letter itself is discarded here.
                pszCargaTributaria = fnFormatarValor("%.2f", ((double) Double.parseDouble(strAux) / 100.00));
            }
            // Exempt (I) and tax substitution (F) codes persist a rate of 0.00. This runs after
            // the S/T rewrite, so it also overrides any code that contains both kinds of letter.
            if (pszCargaTributaria.contains("I") || pszCargaTributaria.contains("F")) {
                pszCargaTributaria = "0.00";
            }
            // Metaparameters are read from XML-like tags in pszCEST. cEAN, cEANTrib, CEST, CFOP,
            // NCM, indEscala, CNPJFab and cBenef fall back to the PROD registry keys when empty.
            // xPed, nItemPed, vFrete, uTrib, qTrib and vUnTrib have no fallback.
            String strcEAN = fnRetornarMetaparametro(pszCEST, "cEAN");
            if (fnTaVazio(strcEAN)) {
                strcEAN = pesquisarValor("PROD\\cEAN", 1);
            }
            String strcEANTrib = fnRetornarMetaparametro(pszCEST, "cEANTrib");
            if (fnTaVazio(strcEANTrib)) {
                strcEANTrib = pesquisarValor("PROD\\cEANTrib", 1);
            }
            String strxPed = fnRetornarMetaparametro(pszCEST, "xPed");
            String strnItemPed = fnRetornarMetaparametro(pszCEST, "nItemPed");
            String strCEST = fnRetornarMetaparametro(pszCEST, "CEST");
            if (fnTaVazio(strCEST)) {
                strCEST = pesquisarValor("PROD\\CEST", 1);
            }
            if (fnTaVazio(pszCFOP)) {
                pszCFOP = pesquisarValor("PROD\\CFOP", 1);
            }
            if (fnTaVazio(pszNCM)) {
                pszNCM = pesquisarValor("PROD\\NCM", 1);
            }
            String strvFrete = fnRetornarMetaparametro(pszCEST, "vFrete");
            String strindEscala = fnRetornarMetaparametro(pszCEST, "indEscala");
            if (fnTaVazio(strindEscala)) {
                strindEscala = pesquisarValor("PROD\\indEscala", 1);
            }
            String strCNPJFab = fnRetornarMetaparametro(pszCEST, "CNPJFab");
            if (fnTaVazio(strCNPJFab)) {
                strCNPJFab = pesquisarValor("PROD\\CNPJFab", 1);
            }
            String strcBenef = fnRetornarMetaparametro(pszCEST, "cBenef");
            if (fnTaVazio(strcBenef)) {
                strcBenef = pesquisarValor("PROD\\cBenef", 1);
            }
            String struTrib = fnRetornarMetaparametro(pszCEST, "uTrib");
            String strqTrib = fnRetornarMetaparametro(pszCEST, "qTrib");
            String strvUnTrib = fnRetornarMetaparametro(pszCEST, "vUnTrib");
            // Tag names and values are parallel arrays of 12 slots, and the limit arrays below
            // follow the same order. Slot 10 holds only the resolved CEST, not the whole
            // metaparameter string. Slot 11 is a placeholder that is later filled with vProd.
            String[] tag = new String[]{"pszCargaTributaria", "pszQuantidade", "pszPrecoUnitario", "pszTipoDescAcresc", "pszValorDescAcresc", "pszCodigoItem", "pszNCM", "pszCFOP", "pszUnidadeMedida", "pszDescricaoItem", "pszCEST", ""};
            String[] valoresCompleto = {pszCargaTributaria, pszQuantidade, pszPrecoUnitario, pszTipoDescAcresc, pszValorDescAcresc, pszCodigoItem, pszNCM, pszCFOP, pszUnidadeMedida, pszDescricaoItem, strCEST, ""};
			/* Normalizar o separador decimal dos valores */
            for (int i = 0; i < valoresCompleto.length; i++) {
                valoresCompleto[i] = fnTratarSeparadorDecimais(valoresCompleto[i]);
            }
            // These are per-slot length limits. CFOP must have exactly 4 characters and the type
            // exactly 2. NCM accepts 2 to 8 characters. Slot 11 is 0/0 because it is still empty
            // at validation.
            int[] maximo_array = {5, 15, 15, 2, 15, 60, 8, 4, 6, 120, 500/* param CEST */, 0};
            int[] minimo_array = {1, 1, 1, 2, 1, 1, 2, 4, 1, 1, 1, 0};
            // Only slots 0 to 9 are mandatory, so CEST may be empty.
            if (fnTaVazio(valoresCompleto[0]) || fnTaVazio(valoresCompleto[1]) || fnTaVazio(valoresCompleto[2]) || fnTaVazio(valoresCompleto[3]) || fnTaVazio(valoresCompleto[4]) || fnTaVazio(valoresCompleto[5]) || fnTaVazio(valoresCompleto[6]) || fnTaVazio(valoresCompleto[7]) || fnTaVazio(valoresCompleto[8]) || fnTaVazio(valoresCompleto[9])) {
                throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
            }
            // The discount type in slot 3 is not numeric and is skipped. A non-numeric value in
            // the other slots raises NumberFormatException, which the TelleviaException catch below
            // does not handle.
            if (Double.valueOf(valoresCompleto[0]) < 0 || Double.valueOf(valoresCompleto[1]) < 0 || Double.valueOf(valoresCompleto[2]) < 0 || Double.valueOf(valoresCompleto[4]) < 0) {
                throw new TelleviaException(-99, "Parametro com valor negativo");
            }
            // The description is sanitized before length validation, so the 120 limit applies to
            // the sanitized text.
            String pszDescricao = fnTratarCaracteresEspeciais(valoresCompleto[9], 1);
            valoresCompleto[9] = pszDescricao;
            if (fnValidarParametro(tag, valoresCompleto, minimo_array, maximo_array) != 1) {
                iRetorno = fnValidarParametro(tag, valoresCompleto, minimo_array, maximo_array);
                throw new TelleviaException(iRetorno, "Erro ao validar parametros da venda");
            }
            double dbvDesc = 0;
            double dbvOutr = 0;
            double dbDescAcresCalculado = 0;
            double dbPrecoUnitario = Double.valueOf(valoresCompleto[2]);
            double dbQuantidade = Double.valueOf(valoresCompleto[1]);
            // Product value is price times quantity, reduced to 2 places. For example, 2.50 ×
            // 3.3330 = 8.3325 becomes 8.33.
            double dbvProd = arredondarTruncar(dbPrecoUnitario * dbQuantidade, 2);
            // "$" takes the value as an absolute amount, and "%" takes it as a percentage of
            // vProd. For example, 10% of 8.33 = 0.833, which becomes 0.83 at the next step. A type
            // with neither symbol leaves the amount at 0.
            if (valoresCompleto[3].contains("$")) {
                dbDescAcresCalculado = Double.valueOf(valoresCompleto[4]);
            } else if (valoresCompleto[3].contains("%")) {
				/* Calcular o valor absoluto do desconto/acrescimo */
                dbDescAcresCalculado = (dbvProd * (Double.valueOf(valoresCompleto[4]) / 100));
            }
            // "D" fills only vDesc and "A" fills only vOutr, so the other one always stays 0.00.
            if (valoresCompleto[3].contains("D")) {
				/* Formatar os parametros de desconto para persistencia */
                dbvDesc = arredondarTruncar(dbDescAcresCalculado, 2);
            } else if (valoresCompleto[3].contains("A")) {
				/* Formatar os parametros de acrescimo para persistencia */
                dbvOutr = arredondarTruncar(dbDescAcresCalculado, 2);
            }
            // Slots 3 and 4 change meaning here, from discount type and value to vDesc and vOutr,
            // and their tags are renamed to match. The base computation at the end reads these
            // slots by index, so the order must stay.
            valoresCompleto[3] = fnFormatarValor("%.2f", dbvDesc);
            tag[3] = "pszvDesc";
            valoresCompleto[4] = fnFormatarValor("%.2f", dbvOutr);
            tag[4] = "pszvOutr";
            valoresCompleto[11] = fnFormatarValor("%.2f", dbvProd);
            tag[11] = "pszvProd";
            ArrayList<String> pszDadosPersistenciaTemp = new ArrayList<String>();
            // Each persisted record is a "tag" D_CERQUILHA "value" pair.
            for (int i = 0; i < tag.length; i++) {
                pszDadosPersistenciaTemp.add(tag[i] + D_CERQUILHA + valoresCompleto[i]);
            }
            // This snapshot holds only the 12 base entries. The tax handlers below receive it, so
            // the tax, fuel and trace records appended later are never visible to them.
            String[] pszItemVenda = new String[pszDadosPersistenciaTemp.size()];
            pszItemVenda = pszDadosPersistenciaTemp.toArray(pszItemVenda);
            pszDadosPersistenciaTemp.add("pszcEAN" + D_CERQUILHA + strcEAN);
            String[] pszLeiImpostoTemp = getLeiImposto();
            String[] pszComb = getCombustivel();
            String[] pszICMSTemp = getImpostoICMS();
            String[] pszISSTemp = getImpostoISS();
            String[] pszPISTemp = getImpostoPIS();
            String[] pszPISSTTemp = getImpostoPISST();
            String[] pszCOFINSTemp = getImpostoCOFINS();
            String[] pszCOFINSSTTemp = getImpostoCOFINSST();
            String[] pszRastroTEMP = getRastro();
            // An explicit tax-law configuration wins. Otherwise, Habilitar values 1 to 4 build the
            // configuration from the NCM, which may already come from the registry fallback.
            String pszHabilitarLeiImposto = pesquisarValor("NFCE\\LEIDOIMPOSTO\\Habilitar", 1);
            if (pszLeiImpostoTemp != null) {
                String[] pszRetornoLeiImposto = fnTratarImpostoLei(pszLeiImpostoTemp, pszItemVenda);
                for (int i = 0; i < pszRetornoLeiImposto.length; i++) {
                    if (!fnTaVazio(pszRetornoLeiImposto[i])) {
                        pszDadosPersistenciaTemp.add(pszRetornoLeiImposto[i]);
                    }
                }
            } else if (pszHabilitarLeiImposto.equals("1") || pszHabilitarLeiImposto.equals("2") || pszHabilitarLeiImposto.equals("3") || pszHabilitarLeiImposto.equals("4")) {
                pszLeiImpostoTemp = fnTratarTagLeiImposto(pszNCM);
                String[] pszRetornoLeiImposto = fnTratarImpostoLei(pszLeiImpostoTemp, pszItemVenda);
                for (int i = 0; i < pszRetornoLeiImposto.length; i++) {
                    if (!fnTaVazio(pszRetornoLeiImposto[i])) {
                        pszDadosPersistenciaTemp.add(pszRetornoLeiImposto[i]);
                    }
                }
            }
            if (pszComb != null) {
                String[] pszRetornoComb = fnTratarImpostoCombustivel(pszComb, pszItemVenda);
                for (int i = 0; i < pszRetornoComb.length; i++) {
                    if (!fnTaVazio(pszRetornoComb[i])) {
                        pszDadosPersistenciaTemp.add(pszRetornoComb[i]);
                    }
                }
            }
            if (pszRastroTEMP != null) {
                for (int i = 0; i < pszRastroTEMP.length; i++) {
                    if (!fnTaVazio(pszRastroTEMP[i])) {
                        pszDadosPersistenciaTemp.add(pszRastroTEMP[i]);
                    }
                }
            }
            /* Obter valores e adicionar apenas registros existentes */
            String[] pszRetornoICMS = null;
            String[] pszRetornoISS = null;
            // ICMS takes priority over ISSQN, and only one of them is persisted. A ConfImposto of
            // "1" calculates the tax, and any other value persists the configured detail. Having
            // neither one aborts the sale with -99.
            if (pszICMSTemp != null) {
                strAux = procurarTagPersistencia("ConfImposto", pszICMSTemp);
                if (strAux.equals("1")) {/* Calcular */
                    pszRetornoICMS = fnCalcularImpostoICMS(pszItemVenda, pszICMSTemp);
                } else {/* Detalhar */
                    pszRetornoICMS = fnTratarImpostoICMS(pszICMSTemp, pszItemVenda);
                }
                for (int i = 0; i < pszRetornoICMS.length; i++) {
                    if (!fnTaVazio(pszRetornoICMS[i])) {
                        pszDadosPersistenciaTemp.add(pszRetornoICMS[i]);
                    }
                }
            } else if (pszISSTemp != null) {
                strAux = strAux = procurarTagPersistencia("ConfImposto", pszISSTemp);
                if (strAux.equals("1")) {/* Calcular */
                    pszRetornoISS = fnCalcularImpostoISSQN(pszItemVenda, pszISSTemp);
                } else {/* Detalhar */
                    pszRetornoISS = fnTratarImpostoISS(pszISSTemp, pszItemVenda);
                }
                for (int i = 0; i < pszRetornoISS.length; i++) {
                    if (!fnTaVazio(pszRetornoISS[i])) {
                        pszDadosPersistenciaTemp.add(pszRetornoISS[i]);
                    }
                }
            } else {
                throw new TelleviaException(-99, "Erro encontrado: ICMS/ISSQN nao configurado para venda");
            }
            if (pszPISTemp != null) {
                String[] pszRetornoPIS = fnTratarImpostoPIS(pszPISTemp, pszItemVenda);
                for (int i = 0; i < pszRetornoPIS.length; i++) {
                    if (!fnTaVazio(pszRetornoPIS[i])) {
                        pszDadosPersistenciaTemp.add(pszRetornoPIS[i]);
                    }
                }
            }
            if (pszPISSTTemp != null) {
                String[] pszRetornoPISST = fnTratarPISST(pszPISSTTemp, pszItemVenda);
                for (int i = 0; i < pszRetornoPISST.length; i++) {
                    if (!fnTaVazio(pszRetornoPISST[i])) {
                        pszDadosPersistenciaTemp.add(pszRetornoPISST[i]);
                    }
                }
            }
            if (pszCOFINSTemp != null) {
                String[] pszRetornoCOFINS = fnTratarImpostoCOFINS(pszCOFINSTemp, pszItemVenda);
                for (int i = 0; i < pszRetornoCOFINS.length; i++) {
                    if (!fnTaVazio(pszRetornoCOFINS[i])) {
                        pszDadosPersistenciaTemp.add(pszRetornoCOFINS[i]);
                    }
                }
            }
            if (pszCOFINSSTTemp != null) {
                String[] pszRetornoCOFINSST = fnTratarCOFINSST(pszCOFINSSTTemp, pszItemVenda);
                for (int i = 0; i < pszRetornoCOFINSST.length; i++) {
                    if (!fnTaVazio(pszRetornoCOFINSST[i])) {
                        pszDadosPersistenciaTemp.add(pszRetornoCOFINSST[i]);
                    }
                }
            }
            for (int i = 0; i < (valoresCompleto.length - 1); i++) {
                valoresCompleto[i] = fnTratarCaracteresEspeciais(valoresCompleto[i], 1);
            }
			/* Incluir os valores informados em metaparametros */
            if (!(fnTaVazio(strcEAN))) {
                pszDadosPersistenciaTemp.add("pszcEAN" + D_CERQUILHA + strcEAN);
            }
            if (!(fnTaVazio(strcEANTrib))) {
                pszDadosPersistenciaTemp.add("pszcEANTrib" + D_CERQUILHA + strcEANTrib);
            }
            if (!(fnTaVazio(strxPed))) {
                pszDadosPersistenciaTemp.add("pszxPed" + D_CERQUILHA + strxPed);
            }
            if (!(fnTaVazio(strnItemPed))) {
                pszDadosPersistenciaTemp.add("psznItemPed" + D_CERQUILHA + strnItemPed);
            }
            if (!(fnTaVazio(strvFrete))) {
                pszDadosPersistenciaTemp.add("pszvFrete" + D_CERQUILHA + strvFrete);
            }
            if (!(fnTaVazio(strindEscala))) {
                pszDadosPersistenciaTemp.add("pszindEscala" + D_CERQUILHA + strindEscala);
            }
            if (!(fnTaVazio(strCNPJFab))) {
                pszDadosPersistenciaTemp.add("pszCNPJFab" + D_CERQUILHA + strCNPJFab);
            }
            if (!(fnTaVazio(strcBenef))) {
                pszDadosPersistenciaTemp.add("pszcBenef" + D_CERQUILHA + strcBenef);
            }
            if (!(fnTaVazio(struTrib))) {
                pszDadosPersistenciaTemp.add("pszuTrib" + D_CERQUILHA + struTrib);
            }
            if (!(fnTaVazio(strqTrib))) {
                pszDadosPersistenciaTemp.add("pszqTrib" + D_CERQUILHA + strqTrib);
            }
            if (!(fnTaVazio(strvUnTrib))) {
                pszDadosPersistenciaTemp.add("pszvUnTrib" + D_CERQUILHA + strvUnTrib);
            }
            String[] pszDadosPersistencia = new String[pszDadosPersistenciaTemp.size()];
            pszDadosPersistencia = pszDadosPersistenciaTemp.toArray(pszDadosPersistencia);
            iRetorno = objPersistenciaAuxiliar.fnGerarPersistencia(pszDadosPersistencia, 2);
            fnLimparPropriedadesVenda();
            // Base = vProd + vOutr - vDesc. For example, 8.33 + 0.00 - 0.83 = 7.50.
            double dbvBC = Double.valueOf(valoresCompleto[11]) + Double.valueOf(valoresCompleto[4]) - Double.valueOf(valoresCompleto[3]);
            setInfoEstendida(1, getContadorItens2String());
            // Stores the discount or surcharge type as the caller passed it, not the rewritten
            // slot 3.
            setInfoEstendida(2, pszTipoDescAcresc);
            setInfoEstendida(3, fnFormatarValor("%.2f", dbvBC));
        } catch (TelleviaException e) {
            throw e;
        }
        // The state is set to "2" only when the method finishes without an exception, so a failed
        // item leaves it unchanged.
        RegAlterarValor("CONFIGURACAO\\EstadoCFe", "2", 1);
        return iRetorno;
    }


    /**
     * Item operations of an NFC-e on top of Utils. Record "02" in the persistence holds the item
     * fields (qCom, qTrib, vUnCom, vProd, vDesc, vOutro).
     */



    /**
     * Reads one item in XML (prod followed by imposto), configures each tax group and then
     * registers the item. Requires note state 2. It returns the code of the last step reached.
     */
    public int fnLerXmlVenda(String xml){
        int iRetorno =-1;
        // The state is read a second time so that the exception carries its actual code.
        if(fnVerificarEstadoNota(2) != 1){
            iRetorno = fnVerificarEstadoNota(2);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para vender");
        }else{
            try{
                /* Usados para prod e imposto */
                Namespace name = null;
                String[] valorImp = new String[20];
                // These defaults mean "no discount" when the product has neither vDesc nor vOutro.
                // aliq stays "0" for the sale unless some group reads a rate. aliq is overwritten
                // by every group that reads one, so the value passed to the sale comes from the
                // last such group in document order. For example, ICMS00 followed by PISOutr
                // leaves the PIS vAliqProd in aliq.
                String tipoDescAcre = "D$", descAcres = "0", aliq = "0";

                SAXBuilder builder = new SAXBuilder();
                /* Entidades externas nao sao carregadas */
                builder.setEntityResolver(new EntityResolver() {
                    public InputSource resolveEntity(String publicId, String systemId) {
                        return new InputSource(new StringReader(""));
                    }
                });

                /* Como o xml e composto por duas tags principais, separa-se o documento em duas partes para facilitar a extracao das informacoes*/
                String xmlSeparado[] = xml.split("<imposto>");

                // The split drops the delimiter, so the second part gets "<imposto>" put back
                // before parsing. The first part must be well-formed on its own. If "<imposto>"
                // occurs more than once, only the text up to the second occurrence is parsed. If
                // it is absent, index 1 is out of range and the catch below throws it with code
                // -1. The split matches the literal text only, so an imposto tag that carries
                // attributes is not split on.
                Document docProd = builder.build( new StringReader(xmlSeparado[0]));
                Document docImp = builder.build( new StringReader( "<imposto>" + xmlSeparado[1]));

                Element eProd = docProd.getRootElement();
                Element eImp = docImp.getRootElement();

                /* Se tiver prefixo namespace nao sera null e deve ser passado como segundo parametro no getChild */

                name = eProd.getNamespace();

                /* Verifica se possui desconto ou acrescimo e popula as variaveis */
                if(null != eProd.getChild("vDesc")){
                    // vDesc takes precedence, so when both tags exist vOutro is ignored and the
                    // type stays "D$". These lookups pass no namespace, so they match only
                    // elements without one.
                    descAcres = eProd.getChildText("vDesc");
                }else if(null != eProd.getChild("vOutro")){
                    tipoDescAcre = "A$";
                    descAcres = eProd.getChildText("vOutro");
                }

                // Each child of imposto is a tax group such as ICMS, PIS, COFINS or ISSQN. Only
                // the first child of each group is read, for example ICMS00 inside ICMS. A group
                // with no child element makes get(0) throw, which ends in the catch below.
                for(int iContador = 0; iContador < eImp.getChildren().size(); iContador++){

                    /* Um elemento (imposto) recebe o primeiro filho da tag de imposto, ou seja, o primeiro tipo de imposto */
                    Element imposto = (Element)((Element) eImp.getChildren().get(iContador)).getChildren().get(0);
                    // This name picks the branch. A name with no branch leaves iRetorno and aliq
                    // as they were.
                    String str_imposto = String.valueOf(imposto.getName());

                    // These are reset for every group so an optional value from the previous group
                    // never carries over. The empty string stands for an absent optional tag.
                    String strAux1 = "";
                    String strAux2 = "";

                    /* Comeca a rodar os ifs procurando o primeiro ICMS possivel*/
                    if(str_imposto.equals("ICMS00")){

                        aliq = imposto.getChildText("pICMS");
                        // getChildText gives null for a missing tag. Only the FCP fields are
                        // turned into "", and every other missing field reaches fnConfig* as null.
                        strAux1 = imposto.getChildText("pFCP") != null ? String.valueOf(imposto.getChildText("pFCP")) : "";

                        // The array order is the parameter order expected by the fnConfig* call
                        // that follows. Reordering or removing a position shifts every later
                        // field.
                        valorImp = new String[]{
                                imposto.getChildText("orig"),
                                imposto.getChildText("CST"),
                                imposto.getChildText("modBC"),
                                aliq,
                                strAux1
                        };
                        iRetorno = fnConfigIcms00(valorImp);
                    }else if(str_imposto.equals("ICMS10")){
                        /* strAux1 e strAux2 recebem o valor de PFCP e PFCPST respectivamente se a TAGS nao estiverem vazias */
                        aliq = imposto.getChildText("pICMS");
                        strAux1 = imposto.getChildText("pFCP") != null ? String.valueOf(imposto.getChildText("pFCP")) : "";
                        strAux2 = imposto.getChildText("pFCPST") != null ? String.valueOf(imposto.getChildText("pFCPST")) : "";
                        valorImp = new String[]{
                                imposto.getChildText("orig"),
                                imposto.getChildText("CST"),
                                imposto.getChildText("modBC"),
                                aliq,
                                imposto.getChildText("modBCST"),
                                imposto.getChildText("pMVAST"),
                                imposto.getChildText("pRedBCST"),
                                imposto.getChildText("vBCST"),
                                imposto.getChildText("pICMSST"),
                                strAux1,
                                strAux2
                        };
                        iRetorno = fnConfigIcms10(valorImp);
                    }else if(str_imposto.equals("ICMS20")){
                        /* strAux1 recebe o valor de PFCP se a TAGS nao estiver vazia */
                        aliq = imposto.getChildText("pICMS");
                        strAux1 = imposto.getChildText("pFCP") != null ? String.valueOf(imposto.getChildText("pFCP")) : "";
                        valorImp = new String[]{
                                imposto.getChildText("orig"),
                                imposto.getChildText("CST"),
                                imposto.getChildText("modBC"),
                                imposto.getChildText("pRedBC"),
                                aliq,
                                imposto.getChildText("vICMSDeson"),
                                imposto.getChildText("motDesICMS"),
                                strAux1
                        };
                        iRetorno = fnConfigIcms20(valorImp);
                    }else if(str_imposto.equals("ICMS30")){
                        /* strAux1 recebe o valor de PFCPST se a TAGS nao estiver vazia */
                        strAux1 = imposto.getChildText("pFCPST") != null ? String.valueOf(imposto.getChildText("pFCPST")) : "";
                        valorImp = new String[]{
                                imposto.getChildText("orig"),
                                imposto.getChildText("CST"),
                                imposto.getChildText("modBCST"),
                                imposto.getChildText("pMVAST"),
                                imposto.getChildText("pRedBCST"),
                                imposto.getChildText("vBCST"),
                                imposto.getChildText("pICMSST"),
                                imposto.getChildText("vICMSDeson"),
                                imposto.getChildText("motDesICMS"),
                                strAux1
                        };
                        iRetorno = fnConfigIcms30(valorImp);
                    }else if(str_imposto.equals("ICMS40")){
                        valorImp = new String[]{
                                imposto.getChildText("orig"),
                                imposto.getChildText("CST"),
                                imposto.getChildText("vICMSDeson"),
                                imposto.getChildText("motDesICMS")
                        };
                        iRetorno = fnConfigIcms40(valorImp);
                    }else if(str_imposto.equals("ICMS51")){
                        /* strAux1 recebe o valor de PFCP se a TAGS nao estiver vazia */
                        aliq = imposto.getChildText("pICMS");
                        strAux1 = imposto.getChildText("pFCP") != null ? String.valueOf(imposto.getChildText("pFCP")) : "";
                        valorImp = new String[]{
                                imposto.getChildText("orig"),
                                imposto.getChildText("CST"),
                                imposto.getChildText("modBC"),
                                imposto.getChildText("pRedBC"),
                                aliq,
                                imposto.getChildText("vICMSOp"),
                                imposto.getChildText("pDif"),
                                imposto.getChildText("vICMSDif"),
                                strAux1
                        };
                        iRetorno = fnConfigIcms51(valorImp);
                    }else if(str_imposto.equals("ICMS60")){
                        /* strAux1 recebe o valor de PFCPSTRet se a TAGS nao estiver vazia */
                        strAux1 = imposto.getChildText("pFCPSTRet") != null ? String.valueOf(imposto.getChildText("pFCPSTRet")) : "";
                        valorImp = new String[]{
                                imposto.getChildText("orig"),
                                imposto.getChildText("CST"),
                                imposto.getChildText("vBCSTRet"),
                                imposto.getChildText("vICMSSTRet"),
                                strAux1,
                                imposto.getChildText("pST"),
                                imposto.getChildText("vICMSSubstituto"),
                                imposto.getChildText("pRedBCEfet"),
                                imposto.getChildText("vBCEfet"),
                                imposto.getChildText("pICMSEfet"),
                                imposto.getChildText("vICMSEfet")
                        };
                        iRetorno = fnConfigIcms60(valorImp);
                    }else if(str_imposto.equals("ICMS70")){
                        /* strAux1 e strAux2 recebem o valor de PFCP e PFCPST respectivamente se a TAGS nao estiverem vazias */
                        aliq = imposto.getChildText("pICMS");
                        strAux1 = imposto.getChildText("pFCP") != null ? String.valueOf(imposto.getChildText("pFCP")) : "";
                        strAux2 = imposto.getChildText("pFCPST") != null ? String.valueOf(imposto.getChildText("pFCPST")) : "";
                        valorImp = new String[]{
                                imposto.getChildText("orig"),
                                imposto.getChildText("CST"),
                                imposto.getChildText("modBC"),
                                imposto.getChildText("pRedBC"),
                                aliq,
                                imposto.getChildText("modBCST"),
                                imposto.getChildText("pMVAST"),
                                imposto.getChildText("pRedBCST"),
                                imposto.getChildText("vBCST"),
                                imposto.getChildText("pICMSST"),
                                imposto.getChildText("vICMSDeson"),
                                imposto.getChildText("motDesICMS"),
                                strAux1,
                                strAux2
                        };
                        iRetorno = fnConfigIcms70(valorImp);
                    }else if(str_imposto.equals("ICMS90")){
                        /* strAux1 e strAux2 recebem o valor de PFCP e PFCPST respectivamente se a TAGS nao estiverem vazias */
                        aliq = imposto.getChildText("pICMS");
                        strAux1 = imposto.getChildText("pFCP") != null ? String.valueOf(imposto.getChildText("pFCP")) : "";
                        strAux2 = imposto.getChildText("pFCPST") != null ? String.valueOf(imposto.getChildText("pFCPST")) : "";
                        valorImp = new String[]{
                                imposto.getChildText("orig"),
                                imposto.getChildText("CST"),
                                imposto.getChildText("modBC"),
                                imposto.getChildText("pRedBC"),
                                aliq,
                                imposto.getChildText("modBCST"),
                                imposto.getChildText("pMVAST"),
                                imposto.getChildText("pRedBCST"),
                                imposto.getChildText("vBCST"),
                                imposto.getChildText("pICMSST"),
                                imposto.getChildText("vICMSDeson"),
                                imposto.getChildText("motDesICMS"),
                                strAux1,
                                strAux2
                        };
                        iRetorno = fnConfigIcms90(valorImp);
                    }else if(str_imposto.equals("ICMSPart")){
                        aliq = imposto.getChildText("pICMS");
                        valorImp = new String[]{
                                imposto.getChildText("orig"),
                                imposto.getChildText("CST"),
                                imposto.getChildText("modBC"),
                                imposto.getChildText("pRedBC"),
                                aliq,
                                imposto.getChildText("modBCST"),
                                imposto.getChildText("pMVAST"),
                                imposto.getChildText("pRedBCST"),
                                imposto.getChildText("vBCST"),
                                imposto.getChildText("pICMSST"),
                                imposto.getChildText("pBCOp"),
                                imposto.getChildText("UFST")
                        };
                        iRetorno = fnConfigIcmsPart(valorImp);
                    }else if(str_imposto.equals("ICMSST")){
                        valorImp = new String[]{
                                imposto.getChildText("orig"),
                                imposto.getChildText("CST"),
                                imposto.getChildText("vBCSTRet"),
                                imposto.getChildText("vICMSSTRet"),
                                imposto.getChildText("vBCSTDest"),
                                imposto.getChildText("vICMSSTDest")
                        };
                        iRetorno = fnConfigIcmsST(valorImp);
                    }else if(str_imposto.equals("ICMSSN101")){
                        valorImp = new String[]{
                                imposto.getChildText("orig"),
                                imposto.getChildText("CSOSN"),
                                imposto.getChildText("pCredSN"),
                                imposto.getChildText("vCredICMSSN")
                        };
                        iRetorno = fnConfigIcmsSN101(valorImp);
                    }else if(str_imposto.equals("ICMSSN102")){
                        valorImp = new String[]{
                                imposto.getChildText("orig"),
                                imposto.getChildText("CSOSN")
                        };
                        iRetorno = fnConfigIcmsSN102(valorImp);
                    }else if(str_imposto.equals("ICMSSN201")){
                        /* strAux1 recebe o valor de PFCPST se a TAGS nao estiver vazia */
                        aliq = imposto.getChildText("pICMS");
                        strAux1 = imposto.getChildText("pFCPST") != null ? String.valueOf(imposto.getChildText("pFCPST")) : "";
                        valorImp = new String[]{
                                imposto.getChildText("orig"),
                                imposto.getChildText("CSOSN"),
                                imposto.getChildText("modBCST"),
                                imposto.getChildText("pMVAST"),
                                imposto.getChildText("pRedBCST"),
                                imposto.getChildText("pICMSST"),
                                imposto.getChildText("pCredSN"),
                                imposto.getChildText("vCredICMSSN"),
                                strAux1
                        };
                        iRetorno = fnConfigIcmsSN201(valorImp);
                    }else if(str_imposto.equals("ICMSSN202")){
                        /* strAux1 recebe o valor de PFCPST se a TAGS nao estiver vazia */
                        aliq = imposto.getChildText("pICMS");
                        strAux1 = imposto.getChildText("pFCPST") != null ? String.valueOf(imposto.getChildText("pFCPST")) : "";
                        valorImp = new String[]{
                                imposto.getChildText("orig"),
                                imposto.getChildText("CSOSN"),
                                imposto.getChildText("modBCST"),
                                imposto.getChildText("pMVAST"),
                                imposto.getChildText("pRedBCST"),
                                imposto.getChildText("vBCST"),
                                imposto.getChildText("pICMSST"),
                                strAux1
                        };
                        iRetorno = fnConfigIcmsSN202(valorImp);
                    }else if(str_imposto.equals("ICMSSN500")){
                        /* strAux1 e strAux2 recebem o valor de PFCPSTRet e PST respectivamente se a TAGS nao estiverem vazias */
                        strAux1 = imposto.getChildText("pFCPSTRet") != null ? String.valueOf(imposto.getChildText("pFCPSTRet")) : "";
                        strAux2 = imposto.getChildText("pST") != null ? String.valueOf(imposto.getChildText("pST")) : "";
                        valorImp = new String[]{
                                imposto.getChildText("orig"),
                                imposto.getChildText("CSOSN"),
                                imposto.getChildText("vBCSTRet"),
                                imposto.getChildText("vICMSSTRet"),
                                strAux1,
                                strAux2,
                                imposto.getChildText("vICMSSubstituto"),
                                imposto.getChildText("pRedBCEfet"),
                                imposto.getChildText("vBCEfet"),
                                imposto.getChildText("pICMSEfet"),
                                imposto.getChildText("vICMSEfet")
                        };
                        iRetorno = fnConfigIcmsSN500(valorImp);
                    }else if(str_imposto.equals("ICMSSN900")){
                        /* strAux1 recebe o valor de PFCPST se a TAGS nao estiver vazia */
                        aliq = imposto.getChildText("pICMS");
                        strAux1 = imposto.getChildText("pFCPST") != null ? String.valueOf(imposto.getChildText("pFCPST")) : "";
                        valorImp = new String[]{
                                imposto.getChildText("orig"),
                                imposto.getChildText("CSOSN"),
                                imposto.getChildText("modBC"),
                                imposto.getChildText("pRedBC"),
                                aliq,
                                imposto.getChildText("modBCST"),
                                imposto.getChildText("pMVAST"),
                                imposto.getChildText("pRedBCST"),
                                imposto.getChildText("vBCST"),
                                imposto.getChildText("pICMSST"),
                                imposto.getChildText("pCredSN"),
                                imposto.getChildText("vCredICMSSN"),
                                strAux1
                        };
                        iRetorno = fnConfigIcmsSN900(valorImp);
                    }else if(str_imposto.equals("PISAliq")){
                        valorImp = new String[]{
                                imposto.getChildText("CST"),
                                imposto.getChildText("pPIS"),
                                imposto.getChildText("vPIS")
                        };
                        iRetorno = fnConfigPisAliq(valorImp);
                    }else if(str_imposto.equals("PISNT")){
                        valorImp = new String[]{
                                imposto.getChildText("CST"),
                        };
                        fnConfigPisNT(valorImp);
                    }else if(str_imposto.equals("PISOutr")){
                        aliq = imposto.getChildText("vAliqProd");
                        valorImp = new String[]{
                                imposto.getChildText("CST"),
                                imposto.getChildText("pPIS"),
                                aliq,
                                imposto.getChildText("vPIS")
                        };
                        iRetorno = fnConfigPisOutr(valorImp);
                    }else if(str_imposto.equals("PISQtde")){
                        aliq = imposto.getChildText("vAliqProd");
                        valorImp = new String[]{
                                imposto.getChildText("CST"),
                                aliq,
                                imposto.getChildText("vPIS")
                        };
                        iRetorno = fnConfigPisQtde(valorImp);
                    }else if(str_imposto.equals("PISST")){
                        aliq = imposto.getChildText("vAliqProd");
                        valorImp = new String[]{
                                imposto.getChildText("pPIS"),
                                aliq,
                                imposto.getChildText("vPIS")
                        };
                        iRetorno = fnConfigPisst(valorImp);
                    }else if(str_imposto.equals("COFINSAliq")){
                        aliq = imposto.getChildText("pCOFINS");
                        valorImp = new String[]{
                                imposto.getChildText("CST"),
                                aliq,
                                imposto.getChildText("vCOFINS")
                        };
                        iRetorno = fnConfigCofinsAliq(valorImp);
                    }else if(str_imposto.equals("COFINSNT")){
                        valorImp = new String[]{
                                imposto.getChildText("CST"),
                        };
                        iRetorno = fnConfigCofinsNT(valorImp);
                    }else if(str_imposto.equals("COFINSOutr")){
                        aliq = imposto.getChildText("pCOFINS");
                        valorImp = new String[]{
                                imposto.getChildText("CST"),
                                aliq,
                                imposto.getChildText("vAliqProd"),
                                imposto.getChildText("vCOFINS")
                        };
                        iRetorno = fnConfigCofinsOutr(valorImp);
                    }else if(str_imposto.equals("COFINSQtde")){
                        aliq = imposto.getChildText("vAliqProd");
                        valorImp = new String[]{
                                imposto.getChildText("CST"),
                                aliq,
                                imposto.getChildText("vCOFINS")
                        };
                        iRetorno = fnConfigCofinsQtde(valorImp);
                    }else if(str_imposto.equals("COFINSST")){
                        aliq = imposto.getChildText("vAliqProd");
                        valorImp = new String[]{
                                imposto.getChildText("pCOFINS"),
                                aliq,
                                imposto.getChildText("vCOFINS")
                        };
                        iRetorno = fnConfigCofinsst(valorImp);
                    }else if(str_imposto.equals("ISSQN")){
                        aliq = imposto.getChildText("vAliq");
                        valorImp = new String[]{
                                imposto.getChildText("vBC"),
                                aliq,
                                imposto.getChildText("vISSQN"),
                                imposto.getChildText("cMunFG"),
                                imposto.getChildText("cListServ"),
                                imposto.getChildText("vDeducao"),
                                imposto.getChildText("vOutro"),
                                imposto.getChildText("vDescIncond"),
                                imposto.getChildText("vDescCond"),
                                imposto.getChildText("vISSRet"),
                                imposto.getChildText("indISS"),
                                imposto.getChildText("cServico"),
                                imposto.getChildText("cMun"),
                                imposto.getChildText("cPais"),
                                imposto.getChildText("nProcesso"),
                                imposto.getChildText("indIncentivo")
                        };
                        iRetorno = fnConfigIssqn(valorImp);
                    }
                }

                // CEST must be exactly 7 characters; any other length is rejected with -120. When
                // the tag is absent, nothing is added. pszCEST becomes a chain of key=value pairs,
                // each ended by ";", for example "CEST=1234567;cEAN=7891234;".
                String pszCEST = eProd.getChildText("CEST",name);
                if(pszCEST==null){
                    pszCEST = "";
                }else if (pszCEST.length()!= 7){
                    throw new TelleviaException(-120, "TAG invalida encontrada");
                }else
                {
                    pszCEST = "CEST=" + pszCEST + ";";
                }

                // cEAN may have up to 14 characters. An empty tag passes and appends "cEAN=;",
                // while an absent tag appends nothing.
                String strcEAN =eProd.getChildText("cEAN",name);

                if(strcEAN==null){
                    strcEAN = "";
                }  else if (strcEAN.length()>14){
                    throw new TelleviaException(-120, "TAG invalida encontrada");
                }else{
                    pszCEST +=  "cEAN=" + strcEAN + ";";
                }

                // Same rule as cEAN: up to 14 characters, with an absent tag adding nothing.
                String strcEANTrib =eProd.getChildText("cEANTrib",name);

                if(strcEANTrib==null){
                    strcEANTrib = "";
                }  else if (strcEANTrib.length()>14){
                    throw new TelleviaException(-120, "TAG invalida encontrada");
                }else{
                    pszCEST +=  "cEANTrib=" + strcEANTrib + ";";
                }

                // The sale is registered only when the last recognized tax group returned 1,
                // because each branch overwrites iRetorno. If no group name matched, iRetorno is
                // still -1 and nothing is sold.
                if(iRetorno == 1){
                    iRetorno = fnVenderCompletoNFCePersistencia(aliq, eProd.getChildText("qCom",name), eProd.getChildText("vUnCom",name),
                            tipoDescAcre, descAcres, eProd.getChildText("cProd",name), eProd.getChildText("NCM",name),
                            eProd.getChildText("CFOP"), eProd.getChildText("uCom",name), eProd.getChildText("xProd",name), pszCEST);
                }
            }catch (TelleviaException e){
                throw e;
            }catch (Exception e){
                throw new TelleviaException(-1, e.getMessage());
            }
        }
        return iRetorno;
    }

    /**
     * Removes one item line from record "02" and saves. Requires note state 62.
     */
    public int fnCancelarItemNFCePersistencia(String pszNumItem){
        int iRetorno = -1;
        if(fnVerificarEstadoNota(62) != 1){
            iRetorno = fnVerificarEstadoNota(62);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para cancelar itens");
        }else{
            try{
                iRetorno = objPersistenciaAuxiliar.fnRemoverLinhaPersistencia("02",pszNumItem);
                // The save runs only when the removal returned 1.
                if (iRetorno == 1){
                    iRetorno = objPersistenciaAuxiliar.fnAtualizarPersistencia();
                }
            } catch (TelleviaException e){
                // Rethrown so the caller receives the original code and message.
                throw e;
            }
        }
        return iRetorno;
    }

    /**
     * Reduces the quantity of one item in record "02" and recomputes vProd and the tax bases from
     * the remaining quantity. Requires note state 63.
     */
    public int fnCancelarItemParcialNFCePersistencia(String pszNumItem, String pszQuant){
        int iRetorno = -1;
        if(fnVerificarEstadoNota(63) != 1){
            iRetorno = fnVerificarEstadoNota(63);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para cancelar itens parcialmente");
        } else if (fnTaVazio(pszNumItem)) {
            // An empty item number means the last item registered.
            pszNumItem = getContadorItens2String();
        }
        //Valida o numero do item enviado em pszNumItem
        int iNumItem = Integer.parseInt(pszNumItem);
        // Only the upper bound is checked. A non-numeric number fails in parseInt before this
        // line.
        if(iNumItem > getContadorItens()){
            iRetorno = -11;
            throw new TelleviaException(iRetorno, "pszNumItem e maior que o total de itens");
        } else
        try{
            double dbQtdAux = 0,
                    dbQuant = 0,
                    dbqCom = 0,
                    dbvUnCom = 0,
                    dbvProd = 0,
                    dbvDesc = 0,
                    dbvOutr = 0,
                    dbvBC = 0;

            pszQuant = fnTratarSeparadorDecimais(pszQuant);
            dbQuant = Double.valueOf((pszQuant));
            // "0", "00" and "000" pass the range check above and are mapped here to the last item,
            // like an empty number.
            if(fnTaVazio(pszNumItem)|| pszNumItem.equals("0") || pszNumItem.equals("00") || pszNumItem.equals("000")){pszNumItem = getContadorItens2String();}
            //Busca a quantidade atual no banco de dados
            String pszqCom = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02",pszNumItem, "qCom");
            dbqCom = Double.valueOf(pszqCom);

            // pszQuant is the quantity to remove and must be strictly less than the current one.
            // Removing it all is rejected with -31; that case belongs to
            // fnCancelarItemNFCePersistencia.
            if(dbQuant >= dbqCom){
                throw new TelleviaException(-31, "Quantidade informada maior ou igual a existente na persistencia");
            }else{
                //Se passar pelo if, tira diferença da quantidade atual com a nova quantidade e altera a quantidade no banco de dados
                dbQtdAux = dbqCom - dbQuant;
                // The remaining quantity is stored with four decimals. For example, qCom 5 and
                // pszQuant 2 store 3.0000.
                pszQuant = fnFormatarValor("%.4f", dbQtdAux);

                //Inicia o processo de trazer do banco de dados os campos necessarios para realizar o calculo de valor total
                String pszvUnCom = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem, "vUnCom");
                // A missing unit price leaves 0, so vProd becomes 0.00.
                if (!fnTaVazio(pszvUnCom)){ dbvUnCom = Double.valueOf(pszvUnCom); }

                // For example, 3 × 2.50 gives 7.50.
                dbvProd = dbQtdAux * dbvUnCom;
                //Trunca o valor do total do item com 2 casas decimais
                dbvProd = arredondarTruncar(dbvProd, 2);
                String pszvProd = fnFormatarValor("%.2f", dbvProd);
                //Altera o valor do item na persistencia para o novo valor
                iRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", pszNumItem, "vProd", pszvProd);

                // qCom and qTrib are changed only after vProd was stored.
                if(iRetorno == 1){
                    //Altera quantidade toda no banco de dados
                    objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", pszNumItem, "qCom", pszQuant);
                    // qTrib receives the same remaining quantity as qCom.
                    objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", pszNumItem, "qTrib", pszQuant);

                    //Traz do banco os campos que faltam para fazer o calculo de base de calculo novamente
                    String pszvDesc = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem, "vDesc");
                    if (!fnTaVazio(pszvDesc)){ dbvDesc = Double.valueOf(pszvDesc); }
                    String pszvOutr = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem, "vOutro");
                    if (!fnTaVazio(pszvOutr)){ dbvOutr = Double.valueOf(pszvOutr); }

                    //vBC é o calculo para obter o valor para alterar nos impostos no banco de dados
                    dbvBC = dbvProd + dbvOutr - dbvDesc;
                    //Chama o metodo que altera o banco de acordo com o vBC obtido pelo cálculo acima
                    iRetorno = fnAtualizarImpostos(pszNumItem, dbvBC);
                    // The changes are saved only after the taxes were updated with code 1.
                    if(iRetorno == 1){
                        iRetorno = objPersistenciaAuxiliar.fnAtualizarPersistencia();
                    }
                }
            }
        }catch(TelleviaException e){
            // Rethrown so the caller receives the original code and message.
            throw e;
        }
        return iRetorno;
    }

	
	
	/**
	 * Cancelar Desconto/Acrescimo em um item da NFCe persistencia
	 *
	 * @param pszNumItem número do item
	 * @param pszDescAcres Tipo de Cancelamento: “DESCONTO” ou “ACRESCIMO”
	 * @return retorno da alteracao + retorno atualização da persistencia
	 */
	public int fnCancelarDescAcresItemPersistencia(String pszNumItem, String pszDescAcres) {
		
		int iRetorno =-1;
		
		if(fnVerificarEstadoNota(64) == 1){
			
			try {
				double dbvProd = 0.00, dbvDesc = 0.00, dbvOutr = 0.00, dbvBC = 0.00;

				// An empty item number falls back to the item counter.
				if(fnTaVazio(pszNumItem)){
					pszNumItem = getContadorItens2String();
				}
				
				String pszvProd = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem, "vProd");
				if(!fnTaVazio(pszvProd)){
					dbvProd = Double.valueOf(pszvProd);
				}
					
				
				// Any other type leaves the return value at -1 and changes nothing.
				if(pszDescAcres.equals("DESCONTO")){
					String pszvDesc = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem, "vDesc");
					if(!fnTaVazio(pszvDesc)){
						dbvDesc = Double.valueOf(pszvDesc);
						
						// A stored zero means there is nothing to cancel. An empty stored value is
						// not rejected, and the field is still written as 0.00.
						if(dbvDesc == 0){
							throw new TelleviaException(-21, "Nao existe desconto a ser cancelado");
						}
					}
					
					iRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", pszNumItem, "vDesc", "0.00");
					
					dbvDesc=0;
					
				} else if(pszDescAcres.equals("ACRESCIMO")){
					String pszvOutr = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem, "vOutro");
					if(!fnTaVazio(pszvOutr)){
						dbvOutr = Double.valueOf(pszvOutr);
						
						if(dbvOutr ==0){
							throw new TelleviaException(-21, "Nao existe acrescimo a ser cancelado");
						}
					}
					
					iRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", pszNumItem, "vOutro", "0.00");
					
					dbvOutr=0;
				}
				
				if(iRetorno == 1){
					
					// The base is item value plus surcharge minus discount, with the cancelled
					// field counted as zero.
					dbvBC = (dbvProd + dbvOutr)- dbvDesc;	
										
					iRetorno = fnAtualizarImpostos(pszNumItem, dbvBC);
					
					if(iRetorno == 1)
						iRetorno = objPersistenciaAuxiliar.fnAtualizarPersistencia();
				}
			} catch (TelleviaException e) {
				throw e;
			}
		} else{
			// The state is queried again so its code becomes the exception code.
			iRetorno = fnVerificarEstadoNota(64);
			throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para cancelar desconto/acrescimo dos itens");
		}
			
		return iRetorno;
	}
	
	/**
	 * Lançar Desconto/Acrescimo em um item da NFCe na persistencia
	 *
	 * @param pszNumItem
	 *            Número do item a receber o acréscimo/desconto
	 * @param pszTipoDescAcres
	 *            Tipo do desconto é A ou D (acréscimo é A, desconto é D) mais o
	 *            tipo de lançamento deve ser $ (reais) ou % (porcentagem).
	 * @param pszValorDesconto
	 *            Valor do desconto/acrescimo a ser aplicado.
	 * @return retorno da alteracao + retorno atualização da persistencia
	 */
	
	public int fnLancarDescAcresItemNFCePersistencia(String pszNumItem, String pszTipoDescAcres, String pszValorDesconto) {

		int iRetorno =-1;
		
		if(fnVerificarEstadoNota(65) == 1){
		
			try {
				// The decimal separator is normalized before Double.valueOf parses the value.
				pszValorDesconto = fnTratarSeparadorDecimais(pszValorDesconto);
				
				double dbvProd = 0.00, dbvDesc = 0.00, dbvOutr = 0.00, dbvBC = 0.00;
				double dbDescAcresCalculado = 0.00;
				
				String pszvProd = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem, "vProd");
				if(!fnTaVazio(pszvProd)){
					dbvProd = Double.valueOf(pszvProd);
				}
				
				//Captura o valor do desconto do item
				String pszvDesc = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem, "vDesc");
				if(!fnTaVazio(pszvDesc)){
					dbvDesc = Double.valueOf(pszvDesc);
				}
				
				//Captura o valor do acrescimo do item
				String pszvOutr = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem, "vOutro");
				if(!fnTaVazio(pszvOutr)){
					dbvOutr = Double.valueOf(pszvOutr);
				}
				
				//calcula o valor do desconto para ser aplicado nos campos do item
				if(pszTipoDescAcres.contains("$")){				
					dbDescAcresCalculado = Double.valueOf(pszValorDesconto);				
				} else if(pszTipoDescAcres.contains("%")){
					// A percentage is taken from the item value: 10% of 25.00 gives 2.50.
					dbDescAcresCalculado = dbvProd * ( Double.valueOf(pszValorDesconto)/100 );
				}
				
				
				// Both discount and surcharge must stay strictly below the item value. For
				// example, 100% on an item of 10.00 gives 10.00 and is rejected.
				if(dbDescAcresCalculado >= dbvProd){
					throw new TelleviaException(-35, "Desconto/Acrescimo nao pode ser maior que o valor do item");  
				}
				
				String pszDescAcres = "";
			
				//Aplica o desconto no campo vDesc, caso o tipo da operacao seja igual a D
				if(pszTipoDescAcres.contains("D")){
					if(dbvDesc > 0){
						throw new TelleviaException(-20, "Item ja possui desconto");
					}
					
					// Rounding to 2 places before storing keeps the stored field and the tax base
					// in agreement.
					dbvDesc = arredondarTruncar(dbDescAcresCalculado, 2);			
					pszDescAcres = fnFormatarValor("%.2f",dbvDesc);

					iRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", pszNumItem, "vDesc", pszDescAcres);
					
				} else if(pszTipoDescAcres.contains("A")){ 
					// Aplica o acrescimo no campo vOutro, caso o tipo da operacao seja A
					
					if(dbvOutr > 0){
						throw new TelleviaException(-20, "Item ja possui acrescimo");
					}
					
					dbvOutr = arredondarTruncar(dbDescAcresCalculado, 2);
					pszDescAcres = fnFormatarValor("%.2f",dbvOutr);

					iRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", pszNumItem, "vOutro", pszDescAcres);		
				}
				
				// Persistence is saved only when the field change and the tax update both return
				// 1. Otherwise their code is returned.
				if(iRetorno == 1){
										
					// For example, an item of 10.00 with a 1.50 discount and no surcharge gives a
					// base of 8.50.
					dbvBC = (dbvProd + dbvOutr) - dbvDesc;
					
					iRetorno = fnAtualizarImpostos(pszNumItem, dbvBC);
					
					if(iRetorno == 1){
						iRetorno = objPersistenciaAuxiliar.fnAtualizarPersistencia();
					}	
				}
			} catch (TelleviaException e) {
				throw e;
			}
		} else {
			iRetorno = fnVerificarEstadoNota(65);
			throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para lancar desconto/acrescimo nos itens");
		}		
		return iRetorno;
	}


    /*
     * Totalizing step of the fiscal note: validates the discount/surcharge
     * parameters, spreads them over the items, and stores the ICMS, ISSQN and
     * total figures in persistence.
     */
    public int fnTotalizarNFCePersistencia(String[] valor) throws TelleviaException {
        int iRetorno = -1;
        // Totalizing is allowed only in note state 3. Any other result of the check is passed on
        // as the error code.
        if (fnVerificarEstadoNota(3) != 1) {
            iRetorno = fnVerificarEstadoNota(3);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para totalizar");
        }
        if (getTotalItens() < 1) {
            iRetorno = -133;
            throw new TelleviaException(iRetorno, "Nao ha itens a serem totalizados");
        }
        try {
            // Every parameter must be non-empty. Entries 0 (type) and 1 (value) must both exist,
            // since both are read below.
            for (String valor_tag : valor) {
                if (fnTaVazio(valor_tag)) {
                    throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
                }
            }
            // The caller's array is changed in place. The checks and sums below read the
            // normalized strings.
            for (int i = 0; i < valor.length; i++) {
                valor[i] = fnTratarSeparadorDecimais(valor[i]);
            }
            // Double.valueOf throws NumberFormatException for text that isn't a number. That
            // exception is not a TelleviaException, so the catch below does not handle it.
            if (Double.valueOf(valor[1]) < 0) {
                throw new TelleviaException(-99, "Parametro com valor negativo");
            }
            String[] tag = {"pszTipoDescAcresc", "pszValorDescAcresc"};
            // Limits pair with the tags by index: the first entry is for pszTipoDescAcresc, the
            // second for pszValorDescAcresc.
            int[] maximo_array = {2, 15};
            int[] minimo_array = {2, 1};
            if (fnValidarParametro(tag, valor, minimo_array, maximo_array) != 1) {
                iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
                throw new TelleviaException(iRetorno, "Erro ao validar parametros da totalizacao");
            }
            // With SAT enabled, the SAT path does all the work and returns. Nothing below runs,
            // including the state write at the end.
            String pszHabilitarSAT = pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1);
            if (pszHabilitarSAT.equals("1"))
            {
                iRetorno = fnTotalizarSATPersistencia(valor);
                return iRetorno;
            }
            // Item records live in persistence section "02", keyed by item number from 1 up to
            // this count.
            int iQuantidadeItensVendidos = getContadorItens();
            double dbvBCTotal = 0;
            double dbvBC = 0;
            double dbvProd = 0, dbvDesc = 0, dbvOutro = 0;
            String pszProd, pszvDesc, pszvOutro;
            double dbDescAcrescTotal = 0;
            // The first pass sums each item's base, vProd + vOutro - vDesc, to get the note base
            // the rate is applied to.
            for (int i = 1; i <= iQuantidadeItensVendidos; i++) {
                dbvProd = 0;
                dbvDesc = 0;
                dbvOutro = 0;
                pszProd = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vProd");
                if (!fnTaVazio(pszProd))
                {
                    dbvProd = Double.valueOf(pszProd);
                }
                pszvDesc = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vDesc");
                if (!fnTaVazio(pszvDesc))
                {
                    dbvDesc = Double.valueOf(pszvDesc);
                }
                pszvOutro = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vOutro");
                if (!fnTaVazio(pszvOutro))
                {
                    dbvOutro = Double.valueOf(pszvOutro);
                }
                dbvBCTotal = dbvBCTotal + (dbvProd + dbvOutro - dbvDesc);
            } // Fim do for i

            double dbValorDescAcresc = Double.valueOf(valor[1]);
            // A value of 0 skips the split. The tax-law entries are then removed from every item
            // further down.
            if (dbValorDescAcresc > 0) {
                // A "%" in the type means the value is already a percentage.
                if (valor[0].trim().contains("%")) {
                    dbDescAcrescTotal = dbValorDescAcresc;
                } else {
                    // An absolute value is turned into a percentage of the whole base. For
                    // example, 5.00 on a base of 200.00 gives 2.5. With a base of 0 the result is
                    // Infinity, so the check below throws -35.
                    dbDescAcrescTotal = (dbValorDescAcresc * 100.0) / dbvBCTotal;
                }
                // Exactly 100 passes this check; only a rate above 100 is rejected.
                if (dbDescAcrescTotal > 100) {
                    throw new TelleviaException(-35, "Desconto/Acrescimo nao pode ser igual ou maior que o valor total");
                }
                // This pool is the total to spread, at two decimals. For example, 2.5% of 200.00
                // gives 5.00.
                double dbValorRateio = arredondarTruncar((dbvBCTotal * (dbDescAcrescTotal / 100.0)), 2);
                double dbValorMaiorRateio = 0;
                double dbDescAcrescItem;
                int iItemMaiorRateio = 0;
                for (int i = 1; i <= iQuantidadeItensVendidos; i++) {
                    dbvProd = 0;
                    dbvDesc = 0;
                    dbvOutro = 0;
                    pszProd = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vProd");
                    if (!fnTaVazio(pszProd))
                    {
                        dbvProd = Double.valueOf(pszProd);
                    }
                    pszvDesc = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vDesc");
                    if (!fnTaVazio(pszvDesc))
                    {
                        dbvDesc = Double.valueOf(pszvDesc);
                    }
                    pszvOutro = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vOutro");
                    if (!fnTaVazio(pszvOutro))
                    {
                        dbvOutro = Double.valueOf(pszvOutro);
                    }
                    // The item base includes any discount or surcharge it already had before this
                    // totalization.
                    dbvBC = dbvProd + dbvOutro - dbvDesc;
                    
                    dbDescAcrescItem = arredondarTruncar((dbvBC * (dbDescAcrescTotal / 100.0)), 2);
                    // Once less than one cent is left in the pool, the remaining items keep their
                    // values unchanged.
                    if (dbValorRateio < 0.01) {
                        break;
                    }
                    // No item may take more than what is still in the pool. This keeps the sum of
                    // the shares from passing the rounded total.
                    if (dbDescAcrescItem > dbValorRateio) {
                        dbDescAcrescItem = arredondarTruncar(dbValorRateio, 2);
                    }
                    String pszDescAcrescItem = "";
                    // A type containing "A" is a surcharge and goes to vOutro; one containing "D"
                    // is a discount and goes to vDesc. "A" is tested first here. A type with
                    // neither letter writes nothing and leaves the pool untouched.
                    if (valor[0].trim().contains("A")) {
                        dbValorRateio -= dbDescAcrescItem;
                        dbvOutro += dbDescAcrescItem;
                        pszDescAcrescItem = fnFormatarValor("%.2f", dbvOutro);
                        iRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", i + "", "vOutro", pszDescAcrescItem);
                    } else if (valor[0].trim().contains("D")) {
                        dbValorRateio -= dbDescAcrescItem;
                        dbvDesc += dbDescAcrescItem;
                        pszDescAcrescItem = fnFormatarValor("%.2f", dbvDesc);
                        iRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", i + "", "vDesc", pszDescAcrescItem);
                    }
                    // The strict comparison keeps the first item with the largest share. Example:
                    // three items of 10.00 with an absolute 1.00 give 3.333...%. Each share is
                    // 0.33, so 0.01 is left over, and that goes to item 1.
                    if (dbDescAcrescItem > dbValorMaiorRateio) {
                        dbValorMaiorRateio = dbDescAcrescItem;
                        iItemMaiorRateio = i;
                    }
                }
                // Remainder of the truncated split goes to the item that got the largest share
                if (dbValorRateio > 0) {
                    // The three amounts are not reset before these reads. An empty field keeps the
                    // value from the last item read in the loop.
                    pszProd = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", iItemMaiorRateio + "", "vProd");
                    if (!fnTaVazio(pszProd))
                    {
                        dbvProd = Double.valueOf(pszProd);
                    }
                    pszvDesc = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", iItemMaiorRateio + "", "vDesc");
                    if (!fnTaVazio(pszvDesc))
                    {
                        dbvDesc = Double.valueOf(pszvDesc);
                    }
                    pszvOutro = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", iItemMaiorRateio + "", "vOutro");
                    if (!fnTaVazio(pszvOutro))
                    {
                        dbvOutro = Double.valueOf(pszvOutro);
                    }
                    
                    String pszvDescAcresc = "";
                    // Here "D" is tested first, the reverse of the loop above. This only matters
                    // for a type that contains both letters.
                    if (valor[0].trim().contains("D")) {
                        dbvDesc += dbValorRateio;
                        pszvDescAcresc = fnFormatarValor("%.2f", dbvDesc);
                        iRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", iItemMaiorRateio + "", "vDesc", pszvDescAcresc);
                    } else if (valor[0].trim().contains("A")) {
                        dbvOutro += dbValorRateio;
                        pszvDescAcresc = fnFormatarValor("%.2f", dbvOutro);
                        iRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", iItemMaiorRateio + "", "vOutro", pszvDescAcresc);
                    }                    
                }                
            }
            
            // Zero discount and surcharge entries are removed from every item, whether or not a
            // value was spread.
            for (int i = 1; i <= iQuantidadeItensVendidos; i++) {
                dbvDesc = 0;
                dbvOutro = 0;
                pszvDesc = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vDesc");
                if (!fnTaVazio(pszvDesc))
                {
                    dbvDesc = Double.valueOf(pszvDesc);
                }
                pszvOutro = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vOutro");
                if (!fnTaVazio(pszvOutro))
                {
                    dbvOutro = Double.valueOf(pszvOutro);
                }
                if (dbvDesc == 0) {
                    iRetorno = objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", i + "", "vDesc");
                }
                if (dbvOutro == 0) {
                    iRetorno = objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", i + "", "vOutro");
                }
            }
            
            // Item taxes are recomputed on the new base only when something was spread. Any
            // failure aborts with -133. A cancelled item has no line left and is skipped.
            if (dbValorDescAcresc > 0) {
                for (int i = 1; i <= iQuantidadeItensVendidos; i++) {
                    if (fnTaVazio(objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", i + ""))) continue;
                    dbvProd = 0;
                    dbvDesc = 0;
                    dbvOutro = 0;
                    pszProd = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vProd");
                    if (!fnTaVazio(pszProd))
                    {
                        dbvProd = Double.valueOf(pszProd);
                    }
                    pszvDesc = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vDesc");
                    if (!fnTaVazio(pszvDesc))
                    {
                        dbvDesc = Double.valueOf(pszvDesc);
                    }
                    pszvOutro = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vOutro");
                    if (!fnTaVazio(pszvOutro))
                    {
                        dbvOutro = Double.valueOf(pszvOutro);
                    }
                    dbvBC = dbvProd + dbvOutro - dbvDesc;
                    iRetorno = fnAtualizarImpostos(i + "", dbvBC);
                    if (iRetorno != 1) {
                        throw new TelleviaException(-133, "Erro ao atualizar impostos do item " + i);
                    }
                }
            } else {
                for (int i = 1; i <= iQuantidadeItensVendidos; i++) {
                    objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", i + "", "leiImpostoFederal");
                    objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", i + "", "leiImpostoEstadual");
                    objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", i + "", "leiImpostoMunicipal");
                }
            }
            // The item edits above are written out before the totals pass reads whole item lines
            // back.
            iRetorno = objPersistenciaAuxiliar.fnAtualizarPersistencia();
            
            // Slots 28 to 31 are filled only for NT version 4.00. Otherwise they stay null when
            // the array is handed to persistence.
            String[] pszDadosICMSISSQNTot = new String[32];
			double dbvBC_ICMS = 0;
                        double dbvICMS_ICMS = 0;
                        double dbvICMSDeson_ICMS = 0;
                        double dbvBCST_ICMS = 0;
                        double dbvST_ICMS = 0;
                        double dbvProd_ICMS = 0;
                        double dbvFrete_ICMS = 0;
                        double dbvSeg_ICMS = 0;
                        double dbvDesc_ICMS = 0;
                        double dbvII_ICMS = 0;
                        double dbvIPI_ICMS = 0;
                        double dbvPIS_ICMS = 0;
                        double dbvCOFINS_ICMS = 0;
                        double dbvOutro_ICMS = 0;
                        double dbvNF_ICMS = 0;
                        double dbvTotTrib_ICMS = 0;
                        double dbvFCP_ICMS = 0;
                        double dbvFCPST_ICMS = 0;
                        double dbvFCPSTRet_ICMS = 0;
                        double dbvIPIDevol_ICMS = 0;
                        double dbvServ_ISSQN = 0;
                        double dbvBC_ISSQN = 0;
                        double dbvISS_ISSQN = 0;
                        double dbvPIS_ISSQN = 0;
                        double dbvCOFINS_ISSQN = 0;
                        String pszdCompet_ISSQN = "";
                        double dbvDeducao_ISSQN = 0;
                        double dbvOutro_ISSQN = 0;
                        double dbvDescIncond_ISSQN = 0;
                        double dbvDescCond_ISSQN = 0;
                        double dbvISSRet_ISSQN = 0;
						double dbcRegTrib_ISSQN = 0;
			double dbvOutrISSQN2ICMSTot = 0;
			double dbvDescISSQN2ICMSTot = 0;
			String pszItemPersistencia = "", pszICMS = "";
                        String pszvBC, pszvICMSTemp, pszvICMSDesonTemp, pszvBCSTTemp, pszdbvST, pszvProdTemp;
                        String pszvFreteTemp, pszvDescTemp, pszvTotTribTemp;
                        String pszvFCPTemp, pszvFCPSTTemp, pszvFCPSTRetTemp, pszvIPIDevol_ICMS;
                        String pszProdISSQN = "", pszvServTemp, pszvISSTemp, pszvPISTemp, pszvCOFINSTemp, pszvDeducaoTemp, pszvOutroTemp, pszvDescIncondTemp, pszvDescCondTemp, pszvISSRetTemp;
                        String strvBCISSQN;
                        double dbvProdISSQN, dbvDescISSQN, dbvOutroISSQN;
                        
			String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
			for (int i = 1; i <= iQuantidadeItensVendidos; i++) {
				pszItemPersistencia = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", i + "");
				// An item line containing "ICMS" is summed as ICMS even if it also contains
				// "ISSQN". ISSQN totals only come from lines without "ICMS".
				if (pszItemPersistencia.contains("ICMS"))
				{
					pszICMS = fnRetornarValorTagXML(pszItemPersistencia, "ICMS");
					// Items under these groups add nothing to the ICMS base total. Other items use
					// their vBC tag, or vProd + vOutro - vDesc when the tag is empty.
					if (!(pszICMS.contains("ICMS30") || pszICMS.contains("ICMS40") || pszICMS.contains("ICMS60") ||
                                              pszICMS.contains("ICMSSN102") || pszICMS.contains("ICMSSN500"))) {
                                        pszvBC = fnRetornarValorTagXML(pszICMS, "vBC");
                                        if (!fnTaVazio(pszvBC)) {
                                                dbvBC_ICMS += Double.valueOf(pszvBC);
                                        } else {
                                            dbvProd = 0;
                                            dbvDesc = 0;
                                            dbvOutro = 0;
                                            pszProd = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vProd");
                                            if (!fnTaVazio(pszProd))
                                            {
                                                   dbvProd = Double.valueOf(pszProd);
                                            }
                                            pszvDesc = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vDesc");
                                            if (!fnTaVazio(pszvDesc))
                                            {
                                                   dbvDesc = Double.valueOf(pszvDesc);
                                            }
                                            pszvOutro = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vOutro");
                                            if (!fnTaVazio(pszvOutro))
                                            {
                                                   dbvOutro = Double.valueOf(pszvOutro);
                                            }
                                            dbvBC_ICMS += (dbvProd + dbvOutro - dbvDesc);
                                        }
					}
					
					pszvICMSTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vICMS");
					if (!fnTaVazio(pszvICMSTemp))
					{
						dbvICMS_ICMS += Double.valueOf(pszvICMSTemp);
					}
					pszvICMSDesonTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vICMSDeson");
					if (!fnTaVazio(pszvICMSDesonTemp))
					{
						dbvICMSDeson_ICMS += Double.valueOf(pszvICMSDesonTemp);
					}
					pszvBCSTTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vBCST");
					if (!fnTaVazio(pszvBCSTTemp))
					{
					   dbvBCST_ICMS += Double.valueOf(pszvBCSTTemp);
					}
					pszdbvST = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vICMSST");
					if (!fnTaVazio(pszdbvST))
					{
					   dbvST_ICMS += Double.valueOf(pszdbvST);
					}
					pszvProdTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vProd");
					if (!fnTaVazio(pszvProdTemp))
					{
					   dbvProd_ICMS += Double.valueOf(pszvProdTemp);
					}
					pszvFreteTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vFrete");
					if (!fnTaVazio(pszvFreteTemp))
					{
					   dbvFrete_ICMS += Double.valueOf(pszvFreteTemp);
					}
					pszvDescTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vDesc");
					if (!fnTaVazio(pszvDescTemp))
					{
					   dbvDesc_ICMS += Double.valueOf(pszvDescTemp);
					}
					pszvPISTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vPIS");
					if (!fnTaVazio(pszvPISTemp)) {
						dbvPIS_ICMS += Double.valueOf(pszvPISTemp);
					}
					pszvCOFINSTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vCOFINS");
					if (!fnTaVazio(pszvCOFINSTemp)) {
						dbvCOFINS_ICMS += Double.valueOf(pszvCOFINSTemp);
					}
					pszvOutroTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vOutro");
					if (!fnTaVazio(pszvOutroTemp))
				   {
					  dbvOutro_ICMS += Double.valueOf(pszvOutroTemp);
				   }
				   pszvTotTribTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vTotTrib");
					if (!fnTaVazio(pszvTotTribTemp))
				   {
					  dbvTotTrib_ICMS += Double.valueOf(pszvTotTribTemp); 
				   }
					// matches() needs the whole string to match, so only "4.00" or "400" turns on
					// the FCP and IPIDevol totals.
					if (strVersaoNT.matches("4\\.?00"))
					{
						pszvFCPTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vFCP");
						if (!fnTaVazio(pszvFCPTemp))
						{
							dbvFCP_ICMS += Double.valueOf(pszvFCPTemp);
						}
						pszvFCPSTTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vFCPST");
						if (!fnTaVazio(pszvFCPSTTemp))
						{
							dbvFCPST_ICMS += Double.valueOf(pszvFCPSTTemp);
						}
						pszvFCPSTRetTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vFCPSTRet");
						if (!fnTaVazio(pszvFCPSTRetTemp))
						{
							dbvFCPSTRet_ICMS += Double.valueOf(pszvFCPSTRetTemp);
						}
						pszvIPIDevol_ICMS = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vIPIDevol");
						if (!fnTaVazio(pszvIPIDevol_ICMS))
						{
							dbvIPIDevol_ICMS += Double.valueOf(pszvIPIDevol_ICMS);
						}
					}
				}
				else if (pszItemPersistencia.contains("ISSQN"))
				{
					// For ISSQN items the service value is their vProd.
					pszvServTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vProd");
					if (!fnTaVazio(pszvServTemp))
						{
							dbvServ_ISSQN += Double.valueOf(pszvServTemp);
						}
                                            dbvProdISSQN = 0;
                                            dbvDescISSQN = 0;
                                            dbvOutroISSQN = 0;
                                            pszProdISSQN = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vProd");
                                            if (!fnTaVazio(pszProdISSQN))
                                            {
                                                   dbvProdISSQN = Double.valueOf(pszProdISSQN);
                                            }
                                            pszvDesc = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vDesc");
                                            if (!fnTaVazio(pszvDesc))
                                            {
                                                   dbvDescISSQN = Double.valueOf(pszvDesc);
                                            }
                                            pszvOutro = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vOutro");
                                            if (!fnTaVazio(pszvOutro))
                                            {
                                                   dbvOutroISSQN = Double.valueOf(pszvOutro);
                                            }
                                            
                                            // Stored ISSQN bases are indexed from 0, while items
                                            // are numbered from 1.
                                            strvBCISSQN = getvBCISSQN(i - 1);
                                            if (!fnTaVazio(strvBCISSQN)) {
                                                dbvBC_ISSQN += Double.valueOf(strvBCISSQN);
                                            } else {
                                                dbvBC_ISSQN += (dbvProdISSQN + dbvOutroISSQN - dbvDescISSQN);
                                            }
                                            
					pszvISSTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vISSQN");
					if (!fnTaVazio(pszvISSTemp))
					{
						dbvISS_ISSQN += Double.valueOf(pszvISSTemp);
					}
					pszvPISTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vPIS");
					if (!fnTaVazio(pszvPISTemp))
					{
						dbvPIS_ISSQN += Double.valueOf(pszvPISTemp);
					}
					pszvCOFINSTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vCOFINS");
					if (!fnTaVazio(pszvCOFINSTemp))
					{
						dbvCOFINS_ISSQN += Double.valueOf(pszvCOFINSTemp);
					}
					// The competence date is today's date, rewritten for each ISSQN item. It stays
					// "" when there is no ISSQN item.
					pszdCompet_ISSQN = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
					pszvDeducaoTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vDeducao");
					if (!fnTaVazio(pszvDeducaoTemp))
					{
						dbvDeducao_ISSQN += Double.valueOf(pszvDeducaoTemp);
					}
					pszvOutroTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vOutro");
					if (!fnTaVazio(pszvOutroTemp))
					{
						dbvOutro_ISSQN += Double.valueOf(pszvOutroTemp);
					}
					pszvDescIncondTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vDescIncond");
					if (!fnTaVazio(pszvDescIncondTemp))
					{
						dbvDescIncond_ISSQN += Double.valueOf(pszvDescIncondTemp);
					}
					pszvDescCondTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vDescCond");
					if (!fnTaVazio(pszvDescCondTemp))
					{
						dbvDescCond_ISSQN += Double.valueOf(pszvDescCondTemp);
					}
					pszvISSRetTemp = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", i + "", "vISSRet");
					if (!fnTaVazio(pszvISSRetTemp))
					{
						dbvISSRet_ISSQN += Double.valueOf(pszvISSRetTemp);
					}
					
					// ISSQN discounts and surcharges are also added to ICMSTotvDesc, ICMSTotvOutro
					// and vNF.
					dbvDescISSQN2ICMSTot += dbvDescISSQN;
					dbvOutrISSQN2ICMSTot += dbvOutroISSQN;
				}
			}
			// For example, vProd 100.00 and vDesc 10.00 on ICMS items, plus a 50.00 service with
			// 5.00 discount, give 100 - 10 + 50 - 5 = 135.00. ISSQN service value and its discount
			// and surcharge count toward the note total.
			dbvNF_ICMS = dbvProd_ICMS - dbvDesc_ICMS - dbvICMSDeson_ICMS + dbvST_ICMS + dbvFCPST_ICMS + dbvFrete_ICMS + dbvSeg_ICMS + dbvOutro_ICMS + dbvII_ICMS + dbvIPI_ICMS + dbvServ_ISSQN - dbvDescISSQN2ICMSTot + dbvOutrISSQN2ICMSTot;
                        
                        pszDadosICMSISSQNTot[0] = "ICMSTotvBC" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBC_ICMS);
			pszDadosICMSISSQNTot[1] = "ICMSTotvICMS" + D_CERQUILHA + fnFormatarValor("%.2f", dbvICMS_ICMS);
			pszDadosICMSISSQNTot[2] = "ICMSTotvICMSDeson" + D_CERQUILHA + fnFormatarValor("%.2f", dbvICMSDeson_ICMS);
			pszDadosICMSISSQNTot[3] = "ICMSTotvBCST" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBCST_ICMS);
			pszDadosICMSISSQNTot[4] = "ICMSTotvST" + D_CERQUILHA + fnFormatarValor("%.2f", dbvST_ICMS);
			pszDadosICMSISSQNTot[5] = "ICMSTotvProd" + D_CERQUILHA + fnFormatarValor("%.2f", dbvProd_ICMS);
			pszDadosICMSISSQNTot[6] = "ICMSTotvFrete" + D_CERQUILHA + fnFormatarValor("%.2f", dbvFrete_ICMS);
			pszDadosICMSISSQNTot[7] = "ICMSTotvSeg" + D_CERQUILHA + fnFormatarValor("%.2f", dbvSeg_ICMS);
			pszDadosICMSISSQNTot[8] = "ICMSTotvDesc" + D_CERQUILHA + fnFormatarValor("%.2f", dbvDesc_ICMS + dbvDescISSQN2ICMSTot);
			pszDadosICMSISSQNTot[9] = "ICMSTotvII" + D_CERQUILHA + fnFormatarValor("%.2f", dbvII_ICMS);
			pszDadosICMSISSQNTot[10] = "ICMSTotvIPI" + D_CERQUILHA + fnFormatarValor("%.2f", dbvIPI_ICMS);
			pszDadosICMSISSQNTot[11] = "ICMSTotvPIS" + D_CERQUILHA + fnFormatarValor("%.2f", dbvPIS_ICMS);
			pszDadosICMSISSQNTot[12] = "ICMSTotvCOFINS" + D_CERQUILHA + fnFormatarValor("%.2f", dbvCOFINS_ICMS);
			pszDadosICMSISSQNTot[13] = "ICMSTotvOutro" + D_CERQUILHA + fnFormatarValor("%.2f", dbvOutro_ICMS + dbvOutrISSQN2ICMSTot);
			pszDadosICMSISSQNTot[14] = "ICMSTotvNF" + D_CERQUILHA + fnFormatarValor("%.2f", dbvNF_ICMS);
			pszDadosICMSISSQNTot[15] = "ICMSTotvTotTrib" + D_CERQUILHA + fnFormatarValor("%.2f", dbvTotTrib_ICMS);
			pszDadosICMSISSQNTot[16] = "ISSQNTotvServ" + D_CERQUILHA + fnFormatarValor("%.2f", dbvServ_ISSQN);
			pszDadosICMSISSQNTot[17] = "ISSQNTotvBC" + D_CERQUILHA + fnFormatarValor("%.2f", dbvBC_ISSQN);
			pszDadosICMSISSQNTot[18] = "ISSQNTotvISS" + D_CERQUILHA + fnFormatarValor("%.2f", dbvISS_ISSQN);
			pszDadosICMSISSQNTot[19] = "ISSQNTotvPIS" + D_CERQUILHA + fnFormatarValor("%.2f", dbvPIS_ISSQN);
			pszDadosICMSISSQNTot[20] = "ISSQNTotvCOFINS" + D_CERQUILHA + fnFormatarValor("%.2f", dbvCOFINS_ISSQN);
			pszDadosICMSISSQNTot[21] = "ISSQNTotdCompet" + D_CERQUILHA + pszdCompet_ISSQN;
			pszDadosICMSISSQNTot[22] = "ISSQNTotvDeducao" + D_CERQUILHA + fnFormatarValor("%.2f", dbvDeducao_ISSQN);
			// The assignment inside the call makes this field always 0.00. The ISSQN vOutro
			// collected above reaches the totals only through ICMSTotvOutro and vNF.
			pszDadosICMSISSQNTot[23] = "ISSQNTotvOutro" + D_CERQUILHA + fnFormatarValor("%.2f", dbvOutro_ISSQN = 0);
			pszDadosICMSISSQNTot[24] = "ISSQNTotvDescIncond" + D_CERQUILHA + fnFormatarValor("%.2f", dbvDescIncond_ISSQN);
			pszDadosICMSISSQNTot[25] = "ISSQNTotvDescCond" + D_CERQUILHA + fnFormatarValor("%.2f", dbvDescCond_ISSQN);
			pszDadosICMSISSQNTot[26] = "ISSQNTotvISSRet" + D_CERQUILHA + fnFormatarValor("%.2f", dbvISSRet_ISSQN);
			pszDadosICMSISSQNTot[27] = "ISSQNTotcRegTrib" + D_CERQUILHA + fnFormatarValor("%.2f", dbcRegTrib_ISSQN);
			if (strVersaoNT.matches("4\\.?00"))
			{
				pszDadosICMSISSQNTot[28] = "ICMSTotvFCP" + D_CERQUILHA + fnFormatarValor("%.2f", dbvFCP_ICMS);
				pszDadosICMSISSQNTot[29] = "ICMSTotvFCPST" + D_CERQUILHA + fnFormatarValor("%.2f", dbvFCPST_ICMS);
				pszDadosICMSISSQNTot[30] = "ICMSTotvFCPSTRet" + D_CERQUILHA + fnFormatarValor("%.2f", dbvFCPSTRet_ICMS);
				pszDadosICMSISSQNTot[31] = "ICMSTotvIPIDevol" + D_CERQUILHA + fnFormatarValor("%.2f", dbvIPIDevol_ICMS);
			}
            iRetorno = objPersistenciaAuxiliar.fnGerarPersistencia(pszDadosICMSISSQNTot, 3);
            
                        // Extended info 8 holds the ICMS-item totals vBC;vICMS;vPIS;vCOFINS in
                        // that order, separated by semicolons.
                        String pszImpostos = fnFormatarValor("%.2f", dbvBC_ICMS) + ";" + fnFormatarValor("%.2f", dbvICMS_ICMS) + ";" + fnFormatarValor("%.2f", dbvPIS_ICMS) + ";" + fnFormatarValor("%.2f", dbvCOFINS_ICMS);
            setInfoEstendida(8, pszImpostos);
            setInfoEstendida(1, fnFormatarValor("%.2f", dbvNF_ICMS));
            setInfoEstendida(9, fnFormatarValor("%.2f", dbvTotTrib_ICMS));

            // The stored ISSQN bases are cleared only after the ISSQN pass has read them.
            fnLimparvBC();            
        } // Fim do try
        catch (TelleviaException e) {
            throw e;
        } // Fim do catch
        // This state is written only after a full non-SAT totalization. Any exception above leaves
        // it unchanged.
        RegAlterarValor("CONFIGURACAO\\EstadoCFe", "3", 1);
       
        return iRetorno;
    } // Fim do fnTotalizarNFCePersistencia()


	// //endregion

	/**
	 * Atualiza e calcula totais diversos, de acordo com o desconto e acrescimo
	 * fornecido pelo usuario
	 * 
	 * @param valor
	 *            tipo do desconto/acrescimo e valor
	 * @return indicacao do resultado da operacao
	 * @throws TelleviaException
	 */
	public int fnTotalizarSATPersistencia(final String[] valor) throws TelleviaException {
		int iRetorno = -1;
		try {
			// Decimal separators are normalized in place, so the caller's array is changed.
			for (int i = 0; i < valor.length; i++) {
				valor[i] = fnTratarSeparadorDecimais(valor[i]);
			}
			int iQuantidadeItensVendidos = this.getContadorItens();
			double dbvBC = 0;
			double dbvNF = 0;
			double dbvProd = 0;
			double dbvDesc = 0;
			double dbvOutr = 0;
			double dbvBCTotal = 0;
			double dbvDescTotal = 0;
			double dbvOutrTotal = 0;
			double dbvTotTribTotal = 0;
			double dbValorDescAcresTotal = 0;

			// Calcular base de calculo total
			for (int i = 1; i <= iQuantidadeItensVendidos; i++) {
				dbvProd = 0;
				dbvDesc = 0;
				dbvOutr = 0;
				String pszProd = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vProd");
				if (!this.fnTaVazio(pszProd)) {
					dbvProd = Double.valueOf(pszProd);
				}
				String pszvDesc = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vDesc");
				if (!this.fnTaVazio(pszvDesc)) {
					dbvDesc = Double.valueOf(pszvDesc);
				}
				String pszvOutro = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vOutro");
				if (!this.fnTaVazio(pszvOutro)) {
					dbvOutr = Double.valueOf(pszvOutro);
				}
				dbvBCTotal += arredondarTruncar(dbvProd + dbvOutr - dbvDesc, 2);
			}

			// Remove descontos e acrescimos zerados dos itens
			for (int i = 1; i <= iQuantidadeItensVendidos; i++) {
				dbvDesc = 0;
				dbvOutr = 0;
				String pszvDesc = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vDesc");
				if (!this.fnTaVazio(pszvDesc)) {
					dbvDesc = Double.valueOf(pszvDesc);
				}
				if (dbvDesc == 0) {
					iRetorno = this.objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", "" + i, "vDesc");
				}
				String pszvOutro = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vOutro");
				if (!this.fnTaVazio(pszvOutro)) {
					dbvOutr = Double.valueOf(pszvOutro);
				}
				if (dbvOutr == 0) {
					iRetorno = this.objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", "" + i, "vOutro");
				}
			}

			// Rateio se necessario
			double dbValorDescAcresc = Double.valueOf(valor[1]);
			// Only a positive amount spreads a discount or acréscimo; zero or negative just totals
			// the items as stored. valor must hold the type at index 0 and the amount at index 1.
			if (dbValorDescAcresc > 0) {
				// Calcular desconto percentual
				if (valor[0].contains("%")) {
					dbValorDescAcresTotal = dbValorDescAcresc;
				} else {
					// An absolute amount becomes a percentage of the summed base, e.g. 5.00 on a
					// base of 50.00 gives 10. A zero base gives an infinite percentage, which
					// fails the check below.
					dbValorDescAcresTotal = (100 * dbValorDescAcresc / dbvBCTotal);
				}
				if (dbValorDescAcresTotal > 100) {
					throw new TelleviaException(-35, "Desconto/Acrescimo nao pode ser igual ou maior que o valor total");
				}

				// Any type containing "D" is a discount; every other type is treated as acréscimo
				// and goes to vOutro.
				if (valor[0].contains("D")) {
					dbvDescTotal = arredondarTruncar(dbvBCTotal * (dbValorDescAcresTotal / 100), 2);
				} else {
					dbvOutrTotal = arredondarTruncar(dbvBCTotal * (dbValorDescAcresTotal / 100), 2);
				}
				// For example, a base of 100.00 with a 10 percent discount gives vDesc 10.00 and
				// vNF 90.00.
				dbvNF = dbvBCTotal - dbvDescTotal + dbvOutrTotal;

				for (int i = 1; i <= iQuantidadeItensVendidos; i++) {
					dbvBC = 0;
					dbvProd = 0;
					dbvDesc = 0;
					dbvOutr = 0;
					String pszProd = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vProd");
					if (!this.fnTaVazio(pszProd)) {
						dbvProd = Double.valueOf(pszProd);
					}
					String pszvDesc = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vDesc");
					if (!this.fnTaVazio(pszvDesc)) {
						dbvDesc = Double.valueOf(pszvDesc);
					}
					String pszvOutro = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vOutro");
					if (!this.fnTaVazio(pszvOutro)) {
						dbvOutr = Double.valueOf(pszvOutro);
					}
					dbvBC = arredondarTruncar(dbvProd - dbvDesc + dbvOutr, 2);
					// The item's stored vDesc and vOutro are already inside dbvBC. These now hold
					// only the item's share of the rateio. That share is not written back to the
					// item; it only lowers or raises the base given to fnAtualizarImpostos.
					dbvDesc = 0;
					dbvOutr = 0;
					if (valor[0].contains("D")) {
						// Each item's share is rounded on its own to two places. The shares can
						// therefore add up to slightly more or less than dbvDescTotal or
						// dbvOutrTotal.
						dbvDesc = arredondarTruncar(dbvBC * (dbValorDescAcresTotal / 100), 2);
					} else {
						dbvOutr = arredondarTruncar(dbvBC * (dbValorDescAcresTotal / 100), 2);
					}
					// From here dbvBCTotal holds only this item's new base, not a sum; the totals
					// below come from dbvNF.
					dbvBCTotal = dbvBC - dbvDesc + dbvOutr;
					iRetorno = this.fnAtualizarImpostos("" + i, dbvBCTotal);
					// Any result other than 1 aborts the whole totalization with -133.
					if (iRetorno != 1) {
						throw new TelleviaException(-133, "Erro ao atualizar impostos do item " + i);
					}

					// Read after fnAtualizarImpostos, so the sum uses the recalculated vTotTrib.
					String pszvTotTrib = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vTotTrib");
					if (!this.fnTaVazio(pszvTotTrib)) {
						dbvTotTribTotal += arredondarTruncar(Double.valueOf(pszvTotTrib), 2);
					}
				}
			} else { // Se so se deseja totalizar nota ou venda
				for (int i = 1; i <= iQuantidadeItensVendidos; i++) {
					dbvBC = 0;
					dbvProd = 0;
					dbvDesc = 0;
					dbvOutr = 0;
					String pszProd = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vProd");
					if (!this.fnTaVazio(pszProd)) {
						dbvProd = Double.valueOf(pszProd);
					}
					String pszvDesc = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vDesc");
					if (!this.fnTaVazio(pszvDesc)) {
						dbvDesc = Double.valueOf(pszvDesc);
					}
					String pszvOutro = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vOutro");
					if (!this.fnTaVazio(pszvOutro)) {
						dbvOutr = Double.valueOf(pszvOutro);
					}
					dbvBC = arredondarTruncar(dbvProd - dbvDesc + dbvOutr, 2);
					String pszvTotTrib = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vTotTrib");
					if (!this.fnTaVazio(pszvTotTrib)) {
						dbvTotTribTotal += arredondarTruncar(Double.valueOf(pszvTotTrib), 2);
					}
					dbvNF += dbvBC;
				}
			}
			// Grava novos dados na persistencia
			iRetorno = this.objPersistenciaAuxiliar.fnAtualizarPersistencia();

			// Fixed layout of 28 key/value pairs joined by D_CERQUILHA. Only vDesc, vOutro, vNF
			// and vTotTrib are computed; the rest are written as zero.
			String[] pszDadosICMSISSQNTot = new String[28];
			pszDadosICMSISSQNTot[0] = "ICMSTotvBC" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[1] = "ICMSTotvICMS" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[2] = "ICMSTotvICMSDeson" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[3] = "ICMSTotvBCST" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[4] = "ICMSTotvST" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[5] = "ICMSTotvProd" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[6] = "ICMSTotvFrete" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[7] = "ICMSTotvSeg" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[8] = "ICMSTotvDesc" + D_CERQUILHA + this.fnFormatarValor("%.2f", dbvDescTotal);
			pszDadosICMSISSQNTot[9] = "ICMSTotvII" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[10] = "ICMSTotvIPI" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[11] = "ICMSTotvPIS" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[12] = "ICMSTotvCOFINS" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[13] = "ICMSTotvOutro" + D_CERQUILHA + this.fnFormatarValor("%.2f", dbvOutrTotal);
			pszDadosICMSISSQNTot[14] = "ICMSTotvNF" + D_CERQUILHA + this.fnFormatarValor("%.2f", dbvNF);
			pszDadosICMSISSQNTot[15] = "ICMSTotvTotTrib" + D_CERQUILHA + this.fnFormatarValor("%.2f", dbvTotTribTotal);
			pszDadosICMSISSQNTot[16] = "ISSQNTotvServ" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[17] = "ISSQNTotvBC" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[18] = "ISSQNTotvISS" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[19] = "ISSQNTotvPIS" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[20] = "ISSQNTotvCOFINS" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[21] = "ISSQNTotdCompet" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[22] = "ISSQNTotvDeducao" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[23] = "ISSQNTotvOutro" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[24] = "ISSQNTotvDescIncond" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[25] = "ISSQNTotvDescCond" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[26] = "ISSQNTotvISSRet" + D_CERQUILHA + "0.00";
			pszDadosICMSISSQNTot[27] = "ISSQNTotcRegTrib" + D_CERQUILHA + "0.00";

			iRetorno = this.objPersistenciaAuxiliar.fnGerarPersistencia(pszDadosICMSISSQNTot, 3);

			String pszImpostos = this.fnFormatarValor("%.2f", dbvNF) + ";0.00;0.00;0.00;";
			this.setInfoEstendida(8, pszImpostos);
			this.setInfoEstendida(1, this.fnFormatarValor("%.2f", dbvNF));
			this.setInfoEstendida(9, this.fnFormatarValor("%.2f", dbvTotTribTotal));
		} catch (TelleviaException e) {
			throw e;
		}
		// Reached only when no exception was thrown, so a failed totalization leaves EstadoCFe
		// unchanged.
		this.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "3", 1);
		return iRetorno;
	}

	/**
	 * Recalcula os impostos do item a partir da nova base de calculo
	 * 
	 * @param iNumeroItem
	 *            numero do item
	 * @param dbvBCItem
	 *            base de calculo do item
	 * @return indicacao do resultado da operacao
	 */
	private int fnAtualizarImpostos(final String iNumeroItem,
			final double dbvBCItem) {
		// Returns the result of the last persistence write, or 1 set directly for types with
		// nothing to recalculate. ICMSSN102 and ICMSSN500 return at once and skip the lei, PIS,
		// COFINS, PISST and COFINSST updates.
		int iRetorno = -1;
		double dbvBC = 0;
		String strAux = null;
		String pszRetorno = "";
		String pszLinhaPersistencia = this.objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", "" + iNumeroItem);

		// Atualiza tag ICMS ou ISSQN
		if (pszLinhaPersistencia.contains("ICMS")) {
			String pszLinhaICMS = this.fnRetornarValorTagXML(pszLinhaPersistencia, "ICMS");

			// Only for these types does a stored base from getvBCICMS (zero-based, hence item
			// minus one) replace the recalculated base. The other ICMS types always use dbvBCItem.
			if (pszLinhaICMS.contains("ICMS00") || pszLinhaICMS.contains("ICMS20")
					|| pszLinhaICMS.contains("ICMS90") || pszLinhaICMS.contains("ICMSSN900")) {
				strAux = this.getvBCICMS(Integer.valueOf(iNumeroItem) - 1);
				if (!this.fnTaVazio(strAux)) {
					dbvBC = Double.valueOf(strAux);
				} else {
					dbvBC = dbvBCItem;
				}
			}
			if (pszLinhaICMS.contains("ICMS00")) {
				pszRetorno = this.fnAtualizarICMS00(dbvBC, pszLinhaICMS);
			} else if (pszLinhaICMS.contains("ICMS10")) {
				pszRetorno = this.fnAtualizarICMS10(dbvBCItem, pszLinhaICMS);
			} else if (pszLinhaICMS.contains("ICMS20")) {
				pszRetorno = this.fnAtualizarICMS20(dbvBC, pszLinhaICMS);
			} else if (pszLinhaICMS.contains("ICMS30")) {
				pszRetorno = this.fnAtualizarICMS30(dbvBCItem, pszLinhaICMS);
			} else if (pszLinhaICMS.contains("ICMS40")) {
				iRetorno = 1;
			} else if (pszLinhaICMS.contains("ICMS51")) {
				pszRetorno = fnAtualizarICMS51(dbvBCItem, pszLinhaICMS);
				if (fnTaVazio(pszRetorno)) {
					iRetorno = 1;
				}
			} else if (pszLinhaICMS.contains("ICMS60")) {
				iRetorno = 1;
			} else if (pszLinhaICMS.contains("ICMS70")) {
				pszRetorno = fnAtualizarICMS70(dbvBCItem, pszLinhaICMS);
			} else if (pszLinhaICMS.contains("ICMS90")) {
				pszRetorno = this.fnAtualizarICMS90(dbvBC, pszLinhaICMS);
				if (this.fnTaVazio(pszRetorno)) {
					iRetorno = 1;
				}
			} else if (pszLinhaICMS.contains("ICMSPart")) {
				pszRetorno = this.fnAtualizarICMSPart(dbvBCItem, pszLinhaICMS);
			} else if (pszLinhaICMS.contains("ICMSSN102")) {
				return 1;
			} else if (pszLinhaICMS.contains("ICMSSN201")) {
				pszRetorno = this.fnAtualizarICMSSN201(dbvBCItem, pszLinhaICMS);
			} else if (pszLinhaICMS.contains("ICMSSN202")) {
				pszRetorno = this.fnAtualizarICMSSN202(dbvBCItem, pszLinhaICMS);
			} else if (pszLinhaICMS.contains("ICMSSN500")) {
				return 1;
			} else if (pszLinhaICMS.contains("ICMSSN900")) {
				pszRetorno = fnAtualizarICMSSN900(dbvBC, pszLinhaICMS);
				if (this.fnTaVazio(pszRetorno)) {
					iRetorno = 1;
				}
			}

			if (!this.fnTaVazio(pszRetorno)) {
				iRetorno = this.objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", "" + iNumeroItem, "ICMS", pszRetorno);
				pszRetorno = "";
			}
		} else if (pszLinhaPersistencia.contains("ISSQN")) {
			String pszLinhaISSQN = this.fnRetornarValorTagXML(pszLinhaPersistencia, "ISSQN");

			strAux = this.getvBCISSQN(Integer.valueOf(iNumeroItem) - 1);
			if (!this.fnTaVazio(strAux)) {
				dbvBC = Double.valueOf(strAux);
			} else {
				dbvBC = dbvBCItem;
			}
			pszRetorno = fnAtualizarISSQN(dbvBC, pszLinhaISSQN);

			if (!this.fnTaVazio(pszRetorno)) {
				iRetorno = this.objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", "" + iNumeroItem, "ISSQN", pszRetorno);
				pszRetorno = "";
			}
		} else {
			throw new TelleviaException(-133, "Deve haver ICMS ou ISS na venda do item " + iNumeroItem);
		}

		// Atualiza lei do imposto
		pszLinhaPersistencia = this.objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", "" + iNumeroItem);
		if (pszLinhaPersistencia.contains("vTotTrib") || pszLinhaPersistencia.contains("infAdProd")) {
			pszRetorno = fnAtualizarLeiImposto(dbvBCItem, pszLinhaPersistencia);
			if (!this.fnTaVazio(pszRetorno)) {
				iRetorno = this.objPersistenciaAuxiliar.fnAlterarLinhaPersistencia("02", "" + iNumeroItem, pszRetorno);
				pszRetorno = "";
			}
		} else {
			strAux = PersistenciaAuxiliar.fnRetornarValorTagXML(pszLinhaPersistencia, "leiImpostoFederal");
			pszLinhaPersistencia = pszLinhaPersistencia.replaceAll("<leiImpostoFederal>" + strAux + "</leiImpostoFederal>", "");
			strAux = PersistenciaAuxiliar.fnRetornarValorTagXML(pszLinhaPersistencia, "leiImpostoEstadual");
			pszLinhaPersistencia = pszLinhaPersistencia.replaceAll("<leiImpostoEstadual>" + strAux + "</leiImpostoEstadual>", "");
			strAux = PersistenciaAuxiliar.fnRetornarValorTagXML(pszLinhaPersistencia, "leiImpostoMunicipal");
			pszLinhaPersistencia = pszLinhaPersistencia.replaceAll("<leiImpostoMunicipal>" + strAux + "</leiImpostoMunicipal>", "");
		}

		// Atualiza PIS
		pszLinhaPersistencia = this.objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", "" + iNumeroItem);
		if (pszLinhaPersistencia.contains("PIS")) {
			String pszLinhaPIS = this.fnRetornarValorTagXML(pszLinhaPersistencia, "PIS");

			strAux = this.getvBCPIS(Integer.valueOf(iNumeroItem) - 1);
			if (!this.fnTaVazio(strAux)) {
				dbvBC = Double.valueOf(strAux);
			} else {
				dbvBC = dbvBCItem;
			}
			// PIS types other than PISAliq and PISOutr are left unchanged.
			if (pszLinhaPIS.contains("PISAliq")) {
				pszRetorno = fnAtualizarPISAliq(dbvBC, pszLinhaPIS);
			} else if (pszLinhaPIS.contains("PISOutr")) {
				pszRetorno = fnAtualizarPISOutr(dbvBC, pszLinhaPIS);
			}
		}
		// Each step clears pszRetorno after writing. This check sits outside the PIS block, so
		// without the clearing it would write the previous step's tag as PIS.
		if (!this.fnTaVazio(pszRetorno)) {
			iRetorno = this.objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", "" + iNumeroItem, "PIS", pszRetorno);
			pszRetorno = "";
		}

		// Atualiza COFINS
		pszLinhaPersistencia = this.objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", "" + iNumeroItem);
		if (pszLinhaPersistencia.contains("COFINS")) {
			String pszLinhaCOFINS = this.fnRetornarValorTagXML(pszLinhaPersistencia, "COFINS");

			strAux = this.getvBCCOFINS(Integer.valueOf(iNumeroItem) - 1);
			if (!this.fnTaVazio(strAux)) {
				dbvBC = Double.valueOf(strAux);
			} else {
				dbvBC = dbvBCItem;
			}
			if (pszLinhaCOFINS.contains("COFINSAliq")) {
				pszRetorno = fnAtualizarCOFINSAliq(dbvBC, pszLinhaCOFINS);
			} else if (pszLinhaCOFINS.contains("COFINSOutr")) {
				pszRetorno = this.fnAtualizarCOFINSOutr(dbvBC, pszLinhaCOFINS);
			}
		}
		if (!this.fnTaVazio(pszRetorno)) {
			iRetorno = this.objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", "" + iNumeroItem, "COFINS", pszRetorno);
			pszRetorno = "";
		}

		// Atualiza PISST
		pszLinhaPersistencia = this.objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", "" + iNumeroItem);
		if (pszLinhaPersistencia.contains("PISST")) {
			String pszLinhaPISST = this.fnRetornarValorTagXML(pszLinhaPersistencia, "PISST");
			// The ST taxes always use dbvBCItem; no stored base overrides it.
			pszRetorno = fnAtualizarPISST(dbvBCItem, pszLinhaPISST);
		}
		if (!this.fnTaVazio(pszRetorno)) {
			iRetorno = this.objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", "" + iNumeroItem, "PISST", pszRetorno);
			pszRetorno = "";
		}

		// Atualiza COFINSST
		pszLinhaPersistencia = this.objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", "" + iNumeroItem);
		if (pszLinhaPersistencia.contains("COFINSST")) {
			String pszLinhaCOFINSST = this.fnRetornarValorTagXML(pszLinhaPersistencia, "COFINSST");
			pszRetorno = this.fnAtualizarCOFINSST(dbvBCItem, pszLinhaCOFINSST);
		}
		if (!this.fnTaVazio(pszRetorno)) {
			iRetorno = this.objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", "" + iNumeroItem, "COFINSST", pszRetorno);
			pszRetorno = "";
		}
		return iRetorno;
	}


    /**
     * Recalculates the tax values of an NFC-e item line (approximate tax text, ICMS and FCP) by
     * rewriting tag values in the persisted line and returning the new line.
     */

    
    // Calcula e preenche, caso possua o NCM na tabela, automaticamente a lei e o valor do imposto aproximado na TAG InfAdProd dos impostos
    private String fnAtualizarLeiImposto(double dbvBCItem, String pszLinhaPersistencia)
    {
        String  pszRetorno = "", pszOrig ="", pszIM= "", strAux ="";
        double dbEstadual=0, dbFederal = 0, dbMuniciapal = 0, dbAliquota=0, dbvTotTrib=0;
        
        //Tabela de imposto
        String[][] pszTabelaIBPT = fnTratarTabelaNCM();
        
        // Configurações de impostos
        String  pszColunasArquivo = pesquisarValor("NFCE\\LEIDOIMPOSTO\\ColunasArquivo", 1);
        String[] pszPosicoesTabela = pszColunasArquivo.split(";");
                    
        String pszNCM = objPersistenciaAuxiliar.fnRetornarValorTagXML(pszLinhaPersistencia, "NCM");
        
        // Dados referentes a tabela do IBPT
        HashMap<String, String> hmDadosTabela = retInfoNcm(pszNCM, pszTabelaIBPT, pszPosicoesTabela);
        
        // Caso a tabela possua o NCM, atualiza os impostos
        if (!hmDadosTabela.isEmpty()){            
            // Origens nacionais usam a alíquota nacional; as demais, a alíquota de importados
            pszOrig = objPersistenciaAuxiliar.fnRetornarValorTagXML(pszLinhaPersistencia, "orig");
            if (pszOrig.trim().equals("0") || pszOrig.trim().equals("3") || pszOrig.trim().equals("4") || pszOrig.trim().equals("5")){
                dbAliquota = Double.valueOf(hmDadosTabela.get("ALIQNAC")); 
            } else {
                dbAliquota = Double.valueOf(hmDadosTabela.get("ALIQIMP"));            
            }
            
            // Atualiza Federal
            dbFederal = arredondarTruncar((dbvBCItem * (dbAliquota/100)), 2);
            dbvTotTrib = dbFederal;
            
            // Atualiza Estadual
            dbAliquota = Double.valueOf(hmDadosTabela.get("ALIQEST"));
            dbEstadual= arredondarTruncar((dbvBCItem * (dbAliquota/100)), 2);
            dbvTotTrib += dbEstadual;
            
            // Atualiza Municipal
            pszIM = pesquisarValor("EMIT\\IM", 1);
            // Municipal tax is counted only when the issuer has an IM. The same condition later
            // decides whether the text names a municipal value.
            if(!fnTaVazio(pszIM)){
                dbAliquota = Double.valueOf(hmDadosTabela.get("ALIQMUN"));
                dbMuniciapal = arredondarTruncar((dbvBCItem * (dbAliquota/100)), 2);
                dbvTotTrib += dbMuniciapal;
            }        
        }else{        
            // Federal
            dbAliquota = 0;
            strAux = objPersistenciaAuxiliar.fnRetornarValorTagXML(pszLinhaPersistencia, "leiImpostoFederal");
            if (!fnTaVazio(strAux)){dbAliquota = Double.valueOf(strAux);}
            dbFederal = arredondarTruncar((dbvBCItem * (dbAliquota/100)), 2);
            dbvTotTrib = dbFederal;
            
            // Remove a lei dos impostos
            pszLinhaPersistencia = pszLinhaPersistencia.replaceAll("<leiImpostoFederal>" + strAux + "</leiImpostoFederal>", "");
            
            // Estadual
            dbAliquota = 0;
            strAux  = objPersistenciaAuxiliar.fnRetornarValorTagXML(pszLinhaPersistencia, "leiImpostoEstadual");
            if (!fnTaVazio(strAux)){dbAliquota = Double.valueOf(strAux);}
            dbEstadual = arredondarTruncar((dbvBCItem * (dbAliquota/100)), 2);
            dbvTotTrib += dbEstadual;
            
            // Remove a lei dos impostos
            pszLinhaPersistencia = pszLinhaPersistencia.replaceAll("<leiImpostoEstadual>" + strAux + "</leiImpostoEstadual>", "");
            
            // Municipal
            dbAliquota = 0;
            strAux  = objPersistenciaAuxiliar.fnRetornarValorTagXML(pszLinhaPersistencia, "leiImpostoMunicipal");
            if (!fnTaVazio(strAux)){dbAliquota = Double.valueOf(strAux);}
            dbMuniciapal = arredondarTruncar((dbvBCItem * (dbAliquota/100)), 2);
            dbvTotTrib += dbMuniciapal;
            
            // Remove a lei dos impostos
            pszLinhaPersistencia = pszLinhaPersistencia.replaceAll("<leiImpostoMunicipal>" + strAux + "</leiImpostoMunicipal>", "");
        }
        
        // vTotTrib is overwritten only when the tag already has a value. It is the sum of the
        // three truncated parts, so it always equals the text shown in infAdProd.
        String pszvTotTrib  = objPersistenciaAuxiliar.fnRetornarValorTagXML(pszLinhaPersistencia, "vTotTrib");
        if (!fnTaVazio(pszvTotTrib)){
            pszvTotTrib = fnFormatarValor("%.2f", dbvTotTrib);
            pszRetorno = objPersistenciaAuxiliar.fnAlterarValorTagXML(pszLinhaPersistencia, "vTotTrib", pszvTotTrib);
        }
        
        // Uses the line with the updated vTotTrib so that the later infAdProd rewrite does not
        // drop that change.
        if (!fnTaVazio(pszRetorno)){pszLinhaPersistencia = pszRetorno;}
        String pszInfAdProd = objPersistenciaAuxiliar.fnRetornarValorTagXML(pszLinhaPersistencia, "infAdProd");
        // Any existing infAdProd content is discarded and rebuilt. The tag is rewritten only when
        // it already holds a value; otherwise the line is returned without that change.
        if(!fnTaVazio(pszInfAdProd))
        {
            pszInfAdProd = "";
            if (dbFederal > 0 || dbEstadual > 0 || dbMuniciapal > 0)
            {
                String strHabilitar = pesquisarValor("NFCE\\LEIDOIMPOSTO\\Habilitar", 1);
                // The approximate-tax text is built only when Habilitar holds a value other than
                // "0" or "1". With "0" or "1", infAdProd keeps only the FCP text, or becomes
                // empty.
                if (!(strHabilitar.equals("0") || strHabilitar.equals("1"))){
                    pszInfAdProd = "Trib aprox R$: " + fnFormatarValor("%.2f", dbFederal) + " Federal, " + fnFormatarValor("%.2f", dbEstadual) + " Estadual";
                    String pszUF = pesquisarValor("EMIT\\ENDEREMIT\\UF", 1);                            
                    if (!fnTaVazio(pszIM))
                        pszInfAdProd = pszInfAdProd + " e " + fnFormatarValor("%.2f", dbMuniciapal) + " Municipal Fonte: IBPT/" + pszUF;                             
                    else                      
                        pszInfAdProd = pszInfAdProd + " Fonte: IBPT/" + pszUF;
                }
            }
            
            //#region ICMSFCP
            String strAuxFCP = "";
            String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
            // String.matches needs the whole value to match, so both "4.00" and "400" enable the
            // FCP handling.
            if (strVersaoNT.matches("4\\.?00"))
            {
                //Caso a versão da NT seja a 4.00, adiciona o texto das TAGS referente ao FCP no InfAdProd
                String strvBCFCP = objPersistenciaAuxiliar.fnRetornarValorTagXML(pszLinhaPersistencia, "vBCFCP");
                if (!fnTaVazio(strvBCFCP))
                    strAuxFCP += "vBCFCP: " + strvBCFCP;

                String strpFCP = objPersistenciaAuxiliar.fnRetornarValorTagXML(pszLinhaPersistencia, "pFCP");
                if (!fnTaVazio(strpFCP))
                    strAuxFCP += " pFCP: " + strpFCP;

                String strvFCP = objPersistenciaAuxiliar.fnRetornarValorTagXML(pszLinhaPersistencia, "vFCP");
                if (!fnTaVazio(strvFCP))
                    strAuxFCP += " vFCP: " + strvFCP;

                String strvBCFCPST = objPersistenciaAuxiliar.fnRetornarValorTagXML(pszLinhaPersistencia, "vBCFCPST");
                if (!fnTaVazio(strvBCFCPST))
                    strAuxFCP += " vBCFCPST: " + strvBCFCPST;

                String strpFCPST = objPersistenciaAuxiliar.fnRetornarValorTagXML(pszLinhaPersistencia, "pFCPST");
                if (!fnTaVazio(strpFCPST))
                    strAuxFCP += " pFCPST: " + strpFCPST;

                String strvFCPST = objPersistenciaAuxiliar.fnRetornarValorTagXML(pszLinhaPersistencia, "vFCPST");
                if (!fnTaVazio(strvFCPST))
                    strAuxFCP += " vFCPST: " + strvFCPST;

                // Removes the leading space left when vBCFCP is absent and a later FCP tag starts
                // the text.
                strAuxFCP = strAuxFCP.trim();
            }

            // FCP text follows the tax text after "; ", or stands alone when there is no tax text.
            if (!fnTaVazio(pszInfAdProd))
            {
                if (!fnTaVazio(strAuxFCP)) {pszInfAdProd += "; " + strAuxFCP;}
            }
            else  
            {                        
                if(!fnTaVazio(strAuxFCP)) {pszInfAdProd += strAuxFCP;}
            }
            //#endregion
            
            pszRetorno  = objPersistenciaAuxiliar.fnAlterarValorTagXML(pszLinhaPersistencia, "infAdProd", pszInfAdProd);
        }
        return pszRetorno;
    }
    
    
    /**
     * CST 00: pICMS must be present and numeric, since an empty value makes Double.valueOf throw.
     * vBC is set to the item base. For example, a base of 100.00 at 18% gives a vICMS of 18.00.
     */
    private String fnAtualizarICMS00(double dbvBCItem, String pszLinhaICMS)
    {
        String pszRetorno = "";
        
        double dbpICMS = 0;
        double dbvICMS = 0;        
        
        dbpICMS = Double.valueOf(fnRetornarValorTagXML(pszLinhaICMS, "pICMS"));
        
        // Formula do cálculo do vICMS: vICMS = vBC * pICMS
        dbvICMS = arredondarTruncar((dbvBCItem * (dbpICMS / 100)), 2);
        
        String pszvBC = fnFormatarValor("%.2f", dbvBCItem);
        String pszvICMS = fnFormatarValor("%.2f", dbvICMS);
        
        pszRetorno = fnAlterarValorTagXML(pszLinhaICMS, "vBC", pszvBC);
        pszRetorno = fnAlterarValorTagXML(pszRetorno, "vICMS", pszvICMS);
        
        // ***************************************************************************************************************************** PARTE FCP INICIO
        String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
        if (strVersaoNT.matches("4\\.?00"))
        {            
            // vBCFCP = Valor da Base de Cálculo do FCP
            String pszpFCP = fnRetornarValorTagXML(pszLinhaICMS, "pFCP");
            // vFCP is written only when pFCP is filled. Its base is the full item base, and vBCFCP
            // is not rewritten here.
            if (!fnTaVazio(pszpFCP)) {
                
                double dbpFCP = Double.valueOf(pszpFCP);
                
                double dbvFCP = 0;
                
                // Formula do cálculo do vFCP: vBCFCP * pFCP
                dbvFCP = arredondarTruncar((dbvBCItem * (dbpFCP / 100)), 2);
                
                String pszvFCP = fnFormatarValor("%.2f", dbvFCP);                
                
                pszRetorno = fnAlterarValorTagXML(pszRetorno, "vFCP", pszvFCP);
            }            
        }
        // ***************************************************************************************************************************** PARTE FCP FIM
        
        return pszRetorno;
    }
    
    /**
     * CST 10: pICMS and pICMSST must be present and numeric. pMVAST is optional.
     */
    private String fnAtualizarICMS10(double dbvBCItem, String pszLinhaICMS)
    {
        String pszRetorno = "";
        
        double dbpICMS = 0;
        double dbvICMS = 0;
        double dbpMVAST = 0;
        double dbvBCST = 0;
        double dbpICMSST = 0;
        double dbvICMSST = 0;
        
        dbpICMS = Double.valueOf(fnRetornarValorTagXML(pszLinhaICMS, "pICMS"));
        
        // Formula do cálculo do vICMS: vICMS = vBC * pICMS
        dbvICMS = arredondarTruncar((dbvBCItem * (dbpICMS / 100)), 2);
        
        String pszpMVAST = fnRetornarValorTagXML(pszLinhaICMS, "pMVAST");
        
        // Without pMVAST the MVA counts as 0, so vBCST equals vBC, as when the item was sold.
        if (!fnTaVazio(pszpMVAST)){
            dbpMVAST = Double.valueOf(pszpMVAST);
        }
        
        // vBCST = VBC + (VBC * pMVAST)
        dbvBCST = dbvBCItem + (dbvBCItem * (dbpMVAST / 100));
        
        dbpICMSST = Double.valueOf(fnRetornarValorTagXML(pszLinhaICMS, "pICMSST"));
        
        // vICMSST: ((VBCST * pICMSST) - vICMS)
        dbvICMSST = arredondarTruncar(((dbvBCST * (dbpICMSST / 100)) - dbvICMS), 2);
        
        String pszvBC = fnFormatarValor("%.2f", dbvBCItem);                
        String pszvICMS = fnFormatarValor("%.2f", dbvICMS);
        
        String pszvBCST = fnFormatarValor("%.2f", dbvBCST); 
        String pszvICMSST = fnFormatarValor("%.2f", dbvICMSST);
        
        pszRetorno = fnAlterarValorTagXML(pszLinhaICMS, "vBC", pszvBC);                
        pszRetorno = fnAlterarValorTagXML(pszRetorno, "vICMS", pszvICMS);        
        pszRetorno = fnAlterarValorTagXML(pszRetorno, "vBCST", pszvBCST);
        pszRetorno = fnAlterarValorTagXML(pszRetorno, "vICMSST", pszvICMSST);
        
        // ***************************************************************************************************************************** PARTE FCP INICIO
        String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
        if (strVersaoNT.matches("4\\.?00"))
        {            
            // vBCFCP = Valor da Base de Cálculo do FCP
            String pszpFCP = fnRetornarValorTagXML(pszLinhaICMS, "pFCP");
            if (!fnTaVazio(pszpFCP)) {
                
                double dbpFCP = Double.valueOf(pszpFCP);                
                
                // Formula do cálculo do vFCP: vBCFCP * pFCP
                double dbvFCP = arredondarTruncar((dbvBCItem * (dbpFCP / 100)), 2);
                
                String pszvFCP = fnFormatarValor("%.2f", dbvFCP);
                
                // vBCFCP takes the same formatted value as vBC.
                pszRetorno = fnAlterarValorTagXML(pszRetorno, "vBCFCP", pszvBC);
                pszRetorno = fnAlterarValorTagXML(pszRetorno, "vFCP", pszvFCP);
            }
            
            
            // vBCFCPST = Valor da Base de Cálculo do FCP retido por substituição tributária
            String pszpFCPST = fnRetornarValorTagXML(pszLinhaICMS, "pFCPST");
            if (!fnTaVazio(pszpFCPST)) {
                
                double dbpFCPST = Double.valueOf(pszpFCPST);                
                
                // Formula do cálculo do vFCPST: vBCFCPST * pFCPST
                double dbvFCPST = arredondarTruncar((dbvBCST * (dbpFCPST / 100)), 2);
                
                String pszvFCPST = fnFormatarValor("%.2f", dbvFCPST);
                
                pszRetorno = fnAlterarValorTagXML(pszRetorno, "vBCFCPST", pszvBCST);
                pszRetorno = fnAlterarValorTagXML(pszRetorno, "vFCPST", pszvFCPST);
            }
        }
        // ***************************************************************************************************************************** PARTE FCP FIM
        
        return pszRetorno;
    }
    
     /**
      * CST 20: the base is reduced before ICMS is applied. For example, with a base of 200.00,
      * pRedBC of 10 and pICMS of 18: vBC = 200.00 - 20.00 = 180.00, and vICMS = 32.40. pRedBC and
      * pICMS must be present and numeric.
      */
     private String fnAtualizarICMS20(double dbvBCItem, String pszLinhaICMS)
    {
        String pszRetorno = "";
        double dbAliquota = 0;
        double dbpRedBC = 0;
        double dbvBC = 0;
        double dbpICMS = 0;
        double dbvICMS = 0;
        
        dbpRedBC = Double.valueOf(fnRetornarValorTagXML(pszLinhaICMS, "pRedBC"));
        dbvBC = dbvBCItem - arredondarTruncar((dbvBCItem * (dbpRedBC / 100)), 2);
        
        dbpICMS = Double.valueOf(fnRetornarValorTagXML(pszLinhaICMS, "pICMS"));
        dbvICMS = arredondarTruncar((dbvBC * (dbpICMS / 100)), 2);
        
        String pszvBC = fnFormatarValor("%.2f", dbvBC);
        String pszvICMS = fnFormatarValor("%.2f", dbvICMS);
        String pszpICMS = fnFormatarValor("%.2f", dbpICMS);
        
        pszRetorno = fnAlterarValorTagXML(pszLinhaICMS, "vBC", pszvBC);
        pszRetorno = fnAlterarValorTagXML(pszRetorno, "vICMS", pszvICMS);
        // pICMS is rewritten with two decimals, in the same format as the other values.
        pszRetorno = fnAlterarValorTagXML(pszRetorno, "pICMS", pszpICMS);
        
        // ***************************************************************************************************************************** PARTE FCP INICIO
        String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
        if (strVersaoNT.matches("4\\.?00"))
        {
            // vBCFCP = Valor da Base de Cálculo do FCP
            String pszpFCP = fnRetornarValorTagXML(pszLinhaICMS, "pFCP");
            if (!fnTaVazio(pszpFCP)) {
                
                double dbpFCP = Double.valueOf(pszpFCP);
                
                // Formula do cálculo do vFCP: vBCFCP * pFCP
                double dbvFCP = arredondarTruncar((dbvBC * (dbpFCP / 100)), 2);
                
                String pszvFCP = fnFormatarValor("%.2f", dbvFCP);
                
                pszRetorno = fnAlterarValorTagXML(pszRetorno, "vBCFCP", pszvBC);
                pszRetorno = fnAlterarValorTagXML(pszRetorno, "vFCP", pszvFCP);
            }            
        }
        // ***************************************************************************************************************************** PARTE FCP FIM
        
        return pszRetorno;
    }
    
    /**
     * CST 30: only the ST values are computed. vBCST is set to the full item base. pICMSST must be
     * present and numeric.
     */
    private String fnAtualizarICMS30(double dbvBCItem, String pszLinhaICMS)
    {
        String pszRetorno = "";
        
        double dbpICMSST = 0;
        double dbvICMSST = 0;
        
        dbpICMSST = Double.valueOf(fnRetornarValorTagXML(pszLinhaICMS, "pICMSST"));
        
        // vICMSST = vBC * pICMSST
        dbvICMSST = arredondarTruncar((dbvBCItem * (dbpICMSST / 100)), 2);
        
        String pszvBCST = fnFormatarValor("%.2f", dbvBCItem);
        String pszvICMSST = fnFormatarValor("%.2f", dbvICMSST);
        
        pszRetorno = fnAlterarValorTagXML(pszLinhaICMS, "vICMSST", pszvICMSST);
        pszRetorno = fnAlterarValorTagXML(pszRetorno, "vBCST", pszvBCST);
        
        
        // ***************************************************************************************************************************** PARTE FCP INICIO
        String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
        if (strVersaoNT.matches("4\\.?00"))
        {
            // vBCFCPST = Valor da Base de Cálculo do FCP retido por substituição tributária
            String pszpFCPST = fnRetornarValorTagXML(pszLinhaICMS, "pFCPST");
            if (!fnTaVazio(pszpFCPST)) {
                
                double dbpFCPST = Double.valueOf(pszpFCPST);
                
                // Formula do cálculo do vFCPST: vBCFCPST * pFCPST
                double dbvFCPST = arredondarTruncar((dbvBCItem * (dbpFCPST / 100)), 2);
                
                String pszvFCPST = fnFormatarValor("%.2f", dbvFCPST);
                
                pszRetorno = fnAlterarValorTagXML(pszRetorno, "vBCFCPST", pszvBCST);
                pszRetorno = fnAlterarValorTagXML(pszRetorno, "vFCPST", pszvFCPST);
            }           
        }
        // ***************************************************************************************************************************** PARTE FCP FIM
        
        return pszRetorno;
    }
    
    /**
     * CST 51: vBC and vICMS are updated only when pICMS is filled.
     */
    private String fnAtualizarICMS51(double dbvBCItem, String pszLinhaICMS)
    {
        String pszRetorno = "";
        
        double dbpICMS = 0;
        double dbvICMS = 0;
        
        // vICMS = vBC * pICMS
        String pszpICMS = fnRetornarValorTagXML(pszLinhaICMS, "pICMS");
        if (!fnTaVazio(pszpICMS)) {
            
            dbpICMS = Double.valueOf(pszpICMS);
            
            dbvICMS = arredondarTruncar((dbvBCItem * (dbpICMS / 100)), 2);
            
            String pszvBC = fnFormatarValor("%.2f", dbvBCItem);    
            String pszvICMS = fnFormatarValor("%.2f", dbvICMS);
            
            pszRetorno = fnAlterarValorTagXML(pszLinhaICMS, "vBC", pszvBC);
            pszRetorno = fnAlterarValorTagXML(pszRetorno, "vICMS", pszvICMS);
        }
        
        // ***************************************************************************************************************************** PARTE FCP INICIO
        String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
        if (strVersaoNT.matches("4\\.?00"))
        {            
            // vBCFCP = Valor da Base de Cálculo do FCP
            String pszpFCP = fnRetornarValorTagXML(pszLinhaICMS, "pFCP");
            // vBCFCP is the full item base, formatted independently of the pICMS branch.
            if (!fnTaVazio(pszpFCP)) {
                
                double dbpFCP = Double.valueOf(pszpFCP);
                
                // Formula do cálculo do vFCP: vBCFCP * pFCP
                double dbvFCP = arredondarTruncar((dbvBCItem * (dbpFCP / 100)), 2);
                
                String pszvBC = fnFormatarValor("%.2f", dbvBCItem);
                String pszvFCP = fnFormatarValor("%.2f", dbvFCP);                
                
                pszRetorno = fnAlterarValorTagXML(pszRetorno, "vBCFCP", pszvBC);
                pszRetorno = fnAlterarValorTagXML(pszRetorno, "vFCP", pszvFCP);
            }            
        }
        // ***************************************************************************************************************************** PARTE FCP FIM
        
        return pszRetorno;
    }


    /**
     * Recalculates the tax groups of one NFC-e item from its base value. Each method takes one XML
     * fragment, reads its rates and returns a copy with the computed value tags rewritten as
     * two-decimal strings.
     */


	
    /**
     * Worked example: base 100, pICMS 18, pMVAST 40, pICMSST 18 gives vICMS 18.00, vBCST 140.00
     * and vICMSST 25.20 - 18.00 = 7.20.
     */
    private String fnAtualizarICMS70(double dbvBCItem, String pszLinhaICMS)	{
    	String pszRetorno = "";
    	double dbpICMS = 0;
    	double dbvICMS = 0;
    	double dbvBCST = 0;
    	double dbpICMSST = 0;
    	double dbpMVAST = 0;
    	double dbvICMSST = 0;

    	// Calcula o vICMS.
    	dbpICMS = Double.valueOf(fnRetornarValorTagXML(pszLinhaICMS, "pICMS"));
    	// pICMS must hold a number, otherwise Double.valueOf throws NumberFormatException. The
    	// same holds for every rate read without an emptiness check below.
    	dbvICMS = arredondarTruncar(dbvBCItem * (dbpICMS / 100), 2);

    	// Calcula o vBCST.
        String pszpMVAST = fnRetornarValorTagXML(pszLinhaICMS, "pMVAST");
        if (!fnTaVazio(pszpMVAST))
        {
        	dbpMVAST = Double.valueOf(pszpMVAST);
        }
        // With no pMVAST the ST base equals the item base, because the margin stays 0.
        dbvBCST = arredondarTruncar(dbvBCItem + (dbvBCItem * (dbpMVAST / 100)), 2);

        // Calcula o vICMSST.
        dbpICMSST = Double.valueOf(fnRetornarValorTagXML(pszLinhaICMS, "pICMSST"));
        // The own-operation ICMS is subtracted, so vICMSST is only the portion still owed by
        // substitution.
        dbvICMSST = arredondarTruncar((dbvBCST * (dbpICMSST / 100)) - dbvICMS, 2);

        // Formata os valores antes de atualiza-los.
        String pszvBC = fnFormatarValor("%.2f", dbvBCItem);
        String pszvICMS = fnFormatarValor("%.2f", dbvICMS);
        String pszvBCST = fnFormatarValor("%.2f", dbvBCST);
        String pszvICMSST = fnFormatarValor("%.2f", dbvICMSST);

        // Atualiza os valores calculados.
    	pszRetorno = fnAlterarValorTagXML(pszLinhaICMS, "vBC", pszvBC);
        pszRetorno = fnAlterarValorTagXML(pszRetorno, "vICMS", pszvICMS);
        pszRetorno = fnAlterarValorTagXML(pszRetorno, "vBCST", pszvBCST);
        pszRetorno = fnAlterarValorTagXML(pszRetorno, "vICMSST", pszvICMSST);

    	
        String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
        // String.matches checks the whole value, so only "4.00" or "400" turns on the FCP fields.
        if (strVersaoNT.matches("4\\.?00"))
        {
            double dbpFCP = 0;
            double dbvFCP = 0;
            String pszpFCP = fnRetornarValorTagXML(pszLinhaICMS, "pFCP");
            if (!fnTaVazio(pszpFCP))
            {
            	dbpFCP = Double.valueOf(pszpFCP);
                dbvFCP = arredondarTruncar(dbvBCItem * (dbpFCP / 100), 2);
                
                String pszvFCP =  fnFormatarValor("%.2f", dbvFCP);
                // vBCFCP reuses the item base already formatted for vBC.
                pszRetorno = fnAlterarValorTagXML(pszRetorno, "vBCFCP", pszvBC);
                pszRetorno = fnAlterarValorTagXML(pszRetorno, "vFCP", pszvFCP);
            }

            double dbpFCPST = 0;
            double dbvFCPST = 0;
        	String pszpFCPST = fnRetornarValorTagXML(pszLinhaICMS, "pFCPST");
            if (!fnTaVazio(pszpFCPST))
            {
            	dbpFCPST = Double.valueOf(pszpFCPST);
                // vFCP is subtracted the same way ICMS is subtracted from ICMS-ST. It stays 0 when
                // pFCP is absent, so the full FCP-ST is charged.
                dbvFCPST = arredondarTruncar((dbvBCST * (dbpFCPST / 100)) - dbvFCP, 2);
                
                String pszvFCP = fnFormatarValor("%.2f", dbvFCPST);
                pszRetorno = fnAlterarValorTagXML(pszRetorno, "vBCFCPST", pszvBCST);
                pszRetorno = fnAlterarValorTagXML(pszRetorno, "vFCPST", pszvFCP);
            }
        }
    	
    	return pszRetorno;
    }
    

    /**
     * Every block works only when its tags are present. If nothing is updated, the result is an
     * empty string.
     */
    private String fnAtualizarICMS90(double dbvBCItem, String pszLinhaICMS)	{
    	String pszRetorno = "";
        double dbAuxBC = 0;
        double dbpICMS = 0;
        double dbvICMS = 0;
        double dbAuxBCST = 0;
        double dbpICMSST = 0;
        double dbvICMSST = 0;

        String pszmodBC = fnRetornarValorTagXML(pszLinhaICMS, "modBC");
        if (!fnTaVazio(pszmodBC))
        {
	        String pszpRedBC = fnRetornarValorTagXML(pszLinhaICMS, "pRedBC");
	        if (!fnTaVazio(pszpRedBC))
	        {
	            // Example: base 200 with pRedBC 25 gives a reduced base of 150.00.
	            dbAuxBC = arredondarTruncar(dbvBCItem - (dbvBCItem * (Double.valueOf(pszpRedBC) / 100)), 2);
	        }
	        else 
	        {
	            dbAuxBC = dbvBCItem;
	        }

	        dbpICMS = Double.valueOf(fnRetornarValorTagXML(pszLinhaICMS, "pICMS"));
	        dbvICMS = arredondarTruncar(dbAuxBC * (dbpICMS / 100), 2);

	        // Formata os valores antes de atualiza-los.
	        String pszvBC = fnFormatarValor("%.2f", dbAuxBC);
	        String pszvICMS = fnFormatarValor("%.2f", dbvICMS);

	        // Atualiza os valores calculados.
	        pszRetorno = fnAlterarValorTagXML(pszLinhaICMS, "vBC", pszvBC);
	        pszRetorno = fnAlterarValorTagXML(pszRetorno, "vICMS", pszvICMS);
	        // Feeding the updated fragment forward keeps vBC and vICMS. Without it, the later
	        // updates would start again from the original line and drop them.
	        pszLinhaICMS = pszRetorno;
        }
        
        String pszmodBCST = fnRetornarValorTagXML(pszLinhaICMS, "modBCST");
        if (!fnTaVazio(pszmodBCST))
        {
	        String pszpMVAST = fnRetornarValorTagXML(pszLinhaICMS, "pMVAST");
	        String pszpRedBCST = fnRetornarValorTagXML(pszLinhaICMS, "pRedBCST");
	        // pMVAST takes precedence over pRedBCST. Only one of them is ever applied.
	        if (!fnTaVazio(pszpMVAST))
	        {
	            dbAuxBCST = arredondarTruncar(dbvBCItem + (dbvBCItem * (Double.valueOf(pszpMVAST)/ 100)), 2);
	        }
	        else if (!fnTaVazio(pszpRedBCST))
	        {
	            dbAuxBCST = arredondarTruncar(dbvBCItem - (dbvBCItem * (Double.valueOf(pszpRedBCST) / 100)), 2);
	        }
	        else
	        {
	            dbAuxBCST = dbvBCItem;
	        }

	        dbpICMSST = Double.valueOf(fnRetornarValorTagXML(pszLinhaICMS, "pICMSST"));
	        // When modBC is absent, dbvICMS is still 0, so nothing is subtracted from the ST
	        // value.
	        dbvICMSST = arredondarTruncar((dbAuxBCST * (dbpICMSST / 100)) - dbvICMS, 2);

	        // Formata os valores antes de atualiza-los.
	        String pszvBC = fnFormatarValor("%.2f", dbAuxBCST);
	        String pszvICMSST = fnFormatarValor("%.2f", dbvICMSST);

	        // Atualiza os valores calculados.
	    	pszRetorno = fnAlterarValorTagXML(pszLinhaICMS, "vBCST", pszvBC);
            pszRetorno = fnAlterarValorTagXML(pszRetorno, "vICMSST", pszvICMSST);
	        pszLinhaICMS = pszRetorno;
        }
        
        String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
        if (strVersaoNT.matches("4\\.?00"))
        {
            double dbpFCP = 0;
            double dbvFCP = 0;
            
            // A zero base means no own-operation group was computed, or it was reduced to zero.
            // FCP then falls back to the item base.
            if (dbAuxBC == 0)
                dbAuxBC = dbvBCItem;

            String pszpFCP = fnRetornarValorTagXML(pszLinhaICMS, "pFCP");
            if (!fnTaVazio(pszpFCP))
            {
            	dbpFCP = Double.valueOf(pszpFCP);
                dbvFCP = arredondarTruncar((dbAuxBC * (dbpFCP / 100)), 2);

                String pszvBC =  fnFormatarValor("%.2f",dbAuxBC);
                String pszvFCP =  fnFormatarValor("%.2f",dbvFCP);
                pszRetorno = fnAlterarValorTagXML(pszLinhaICMS,"vBCFCP", pszvBC);
                pszRetorno = fnAlterarValorTagXML(pszRetorno,"vFCP", pszvFCP);
                pszLinhaICMS = pszRetorno;
            }

            double dbpFCPST = 0;
            double dbvFCPST = 0;
            if (dbAuxBCST == 0)
                dbAuxBCST = dbvBCItem;

            String pszpFCPST = fnRetornarValorTagXML(pszLinhaICMS, "pFCPST");
            if (!fnTaVazio(pszpFCPST))
            {
            	dbpFCPST = Double.valueOf(pszpFCPST);
                // Unlike the ICMS70 case, vFCPST is not reduced by vFCP.
                dbvFCPST = arredondarTruncar((dbAuxBCST * (dbpFCPST / 100)), 2);

                String pszvBCST =  fnFormatarValor("%.2f", dbAuxBCST);
                String pszvFCPST =  fnFormatarValor("%.2f", dbvFCPST);
                pszRetorno = fnAlterarValorTagXML(pszLinhaICMS, "vBCFCPST", pszvBCST);
                pszRetorno = fnAlterarValorTagXML(pszRetorno, "vFCPST", pszvFCPST);
            }
        }
        
    	return pszRetorno;
    }
    

    /**
     * Both values use the item base directly. vICMSST here is not reduced by vICMS.
     */
    private String fnAtualizarICMSPart(double dbvBCItem, String pszLinhaICMS)	{
    	String pszRetorno = "";
        double dbpICMS = Double.valueOf(fnRetornarValorTagXML(pszLinhaICMS, "pICMS"));
        double dbvICMS = 0;
        double dbpICMSST = Double.valueOf(fnRetornarValorTagXML(pszLinhaICMS, "pICMSST"));
        double dbvICMSST = 0;

    	// Calcula o vICMS.
    	dbvICMS = arredondarTruncar(dbvBCItem * (dbpICMS / 100), 2);

        // Calcula o vICMSST.
        dbvICMSST = arredondarTruncar(dbvBCItem * (dbpICMSST / 100), 2);

        // Formata os valores antes de atualiza-los.
        String pszvBC = fnFormatarValor("%.2f", dbvBCItem);
        String pszvICMS = fnFormatarValor("%.2f", dbvICMS);
        String pszvICMSST = fnFormatarValor("%.2f", dbvICMSST);
        
        pszRetorno = fnAlterarValorTagXML(pszLinhaICMS, "vBC", pszvBC);
    	pszRetorno = fnAlterarValorTagXML(pszRetorno, "vICMS", pszvICMS);
        pszRetorno = fnAlterarValorTagXML(pszRetorno, "vICMSST", pszvICMSST);
    	
        return pszRetorno;
    }
    

    /**
     * Example: base 100, pMVAST 30, pICMSST 18 gives vBCST 130.00 and vICMSST 23.40.
     */
    private String fnAtualizarICMSSN201(double dbvBCItem, String pszLinhaICMS)	{
    	String pszRetorno = "";
        double dbpMVAST = 0;
        double dbvBCST = 0;
        double dbpICMSST = 0;
        double dbvICMSST = 0;

        // Calcula o vBCST.
        String pszpMVAST = fnRetornarValorTagXML(pszLinhaICMS, "pMVAST");
        if (!fnTaVazio(pszpMVAST))
        {
        	dbpMVAST = Double.valueOf(pszpMVAST);
        }
        // vBCST is not rounded before use. The ICMS-ST and FCP-ST values are computed on the
        // full-precision base, and only the written tag is cut to two decimals.
        dbvBCST = dbvBCItem + (dbvBCItem * (dbpMVAST / 100));

        // Calcula o vICMSST.
        dbpICMSST = Double.valueOf(fnRetornarValorTagXML(pszLinhaICMS,  "pICMSST"));
        dbvICMSST = arredondarTruncar(dbvBCST * (dbpICMSST / 100), 2);

        // Formata os valores antes de atualiza-los.
        String pszvBC = fnFormatarValor("%.2f", dbvBCST);
        String pszvICMSST = fnFormatarValor("%.2f", dbvICMSST);

        // Atualiza os valores calculados.
    	pszRetorno = fnAlterarValorTagXML(pszLinhaICMS, "vBCST", pszvBC);
        pszRetorno = fnAlterarValorTagXML(pszRetorno, "vICMSST",  pszvICMSST);
        
        
        String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
        if (strVersaoNT.matches("4\\.?00"))
        {
            double dbpFCPST = 0;
            double dbvFCPST = 0;
            
            String pszpFCPST = fnRetornarValorTagXML(pszLinhaICMS, "pFCPST");
            if (!fnTaVazio(pszpFCPST))
            {
            	dbpFCPST = Double.valueOf(pszpFCPST);
                dbvFCPST = arredondarTruncar(dbvBCST * (dbpFCPST / 100), 2);
                
                String pszvFCP =  fnFormatarValor("%.2f", dbvFCPST);
                // vBCFCPST repeats the vBCST string, so both tags always match.
                pszRetorno = fnAlterarValorTagXML(pszRetorno,"vBCFCPST", pszvBC);
                pszRetorno = fnAlterarValorTagXML(pszRetorno,"vFCPST", pszvFCP);
            }
        }
    	
    	return pszRetorno;
    }
    

    /**
     * Same computation as SN201, including the unrounded ST base.
     */
    private String fnAtualizarICMSSN202(double dbvBCItem, String pszLinhaICMS)	{
    	String pszRetorno = "";
        double dbpMVAST = 0;
        double dbvBCST = 0;
        double dbpICMSST = 0;
        double dbvICMSST = 0;

        // Calcula o vBCST.
        String pszpMVAST = fnRetornarValorTagXML(pszLinhaICMS, "pMVAST");
        if (!fnTaVazio(pszpMVAST))
        {
        	dbpMVAST = Double.valueOf(pszpMVAST);
        }
        dbvBCST = dbvBCItem + (dbvBCItem * (dbpMVAST / 100));

        // Calcula o vICMSST.
        dbpICMSST = Double.valueOf(fnRetornarValorTagXML(pszLinhaICMS, "pICMSST"));
        dbvICMSST = arredondarTruncar(dbvBCST * (dbpICMSST / 100), 2);

        // Formata os valores antes de atualiza-los.
        String pszvBC = fnFormatarValor("%.2f", dbvBCST);
        String pszvICMSST = fnFormatarValor("%.2f", dbvICMSST);

        // Atualiza os valores calculados.
    	pszRetorno = fnAlterarValorTagXML(pszLinhaICMS, "vBCST", pszvBC);
        pszRetorno = fnAlterarValorTagXML(pszRetorno, "vICMSST", pszvICMSST);
        
        String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
        if (strVersaoNT.matches("4\\.?00"))
        {
            double dbpFCPST = 0;
            double dbvFCPST = 0;
            
            String pszpFCPST = fnRetornarValorTagXML(pszLinhaICMS, "pFCPST");
            if (!fnTaVazio(pszpFCPST))
            {
            	dbpFCPST = Double.valueOf(pszpFCPST);
                dbvFCPST = arredondarTruncar(dbvBCST * (dbpFCPST / 100), 2);
                
                String pszvFCP =  fnFormatarValor("%.2f",dbvFCPST);
                pszRetorno = fnAlterarValorTagXML(pszRetorno, "vBCFCPST", pszvBC);
                pszRetorno = fnAlterarValorTagXML(pszRetorno, "vFCPST", pszvFCP);
            }
        }
    	
    	return pszRetorno;
    }
    

    /**
     * The result is an empty string when neither modBC nor modBCST is present and no pFCPST is
     * found.
     */
    private String fnAtualizarICMSSN900(double dbvBCItem, String pszLinhaICMS)	{
    	String pszRetorno = "";
        String pszmodBC = fnRetornarValorTagXML(pszLinhaICMS, "modBC");
        if (!fnTaVazio(pszmodBC))
        {

        	double dbAuxBC = 0.;
	        String pszpRedBC = fnRetornarValorTagXML(pszLinhaICMS, "pRedBC");
	        if (!fnTaVazio(pszpRedBC))
	        {
	            dbAuxBC = arredondarTruncar(dbvBCItem - (dbvBCItem * (Double.valueOf(pszpRedBC) / 100)), 2);
	        }
	        else
	        {
	            dbAuxBC = dbvBCItem;
	        }
	
	        double dbpICMS = Double.valueOf(fnRetornarValorTagXML(pszLinhaICMS, "pICMS"));
	        double dbvICMS = 0;
	        dbvICMS = arredondarTruncar(dbAuxBC * (dbpICMS / 100), 2);
	
	        // Formata os valores antes de atualiza-los.
	        String pszvBC = fnFormatarValor("%.2f", dbAuxBC);
	        String pszvICMS =  fnFormatarValor("%.2f", dbvICMS);
	
	        // Atualiza os valores calculados.
	        pszRetorno = fnAlterarValorTagXML(pszLinhaICMS, "vBC", pszvBC);
	        pszRetorno = fnAlterarValorTagXML(pszRetorno, "vICMS", pszvICMS);
	        pszLinhaICMS = pszRetorno;
        }
        
        String pszmodBCST = fnRetornarValorTagXML(pszLinhaICMS,"modBCST");
        if (!fnTaVazio(pszmodBCST))
        {
            double dbpICMSST = Double.valueOf(fnRetornarValorTagXML(pszLinhaICMS, "pICMSST"));
            double dbvICMSST = 0;
            // The ST part here applies no MVA or reduction. It taxes the item base itself.
            dbvICMSST = arredondarTruncar(dbvBCItem * (dbpICMSST / 100), 2);
            
	        // Formata os valores antes de atualiza-los.
	        String pszvBCST = fnFormatarValor("%.2f",dbvBCItem);
	        String pszvICMSST = fnFormatarValor("%.2f", dbvICMSST);
	
	        // Atualiza os valores calculados.
	        pszRetorno = fnAlterarValorTagXML(pszLinhaICMS, "vBCST", pszvBCST);
	        pszRetorno = fnAlterarValorTagXML(pszRetorno, "vICMSST", pszvICMSST);
	        pszLinhaICMS = pszRetorno;
        }
    	
        String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
        if (strVersaoNT.matches("4\\.?00"))
        {
            double dbpFCPST = 0;
            double dbvFCPST = 0;
            
            String pszpFCPST = fnRetornarValorTagXML(pszLinhaICMS, "pFCPST");
            if (!fnTaVazio(pszpFCPST))
            {
            	dbpFCPST = Double.valueOf(pszpFCPST);
                dbvFCPST = arredondarTruncar(dbvBCItem * (dbpFCPST / 100), 2);
                String pszvBC =  fnFormatarValor("%.2f",dbvBCItem);
                String pszvFCP =  fnFormatarValor("%.2f",dbvFCPST);
                // Starts from pszLinhaICMS, which already carries any updates made above, because
                // each block reassigns it.
                pszRetorno = fnAlterarValorTagXML(pszLinhaICMS, "vBCFCPST", pszvBC);
                pszRetorno = fnAlterarValorTagXML(pszRetorno, "vFCPST", pszvFCP);
            }
        }
    	
    	return pszRetorno;
    }
    

    /**
     * Example: base 50 with vAliq 5 gives vISSQN 2.50.
     */
    private String fnAtualizarISSQN(double dbvBCItem, String pszLinhaISSQN)	{
    	String pszRetorno = "";
        double dbvAliq = Double.valueOf(fnRetornarValorTagXML(pszLinhaISSQN, "vAliq"));
        double dbvISSQN = 0;

        // Calcula o vISSQN.
        dbvISSQN = arredondarTruncar(dbvBCItem * (dbvAliq / 100), 2);

        // Formata os valores antes de atualiza-los.
        String pszvBC =  fnFormatarValor("%.2f", dbvBCItem);
        String pszvISSQN =  fnFormatarValor("%.2f", dbvISSQN);

        // Atualiza os valores calculados.
    	pszRetorno = fnAlterarValorTagXML(pszLinhaISSQN, "vBC", pszvBC);
        pszRetorno = fnAlterarValorTagXML(pszRetorno, "vISSQN", pszvISSQN);
    	
        return pszRetorno;
    }
    

    private String fnAtualizarPISAliq(double dbvBCItem, String pszLinhaPIS)	{
    	String pszRetorno = "";
        double dbpPIS = Double.valueOf(fnRetornarValorTagXML(pszLinhaPIS, "pPIS"));
        double dbvPIS = 0;

        // Calcula o vPIS.
        if (dbpPIS > 1)
        {
            dbvPIS = arredondarTruncar(dbvBCItem * (dbpPIS / 100), 2);
        }
        else
        {
            dbvPIS = arredondarTruncar((dbvBCItem * dbpPIS), 2);
        }

        // Formata os valores antes de atualiza-los.
        String pszvBC =  fnFormatarValor("%.2f", dbvBCItem);
        String pszvICMSST =  fnFormatarValor("%.2f", dbvPIS);
        
        pszRetorno = fnAlterarValorTagXML(pszLinhaPIS, "vBC", pszvBC);
    	pszRetorno = fnAlterarValorTagXML(pszRetorno,"vPIS", pszvICMSST);
    	
        return pszRetorno;
    }
    

    private String fnAtualizarPISOutr(double dbvBCItem, String pszLinhaPIS)	{
    	String pszRetorno = "";
        // Without pPIS nothing is computed and the result is an empty string.
        if (!fnTaVazio( fnRetornarValorTagXML(pszLinhaPIS, "pPIS")))
        {
        	double dbpPIS = Double.valueOf(fnRetornarValorTagXML(pszLinhaPIS, "pPIS"));
            double dbvPIS = 0;

            // Calcula o vPIS.
            if (dbpPIS > 1)
            {
                dbvPIS = arredondarTruncar(dbvBCItem * (dbpPIS / 100), 2);
            }
            else
            {
                dbvPIS = arredondarTruncar(dbvBCItem * dbpPIS, 2);
            }

            // Formata os valores antes de atualiza-los.
            String pszvBC = fnFormatarValor("%.2f", dbvBCItem);
            String pszvICMSST =  fnFormatarValor("%.2f", dbvPIS);

            // Atualiza os valores calculados.
            pszRetorno = fnAlterarValorTagXML(pszLinhaPIS, "vBC", pszvBC);
            pszRetorno = fnAlterarValorTagXML(pszRetorno, "vPIS", pszvICMSST);
        }
    	
    	return pszRetorno;
    }
    

    private String fnAtualizarCOFINSAliq(double dbvBCItem, String pszLinhaCOFINS)	{
    	String pszRetorno = "";
        double dbpCOFINS = Double.valueOf( fnRetornarValorTagXML(pszLinhaCOFINS, "pCOFINS"));
        double dbvCOFINS = 0;

        // Calcula o vCOFINS.
        if (dbpCOFINS > 1)
        {
            dbvCOFINS = arredondarTruncar(dbvBCItem * (dbpCOFINS / 100), 2);
        }
        else
        {
            dbvCOFINS = arredondarTruncar(dbvBCItem * dbpCOFINS, 2);
        }

        // Formata os valores antes de atualiza-los.
        String pszvBC = fnFormatarValor("%.2f", dbvBCItem);
        String pszvICMSST =  fnFormatarValor("%.2f", dbvCOFINS);

        // Atualiza os valores calculados.
    	pszRetorno = fnAlterarValorTagXML(pszLinhaCOFINS, "vBC", pszvBC);
        pszRetorno = fnAlterarValorTagXML(pszRetorno, "vCOFINS", pszvICMSST);
    	
        return pszRetorno;
    }


    private String fnAtualizarCOFINSOutr(double dbvBCItem, String pszLinhaCOFINS)
    {
        String pszRetorno = "";

        // With no pCOFINS in the line the result is an empty string, not the untouched line.
        // Callers must handle that.
        if(!fnTaVazio(fnRetornarValorTagXML(pszLinhaCOFINS, "pCOFINS")))
        {
            double dbpCOFINS = Double.valueOf(fnRetornarValorTagXML(pszLinhaCOFINS, "pCOFINS"));

            double dbvCOFINS = 0;

            // Se a aliquota passada for maior que 1, esta em escala de percentual e deve ser normalizada.
            if (dbpCOFINS > 1)
                dbvCOFINS = arredondarTruncar(dbvBCItem * (dbpCOFINS/100), 2);
            else // se nao, mantem como esta
                dbvCOFINS = arredondarTruncar(dbvBCItem * dbpCOFINS, 2);

            String pszvBC   = fnFormatarValor("%.2f", dbvBCItem);
            String pszvICMSST    = fnFormatarValor("%.2f", dbvCOFINS);

            pszRetorno = fnAlterarValorTagXML(pszLinhaCOFINS, "vBC", pszvBC);
            pszRetorno = fnAlterarValorTagXML(pszRetorno, "vCOFINS", pszvICMSST);
        }

        return pszRetorno;
    }

    private String fnAtualizarPISST(double dbvBCItem, String pszLinhaPISST)
    {
        String pszRetorno = "";

        if(!fnTaVazio(fnRetornarValorTagXML(pszLinhaPISST, "pPIS")))
        {
            double dbpPIS = Double.valueOf(fnRetornarValorTagXML(pszLinhaPISST, "pPIS"));

            double dbvPIS = 0;

            // Se a aliquota passada for maior que 1, esta em escala de percentual e deve ser normalizada.
            if (dbpPIS > 1)
                dbvPIS = arredondarTruncar(dbvBCItem * (dbpPIS/100), 2);
            else // se nao, mantem como esta
                dbvPIS = arredondarTruncar(dbvBCItem * dbpPIS, 2);

            String pszvBC    = fnFormatarValor("%.2f", dbvBCItem);
            String pszvICMSST    = fnFormatarValor("%.2f", dbvPIS);

            pszRetorno = fnAlterarValorTagXML(pszLinhaPISST, "vBC", pszvBC);
            pszRetorno = fnAlterarValorTagXML(pszRetorno, "vPIS", pszvICMSST);
        }

        return pszRetorno;
    }

    private String fnAtualizarCOFINSST(double dbvBCItem, String pszLinhaCOFINSST)
    {
        String pszRetorno = "";

        if(!fnTaVazio(fnRetornarValorTagXML(pszLinhaCOFINSST, "pCOFINS")))
        {
            double dbpCOFINS = Double.valueOf(fnRetornarValorTagXML(pszLinhaCOFINSST, "pCOFINS"));

            double dbvCOFINS = 0;

            // Se a aliquota passada for maior que 1, esta em escala de percentual e deve ser normalizada.
            if (dbpCOFINS > 1)
                dbvCOFINS = arredondarTruncar(dbvBCItem * (dbpCOFINS/100), 2);
            else // se nao, mantem como esta
                dbvCOFINS = arredondarTruncar(dbvBCItem * dbpCOFINS, 2);

            String pszvBC   = fnFormatarValor("%.2f", dbvBCItem);
            String pszvICMSST    = fnFormatarValor("%.2f", dbvCOFINS);

            pszRetorno = fnAlterarValorTagXML(pszLinhaCOFINSST, "vBC", pszvBC);
            pszRetorno = fnAlterarValorTagXML(pszRetorno, "vCOFINS", pszvICMSST);
        }

        return pszRetorno;
    }

    /**
     * <h1>fnIdentificarTranspNFCePersistencia</h1>
     *
     * @param valor - devera passar array de String com 6 posicoes:
     *              <br> [0] <br><b>Tag: pszCPF_CNPJ - </b><i>CPF ou CNPJ do transportador.</i>
     *              <br> [1] <br><b>Tag: pszNome - </b><i>Nome do transportador.</i>
     *              <br> [2] <br><b>Tag: pszIE - </b><i>Inscricao estadual do transportador.</i>
     *              <br> [3] <br><b>Tag: pszEndereco - </b><i>Logradouro do endereco do transportador.</i>
     *              <br> [4] <br><b>Tag: pszMunicipio - </b><i>Nome do municipio do transportador.</i>
     *              <br> [5] <br><b>Tag: pszUF - </b><i>Unidade Federativa a qual pertence o transportador.</i>
     *
     * @return int código de retorno da função.
     */
    public int fnIdentificarTranspNFCePersistencia(String[] valor) {

        int iRetorno = -1;

        //Lendo o estado atual da Nota, e permitindo identificar transporte

        if(fnVerificarEstadoNota() >= 5)
        {
            throw new TelleviaException(-100, "NFCe fora do estado necessario para identificar transporte");
        }

        try{
            String[] tags = {"pszCPF_CNPJ",     "pszNome",          "pszIE",            "pszEndereco",      "pszMunicipio",     "pszUF"                 };
            int[] maximo_array =              {14,                60,                 14,                 60,                 60,                   2};
            int[] minimo_array =              {11,                2,                  2,                  1,                  1,                   2};

            // An IE without a UF is refused before the length checks run.
            if((!fnTaVazio(valor[2])) && (fnTaVazio(valor[5])))
            {
                throw new TelleviaException(-99, "Campo UF e obrigatorio quando informado IE");
            }

            //Somente podera identificar transportadora se a tag indPres tiver o valor 4!
            String pszIndPres = pesquisarValor("IDE\\indPres",1);

            if(pszIndPres.equals("4") == false)
            {
                throw new TelleviaException(-109, "A tag indPres do grupo IDE deve ter o valor 4 para identificar transportadora");
            }


            if(fnValidarParametro(tags, valor, minimo_array, maximo_array) == 1)
            {
                /*
                 * Antes de fazer a persistencia dos dados recebidos, devemos tratar caracteres especiais de string
                 */
                for(int i=0;i < valor.length-1;i++)
                {
                    valor[i] = fnTratarCaracteresEspeciais(valor[i], 1);
                }

                //Alimentar o Vetor com todos dados a serem inseridos na chave TRANSP
                String[] pszDadosPersistencia = new String[tags.length];
                for(int i=0; i < tags.length;i++)
                {
                    pszDadosPersistencia[i] = tags[i] + D_CERQUILHA + valor[i];
                }

                //Persistindo os dados
                iRetorno = objPersistenciaAuxiliar.fnGerarPersistencia(pszDadosPersistencia, 4);
            }
            else
            {
                // Validation runs again only to get its error code for the exception.
                iRetorno = fnValidarParametro(tags, valor, minimo_array, maximo_array);
                throw new TelleviaException(iRetorno, "Erro ao validar parametros de identificacao de transportadora");
            }
        }
        catch(TelleviaException e)
        {
            throw e;
        }

        return iRetorno;
    }

    public int fnPagarNFCePersistencia(String[] valor) throws TelleviaException {

        int iRetorno = -1;

        //Lendo o estado atual da Nota, e permitindo pagamento

        if(fnVerificarEstadoNota(4) != 1)
        {
            iRetorno = fnVerificarEstadoNota(4);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para pagar");
        }

        //Validação de parâmetros
        String[] tag            = {"pszFormaPgto",      "pszValor"  };
        int[] maximo_array =    {20,                     15         };
        int[] minimo_array =    {1,                      1          };

        try {

            // An empty element is rejected here, before the length rules, even where a minimum
            // would allow it.
            for (String valor_tag : valor) {
                if (fnTaVazio(valor_tag)) {
                    throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
                }
            }

            if (fnValidarParametro(tag, valor, minimo_array, maximo_array) == 1) {

                //Evitando separador de decimais incorreto
                for (int i = 0; i < valor.length; i++) {
                    valor[i] = fnTratarSeparadorDecimais(valor[i]);
                }

                // Codes of one or two characters are kept as given. Longer text is taken as a
                // payment name and turned into a two-digit code, for example 3 into "03".
                if (valor[0].length() > 2) {
                    int iPagamento = indicesPagamento(valor[0]);
                    valor[0] = fnFormatarValor("%02d", iPagamento);
                }

                //Pegando o valor do pagamento passado por parâmetro
                double dbValorPgto = Double.valueOf(valor[1]);

                //Verificando o valor total pago até o momento atual
                double dbValorTotalPago = fnVerificarValorPago();

                //Somando o valor deste pagamento ao total já pago
                dbValorTotalPago = dbValorTotalPago + dbValorPgto;

                //Recuperando o valor total da NFCe através da persistencia
                double dbValorTotalNCFe = Double.valueOf(objPersistenciaAuxiliar.fnRetornarValorPersistencia("03", "", "vNF"));

                //Verificar se valor total pago é >= total da nota.
                double dbValorPagoAtual = arredondarTruncar(dbValorTotalPago, 2);

                //Inicializando variavel auxiliar de troco
                double dbTroco = 0;
                String pszTroco = "";

                // The rounded running total is compared with vNF. Reaching or passing it closes
                // the payment stage, and anything above it is change. Example: vNF 50.00 with
                // 30.00 already paid and a 30.00 payment gives 60.00, so the change is 10.00.
                if (dbValorPagoAtual >= dbValorTotalNCFe) {

                    //Valor Pago foi maior do que a nota, calculo o troco
                    dbTroco = dbValorPagoAtual - dbValorTotalNCFe;
                    pszTroco = fnFormatarValor("%.2f", dbTroco);

                    //O Troco será salvo no registro para futura consulta
                    RegAlterarValor("CONFIGURACAO\\TrocoUltimaNFCe", pszTroco, 1);

                    //Fora da NT 4.00, o troco é subtraído do valor salvo
                    double dbUltimoValorPago = Double.valueOf(valor[1]);
                    double dbUltimoPagamento = dbUltimoValorPago - dbTroco;

                    String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT",1);
                    // The pattern must match the whole string, so "4.00" and "400" count as NT
                    // 4.00. Under NT 4.00 the full amount handed over is kept. Under any other
                    // version the change is taken off this payment before it is stored: a 30.00
                    // payment with 10.00 change is stored as 20.00.
                    if(!strVersaoNT.matches("4\\.?00"))
                    {
                        dbValorPgto = dbUltimoPagamento;
                    }

                    //Modificar o estado atual do emissor, para permitir encerrar
                    RegAlterarValor("CONFIGURACAO\\EstadoCFe","4",1);

                    // "-" with the change means the note is fully paid. "+" with the remaining
                    // amount means more payment is due, for example "+" and "20.00".
                    setInfoEstendida(1, "-");
                    setInfoEstendida(2, pszTroco);

                } else {

                    //Calcular o valor de pagamento restante
                    double dbValorPgtoRestante = dbValorTotalNCFe - dbValorPagoAtual;
                    String pszValorPgtoRestante = fnFormatarValor("%.2f", dbValorPgtoRestante);

                    setInfoEstendida(1, "+");
                    setInfoEstendida(2, pszValorPgtoRestante);
                }

                // The amount is stored with two decimals, and only after the separator was
                // normalized and the change applied.
                valor[1] = fnFormatarValor("%.2f", dbValorPgto);

                //Alimentar o Vetor com todos dados do pagamento a serem persistidos
                String[] pszDadosPersistencia = new String[3];
                pszDadosPersistencia[0] = tag[0] + D_CERQUILHA + valor[0];
                pszDadosPersistencia[1] = tag[1] + D_CERQUILHA + valor[1];

                // The change field is always written. It is left empty when the payment matches
                // the total exactly.
                if (!fnTaVazio(pszTroco) && (dbTroco > 0)) {
                    pszDadosPersistencia[2] = "pszTroco" + D_CERQUILHA + pszTroco;
                } else {
                    pszDadosPersistencia[2] = "pszTroco" + D_CERQUILHA + "";
                }

                //Persistindo os dados
                iRetorno = objPersistenciaAuxiliar.fnGerarPersistencia(pszDadosPersistencia, 5);
            } else {
                iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
                throw new TelleviaException(iRetorno, "Erro ao validar parametros do pagamento");
            }
        }
        catch(TelleviaException e)
        {
            throw e;
        }

        return iRetorno;

    }

    private double fnVerificarValorPago()
    {
        double dbValorPago = 0.00;
        int iQuantidadePagamentos = getContadorPagamento();
        if(iQuantidadePagamentos > 0)
        {
            for(int i = 1; i <= iQuantidadePagamentos; i++)
            {
                // Payments are numbered from 1 up to the counter, and each stored vPag is added
                // in. With no payments the result is 0.00. Outside NT 4.00 the stored values
                // already have the change taken off, so this total never includes earlier change.
                dbValorPago += Double.valueOf(objPersistenciaAuxiliar.fnRetornarValorPersistencia("05", i + "", "vPag"));
            }
        }

        return dbValorPago;
    }

    public int fnPagarCartaoNFCePersistencia(String[] valor) throws TelleviaException {

        int iRetorno = -1;

        //Lendo o estado atual da Nota, e permitindo pagamento

        if(fnVerificarEstadoNota(4) != 1)
        {
            iRetorno = fnVerificarEstadoNota(4);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para pagar com cartao");
        }

        // Valida a informação sobre o tipo do cartão (Débito/Crédito).

        String pszFormaPagamento = valor[0];

        // A numeric code is zero-padded, so "3" becomes "03". Text is mapped to its code. Only the
        // two card codes 03 and 04 get past the check below.
        if(pszFormaPagamento.matches("[0-9]*") == false)
        {
            pszFormaPagamento = fnFormatarValor("%02d", indicesPagamento(pszFormaPagamento));

            valor[0] = pszFormaPagamento;
        }
        else
        {
            pszFormaPagamento = fnFormatarValor("%02d", Integer.valueOf(pszFormaPagamento));

            valor[0] = pszFormaPagamento;
        }

        if(!pszFormaPagamento.equals("03") && !pszFormaPagamento.equals("04"))
            throw new TelleviaException(-99, "Erro ao pagar CF-e: Valores de " + "'Tipo de Cartao'" + " fora da especificacao.");

        try {

            if(fnTaVazio(valor[0]) || fnTaVazio(valor[1]))
                throw new TelleviaException(-123, "Erro ao pagar CF-e: Parametro obrigatorio nao preenchido.");

            // Valida o preenchimento do Tipo Integração.
            String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT",1);

            // An empty integration type is accepted only outside NT 4.00. When filled, it must be
            // 1 or 2.
            if(fnTaVazio(valor[2]))
            {
                if(strVersaoNT.matches("4\\.?00"))
                {
                    throw new TelleviaException(-123, "Erro ao pagar CF-e: Parametro obrigatorio nao preenchido.");
                }
            }
            else if(!(valor[2].equals("1")) && !(valor[2].equals("2")))
            {
                throw new TelleviaException(-99, "Erro ao pagar CF-e: Valores de " + "'Tipo de Integracao'" + " fora da especificacao.");
            }

            // Valida a informação sobre o tipo de cartão. (Dos cartões válidos para NFC-e)
            String pszTipoCartao = valor[0];

            pszTipoCartao = pszTipoCartao.toUpperCase();
            pszTipoCartao = retirarAcentuacao(pszTipoCartao);

            if((!pszTipoCartao.contains("CARTAO") && !(pszTipoCartao.equals("03"))) && !(pszTipoCartao.equals("04")))
                throw new TelleviaException(-99, "Erro ao pagar CF-e: Valor de " + "'Tipo de cartao'" + " fora da especificacao.");

            // Valida o códido de bandeira, de acordo com a especificacao. (01 a 04 ou 99)
            if((valor[2].equals("1")) && !fnTaVazio(valor[4]))
            {
                if(valor[4].length() < 2)
                {
                    valor[4] = fnFormatarValor("%02d", Integer.valueOf(valor[4]));
                }

                String[] validacaoCodBandeira = new String[] {"01", "02", "03", "04", "99"};

                int buscaVerificacao = 0;
                for(int i = 0; i < validacaoCodBandeira.length; i ++)
                {
                    if(valor[4].equals(validacaoCodBandeira[i]))
                    {
                        buscaVerificacao ++;
                        break;
                    }
                }

                if(buscaVerificacao != 1)
                    throw new TelleviaException(-99, "Erro ao pagar CF-e: " + "Valor da tag 'tBand' fora da especificacao.");

            }

            String[] tag            = {"pszTipoCartao",     "pszValorPgto",         "pszTipoIntegracao",    "pszCNPJCred",      "pszCodBandeira",       "pszAutorizacao"        };
            int[] maximo_array =    {20,                     16,                    1,                      14,                  2,                     20                      };
            // The accreditor CNPJ must be exactly 14 characters, because its minimum and maximum
            // are the same.
            int[] minimo_array =    {1,                      1,                     1,                      14,                  1,                     1                       };

            if(fnValidarParametro(tag, valor, minimo_array, maximo_array) == 1)
            {

                // Evitando separador de decimais incorreto >>"," para "."<<
                for(int i = 0; i < valor.length; i++)
                {
                    valor[i] = fnTratarSeparadorDecimais(valor[i]);
                }

                //Pegando o valor do pagamento passado por parâmetro
                double dbValorPgto = Double.valueOf(valor[1]);

                //Verificando o valor total pago até o momento atual
                double dbValorTotalPago = fnVerificarValorPago();

                //Somando o valor deste pagamento ao total já pago
                dbValorTotalPago += dbValorPgto;

                //Recuperando o valor total da NFCe através da persistencia
                double dbValorTotalNCFe = Double.valueOf(objPersistenciaAuxiliar.fnRetornarValorPersistencia("03", "", "vNF"));

                //Verificar se valor total pago é >= total da nota.
                double dbValorPagoAtual = arredondarTruncar(dbValorTotalPago, 2);

                //Inicializando variavel auxiliar de troco
                double dbTroco = 0.00;
                String pszTroco = "";

                if(dbValorPagoAtual >= dbValorTotalNCFe)
                {
                    //Valor Pago foi maior do que a nota, calculo o troco
                    dbTroco = dbValorPagoAtual - dbValorTotalNCFe;
                    pszTroco = fnFormatarValor("%.2f", dbTroco);

                    //O Troco será salvo no registro para futura consulta
                    RegAlterarValor("CONFIGURACAO\\TrocoUltimaNFCe", pszTroco, 1);

                    //Fora da NT 4.00, o troco é subtraído do valor salvo
                    double dbUltimoValorPago = Double.valueOf(valor[1]);
                    double dbUltimoPagamento = dbUltimoValorPago - dbTroco;

                    String strVersaoNT1 = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT",1);
                    if(!strVersaoNT1.matches("4\\.?00"))
                    {
                        dbValorPgto = dbUltimoPagamento;
                    }

                    //Modificar o estado atual do emissor, para permitir encerrar
                    RegAlterarValor("CONFIGURACAO\\EstadoCFe","4",1);

                    setInfoEstendida(1, "-");
                    setInfoEstendida(2, pszTroco);

                }else{
                    //Calcular o valor de pagamento restante
                    double dbValorPgtoRestante = dbValorTotalNCFe - dbValorPagoAtual;
                    String pszValorPgtoRestante = fnFormatarValor("%.2f", dbValorPgtoRestante);

                    setInfoEstendida(1, "+");
                    setInfoEstendida(2, pszValorPgtoRestante);
                }

                valor[1] = fnFormatarValor("%.2f", dbValorPgto);

                //Alimentar o Vetor com todos dados do pagamento a serem persistidos
                String[] pszDadosPersistencia = new String[7];
                // The first six entries of valor are stored, so the array must hold at least six
                // elements.
                for(int i=0; i < 6;i++)
                {
                    pszDadosPersistencia[i] = tag[i] + D_CERQUILHA + valor[i];
                }

                if(!fnTaVazio(pszTroco) && (dbTroco > 0))
                {
                    pszDadosPersistencia[6] = "pszTroco" + D_CERQUILHA + pszTroco;
                }
                else
                {
                    pszDadosPersistencia[6] = "pszTroco" + D_CERQUILHA + "";
                }



                //Persistindo os dados
                iRetorno = objPersistenciaAuxiliar.fnGerarPersistencia(pszDadosPersistencia, 5);
            }
            else{
                iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
                throw new TelleviaException(iRetorno, "Erro ao validar parametros do pagamento com cartao");
            }
        }
        catch(TelleviaException e)
        {
            throw e;
        }

        return iRetorno;
    }

    public int fnEstornarPagamentoNFCePersistencia(String pszFormaPgtoEstornado, String pszFormaPgtoEfetivado, String pszValorEfetivado) {
        int iRetorno = -1;

        try {

            // Evitando separador de decimais incorreto >>"," para "."<<
            pszValorEfetivado = fnTratarSeparadorDecimais(pszValorEfetivado);

            // Both payment names are turned into the two-digit codes used by tPag before the
            // search.
            int iEstornar = indicesPagamento(pszFormaPgtoEstornado);
            int iEfetivar = indicesPagamento(pszFormaPgtoEfetivado);

            pszFormaPgtoEstornado = fnFormatarValor("%02d", iEstornar);
            pszFormaPgtoEfetivado = fnFormatarValor("%02d", iEfetivar);

            String pszTrocoAtual = pesquisarValor("CONFIGURACAO\\TrocoUltimaNFCe", 1);
            // The last stored change is needed to recognise payments saved with the change taken
            // off.
            double dbTrocoAtual = Double.valueOf(pszTrocoAtual);

            double dbValorEfetivado = Double.valueOf(pszValorEfetivado);

            for (int i = 1; i <= getContadorPagamento(); i++) {
                String pszFormaPagamento = objPersistenciaAuxiliar.fnRetornarValorPersistencia("05", "" + i, "tPag");

                if (pszFormaPagamento.equals(pszFormaPgtoEstornado)) {

                    String pszValorPagamento = objPersistenciaAuxiliar.fnRetornarValorPersistencia("05", "" + i, "vPag");
                    double dbValorPgto = Double.valueOf(pszValorPagamento);

                    // The values are compared with exact double equality. The second test matches
                    // a payment stored as paid minus change, so a 50.00 receipt stored as 40.00
                    // with 10.00 change is still found. Only the first matching payment of the
                    // reversed type is switched to the new type.
                    if (dbValorPgto == dbValorEfetivado) {
                        iRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("05", "" + i, "tPag", pszFormaPgtoEfetivado);
                        break;
                    } else if ((dbValorPgto) + dbTrocoAtual == dbValorEfetivado) {
                        iRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("05", "" + i, "tPag", pszFormaPgtoEfetivado);
                        break;
                    }


                }
            }

            // The changed payment is committed only when the change call returned 1. If no payment
            // matched, iRetorno is still -1 and that code goes out in the exception.
            if (iRetorno == 1) {
                iRetorno = objPersistenciaAuxiliar.fnAtualizarPersistencia();
            } else {
                throw new TelleviaException(iRetorno, "Erro ao estornar meio pagamento");
            }
        }
        catch(TelleviaException e)
        {
            throw e;
        }

        return iRetorno;
    }

    public int fnEncerrarNFCePersistencia(String valor) throws TelleviaException
    {
        int iRetorno = -1;
        int iAux = -1;
        String strAux = null;

        //Lendo o estado atual da Nota, e permitindo agora encerrar
        if(fnVerificarEstadoNota(5) != 1)
        {
            iRetorno = fnVerificarEstadoNota(5);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para encerrar");
        }

        // Everything from the marker to the end of the text is removed, then every ';' left in the
        // remaining text is removed. What follows the marker must be "number;series":
        // "Obs;SUBSTITUIR=123;1" leaves "Obs" with number "123" and series "1".
        if(valor.contains("SUBSTITUIR="))
        {
            iAux = valor.indexOf("SUBSTITUIR=");
            if(iAux != -1)
            {
                strAux = valor.substring(iAux);

                if(!fnTaVazio(strAux))
                {
                    valor = valor.replace(strAux, "");
                    valor = valor.replace(";", "");

                    strAux = strAux.replace("SUBSTITUIR=","");

                    setNNFSubstituicao(strAux.split("\\;")[0]);
                    setSerieSubstituicao(strAux.split("\\;")[1]);
                }
            }
        }

        // A stored MSGCONT replaces the text completely. This happens after the substitution data
        // has already been pulled out.
        if(parametrosAdicionais.containsKey("MSGCONT"))
        {
            valor = parametrosAdicionais.get("MSGCONT");
        }

        String[]    valores = {valor};
        String[]        tags = {"pszInfoAdic"};
        int[] maximo_array  = { 5000 };
        int[] minimo_array  = { 0    };

        try
        {
            if(fnValidarParametro(tags, valores, minimo_array, maximo_array) == 1)
            {
                /*
                 * Antes de fazer a persistencia dos dados recebidos, devemos tratar caracteres especiais de string
                 */
                valores[0] = fnTratarCaracteresEspeciais(valores[0], 1);

                // The single field is stored under the closing record type 6.
                String[] pszDadosPersistencia = new String[1];
                pszDadosPersistencia[0] = tags[0] + D_CERQUILHA + valores[0];

                iRetorno = objPersistenciaAuxiliar.fnGerarPersistencia(pszDadosPersistencia, 6);
            }
            else
            {
                iRetorno = fnValidarParametro(tags, valores, minimo_array, maximo_array);
                throw new TelleviaException(iRetorno, "Erro ao validar parametros do encerramento");
            }

        }catch(TelleviaException e){
            throw e;
        }
        // The state moves to 5 only after persistence succeeds, because every failure above leaves
        // by exception.
        RegAlterarValor("CONFIGURACAO\\EstadoCFe", "5", 1);
        return iRetorno;
    }

    public int fnEncerrarNFCeConfigMsgPersistencia(String[] valor) throws TelleviaException
    {
        int iRetorno = -1;
        int iAux = -1;
        String strAux = null;

        //Lendo o estado atual da Nota, e permitindo agora encerrar
        if(fnVerificarEstadoNota(5) != 1)
        {
            iRetorno = fnVerificarEstadoNota(5);
            throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para encerrar");
        }

        if(valor[0].contains("SUBSTITUIR="))
        {
            iAux = valor[0].indexOf("SUBSTITUIR=");
            if(iAux != -1)
            {
                strAux = valor[0].substring(iAux);

                if(!fnTaVazio(strAux))
                {
                    valor[0] = valor[0].replace(strAux, "");
                    valor[0] = valor[0].replace(";", "");

                    strAux = strAux.replace("SUBSTITUIR=","");

                    // The same "number;series" format applies here: index 1 must exist after
                    // splitting.
                    setNNFSubstituicao(strAux.split("\\;")[0]);
                    setSerieSubstituicao(strAux.split("\\;")[1]);
                }
            }
        }

        if(parametrosAdicionais.containsKey("MSGCONT"))
        {
            valor[0] = parametrosAdicionais.get("MSGCONT");
        }

        String[]            tag = {"pszInfoAdic",    "pszInfoFisco"};
        int[] maximo_array      = {2000,             5000};
        int[] minimo_array      = {0,                0};

        try
        {
            if(fnValidarParametro(tag, valor, minimo_array, maximo_array) == 1)
            {
                /*
                 * Antes de fazer a persistencia dos dados recebidos, devemos tratar caracteres especiais de string
                 */
                for(int i=0;i < valor.length-1;i++)
                {
                    valor[i] = fnTratarCaracteresEspeciais(valor[i], 1);
                }

                // The array is sized from valor, but only two entries are filled. valor is
                // expected to hold exactly two entries.
                String[] pszDadosPersistencia = new String[valor.length];
                pszDadosPersistencia[0] = tag[0] + D_CERQUILHA + valor[0];
                pszDadosPersistencia[1] = tag[1] + D_CERQUILHA + valor[1];

                iRetorno = objPersistenciaAuxiliar.fnGerarPersistencia(pszDadosPersistencia, 6);
            }
            else
            {
                iRetorno = fnValidarParametro(tag, valor, minimo_array, maximo_array);
                throw new TelleviaException(iRetorno, "Erro ao validar parametros do encerramento");
            }

        }catch(TelleviaException e){
            throw e;
        }

        RegAlterarValor("CONFIGURACAO\\EstadoCFe", "5", 1);
        return iRetorno;
    }


    public String fnGerarXMLEnvio(int iTipoEmissao) throws TelleviaException {

        StringBuffer strXMLEnvio = new StringBuffer();
        String pszXMLEnvio = "";
        String strAux = "";
        if (iTipoEmissao == 1) {
            String pszChaveDeAcesso = montarChaveAcesso();
            //Extraindo o DV
            String pszcDV = pszChaveDeAcesso.substring(pszChaveDeAcesso.length() - 1, pszChaveDeAcesso.length());
            setInfoEstendida(3, pszChaveDeAcesso);
            //concatenando strings
            pszChaveDeAcesso = "NFe" + pszChaveDeAcesso;
            // Abertura infNFe
            String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
            // Configuration codes are mapped to the versao attribute value: 15002 to 3.10 and 400
            // to 4.00. Any other code is used as is.
            if (strVersaoNT.equals("15002")) {
                strVersaoNT = "3.10";
            } else {
                if (strVersaoNT.equals("400")) {
                    strVersaoNT = "4.00";
                }
            }
            strXMLEnvio.append("<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\">").append("<infNFe Id=\"" + pszChaveDeAcesso + "\" " + "versao=\"" + strVersaoNT + "\">");
            //Data-Hora Emissão
            Calendar calendar = new GregorianCalendar();
            TimeZone timeZone = calendar.getTimeZone();
            // Integer division truncates the offset to whole hours. For example, -10800000 ms
            // gives -3, which prints as "-03:00".
            int time = timeZone.getOffset(System.currentTimeMillis()) / 3600000;
            String data_semformato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis()));
            // The result looks like yyyy-MM-ddTHH:mm:ss-03:00, and the same value is stored as
            // both dhEmi and dhCont.
            String pszdhEmit = data_semformato.replace(" ", "T").concat(String.format("%03d", time) + ":" + "00");
            // Buscando o cNF
            String strcNF = pesquisarValor("IDE\\cNF", 1);

            //Atualiza o Registro IDE - Lin 01.
            objPersistenciaAuxiliar.fnAlterarValorPersistencia("01", "", "dhEmi", pszdhEmit);
            objPersistenciaAuxiliar.fnAlterarValorPersistencia("01", "", "cDV", pszcDV);
            objPersistenciaAuxiliar.fnAlterarValorPersistencia("01", "", "cNF", strcNF);
            objPersistenciaAuxiliar.fnAlterarValorPersistencia("01", "", "dhCont", pszdhEmit);

            String pszTipoAmbiente = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1);
            // IDE + EMIT + DEST
            String pszIDE_EMIT_DEST = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("01", "").split("\\" + D_PIPE, 2)[1];
            //Series
            strAux = pesquisarValor("CONFIGURACAO\\SerieContingencia", 1);
            if (strAux.equals("S")) {
                strAux = pesquisarValor("IDE\\Serie", 1);
                if (fnVerificarSeries("Serie", strAux) == 1) {
                    pszIDE_EMIT_DEST = fnAlterarValorTagXML(pszIDE_EMIT_DEST, "serie", strAux);
                    strAux = pesquisarValor("IDE\\nNF", 1);
                    pszIDE_EMIT_DEST = fnAlterarValorTagXML(pszIDE_EMIT_DEST, "nNF", strAux);
                }
            } else {
                strAux = pesquisarValor("IDE\\nNF", 1);
                pszIDE_EMIT_DEST = fnAlterarValorTagXML(pszIDE_EMIT_DEST, "nNF", strAux);
            }
            strXMLEnvio.append(pszIDE_EMIT_DEST);

            int iContador = 1;
            // For para percorrer linhas de itens
            for (int i = 1; i <= getContadorItens(); i++) {
                String pszDET = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", i + "");
                if (!fnTaVazio(pszDET)) {
                    // Item rows carry two leading fields before the XML fragment; the law-of-tax
                    // rates kept for recomputing are not sent.
                    pszDET = pszDET.split("\\" + D_PIPE, 3)[2].replaceAll("<leiImposto(\\w+)>[^<]*</leiImposto\\1>", "");
                    if (iContador == 1) {
                        // In environments 2 and 3 only the first item's xProd is replaced with the
                        // homologation notice.
                        if (pszTipoAmbiente.equals("2") || pszTipoAmbiente.equals("3")) {
                            pszDET = fnAlterarValorTagXML(pszDET, "xProd", "NOTA FISCAL EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL");
                        }
                    }
                    // nItem counts only non-empty item rows, so numbering stays consecutive when
                    // rows are missing.
                    strXMLEnvio.append("<det nItem=\"" + iContador + "\">").append(pszDET).append("</det>");
                    iContador++;
                }
            }
            // TOTAL
            String pszTOTAL = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("03", "").split("\\" + D_PIPE, 2)[1];
            strXMLEnvio.append(pszTOTAL);
            // TRANSP
            String pszTRANSP = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("04", "");
            if (!fnTaVazio(pszTRANSP)) {
                pszTRANSP = pszTRANSP.split("\\" + D_PIPE, 2)[1];
                strXMLEnvio.append(pszTRANSP);
            } else {
                // With no transport row, modFrete 9 is written so the transp group is still
                // present.
                strXMLEnvio.append("<transp>").append("<modFrete>").append("9").append("</modFrete>").append("</transp>");
            }
            // Verificação NT para montagem da TAG <pag>
            if (strVersaoNT.matches("4\\.?00")) {
                strXMLEnvio.append("<pag>");
                for (int i = 1; i <= getContadorPagamento(); i++) {
                    String pszPAG = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("05", i + "").split("\\" + D_PIPE, 3)[2];
                    strXMLEnvio.append(pszPAG);
                }
                strXMLEnvio.append("</pag>");
            } else {
                for (int i = 1; i <= getContadorPagamento(); i++) {
                    String pszPAG = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("05", i + "").split("\\" + D_PIPE, 3)[2];
                    strXMLEnvio.append("<pag>").append(pszPAG).append("</pag>");
                }
            }
            // Encerramento NFCe
            String pszENCERRAMENTO = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("06", "").split("\\" + D_PIPE, 2)[1];
            strXMLEnvio.append(pszENCERRAMENTO);
            // Fechamento infNF
            strXMLEnvio.append("</infNFe>").append("</NFe>");
            // Monta XML (String)
            pszXMLEnvio = strXMLEnvio.toString();
            // Accents are removed before the QR code is generated, so the QR code is computed over
            // the same text that is saved.
            pszXMLEnvio = retirarAcentuacao(pszXMLEnvio);
            if (!strVersaoNT.equals("0")) {
                String strQRCode = null;
                String strVersaoQRCode = pesquisarValor("CONFIGURACAO\\VersaoQRCode", 1);
                // A QR code version of "2" or "2.00" selects fnGerarQRCodeNT2; any other value
                // uses the older generator.
                if (strVersaoQRCode.matches("2\\.00") || strVersaoQRCode.matches("2")) {
                    strQRCode = fnGerarQRCodeNT2(pszXMLEnvio);
                } else {
                    strQRCode = fnGerarQRCodeNT(pszXMLEnvio);
                }
                // The QR code is placed after infNFe, just before the closing NFe tag.
                pszXMLEnvio = pszXMLEnvio.replace("</NFe>", strQRCode + "</NFe>");
            }
        } else {
            if (iTipoEmissao == 2) {// Emissão NFCe em contingência offline.
                // This builds the normal document first. That call also stores the access key in
                // extended info slot 3 and writes EnvioWS.xml, which is overwritten below.
                String pszXMLEnvioDispositivo = fnGerarXMLEnvio(1);
                // Formatação da Data de Contingencia
                Calendar calendar = new GregorianCalendar();
                TimeZone timeZone = calendar.getTimeZone();
                int time = timeZone.getOffset(System.currentTimeMillis()) / 3600000;
                String data_semformato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis()));
                String pszdhCont = "<dhCont>" + data_semformato.replace(" ", "T").concat(String.format("%03d", time) + ":" + "00") + "</dhCont>";
                String pszxJust = "<xJust>" + pesquisarValor("IDE\\xJust", 1) + "</xJust>";
                String pszIDE = fnRetornarValorTagXML(pszXMLEnvioDispositivo, "ide");
                // dhCont and xJust are appended at the end of the ide content.
                pszIDE = pszIDE + pszdhCont + pszxJust;

                // series
                strAux = pesquisarValor("CONFIGURACAO\\SerieContingencia", 1);
                // Contingency series and number replace the normal ones only when
                // fnVerificarSeries returns 1.
                if (strAux.equals("S")) {
                    strAux = pesquisarValor("IDE\\ctgSerie", 1);
                    if (fnVerificarSeries("ctgSerie", strAux) == 1) {
                        pszIDE = fnAlterarValorTagXML(pszIDE, "serie", strAux);
                        strAux = pesquisarValor("IDE\\ctgNNF", 1);
                        pszIDE = fnAlterarValorTagXML(pszIDE, "nNF", strAux);
                    }
                }
                pszXMLEnvioDispositivo = fnAlterarValorTagXML(pszXMLEnvioDispositivo, "ide", pszIDE);
                // tpEmis 9 marks offline contingency emission.
                pszXMLEnvioDispositivo = fnAlterarValorTagXML(pszXMLEnvioDispositivo, "tpEmis", "9");
                // Obter o DV já gerado na primeira função, na qual gerou o XMLEnvio com Chave de Acesso
                String pszChaveDeAcesso = getInfoEstendida(3);
                String pszcDV = pszChaveDeAcesso.substring(pszChaveDeAcesso.length() - 1, pszChaveDeAcesso.length());
                pszXMLEnvioDispositivo = fnAlterarValorTagXML(pszXMLEnvioDispositivo, "cDV", pszcDV);
                //inVocar função para obter o infNFe e substituir em pszXMLEnvioDIspositivo e gerar o QRCODE em caso de emissão Offline
                String pszVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
                if (pszVersaoNT.equals("15002")) {
                    pszVersaoNT = "3.10";
                } else {
                    if (pszVersaoNT.equals("400")) {
                        pszVersaoNT = "4.00";
                    }
                }
                // The infNFe body starts right after the first `="<version>">` and ends before
                // `</infNFe>`. The element is then rebuilt around that body with the same key and
                // version, so the ide changes made above are carried over.
                int iInicio = pszXMLEnvioDispositivo.indexOf("=\"" + pszVersaoNT + "\">") + ("=\"" + pszVersaoNT + "\">").length();
                int iFim = pszXMLEnvioDispositivo.indexOf("</infNFe>");
                String pszXMLEnvioDispositivoAux = pszXMLEnvioDispositivo.substring(iInicio, iFim);
                pszChaveDeAcesso = "NFe" + pszChaveDeAcesso;  //concatenando strings
                pszXMLEnvioDispositivo = "<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\"><infNFe Id=\"" + pszChaveDeAcesso + "\" " + "versao=\"" + pszVersaoNT + "\">" + pszXMLEnvioDispositivoAux + "</infNFe></NFe>";
                pszXMLEnvio = retirarAcentuacao(pszXMLEnvioDispositivo);
                if (!pszVersaoNT.equals("0")) {
                    String strQRCode = null;
                    String strVersaoQRCode = pesquisarValor("CONFIGURACAO\\VersaoQRCode", 1);
                    if (strVersaoQRCode.matches("2\\.00") || strVersaoQRCode.matches("2")) {
                        strQRCode = fnGerarQRCodeNT2(pszXMLEnvio);
                    } else {
                        strQRCode = fnGerarQRCodeNT(pszXMLEnvio);
                    }
                    pszXMLEnvio = pszXMLEnvio.toString().replace("</NFe>", strQRCode + "</NFe>");
                }

            }
        }
        // Obtendo alguns valores para as informações estendidas
        String pszvNF = fnRetornarValorTagXML(pszXMLEnvio, "vNF");
        String psznNF = fnRetornarValorTagXML(pszXMLEnvio, "nNF");
        String pszSerie = fnRetornarValorTagXML(pszXMLEnvio, "serie");

        setInfoEstendida(1, pszvNF);
        setInfoEstendida(2, psznNF);
        setInfoEstendida(5, pszSerie);

        // Gravar arquivo XML, nome sera mantido (EnvioWS)
        apagarArquivo("EnvioWS.xml");
        gerarArquivo(pszXMLEnvio, "EnvioWS.xml");
        return pszXMLEnvio;
    }

    public String fnGerarXMLCancelamento(String psznNF, String pszSerie, String pszChaveAcesso, String pszProtocolo, String pszJustificativa, boolean bContingencia) {
        StringBuffer strXMLEnvioCanc = new StringBuffer();
        String pszXMLEnvio = "";
        String pszCNPJEmissor = pesquisarValor("EMIT\\CNPJ", 1);
        String psztpAmb = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1);
        int iSerie = 0;
        int inNF = 0;

        // Environment 3 is treated like homologation (2), just as in the item text replacement
        // during generation.
        if (psztpAmb.equals("3")) {
            psztpAmb = "2";
        }

        // Série e número da nota extraídos da chave de acesso, quando informada
        if (!fnTaVazio(pszChaveAcesso)) {
            // When a key is given, the series is read from characters 22 to 24 and the number from
            // characters 26 to 33. This overrides the arguments. parseInt drops leading zeros, so
            // "001" becomes 1, and non-digits throw NumberFormatException.
            pszSerie = pszChaveAcesso.substring(22, 25);
            psznNF = pszChaveAcesso.substring(26, 34);
            iSerie = Integer.parseInt(pszSerie);
            inNF = Integer.parseInt(psznNF);
        } else {
            iSerie = Integer.parseInt(pszSerie);
            inNF = Integer.parseInt(psznNF);
        }

        // Formatar a data para XML
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeZone(TimeZone.getDefault());
        int iData = calendar.getTimeZone().getOffset(calendar.getTimeInMillis());
        int iFusoHorario = iData / 3600000;
        // An offset of -3 becomes "-03:00".
        String pszFusoHorario = String.valueOf(iFusoHorario).replace("-", "-0").concat(":00");

        String pszDataSemSegundos = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis()));
        String pszDataHora = new SimpleDateFormat("HH").format(new java.util.Date(System.currentTimeMillis()));
        String pszDataMin = new SimpleDateFormat("mm").format(new java.util.Date(System.currentTimeMillis()));
        String pszDataSeg = new SimpleDateFormat("ss").format(new java.util.Date(System.currentTimeMillis()));
        String pszDataFinal = "";
        //Tratamento de data: recua 5 segundos
        int iSegundosComDecrescimo = Integer.valueOf(pszDataSeg);
        // The event time is set 5 seconds earlier. A seconds value of 3 becomes 58 of the previous
        // minute, and minute 0 rolls back to minute 59 of the previous hour.
        if (iSegundosComDecrescimo < 5) {
            int segundos = iSegundosComDecrescimo - 5;
            int segFinal = 60 + segundos;
            int minuto = Integer.valueOf(pszDataMin);
            int hora = Integer.valueOf(pszDataHora);
            if (minuto == 0) {
                hora--;
                minuto = 59;
            } else {
                minuto--;
            }
            pszDataFinal = pszDataSemSegundos + "T" + fnFormatarValor("%02d", hora) + ":" + fnFormatarValor("%02d", minuto) + ":" + fnFormatarValor("%02d", segFinal);
        } else {
            iSegundosComDecrescimo -= 5;
            pszDataFinal = pszDataSemSegundos + "T" + pszDataHora + ":" + pszDataMin + ":" + fnFormatarValor("%02d", iSegundosComDecrescimo);
        }

        strXMLEnvioCanc.append("<EnvioEvento>").append("<ModeloDocumento>").append("NFCe").append("</ModeloDocumento>").append("<Versao>").append("1.00").append("</Versao>")
                .append("<Evento>").append("<NtfCnpjEmissor>").append(pszCNPJEmissor).append("</NtfCnpjEmissor>").append("<NtfNumero>").append(inNF).append("</NtfNumero>")
                .append("<NtfSerie>").append(iSerie).append("</NtfSerie>").append("<tpAmb>").append(psztpAmb).append("</tpAmb>");
        if (!fnTaVazio(pszChaveAcesso)) {
            strXMLEnvioCanc.append("<ChaAcesso>").append(pszChaveAcesso).append("</ChaAcesso>");
        }

        strXMLEnvioCanc.append("<EveInf>")
                .append("<EveDh>").append(pszDataFinal).append("</EveDh>")
                .append("<EveFusoHorario>").append(pszFusoHorario).append("</EveFusoHorario>")
                .append("<EveTp>").append("110111").append("</EveTp>")
                .append("<EvenSeq>").append("1").append("</EvenSeq>")
                .append("<Evedet>")
                .append("<EveDesc>").append("Cancelamento").append("</EveDesc>");
        if (!fnTaVazio(pszJustificativa)) {
            strXMLEnvioCanc.append("<EvexJust>").append(pszJustificativa).append("</EvexJust>");
        } else {
            strXMLEnvioCanc.append("<EvexJust>").append("Cancelamento de NFCe").append("</EvexJust>");
        }

        // A protocol is sent only outside contingency and only when one is given.
        if (!bContingencia && !fnTaVazio(pszProtocolo)) {
            strXMLEnvioCanc.append("<EvenProt>").append(pszProtocolo).append("</EvenProt>");
        }
        strXMLEnvioCanc.append("</Evedet>").append("</EveInf>").append("</Evento>").append("</EnvioEvento>");
        pszXMLEnvio = strXMLEnvioCanc.toString();
        String pszLocalArquivos = pesquisarValor("CONFIGURACAO\\LocalArquivos", 1);
        //Tratar local dos arquivos
        fnApagarLocalArquivo("XMl_Cancelamento.xml");
        fnGravarLocalArquivo(pszXMLEnvio, "XMl_Cancelamento", ".xml", pszLocalArquivos, 1);
        return pszXMLEnvio;
    }


	public String fnGerarQRCodeNT(String pszXMLEnvio) {
		String pszQRCode = "";
		String pszTotal = "";
		String pszRetorno = "";
		String pszDest;
		String pszCPF_CNPJ_ID;
		String pszHashQRCODE = "";
		pszTotal = fnRetornarValorTagXML(pszXMLEnvio, "total");
		// Dados necessários para montar o QRCode
		String pszChaveAcesso = Utils.pesquisarValor("NFCE\\ChaveAcesso", 1);
		String pszTipoAmbiente = Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1);
		String pszIdToken = Utils.pesquisarValor("CONFIGURACAO\\IdToken", 1);
		String pszToken = Utils.pesquisarValor("CONFIGURACAO\\Token", 1);
		String pszvNF = fnRetornarValorTagXML(pszTotal, "vNF");
		String pszICMS = fnRetornarValorTagXML(pszTotal, "vICMS");
		String pszdhEmi = fnRetornarValorTagXML(pszXMLEnvio, "dhEmi");
		String pszDataHexa = String.format("%040x", new BigInteger(pszdhEmi.getBytes()));
		String pszDigestValue = tratarDigValue(pszXMLEnvio);
		setInfoEstendida(7, pszDigestValue);
		String pszDigestValueHexa = String.format("%040x", new BigInteger(pszDigestValue.getBytes()));
		pszCPF_CNPJ_ID = "";
		if (pszXMLEnvio.contains("dest")) {
			pszDest = fnRetornarValorTagXML(pszXMLEnvio, "dest");
			if (pszDest.contains("CNPJ")) {
				pszCPF_CNPJ_ID = fnRetornarValorTagXML(pszDest, "CNPJ");
			} else if (pszDest.contains("CPF")) {
				pszCPF_CNPJ_ID = fnRetornarValorTagXML(pszDest, "CPF");
			} else if (pszDest.contains("idEstrangeiro")) {
				pszCPF_CNPJ_ID = fnRetornarValorTagXML(pszDest, "idEstrangeiro");
			}
		}
		// Se o CPF/CNPJ não estiver preenchido, não deve ser passada essa informação no QRCode.
		if (fnTaVazio(pszCPF_CNPJ_ID)) {
			pszHashQRCODE = "chNFe=" + pszChaveAcesso + "&nVersao=100&tpAmb=" + pszTipoAmbiente + "&dhEmi=" + pszDataHexa + "&vNF=" + pszvNF + "&vICMS=" + pszICMS + "&digVal="
					+ pszDigestValueHexa + "&cIdToken=" + pszIdToken + pszToken;
		} else {
			pszHashQRCODE = "chNFe=" + pszChaveAcesso + "&nVersao=100&tpAmb=" + pszTipoAmbiente + "&cDest=" + pszCPF_CNPJ_ID + "&dhEmi=" + pszDataHexa + "&vNF=" + pszvNF + "&vICMS="
					+ pszICMS + "&digVal=" + pszDigestValueHexa + "&cIdToken=" + pszIdToken + pszToken;
		}
		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			sha1.update(pszHashQRCODE.getBytes());
			byte[] bSaida = sha1.digest();
			pszHashQRCODE = "";
			for (int i = 0; i < bSaida.length; ++i) {
				String pszConversao = Integer.toHexString(0xFF & bSaida[i]);
				String pszResposta = ((pszConversao.length() == 1) ? pszConversao = "0" + pszConversao : pszConversao);
				pszHashQRCODE += pszResposta.toUpperCase();
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		String pszUF = Utils.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1);
		String pszLink = "";
		String pszLinkConsulta = "";
		// Link NFC-e conforme o ambiente
		if (pszTipoAmbiente.equals("1")) {
			pszLink = "URLS\\" + pszUF + "\\Producao";
			pszLinkConsulta = "URLS\\" + pszUF + "\\ChaveConsultaProducao";
		} else if (pszTipoAmbiente.equals("2")) {
			pszLink = "URLS\\" + pszUF + "\\Homologacao";
			pszLinkConsulta = "URLS\\" + pszUF + "\\ChaveConsultaHomologacao";
		} else // Simula
		{
			pszLink = "https://simula.invoicy.com.br/awsrecepcaonfce.aspx?wsdl";
		}
		String pszLinkServidor = Utils.pesquisarValor(pszLink, 1);
		String pszLinkServidorConsulta = Utils.pesquisarValor(pszLinkConsulta, 1);
		// Se o CPF/CNPJ não estiver preenchido, não deve ser passada essa informação no QRCode.
		if (fnTaVazio(pszCPF_CNPJ_ID)) {
			pszQRCode = pszLinkServidor + "?chNFe=" + pszChaveAcesso + "&nVersao=100&tpAmb=" + pszTipoAmbiente + "&dhEmi=" + pszDataHexa + "&vNF=" + pszvNF + "&vICMS=" + pszICMS + "&digVal="
					+ pszDigestValueHexa + "&cIdToken=" + pszIdToken + "&cHashQRCode=" + pszHashQRCODE;
		} else {
			pszQRCode = pszLinkServidor + "?chNFe=" + pszChaveAcesso + "&nVersao=100&tpAmb=" + pszTipoAmbiente + "&cDest=" + pszCPF_CNPJ_ID + "&dhEmi=" + pszDataHexa + "&vNF=" + pszvNF
					+ "&vICMS=" + pszICMS + "&digVal=" + pszDigestValueHexa + "&cIdToken=" + pszIdToken + "&cHashQRCode=" + pszHashQRCODE;
		}

		String strVersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
		if (strVersaoNT.matches("4\\.?00")) {
			pszRetorno = "<infNFeSupl><qrCode><![CDATA[" + pszQRCode + "]]></qrCode><urlChave>" + pszLinkServidorConsulta + "</urlChave></infNFeSupl>";
		} else {
			pszRetorno = "<infNFeSupl><qrCode><![CDATA[" + pszQRCode + "]]></qrCode></infNFeSupl>";
		}

		return pszRetorno;
	}
	
	/**@description Monta a tag infNFeSupl com o QRCode
	 * @param strXMLEnvio = XML a ser enviado para a sefaz
	 * @return tag infNFeSupl com o QRCode
	 * */
	public String fnGerarQRCodeNT2(String strXMLEnvio) {
		/* Variáveis auxiliares */
		String strAux = null;
		String strAuxConsulta = null;
		/* Informacoes acerca do QR code */
		String strConteudo = null;
		String strUrlQrCode = null;
		String strRetorno = null;
		/* Informações contidas nas tags de identificação */
		String strChaveAcesso = null;
		String strTipoAmbiente = null;
		String strTipoEmissao = null;
		/* Informações contidas nas tags de total */
		String strDhEmit = null;
		String strDiaEmit = null;
		String strTotalNFCe = null;
		String strDigestValue = null;
		/* Informações pertencentes a configuracao */
		String strIDTokenSefaz = null;
		String strTokenSefaz = null;
		String strHashQRCode = null;
		String strUF = null;
		/* Informações pertencentes a NFC-e */
		String strEndSrv = null;
		String strEndSrvConsulta = null;
		/* Informação acerca da versão de NT utilizada */
		String strVersaoNT = null;
		/* Variáveis auxiliares */
		double dbVlrTotalNFCe = 0;
		byte[] bSaida = null;
		MessageDigest sha1 = null;

		/* Verificar UF do emissor */
		strUF = Utils.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1);

		strTipoAmbiente = Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1);
		if (strTipoAmbiente.equals("1")) {
			strAux = "URLS\\" + strUF + "\\Producao";
			strAuxConsulta = "URLS\\" + strUF + "\\ChaveConsultaProducao";
		} else if (strTipoAmbiente.equals("2")) {
			strAux = "URLS\\" + strUF + "\\Homologacao";
			strAuxConsulta = "URLS\\" + strUF + "\\ChaveConsultaHomologacao";
		} else // Simula
		{
			strAux = "https://simula.invoicy.com.br/awsrecepcaonfce.aspx?wsdl";
		}

		if (strTipoAmbiente.equals("3")) {
			strConteudo = strAux;
		} else {
			strEndSrv = Utils.pesquisarValor(strAux, 1);
			strEndSrvConsulta = Utils.pesquisarValor(strAuxConsulta, 1);
			// #QRCODE - Chave de acesso
			strChaveAcesso = Utils.pesquisarValor("NFCE\\ChaveAcesso", 1);
			strTipoEmissao = fnRetornarValorTagXML(strXMLEnvio, "tpEmis");

			// Formar primeiros parâmetros
			strConteudo = strChaveAcesso + "|2|" + strTipoAmbiente;

			// Caso seja tipo de Contingência Offline parâmetros devem ser adicionados
			if (strTipoEmissao.equals("9")) {
				// Extrair dhEmit da DANFE para formar parâmetros
				strDhEmit = fnRetornarValorTagXML(strXMLEnvio, "dhEmi");
				strDiaEmit = strDhEmit.substring(8, 10);

				// Extração do total da NFCe e digest value

				strAux = fnRetornarValorTagXML(strXMLEnvio, "total");

				strTotalNFCe = fnRetornarValorTagXML(strAux, "vNF");

				// Extrair DigestValue do XML

				strAux = tratarDigValue(strXMLEnvio);

				setInfoEstendida(7, strAux);

				strDigestValue = String.format("%040x", new BigInteger(strAux.getBytes()));
				// Formar parâmetros
				strConteudo = strConteudo + "|" + strDiaEmit + "|" + strTotalNFCe + "|" + strDigestValue;
			}
			// #QRCODE - Token e Cód IdToken
			strIDTokenSefaz = Utils.pesquisarValor("CONFIGURACAO\\IdToken", 1);
			strTokenSefaz = Utils.pesquisarValor("CONFIGURACAO\\Token", 1);
			// Formar parâmetros concatenando a query anterior (Chave de acesso e tipo ambiente)
			strConteudo = strConteudo + "|" + Integer.parseInt(strIDTokenSefaz);

			// Monta URL QRCode
			strUrlQrCode = strEndSrv + "?p=" + strConteudo;

			// Gerar hash SHA-1
			strConteudo = strConteudo + strTokenSefaz;
			try {
				sha1 = MessageDigest.getInstance("SHA-1");
				sha1.update(strConteudo.getBytes());
				bSaida = sha1.digest();

				strHashQRCode = "";

				// Conversão para hexa
				for (int i = 0; i < bSaida.length; ++i) {
					String pszConversao = Integer.toHexString(0xFF & bSaida[i]);
					String pszResposta = ((pszConversao.length() == 1) ? pszConversao = "0" + pszConversao : pszConversao);
					strHashQRCode += pszResposta.toUpperCase();
				}
			} catch (NoSuchAlgorithmException e) {
				throw new TelleviaException(-1, "Erro encontrado: " + "Erro ao gerar hash do QRCode");
			}

			// Adicionar Hash ao Qrcode
			strUrlQrCode = strUrlQrCode + "|" + strHashQRCode;

			// Adiciona a URL ao registro
			RegAlterarValor("NFCE\\urlQRCode", strUrlQrCode, 1);
		}

		/* #QRCODE - Montar tag infNFeSupl baseado da versão da NT */
		strVersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);

		/* NT é 4.00 */
		if (strVersaoNT.matches("4\\.?00")) {
			strRetorno = "<infNFeSupl><qrCode><![CDATA[" + strUrlQrCode + "]]></qrCode><urlChave>" + strEndSrvConsulta + "</urlChave></infNFeSupl>";
		}
		/* Demais versões da NT */
		else {
			strRetorno = "<infNFeSupl><qrCode><![CDATA[" + strUrlQrCode + "]]></qrCode></infNFeSupl>";
		}

		return strRetorno;
	}
	
	public int fnVerificarSeries(String strTipoSerie, String strVlrSerie) {
		/* Variável auxiliar */
		String strAux = null;
		int iVlrAux = -1;
		int iVlrInicial = -1;
		int iVlrFinal = -1;
		int iRetorno = -1;
		try {
			/* Verificar se valor informado é nulo/vazio */
			if (fnTaVazio(strVlrSerie)) {
				throw new TelleviaException(-99, "Erro encontrado: " + "Numero serie/serie contingencia invalido/nulo");
			}

			/* Extrair valor de campo RangeCtg do registro */
			strAux = pesquisarValor("NFCE\\RangeCtg", 1);

			/*
			 * Verificar se valor do campo é invalido/nulo com separacao por ";"
			 */
			if (fnTaVazio(strAux) || !strAux.contains(";")) {
				throw new TelleviaException(-99, "Erro encontrado: Tag " + "RangeCtg com valor " + strAux + " invalido/nulo");
			}

			/* Extrair valor referente a serie ou a serie de contingencia */
			iVlrAux = Integer.valueOf(strVlrSerie);

			/* Extrair range de valores de acordo com o ; */
			iVlrInicial = Integer.valueOf(strAux.split("\\;")[0]);
			iVlrFinal = Integer.valueOf(strAux.split("\\;")[1]);
			if (iVlrInicial > iVlrFinal) {
				throw new TelleviaException(-99, "Erro encontrado: " + "RangeCtg com valor inicial [" + iVlrInicial + "] maior que valor final [" + iVlrFinal + "]");
			}

			/*
			 * Verificar agora se o valor do campo esta dentro/fora do range de acordo com o tipo passado
			 */
			// ---------------------------//
			// Range serie
			// ---------------------------//
			if (strTipoSerie.equals("Serie")) {
				if ((iVlrAux >= iVlrInicial) && (iVlrAux <= iVlrFinal)) {
					throw new TelleviaException(-124, "Erro encontrado: Numero " + strVlrSerie + " invalido para serie [" + "Deve ser cofigurado fora do Range de " + iVlrInicial + " a "
							+ iVlrFinal + "]");
				}
			}
			// ---------------------------//
			// Range serie contingencia
			// ---------------------------//
			else {
				if ((iVlrAux < iVlrInicial) || (iVlrAux > iVlrFinal)) {
					throw new TelleviaException(-125, "Erro encontrado: Numero " + strVlrSerie + " invalido para serie de contingencia [" + "Range de " + iVlrInicial + " a " + iVlrFinal + "]");
				}
			}
		} catch (TelleviaException de) {
			throw de;
		}

		iRetorno = 1;
		return iRetorno;
	}

	public int fnAtualizarSerieNNF(String strTipoSerie, String strSerie, String strRetornoWS) {
		/* Variavel auxiliar */
		String strNNF = null;
		String strAux = null;
		int iAux = -1;
		int iRetorno = -1;
		try {
			/* Verificar se resultado da consulta eh vazio/nulo */
			if (fnTaVazio(strRetornoWS)) {
				throw new TelleviaException(-14, "Erro encontrado: Webservice sem retorno para consulta");
			}

			/* Extrair tags <DocNumero> e <DocSerie> da resposta */
			strNNF = fnRetornarValorTagXML(strRetornoWS, "DocNumero");
			strAux = fnRetornarValorTagXML(strRetornoWS, "DocSerie");

			/* Usar a serie retornada, se houver */
			if (!fnTaVazio(strAux)) {
				strSerie = strAux;
			}

			/* Verificar se tag 'DocNumero' é nula/vazia */
			if (fnTaVazio(strNNF)) {
				throw new TelleviaException(-99, "Erro encontrado: " + "Tag <DocNumero> nao encontrada no retorno do webservice [" + strRetornoWS + "]");
			}

			/* Incremetar +1 -> Nova Nota */
			iAux = Integer.valueOf(strNNF);
			iAux++;
			strNNF = String.valueOf(iAux);

			/* Alterar valores da NT para seus respectivos registros */
			if (strTipoSerie.equals("Serie")) {
				iRetorno = RegAlterarValor("IDE\\nNF", strNNF, 1);
				iRetorno = RegAlterarValor("IDE\\Serie", strSerie, 1);
			} else {
				iRetorno = RegAlterarValor("IDE\\ctgNNF", strNNF, 1);
				iRetorno = RegAlterarValor("IDE\\ctgSerie", strSerie, 1);
			}
		} catch (TelleviaException de) {
			throw de;
		}

		return iRetorno;
	}

	/**@description Recupera o XML descartado
	 * @return XML descartado
	 * */
	public String fnRetornarDescarteSubstituicao() {
		/* Variável auxiliar */
		String strAux = null;
		String strCNPJ = null;
		String strRetorno = "";
		String[] strNomes = null;
		ArrayList<byte[]> xmlDescarte = null;
		try {
			xmlDescarte = new ArrayList<byte[]>();
			strNomes = lerArquivosMesmaExt(".tmp", xmlDescarte);
			strCNPJ = Utils.pesquisarValor("EMIT\\CNPJ", 1);
			/* Montar XML de descarte a partir dos dados de substituicao */
			if (!fnTaVazio(getNNFSubstituicao()) && !fnTaVazio(getSerieSubstituicao())) {
				strRetorno = "<SubstituirDocumento>" + "<CNPJ_emit>" + strCNPJ + "</CNPJ_emit>" + "<nNF>" + getNNFSubstituicao() + "</nNF>" + "<serie>" + getSerieSubstituicao() + "</serie>"
						+ "</SubstituirDocumento>";
			}
			/* Descarregar o arquivo temporário */
			else if (xmlDescarte.size() > 0) {
				strAux = fnDescriptografarContOff(xmlDescarte.get(0), strCNPJ);
				strRetorno = strAux.trim();
			}
			/* Apagar o temporário */
			if (!fnTaVazio(strNomes[0])) {
				fnApagarLocalArquivo(strNomes[0]);
			}
			fnLimparParametrosSubstituicao();
		} catch (TelleviaException de) {
			throw de;
		}
		return strRetorno;
	}

	/*
	 * Iniciando no contingência
	 */

	public String fnIniciarContingencia(boolean offline) {
		String chave;
		String xml;
		String cnpjEmit;
		String strNumeracaoAutomatica;
		// Setar tipo TP_EMISSAO como contingência
		// No xml 9-Contingencia
		RegAlterarValor("IDE\\tpEmis", "9", 1);

		// Recuperar cnpjEmit
		cnpjEmit = pesquisarValor("EMIT\\CNPJ", 1);
		// Gerar Chave
		chave = montarChaveAcesso();
		setInfoEstendida(3, chave);
		// Gerar xml de envio com contingência
		xml = fnGerarXMLEnvio(2);
		// Gerar PDF do XML caso esteja configurado
		String salvarXML = Utils.pesquisarValor("CONFIGURACAO\\SalvarXMLPDF", 1);
		if (salvarXML.equals("1")) {
			gerarPdf(xml, chave + "_XML");
		}
		// Gerar o arquivo com extensao .ctg se a contingencia for offline
		if (offline) {
			fnCriptografarContOff(xml, chave + ".ctg", cnpjEmit);
		}
		String pszHistoricoXML = Utils.pesquisarValor("CONFIGURACAO\\HistoricoXML", 1);
		if (pszHistoricoXML.trim().equals("1")) {
			if (!xml.trim().isEmpty()) {
				Utils.fnGravarLocalArquivo(xml, chave, ".xml", "", 1);
			}
		}

		String strAux = Utils.pesquisarValor("CONFIGURACAO\\SerieContingencia", 1);
		int iAux;

		if (strAux.equals("S")) {
			strNumeracaoAutomatica = Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1);
			if (strNumeracaoAutomatica.equals("1")) {
				log(16, "Numeracao Automatica [ 1 ]");

				strAux = fnRetornarValorTagXML(xml, "nNF");
				iAux = Integer.valueOf(strAux);
				iAux++;

				RegAlterarValor("IDE\\ctgNNF", "" + iAux, 1);
				log(16, "Numero da proxima nota contingencia [ " + iAux + " ]");
			}
		}
		return xml;
	}

	/*
	 * Codifica o XML de contingencia com o CNPJ do emitente e grava em arquivo
	 */
	public void fnCriptografarContOff(String xml, String nomeArquivo, String cnpjEmit) {
		// Variáveis para conversão do xml no emit em byte
		byte[] xmlArray = xml.getBytes();
		byte[] cnpjEmitArray = cnpjEmit.getBytes();
		// Variáveis para receber os valores de cada byte
		byte respostaByte;
		byte letraXML;
		byte letraCNPJ;
		byte[] respostaByteFinal = new byte[xmlArray.length];
		// Variável de controle para o CNPJ ser recodificado no xml, caso o xml
		// for maior que o CNPJ
		int cnpjIndex = 0;
		int valorByte;
		for (int i = 0; i < xmlArray.length; i++) {
			// Pegar byte independente do tamanho do xml
			letraXML = xmlArray[i];

			// Zerar o contador do CNPJ, caso o xml seja maior que o CNPJ
			if (cnpjIndex == cnpjEmitArray.length) {
				cnpjIndex = 0;
			}
			// Pegar letras do CNPJ
			letraCNPJ = cnpjEmitArray[cnpjIndex];
			cnpjIndex++;

			// Seção que cada byte é processado
			valorByte = letraXML + 87 + (letraCNPJ - 3);
			respostaByte = (byte) valorByte;
			// Salvar dentro de um vetor de byte
			respostaByteFinal[i] = respostaByte;
		}
		gerarArquivoBytes(respostaByteFinal, nomeArquivo);
	}

	/*
	 * Decodifica o XML de contingencia com o CNPJ do emitente
	 */
	public static String fnDescriptografarContOff(byte[] xmlArray, String cnpjEmit) {
		// Variáveis para conversão do xml no emit em byte
		byte[] cnpjEmitArray = cnpjEmit.getBytes();
		// Variáveis para receber os valores de cada byte
		byte respostaByte;
		byte letraXML;
		byte letraCNPJ;
		byte[] respostaByteFinal = new byte[xmlArray.length + 10];
		// Variável de controle para o CNPJ ser recodificado no xml, caso o xml
		// for maior que o CNPJ
		int cnpjIndex = 0;
		int valorByte;
		for (int i = 0; i < xmlArray.length; i++) {
			// Pegar byte independente do tamanho do xml
			letraXML = xmlArray[i];

			// Zerar o contador do CNPJ, caso o xml seja maior que o CNPJ
			if (cnpjIndex == cnpjEmitArray.length) {
				cnpjIndex = 0;
			}
			// Pegar letras do CNPJ
			letraCNPJ = cnpjEmitArray[cnpjIndex];
			cnpjIndex++;

			// Seção que cada byte é processado
			valorByte = letraXML - 87 - (letraCNPJ - 3);
			respostaByte = (byte) valorByte;
			// Salvar dentro de um vetor de byte
			respostaByteFinal[i] = respostaByte;
		}
		String str = null;
		try {
			str = new String(respostaByteFinal, "ISO-8859-1");
		} catch (Exception exc) {
			exc.getMessage();
		}
		str = str.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
		return str;
	}
	
	/*
	 * Gera XML Cancelamento.
	 * 
	 * *** OBS: *** 
	 * Se todos os parametros forem vazios, é cancelada a NFCe anterior.
	 */
	public String fnGerarCancelamento(String psznNF, String pszSerie, String pszChaveAcesso, String pszProtocolo, String pszJustificativa) throws TelleviaException {
		String pszXmlCanc = "";
		try {
			if (fnVerificarEstadoNota() >= 1 && fnVerificarEstadoNota() <= 4) {
				RegAlterarValor("CONFIGURACAO\\EstadoCFe", "6", 1);
				throw new TelleviaException(1, "Encerramento realizado com sucesso");
			} else {
				/* Tratar caracteres justificativa */
				pszJustificativa = Utils.fnTratarCaracteresEspeciais(pszJustificativa, 1);

				if (fnTaVazio(psznNF) && fnTaVazio(pszSerie) && fnTaVazio(pszChaveAcesso) && fnTaVazio(pszProtocolo) && fnTaVazio(pszJustificativa)) {
					psznNF = Utils.pesquisarValor("IDE\\nNF", 1);
					int inNF = Integer.valueOf(psznNF) - 1;

					pszSerie = Utils.pesquisarValor("IDE\\Serie", 1);
					pszChaveAcesso = Utils.pesquisarValor("NFCE\\ChaveAcesso", 1);
					pszXmlCanc = fnGerarXMLCancelamento(inNF+"", pszSerie, pszChaveAcesso, "", pszJustificativa, false);
				} else {
					if (fnTaVazio(psznNF) && fnTaVazio(pszSerie) && fnTaVazio(pszChaveAcesso)) {
						throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
					} else {
						pszXmlCanc = fnGerarXMLCancelamento(psznNF, pszSerie, pszChaveAcesso, pszProtocolo, pszJustificativa, false);
					}
				}
			} 
			return pszXmlCanc;
		} catch (TelleviaException e) {
			 throw e;
		}
	}


    /**
     * Builds NFC-e cancellation, inutilização and descarte requests, extracts fields from returned XML
     * and checks print parameters and contingency returns. Validation failures are raised as
     * TelleviaException.
     */


/**
 * Método para geração do cancelamento em contingência.
 * Se nenhum dado da nota for informado, cancela a última nota emitida.
 * 
 * @param psznNF
 *        - Número do documento fiscal;
 * @param pszSerie
 *        - Número da série;
 * @param pszChaveAcesso
 *        - Chave de acesso do documento emitido;
 * @param pszJustificativa
 *        - Justificativa para o cancelamento do documento emitido;
 * @return Conteúdo de impressão gerado pelo cancelamento.
 */
	public String fnGerarCancelamentoContingencia(String psznNF, String pszSerie, String pszChaveAcesso, String pszJustificativa) {
		String pszXmlCanc = "";
		try {
			
			// Both checks call fnVerificarEstadoNota separately. A state from 1 to 4 means an open
			// order: it is closed by setting EstadoCFe to 6, and the method then ends with
			// TelleviaException code 1. Nothing is cancelled in that case, so callers must treat
			// code 1 as success.
			if (fnVerificarEstadoNota() >= 1 && fnVerificarEstadoNota() <=4) {//Encerra o Pedido Aberto
				RegAlterarValor("CONFIGURACAO\\EstadoCFe", "6", 1);
				throw new TelleviaException(1, "Encerramento realizado com sucesso");
			}
			
			pszJustificativa = fnTratarCaracteresEspeciais(pszJustificativa,1);	

			// SE NENHUM DADO DA NOTA FOR INFORMADO, FAZ O CANCELAMENTO DA ULTIMA NOTA EMITIDA
				
			if (fnTaVazio(psznNF) && fnTaVazio(pszSerie) && fnTaVazio(pszChaveAcesso)) {
				
				psznNF = pesquisarValor("IDE\\nNF",1);
				// The stored IDE\nNF is one past the last emitted note, so it is decremented. For
				// example, a stored "125" cancels note 124. An empty or non-numeric value raises
				// NumberFormatException, which the TelleviaException catch does not intercept.
				int inNF = Integer.valueOf(psznNF);
				inNF = inNF - 1;
				psznNF = "" + inNF;
				pszSerie = pesquisarValor("IDE\\Serie",1);
				pszChaveAcesso = pesquisarValor("NFCE\\ChaveAcesso",1);
				pszXmlCanc = fnGerarXMLCancelamento(psznNF, pszSerie,pszChaveAcesso, "", pszJustificativa, true);			
			
			} else{
				pszXmlCanc = fnGerarXMLCancelamento(psznNF, pszSerie,pszChaveAcesso, "", pszJustificativa, true);			
			}
			
				String pszHistoricoXML = pesquisarValor("CONFIGURACAO\\HistoricoXML", 1);
				if(pszHistoricoXML.trim().equals("1"))
				{
					if(pszXmlCanc != null)
					{
						// The file is named "Canc" plus the ChaAcesso tag of the generated XML.
						String pszNomeArquivo = "Canc"+fnRetornarValorTagXML(pszXmlCanc, "ChaAcesso");
						fnGravarLocalArquivo(pszXmlCanc, pszNomeArquivo, ".xml","",1);
					}
				}
				
				
				String pszSalvarXMLPDF = Utils.pesquisarValor("CONFIGURACAO\\SalvarXMLPDF", 1);
				// Unlike HistoricoXML, this value is not trimmed, so it must be exactly "1".
				if(pszSalvarXMLPDF.equals("1"))
				{
					String pszEmitCNPJ =  Utils.pesquisarValor("EMIT\\CNPJ", 1);
					String pszNomeArquivo = pszEmitCNPJ+psznNF+pszSerie+"_XML";
					gerarPdf(pszXmlCanc, pszNomeArquivo);
				}
				
				
				String pszCNPJ = pesquisarValor("EMIT\\CNPJ", 1);
				String pszImpressora = pesquisarValor("CONFIGURACAO\\Impressora", 1);
				StringBuffer strBufferImpressao = new StringBuffer();
				
				// The contingency file name joins series and number with no separator. For
				// example, CNPJ "X", series "1" and nNF "124" give "X_1124.ctgCanc". The file is
				// written before cancelarNFCe runs.
				fnCriptografarContOff(pszXmlCanc, pszCNPJ+"_"+pszSerie+psznNF+".ctgCanc", pszCNPJ);		
				
				cancelarNFCe(psznNF, pszSerie, pszChaveAcesso, "", strBufferImpressao, pszImpressora, true);
				
				// From here on the return value is the print content, not the cancellation XML.
				pszXmlCanc = strBufferImpressao.toString();
				
		} catch (TelleviaException e) {
			throw e;
		}
		
		return pszXmlCanc;
	}
	
	//Metodo para inutilizacao.
	/**
	 * Método para geração de arquivo xml de inutilização.
	 * 
	 * @param psznNFInic
	 *        - Número inicial
	 * @param psznNFFim
	 *        - Número final
	 * @param pszNSerie
	 *        - Número da série
	 * @param pszJustificativa
	 *        - Justificativa para a inutilização
	 * @return Apenas o XML Gerado, sem a comunicação com o servidor.
	 */
		public String fnGerarInutilizacao(String psznNFInic, String psznNFFim,
			String pszNSerie, String pszJustificativa) {
				String pszInutilizacaoXML = "";
				StringBuffer strXMLEnvioInut = new StringBuffer();
				try {
					// All four values are required; the justification is cleaned of special
					// characters only after this check.
					if (fnTaVazio(psznNFInic) || fnTaVazio(psznNFFim)
							|| fnTaVazio(pszNSerie) || fnTaVazio(pszJustificativa)) {
						throw new TelleviaException(-99,
								"Parametros obrigatorios nao preenchidos");
					}

					String pszTipoAmbiente = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1);
					String pszEmitCNPJ = pesquisarValor("EMIT\\CNPJ", 1);
					pszJustificativa = fnTratarCaracteresEspeciais(pszJustificativa, 1);					

					//Verifica Versao NT
					String strVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT",1);
					
					// Only "15002" is translated; any other VersaoNT value is sent as stored.
					if(strVersaoNT.equals("15002")){
						strVersaoNT = "3.10";
					}
					
					strXMLEnvioInut.append("<Inutilizacao>").append("<ModeloDocumento>NFCe</ModeloDocumento>").append("<Versao>").append(strVersaoNT).append("</Versao>").append("<CnpjEmissor>")
							.append(pszEmitCNPJ).append("</CnpjEmissor>")
							.append("<tpAmb>").append(pszTipoAmbiente).append("</tpAmb>")
							.append("<NumeroInicial>").append(psznNFInic).append("</NumeroInicial>")
							.append("<NumeroFinal>").append(psznNFFim).append("</NumeroFinal>")
							.append("<Serie>").append(pszNSerie).append("</Serie>")
							.append("<Justificativa>").append(pszJustificativa).append("</Justificativa>")
							.append("</Inutilizacao>");

					pszInutilizacaoXML = strXMLEnvioInut.toString();

					// The file is deleted first so it holds only this request; each call replaces
					// the previous one.
					apagarArquivo("XML_Inutilizacao.xml");
					gerarArquivo(pszInutilizacaoXML, "XML_Inutilizacao.xml");

				} catch (TelleviaException e) {
					throw e;
				}
				return pszInutilizacaoXML;
			}
		
	/**
	 * Método para geração de arquivo xml de descarte.
	 * 
	 * @param psznNF
	 *        - Número do documento fiscal - NOTA OBRIGATÓRIA;
	 * @param pszSerie
	 *        - Número da série - NOTA OBRIGATÓRIA;
	 * @return Apenas o XML Gerado, sem a comunicação com o servidor.
	 */
		public String fnGerarDescarte(String psznNF, String pszSerie) {
				String pszDescarteXML = "";
				StringBuffer strXMLEnvioDes = new StringBuffer();
				try {
					// Number and series are required; environment type and CNPJ come from the
					// stored configuration.
					if (fnTaVazio(psznNF) || fnTaVazio(pszSerie)) {
						throw new TelleviaException(-99,
								"Parametros obrigatorios nao preenchidos");
					}

					String pszTipoAmbiente = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1);
					String pszEmitCNPJ = pesquisarValor("EMIT\\CNPJ", 1);
				
					strXMLEnvioDes.append("<DescartarDocumento>")						
						.append("<ModeloDocumento>NFCe</ModeloDocumento>")						
						.append("<tpAmb>").append(pszTipoAmbiente).append("</tpAmb>")
						.append("<CNPJ_emit>").append(pszEmitCNPJ).append("</CNPJ_emit>") 
						.append("<Numero>").append(psznNF).append("</Numero>")
						.append("<Serie>").append(pszSerie).append("</Serie>") 
						.append("</DescartarDocumento>");

					pszDescarteXML = strXMLEnvioDes.toString();

					// fnGerarDescarteSubstituicao uses the same file, so the latest descarte of
					// either kind overwrites the other.
					apagarArquivo("EnvioWS.xml");// Arquivo Padrao de TP TIPO DESCARTE
					gerarArquivo(pszDescarteXML, "EnvioWS.xml");

				} catch (TelleviaException e) {
					throw e;
				}
				return pszDescarteXML;
			}
		
		/**
		 * Builds the descarte XML for a note together with its substitute and writes it to
		 * EnvioWS.xml. Numbers and series are each passed as two values separated by ";".
		 */
		public String fnGerarDescarteSubstituicao(String strNotas, String strSeries) {
			
			String strRetorno = null;
			String strTipoAmbiente = null;
			String strEmitCNPJ = null;
			String strNota = null;
			String strNotaSubstituta = null;
			String strSerie = null;
			String strSerieSubstituta = null;
			StringBuffer strDescarteXML = new StringBuffer();
			
			try{
				//Verificar parametros obrigatorio de nota 
				if (fnTaVazio(strNotas) || fnTaVazio(strSeries)) {
					throw new TelleviaException(-99,"Erro encontrado: Parametros obrigatorios nao informados [NNF ou Serie]");
				}
				
				strTipoAmbiente = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1);
				strEmitCNPJ = pesquisarValor("EMIT\\CNPJ", 1);
				// The expected format is "nota;substituta", for example strNotas "10;11" and
				// strSeries "1;1". Without a second part, as in "10" or "10;", index 1 raises
				// ArrayIndexOutOfBoundsException instead of TelleviaException, because split drops
				// trailing empty strings.
				strNota = strNotas.split("\\;")[0];
				strNotaSubstituta = strNotas.split("\\;")[1];
				strSerie = strSeries.split("\\;")[0];
				strSerieSubstituta = strSeries.split("\\;")[1];
				
				//Verificar parametro de nota substitutas.
				if(fnTaVazio(strNotaSubstituta) || fnTaVazio(strSerieSubstituta)){
					throw new TelleviaException(-99,"Erro encontrado: Parametros obrigatorios de substituicao nao informados [NNF ou Serie]");
				}
				
				//Verificar se os parametros NNF são numéricos
				if(!strNota.matches("^[0-9]{1,9}$") || !strNotaSubstituta.matches("^[0-9]{1,9}$")){
					throw new TelleviaException(-99,"Erro encontrado: Valor de NNF ["+strNota+"] ou NNF substituita ["+strNotaSubstituta+"] invalido");					
				}
				
				//Verificar se os parametros de serie sao numericos
				if(!strSerie.matches("^[0-9]{1,3}$") || !strSerieSubstituta.matches("^[0-9]{1,3}$")){
					throw new TelleviaException(-99,"Erro encontrado: Valor de Serie ["+strSerie+"] ou Serie substituta ["+strSerieSubstituta+"] invalido");
				}
				
				strDescarteXML.append("<DescartarDocumento>")
				.append("<ModeloDocumento>NFCe</ModeloDocumento>")						
				.append("<tpAmb>").append(strTipoAmbiente).append("</tpAmb>")
				.append("<CNPJ_emit>").append(strEmitCNPJ).append("</CNPJ_emit>")
				.append("<Numero>").append(strNota).append("</Numero>")
				.append("<Serie>").append(strSerie).append("</Serie>")
				.append("<NumeroSubstituta>").append(strNotaSubstituta).append("</NumeroSubstituta>")
				.append("<SerieSubstituta>").append(strSerieSubstituta).append("</SerieSubstituta>")
				.append("</DescartarDocumento>");
				
				strRetorno = strDescarteXML.toString();
				
				apagarArquivo("EnvioWS.xml");// Arquivo Padrao de TP TIPO DESCARTE
				gerarArquivo(strRetorno, "EnvioWS.xml");
				
			}catch(TelleviaException de){
				throw de;
			}
			
			
			return strRetorno;
		}
	
	//Metodo para Consulta.	
	/**
	 * Método para que sejam retornadas informações de parte retorno específica recuperada do XML de retorno
	 * 
	 * @param pszXML
	 *        - XML previamente armazenado que será usado como base para que seja feita a busca
	 * @param pszIndiceConsulta
	 *        - Como deve ser o retorno. Pode estar contido entre 1 e 17.
	 * @return Retona a informação contida nas TAGS correspondentes ao indice informado.
	 */
	public String fnRetornarInformacao(String pszXML, String pszIndiceConsulta) {
		String pszRetorno = "";

		try {

			// Indice 1 - DocSitDescricao - Descrição situação documento
			// Indice 2 - DocSitCodigo - Código situação documento
			// Indice 3 - DocXMLLink - Link XML
			// Indice 4 - DocDataEmissao - Data de Emissao
			// Indice 5 - DocCNPJDestinatario - CNPJ Destinatário
			// Indice 6 - DocNomeDestinatario - Nome Destinatário
			// Indice 7 - DocVlrTotal - Valor total
			// Indice 8 - DocModelo - Modelo
			// Indice 9 - DocNumero - DocNumero
			// Indice 10 - DocSerie - Série
			// Indice 11 - DocChaAcesso - Chave de Acesso
			// Indice 12 - dhRecbto - Data de recebimento
			// Indice 13 - Consulta Completa
			// Indice 14 - PDF
			// Indice 15 - DANFE
			// Indice 16 - Protocolo de autorizacao - DocProtocolo
			// Indice 17 - Retorna XML e Chave

			int iIndiceConsulta = Integer.valueOf(pszIndiceConsulta);

			// A non-numeric index raises NumberFormatException before the unknown-index
			// TelleviaException. Indices 14 and 15 only produce files and return "".
			if (iIndiceConsulta == 1) {
				pszRetorno = "<DocSitDescricao>"
						+ fnRetornarValorTagXML(pszXML, "DocSitDescricao")
						+ "</DocSitDescricao>";
			} else if (iIndiceConsulta == 2) {
				pszRetorno = "<DocSitCodigo>"
						+ fnRetornarValorTagXML(pszXML, "DocSitCodigo")
						+ "</DocSitCodigo>";
			} else if (iIndiceConsulta == 3) {
				pszRetorno = "<DocXMLLink>"
						+ fnRetornarValorTagXML(pszXML, "DocXMLLink")
						+ "</DocXMLLink>";
			} else if (iIndiceConsulta == 4) {
				pszRetorno = "<DocDataEmissao>"
						+ fnRetornarValorTagXML(pszXML, "DocDataEmissao")
						+ "</DocDataEmissao>";
			} else if (iIndiceConsulta == 5) {
				pszRetorno = "<DocCNPJDestinatario>"
						+ fnRetornarValorTagXML(pszXML, "DocCNPJDestinatario")
						+ "</DocCNPJDestinatario>";
			} else if (iIndiceConsulta == 6) {
				pszRetorno = "<DocNomeDestinatario>"
						+ fnRetornarValorTagXML(pszXML, "DocNomeDestinatario")
						+ "</DocNomeDestinatario>";
			} else if (iIndiceConsulta == 7) {
				pszRetorno = "<DocVlrTotal>"
						+ fnRetornarValorTagXML(pszXML, "DocVlrTotal")
						+ "</DocVlrTotal>";
			} else if (iIndiceConsulta == 8) {
				pszRetorno = "<DocModelo>"
						+ fnRetornarValorTagXML(pszXML, "DocModelo")
						+ "</DocModelo>";
			} else if (iIndiceConsulta == 9) {
				pszRetorno = "<DocNumero>"
						+ fnRetornarValorTagXML(pszXML, "DocNumero")
						+ "</DocNumero>";
			} else if (iIndiceConsulta == 10) {
				pszRetorno = "<DocSerie>"
						+ fnRetornarValorTagXML(pszXML, "DocSerie")
						+ "</DocSerie>";
			} else if (iIndiceConsulta == 11) {
				pszRetorno = "<DocChaAcesso>"
						+ fnRetornarValorTagXML(pszXML, "DocChaAcesso")
						+ "</DocChaAcesso>";
			} else if (iIndiceConsulta == 12) {
				pszRetorno = "<dhRecbto>"
						+ fnRetornarValorTagXML(pszXML, "dhRecbto")
						+ "</dhRecbto>";
			} else if (iIndiceConsulta == 13) {
				pszRetorno = "<DocSitDescricao>"
						+ fnRetornarValorTagXML(pszXML, "DocSitDescricao")
						+ "</DocSitDescricao>" + "<DocSitCodigo>"
						+ fnRetornarValorTagXML(pszXML, "DocSitCodigo")
						+ "</DocSitCodigo>" + "<DocXMLLink>"
						+ fnRetornarValorTagXML(pszXML, "DocXMLLink")
						+ "</DocXMLLink>"
						+ "<DocDataEmissao>"
						+ fnRetornarValorTagXML(pszXML, "DocDataEmissao")
						+ "</DocDataEmissao>"
						+ "<DocCNPJDestinatario>"
						+ fnRetornarValorTagXML(pszXML, "DocCNPJDestinatario")
						+ "</DocCNPJDestinatario>"
						+ "<DocNomeDestinatario>"
						+ fnRetornarValorTagXML(pszXML, "DocNomeDestinatario")
						+ "</DocNomeDestinatario>" + "<DocVlrTotal>"
						+ fnRetornarValorTagXML(pszXML, "DocVlrTotal")
						+ "</DocVlrTotal>" + "<DocModelo>"
						+ fnRetornarValorTagXML(pszXML, "DocModelo")
						+ "</DocModelo>" + "<DocNumero>"
						+ fnRetornarValorTagXML(pszXML, "DocNumero")
						+ "</DocNumero>" + "<DocSerie>"
						+ fnRetornarValorTagXML(pszXML, "DocSerie")
						+ "</DocSerie>" + "<DocChaAcesso>"
						+ fnRetornarValorTagXML(pszXML, "DocChaAcesso")
						+ "</DocChaAcesso>" + "<dhRecbto>"
						+ fnRetornarValorTagXML(pszXML, "dhRecbto")
						+ "</dhRecbto>";
			} else if (iIndiceConsulta == 14) {
				// Element 2 of separarXmlRet64 is the access key, which names the PDF.
				String[] pszRetornoXML = separarXmlRet64(pszXML);
				gerarPdf(pszRetornoXML[0], pszRetornoXML[2] + "_XML");
			} else if (iIndiceConsulta == 15) {
				
				StringBuffer strArquivoFormatado = new StringBuffer();				
				String[] pszRetornoXML = separarXmlRet64(pszXML);
				
				apagarArquivo("EnvioWSConsulta.xml");
				gerarArquivo(pszRetornoXML[0].trim(), "EnvioWSConsulta.xml");
			
				String qrCode = gerarArquivoFormatadoPDF_Nfce("EnvioWSConsulta.xml", pszRetornoXML[1].trim(), strArquivoFormatado);
				
				gerarPdf(strArquivoFormatado.toString(), pszRetornoXML[2].trim() + "_DANFE",qrCode,1);
			} else if (iIndiceConsulta == 16) {
				pszRetorno = "<DocProtocolo>"
						+ fnRetornarValorTagXML(pszXML, "DocProtocolo")
						+ "</DocProtocolo>";
			}
			else if(iIndiceConsulta == 17)
			{
				String[] pszRetornoXML = separarXmlRet64(pszXML);
				String pszChaveAcesso = pszRetornoXML[2];
				String pszSitCodigo = pszRetornoXML[4];
				// Element 3 follows the XML only for status 101, separated by three newlines.
				if (pszSitCodigo.equals("101")) { //Cancelada
					pszRetorno = pszRetornoXML[0]+"\n\n\n"+pszRetornoXML[3];
				}
				else
				{
					pszRetorno = pszRetornoXML[0];
				}
				// The access key always follows D_PIPE, whichever branch ran.
				pszRetorno += D_PIPE + pszChaveAcesso;
				
			}
			else {
				throw new TelleviaException(-11,
						"Erro ao procurar indice e/ou indice inexistente");
			}

			return pszRetorno;

		} catch (TelleviaException e) {
			throw e;
		}
	}
	
	/**
	 * Método para checagem da integridade dos parâmetros inseridos na Impresão.
	 * 
	 * @param pszPathXMLVenda - Caminho do XML de venda. Obrigatório.
	 * @param pszPathRetornoWS - Retorno do WS ou caminho do arquivo de retorno.
	 * @param pszLinkQrCode - Link do QrCode, com no máximo 500 caracteres.
	 * @param iNumColunas - Número de colunas.
	 * @param nomeImpressora - Nome da impressora.
	 * @param iTipoNF - Tipo da nota, entre 1 e 5.
	 * @param pszParametros - Parâmetros adicionais separados por ";" no formato CHAVE=VALOR, com no máximo 500 caracteres.
	 * @return Retorna o XML Tratado apenas.
	 */
	public String fnValidarParamentrosImpressao(String pszPathXMLVenda, String pszPathRetornoWS, String pszLinkQrCode, int iNumColunas, String nomeImpressora, int iTipoNF, String pszParametros) {
		String pszRetorno = "";
		
		// The digit-count checks allow -9 to 99. For iTipoNF the range is narrowed to 1 to 5
		// below, but iNumColunas has no further check. A null String argument raises
		// NullPointerException here.
		if (pszLinkQrCode.length() <= 500
				&& pszParametros.length() <= 500
				&& String.valueOf(iTipoNF).length() <= 2
				&& String.valueOf(iNumColunas).length() <= 2
				) {
			
			if(pszPathXMLVenda.trim().equals("")) {
				throw new TelleviaException("Erro no preenchimento dos parametros.");
			}
			if(iTipoNF < 1 || iTipoNF > 5) {
				throw new TelleviaException("Valor iTipoNF apenas entre 1 e 5.");
			}			
			
			if(pszParametros.trim().equals("") == false) {
				String[] pszParametrosAux = pszParametros.split("\\;");
				for (String pszString : pszParametrosAux) {
					// Keys are matched with contains, in this order, so the first match wins. For
					// example, "TXTLIVRE=TROCO 5" is stored as TROCO, not TXTLIVRE. Only the text
					// between the first and second "=" is kept, and an entry without "=" raises
					// ArrayIndexOutOfBoundsException.
					if(pszString.toUpperCase().contains("VALORPGTO")) {
						parametrosAdicionais.put("VALORPGTO", pszString.split("\\=")[1]);
					} else if(pszString.toUpperCase().contains("TROCO")) {
						parametrosAdicionais.put("TROCO", pszString.split("\\=")[1]);
						// TROCO is also written to the registry, so it stays after this object is
						// gone.
						RegAlterarValor("CONFIGURACAO\\TrocoUltimaNFCe", pszString.split("\\=")[1],1);
					} else if(pszString.toUpperCase().contains("TXTLIVRE")) {
						parametrosAdicionais.put("TXTLIVRE", pszString.split("\\=")[1]);
					} else if(pszString.toUpperCase().contains("QTDLINHAS")){
						parametrosAdicionais.put("QTDLINHAS", pszString.split("\\=")[1]);
					} else if(pszString.toUpperCase().contains("LEIIMP")){
						parametrosAdicionais.put("LEIIMP", pszString.split("\\=")[1]);
					}
				}
			}
			
			// The value is used as XML content when it contains "><", is empty, or is "OFFLINE".
			// Anything else is treated as a file path.
			if(pszPathRetornoWS.trim().contains("><") || pszPathRetornoWS.trim().equals("") || pszPathRetornoWS.trim().equals("OFFLINE")) {
				pszRetorno = pszPathRetornoWS;
			} else {				
				pszRetorno = fnVerificarPathArquivoXML(pszPathRetornoWS,1);
			}
		} else {
			throw new TelleviaException("Erro no preenchimento dos parametros.");
		}
		
		return pszRetorno;
	}
	
	/**
	 * Método para que seja extraída informação do retorno de cancelamento
	 * 
	 * @param pszEnvioXML - XML de envio cancelamento anteriormente assinado(PLENO)
	 * @param pszRetornoXML - XML de retorno de cancelamento.
	 * @param iTipoAmbiente - Tipo de ambiente, 1 ou 2
	 * @param szCNPJ - Espaço para que seja alocado o CNPJ contido no XML inserido
	 * @param szSerie - Espaço para que seja alocado a Série do Documento contido no XML inserido
	 * @param szNNF - Espaço para que seja alocado o Número do Documento contido no XML inserido
	 * @param szChave - Espaço para que seja alocado a Chave de Acesso do Documento contido no XML inserido
	 * @param szProtocolo - Espaço para que seja alocado o Protocolo obrigatório à esta comunicação contido no XML inserido
	 * @param szSitCodigo - Espaço para que seja alocado o Status do Serviço contido no XML inserido
	 * @return Retorna apenas o n° 1 se tiver sucesso.
	 */
	public int fnSeparaInformacaoCancelamento(String pszEnvioXML, String pszRetornoXML, int iTipoAmbiente, char[] szCNPJ, char[] szSerie, char[] szNNF, char[] szChave,char[] szProtocolo, char[] szSitCodigo) {

		int iRetorno = -1;

		try {

			// Only 1 or 2 is accepted; any other value fails before any tag is read.
			if(iTipoAmbiente != 1 && iTipoAmbiente != 2){
				throw new TelleviaException(-1,"Erro ao efetuar leitura do XML de cancelamento");
			}
			
			// CNPJ and access key come from the sent XML; number, series, protocol and status come
			// from the returned XML.
			String pszCNPJ = fnRetornarValorTagXML(pszEnvioXML, "NtfCnpjEmissor");
			String pszChave = fnRetornarValorTagXML(pszEnvioXML, "ChaAcesso");
			
			String pszNNF = fnRetornarValorTagXML(pszRetornoXML, "DocNumero");
			String pszSerie = fnRetornarValorTagXML(pszRetornoXML, "DocSerie");
			String pszProtocolo = fnRetornarValorTagXML(pszRetornoXML, "DocProtocolo");
			String pszSitCodigo = fnRetornarValorTagXML(pszRetornoXML, "SitCodigo");						
			
			fnStringToChar(pszCNPJ, szCNPJ);
			fnStringToChar(pszChave, szChave);
			fnStringToChar(pszSerie, szSerie);
			fnStringToChar(pszNNF, szNNF);
			fnStringToChar(pszProtocolo, szProtocolo);
			fnStringToChar(pszSitCodigo, szSitCodigo);		

			iRetorno = 1;

		} catch (TelleviaException e) {
			throw e;
		}
		
		return iRetorno;
	}
	
	/**
	 * Método para que seja extraído mensagem de erro, não processada pelo sistema.
	 * 
	 * @param strCodigo - String builder para que seja agregado o codigo de erro
	 * @param strDescricao - String builder para que seja agregada a descrição de erro
	 * @return Retorna apenas o n° 1 se tiver sucesso.
	 */
	public int fnAvisoErro(StringBuilder strCodigo, StringBuilder strDescricao ){
		
		int iRetorno = -1;
		try{
			
			// Index 9 of retWS is the error code and index 5 the description. Both must be
			// non-empty, or nothing is appended.
			if(fnTaVazio(retWS[9]) || fnTaVazio(retWS[5])){
				throw new TelleviaException(-1, "Erro ao retornar codigo e descricao");
			}
			//Alocando na memoria os valores de Erro do WS.
			strCodigo.append(retWS[9]);
			strDescricao.append(retWS[5]);
			
			iRetorno = 1;
		}catch(TelleviaException e){
			throw e;
		}
		
		return iRetorno;
	}
	
	//FUNCAO DE VERIFICACAO DE RETORNO DA CONTINGENCIA
	
	/**
	 * Método para avaliar o retorno do envio de um documento em contingência.
	 * 
	 * @param xmlEnvio
	 * @param xmlWs - XML de retorno do WS
	 * @param nomeArquivo - Arquivo de contingência a ser apagado
	 * @param tipoAmb - Tipo de ambiente
	 * @return iRetorno 
	 * 			1 - Documento processado
	 * 			3 - Retorno com codigo 105 ou 150
	 */
	public int fnVerificarRetornoContingencia(String xmlEnvio, String xmlWs,String nomeArquivo, int tipoAmb){
	
		int iRetorno = -1;
		int iSitCodigo = -1;
		String retornoPersistencia = "";
		
		try {
			
			//Salvar os dados de retorno para mensagens impressas na nota.
			retornoPersistencia = fnLerArquivoTexto("RetornoWSContingencia.txt");					
			
		} catch (TelleviaException e) {
			// A missing or unreadable log starts as empty, so the first contingency return can
			// still be recorded.
			retornoPersistencia = "";
		}
		
		try {

			iSitCodigo = verificaCodigo(tipoAmb, xmlWs);
								
			// These codes count as processed, and the contingency files are deleted. Every other
			// code throws, so the log below is written only for accepted returns.
			if(iSitCodigo == 100 || iSitCodigo == 101 || iSitCodigo == 102 || iSitCodigo == 105 || iSitCodigo == 109 || iSitCodigo == 150)
			{
				iRetorno = 1;
				fnApagarLocalArquivo(nomeArquivo);				
				// String.replace changes every ".ctg". For example, "A.ctg" becomes "A.ctgParam",
				// but "A.ctgCanc" becomes "A.ctgParamCanc".
				String pszNomeCTGPARAM = nomeArquivo.replace(".ctg", ".ctgParam");
				fnApagarLocalArquivo(pszNomeCTGPARAM);					
				// Codes 105 and 150 still delete the files but return 3 instead of 1.
				if(iSitCodigo == 105 || iSitCodigo == 150)
				{
					iRetorno = 3;
				}					
			}
			else
			{
				throw new TelleviaException(-1,"Erro encontrado: Erro ao executar o metodo");
			}
			
		} catch (TelleviaException e) {
			throw e;
		}	
		
		// The whole file is rewritten with the earlier contents plus this return, one per line.
		retornoPersistencia = retornoPersistencia + xmlWs +"\n";
		gerarArquivo(retornoPersistencia, "RetornoWSContingencia.txt");
		
		return iRetorno;		
	}


    /**
     * Checks each contingency response against its file name at the same index, so both arrays
     * need at least iQtdDocsContingencia entries. The result reflects only the last accepted
     * document: 3 if its code was 105 or 150, 1 otherwise, and -1 if none was accepted.
     */
    public int fnVerificarRetornoContingencia(int iQtdDocsContingencia, int tipoAmb, String xmlRetorno[], String nomesxmlEncontrado[], StringBuffer pszRetornoErroNF) {
        int iRetorno = -1;
        int iSitCodigo = -1;
        int qtdNotasRecusadas = 0;

        String retornoPersistencia = "";

        String[] erro = new String[iQtdDocsContingencia];
        for (int i = 0; i < iQtdDocsContingencia; i++) {

            try {
                iSitCodigo = verificaCodigo(tipoAmb, xmlRetorno[i]);
                // Only these status codes count as accepted. Any other code goes to the catch
                // below, so that document's .ctg and .ctgParam files are not deleted.
                if (iSitCodigo != 100 && iSitCodigo != 101 && iSitCodigo != 102 && iSitCodigo != 105 && iSitCodigo != 109 && iSitCodigo != 150) {
                    throw new TelleviaException(-1, "Erro encontrado: Erro ao executar o metodo");
                }
                fnApagarLocalArquivo(nomesxmlEncontrado[i]);
                // replace swaps every ".ctg" in the name, so "nota.ctg" becomes "nota.ctgParam".
                String pszNomeCTGPARAM = nomesxmlEncontrado[i].replace(".ctg", ".ctgParam");
                fnApagarLocalArquivo(pszNomeCTGPARAM);

                if (iSitCodigo == 105 || iSitCodigo == 150) {
                    iRetorno = 3;
                } else {
                    iRetorno = 1;
                }

            } catch (TelleviaException e) {
                erro[qtdNotasRecusadas] = nomesxmlEncontrado[i] + "-" + e.getMessage();
                qtdNotasRecusadas++;
            }
            // Every response is appended, accepted or refused, so RetornoWSContingencia.txt holds
            // the whole batch.
            retornoPersistencia += xmlRetorno[i];
        }

        gerarArquivo(retornoPersistencia, "RetornoWSContingencia.txt");

        if (qtdNotasRecusadas > 0) {
            String respostaErros = "";
            for (int i = 0; i < qtdNotasRecusadas; i++) {
                // With two refusals the buffer receives "a.ctg-msg|b.ctg-msg|" followed by a
                // newline.
                respostaErros += erro[i] + "|";
            }
            pszRetornoErroNF.append(respostaErros);
            pszRetornoErroNF.append("\n");
        }

        return iRetorno;
    }

    /**
     * The index must be numeric. Integer.valueOf throws NumberFormatException, which this catch
     * does not convert. The cache is refilled only when the requested slot is null.
     */
    public int fnRetornarInfoEstendida(String pszIndice, char[] szRetorno) {
        int iRetorno = -1;
        String pszRetorno = "";
        try {
            if (fnTaVazio(pszIndice)) {
                throw new TelleviaException(-99, "Parametro invalido e/ou ponteiro nulo");
            }

            int iIndice = Integer.valueOf(pszIndice);

            if (getInfoEstendida(iIndice) == null) {
                fnPreencherInfoEstendida();
            }

            pszRetorno = getInfoEstendida(iIndice);

            if (fnTaVazio(pszRetorno)) {
                throw new TelleviaException(-99, "Indice para InfoEstendida vazio");
            }

            fnStringToChar(pszRetorno, szRetorno);

            iRetorno = 1;

        } catch (TelleviaException e) {
            throw e;
        }
        return iRetorno;
    }

    public int fnPreencherInfoEstendida() {
        int iRetorno = -1;

        String pszRetornoWS = fnLerArquivoTexto("RetornoWS.xml");

        // A discard answer returns 1 before anything else, leaving the extended info untouched.
        if (pszRetornoWS.contains("Solicitação de descarte de documento recebido")) {
            return 1;
        }

        if (!fnTaVazio(pszRetornoWS)) {
            String pszSitCodigo = fnRetornarValorTagXML(pszRetornoWS, "SitCodigo");

            // Code 100 fills slots 2 to 7 from the response, and slots 1 and 9 from the sent XML.
            // Slot 8 is not written. The protocol is also persisted in the registry.
            if (pszSitCodigo.equals("100")) {
                String psznNF = fnRetornarValorTagXML(pszRetornoWS, "DocNumero");
                setInfoEstendida(2, psznNF);
                String pszChaveAcesso = fnRetornarValorTagXML(pszRetornoWS, "DocChaAcesso");
                setInfoEstendida(3, pszChaveAcesso);
                String pszProtocolo = fnRetornarValorTagXML(pszRetornoWS, "DocProtocolo");
                RegAlterarValor("NFCE\\ProtocoloAutorizacao", pszProtocolo, 1);

                setInfoEstendida(4, pszProtocolo);
                String pszSerie = fnRetornarValorTagXML(pszRetornoWS, "DocSerie");
                setInfoEstendida(5, pszSerie);
                String pszDataHora = fnRetornarValorTagXML(pszRetornoWS, "DocDhAut");
                setInfoEstendida(6, pszDataHora);
                String pszDigestValue = fnRetornarValorTagXML(pszRetornoWS, "DocDigestValue");
                setInfoEstendida(7, pszDigestValue);

                String pszEnvioWS = fnLerArquivoTexto("EnvioWS.xml");

                if (fnTaVazio(pszEnvioWS)) {
                    throw new TelleviaException(-52, "Erro ao ler XML de retorno do webservice");
                }

                String pszvTotal = fnRetornarValorTagXML(pszEnvioWS, "total");
                // vNF is searched only inside the total block, so a vNF tag elsewhere in the
                // document is not picked.
                String pszvNF = fnRetornarValorTagXML(pszvTotal, "vNF");
                setInfoEstendida(1, pszvNF);

                String pszvTotTrib = fnRetornarValorTagXML(pszvTotal, "vTotTrib");
                setInfoEstendida(9, pszvTotTrib);

            } else if (pszSitCodigo.equals("101")) {
                setInfoEstendida(1, "");
                setInfoEstendida(2, "");
                setInfoEstendida(3, "");
                setInfoEstendida(4, "");
                setInfoEstendida(5, "");
                setInfoEstendida(6, "");
                setInfoEstendida(7, "");
                setInfoEstendida(8, "");
                String pszProtocolo = fnRetornarValorTagXML(pszRetornoWS, "DocProtocolo");
                setInfoEstendida(9, pszProtocolo);

            } else {

                // Expects "Codigo=<n>;...Descricao=<text>;". The code is cut at the first ';' in
                // the whole response. If either marker is missing nothing is thrown, and the
                // method goes on to return 1.
                int iInicio = pszRetornoWS.indexOf("Codigo=");
                int iFinal = pszRetornoWS.indexOf(";");
                if (iInicio != -1 && iFinal != -1) {
                    String strAux = pszRetornoWS.substring(iInicio + 7, iFinal);
                    int iCodigo = fnTrataRetornoNFCe(strAux);

                    iInicio = pszRetornoWS.indexOf("Descricao=");
                    iFinal = pszRetornoWS.indexOf(";", iInicio);

                    if (iInicio != -1 && iFinal != -1) {
                        strAux = pszRetornoWS.substring(iInicio + 10, iFinal);
                        throw new TelleviaException(iCodigo, strAux);
                    }
                }

            }

            String pszSalvarXMLPDF = (String) pesquisarValor("CONFIGURACAO\\SalvarXMLPDF", 1);

            // Only when SalvarXMLPDF is "1". Element 0 is the PDF content and element 2 the base
            // of the file name, which gets the suffix "_XML".
            if (pszSalvarXMLPDF.equals("1")) {
                String pszDocXMLBase64 = fnRetornarValorTagXML(pszRetornoWS, "DocXMLBase64");
                String[] pszRetornoUTF8 = XmlBase64ParaUtf_Completo(pszDocXMLBase64);
                if (pszRetornoUTF8[2] != null) {
                    gerarPdf(pszRetornoUTF8[0], pszRetornoUTF8[2] + "_XML");
                }
            }

            iRetorno = 1;
        } else {
            throw new TelleviaException(-52, "Erro ao ler XML de retorno do webservice");
        }

        return iRetorno;
    }

    /**
     * A non-numeric EstadoCFe throws NumberFormatException, which is not turned into the -1
     * TelleviaException.
     */
    public int fnRetornarEstadoNFCe() {
        int iEstadoCFe = 0;
        try {
            String pszEstadoCFe = (String) pesquisarValor("CONFIGURACAO\\EstadoCFe", 1);
            iEstadoCFe = Integer.valueOf(pszEstadoCFe);
        } catch (TelleviaException e) {
            throw new TelleviaException(-1, "Erro ao verificar estado da nota");
        }

        return iEstadoCFe;
    }

    public String fnGerarConsulta(String pszTipoIntervalo, String pszInic, String pszFim, String pszSerie, String pszChaveAcesso, int iConsulta) {
        Op_XmlConsulta gs_consul = new Op_XmlConsulta();
        String pszXML = "";

        try {
            String pszCNPJ = (String) pesquisarValor("EMIT\\CNPJ", 1);
            String pszTipoAmbiente = (String) pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1);

            // Type names are compared case-sensitively. Any unrecognised type builds a query with
            // numbers "0" and "0" and an empty series.
            if (pszTipoIntervalo.equals("DATA")) {

                if (pszInic.trim().isEmpty() || pszFim.trim().isEmpty()) {
                    throw new TelleviaException(-99, "Para consulta por DATA deve ser informado valor da data inicial e final do intervalo de pesquisa");
                }

                // Dates arrive as ddMMyyyy and are sent as yyyy-MM-ddThh:mm:ss. The range runs
                // from 00:00:01 of the first day to 23:59:59 of the last. Inputs shorter than 8
                // characters throw StringIndexOutOfBoundsException.
                String dataIni = pszInic.substring(4, 8) + "-" + pszInic.substring(2, 4) + "-" + pszInic.substring(0, 2) + "T00:00:01";
                String dataFim = pszFim.substring(4, 8) + "-" + pszFim.substring(2, 4) + "-" + pszFim.substring(0, 2) + "T23:59:59";

                pszXML = gs_consul.preencherXmlConsultaNFCe("NFCe", "0", "0", "0", "", dataIni, dataFim, pszCNPJ, pszTipoAmbiente);

            } else if (pszTipoIntervalo.equals("CHAVE")) {
                if (pszChaveAcesso.trim().isEmpty()) {
                    throw new TelleviaException(-99, "Para consulta por CHAVE DE ACESSO deve ser informado a chave de acesso");
                }
                pszXML = gs_consul.preencherXmlConsultaNFCe("NFCe", "0", "0", "0", pszChaveAcesso, "", "", pszCNPJ, pszTipoAmbiente);

            } else if (pszTipoIntervalo.equals("NUM")) {

                if (pszInic.trim().isEmpty() || pszFim.trim().isEmpty() || pszSerie.trim().isEmpty()) {
                    throw new TelleviaException(-99, "Para consulta por NUM deve ser informado valor inicial, final e a serie a consultar");
                }

                pszXML = gs_consul.preencherXmlConsultaNFCe("NFCe", pszInic, pszFim, pszSerie, "", "", "", pszCNPJ, pszTipoAmbiente);
            } else {
                pszXML = gs_consul.preencherXmlConsultaNFCe("NFCe", "0", "0", "", "", "", "", pszCNPJ, pszTipoAmbiente);
            }

        } catch (TelleviaException e) {
            throw e;
        }

        return pszXML;
    }

    /**
     * Returns the first stored contingency XML whose access key matches, or whose number and
     * series both match. Returns null if none does. Every failure, including parse errors,
     * surfaces as TelleviaException -1.
     */
    public String fnConsultarContingencia(String nnf, String pszSerie, String pszChaveAcesso) {

        try {
            ArrayList<String[]> resp = procuraDescripto(0, ".ctg");

            String[] listaXml = (String[]) resp.get(0);
            SAXBuilder builder = new SAXBuilder();
            Element e_root;
            Document doc;
            for (int i = 0; i < listaXml.length; i += 1) {
                // CR and LF are removed before parsing so each stored document is read as one
                // line.
                String xmlAtual = listaXml[i].trim().replace("\r", "").replace("\n", "");
                doc = builder.build(new StringReader(xmlAtual));
                e_root = doc.getRootElement();
                // JDOM's Attribute.toString gives [Attribute: Id="..."]. The replaces strip that
                // wrapper and every "NFe", leaving the bare key.
                String chaveAcessoXml = ((Element) e_root.getChildren().get(0)).getAttribute("Id").toString().replace("NFe", "").replace("[Attribute: Id=\"", "").replace("\"]", "");
                // In the key, characters 22 to 24 hold the series and 25 to 33 the number. Parsing
                // them as int ignores leading zeros, so "001" matches "1".
                int nnfXml = Integer.valueOf(chaveAcessoXml.substring(25, 34));
                int serieXMl = Integer.valueOf(chaveAcessoXml.substring(22, 25));
                if (chaveAcessoXml.equals(pszChaveAcesso)) {
                    return xmlAtual;
                }
                if (!nnf.isEmpty() && !pszSerie.isEmpty()) {
                    if (nnfXml == Integer.valueOf(nnf)) {
                        if (serieXMl == Integer.valueOf(pszSerie)) {
                            return xmlAtual;
                        }
                    }
                }
            }

            return null;

        } catch (Exception e) {
            throw new TelleviaException(-1, e.getMessage());
        }
    }

    public int fnUrlQrCode(char[] valor) {
        int iRetorno = -1;
        try {

            iRetorno = retornarValorTag("NFCE\\urlQRCode", valor, 1);

            if (iRetorno != 1) {
                throw new TelleviaException(iRetorno, "Erro ao retornar URL do QRCODE");
            }

        } catch (TelleviaException e) {
            throw e;
        }
        return iRetorno;

    }

    /**
     * At least one text is required; the -99 error is rethrown as -100. A text over 5000
     * characters is skipped without error. Stored texts apply to the next DANFE generated.
     */
    public int fnMensagemPromocional(String msgCont, String msgPromo) {
        int iRetorno = -1;

        try {
            if (msgCont.equals("") && msgPromo.equals("")) {
                throw new TelleviaException(-99, "Pelo menos um parametro deve ser preenchido");
            } else {
                if (!msgCont.equals("")) {
                    if (msgCont.length() < 1 || msgCont.length() > 5000) {
                    } else {
                        parametrosAdicionais.put("MSGCONT", msgCont);
                    }
                }

                if (!msgPromo.equals("")) {
                    if (msgPromo.length() < 1 || msgPromo.length() > 5000) {
                    } else {
                        parametrosAdicionais.put("MSGPROMO", msgPromo);
                    }
                }
            }
        } catch (TelleviaException e) {
            throw new TelleviaException(-100, e.getMessage());
        }

        iRetorno = 1;
        return iRetorno;
    }

    /**
     * Supported names are TELLEVIA, DATEC250, DATEC350 and DARUMADR2100. The result is 1 if
     * operational, else 0. Low paper gives -49 only when otherwise operational. No paper gives -51
     * in every case.
     */
    public int fnStatusImpressora(String retornoImp, String nomeImp) {
        int iRetorno = -1;

        Formatacao objFormat = null;
        if (nomeImp.equals("TELLEVIA")) {

            Tellevia objTellevia = new Tellevia();
            objFormat = (Formatacao) objTellevia;

        } else if (nomeImp.equals("DATEC250") || nomeImp.equals("DATEC350")) {

            Datec_350 objDatec = new Datec_350();
            objFormat = (Formatacao) objDatec;

        } else if (nomeImp.equals("DARUMADR2100")) {

            Tellevia_2100 objTellevia2100 = new Tellevia_2100();
            objFormat = (Formatacao) objTellevia2100;
        }

        HashMap<String, String> retCod = objFormat.identificaStatus(retornoImp);

        iRetorno = retCod.get("IMP").equals("OPERACIONAL") ? 1 : 0;

        iRetorno = ((null != retCod.get("PAPEL")) && retCod.get("PAPEL").equals("POUCO") && iRetorno != 0) ? -49 : iRetorno;

        iRetorno = (null != retCod.get("PAPEL")) && retCod.get("PAPEL").equals("SEM") ? -51 : iRetorno;

        return iRetorno;
    }

    /**
     * Each output buffer is written only when its value is non-empty, otherwise left as the caller
     * passed it. The CNPJ comes from configuration, not from pszEntrada.
     */
    public int fnSepararInfoContingenciaUnit(String pszEntrada, char[] szCNPJEmit, char[] szSerie, char[] sznNF, char[] szProtocolo, char[] szChaveAcesso, char[] szSitCodigo) {
        int iRetorno = -1;

        String pszCNPJEmit = (String) pesquisarValor("EMIT\\CNPJ", 1);

        String pszSerie = fnRetornarValorTagXML(pszEntrada, "DocSerie");

        String psznNF = fnRetornarValorTagXML(pszEntrada, "DocNumero");

        String pszProtocolo = fnRetornarValorTagXML(pszEntrada, "DocProtocolo");

        String pszChaveAcesso = fnRetornarValorTagXML(pszEntrada, "DocChaAcesso");

        String pszSitCodigo = fnRetornarValorTagXML(pszEntrada, "SitCodigo");

        if (!fnTaVazio(pszCNPJEmit)) {
            fnStringToChar(pszCNPJEmit, szCNPJEmit);
        }

        if (!fnTaVazio(pszSerie)) {
            fnStringToChar(pszSerie, szSerie);
        }

        if (!fnTaVazio(psznNF)) {
            fnStringToChar(psznNF, sznNF);
        }

        if (!fnTaVazio(pszProtocolo)) {
            fnStringToChar(pszProtocolo, szProtocolo);
        }

        if (!fnTaVazio(pszChaveAcesso)) {
            fnStringToChar(pszChaveAcesso, szChaveAcesso);
        }

        if (!fnTaVazio(pszSitCodigo)) {
            fnStringToChar(pszSitCodigo, szSitCodigo);
        }

        iRetorno = 1;

        return iRetorno;
    }

    /**
     * Row 0 is the header and stays null; data rows get 12 fields. An empty file yields one
     * all-null row.
     */
    public static String[][] fnTratarTabelaNCM() {
        try {

            String LocalArquivoNCM = pesquisarValor("NFCE\\LEIDOIMPOSTO\\LocalArquivoNCM", 1);
            String[] pszLinhasTabela = fnLerArquivoIBPTAX(LocalArquivoNCM).split("\r\n");
            String pszTabelaNCM[][] = new String[pszLinhasTabela.length][12];

            if (fnTaVazio(pszLinhasTabela[0])) {
                return pszTabelaNCM;
            }

            String pszCampo = null;
            int iIndexSeparacao = 0;
            for (int i = 1; i < pszLinhasTabela.length; i++) {
                pszCampo = pszLinhasTabela[i];
                for (int j = 0; j < 12; j++) {
                    iIndexSeparacao = pszCampo.indexOf(";");
                    // With no ';' left, the index becomes 0, so each remaining field is stored as
                    // an empty string.
                    iIndexSeparacao = (iIndexSeparacao + 1) > pszCampo.length() ? iIndexSeparacao : (iIndexSeparacao + 1);
                    pszTabelaNCM[i][j] = pszCampo.substring(0, iIndexSeparacao).replace(";", "");
                    pszCampo = pszCampo.substring(iIndexSeparacao);
                }
            }
            return pszTabelaNCM;
        } catch (TelleviaException e) {
            throw e;
        }
    }

    /**
     * Contingency emission (tpEmis 9) prints two copies separated by a dashed line, the second
     * with the flag set. The printed text replaces ultimaDanfe.bin.
     */
    public void gerarArquivoFormatado_Nfce(String strPathXML, String strBufferRetornoWS, StringBuffer strBufferImp, String modelo, String linkQRCode, int iTipoNF) {
        try {

            objlay = new Layout();
            objlay.inicializaProcesso(modelo, strPathXML, "", strBufferRetornoWS);

            int iTpEmis = Integer.valueOf(objlay.retIde.get(7));
            if (iTpEmis == 9) {
                objlay.fnGerarLayoutNFCe(strBufferImp, this.parametrosAdicionais, iTipoNF, false);
                strBufferImp.append("\n------------------------------------------------\n");
                objlay.fnGerarLayoutNFCe(strBufferImp, this.parametrosAdicionais, iTipoNF, true);
            } else {
                objlay.fnGerarLayoutNFCe(strBufferImp, this.parametrosAdicionais, iTipoNF, false);
            }

            apagarArquivo("ultimaDanfe.bin");
            gerarArquivo(String.valueOf(strBufferImp), "ultimaDanfe.bin");

            String pszSalvarPDF = (String) pesquisarValor("CONFIGURACAO\\SalvarDanfePDF", 1);

            if (pszSalvarPDF.equals("1")) {
                StringBuffer strBufferImpressao = new StringBuffer();
                String pszChaveAcesso = (String) pesquisarValor("NFCE\\ChaveAcesso", 1);
                String pszUrlQRCode = (String) pesquisarValor("NFCE\\urlQRCode", 1);

                if (iTpEmis == 9) {
                    objlay.fnGerarLayoutNFCePDF(strBufferImpressao, this.parametrosAdicionais, iTipoNF, false);
                    objlay.fnGerarLayoutNFCePDF(strBufferImpressao, this.parametrosAdicionais, iTipoNF, true);
                } else {
                    objlay.fnGerarLayoutNFCePDF(strBufferImpressao, this.parametrosAdicionais, iTipoNF, false);
                }
                pszChaveAcesso += "_DANFE";
                gerarPdf(strBufferImpressao.toString(), pszChaveAcesso, pszUrlQRCode, iTpEmis);
            }

            // Clears the texts set by fnMensagemPromocional so they apply to one DANFE only. This
            // is skipped when an exception is thrown above.
            this.parametrosAdicionais = new HashMap<String, String>();
        } catch (TelleviaException e) {
            throw e;
        }
    }

    public String gerarQRCodeNFCe(String strPathXML, String xmlMemoria, String strBufferRetornoWS, String modeloImpressora) {
        String pszQRCODE = "";
        try {
            objlay = new Layout();
            // Uses the same accepted status codes as fnVerificarRetornoContingencia. Any other
            // code raises -1 without building a layout.
            if (retWS[9].equals("100") || retWS[9].equals("101") || retWS[9].equals("102") || retWS[9].equals("105") || retWS[9].equals("109") || retWS[9].equals("150")) {

                int iTipoAmbiente = objlay.inicializaProcesso(modeloImpressora, strPathXML, xmlMemoria, strBufferRetornoWS);
                pszQRCODE = objlay.gerarQRCodeXMl(iTipoAmbiente);
            } else {
                throw new TelleviaException(-1, "Erro ao gerar QRCODE");
            }

        } catch (TelleviaException e) {
            throw e;
        }
        return pszQRCODE;
    }

    public String gerarArquivoFormatadoPDF_Nfce(String strPathXML, String strBufferRetornoWS, StringBuffer strBufferImp) {
        try {
            objlay = new Layout();
            // Always uses the TELLEVIA layout. An empty result is reported as -1.
            int iTipoAmbiente = objlay.inicializaProcesso("TELLEVIA", strPathXML, "", strBufferRetornoWS);
            String pszPDF = objlay.xmlVendaSemFormatacao(strBufferImp, 1, iTipoAmbiente, this.parametrosAdicionais);
            if (pszPDF.isEmpty()) {
                throw new TelleviaException(-1, "Erro ao gerar PDF");
            }
            return pszPDF;

        } catch (TelleviaException e) {
            throw e;
        }
    }


	public  int cancelarNFCe(String nNf, String serie, String chaveAcesso, String protocolo, StringBuffer strBufferImpressao, String modeloImpressora, boolean contingencia){
		// inicialização das variaveis auxiliares
		int numParametrosVazios = 0;
		int numParametrosPreenchidos = 0;
		String parametros[] = {nNf, serie, chaveAcesso, protocolo};

		// teste se todos os parametros estão vazios
		for (int i = 0; i < parametros.length; i++) {
			if( fnTaVazio(parametros[i])){ 
				numParametrosVazios ++;
			}
			else{
				numParametrosPreenchidos ++;
			}
		}		

		// A new Layout is made per call, and the PDF step below reuses it.
		objlay = new Layout();
		objlay.inicializaProcesso(modeloImpressora);
		// imprimir cancelamento NFCe online ou em contingencia
		if(!contingencia){//online
			// With 3 or 4 values filled, the given values are used. With all 4 empty, the last
			// emitted note's values are read from the configuration. Any other count is rejected.
			if( numParametrosPreenchidos == 4 || numParametrosPreenchidos == 3 ){

				// gerar layout personalizado
				objlay.fnGerarLayoutCancelamentoNFCe(strBufferImpressao, nNf, serie, chaveAcesso, protocolo, false);

			}
			else if(numParametrosVazios == 4){
				// gerar layout padrao

				// auxiliar para implementação
				String nNF_str = pesquisarValor("IDE\\nNF", 1);
				String serie_str = pesquisarValor("IDE\\Serie", 1);
				String protocolo_str = pesquisarValor("NFCE\\ProtocoloAutorizacao", 1);
				String chaAcesso_str = pesquisarValor("NFCE\\ChaveAcesso", 1);

				objlay.fnGerarLayoutCancelamentoNFCe(strBufferImpressao, nNF_str, serie_str, chaAcesso_str, protocolo_str, false);

				if(strBufferImpressao.length() == 0){
					throw new TelleviaException(-1, "Erro ao gerar layout de impressao de cancelamento");
				}				

			}
			else {
				throw new TelleviaException(-99, "Favor preencher os parametros corretamente");
			}
		}
		else{//offline
			// Offline there is no protocol, so 2 or 3 filled values are accepted and the protocol
			// is passed as "".
			if( numParametrosPreenchidos == 3 || numParametrosPreenchidos == 2 ){
				objlay.fnGerarLayoutCancelamentoNFCe(strBufferImpressao, nNf, serie, chaveAcesso,"", true);
			}
			else if(numParametrosVazios == 4){
				// gerar layout padrao de contingencia

				// auxiliar para implementação
				String nNF_str = pesquisarValor("IDE\\nNF", 1);
				String serie_str = pesquisarValor("IDE\\Serie", 1);
				String chaAcesso_str = pesquisarValor("NFCE\\ChaveAcesso", 1);

				objlay.fnGerarLayoutCancelamentoNFCe(strBufferImpressao, nNF_str, serie_str, chaAcesso_str, "", true);

				if(strBufferImpressao.length() == 0){
					throw new TelleviaException(-1, "Erro ao gerar layout de impressao de cancelamento");
				}
			}
		}

		// Salvar DANFE em PDF
		String pszSalvarDanfePDF = pesquisarValor("CONFIGURACAO\\SalvarDanfePDF", 1);
		// The PDF is made only when SalvarDanfePDF is exactly "1". It uses the parameters as
		// passed, not values read from the configuration.
		if(pszSalvarDanfePDF.equals("1")){
			StringBuffer strBufferCancelamento = new StringBuffer();
			String pszEmitCNPJ = pesquisarValor("EMIT\\CNPJ", 1);
			// CNPJ "11", nNf "25" and serie "1" give "11251_DANFE".
			String pszNomeArquivo = pszEmitCNPJ + nNf + serie + "_DANFE";
			objlay.fnGerarLayoutCancelamentoNFCePDF(strBufferCancelamento, nNf, serie, chaveAcesso, protocolo, contingencia);
			gerarPdf(strBufferCancelamento.toString(), pszNomeArquivo, "", 5);
		}

		// salvado ultimo cupom cancelado
		apagarArquivo("ultimaDanfe.bin");
		gerarArquivo(String.valueOf(strBufferImpressao), "ultimaDanfe.bin");

		return 1;
	}

	/**
	 * Splits a layout around its "QR Code" labels. [0] runs up to the first label and [1] follows
	 * it. [2] and [3] hold the second copy up to its label and the rest, and exist only when a
	 * dashed divider is present.
	 */
	public String[] trataLayoutNonus(String layout){
		int primQr,segQr, divisor;
		String layoutSeparado[] = new String[4];
		String aux;

		primQr = layout.indexOf("QR Code");
		// "QR Code" is 7 characters, so part 0 ends right after the label.
		layoutSeparado[0] = layout.substring(0, primQr+7); // pula a quantidade de caracteres numa nota normal
		// em "QR Code"
		divisor = layout.indexOf("--------------------------");
		if(divisor != -1){ // tem layout de homologacao
			// The divider is 26 dashes, so adding 27 skips it plus one following character,
			// normally the line break.
			divisor += 27; //27 eh apenas a medida da linha de divisao
			aux = layout.substring(divisor);
			segQr = aux.indexOf("QR Code");
			layoutSeparado[2] = aux.substring(0, segQr+7); // pula a quantidade de caracteres numa nota normal
			// em "QR Code"
			// associa tbm o conteudo depois do segundo QR code
			layoutSeparado[3] = aux.substring(segQr+7);
		}
		else{ // nao tem layout de homolgacao
			divisor = layout.length();
		}
		// associa o layout separado depois do primeiro QR Code
		layoutSeparado[1] = layout.substring(layoutSeparado[0].length(), divisor).replace("--------------------------", "");

		return layoutSeparado;	
	}

	public int gerarArquivoFormatadoCancNFCe(String nomeXmlCanc, String retornoWS, StringBuffer strBufferImpressao, String modeloImpressora, boolean contingencia){
		int iRetorno = -1;
		Op_XmlCanc objXmlCanc = new Op_XmlCanc();
		Document doc = objXmlCanc.fnLerXmlCanc(nomeXmlCanc);

		// separacao das informacoes necessarias para cancelamento a partir do XML de cancelamento
		String retorno[] = objXmlCanc.separarInfo(doc);

		String nProt = null;
		// verificando se o retorno do webService nao e nulo
		if(retornoWS != null){
			// Se encontrar a tag <nProt> pega o valor
			retornoWS = retornoWS.replace("\r\n", "").trim();
			int indexInicio = retornoWS.indexOf("<nProt>");
			int indexFim = retornoWS.indexOf("</nProt>");
			// The substring starts at the opening tag, so "<nProt>" is still in it and the replace
			// removes it. If either tag is missing the value becomes "0", which also sends it to
			// the DocProtocolo lookup below.
			nProt = (indexInicio != -1 && indexFim != -1) ? retornoWS.substring(indexInicio, indexFim).replace("<nProt>", "") : "0";
			
			if(nProt.equals("0")){
				fnPreencherInfoEstendida();
				nProt = fnRetornarValorTagXML(retornoWS, "DocProtocolo");
			}
		}

		// verifica se a chave de acesso no xml de cancelameto e nula e se o retornoWS tem a tag de chave de acesso
		if(retorno[3] == null && retornoWS != null){
			// pegar chave de acesso no retorno do XML
			retorno[3] = fnRetornarValorTagXML(retornoWS , "DocChaAcesso");
		}

		if(!contingencia){ // cancelamento ONLINE

			// chama servico que imprime DANFE Normal de cancelamento da nota _fiscal
			iRetorno = cancelarNFCe(retorno[0], retorno[1], retorno[3], nProt, strBufferImpressao, modeloImpressora, contingencia);
		}
		else { // cancelamento OFFLINE
			iRetorno = cancelarNFCe(retorno[0], retorno[1], retorno[3], "", strBufferImpressao, modeloImpressora, contingencia);
		}
		gerarArquivo(String.valueOf(strBufferImpressao),"ultimaDanfe.bin" );
		return iRetorno;
	}

	public void GerarXmlAuxiliar() throws TelleviaException{
		try {
			xmlAuxi.GerarXmlAuxiliar();
		} catch (TelleviaException e) {
			throw e;
		}
	}

	/** Writes the value between the first pair of pipes of NFCE\MsgLeiDoImposto. */
	public static void alterarValorImposto(String valor){
		verificarMaquinStatus("1,2,3,4");

		String msgAtual = pesquisarValor("NFCE\\MsgLeiDoImposto", 1).concat("|");
		String procuraInicio = "(.*?)\\|";
		String procuraFim = "\\|(.*?)\\|";
		String msgfinal = "";

		Pattern p = Pattern.compile(procuraInicio);
		Matcher m = p.matcher(msgAtual);
		Pattern p1 = Pattern.compile(procuraFim);
		Matcher m1 = p1.matcher(msgAtual);

		if(m.find()){
			if(m1.find()){
				msgfinal = m.group()+valor+msgAtual.substring(m1.end()-1);
				msgfinal = msgfinal.substring(0, msgfinal.length()-1);
			}else{
				msgfinal = m.group()+" "+valor+"|";
			}
		}
		RegAlterarValor("NFCE\\MsgLeiDoImposto", msgfinal, 1);
	}

	protected static void verificarMaquinStatus(String status) throws TelleviaException{
		// The auxiliary XML is read before the shared instance checks the status.
		Op_XmlAuxiliar.lerXmlAuxiliar();
		xmlAuxi.maquinaStatus(status);
	}
	
	public String contingenciaCanc(String nomeXMLCanc){
		try {
			// preenche o objeto de cancelamento
			Op_XmlCanc objXmlCanc = new Op_XmlCanc();
			Document doc = objXmlCanc.fnLerXmlCanc(nomeXMLCanc);

			// alterar o estado necessario para operar de forma offline
			XMLOutputter xout = new XMLOutputter();
			RegAlterarValor("CONFIGURACAO\\EstadoCFe", "6", 1);

			String retorno[] = objXmlCanc.separarInfo(doc);

			// pega o xml em formato de string
			String pszContingencia = xout.outputString(doc).replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");

			if(pszContingencia.isEmpty()){
				throw new TelleviaException(-1,"Erro ao XML de cancelamento em contingencia");
			}

			// gerar e Criptografar o arquivo de contingencia
			fnCriptografarContOff(pszContingencia,retorno[2]+"_"+retorno[1]+retorno[0]+".ctgCanc", retorno[2]);
			
			return pszContingencia;
		}
		catch (TelleviaException e) {
			throw e;
		}
	}
	
	public int verificaCodigo(int iTipoAmbiente, String pszXML){
		int iSitCodigo = 0;
		try {
			// gerar objeto a partir do XML de retorno
			SAXBuilder builder = new SAXBuilder();
			// External entities and DTDs resolve to empty text instead of being loaded.
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			Document doc;
			Element elementMigrate;
			// SitCodigo must be a direct child of Situacao under the root. A missing tag and a
			// non-numeric code both become TelleviaException -1.
			if(iTipoAmbiente == 1 || iTipoAmbiente == 2){

				doc = builder.build(new StringReader(pszXML));
				elementMigrate = doc.getRootElement();
			}
			else{
				Document doc1;
				doc1 = builder.build(new StringReader("<migrate>" + pszXML + "</migrate>"));
				elementMigrate = doc1.getRootElement();

			}
			iSitCodigo = Integer.valueOf(elementMigrate.getChild("Situacao").getChildText("SitCodigo"));
			return iSitCodigo;

		} catch (Exception e) {
			throw new TelleviaException(-1, "Erro ao verificar codigo do retorno do webservice");
		}		
	}
	
	// Método responsável por separar itens do xml de envio 
		public void separarInfoCont(String xmlEnvio, String xmlWS,int tipoAmb,char[] cnpj, char[] serie,char[] nnf,char[] protocolo,char[] chave,char[] cod){

			Op_XmlContingencia xmlContingencia = new Op_XmlContingencia();
			xmlContingencia.sepraraInfoXML(xmlEnvio, cnpj, serie, nnf);

			// gerar objeto a partir do XML de retorno
			SAXBuilder builder = new SAXBuilder();
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			Element elementMigrate;

			char[] chaveXML = new char[200];
			// Any parse or lookup failure lands in the empty catch. Arrays written before the
			// failure stay filled and the rest stay untouched; the order is protocolo, then cod,
			// then chave.
			try {
				// Environments 1 and 2 return a single-root document whose access key is in
				// DocChaAcesso. Any other value is wrapped in <migrate> so a multi-root fragment
				// parses, and the key comes from the configuration instead.
				if(tipoAmb == 1 || tipoAmb == 2){

					Document doc = builder.build(new StringReader(xmlWS));
					elementMigrate = doc.getRootElement();

					chaveXML = elementMigrate.getChildText("DocChaAcesso").toCharArray(); 
				}
				else{
					Document doc1;
					doc1 = builder.build(new StringReader("<migrate>" + xmlWS + "</migrate>"));
					elementMigrate = doc1.getRootElement();

					chaveXML = pesquisarValor("NFCE\\ChaveAcesso", 1).trim().toCharArray(); 
				}

				char[] codXML = elementMigrate.getChild("Situacao").getChildText("SitCodigo").toCharArray();
				char[] protocoloXML = elementMigrate.getChildText("DocProtocolo").toCharArray(); 

				String codigoStr = String.valueOf(codXML);
				// Para os codigos 100, 101, 102 e 150 copia o protocolo do retorno
				if(codigoStr.equals("100") || codigoStr.equals("101") || codigoStr.equals("102") || codigoStr.equals("150")){
					fnCharToChar(protocoloXML, protocolo);
				}
				else{
					// This only reassigns the local parameter. The caller's protocolo array is not
					// written for other codes and keeps what it held before.
					protocolo =  null;
				}

				fnCharToChar(codXML,cod);
				fnCharToChar(chaveXML,chave);

			} catch (Exception e) {
			}
		}
		public String[] procuraDescripto(String extensao){
			ArrayList<byte[]> xmlLidos = new ArrayList<>();
			String[] resp = new String[2];
			String[] nomesxmlEncontrado;

			nomesxmlEncontrado = lerArquivosMesmaExt(extensao, xmlLidos); 

			// A null first name means no file with this extension exists; this is reported with
			// code 0.
			if(nomesxmlEncontrado[0] == null){
				throw new TelleviaException(0, "Nao existem notas em contingencia");
			}
			String cnpj = pesquisarValor("EMIT\\CNPJ", 1);


			// Only the first file found is decrypted, keyed with the emitter CNPJ.
			resp[0] = fnDescriptografarContOff(xmlLidos.get(0), cnpj);
			resp[1] = nomesxmlEncontrado[0];

			return resp; 
		}
		public ArrayList<String[]> procuraDescripto(int iQtdDocsContingencia, String extensao){
			ArrayList<byte[]> xmlLidos = new ArrayList<>();
			ArrayList<String[]> retornos = new ArrayList<>();	
			String[] nomesxmlEncontrado = lerArquivosMesmaExt(extensao, xmlLidos);
			if(nomesxmlEncontrado[0] == null){
				throw new TelleviaException(0, "Nao existem notas em contingencia");
			}
			String cnpj = pesquisarValor("EMIT\\CNPJ", 1);

			// Zero, or a count above the files found, means all files. With 5 files, 0 or 8 yields
			// 5, while 3 yields 3.
			iQtdDocsContingencia = (iQtdDocsContingencia == 0 || iQtdDocsContingencia > xmlLidos.size()) ? xmlLidos.size() : iQtdDocsContingencia;
			String[] resp = new String[iQtdDocsContingencia];

			for (int i = 0; i < iQtdDocsContingencia; i++) {
				resp[i] = fnDescriptografarContOff(xmlLidos.get(i), cnpj);
			}

			// Index 0 holds the decrypted texts and index 1 every name found, which can be longer
			// than index 0.
			retornos.add(resp);
			retornos.add(nomesxmlEncontrado);
			return retornos; 
		}
		// Método reponsavel por gerar o XML de consulta para reimpressao
		public String consultaNFCe_ReImprimir(String psznNF, String pszSerie, String pszChaveAcesso){

			Op_XmlConsulta gs_consul = new Op_XmlConsulta();
			String xml =  "";
			// When all three are empty, the last issued access key is used. nNF and serie must be
			// given together or both left empty. Only TelleviaException is rewrapped, with code -2.
			try {
				// Test, dados obrigatorios
				if(psznNF.equals("") && pszSerie.equals("") && pszChaveAcesso.equals(""))// Verificando se os 3 estao vazios
					pszChaveAcesso = pesquisarValor("NFCE\\ChaveAcesso", 1); // Se todos estiverem vazios pegaremos a ultima emitida

				else if( (!psznNF.equals("") && pszSerie.equals("")) || (psznNF.equals("") && !pszSerie.equals(""))) 
					throw new TelleviaException(-99, "Erro na quantidade de parametros informados");// Opcao invaida

				String cnpj = pesquisarValor("EMIT\\CNPJ", 1); // Pegando do XML
				String tpAmb = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1);
				// invocando metodo preencherXmlConsultaNFCe dentro da classe Op_XmlConsulta.
				xml = gs_consul.preencherXmlConsultaNFCe("NFCe", psznNF,
						psznNF, pszSerie, pszChaveAcesso, "",
						"", cnpj, tpAmb);

			} catch (TelleviaException e) {
				throw new TelleviaException(-2,e.getMessage());
			}

			return xml;
		}
		public String geraLayoutTef(String arq, int numVias) {
			String arquivo = fnLerArquivoTexto(arq);//transforma o conteudo de arq em string
			// Splitting on "\n" keeps any "\r", and kept lines are appended with no separator. The
			// final replace of "\r" with "\r\n" is what restores line breaks for CRLF files.
			String arqLinhas[] = arquivo.split("\n");//separando cada linha em uma posicao
			StringBuffer bufImp = new StringBuffer();
			String retorno = "";
			int index;

			// ira verificar todo arquivo, linha por linha
			for (int i = 0; i < arqLinhas.length; i++) {//validacao para cada linha do layout
				if(arqLinhas[i].contains("\"")){ //testando se a linha contem aspas( \")
					index = arqLinhas[i].indexOf("\""); // extraindo e colocando no buffer de impressao o 
					//conteudo a partir da primeira aspa

					bufImp.append(arqLinhas[i].substring(index,arqLinhas[i].length()));
				}
			}
			// verificando o numero de vias a serem impressas
			for (int i = 0; i < numVias; i++) {
				// With numVias 2 the kept text appears twice. A numVias of 0 or less gives an
				// empty result, even from the fallback below.
				retorno += bufImp;	
			}

			// sem linhas entre aspas, usa o arquivo inteiro
			if(retorno.equals("")){
				for (int i = 0; i < numVias; i++) {
					// Each copy of the whole file is followed by four line breaks.
					retorno += arquivo + "\n\n\n\n";
				}
			}

			return retorno.replace("\r", "\r\n").replace("\"", "");
		}
		public String atualizarXML(String nomeXml, String paramAlt){
			XMLOutputter xout = new XMLOutputter();
			SAXBuilder builder = new SAXBuilder();
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			Document doc = null;
			String xml = null;

			try {

				xml = fnLerArquivoTexto(nomeXml);
				
				doc = builder.build(new StringReader(xml));

				Element elementMigrate = doc.getRootElement();
				Namespace name = elementMigrate.getNamespace();

				Element infNFe = elementMigrate.getChild("NFe",name).getChild("infNFe",name);

				name = elementMigrate.getNamespace();
				Element alterar;
				HashMap<String, String> mapaTags;
				// paramAlt is "path=value" pairs split on ";". Each path maps through
				// identificaTags to 2 to 4 tag names below infNFe; other depths are ignored.
				String[] parametros = paramAlt.split(";");
				for (int i = 0; i < parametros.length; i++) {
					
					int index = parametros[i].indexOf("=");
					// index++ moves past "=" so the value starts after it. A pair without "="
					// fails and becomes TelleviaException -1.
					mapaTags = identificaTags(parametros[i].substring(0, index++));
					alterar = null;
					if(mapaTags.size() == 4){
						// Every tag on the path must exist; otherwise the chain throws and the
						// call ends with TelleviaException -1.
						alterar = infNFe.getChild(mapaTags.get("0"),name).getChild(mapaTags.get("1"),name).getChild(mapaTags.get("2"),name).getChild(mapaTags.get("3"),name);
						alterar.setText(parametros[i].substring(index));	
					}
					else if(mapaTags.size() == 3){
						alterar = infNFe.getChild(mapaTags.get("0"),name).getChild(mapaTags.get("1"),name).getChild(mapaTags.get("2"),name);
						alterar.setText(parametros[i].substring(index));	
					}
					else if(mapaTags.size() == 2){
						alterar = infNFe.getChild(mapaTags.get("0"),name).getChild(mapaTags.get("1"),name);
						alterar.setText(parametros[i].substring(index));	
					}
				}
				((Element)elementMigrate.getChild("NFe",name).getChildren().get(1)).detach();
				elementMigrate.getChild("protNFe",name).detach();

				xml = xout.outputString(doc);

				// metodo para setar o namespace do arquivo
				int index = xml.indexOf("<NFe");
				// Cutting from "<NFe" and dropping "</nfeProc>" makes NFe the root of the reparsed
				// document.
				xml = xml.substring(index).replace("</nfeProc>", "");

				// Novo namespace
				Namespace XSI_NAMESPACE = Namespace.getNamespace("http://www.portalfiscal.inf.br/nfe");

				Document doc2;
				doc2 = builder.build(new StringReader(xml));


				elementMigrate = doc2.getRootElement();
				elementMigrate.removeNamespaceDeclaration(name);
				elementMigrate.setNamespace(XSI_NAMESPACE);
				elementMigrate.getChild("infNFe").removeNamespaceDeclaration(name);

				// The namespace is moved only for elements up to six levels below the root; deeper
				// ones keep their parsed namespace.
				List<Element> lista = elementMigrate.getChildren();
				for (Element e : lista) {
					e.removeNamespaceDeclaration(name);
					e.setNamespace(XSI_NAMESPACE);

					List<Element> lista2 = e.getChildren();
					for (Element e2 : lista2) {
						e2.removeNamespaceDeclaration(name);
						e2.setNamespace(XSI_NAMESPACE);

						List<Element> lista3 = e2.getChildren();
						for (Element e3 : lista3) {
							e3.removeNamespaceDeclaration(name);
							e3.setNamespace(XSI_NAMESPACE);

							List<Element> lista4 = e3.getChildren();
							for (Element e4 : lista4) {
								e4.removeNamespaceDeclaration(name);
								e4.setNamespace(XSI_NAMESPACE);
								
								List<Element> lista5 = e4.getChildren();
								for (Element e5 : lista5) {
									e5.removeNamespaceDeclaration(name);
									e5.setNamespace(XSI_NAMESPACE);
									
									List<Element> lista6 = e5.getChildren();
									for (Element e6 : lista6) {
										e6.removeNamespaceDeclaration(name);
										e6.setNamespace(XSI_NAMESPACE);
									}
								}
							}
						}
					}
				}

				xml = xout.outputString(doc2);

				return xml;

			} catch (Exception e) {
				throw new TelleviaException(-1, e.getMessage());
			}			
		}
		public String statusImp(String nomeImp){
			Formatacao objFormat = null;

			if(nomeImp.equals("TELLEVIA")){
				Tellevia objTellevia = new Tellevia();
				objFormat = objTellevia;	
			}
			else if(nomeImp.equals("DATEC250") || nomeImp.equals("DATEC350")){
				Datec_350 objDatec = new Datec_350();
				objFormat = objDatec;

			}
			else if(nomeImp.equals("DARUMADR2100")){
				Tellevia_2100 objTellevia2100 = new Tellevia_2100();
				objFormat = objTellevia2100;
			}
			else if(nomeImp.equals("DRM380")){
				Tellevia_2100 objTellevia2100 = new Tellevia_2100();
				objFormat = objTellevia2100;
			}

			return objFormat.status;
		}
		public void retornaConfHora(String xmlRet, char[] resposta){
			// Obtendo a data e hora atuais
			String dataAndroid = new SimpleDateFormat("yyyyMMddHHmm").format(new Date(System.currentTimeMillis()));
			
			int[] dataServArray = new int[5];
			int[] dataAndroidArray = new int[5];
			int resultado = 0;
			String retornoResult = "";
			
			try {
				SAXBuilder builder = new SAXBuilder();
				builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

				Document doc = builder.build(new StringReader(xmlRet));
				Element elementMigrate = doc.getRootElement();			

				List<Element> lista = elementMigrate.getChildren();
				lista.get(11).getText().length();	
				// The 12th child of the root holds the server time. Its first 19 characters
				// (yyyy-MM-ddTHH:mm:ss) become yyyyMMddHHmmss once separators are removed, and
				// only the first 12 digits are used.
				String dataServ = lista.get(11).getText().substring(0,19);			

				dataServ = dataServ.replace("-","").replace(":","").replace(" ","").replace("T","");
				
				// separando ano, mês, dia, hora e minuto em indices do array (0, 1, 2, 3 ,4)
				dataServArray[0] = Integer.valueOf(dataServ.substring(0,4));
				dataServArray[1] = Integer.valueOf(dataServ.substring(4,6));
				dataServArray[2] = Integer.valueOf(dataServ.substring(6,8));
				dataServArray[3] = Integer.valueOf(dataServ.substring(8,10));
				dataServArray[4] = Integer.valueOf(dataServ.substring(10,12));

				// separando ano, mês, dia, hora e minuto em indices do array (0, 1, 2, 3 ,4)
				dataAndroidArray[0] = Integer.valueOf(dataAndroid.substring(0, 4));
				dataAndroidArray[1] = Integer.valueOf(dataAndroid.substring(4, 6));
				dataAndroidArray[2] = Integer.valueOf(dataAndroid.substring(6, 8));
				dataAndroidArray[3] = Integer.valueOf(dataAndroid.substring(8, 10));
				dataAndroidArray[4] = Integer.valueOf(dataAndroid.substring(10, 12));

				// laco para subtrair os dados do array
				for (int j = 0; j < dataAndroidArray.length; j++) {
					resultado = dataAndroidArray[j] - dataServArray[j];
					if(resultado > 0){
						retornoResult += "+"+resultado;
					}else if(resultado < 0){
						retornoResult += resultado;
					}else{
						retornoResult += "+0";
					}
				}
				char[] resp1 = retornoResult.toCharArray();

				// resposta must hold at least the result's length. The result is not terminated,
				// so older contents past it stay.
				for (int i = 0; i < resp1.length; i++) {
					resposta[i] = resp1[i];
				}


			} catch (Exception e) {
				throw new TelleviaException(-2,e.getMessage());
			}

		}

	
	public char[] consultaInfoRetorno(String xmlRet, String codigoStr, boolean contingencia) 
	{
		try 
		{
			/* Recebe o conjunto de codigos separados por +*/
			String[] codigosSeparados = codigoStr.split("\\+");
			int qtdCodigosPassado = codigosSeparados.length;
			
			// Wrapping in "+" lets every code, including the first and last, be matched as
			// "+code+", so "1" never matches inside "11".
			codigoStr = "+"+codigoStr+"+";
			int ocorrencia = 0;
			StringBuilder retornostr = new StringBuilder();
			
			/*procRepita: Vai verificar se foi passado (0)*/
			String procRepita = "(.*?)\\+0\\+(.*?)";
			
			Pattern p = Pattern.compile(procRepita);
			Matcher m = p.matcher(codigoStr);
			
			/*Vai verificar se algum dos cods eh igual a 0, se tiver retorna todas as tags*/
			if(m.find()) 
			{  
				/*Todas as tags*/
				if(contingencia == false) 
				{
					for (int i = 1; i <= 14; i++) 
					{
						retornostr.append(separarCod(i, xmlRet));
					}
				}
				else 
				{
					for (int i = 1; i <= 8; i++) 
					{
						retornostr.append(separarCodCont(i, xmlRet));
					}
				}
			}
			else 
			{					
				for(int i = 0; i < qtdCodigosPassado; i++) 
				{				
					
					// The code text goes into the pattern unchanged. A non-numeric entry makes
					// Integer.valueOf below throw NumberFormatException, which the catch of this
					// method does not convert.
					procRepita = "(.*?)\\+"+codigosSeparados[i]+"\\+(.*?)";
					p = Pattern.compile(procRepita);
					m = p.matcher(codigoStr);
					
					// Counts how often this code appears. From the second hit on, every "+code+"
					// is collapsed to "+", so later entries of the same code no longer match and
					// its tag is emitted once. Example: "1+2+1" becomes "+1+2+1+", then "+2+"
					// after code 1, so the output is tag 1 then tag 2.
					while(m.find()) 
					{  
						ocorrencia++;
						
						if(ocorrencia > 1) 
						{
							codigoStr = codigoStr.replace("+"+codigosSeparados[i]+"+", "+");
						}
					}
					
					/*Algumas das tags desejadas*/
					if(ocorrencia!=0) 
					{
						// Reset so the next code starts counting from zero.
						ocorrencia = 0;
						if(contingencia == false) 
						{
							retornostr.append(separarCod(Integer.valueOf(codigosSeparados[i]).intValue(), xmlRet));
						}
						else 
						{
							retornostr.append(separarCodCont(Integer.valueOf(codigosSeparados[i]).intValue(), xmlRet));
						}
					}
					
				}
				
				
			}
			
			// Tags are joined without separators. trim only drops surrounding whitespace.
			char[] resp1 = retornostr.toString().trim().toCharArray();
			return resp1;
		}
		catch(TelleviaException e) 
		{
			// Rewraps with code -1, keeping only the message.
			throw new TelleviaException(-1, e.getMessage());
		}
	}

	/**
	 * Método que separar os códigos conforme solicitação do usuario.
	 * @param codigo
	 * @param xmlRet
	 * @return String
	 */
	public String separarCod(int codigo, String xmlRet) 
	{
		String retornostr = "";
		
		try 
		{
			SAXBuilder builder = new SAXBuilder();
			// The XML is parsed again on every call, so asking for all tags parses it 14 times.
			Document doc = builder.build(new StringReader(xmlRet));
			Element elementMigrate = doc.getRootElement();
			
			// Code 5 and anything above 14 fall to default and yield an empty string. A missing
			// child text becomes the word "null" inside the tag. A missing Resumo element ends in
			// the generic error below.
			switch (codigo) 
			{
				case 1:/* Descricao da situacao */
					retornostr = "<DocSitDescricao>"+elementMigrate.getChildText("DocSitDescricao")+"</DocSitDescricao>";							
					break;
				case 2:
					retornostr = "<DocSitCodigo>"+elementMigrate.getChildText("DocSitCodigo")+"</DocSitCodigo>";
					break;
				case 3:
					retornostr = "<DocXML>"+elementMigrate.getChildText("DocXML")+"</DocXML>";
					break;
				case 4:
					retornostr = "<DocDataEmissao>"+ elementMigrate.getChild("Resumo").getChildText("DocDataEmissao")+"</DocDataEmissao>";
					break;
				case 6:
					retornostr = "<DocCNPJDestinatario>"+ elementMigrate.getChild("Resumo").getChildText("DocCNPJDestinatario")+"</DocCNPJDestinatario>";
					break;
				case 7:
					retornostr = "<DocVlrTotal>" + elementMigrate.getChild("Resumo").getChildText("DocVlrTotal") + "</DocVlrTotal>";
					break;
				case 8:
					retornostr = "<DocModelo>" + elementMigrate.getChildText("DocModelo") + "</DocModelo>";
					break;
				case 9:
					retornostr = "<DocNumero>" + elementMigrate.getChildText("DocNumero") + "</DocNumero>";
					break;
				case 10:
					retornostr = "<DocSerie>" + elementMigrate.getChildText("DocSerie") + "</DocSerie>";
					break;
				case 11:
					retornostr = "<DocChaAcesso>" + elementMigrate.getChildText("DocChaAcesso") + "</DocChaAcesso>";
					break;
				case 12:
					retornostr = "<dhRecbto>"+ elementMigrate.getChildText("dhRecbto") + "</dhRecbto>";
					break;
				case 13:
					retornostr = "<DocProtocolo>"+ elementMigrate.getChildText("DocProtocolo") + "</DocProtocolo>";
					break;
				// Writes files and PDFs as a side effect and returns an empty string. xml[2] is
				// the file name prefix for both PDFs.
				case 14:
					/* Gera os PDFs do DANFE e do XML */
					StringBuffer buf = new StringBuffer();
					String[] xml = separarXmlRet64(xmlRet);
					// The file written here is the one read back by name on the next line.
					gerarArquivo(xml[0], "EnvioWSConsulta.xml");
					String qrCode = gerarArquivoFormatadoPDF_Nfce("EnvioWSConsulta.xml", xml[1],buf);
					gerarPdf(String.valueOf(buf), xml[2]+"_DANFE", qrCode,1);
					gerarPdf(xml[0], xml[2]+"_XML");
					break;
				default:
					break;
			}
		}
		catch (Exception e) 
		{
			// Any failure, including parse errors and missing elements, gets the same message and
			// code -1.
			throw new TelleviaException(-1, "Erro ao executar o metodo");
		}
				
		return retornostr;
	}
	
	/**
	 * Método que separar os códigos conforme solicitação do usuario.
	 * @param codigo
	 * @param xmlCont
	 * @return String
	 */
	public String separarCodCont(int codigo, String xmlCont) 
	{
		String retornostr = "";
		String pszCPF ="";
		String pszCNPJ ="";
		String pszId = "";
		String pszxNome ="";
		
		try 
		{	
			
			SAXBuilder builder = new SAXBuilder();
			Document doc = builder.build(new StringReader(xmlCont));
			Element elementMigrate = doc.getRootElement();
			
			// Children are looked up in the root's namespace. Without it, getChild only finds
			// elements with no namespace.
			Namespace namespace = elementMigrate.getNamespace();
			elementMigrate = elementMigrate.getChild("infNFe",namespace);

			switch (codigo) {
				case 1:									
					// Removes "NFe" from the Id attribute to leave only the access key.
					retornostr = "<DocChaAcesso>"+elementMigrate.getAttributeValue("Id").replace("NFe", "").replace("[Attribute: Id=\"","").replace("\"]","")+"</DocChaAcesso>";
					break;
				case 2:
					retornostr = "<DocNumero>"+elementMigrate.getChild("ide",namespace).getChildText("nNF", namespace) + "</DocNumero>";
					break;
				case 3:
					retornostr = "<DocSerie>"+elementMigrate.getChild("ide",namespace).getChildText("serie", namespace) + "</DocSerie>";
					break;
				case 4:
					retornostr = "<DocDataEmissao>"+elementMigrate.getChild("ide",namespace).getChildText("dhEmi", namespace) + "</DocDataEmissao>";
					break;
				// When several recipient identifiers exist, the last non-null one wins:
				// idEstrangeiro over CNPJ over CPF. With none of them present, the result is
				// empty.
				case 5:
					if(null != elementMigrate)
					{
						pszCPF = elementMigrate.getChild("dest",namespace).getChildText("CPF",namespace);
						pszCNPJ = elementMigrate.getChild("dest",namespace).getChildText("CNPJ",namespace);
						pszId = elementMigrate.getChild("dest",namespace).getChildText("idEstrangeiro",namespace);
						retornostr = (null != pszCPF ? "<DestCPF>"+pszCPF+"</DestCPF>" : retornostr);
						retornostr = (null != (pszCNPJ) ? "<DestCNPJ>"+pszCNPJ+"</DestCNPJ>" : retornostr);
						retornostr = (null != (pszId) ? "<DestID>"+pszId+"</DestID>" : retornostr);
					}
					break;
				case 6:
					if(null != elementMigrate)
					{
						pszxNome = elementMigrate.getChild("dest",namespace).getChildText("xNome",namespace);
						retornostr = ((null != (pszxNome)) ? "<DestxNome>"+pszxNome+"</DestxNome>" : retornostr);
					}
					break;
				case 7:
					// Takes the first child of the first total element, whatever its name, and
					// reads vNF from it.
					retornostr = "<DocVlrTotal>"+((Element)((Element)elementMigrate.getChildren("total", namespace).get(0)).getChildren().get(0)).getChildText("vNF", namespace) + "</DocVlrTotal>";
					break;
				case 8:
					// Read from the raw XML text rather than from the parsed tree.
					String pszLinkQRCODE = fnRetornarValorTagXML(xmlCont,"qrCode");
					retornostr = "<LinkQRCode>"+pszLinkQRCODE+"</LinkQRCode>";
					break;
				default:
					break;
			}
		}
		catch (Exception exc) 
		{
			throw new TelleviaException(-1, "Erro ao executar o metodo");
		}
				
		return retornostr;
	}
	
	/**
	 * Retorna informações específicas de uma solicitada NCM de uma Tabela.
	 *
	 * @param ncm 
	 *           NCM. (String)
	 * @param tabela
	 *           Tabela inteira. (String[][])
	 * @param posicoes
	 *           A ordem de onde cada dado está localizado. (String[])
	 *
	 * @return retornoInfo
	 *           Com a informação da imposto de cada ncm. (HashMap)
	 * */
	public static HashMap<String, String> retInfoNcm(String ncm, String[][] tabela, String[] posicoes){
		// When no row matches, the map is returned empty.
		HashMap<String, String> retornoInfo = new HashMap<String, String>();
		int posicao = Integer.valueOf(posicoes[0]);
		
		// Row 0 is skipped as a header, and only the first matching row is used. posicoes[0] is
		// the NCM column and posicoes[1] to [4] are the rate columns, all as numeric strings.
		for(int i=1; i<tabela.length; i++){
			if(tabela[i][posicao].equals(ncm)){
				retornoInfo.put("ALIQNAC", tabela[i][Integer.valueOf(posicoes[1])]);
				retornoInfo.put("ALIQIMP", tabela[i][Integer.valueOf(posicoes[2])]);
				retornoInfo.put("ALIQEST", tabela[i][Integer.valueOf(posicoes[3])]);
				retornoInfo.put("ALIQMUN", tabela[i][Integer.valueOf(posicoes[4])]);
				break;
			}
		}
		return retornoInfo;
	}
	
	/**
	 * Uses the same keys as the table overload, filled from persisted values instead.
	 */
	public static HashMap<String, String> retInfoNcm(String[] tabela){
		HashMap<String, String> retornoInfo = new HashMap<String, String>();
		
		retornoInfo.put("ALIQNAC", procurarTagPersistencia("strNacionalFed", tabela));
		retornoInfo.put("ALIQIMP", procurarTagPersistencia("strImportadoFed", tabela));
		retornoInfo.put("ALIQEST", procurarTagPersistencia("strEstadual", tabela));
		retornoInfo.put("ALIQMUN", procurarTagPersistencia("strMun", tabela));
		
		return retornoInfo;
	}
	
	public int fnEnviarEmail(String emailEnviar) 
	{
		int iRetorno = -1;
		String  dataFinal = "";
		String valorFinal = "";
		
		try 
		{
			// Accepts addresses of 6 to 200 characters.
			if((emailEnviar.length() > 200) || (emailEnviar.length() < 6))
 			{
				throw new TelleviaException(-99, "strEmail deve conter entre 6 a 200 caracteres");
 			}
			
			String servidor =  pesquisarValor("CONFIGURACAO\\EMAIL\\ServidorSMTP",1);
			String conta =  pesquisarValor("CONFIGURACAO\\EMAIL\\Conta",1);
			String senha =  pesquisarValor("CONFIGURACAO\\EMAIL\\Senha",1);
			String porta =  pesquisarValor("CONFIGURACAO\\EMAIL\\Porta",1);
			String tipoEmi = pesquisarValor("IDE\\tpEmis", 1);
			String qrCode = pesquisarValor("NFCE\\urlQRCode", 1);
			// Number and series of the note just issued, from its access key: IDE\nNF already
			// holds the next number.
			String chave = pesquisarValor("NFCE\\ChaveAcesso", 1);
			String nnf = String.valueOf(Long.parseLong(chave.substring(25, 34)));
			String serie = String.valueOf(Integer.parseInt(chave.substring(22, 25)));
			String emissor = pesquisarValor("EMIT\\xNome",1);
			String tipoAmb = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1);
			
			// When TipoAmbiente is "3", the date lookup is skipped and the message shows an empty
			// date.
			if(!tipoAmb.equals("3")){
				char[] data = new char[30];
				iRetorno = fnRetornarInfoEstendida("6", data);
				dataFinal = String.valueOf(data).trim();
			}
			
			char[] valor = new char[30];
			// This result replaces the one from the date lookup, so only it decides whether the
			// email is sent.
			iRetorno = fnRetornarInfoEstendida("1", valor);
			valorFinal = String.valueOf(valor).trim();
			
			/*Caso a configuração de email nao esteja preenchida, usa uma conta padrao 
			 * para o usuario nao ficar sem a notificação*/
			if(servidor.equals("") || conta.equals("") || senha.equals("") || porta.equals("")){
				servidor = "smtp.mail.example";
				conta = "account@mail.example";
				senha = "YOUR_SMTP_PASSWORD";
				porta = "587";
			}
			
			String mensagem = "Uma NFC-e foi emitida com o seu email! "
					+ "\r\n"+ "Estabelecimento emissor: "+emissor					
					+ "\r\n" + "Data/Hora emissao: "+dataFinal
					+ "\r\n" + "Tipo de emissao: "+tipoEmi
					+ "\r\n"+ "Numero da nota: "+nnf
					+ "\r\n"+ "Serie: "+serie
					+ "\r\n"+ "Valor: "+valorFinal
					+ "\r\n"+ "Link QrCode: "+qrCode ;
			
			// Any result other than 1 skips sending and is returned as is.
			if(iRetorno == 1){
				sendEmail(emailEnviar, mensagem, servidor, conta, senha, porta);
			}
			return iRetorno;
		}
		catch(TelleviaException e)
		{
			// Rethrown unchanged. Other exceptions are not caught here.
			throw e;
		}
	}
	
	/**
	 * Persists the generated key and also stores it in retWS[2].
	 */
	protected String montarChaveAcesso() {
		/*Build da Chave de acesso*/
		String chaveAcesso = xmlAuxi.gerarChaveAcesso();
		
		/*Envio chave para persistencia*/
		RegAlterarValor("NFCE\\ChaveAcesso", chaveAcesso, 1);
		retWS[2] = chaveAcesso;
		return chaveAcesso;
	}
	
	/**
	 * Método  responsável por Receber o retorno do webservice (NFCe) e verificar 
	 * o codigo de situacao retornado pela SEFAZ.
	 * @param pszSidCodigo
	 * @return retorno
	 */
	public static int fnTrataRetornoNFCe(String pszSidCodigo) 
	{
		int iRetorno = -1;
		
		try 
		{
			/* Converte o codigo de situacao no codigo de retorno do metodo */
			switch (Integer.valueOf(pszSidCodigo))
			{
				case 27:
				case 28:
				case 29:
				case 30:
				case 205:
				case 206:
				case 300:
				case 301:
				case 302:
				case 303:
				case 304:
				case 305:
				case 307:
				case 400:
				case 401:
				case 402:
				case 403:
				case 404:
				case 405:
				case 406:
				case 407:
				case 408:
				case 409:
				case 410:
				case 411:
				case 412:
				case 413:
				case 414:
				case 415:
				case 416:
				case 417:
				case 500:
				case 501:
				case 502:
				case 503:
				case 504:
				case 505:
					iRetorno = -14;
					break;
				case 100:
				case 101:
				case 102:
				case 105:
				case 107:
				case 108:
				case 109:
				case 150:
					iRetorno = 1;
					break;
				case 173:
				case 203:
					iRetorno = -2;
					break;
				case 174:
					iRetorno = -10;
					break;
				case 176:
					iRetorno = -13;
					break;
				case 204:
				case 539:
					iRetorno = -6;
					break;
				case 215:
					iRetorno = -3;
					break;
				case 243:
					iRetorno = -4;
					break;
				case 606:
					iRetorno = -8;
					break;
				case 607:
					iRetorno = -9;
					break;
				default:
					iRetorno = -1;		
					break;
			}
		}
		catch(Exception e)
		{
			throw new TelleviaException(-1, "Erro ao obter retorno do webservice");
		}
		return iRetorno;
	}
}
