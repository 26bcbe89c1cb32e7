/*
 * Wraps a SAT device implementation chosen from configuration and exposes its operations: send XML
 * to the web service, open communication, send sale data, cancel the last sale, build the cancel
 * XML, build print buffers through Layout, and read extended info from configuration.
 * abrirComunicacao must run before enviarDados, cancelarUltimaVenda and
 * ConsultarStatusOperacional, because it sets the implementation they call. The methods share
 * state through the configuration store read by pesquisarValor and written by RegAlterarValor. For
 * example, chaveConsulta is written here when building a cancel XML and by Urano after a send or
 * cancel, and it is read back by fnInfoEstendida_SAT index "4".
 */
package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.sat.xml.Objetos;
import br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar;
import br.com.tellevia.framework.mobile.webservice.ComunicacaoWS;

import java.util.Arrays;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.XMLOutputter;

public class Sat extends Utils {

	/**
	 * One web-service client per Sat instance, used only by fnEnviarXML.
	 */
	private ComunicacaoWS WS = new ComunicacaoWS();
	private ComunicacaoWS getComunicacaoWS()	{
		return WS;
	}
	
	/**
	 * Stays null until fnIdentificarSAT recognises a brand, so calling through getObjSat before
	 * abrirComunicacao throws NullPointerException.
	 */
	private Interface_Sat objSat = null;
	private Interface_Sat getObjSat()	{
		return objSat;
	}
	private void setObjSat(Interface_Sat objSat)	{
		this.objSat = objSat;
	}
	
	/**
	 * Replaced by a fresh Layout on each print-formatting call, so it holds the layout from the
	 * latest call.
	 */
	private Layout objLayout = null;
	public Layout getObjLayout()	{
		return objLayout;
	}
	public void setObjLayout(Layout objLayout)	{
		this.objLayout = objLayout;
	}
	
	/**
	 * Only "URANO" and "TELLEVIA" are recognised. Any other value keeps whatever implementation was
	 * set before, which is null if none was ever set.
	 */
	private void fnIdentificarSAT()	{
		String pszMarcaSAT = Utils.pesquisarValor("CONFIGURACAO\\marcaSAT", 2);
		
		if (pszMarcaSAT.equals("URANO"))	setObjSat(new Urano());
		else if (pszMarcaSAT.equals("TELLEVIA"))	setObjSat(new Tellevia());
	}
	
	public int fnEnviarXML_SAT(String pszPathXML, Context context, int iTimeout) throws TelleviaException	{
		return fnEnviarXML(pszPathXML, context, iTimeout);
	}
	
	private int fnEnviarXML(String pszPathXML, Context context, int iTimeout) throws TelleviaException	{
		// fnSairFuncao runs only on the normal path. A thrown TelleviaException leaves without it.
		fnAbrirFuncao("fnEnviarXML_SAT", pszPathXML, context + "", iTimeout + "");
    	int iRetorno = 0;
    	
		try	{
			fnAuditar("Verificando XML de envio");
			if (fnTaVazio(pszPathXML))
				throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro [ pszPathXML ]");

			String pszEnvioXML = null;
			// Three input forms are accepted: inline XML (detected by "><"), a path containing
			// "/", or a bare name containing ".xml". Inline XML only loses its CRLFs and keeps any
			// declaration.
			if (pszPathXML.contains("><"))	
				pszEnvioXML = pszPathXML.replace("\r\n",  "");
			else if (pszPathXML.contains("/"))	{
				// The path is split into file name and directory. Example: "/sdcard/sat/venda.xml"
				// gives the name "venda.xml" and, after removing the name, the directory
				// "/sdcard/sat/".
				String[] strPathXML = pszPathXML.split("/");
				String pszNomeArquivo = strPathXML[strPathXML.length - 1];
				String strPathArquivo = pszPathXML.replace(pszNomeArquivo, "");
				
				pszEnvioXML = fnLerLocalArquivo(pszNomeArquivo, strPathArquivo, 2);
				
				if (fnTaVazio(pszEnvioXML))	throw new TelleviaException(-52, "Erro encontrado: Erros ao gravar/ler em arquivo temporario de XML [ " + pszPathXML + " ]");
					
				// The UTF-8 declaration is stripped only when CRLF follows it exactly. All
				// remaining CRLFs are then removed, so the web service receives one line.
				pszEnvioXML = pszEnvioXML.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n",  "").replace("\r\n",  "");
			}
			else if (pszPathXML.contains(".xml"))	{
				// O caminho para o aquivo XML a ser enviado
				pszEnvioXML = fnLerLocalArquivo(pszPathXML, "", 2);
				
				if (fnTaVazio(pszEnvioXML))	throw new TelleviaException(-52, "Erro encontrado: Erros ao gravar/ler em arquivo temporario de XML [ " + pszPathXML + " ]");

				pszEnvioXML = pszEnvioXML.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n",  "").replace("\r\n",  "");
			}
			else 
				throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro [ pszPathXML ]");
			
			// The web-service result becomes iRetorno, which is passed back through fnSairFuncao.
			iRetorno = getComunicacaoWS().fnEnviarXmlSat(pszEnvioXML, context, iTimeout);
		}
		catch (TelleviaException e)	{
			throw e;
		}
		return fnSairFuncao("fnEnviarXML_SAT", iRetorno);
	}
	
	/**
	 * Static, so every Sat instance shares the one object obtained from Objetos when the class is
	 * initialised.
	 */
	public static Op_XmlAuxiliar xmlAuxi = (Op_XmlAuxiliar) Objetos.getInstance(5);
		
	/**
	 * Re-reads the brand on every call, and a recognised brand creates a new implementation each
	 * time, which drops any channel an earlier one opened.
	 */
	public boolean  abrirComunicacao(Context context)	{
		try	{
			fnIdentificarSAT();
			return getObjSat().abreComunicacao(context);
		}
		catch (TelleviaException e)	{
			throw e;
		}
		
	}

	/**
	 * iTipoEnvio is passed through unchanged. Urano sends the XML as-is for 0 and converts it from
	 * NFC-e for any other value.
	 */
	public String enviarDados(String pszXML, int iTipoEnvio)	{
		String pszRetornoSAT = null;
		try	{
			pszRetornoSAT = getObjSat().enviaDados(pszXML, iTipoEnvio);
		}
		catch (TelleviaException e)	{
			throw e;
		}
		return pszRetornoSAT;
	}
	
	public String cancelarUltimaVenda (String pszChaveAcesso)	{
		String pszRetorno = "";		
		try	{
			//gerar o xml de cancelamento
			String pszXML = gerarXmlCancelamentoUltimaVenda(pszChaveAcesso);
			
			// JDOM's default XMLOutputter writes a CRLF after the declaration, which is what this
			// replace matches, so the string reaches the SAT without a declaration.
			pszXML = pszXML.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n",  "");
		// EnvioSAT.xml is deleted before being written, so the file holds a copy of this request.
		// The SAT itself receives the string, not the file.
		apagarArquivo("EnvioSAT.xml");
	
	gerarArquivo(pszXML, "EnvioSAT.xml");

	pszRetorno = getObjSat().cancelaUltimaVenda(pszXML);
		}
		catch (TelleviaException e)	{
			throw e;
		}
		return pszRetorno;
	}
	
	/**
	 * A non-empty key gets the "CFe" prefix and is stored, so a later call with "" cancels the
	 * same key. Example: "123" becomes "CFe123". An empty key reuses the stored value, and a null
	 * key throws at isEmpty.
	 */
	public String gerarXmlCancelamentoUltimaVenda (String pszChaveAcesso)	{
		try	{
			if(!pszChaveAcesso.isEmpty()){
				pszChaveAcesso = "CFe" + pszChaveAcesso;
				RegAlterarValor("CONFIGURACAO\\chaveConsulta", pszChaveAcesso, 2);
			}else{
				pszChaveAcesso = pesquisarValor("CONFIGURACAO\\chaveConsulta", 2);
			}
			
			// The document is CFeCanc/infCFe (with attribute chCanc) containing ide (CNPJ, signAC,
			// numeroCaixa), emit, dest, total and infAdic. Their output order follows the order of
			// the addContent calls below.
			Document doc = new Document();
			Element CFeCanc = new Element("CFeCanc");
			Element infCFe = new Element("infCFe");
			Element ide = new Element("ide");
			Element ideCNPJ = new Element("CNPJ");
			Element signAc = new Element("signAC");
			Element numCaixa = new Element("numeroCaixa");
			Element emit = new Element("emit");
			Element dest = new Element("dest");
			Element CPF = new Element("CPF");
			Element CNPJ = new Element("CNPJ");
			Element total = new Element("total");
			Element infAdic = new Element("infAdic");

			CFeCanc.addContent(infCFe);
			infCFe.setAttribute("chCanc", pszChaveAcesso);
			infCFe.addContent(ide);
			ide.addContent(ideCNPJ);
			ide.addContent(signAc);
			ide.addContent(numCaixa);

			infCFe.addContent(emit);
			infCFe.addContent(dest);

			String pszVersaoDadosEnt = pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2);
			// dest is kept only for version "0.06" when CPF is not "NAO INFORMADO". An
			// 11-character value becomes CPF, a 14-character value becomes CNPJ, and any other
			// length leaves an empty dest.
			if (pszVersaoDadosEnt.equals("0.06")) {
				String cpf = Utils.pesquisarValor("CONFIGURACAO\\CPF", 2);
				if (!cpf.equals("NAO INFORMADO")) {
					if (cpf.length() == 11) {
						dest.addContent(CPF);
						CPF.setText(cpf);
					} else if (cpf.length() == 14) {
						dest.addContent(CNPJ);
						CNPJ.setText(cpf);
					}
				} else {
					infCFe.removeContent(dest);
				}
			} else {
				infCFe.removeContent(dest);
			}

			// The ide texts can be filled after the tree is built because nothing is serialised
			// until outputString.
			ideCNPJ.setText(pesquisarValor("IDENTIFICACAO_CFE\\CNPJ", 2));
			signAc.setText(pesquisarValor("IDENTIFICACAO_CFE\\signAC", 2));
			numCaixa.setText(pesquisarValor("IDENTIFICACAO_CFE\\numeroCaixa", 2));

			infCFe.addContent(total);
			infCFe.addContent(infAdic);

			doc.setRootElement(CFeCanc);
			XMLOutputter xout = new XMLOutputter();

			return xout.outputString(doc);


		}
		catch (TelleviaException e)	{
			throw e;
		}
		
	}
	
	
	/**
	 * Mode 0 with xmlVenda formats a sale. The cancel variant below uses mode 1 with
	 * xmlCancelamento. Both fill the caller's buffer.
	 */
	public void gerarArquivoFormatado_Sat(String strPathXML, StringBuffer strBufferImpressao)	{
		try	{
			// Cria o objeto para o gerenciamento de layout
			setObjLayout(new Layout());
			
			// Recupera o nome da impressora via registro de configurao
			String pszNomeImpressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2);
			
			// Inicializa o gerenciador passando o  nome da impressora e o endereo do arquivo de XML
			getObjLayout().inicializaProcesso(pszNomeImpressora, strPathXML, 0);
			
			// Executa o trabalho e retorna a estrutura do layout de impresso
			getObjLayout().xmlVenda(strBufferImpressao);
		}
		catch (TelleviaException e)	{
			throw e;
		}
	}
	
	public void gerarArquivoFormatadoCanc_Sat(String strPathXML, StringBuffer strBufferImpressao)	{
		try	{
			// Cria o objeto para o gerenciamento de layout
			setObjLayout(new Layout());
			
			// Recupera o nome da impressora via registro de configurao
			String pszNomeImpressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2);
			
			// Inicializa o gerenciador passando o  nome da impressora e o endereo do arquivo de XML
			getObjLayout().inicializaProcesso(pszNomeImpressora, strPathXML, 1);
			
			// Executa o trabalho e retorna a estrutura do layout de impresso
			getObjLayout().xmlCancelamento(strBufferImpressao);
		}
		catch (TelleviaException e)	{
			throw e;
		}
	}
	
	public void GerarXmlAuxiliar() throws TelleviaException	{
		try	{
			xmlAuxi.GerarXmlAuxiliar();
		} catch (TelleviaException e)	{
			throw e;
		}
	}
	
	
	/**
	 * Indices up to 7 refresh the data with preencherInfoRetSAT before reading indicesInfoEstSAT.
	 * Higher indices read the array as it stands.
	 */
	public String retornarInfoEstendida (String indice) {
		// Index parsing happens outside the try, so a non-numeric index throws
		// NumberFormatException instead of TelleviaException.
		int indice_int = Integer.valueOf(indice);
		try {
			if (indice_int <= 7)
				preencherInfoRetSAT();
			return indicesInfoEstSAT[indice_int];
		}
		catch (TelleviaException e) 	{
			// A failure for an index under 8 sets erro to 0 with a generic message. Any other
			// index sets erro to -99.
			if (indice_int < 8 && !indice.equals("")) {
				erro = 0;
				throw new TelleviaException("Erro encontrado durante a execucao do metodo.");
			}
			erro = -99;
			throw new TelleviaException("Parametro invalido ou ponteiro nulo de parametro");
		}
	}
	
	
	public int ConsultarStatusOperacional () {
		try {
			return getObjSat().ConsultarStatusOperacional();
		}
		catch (TelleviaException e) {
			throw e;
		}
	}
	
	/**
	 * nomesxmlEncontrado must have at least iQtdDocsContingencia entries. Each pass reads the
	 * return code from Utils.retWS[9].
	 */
	public void fnVerificaRetornoCont_SAT(int iQtdDocsContingencia, int tipoAmb, String[] nomesxmlEncontrado)
	    {
	        int iRetorno = 0, qtdNotasRecusadas = 0;
	        String[] erro = new String[iQtdDocsContingencia];

	        for (int i = 0; i < iQtdDocsContingencia; i++)
	        {
	            try
	            {
	                iRetorno = Integer.parseInt(Utils.retWS[9].toString());
	                // Codes 100, 101, 102, 109 and 150 delete the named XML file when a name is
	                // present. Any other code sets Utils.erro to -1 and keeps the file.
	                if (iRetorno == 100 || iRetorno == 101 || iRetorno == 102
	                        || iRetorno == 109 || iRetorno == 150
	                       )
	                {
	                	if (nomesxmlEncontrado[i] != null){
	                		Utils.fnApagarLocalArquivo(nomesxmlEncontrado[i]);
	                	}
	                }
	            else
	            	Utils.erro = -1;	                        
	            }

	            catch (TelleviaException exc)
	            {
	                
	                // Failures are packed into the front of erro as "name-message", and
	                // qtdNotasRecusadas counts them.
	                erro[qtdNotasRecusadas] = nomesxmlEncontrado[i] + "-" + exc.getMessage();
	                qtdNotasRecusadas++;
	            }
	        }
	        if (qtdNotasRecusadas > 0)
	        {
	            String respostaErros = "";
	            for (int i = 0; i < qtdNotasRecusadas; i++)
	            {
	                respostaErros += erro[i] + "|";
	            }
	            // Arrays.toString prints the whole array, null slots included. Example: 3
	            // documents with one failure gives "[nome-msg, null, null]".
	            throw new TelleviaException("Alguma(s) nota(s) nao foram autorizada(s). Chave(s) de acesso(s) e retorno WS: " + Arrays.toString(erro));
	        }
	    }
	
	
	/**
	 * The status is queried only while VersaoDadosEnt is empty or "xx.xx". Urano's
	 * ConsultarStatusOperacional then stores the version from the device response.
	 */
	public void fnVersaoDadosEnt_SAT_Tellevia ()	{
		
		// Recupera a versao do registro de dados de entrada
        String pszVersaoDadosEnt = Utils.pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2);

        // Verifica pelo conteudo
        if (Utils.fnTaVazio(pszVersaoDadosEnt) || pszVersaoDadosEnt.equals("xx.xx"))
        {
            // Comunica com o servico do SAT
            ConsultarStatusOperacional();
        }
		return;
	}

	/**
	 * Indices "1" to "6" map to configuration keys, and any other index throws -99. The method
	 * returns 1 when a value is found and copied into szRetorno, and 0 when pesquisarValor returns
	 * null.
	 */
	public int fnInfoEstendida_SAT(String strIndice, char[] szRetorno) {

		int iRetorno = 0;
		String strRetorno = null;

		try {	
			// Verifica o indice solicitado
			if (strIndice.equals("1")) // Numero da nota
				strRetorno = Utils.pesquisarValor("IDENTIFICACAO_CFE\\nNF", 2);
			
			else if (strIndice.equals("2")) // Serie da nota
				strRetorno = Utils.pesquisarValor("IDENTIFICACAO_CFE\\nSerie", 2);
			
			else if (strIndice.equals("3")) // Emissao da nota
				strRetorno = Utils.pesquisarValor("IDENTIFICACAO_CFE\\DataHoraEmissao", 2);
			
			
			else if (strIndice.equals("4")) // Chave da nota
			{
				// Holds the key stored by the last Urano send or cancel, or by
				// gerarXmlCancelamentoUltimaVenda.
				strRetorno = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2);
			}
			else if (strIndice.equals("5")) // Url de consulta
				strRetorno = Utils.pesquisarValor("PROD\\urlQRCode", 2);
			
			
			else if (strIndice.equals("6")) // Valor total da ultima venda
				strRetorno = Utils.pesquisarValor("IDENTIFICACAO_CFE\\vTotalCfe", 2);
			
			else
				throw new TelleviaException(-99, "Erro encontrado: Indice invalido/nulo para InfoEstendida");
			
			// Verifica o conteudo
			if (strRetorno != null)	{
				// Converte a string em um ponteiro de caractere e copia o conteudo
				Utils.fnStringToChar(strRetorno, szRetorno);
				iRetorno = 1;
			}
		} catch (TelleviaException e)	{
			throw e;
		}
		return iRetorno;
	}
	
}
