/*
 * Drives an NFS-e from its persisted steps to the outgoing XML. abrirNFSePersistencia,
 * venderNFCePersistencia and encerrarNFSePersistencia put an AberturaNfse, VendeServNFSe or
 * EncerrarNFSe in objPers. Each passes its validated field array to processar with step type 1, 2
 * or 3. gerarXmlEnvio reads the stored lines back through separarListasPersistencia, binds them
 * into the shared Xml_ElementosEnvioNFSe and writes EnvioWSNS.xml, which
 * gerarArquivoFormatado_Nfse then lays out for printing. consultaNFSe builds a query XML, and
 * fnVerificarRetornoWebServiceNFSe classifies a web-service reply.
 */
package br.com.tellevia.framework.mobile.gne.nfse;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.Op_XmlConsulta;
import br.com.tellevia.framework.mobile.gne.nfse.xml.Objetos;
import br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfse.xml.Xml_ElementosEnvioNFSe;

import java.util.ArrayList;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.XMLOutputter;

public class NFSe extends Utils
{
    /**
     * Holds the step object of the most recent call; each ...Persistencia method replaces it.
     */
    private Persistencia  objPers;
    
    /**
     * Filled by separarListasPersistencia from lines whose index digit is 0, 1 or 2; listaVenda
     * keeps one split array per item line.
     */
    private String[]  persAbertura;
    private String[]  persVenda;
    private String[]  persEncerra;
    private ArrayList<String[]>  listaVenda;
        
    /**
     * Shared helper taken once from Objetos.getInstance(5) and used only by GerarXmlAuxiliar.
     */
    public static Op_XmlAuxiliar xmlAuxi = (Op_XmlAuxiliar) Objetos.getInstance(5);
    
    public int abrirNFSePersistencia( String[] valor ) throws TelleviaException
    {
		objPers = new AberturaNfse();
        int iRetorno = -1;
        
        // Opening starts a new document: the persistence file and its in-memory copy are cleared
        // before validation, so a call that then fails still leaves them empty.
        objPers.fnApagaArquivoPersistencia();
        objPers.fnZerarPersistenciaMemoria();
        
        for(int i = 3; i < valor.length; i++)
        {
        	if(!valor[i].equals(""))
        	{
        		for(int j = 3; j < 11; j++) 
        		{
        			if(valor[i].equals(""))
        			{
        				throw new TelleviaException(-99, "Erro na quantidade de parametos obrigatorios informados");
        			}
				}
        		break;
        	}
        }
        
        // tag, minimo_array and maximo_array line up by position with valor: cMun has both bounds
        // at 7, uf a maximum of 2, and email a maximum of 80.
        String tag[] = {"cpfCnpjEst", "razao", "lgr", "tipoLgr", "nro", "cpl", "bairro", "cMun", "xMun", "uf", "cep", "email" };
        int minimo_array[] = { 1, 1, 1, 1, 1, 1, 1, 7, 1, 1, 1, 1 };
        int maximo_array[] = { 30, 115, 125, 10, 10, 60, 60, 7, 255, 2, 10, 80 };
        
        objPers.processar(tag, valor, 1, minimo_array, maximo_array);
        iRetorno = 1;
    	return iRetorno;
    }
    
    public int venderNFCePersistencia( String[] valor) throws TelleviaException 
    {
        // Unlike opening, the item step checks the recorded state through verificaMaquina before
        // validating any field.
        objPers = new VendeServNFSe();
        objPers.verificaMaquina();
        int iRetorno = -1;
        
        // Campos obrigatorios: indices 0, 1, 4 e 5
        int i = 0;
        // Traced jumps: it checks index 0, then 1, where i becomes 3 and then 4; it checks 4, then
        // 5, where i becomes valor.length and the loop ends, so indices 2, 3 and those above 5 may
        // be empty.
        while(i < valor.length)
        {
        	if(valor[i].equals(""))
        	{
        		throw new TelleviaException(-123, "Tag obrigatoria nao tem valor preenchido");
        	}
        	
        	i = i == 1 ? 3 : i;
        	i = i == 5 ? valor.length : i;
        	i++;
        }
        
        // issRetido accepts only the strings "1" and "2", checked before the decimal separators
        // are normalized.
        if(!(valor[4].equals("2")) && !(valor[4].equals("1")))
        {
        	throw new TelleviaException(-99, "Valor invalido para a tag issRetido");
        }
        
        // Every field, including the free-text disc, passes through fnTratarSeparadorDecimais
        // before processar receives it.
        for(int i1 = 0; i1 < valor.length; i1++)
        {
        	valor[i1] = fnTratarSeparadorDecimais(valor[i1]);
        }
        
        String tag[] = {"disc", "valServ", "ValISSRetido", "valIss", "issRetido", "descCond", "descInc", "valDed", "valPis", "valCofins", "valINSS", "valIR", "valCSLL" };
        int minimo_array[] = {  1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        // disc may take up to 2000 characters and issRetido exactly one.
        int maximo_array[] = { 2000,16, 16, 16, 1, 16, 16, 16, 16, 16, 16, 16, 16 };
        
        objPers.processar(tag, valor, 2, minimo_array, maximo_array);
        iRetorno = 1;
        return iRetorno;
    }
    
    public int encerrarNFSePersistencia(String valor) throws TelleviaException 
    {
        objPers = new EncerrarNFSe();
        objPers.verificaMaquina();
        int iRetorno = -1;
        
        String tag[] = {"respRet"};
        String valores[] = {valor};
        int minimo_array[] = {1};
        int maximo_array[] = {1};
        
        // respRet is optional. A non-empty value must parse as a number from 1 to 3 inclusive, so
        // "2.5" passes, while non-numeric text makes Double.valueOf throw NumberFormatException.
        if(!fnTaVazio(valor))
        {
	        double valor_dbl = Double.valueOf(valor);
	    	if(valor_dbl < 1 || valor_dbl > 3)
	    	{
	    		throw new TelleviaException(-99, "Parametro respRet foi preenchido com valor invalido, apenas entre 1 e 3");
	    	}
        }
        
        objPers.processar(tag, valores, 3, minimo_array, maximo_array);
        iRetorno = 1;
        return iRetorno;
    }
	
	public String gerarXmlEnvio() throws TelleviaException
	{
    	// Rebuilds persAbertura, listaVenda and persEncerra from the stored lines before any XML
    	// element is bound.
    	separarListasPersistencia();
        try
        {
	      	Xml_ElementosEnvioNFSe gs_danfe = (Xml_ElementosEnvioNFSe) Objetos.getInstance(2);
	        Document doc = new Document();
	        
	        try
	        {
		        gs_danfe.vinculaAbertura();
		        
		        // Items are bound in the order their lines appear in the persistence.
		        for(int i = 0; i < listaVenda.size(); i++)
				{
				    gs_danfe.vinculaVenda(listaVenda.get(i));
				}
		        
		        gs_danfe.vinculaTot(persAbertura, persEncerra);
	        	doc.setRootElement(gs_danfe.envio);
	        }
	        catch (Exception e)
	        {
	        	// If any binding step fails, the partly built envio is still output: a detached
	        	// clone becomes the root, since JDOM rejects a root element that already has a
	        	// parent.
	        	Element elemCopy = gs_danfe.envio.clone();
	        	elemCopy.detach();
	        	doc.setRootElement(elemCopy);
	        }
	        XMLOutputter xout = new XMLOutputter();
	        
	        gs_danfe = new Xml_ElementosEnvioNFSe();
	        // renovarGsDanfe runs after the root has been taken from the shared builder and before
	        // output; the assignment above changes only the local variable.
	        Objetos.renovarGsDanfe();
	
	        String xmlFinal = xout.outputString(doc);
	      
            // The file is written before retirarAcentuacao runs, so EnvioWSNS.xml keeps accented
            // text while the returned string loses it; a -1 from the write becomes error -52.
            int iRetorno = fnGravarLocalArquivo(xmlFinal, "EnvioWSNS", ".xml", "", 0);
            if(iRetorno == -1)
            {
            	throw new TelleviaException(-52, "Erro ao gravar arquivo EnvioWSNS.xml");
            }
            
	        xmlFinal = retirarAcentuacao(xmlFinal);
	  
        	return xmlFinal;
      } 
	  catch (TelleviaException e)
	  {
		throw e;
	  }
	}
    
    /**
     * Always lays out EnvioWSNS.xml with the TELLEVIA formatter. Any TelleviaException becomes -99.
     */
    public StringBuffer gerarArquivoFormatado_Nfse()
    {   
    	try 
    	{
			Layout objlay = new Layout();
			StringBuffer buf = new StringBuffer();
			// Reads EnvioWSNS.xml, the name gerarXmlEnvio writes under, so that method has to run
			// first.
			objlay.inicializaProcesso("TELLEVIA", "EnvioWSNS.xml", "");
			objlay.xmlVenda(buf);
			return buf;
		} 
    	catch (TelleviaException e) 
    	{
    		throw new TelleviaException(-99, "Parametro invalido ou ponteiro nulo de parametro");
		}
    }
    
    private void separarListasPersistencia()
    {
    	ArrayList<String> persistencia = new ArrayList<String>();
    	// Each element of persistencia is one stored line, which is split below on D_ASTERISCO
    	// into its prefix and its D_PIPE-joined fields.
    	lerPersistenciaPorLinha(persistencia);
    	
    	
    	int nLinhas = persistencia.size();

    	String numIndex = "";
      	String numPosi="";
      	
      	Op_XmlAuxiliar.lerXmlAuxiliar();
      	
      	// Defaults are an opening array of 11 nulls and an empty item list; persEncerra keeps its
      	// earlier value when no closing line is found.
      	persAbertura = new String[11];
        persVenda = new String[100];
        listaVenda = new ArrayList<String[]>();  
          	
    	for(int i = 0; i < nLinhas; i++)
      	{
             String[] persistenciaLeitura = persistencia.get(i).split("\\"+D_ASTERISCO);
             
             if( !fnTaVazio(persistenciaLeitura[0]) )
             {
	             // After "NS" is removed, the first character is the step index and the rest is
	             // the position: "NS13" gives index "1" and position "3", and "NS00" gives index
	             // "0".
	             numIndex = persistenciaLeitura[0].replace("NS", "").substring(0, 1);
	             numPosi = persistenciaLeitura[0].replace("NS", "").substring(1, persistenciaLeitura[0].replace("NS", "").length());
             		
             }
             else
             {
    	             // A line with an empty prefix gets index "6", which no branch below handles,
    	             // so the line is skipped.
    	             numIndex = "6";
             }
             if(numIndex.equals("0"))
             {
            	 if(!persistenciaLeitura[1].equals(""))
                 {
                     persAbertura = persistenciaLeitura[1].split("\\"+D_PIPE);
                 }
             }
             else if(numIndex.equals("1"))
             {
            	 // Each item line gets an extra field "Nitem" + D_CERQUILHA + position appended
            	 // before the split on D_PIPE, carrying the counter from its NS1 prefix.
            	 persVenda = (persistenciaLeitura[1] + "Nitem" + D_CERQUILHA + numPosi + D_PIPE).split("\\" + D_PIPE);
                 listaVenda.add(persVenda);
             }
             else if(numIndex.equals("2"))
             {
                  persEncerra = persistenciaLeitura[1].split("\\" + D_PIPE);
             }
        }
   }
    
   public String consultaNFSe(String pszTipoIntervalo, String pszInic, String pszFim, String pszSerie, String pszChaveAcesso)
   {
		Op_XmlConsulta gs_consul = new Op_XmlConsulta();
		String xml = "";
		// tpAmb is fixed at "2" for every query.
		String dataIni, dataFim, cnpj, tpAmb = "2";
		
		try
		{
			cnpj = pesquisarValor("NFSe\\Prestador\\Cnpj", 0);
			
			if(pszTipoIntervalo.equals("DATA"))
			{
				// DATA expects ddMMyyyy: characters 4-7, 2-3 and 0-1 give yyyy-MM-dd, and the
				// range covers the whole day from 00:00:01 to 23:59:59.
				dataIni = pszInic.substring(4, 8) + "-" + pszInic.substring(2, 4) + "-" + pszInic.substring(0, 2) + "T00:00:01";
				dataFim = pszFim.substring(4, 8) + "-" + pszFim.substring(2, 4) + "-" + pszFim.substring(0, 2) + "T23:59:59";
				
				xml = gs_consul.preencherXmlConsultaNFCe("NFSe", "0", "0", "0", "", dataIni, dataFim, cnpj, tpAmb);				
			}
			else if(pszTipoIntervalo.equals("CHAVE"))
			{
				xml = gs_consul.preencherXmlConsultaNFCe("NFSe", "0", "0", "0", pszChaveAcesso, "", "", cnpj, tpAmb);
			}
			else if(pszTipoIntervalo.equals("NUM"))
			{
				xml = gs_consul.preencherXmlConsultaNFCe("NFSe", pszInic, pszFim, pszSerie, "", "", "", cnpj, tpAmb);
			}
			else
			{
				// NUM passes start, end and series as given; an unrecognized interval type sends
				// every filter as zero or empty.
				xml = gs_consul.preencherXmlConsultaNFCe("NFSe", "0", "0", "0", "", "", "", cnpj, tpAmb);				
			}			
			return xml;
		}
		catch(TelleviaException e)
		{
			// Any TelleviaException from reading the CNPJ or building the XML is replaced by code
			// -2.
			throw new TelleviaException(-2, "Erro ao gerar XML de consulta");			
		}
	}
    
   public void GerarXmlAuxiliar() throws TelleviaException
	{
		try
		{
			xmlAuxi.GerarXmlAuxiliar();
		}
		catch (TelleviaException e)
		{
			throw e;
		}
	}
   
   public int fnVerificarRetornoWebServiceNFSe(String pszXMLRetorno, String[] pszMsgRetorno)
   {	
	   // Both tags are read before the emptiness test; pszMsgRetorno needs at least one slot,
	   // since index 0 receives the message before either return.
	   String pszSitCodigo = fnRetornarValorTagXML(pszXMLRetorno, "SitCodigo");
		String pszDescricao = fnRetornarValorTagXML(pszXMLRetorno, "SitDescricao");
		
		if(pszXMLRetorno.trim().isEmpty())
		{
			pszMsgRetorno[0] = "XML sem conteudo de retorno do WebService";
			return -1;
		} 
		
		pszMsgRetorno[0] = "SitCodigo: " + pszSitCodigo + ", SitDescricao" + pszDescricao;
		
		// A SitCodigo that is not an integer makes Integer.parseInt throw NumberFormatException.
		int iSitCodigo = Integer.parseInt(pszSitCodigo);
		
		// Codes 100, 101, 104 and 105 count as success and return 1; any other code returns -1.
		switch (iSitCodigo)
		{
			case 101:
			case 104:
			case 105:
			case 100:
				return 1;
			default:
				return -1;
		}
	   
   }
      
}
