/*
 * Keeps the auxiliary NFSe values, plus company and configuration values, as strings that start
 * empty. They are read and written either through getters and setters or by tag name. pesquisarTag
 * and inserirTag each map 23 tag names to fields through an equals chain, and those names are the
 * NFSe child element names that ElementosXmlAuxiliar creates. Values are stored as given and
 * returned as a fresh char array. Any other name throws TelleviaException with the same message in
 * both directions.
 */
package br.com.tellevia.framework.mobile.gne.nfse.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Classe que engloba os atributos auxiliares da NFSe, consultados e inseridos
 * pelo nome da tag através de pesquisarTag e inserirTag.
 */
class NfseAuxiliar extends Tags {
	/**
	 * Several tag names differ from the field names. respRet is "RespRetencao", aliqIss is
	 * "ValAliqISS", timeOut is "TimeoutRet", tributMun is "TributMunicipio", iteListServ is
	 * "IteListServico", tributavel is "Tributavel", historicoXML is "HistoricoXML",
	 * impressaoCompleta is "ImpressaoCompleta", localArquivos is "LocalArquivos" and
	 * enderecoServidor is "EnderecoServidor".
	 */
	private String respRet = "";
	/**
	 * Each field starts as "", so a lookup before any insert returns an empty array.
	 */
	private String tributavel = "";
	private String aliqIss = "";
	private String rpsNumero = "";
	private String rpsSerie = "";
	private String rpsTipo = "";
	private String natOp = "";
	private String timeOut = "";
	/**
	 * OPtSn and Status are the only fields that begin with a capital letter. Their setters assign
	 * without this. because the parameter names differ in case.
	 */
	private String OPtSn = "";
	private String incCult = "";
	private String Status = "";
	private String tpAmb = "";
	private String estadoCfe = "";
	private String emppk = "";
	private String empck = "";
	private String empco = "";
	private String tributMun = "";
	private String iteListServ = "";
	/**
	 * Holds whatever string is inserted under the tag "xml" and is never parsed here.
	 */
	private String xml = "";
	private String historicoXML = "";
	private String impressaoCompleta = "";
	private String localArquivos = "";
	private String enderecoServidor = "";

	public String getEmppk() {
		return emppk;
	}

	public void setEmppk(String emppk) {
		this.emppk = emppk;
	}

	public String getEmpck() {
		return empck;
	}

	public void setEmpck(String empck) {
		this.empck = empck;
	}

	public String getEmpco() {
		return empco;
	}

	public void setEmpco(String empco) {
		this.empco = empco;
	}

	public String getRespRet() {
		return respRet;
	}

	public void setRespRet(String respRet) {
		this.respRet = respRet;
	}

	public String getHistoricoXML() {
		return historicoXML;
	}

	public void setHistoricoXML(String historicoXML) {
		this.historicoXML = historicoXML;
	}

	public String getImpressaoCompleta() {
		return impressaoCompleta;
	}

	public void setImpressaoCompleta(String impressaoCompleta) {
		this.impressaoCompleta = impressaoCompleta;
	}

	public String getLocalArquivos() {
		return localArquivos;
	}

	public void setLocalArquivos(String localArquivos) {
		this.localArquivos = localArquivos;
	}

	public String getEnderecoServidor() {
		return enderecoServidor;
	}

	public void setEnderecoServidor(String enderecoServidor) {
		this.enderecoServidor = enderecoServidor;
	}

	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException {
		String valor = "";
		if (tag.equals("EmpPK")) {
			valor = getEmppk();
		} else if (tag.equals("EmpCK")) {
			valor = getEmpck();
		} else if (tag.equals("EmpCO")) {
			valor = getEmpco();
		} else if (tag.equals("rpsNumero")) {
			valor = getRpsNumero();
		} else if (tag.equals("rpsSerie")) {
			valor = getRpsSerie();
		} else if (tag.equals("rpsTipo")) {
			valor = getRpsTipo();
		} else if (tag.equals("natOp")) {
			valor = getNatOp();
		} else if (tag.equals("OPtSn")) {
			valor = getOPtSn();
		} else if (tag.equals("incCult")) {
			valor = getIncCult();
		} else if (tag.equals("Status")) {
			valor = getStatus();
		} else if (tag.equals("tpAmb")) {
			valor = getTpAmb();
		} else if (tag.equals("EstadoCFe")) {
			valor = getEstadoCfe();
		} else if (tag.equals("Tributavel")) {
			// The Tributavel and ValAliqISS branches are in a different order than in inserirTag.
			// This does not change the results, because each name matches exactly one branch.
			valor = getTributavel();
		} else if (tag.equals("ValAliqISS")) {
			valor = getAliqIss();
		} else if (tag.equals("RespRetencao")) {
			valor = getRespRet();
		} else if (tag.equals("TributMunicipio")) {
			valor = getTributMun();
		} else if (tag.equals("IteListServico")) {
			valor = getIteListServ();
		} else if (tag.equals("xml")) {
			valor = getXml();
		} else if (tag.equals("TimeoutRet")) {
			valor = getTimeOut();
		} else if (tag.equals("HistoricoXML")) {
			valor = getHistoricoXML();
		} else if (tag.equals("ImpressaoCompleta")) {
			valor = getImpressaoCompleta();
		} else if (tag.equals("LocalArquivos")) {
			valor = getLocalArquivos();
		} else if (tag.equals("EnderecoServidor")) {
			valor = getEnderecoServidor();
		} else {
			// Unknown names are reported with the tag name only, not with the value that was asked
			// for.
			throw new TelleviaException("Tag não encontrada em <NFSe>");
		}
		// A null stored earlier makes toCharArray throw NullPointerException.
		return valor.toCharArray();
	}

	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException {
		if (tag.equals("EmpPK")) {
			setEmppk(valor);
		} else if (tag.equals("EmpCK")) {
			setEmpck(valor);
		} else if (tag.equals("EmpCO")) {
			setEmpco(valor);
		} else if (tag.equals("rpsNumero")) {
			setRpsNumero(valor);
		} else if (tag.equals("rpsSerie")) {
			setRpsSerie(valor);
		} else if (tag.equals("rpsTipo")) {
			setRpsTipo(valor);
		} else if (tag.equals("natOp")) {
			setNatOp(valor);
		} else if (tag.equals("OPtSn")) {
			setOPtSn(valor);
		} else if (tag.equals("incCult")) {
			setIncCult(valor);
		} else if (tag.equals("Status")) {
			setStatus(valor);
		} else if (tag.equals("tpAmb")) {
			setTpAmb(valor);
		} else if (tag.equals("EstadoCFe")) {
			setEstadoCfe(valor);
		} else if (tag.equals("ValAliqISS")) {
			setAliqIss(valor);
		} else if (tag.equals("Tributavel")) {
			setTributavel(valor);
		} else if (tag.equals("RespRetencao")) {
			setRespRet(valor);
		} else if (tag.equals("TributMunicipio")) {
			setTributMun(valor);
		} else if (tag.equals("IteListServico")) {
			setIteListServ(valor);
		} else if (tag.equals("xml")) {
			setXml(valor);
		} else if (tag.equals("TimeoutRet")) {
			setTimeOut(valor);
		} else if (tag.equals("HistoricoXML")) {
			setHistoricoXML(valor);
		} else if (tag.equals("ImpressaoCompleta")) {
			setImpressaoCompleta(valor);
		} else if (tag.equals("LocalArquivos")) {
			setLocalArquivos(valor);
		} else if (tag.equals("EnderecoServidor")) {
			setEnderecoServidor(valor);
		} else {
			throw new TelleviaException("Tag não encontrada em <NFSe>");
		}
	}

	public String getRpsNumero() {
		return rpsNumero;
	}

	public void setRpsNumero(String rpsNumero) {
		this.rpsNumero = rpsNumero;
	}

	public String getRpsSerie() {
		return rpsSerie;
	}

	public void setRpsSerie(String rpsSerie) {
		this.rpsSerie = rpsSerie;
	}

	public String getRpsTipo() {
		return rpsTipo;
	}

	public void setRpsTipo(String rpsTipo) {
		this.rpsTipo = rpsTipo;
	}

	public String getNatOp() {
		return natOp;
	}

	public void setNatOp(String natOp) {
		this.natOp = natOp;
	}

	public String getOPtSn() {
		return OPtSn;
	}

	/**
	 * The parameter differs from the field only in case, so the unqualified name on the left is
	 * the field.
	 */
	public void setOPtSn(String oPtSn) {
		OPtSn = oPtSn;
	}

	public String getIncCult() {
		return incCult;
	}

	public void setIncCult(String incCult) {
		this.incCult = incCult;
	}

	public String getStatus() {
		return Status;
	}

	/**
	 * Status here is the field and status is the parameter, which differ only in case.
	 */
	public void setStatus(String status) {
		Status = status;
	}

	public String getTpAmb() {
		return tpAmb;
	}

	public void setTpAmb(String tpAmb) {
		this.tpAmb = tpAmb;
	}

	public String getEstadoCfe() {
		return estadoCfe;
	}

	public void setEstadoCfe(String estadoCfe) {
		this.estadoCfe = estadoCfe;
	}

	public String getAliqIss() {
		return aliqIss;
	}

	public void setAliqIss(String aliqIss) {
		this.aliqIss = aliqIss;
	}

	public String getTributavel() {
		return tributavel;
	}

	public void setTributavel(String tributavel) {
		this.tributavel = tributavel;
	}
	
	public String getTributMun() {
		return tributMun;
	}

	public void setTributMun(String tributMun) {
		this.tributMun = tributMun;
	}

	public String getIteListServ() {
		return iteListServ;
	}

	public void setIteListServ(String iteListServ) {
		this.iteListServ = iteListServ;
	}

	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}

	/**
	 * This field is served under the tag "TimeoutRet", not under its own name.
	 */
	public String getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(String timeOut) {
		this.timeOut = timeOut;
	}
}
