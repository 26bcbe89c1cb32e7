/*
 * Builds, with JDOM, the XML tree of one fiscal note: root NFe, body infNFe, filled from tagged
 * sale arrays read through Utils.procurarTagPersistencia and from helper objects fetched with
 * Objetos.getInstance. Each vincular method appends its section to infNFe, and JDOM keeps children
 * in insertion order. Callers therefore go in document order: vincularIdeEmit or its contingency
 * twin, the recipient, one vincularDet per item, vincularTotal, then carrier, payment and closing
 * info. vincularDet adds each item's amounts into double fields that vincularTotal reads later.
 * The escolha_ flags, which this class only reads, pick the tax groups written. The header,
 * emitter and transport elements are fields that get attached to a parent once, so one instance
 * builds one note.
 */
package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * Holds the fixed header, emitter and transport nodes as fields, so that later methods such as
 * vincularTotal and vincularTransp can reach nodes placed by earlier ones. Every field is
 * package-private and so visible to the rest of the package, and the object carries state from the
 * first builder call to the last.
 */
class ElementosXmlEnvio {
	/**
	 * A namespace with no prefix, so every element built with it is written in the default
	 * namespace; this one object is passed to every element the class creates, and NFe is moved
	 * into it later.
	 */
	Namespace XSI_NAMESPACE = Namespace.getNamespace("http://www.portalfiscal.inf.br/nfe");
	/**
	 * Root element, created with no namespace; vincularIdeEmit and vincularIdeEmitContingencia
	 * move it into XSI_NAMESPACE before adding infNFe under it.
	 */
	Element NFe = new Element("NFe");
	/**
	 * Body of the note; most vincular methods append their section directly here, so the order of
	 * the calls fixes the order of the sections in the output.
	 */
	Element infNFe = new Element("infNFe",XSI_NAMESPACE);
	
	//IDE
	Element ide = new Element("ide",XSI_NAMESPACE);
	/**
	 * Header children; the ide/emit builders attach them to ide in a fixed sequence and fill them
	 * from IdeAuxiliar, the configuration object and the access key.
	 */
	Element cUF = new Element("cUF",XSI_NAMESPACE);
	Element cNF = new Element("cNF",XSI_NAMESPACE);
	Element natOp = new Element("natOp",XSI_NAMESPACE);
	Element indPag = new Element("indPag",XSI_NAMESPACE);
	Element mod = new Element("mod",XSI_NAMESPACE);
	Element serie = new Element("serie",XSI_NAMESPACE);
	Element nNF = new Element("nNF",XSI_NAMESPACE);
	Element dhEmi = new Element("dhEmi",XSI_NAMESPACE);
	Element tpNF = new Element("tpNF",XSI_NAMESPACE);
	Element idDest = new Element("idDest",XSI_NAMESPACE);
	Element cMunFG = new Element("cMunFG",XSI_NAMESPACE);
	Element tpImp = new Element("tpImp",XSI_NAMESPACE);
	Element tpEmis = new Element("tpEmis",XSI_NAMESPACE);
	Element cDV = new Element("cDV",XSI_NAMESPACE);
	Element tpAmb = new Element("tpAmb",XSI_NAMESPACE);
	Element finNFe = new Element("finNFe",XSI_NAMESPACE);
	Element indFinal = new Element("indFinal",XSI_NAMESPACE);
	Element indPres = new Element("indPres",XSI_NAMESPACE);
	Element procEmi = new Element("procEmi",XSI_NAMESPACE);
	Element verProc = new Element("verProc",XSI_NAMESPACE);
	/**
	 * Only vincularIdeEmitContingencia attaches dhCont and xJust to ide; the normal builder leaves
	 * them unattached, so they never appear in its output.
	 */
	Element dhCont = new Element("dhCont",XSI_NAMESPACE);
	Element xJust = new Element("xJust",XSI_NAMESPACE);
	
	//EMIT
	Element emit = new Element("emit",XSI_NAMESPACE);
	/**
	 * Emitter children; the builders nest the address elements under enderEmit and place IE and
	 * CRT after that address block.
	 */
	Element CNPJ = new Element("CNPJ",XSI_NAMESPACE);
	Element xNome = new Element("xNome",XSI_NAMESPACE);
	Element IE = new Element("IE",XSI_NAMESPACE);
	Element CRT = new Element("CRT",XSI_NAMESPACE);
	Element enderEmit = new Element("enderEmit",XSI_NAMESPACE);
	Element xLgr = new Element("xLgr",XSI_NAMESPACE);
	Element nro = new Element("nro",XSI_NAMESPACE);
	Element xBairro = new Element("xBairro",XSI_NAMESPACE);
	Element cMun = new Element("cMun",XSI_NAMESPACE);
	Element xMun = new Element("xMun",XSI_NAMESPACE);
	Element UF = new Element("UF",XSI_NAMESPACE);
	Element CEP = new Element("CEP",XSI_NAMESPACE);	

	//TRANSP
	Element transp = new Element("transp",XSI_NAMESPACE);
	/**
	 * Transport node; vincularTotal is the only method that attaches transp to infNFe, and
	 * vincularTransp adds transporta under it, so carrier data reaches the output only when
	 * vincularTotal also runs.
	 */
	Element modFrete = new Element("modFrete",XSI_NAMESPACE);
	

	//flags 
	String escolha_icms = "";
	/**
	 * With escolha_icms above, these flags choose the tax group vincularDet writes for each item:
	 * an exact group name such as "ICMS00" or "PISALIQ" selects that branch, and the initial ""
	 * value leaves the group out. A name matching no branch still adds the empty wrapper element.
	 * This class never assigns them, so they have to be set before vincularDet runs; escolha_icms
	 * also decides between ICMSTot and ISSQNtot in vincularTotal.
	 */
	String escolha_pis = "";
	String escolha_cofins = "";
	String escolha_iss = "";
	
	//Dados totais do xml
	double vbcTotal;
	/**
	 * Running sums that grow with every vincularDet call that passes its checks, read by
	 * vincularTotal; Java starts doubles at 0, so the explicit zeros on some of these fields
	 * change nothing.
	 */
	double vicmsTotal;
	double vprodTotal;
	double vdescTotal = 0;
	/**
	 * Grows only in the ICMSST branch of vincularDet, by the item's computed vICMS, and is then
	 * added into vnfTotal.
	 */
	double vicmsstTotal = 0;
	double vpisTotal;
	double vcofinsTotal;
	double vissTotal;
	double voutroTotal;
	double vtotalNfce = 0;
	/**
	 * Computed in vincularTotal as vprodTotal - vdescTotal + vicmsstTotal + voutroTotal, and only
	 * when an ICMS group is chosen.
	 */
	double vnfTotal = 0;
	
	/**
	 * Builds and fills the header and emitter sections under infNFe and returns the note number it
	 * wrote, which is one more than IdeAuxiliar's stored nNF; it does not write that number back
	 * anywhere. It must be the first builder called on an instance, and only once: a second call
	 * re-adds elements that already have a parent, which JDOM rejects with IllegalAddException.
	 * chaveAcesso must be non-null and at least one character long, or substring throws before
	 * anything is built.
	 */
	public int vincularIdeEmit(String chaveAcesso){	

			//captura cDV
			String cDV_str = chaveAcesso.substring(chaveAcesso.length()-1, chaveAcesso.length());
		
			//NFE
			NFe.setNamespace(XSI_NAMESPACE);
			
			// Id is "NFe" followed by the full key, so the cDV written below is also the last
			// character of Id.
			infNFe.setAttribute("Id", "NFe"+chaveAcesso);
			// A fixed literal version; vincularIdeEmitContingencia writes the same literal, so the
			// two must be changed together.
			infNFe.setAttribute("versao","3.10");
			// Attaching infNFe to the root; on a repeated call JDOM throws here because infNFe
			// already has NFe as its parent.
			NFe.addContent(infNFe);
			
			//ide
			infNFe.addContent(ide);
			// The ide children serialize in exactly this insertion order, so moving a line moves
			// the tag in the output XML.
			ide.addContent(cUF);
			ide.addContent(cNF);
			ide.addContent(natOp);
			ide.addContent(indPag);
			ide.addContent(mod);
			ide.addContent(serie);
			ide.addContent(nNF);
			ide.addContent(dhEmi);
			ide.addContent(tpNF);
			ide.addContent(idDest);
			ide.addContent(cMunFG);
			ide.addContent(tpImp);
			ide.addContent(tpEmis);
			// cDV sits between tpEmis and tpAmb; its text is the last character of the key, taken
			// at the start of the method.
			ide.addContent(cDV);
			ide.addContent(tpAmb);
			ide.addContent(finNFe);
			ide.addContent(indFinal);
			ide.addContent(indPres);
			ide.addContent(procEmi);
			ide.addContent(verProc);
			
			//emit
			infNFe.addContent(emit);
			// enderEmit goes between xNome and IE, with its own children from xLgr to CEP; IE and
			// CRT are appended afterwards so they come out after the address.
			emit.addContent(CNPJ);
			emit.addContent(xNome);
			emit.addContent(enderEmit);
			enderEmit.addContent(xLgr);
			enderEmit.addContent(nro);
			enderEmit.addContent(xBairro);
			enderEmit.addContent(cMun);
			enderEmit.addContent(xMun);
			enderEmit.addContent(UF);
			enderEmit.addContent(CEP);
			emit.addContent(IE);
			emit.addContent(CRT);
			
			//formata data
			String data_semformato  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
			// The local date and time, formatted with a space between them, has that space turned
			// into "T" and a fixed "-03:00" suffix appended, so the printed offset does not follow
			// the device's time zone. A new SimpleDateFormat is made on each call, so no formatter
			// is shared between threads.
			String data_formatada = data_semformato.replace(" ", "T").concat("-03:00");
		
			//objetos auxiliares de ide, configuracao, enderEmit e emit
			IdeAuxiliar o_i = (IdeAuxiliar) Objetos.getInstance(4);
			// Helpers come from Objetos.getInstance by number; a cast throws ClassCastException if
			// the object stored under that number is of another type.
			ConfiguracaoAuxiliar o_c = (ConfiguracaoAuxiliar) Objetos.getInstance(1);
			EnderEmitAuxiliar o_endem = (EnderEmitAuxiliar) Objetos.getInstance(6);
			EmitAuxiliar o_em = (EmitAuxiliar) Objetos.getInstance(5);
			
			// Integer.valueOf throws NumberFormatException on a blank or non-numeric stored
			// number; a stored "41" gives 42, which is both written to nNF and returned.
			int nnfAuxiliar = Integer.valueOf(o_i.getnNF()) + 1;
			
			//vincula ide
			cUF.setText(o_i.getcUF());
			cNF.setText(o_i.getcNF());
			natOp.setText(o_i.getNatOP());
			indPag.setText(o_i.getIndPag());
			mod.setText(o_i.getMod());
			serie.setText(o_i.getSerie());
			nNF.setText(String.valueOf(nnfAuxiliar));
			dhEmi.setText(data_formatada);
			tpNF.setText(o_i.getTpNF());
			idDest.setText(o_i.getIdDest());
			cMunFG.setText(o_i.getcMunFG());
			tpImp.setText(o_i.getTpImp());
			tpEmis.setText(o_i.getTpEmis());
			cDV.setText(cDV_str);
			// A tipoAmbiente of "3" is written as "2", and any other value, such as "1", is copied
			// unchanged; getTipoAmbiente must not return null, because equals is called on its
			// result.
			if(!o_c.getTipoAmbiente().equals("3")){
				tpAmb.setText(o_c.getTipoAmbiente());
			}else{
				tpAmb.setText("2");
			}
			finNFe.setText(o_i.getFinNfe());
			indFinal.setText(o_i.getIndFinal());
			indPres.setText(o_i.getIndPres());
			// procEmi is always the fixed "0" rather than a configured value.
			procEmi.setText("0");
			verProc.setText(o_i.getVerProc());
			
			//vincula emit
			CNPJ.setText(o_em.getCNPJ());
			xNome.setText(o_em.getxNome());
			xLgr.setText(o_endem.getxLgr());
			nro.setText(o_endem.getNro());
			xBairro.setText(o_endem.getxBairro());
			cMun.setText(o_endem.getcMun());
			xMun.setText(o_endem.getxMun());
			UF.setText(o_endem.getUF());
			CEP.setText(o_endem.getCEP());
			IE.setText(o_em.getIE());
			CRT.setText(o_em.getCRT());
			
			
		// The returned value is the same number written to nNF above.
		return nnfAuxiliar;
	}
	
	/**
	 * Same header and emitter build as vincularIdeEmit, with the same "3" to "2" mapping of tpAmb
	 * and the same returned number, but dhCont and xJust are also appended at the end of ide and
	 * are given no text in this method. The helper objects are fetched first, so a wrong entry in
	 * Objetos fails before any element is attached. The once-per-instance rule is the same.
	 */
	public int vincularIdeEmitContingencia(String chaveAcesso){
		IdeAuxiliar o_i = (IdeAuxiliar) Objetos.getInstance(4);
		ConfiguracaoAuxiliar o_c = (ConfiguracaoAuxiliar) Objetos.getInstance(1);
		EnderEmitAuxiliar o_endem = (EnderEmitAuxiliar) Objetos.getInstance(6);
		EmitAuxiliar o_em = (EmitAuxiliar) Objetos.getInstance(5);
		
		// As in the normal path, cDV is the key's last character, and an empty key makes substring
		// throw.
		String cDV_str = chaveAcesso.substring(chaveAcesso.length()-1, chaveAcesso.length());
		
		//NFE
		NFe.setNamespace(XSI_NAMESPACE);
		
		infNFe.setAttribute("Id", "NFe"+chaveAcesso);
		infNFe.setAttribute("versao","3.10");
		NFe.addContent(infNFe);
		
		//ide
		infNFe.addContent(ide);
		ide.addContent(cUF);
		ide.addContent(cNF);
		ide.addContent(natOp);
		ide.addContent(indPag);
		ide.addContent(mod);
		ide.addContent(serie);
		ide.addContent(nNF);
		ide.addContent(dhEmi);
		ide.addContent(tpNF);
		ide.addContent(idDest);
		ide.addContent(cMunFG);
		ide.addContent(tpImp);
		ide.addContent(tpEmis);
		ide.addContent(cDV);
		ide.addContent(tpAmb);
		ide.addContent(finNFe);
		ide.addContent(indFinal);
		ide.addContent(indPres);
		ide.addContent(procEmi);
		ide.addContent(verProc);
		// dhCont and xJust follow verProc and close ide; they are the only change to this section
		// compared with vincularIdeEmit.
		ide.addContent(dhCont);
		ide.addContent(xJust);
		
		
		//emit
		infNFe.addContent(emit);
		emit.addContent(CNPJ);
		emit.addContent(xNome);
		emit.addContent(enderEmit);
		enderEmit.addContent(xLgr);
		enderEmit.addContent(nro);
		enderEmit.addContent(xBairro);
		enderEmit.addContent(cMun);
		enderEmit.addContent(xMun);
		enderEmit.addContent(UF);
		enderEmit.addContent(CEP);
		emit.addContent(IE);
		emit.addContent(CRT);
		
		//formata data
		String data_semformato  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
		String data_formatada = data_semformato.replace(" ", "T").concat("-03:00");
	
		// Same rule as the normal path: the stored nNF plus one, so "41" becomes 42.
		int nnfAuxiliar = Integer.valueOf(o_i.getnNF()) + 1;
		
		//vincula ide
		cUF.setText(o_i.getcUF());
		cNF.setText(o_i.getcNF());
		natOp.setText(o_i.getNatOP());
		indPag.setText(o_i.getIndPag());
		mod.setText(o_i.getMod());
		serie.setText(o_i.getSerie());
		nNF.setText(String.valueOf(nnfAuxiliar));
		dhEmi.setText(data_formatada);
		tpNF.setText(o_i.getTpNF());
		idDest.setText(o_i.getIdDest());
		cMunFG.setText(o_i.getcMunFG());
		tpImp.setText(o_i.getTpImp());
		tpEmis.setText(o_i.getTpEmis());
		cDV.setText(cDV_str);
		// The same mapping as vincularIdeEmit, written with the test inverted: "3" becomes "2",
		// and any other value is copied.
		if(o_c.getTipoAmbiente().equals("3")){
			tpAmb.setText("2");
		}else{
			tpAmb.setText(o_c.getTipoAmbiente());
		}
		finNFe.setText(o_i.getFinNfe());
		indFinal.setText(o_i.getIndFinal());
		indPres.setText(o_i.getIndPres());
		procEmi.setText("0");
		verProc.setText(o_i.getVerProc());
		
		
		//vincula emit
		CNPJ.setText(o_em.getCNPJ());
		xNome.setText(o_em.getxNome());
		xLgr.setText(o_endem.getxLgr());
		nro.setText(o_endem.getNro());
		xBairro.setText(o_endem.getxBairro());
		cMun.setText(o_endem.getcMun());
		xMun.setText(o_endem.getxMun());
		UF.setText(o_endem.getUF());
		CEP.setText(o_endem.getCEP());
		IE.setText(o_em.getIE());
		CRT.setText(o_em.getCRT());
		
		
	// The caller receives the number written to nNF; nothing is stored here.
	return nnfAuxiliar;
}
	
	/**
	 * Adds a dest section from the tagged sale-opening array, with each value looked up by tag
	 * name. The CPF test comes first, and nothing at all is added when it fails. Name, address and
	 * CEP are each added only when their own test passes, while indIEDest and email go into every
	 * dest that is written.
	 */
	public void vincularDest(String abertura[]){
		
		String CPF =  Utils.procurarTagPersistencia("pszCPF",abertura);
		
		//verifica existencia do CPF
		if(CPF != ""){
			
			// Created on each call rather than held as fields, so dest is a fresh subtree every
			// time; a second call appends a second dest.
			Element dest = new Element("dest",XSI_NAMESPACE);
			Element CPF_dest = new Element("CPF",XSI_NAMESPACE);
			Element xNome_dest = new Element("xNome",XSI_NAMESPACE);
			Element enderDest= new Element("enderDest",XSI_NAMESPACE);
			Element xLgr_dest = new Element("xLgr",XSI_NAMESPACE);
			Element nro_dest = new Element("nro",XSI_NAMESPACE);
			Element xBairro_dest = new Element("xBairro",XSI_NAMESPACE);
			Element cMun_dest = new Element("cMun",XSI_NAMESPACE);
			Element xMun_dest = new Element("xMun",XSI_NAMESPACE);
			Element UF_dest = new Element("UF",XSI_NAMESPACE);
			Element CEP_dest = new Element("CEP",XSI_NAMESPACE);
			Element indIEDest_dest = new Element("indIEDest",XSI_NAMESPACE);
			Element email_dest = new Element("email",XSI_NAMESPACE);
			
			// dest lands after whatever infNFe already holds, so this has to run after the
			// ide/emit builder and before the first vincularDet to keep dest ahead of the det
			// elements.
			infNFe.addContent(dest);
			dest.addContent(CPF_dest);
			
			CPF_dest.setText(CPF);
			
			// The name is optional; equals is used, so an empty lookup leaves xNome out and the
			// subtree goes straight from CPF to enderDest or indIEDest.
			String nome_dest = Utils.procurarTagPersistencia("pszNome",abertura);
			
			if(!nome_dest.equals("")){
				dest.addContent(xNome_dest);
				xNome_dest.setText(nome_dest);
			}
			
			// This street lookup decides whether any address is written; the same tag is looked up
			// again below for the xLgr text.
			String valor_tag = Utils.procurarTagPersistencia("pszLgr", abertura);
			
			if(valor_tag != ""){
				dest.addContent(enderDest);
				enderDest.addContent(xLgr_dest);
				enderDest.addContent(nro_dest);
				enderDest.addContent(xBairro_dest);
				enderDest.addContent(cMun_dest);
				enderDest.addContent(xMun_dest);
				enderDest.addContent(UF_dest);
				
				// indIEDest follows enderDest, with the same fixed "9" in both branches, so the
				// child order CPF, xNome, enderDest, indIEDest, email holds either way.
				dest.addContent(indIEDest_dest);
				indIEDest_dest.setText("9");
				
				xLgr_dest.setText(Utils.procurarTagPersistencia("pszLgr",abertura));
				nro_dest.setText(Utils.procurarTagPersistencia("psznro",abertura));
				xBairro_dest.setText(Utils.procurarTagPersistencia("pszBairro",abertura));
				cMun_dest.setText(Utils.procurarTagPersistencia("pszcMun",abertura));
				xMun_dest.setText(Utils.procurarTagPersistencia("pszMunicipio",abertura));
				UF_dest.setText(Utils.procurarTagPersistencia("pszUF",abertura));
				
				// CEP is the only optional child of enderDest and is appended last, after UF, when
				// its own lookup passes.
				valor_tag = Utils.procurarTagPersistencia("pszCEP",abertura);
				
				if(valor_tag != ""){
					enderDest.addContent(CEP_dest);
					CEP_dest.setText(valor_tag);				
				}
				
			}else{
				// Without an address, dest carries only CPF, the optional xNome, indIEDest and
				// email.
				dest.addContent(indIEDest_dest);
				indIEDest_dest.setText("9");
			}
			// email is appended to every dest written, with whatever text the lookup returns.
			dest.addContent(email_dest);
			
			email_dest.setText(Utils.procurarTagPersistencia("pszEmail",abertura));
		}																		
	}
	
	
	
/**
 * Contingency form of vincularDest that reads positional lists instead of tagged arrays. retDest
 * supplies CPF at index 0, xNome at 3 and email at 5. retEnderDest supplies the texts for xLgr,
 * nro, xBairro, cMun, xMun, UF and CEP at indexes 0 to 6. The branching and child order match
 * vincularDest, and a list shorter than an index read throws IndexOutOfBoundsException.
 */
public void vincularDestContingencia( ArrayList<String> retDest, ArrayList<String> retEnderDest ){
		
		// Index 0 is read before any test, so retDest must be non-empty even when the note has no
		// recipient.
		String CPF =  retDest.get(0);
		
		//verifica existencia do CPF
		if(CPF != ""){
			
			Element dest = new Element("dest",XSI_NAMESPACE);
			Element CPF_dest = new Element("CPF",XSI_NAMESPACE);
			Element xNome_dest = new Element("xNome",XSI_NAMESPACE);
			Element enderDest= new Element("enderDest",XSI_NAMESPACE);
			Element xLgr_dest = new Element("xLgr",XSI_NAMESPACE);
			Element nro_dest = new Element("nro",XSI_NAMESPACE);
			Element xBairro_dest = new Element("xBairro",XSI_NAMESPACE);
			Element cMun_dest = new Element("cMun",XSI_NAMESPACE);
			Element xMun_dest = new Element("xMun",XSI_NAMESPACE);
			Element UF_dest = new Element("UF",XSI_NAMESPACE);
			Element CEP_dest = new Element("CEP",XSI_NAMESPACE);
			Element indIEDest_dest = new Element("indIEDest",XSI_NAMESPACE);
			Element email_dest = new Element("email",XSI_NAMESPACE);
		
			infNFe.addContent(dest);
			dest.addContent(CPF_dest);
			
			
			CPF_dest.setText(CPF);
		
			// Index 3 feeds xNome; indexes 1, 2 and 4 of retDest are not read by this method.
			String nome_dest = retDest.get(3);
			
			if(!nome_dest.equals("")){
				dest.addContent(xNome_dest);
				xNome_dest.setText(nome_dest);
			}
			
			// Index 0 of retEnderDest decides whether enderDest is written, so that list needs at
			// least one entry even when no address exists.
			String logradouro_dest = retEnderDest.get(0);
			
			if(logradouro_dest != ""){
				dest.addContent(enderDest);
				enderDest.addContent(xLgr_dest);
				enderDest.addContent(nro_dest);
				enderDest.addContent(xBairro_dest);
				enderDest.addContent(cMun_dest);
				enderDest.addContent(xMun_dest);
				enderDest.addContent(UF_dest);
				
				dest.addContent(indIEDest_dest);
				indIEDest_dest.setText("9");
				
				xLgr_dest.setText(logradouro_dest);
				nro_dest.setText(retEnderDest.get(1));
				xBairro_dest.setText(retEnderDest.get(2));
				cMun_dest.setText(retEnderDest.get(3));
				xMun_dest.setText(retEnderDest.get(4));
				UF_dest.setText(retEnderDest.get(5));
				
				// Read only once an address is being written, so in that case retEnderDest needs
				// all seven entries.
				String cep_dest = retEnderDest.get(6);
				
				if(cep_dest != ""){
					enderDest.addContent(CEP_dest);
					CEP_dest.setText(cep_dest);				
				}
				
			}else{
				dest.addContent(indIEDest_dest);
				indIEDest_dest.setText("9");
			}
			dest.addContent(email_dest);
			
			// Email comes from index 5 and is appended to every dest written, as in vincularDest.
			email_dest.setText(retDest.get(5));
		}																		
	}
	
/**
 * Builds one det for a sale item: computes vProd, the base and the tax values, attaches det to
 * infNFe and adds its values to the running totals. Throws TelleviaException when the discount or
 * surcharge is not below vProd, or when ISS is combined with ICMS.
 */
public void vincularDet(String abertura[],String venda[],Object icms,Object pis,Object cofins,int nItem, boolean icmsConfig){
	
	//valores Double auxiliares
	double vProd_valor = 0, vDesc_valor = 0, qProd_valor = 0, aliquota = 0, vBC_valor = 0, pICMS_valor = 0, 
			vICMS_valor = 0, vOutro_valor = 0, vPis_valor = 0, vCOFINS_valor = 0, vISS_valor = 0, vuncom_valor = 0;
	
	//formatacao de impresao String auxiliares		
	String valorProdFormat, valorDescFormat = "", valorVbcFormat, valorVicmsFormat, 
			valorAliqFormat, qComuFormat, valorUnidadeFormat;

	
	//objetos auxiliares
	ProdAuxiliar o_prod = (ProdAuxiliar) Objetos.getInstance(7);
	// Fetched for every item even when no ISS group is chosen; only the ISSQN branch reads it.
	IssQnAuxiliar iss = (IssQnAuxiliar) Objetos.getInstance(11);	
	
	//cria elementos detalhes
	Element det = new Element("det",XSI_NAMESPACE);
	// Per-item elements, created fresh on each call so no two det subtrees share a node.
	Element prod = new Element("prod",XSI_NAMESPACE);
	Element cProd = new Element("cProd",XSI_NAMESPACE);
	Element cEAN = new Element("cEAN",XSI_NAMESPACE);
	Element xProd = new Element("xProd",XSI_NAMESPACE);
	Element NCM = new Element("NCM",XSI_NAMESPACE);
	Element CFOP = new Element("CFOP",XSI_NAMESPACE);
	Element uCom = new Element("uCom",XSI_NAMESPACE);
	Element qCom = new Element("qCom",XSI_NAMESPACE);
	Element vUnCom = new Element("vUnCom",XSI_NAMESPACE);
	Element vProd = new Element("vProd",XSI_NAMESPACE);
	Element cEANTrib = new Element("cEANTrib",XSI_NAMESPACE);
	Element uTrib = new Element("uTrib",XSI_NAMESPACE);
	Element qTrib = new Element("qTrib",XSI_NAMESPACE);
	Element vUnTrib = new Element("vUnTrib",XSI_NAMESPACE);
	Element vDesc = new Element("vDesc",XSI_NAMESPACE);
	Element vOutro = new Element("vOutro",XSI_NAMESPACE);
	Element indTot = new Element("indTot",XSI_NAMESPACE);
	Element imposto = new Element("imposto",XSI_NAMESPACE);
	
	// prod children follow this fixed order; vDesc or vOutro, and then indTot, are appended later,
	// so they come out after vUnTrib.
	det.addContent(prod);
	prod.addContent(cProd);
	prod.addContent(cEAN);
	prod.addContent(xProd);
	prod.addContent(NCM);
	prod.addContent(CFOP);
	prod.addContent(uCom);
	prod.addContent(qCom);
	prod.addContent(vUnCom);
	prod.addContent(vProd);
	prod.addContent(cEANTrib);
	prod.addContent(uTrib);
	prod.addContent(qTrib);
	prod.addContent(vUnTrib);
	
	// The branches below act only on "A$", treated as a surcharge, and "D$", treated as a
	// discount; any other value writes neither tag and leaves the base equal to vProd.
	String tipo_acrescdesc = Utils.procurarTagPersistencia("pszTipoDescAcresc", venda);
	
	// Parsed with Double.valueOf, which expects a dot decimal point and throws
	// NumberFormatException on an empty or comma-formatted value; this happens before anything is
	// attached to infNFe.
	vuncom_valor = Double.valueOf(Utils.procurarTagPersistencia("pszPrecoUnitario", venda));
 	vDesc_valor = Double.valueOf(Utils.procurarTagPersistencia("pszValorDescAcresc", venda));
	qProd_valor = Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade", venda));
	aliquota = Double.valueOf(Utils.procurarTagPersistencia("pszCargaTributaria", venda));
	// vProd is unit price times quantity, unrounded until it is formatted: 10.50 × 3 gives 31.50.
	vProd_valor = vuncom_valor * qProd_valor;
	valorProdFormat = formatarValor("%.2f", vProd_valor);
	valorUnidadeFormat = formatarValor("%.2f", vuncom_valor);
	valorAliqFormat = formatarValor("%.2f", aliquota);
	
	//verifica se o valor de desconto/acrescimo eh menor que o valor do produto
	if(vDesc_valor < vProd_valor){
		//calcula valor da BC
		vBC_valor = vProd_valor;
		// Only a positive amount changes the base; zero leaves vBC equal to vProd. The check just
		// above already rejected an amount equal to or greater than vProd, so 31.50 against a
		// 31.50 product throws.
		if(vDesc_valor > 0){
			//atribui o valor do desconto ou acrescimo ao xml
			if(tipo_acrescdesc.equals("A$")){
				// Surcharge: with vProd 31.50 and an amount of 2.00, vBC becomes 33.50, vOutro
				// prints "2.00", and the discount is zeroed so the amount counts in voutroTotal
				// instead of vdescTotal.
				prod.addContent(vOutro);
				vBC_valor = vProd_valor + vDesc_valor;			//calcula BC
				vOutro_valor = vDesc_valor;						//atribui outro valor
				valorDescFormat = formatarValor("%.2f", vOutro_valor);	//formata para String
				vDesc_valor = 0;								//zera desconto
				vOutro.setText(valorDescFormat);		
			}else if(tipo_acrescdesc.equals("D$")){
				// Discount: with vProd 31.50 and an amount of 1.50, vBC becomes 30.00 and vDesc
				// prints "1.50"; vDesc_valor keeps 1.50 and is added to vdescTotal.
				prod.addContent(vDesc);
				vBC_valor = vProd_valor - vDesc_valor;			//calcula BC
				valorDescFormat = formatarValor("%.2f", vDesc_valor);	//formata para String
				vDesc.setText(valorDescFormat);					//atribui desconto
			}				
		}
		
		//calculo de ICMS
		pICMS_valor = aliquota / 100;
		// The sale rate is a percentage: 18 becomes 0.18, and a 30.00 base gives vICMS 5.40. This
		// is computed for every item, whichever ICMS group is chosen or none.
		vICMS_valor = vBC_valor * pICMS_valor;
		
		// indTot comes after vDesc or vOutro, which keeps it as the last child of prod.
		prod.addContent(indTot);
		
		// imposto is attached to det here and then receives ICMS, PIS, COFINS and ISSQN below, in
		// that order.
		det.addContent(imposto);

		
		//formatacao para impressao das tags
		valorVbcFormat = formatarValor("%.2f", vBC_valor);
		// The base and the ICMS value are formatted once and reused by every group that prints vBC
		// or vICMS.
		valorVicmsFormat = formatarValor("%.2f", vICMS_valor);
		// qCom shows the quantity rounded to two places, so 3 prints "3.00", while qTrib below
		// copies the raw quantity text from the sale.
		qComuFormat = formatarValor("%.2f", qProd_valor);
		String qComuTrib = Utils.procurarTagPersistencia("pszUnidadeMedida", venda);
		
		//vincula dados de prod
		//cProd
		cProd.setText(Utils.procurarTagPersistencia("pszCodigoItem", venda));
		
		//xProd
		xProd.setText(Utils.procurarTagPersistencia("pszDescricaoItem", venda));
		
		//NCM
		String ncfmPersistencia = Utils.procurarTagPersistencia("pszNCM", venda);
		// A non-empty NCM in the sale overrides the product default held in ProdAuxiliar.
		if(!ncfmPersistencia.equals("")){
			NCM.setText(ncfmPersistencia);			
		}else{
			NCM.setText(o_prod.getNCM());	
		}
		
		//CFOP
		String cfopPersistencia = Utils.procurarTagPersistencia("pszCFOP", venda);
		// Same override rule for CFOP: the sale's value wins when non-empty.
		if(!cfopPersistencia.equals("")){
			CFOP.setText(cfopPersistencia);			
		}else{
			CFOP.setText(o_prod.getCFOP());	
		}
		
		// uCom and uTrib both get the sale's unit text, and vUnTrib repeats the vUnCom text.
		uCom.setText(qComuTrib);
		qCom.setText(qComuFormat);
		vUnCom.setText(valorUnidadeFormat);
		vProd.setText(valorProdFormat);
		uTrib.setText(qComuTrib);
		qTrib.setText(Utils.procurarTagPersistencia("pszQuantidade", venda));
		indTot.setText(o_prod.getIndTot());
		vUnTrib.setText(valorUnidadeFormat);
		
		//vincula icms escolhido
		if(escolha_icms != ""){
			// One ICMS wrapper per item; a group name that matches none of the branches below
			// leaves it empty.
			Element ICMS = new Element("ICMS",XSI_NAMESPACE);
			imposto.addContent(ICMS);
			if(escolha_icms.equals("ICMS00")){
				//cria objeto icms 00
				Icms00Auxiliar imp00 = (Icms00Auxiliar) icms;
				
				//cria elementos icms 00
				Element ICMS00 = new Element("ICMS00",XSI_NAMESPACE);
				Element orig = new Element("orig",XSI_NAMESPACE);
				Element CST = new Element("CST",XSI_NAMESPACE);
				Element modBC = new Element("modBC",XSI_NAMESPACE);
				Element vBC = new Element("vBC",XSI_NAMESPACE);
				Element pICMS = new Element("pICMS",XSI_NAMESPACE);
				Element vICMS = new Element("vICMS",XSI_NAMESPACE);
				
				// With icmsConfig true, the printed pICMS switches to the rate stored in
				// Icms00Auxiliar, so "12" prints "12.00"; with false, the sale rate formatted
				// earlier is printed.
				valorAliqFormat = (icmsConfig) ? formatarValor("%.2f", Double.valueOf(imp00.getpICMS())) : valorAliqFormat;
								
				//vincula elementos icms 00
				ICMS.addContent(ICMS00);
				ICMS00.addContent(orig);
				ICMS00.addContent(CST);
				ICMS00.addContent(modBC);
				ICMS00.addContent(vBC);
				ICMS00.addContent(pICMS);
				ICMS00.addContent(vICMS);
				
				orig.setText(imp00.getorig());
				CST.setText(imp00.getCST());
				modBC.setText(imp00.getModBC());
				// ICMS00 takes orig, CST and modBC from the helper object and the three amounts
				// from this item's computed values.
				vBC.setText(valorVbcFormat);
				pICMS.setText(valorAliqFormat);
				vICMS.setText(valorVicmsFormat);
			}else if(escolha_icms.equals("ICMS10")){
				//cria objeto icms 10
				Icms10Auxiliar imp10 = (Icms10Auxiliar) icms;
				
				//cria elementos icms 10
				Element ICMS10 = new Element("ICMS10",XSI_NAMESPACE);
				Element orig10 = new Element("orig",XSI_NAMESPACE);
				Element CST10 = new Element("CST",XSI_NAMESPACE);
				Element modBC10 = new Element("modBC",XSI_NAMESPACE);
				Element vBC10 = new Element("vBC",XSI_NAMESPACE);
				Element pICMS10 = new Element("pICMS",XSI_NAMESPACE);
				Element vICMS10 = new Element("vICMS",XSI_NAMESPACE);
				Element modBCST10 = new Element("modBCST",XSI_NAMESPACE);
				Element pMVAST10 = new Element("pMVAST",XSI_NAMESPACE);
				Element pRedBCST10 = new Element("pRedBCST",XSI_NAMESPACE);
				Element vBCST10 = new Element("vBCST",XSI_NAMESPACE);
				Element pICMSST10 = new Element("pICMSST",XSI_NAMESPACE);
				Element vICMSST10 = new Element("vICMSST",XSI_NAMESPACE);
				
				//vincula tags de icms 10
				ICMS.addContent(ICMS10);
				ICMS10.addContent(orig10);
				ICMS10.addContent(CST10);				
				ICMS10.addContent(modBC10);
				ICMS10.addContent(vBC10);
				ICMS10.addContent(pICMS10);
				ICMS10.addContent(vICMS10);
				ICMS10.addContent(modBCST10);
				ICMS10.addContent(pMVAST10);
				ICMS10.addContent(pRedBCST10);
				ICMS10.addContent(vBCST10);
				ICMS10.addContent(pICMSST10);
				ICMS10.addContent(vICMSST10);
				
				//vincula informacoes de ICMS 10
				orig10.setText(imp10.getorig());
				CST10.setText(imp10.getCST());
				modBC10.setText(imp10.getModBC());
				// ICMS10 prints the computed base, rate and value, while the ST fields from
				// modBCST to vICMSST are copied as stored in Icms10Auxiliar, with no calculation
				// here.
				vBC10.setText(valorVbcFormat);
				pICMS10.setText(valorAliqFormat);
				vICMS10.setText(valorVicmsFormat);
				modBCST10.setText(imp10.getModBCST());
				pMVAST10.setText(imp10.getpMVAST());
				pRedBCST10.setText(imp10.getpRedBCST());
				vBCST10.setText(imp10.getvBCST());
				pICMSST10.setText(imp10.getpICMSST());
				vICMSST10.setText(imp10.getvICMSST());
								
			}else if(escolha_icms.equals("ICMS20")){
				//cria objeto icms 20
				Icms20Auxiliar imp20 = (Icms20Auxiliar) icms;
				
				//cria elementos icms 20
				Element ICMS20 = new Element("ICMS20",XSI_NAMESPACE);
				Element orig20 = new Element("orig",XSI_NAMESPACE);
				Element CST20 = new Element("CST",XSI_NAMESPACE);
				Element modBC20 = new Element("modBC",XSI_NAMESPACE);
				Element pRedBC20 = new Element("pRedBC",XSI_NAMESPACE);
				Element vBC20 = new Element("vBC",XSI_NAMESPACE);
				Element pICMS20 = new Element("pICMS",XSI_NAMESPACE);
				Element vICMS20 = new Element("vICMS",XSI_NAMESPACE);
				
				//vincula tags de icms 20
				ICMS.addContent(ICMS20);
				ICMS20.addContent(orig20);
				ICMS20.addContent(CST20);
				ICMS20.addContent(modBC20);
				ICMS20.addContent(pRedBC20);
				ICMS20.addContent(vBC20);
				ICMS20.addContent(pICMS20);
				ICMS20.addContent(vICMS20);
				
				//vincula informacoes icms 20
				orig20.setText(imp20.getorig());
				CST20.setText(imp20.getCST());
				modBC20.setText(imp20.getModBC());
				// ICMS20 adds pRedBC, copied from the helper, between modBC and vBC.
				pRedBC20.setText(imp20.getpRedBC20());
				vBC20.setText(valorVbcFormat);
				pICMS20.setText(valorAliqFormat);
				vICMS20.setText(valorVicmsFormat);
			}else if(escolha_icms.equals("ICMS30")){
				//cria objeto icms 30
				Icms30Auxiliar imp30 = (Icms30Auxiliar) icms;
				
				//cria elementos icms 30
				Element ICMS30 = new Element("ICMS30",XSI_NAMESPACE);
				Element orig30 = new Element("orig",XSI_NAMESPACE);
				Element CST30 = new Element("CST",XSI_NAMESPACE);
				Element modBCST30 = new Element("modBCST",XSI_NAMESPACE);
				Element pMVAST30= new Element("pMVAST",XSI_NAMESPACE);
				Element pRedBCST30 = new Element("pRedBCST",XSI_NAMESPACE);
				Element vBCST30 = new Element("vBCST",XSI_NAMESPACE);
				Element pICMSST30 = new Element("pICMSST",XSI_NAMESPACE);
				Element vICMSST30 = new Element("vICMSST",XSI_NAMESPACE);
				
				//vincula tags de icms 30
				ICMS.addContent(ICMS30);
				ICMS30.addContent(orig30);
				ICMS30.addContent(CST30);
				ICMS30.addContent(modBCST30);
				ICMS30.addContent(pMVAST30);
				ICMS30.addContent(pRedBCST30);
				ICMS30.addContent(vBCST30);
				ICMS30.addContent(pICMSST30);
				ICMS30.addContent(vICMSST30);
				
				//vincula informacoes icms 30
				orig30.setText(imp30.getorig());
				CST30.setText(imp30.getCST());
				// ICMS30 has no base or value tags of its own; every field after CST is copied
				// from the helper object.
				modBCST30.setText(imp30.getModBCST());
				pMVAST30.setText(imp30.getpMVAST());
				pRedBCST30.setText(imp30.getpRedBCST());
				vBCST30.setText(imp30.getvBCST());
				pICMSST30.setText(imp30.getpICMSST());
				vICMSST30.setText(imp30.getvICMSST());
				
			}else if(escolha_icms.equals("ICMS40")){
				//objeto icms 40
				Icsm40Auxiliar imp40 = (Icsm40Auxiliar) icms;
				
				//cria elementos icms 40
				Element ICMS40 = new Element("ICMS40",XSI_NAMESPACE);
				Element orig40 = new Element("orig",XSI_NAMESPACE);
				Element CST40 = new Element("CST",XSI_NAMESPACE);
				Element vICMS40 = new Element("vICMS",XSI_NAMESPACE);
				Element motDesICMS40 = new Element("motDesICMS",XSI_NAMESPACE);
				
				//vincula elementos icms 40
				ICMS.addContent(ICMS40);
				ICMS40.addContent(orig40);
				ICMS40.addContent(CST40);
				ICMS40.addContent(vICMS40);
				ICMS40.addContent(motDesICMS40);
				
				//vincula informaoces icms 40
				orig40.setText(imp40.getorig());
				CST40.setText(imp40.getCST());
				// ICMS40 takes vICMS from the helper as text, not from the computed value.
				vICMS40.setText(imp40.getvICMS());
				motDesICMS40.setText(imp40.getMotDesICMS());
			}else if(escolha_icms.equals("ICMS51")){
				//objeto icms 51
				Icms51Auxiliar imp51 = (Icms51Auxiliar) icms;
				
				//cria elementos icms 51
				Element ICMS51 = new Element("ICMS51",XSI_NAMESPACE);
				Element orig51 = new Element("orig",XSI_NAMESPACE);
				Element CST51 = new Element("CST",XSI_NAMESPACE);
				Element modBC51 = new Element("modBC",XSI_NAMESPACE);
				Element pRedBC51 = new Element("pRedBC",XSI_NAMESPACE);
				Element vBC51 = new Element("vBC",XSI_NAMESPACE);
				Element pICMS51 = new Element("pICMS",XSI_NAMESPACE);
				Element vICMS51 = new Element("vICMS",XSI_NAMESPACE);
				
				//vincula elementos do icms 51
				ICMS.addContent(ICMS51);
				ICMS51.addContent(orig51);
				ICMS51.addContent(CST51);
				ICMS51.addContent(modBC51);
				ICMS51.addContent(pRedBC51);
				ICMS51.addContent(vBC51);
				ICMS51.addContent(pICMS51);
				ICMS51.addContent(vICMS51);
				
				//vincula informacoes icms 51
				orig51.setText(imp51.getorig());
				CST51.setText(imp51.getCST());
				modBC51.setText(imp51.getModBC());
				pRedBC51.setText(imp51.getpRedBC());
				vBC51.setText(valorVbcFormat);
				pICMS51.setText(valorAliqFormat);
				vICMS51.setText(valorVicmsFormat);
			}else if(escolha_icms.equals("ICMS60")){
				//objetos icms 60
				Icms60Auxiliar imp60 = (Icms60Auxiliar) icms;
				
				//cria elementos de icms 60
				Element ICMS60 = new Element("ICMS60",XSI_NAMESPACE);
				Element orig60 = new Element("orig",XSI_NAMESPACE);
				Element CST60 = new Element("CST",XSI_NAMESPACE);
				Element vBCSTRet60 = new Element("vBCSTRet",XSI_NAMESPACE);
				Element vICMSSTRet60 = new Element("vICMSSTRet",XSI_NAMESPACE);
				
				//vincula elementos de icms 60
				ICMS.addContent(ICMS60);
				ICMS60.addContent(orig60);
				ICMS60.addContent(CST60);
				ICMS60.addContent(vBCSTRet60);
				ICMS60.addContent(vICMSSTRet60);
				
				//vincula informacoes de icms 60
				orig60.setText(imp60.getorig());
				CST60.setText(imp60.getCST());
				// ICMS60 copies vBCSTRet and vICMSSTRet as stored in the helper.
				vBCSTRet60.setText(imp60.getvBCSTRet());
				vICMSSTRet60.setText(imp60.getvICMSSTRet());
				
			}else if(escolha_icms.equals("ICMS70")){
				//objetos icms 70
				Icms70Auxiliar imp70 = (Icms70Auxiliar) icms;
				
				//cria elementos de 70
				Element ICMS70 = new Element("ICMS70",XSI_NAMESPACE);
				Element orig70 = new Element("orig",XSI_NAMESPACE);
				Element CST70 = new Element("CST",XSI_NAMESPACE);
				Element modBC70 = new Element("modBC",XSI_NAMESPACE);
				Element pRedBC70 = new Element("pRedBC",XSI_NAMESPACE);
				Element vBC70 = new Element("vBC",XSI_NAMESPACE);
				Element pICMS70 = new Element("pICMS",XSI_NAMESPACE);
				Element vICMS70 = new Element("vICMS",XSI_NAMESPACE);
				Element modBCST70 = new Element("modBCST",XSI_NAMESPACE);
				Element pMVAST70 = new Element("pMVAST",XSI_NAMESPACE);
				Element pRedBCST70 = new Element("pRedBCST",XSI_NAMESPACE);
				Element vBCST70 = new Element("vBCST",XSI_NAMESPACE);
				Element pICMSST70 = new Element("pICMSST",XSI_NAMESPACE);
				Element vICMSST70 = new Element("vICMSST",XSI_NAMESPACE);
				
				//vincula elementos de icms 70
				ICMS.addContent(ICMS70);
				ICMS70.addContent(orig70);
				ICMS70.addContent(CST70);
				ICMS70.addContent(modBC70);
				ICMS70.addContent(pRedBC70);
				ICMS70.addContent(vBC70);
				ICMS70.addContent(pICMS70);
				ICMS70.addContent(vICMS70);
				ICMS70.addContent(modBCST70);
				ICMS70.addContent(pMVAST70);
				ICMS70.addContent(pRedBCST70);
				ICMS70.addContent(vBCST70);
				ICMS70.addContent(pICMSST70);
				ICMS70.addContent(vICMSST70);
				
				//vincula informacoes de icms 70
				orig70.setText(imp70.getorig());
				CST70.setText(imp70.getCST());
				modBC70.setText(imp70.getModBC());
				pRedBC70.setText(imp70.getpRedBC());
				// ICMS70 combines the computed base, rate and value with pRedBC and the ST fields
				// copied from Icms70Auxiliar.
				vBC70.setText(valorVbcFormat);
				pICMS70.setText(valorAliqFormat);
				vICMS70.setText(valorVicmsFormat);
				modBCST70.setText(imp70.getModBCST());
				pMVAST70.setText(imp70.getpMVAST());
				pRedBCST70.setText(imp70.getpRedBCST());
				vBCST70.setText(imp70.getvBCST());
				pICMSST70.setText(imp70.getpICMSST());
				vICMSST70.setText(imp70.getvICMSST());
				
			}else if(escolha_icms.equals("ICMS90")){
				//objetos icms 90
				Icms90Auxiliar imp90 = (Icms90Auxiliar) icms;
				
				//cria elementos de 90
				Element ICMS90 = new Element("ICMS90",XSI_NAMESPACE);
				Element orig90 = new Element("orig",XSI_NAMESPACE);
				Element CST90 = new Element("CST",XSI_NAMESPACE);
				Element modBC90 = new Element("modBC",XSI_NAMESPACE);
				Element vBC90 = new Element("vBC",XSI_NAMESPACE);
				Element pRedBC90 = new Element("pRedBC",XSI_NAMESPACE);
				Element pICMS90 = new Element("pICMS",XSI_NAMESPACE);
				Element vICMS90 = new Element("vICMS",XSI_NAMESPACE);
				Element modBCST90 = new Element("modBCST",XSI_NAMESPACE);
				Element pMVAST90 = new Element("pMVAST",XSI_NAMESPACE);
				Element pRedBCST90 = new Element("pRedBCST",XSI_NAMESPACE);
				Element vBCST90 = new Element("vBCST",XSI_NAMESPACE);
				Element pICMSST90 = new Element("pICMSST",XSI_NAMESPACE);
				Element vICMSST90 = new Element("vICMSST",XSI_NAMESPACE);
				
				//vincula tags icms 90
				ICMS.addContent(ICMS90);
				ICMS90.addContent(orig90);
				ICMS90.addContent(CST90);
				ICMS90.addContent(modBC90);
				ICMS90.addContent(vBC90);
				ICMS90.addContent(pRedBC90);
				ICMS90.addContent(pICMS90);
				ICMS90.addContent(vICMS90);
				ICMS90.addContent(modBCST90);
				ICMS90.addContent(pMVAST90);
				ICMS90.addContent(pRedBCST90);
				ICMS90.addContent(vBCST90);
				ICMS90.addContent(pICMSST90);
				ICMS90.addContent(vICMSST90);
				
				//vincula informacoes icms 90
				orig90.setText(imp90.getorig());
				CST90.setText(imp90.getCST());
				modBC90.setText(imp90.getModBC());
				// In ICMS90, vBC is appended before pRedBC, unlike ICMS20, ICMS51 and ICMS70,
				// where pRedBC comes first; the insertion order here is the output order.
				vBC90.setText(valorVbcFormat);
				pRedBC90.setText(imp90.getpRedBC());
				pICMS90.setText(valorAliqFormat);
				vICMS90.setText(valorVicmsFormat);
				modBCST90.setText(imp90.getModBCST());
				pMVAST90.setText(imp90.getpMVAST());
				pRedBCST90.setText(imp90.getpRedBCST());
				vBCST90.setText(imp90.getvBCST());
				pICMSST90.setText(imp90.getpICMSST());
				vICMSST90.setText(imp90.getvICMSST());
				
			}else if(escolha_icms.equals("ICMSPART")){
				//objeto icms part
				IcmsPartAuxiliar imppart = (IcmsPartAuxiliar) icms;
				
				//cria elementos icms part
				Element ICMSPART = new Element("ICMSPART",XSI_NAMESPACE);
				Element origPART = new Element("orig",XSI_NAMESPACE);
				Element CSTPART = new Element("CST",XSI_NAMESPACE);
				Element modBCPART = new Element("modBC",XSI_NAMESPACE);
				Element vBCPART = new Element("vBC",XSI_NAMESPACE);
				Element pRedBCPART = new Element("pRedBC",XSI_NAMESPACE);
				Element pICMSPART = new Element("pICMS",XSI_NAMESPACE);
				Element vICMSPART = new Element("vICMS",XSI_NAMESPACE);
				Element modBCSTPART = new Element("modBCST",XSI_NAMESPACE);
				Element pMVASTPART = new Element("pMVAST",XSI_NAMESPACE);
				Element pRedBCSTPART = new Element("pRedBCST",XSI_NAMESPACE);
				Element vBCSTPART = new Element("vBCST",XSI_NAMESPACE);
				Element pICMSSTPART = new Element("pICMSST",XSI_NAMESPACE);
				Element vICMSSTPART = new Element("vICMSST",XSI_NAMESPACE);
				Element pBCOpPART = new Element("pBCOp",XSI_NAMESPACE);
				Element UFSTPART = new Element("UFST",XSI_NAMESPACE);
				
				//vincula elementos icms part
				ICMS.addContent(ICMSPART);
				ICMSPART.addContent(origPART);
				ICMSPART.addContent(CSTPART);
				ICMSPART.addContent(modBCPART);
				ICMSPART.addContent(vBCPART);
				ICMSPART.addContent(pRedBCPART);
				ICMSPART.addContent(pICMSPART);
				ICMSPART.addContent(vICMSPART);
				ICMSPART.addContent(modBCSTPART);
				ICMSPART.addContent(pMVASTPART);
				ICMSPART.addContent(pRedBCSTPART);
				ICMSPART.addContent(vBCSTPART);
				ICMSPART.addContent(pICMSSTPART);
				ICMSPART.addContent(vICMSSTPART);
				ICMSPART.addContent(pBCOpPART);
				ICMSPART.addContent(UFSTPART);
				
				//vincula informacoes do icms part
				origPART.setText(imppart.getorig());
				CSTPART.setText(imppart.getCST());
				modBCPART.setText(imppart.getModBC());
				// ICMSPART follows the ICMS90 layout and adds pBCOp and UFST at the end, both
				// copied from IcmsPartAuxiliar.
				vBCPART.setText(valorVbcFormat);
				pRedBCPART.setText(imppart.getpRedBC());
				pICMSPART.setText(valorAliqFormat);
				vICMSPART.setText(valorVicmsFormat);
				modBCSTPART.setText(imppart.getModBCST());
				pMVASTPART.setText(imppart.getpMVAST());
				pRedBCSTPART.setText(imppart.getpRedBCST());
				vBCSTPART.setText(imppart.getvBCST());
				pICMSSTPART.setText(imppart.getpICMSST());
				vICMSSTPART.setText(imppart.getvICMSST());
				pBCOpPART.setText(imppart.getpBCOp());
				UFSTPART.setText(imppart.getUFST());
				
			}else if(escolha_icms.equals("ICMSST")){
				//objeto icms st
				IcmsStAuxiliar impst = (IcmsStAuxiliar) icms;
				
				//objetos tag st
				Element ICMSST = new Element("ICMSST",XSI_NAMESPACE);
				Element origST = new Element("orig",XSI_NAMESPACE);
				Element CSTST = new Element("CST",XSI_NAMESPACE);
				Element vBCSTRetST = new Element("vBCSTRet",XSI_NAMESPACE);
				Element vICMSSTRetST = new Element("vICMSSTRet",XSI_NAMESPACE);
				Element vBCSTDestST = new Element("vBCSTDest",XSI_NAMESPACE);
				Element vICMSSTDestST = new Element("vICMSSTDest",XSI_NAMESPACE);
				
				//vincula tags st
				ICMS.addContent(ICMSST);
				ICMSST.addContent(origST);
				ICMSST.addContent(CSTST);
				ICMSST.addContent(vBCSTRetST);
				ICMSST.addContent(vICMSSTRetST);
				ICMSST.addContent(vBCSTDestST);
				ICMSST.addContent(vICMSSTDestST);
				
				//vincula informacoes de st
				origST.setText(impst.getorig());
				// ICMSST writes only copied values, and it is the one branch that adds the
				// computed vICMS into vicmsstTotal, which later raises vNF.
				CSTST.setText(impst.getCST());
				vBCSTRetST.setText(impst.getvBCSTRet());
				vICMSSTRetST.setText(impst.getvICMSSTRet());
				vBCSTDestST.setText(impst.getvBCSTDest());
				vICMSSTDestST.setText(impst.getvICMSSTDest());
				
				//adiciona valor do icms no total de icms st
				vicmsstTotal += vICMS_valor;
			}else if(escolha_icms.equals("ICMSSN101")){
				//objeto
				IcmsSn101Auxiliar imp101 = (IcmsSn101Auxiliar) icms;
				
				//objeto csosn101
				Element ICMSSN101 = new Element("ICMSSN101",XSI_NAMESPACE);
				Element origSN101 = new Element("orig",XSI_NAMESPACE);
				Element CSOSNSN101 = new Element("CSOSN",XSI_NAMESPACE);
				Element pCredSNSN101 = new Element("pCredSN",XSI_NAMESPACE);
				Element vCredICMSSNSN101 = new Element("vCredICMSSN",XSI_NAMESPACE);
				
				//vincular elementos de csosn 101
				ICMS.addContent(ICMSSN101);
				ICMSSN101.addContent(origSN101);
				ICMSSN101.addContent(CSOSNSN101);
				ICMSSN101.addContent(pCredSNSN101);
				ICMSSN101.addContent(vCredICMSSNSN101);
				
				//vincula informacoes de csosn101
				origSN101.setText(imp101.getorig());
				// The SN groups write CSOSN where the others write CST; SN101 copies pCredSN and
				// vCredICMSSN from the helper.
				CSOSNSN101.setText(imp101.getCSOSN());
				pCredSNSN101.setText(imp101.getpCredSN());
				vCredICMSSNSN101.setText(imp101.getvCredICMSSN());
				
			}else if(escolha_icms.equals("ICMSSN102")){
				//objeto csosn 102
				IcmsSn102Auxiliar imp102 = (IcmsSn102Auxiliar) icms;
				
				//cria icms sn102
				Element ICMSSN102 = new Element("ICMSSN102",XSI_NAMESPACE);
				Element origSN102 = new Element("orig",XSI_NAMESPACE);
				Element CSOSN102 = new Element("CSOSN",XSI_NAMESPACE);
				
				//vincula icms sn102 ao xml
				ICMS.addContent(ICMSSN102);
				ICMSSN102.addContent(origSN102);
				ICMSSN102.addContent(CSOSN102);
				
				// SN102 carries only orig and CSOSN.
				origSN102.setText(imp102.getorig());
				CSOSN102.setText(imp102.getCSOSN());				
				
			}else if(escolha_icms.equals("ICMSSN201")){
				//objeto csosn201
				IcmsSn201Auxiliar imp201 = (IcmsSn201Auxiliar) icms;
				
				//objetos csosn201
				Element ICMSSN201 = new Element("ICMSSN201",XSI_NAMESPACE);
				Element origSN201 = new Element("orig",XSI_NAMESPACE);
				Element CSOSNSN201 = new Element("CSOSN",XSI_NAMESPACE);
				Element modBCSTSN201 = new Element("modBCST",XSI_NAMESPACE);
				Element pMVASTSN201 = new Element("pMVAST",XSI_NAMESPACE);
				Element pRedBCSTSN201 = new Element("pRedBCST",XSI_NAMESPACE);
				Element VBCSTSN201 = new Element("vBCST",XSI_NAMESPACE);
				Element pICMSSTSN201 = new Element("pICMSST",XSI_NAMESPACE);
				Element vICMSSTSN201 = new Element("vICMSST",XSI_NAMESPACE);
				Element pCredSNSN201 = new Element("pCredSN",XSI_NAMESPACE);
				Element vCredICMSSNSN201 = new Element("vCredICMSSN",XSI_NAMESPACE);
				
				//vincula tags do csosn 201
				ICMS.addContent(ICMSSN201);
				ICMSSN201.addContent(origSN201);
				ICMSSN201.addContent(CSOSNSN201);
				ICMSSN201.addContent(modBCSTSN201);
				ICMSSN201.addContent(pMVASTSN201);
				ICMSSN201.addContent(pRedBCSTSN201);
				ICMSSN201.addContent(VBCSTSN201);
				ICMSSN201.addContent(pICMSSTSN201);
				ICMSSN201.addContent(vICMSSTSN201);
				ICMSSN201.addContent(pCredSNSN201);
				ICMSSN201.addContent(vCredICMSSNSN201);
				
				//vincula informacoes de csosn 201
				origSN201.setText(imp201.getorig());
				CSOSNSN201.setText(imp201.getCSOSN());
				modBCSTSN201.setText(imp201.getModBCST());
				pMVASTSN201.setText(imp201.getpMVAST());				
				VBCSTSN201.setText(imp201.getvBCST());
				pICMSSTSN201.setText(imp201.getpICMSST());
				vICMSSTSN201.setText(imp201.getvICMSST());
				pCredSNSN201.setText(imp201.getpCredSN());
				vCredICMSSNSN201.setText(imp201.getvCredICMSSN());	
				
			}else if(escolha_icms.equals("ICMSSN202")){
				//objeto csosn 202
				IcmsSn202Auxiliar imp202 = (IcmsSn202Auxiliar) icms;
				
				//objetos csosn 202
				Element ICMSSN202 = new Element("ICMSSN202",XSI_NAMESPACE);
				Element orig202 = new Element("orig",XSI_NAMESPACE);
				Element CSOSNSN202 = new Element("CSOSN",XSI_NAMESPACE);
				Element modBCSTSN202 = new Element("modBCST",XSI_NAMESPACE);
				Element pMVASTSN202 = new Element("pMVAST",XSI_NAMESPACE);
				Element pRedBCSTSN202 = new Element("pRedBCST",XSI_NAMESPACE);
				Element vBCSTSN202 = new Element("vBCST",XSI_NAMESPACE);
				Element pICMSSTSN202 = new Element("pICMSST",XSI_NAMESPACE);
				Element vICMSSTSN202 = new Element("vICMSST",XSI_NAMESPACE);
				
				//vincular tags do icms sn 202
				ICMS.addContent(ICMSSN202);
				ICMSSN202.addContent(orig202);
				ICMSSN202.addContent(CSOSNSN202);
				ICMSSN202.addContent(modBCSTSN202);
				ICMSSN202.addContent(pMVASTSN202);
				ICMSSN202.addContent(pRedBCSTSN202);
				ICMSSN202.addContent(vBCSTSN202);
				ICMSSN202.addContent(pICMSSTSN202);
				ICMSSN202.addContent(vICMSSTSN202);
				
				//vincula informacoes do icms sn202
				orig202.setText(imp202.getorig());
				// SN202 has the same ST fields as SN201 but no credit fields, all copied from the
				// helper.
				CSOSNSN202.setText(imp202.getCSOSN());
				modBCSTSN202.setText(imp202.getModBCST());
				pMVASTSN202.setText(imp202.getpMVAST());
				pRedBCSTSN202.setText(imp202.getpRedBCST());
				vBCSTSN202.setText(imp202.getvBCST());
				pICMSSTSN202.setText(imp202.getpICMSST());
				vICMSSTSN202.setText(imp202.getvICMSST());
				
			}else if(escolha_icms.equals("ICMSSN500")){
				//objeto icms sn500
				IcmsSn500Auxiliar imp500 = (IcmsSn500Auxiliar) icms;
				
				//objetos csosn500
				Element ICMSSN500 = new Element("ICMSSN500",XSI_NAMESPACE);
				Element origSN500 = new Element("orig",XSI_NAMESPACE);
				Element CSOSNSN500 = new Element("CSOSN",XSI_NAMESPACE);
				Element vBCSTRetSN500 = new Element("vBCSTRet",XSI_NAMESPACE);
				Element vICMSSTRetSN500 = new Element("vICMSSTRet",XSI_NAMESPACE);
				
				//vincular tags csosn500
				ICMS.addContent(ICMSSN500);
				ICMSSN500.addContent(origSN500);
				ICMSSN500.addContent(CSOSNSN500);
				ICMSSN500.addContent(vBCSTRetSN500);
				ICMSSN500.addContent(vICMSSTRetSN500);
				
				//vincular informacoes do icms sn500
				origSN500.setText(imp500.getorig());
				// SN500 copies vBCSTRet and vICMSSTRet, like ICMS60.
				CSOSNSN500.setText(imp500.getCSOSN());
				vBCSTRetSN500.setText(imp500.getvBCSTRet());
				vICMSSTRetSN500.setText(imp500.getvICMSSTRet());				
			}else if(escolha_icms.equals("ICMSSN900")){
				//objeto sn900
				IcmsSn900Auxiliar imp900 = (IcmsSn900Auxiliar) icms;
				
				//objetos icms sn900
				Element ICMSSN900 = new Element("ICMSSN900",XSI_NAMESPACE);
				Element origSN900 = new Element("orig",XSI_NAMESPACE);
				Element CSOSNSN900 = new Element("CSOSN",XSI_NAMESPACE);
				Element modBCSN900 = new Element("modBC",XSI_NAMESPACE);
				Element vBCSN900 = new Element("vBC",XSI_NAMESPACE);
				Element pRedBCSN900 = new Element("pRedBC",XSI_NAMESPACE);				
				Element pICMSSN900 = new Element("pICMS",XSI_NAMESPACE);
				Element vICMSSN900 = new Element("vICMS",XSI_NAMESPACE);
				
				Element modBCSTSN900 = new Element("modBCST",XSI_NAMESPACE);
				Element pMVASTSN900 = new Element("pMVAST",XSI_NAMESPACE);
				Element pRedBCSTSN900 = new Element("pRedBCST",XSI_NAMESPACE);
				Element vBCSTSN900 = new Element("vBCST",XSI_NAMESPACE);
				Element pICMSSTSN900 = new Element("pICMSST",XSI_NAMESPACE);
				Element vICMSSTSN900 = new Element("vICMSST",XSI_NAMESPACE);
				
				Element pCredSNSN900 = new Element("pCredSN",XSI_NAMESPACE);
				Element vCredICMSSNSN900 = new Element("vCredICMSSN",XSI_NAMESPACE);
				
				//vincular lementos icmssn900
				ICMS.addContent(ICMSSN900);
				ICMSSN900.addContent(origSN900);
				ICMSSN900.addContent(CSOSNSN900);
				ICMSSN900.addContent(modBCSN900);
				ICMSSN900.addContent(vBCSN900);
				ICMSSN900.addContent(pRedBCSN900);
				ICMSSN900.addContent(pICMSSN900);
				ICMSSN900.addContent(vICMSSN900);
				ICMSSN900.addContent(modBCSTSN900);
				ICMSSN900.addContent(pMVASTSN900);
				ICMSSN900.addContent(pRedBCSTSN900);
				ICMSSN900.addContent(vBCSTSN900);
				ICMSSN900.addContent(pICMSSTSN900);
				ICMSSN900.addContent(vICMSSTSN900);
				ICMSSN900.addContent(pCredSNSN900);
				ICMSSN900.addContent(vCredICMSSNSN900);
				
				//vincular informacoes da sn900
				origSN900.setText(imp900.getorig());
				CSOSNSN900.setText(imp900.getCSOSN());
				modBCSN900.setText(imp900.getModBC());
				// SN900 is the only SN group that prints the computed base, rate and value; its ST
				// and credit fields are copied.
				vBCSN900.setText(valorVbcFormat);
				pRedBCSN900.setText(imp900.getpRedBC());
				pICMSSN900.setText(valorAliqFormat);
				vICMSSN900.setText(valorVicmsFormat);
				modBCSTSN900.setText(imp900.getModBCST());
				pMVASTSN900.setText(imp900.getpMVAST());
				pRedBCSTSN900.setText(imp900.getpRedBCST());
				vBCSTSN900.setText(imp900.getvBCST());
				pICMSSTSN900.setText(imp900.getpICMSST());
				vICMSSTSN900.setText(imp900.getvICMSST());
				pCredSNSN900.setText(imp900.getpCredSN());
				vCredICMSSNSN900.setText(imp900.getvCredICMSSN());				
			}			
		}
		
		//vincular informacoes de pis
		if(!escolha_pis.equals("")){
			// One PIS wrapper per item, appended to imposto after ICMS.
			Element PIS = new Element("PIS",XSI_NAMESPACE);
			imposto.addContent(PIS);
			
			// aliquota is reused from here on for the PIS rate, so the sale rate read at the top
			// is no longer held in it.
			aliquota = 0;
			//escolhe o pis
			if(escolha_pis.equals("PISALIQ")){
				//objeto pisaliq
				PisAliqAuxiliar paliq = (PisAliqAuxiliar) pis;
				
				//objetos do pisaliq
				Element PISALIQ = new Element("PISALIQ",XSI_NAMESPACE);
				Element CSTALIQ = new Element("CST",XSI_NAMESPACE);
				Element vBCALIQ = new Element("vBC",XSI_NAMESPACE);
				Element pPISALIQ = new Element("pPIS",XSI_NAMESPACE);
				Element vPISALIQ = new Element("vPIS",XSI_NAMESPACE);
				
				//vincular objetos pis aliq
				PIS.addContent(PISALIQ);
				PISALIQ.addContent(CSTALIQ);				
				PISALIQ.addContent(vBCALIQ);
				PISALIQ.addContent(pPISALIQ);
				PISALIQ.addContent(vPISALIQ);
				
				//calculo e vinculo de pisaliq
				aliquota = Double.valueOf(paliq.getpPIS());
				// Percentage PIS on the item base: 1.65 on a 30.00 base gives 0.495.
				vPis_valor = vBC_valor * (aliquota / 100);
				CSTALIQ.setText(paliq.getCST());
				vBCALIQ.setText(valorVbcFormat);
				pPISALIQ.setText(formatarValor("%.2f", aliquota));
				vPISALIQ.setText(String.valueOf(vPis_valor));	
				
			}else if(escolha_pis.equals("PISQTDE")){
				//objeto pisqtde
				PisQtdeAuxiliar pqtde = (PisQtdeAuxiliar) pis; 
				
				//criando tags de pisqtde
				Element PISQTDE = new Element("PISQTDE",XSI_NAMESPACE);
				Element CSTQTDE = new Element("CST",XSI_NAMESPACE);
				Element qBCProdQTDE = new Element("qBCProd",XSI_NAMESPACE);
				Element vAliqProdQTDE = new Element("vAliqProd",XSI_NAMESPACE);
				Element vPISQTDE = new Element("vPIS",XSI_NAMESPACE);
				
				PIS.addContent(PISQTDE);
				PISQTDE.addContent(CSTQTDE);
				PISQTDE.addContent(qBCProdQTDE);
				PISQTDE.addContent(vAliqProdQTDE);
				PISQTDE.addContent(vPISQTDE);
				
				aliquota = Double.valueOf(pqtde.getvAliqProd());
				// Quantity-based PIS multiplies the item quantity by a per-unit amount: 3 units at
				// 0.10 gives about 0.30, subject to double rounding.
				vPis_valor = qProd_valor * aliquota;
				
				CSTQTDE.setText(pqtde.getCST());
				qBCProdQTDE.setText(pqtde.getqBCProd());
				vAliqProdQTDE.setText(valorAliqFormat);
				vPISQTDE.setText(String.valueOf(vPis_valor));
				
			}else if(escolha_pis.equals("PISNT")){
				//objeto pisnt
				PisNtAuxiliar pnt = (PisNtAuxiliar) pis;
				
				//tags de pisnt
				Element PISNT = new Element("PISNT",XSI_NAMESPACE);
				Element CSTSNT = new Element("CST",XSI_NAMESPACE);
				
				//linkar objetos com xml
				PIS.addContent(PISNT);
				// PISNT carries only CST and leaves vPis_valor at zero for the totals.
				PISNT.addContent(CSTSNT);
				
				//vincula elementos
				CSTSNT.setText(pnt.getCST());
				
			}else if(escolha_pis.equals("PISOUTR")){
				//objeto PISOUTR
				PisOutrAuxiliar poutr = (PisOutrAuxiliar) pis;
				
				//tags PISOUTR
				Element PISOUTR = new Element("PISOUTR",XSI_NAMESPACE);
				Element CSTPISOUTR = new Element("CST",XSI_NAMESPACE);
				Element vBCPISOUTR = new Element("vBC",XSI_NAMESPACE);
				Element pPISPISOUTR = new Element("pPIS",XSI_NAMESPACE);
				Element qBCProdPISOUTR = new Element("qBCProd",XSI_NAMESPACE);
				Element vAliqProdPISOUTR = new Element("vAliqProd",XSI_NAMESPACE);
				Element vPISPISOUTR = new Element("vPIS",XSI_NAMESPACE);
				
				//colocar as tagas dentro do pisoutr
				PIS.addContent(PISOUTR);
				PISOUTR.addContent(CSTPISOUTR);
				PISOUTR.addContent(vBCPISOUTR);
				PISOUTR.addContent(pPISPISOUTR);
				PISOUTR.addContent(qBCProdPISOUTR);
				PISOUTR.addContent(vAliqProdPISOUTR);
				PISOUTR.addContent(vPISPISOUTR);
				
				//calcula valor do pisoutr
				aliquota = Double.valueOf(poutr.getpPIS());
				// A non-zero pPIS selects the percentage form and fills vBC and pPIS; a zero falls
				// back to the per-unit form, which fills qBCProd and vAliqProd.
				if(aliquota != 0){
					vBCPISOUTR.setText(valorVbcFormat);
					pPISPISOUTR.setText(valorAliqFormat);
					vPis_valor = vBC_valor * (aliquota / 100);
				}else{
					aliquota = Double.valueOf(poutr.getvAliqProd());
					// Per-unit form: quantity times vAliqProd; qBCProd prints the quantity through
					// String.valueOf, so 3 shows as "3.0".
					vPis_valor = qProd_valor * aliquota;
					qBCProdPISOUTR.setText(String.valueOf(qProd_valor));
					vAliqProdPISOUTR.setText(valorAliqFormat);
				}
				vPISPISOUTR.setText(String.valueOf(vPis_valor));
			}else if(escolha_pis.equals("PISST")){
				
				//objeto PISST
				PisStAuxiliar pst = (PisStAuxiliar) pis;
				
				//tags PISSt
				Element PISST = new Element("PISST",XSI_NAMESPACE);
				Element vBCPISST = new Element("vBC",XSI_NAMESPACE);
				Element pPISPISST = new Element("pPIS",XSI_NAMESPACE);
				Element qBCProdPISST = new Element("qBCProd",XSI_NAMESPACE);
				Element vAliqProdPISST = new Element("vAliqProd",XSI_NAMESPACE);
				Element vPISPISST = new Element("vPIS",XSI_NAMESPACE);

				//vincular pissst ao pis
				PIS.addContent(PISST);
				PISST.addContent(vBCPISST);
				PISST.addContent(pPISPISST);
				PISST.addContent(qBCProdPISST);
				PISST.addContent(vAliqProdPISST);
				PISST.addContent(vPISPISST);
				
				aliquota = Double.valueOf(pst.getpPIS());
				// PISST uses the same zero test on pPIS to choose between the percentage tags and
				// the per-unit tags.
				if(aliquota != 0){
					vBCPISST.setText(String.valueOf(vbcTotal));
					pPISPISST.setText(valorAliqFormat);
					vPis_valor = vBC_valor * (aliquota / 100);
				}else{
					aliquota = Double.valueOf(pst.getvAliqProd());
					vPis_valor = vBC_valor + aliquota;
					qBCProdPISST.setText(String.valueOf(qProd_valor));
					vAliqProdPISST.setText(valorAliqFormat);					
				}
				vPISPISST.setText(String.valueOf(vPis_valor));
			}
		}
		
		//vincular informacoes de cofins
		if(!escolha_cofins.equals("")){
			//criando tag cofins
			Element COFINS = new Element("COFINS",XSI_NAMESPACE);
			// COFINS follows PIS inside imposto.
			imposto.addContent(COFINS);
			
			// The same reset as for PIS: aliquota now holds the COFINS rate.
			aliquota = 0;
			//verifica cofins escolhido
			if(escolha_cofins.equals("COFINSALIQ")){
				//cria cofins aliquota objeto
				CofinsAliqAuxiliar caliq = (CofinsAliqAuxiliar) cofins;
				
				//cria cofins aliquota tags
				Element COFINSALIQ = new Element("COFINSALIQ",XSI_NAMESPACE);
				Element CSTCOFINSALIQ = new Element("CST",XSI_NAMESPACE);
				Element vBCCOFINSALIQ = new Element("vBC",XSI_NAMESPACE);
				Element pCOFINSCOFINSALIQ = new Element("pCOFINS",XSI_NAMESPACE);
				Element vCOFINSCOFINSALIQ = new Element("vCOFINS",XSI_NAMESPACE);
				
				//vincula tags a cofins aliquota
				COFINS.addContent(COFINSALIQ);
				COFINSALIQ.addContent(CSTCOFINSALIQ);
				COFINSALIQ.addContent(vBCCOFINSALIQ);
				COFINSALIQ.addContent(pCOFINSCOFINSALIQ);
				COFINSALIQ.addContent(vCOFINSCOFINSALIQ);
				
				//vincula informacoes ao cofins aliquota
				CSTCOFINSALIQ.setText(caliq.getCST());
				vBCCOFINSALIQ.setText(valorVbcFormat);
				pCOFINSCOFINSALIQ.setText(caliq.getpCOFINS());
				
				aliquota = Double.valueOf(caliq.getpCOFINS());
				// Percentage COFINS on the item base: 7.60 on a 30.00 base gives 2.28.
				vCOFINS_valor = vBC_valor * (aliquota / 100);

				
				CSTCOFINSALIQ.setText(caliq.getCST());
				vBCCOFINSALIQ.setText(valorVbcFormat);
				pCOFINSCOFINSALIQ.setText(caliq.getpCOFINS());
				vCOFINSCOFINSALIQ.setText(String.valueOf(vCOFINS_valor));
				
			}else if(escolha_cofins.equals("COFINSQTDE")){
			
				//cria objeto qtde
				CofinsQtdeAuxiliar cqtde = (CofinsQtdeAuxiliar) cofins;
				//cria tags cofinsqtde
				Element COFINSQTDE = new Element("COFINSQTDE",XSI_NAMESPACE);
				Element CSTCOFINSQTDE = new Element("CST",XSI_NAMESPACE);
				Element qBCProdCOFINSQTDE = new Element("qBCProd",XSI_NAMESPACE);
				Element vAliqProdCONFISQTDE = new Element("vAliqProd",XSI_NAMESPACE);
				Element vCOFINSCOFINSQTDE = new Element("vCOFINS",XSI_NAMESPACE);
				
				//linka ao xml
				COFINS.addContent(COFINSQTDE);
				COFINSQTDE.addContent(CSTCOFINSQTDE);				
				COFINSQTDE.addContent(qBCProdCOFINSQTDE);
				COFINSQTDE.addContent(vAliqProdCONFISQTDE);
				COFINSQTDE.addContent(vCOFINSCOFINSQTDE);
				
				aliquota = Double.valueOf(cqtde.getvAliqProd());
				// Quantity-based COFINS: 3 units at 0.20 gives about 0.60.
				vCOFINS_valor = qProd_valor * aliquota;
				
				//vincula valores a cofinsqtde
				CSTCOFINSQTDE.setText(cqtde.getCST());
				qBCProdCOFINSQTDE.setText(String.valueOf(qProd_valor));
				vAliqProdCONFISQTDE.setText(valorAliqFormat);
				vCOFINSCOFINSQTDE.setText(String.valueOf(vCOFINS_valor));
				
			}else if(escolha_cofins.equals("COFINSNT")){
				//cria objeto cofinsnt
				CofinsNtAuxiliar cnt = (CofinsNtAuxiliar) cofins;
				
				//cria tags cofinsnt
				Element COFINSNT = new Element("COFINSNT",XSI_NAMESPACE);
				Element CSTCOFINSNT = new Element("CST",XSI_NAMESPACE);
				
				//linkando tags ao xml
				COFINS.addContent(COFINSNT);
				// COFINSNT carries only CST, and vCOFINS_valor stays at zero.
				COFINSNT.addContent(CSTCOFINSNT);
				
				//vincula valores ao cofins nt
				CSTCOFINSNT.setText(cnt.getCST());
				
			}else if(escolha_cofins.equals("COFINSOUTR")){
				//cria objeto cofins outr
				CofinsOutrAuxiliar coutr = (CofinsOutrAuxiliar) cofins;
				
				//cria tags cofins outr
				Element COFINSOUTR = new Element("COFINSOUTR",XSI_NAMESPACE);
				Element CSTCOFINOUTR = new Element("CST",XSI_NAMESPACE);
				Element vBCCOFINOUTR = new Element("vBC",XSI_NAMESPACE);
				Element pCOFINSCOFINSOUTR = new Element("pCOFINS",XSI_NAMESPACE);
				Element qBCProdCOFINSOUTR = new Element("qBCProd",XSI_NAMESPACE);
				Element vAliqProdCOFINSOUTR = new Element("vAliqProd",XSI_NAMESPACE);
				Element vCONFISCONFISOUTR = new Element("vCOFINS",XSI_NAMESPACE);
				
				//vincular tags ao xml
				COFINS.addContent(COFINSOUTR);
				COFINSOUTR.addContent(CSTCOFINOUTR);
				COFINSOUTR.addContent(vBCCOFINOUTR);
				COFINSOUTR.addContent(pCOFINSCOFINSOUTR);
				COFINSOUTR.addContent(qBCProdCOFINSOUTR);
				COFINSOUTR.addContent(vAliqProdCOFINSOUTR);
				COFINSOUTR.addContent(vCONFISCONFISOUTR);
								
				aliquota = Double.valueOf(coutr.getpCOFINS());
				// As in PISOUTR, a non-zero pCOFINS selects the percentage tags; pCOFINS is
				// printed as the helper's raw text rather than being reformatted.
				if(aliquota != 0){
					vCOFINS_valor = vBC_valor * (aliquota / 100);
					vBCCOFINOUTR.setText(valorVbcFormat);
					pCOFINSCOFINSOUTR.setText(coutr.getpCOFINS());
				}else{
					aliquota = Double.valueOf(coutr.getvAliqProd());
					vCOFINS_valor = vBC_valor + aliquota;
					qBCProdCOFINSOUTR.setText(String.valueOf(qProd_valor));
					vAliqProdCOFINSOUTR.setText(valorAliqFormat);
				}
				vCONFISCONFISOUTR.setText(String.valueOf(vCOFINS_valor));
				
			}else if(escolha_cofins.equals("COFINSST")){
				
				//cria objeto cofins st
				CofinsStAuxiliar csst = (CofinsStAuxiliar) cofins;
				
				//cria tags
				Element COFINSST = new Element("COFINSST",XSI_NAMESPACE);
				Element vBCCOFINSST = new Element("vBC",XSI_NAMESPACE);
				Element pCOFINSCOFINSST = new Element("pCOFINS",XSI_NAMESPACE);
				Element qBCProdCOFINSST = new Element("qBCProd",XSI_NAMESPACE);
				Element vAliqProdCOFINSST = new Element("vAliqProd",XSI_NAMESPACE);
				Element vCOFINSCOFINSST = new Element("vCOFINS",XSI_NAMESPACE);
				
				//vincular tags ao xml
				COFINS.addContent(COFINSST);
				COFINSST.addContent(vBCCOFINSST);
				COFINSST.addContent(pCOFINSCOFINSST);
				COFINSST.addContent(qBCProdCOFINSST);
				COFINSST.addContent(vAliqProdCOFINSST);
				COFINSST.addContent(vCOFINSCOFINSST);						
				
				aliquota = Double.valueOf(csst.getpCOFINS());
				// COFINSST applies the same zero test on pCOFINS as COFINSOUTR.
				if(aliquota != 0){
					vCOFINS_valor = vBC_valor * (aliquota / 100);
					vBCCOFINSST.setText(valorVbcFormat);
					pCOFINSCOFINSST.setText(csst.getpCOFINS());
				}else{
					aliquota = Double.valueOf(csst.getvAliqProd());
					vCOFINS_valor = vBC_valor + aliquota;
					qBCProdCOFINSST.setText(String.valueOf(qProd_valor));
					vAliqProdCOFINSST.setText(valorAliqFormat);
				}
				vCOFINSCOFINSST.setText(String.valueOf(vCOFINS_valor));				
			}			
		}
		
		//verificar ISSQN
		if(!escolha_iss.equals("")){
			//verifica se ICMS foi usado
			if(escolha_icms.equals("")){
				//adiciona issqn ao xml
				//cria tags iss
				Element ISSQN = new Element("ISSQN",XSI_NAMESPACE);
				// ISSQN is written only when no ICMS group is chosen; its children come out as
				// vBC, vAliq, vISSQN, cMunFG, cListServ and cSitTrib.
				Element vBCSQN = new Element("vBC",XSI_NAMESPACE);
				Element vAliqSQN = new Element("vAliq",XSI_NAMESPACE);
				Element vISSQNSQN = new Element("vISSQN",XSI_NAMESPACE);
				Element cMunFgSQN = new Element("cMunFG",XSI_NAMESPACE);
				Element cListServSQN = new Element("cListServ",XSI_NAMESPACE);
				Element cSitTribSQN = new Element("cSitTrib",XSI_NAMESPACE);
				
				//vincula tags a imposto
				imposto.addContent(ISSQN);
				ISSQN.addContent(vBCSQN);
				ISSQN.addContent(vAliqSQN);
				ISSQN.addContent(vISSQNSQN);
				ISSQN.addContent(cMunFgSQN);
				ISSQN.addContent(cListServSQN);
				ISSQN.addContent(cSitTribSQN);
				
				// ISS on the item base: a rate of 5 on 30.00 gives 1.50, and vISSQN prints it
				// through String.valueOf rather than formatarValor.
				aliquota = Double.valueOf(iss.getvAliq());
				vISS_valor = vBC_valor * (aliquota / 100);				
				vBCSQN.setText(valorVbcFormat);
				vAliqSQN.setText(formatarValor("%.2f", aliquota));
				vISSQNSQN.setText(String.valueOf(vISS_valor));
				// cMunFG is read from the opening data's pszcMun, the same tag vincularDest uses
				// for the recipient's city code.
				cMunFgSQN.setText(Utils.procurarTagPersistencia("pszcMun", abertura));
				cListServSQN.setText(iss.getcListServ());				
			}else{
				// Choosing both ISS and ICMS fails here, before det is attached to infNFe and
				// before any total changes.
				throw new TelleviaException("Erro de parâmetro: ISS não pode ser utilizado em conjunto com ICMS.");
			}			
		}
		
		// det joins infNFe only after every check has passed, so a thrown exception leaves infNFe
		// and the totals as they were; items appear in the order of the calls.
		infNFe.addContent(det);	
		// nItem is written exactly as given; the caller supplies the sequence, for example 1 for
		// the first item.
		det.setAttribute("nItem", String.valueOf(nItem));
		// Each accepted item adds its amounts here; after a surcharge vDesc_valor is zero, and the
		// amount counts in voutroTotal instead.
		vbcTotal += vBC_valor;
		vicmsTotal += vICMS_valor;
		vpisTotal += vPis_valor;
		vcofinsTotal += vCOFINS_valor;
		vissTotal += vISS_valor;
		vprodTotal += vProd_valor;
		vdescTotal += vDesc_valor;		
		voutroTotal += vOutro_valor;
	
	}else{
		// The message shows both amounts as raw doubles, for example 40.0>31.5.
		throw new TelleviaException("Valor desc/acresc maior que o valor do produto:"+ vDesc_valor+">"+vProd_valor);
	}	
}

/**
 * Appends total and then transp to infNFe, so it runs after the last vincularDet. With an ICMS
 * group chosen, it writes ICMSTot from the running sums, with fixed "0.00" in vBCST, vST, vFrete,
 * vSeg, vII, vIPI and vICMSDeson. With none, it writes ISSQNtot. It attaches the transp field,
 * which cannot be attached twice, so this method runs once per instance.
 */
public void vincularTotal(){	
	
	//criando tag total
	Element total = new Element("total",XSI_NAMESPACE);
		
	//verifica se havia ICMS
	if(!escolha_icms.equals("")){
		
		//criando ICMSTot
		Element ICMSTot = new Element("ICMSTot",XSI_NAMESPACE);
		Element vBCTot = new Element("vBC",XSI_NAMESPACE);
		Element vICMSTot = new Element("vICMS",XSI_NAMESPACE);
		Element vBCSTTot = new Element("vBCST",XSI_NAMESPACE);
		Element vSTTot = new Element("vST",XSI_NAMESPACE);		
		Element vProdTot = new Element("vProd",XSI_NAMESPACE);
		Element vFretTot = new Element("vFrete",XSI_NAMESPACE);
		Element vSegTot = new Element("vSeg",XSI_NAMESPACE);
		Element vDescTot = new Element("vDesc",XSI_NAMESPACE);
		Element vIITot = new Element("vII",XSI_NAMESPACE);
		Element vIPITot = new Element("vIPI",XSI_NAMESPACE);
		Element vPISTot = new Element("vPIS",XSI_NAMESPACE);
		Element vCOFINSTot = new Element("vCOFINS",XSI_NAMESPACE);
		Element vOutroTot = new Element("vOutro",XSI_NAMESPACE);
		Element vNFTot = new Element("vNF",XSI_NAMESPACE);
		Element vICMSDesonTot = new Element("vICMSDeson",XSI_NAMESPACE);
	
		//vincular tags do icmstot
		infNFe.addContent(total);
		
		// ICMSTot children are added in this order, not in creation order, so vICMSDeson comes
		// right after vICMS.
		total.addContent(ICMSTot);
		ICMSTot.addContent(vBCTot);
		ICMSTot.addContent(vICMSTot);
		ICMSTot.addContent(vICMSDesonTot);
		ICMSTot.addContent(vBCSTTot);
		ICMSTot.addContent(vSTTot);
		ICMSTot.addContent(vProdTot);
		ICMSTot.addContent(vFretTot);
		ICMSTot.addContent(vSegTot);
		ICMSTot.addContent(vDescTot);
		ICMSTot.addContent(vIITot);
		ICMSTot.addContent(vIPITot);
		ICMSTot.addContent(vPISTot);
		ICMSTot.addContent(vCOFINSTot);
		ICMSTot.addContent(vOutroTot);
		ICMSTot.addContent(vNFTot);
		
		//calculo vNF
		vnfTotal = vprodTotal - vdescTotal + vicmsstTotal + voutroTotal;
		
		//vincula informacoes ao icmstot
		vBCTot.setText(formatarValor("%.2f", vbcTotal));
		// vNF, computed just above: items of 31.50 with a 1.50 discount and 20.00 with a 2.00
		// surcharge give 51.50 − 1.50 + 0 + 2.00 = 52.00.
		vICMSTot.setText(formatarValor("%.2f", vicmsTotal));
		vBCSTTot.setText("0.00");
		vSTTot.setText("0.00");
		vProdTot.setText(formatarValor("%.2f", vprodTotal));
		vFretTot.setText("0.00");
		vSegTot.setText("0.00");
		vDescTot.setText(formatarValor("%.2f", vdescTotal));
		vIITot.setText("0.00");		
		vPISTot.setText(formatarValor("%.2f", vpisTotal));
		vCOFINSTot.setText(formatarValor("%.2f", vcofinsTotal));
		vOutroTot.setText(formatarValor("%.2f", voutroTotal));
		vNFTot.setText(formatarValor("%.2f", vnfTotal));
		vIPITot.setText("0.00");
		vICMSDesonTot.setText("0.00");
	}else{
		//cria ISSQN total tags
		Element ISSQNtot = new Element("ISSQNtot",XSI_NAMESPACE);
		// Without an ICMS group, ISSQNtot is written with vServ as a fixed "0" and the summed
		// base, ISS, PIS and COFINS.
		Element vServ = new Element("vServ",XSI_NAMESPACE);
		Element vBC = new Element("vBC",XSI_NAMESPACE);
		Element vISS = new Element("vISS",XSI_NAMESPACE);
		Element vPIS = new Element("vPIS",XSI_NAMESPACE);
		Element vCOFINS = new Element("vCOFINS",XSI_NAMESPACE);
		
		//vincula tags totais a TOTAL
		infNFe.addContent(total);
		total.addContent(ISSQNtot);
		ISSQNtot.addContent(vServ);
		ISSQNtot.addContent(vBC);
		ISSQNtot.addContent(vISS);
		ISSQNtot.addContent(vPIS);
		ISSQNtot.addContent(vCOFINS);
		
		//vincula informacoes totais
		vServ.setText("0");
		vBC.setText(formatarValor("%.2f", vbcTotal));
		vISS.setText(formatarValor("%.2f", vissTotal));
		vPIS.setText(formatarValor("%.2f", vpisTotal));
		vCOFINS.setText(formatarValor("%.2f", vcofinsTotal));		
	}		

	// transp, with modFrete "9", follows total; vincularTransp adds transporta inside this same
	// node, so carrier data still lands here when that method is called afterwards.
	infNFe.addContent(transp);
	transp.addContent(modFrete);
	modFrete.setText("9");
}

/**
 * Adds transporta under transp; it is attached before the data check, so it is present even when
 * no carrier value is given.
 */
public void vincularTransp(String parametro[]){
	
	//cria tags de transporta
	Element transporta = new Element("transporta",XSI_NAMESPACE);
	Element cnpj_Transp = new Element("CNPJ",XSI_NAMESPACE);
	Element cpf_Transp = new Element("CPF",XSI_NAMESPACE);
	Element xNome_Transp = new Element("xNome",XSI_NAMESPACE);
	Element IE_Transp = new Element("IE",XSI_NAMESPACE);
	Element xEnder_Transp = new Element("xEnder",XSI_NAMESPACE);
	Element xMun_Transp = new Element("xMun",XSI_NAMESPACE);
	Element UF_Transp = new Element("UF",XSI_NAMESPACE);
	
	//vincula transporta ao transp
	transp.addContent(transporta);	
	
	//dados da transportadora
	String xNome = Utils.procurarTagPersistencia("pszNome", parametro);
	String IE = Utils.procurarTagPersistencia("pszIE", parametro);
	String xMun = Utils.procurarTagPersistencia("pszMunicipio", parametro);
	String xEnd = Utils.procurarTagPersistencia("pszEndereco", parametro);
	String UF = Utils.procurarTagPersistencia("pszUF", parametro);
	String cnpj_cpf = Utils.procurarTagPersistencia("pszCPF_CNPJ", parametro);
	// The concatenation is empty only when all six lookups are empty, so a single value, such as
	// UF alone, writes the whole set of name, IE, address, city and UF tags.
	String completo = xNome+IE+xMun+xEnd+UF+cnpj_cpf;
	
	//verifica se algum dado da transportadora foi informado
	if(!completo.equals("")){
		//verifica se é cpf ou cnpj
		if(cnpj_cpf.length() == 11){			
			// The document's length picks the tag: 11 characters write CPF, 14 write CNPJ, and any
			// other length writes neither, while the other tags are still added.
			transporta.addContent(cpf_Transp);
			cpf_Transp.setText(cnpj_cpf);
		}else if(cnpj_cpf.length() == 14){
			transporta.addContent(cnpj_Transp);
			cnpj_Transp.setText(cnpj_cpf);
		}
		// The name, IE, xEnder, xMun and UF tags follow the document tag in this fixed order.
		transporta.addContent(xNome_Transp);
		transporta.addContent(IE_Transp);
		transporta.addContent(xEnder_Transp);
		transporta.addContent(xMun_Transp);
		transporta.addContent(UF_Transp);
		
		//vincula informacoes de transporta
		xNome_Transp.setText(xNome);
		IE_Transp.setText(IE);
		xEnder_Transp.setText(xEnd);
		xMun_Transp.setText(xMun);
		UF_Transp.setText(UF);
	}
}

/**
 * Appends pag, holding tPag and vPag, after whatever infNFe already holds.
 */
public void vincularPagamento(String pagamento[]){
	Element pag = new Element("pag",XSI_NAMESPACE);
	Element tPag = new Element("tPag",XSI_NAMESPACE);
	Element vPag = new Element("vPag",XSI_NAMESPACE);
	infNFe.addContent(pag);
	pag.addContent(tPag);
	pag.addContent(vPag);
	
	// pszValor must parse as a double; "52" prints as "52.00".
	double valorPag = Double.valueOf(Utils.procurarTagPersistencia("pszValor", pagamento));
	String pagDesc = Utils.procurarTagPersistencia("pszFormaPgto", pagamento);
	//verifica se a forma de pagamento nao e numerica
	if(!pagDesc.matches("[0-9]*")){
		// A payment form given as text is mapped to its number through Utils.indicesPagamento; the
		// pattern also matches an empty string, which then fails in Integer.valueOf.
		pagDesc = String.valueOf(Utils.indicesPagamento(pagDesc));
	}
	
	int pagInt = Integer.valueOf(pagDesc);
	// Zero-padded to two digits: 3 becomes "03", and 10 stays "10".
	pagDesc = String.format("%02d", pagInt).replace(",", ".");
	
	tPag.setText(pagDesc);
	vPag.setText(formatarValor("%.2f", valorPag));
}

/**
 * Adds infAdic, with infCpl holding pszInfoAdic, when the lookup passes the test; called last, it
 * lands at the end of infNFe.
 */
public void vincularEncerramento(String encerramento[])
{	   
	String info_adic = Utils.procurarTagPersistencia("pszInfoAdic",encerramento);
	
	if(info_adic != ""){
		Element infAdic = new Element("infAdic",XSI_NAMESPACE);
		Element infCpl = new Element("infCpl",XSI_NAMESPACE);
		infNFe.addContent(infAdic);
		infAdic.addContent(infCpl);
		infCpl.setText(info_adic);
	}	
}

//funcoes diversas

String formatarValor(String parametro,Double valorChave) 
{
	// Formats with the default locale and then turns commas into dots, so under a comma-decimal
	// locale 5.4 becomes "5,40" and then "5.40"; under a dot locale the replace changes nothing.
	String retorno =	String.format(parametro, valorChave).replace(",", ".");
	return retorno;
	
}
}
