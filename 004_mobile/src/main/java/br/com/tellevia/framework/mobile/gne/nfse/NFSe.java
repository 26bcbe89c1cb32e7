package br.com.tellevia.framework.mobile.gne.nfse;

import android.os.Environment;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlConsulta;
import br.com.tellevia.framework.mobile.gne.nfse.xml.Objetos;
import br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfse.xml.Xml_ElementosEnvioNFSe;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.XMLOutputter;

/**
 * Builds an NFSe from persisted sections (opening, service items, closing) and queries issued
 * notes. The public erro field holds the last status. It is 1 after a successful call, and 0, -2,
 * -99 or -123 is set just before some TelleviaExceptions.
 */
public class NFSe extends Utils {
	public int erro = 0;

	private Persistencia objPers;

	private String[] persAbertura;
	private String[] persVenda;
	private String[] persEncerra;
	private ArrayList<String[]> listaVenda;

	/**
	 * Static, so it is shared by every NFSe instance and obtained once when the class is loaded.
	 */
	public static Op_XmlAuxiliar xmlAuxi = (Op_XmlAuxiliar) Objetos.getInstance(5);

	public int abrirNFSePersistencia(final String[] valor) throws TelleviaException {
		objPers = new AberturaNfse();
		log(16, "Abertura NFSe: verificando tags");
		for (int i = 3; i < valor.length; i++) {
			if (!valor[i].equals("")) {
				for (int j = 3; j < 11; j++) {
					if(valor[i].equals("")) {
						erro = 0;
						throw new TelleviaException("Erro na quantidade de parâmetos obrigatórios informados.");
					}
				}
				break;
			}
		}

		// tag, minimo_array and maximo_array are parallel: entry k of each describes valor[k].
		// cMun is bounded at 7 on both sides and uf at most 2.
		final String[] tag = { "cpfCnpjEst", "razao", "lgr", "tipoLgr", "nro", "cpl", "bairro", "cMun", "xMun",
				"uf", "cep", "email" };

		final int[] minimo_array = { 1, 1, 1, 1, 1, 1, 1, 7, 1, 1, 1, 1 };

		final int[] maximo_array = { 30, 115, 125, 10, 
				10, 60, 60, 7, 255, 2, 10, 80 };

		// Lê a persistencia anterior e processa a nova, adicionando-a a persistencia
		objPers.processar(tag, valor, 0, minimo_array, maximo_array);
		// Retornando de maneira correta.
		erro = 1;
		return erro;
	}

	/**
	 * Validates and persists one service item. valor needs at least five entries, because valor[4]
	 * is read after the loop whatever its length.
	 */
	public int venderNFCePersistencia(final String[] valor) throws TelleviaException {
		objPers = new VendeServNFSe();

		log(16, "Venda NFSe: verificando tags");

		/*
		 * Somente as tags das posições 0, 1, 4 e 5 são obrigatórias; as posições 2 e 3
		 * e as seguintes à 5 não são verificadas.
		 */
		int i = 0;
		// After index 1 the counter is set to 3 and then incremented, so index 4 is checked next.
		// Reaching 5 moves it past the end.
		while (i < valor.length) {
			if (valor[i].equals("")) {
				erro = -123;
				throw new TelleviaException("Tag obrigatória não tem valor preenchido");
			} else {
				if (i == 1)
					i = 3;
				if (i == 5)
					i = valor.length; // fazendo com o loop pare.
			}
			i++;
		}

		// issRetido accepts only "1" or "2".
		if (!valor[4].equals("2") && !valor[4].equals("1")) {
			throw new TelleviaException("Valor inválido para a tag issRetido");
		}

		final String[] tag = { "disc", "valServ", "ValISSRetido", "valIss", "issRetido", "descCond", "descInc",
				"valDed", "valPis", "valCofins", "valINSS", "valIR", "valCSLL" };

		final int[] minimo_array = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };

		final int[] maximo_array = { 2000, 16, 16, 16, 1, 16, 16, 16, 16, 16, 16, 16, 16 };

		// Lê a persistencia anterior e processa a nova, adicionando-a a persistencia
		objPers.processar(tag, valor, 2, minimo_array, maximo_array);

		// Retornando de maneira correta.
		erro = 1;
		return erro;
	}

	/**
	 * respRet may be empty, which skips the range check. Non-numeric text makes Double.valueOf
	 * throw NumberFormatException instead of TelleviaException. The bound is on the numeric value,
	 * so "2.5" passes this check.
	 */
	public int encerrarNFSePersistencia(final String valor) throws TelleviaException {
		objPers = new EncerrarNFSe();

		log(16, "Encerramento NFSe: verificando tags");
		final String[] tag = { "respRet" };
		final String[] valores = { valor };
		final int[] minimo_array = { 1 };
		final int[] maximo_array = { 1 };

		if (!(valor.equals(""))) {
			double valor_dbl = Double.valueOf(valor);
			if (valor_dbl < 1 || valor_dbl > 3) {
				erro = -99;
				throw new TelleviaException("Parametro respRet foi preenchido com valor inválido, apenas entre 1 e 3");
			}
		}

		// Lê a persistencia anterior e processa a nova, adicionando-a a persistencia
		objPers.processar(tag, valores, 3, minimo_array, maximo_array);

		// Retornando de maneira correta.
		erro = 1;
		return erro;
	}

	/**
	 * Rebuilds the sections from the persistence file and writes the envio document to
	 * EnvioWSNS.xml at the root of external storage, replacing any earlier file. It then returns
	 * the same XML as text.
	 */
	public String gerarXmlEnvio() throws TelleviaException {
		log(16, "Gerando xml NFSe: separando lista persistencia.");
		separarListasPersistencia();

		// cria o arquivo xml de envio para o servidor.
		final File xmlMap = new File(Environment.getExternalStorageDirectory(), "EnvioWSNS.xml");
		try {
			if (!xmlMap.exists())
				xmlMap.createNewFile();
			else {
				xmlMap.delete();
				xmlMap.createNewFile();
			}

			// cria um gerenciador de elementos para módulo gerador
			Xml_ElementosEnvioNFSe gs_danfe = (Xml_ElementosEnvioNFSe) Objetos.getInstance(2);
			final Document doc = new Document();

			try {
				gs_danfe.vinculaAbertura();
				// adiciona os itens (listaVenda)
				for (int i = 0; i < listaVenda.size(); i++) {
					gs_danfe.vinculaVenda(listaVenda.get(i));
				}
				gs_danfe.vinculaTot(persAbertura, persEncerra);

				doc.setRootElement(gs_danfe.envio);
			} catch (Exception e) {
				Objetos.renovarGsDanfe();
				throw e;
			}

			final XMLOutputter xout = new XMLOutputter(); // Criar um XMLOutputter
			final FileWriter arquivo = new FileWriter(xmlMap);
			xout.output(doc, arquivo);

			// remontando os objetos reservados
			gs_danfe = new Xml_ElementosEnvioNFSe();
			Objetos.renovarGsDanfe();

			// Accents are removed only from the returned string; the file written above keeps
			// them.
			String xmlFinal = xout.outputString(doc);
			xmlFinal = retirarAcentuacao(xmlFinal);
			return xmlFinal;
		} catch (Exception exc) {
			log(16, "Encerrar xml: " + exc.getMessage());
			throw new TelleviaException("Erro ao gerar encerramento no xml de envio: " + exc.getMessage());
		}
	}

	/**
	 * Passes Layout the file name written by gerarXmlEnvio. Any TelleviaException is replaced by a
	 * generic one, and erro becomes -99.
	 */
	public StringBuffer gerarArquivoFormatado_Nfse() {
		// gerando arquivo de layout no sdk para requisicao
		try {
			final Layout objlay = new Layout();
			final StringBuffer buf = new StringBuffer();
			objlay.inicializaProcesso("TELLEVIA", "EnvioWSNS.xml", "");
			objlay.xmlVenda(buf);
			return buf;
		} catch (TelleviaException exc) {
			erro = -99;
			throw new TelleviaException("Parâmetro inválido ou ponteiro nulo de parâmetro ");
		}
	}

	/**
	 * Each persistence line is key*values. The key is an optional "NS", then a one-digit section
	 * (0 opening, 1 item, 2 closing), then the item position. Values are separated by '|'. Lines
	 * with an empty key or another section digit are ignored.
	 */
	private void separarListasPersistencia() {
		final ArrayList<String> persistencia = new ArrayList<String>();
		lerPersistenciaPorLinha(persistencia);

		final int nLinhas = persistencia.size();
		String numIndex = "";
		String numPosi = "";

		Op_XmlAuxiliar.lerXmlAuxiliar();
		
		// persAbertura stays 11 nulls when no section-0 line exists. persEncerra is not reset here
		// and keeps its previous value if no section-2 line is found.
		persAbertura = new String[11];
		persVenda = new String[100];
		listaVenda = new ArrayList<String[]>();
		// preenchendo e viculando as persistências a seus respectivos arrays de objetos
		// tags.
		for (int i = 0; i < nLinhas; i++) {

			// A line without '*' yields a single element, and reading index 1 below would then
			// throw.
			final String[] persistencia_leitura = persistencia.get(i).split("\\*");
			// decifrando o item e a posicao à qual pertence.
			if (!persistencia_leitura[0].equals("")) {
				// Removing "NS" lets both key forms written by VendeServNFSe parse alike: "NS13"
				// and "13" both give section 1, position 3.
				numIndex = persistencia_leitura[0].replace("NS", "").substring(0, 1);
				numPosi = persistencia_leitura[0].replace("NS", "").substring(1,
						persistencia_leitura[0].replace("NS", "").length());
			} else {
				numIndex = "6";
			}
			if (numIndex.equals("0")) { // Abertura
				if (!persistencia_leitura[1].equals("")) {
					persAbertura = persistencia_leitura[1].split("\\|");
				}
			} else if (numIndex.equals("1")) { // Item. (assumindo que sempre será posição crescente)
				// The position is appended as a final field. "a|b|" + "Nitem#3|" splits into [a,
				// b, Nitem#3], because split drops the trailing empty string.
				persVenda = (persistencia_leitura[1] + "Nitem#" + numPosi + "|").split("\\|");
				listaVenda.add(persVenda);
			} else if (numIndex.equals("2")) { // Totalizador
				persEncerra = persistencia_leitura[1].split("\\|");
			}

		}
	}

	/**
	 * DATA expects pszInic and pszFim as ddMMyyyy, at least 8 characters. They become
	 * yyyy-MM-ddT00:00:01 and yyyy-MM-ddT23:59:59. Type names are case-sensitive, and any other
	 * value falls back to zeros and empty fields. tpAmb is always "2" here.
	 */
	public String consultaNFSe(String pszTipoIntervalo, String pszInic, String pszFim, String pszSerie,
			String pszChaveAcesso) {
		Op_XmlConsulta gs_consul = new Op_XmlConsulta();
		String xml = "";
		try {
			String cnpj = pesquisarValor("NFSe\\Prestador\\Cnpj", 0);    
			String tpAmb = "2";
			if(pszTipoIntervalo.equals("DATA")) {
				String dataIni = pszInic.substring(4, 8) + "-" + pszInic.substring(2, 4) + "-" + pszInic.substring(0, 2) + "T00:00:01";
				String dataFim = pszFim.substring(4, 8) + "-" + pszFim.substring(2, 4) + "-" + pszFim.substring(0, 2) + "T23:59:59";

				xml = gs_consul.preencherXmlConsultaNFCe("NFSe","0","0","0", "", dataIni, dataFim, cnpj, tpAmb);
			} else if(pszTipoIntervalo.equals("CHAVE")) {
				xml = gs_consul.preencherXmlConsultaNFCe("NFSe", "0","0","0", pszChaveAcesso, "", "", cnpj, tpAmb);
			} else if(pszTipoIntervalo.equals("NUM")) {
				xml = gs_consul.preencherXmlConsultaNFCe("NFSe", pszInic, pszFim, pszSerie, "", "", "", cnpj, tpAmb);
			} else {
				xml = gs_consul.preencherXmlConsultaNFCe("NFSe", "0","0","0","","","",cnpj, tpAmb);
			}

			return xml;
		} catch (TelleviaException exc) {
			erro = -2;
			throw new TelleviaException(exc.getMessage());
		}
	}

	public void GerarXmlAuxiliar() throws TelleviaException {
		try {
			log(1, "interno GerarXmlAuxiliar() NFSe");
			xmlAuxi.GerarXmlAuxiliar();
		} catch (TelleviaException exc) {
			throw new TelleviaException(exc.getMessage());
		}
	}

}
