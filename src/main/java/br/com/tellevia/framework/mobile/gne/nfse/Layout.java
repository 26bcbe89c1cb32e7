/*
 * Builds the printable NFS-e receipt. inicializaProcesso must run first: it maps a printer name to
 * a Formatacao implementation kept in format, then loads the XML through the inherited
 * lerXMlVendaTellevia. xmlVenda reads the inherited retPrestador, retServicos, retNFse and
 * retTomador maps and writes each section into the caller's StringBuffer through format. Each
 * two-column line joins a left label and its right-hand value with D_ASTERISCO.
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

public class Layout extends Op_XmlRetorno
{
    /**
     * Printer-specific formatter chosen by inicializaProcesso; it stays null until then, so
     * xmlVenda depends on that call having run.
     */
    public Formatacao format = null;
    
    String qrCodeGeral= "";
    
    /**
     * Index from 0 to 6 recording which printer name matched; DATEC350 and DATEC250 both get a
     * Datec_350 and differ only here, as 1 and 2.
     */
    int impressora;
    
    public void inicializaProcesso(String nomeImpressora, String strPathXML, String xmlMemoria)
    {
        // Names are compared case-sensitively with equals, and a null name throws
        // NullPointerException before any branch is taken.
        if(nomeImpressora.equals("TELLEVIA"))
        {
        	Tellevia objTellevia = new Tellevia();
            format = objTellevia;
            impressora = 0;
        }
        else if(nomeImpressora.equals("DATEC350"))
        {
        	Datec_350 objdDatec = new Datec_350();
            format = objdDatec;
            impressora = 1;
        }
        else if(nomeImpressora.equals("DATEC250"))
        {
        	Datec_350 objdDatec = new  Datec_350();
            format = objdDatec;
            impressora = 2;
        }
        else if(nomeImpressora.equals("NONUS"))
        {
        	Nonus objNonus = new Nonus();
            format = objNonus;
            impressora = 3;
        }
        else if(nomeImpressora.equals("TELLEVIA250"))
        {
        	Tellevia_250 objAB = new Tellevia_250();
            format = objAB;
            impressora = 4;
        }
        else if(nomeImpressora.equals("DASCOM"))
        {
        	Dascom objDasc = new Dascom();
            format = objDasc;
            impressora = 5;
        }
        else if(nomeImpressora.equals("TELLEVIA350"))
        {
        	Tellevia_350 objTellevia350 = new Tellevia_350();
            format = objTellevia350;
            impressora = 6;
        }
        else
        {
            // An unknown name fails before any XML is read, so format stays unset.
            throw new TelleviaException(0, "Impressora nao reconhecida, impossivel gerar layout de impressao");
        }
        
        lerXMlVendaTellevia(strPathXML, xmlMemoria);
    }

    void xmlVenda(StringBuffer strBufferImpressao)
    {
        String texto = "";

        // Sections follow a fixed order: issuer, title, service lines, totals, number and date,
        // the optional customer block, then the QR code.
        format.reiniciarParam(strBufferImpressao);
        
        texto = retPrestador.get("xNome") + "\n" + "CNPJ-" + retPrestador.get("CNPJ_prest") + ", IM-" + retPrestador.get("IM") + "\n"
        		 + retPrestador.get("xLgr") + "," + retPrestador.get("nro") + "," + retPrestador.get("xBairro") + "," + retPrestador.get("UF") + "\n";
        format.escreverPadrao(texto, strBufferImpressao);
        format.linhaDivisoria(strBufferImpressao);

        texto = D_ASTERISCO+"Extrato da NFS-e"+D_ASTERISCO;
        format.negrito(strBufferImpressao, texto, true);
        // The second negrito call, with empty text and false, closes the bold section opened by
        // the first; the Tomador heading uses the same pair.
        format.negrito(strBufferImpressao, "", false);
        
        format.linhaDivisoria(strBufferImpressao);

        texto = "Discriminacao do Servico"+D_ASTERISCO+"Valor";
        format.escreverPadrao(texto, strBufferImpressao);

        format.linhaDivisoria(strBufferImpressao);
        
        // Discriminacao holds several service entries joined by the marker "!CHR13!", and each
        // entry ends with a dash followed by its value.
        String disc[] = retServicos.get("Discriminacao").split("!CHR13!");
        
        for(int i = 0; i < disc.length; i++)
        {
        	// Splits at the last dash. For "Corte-25.50", indexF is 5, substring(5) is "-25.50",
        	// removing the dash leaves 25.5 to parse, and the text becomes "Corte". Any other
        	// dashes in the text are removed too, and an entry with no dash gives indexF -1, which
        	// makes substring throw.
        	int indexF = disc[i].lastIndexOf("-");
        	double valor = Double.valueOf(disc[i].substring(indexF).replace("-", ""));
        	texto = disc[i].substring(0, indexF).replace("-", "") + D_ASTERISCO + formatarValor(valor) + "\n"; 
        	format.escreverPadrao(texto, strBufferImpressao);
        }
        
        format.linhaDivisoria(strBufferImpressao);
        
        // The singular or plural label depends only on how many entries were split.
        texto = disc.length > 1 ? "Valor Servicos" : "Valor Servico";
        texto = texto + D_ASTERISCO + retServicos.get("ValServicos") + "\n";
        format.escreverPadrao(texto, strBufferImpressao);

        // The two discounts are summed, and commas in formatarValor's output are replaced by dots;
        // the other totals are printed exactly as read from the map.
        double desc = Double.valueOf(retServicos.get("ValDescCond")) + Double.valueOf(retServicos.get("ValDescIncond"));
        texto = "Desconto" + D_ASTERISCO + formatarValor(desc).replace(",", ".") + "\n";
        format.escreverPadrao(texto, strBufferImpressao);
        
        texto = "Valor liquido" + D_ASTERISCO + retServicos.get("ValLiquido") + "\n";
        format.escreverPadrao(texto, strBufferImpressao);

        // Each optional tax line prints only when its text is neither "0.00" nor empty; the
        // comparison is on text, so "0" or "0.0" would still print.
        if(!retServicos.get("ValISS").equals("0.00") && !retServicos.get("ValISS").equals(""))
        {
            texto = "Valor ISS" + D_ASTERISCO + retServicos.get("ValISS") + "\n";
            format.escreverPadrao(texto, strBufferImpressao);
        }

        if(!retServicos.get("ValDeducoes").equals("0.00") && !retServicos.get("ValDeducoes").equals(""))
        {
            texto = "Valor deducoes" + D_ASTERISCO + retServicos.get("ValDeducoes") + "\n";
            format.escreverPadrao(texto, strBufferImpressao);
        }

        if(!retServicos.get("ValorIssRetido").equals("0.00") && !retServicos.get("ValorIssRetido").equals(""))
        {
            texto = "Valor Iss Retido" + D_ASTERISCO + retServicos.get("ValorIssRetido") + "\n";
            format.escreverPadrao(texto, strBufferImpressao);
        }

        if(!retServicos.get("ValorPis").equals("0.00") && !retServicos.get("ValorPis").equals(""))
        {
            texto = "Valor Pis" + D_ASTERISCO + retServicos.get("ValorPis") + "\n";
            format.escreverPadrao(texto, strBufferImpressao);
        }

        if(!retServicos.get("ValorCofins").equals("0.00") && !retServicos.get("ValorCofins").equals(""))
        {
            texto = "Valor Cofins" + D_ASTERISCO + retServicos.get("ValorCofins") + "\n";
            format.escreverPadrao(texto, strBufferImpressao);
        }

        if(!retServicos.get("ValorInss").equals("0.00") && !retServicos.get("ValorInss").equals(""))
        {
            texto = "Valor Inss" + D_ASTERISCO + retServicos.get("ValorInss") + "\n";
            format.escreverPadrao(texto, strBufferImpressao);
        }

        format.linhaDivisoria(strBufferImpressao);
        
        // Removes the "-03:00" offset (leaving a space), then every dash, the "T" and "02:00". A
        // value shaped yyyy-MM-ddThh:mm:ss-03:00 becomes yyyyMMddhh:mm:ss with a trailing space.
        String format_data = retNFse.get("dEmis").replace("-03:00" , " ");
        format_data = format_data.replace("-" , "");
        format_data = format_data.replace("T" , "");
        format_data = format_data.replace("02:00" , "");
        
        // Reorders the first eight characters to dd/MM/yyyy and keeps the remainder as the time; a
        // string shorter than eight characters throws.
        String inverter_data = format_data.substring(6,8) + "/" + format_data.substring(4,6) + "/" + format_data.substring(0,4) + " " + format_data.substring(8, format_data.length());
	
        texto = "Numero: " + retNFse.get("RPSNumero") + D_ASTERISCO + " Serie: " + retNFse.get("RPSSerie") + "\n"+
        		"Data emissao: " +inverter_data + "\n";
        format.escreverPadrao(texto, strBufferImpressao);
        format.linhaDivisoria(strBufferImpressao);
        
        // The customer block prints only when TomaRazaoSocial is present; it shows the CPF when
        // that is present and the CNPJ otherwise.
        if(null != retTomador.get("TomaRazaoSocial"))
        {
	        texto = D_ASTERISCO+"Tomador"+D_ASTERISCO;
	        format.negrito(strBufferImpressao, texto, true);
	        format.negrito(strBufferImpressao, "", false);
	        
	        String pszCNPJCPF;
	        pszCNPJCPF = null == retTomador.get("TomaCPF") ? retTomador.get("TomaCNPJ") : retTomador.get("TomaCPF");
	        texto = "CPF/CPNJ: "+ pszCNPJCPF + "\nRazao Social: " + retTomador.get("TomaRazaoSocial") + "\n";
	        format.escreverPadrao(texto, strBufferImpressao);
	        
	        // The address line is skipped when Endereco is null or empty.
	        if(null != retTomador.get("Endereco") && !retTomador.get("Endereco").isEmpty())
	        {
	            texto = retTomador.get("Endereco") + "," + retTomador.get("Numero") + "," + retTomador.get("Bairro") + "-" + retTomador.get("Uf") + "\n";
	            format.escreverPadrao(texto, strBufferImpressao);
	        }
	        
	        format.linhaDivisoria(strBufferImpressao);
        }
        
        format.centralizar(strBufferImpressao, true);
        strBufferImpressao.append("Consulte xml pelo QR-Code:\n");
        // The QR code content is the value stored under NFSe\\xml, not anything taken from the
        // loaded XML maps.
        texto = pesquisarValor("NFSe\\xml", 0);
        format.gerarQrCode(texto, strBufferImpressao);
        format.centralizar(strBufferImpressao, false);
                
        // Condensed mode is switched on at the end, and six newlines close the buffer.
        format.condensado(strBufferImpressao, true, true);
        strBufferImpressao.append("\n");
        strBufferImpressao.append("\n");
        strBufferImpressao.append("\n");
        strBufferImpressao.append("\n");
        strBufferImpressao.append("\n");
        strBufferImpressao.append("\n");
    }
}
