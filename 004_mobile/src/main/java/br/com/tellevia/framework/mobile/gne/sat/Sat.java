/*
 * Drives a SAT fiscal device through an Interface_Sat implementation chosen from configuration,
 * and builds the XML and print layouts around it. abrirComunicacao picks the implementation by the
 * configured brand and opens it, and enviarDados and cancelarUltimaVenda then delegate to that
 * same objSat. The cancellation XML is assembled from values read through pesquisarValor under the
 * CONFIGURACAO and IDENTIFICACAO_CFE groups, saved to EnvioSAT.xml and then passed to the device.
 * The formatting methods give a file path to a new Layout on each call, and failures in the device
 * calls are rewrapped as TelleviaException.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.sat.xml.Objetos;
import br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.XMLOutputter;

public class Sat extends Utils 
{
	/**
	 * Set only by identificaSat, and only when the brand is URANO; for any other brand it keeps
	 * its null value.
	 */
	Interface_Sat objSat = null;
	/**
	 * Objetos.getInstance(5) lazily creates one Op_XmlAuxiliar and keeps returning it, so every
	 * Sat instance shares this object.
	 */
	public static Op_XmlAuxiliar xmlAuxi = (Op_XmlAuxiliar)Objetos.getInstance(5);	
	private Layout objlay;
	
	
	/**
	 * Reads the brand from CONFIGURACAO\marcaSAT and compares it exactly, so "URANO" matches but
	 * "Urano" does not.
	 */
	private void identificaSat()
	{		
		String marca = pesquisarValor("CONFIGURACAO\\marcaSAT",2 );
		if(marca.equals("URANO"))
			objSat = new Urano();		
	}

	/**
	 * Must run before enviarDados and cancelarUltimaVenda, because both call objSat directly. Any
	 * failure is rethrown as TelleviaException carrying only the original message.
	 */
	public boolean abrirComunicacao(Context context) 
	{
		try 
		{
			identificaSat();
			objSat.abreComunicacao(context);			
			return true;			
		} catch (Exception exc) 
		{
			throw new TelleviaException(exc.getMessage());
		}
	}
	
	public boolean enviarDados(String xml) 
	{
		try 
		{	
			objSat.enviaDados(xml);
			return true;			
		} catch (Exception exc) 
		{
			throw new TelleviaException(exc.getMessage());
		}
	}	

	public boolean cancelarUltimaVenda() 
	{
		try 
		{
			// The XML is written to EnvioSAT.xml before the device call, so the file holds what
			// was sent even if the cancellation then fails.
			String xml = gerarXmlCancelamentoUltimaVenda();
			gerarArquivo(xml, "EnvioSAT.xml");	
			objSat.cancelaUltimaVenda(xml);
			
			return true;
			
		} catch (Exception exc) {
			throw new TelleviaException(exc.getMessage());
		}
		
	}
	
    public String gerarXmlCancelamentoUltimaVenda()
    {	
    	try	
    	{	
    		Document doc = new Document();
			
    		Element CFeCanc = new Element("CFeCanc");
    		Element infCFe = new Element("infCFe");	
    		Element ide = new Element("ide");	
    		Element ideCNPJ = new Element("CNPJ");	
    		Element signAc = new Element("signAC");
    		Element numCaixa = new Element("numeroCaixa");
    		Element emit = new Element("emit");
    		Element dest = new Element("dest");	
    		Element CPF = new Element("CPF");
    		Element total = new Element("total");
    		Element infAdic =  new Element("infAdic"); 
    		
    		CFeCanc.addContent(infCFe);
    		// chCanc carries the chaveConsulta that Urano stores after each successful sale or
    		// cancellation, which ties this request to the last recorded sale.
    		infCFe.setAttribute("chCanc",pesquisarValor("CONFIGURACAO\\chaveConsulta", 2) );
    		infCFe.addContent(ide);
    		ide.addContent(ideCNPJ);
    		ide.addContent(signAc);
    		ide.addContent(numCaixa);
    		infCFe.addContent(emit);
    		infCFe.addContent(dest);
    		dest.addContent(CPF);
    		infCFe.addContent(total);
    		infCFe.addContent(infAdic);
    		
    		
        	String cpf = pesquisarValor("CONFIGURACAO\\CPF", 2);
			
    		// With the placeholder "NAO INFORMADO" the CPF element is still emitted under dest,
    		// but it is left empty.
    		if(!cpf.equals("NAO INFORMADO"))
    			CPF.setText(cpf);
        		
    		ideCNPJ.setText(pesquisarValor("IDENTIFICACAO_CFE\\CNPJ",2));
    		signAc.setText(pesquisarValor("IDENTIFICACAO_CFE\\signAC",2));
    		numCaixa.setText(pesquisarValor("IDENTIFICACAO_CFE\\numeroCaixa",2));	
    		
    		doc.setRootElement(CFeCanc);
    		
		    // Uses XMLOutputter's default raw format, so the string has an XML declaration and no
		    // added indentation.
		    XMLOutputter xout = new XMLOutputter();
    		return xout.outputString(doc);
    	}
    	catch(Exception exc) 
    	{			
    		throw new TelleviaException(exc.getMessage());
    	} 		
	}	
    
	public void gerarArquivoFormatado_Sat(String strPathXML, StringBuffer strBufferImpressao ) 
	{	
		
		try 
		{
			log(1, "gerarArquivoFormatado_Sat()");
			objlay = new Layout();

			// The only difference from the cancel variant is this last argument, 0 here and 1
			// there, along with the Layout method called afterwards.
			objlay.inicializaProcesso("TELLEVIA", strPathXML, 0);
			objlay.xmlVenda(strBufferImpressao);

		} catch (TelleviaException exc)
		{
			// erro is set before the rethrow so callers that poll the error code see -99.
			erro = -99;
			throw new TelleviaException("Erro ao gerarArquivoFormatado_Nfce" + exc.getMessage());
		}	
	}	
    

    public void gerarArquivoFormatadoCanc_Sat(String strPathXML, StringBuffer strBufferImpressao)  
    {
		
    	try 
		{
			log(1, "gerarArquivoFormatadoCanc_Sat()");
			objlay = new Layout();

			objlay.inicializaProcesso("TELLEVIA", strPathXML, 1);
			objlay.xmlCancelamento(strBufferImpressao);
		}catch (TelleviaException exc)
		{
			erro = -99;
			throw new TelleviaException("Erro ao gerarArquivoFormatadoCanc_Sat"+exc.getMessage());
		}
	}
    
    public void GerarXmlAuxiliar() throws TelleviaException  
	{
		try 
		{
			log(1, "interno GerarXmlAuxiliar() SAT");
			xmlAuxi.GerarXmlAuxiliar();

		} catch (TelleviaException exc) 
		{
			throw new TelleviaException(exc.getMessage());
		}
	}
	
	public String retornarInfoEstendida(String indice) 
	{
		// The parse sits outside the try block, so a non-numeric or empty index throws
		// NumberFormatException and not TelleviaException.
		int indice_int=Integer.valueOf(indice);				
		try {
			// Indices 0 to 7 refresh the array through preencherInfoRetSAT before it is read, and
			// higher indices read the stored values directly; for example "3" refreshes and
			// returns indicesInfoEstSAT[3], while "9" returns indicesInfoEstSAT[9] with no
			// refresh.
			if (indice_int<=7){
				preencherInfoRetSAT();	
			}
			return indicesInfoEstSAT[indice_int];
		} catch (TelleviaException exc) 
		{
			// A failing index below 8 sets erro to 0 with a generic message, and anything else
			// sets erro to -99 as an invalid parameter.
			if (indice_int<8 && !indice.equals("")) 
			{
				erro = 0;
				throw new TelleviaException("Erro encontrado durante a execução do método.");
			}
			
			erro = -99;
			throw new TelleviaException("Parâmetro inválido ou ponteiro nulo de parametro");
		}
	}		
}
