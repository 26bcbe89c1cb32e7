/*
 * Builds a JDOM XML tree for sending a service invoice (NFSe), rooted at the public Envio element.
 * vinculaAbertura must run first: it attaches the header, the RPS block and the provider block,
 * filled from objects taken from Objetos.getInstance. vinculaVenda is then called once per sale;
 * it parses that sale's tagged values and adds them to running totals and a description string
 * held in fields. vinculaTot runs last: it attaches the service, values and customer blocks and
 * writes the totals, formatted to two decimals. An instance serves one document, because JDOM
 * refuses to add an element that already has a parent, and the totals are never reset.
 */
package br.com.tellevia.framework.mobile.gne.nfse.xml;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.jdom2.Element;

public class Xml_ElementosEnvioNFSe {
	
	
	/**
	 * Running totals, each starting at zero. Every vinculaVenda call adds one sale's amount to
	 * them, and vinculaTot writes them into the Valores block.
	 */
	double 	totalvalServ = 0;
	double 	totaliss = 0;
	double 	totalvalBaseCalc = 0;
	double 	totaldescCond = 0;
	double 	totaldescInc = 0;
	double 	totalvalDed = 0;
	double 	totalvalPis = 0;
	double 	totalvalCofins = 0;
	double 	totalvalINSS = 0;
	double 	totalvalIR = 0;
	double 	totalvalCSLL = 0;
	double 	totalvalLiq = 0;
	double	totalIssRetido = 0;
	
	
	/**
	 * issRetido is overwritten by each vinculaVenda call, so the last sale's value is the one
	 * written. discriminacao grows with one entry per sale.
	 */
	String issRetido = "";
	String discriminacao = "";
	
	
	/**
	 * Root of the tree; callers read the finished XML from here after the three vinculaX methods
	 * have run.
	 */
	public Element envio = new Element("Envio");
	
	// ====================================================================
	// ABERTURA
	
		Element modeloDocumento = new Element("ModeloDocumento");
	    /**
	     * Elements are created with the instance and only enter the tree when a method attaches
	     * them. Sibling order in the XML follows the order of the addContent calls, not the order
	     * of these declarations.
	     */
	    Element versao = new Element("Versao");
		Element rps = new Element("RPS");
	    Element rpsNum = new Element("RPSNumero");
	    Element rpsSerie = new Element("RPSSerie");
	    Element rpsTipo = new Element("RPSTipo");
    	Element dEmis = new Element("dEmis");
    	Element natOP = new Element("natOp");
    	Element regEspTrib = new Element("RegEspTrib");
    	Element optSn = new Element("OptSN");
    	Element incCult = new Element("IncCult");
    	Element status = new Element("Status");
    	Element tpAmb = new Element("tpAmb");
    	
    	Element prestador = new Element("Prestador");
    	Element cnpjPrest = new Element("CNPJ_prest");
    	Element cpfPrest = new Element("CPF_prest");
    	Element xNome = new Element("xNome");
    	Element xFant = new Element("xFant");
    	Element im = new Element("IM");
    	Element cmc = new Element("CMC");
    	Element enderPrest = new Element("enderPrest");
    	Element tpEnd = new Element("TpEnd");
    	Element xLgr = new Element("xLgr");
    	Element nro = new Element("nro");
    	Element xCpl = new Element("xCpl");
    	Element xBairro = new Element("xBairro");
    	Element cMun = new Element("cMun");
    	Element uf = new Element("UF");
    	Element cep = new Element("CEP");
    	Element fone = new Element("fone");
    	Element email = new Element("Email");
    	
    	// SERVIÇOS
    	Element listaItens = new Element("ListaItens");
    	Element servico = new Element("Servico");
    	Element valores = new Element("Valores");
    	Element valServ = new Element("ValServicos");
	    Element valDeducoes = new Element("ValDeducoes");
	    Element issRet = new Element("ISSRetido");
	    Element respRet = new Element("RespRetencao");
	    Element trib = new Element("Tributavel");
	    Element valPis = new Element("ValPIS");
	    Element valCofins = new Element("ValCOFINS");
	    Element valInss = new Element("ValINSS");
	    Element valIr = new Element("ValIR");
	    Element valCsll = new Element("ValCSLL");
	    Element valIss = new Element("ValISS");
	    Element valISSRetido = new Element("ValISSRetido");	    
	    Element valBaseCalc = new Element("ValBaseCalculo");
	    Element valAliqIss = new Element("ValAliqISS");
	    Element valLiq = new Element("ValLiquido");
	    Element valDescCond = new Element("ValDescCond");
	    Element valDescInCond = new Element("ValDescInCond");
	    Element localPrest = new Element("LocalPrestacao");
	    
	    Element serEndTpLgr = new Element("SerEndTpLgr");
	    Element serEndNum = new Element("SerEndNumero");
	    Element serEndComp = new Element("SerEndComplemento");
	    Element serEndBairro = new Element("SerEndBairro");
	    Element serEndxMun = new Element("SerEndxMun");
	    Element serEndcMun = new Element("SerEndcMun");
	    Element serEndCep = new Element("SerEndCep");
	    Element serEndSiglaUf = new Element("SerEndSiglaUF");
	    
	    Element iteListServ = new Element("IteListServico");
	    Element cnae = new Element("Cnae");
	    Element tributMun = new Element("TributMunicipio");
	    Element discrim = new Element("Discriminacao");
	   
	    Element cMunLP = new Element("cMun");
	    Element cMunInc = new Element("cMunIncidencia");
	    // INTERMEDIARIO
	    Element intermServ = new Element("IntermServico"); // raiz
	    Element intermRazaoSocial = new Element("IntermRazaoSocial");
	    Element intermCnpj = new Element("IntermCNPJ");
	    Element intermCpf = new Element("IntermCPF");
	    // LISTA MAT
	    Element listaMat = new Element("ListaMaterial");//raiz
	    Element mat = new Element("Material");
	    Element matCod = new Element("MatCodigo");
	    Element matDesc = new Element("MatDescricao");
	    Element maUndMedCod = new Element("MatUndMedCod");
	    Element matUndMedSig = new Element("MatUndMedSigla");
	    Element matQtd = new Element("MatQuantidade");
	    Element matVlrTot = new Element("MatVlrTotal");
	    
	    //DEDUÇÕES
	    Element listaDed = new Element("ListaDed");
	    Element ded = new Element("Ded");
	    Element dedSeq = new Element("DedSeq");
	    Element dedValPer = new Element("DedValPer");
	    Element dedTipo = new Element("DedTipo");
	    Element dedValor = new Element("DedValor");
	    
	    //Transportadora
	    Element Transp = new Element("Transportadora");
	    Element traNome = new Element("TraNome");
	    
		
	
	/**
	 * Attaches ModeloDocumento, Versao and RPS under Envio, then the RPS header fields and the
	 * provider block with its address. Texts come from the NfseAuxiliar, Prestador and EnderPrest
	 * objects and from the current clock.
	 */
	public void vinculaAbertura(){
		// Casts the results of getInstance to the expected types. A different stored type would
		// throw ClassCastException here.
		NfseAuxiliar o_nfse = 	(NfseAuxiliar) 	Objetos.getInstance(1);
		Prestador o_p = 	(Prestador) 	Objetos.getInstance(3);
		EnderPrest o_ep = 	(EnderPrest) 	Objetos.getInstance(4);
		boolean endPres = false;
		
		
		//vincula elemetos no prestador
		
		envio.addContent(modeloDocumento);
		envio.addContent(versao);	
		envio.addContent(rps);
	    rps.addContent(rpsNum);
	    rps.addContent(rpsSerie);
	    rps.addContent(rpsTipo);
	    rps.addContent(dEmis);
	    rps.addContent(natOP);
	    rps.addContent(optSn);
	    rps.addContent(incCult);
	    rps.addContent(status);
	    rps.addContent(tpAmb);
	    rps.addContent(regEspTrib);
	    
	    // Prestador goes in after the RPS header fields, so vinculaTot's Servico and Tomador
	    // blocks land after it inside RPS.
	    rps.addContent(prestador);
	    // vincula somente o cnpj ou o cpf
	    if(!o_p.getCnpj().equals("")){
	    	prestador.addContent(cnpjPrest);
	    }else{
	    	prestador.addContent(cpfPrest);
	    }
	    
    	prestador.addContent(xNome);
    	prestador.addContent(xFant);
    	prestador.addContent(im);
    		prestador.addContent(enderPrest);		    		
    		enderPrest.addContent(tpEnd);
	    	enderPrest.addContent(xLgr);
	    	enderPrest.addContent(nro);
	    	enderPrest.addContent(xCpl);
	    	enderPrest.addContent(xBairro);
	    	enderPrest.addContent(cMun);
	    	enderPrest.addContent(uf);
	    	enderPrest.addContent(cep);
	    	enderPrest.addContent(email);
	    	
	    	
    	// Inclui o horario local na string de dEmis ========
    		 Calendar calendar = new GregorianCalendar();
    		 TimeZone timeZone = calendar.getTimeZone();
    		 // Integer division turns the zone offset in milliseconds into whole hours. For
    		 // example, -10800000 / 3600000 gives -3.
    		 int time = timeZone.getOffset(System.currentTimeMillis())/3600000;
    	
    		 String data_semformato= null;
       		 SimpleDateFormat data_formatada = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
       		 Date d = new Date(System.currentTimeMillis());      		 
       		 data_semformato=data_formatada.format(d);
             // Joins date and time with "T" and appends the offset padded by "%03d" plus ":00".
             // With an offset of -3 this produces a value such as yyyy-MM-ddTHH:mm:ss-03:00.
             String data_formatada2= data_semformato.replace(" ", "T").concat((String.format("%03d",time))+":00");
		// fim ==============================================
    	    modeloDocumento.setText("NFSe");	
    		versao.setText("1.00");		    
			rpsNum.setText(o_nfse.getRpsNumero());
			rpsSerie.setText(o_nfse.getRpsSerie());
			rpsTipo.setText(o_nfse.getRpsTipo());
			natOP.setText(o_nfse.getNatOp());
			dEmis.setText(data_formatada2);
			optSn.setText(o_nfse.getOPtSn());
			incCult.setText(o_nfse.getIncCult());
			status.setText(o_nfse.getStatus());
			tpAmb.setText(o_nfse.getTpAmb());
			
			cnpjPrest.setText(o_p.getCnpj());
			cpfPrest.setText(o_p.getCpf());
		    xNome.setText(o_p.getxNome());
		    xFant.setText(o_p.getxFant());
		    im.setText(o_p.getIm());
		    // para não gerar tx de endereço em branco
		    if(!o_ep.getxLgr().equals("")){
		    	tpEnd.setText(o_ep.getTpEnd());
			    xLgr.setText(o_ep.getxLgr());
			    nro.setText(o_ep.getNro());		    
			    //inclide somente o endereço que não estiver em branco;
			    xBairro.setText(o_ep.getxBairro());
			    cMun.setText(o_ep.getcMun());
			    uf.setText(o_ep.getUf());
			    cep.setText(o_ep.getCep());
			    email.setText(o_ep.getEmail());
		    }
	}
	
	 /**
	  * Reads one sale's values from the tagged string array and derives its net value and
	  * calculation base. It then adds the sale's description to discriminacao and adds every
	  * amount to the matching running total.
	  */
	 public void vinculaVenda(String[] venda) {
    	 // pega dos campos de valores e adiciona ao total
	    	double valServ = Double.valueOf(Utils.procurarTagPersistencia("valServ",venda));    	    	    	   
	    	double valDescCond = Double.valueOf(Utils.procurarTagPersistencia("descCond",venda));
	    	double valDesInc = Double.valueOf(Utils.procurarTagPersistencia("descInc",venda));    	    		    
	    	double valDed = Double.valueOf(Utils.procurarTagPersistencia("valDed",venda));    
  	    	double valPis = Double.valueOf(Utils.procurarTagPersistencia("valPis",venda));    
  	    	double valCofins = Double.valueOf(Utils.procurarTagPersistencia("valCofins",venda));    
  	    	double valInss = Double.valueOf(Utils.procurarTagPersistencia("valINSS",venda));    
  	    	double valIr = Double.valueOf(Utils.procurarTagPersistencia("valIR",venda));    
  	    	double valCsll = Double.valueOf(Utils.procurarTagPersistencia("valCSLL",venda));    
  	    	double valIss = Double.valueOf(Utils.procurarTagPersistencia("valIss",venda));
  	    	
  	    	double valIssRetido;
  	    	String valIssRet_str = Utils.procurarTagPersistencia("ValISSRetido",venda);
			if (valIssRet_str.equals("")) {
				valIssRetido = 0.0;
			}else{
				 valIssRetido = (Double.valueOf(valIssRet_str));
			}
  	    	// Replaces any earlier sale's value, so vinculaTot writes the retention flag of the
  	    	// last sale processed.
  	    	this.issRetido = Utils.procurarTagPersistencia("issRetido",venda);
  	    	
	    	// The net value subtracts every tax, the retained ISS and both discounts from the
	    	// service value. For example, 100 - 0.65 PIS - 3 COFINS - 5 ISS, with the rest zero,
	    	// gives 91.35.
	    	double valLiq = (valServ) - (valPis) - (valCofins) - (valInss) - (valIr) - (valCsll) - 
	    			valIssRetido - (valDescCond) - (valDesInc) - (valIss);
	    	
	    	// The calculation base subtracts deductions and the incondicional discount, but not
	    	// the conditional one. For example, 100 - 10 - 0 gives 90.
	    	double valBasCalc = valServ - valDed - valDesInc;
	    	
	    	
	    	// Each entry ends with the !CHR13! marker and uses Double's own text for the value.
	    	// For example, "Lavagem" with 100 becomes "Lavagem-100.0!CHR13!". vinculaTot later
	    	// drops the final marker.
	    	discriminacao = discriminacao + (Utils.procurarTagPersistencia("disc",venda)+"-"+valServ+"!CHR13!");
	    	
  
  	    	//soma os itens pata valores total -- 	 valores Totais
  	    	totalvalServ = totalvalServ + valServ;
  	    	// The totals are plain double sums. Rounding happens only when vinculaTot formats them
  	    	// to two decimals.
  	    	totalvalBaseCalc = totalvalBaseCalc + valBasCalc;
  	    	totaldescCond = totaldescCond + valDescCond;
  	    	totaldescInc = totaldescInc + valDesInc;
  	    	totalvalDed = totalvalDed + valDed;
  	    	totalvalPis = totalvalPis + valPis;
  	    	totalvalCofins = totalvalCofins + valCofins;
  	    	totalvalINSS = totalvalINSS + valInss;
  	    	totalvalIR = totalvalIR + valIr;
  	    	totalvalCSLL = totalvalCSLL + valCsll;
  	    	totalvalLiq = totalvalLiq + valLiq;
  	    	totaliss = totaliss + valIss;
  	    	totalIssRetido = totalIssRetido + valIssRetido;
  	    	
	    }

	
	   /**
	    * Attaches the Servico block with its Valores and writes the accumulated totals. It then
	    * builds the Tomador block from the abertura array, and takes the retention party from the
	    * enc array.
	    */
	   public void vinculaTot(String[] abertura, String[] enc) {
		    NfseAuxiliar o_nfse = 	(NfseAuxiliar) 	Objetos.getInstance(1);
			EnderPrest o_ep = 	(EnderPrest) 	Objetos.getInstance(4);
	    	
	    	rps.addContent(servico);
	    	servico.addContent(valores);
	    	
	    	valores.addContent(valServ);
		    valores.addContent(valDeducoes);
		    valores.addContent(valPis);
		    valores.addContent(valCofins);
		    valores.addContent(valInss);
		    valores.addContent(valIr);
		    valores.addContent(valCsll);
		    valores.addContent(issRet);
		    valores.addContent(valIss);
		    valores.addContent(valISSRetido);
		    // RespRetencao is placed between ValISSRetido and ValBaseCalculo, and ValDescInCond
		    // comes before ValDescCond. This order is the one the XML will carry.
		    valores.addContent(respRet);
		    valores.addContent(valBaseCalc);
		    valores.addContent(valAliqIss);
		    valores.addContent(valLiq);
		    valores.addContent(valDescInCond);
		    valores.addContent(valDescCond);
	    	servico.addContent(iteListServ);
		    servico.addContent(cnae);
		    servico.addContent(tributMun);
		    servico.addContent(discrim);   		    
		    servico.addContent(cMunLP);
		    servico.addContent(cMunInc);
		    
		    // vincula valores totais
		    valServ.setText(formatarValor("%.2f", totalvalServ));
		    valDeducoes.setText(formatarValor("%.2f",totalvalDed));
		    valPis.setText(formatarValor("%.2f", totalvalPis));
		    valCofins.setText(formatarValor("%.2f",totalvalCofins));
		    valInss.setText(formatarValor("%.2f", totalvalINSS));
		    
		    valIr.setText(formatarValor("%.2f",totalvalIR));
		    valCsll.setText(formatarValor("%.2f",totalvalCSLL));
		    valIss.setText(formatarValor("%.2f",totaliss));
		    valISSRetido.setText(formatarValor("%.2f",totalIssRetido));
		   
		    // Writes the flag saved by the most recent vinculaVenda call, or an empty string if
		    // none ran.
		    issRet.setText(this.issRetido);
		     respRet.setText(Utils.procurarTagPersistencia("respRet",enc));
		    
		    valBaseCalc.setText(formatarValor("%.2f",totalvalBaseCalc));
		    
		    // Unlike the other values here, the rate is copied as text from NfseAuxiliar, without
		    // formatting.
		    valAliqIss.setText(o_nfse.getAliqIss());
		    valLiq.setText(formatarValor("%.2f",totalvalLiq));
		    valDescInCond.setText(formatarValor("%.2f", totaldescInc));
		    valDescCond.setText(formatarValor("%.2f",totaldescCond));
		    
		    
	    	// Outros itens
		    iteListServ.setText(o_nfse.getIteListServ());
		    
		    tributMun.setText(o_nfse.getTributMun());

		    //concatena a lista de discriminação, sem o último separador
		    int lastIn = discriminacao.lastIndexOf("!CHR13!");		    
		    if(lastIn == -1){
		    	lastIn = discriminacao.length();
		    }else{
		    	lastIn = discriminacao.lastIndexOf("!CHR13!");	
		    }
		    
		    discrim.setText(discriminacao.substring(0,lastIn));
		    
		    // Both the service location and the tax municipality use the provider's municipality
		    // code.
		    cMunLP.setText(o_ep.getcMun());
		    cMunInc.setText(o_ep.getcMun());
		    
		    // ======================== TOMADOR ===========================================	    	
		    Element Tomador = new Element("Tomador");
			Element TomaCNPJ= new Element("TomaCNPJ") ;
		    Element TomaCPF= new Element("TomaCPF") ;
		    Element TomaIM= new Element("TomaIM");
		    Element TomaRazaoSocial= new Element("TomaRazaoSocial") ;
		    Element TomatpLgr= new Element("TomatpLgr") ;
		    Element TomaEndereco= new Element("TomaEndereco") ;
		    Element TomaNumero= new Element("TomaNumero") ;
		    Element TomaComplemento= new Element("TomaComplemento") ;
		    Element TomaBairro= new Element("TomaBairro") ;
		    Element TomacMun= new Element("TomacMun") ;
		    Element TomaxMun= new Element("TomaxMun") ;
		    Element TomaUF= new Element("TomaUF") ;
		    Element TomaPais= new Element("TomaPais") ;
		    Element TomaCEP= new Element("TomaCEP") ;
		    Element TomaTelefone= new Element("TomaTelefone") ;
		    Element TomaTipoTelefone= new Element("TomaTipoTelefone") ;
		    Element TomaEmail= new Element("TomaEmail") ;
		    Element TomaSite= new Element("TomaSite") ;
		    Element TomaIE= new Element("TomaIE") ;
		    Element TomaIME = new Element("TomaIME");
		    Element DocTomadorEstrangeiro = new Element("DocTomadorEstrangeiro");
		    // The single document value decides which customer ID element is used, judged by its
		    // length alone.
		    String cpfCnpjDE = Utils.procurarTagPersistencia("cpfCnpjEst",abertura);
		   
		    
		    rps.addContent(Tomador);
            //exibe cnpj ou cpf conforme o tamanho do documento
		    if(cpfCnpjDE.length()> 11 && cpfCnpjDE.length()<= 14){
		    	Tomador.addContent(TomaCNPJ);
	       }else {
	           Tomador.addContent(TomaCPF);
		    }
            
		    Tomador.addContent(TomaRazaoSocial);
		    Tomador.addContent(TomatpLgr);
		    Tomador.addContent(TomaEndereco);
		    Tomador.addContent(TomaNumero);
		    Tomador.addContent(TomaComplemento);
		    Tomador.addContent(TomaBairro);
		    Tomador.addContent(TomacMun);
		    Tomador.addContent(TomaxMun);
		    Tomador.addContent(TomaUF);
		    Tomador.addContent(TomaPais);
		    Tomador.addContent(TomaCEP);
		    Tomador.addContent(TomaEmail);
		    // Over 14 characters, the value goes to DocTomadorEstrangeiro, appended after
		    // TomaEmail. The TomaCPF attached above then keeps empty text.
		    if(cpfCnpjDE.length()> 14){
		       Tomador.addContent(DocTomadorEstrangeiro);
		    }
		    if(cpfCnpjDE.length()> 14){
		    	DocTomadorEstrangeiro.setText(cpfCnpjDE);
		    }else if(cpfCnpjDE.length() > 11 && cpfCnpjDE.length() <= 14){
		    	TomaCNPJ.setText(cpfCnpjDE);
	        }else{
	            TomaCPF.setText(cpfCnpjDE); 
		    }
	    	
	    	TomaRazaoSocial.setText(Utils.procurarTagPersistencia("razao",abertura)); 
	    	TomatpLgr.setText(Utils.procurarTagPersistencia("tipoLgr",abertura)); 
	    	TomaEndereco.setText(Utils.procurarTagPersistencia("lgr",abertura));
	    	TomaNumero.setText(Utils.procurarTagPersistencia("nro",abertura));
	    	TomaComplemento.setText(Utils.procurarTagPersistencia("cpl",abertura));
	    	TomaBairro.setText(Utils.procurarTagPersistencia("bairro",abertura));   	    	
	    	TomacMun.setText(Utils.procurarTagPersistencia("cMun",abertura));	    	   
	    	TomaxMun.setText(Utils.procurarTagPersistencia("xMun",abertura));	
	    	TomaUF.setText(Utils.procurarTagPersistencia("uf",abertura));
	    	// The country is fixed to "BR" and is not read from the input.
	    	TomaPais.setText("BR");
	    	TomaCEP.setText(Utils.procurarTagPersistencia("cep",abertura));
	    	TomaEmail.setText(Utils.procurarTagPersistencia("email",abertura));
	    }
	   
	   /**
	    * Formats with the default locale and then replaces commas with dots. For example, under a
	    * comma-decimal locale, 1234.5 with "%.2f" gives "1234,50", which becomes "1234.50".
	    */
	   String formatarValor(String parametro, Double valorChave){
			String retorno = String.format(parametro, valorChave).replace(",", ".");;
			return retorno;
			
	}
	   
	   /**
	    * Same comma-to-dot replacement as the Double version. The double totals in this class box
	    * to Double, so the calls above resolve to the other overload.
	    */
	   String formatarValor(String parametro, Integer valorChave){
			String retorno = String.format(parametro, valorChave).replace(",", ".");;
			return retorno;
			
	}
}
