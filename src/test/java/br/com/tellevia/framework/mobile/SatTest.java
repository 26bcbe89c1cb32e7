/*
 * Runs CF-e sales and a cancellation through the NFC-e calls once SAT is enabled. habilitarSat
 * writes the SAT registry and turns on HabilitarSAT; SatTelleviaTest shares it, together with sat,
 * which reads SAT registry values. Each sale configures PIS and COFINS for Simples before the
 * item, then sells, totalizes, pays and closes.
 */
package br.com.tellevia.framework.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SAT CF-e through the NFC-e calls with CONFIGURACAO\HabilitarSAT=1, against the SAT emulator. */
@RunWith(RobolectricTestRunner.class)
public class SatTest extends AmbienteNFCe {

    /** The SAT registry lives in a static singleton: one scenario per test class. */

    @Before
    public void habilitarSat() {
        // JUnit runs the superclass @Before first, so tellevia already exists when this runs.
        habilitarSat(tellevia, "URANO");
    }

    /**
     * Each SAT write is asserted to return 1; only the last line, in the NFC-e registry, turns SAT
     * routing on.
     */
    static void habilitarSat(TelleviaMobile tellevia, String marca) {
        String[][] registro = {{"CONFIGURACAO\\marcaSAT", marca}, {"CONFIGURACAO\\codigoDeAtivacao", "12345678"},
            {"CONFIGURACAO\\CopiaSeguranca", "0"}, {"CONFIGURACAO\\Impressora", "TELLEVIA"}, {"EMIT\\CNPJ", "11222333000181"},
            {"IDENTIFICACAO_CFE\\CNPJ", "16716114000172"}, {"IDENTIFICACAO_CFE\\signAC", "ASSINATURA DO AC"}};
        for (String[] valor : registro) {
            assertEquals(1, tellevia.RegAlterarValor_SAT(valor[0], valor[1]));
        }
        tellevia.RegAlterarValor_NFCe("CONFIGURACAO\\HabilitarSAT", "1");
    }

    static String sat(TelleviaMobile tellevia, String tag) {
        // 100-char buffer; trim removes the NUL padding.
        char[] valor = new char[100];
        tellevia.RegRetornarValor_SAT(tag, valor);
        return new String(valor).trim();
    }

    @Test
    public void vendaECancelamentoPeloSat() throws Exception {
        assertEquals(1, tellevia.rStatusWS_NFCe());
        assertEquals("0.06", sat(tellevia, "CONFIGURACAO\\VersaoDadosEnt"));
        tellevia.aCFAbrir_NFCe("", "", "", "", "", "", "", "", "");
        // PIS and COFINS CST 49 must be set after opening and before the item is sold.
        assertEquals(1, tellevia.aCFConfPisSn_SAT("49"));
        assertEquals(1, tellevia.aCFConfCofinsSn_SAT("49"));
        assertEquals(1, vendaDoItemAberto("12.50"));
        String chave = sat(tellevia, "CONFIGURACAO\\chaveConsulta");
        // SAT keys are 47 characters long, unlike the 44 of NFC-e.
        assertEquals(47, chave.length());
        char[] total = new char[20];
        // Extended information 6 is expected to return the sale total, 12.50.
        assertEquals(1, tellevia.rInfoEstendida_NFCe("6", total));
        assertEquals("12.50", new String(total).trim());
        assertTrue(impresso("CUPOM FISCAL ELETR"));

        // The trimmed key with its first character replaced by 1 must be refused. The correct key
        // without its first three characters is accepted, and the cancellation leaves a new
        // chaveConsulta.
        assertNotEquals(1, tellevia.tCFCancelar_NFCe("", "", "1" + chave.substring(4), "", "cancelamento"));
        assertEquals(1, tellevia.tCFCancelar_NFCe("", "", chave.substring(3), "", "cancelamento"));
        assertNotEquals(chave, sat(tellevia, "CONFIGURACAO\\chaveConsulta"));

        // an item discount: the gross total keeps the item's value, the discount is shown apart
        tellevia.aCFAbrir_NFCe("", "", "", "", "", "", "", "", "");
        tellevia.aCFConfPisSn_SAT("49");
        tellevia.aCFConfCofinsSn_SAT("49");
        // 42.30 less the 1.00 item discount prints TOTAL 41.30, while the gross item total stays
        // 42.30.
        tellevia.aCFVender_NFCe("I", "1", "42.30", "D$", "1.00", "001", "UN", "ITEM");
        tellevia.aCFTotalizar_NFCe("D$", "0");
        tellevia.aCFEfetuarPagamento_NFCe("01", "50.00");
        assertEquals(1, tellevia.tCFEncerrar_NFCe(""));
        assertTrue(impresso("TOTAL R$                                  41.30"));
        assertTrue(impresso("Total bruto de itens                      42.30"));

        // a product with a 13-digit barcode
        tellevia.aCFAbrir_NFCe("", "", "", "", "", "", "", "", "");
        tellevia.aCFConfPisSn_SAT("49");
        tellevia.aCFConfCofinsSn_SAT("49");
        // The 13-digit EAN goes as cEAN in the semicolon-separated extra fields.
        tellevia.aCFVenderCompleto_NFCe("I", "1", "3.00", "D$", "0", "003", "01061200", "5102", "UN", "PAO",
                "cEAN=7891234567895;");
        tellevia.aCFTotalizar_NFCe("D$", "0");
        tellevia.aCFEfetuarPagamento_NFCe("01", "3.00");
        assertEquals(1, tellevia.tCFEncerrar_NFCe(""));
    }

    /**
     * Assumes the note is open and PIS/COFINS are configured; pays the exact price with cMP 01 and
     * returns the closing code.
     */
    private int vendaDoItemAberto(String preco) {
        tellevia.aCFVender_NFCe("I", "1", preco, "D$", "0", "001", "UN", "ITEM");
        tellevia.aCFTotalizar_NFCe("D$", "0");
        tellevia.aCFEfetuarPagamento_NFCe("01", preco);
        return tellevia.tCFEncerrar_NFCe("");
    }
}
