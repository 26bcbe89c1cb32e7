/*
 * Prepares sale XML for sending in contingency and reads key fields back out of sale XML.
 * lerXMlVendaCont loads a saved sale from external storage, rewrites its Id and contingency tags,
 * saves the result as EnvioWS.xml and returns its text. sepraraInfoXML parses an XML string and
 * copies the issuer CNPJ, series and number into char arrays that the caller supplies.
 * gerarXmlContingencia fills the shared gs_cont tree with a number and series and serializes the
 * whole tree.
 */
package br.com.tellevia.framework.mobile.gne;

import android.os.Environment;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import java.io.File;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;

@SuppressWarnings("deprecation")
class OperacoesXMlContingencia 
{
    ElementosXMLContingencia gs_cont = (ElementosXMLContingencia)Objetos.getInstance(43);

    ArrayList<String> retEmit = new ArrayList<String>();
    ArrayList<String> retEnderEmit = new ArrayList<String>();
    ArrayList<String> retDest = new ArrayList<String>();
    ArrayList<String> retEnderDest = new ArrayList<String>();
    ArrayList<String> retDet = new ArrayList<String>();
    ArrayList<String> retImp = new ArrayList<String>();
    ArrayList<String> retPag = new ArrayList<String>();
    ArrayList<String> retIde = new ArrayList<String>();
    ArrayList<String> retInfoAdic = new ArrayList<String>();
    ArrayList<ArrayList<String>> listaPag = new <ArrayList<String>>ArrayList();
    ArrayList<ArrayList<String>> listaVendas = new <ArrayList<String>>ArrayList();
	  
    
    String lerXMlVendaCont(String strPathXML, char [] nNF, char [] serie, String chaveAcesso)
    {	
    	Namespace XSI_NAMESPACE = Namespace.getNamespace("http://www.portalfiscal.inf.br/nfe");	
    	
    	try
    	{
			SAXBuilder builder = new SAXBuilder();
			Document doc = null;
			try
			{
                // The removable card path is tried first. Any failure there, including a parse
                // error, falls back to the same relative path under the primary external storage.
                File xmlMap = new File("/storage/extSdCard", strPathXML); 
                doc = builder.build(xmlMap);
			}
			catch(Exception exc)
			{
				File xmlMap = new File(Environment.getExternalStorageDirectory(), strPathXML); 
				doc = builder.build(xmlMap);	
			}
	        Element element = doc.getRootElement();
	        Element infNFE = element.getChild("infNFe", XSI_NAMESPACE);
	        Element ide = infNFE.getChild("ide",XSI_NAMESPACE);
	        // The Id becomes "NFe" followed by the whole key. For a key ending in 4, cDV below
	        // becomes "4".
	        infNFE.setAttribute("Id","NFe" + chaveAcesso);
	        
	        // The local clock is turned into yyyy-MM-ddTHH:mm:ss with -03:00 appended. The offset
	        // is fixed and does not follow the device time zone.
	        String data_semformato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())); 
	    	String data_formatada = data_semformato.replace(" ", "T").concat("-03:00");
	    			        
	    	Element dhCont = new Element("dhCont", XSI_NAMESPACE);
	        Element xJust = new Element("xJust", XSI_NAMESPACE);       
	        // dhCont and xJust are appended after ide's existing children.
	        ide.addContent(dhCont); 
	        ide.addContent(xJust);
	        
	        dhCont.setText(data_formatada);
	        xJust.setText("Envio em contingencia por falha de comunicacao com servidor Sefaz");
	        
	        ide.getChild("tpEmis", XSI_NAMESPACE).setText("9");   
	        ide.getChild("cDV", XSI_NAMESPACE).setText(chaveAcesso.substring(chaveAcesso.length()-1, chaveAcesso.length()));
	        
	        char[] nfResp = ide.getChild("nNF", XSI_NAMESPACE).getText().toCharArray();
	        char[] SerieResp = ide.getChild("serie", XSI_NAMESPACE).getText().toCharArray();
	       
	        // The caller's arrays must be at least as long as the tag text, or the copy throws and
	        // is reported through the catch below. Positions past the text keep their old
	        // contents.
	        for(int i=0; i<nfResp.length; i++)
	        {
	            nNF[i] = nfResp[i];
	        }
	        for(int i=0; i<SerieResp.length; i++)
	        {
	            serie[i] = SerieResp[i];
	        }
	        
	  	    // The file is saved before serializing, so the file and the returned string both come
	  	    // from the same modified document.
	  	    Utils.gravarArquivoXml(element,"EnvioWS.xml",doc); 
	       
	        XMLOutputter xout = new XMLOutputter();
	        return xout.outputString(doc);
	       
    	}
    	catch(Exception e)
    	{
    		throw new TelleviaException("Erro ao atualizar/inserir tags de contingência xml de venda: "+e.getMessage());
    	}    	
    }
    
    void  sepraraInfoXML(String xmlEnvio, char [] pszCNPJEmit, char [] pszSerie, char [] psznNF)
    {	
    	Namespace XSI_NAMESPACE = Namespace.getNamespace("http://www.portalfiscal.inf.br/nfe");	
    	try
    	{	
			SAXBuilder builder = new SAXBuilder();		
			
			// Only the text before the first carriage return is parsed, so anything after it is
			// dropped. A string without "\r" is parsed whole.
			int pulaLinha = xmlEnvio.indexOf("\r");
			
			xmlEnvio = pulaLinha == -1 ? xmlEnvio : xmlEnvio.substring(0, pulaLinha);
			
            Document doc1 = builder.build(new StringReader(xmlEnvio));

	        Element element = doc1.getRootElement();
	        
	        Element infNFE = element.getChild("infNFe", XSI_NAMESPACE);
	        Element ide = infNFE.getChild("ide",XSI_NAMESPACE);
	        Element emit = infNFE.getChild("emit",XSI_NAMESPACE);
	        char[] cnpjXML = emit.getChild("CNPJ", XSI_NAMESPACE).getText().toCharArray();
            char[] serieXML = ide.getChild("serie", XSI_NAMESPACE).getText().toCharArray();
            char[] nnfXML = ide.getChild("nNF", XSI_NAMESPACE).getText().toCharArray();
            
            // The same copy rule applies here: each destination array must be at least as long as
            // its text.
            for(int i=0; i<cnpjXML.length; i++)
            {
            	pszCNPJEmit[i] = cnpjXML[i];
            }
            for(int i=0; i<serieXML.length; i++)
            {
                pszSerie[i] = serieXML[i];
            }
            for(int i=0; i<nnfXML.length; i++)
            {
                psznNF[i] = nnfXML[i];
            }	
           
    	}
    	catch(Exception exc)
    	{
    		throw new TelleviaException("Erro ao ler xml envio."+exc.getMessage());
    	} 
    }
 
    String gerarXmlContingencia(String nnf, String serie)
    {       
        Document doc = new Document();
            
        // If linking the shared tree fails, the field is replaced with a fresh
        // ElementosXMLContingencia, and later calls use that new instance.
        try{gs_cont.vinculaXml();}catch(Exception exc)
        {
        	gs_cont = new ElementosXMLContingencia();
        }
            
        gs_cont.nNF.setText(nnf.trim());
        gs_cont.serie.setText(serie.trim());  
        
        // The loop walks from nNF up to the topmost element so that the whole tree is serialized,
        // not just the number tag.
        Element raiz = gs_cont.nNF;
        while(raiz.getParentElement() != null)
        {
        	raiz = raiz.getParentElement();
        }
        
        XMLOutputter xout = new XMLOutputter();      
        
        doc = raiz.getDocument();
        // A root attached to a Document is output as a full document. A detached root is output as
        // a bare element.
        return doc != null ? xout.outputString(doc) : xout.outputString(raiz);
   }

}
