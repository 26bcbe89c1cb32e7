package br.com.tellevia.framework.mobile;

import android.os.Environment;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;

import java.io.File;
import java.util.Map;

/**
 * Facade over a single NFCe instance. Every public method follows the same order: create the
 * instance on first use, rebuild the auxiliary XML, run the operation, then log. On
 * TelleviaException, the TRATAEXCECAO entry decides whether the error is returned as a code or
 * rethrown.
 */
public class TelleviaMobile  
{
	// inicializar atributos internos					
	private boolean iniciadoNFCe = false;		
	/**
	 * Only usable after construtorNFCe has run. Every method checks iniciadoNFCe before touching
	 * it.
	 */
	private NFCe nf;
	/**
	 * Set to "NFCE" by the two closing methods, before the contingency or XML step runs.
	 */
	private String tipoEnvio = "";
	// carregar propriedades framework
	private Map<String, String> mpConstFramework;
	
	 /**
	 * Vender item no CF-e.
	 * @param pszCargaTributaria
	 * @param pszQuantidade
	 * @param pszPrecoUnitario
	 * @param pszTipoDescAcresc
	 * @param pszValorDescAcresc
	 * @param pszCodigoItem
	 * @param pszUnidadeMedida
	 * @param pszDescricaoItem
	 * @return
	 */	
	public int aCFVender_NFCe(String pszCargaTributaria, String pszQuantidade,
			String pszPrecoUnitario, String pszTipoDescAcresc,
			String pszValorDescAcresc, String pszCodigoItem,	
			String pszUnidadeMedida, String pszDescricaoItem) throws TelleviaException
	{ 
		// Initialisation sits outside the try, so a TelleviaException from construtorNFCe propagates
		// regardless of TRATAEXCECAO.
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}
		try
		{				
			// Must run before the sale is recorded, as in every other command here, so the
			// operation always acts on freshly built auxiliary XML.
			nf.GerarXmlAuxiliar();	
			// Built in parameter order, so reordering the arguments changes what arrives at each
			// index of venderNFCePersistencia.
			String [] valor = {pszCargaTributaria,pszQuantidade,pszPrecoUnitario,pszTipoDescAcresc,pszValorDescAcresc
				    ,pszCodigoItem,pszUnidadeMedida,pszDescricaoItem};
			nf.venderNFCePersistencia(valor);	
			
			log(16,"aCFVender_NFCe [ Registrado com sucesso "+valor+"]"); 
			
		}catch (TelleviaException e) {
			// mpConstFramework must contain TRATAEXCECAO. The comparison is case-sensitive, so
			// only exactly "FALSE" turns the exception into a returned code; any other value logs
			// and rethrows.
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{
				log(16,"aCFVender_NFCe [ Erro: "+e.getMessage()+"]");		
				throw e;
			}
		}	
		// On success the method returns whatever NFCe.erro currently holds, which is the same
		// shared static read on the error path.
		return NFCe.erro;
	}

	 /**
	 * Configurar campo ICMS00 do CF-e.
	 * @param pszOrig
	 * @param pszCST
	 * @param pszModBC
	 * @param pszpICMS
	 * @return
	 */	 
	public int aCFConfICMS00_NFCe(String pszOrig, String pszCST, String pszModBC, String pszpICMS)
	{
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}
		try
		{
			nf.GerarXmlAuxiliar();		
			String [] valor = {pszOrig,pszCST,pszModBC,pszpICMS};
			nf.configIcms00(valor);
		
			log(16, "aCFConfICMS00_NFCe [ Registrado com sucesso ]");
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{
				log(16, "aCFConfICMS00_NFCe [ Erro: "+e.getMessage()+"]");		
				// Rethrown although the method has no throws clause, so TelleviaException must be an
				// unchecked exception.
				throw e;
			}
		}		
		return NFCe.erro;
	}

	 /**
	 * Configurar campo ICMS40 do CF-e.
	 * @param pszOrig
	 * @param pszCST
	 * @param pszvICMSDeson
	 * @param pszMotDesICMS
	 * @return
	 */
	public int aCFConfICMS40_NFCe(String pszOrig, String pszCST, String pszvICMSDeson, String pszMotDesICMS)
	{
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}
		try
		{
			// gerar XML Auxiliar
			nf.GerarXmlAuxiliar();
			
			String [] valor = {pszOrig,pszCST,pszvICMSDeson,pszMotDesICMS};
			nf.configIcms40(valor);
			
			log(16, "aCFConfICMS40_NFCe [ Registrado com sucesso ]");
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{
				log(16, "aCFConfICMS40_NFCe [ Erro: "+e.getMessage()+"]");		
				throw e;
			}
		}	
		
		return NFCe.erro;
	}

	 /**
	 * Configurar campo ICMS60 do CF-e
	 * @param pszOrig
	 * @param pszCST
	 * @param pszvBCSTRet
	 * @param pszvICMSSTRet
	 * @return
	 */	 
	public int aCFConfICMS60_NFCe(String pszOrig, String pszCST, String pszvBCSTRet, String pszvICMSSTRet)
	{
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}
		
		try
		{
			nf.GerarXmlAuxiliar();
			
			String [] valor = {pszOrig,pszCST,pszvBCSTRet,pszvICMSSTRet};
			nf.configIcms60(valor);
			
			log(16, "aCFConfICMS60_NFCe [ Registrado com sucesso ]");
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{
				log(16, "aCFConfICMS60_NFCe [ Erro: "+e.getMessage()+"]");		
				throw e;
			}
		}	

		return NFCe.erro;
	}

	 /**
	 * Configuração do campo PISAliq na emissão do CF-e
	 * @param pszCST
	 * @param pszpPIS
	 * @return
	 */
	public int aCFConfPisAliq_NFCe(String pszCST, String pszpPIS)
	{
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}
		
		try
		{
			nf.GerarXmlAuxiliar();
			
			String [] valor = {pszCST,pszpPIS};
			nf.configPisAliq(valor);
			
			log(16, "aCFConfPisAliq_NFCe [ Registrado com sucesso ]");
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{
				log(16, "aCFConfPisAliq_NFCe [ Erro: "+e.getMessage()+"]");		
				throw e;
			}
		}	
		
		return NFCe.erro;
	}
	

	 /**
	 * Configurar campo PISQtde na emissão do CF-e.
	 * @param pszCST
	 * @param pszvAliqProd
	 * @return
	 */
	public int aCFConfPisQtde_NFCe(String pszCST, String pszvAliqProd)
	{
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}
		
		try
		{
			nf.GerarXmlAuxiliar();
			
			String [] valor = {pszCST,pszvAliqProd};
			nf.configPisQtde(valor);
			
			log(16, "aCFConfPisQtde_NFCe [ Registrado com sucesso ]");
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{
				log(16, "aCFConfPisQtde_NFCe [ Erro: "+e.getMessage()+"]");		
				throw e;
			}
		}	
		
		return NFCe.erro;
	}

	 /**
	 * Configuração do Campo PISNT na geração do CF-e
	 * @param pszCST
	 * @return
	 */
	public int aCFConfPisNT_NFCe(String pszCST)
	{
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}
		
		try
		{			
			nf.GerarXmlAuxiliar();
			
			String [] valor = {pszCST};
			nf.configPisNT(valor);
			
			log(16, "aCFConfPisNT_NFCe [ Registrado com sucesso ]");
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{
				log(16, "aCFConfPisNT_NFCe [ Erro: "+e.getMessage()+"]");		
				throw e;
			}
		}	
		
		return NFCe.erro;
	}
	

	 /**
	 * Configuração do Campo PISOutr na emissão do CF-e.
	 * @param pszCST
	 * @param pszpPIS
	 * @param pszvAliqProd
	 * @return
	 */
	public int aCFConfPisOutr_NFCe(String pszCST, String pszpPIS, String pszvAliqProd)
	{
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}
		
		try
		{			
			nf.GerarXmlAuxiliar();
			
			String [] valor = {pszCST,pszpPIS,pszvAliqProd};
			nf.configPisOutr(valor);
			
			log(16, "aCFConfPisOutr_NFCe [ Registrado com sucesso ]");
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{
				log(16, "aCFConfPisOutr_NFCe [ Erro: "+e.getMessage()+"]");		
				throw e;
			}
		}	

		return NFCe.erro;
	}		

	 /**
	 * Configurar campo CofinsAliq na emissão do CF-e.
	 * @param pszCST
	 * @param pszpCOFINS
	 * @return
	 */
	public int aCFConfCofinsAliq_NFCe(String pszCST, String pszpCOFINS)
	{
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}
		
		try
		{
			nf.GerarXmlAuxiliar();
			
			String [] valor = {pszCST,pszpCOFINS};
			nf.configCofinsAliq(valor);
			
			log(16, "aCFConfCofinsAliq_NFCe [ Registrado com sucesso ]");
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{
				log(16, "aCFConfCofinsAliq_NFCe [ Erro: "+e.getMessage()+"]");		
				throw e;
			}
		}	

		return NFCe.erro;	
	}
	

	 /**
	 * Configurar campo CofinsQtde na emissão do CF-e
	 * @param pszCST
	 * @param pszvAliqProd
	 * @return
	 */
	public int aCFConfCofinsQtde_NFCe(String pszCST, String pszvAliqProd)
	{
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}
		
		try
		{			
			nf.GerarXmlAuxiliar();
			
			String [] valor = {pszCST,pszvAliqProd};
			nf.configCofinsQtde(valor);
			
			log(16, "aCFConfCofinQtde_NFCe [ Registrado com sucesso ]");
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{
				log(16, "aCFConfCofinQtde_NFCe [ Erro: "+e.getMessage()+"]");		
				throw e;
			}
		}	

		return NFCe.erro;
	}

	 /**
	 * Configuração do Campo Cofins NT
	 * @param pszCST 
	 * @return
	 */
	public int aCFConfCofinsNT_NFCe(String pszCST)
	{
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}
		
		try
		{			
			nf.GerarXmlAuxiliar();
			
			String [] valor = {pszCST};
			nf.configCofinsNT(valor);
			
			log(16, "aCFConfCofinsNT_NFCe [ Registrado com sucesso ]");
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{
				log(16, "aCFConfCofinsNT_NFCe [ Erro: "+e.getMessage()+"]");		
				throw e;
			}
		}	
		
		return NFCe.erro;
	}

	 /**
	 * Configuração do Campo Cofins outr
	 * @param pszCST 
	 * @param pszpCOFINS
	 * @param pszvAliqProd
	 * @return
	 */
	public int aCFConfCofinsOutr_NFCe(String pszCST, String pszpCOFINS, String pszvAliqProd)
	{
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}
		
		try
		{				
			nf.GerarXmlAuxiliar();
			
			String [] valor = {pszCST,pszpCOFINS,pszvAliqProd};
			nf.configCofinsOutr(valor);
			
			log(16, "aCFConfCofinsOutr_NFCe [ Registrado com sucesso ]");
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{
				log(16, "aCFConfCofinsOutr_NFCe [ Erro: "+e.getMessage()+"]");		
				throw e;
			}
		}	
		
		return NFCe.erro;
	}

	 /**
	 * Configuração do Campo Lei de Imposto na emissão do CF-e.
	 * @param strNCM
	 * @param strEx
	 * @param strTipo
	 * @param strNacionalFed
	 * @param strImportadoFed
	 * @param strEstadual
	 * @param strMun
	 * @return
	 */
	public int aCFConfLeiImposto_NFCe(String strNCM, String strEx,
			String strTipo, String strNacionalFed, String strImportadoFed,
			String strEstadual, String strMun)
	{
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}
		
		try
		{				
			nf.GerarXmlAuxiliar();
			
			String [] valor = {strNCM,strEx,strTipo,strNacionalFed,strImportadoFed,
			strEstadual,strMun};
			nf.confLeiImposto(valor);
			
			log(16, "aCFConfLeiImposto_NFCe [ Registrado com sucesso ]");
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{	
				log(16, "aCFConfLeiImposto_NFCe [ Erro: "+e.getMessage()+"]");		
				throw e;
			}
		}	

		return NFCe.erro;
	}

	 /**
	 * O comando aCFVenderCompleto possui campos de configuração do produto encurtando o processo de emissão de CF-e.
	 * @param pszCargaTributaria
	 * @param pszQuantidade
	 * @param pszPrecoUnitario
	 * @param pszTipoDescAcresc
	 * @param pszValorDescAcresc
	 * @param pszCodigoItem
	 * @param pszNCM
	 * @param pszCFOP
	 * @param pszUnidadeMedida
	 * @param pszDescricaoItem
	 * @param pszUsoFuturo
	 * @return
	 */
	public int aCFVenderCompleto_NFCe(String pszCargaTributaria,
			String pszQuantidade, String pszPrecoUnitario,
			String pszTipoDescAcresc, String pszValorDescAcresc,
			String pszCodigoItem, String pszNCM, String pszCFOP,
			String pszUnidadeMedida, String pszDescricaoItem,
			String pszUsoFuturo) throws TelleviaException 
	{
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}
		
		try
		{		
			// gerar XML Auxiliar
			nf.GerarXmlAuxiliar();
			
			// Only failures are logged here; a successful sale writes no log line.
			nf.venderCompletoNFCePersistencia(pszCargaTributaria,pszQuantidade,pszPrecoUnitario,pszTipoDescAcresc,pszValorDescAcresc
			,pszCodigoItem ,pszNCM,pszCFOP, pszUnidadeMedida ,pszDescricaoItem,pszUsoFuturo);
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{	
				log(16, "aCFVenderCompleto_NFCe [ Erro: "+e.getMessage()+"]");		
				throw e;
			}
		}		
		
		return NFCe.erro;
	}

	 /**
	 * Com este comando é possivel configurar tags especificas na geração do CF-e.
	 * @param pszTagEstrutura
	 * @return
	 */

	public int aCFVenderXml_NFCe(String pszTagEstrutura) throws TelleviaException 
	{
		if(!iniciadoNFCe) 
		{
		   construtorNFCe();	
		}
		
		try
		{		
			nf.GerarXmlAuxiliar();	
			nf.lerXmlVenda(pszTagEstrutura);
			
			log(16, "aCFVenderXml_NFCe [realizado com sucesso]");
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{	
				log(16, "aCFVenderXml_NFCe [ Erro: "+e.getMessage()+"]");		
				throw e;
			}
		}	

		return NFCe.erro;
	}

	 /**
	 * Totaliza o Cupom Fiscal Eletrônico digitado.
	 * @param pszTipoDescAcresc
	 * @param pszValorDescAcresc
	 * @return
	 */
	public int aCFTotalizar_NFCe (String pszTipoDescAcresc, String pszValorDescAcresc) throws TelleviaException
	{
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}
		
		try
		{				
			nf.GerarXmlAuxiliar();
			
			String [] valor = {pszTipoDescAcresc, pszValorDescAcresc};
			nf.totalizarNFCePersistencia(valor);
			
			log(16, "aCFTotalizar_NFCe [ Registrado com sucesso "+valor+"]");
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{	
				log(16, "aCFTotalizar_NFCe [ Erro: "+e.getMessage()+"]");		
				throw e;
			}
		}	
		
		return NFCe.erro;
	}

	 /**
	 * Lançar pagamento, modalidade CF-e e NFCe.
	 * @param pszFormaPgto
	 * @param pszValor
	 * @return
	 */
	public int aCFEfetuarPagamento_NFCe (String pszFormaPgto, String pszValor) throws TelleviaException 
	{
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}
		
		try
		{		
			nf.GerarXmlAuxiliar();
			
			String [] valor = {pszFormaPgto, pszValor};
			nf.pagarNFCePersistencia(valor);
			
			log(16, "aCFEfetuarPagamento_NFCe [ Registrado com sucesso "+valor+"]");
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{	
				log(16, "aCFEfetuarPagamento_NFCe [ Erro: "+e.getMessage()+"]");		
				throw e;
			}
		}	
		
		return NFCe.erro;
	}

	 /**
	 * Encerrar CF-e, modalidade CF-e e NFCe. 
	 * @param pszInfoAdic
	 * @return
	 */
	public int tCFEncerrar_NFCe (String pszInfoAdic) throws TelleviaException
	{
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}
		
		try
		{		
			nf.GerarXmlAuxiliar();
			// The first argument is the literal field name "pszInfoAdic", not a variable; the
			// value travels in the second argument.
			nf.encerrarNFCePersistencia("pszInfoAdic", pszInfoAdic);
			
			log(16, "aCFEncerrar_NFCe [ Registrado com sucesso"+pszInfoAdic+"]");		
			
			// Assigned before either branch below, so contingency and XML generation both run with
			// tipoEnvio already set.
			tipoEnvio = "NFCE";
			
			// The keys contain a literal backslash, because "\\" is one backslash in Java. Either
			// tpEmis equal to "9" or offline emission equal to "1" sends the receipt to
			// contingency instead of normal XML generation.
			if(NFCe.pesquisarValor("IDE\\tpEmis", 1).equals("9") || NFCe.pesquisarValor("NFCE\\EmissaoOffLine", 1).equals("1"))
			{
				log(16, "Contingencia iniciada");
				iniciarContingenciaOnline(109);
			}
			else
			{
				log(16, "Gerar XML");
				GerarXML_migrate();	
			}
			
			// Overwrites the shared static NFCe.erro, so this and any later method returning
			// NFCe.erro report 1 while this setting is "1".
			if(NFCe.pesquisarValor("CONFIGURACAO\\AvisoContingencia", 1).equals("1"))
				NFCe.erro = 1;
			
			log(16, "tCFEncerrar_NFCe [ Realizado com sucesso]"); 
			// The persistence file is deleted only after every step above has succeeded. On any
			// exception it is kept, apart from the case handled in the catch.
			File arquivo = new File(Environment.getExternalStorageDirectory(),"Persistencia.txt" );
			arquivo.delete();
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{	
				log(16, "tCFEncerrar_NFCe [ Erro: "+e.getMessage()+"]");
				
				// Exact message match. The file is removed here only when exceptions are rethrown;
				// with TRATAEXCECAO "FALSE" the method returns before reaching this point and the
				// file stays.
				if(e.getMessage().equals("Encerramento foi feito em Contingência Offline"))
				{
					File arquivo = new File(Environment.getExternalStorageDirectory(),"Persistencia.txt" );
					arquivo.delete();
				}
				
				throw e;				
			}
		}	

		return NFCe.erro;
	}


	 /**
	 * Encerrar CF-e, modalidade CF-e e NFCe.
	 * @param pszInfoAdic
	 * @param pszInfoFisco
	 * @return
	 */
	public int tCFEncerrarConfigMsg_NFCe(String pszInfoAdic,
			String pszInfoFisco) throws TelleviaException
	{
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}
		
		try
		{				
			nf.GerarXmlAuxiliar();
			
			String [] valor = {pszInfoAdic,pszInfoFisco};
			nf.encerrarNFCeConfigMsgPersistencia(valor);
			
			log(16, "tCFEncerrarConfigMsg [ Registrado com sucesso]");
			
			// Same contingency choice as tCFEncerrar_NFCe, but this variant neither applies
			// AvisoContingencia nor deletes Persistencia.txt.
			tipoEnvio = "NFCE";
			
			if(NFCe.pesquisarValor("IDE\\tpEmis", 1).equals("9") || NFCe.pesquisarValor("NFCE\\EmissaoOffLine", 1).equals("1"))
			{
				iniciarContingenciaOnline(109);
			}
			else
			{
				GerarXML_migrate();
			}
			
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{				
				log(16, "tCFEncerrarConfigMsg [ Erro: "+e.getMessage()+"]");		
				throw e;				
			}
		}	

		return NFCe.erro;
	}


	/**
	 * Com este comando é possivel cancelar um item inteiro.
	 * @param pszNumItem
	 * @return
	 */
	public int aCFCancelarItem_NFCe(String pszNumItem) throws TelleviaException {
		
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}
		
		try
		{				
			nf.GerarXmlAuxiliar();
			
			nf.cancelarItemNFCePersistencia(pszNumItem);
		
			log(16, "aCFCancelarItem [ Cancelado com sucesso item"+pszNumItem+"]");
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{					
				log(16, "aCFCancelarItem [ Erro: "+e.getMessage()+"]");		
				throw e;
			}
		}	

		return NFCe.erro;
	}	
	
	 /**
	 * Cancelar a quantidade parcial de um item no CF-e
	 * @param pszNumItem
	 * @param pszQuant
	 * @return
	 */
	public int aCFCancelarItemParcial_NFCe(String pszNumItem, String pszQuant)
	{
		try
		{
			// Unlike the other commands, initialisation is inside the try, so a TelleviaException
			// from construtorNFCe is also subject to TRATAEXCECAO.
			if(!iniciadoNFCe)
			{
			   construtorNFCe();	
			}
			nf.GerarXmlAuxiliar();
			nf.cancelarItemParcialNFCePersistencia(pszNumItem,pszQuant);
			log(16,"aCFCancelarItemParcial_NFCe  [ Cancelado com sucesso item"+pszNumItem +"]");	
			// Success returns the constant 1 rather than NFCe.erro.
			return 1;
		}
		catch(TelleviaException exc)
		{
			// com TRATAEXCECAO = FALSE apenas retorna o código de erro
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{
				log(16,"aCFCancelarItemParcial_NFCe [ Erro: "+exc.getMessage()+"]");
				throw exc;
			}
		}	
	}




	// DESCONTOS, ACRESCIMOS
	 /**
	 * Lançar desconto ao item de cupom já digitado.
	 * @param iNumeroItem
	 * @param pszTipoDesc
	 * @param pszValorDesconto
	 * @return
	 */
	public int aCFLancarDescontoItem_NFCe(String iNumeroItem,
			String pszTipoDesc, String pszValorDesconto)  throws TelleviaException 
	{
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}	
		
		try
		{				
			nf.GerarXmlAuxiliar();
			
			// Discount and surcharge share one persistence call; only the final literal,
			// "DESCONTO" or "ACRESCIMO", tells them apart.
			nf.gerarDescAcrescNFCePersistencia(iNumeroItem,pszTipoDesc,pszValorDesconto,"DESCONTO");
			
			log(16, "aCFDesconto_NFCe [ Desconto cadastrado com sucesso, item:"+iNumeroItem+"]");
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{					
				log(16, "aCFDesconto_NFCe [ Erro: "+e.getMessage()+"]");		
				throw e;
			}
		}	

		// Success returns 1, while the error path with TRATAEXCECAO "FALSE" returns NFCe.erro.
		return 1;		
	}

	
	 /**
	 * Lançar acréscimo ao item de cupom já digitado.
	 * @param iNumeroItem
	 * @param pszTipoAcrescimo
	 * @param pszValorAcrescimo
	 * @return
	 */
	public int aCFLancarAcrescimoItem_NFCe(String iNumeroItem,
			String pszTipoAcrescimo, String pszValorAcrescimo) throws TelleviaException
	{
		if(!iniciadoNFCe)
		{
		   construtorNFCe();	
		}	
		
		try
		{					
			nf.GerarXmlAuxiliar();
			
			// Same call as the discount method, selected by the literal "ACRESCIMO".
			nf.gerarDescAcrescNFCePersistencia(iNumeroItem,pszTipoAcrescimo,pszValorAcrescimo,"ACRESCIMO");
			
			log(16, "aCFLancarAcrescimoItem_NFCe [ Acrescimo cadastrado com sucesso, item:"+iNumeroItem+"]");
		} 
		catch (TelleviaException e) {
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				return NFCe.erro;
			}
			else
			{				
				log(16, "aCFLancarAcrescimoItem_NFCe [ Erro: "+e.getMessage()+"]");	
				throw e;
			}
		}	

		return 1;		
	}
}
