/*
 * Builds the printed NFS-e extract for a chosen printer model. inicializaProcesso maps the model
 * name to a Formatacao implementation, records a numeric code in impressora and then loads the
 * sale XML through the inherited reader. xmlVenda later walks the inherited maps retPrestador,
 * retServicos, retNFse and retTomador. It writes issuer, service items, totals, issue data, client
 * and a QR code into the caller's StringBuffer. inicializaProcesso must run first, since format
 * starts null.
 */
package br.com.tellevia.framework.mobile.gne.nfse;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_250;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_350;
import br.com.tellevia.framework.mobile.gne.imp.Dascom;
import br.com.tellevia.framework.mobile.gne.imp.Datec_350;
import br.com.tellevia.framework.mobile.gne.imp.Formatacao;
import br.com.tellevia.framework.mobile.gne.imp.Nonus;
import br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlRetorno;

public class Layout extends Op_XmlRetorno{

	/**
	 * Stays null until inicializaProcesso succeeds; every xmlVenda step calls through it.
	 */
	public Formatacao format = null; 
	String qrCodeGeral = "";
	
	
	/*TIPO IMPRESSORA*/
	final int TELLEVIA =0, DATEC350 = 1, DATEC250 = 2, NONUS=3, TELLEVIA250 = 4, DASCOM = 5,TELLEVIA350 = 6;
	/**
	 * Holds one of the constants above; DATEC250 shares the Datec_350 formatter and differs from
	 * DATEC350 only in this code.
	 */
	int impressora;
	
	
	/**
	 * Model names are matched case-sensitively; an unknown name throws before the XML is read,
	 * leaving format and impressora unchanged.
	 */
	public void inicializaProcesso(String modeloImp, String caminhoXMl, String xmlMenoria){
		if (modeloImp.equals("TELLEVIA")){	
				Tellevia objTellevia = new Tellevia();		
				format = objTellevia;
				impressora = TELLEVIA;
		}else if (modeloImp.equals("DATEC350")){
				Datec_350 objdDatec = new Datec_350();
				format = objdDatec;
				impressora = DATEC350;
		}else if(modeloImp.equals("DATEC250")){
				Datec_350 objdDatec = new Datec_350();
				format = objdDatec;
				impressora = DATEC250;
		}else if(modeloImp.equals("NONUS")){
				Nonus objNonus = new Nonus();
				format = objNonus;
				impressora = NONUS;
		}else if(modeloImp.equals("TELLEVIA250")){
				Tellevia_250 objAB = new Tellevia_250();			
				format = objAB;
				impressora = TELLEVIA250;
		}else if(modeloImp.equals("DASCOM")){
				Dascom objDasc = new Dascom();
				format = objDasc;
				impressora = DASCOM;
		}else if(modeloImp.equals("TELLEVIA350")){
				Tellevia_350 objTellevia350 = new Tellevia_350();
				format = objTellevia350;
				impressora = TELLEVIA350;
		} else{
			throw new TelleviaException("Impressora não reconhecida, impossível gerar layout de impressão");
		}
		lerXMlVendaTellevia(caminhoXMl, xmlMenoria);	
	}
	

	void xmlVenda(StringBuffer strBufferImpressao){
		String texto = "";
		// Formatter parameters are reset on the same buffer before any text is added.
		format.reiniciarParam(strBufferImpressao);		
		strBufferImpressao.append(retPrestador.get("xNome")+"\n");
		format.escreverPadrao("CNPJ-"+retPrestador.get("CNPJ_prest")+
				",IM-"+retPrestador.get("IM")+"\n", strBufferImpressao);
		
		format.escreverPadrao(retPrestador.get("xLgr")+","+retPrestador.get("nro")+","+
				retPrestador.get("xBairro")+","+ retPrestador.get("UF")+"\n", strBufferImpressao );
		
		format.linhaDivisoria(strBufferImpressao);
		format.negrito(strBufferImpressao,"*Extrato da NFS-e*", true );
		format.negrito(strBufferImpressao, texto, false);	
	
		format.linhaDivisoria(strBufferImpressao);
		
		//TRATAR DISCRIMINAÇÃO
		format.escreverPadrao("Discriminação do Serviço*Valor", strBufferImpressao);
		format.linhaDivisoria(strBufferImpressao);
		// Cada item vem separado por !CHR13!, com o valor após o último "-"
		String[] disc = retServicos.get("Discriminacao").split("!CHR13!");
		for(int i = 0; i < disc.length; i++){
			int indexF = disc[i].lastIndexOf("-");
			// Each item's value follows its last dash: for "Corte-Cabelo-25.50" indexF points at
			// the final dash, the value parses as 25.50 and the text printed is "CorteCabelo*"
			// plus the formatted value. An item with no dash gives indexF -1 and substring throws.
			double valor = Double.valueOf(disc[i].substring(indexF).replace("-", ""));
			format.escreverPadrao(disc[i].substring(0, indexF).replace("-", "")+"*"+formatarValor(valor)+"\n", strBufferImpressao);
		}
		format.linhaDivisoria(strBufferImpressao);

		// The label is plural only when more than one item was split out.
		texto = disc.length > 1 ? "Valor Serviços" : "Valor Serviço";		
		format.escreverPadrao( texto+"*"+
				retServicos.get("ValServicos")+"\n", strBufferImpressao );
		
		// Conditional and unconditional discounts are summed before formatting, and any comma in
		// formatarValor's result is turned into a dot.
		format.escreverPadrao("Desconto*"+formatarValor (
				(Double.valueOf(retServicos.get("ValDescCond"))+Double.valueOf(retServicos.get("ValDescInCond")))).replace(",", ".")
				+"\n", strBufferImpressao );
		format.escreverPadrao("Valor líquido*"+retServicos.get("ValLiquido")+"\n", strBufferImpressao );
		
		// Each optional tax line prints only when its value is neither "0.00" nor empty; another
		// zero spelling such as "0" still prints.
		if (!retServicos.get("ValISS").equals("0.00") && !retServicos.get("ValISS").equals(""))
			format.escreverPadrao("Valor ISS*"+retServicos.get("ValISS")+"\n", strBufferImpressao );
	
		if (!retServicos.get("ValDeducoes").equals("0.00") && !retServicos.get("ValDeducoes").equals(""))
			format.escreverPadrao("Valor deduções*"+retServicos.get("ValDeducoes")+"\n",strBufferImpressao );
		
		if (!retServicos.get("ValorIssRetido").equals("0.00") && !retServicos.get("ValorIssRetido").equals(""))
			format.escreverPadrao("Valor Iss Retido*"+retServicos.get("ValorIssRetido")+"\n", strBufferImpressao );
		
		if (!retServicos.get("ValorPis").equals("0.00") && !retServicos.get("ValorPis").equals(""))
			format.escreverPadrao("Valor Pis*"+retServicos.get("ValorPis")+"\n", strBufferImpressao );
		
		if (!retServicos.get("ValorCofins").equals("0.00") && !retServicos.get("ValorCofins").equals(""))
			format.escreverPadrao("Valor Cofins*"+retServicos.get("ValorCofins")+"\n", strBufferImpressao );
		
		if (!retServicos.get("ValorInss").equals("0.00") && !retServicos.get("ValorInss").equals(""))
			format.escreverPadrao("Valor Inss*"+retServicos.get("ValorInss")+"\n", strBufferImpressao );
		
		format.linhaDivisoria(strBufferImpressao);
		
		// The emission timestamp, shaped yyyy-MM-ddTHH:mm:ss-03:00, becomes yyyyMMddHH:mm:ss plus
		// a trailing space after these replacements; an offset of -02:00 loses its dash in the
		// dash step and its digits in the last one.
		String format_data = retNFse.get("dEmis").replace("-03:00", " ");
		format_data = format_data.replace("-", "");
		format_data = format_data.replace("T", "");
		format_data = format_data.replace("02:00", "");
		// Substrings 6-8, 4-6 and 0-4 give day, month and year, and everything from index 8 keeps
		// the time, giving dd/MM/yyyy HH:mm:ss.
		String inverter_data = format_data.substring(6, 8) + "/" + format_data.substring(4, 6) +
				"/" + format_data.substring(0, 4) + " " + format_data.substring(8,format_data.length());
				
		format.escreverPadrao("Número:"+retNFse.get("RPSNumero")+
				"     Série:"+retNFse.get("RPSSerie")+"\n"+"Data emissão:"+inverter_data+"\n", strBufferImpressao);
		
		format.linhaDivisoria(strBufferImpressao);
		
		//Dados de Tomador
		
		texto = retTomador.get("TomaRazaoSocial");
		// The client block is printed only when a company name is present.
		if(!texto.equals("")){
			format.centralizar(strBufferImpressao, true);
			strBufferImpressao.append("Tomador");
			format.centralizar(strBufferImpressao, false);
			// CPF takes precedence; CNPJ is used only when the map returns null for CPF.
			if(retTomador.get("TomaCPF")== null)
				texto = retTomador.get("TomaCNPJ");
			else
				texto = retTomador.get("TomaCPF");
			
			format.escreverPadrao("CPF/CPNJ:"+texto+" Razão Social:"+retTomador.get("TomaRazaoSocial")+"\n", strBufferImpressao );
			
			if(retTomador.containsKey("Endereco")){
				format.centralizar(strBufferImpressao, false);
				format.escreverPadrao(retTomador.get("Endereco")+","+retTomador.get("Numero")+","+retTomador.get("Bairro")+"-"+retTomador.get("Uf")+"\n", strBufferImpressao );
			}
			format.linhaDivisoria(strBufferImpressao);	
			
		}
		
		//gerando QR CODE
		format.centralizar(strBufferImpressao, true);
		strBufferImpressao.append("Consulte xml pelo QR-Code:\n");
		format.centralizar(strBufferImpressao, false);
		
		// The same value stored under NFSe\\xml feeds the QR code and is printed below it in
		// condensed text.
		texto = pesquisarValor("NFSe\\xml",0);
		format.gerarQrCode(texto,strBufferImpressao);
		format.condensado(strBufferImpressao, true, true);
		strBufferImpressao.append("\n"+texto);
		
		// Six blank lines end the extract.
		strBufferImpressao.append("\n"); // Pulo de linhas
		strBufferImpressao.append("\n");
		strBufferImpressao.append("\n");
		strBufferImpressao.append("\n");
		strBufferImpressao.append("\n");
		strBufferImpressao.append("\n");
	}
	
}
