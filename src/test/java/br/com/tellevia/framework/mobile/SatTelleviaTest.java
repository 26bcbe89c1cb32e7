/*
 * Sends a finished CF-e through the TELLEVIA SAT model and checks that it is printed and saved
 * under its key. It then reprints the CF-e from that file and sends it to the web service through
 * ComunicacaoWS. Finally a CF-e without items is refused and leaves the last key in place.
 */
package br.com.tellevia.framework.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A ready CF-e through the TELLEVIA SAT model, then sent to the web service (ComunicacaoWS). */
@RunWith(RobolectricTestRunner.class)
public class SatTelleviaTest extends AmbienteNFCe {

    @Test
    public void cfeProntoPeloSatTelleviaEEnviadoAoServidor() throws Exception {
        SatTest.habilitarSat(tellevia, "TELLEVIA");
        File pasta = new File(Environment.getExternalStorageDirectory(), "cfe");
        pasta.mkdirs();
        // Folder where the emitted CF-e is stored as key.xml.
        assertEquals(1, tellevia.RegAlterarValor_SAT("CONFIGURACAO\\LocalArquivos", pasta.getPath()));
        // One item at 2 x 2.50, so the printed total is 5.00; 10.00 is paid with cMP 01.
        String cfe = "<CFe><infCFe versaoDadosEnt='0.06'><ide><CNPJ>16716114000172</CNPJ><signAC>ASSINATURA DO AC</signAC>"
                + "<numeroCaixa>001</numeroCaixa></ide><emit><CNPJ>11222333000181</CNPJ><IE>123</IE></emit><dest/><det nItem='1'>"
                + "<prod><cProd>1</cProd><xProd>X</xProd><NCM>01061200</NCM><CFOP>5102</CFOP><uCom>UN</uCom><qCom>2.0000</qCom>"
                + "<vUnCom>2.50</vUnCom><indRegra>T</indRegra></prod><imposto><PIS><PISSN><CST>49</CST></PISSN></PIS><COFINS>"
                + "<COFINSSN><CST>49</CST></COFINSSN></COFINS></imposto></det><total/><pgto><MP><cMP>01</cMP><vMP>10.00</vMP></MP>"
                + "</pgto><infAdic/></infCFe></CFe>";
        assertEquals(1, tellevia.tCFeEnviar_SAT(cfe));
        String chave = SatTest.sat(tellevia, "CONFIGURACAO\\chaveConsulta");
        assertTrue(impresso("TOTAL R$") && impresso("5.00"));
        assertTrue(new File(pasta, chave + ".xml").exists());
        int antes = impressora.impresso().length();
        assertEquals(1, tellevia.iImprimirCFe_SAT(new File(pasta, chave + ".xml").getPath(), "1"));
        // The key without its first three characters is expected in the printout.
        assertTrue(impresso(chave.substring(3)) && impressora.impresso().indexOf("TOTAL R$", antes) > 0);
        // Sends the stored file by name; the document received carries an Id equal to the key.
        assertEquals(1, tellevia.tEnviarXML_SAT_Tellevia(chave + ".xml"));
        List<String> recebidos = servidor.recebidos();
        assertTrue(recebidos.get(recebidos.size() - 1).contains("Id=\"" + chave + "\""));

        // a SAT device refuses a sale without items
        assertNotEquals(1, tellevia.tCFeEnviar_SAT(cfe.replaceAll("<det .*</det>", "")));
        assertEquals(chave, SatTest.sat(tellevia, "CONFIGURACAO\\chaveConsulta"));
    }

}
