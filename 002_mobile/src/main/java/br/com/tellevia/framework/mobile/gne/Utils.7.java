package br.com.tellevia.framework.mobile.gne;
import android.os.Environment;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class Utils {

	//////////////////////// Funções para PIS	///////////////////////////////////
	public static void fnProcuraImpostoGNE_PIS(NFCe obj)
	{
		// Only the first group in the order Aliq, Qtde, NT, Outr whose CST tag is not blank is
		// passed to the NFCe object. If no PIS group is configured, the method returns without
		// calling it.
		String[] pszValoresImpostoConfigurado = null;

		// Inicializa variáveis para buscar os impostos conforme os valores configurados
		char[] szImpostoConfiguradoPISAliq = new char[3];
		char[] szImpostoConfiguradoPISQtde = new char[3];
		char[] szImpostoConfiguradoPISNT = new char[3];
		char[] szImpostoConfiguradoPISOutr = new char[3];

		// Procura pelo CST para PISAliq, PISQtde, PISNT e PISOutr.
		Utils.retornarValorTag("IMPOSTO\\PIS\\PISALIQ\\CST", szImpostoConfiguradoPISAliq, 1);
		Utils.retornarValorTag("IMPOSTO\\PIS\\PISQTDE\\CST", szImpostoConfiguradoPISQtde, 1);
		Utils.retornarValorTag("IMPOSTO\\PIS\\PISNT\\CST", szImpostoConfiguradoPISNT, 1);
		Utils.retornarValorTag("IMPOSTO\\PIS\\PISOUTR\\CST", szImpostoConfiguradoPISOutr, 1);

		// String.valueOf on the zero-filled buffer keeps the unfilled '\0' slots, and trim strips
		// them as well as spaces, so a buffer left untouched by retornarValorTag counts as empty.
		// For example, "01\0" trims to "01".
		if(!String.valueOf(szImpostoConfiguradoPISAliq).trim().isEmpty())
		{
			char[] szCST = new char[3];
			char[] szpPIS = new char[8];

			//Pega o conteudo do ITEM XML por informação obrigatoria
			pszValoresImpostoConfigurado = new String[2];
			// The CST is read again into a fresh buffer rather than reusing the check buffer. The
			// array order CST, pPIS is what fnConfigPisAliq receives.
			Utils.retornarValorTag("IMPOSTO\\PIS\\PISALIQ\\CST", szCST, 1);
			pszValoresImpostoConfigurado[0] = String.valueOf(szCST).trim();
			Utils.retornarValorTag("IMPOSTO\\PIS\\PISALIQ\\pPIS", szpPIS, 1);
			pszValoresImpostoConfigurado[1] = String.valueOf(szpPIS).trim();
			// Any TelleviaException from the NFCe object is rethrown with code -1, keeping only its
			// message.
			try
			{ //Passa os valores lidos para o objeto NFCe.
				obj.fnConfigPisAliq(pszValoresImpostoConfigurado);
				return;
			}
			catch (TelleviaException e ) { throw new TelleviaException (-1, e.getMessage());}
		}
		else if(!String.valueOf(szImpostoConfiguradoPISQtde).trim().isEmpty())
		{
			char[] szCST = new char[3];
			char[] szvAliqProd = new char[17];

			//Pega o conteudo do ITEM XML por informação obrigatoria
			pszValoresImpostoConfigurado = new String[2];
			Utils.retornarValorTag("IMPOSTO\\PIS\\PISQTDE\\CST", szCST, 1);
			pszValoresImpostoConfigurado[0] = String.valueOf(szCST).trim();
			Utils.retornarValorTag("IMPOSTO\\PIS\\PISQTDE\\vAliqProd", szvAliqProd, 1);
			pszValoresImpostoConfigurado[1] = String.valueOf(szvAliqProd).trim();
			try
			{ //Passa os valores lidos para o objeto NFCe.
				obj.fnConfigPisQtde(pszValoresImpostoConfigurado);
				return;
			}
			catch (TelleviaException e ) { throw new TelleviaException (-1, e.getMessage());}
		}
		else if(!String.valueOf(szImpostoConfiguradoPISNT).trim().isEmpty())
		{
			char[] szCST = new char[3];

			//Pega o conteudo do ITEM XML por informação obrigatoria
			pszValoresImpostoConfigurado = new String[1];
			Utils.retornarValorTag("IMPOSTO\\PIS\\PISNT\\CST", szCST, 1);
			pszValoresImpostoConfigurado[0] = String.valueOf(szCST).trim();
			try
			{ //Passa os valores lidos para o objeto NFCe.
				obj.fnConfigPisNT(pszValoresImpostoConfigurado);
				return;
			}
			catch (TelleviaException e ) { throw new TelleviaException (-1, e.getMessage());}
		}
		else if(!String.valueOf(szImpostoConfiguradoPISOutr).trim().isEmpty())
		{
			char[] szCST = new char[3];
			char[] szpPIS = new char[8];
			char[] szvAliqProd = new char[17];

			//Pega o conteudo do ITEM XML por informação obrigatoria
			pszValoresImpostoConfigurado = new String[3];
			Utils.retornarValorTag("IMPOSTO\\PIS\\PISOUTR\\CST", szCST, 1);
			pszValoresImpostoConfigurado[0] = String.valueOf(szCST).trim();
			Utils.retornarValorTag("IMPOSTO\\PIS\\PISOUTR\\pPIS", szpPIS, 1);
			pszValoresImpostoConfigurado[1] = String.valueOf(szpPIS).trim();
			Utils.retornarValorTag("IMPOSTO\\PIS\\PISOUTR\\vAliqProd", szvAliqProd, 1);
			pszValoresImpostoConfigurado[2] = String.valueOf(szvAliqProd).trim();
			try
			{ //Passa os valores lidos para o objeto NFCe.
				obj.fnConfigPisOutr(pszValoresImpostoConfigurado);
				return;
			}
			catch (TelleviaException e ) { throw new TelleviaException (-1, e.getMessage());}
		}        
	}

	//////////////////////// Funções para PISST	///////////////////////////////////
	public static void fnProcuraImpostoGNE_PISST(NFCe obj)
	{
		String[] pszValoresImpostoConfigurado = null;

		// Inicializa variáveis para buscar os impostos conforme os valores configurados
		char[] szImpostoConfiguradoPISSTpPIS = new char[9];
		char[] szImpostoConfiguradoPISSTvAliqProd = new char[17];

		// Procura pela pPIS e vAliqProd.
		Utils.retornarValorTag("IMPOSTO\\PIS\\PISST\\pPIS", szImpostoConfiguradoPISSTpPIS, 1);
		Utils.retornarValorTag("IMPOSTO\\PIS\\PISST\\vAliqProd", szImpostoConfiguradoPISSTvAliqProd, 1);

		// Both branches build the same array, pPIS then vAliqProd. PISST is configured when either
		// tag is present, and the other value may be empty.
		if(!String.valueOf(szImpostoConfiguradoPISSTpPIS).trim().isEmpty())
		{
			char[] szpPIS = new char[8];
			char[] szvAliqProd = new char[17];

			//Pega o conteudo do ITEM XML por informação obrigatoria
			pszValoresImpostoConfigurado = new String[2];
			Utils.retornarValorTag("IMPOSTO\\PIS\\PISST\\pPIS", szpPIS, 1);
			pszValoresImpostoConfigurado[0] = String.valueOf(szpPIS).trim();
			Utils.retornarValorTag("IMPOSTO\\PIS\\PISST\\vAliqProd", szvAliqProd, 1);
			pszValoresImpostoConfigurado[1] = String.valueOf(szvAliqProd).trim();
			try
			{ //Passa os valores lidos para o objeto NFCe.
				obj.fnConfigPisst(pszValoresImpostoConfigurado);
				return;
			}
			catch (TelleviaException e ) { throw new TelleviaException (-1, e.getMessage());}
		}
		else if(!String.valueOf(szImpostoConfiguradoPISSTvAliqProd).trim().isEmpty())
		{
			char[] szpPIS = new char[8];
			char[] szvAliqProd = new char[17];

			//Pega o conteudo do ITEM XML por informação obrigatoria
			pszValoresImpostoConfigurado = new String[2];
			Utils.retornarValorTag("IMPOSTO\\PIS\\PISST\\pPIS", szpPIS, 1);
			pszValoresImpostoConfigurado[0] = String.valueOf(szpPIS).trim();
			Utils.retornarValorTag("IMPOSTO\\PIS\\PISST\\vAliqProd", szvAliqProd, 1);
			pszValoresImpostoConfigurado[1] = String.valueOf(szvAliqProd).trim();
			try
			{ //Passa os valores lidos para o objeto NFCe.
				obj.fnConfigPisst(pszValoresImpostoConfigurado);
				return;
			}
			catch (TelleviaException e ) { throw new TelleviaException (-1, e.getMessage());}
		}   
	}

	//////////////////////// Funções para COFINS	///////////////////////////////////
	public static void fnProcuraImpostoGNE_COFINS(NFCe obj)
	{
		String[] pszValoresImpostoConfigurado = null;

		// Inicializa variáveis para buscar os impostos conforme os valores configurados
		char[] szImpostoConfiguradoCOFINSAliq = new char[3];
		char[] szImpostoConfiguradoCOFINSQtde = new char[3];
		char[] szImpostoConfiguradoCOFINSNT = new char[3];
		char[] szImpostoConfiguradoCOFINSOutr = new char[3];

		// Procura pelo CST para COFINSAliq, COFINSQtde, COFINSNT e COFINSOutr.
		Utils.retornarValorTag("IMPOSTO\\COFINS\\COFINSALIQ\\CST", szImpostoConfiguradoCOFINSAliq, 1);
		Utils.retornarValorTag("IMPOSTO\\COFINS\\COFINSQTDE\\CST", szImpostoConfiguradoCOFINSQtde, 1);
		Utils.retornarValorTag("IMPOSTO\\COFINS\\COFINSNT\\CST", szImpostoConfiguradoCOFINSNT, 1);
		Utils.retornarValorTag("IMPOSTO\\COFINS\\COFINSOUTR\\CST", szImpostoConfiguradoCOFINSOutr, 1);

		// Same precedence as PIS: Aliq, Qtde, NT, Outr, with at most one fnConfig call per
		// invocation.
		if(!String.valueOf(szImpostoConfiguradoCOFINSAliq).trim().isEmpty())
		{
			char[] szCST = new char[3];
			char[] szpCOFINS = new char[8];

			//Pega o conteudo do ITEM XML por informação obrigatoria
			pszValoresImpostoConfigurado = new String[2];
			Utils.retornarValorTag("IMPOSTO\\COFINS\\COFINSALIQ\\CST", szCST, 1);
			pszValoresImpostoConfigurado[0] = String.valueOf(szCST).trim();
			Utils.retornarValorTag("IMPOSTO\\COFINS\\COFINSALIQ\\pCOFINS", szpCOFINS, 1);
			pszValoresImpostoConfigurado[1] = String.valueOf(szpCOFINS).trim();
			try
			{ //Passa os valores lidos para o objeto NFCe.
				obj.fnConfigCofinsAliq(pszValoresImpostoConfigurado);
				return;
			}
			catch (TelleviaException e ) { throw new TelleviaException (-1, e.getMessage());}
		}
		else if(!String.valueOf(szImpostoConfiguradoCOFINSQtde).trim().isEmpty())
		{
			char[] szCST = new char[3];
			char[] szvAliqProd = new char[17];

			//Pega o conteudo do ITEM XML por informação obrigatoria
			pszValoresImpostoConfigurado = new String[2];
			Utils.retornarValorTag("IMPOSTO\\COFINS\\COFINSQTDE\\CST", szCST, 1);
			pszValoresImpostoConfigurado[0] = String.valueOf(szCST).trim();
			Utils.retornarValorTag("IMPOSTO\\COFINS\\COFINSQTDE\\vAliqProd", szvAliqProd, 1);
			pszValoresImpostoConfigurado[1] = String.valueOf(szvAliqProd).trim();
			try
			{ //Passa os valores lidos para o objeto NFCe.
				obj.fnConfigCofinsQtde(pszValoresImpostoConfigurado);
				return;
			}
			catch (TelleviaException e ) { throw new TelleviaException (-1, e.getMessage());}
		}
		else if(!String.valueOf(szImpostoConfiguradoCOFINSNT).trim().isEmpty())
		{
			char[] szCST = new char[3];

			//Pega o conteudo do ITEM XML por informação obrigatoria
			pszValoresImpostoConfigurado = new String[1];
			Utils.retornarValorTag("IMPOSTO\\COFINS\\COFINSNT\\CST", szCST, 1);
			pszValoresImpostoConfigurado[0] = String.valueOf(szCST).trim();
			try
			{ //Passa os valores lidos para o objeto NFCe.
				obj.fnConfigCofinsNT(pszValoresImpostoConfigurado);
				return;
			}
			catch (TelleviaException e ) { throw new TelleviaException (-1, e.getMessage());}
		}
		else if(!String.valueOf(szImpostoConfiguradoCOFINSOutr).trim().isEmpty())
		{
			char[] szCST = new char[3];
			char[] szpCOFINS = new char[8];
			char[] szvAliqProd = new char[17];

			//Pega o conteudo do ITEM XML por informação obrigatoria
			pszValoresImpostoConfigurado = new String[3];
			Utils.retornarValorTag("IMPOSTO\\COFINS\\COFINSOUTR\\CST", szCST, 1);
			pszValoresImpostoConfigurado[0] = String.valueOf(szCST).trim();
			Utils.retornarValorTag("IMPOSTO\\COFINS\\COFINSOUTR\\pCOFINS", szpCOFINS, 1);
			pszValoresImpostoConfigurado[1] = String.valueOf(szpCOFINS).trim();
			Utils.retornarValorTag("IMPOSTO\\COFINS\\COFINSOUTR\\vAliqProd", szvAliqProd, 1);
			pszValoresImpostoConfigurado[2] = String.valueOf(szvAliqProd).trim();
			try
			{ //Passa os valores lidos para o objeto NFCe.
				obj.fnConfigCofinsOutr(pszValoresImpostoConfigurado);
				return;
			}
			catch (TelleviaException e ) { throw new TelleviaException (-1, e.getMessage());}
		} 
	}

	//////////////////////// Funções para COFINSST	///////////////////////////////////
	public static void fnProcuraImpostoGNE_COFINSST(NFCe obj)
	{
		String[] pszValoresImpostoConfigurado = null;

		// Inicializa variáveis para buscar os impostos conforme os valores configurados
		char[] szImpostoConfiguradoCOFINSSTpCOFINS = new char[9];
		char[] szImpostoConfiguradoCOFINSSTvAliqProd = new char[17];

		// Procura pela pCOFINS e vAliqProd.
		Utils.retornarValorTag("IMPOSTO\\COFINS\\COFINSST\\pCOFINS", szImpostoConfiguradoCOFINSSTpCOFINS, 1);
		Utils.retornarValorTag("IMPOSTO\\COFINS\\COFINSST\\vAliqProd", szImpostoConfiguradoCOFINSSTvAliqProd, 1);

		// Either tag being present sends the pair pCOFINS, vAliqProd to fnConfigCofinsst.
		if(!String.valueOf(szImpostoConfiguradoCOFINSSTpCOFINS).trim().isEmpty())
		{
			char[] szpCOFINS = new char[8];
			char[] szvAliqProd = new char[17];

			//Pega o conteudo do ITEM XML por informação obrigatoria
			pszValoresImpostoConfigurado = new String[2];
			Utils.retornarValorTag("IMPOSTO\\COFINS\\COFINSST\\pCOFINS", szpCOFINS, 1);
			pszValoresImpostoConfigurado[0] = String.valueOf(szpCOFINS).trim();
			Utils.retornarValorTag("IMPOSTO\\COFINS\\COFINSST\\vAliqProd", szvAliqProd, 1);
			pszValoresImpostoConfigurado[1] = String.valueOf(szvAliqProd).trim();
			try
			{ //Passa os valores lidos para o objeto NFCe.
				obj.fnConfigCofinsst(pszValoresImpostoConfigurado);
				return;
			}
			catch (TelleviaException e ) { throw new TelleviaException (-1, e.getMessage());}
		}
		else if(!String.valueOf(szImpostoConfiguradoCOFINSSTvAliqProd).trim().isEmpty())
		{
			char[] szpCOFINS = new char[8];
			char[] szvAliqProd = new char[17];

			//Pega o conteudo do ITEM XML por informação obrigatoria
			pszValoresImpostoConfigurado = new String[2];
			Utils.retornarValorTag("IMPOSTO\\COFINS\\COFINSST\\pCOFINS", szpCOFINS, 1);
			pszValoresImpostoConfigurado[0] = String.valueOf(szpCOFINS).trim();
			Utils.retornarValorTag("IMPOSTO\\COFINS\\COFINSST\\vAliqProd", szvAliqProd, 1);
			pszValoresImpostoConfigurado[1] = String.valueOf(szvAliqProd).trim();
			try
			{ //Passa os valores lidos para o objeto NFCe.
				obj.fnConfigCofinsst(pszValoresImpostoConfigurado);
				return;
			}
			catch (TelleviaException e ) { throw new TelleviaException (-1, e.getMessage());}
		} 
	}  

	//////////////////////// Funções para Taxas ISS	///////////////////////////////////
	public static void fnProcuraImpostoGNE_ISS(NFCe obj, String pszValorAliquota)
	{
		// Inicializa variáveis para buscar as taxas conforme os valores configurados
		char[] szvBC = new char[16];
		char[] szvAliq = new char[10];
		char[] szvISSQN = new char[16];
		char[] szcMunFG = new char[7];
		char[] szcListServ = new char[5];
		char[] szvDeducao = new char[16];
		char[] szvOutro = new char[16];
		char[] szvDescIncond = new char[16];
		char[] szvDescCond = new char[16];
		char[] szvISSRet = new char[16];
		char[] szindISS = new char[2];
		char[] szcServico = new char[20];
		char[] szcMun = new char[7];
		char[] szcPais = new char[4];
		char[] sznProcesso = new char[30];
		char[] szindIncentivo = new char[1]; 
		// Each index is a fixed position that fnConfigIssqn reads, from 0 = vBC to 15 =
		// indIncentivo. Reordering the assignments changes which field gets which value.
		String[] pszValoresImpostoConfigurado = new String[16]; //Valores que serão passados para o objeto NFCe

		// Procura pelos valores que compoem o IMPOSTO ISSQN
		Utils.retornarValorTag("IMPOSTO\\ISSQN\\vBC", szvBC, 1);
		pszValoresImpostoConfigurado[0] = String.valueOf(szvBC).trim();

		// A aliquota vem do parametro, nao da tag lida
		Utils.retornarValorTag("IMPOSTO\\ISSQN\\vAliq", szvAliq, 1);
		// A null aliquota parameter becomes the text "null" here, not an empty string.
		pszValoresImpostoConfigurado[1] = String.valueOf(pszValorAliquota).trim();

		Utils.retornarValorTag("IMPOSTO\\ISSQN\\vISSQN", szvISSQN, 1);
		pszValoresImpostoConfigurado[2] = String.valueOf(szvISSQN).trim();

		Utils.retornarValorTag("IMPOSTO\\ISSQN\\cMunFG", szcMunFG, 1);
		pszValoresImpostoConfigurado[3] = String.valueOf(szcMunFG).trim();

		Utils.retornarValorTag("IMPOSTO\\ISSQN\\cListServ", szcListServ, 1);
		pszValoresImpostoConfigurado[4] = String.valueOf(szcListServ).trim();

		Utils.retornarValorTag("IMPOSTO\\ISSQN\\vDeducao", szvDeducao, 1);
		pszValoresImpostoConfigurado[5] = String.valueOf(szvDeducao).trim();

		Utils.retornarValorTag("IMPOSTO\\ISSQN\\vOutro", szvOutro, 1);
		pszValoresImpostoConfigurado[6] = String.valueOf(szvOutro).trim();

		Utils.retornarValorTag("IMPOSTO\\ISSQN\\vDescIncond", szvDescIncond, 1);
		pszValoresImpostoConfigurado[7] = String.valueOf(szvDescIncond).trim();

		Utils.retornarValorTag("IMPOSTO\\ISSQN\\vDescCond", szvDescCond, 1);
		pszValoresImpostoConfigurado[8] = String.valueOf(szvDescCond).trim();

		Utils.retornarValorTag("IMPOSTO\\ISSQN\\vISSRet", szvISSRet, 1);
		pszValoresImpostoConfigurado[9] = String.valueOf(szvISSRet).trim();

		Utils.retornarValorTag("IMPOSTO\\ISSQN\\indISS", szindISS, 1);
		pszValoresImpostoConfigurado[10] = String.valueOf(szindISS).trim();

		Utils.retornarValorTag("IMPOSTO\\ISSQN\\cServico", szcServico, 1);
		pszValoresImpostoConfigurado[11] = String.valueOf(szcServico).trim();

		Utils.retornarValorTag("IMPOSTO\\ISSQN\\cMun", szcMun, 1);
		pszValoresImpostoConfigurado[12] = String.valueOf(szcMun).trim();

		Utils.retornarValorTag("IMPOSTO\\ISSQN\\cPais", szcPais, 1);
		pszValoresImpostoConfigurado[13] = String.valueOf(szcPais).trim();

		Utils.retornarValorTag("IMPOSTO\\ISSQN\\nProcesso", sznProcesso, 1);
		pszValoresImpostoConfigurado[14] = String.valueOf(sznProcesso).trim();

		Utils.retornarValorTag("IMPOSTO\\ISSQN\\indIncentivo", szindIncentivo, 1);
		pszValoresImpostoConfigurado[15] = String.valueOf(szindIncentivo).trim();

		//Passa os valores lidos para o objeto NFCe.
		try { obj.fnConfigIssqn(pszValoresImpostoConfigurado); }
		catch (TelleviaException e ) { throw e; }
	}

	/**
	 * Input that does not contain ".xml" anywhere is returned unchanged. The match is on the whole
	 * text, so a directory named with ".xml" also takes the reading branch.
	 */
	public static String fnVerificarPathArquivoXML(String pszPathXML, int iTipoEmissao){

		String pszCaminhoArquivo = null;

		//Verifica se existe ".xml" no conteudo passado
		if(!pszPathXML.contains(".xml")) pszCaminhoArquivo = pszPathXML;
		else // Se tiver ".xml" então procura por "/"
		{
			//Procura por "/"
			if(pszPathXML.contains("/"))
			{
				//Separa o nome do path atraves da barra
				String[] strPathXML = pszPathXML.split("/");

				//Pega o nome do arquivo, que está na ultima posição do array
				String pszConteudoArray = strPathXML[strPathXML.length - 1];

				//Pega o path sem o nome do arquivo
				String strPath = pszPathXML.replace(pszConteudoArray, "");

				pszCaminhoArquivo = fnLerLocalArquivo(pszConteudoArray, strPath, iTipoEmissao);

				// An empty or blank read result is reported as error -52.
				if(pszCaminhoArquivo.trim().isEmpty()) throw new TelleviaException (-52, "Erro ao ler arquivo");

				// Only this exact declaration followed by CRLF is removed. A declaration ending in
				// a bare LF, or one using other quoting or encoding text, stays in the result.
				pszCaminhoArquivo = pszCaminhoArquivo.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
			}
			else
			{
				//Sem path, apenas o nome do arquivo
				pszCaminhoArquivo = fnLerLocalArquivo(pszPathXML, "", iTipoEmissao);

				if(pszCaminhoArquivo.trim().isEmpty()) throw new TelleviaException (-52, "Erro ao ler arquivo");

				pszCaminhoArquivo = pszCaminhoArquivo.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
			}
		}

		return pszCaminhoArquivo;
	}

	/**Função que separa o path do nome do arquivo original e os salva no array de String.
	 * @param pszCaminhoENomeDoArquivo - Caminho e nome do arquivo
	 * @return Array de String pronto com o path do arquivo já separado do nome do arquivo, ou null se vazio
	 */
	public static String[] fnTratarStringCaminhoNomeArquivo(String pszCaminhoENomeDoArquivo){

		// Blank input returns null instead of an array, so callers must check for it.
		if(pszCaminhoENomeDoArquivo.trim().isEmpty())
			return null;

		//Caso procure por ./Reimpressao/ ele já apaga o ./
		pszCaminhoENomeDoArquivo = pszCaminhoENomeDoArquivo.replace("./", "");

		String[] pszCaminhoNomeArquivo = new String[2];

		// lastIndexOf gives -1 when there is no "/", so the index becomes 0, the path is "" and
		// the whole string is the name. For "./Reimpressao/nota.xml" the text becomes
		// "Reimpressao/nota.xml", the index is 12, the path is "Reimpressao/" and the name is
		// "nota.xml".
		int iUltimaBarra = pszCaminhoENomeDoArquivo.lastIndexOf("/") + 1; //Para deixar a barra como escopo do path

		pszCaminhoNomeArquivo[0] = pszCaminhoENomeDoArquivo.substring(0, iUltimaBarra); //Salva path com barra

		pszCaminhoNomeArquivo[1] = pszCaminhoENomeDoArquivo.substring(iUltimaBarra, pszCaminhoENomeDoArquivo.length()); //Salva nome do arquivo

		return pszCaminhoNomeArquivo;
	}

	/**Função para ler o conteudo de um arquivo
	 * @param pszPathENome - Caminho e nome do arquivo
	 * @return String do que está no arquivo, ou vazio se não for possível ler
	 * */
	public static String fnLerArquivoIBPTAX(String pszPathENome) throws TelleviaException {

		//Remove os prefixos INTERNO/, EXTERNO/ e ./
		String pszPathPronto = pszPathENome.replace("INTERNO/", "").replace("EXTERNO/", "").replace("./", "");

		String pszCaminhoArq = "";
		String pszNomeArq = "";

		File arquivo = null;

		FileInputStream fis = null;

		String persistencia = "";

		try {
			//Procura por "/" para separar o caminho do nome do arquivo
			if( pszPathPronto.contains("/") )
			{
				// The name is everything after the last "/". The path is what remains once that
				// name is removed, by replacing all of its occurrences.
				pszNomeArq = pszPathPronto.substring(pszPathPronto.lastIndexOf("/")+1, pszPathPronto.length());
				pszCaminhoArq = pszPathPronto.replace(pszNomeArq, "");
				arquivo = new File(pszCaminhoArq, pszNomeArq);
			}
			else
			{
				// Sem caminho: procura o arquivo no armazenamento externo
				arquivo = new File(Environment.getExternalStorageDirectory(), pszPathPronto);
			}

			fis = new FileInputStream(arquivo);
			// The buffer is sized from the file length at open time, cast to int.
			byte[] buffer = new byte[(int) arquivo.length()];
			try {
				fis.read(buffer);
				// The bytes are decoded as UTF-8.
				persistencia = new String(buffer, "UTF-8");
				fis.close();
			} catch (Exception e) { }
		} catch (FileNotFoundException ex) {  }

		return persistencia;
	}
}
