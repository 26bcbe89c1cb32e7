package br.com.tellevia.framework.mobile.gne.sat;

import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_2100;
import br.com.tellevia.framework.mobile.gne.imp.Formatacao;
import br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlRetorno;

import java.util.HashMap;

/**
 * Builds the SAT extract text for a sale or a cancellation into a StringBuffer, using the maps
 * filled by Op_XmlRetorno.
 */
public class Layout extends Op_XmlRetorno
{
	/**
	 * format stays null until inicializaProcesso runs. xmlVenda and xmlCancelamento use it from
	 * their first line, so that call must come first.
	 */
	public Formatacao format = null;
	int impressora;
	
	/**
	 * Prepara a formatação de acordo com a impressora selecionada nas configurações e 
	 * lê o xml do extrato (venda ou cancelamento)
	 */
    public void inicializaProcesso(String nomeImpressora, String strPathXML, int tipoExtrato)	
    {
        //verifica se a impressora é Tellevia 2100 ou DRM380
        String pszNomeImpressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2);    
        // The printer chosen here fixes which Formatacao every later layout call writes through.
        if(pszNomeImpressora.equals("DARUMADR2100") || pszNomeImpressora.equals("DRM380"))
        {
        	Tellevia_2100 objTellevia2100 = new Tellevia_2100();
        	format = objTellevia2100;
        	impressora = 7;
        }
        else //caso não, usa a formatação Tellevia padrão
        {
        	br.com.tellevia.framework.mobile.gne.imp.Tellevia objTellevia = new br.com.tellevia.framework.mobile.gne.imp.Tellevia();
        	format = objTellevia;
        	impressora = 0;
        }
        
        // Any tipoExtrato other than 0 or 1 reads no XML, but the extended info is still filled.
        if(tipoExtrato == 0)
        {
        	lerXMLVendaTellevia(strPathXML);
        }
        else if(tipoExtrato == 1)
        {
        	lerXMLCancelamentoTellevia(strPathXML);
        }
        // Runs after the XML read, because the layout methods use the extended fields (SAT serial,
        // key, QR signature) it fills in.
        fnPreencherInfoEstendida();
    }

    /**
     * Keeps the extended info of the CF-e just read, which Sat.fnInfoEstendida_SAT returns: its
     * number, SAT series, emission date and time, total, and the QR code text as the layout
     * prints it ("CFe"+key|date time|vCFe|consumer CPF or CNPJ|signature).
     */
    private void fnPreencherInfoEstendida()
    {
    	String pszCNPJCPF = (null != retDest.get("CPF") && !retDest.get("CPF").equals("")) ? retDest.get("CPF") : retDest.get("CNPJ");
    	String pszDataHora = retIde.get("dEmi") + retIde.get("hEmi");
    	String pszTotal = String.valueOf(retTotal.get("vCFe"));
    	RegAlterarValor("IDENTIFICACAO_CFE\\nNF", retIde.get("nCFe"), 2);
    	RegAlterarValor("IDENTIFICACAO_CFE\\nSerie", retIde.get("nserieSAT"), 2);
    	RegAlterarValor("IDENTIFICACAO_CFE\\DataHoraEmissao", pszDataHora, 2);
    	RegAlterarValor("IDENTIFICACAO_CFE\\vTotalCfe", pszTotal, 2);
    	RegAlterarValor("PROD\\urlQRCode", "CFe" + retIde.get("chave") + "|" + pszDataHora + "|" + pszTotal + "|"
    			+ (pszCNPJCPF == null ? "" : pszCNPJCPF) + "|" + retIde.get("assinaturaQRCODE"), 2);
    }
    
    /**
     * Realiza o layout da venda
     */
    void xmlVenda(StringBuffer strBufferImpressao)
    {
    	//imprimindo logotipos
    	format.logotipo(strBufferImpressao, true);
    	format.logotipo(strBufferImpressao, false);
    	// Resets print parameters after the logos, so the header starts from defaults.
    	format.reiniciarParam(strBufferImpressao);
    	
    	//cabeçalho
    	format.negrito(strBufferImpressao, "", false);
    	format.centralizar(strBufferImpressao, true);
    	if(null != retEmit.get("xFant") && !retEmit.get("xFant").equals(""))
    	{
    		strBufferImpressao.append(retEmit.get("xFant") + "\n");
    	}
    	strBufferImpressao.append(retEmit.get("xNome") + "\n");
    	strBufferImpressao.append(retEmit.get("xLgr") +  " " + retEmit.get("nro") + " " + retEmit.get("xBairro") + " " + retEmit.get("xMun") + " " + retEmit.get("CEP") + "\n");
    	format.centralizar(strBufferImpressao, false);
    	strBufferImpressao.append("\nCNPJ:" + retEmit.get("CNPJ") + " IE:" + retEmit.get("IE"));
    	
    	//se possuir inscrição municipal, a imprime também
    	strBufferImpressao.append(retEmit.get("IM") != null ? " IM:" + retEmit.get("IM") +  "\n" : "\n");
    	format.linhaDivisoria(strBufferImpressao);
    	
    	//tipo da venda (homologação ou normal)
    	if(retIde.get("tpAmb").equals("2"))
    	{
	    	// tpAmb "2" prints a test extract with number 000000 and a row of ">" marks instead of
	    	// the real nCFe.
	    	format.centralizar(strBufferImpressao, true);
	    	format.negrito(strBufferImpressao, "Extrato No. 000000\nCUPOM FISCAL ELETRÔNICO-SAT\n\n= TESTE =\n\n", true);
	    	format.negrito(strBufferImpressao, "", false);
	
	    	//imprime o ">" em toda a largura da bobina de papel
	    	strBufferImpressao.append(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n");
	    	strBufferImpressao.append(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n");
	    	strBufferImpressao.append(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n");
	    	format.centralizar(strBufferImpressao, false);
    	}
    	else
    	{
    		format.centralizar(strBufferImpressao, true);
    		format.negrito(strBufferImpressao, "Extrato No. " + retIde.get("nCFe") + "\nCUPOM FISCAL ELETRÔNICO-SAT\n", true);
			format.negrito(strBufferImpressao, "", false);
			format.centralizar(strBufferImpressao, false);
    	}
    	
    	format.linhaDivisoria(strBufferImpressao);
    	
    	//se possuir destinatário, o imprime logo após o cabeçalho
    	//condicionais para definir se o destinatário possui CPF ou CNPJ e imprimir o número cadastrado
    	if(null != retDest.get("CPF") && !retDest.get("CPF").equals(""))
    	{
    		strBufferImpressao.append("CPF/CNPJ do Consumidor: " + retDest.get("CPF"));
    		strBufferImpressao.append("\n");
    		format.linhaDivisoria(strBufferImpressao);
    	}
    	else if(null != retDest.get("CNPJ") && !retDest.get("CNPJ").equals(""))
    	{
    		strBufferImpressao.append("CPF/CNPJ do Consumidor: " + retDest.get("CNPJ"));
    		strBufferImpressao.append("\n");
    		format.linhaDivisoria(strBufferImpressao);
    	}
    
    	//Corpo produto até o rateio
    	format.escreverPadrao("# " + Utils.D_ASTERISCO + "|COD " + Utils.D_ASTERISCO + "|DESC " + Utils.D_ASTERISCO + 
    			"|QTD " + Utils.D_ASTERISCO + "|UN " + Utils.D_ASTERISCO + "|VL UNIT R$ " + Utils.D_ASTERISCO + "|VL ITEM R$\n",strBufferImpressao);
    	format.linhaDivisoria(strBufferImpressao);
    	// Items are numbered from 1 with %03d, e.g. 7 becomes "007". Past 999 the number widens to
    	// four digits.
    	int iNumItem = 1;
    	double somaDescAcs = 0;
    	String textoFinalBuffer;
    	for(int i = 0; i < listaDetArray.size(); i++)
    	{
    		HashMap<String, String> listaVenda = listaDetArray.get(i);
    	
        	//textoFinalBuffer é a variável que contem todo o texto com dados produto
    		textoFinalBuffer = String.format("%03d", iNumItem) + Utils.D_ASTERISCO + listaVenda.get("cProd") + Utils.D_ASTERISCO + listaVenda.get("xProd") + Utils.D_ASTERISCO + 
    			listaVenda.get("qCom") + Utils.D_ASTERISCO + listaVenda.get("uCom") + Utils.D_ASTERISCO + "X" + Utils.D_ASTERISCO + 
    			listaVenda.get("vUnCom") + Utils.D_ASTERISCO + listaVenda.get("vProd");
    		format.escreverVenda(textoFinalBuffer, strBufferImpressao);
    		
    		//condicionais para acrescimo/desconto sobre item	    		
    		//desconto
    		if(null != listaVenda.get("vDesc") && !listaVenda.get("vDesc").equals(""))
    		{
    			String vDesc_str = listaVenda.get("vDesc");
    			// somaDescAcs nets item adjustments: discounts subtract and surcharges add. For
    			// example vDesc 1.50 and vOutro 0.50 give -1.00. A non-numeric value throws
    			// NumberFormatException.
    			somaDescAcs = somaDescAcs - Double.valueOf(vDesc_str);
    			// String.format uses the default locale. The replace turns a decimal comma into a
    			// dot, e.g. "1,50" becomes "1.50".
    			format.escreverPadrao("Desconto sobre item" + Utils.D_ASTERISCO + String.format("%.2f", (Double.valueOf(vDesc_str))).replace(",", "."), strBufferImpressao);
    		}
    		//acrescimo
    		if(null != listaVenda.get("vOutro") && !listaVenda.get("vOutro").equals(""))
    		{
    			String vAcr_str = listaVenda.get("vOutro");
    			somaDescAcs = somaDescAcs + Double.valueOf(vAcr_str);
    			format.escreverPadrao("Acréscimo sobre item" + Utils.D_ASTERISCO + String.format("%.2f", (Double.valueOf(vAcr_str))).replace(",", "."), strBufferImpressao);
    		}
    		
    		//rateio
    		if(null != listaVenda.get("vRatDesc") && !listaVenda.get("vRatDesc").equals(""))
    		{
    			// Apportioned values are printed exactly as read and are not added to somaDescAcs.
    			format.escreverPadrao("Rateio de desconto sobre subtotal" + Utils.D_ASTERISCO + listaVenda.get("vRatDesc"), strBufferImpressao);
    		}
    		
    		if(null != listaVenda.get("vRatAcr") && !listaVenda.get("vRatAcr").equals(""))
    		{
    			format.escreverPadrao("Rateio de acréscimo sobre subtotal" + Utils.D_ASTERISCO + listaVenda.get("vRatAcr"), strBufferImpressao);
    		}
    		iNumItem++;
    		listaVenda = new HashMap<String, String>();
    	}
    	
    	format.linhaDivisoria(strBufferImpressao);
    	
    	//valores
    	format.escreverPadrao("\nTotal bruto de itens" + Utils.D_ASTERISCO + retTotal.get("vProd"), strBufferImpressao);
    	//condicional para total de desconto sobre itens
    	if(somaDescAcs != 0)
    	{
    		// Printed only when the net is non-zero, so a discount fully offset by a surcharge
    		// leaves no line.
    		format.escreverPadrao("\nTotal de desc/acresc sobre itens" + Utils.D_ASTERISCO + String.format("%.2f", somaDescAcs).replace(",", "."), strBufferImpressao);
    	}

    	//condicionais para subtotal
    	if(null != retTotal.get("vDescSubtot") && !retTotal.get("vDescSubtot").equals(""))
    	{
    		format.escreverPadrao("\nDesconto sobre subtotal" + Utils.D_ASTERISCO + retTotal.get("vDescSubtot"), strBufferImpressao);
    	}
    	if(null != retTotal.get("vAcresSubtot") && !retTotal.get("vAcresSubtot").equals(""))
    	{
    		format.escreverPadrao("\nAcréscimo sobre subtotal" + Utils.D_ASTERISCO + retTotal.get("vAcresSubtot"), strBufferImpressao);
    	}
    	
    	//total venda
    	format.negrito(strBufferImpressao, "\nTOTAL R$" + Utils.D_ASTERISCO + retTotal.get("vCFe"), true);
    	format.negrito(strBufferImpressao, "", false);
    	
    	//meio de pagamento
    	for(int i = 0; i < listaPagArray.size(); i++)
    	{
    		HashMap<String, String> listaPag = listaPagArray.get(i);
    		// cMP must be an integer string, or Integer.valueOf throws.
    		int codPag = Integer.valueOf(listaPag.get("cMP"));
    		format.escreverPadrao("\n" + Utils.indicesPagamento(codPag) + Utils.D_ASTERISCO + listaPag.get("vMP"), strBufferImpressao);
    	}
    	
    	//troco
    	if(null != vTroco && !vTroco.equals("") && !vTroco.equals("0.00"))
    	{
    		// Skipped when vTroco is null, empty or exactly "0.00". Other spellings of zero, such
    		// as "0.0", still print.
    		format.escreverPadrao("\nTroco R$" + Utils.D_ASTERISCO + vTroco, strBufferImpressao);
    	}
    	
    	//se possuir destinatário e nenhum endereço para entrega, imprime o destinatário
    	if((null == retEntrega.get("xLgr") || retEntrega.get("xLgr").equals("")) && null != retDest.get("xNome") && !retDest.get("xNome").equals(""))
    	{
    		// Reached only when there is no delivery address. Otherwise the name is printed in the
    		// delivery block, and only once.
    		strBufferImpressao.append("\nDestinatário: " + retDest.get("xNome"));
    	}
    	strBufferImpressao.append("\n");
		format.linhaDivisoria(strBufferImpressao);
    	
    	//se possuir informações para entrega
    	if(null != retEntrega.get("xLgr") && !retEntrega.get("xLgr").equals(""))
    	{
    		strBufferImpressao.append("DADOS PARA ENTREGA\nEndereço: " + retEntrega.get("xLgr") + " " + retEntrega.get("nro") + " " + retEntrega.get("xBairro") + " " + 
    								retEntrega.get("xMun") + " " + retEntrega.get("UF") + "\n");
    		if(null != retDest.get("xNome"))
    		{
    			strBufferImpressao.append("Destinatário: " + retDest.get("xNome") + "\n");
    		}
    		format.linhaDivisoria(strBufferImpressao);
    	}
    	
    	//Imprime info do contribuinte
    	if(null != retMsg.get("infCpl"))
    	{
	    	strBufferImpressao.append("\nOBSERVAÇÕES DO CONTRIBUINTE:\n");
	    	strBufferImpressao.append(retMsg.get("infCpl"));
    	}
    	//Informações de IBPT
    	if(null != retTotal.get("vCFeLei12741"))
    	strBufferImpressao.append("\nValor aproximado dos tributos deste cupom R$"+ retTotal.get("vCFeLei12741") + "(conforme Lei Fed. 12.741/2012)\n");
    	
    	format.linhaDivisoria(strBufferImpressao);
    	
    	//aqui já começa o uso das informações estendidas
    	format.centralizar(strBufferImpressao, true);
    	//formata o número de série do SAT
    	String numSAT = retIde.get("nserieSAT");
    	String numSATFinal = null;
    	// nserieSAT needs at least 9 characters, or substring throws. For example "123456789"
    	// prints as "123.456.789".
    	numSATFinal = numSAT.substring(0,3) + "." + numSAT.substring(3, 6) + "." + numSAT.substring(6, 9);
    	format.negrito(strBufferImpressao, "\nSAT No. " + numSATFinal + "\n", true);
    	format.negrito(strBufferImpressao, "", false);
    	
    	//data e hora da emissão
    	String data = retIde.get("dEmi");
    	String dataFinal = null;
    	// dEmi is year, month, day with no separators (AAAAMMDD) and is rearranged to DD/MM/AAAA.
    	// The raw value is reused unchanged in the QR payload.
    	dataFinal = data.substring(6, 8) + "/" + data.substring(4, 6) + "/" + data.substring(0, 4);
    	String hora = retIde.get("hEmi");
    	String horaFinal = null;
    	// hEmi is HHmmss, e.g. "143005" becomes "14:30:05". The raw value also goes into the QR
    	// payload.
    	horaFinal = hora.substring(0, 2) + ":" + hora.substring(2, 4) + ":" + hora.substring(4, 6);
    	strBufferImpressao.append(dataFinal + " - " + horaFinal + "\n\n");
    	
    	//chave de acesso
    	String chaveAcesso = retIde.get("chave");
    	String chaveFinal = null;
    	// chave must have at least 44 characters. It prints as 11 groups of 4 separated by spaces,
    	// e.g. "1234 5678 ... 4344".
    	chaveFinal = chaveAcesso.substring(0, 4) + " " + chaveAcesso.substring(4, 8) + " " + chaveAcesso.substring(8, 12)
    				+ " " + chaveAcesso.substring(12, 16) + " " + chaveAcesso.substring(16, 20) + " " + chaveAcesso.substring(20, 24)
    				+" " + chaveAcesso.substring(24, 28) + " " + chaveAcesso.substring(28, 32) + " " + chaveAcesso.substring(32, 36)
    			    + " " + chaveAcesso.substring(36, 40) + " " + chaveAcesso.substring(40, 44);
    	// Condensed mode stays on through the key, the barcode and the QR code. It is switched off
    	// only in the QR branches below.
    	format.condensado(strBufferImpressao, true, true);
    	format.negrito(strBufferImpressao, chaveFinal, true);
    	format.negrito(strBufferImpressao, "", false);
    	strBufferImpressao.append("\n");
    	
    	//gerar o código de barras
    	//verifica se a impressora é Tellevia 2100 ou DRM380
        String pszNomeImpressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2);
    	// This cast and the one below need format to be a Tellevia_2100. That holds only while the
    	// printer setting still names the same printer that inicializaProcesso read when it chose
    	// format.
    	if(pszNomeImpressora.equals("DARUMADR2100") || pszNomeImpressora.equals("DRM380"))
    	{
    		//geração do código de barras de formato personalizado, somente para a Tellevia 2100/DRM380
    		String pszChave22 = chaveAcesso.substring(0, 22);
    		String pszChave44 = chaveAcesso.substring(22, 44);
    		((Tellevia_2100)(format)).gerarCodBarras(pszChave22, strBufferImpressao);
    		strBufferImpressao.append("\n");
    		((Tellevia_2100)(format)).gerarCodBarras(pszChave44, strBufferImpressao);
    	}
    	else
    	{
    		//geração do código de barras normal, para as demais impressoras
    		String codBarra = ImprimeCodBarras("CODE128", chaveAcesso, "", "H|0|0|N");
    		format.escreverPadrao(codBarra, strBufferImpressao);
    	}
    	strBufferImpressao.append("\n");
    	
    	//gerar o QrCode
    	String qrCodeFinal = null;
    	// The QR payload is "CFe"+key|emission date+time|vCFe|consumer CPF or CNPJ|signature. With
    	// no consumer the field stays empty, giving "...|vCFe||signature", so the field count
    	// never changes.
    	String qrCode = "CFe" + chaveAcesso + "|" + data + hora + "|" + retTotal.get("vCFe") + "|";
    	//pega o CPF ou CNPJ do destinatário, caso exista
    	String pszCNPJCPF = null;
    	if(null != retDest.get("CPF") && !retDest.get("CPF").equals(""))
    	{
    		pszCNPJCPF = retDest.get("CPF");
    	}
    	else if(null != retDest.get("CNPJ") && !retDest.get("CNPJ").equals(""))
    	{
    		pszCNPJCPF = retDest.get("CNPJ");
    	}
    	//se a variável for != de null, inclui o CPF/CNPJ do destinatário no qr_Code
    	if(null != pszCNPJCPF)
    	{
    		qrCode = qrCode + pszCNPJCPF + "|" + retIde.get("assinaturaQRCODE");
    	}
    	else
    	{
    		qrCode = qrCode + "|" + retIde.get("assinaturaQRCODE");
    	}
        // The QR code needs its own printer check, because only this family has the custom QR
        // format and the BMP option.
        if(pszNomeImpressora.equals("DARUMADR2100") || pszNomeImpressora.equals("DRM380"))
        {
        	//Gerar a figura BMP do Qr_Code, somente para impressoras Tellevia 2100/DRM380
        	String pszQrcodeBMP = pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1);
        	if(pszQrcodeBMP.equals("1"))
        	{
        		RegAlterarValor("PROD\\urlQRCode", qrCode, 2);
        		strBufferImpressao.append("\n");
        		strBufferImpressao.append("QRCODEBMP");
        		strBufferImpressao.append("\n");
        		format.centralizar(strBufferImpressao, false);
        	}
        	else
        	{
        		format.gerarQrCode(qrCode, strBufferImpressao); // gera o QrCode para o formato personalizado, somente para a Tellevia 2100/DRM380
        		format.centralizar(strBufferImpressao, false);
        		format.condensado(strBufferImpressao, false, true);        		
        	}
        }
        else
        {
        	//imprimir o QrCode como de costume, para as demais impressoras
        	qrCodeFinal = Utils.montaQrCode(qrCode, "M", "2");
        	format.escreverPadrao(qrCodeFinal, strBufferImpressao);
        	format.centralizar(strBufferImpressao, false);
        	format.condensado(strBufferImpressao, false, true);
        }
        strBufferImpressao.append("\n");
        strBufferImpressao.append("\n");
        strBufferImpressao.append("\n");
        strBufferImpressao.append("\n");
    }
    
    /**
     * Realiza o layout do cancelamento
     */
    public void xmlCancelamento(StringBuffer strBufferImpressao)
    {
    	//imprimindo logotipos
    	format.logotipo(strBufferImpressao, true);
    	format.logotipo(strBufferImpressao, false);
    	format.reiniciarParam(strBufferImpressao);
    	
    	//cabeçalho
    	format.negrito(strBufferImpressao, "", false);
    	format.centralizar(strBufferImpressao, true);
    	if(null != retEmit.get("xFant") && !retEmit.get("xFant").equals(""))
    			{
    				strBufferImpressao.append(retEmit.get("xFant") + "\n");
    			}
    	strBufferImpressao.append(retEmit.get("xNome") + "\n");
    	strBufferImpressao.append(retEmit.get("xLgr") + " " + retEmit.get("nro") + " " + retEmit.get("xBairro") + " " + retEmit.get("xMun") + " " + retEmit.get("CEP") + "\n");
    	format.centralizar(strBufferImpressao, false);
    	// Unlike the sale layout, IM is appended even when absent.
    	strBufferImpressao.append("\nCNPJ:" + retEmit.get("CNPJ") + " IE:" + retEmit.get("IE") + " IM:" + retEmit.get("IM") + "\n");
    	format.linhaDivisoria(strBufferImpressao);
    	
    	format.centralizar(strBufferImpressao, true);
    	format.negrito(strBufferImpressao, "Extrato No. " + retIde.get("nCFe") + "\nCUPOM FISCAL ELETRÔNICO-SAT\nCANCELAMENTO\n", true);
		format.negrito(strBufferImpressao, "", false);
		format.centralizar(strBufferImpressao, false);
    	
    	format.linhaDivisoria(strBufferImpressao);
    	
    	//imprimindo dados do cupom cancelado
    	format.negrito(strBufferImpressao, "DADOS DO CUPOM FISCAL ELETRÔNICO CANCELADO\n\n", true);
    	format.negrito(strBufferImpressao, "", false);
    	if(null != retDest.get("CPF") && !retDest.get("CPF").equals(""))
    	{
    		strBufferImpressao.append("CPF/CNPJ do Consumidor: " + retDest.get("CPF") + "\n");
    	}
    	else if(null != retDest.get("CNPJ") && !retDest.get("CNPJ").equals(""))
    	{
    		strBufferImpressao.append("CPF/CNPJ do Consumidor: " + retDest.get("CNPJ"));
    		strBufferImpressao.append("\n");
    		format.linhaDivisoria(strBufferImpressao);
    	}
    	
    	//total da venda
    	format.negrito(strBufferImpressao, "TOTAL R$ " + retTotal.get("vCFe") + "\n", true);
    	format.negrito(strBufferImpressao, "", false);
    	
    	//formata o número de série do SAT
    	String numSAT = retIde.get("nserieSAT");
    	String numSATFinal = null;
    	// The same 9-character minimum on nserieSAT applies here.
    	numSATFinal = numSAT.substring(0,3) + "." + numSAT.substring(3, 6) + "." + numSAT.substring(6, 9);

    	format.centralizar(strBufferImpressao, true);
    	strBufferImpressao.append("\nSAT No. " + numSATFinal + "\n");    	
    	
    	//data e hora da emissão
    	String data = retIde.get("dEmi");
    	String dataFinal = null;
    	dataFinal = data.substring(6, 8) + "/" + data.substring(4, 6) + "/" + data.substring(0, 4);
    	String hora = retIde.get("hEmi");
    	String horaFinal = null;
    	horaFinal = hora.substring(0, 2) + ":" + hora.substring(2, 4) + ":" + hora.substring(4, 6);
    	strBufferImpressao.append(dataFinal + " - " + horaFinal + "\n\n");
    	
    	//chave de acesso
    	String chaveAcesso = retIde.get("chave");
    	String chaveFinal = null;
    	// The same 44-character minimum on chave applies here.
    	chaveFinal = chaveAcesso.substring(0, 4) + " " + chaveAcesso.substring(4, 8) + " " + chaveAcesso.substring(8, 12)
    				+ " " + chaveAcesso.substring(12, 16) + " " + chaveAcesso.substring(16, 20) + " " + chaveAcesso.substring(20, 24)
    				+" " + chaveAcesso.substring(24, 28) + " " + chaveAcesso.substring(28, 32) + " " + chaveAcesso.substring(32, 36)
    			    + " " + chaveAcesso.substring(36, 40) + " " + chaveAcesso.substring(40, 44);
    	format.condensado(strBufferImpressao, true, true);
    	format.negrito(strBufferImpressao, chaveFinal, true);
    	format.negrito(strBufferImpressao, "", false);
    	strBufferImpressao.append("\n");

    	//gerar o código de barras
    	//Pesquisa qual o tipo de impressora está configurado
        String pszNomeImpressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2);
    	// The Tellevia_2100 casts below rely on the printer setting matching the choice made in
    	// inicializaProcesso.
    	if(pszNomeImpressora.equals("DARUMADR2100") || pszNomeImpressora.equals("DRM380"))
    	{
    		//geração do código de barras de formato personalizado, somente para a Tellevia 2100/DRM380
    		String pszChave22 = chaveAcesso.substring(0, 22);
    		String pszChave44 = chaveAcesso.substring(22, 44);
    		((Tellevia_2100)(format)).gerarCodBarras(pszChave22, strBufferImpressao);
    		strBufferImpressao.append("\n");
    		((Tellevia_2100)(format)).gerarCodBarras(pszChave44, strBufferImpressao);
    	}
    	else
    	{
    		//geração do código de barras normal, para as demais impressoras
    		String codBarra = ImprimeCodBarras("CODE128", chaveAcesso, "", "H|0|0|N");
    		format.escreverPadrao(codBarra, strBufferImpressao);
    	}
    	strBufferImpressao.append("\n");
    	
    	//gerar o QrCode
    	String qrCodeFinal = null;
    	// The QR payload is built exactly as in xmlVenda. The field order must stay the same in
    	// both methods.
    	String qrCode = "CFe" + chaveAcesso + "|" + data + hora + "|" + retTotal.get("vCFe") + "|";
    	String pszCNPJCPF = null;
    	if(null != retDest.get("CPF") && !retDest.get("CPF").equals(""))
    	{
    		pszCNPJCPF = retDest.get("CPF");
    	}
    	else if(null != retDest.get("CNPJ") && !retDest.get("CNPJ").equals(""))
    	{
    		pszCNPJCPF = retDest.get("CNPJ");
    	}
    	if(null != pszCNPJCPF)
    	{
    		qrCode = qrCode + pszCNPJCPF + "|" + retIde.get("assinaturaQRCODE");
    	}
    	else
    	{
    		qrCode = qrCode + "|" + retIde.get("assinaturaQRCODE");
    	}
    	

        if(pszNomeImpressora.equals("DARUMADR2100") || pszNomeImpressora.equals("DRM380"))
        {
        	//Gerar a figura BMP do Qr_Code, somente para impressoras Tellevia 2100/DRM380
        	String pszQrcodeBMP = pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1);        	
        	if(pszQrcodeBMP.equals("1"))
        	{
        		RegAlterarValor("PROD\\urlQRCode", qrCode, 2);
        		strBufferImpressao.append("\n");
        		strBufferImpressao.append("QRCODEBMP");
        		strBufferImpressao.append("\n");
        		format.centralizar(strBufferImpressao, false);
        	}
        	else
        	{
        		format.gerarQrCode(qrCode, strBufferImpressao); // gera o QrCode para o formato personalizado, somente para a Tellevia 2100/DRM380
        		format.centralizar(strBufferImpressao, false);
        		format.condensado(strBufferImpressao, false, true);        		
        	}
        }
        else
        {
        	//imprimir o QrCode como de costume, para as demais impressoras
        	qrCodeFinal = Utils.montaQrCode(qrCode, "M", "2");
        	format.escreverPadrao(qrCodeFinal, strBufferImpressao);
        	format.centralizar(strBufferImpressao, false);
        	format.condensado(strBufferImpressao, false, true);
        }
        strBufferImpressao.append("\n");
        strBufferImpressao.append("\n");
        strBufferImpressao.append("\n");
        strBufferImpressao.append("\n");
    }
}
