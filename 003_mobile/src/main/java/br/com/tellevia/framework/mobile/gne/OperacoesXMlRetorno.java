/*
 * Reads stored NF-e/NFC-e sale XML and web service replies into fields shared with Utils.
 * armazenarDigestValueEChave and preencherInfoRetWS fill slots of retWS, while lerXMlVendaTellevia
 * fills the ret* and lista* lists from a stored sale. verificarLink picks a consultation address
 * from the issuer's state in retEnderEmit, so lerXMlVendaTellevia must run before it.
 * preencherInfoRetWS returns 2 or 3 depending on which reply format it parsed, and verificarLink
 * takes that value as tipoAmb.
 */
package br.com.tellevia.framework.mobile.gne;

import android.os.Environment;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;

class OperacoesXMlRetorno extends Utils 
{
	 /**
	  * These lists are filled by lerXMlVendaTellevia and never cleared here, so each call appends
	  * to whatever earlier calls left.
	  */
	 ArrayList<String> retEmit = new ArrayList<String>();
	 ArrayList<String> retEnderEmit = new ArrayList<String>();	 
	 ArrayList<String> retDest = new ArrayList<String>();
	 ArrayList<String> retDet = new ArrayList<String>();
	 ArrayList<String> retImp = new ArrayList<String>();
	 ArrayList<String> retPag = new ArrayList<String>();
	 ArrayList<String> retIde = new ArrayList<String>();
	 ArrayList<String> retInfoAdic = new ArrayList<String>();
	 /**
	  * listaPag and listaVendas hold one inner list per pag or det element, in document order.
	  */
	 ArrayList<ArrayList<String>> listaPag = new <ArrayList<String>>ArrayList();
	 ArrayList<ArrayList<String>> listaVendas = new <ArrayList<String>>ArrayList();
	 
	 
	 @SuppressWarnings("deprecation")
	void armazenarDigestValueEChave(String strPathXML)
	 {	
		SAXBuilder builder = new SAXBuilder();
		Document doc = null;
		try
		{		    
			try
			{
                // This uses the same card-first, external-storage-second fallback for locating the
                // file.
                File xmlMap = new File("/storage/extSdCard", strPathXML); 
                doc = builder.build(xmlMap);
			}
			catch(Exception exc)
			{
				File xmlMap = new File(Environment.getExternalStorageDirectory(), strPathXML); 
				doc = builder.build(xmlMap);	
			}            
            
            Element nfe = doc.getRootElement();
	        // The root's own namespace is used for every lookup below.
	        Namespace XSI_NAMESPACE = nfe.getNamespace();	        
            // A wrapping root that has an NFe child is stepped into. Otherwise the root itself is
            // treated as the NFe element.
            nfe = nfe.getChild("NFe", XSI_NAMESPACE);        
            if (nfe == null) 
            	nfe = doc.getRootElement() ;  
            
            retWS[0] = Utils.tratarDigValue(strPathXML); 
            // Slot 2 gets the Id with "NFe" removed, so "NFe35…" becomes "35…". Every occurrence
            // of "NFe" is removed, not only the prefix.
            retWS[2] = nfe.getChild("infNFe", XSI_NAMESPACE).getAttributeValue("Id").toString().replace("NFe", ""); 
            
		}catch(Exception exc)
		{
			throw new TelleviaException(exc.getMessage());
		} 
	}	
	
	@SuppressWarnings("deprecation")
	void lerXMlVendaTellevia(String strPathXML)
	{		
		try
		{	
			
			SAXBuilder builder = new SAXBuilder();
			Document doc = null;
			try
			{
                File xmlMap = new File("/storage/extSdCard", strPathXML); 
                doc = builder.build(xmlMap);
			}
			catch(Exception exc)
			{
				File xmlMap = new File(Environment.getExternalStorageDirectory(), strPathXML); 
				doc = builder.build(xmlMap);	
			}        
			 			
	        Element nfe = doc.getRootElement();
	        Namespace XSI_NAMESPACE = nfe.getNamespace();
	        nfe = nfe.getChild("NFe", XSI_NAMESPACE);     
	        if (nfe == null)
				nfe = doc.getRootElement();
	        // Only the first infNFe element is read. A missing emit, total or infNFe throws at
	        // get(0), and the catch at the end rethrows that as TelleviaException.
	        List<Element> listaEmit = ((Element) nfe.getChildren("infNFe", XSI_NAMESPACE).get(0)).getChildren("emit",XSI_NAMESPACE);	                    
	                      
	        
	        String[] tagEmit =  {"CNPJ","xNome", "IE"};	 
	        completarLista(listaEmit, tagEmit, retEmit,XSI_NAMESPACE);
	        
	        List<Element> listaEnderEmit = ((Element)((Element) nfe.getChildren("infNFe", XSI_NAMESPACE).get(0)).getChildren("emit",XSI_NAMESPACE).get(0)).getChildren("enderEmit",XSI_NAMESPACE);
	        String[] tagEnderEmit =   {"xLgr","nro","xBairro","xMun","UF"};      
	        
	       completarLista(listaEnderEmit,tagEnderEmit, retEnderEmit,XSI_NAMESPACE);
	        
	        List<Element> listaDet = ((Element) nfe.getChildren("infNFe", XSI_NAMESPACE).get(0)).getChildren("det",XSI_NAMESPACE);	                    
              
	        String[] tagDet =  {"cProd","xProd", "qCom", "uCom", "vUnCom"};      

	        // Each det gets a fresh list: once retDet is added to listaVendas, a new list replaces
	        // it, so later items do not write into entries already stored. Two det elements give
	        // listaVendas two entries.
	        for(Element eDet : listaDet)
	        {            
	        	Element eDetLista = eDet.getChild("prod", XSI_NAMESPACE);
	        	completarLista(eDetLista,tagDet, retDet, XSI_NAMESPACE);
                listaVendas.add(retDet);
                retDet = new ArrayList<String>();
	        }	     
	        List<Element> lista_totaliza = ((Element) ((Element) nfe.getChildren("infNFe", XSI_NAMESPACE).get(0)).getChildren("total",XSI_NAMESPACE).get(0)).getChildren("ICMSTot",XSI_NAMESPACE);	                    
              
	        String[] tagImp =   {"vDesc","vOutro","vNF","vICMS"}; 
	        completarLista(lista_totaliza,tagImp, retImp, XSI_NAMESPACE);

	        
	        List<Element> lista_pgto = ((Element) nfe.getChildren("infNFe", XSI_NAMESPACE).get(0)).getChildren("pag",XSI_NAMESPACE);
	        String[] tagPag =   {"tPag", "vPag"};	        		

	        // Payments follow the same pattern: each pag element becomes its own list in listaPag.
	        for (Element ePag : lista_pgto)
	        {
	        	
	        	completarLista(ePag,tagPag, retPag, XSI_NAMESPACE);
                listaPag.add(retPag);
                retPag = new ArrayList<String>();
	        }
	        
	        List<Element> lista_ide = ((Element) nfe.getChildren("infNFe", XSI_NAMESPACE).get(0)).getChildren("ide",XSI_NAMESPACE);	        
	        String[] tagIde =   {"cNF","nNF","dhEmi", "tpAmb", "cUF","mod", "serie", "tpEmis","cDV","cDV"};
	        
	        // ide, infAdic and dest each collect into one flat list, so several matching elements
	        // would have their values appended one after another.
	        for(Element eIde : lista_ide)
	        {  
	        	completarLista(eIde,tagIde, retIde, XSI_NAMESPACE);
	        }
	        
	        List<Element> lista_info = ((Element) nfe.getChildren("infNFe", XSI_NAMESPACE).get(0)).getChildren("infAdic",XSI_NAMESPACE);	
	        String[] tagInfo =   {"infCpl"};
	        
	        for(Element eInfo : lista_info)
	        {  
	        	completarLista(eInfo,tagInfo, retInfoAdic, XSI_NAMESPACE);	
	        }
	        
	        List<Element> lista_dest = ((Element) nfe.getChildren("infNFe", XSI_NAMESPACE).get(0)).getChildren("dest",XSI_NAMESPACE);	                    
            
	        String[] tagDest =  {"CPF","CNPJ", "idEstrangeiro"};      

	        for(Element eDest : lista_dest)
	        {   
	        	completarLista(eDest,tagDest, retDest, XSI_NAMESPACE);      
	        }	        
			
		}
		catch(Exception e)
		{
			throw (new TelleviaException(e.getMessage()));
		}				
	}	  
	  
	  /**
	     *  0 - DigestValue | 1 - Protocolo | 2 - ChNFe | 3 - Data
         *  4 - Link Envio | 5 - Mens Erro
	     */

	public int preencherInfoRetWS(String strBufferRetornoWS) throws TelleviaException
    {
        // Returns 2 when the reply parses as one document with the expected structure and 3 when
        // the fallback path is used. A rejected status throws instead.
        int tipoAmb = 0;
        try 
        {                                                            
            try
            {
            	SAXBuilder builder = new SAXBuilder();
                Document doc = builder.build(new StringReader(strBufferRetornoWS));

                Element elementMigrate = doc.getRootElement();
                
                Namespace XSI_namespace = elementMigrate.getNamespace();
                
                // A root named Documento has its children read directly, and a protNFe root has
                // its infProt child read. Any other root goes through protNFe and then infProt; if
                // either is missing, the resulting exception sends control to the fallback below.
                if(!elementMigrate.getName().toString().equals("Documento"))
                {                           	
                	if(elementMigrate.getName().toString().equals("protNFe"))                		
                		elementMigrate = elementMigrate.getChild("infProt",XSI_namespace);
                	else
                		elementMigrate = elementMigrate.getChild("protNFe",XSI_namespace).getChild("infProt", XSI_namespace);
                }
                
                List<Element> lista = elementMigrate.getChildren();

                for(Element e : lista)
                {             
                    // Each slot keeps the text of the last matching element. The paired names in
                    // each test cover the two reply formats.
                    if(e.getName().equals("DocDigestValue") || e.getName().equals("digVal"))
                    {                        
                        retWS[0] = e.getText();
                    }                    
                    else if(e.getName().equals("DocProtocolo") || e.getName().equals("nProt"))
                    {
                        retWS[1] = e.getText();
                    }                    
                    else if (e.getName().equals("DocChaAcesso") || e.getName().equals("chNFe"))
                    {                    	
                        retWS[2] = e.getText();
                    } 
                    else if (e.getName().equals("DocDhAut") || e.getName().equals("dhRecbto") || e.getName().equals("Resumo"))
                    {
                        retWS[3] = e.getText();
                        
                        // An empty date text falls back to the DocDataEmissao child's text, which
                        // is null when that child is absent.
                        if(retWS[3].trim().length() == 0)
                        	retWS[3] = e.getChildText("DocDataEmissao");
                        
                        
                    }
                    else if (e.getName().equals("Situacao")||e.getName().equals("xMotivo")||e.getName().equals("DocSitDescricao"))
                    {      
                        // A status element with a SitDescricao child uses that child's text,
                        // otherwise its own text.
                        String tag = e.getChildText("SitDescricao"); 	
                        
                        if( tag == null || tag == "" )
                        {
                        	tag = e.getText();
                        }
                        retWS[5] = tag;
                    }                    

                }
                tipoAmb = 2;
                
            }catch(Exception exc)
            {               
                
                SAXBuilder bldr = new SAXBuilder();
                // Wrapping the buffer in a migrate root lets a reply made of several top-level
                // elements parse as one document. A failure here goes to the outer catch.
                Document doc1 = bldr.build(new StringReader("<migrate>"+strBufferRetornoWS+"</migrate>"));

                Element element_migrate = doc1.getRootElement();
                
                char [] chaveAcesso = new char[100];
                // In this format the access key comes from retornarValorTag_Nfce rather than from
                // the reply, trimmed of the unused tail of the 100-char buffer.
                retornarValorTag_Nfce("NFCE\\ChaveAcesso", chaveAcesso);

                retWS[2] = String.valueOf(chaveAcesso).trim();              

                List<Element> lista = element_migrate.getChildren();
                for( Element e : lista)
                {
                    if (e.getName().equals("DocProtocolo"))
                    {
                        retWS[1] = e.getText();
                    }
                    else if(e.getName().equals("LinkXML"))
                    {
                    	retWS[4] = e.getText();
                    }
                    else if (e.getName().equals("Situacao"))
                    {
                        retWS[5] = e.getChildText("SitDescricao");
                    }
                }
                tipoAmb = 3;               
            }
            
            // An empty message or one of the three accepted texts passes. Any other text throws,
            // and the outer catch wraps it again with the web service error prefix.
            if(!retWS[5].equals("") &&!retWS[5].equals("Autorizado o uso da NF-e")&&
                    !retWS[5].equals("Autorizado o uso da NFC-e")&& !retWS[5].equals("Cancelamento de NF-e homologado"))
                  throw (new TelleviaException("Erro na validação do xml: "+retWS[5]));
        }
        catch(Exception exc)
        {
            throw (new TelleviaException("Erro ao ler retorno WebService: "+exc.getMessage()));      
        } 
        return tipoAmb;
    }    
	  
	String verificarLink(int tipoAmb) throws TelleviaException
	{
		String linkEnvio = "";
	
		
		// Type 3 uses the link taken from the reply in slot 4. Other types look the address up by
		// state in a fixed table.
		if(tipoAmb != 3)
		{
	    	String[]siglas = {"AC","AM","MA", "MT","RN" ,"RS","SE"};
	    	String[]links = new String[7];
	    	// This reads the fifth entry of retEnderEmit, which matches UF, the fifth tag read by
	    	// lerXMlVendaTellevia.
	    	String sigla = retEnderEmit.get(4);
	    	
	    	// Types 1 and 2 fill different tables. Any other value leaves every entry null.
	    	if(tipoAmb == 1)
	    	{		
		    	links[0] = "http://www.sefaznet.ac.gov.br/nfe/NFe.jsp?opc=3";
		    	links[1] = "http://sistemas.sefaz.am.gov.br/nfceweb.consultarNFCe.jsp?";
		    	links[2] = "http://www.nfce.sefaz.ma.gov.br/portal/consultarNFCe.jsp";
		    	links[3] = "http://www.sefaz.mt.gov.br/nfe/portal/consultanfce";
		    	links[4] = "http://www.nfe.rn.gov.br/portal/consultarNFCe.jsp?";
				links[5] = "http://www.sefaz.rs.gov.br/NFCE/NFCE-COM.aspx";
				links[6] = "http://www.nfe.se.gov.br/portal/consultarNFCe.jsp?";
	    	}
	    	else if(tipoAmb == 2)
	    	{
	    		links[0] = "http://hml.sefaznet.ac.gov.br";
	    		links[1] = "http://homnfe.sefaz.am.gov.br/nfceweb/consultarNFCe.jsp?";
	    		links[2] = "http://www.hom.nfce.sefaz.ma.gov.br/portal/consultarNFCe.jsp";
	    		links[3] = "http://www.hom.nfe.sefaz.mt.gov.br/portal/consultarNFCe.jsp";
	    		links[4] = "http://www.hom.nfe.rn.gov.br/portal/consultarNFCe.jsp?";
	    		links[5] = "https://www.sefaz.rs.gov.br/NFCE/NFCE-COM.aspx";
	    		links[6] = "http://www.hom.nfe.se.gov.br/portal/consultarNFCe.jsp?";
	    	}
			
			// siglas and links share positions, so "MT" at index 3 selects links[3]. A state not
			// in siglas leaves the result as an empty string.
			for(int i=0; i<siglas.length; i++)
			{
				if(sigla.equals(siglas[i]))
				{
					linkEnvio = links[i];
					break;
				}
			}
		}
		else
		{
			linkEnvio = retWS[4];
		}
		return linkEnvio;
	}
	  
	  
}
