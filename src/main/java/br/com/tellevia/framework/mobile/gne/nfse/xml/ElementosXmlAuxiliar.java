/*
 * Declares one empty JDOM element per auxiliary NFSe value and, in vinculaXml, nests them into a
 * single tree rooted at the nfse element. NFSe gets 23 data children plus a Prestador container,
 * and Prestador holds six elements plus an enderPrest container with eight address elements. The
 * names of NFSe's data children are the same strings that NfseAuxiliar matches in pesquisarTag and
 * inserirTag. The enderPrest child names are the tags EnderPrest accepts. The fields are
 * package-private, so code in this package can set element text before or after linking.
 */
package br.com.tellevia.framework.mobile.gne.nfse.xml;

import org.jdom2.Element;

/**
 * Holds one element per auxiliary NFSe field, and vinculaXml assembles them under nfse. Each
 * instance can be linked only once, because JDOM refuses to add an element that already has a
 * parent.
 */
class ElementosXmlAuxiliar {

	// ABERTURA
	// o nfse
	Element nfse = new Element("NFSe");
	/**
	 * These three names are matched exactly by NfseAuxiliar. Renaming one element means renaming
	 * the matching branch in both of its lookup methods.
	 */
	Element emppk = new Element("EmpPK");
	Element empck = new Element("EmpCK");
	Element empco = new Element("EmpCO");

	Element rpsNumero = new Element("rpsNumero");
	Element rpsSerie = new Element("rpsSerie");
	Element rpsTipo = new Element("rpsTipo");
	Element natOp = new Element("natOp");
	/**
	 * The mixed case "OPtSn" is also the exact tag string NfseAuxiliar compares against, so it
	 * must stay spelled this way in both places.
	 */
	Element optSn = new Element("OPtSn");
	Element incCult = new Element("incCult");
	Element status = new Element("Status");
	Element tpAmb = new Element("tpAmb");
	Element estadoCfe  = new Element("EstadoCFe");
	
	/**
	 * Prestador only groups other elements and gets no text of its own. Its children are attached
	 * in vinculaXml.
	 */
	Element Prestador = new Element("Prestador");
	Element cnpj = new Element("Cnpj");
	Element cpf = new Element("Cpf");
	Element xNome = new Element("xNome");
	Element xFant = new Element("xFant");
	Element im = new Element("IM");
	Element ie = new Element("IE");

	/**
	 * enderPrest sits inside Prestador, not directly under NFSe.
	 */
	Element enderPrest = new Element("enderPrest");
	Element tpEnd = new Element("tpEnd");
	Element xLgr = new Element("xLgr");
	Element nro = new Element("nro");
	Element xBairro = new Element("xBairro");
	Element cMun = new Element("cMun");
	Element uf = new Element("UF");
	Element cep = new Element("CEP");
	Element email = new Element("Email");
	
	Element aliqIss = new Element("ValAliqISS");
	Element tributMun  = new Element("TributMunicipio");
	Element iteListServ = new Element("IteListServico");
	
	Element xml = new Element("xml");
	Element timeoutRet = new Element("TimeoutRet");
	Element respRetencao = new Element("RespRetencao");
	Element tributavel = new Element("Tributavel");
	Element historicoXML = new Element("HistoricoXML");
	Element impressaoCompleta = new Element("ImpressaoCompleta");
	Element localArquivos = new Element("LocalArquivos");
	Element enderecoServidor = new Element("EnderecoServidor");
	// vinculação dos seguimentos ao xml.
	public void vinculaXml() {
		// The serialized order of children follows these addContent calls, not the field
		// declarations. For example, rpsNumero comes out before EmpPK even though EmpPK is
		// declared first.
		nfse.addContent(rpsNumero);
		nfse.addContent(emppk);
		nfse.addContent(empck);
		nfse.addContent(empco);
		nfse.addContent(rpsSerie);
		nfse.addContent(rpsTipo);
		nfse.addContent(natOp);
		nfse.addContent(optSn);
		nfse.addContent(incCult);
		nfse.addContent(status);
		nfse.addContent(tpAmb);
		nfse.addContent(estadoCfe);
		// Prestador is attached before it has children. JDOM keeps the same object in the tree, so
		// the children added next still appear under it.
		nfse.addContent(Prestador);
			Prestador.addContent(cnpj);
			Prestador.addContent(cpf);
			Prestador.addContent(xNome);
			Prestador.addContent(xFant);
			Prestador.addContent(im);
			Prestador.addContent(ie);
			Prestador.addContent(enderPrest);
				enderPrest.addContent(tpEnd);
				enderPrest.addContent(xLgr);
				enderPrest.addContent(nro);
				enderPrest.addContent(xBairro);
				enderPrest.addContent(cMun);
				enderPrest.addContent(uf);
				enderPrest.addContent(cep);
				enderPrest.addContent(email);
		// Once the Prestador subtree is built, the remaining elements are appended at NFSe level
		// again, after Prestador.
		nfse.addContent(aliqIss);
		nfse.addContent(tributMun);
		nfse.addContent(iteListServ);
		nfse.addContent(xml);
		nfse.addContent(timeoutRet);
		nfse.addContent(respRetencao);
		nfse.addContent(tributavel);
		nfse.addContent(historicoXML);
		nfse.addContent(impressaoCompleta);
		nfse.addContent(localArquivos);
		nfse.addContent(enderecoServidor);
		
	}

}
