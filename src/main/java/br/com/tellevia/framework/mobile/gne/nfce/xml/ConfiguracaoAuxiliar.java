/*
 * Holds the CONFIGURACAO settings as strings behind a tag-name interface. inserirTag matches the
 * tag, checks the value when the tag has a rule, and then calls the setter. pesquisarTag maps the
 * same names to getters and returns a char array. Flag tags accept only a fixed set of strings and
 * EnderecoServidor is capped at 500 chars, while the rest are stored as given. Several accessors
 * are package-private, so outside this package those settings are reached only by tag name, and
 * any name not in the chains throws TelleviaException.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds the <CONFIGURACAO> settings. Some tag names differ from field names (IdToken sets idToken,
 * SalvarXMLPDF sets salvarXML), so both dispatch chains must be changed together.
 */
class ConfiguracaoAuxiliar extends Tags {
	/**
	 * These first fields are package-private, so classes in this package can assign them directly
	 * and skip inserirTag.
	 */
	String arredondarTruncar = "";
	String historicoXML = "";
	String layoutImpressao = "";
	String localArquivos = "";
	String localLogo = "";
	String qrcodeBMP = "";
	String serieContingencia = "";
	String versaoQRCode = "";
	String troco = "";
	/**
	 * The private fields from here on are reached only through accessors or tag names. Several tag
	 * names differ from their fields, for example CancInutilizaAutomatico for cancInutiliza and
	 * EnderecoServidor for endServ.
	 */
	private String EmpPK = "";
	private String EmpCK = "";
	private String EmpCO = "";
	private String Modelo = "";
	private String TipoNF = "";
	private String TipoAmbiente = "";
	private String EstadoCFe = "";
	private String Impressora = "";
	private String idToken = "";
	private String token = "";
	/**
	 * Holds "0" or "1" when filled through the CancInutilizaAutomatico tag.
	 */
	private String cancInutiliza = "";
	private String salvarPDF = "";
	private String salvarXML = "";
	/**
	 * Through inserirTag this can also hold "2", unlike the other flags.
	 */
	private String impCompleta = "";
	private String ajustarValor = "";
	private String avisoCont = "";
	private String numAuto = "";
	private String habSat = "";
	/**
	 * At most 500 chars when filled through the EnderecoServidor tag.
	 */
	private String endServ = "";
	
	/**
	 * Holds "0" or "1" when set through inserirTag. The public setter skips that check.
	 */
	public String getSalvarXML() {
		return salvarXML;
	}

	public void setSalvarXML(String salvarXML) {
		this.salvarXML = salvarXML;
	}

	/**
	 * Filled by the SalvarDanfePDF tag. The setter below takes any string.
	 */
	public String getSalvarPDF() {
		return salvarPDF;
	}

	public void setSalvarPDF(String salvarPDF) {
		this.salvarPDF = salvarPDF;
	}
	/**
	 * Package-private, so code outside this package reaches IdToken and Token through the tag
	 * methods.
	 */
	String getIdToken() {
		return idToken;
	}

	void setIdToken(String idToken) {
		this.idToken = idToken;
	}

	String getToken() {
		return token;
	}

	void setToken(String token) {
		this.token = token;
	}

	public String getEmpPK() {
		return EmpPK;
	}

	public void setEmpPK(String empPK) {
		EmpPK = empPK;
	}

	public String getEmpCO() {
		return EmpCO;
	}

	public void setEmpCO(String empCO) {
		EmpCO = empCO;
	}

	public String getModelo() {
		return Modelo;
	}

	public void setModelo(String modelo) {
		Modelo = modelo;
	}

	public String getTipoNF() {
		return TipoNF;
	}

	public void setTipoNF(String tipoNF) {
		TipoNF = tipoNF;
	}


	public String getTipoAmbiente() {
		return TipoAmbiente;
	}

	public void setTipoAmbiente(String tipoAmbiente) {
		TipoAmbiente = tipoAmbiente;
	}

	public String getEstadoCFe() {
		return EstadoCFe;
	}

	public void setEstadoCFe(String estadoCFe) {
		EstadoCFe = estadoCFe;
	}

	public String getArredondarTruncar() {
		return arredondarTruncar;
	}
	public void setArredondarTruncar(String arredondarTruncar) {
		this.arredondarTruncar = arredondarTruncar;
	}
	public String getHistoricoXML() {
		return historicoXML;
	}
	public void setHistoricoXML(String historicoXML) {
		this.historicoXML = historicoXML;
	}
	public String getLayoutImpressao() {
		return layoutImpressao;
	}
	public void setLayoutImpressao(String layoutImpressao) {
		this.layoutImpressao = layoutImpressao;
	}
	public String getLocalArquivos() {
		return localArquivos;
	}
	public void setLocalArquivos(String localArquivos) {
		this.localArquivos = localArquivos;
	}
	public String getLocalLogo() {
		return localLogo;
	}
	public void setLocalLogo(String localLogo) {
		this.localLogo = localLogo;
	}
	public String getQrcodeBMP() {
		return qrcodeBMP;
	}
	public void setQrcodeBMP(String qrcodeBMP) {
		this.qrcodeBMP = qrcodeBMP;
	}
	public String getSerieContingencia() {
		return serieContingencia;
	}
	public void setSerieContingencia(String serieContingencia) {
		this.serieContingencia = serieContingencia;
	}
	public String getVersaoQRCode() {
		return versaoQRCode;
	}
	public void setVersaoQRCode(String versaoQRCode) {
		this.versaoQRCode = versaoQRCode;
	}
	public String getTroco() {
		return troco;
	}
	public void setTroco(String troco) {
		this.troco = troco;
	}

	/**
	 * Each tag is validated before its setter runs, so a rejected value leaves the previous
	 * setting in place. The first group of tags is stored unchecked, null included.
	 */
	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException {
					
		// A null tag throws NullPointerException here. The names are distinct, so branch order
		// never changes which setter runs. A new tag needs a branch here and in pesquisarTag.
		if (tag.equals("EmpPK"))
			setEmpPK(valor);
		else if (tag.equals("EmpCK"))
			setEmpCK(valor);
		else if (tag.equals("EmpCO"))
			setEmpCO(valor);
		else if (tag.equals("Modelo"))
			setModelo(valor);
		else if (tag.equals("TipoNF"))
			setTipoNF(valor);
		else if (tag.equals("TipoAmbiente"))
			setTipoAmbiente(valor);
		else if (tag.equals("EstadoCFe"))
			setEstadoCFe(valor);
		else if (tag.equals("Impressora"))
			setImpressora(valor);
		else if (tag.equals("IdToken"))
			setIdToken(valor);
		else if (tag.equals("Token"))
			setToken(valor);
		else if (tag.equals("CancInutilizaAutomatico")){
			// Flag tags accept only the exact strings "0" or "1", so "true", " 1" and "01" are
			// rejected. A null value throws NullPointerException here.
			if (!valor.equals("0") && !valor.equals("1")){
				throw new TelleviaException( "Valor da tag CancInutilizaAutomatico está invalido" );
			}
			// Reached only after the check above passes, so cancInutiliza holds "0" or "1"
			// whenever it is set by tag.
			setCancInutiliza(valor);
		}
		
		else if (tag.equals("SalvarDanfePDF")){
			if (!valor.equals("0") && !valor.equals("1")){
				throw new TelleviaException( "Valor da tag SalvarDanfePDF está invalido" );
			}
			// The SalvarDanfePDF tag writes salvarPDF. Because the names differ, pesquisarTag must
			// map the same tag to getSalvarPDF.
			setSalvarPDF(valor);
		}
		else if (tag.equals("SalvarXMLPDF")){
			if (!valor.equals("0") && !valor.equals("1")){
				throw new TelleviaException( "Valor da tag SalvarXMLPDF está invalido" );
			}
			// The SalvarXMLPDF tag writes salvarXML, not salvarPDF, even though the tag name
			// mentions PDF.
			setSalvarXML(valor);
		}
		else if (tag.equals("ImpressaoCompleta")){
			// ImpressaoCompleta is the only flag with a third accepted value, "2".
			if (!valor.equals("0") && !valor.equals("1") && !valor.equals("2")){
				// Example: "2" passes here, but the same value would throw under any other flag
				// tag. "3" throws here too.
				throw new TelleviaException( "Valor da tag ImpressaoCompleta está invalido" );
			}
			setImpCompleta(valor);
		}
		else if (tag.equals("AjustarValorFPgto")){
			if (!valor.equals("0") && !valor.equals("1")){
				throw new TelleviaException( "Valor da tag AjustarValorFPgto está invalido" );
			}
			// Stored in ajustarValor and read back under AjustarValorFPgto.
			setAjustarValor(valor);
		}
		else if (tag.equals("AvisoContingencia")){
			if (!valor.equals("0") && !valor.equals("1")){
				throw new TelleviaException( "Valor da tag AvisoContingencia está invalido" );
			}
			// Stored in avisoCont. The tag name and the field name differ.
			setAvisoCont(valor);
		}
		
		else if (tag.equals("NumeracaoAutomatica")){
			if (!valor.equals("0") && !valor.equals("1")){
				throw new TelleviaException( "Valor da tag NumeracaoAutomatica está invalido" );
			}
			// Stored in numAuto and read back under NumeracaoAutomatica.
			setNumAuto(valor);
		}
		
		else if (tag.equals("HabilitarSAT")){
			if (!valor.equals("0") && !valor.equals("1")){
				throw new TelleviaException( "Valor da tag HabilitarSAT está invalido" );
			}
			// Stored in habSat. As with every flag, a rejected value leaves the field unchanged.
			setHabSat(valor);
		}else if (tag.equals("EnderecoServidor")){
			// The limit uses String.length(), so it counts UTF-16 chars. A 500-char value passes
			// even if it encodes to more than 500 bytes.
			if(valor.length()>500){
				// Example: a 500-char value is stored and a 501-char value throws. A null valor
				// fails earlier, with NullPointerException at the length call.
				throw new TelleviaException( "Tag 'CONFIGURACAO\\EnderecoServidor' deve conter no máximo 500 bytes" );
			}
			setEndServ(valor);
		}
		else if (tag.equals("ArredondarTruncar"))
			setArredondarTruncar(valor);
		else if (tag.equals("HistoricoXML"))
			setHistoricoXML(valor);
		else if (tag.equals("LayoutImpressao"))
			setLayoutImpressao(valor);
		else if (tag.equals("LocalArquivos"))
			setLocalArquivos(valor);
		else if (tag.equals("LocalLogo"))
			setLocalLogo(valor);
		else if (tag.equals("QrcodeBMP"))
			setQrcodeBMP(valor);
		else if (tag.equals("SerieContingencia"))
			setSerieContingencia(valor);
		else if (tag.equals("VersaoQRCode"))
			setVersaoQRCode(valor);
		else if (tag.equals("TrocoUltimaNFCe"))
			setTroco(valor);
		else
			throw new TelleviaException("Tag não encontrada em <CONFIGURACAO>");
			
	}

	/**
	 * Keys mirror inserirTag.
	 */
	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException {
		// Placeholder only. Each matched branch overwrites it.
		String valor = "";
						
		// EmpCK, Impressora, IdToken and Token have package-private getters, so these branches are
		// how code outside the package reads them.
		if (tag.equals("EmpPK"))
			valor = getEmpPK();
		else if (tag.equals("EmpCK"))
			valor = getEmpCK();
		else if (tag.equals("EmpCO"))
			valor = getEmpCO();
		else if (tag.equals("Modelo"))
			valor = getModelo();
		else if (tag.equals("TipoNF"))
			valor = getTipoNF();
		else if (tag.equals("TipoAmbiente"))
			valor = getTipoAmbiente();
		else if (tag.equals("EstadoCFe"))
			valor = getEstadoCFe();
		else if (tag.equals("Impressora"))
			valor = getImpressora();
		else if (tag.equals("IdToken"))
			valor = getIdToken();
		else if (tag.equals("Token"))
			valor = getToken();
		else if (tag.equals("CancInutilizaAutomatico"))
			valor = getCancInutiliza();
		else if (tag.equals("SalvarDanfePDF"))
			valor = getSalvarPDF();
		else if (tag.equals("SalvarXMLPDF"))
			valor = getSalvarXML();
		
		else if (tag.equals("ImpressaoCompleta"))
			valor = getImpCompleta();
		
		else if (tag.equals("AjustarValorFPgto"))
			valor = getAjustarValor();
		
		else if (tag.equals("NumeracaoAutomatica"))
			valor = getNumAuto();
		
		else if (tag.equals("AvisoContingencia"))
			valor = getAvisoCont();
		else if (tag.equals("HabilitarSAT"))
			valor = getHabSat();
		else if (tag.equals("EnderecoServidor"))
			valor = getEndServ();
		else if (tag.equals("ArredondarTruncar"))
			valor = getArredondarTruncar();
		else if (tag.equals("HistoricoXML"))
			valor = getHistoricoXML();
		else if (tag.equals("LayoutImpressao"))
			valor = getLayoutImpressao();
		else if (tag.equals("LocalArquivos"))
			valor = getLocalArquivos();
		else if (tag.equals("LocalLogo"))
			valor = getLocalLogo();
		else if (tag.equals("QrcodeBMP"))
			valor = getQrcodeBMP();
		else if (tag.equals("SerieContingencia"))
			valor = getSerieContingencia();
		else if (tag.equals("VersaoQRCode"))
			valor = getVersaoQRCode();
		else if (tag.equals("TrocoUltimaNFCe"))
			valor = getTroco();
		else
			throw new TelleviaException("Tag não encontrada em <CONFIGURACAO>");
		
		// Returns a new array on each call. Any setting left null by a setter or by an unchecked
		// tag throws NullPointerException here.
		return valor.toCharArray();
	}

	/**
	 * Package-private like getIdToken. Outside the package, Impressora is read through
	 * pesquisarTag.
	 */
	String getImpressora() {
		return Impressora;
	}

	void setImpressora(String impressora) {
		Impressora = impressora;
	}

	/**
	 * Package-private. Outside the package, EmpCK is read and written only by tag name.
	 */
	String getEmpCK() {
		return EmpCK;
	}

	void setEmpCK(String empCK) {
		EmpCK = empCK;
	}

	public String getCancInutiliza() {
		return cancInutiliza;
	}

	/**
	 * Accepts any string. Only inserirTag restricts CancInutilizaAutomatico to "0" or "1".
	 */
	public void setCancInutiliza(String cancInutiliza) {
		this.cancInutiliza = cancInutiliza;
	}

	public String getImpCompleta() {
		return impCompleta;
	}

	/**
	 * Accepts any string. Only inserirTag limits ImpressaoCompleta to "0", "1" or "2".
	 */
	public void setImpCompleta(String impCompleta) {
		this.impCompleta = impCompleta;
	}

	public String getAjustarValor() {
		return ajustarValor;
	}

	/**
	 * Any string is accepted here. The 0/1 rule exists only in inserirTag.
	 */
	public void setAjustarValor(String ajustarValor) {
		this.ajustarValor = ajustarValor;
	}

	public String getAvisoCont() {
		return avisoCont;
	}

	public void setAvisoCont(String avisoCont) {
		this.avisoCont = avisoCont;
	}

	public String getNumAuto() {
		return numAuto;
	}

	public void setNumAuto(String numAuto) {
		this.numAuto = numAuto;
	}

	public String getHabSat() {
		return habSat;
	}

	public void setHabSat(String habSat) {
		this.habSat = habSat;
	}

	public String getEndServ() {
		return endServ;
	}

	/**
	 * No length cap here. The 500-char limit is applied only in inserirTag.
	 */
	public void setEndServ(String endServ) {
		this.endServ = endServ;
	}
	
	
}
