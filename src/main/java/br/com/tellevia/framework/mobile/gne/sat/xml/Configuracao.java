/*
 * Holds configuration values as strings and maps tag names onto them through the two overridden
 * Tags methods. inserirTag checks each value's length against a per-tag range before storing it,
 * and throws TelleviaException when the length is out of range or the tag is unknown. Concentrador
 * is the exception: it is forced to "0" rather than rejected. pesquisarTag reads the stored value
 * back by the same case-sensitive tag name.
 */
package br.com.tellevia.framework.mobile.gne.sat.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

class Configuracao extends Tags {

	/**
	 * Every field starts empty, so a tag that was never inserted reads back as a zero-length array
	 * rather than failing.
	 */
	String chaveConsulta = "";
	String cpfDest = "";
	String numSessao = "";
	String codigoAtv = "";
	String marcaSat = ""; 
	String enviarXML = "";
	String copiaSeguranca = "";
	String localArquivos = "";
	String concentrador = "";
	String versaoDadosEnt = "";
	String impressora = "";
	
	public String getImpressora()
	{
		return impressora;
		
	}
	
	public void setImpressora(String impressora)
	{
		this.impressora = impressora;
	}	
	
	public String getVersaoDadosEnt()
	{
		return versaoDadosEnt;
		
	}
	
	public void setVersaoDadosEnt(String versaoDadosEnt)
	{
		this.versaoDadosEnt = versaoDadosEnt;
	}
	
	public String getCpfDest() {
		return cpfDest;
	}

	public void setCpfDest(String cpfDest) {
		this.cpfDest = cpfDest;
	}

	public String getChaveConsulta() {
		return chaveConsulta;
	}

	public void setChaveConsulta(String chaveConsulta) {
		this.chaveConsulta = chaveConsulta;
	}

	public String getNumSessao() {
		return numSessao;
	}

	public void setNumSessao(String numSessao) {
		this.numSessao = numSessao;
	}

	public String getCodigoAtv() {
		return codigoAtv;
	}

	public void setCodigoAtv(String codigoAtv) {
		this.codigoAtv = codigoAtv;
	}
	
	String getMarcaSat() {
		return marcaSat;
	}

	void setMarcaSat(String marcaSat) {
		this.marcaSat = marcaSat;
	}	
	
	public String getEnviarXML()
	{
		return enviarXML;
	}
	
	public void setEnviarXML(String enviarXML)
	{
		this.enviarXML = enviarXML;
	}

	
	public String getCopiaSeguranca()
	{
		return copiaSeguranca;
	}
	
	public void setCopiaSeguranca(String copiaSeguranca)
	{
		this.copiaSeguranca = copiaSeguranca;
	}	
	
	public String getLocalArquivos()
	{
		return localArquivos;
	}
	
	public void setLocalArquivos(String localArquivos)
	{
		this.localArquivos = localArquivos;
	}
	
	public String getConcentrador()
	{
		return concentrador;
	}
	
	public void setConcentrador(String concentrador)
	{
		this.concentrador = concentrador;
	}
	
	@Override
	public char[] pesquisarTag(String tag) throws TelleviaException {
		
		String valor = "";
		
		if (tag.equals("codigoDeAtivacao"))
			valor = getCodigoAtv();
		else if (tag.equals("marcaSAT"))
			valor = getMarcaSat();
		else if (tag.equals("numeroSessao"))
			valor = getNumSessao();
		else if (tag.equals("chaveConsulta"))
			valor = getChaveConsulta();
		else if (tag.equals("CPF"))
			valor = getCpfDest();
		else if (tag.equals("EnviarXML"))
			valor = getEnviarXML();
		else if (tag.equals("CopiaSeguranca"))
			valor = getCopiaSeguranca();	
		else if (tag.equals("LocalArquivos"))
			valor = getLocalArquivos();	
		else if (tag.equals("Concentrador"))
			valor = getConcentrador();	
		else if (tag.equals("VersaoDadosEnt"))
			valor = getVersaoDadosEnt();			
		else if (tag.equals("Impressora"))
			valor = getImpressora();			
		else
			throw new TelleviaException("Tag não encontrada em <CONFIGURACAO>");
			
		// String.toCharArray hands the caller a fresh array, so editing it leaves the stored field
		// unchanged.
		return valor.toCharArray();
	}
	
	@Override
	public void inserirTag(String tag, String valor) throws TelleviaException {
		
		// The length is read once before any tag is matched, so it is computed even for tags that
		// never use it, such as marcaSAT and LocalArquivos.
		int tamanho = valor.length();
		
		if (tag.equals("codigoDeAtivacao")){
			
			// Both ends of the range are inclusive: 8 to 32 characters. For example, "1234567" (7)
			// is rejected and a 32-character code is stored.
			if (tamanho < 8 || tamanho >32)
				throw new TelleviaException("Valor tag codigoDeAtivacao está inválido.");
			else
				setCodigoAtv(valor);
		}
		else if (tag.equals("marcaSAT"))
			setMarcaSat(valor);
		
		else if (tag.equals("numeroSessao")){
			
			// Accepts 1 to 32 characters, so an empty string is rejected.
			if (tamanho <= 0 || tamanho > 32)
				throw new TelleviaException("Valor tag numeroSessao está inválido.");
			else
				setNumSessao(valor);
		}
		else if (tag.equals("chaveConsulta")){
			
			// Accepts 1 to 48 characters.
			if (tamanho <= 0 || tamanho > 48)
				throw new TelleviaException("Valor tag chaveConsulta está inválido.");
			else
				setChaveConsulta(valor);		
		}
			
		else if (tag.equals("CPF")){
			
			// Accepts 1 to 15 characters. Only the length is checked; the digits are not.
			if (tamanho <= 0 || tamanho > 15)
				throw new TelleviaException("Valor tag CPF está inválido.");
			else			
				setCpfDest(valor);
		}
		else if (tag.equals("EnviarXML")){
			
			// Only the length is checked, 1 or 2 characters, so any short text passes.
			if (tamanho <= 0 || tamanho > 2)
				throw new TelleviaException("Valor tag EnviarXML está inválido.");
			else			
				setEnviarXML(valor);
		}	
		else if (tag.equals("CopiaSeguranca")){
			
			// Same 1-to-2-character rule as EnviarXML.
			if (tamanho <= 0 || tamanho > 2)
				throw new TelleviaException("Valor tag CopiaSeguranca está inválido.");
			else			
				setCopiaSeguranca(valor);
		}	
		else if (tag.equals("LocalArquivos")){
			
			// Stored with no length check, so an empty value is accepted here.
			setLocalArquivos(valor);
		}
		else if (tag.equals("Concentrador")){
			
			// Any other input becomes "0" instead of throwing. For example, "", "2" and " 1" all
			// store "0".
			if(valor.equals("0") || valor.equals("1"))
				setConcentrador(valor);
			else
				setConcentrador("0");
		}
		else if (tag.equals("VersaoDadosEnt"))
		{	
			
			// Accepts 1 to 6 characters.
			if (tamanho <= 0 || tamanho > 6)
				throw new TelleviaException("Valor tag VersaoDadosEnt esta invalido.");
			else
				setVersaoDadosEnt(valor);			
				
				
		}
		else if (tag.equals("Impressora"))
		{	
			
			// Accepts 1 to 12 characters.
			if (tamanho <= 0 || tamanho > 12)
				throw new TelleviaException("Valor tag Impressora esta invalido.");
			else
				setImpressora(valor);
		}		
		else
			throw new TelleviaException("Tag não encontrada em <CONFIGURACAO>");
		
	}
	
}
