/*
 * Talks to a SAT device over USB through the SAT class, sending sale and cancellation requests and
 * decoding the device's pipe-separated reply. abreComunicacao creates the channel and must run
 * first, because the other two methods call objSat. Both request methods check the reply code in
 * field 1 (06000 for a sale, 07000 for a cancellation), Base64-decode field 6 into the returned
 * XML, store field 8 as chaveConsulta and save the XML in a file named after that key. The stored
 * key is what a later cancellation sends back to the device.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;
import android.util.Log;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.exception.TelleviaSatException;
import br.com.tellevia.framework.mobile.gne.Utils;

import com.zpm.sat.comunica.CanalUSB;
import com.zpm.sat.comunica.SAT;

import java.util.Calendar;

import org.kobjects.base64.Base64;

public class Urano extends Interface_Sat
{
	private SAT objSat;
	/**
	 * Guards channel creation: while it is false, each abreComunicacao call builds a new SAT over
	 * a new CanalUSB.
	 */
	private boolean status = false;
	private Context context = null;
	
	@Override
	public boolean abreComunicacao(Context context)
	{
		try 
		{
			this.context = context;
						
			if(!status)
			{
				objSat = new SAT(new CanalUSB(context));				
				Log.d("CANAL GERADO","USB SAT");	
			}	
			
			return true;
			
		} catch (Exception exc) 
		{			
			throw new TelleviaException("Erro ao abrir comunicação: "+exc.getMessage());
		}
	
	}		

	@Override
	public String enviaDados(String xml) 
	{
		try 
		{
	        Log.d("ENVIANDO DADOS", "");    
	        
			// The sale XML is converted from the NFC-e layout by ParseNFCe_2_SAT before it is
			// sent, together with a session number and the configured activation code.
			String retornoSAT = objSat.EnviarDadosVenda(numeroSessao(),
					                                    pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2),
					                                    ParseNFCe_2_SAT.parseNFCe2Sat(xml));	   			
			// EnvioWS.xml is deleted only after the device has returned a reply.
			Utils.apagarArquivo("EnvioWS.xml");
			
	        Log.d("RESULTADO ENVIO DADOS",retornoSAT); 
	        
			Calendar c = Calendar.getInstance();
			// Calendar.HOUR is the 12-hour field and the minutes are not padded, so 14:05 is
			// logged as "2:5".
			int hour = c.get(Calendar.HOUR);
			int min = c.get(Calendar.MINUTE);
			
			Log.d("ENVIO DADOS HORARIO",hour+":"+min); 
	        
	        // Field 1 of a reply such as "a|06000|..." is the status code. A reply with fewer
	        // fields raises an index error, which the generic catch wraps as TelleviaException.
	        String codigoSAT = retornoSAT.split("\\|")[1];
			
			if(!codigoSAT.equals("06000"))
			{
				// A non-numeric code makes Integer.valueOf throw, and that exception falls into
				// the generic catch instead of this one.
				throw new TelleviaSatException(Integer.valueOf(codigoSAT),"Falha na autorização");
			}
						
			String xml64 = retornoSAT.split("\\|")[6];
			
			byte[] xmlConvertido = Base64.decode(xml64);			
			
			// Decodes with the platform default charset, which is UTF-8 on Android.
			String xmlUtf = new String(xmlConvertido);	
			
			String chave = retornoSAT.split("\\|")[8];				
			
			// Persisting the key lets Sat.gerarXmlCancelamentoUltimaVenda and cancelaUltimaVenda
			// find the last sale.
			RegAlterarValor("CONFIGURACAO\\chaveConsulta", chave, 2);				
						
			String nomeArq = chave+".xml";			
			
			Utils.gerarArquivo(xmlUtf, nomeArq);			
		
			return xmlUtf;
			
		} catch (TelleviaSatException exc) 
		{
			throw exc;
		} catch (Exception exc) 
		{
			Log.d("FALHA NO ENVIO",exc.getMessage());
			throw new TelleviaException("Erro ao enviar dados: "+exc.getMessage());
		}
	}

	@Override
	public String cancelaUltimaVenda(String xml) 
	{
		try 
		{
	        Log.d("CANCELANDO DADOS", "");    
	        
			// The chaveConsulta sent here is the one written by the last successful enviaDados or
			// cancelaUltimaVenda.
			String retornoSAT = objSat.CancelarUltimaVenda(numeroSessao(),									               
					                                               pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2),
					                                               pesquisarValor("CONFIGURACAO\\chaveConsulta", 2),
					                                               xml);	
						
	        Log.d("RESULTADO ENVIO DADOS",retornoSAT); 	        
			
			Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR);
			int min = c.get(Calendar.MINUTE);
			
			Log.d("ENVIO DADOS HORARIO",hour+":"+min); 
	        
	        String codigoSAT = retornoSAT.split("\\|")[1];
			
			// Cancellations succeed only on code 07000, and any other code becomes a
			// TelleviaSatException that carries the parsed number.
			if(!codigoSAT.equals("07000"))
			{
				throw new TelleviaSatException(Integer.valueOf(codigoSAT), "Falha na autorização");
			}
						
			String xml64 = retornoSAT.split("\\|")[6];
			
			byte[] xmlConvertido = Base64.decode(xml64);			
			
			String xmlUtf = new String(xmlConvertido);	
		
			String chave = retornoSAT.split("\\|")[8];				
			
			// Replaces the stored key with the one returned for the cancellation.
			RegAlterarValor("CONFIGURACAO\\chaveConsulta", chave, 2);				
		
			String nomeArqCanc = chave+".xml";
			
			Utils.gerarArquivo(xmlUtf, nomeArqCanc);
			
			return xmlUtf;
			
		} catch (TelleviaSatException exc) 
		{
			throw exc;
		} catch (Exception exc) 
		{
			Log.d("FALHA NO CANCELAMENTO",exc.getMessage());
			throw new TelleviaException("Erro ao enviar dados: "+exc.getMessage());
		}		
	}

}
