/*
 * Reads NFC-e XML back into lists of strings and maps a web-service reply onto the retWS slots it
 * shares with Utils. lerXMlVendaTellevia fills the per-section lists from a stored sale.
 * armazenarDigestValueEChave and preencherInfoRetWS write the digest, protocol, access key, date,
 * link and status into retWS. verificarLink then picks the QR-code link: from retWS[4] for type 3,
 * or by the issuer UF in retEnderEmit, so lerXMlVendaTellevia must have run first for the other
 * types. XML comes either from a string in memory or, when that string is empty, from a file on
 * external storage.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import android.os.Environment;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;

public class Op_XmlRetorno extends Utils{
	
    /**
     * Lists filled by lerXMlVendaTellevia through completarLista, one per XML section. listaVendas
     * gets one list per det item and listaPag one per payment. Nothing in this class clears them,
     * so a second read on the same instance appends to what is already there.
     */
    protected ArrayList<String> retEmit = new ArrayList<String>(); 
    protected ArrayList<String> retEnderEmit = new ArrayList<String>(); 
    protected ArrayList<String> retDest = new ArrayList<String>();
	protected ArrayList<String> retDet = new ArrayList<String>();
	protected ArrayList<String> retImp = new ArrayList<String>();
    protected ArrayList<String> retPag = new ArrayList<String>(); 
    public ArrayList<String> retIde = new ArrayList<String>(); 
	protected ArrayList<String> retInfoAdic = new ArrayList<String>();
    protected ArrayList<ArrayList<String>> listaPag = new ArrayList<ArrayList<String>>();
    protected ArrayList<ArrayList<String>> listaVendas = new ArrayList<ArrayList<String>>();
	
    /**
     * Stores the digest value in retWS[0] and the access key in retWS[2] from a signed NFe
     * document. Any failure, including a null xmlMemoria or a missing infNFe, comes out as
     * TelleviaException carrying only the original message.
     */
    public static void armazenarDigestValueEChave(String strPathXML, String xmlMemoria)
    {
		try {				
			SAXBuilder builder = new SAXBuilder();													
			Document doc = null;
						
			// An empty string means the XML has to be loaded from strPathXML instead of from
			// memory.
			if (xmlMemoria.equals("")){
				try {
					// The fixed removable-card path is tried first. Any exception there, such as a
					// missing file, falls back to the same relative path under the primary
					// external storage directory.
					File xmlMap = new File("/storage/extSdCard", strPathXML);
					doc = builder.build(xmlMap);				
				} catch (Exception e) {
					File xmlMap = new File(Environment.getExternalStorageDirectory(), strPathXML);
					doc = builder.build(xmlMap);							
				}	
				// The loaded file is serialized back to text because tratarDigValue below works on
				// the XML string, not on the parsed tree.
				XMLOutputter xout = new XMLOutputter();
				xmlMemoria = xout.outputString(doc);
			}else
				doc =  builder.build(new StringReader(xmlMemoria));
		    		
            
            Element nfe = doc.getRootElement();
			Namespace XSI_NAMESPACE  = nfe.getNamespace();
			
			// The root is either a wrapper holding an NFe child in the root's namespace, or the
			// NFe element itself.
			nfe = nfe.getChild("NFe", XSI_NAMESPACE);
            if(nfe == null)
                nfe = doc.getRootElement();
            
            retWS[0] = Utils.tratarDigValue(xmlMemoria);
            
            Element nfe_NFe =  nfe.getChild("infNFe", XSI_NAMESPACE);  
			
			// Every "NFe" in the Id is removed, which leaves the bare access key when Id is "NFe"
			// followed by the key.
			retWS[2] = nfe_NFe.getAttributeValue("Id").toString().replace("NFe", "");
			
		} catch (Exception exc) {
			throw new TelleviaException(exc.getMessage());
		} 
    }
    
	/**
	 * Parses a stored NFC-e and appends emit, enderEmit, det, ICMSTot, pag, ide, infAdic and dest
	 * values to the matching lists. Loading and root detection follow armazenarDigestValueEChave.
	 * A missing infNFe, emit or total makes get(0) throw, which is rethrown as TelleviaException.
	 */
	protected void lerXMlVendaTellevia(String pathXml, String xmlMemoria) {
		try {

			String[] tagEmit;
			List<Element> lista_dest = null;
			SAXBuilder builder = new SAXBuilder();
			List<Element> lista_pgto = null;
			Namespace XSI_NAMESPACE = null;
			Document doc = null;
			Element nfe = null;
			String[] tagIde;
			
			if (xmlMemoria.isEmpty()) {
				try {
					File xmlMap = new File("/storage/extSdCard", pathXml);
					doc = builder.build(xmlMap);
				} catch (Exception e) {
					File xmlMap = new File(Environment.getExternalStorageDirectory(), pathXml);
					doc = builder.build(xmlMap);
				}
			} else
				doc = builder.build(new StringReader(xmlMemoria));

			nfe = doc.getRootElement();
			XSI_NAMESPACE = nfe.getNamespace();

			nfe = nfe.getChild("NFe", XSI_NAMESPACE);
			if (nfe == null)
				nfe = doc.getRootElement();

			// retornando lista da tag EMITENTE
			List<Element> listaEmit = nfe.getChildren("infNFe", XSI_NAMESPACE).get(0)
					.getChildren("emit", XSI_NAMESPACE);
			// retornando apenas campos da Tag EMITENTE
			tagEmit = new String[]{"CNPJ", "xNome", "IE"};
			completarLista(listaEmit, tagEmit, retEmit, XSI_NAMESPACE);
			
			//ENDEREÇO EMITENTE
            List<Element> listaEnderEmit =  nfe.getChildren("infNFe", XSI_NAMESPACE).get(0).getChildren("emit", XSI_NAMESPACE).get(0).getChildren("enderEmit", XSI_NAMESPACE);
            // Only the enderEmit of the first emit is read. Index 4 of retEnderEmit lines up with
            // UF, the fifth name here, and verificarLink relies on that position.
            String[] tagEnderEmit = {"xLgr", "nro", "xBairro", "xMun", "UF"};
            completarLista(listaEnderEmit, tagEnderEmit, retEnderEmit, XSI_NAMESPACE);
            
			// retornando lista da Tag DET
			List<Element> listaDet = nfe.getChildren("infNFe", XSI_NAMESPACE).get(0)
					.getChildren("det", XSI_NAMESPACE);
    		// tagEmit is reused as scratch for the det loop. It swaps to infAdProd and back on
    		// each pass, so every item reads the same prod tags.
    		tagEmit = new String[]{"cProd", "xProd", "qCom", "uCom", "vUnCom"};
			// retornando todos os campos da Tag DET
			for (Element eDet : listaDet) {
				// A det without prod gives a null element here, and the failure is rethrown as
				// TelleviaException.
				Element eDetLista = eDet.getChild("prod", XSI_NAMESPACE);
				// preenchendo o bloco Prod
				completarLista(eDetLista, tagEmit, retDet, XSI_NAMESPACE);
				// preenchendo o bloco infAdProd
				tagEmit = new String[]{"infAdProd"};
				completarLista(eDet, tagEmit, retDet, XSI_NAMESPACE);
				// preparando para armazenar o bloco Prod
				tagEmit = new String[]{"cProd", "xProd", "qCom", "uCom", "vUnCom"};
				// The filled list is stored and a fresh one started, so each item keeps its own
				// entry instead of all items sharing one list.
				listaVendas.add(retDet);
				retDet = new ArrayList<String>();
			}
					
			// lista TOTAL
			List<Element> lista_totaliza = nfe.getChildren("infNFe", XSI_NAMESPACE).get(0)
					.getChildren("total", XSI_NAMESPACE).get(0).getChildren("ICMSTot", XSI_NAMESPACE);
			String[] tagImp = {"vDesc", "vOutro", "vNF", "vICMS", "vTotTrib"};
			completarLista(lista_totaliza, tagImp, retImp, XSI_NAMESPACE);

			// retornando lista da tag pagamento
			lista_pgto = nfe.getChildren("infNFe", XSI_NAMESPACE).get(0)
					.getChildren("pag", XSI_NAMESPACE);
			tagImp = new String[]{"tPag", "vPag"};
			for (Element ePag : lista_pgto) {
				// Under NT 4.00 one pag holds every payment, each in a pag of its own.
				List<Element> internos = ePag.getChildren("pag", XSI_NAMESPACE);
				// When a pag has no nested pag children, the pag itself is treated as the single
				// payment. Either way each payment becomes its own list in listaPag.
				for (Element eInterno : internos.isEmpty() ? java.util.Collections.singletonList(ePag) : internos) {
					//ADD pagamentos
					completarLista(eInterno, tagImp, retPag, XSI_NAMESPACE);
					listaPag.add(retPag);
					retPag = new ArrayList<String>();
				}
			}

			// retornando Tag IDE
			List<Element> lista_ide = nfe.getChildren("infNFe", XSI_NAMESPACE).get(0)
					.getChildren("ide", XSI_NAMESPACE);
			 tagIde = new String[]{"cNF", "nNF", "dhEmi", "tpAmb", "cUF", "mod", "serie", "tpEmis", "cDV", "cDV", "tpAmb"};
			 for (Element eIde : lista_ide){
				completarLista(eIde, tagIde, retIde, XSI_NAMESPACE);
			}

			// retornando Tag INFO Adicional
			List<Element> lista_info = nfe.getChildren("infNFe", XSI_NAMESPACE).get(0)
					.getChildren("infAdic", XSI_NAMESPACE);
			String[] tagInfo = {"infCpl"};

			for (Element eInfo : lista_info)
				completarLista(eInfo, tagInfo, retInfoAdic, XSI_NAMESPACE);
			
            // retornando Tag DEST
            lista_dest = ( List<Element>)((Element)nfe.getChildren("infNFe", XSI_NAMESPACE).get(0)).getChildren("dest", XSI_NAMESPACE);
            // Whichever of CPF, CNPJ and idEstrangeiro is present is read, and they go into
            // retDest in this tag order.
            tagEmit = new String[]{"CPF", "CNPJ", "idEstrangeiro"};
            for (Element eDest: lista_dest)
            	completarLista(eDest, tagEmit, retDest, XSI_NAMESPACE);

		} catch (Exception e) {
			throw new TelleviaException(e.getMessage());
		}
	}
	
	/**
	 * Parses an authorization reply and fills retWS, returning 2 for a standard protNFe reply and
	 * 3 for the fallback format. Every error, including a rejected status, comes out as
	 * TelleviaException prefixed with "Erro ao ler retorno WebService: ".
	 */
	public int preencherInfoRetWS(String strBufferRetornoWS) throws TelleviaException {
		
		int tipoAmb=0;
		try{			
			try{			    
			        SAXBuilder builder = new SAXBuilder();					  															        			    		
					Document doc = builder.build(new StringReader(strBufferRetornoWS));
					Element elementMigrate = doc.getRootElement();
					Namespace XSI_namespace = elementMigrate.getNamespace(); 
					
					// A root named Documento is read directly. A protNFe root steps into infProt,
					// and any other root, such as a wrapper, goes through protNFe then infProt. A
					// missing child gives a null element and sends control to the fallback below.
					if(!elementMigrate.getName().toString().equals("Documento")){
						if(elementMigrate.getName().toString().equals("protNFe"))				
							elementMigrate = elementMigrate.getChild("infProt", XSI_namespace);					
						else
							elementMigrate = elementMigrate.getChild("protNFe",XSI_namespace).getChild("infProt",XSI_namespace);
					}
					
					List<Element> lista =  elementMigrate.getChildren();
		    	    
			        // Each field has a name from each reply format, and both map to the same slot:
			        // 0 digest, 1 protocol, 2 access key, 3 date and 5 status.
			        for(Element e: lista){    	    				        			
			        	if(e.getName().equals("DocDigestValue") || e.getName().equals("digVal"))
			        		retWS[0] = e.getText();
			        	else if(e.getName().equals("DocProtocolo") || e.getName().equals("nProt"))
			        		retWS[1] = e.getText(); 
			        	else if(e.getName().equals("DocChaAcesso") || e.getName().equals("chNFe"))
			        		retWS[2] = e.getText();
			        	else if(e.getName().equals("DocDhAut") || e.getName().equals("dhRecbto") || e.getName().equals("Resumo")){
			        		retWS[3] = e.getText();
			        		if(retWS[3] == "") retWS[3] = e.getChildText("DocDataEmissao");
			        	}
			        	else if(e.getName().equals("Situacao") || e.getName().equals("xMotivo") || e.getName().equals("DocSitDescricao")){
			        		// A SitDescricao child is preferred, and the element's own text is
			        		// used only when that child is missing or empty.
			        		String tag = e.getChildText("SitDescricao");
			        		if(tag == null || tag == "")
			        			tag = e.getText();
			        		retWS[5] = tag;   		 	        		 		        		 		        		 		        		 		        			
			        	}
					}
			        
			        tipoAmb=2;
		  	    
			} catch (Exception exc) {
				
				SAXBuilder bldr = new SAXBuilder();
				// Any failure in the first parse, such as text holding several top-level elements,
				// is retried inside a synthetic migrate root. For example,
				// "<DocProtocolo>1</DocProtocolo><Situacao>…</Situacao>" only parses once wrapped.
				Document doc1 = bldr.build(new StringReader("<migrate>" + strBufferRetornoWS + "</migrate>"));
				Element element_migrate = doc1.getRootElement();   
				
				char[] chaveAcesso = new char[100];
				
				// In this format the access key comes from configuration rather than from the
				// reply. The buffer is padded, so trim removes the unused length.
				retornarValorTag("NFCE\\ChaveAcesso", chaveAcesso, 1);				
				
				retWS[2] = String.valueOf(chaveAcesso).trim();
				
		        List<Element> lista =  element_migrate.getChildren();
	    	    
		        for(Element e: lista){    	            	
		        	if(e.getName().equals("DocProtocolo"))
		        		retWS[1] = e.getText(); 
		        	else if(e.getName().equals("LinkXML"))
		        		retWS[4] = e.getText();
		        	else if(e.getName().equals("Situacao")){
		        		retWS[5] = e.getChildText("SitDescricao");
		        	}	
	        	
		        }
		        
		       tipoAmb = 3;
			}
			
			// An empty status passes, and so does any of the three accepted texts. Anything else
			// throws, and the outer catch wraps that throw with the prefix as well.
			if(!retWS[5].equals("") && !retWS[5].equals("Autorizado o uso da NF-e")
		    && !retWS[5].equals("Autorizado o uso da NFC-e") && !retWS[5].equals("Cancelamento de NF-e homologado")    	        
		    )	    	
				throw new TelleviaException("Erro na validação do xml: " + retWS[5]);
			
			return tipoAmb;
	    
		}catch(Exception exc){ 
			throw new TelleviaException("Erro ao ler retorno WebService: " + exc.getMessage());
		}
	}
	
	/**
	 * Returns the QR-code link for the issuer's state. Type 3 returns retWS[4], filled by the
	 * fallback branch of preencherInfoRetWS. Every other type needs retEnderEmit filled by
	 * lerXMlVendaTellevia, otherwise get(4) throws IndexOutOfBoundsException.
	 */
	protected  String verificarLink(int tipoAmb)throws TelleviaException{
		
		if(tipoAmb==3){
			return retWS[4];
		} 
				
		String sigla = retEnderEmit.get(4);		
		// tipoAmb 1 selects the production getter. Any other value except 3 selects the
		// homologation getter, which includes the 2 returned by preencherInfoRetWS.
		if(tipoAmb==1){
			if (sigla.equals("AC")) {
				AC objAC = (AC) Objetos.getInstance(46);
				return objAC.getProdAC();
			} else if (sigla.equals("AL")) {
				AL objAL = (AL) Objetos.getInstance(47);
				return objAL.getProdAL();
			} else if (sigla.equals("AP")) {
				AP objAP = (AP) Objetos.getInstance(48);
				return objAP.getProdAP();
			} else if (sigla.equals("AM")) {
				AM objAM = (AM) Objetos.getInstance(49);
				return objAM.getProdAM();
			} else if (sigla.equals("BA")) {
				BA objBA = (BA) Objetos.getInstance(50);
				return objBA.getProdBA();
			} else if (sigla.equals("CE")) {
				CE objCE= (CE) Objetos.getInstance(51);
				return objCE.getProdCE();
			} else if (sigla.equals("DF")) {
				DF objDF = (DF) Objetos.getInstance(52);
				return objDF.getProdDF();
			} else if (sigla.equals("ES")) {
				ES objES= (ES) Objetos.getInstance(53);
				return objES.getProdES();
			} else if (sigla.equals("GO")) {
				GO objGO= (GO) Objetos.getInstance(54);
				return objGO.getProdGO();
			} else if (sigla.equals("MA")) {
				MA objMA= (MA) Objetos.getInstance(55);
				return objMA.getProdMA();
			} else if (sigla.equals("MT")) {
				MT objMT= (MT) Objetos.getInstance(56);
				return objMT.getProdMT();
			} else if (sigla.equals("MS")) {
				MS objMS= (MS) Objetos.getInstance(57);
				return objMS.getProdMS();
			} else if (sigla.equals("MG")) {
				MG objMG= (MG) Objetos.getInstance(58);
				return objMG.getProdMG();
			} else if (sigla.equals("PR")) {
				PR objPR= (PR) Objetos.getInstance(59);
				return objPR.getProdPR();
			} else if (sigla.equals("PB")) {
				PB objPB= (PB) Objetos.getInstance(60);
				return objPB.getProdPB();
			} else if (sigla.equals("PA")) {
				PA objPA= (PA) Objetos.getInstance(61);
				return objPA.getProdPA();
			} else if (sigla.equals("PE")) {
				PE objPE= (PE) Objetos.getInstance(62);
				return objPE.getProdPE();
			} else if (sigla.equals("PI")) {
				PI objPI= (PI) Objetos.getInstance(63);
				return objPI.getProdPI();
			} else if (sigla.equals("RJ")) {
				RJ objRJ= (RJ) Objetos.getInstance(64);
				return objRJ.getProdRJ();
			} else if (sigla.equals("RN")) {
				RN objRN= (RN) Objetos.getInstance(65);
				return objRN.getProdRN();
			} else if (sigla.equals("RS")) {
				RS objRS= (RS) Objetos.getInstance(66);
				return objRS.getProdRS();
			} else if (sigla.equals("RO")) {
				RO objRO= (RO) Objetos.getInstance(67);
				return objRO.getProdRO();
			} else if (sigla.equals("RR")) {
				RR objRR= (RR) Objetos.getInstance(68);
				return objRR.getProdRR();
			} else if (sigla.equals("SC")) {
				SC objSC= (SC) Objetos.getInstance(69);
				return objSC.getProdSC();
			} else if (sigla.equals("SE")) {
				SE objSE= (SE) Objetos.getInstance(70);
				return objSE.getProdSE();
			} else if (sigla.equals("SP")) {
				SP objSP= (SP) Objetos.getInstance(71);
				return objSP.getProdSP();
			} else if (sigla.equals("TO")) {
				TO objTO= (TO) Objetos.getInstance(72);
				return objTO.getProdTO();
			} 
			
		}else{
			// Homologation branch: the same UF list and instance lookups as above, each returning
			// the homologation link.
			if (sigla.equals("AC")) {
				AC objAC = (AC) Objetos.getInstance(46);
				return objAC.getHomoAC();
			} else if (sigla.equals("AL")) {
				AL objAL = (AL) Objetos.getInstance(47);
				return objAL.getHomoAL();
			} else if (sigla.equals("AP")) {
				AP objAP = (AP) Objetos.getInstance(48);
				return objAP.getHomoAP();
			} else if (sigla.equals("AM")) {
				AM objAM = (AM) Objetos.getInstance(49);
				return objAM.getHomoAM();
			} else if (sigla.equals("BA")) {
				BA objBA = (BA) Objetos.getInstance(50);
				return objBA.getHomoBA();
			} else if (sigla.equals("CE")) {
				CE objCE= (CE) Objetos.getInstance(51);
				return objCE.getHomoCE();
			} else if (sigla.equals("DF")) {
				DF objDF = (DF) Objetos.getInstance(52);
				return objDF.getHomoDF();
			} else if (sigla.equals("ES")) {
				ES objES= (ES) Objetos.getInstance(53);
				return objES.getHomoES();
			} else if (sigla.equals("GO")) {
				GO objGO= (GO) Objetos.getInstance(54);
				return objGO.getHomoGO();
			} else if (sigla.equals("MA")) {
				MA objMA= (MA) Objetos.getInstance(55);
				return objMA.getHomoMA();
			} else if (sigla.equals("MT")) {
				MT objMT= (MT) Objetos.getInstance(56);
				return objMT.getHomoMT();
			} else if (sigla.equals("MS")) {
				MS objMS= (MS) Objetos.getInstance(57);
				return objMS.getHomoMS();
			} else if (sigla.equals("MG")) {
				MG objMG= (MG) Objetos.getInstance(58);
				return objMG.getHomoMG();
			} else if (sigla.equals("PR")) {
				PR objPR= (PR) Objetos.getInstance(59);
				return objPR.getHomoPR();
			} else if (sigla.equals("PB")) {
				PB objPB= (PB) Objetos.getInstance(60);
				return objPB.getHomoPB();
			} else if (sigla.equals("PA")) {
				PA objPA= (PA) Objetos.getInstance(61);
				return objPA.getHomoPA();
			} else if (sigla.equals("PE")) {
				PE objPE= (PE) Objetos.getInstance(62);
				return objPE.getHomoPE();
			} else if (sigla.equals("PI")) {
				PI objPI= (PI) Objetos.getInstance(63);
				return objPI.getHomoPI();
			} else if (sigla.equals("RJ")) {
				RJ objRJ= (RJ) Objetos.getInstance(64);
				return objRJ.getHomoRJ();
			} else if (sigla.equals("RN")) {
				RN objRN= (RN) Objetos.getInstance(65);
				return objRN.getHomoRN();
			} else if (sigla.equals("RS")) {
				RS objRS= (RS) Objetos.getInstance(66);
				return objRS.getHomoRS();
			} else if (sigla.equals("RO")) {
				RO objRO= (RO) Objetos.getInstance(67);
				return objRO.getHomoRO();
			} else if (sigla.equals("RR")) {
				RR objRR= (RR) Objetos.getInstance(68);
				return objRR.getHomoRR();
			} else if (sigla.equals("SC")) {
				SC objSC= (SC) Objetos.getInstance(69);
				return objSC.getHomoSC();
			} else if (sigla.equals("SE")) {
				SE objSE= (SE) Objetos.getInstance(70);
				return objSE.getHomoSE();
			} else if (sigla.equals("SP")) {
				SP objSP= (SP) Objetos.getInstance(71);
				return objSP.getHomoSP();
			} else if (sigla.equals("TO")) {
				TO objTO= (TO) Objetos.getInstance(72);
				return objTO.getHomoTO();
			} 
		} 
		
		// Reached when the UF matches none of the listed codes, so callers get null rather than an
		// exception.
		return null;
	}
}
