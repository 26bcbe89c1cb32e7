package br.com.tellevia.framework.mobile;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.nfse.NFSe;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class TelleviaMobile {

	private AComunicacao comm;
	private NFCe nf;
	private Map<String, String> mpConstFramework;
	private int dispatchEnvio = 20000;
	private int dispatchResposta = 20000;
	private int dispatchParametro = 30000;
	private boolean blFlagAplicaComunicacao = false;
	private boolean iniciadoNFCe = false;
	private StringBuilder nomeImpressora_Nfce;
	private StringBuilder tipoAmbiente_Nfce;
	private StringBuilder empCK_Nfce;
	private StringBuilder empPK_Nfce;
	private StringBuilder empCO_Nfce;

	private StringBuilder empCK_Nfse;
	private StringBuilder empPK_Nfse;
	private StringBuilder empCO_Nfse;

	public int tEnviarContingenciaOffline_NFCe(int iQtdDocsContingencia) {
		try {
			ArrayList<String[]> resp;

			if (!iniciadoNFCe)
				construtorNFCe();

			this.nf.GerarXmlAuxiliar();

			resp = this.nf.procuraDescripto(iQtdDocsContingencia, ".ctg");

			iQtdDocsContingencia = (iQtdDocsContingencia == 0) ? resp.get(0).length
					: iQtdDocsContingencia;

			String[] xmlRetorno = this.envioWSDadosXMLAuxiliar(resp.get(0), "",
					iQtdDocsContingencia, false, false);

			int tipoAmb = Integer.valueOf(this.tipoAmbiente_Nfce.toString()).intValue();

			this.nf.verificaRetornoCont(iQtdDocsContingencia, tipoAmb, xmlRetorno,
					resp.get(1));

			log(16, "tEnviarContingenciaOffline_NFCe [Realizado com sucesso]");

			return 1;
		} catch (TelleviaException e) {
			if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				return 0;
			} else {
				log(16, "tEnviarContingenciaOffline_NFCe " + "[ Erro: "
						+ e.getMessage() + "]");
				throw e;
			}
		}
	}

	public int tEnviarContingenciaCancOffline_NFCe(int iQtdDocsContingencia) {
		try {
			ArrayList<String[]> resp;

			if (!this.iniciadoNFCe)
				this.construtorNFCe();

			this.nf.GerarXmlAuxiliar();

			resp = this.nf.procuraDescripto(iQtdDocsContingencia, ".ctgCanc");

			String[] xmlRetorno = this.envioWSDadosXMLAuxiliar(resp.get(0), "",
					iQtdDocsContingencia, false, false);

			int tipoAmb = Integer.valueOf(this.tipoAmbiente_Nfce.toString()).intValue();

			this.nf.verificaRetornoCont(iQtdDocsContingencia, tipoAmb, xmlRetorno,
					resp.get(1));

			log(16, "tEnviarContingenciaCancOffline_NFCe [Realizado com sucesso]");

			return 1;
		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				return 0;
			} else {
				log(16, "tEnviarContingenciaCancOffline_NFCe "
						+ "[ Erro: " + e.getMessage() + "]");
				throw e;
			}
		}
	}

	public int tEnviar_NFCe(String pszDocumentos, String pszParametros,
			int iQtdeDoc, int iTipoRetorno, char[] pszRetorno) {
		try {

			if (!this.iniciadoNFCe)
				this.construtorNFCe();

			this.nf.GerarXmlAuxiliar();

			String[] xmlResp = new String[1];

			String xml = NFCe.lerArquivoTexto(pszDocumentos, true);

			this.envioWSDadosXMLAuxiliar(xml, pszParametros, xmlResp, false, true);

			if (iTipoRetorno == 1) {
				char[] charRetorno = xmlResp[0].trim().toCharArray();

				for (int i = 0; i < charRetorno.length; i++) {
					pszRetorno[i] = charRetorno[i];
				}

			} else if (iTipoRetorno == 2) {
				this.nf.gravarArquivoTXTXml(xmlResp[0].trim(),
						"documentosRetorno.xml", true);
			} else {
				throw new TelleviaException("iTipoRetorno com valor errado, apenas 1 ou 2.");
			}

			log(16, "tEnviarContingenciaCancOffline_NFCe [Realizado com sucesso]");
			return NFCe.erro;
		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				return NFCe.erro;
			} else {
				log(16, "tEnviarContingenciaCancOffline_NFCe "
						+ "[ Erro: " + e.getMessage() + "]");
				throw e;
			}
		}
	}

	public int rNumDocsContingencia_NFCe() {
		int qtdArquivos = 0;

		try {

			if (!this.iniciadoNFCe)
				this.construtorNFCe();

			this.nf.GerarXmlAuxiliar();

			ArrayList<byte[]> xmlLidos = new ArrayList<byte[]>();

			NFCe.lerArquivosMesmaExt(".ctg", xmlLidos);

			qtdArquivos = xmlLidos.size();

			log(16, "rNumDocsContingencia_NFCe " + "["
					+ "Realizado com sucesso" + ". Quantidade de notas: ]" + qtdArquivos);

			return qtdArquivos;
		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				return -1;
			} else {
				log(16, "rNumDocsContingencia_NFCe " + "[ Erro: "
						+ e.getMessage() + "]");
				throw e;
			}
		}

	}

	public int rNumDocsContingenciaCanc_NFCe() {
		int qtdArquivos = 0;
		try {

			if (!this.iniciadoNFCe)
				this.construtorNFCe();

			this.nf.GerarXmlAuxiliar();

			ArrayList<byte[]> xmlLidos = new ArrayList<byte[]>();

			NFCe.lerArquivosMesmaExt(".ctgCanc", xmlLidos);

			qtdArquivos = xmlLidos.size();

			log(16, "rNumDocsContingenciaCanc_NFCe " + "["
					+ "Realizado com sucesso" + ". Quantidade de notas: ]" + qtdArquivos);

			return qtdArquivos;
		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				return -1;
			} else {
				log(16, "rNumDocsContingenciaCanc_NFCe " + "[ Erro: "
						+ e.getMessage() + "]");
				throw e;
			}
		}

	}

	public int tEnvioUnitContingenciaOffLine_NFCe(char[] pszCNPJEmit,
			char[] pszSerie, char[] psznNF, char[] pszProtocolo,
			char[] pszChaveAcesso, char[] pszSitCodigo) {
		try {

			if (!this.iniciadoNFCe)
				this.construtorNFCe();

			this.nf.GerarXmlAuxiliar();

			String[] xmlResp = new String[1];

			String[] retorno = this.nf.procuraDescripto(".ctg");

			String[] xmlRetorno = this.envioWSDadosXMLAuxiliar(retorno[0], "",
					xmlResp, true, false);

			int tipoAmb = Integer.valueOf(this.tipoAmbiente_Nfce.toString()).intValue();

			this.nf.separarInfoCont(retorno[0], xmlRetorno[0], tipoAmb,
					pszCNPJEmit, pszSerie, psznNF, pszProtocolo,
					pszChaveAcesso, pszSitCodigo);

			this.nf.verificaRetornoCont(retorno[0], xmlRetorno[0], retorno[1],
					tipoAmb);

			log(16, "tEnvioUnitContingenciaOffLine_NFCe [Realizado com sucesso]");

			return NFCe.erro;
		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				return NFCe.erro;
			} else {
				log(16, "tEnvioUnitContingenciaOffLine_NFCe "
						+ "[ Erro: " + e.getMessage() + "]");
				throw e;
			}
		}
	}

	public int tEnvioUnitContingenciaCancOffLine_NFCe(char[] pszCNPJEmit,
			char[] pszSerie, char[] psznNF, char[] pszProtocolo,
			char[] pszChaveAcesso, char[] pszSitCodigo) {
		try {

			if (!this.iniciadoNFCe)
				this.construtorNFCe();

			this.nf.GerarXmlAuxiliar();

			String[] retorno = this.nf.procuraDescripto(".ctgCanc");

			String[] xmlResp = new String[1];

			String[] xmlRetorno = this.envioWSDadosXMLAuxiliar(retorno[0], "",
					xmlResp, true, false);

			int tipoAmb = Integer.valueOf(this.tipoAmbiente_Nfce.toString()).intValue();

			this.nf.separarInfoCont(retorno[0], xmlRetorno[0], tipoAmb,
					pszCNPJEmit, pszSerie, psznNF, pszProtocolo,
					pszChaveAcesso, pszSitCodigo);

			this.nf.verificaRetornoCont(retorno[0], xmlRetorno[0], retorno[1],
					tipoAmb);

			log(16, "tEnvioUnitContingenciaCancOffLine_NFCe [Realizado com sucesso]");

			return NFCe.erro;
		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				return NFCe.erro;
			} else {
				log(16, "tEnvioUnitContingenciaCancOffLine_NFCe "
						+ "[ Erro: " + e.getMessage() + "]");
				throw e;
			}
		}
	}

	public int tEnviarEmail_NFCe(String strEmail) {
		try {

			if (!this.iniciadoNFCe)
				this.construtorNFCe();

			this.nf.GerarXmlAuxiliar();

			this.nf.enviarEmail(strEmail);

			log(16, "tEnviarEmail_NFCe [Realizado com sucesso]");

			return NFCe.erro;
		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				return NFCe.erro;
			} else {
				log(16, "tEnviarEmail_NFCe [ Erro: " + e.getMessage()
						+ "]");
				throw e;
			}
		}
	}

	public int iTEF_ImprimirResposta_NFCe(String sArquivo, int iNumeroVias,
			int iCorteEntreVias, int iTravarTeclado) {
		try {

			if (!this.iniciadoNFCe)
				this.construtorNFCe();

			this.nf.GerarXmlAuxiliar();

			String layout = this.nf.geraLayoutTef(sArquivo, iNumeroVias);

			enviarComando(layout);

			log(16, "iTEF_ImprimirResposta_NFCe [Realizado com sucesso]");

			return NFCe.erro;
		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				return NFCe.erro;
			} else {
				log(16, "iTEF_ImprimirResposta_NFCe [ Erro: "
						+ e.getMessage() + "]");
				throw e;
			}
		}
	}

	public int rStatusWS_NFCe() {
		try {

			if (!this.iniciadoNFCe)
				this.construtorNFCe();

			this.nf.GerarXmlAuxiliar();

			String xml = "<teste>testaComunicacao</teste>";

			String[] resp = new String[2];

			this.envioWSDadosXMLAuxiliar(xml, "", resp, false, false);

			if (NFCe.erro == (606)) {
				NFCe.erro = -8;
			}else if (NFCe.erro == (607)) {
				NFCe.erro = -9;
			}else if (NFCe.erro == (203)) {
				NFCe.erro = -2;
			}

			log(16, "rStatusWS_NFCe [Realizado com sucesso]");

			return NFCe.erro;
		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				return NFCe.erro;
			} else {
				log(16, "rStatusWS_NFCe [ Erro: " + e.getMessage()
						+ "]");
				throw e;
			}
		}
	}

	void memorizarInformacoesEnvioNfce() {
		char[] valorImp = new char[100];
		char[] empCK = new char[100];
		char[] empCO = new char[100];
		char[] empPK = new char[100];
		char[] tipoAmbiente = new char[100];

		NFCe.retornarValorTag("CONFIGURACAO\\TipoAmbiente", tipoAmbiente, 1);
		NFCe.retornarValorTag("CONFIGURACAO\\EmpCK", empCK, 1);
		NFCe.retornarValorTag("CONFIGURACAO\\EmpPK", empPK, 1);
		NFCe.retornarValorTag("CONFIGURACAO\\EmpCO", empCO, 1);
		NFCe.retornarValorTag("CONFIGURACAO\\Impressora", valorImp, 1);

		this.empCK_Nfce = new StringBuilder(String.valueOf(empCK).trim());
		this.empPK_Nfce = new StringBuilder(String.valueOf(empPK).trim());
		this.empCO_Nfce = new StringBuilder(String.valueOf(empCO).trim());
		this.tipoAmbiente_Nfce = new StringBuilder(String.valueOf(tipoAmbiente).trim());
		this.nomeImpressora_Nfce = new StringBuilder(String.valueOf(valorImp).trim());
	}

	void memorizarInformacoesEnvioNfse() {
		char[] empCK = new char[100];
		char[] empCO = new char[100];
		char[] empPK = new char[100];

		NFSe.retornarValorTag("NFSe\\EmpCK", empCK, 0);
		NFSe.retornarValorTag("NFSe\\EmpPK", empPK, 0);
		NFSe.retornarValorTag("NFSe\\EmpCO", empCO, 0);

		this.empCK_Nfse = new StringBuilder(String.valueOf(empCK).trim());
		this.empPK_Nfse = new StringBuilder(String.valueOf(empPK).trim());
		this.empCO_Nfse = new StringBuilder(String.valueOf(empCO).trim());
	}

	public int eGerarQrCode_NFCe(String strUrlQrcode, String strNomeArq) {

		try {
			if (!this.iniciadoNFCe) {
				this.construtorNFCe();
			}

			if(strUrlQrcode.length()>650) {
				throw new TelleviaException("Parâmetro strUrlQrcode deve conter no máximo 650 caracteres.");
			}
			NFCe.gerarQrCode(strUrlQrcode.trim(), strNomeArq, 400, 400);

			log(16, "eGerarQrCode_NFCe [Realizado com sucesso]");

			return NFCe.erro;
		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				return NFCe.erro;
			} else {
				log(16, "eGerarQrCode_NFCe [ Erro: "
						+ e.getMessage() + "]");
				throw e;
			}
		}
	}

	public int ImprimeCodBarras(String StrTipoCodigo, String strDados,
			String strTextoLivre, String strConfigCodigo)
			throws TelleviaException {
		if (!this.iniciadoNFCe) {
			this.construtorNFCe();
		}
		try {
			String comando_CB = this.nf.ImprimeCodBarras(StrTipoCodigo,
					strDados, strTextoLivre, strConfigCodigo);
			int retorno_comando = enviarComando(comando_CB);
			log(16, "ImprimeCodBarras [ C\ufffddigo gerado com sucesso ]");
			return retorno_comando;
		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
				return 0;
			else {
				log(16, "ImprimeCodBarras [ Erro: " + e.getMessage().toString() + " ]");
				throw e;
			}
		}
	}

	private void preDispatch(int typeDispathcer) throws TelleviaException {
		String strValorChave;
		if(typeDispathcer == dispatchEnvio){
			if((strValorChave = mpConstFramework.get("FECHARCOMUNICACAO").trim())!=null && strValorChave.equalsIgnoreCase("TRUE")){
				comm.iniciar();
			}
		}

	}

	private void posDispatch(int typeDispathcer) throws TelleviaException {
		Iterator<String> itComand = this.mpConstFramework.keySet().iterator();
		String strChave = "";
		if(typeDispathcer == dispatchResposta){
			while(itComand.hasNext()){
				strChave = itComand.next();
				if(strChave.equals("FECHARCOMUNICACAO") && this.mpConstFramework.get(strChave.trim()).equalsIgnoreCase("TRUE")){
					if(this.comm.produto==0){

						if(String.valueOf(this.nomeImpressora_Nfce).equals("TELLEVIA")){
							char[] retBin = new char[]{'1','1','1','1','1','1','1','1'};
							char[] ret = new char[1];

							String retBinStr;

							// Consulta o status (ENQ) até o bit menos significativo zerar antes de fechar
							while(retBin[7] == '1'){
								enviarReceberComandoInterno("\u0005", ret);
								retBinStr = String.format("%08d", Integer.valueOf(Integer.toBinaryString(ret[0])));
								retBin = retBinStr.toCharArray();
							}

							this.comm.fechar();
						}else{
							this.comm.fechar();
						}

					}

				}
			}
		}else if(typeDispathcer == dispatchParametro){
			while(itComand.hasNext()){
				strChave = itComand.next();
				if(strChave.equals("APLICACONFIGURACAO") && this.blFlagAplicaComunicacao && mpConstFramework.get(strChave.trim()).equalsIgnoreCase("TRUE")){
					try {
						this.comm.fechar();
						this.comm.iniciar();
						this.blFlagAplicaComunicacao = false;
					} catch(TelleviaComunicacaoException dce){
						throw new TelleviaComunicacaoException("Não pode executar a Aplicação das configurações de Comunicação. [CAUSE :"+dce.getMessage()+"]");
					}

				}
			}
		}
	}
}
