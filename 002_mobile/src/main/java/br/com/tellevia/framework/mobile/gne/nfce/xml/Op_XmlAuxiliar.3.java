package br.com.tellevia.framework.mobile.gne.nfce.xml;

import android.os.Environment;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar.Aux_XmlIde;
import br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar.Aux_XmlNfce;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.AC;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.AL;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.AM;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.AP;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.BA;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CE;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CideAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CombAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.ConfiguracaoAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.DF;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.ES;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Email;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.EmitAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.EnderEmitAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.GO;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms00Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms10Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms20Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms30Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms40Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms51Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms60Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms70Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms90Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsPartAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsSn101Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsSn102Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsSn201Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsSn202Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsSn500Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsSn900Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsStAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.LeiImposto;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MA;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MG;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MS;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MT;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MedAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MsgPromocional;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PA;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PB;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PE;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PI;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PR;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.ProdAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.RJ;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.RN;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.RO;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.RR;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.RS;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.SC;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.SE;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.SP;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.TO;

import java.io.File;

import org.jdom2.Content;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/*
 * Reads the GNE configuration XML (GNE_Framework.xml) and copies its values
 * into the auxiliary objects.
 */
public class Op_XmlAuxiliar
{
    public static ConfiguracaoAuxiliar o_c = (ConfiguracaoAuxiliar)Objetos.getInstance(1);
    public static Email o_e = (Email)Objetos.getInstance(45);
    public static MsgPromocional o_m = (MsgPromocional)Objetos.getInstance(3);
    public static LeiImposto o_imp = (LeiImposto)Objetos.getInstance(73);
    public static Aux_XmlNfce o_n = (Aux_XmlNfce)Objetos.getInstance(2);
    public static AC o_ac = (AC)Objetos.getInstance(46);
    public static AL o_al = (AL)Objetos.getInstance(47);
    public static AP o_ap = (AP)Objetos.getInstance(48);
    public static AM o_am = (AM)Objetos.getInstance(49);
    public static BA o_ba = (BA)Objetos.getInstance(50);
    public static CE o_ce = (CE)Objetos.getInstance(51);
    public static DF o_df = (DF)Objetos.getInstance(52);
    public static ES o_es = (ES)Objetos.getInstance(53);
    public static GO o_go = (GO)Objetos.getInstance(54);
    public static MA o_ma = (MA)Objetos.getInstance(55);
    public static MT o_mt = (MT)Objetos.getInstance(56);
    public static MS o_ms = (MS)Objetos.getInstance(57);
    public static MG o_mg = (MG)Objetos.getInstance(58);
    public static PR o_pr = (PR)Objetos.getInstance(59);
    public static PB o_pb = (PB)Objetos.getInstance(60);
    public static PA o_pa = (PA)Objetos.getInstance(61);
    public static PE o_pe = (PE)Objetos.getInstance(62);
    public static PI o_pi = (PI)Objetos.getInstance(63);
    public static RJ o_rj = (RJ)Objetos.getInstance(64);
    public static RN o_rn = (RN)Objetos.getInstance(65);
    public static RS o_rs = (RS)Objetos.getInstance(66);
    public static RO o_ro = (RO)Objetos.getInstance(67);
    public static RR o_rr = (RR)Objetos.getInstance(68);
    public static SC o_sc = (SC)Objetos.getInstance(69);
    public static SE o_se = (SE)Objetos.getInstance(70);
    public static SP o_sp = (SP)Objetos.getInstance(71);
    public static TO o_to = (TO)Objetos.getInstance(72);
    public static Aux_XmlIde o_i = (Aux_XmlIde)Objetos.getInstance(4);
    public static EmitAuxiliar o_em = (EmitAuxiliar) Objetos.getInstance(5);
    public static EnderEmitAuxiliar o_endem = (EnderEmitAuxiliar) Objetos.getInstance(6);
    public static ProdAuxiliar o_p = (ProdAuxiliar) Objetos.getInstance(7);
    public static MedAuxiliar o_med = (MedAuxiliar)Objetos.getInstance(8);
    public static CombAuxiliar o_comb = (CombAuxiliar)Objetos.getInstance(9);
    public static CideAuxiliar o_cide = (CideAuxiliar)Objetos.getInstance(10);
    public static Icms00Auxiliar o_00 = (Icms00Auxiliar) Objetos.getInstance(38);
    public static Icms10Auxiliar o_10 = (Icms10Auxiliar) Objetos.getInstance(37);
    public static Icms20Auxiliar o_20 = (Icms20Auxiliar) Objetos.getInstance(36);
    public static Icms30Auxiliar o_30 = (Icms30Auxiliar) Objetos.getInstance(35);
    public static Icms40Auxiliar o_40 = (Icms40Auxiliar) Objetos.getInstance(34);
    public static Icms51Auxiliar o_51 = (Icms51Auxiliar) Objetos.getInstance(33);
    public static Icms60Auxiliar o_60 = (Icms60Auxiliar) Objetos.getInstance(32);
    public static Icms70Auxiliar o_70 = (Icms70Auxiliar) Objetos.getInstance(31);
    public static Icms90Auxiliar o_90 = (Icms90Auxiliar) Objetos.getInstance(30);
    public static IcmsPartAuxiliar o_part = (IcmsPartAuxiliar) Objetos.getInstance(29);
    public static IcmsStAuxiliar o_sst = (IcmsStAuxiliar) Objetos.getInstance(28);
    public static IcmsSn101Auxiliar o_101 = (IcmsSn101Auxiliar) Objetos.getInstance(27);
    public static IcmsSn102Auxiliar o_102 = (IcmsSn102Auxiliar) Objetos.getInstance(26);
    public static IcmsSn201Auxiliar o_201 = (IcmsSn201Auxiliar) Objetos.getInstance(25);
    public static IcmsSn202Auxiliar o_202 = (IcmsSn202Auxiliar) Objetos.getInstance(24);
    public static IcmsSn500Auxiliar o_500 = (IcmsSn500Auxiliar) Objetos.getInstance(23);
    public static IcmsSn900Auxiliar o_900 = (IcmsSn900Auxiliar) Objetos.getInstance(22);

    public static void lerXmlAuxiliar()
    {
        if ((o_c.getImpressora().trim().isEmpty()) && (o_n.getMsgLeiImposto().trim().isEmpty())
                && (o_i.getcNF().trim().isEmpty()) && (o_em.getCNPJ().trim().isEmpty()) || (Utils.bLerGNE))
        {
            SAXBuilder builder = new SAXBuilder();
            File xmlMap;
            Document doc = null;
            Xml_ElementosEnvioNFCe gs_danfe = (Xml_ElementosEnvioNFCe)Objetos.getInstance(42);

            try
            {
                try {
                    xmlMap = new File("/storage/extSdCard", "GNE_Framework.xml");
                    doc = builder.build(xmlMap);
                } catch (Exception e) {
                    xmlMap = new File(Environment.getExternalStorageDirectory(), "GNE_Framework.xml");
                    doc = builder.build(xmlMap);
                }

                Element gne = doc.getRootElement();

                // ESCOLHA IMPOSTOS
                Utils.escolha_cofins = "";
                Utils.escolha_icms = "";
                Utils.escolha_iss = "";
                Utils.escolha_pis = "";

                Element listaConfiguracao = gne.getChild("CONFIGURACAO");
                o_c.setEmpPK(listaConfiguracao.getChildText("EmpPK") == null ? "" : listaConfiguracao.getChildText("EmpPK"));
                o_c.setEmpCK(listaConfiguracao.getChildText("EmpCK") == null ? "" : listaConfiguracao.getChildText("EmpCK"));
                o_c.setEmpCO(listaConfiguracao.getChildText("EmpCO") == null ? "001" : listaConfiguracao.getChildText("EmpCO"));
                o_c.setModelo(listaConfiguracao.getChildText("Modelo") == null ? "NFC-e" : listaConfiguracao.getChildText("Modelo"));
                o_c.setTipoNF(listaConfiguracao.getChildText("TipoNF") == null ? "1" : listaConfiguracao.getChildText("TipoNF"));
                o_c.setTipoAmbiente(listaConfiguracao.getChildText("TipoAmbiente") == null ? "3" : listaConfiguracao.getChildText("TipoAmbiente"));
                o_c.setEstadoCFe(listaConfiguracao.getChildText("EstadoCFe") == null ? "0" : listaConfiguracao.getChildText("EstadoCFe"));
                o_c.setImpressora(listaConfiguracao.getChildText("Impressora") == null ? "TELLEVIA" : listaConfiguracao.getChildText("Impressora"));
                o_c.setIdToken(listaConfiguracao.getChildText("IdToken") == null ? "000001" : listaConfiguracao.getChildText("IdToken"));
                o_c.setToken(listaConfiguracao.getChildText("Token") == null ? "0000011111111120140001" : listaConfiguracao.getChildText("Token"));
                o_c.setCancInutiliza(listaConfiguracao.getChildText("CancInutilizaAutomatico") == null ? "1" : listaConfiguracao.getChildText("CancInutilizaAutomatico"));
                o_c.setSalvarPDF(listaConfiguracao.getChildText("SalvarDanfePDF") == null ? "0" : listaConfiguracao.getChildText("SalvarDanfePDF"));
                o_c.setSalvarXML(listaConfiguracao.getChildText("SalvarXMLPDF") == null ? "0" : listaConfiguracao.getChildText("SalvarXMLPDF"));
                o_c.setHistoricoXML(listaConfiguracao.getChildText("HistoricoXML") == null ? "0" : listaConfiguracao.getChildText("HistoricoXML"));
                o_c.setLayoutImpressao(listaConfiguracao.getChildText("LayoutImpressao") == null ? "0" : listaConfiguracao.getChildText("LayoutImpressao"));
                o_c.setImpCompleta(listaConfiguracao.getChildText("ImpressaoCompleta") == null ? "1" : listaConfiguracao.getChildText("ImpressaoCompleta"));
                o_c.setAjustarValor(listaConfiguracao.getChildText("AjustarValorFPgto") == null ? "0" : listaConfiguracao.getChildText("AjustarValorFPgto"));
                o_c.setNumAuto(listaConfiguracao.getChildText("NumeracaoAutomatica") == null ? "1" : listaConfiguracao.getChildText("NumeracaoAutomatica"));
                o_c.setQrcodeBMP(listaConfiguracao.getChildText("QrcodeBMP") == null ? "0" : listaConfiguracao.getChildText("QrcodeBMP"));
                o_c.setAvisoCont(listaConfiguracao.getChildText("AvisoContingencia") == null ? "0" : listaConfiguracao.getChildText("AvisoContingencia"));
                o_c.setHabSat(listaConfiguracao.getChildText("HabilitarSAT") == null ? "0" : listaConfiguracao.getChildText("HabilitarSAT"));
                o_c.setEndServ(listaConfiguracao.getChildText("EnderecoServidor") == null ? "" : listaConfiguracao.getChildText("EnderecoServidor"));
                o_c.setTroco(listaConfiguracao.getChildText("TrocoUltimaNFCe") == null ? "0" : listaConfiguracao.getChildText("TrocoUltimaNFCe"));
                o_e.setServidor(listaConfiguracao.getChild("EMAIL").getChildText("ServidorSMTP") == null ? "" : listaConfiguracao.getChild("EMAIL").getChildText("ServidorSMTP"));
                o_e.setConta(listaConfiguracao.getChild("EMAIL").getChildText("Conta") == null ? "" : listaConfiguracao.getChild("EMAIL").getChildText("Conta"));
                o_e.setSenha(listaConfiguracao.getChild("EMAIL").getChildText("Senha") == null ? "" : listaConfiguracao.getChild("EMAIL").getChildText("Senha"));
                o_e.setPorta(listaConfiguracao.getChild("EMAIL").getChildText("Porta") == null ? "" : listaConfiguracao.getChild("EMAIL").getChildText("Porta"));
                o_c.setArredondarTruncar(listaConfiguracao.getChildText("ArredondarTruncar") == null ? "A" : listaConfiguracao.getChildText("ArredondarTruncar"));
                o_c.setLocalArquivos(listaConfiguracao.getChildText("LocalArquivos") == null ? "" : listaConfiguracao.getChildText("LocalArquivos"));
                o_c.setLocalLogo(listaConfiguracao.getChildText("LocalLogo") == null ? "" : listaConfiguracao.getChildText("LocalLogo"));
                o_c.setVersaoQRCode(listaConfiguracao.getChildText("VersaoQRCode") == null ? "" : listaConfiguracao.getChildText("VersaoQRCode"));
                o_ntAuxi.setVersaoNT(listaConfiguracao.getChild("NT") == null ? "0" : listaConfiguracao.getChild("NT").getChildText("VersaoNT"));
                o_c.setSerieContingencia(listaConfiguracao.getChildText("SerieContingencia") == null ? "N" : listaConfiguracao.getChildText("SerieContingencia"));

                Element listaNfce = gne.getChild("NFCE");
                o_n.setChaveAcesso(listaNfce.getChildText("ChaveAcesso") == null ? "" : listaNfce.getChildText("ChaveAcesso"));
                o_n.setProtocolo(listaNfce.getChildText("ProtocoloAutorizacao") == null ? "" : listaNfce.getChildText("ProtocoloAutorizacao"));
                o_n.setUrlQRCode(listaNfce.getChildText("urlQRCode") == null ? "" : listaNfce.getChildText("urlQRCode"));
                o_n.setMsgLeiImposto(listaNfce.getChildText("MsgLeiDoImposto") == null ? "Informacao dos Tributos Totais Incidentes (Lei Federal 12.741/2012)" : listaNfce.getChildText("MsgLeiDoImposto"));
                o_n.setNaoReenvioCont(listaNfce.getChildText("NaoReenvioCont") == null ? "0" : listaNfce.getChildText("NaoReenvioCont"));
                o_n.setEmissaoOff(listaNfce.getChildText("EmissaoOffLine") == null ? "0" : listaNfce.getChildText("EmissaoOffLine"));
                o_n.setRangeCtg(listaNfce.getChildText("RangeCtg") == null ? "890;989" : listaNfce.getChildText("RangeCtg"));
                o_m.setImprimir(listaNfce.getChild("MSGPROMOCIONAL").getChildText("Imprimir") == null ? "0" : listaNfce.getChild("MSGPROMOCIONAL").getChildText("Imprimir"));
                o_m.setTitulo(listaNfce.getChild("MSGPROMOCIONAL").getChildText("Titulo") == null ? "Mensagem Promocional" : listaNfce.getChild("MSGPROMOCIONAL").getChildText("Titulo"));
                o_m.setQtdLinhas(listaNfce.getChild("MSGPROMOCIONAL").getChildText("QtdLinhas") == null ? "4" : listaNfce.getChild("MSGPROMOCIONAL").getChildText("QtdLinhas"));

                LeiImposto o_imp = (LeiImposto)Objetos.getInstance(73);
                o_imp.setHabilitar(listaNfce.getChild("LEIDOIMPOSTO").getChildText("Habilitar") == null ? "0" : listaNfce.getChild("LEIDOIMPOSTO").getChildText("Habilitar"));
                o_imp.setColunasArq(listaNfce.getChild("LEIDOIMPOSTO").getChildText("ColunasArquivo") == null ? "0;4;5;6;7;1" : listaNfce.getChild("LEIDOIMPOSTO").getChildText("ColunasArquivo"));
                o_imp.setLocalArq(listaNfce.getChild("LEIDOIMPOSTO").getChildText("LocalArquivoNCM") == null ? "INTERNO/IBPTAX.csv" : listaNfce.getChild("LEIDOIMPOSTO").getChildText("LocalArquivoNCM"));
                o_imp.setSepadorArq(listaNfce.getChild("LEIDOIMPOSTO").getChildText("SeparadorArquivo") == null ? ";" : listaNfce.getChild("LEIDOIMPOSTO").getChildText("SeparadorArquivo"));

                Element listaUrls = gne.getChild("URLS");
                o_ac.setHomoAC(listaUrls.getChild("AC").getChildText("Homologacao") == null ? "http://hml.sefaznet.ac.gov.br" : listaUrls.getChild("AC").getChildText("Homologacao"));
                o_ac.setProdAC(listaUrls.getChild("AC").getChildText("Producao") == null ? "http://www.sefaznet.ac.gov.br/nfe/NFe.jsp?opc=3" : listaUrls.getChild("AC").getChildText("Producao"));
                o_ac.setChaveConHomoAC(listaUrls.getChild("AC").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("AC").getChildText("ChaveConsultaHomologacao"));
                o_ac.setChaveConProdAC(listaUrls.getChild("AC").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("AC").getChildText("ChaveConsultaProducao"));
                o_al.setHomoAL(listaUrls.getChild("AL").getChildText("Homologacao") == null ? "" : listaUrls.getChild("AL").getChildText("Homologacao"));
                o_al.setProdAL(listaUrls.getChild("AL").getChildText("Producao") == null ? "" : listaUrls.getChild("AL").getChildText("Producao"));
                o_al.setChaveConHomoAL(listaUrls.getChild("AL").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("AL").getChildText("ChaveConsultaHomologacao"));
                o_al.setChaveConProdAL(listaUrls.getChild("AL").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("AL").getChildText("ChaveConsultaProducao"));
                o_ap.setHomoAP(listaUrls.getChild("AP").getChildText("Homologacao") == null ? "" : listaUrls.getChild("AP").getChildText("Homologacao"));
                o_ap.setProdAP(listaUrls.getChild("AP").getChildText("Producao") == null ? "" : listaUrls.getChild("AP").getChildText("Producao"));
                o_ap.setChaveConHomoAP(listaUrls.getChild("AP").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("AP").getChildText("ChaveConsultaHomologacao"));
                o_ap.setChaveConProdAP(listaUrls.getChild("AP").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("AP").getChildText("ChaveConsultaProducao"));
                o_am.setHomoAM(listaUrls.getChild("AM").getChildText("Homologacao") == null ? "http://homnfce.sefaz.am.gov.br/nfceweb/consultarNFCe.jsp" : listaUrls.getChild("AM").getChildText("Homologacao"));
                o_am.setProdAM(listaUrls.getChild("AM").getChildText("Producao") == null ? "http://sistemas.sefaz.am.gov.br/nfceweb/consultarNFCe.jsp" : listaUrls.getChild("AM").getChildText("Producao"));
                o_am.setChaveConHomoAM(listaUrls.getChild("AM").getChildText("ChaveConsultaHomologacao") == null ? "http://homnfce.sefaz.am.gov.br/nfceweb/formConsulta.do" : listaUrls.getChild("AM").getChildText("ChaveConsultaHomologacao"));
                o_am.setChaveConProdAM(listaUrls.getChild("AM").getChildText("ChaveConsultaProducao") == null ? "http://sistemas.sefaz.am.gov.br/nfceweb/formConsulta.do" : listaUrls.getChild("AM").getChildText("ChaveConsultaProducao"));
                o_ba.setHomoBA(listaUrls.getChild("BA").getChildText("Homologacao") == null ? "" : listaUrls.getChild("BA").getChildText("Homologacao"));
                o_ba.setProdBA(listaUrls.getChild("BA").getChildText("Producao") == null ? "" : listaUrls.getChild("BA").getChildText("Producao"));
                o_ba.setChaveConHomoBA(listaUrls.getChild("BA").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("BA").getChildText("ChaveConsultaHomologacao"));
                o_ba.setChaveConProdBA(listaUrls.getChild("BA").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("BA").getChildText("ChaveConsultaProducao"));
                o_ce.setHomoCE(listaUrls.getChild("CE").getChildText("Homologacao") == null ? "" : listaUrls.getChild("CE").getChildText("Homologacao"));
                o_ce.setProdCE(listaUrls.getChild("CE").getChildText("Producao") == null ? "" : listaUrls.getChild("CE").getChildText("Producao"));
                o_ce.setChaveConHomoCE(listaUrls.getChild("CE").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("CE").getChildText("ChaveConsultaHomologacao"));
                o_ce.setChaveConProdCE(listaUrls.getChild("CE").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("CE").getChildText("ChaveConsultaProducao"));
                o_df.setHomoDF(listaUrls.getChild("DF").getChildText("Homologacao") == null ? "http://dec.fazenda.df.gov.br/ConsultarNFCe.aspx" : listaUrls.getChild("DF").getChildText("Homologacao"));
                o_df.setProdDF(listaUrls.getChild("DF").getChildText("Producao") == null ? "http://dec.fazenda.df.gov.br/ConsultarNFCe.aspx" : listaUrls.getChild("DF").getChildText("Producao"));
                o_df.setChaveConHomoDF(listaUrls.getChild("DF").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("DF").getChildText("ChaveConsultaHomologacao"));
                o_df.setChaveConProdDF(listaUrls.getChild("DF").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("DF").getChildText("ChaveConsultaProducao"));
                o_es.setHomoES(listaUrls.getChild("ES").getChildText("Homologacao") == null ? "" : listaUrls.getChild("ES").getChildText("Homologacao"));
                o_es.setProdES(listaUrls.getChild("ES").getChildText("Producao") == null ? "" : listaUrls.getChild("ES").getChildText("Producao"));
                o_es.setChaveConHomoES(listaUrls.getChild("ES").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("ES").getChildText("ChaveConsultaHomologacao"));
                o_es.setChaveConProdES(listaUrls.getChild("ES").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("ES").getChildText("ChaveConsultaProducao"));
                o_go.setHomoGO(listaUrls.getChild("GO").getChildText("Homologacao") == null ? "" : listaUrls.getChild("GO").getChildText("Homologacao"));
                o_go.setProdGO(listaUrls.getChild("GO").getChildText("Producao") == null ? "" : listaUrls.getChild("GO").getChildText("Producao"));
                o_go.setChaveConHomoGO(listaUrls.getChild("GO").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("GO").getChildText("ChaveConsultaHomologacao"));
                o_go.setChaveConProdGO(listaUrls.getChild("GO").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("GO").getChildText("ChaveConsultaProducao"));
                o_ma.setHomoMA(listaUrls.getChild("MA").getChildText("Homologacao") == null ? "http://www.hom.nfce.sefaz.ma.gov.br/portal/consultarNFCe.jsp" : listaUrls.getChild("MA").getChildText("Homologacao"));
                o_ma.setProdMA(listaUrls.getChild("MA").getChildText("Producao") == null ? "http://www.nfce.sefaz.ma.gov.br/portal/consultarNFCe.jsp" : listaUrls.getChild("MA").getChildText("Producao"));
                o_ma.setChaveConHomoMA(listaUrls.getChild("MA").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("MA").getChildText("ChaveConsultaHomologacao"));
                o_ma.setChaveConProdMA(listaUrls.getChild("MA").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("MA").getChildText("ChaveConsultaProducao"));
                o_mt.setHomoMT(listaUrls.getChild("MT").getChildText("Homologacao") == null ? "http://homologacao.sefaz.mt.gov.br/nfce/consultanfce" : listaUrls.getChild("MT").getChildText("Homologacao"));
                o_mt.setProdMT(listaUrls.getChild("MT").getChildText("Producao") == null ? "http://www.sefaz.mt.gov.br/nfce/consultanfce" : listaUrls.getChild("MT").getChildText("Producao"));
                o_mt.setChaveConHomoMT(listaUrls.getChild("MT").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("MT").getChildText("ChaveConsultaHomologacao"));
                o_mt.setChaveConProdMT(listaUrls.getChild("MT").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("MT").getChildText("ChaveConsultaProducao"));
                o_ms.setHomoMS(listaUrls.getChild("MS").getChildText("Homologacao") == null ? "" : listaUrls.getChild("MS").getChildText("Homologacao"));
                o_ms.setProdMS(listaUrls.getChild("MS").getChildText("Producao") == null ? "" : listaUrls.getChild("MS").getChildText("Producao"));
                o_ms.setChaveConHomoMS(listaUrls.getChild("MS").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("MS").getChildText("ChaveConsultaHomologacao"));
                o_ms.setChaveConProdMS(listaUrls.getChild("MS").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("MS").getChildText("ChaveConsultaProducao"));
                o_mg.setHomoMG(listaUrls.getChild("MG").getChildText("Homologacao") == null ? "" : listaUrls.getChild("MG").getChildText("Homologacao"));
                o_mg.setProdMG(listaUrls.getChild("MG").getChildText("Producao") == null ? "" : listaUrls.getChild("MG").getChildText("Producao"));
                o_mg.setChaveConHomoMG(listaUrls.getChild("MG").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("MG").getChildText("ChaveConsultaHomologacao"));
                o_mg.setChaveConProdMG(listaUrls.getChild("MG").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("MG").getChildText("ChaveConsultaProducao"));
                o_pr.setHomoPR(listaUrls.getChild("PR").getChildText("Homologacao") == null ? "" : listaUrls.getChild("PR").getChildText("Homologacao"));
                o_pr.setProdPR(listaUrls.getChild("PR").getChildText("Producao") == null ? "" : listaUrls.getChild("PR").getChildText("Producao"));
                o_pr.setChaveConHomoPR(listaUrls.getChild("PR").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("PR").getChildText("ChaveConsultaHomologacao"));
                o_pr.setChaveConProdPR(listaUrls.getChild("PR").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("PR").getChildText("ChaveConsultaProducao"));
                o_pb.setHomoPB(listaUrls.getChild("PB").getChildText("Homologacao") == null ? "" : listaUrls.getChild("PB").getChildText("Homologacao"));
                o_pb.setProdPB(listaUrls.getChild("PB").getChildText("Producao") == null ? "" : listaUrls.getChild("PB").getChildText("Producao"));
                o_pb.setChaveConHomoPB(listaUrls.getChild("PB").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("PB").getChildText("ChaveConsultaHomologacao"));
                o_pb.setChaveConProdPB(listaUrls.getChild("PB").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("PB").getChildText("ChaveConsultaProducao"));
                o_pa.setHomoPA(listaUrls.getChild("PA").getChildText("Homologacao") == null ? "" : listaUrls.getChild("PA").getChildText("Homologacao"));
                o_pa.setProdPA(listaUrls.getChild("PA").getChildText("Producao") == null ? "" : listaUrls.getChild("PA").getChildText("Producao"));
                o_pa.setChaveConHomoPA(listaUrls.getChild("PA").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("PA").getChildText("ChaveConsultaHomologacao"));
                o_pa.setChaveConProdPA(listaUrls.getChild("PA").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("PA").getChildText("ChaveConsultaProducao"));
                o_pe.setHomoPE(listaUrls.getChild("PE").getChildText("Homologacao") == null ? "" : listaUrls.getChild("PE").getChildText("Homologacao"));
                o_pe.setProdPE(listaUrls.getChild("PE").getChildText("Producao") == null ? "" : listaUrls.getChild("PE").getChildText("Producao"));
                o_pe.setChaveConHomoPE(listaUrls.getChild("PE").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("PE").getChildText("ChaveConsultaHomologacao"));
                o_pe.setChaveConProdPE(listaUrls.getChild("PE").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("PE").getChildText("ChaveConsultaProducao"));
                o_pi.setHomoPI(listaUrls.getChild("PI").getChildText("Homologacao") == null ? "" : listaUrls.getChild("PI").getChildText("Homologacao"));
                o_pi.setProdPI(listaUrls.getChild("PI").getChildText("Producao") == null ? "" : listaUrls.getChild("PI").getChildText("Producao"));
                o_pi.setChaveConHomoPI(listaUrls.getChild("PI").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("PI").getChildText("ChaveConsultaHomologacao"));
                o_pi.setChaveConProdPI(listaUrls.getChild("PI").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("PI").getChildText("ChaveConsultaProducao"));
                o_rj.setHomoRJ(listaUrls.getChild("RJ").getChildText("Homologacao") == null ? "http://www4.fazenda.rj.gov.br/consultaNFCe/QRCode" : listaUrls.getChild("RJ").getChildText("Homologacao"));
                o_rj.setProdRJ(listaUrls.getChild("RJ").getChildText("Producao") == null ? "http://www4.fazenda.rj.gov.br/consultaNFCe/QRCode" : listaUrls.getChild("RJ").getChildText("Producao"));
                o_rj.setChaveConHomoRJ(listaUrls.getChild("RJ").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("RJ").getChildText("ChaveConsultaHomologacao"));
                o_rj.setChaveConProdRJ(listaUrls.getChild("RJ").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("RJ").getChildText("ChaveConsultaProducao"));
                o_rn.setHomoRN(listaUrls.getChild("RN").getChildText("Homologacao") == null ? "http://nfce.set.rn.gov.br/portalDFE/NFCe/ConsultaNFCe.aspx" : listaUrls.getChild("RN").getChildText("Homologacao"));
                o_rn.setProdRN(listaUrls.getChild("RN").getChildText("Producao") == null ? "http://www.nfe.rn.gov.br/portal/consultarNFCe.jsp" : listaUrls.getChild("RN").getChildText("Producao"));
                o_rn.setChaveConHomoRN(listaUrls.getChild("RN").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("RN").getChildText("ChaveConsultaHomologacao"));
                o_rn.setChaveConProdRN(listaUrls.getChild("RN").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("RN").getChildText("ChaveConsultaProducao"));
                o_rs.setHomoRS(listaUrls.getChild("RS").getChildText("Homologacao") == null ? "https://www.sefaz.rs.gov.br/NFCE/NFCE-COM.aspx" : listaUrls.getChild("RS").getChildText("Homologacao"));
                o_rs.setProdRS(listaUrls.getChild("RS").getChildText("Producao") == null ? "https://www.sefaz.rs.gov.br/NFCE/NFCE-COM.aspx" : listaUrls.getChild("RS").getChildText("Producao"));
                o_rs.setChaveConHomoRS(listaUrls.getChild("RS").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("RS").getChildText("ChaveConsultaHomologacao"));
                o_rs.setChaveConProdRS(listaUrls.getChild("RS").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("RS").getChildText("ChaveConsultaProducao"));
                o_ro.setHomoRO(listaUrls.getChild("RO").getChildText("Homologacao") == null ? "" : listaUrls.getChild("RO").getChildText("Homologacao"));
                o_ro.setProdRO(listaUrls.getChild("RO").getChildText("Producao") == null ? "" : listaUrls.getChild("RO").getChildText("Producao"));
                o_ro.setChaveConHomoRO(listaUrls.getChild("RO").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("RO").getChildText("ChaveConsultaHomologacao"));
                o_ro.setChaveConProdRO(listaUrls.getChild("RO").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("RO").getChildText("ChaveConsultaProducao"));
                o_rr.setHomoRR(listaUrls.getChild("RR").getChildText("Homologacao") == null ? "" : listaUrls.getChild("RR").getChildText("Homologacao"));
                o_rr.setProdRR(listaUrls.getChild("RR").getChildText("Producao") == null ? "" : listaUrls.getChild("RR").getChildText("Producao"));
                o_rr.setChaveConHomoRR(listaUrls.getChild("RR").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("RR").getChildText("ChaveConsultaHomologacao"));
                o_rr.setChaveConProdRR(listaUrls.getChild("RR").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("RR").getChildText("ChaveConsultaProducao"));
                o_sc.setHomoSC(listaUrls.getChild("SC").getChildText("Homologacao") == null ? "" : listaUrls.getChild("SC").getChildText("Homologacao"));
                o_sc.setProdSC(listaUrls.getChild("SC").getChildText("Producao") == null ? "" : listaUrls.getChild("SC").getChildText("Producao"));
                o_sc.setChaveConHomoSC(listaUrls.getChild("SC").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("SC").getChildText("ChaveConsultaHomologacao"));
                o_sc.setChaveConProdSC(listaUrls.getChild("SC").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("SC").getChildText("ChaveConsultaProducao"));
                o_se.setHomoSE(listaUrls.getChild("SE").getChildText("Homologacao") == null ? "http://www.hom.nfe.se.gov.br/portal/consultarNFCe.jsp" : listaUrls.getChild("SE").getChildText("Homologacao"));
                o_se.setProdSE(listaUrls.getChild("SE").getChildText("Producao") == null ? "http://www.nfe.se.gov.br/portal/consultarNFCe.jsp" : listaUrls.getChild("SE").getChildText("Producao"));
                o_se.setChaveConHomoSE(listaUrls.getChild("SE").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("SE").getChildText("ChaveConsultaHomologacao"));
                o_se.setChaveConProdSE(listaUrls.getChild("SE").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("SE").getChildText("ChaveConsultaProducao"));
                o_sp.setHomoSP(listaUrls.getChild("SP").getChildText("Homologacao") == null ? "https://www.homologacao.nfce.fazenda.sp.gov.br/NFCeConsultaPublica/Paginas/ConsultaQRCode.aspx" : listaUrls.getChild("SP").getChildText("Homologacao"));
                o_sp.setProdSP(listaUrls.getChild("SP").getChildText("Producao") == null ? "https://www.nfce.fazenda.sp.gov.br/NFCeConsultaPublica/Paginas/ConsultaQRCode.aspx" : listaUrls.getChild("SP").getChildText("Producao"));
                o_sp.setChaveConHomoSP(listaUrls.getChild("SP").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("SP").getChildText("ChaveConsultaHomologacao"));
                o_sp.setChaveConProdSP(listaUrls.getChild("SP").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("SP").getChildText("ChaveConsultaProducao"));
                o_to.setHomoTO(listaUrls.getChild("TO").getChildText("Homologacao") == null ? "" : listaUrls.getChild("TO").getChildText("Homologacao"));
                o_to.setProdTO(listaUrls.getChild("TO").getChildText("Producao") == null ? "" : listaUrls.getChild("TO").getChildText("Producao"));
                o_to.setChaveConHomoTO(listaUrls.getChild("TO").getChildText("ChaveConsultaHomologacao") == null ? "" : listaUrls.getChild("TO").getChildText("ChaveConsultaHomologacao"));
                o_to.setChaveConProdTO(listaUrls.getChild("TO").getChildText("ChaveConsultaProducao") == null ? "" : listaUrls.getChild("TO").getChildText("ChaveConsultaProducao"));

                Element listaIde = gne.getChild("IDE");
                o_i.setcUF(listaIde.getChildText("cUF") == null ? "43" : listaIde.getChildText("cUF"));
                o_i.setcNF(listaIde.getChildText("cNF") == null ? "17102544" : listaIde.getChildText("cNF"));
                o_i.setnNF(listaIde.getChildText("nNF") == null ? "1" : listaIde.getChildText("nNF"));
                o_i.setNatOP(listaIde.getChildText("natOP") == null ? "Venda" : listaIde.getChildText("natOP"));
                o_i.setIndPag(listaIde.getChildText("indPag") == null ? "0" : listaIde.getChildText("indPag"));
                o_i.setMod(listaIde.getChildText("Mod") == null ? "65" : listaIde.getChildText("Mod"));
                o_i.setSerie(listaIde.getChildText("Serie") == null ? "1" : listaIde.getChildText("Serie"));
                o_i.setTpNF(listaIde.getChildText("tpNF") == null ? "1" : listaIde.getChildText("tpNF"));
                o_i.setIdDest(listaIde.getChildText("idDest") == null ? "1" : listaIde.getChildText("idDest"));
                o_i.setcMunFG(listaIde.getChildText("cMunFG") == null ? "4321808" : listaIde.getChildText("cMunFG"));
                o_i.setTpImp(listaIde.getChildText("tpImp") == null ? "4" : listaIde.getChildText("tpImp"));
                o_i.setTpEmis(listaIde.getChildText("tpEmis") == null ? "1" : listaIde.getChildText("tpEmis"));
                o_i.setFinNfe(listaIde.getChildText("finNfe") == null ? "1" : listaIde.getChildText("finNfe"));
                o_i.setIndFinal(listaIde.getChildText("indFinal") == null ? "1" : listaIde.getChildText("indFinal"));
                o_i.setIndPres(listaIde.getChildText("indPres") == null ? "1" : listaIde.getChildText("indPres"));
                o_i.setVerProc(listaIde.getChildText("verProc") == null ? "1.0" : listaIde.getChildText("verProc"));
                o_i.setxJust(listaIde.getChildText("xJust") == null ? "Envio em contingencia por falha de comunicacao com servidor Sefaz" : listaIde.getChildText("xJust"));
                o_i.setCtgSerie(listaIde.getChildText("ctgSerie") == null ? "0" : listaIde.getChildText("ctgSerie"));
                o_i.setCtgNNF(listaIde.getChildText("ctgNNF") == null ? "0" : listaIde.getChildText("ctgNNF"));

                Element listaEmit = gne.getChild("EMIT");
                o_em.setCNPJ(listaEmit.getChildText("CNPJ") == null ? "11111111111111" : listaEmit.getChildText("CNPJ"));
                o_em.setCPF(listaEmit.getChildText("CPF") == null ? "22222222222" : listaEmit.getChildText("CPF"));
                o_em.setxNome(listaEmit.getChildText("xNome") == null ? "Razao Social" : listaEmit.getChildText("xNome"));
                o_em.setIE(listaEmit.getChildText("IE") == null ? "11111111111111" : listaEmit.getChildText("IE"));
                o_em.setIM(listaEmit.getChildText("IM") == null ? "" : listaEmit.getChildText("IM"));
                o_em.setCRT(listaEmit.getChildText("CRT") == null ? "1" : listaEmit.getChildText("CRT"));
                o_endem.setxLgr(listaEmit.getChild("ENDEREMIT").getChildText("xLgr") == null ? "Logradouro" : listaEmit.getChild("ENDEREMIT").getChildText("xLgr"));
                o_endem.setNro(listaEmit.getChild("ENDEREMIT").getChildText("Nro") == null ? "001" : listaEmit.getChild("ENDEREMIT").getChildText("Nro"));
                o_endem.setxBairro(listaEmit.getChild("ENDEREMIT").getChildText("xBairro") == null ? "Bairro" : listaEmit.getChild("ENDEREMIT").getChildText("xBairro"));
                o_endem.setcMun(listaEmit.getChild("ENDEREMIT").getChildText("cMun") == null ? "4321808" : listaEmit.getChild("ENDEREMIT").getChildText("cMun"));
                o_endem.setxMun(listaEmit.getChild("ENDEREMIT").getChildText("xMun") == null ? "Municipio" : listaEmit.getChild("ENDEREMIT").getChildText("xMun"));
                o_endem.setUF(listaEmit.getChild("ENDEREMIT").getChildText("UF") == null ? "SP" : listaEmit.getChild("ENDEREMIT").getChildText("UF"));
                o_endem.setCEP(listaEmit.getChild("ENDEREMIT").getChildText("CEP") == null ? "11111111" : listaEmit.getChild("ENDEREMIT").getChildText("CEP"));

                Element listaProd = gne.getChild("PROD");
                o_p.setNCM(listaProd.getChildText("NCM") == null ? "01061200" : listaProd.getChildText("NCM"));
                o_p.setCEST(listaProd.getChildText("CEST") == null ? "" : listaProd.getChildText("CEST"));
                o_p.setIndEscala(listaProd.getChildText("indEscala") == null ? "" : listaProd.getChildText("indEscala"));
                o_p.setCNPJFab(listaProd.getChildText("CNPJFab") == null ? "" : listaProd.getChildText("CNPJFab"));
                o_p.setcBenef(listaProd.getChildText("cBenef") == null ? "" : listaProd.getChildText("cBenef"));
                o_p.setCFOP(listaProd.getChildText("CFOP") == null ? "5102" : listaProd.getChildText("CFOP"));
                o_p.setIndTot(listaProd.getChildText("indTot") == null ? "1" : listaProd.getChildText("indTot"));
                o_p.setcEAN(listaProd.getChildText("cEAN") == null ? "" : listaProd.getChildText("cEAN"));
                o_p.setcEANTrib(listaProd.getChildText("cEANTrib") == null ? "" : listaProd.getChildText("cEANTrib"));
                o_med.setcProdANVISA(listaProd.getChild("MED").getChildText("cProdANVISA") == null ? "" : listaProd.getChild("MED").getChildText("cProdANVISA"));
                o_med.setnLote(listaProd.getChild("MED").getChildText("nLote") == null ? "" : listaProd.getChild("MED").getChildText("nLote"));
                o_med.setqLote(listaProd.getChild("MED").getChildText("qLote") == null ? "" : listaProd.getChild("MED").getChildText("qLote"));
                o_med.setdFab(listaProd.getChild("MED").getChildText("dFab") == null ? "" : listaProd.getChild("MED").getChildText("dFab"));
                o_med.setdVal(listaProd.getChild("MED").getChildText("dVal") == null ? "" : listaProd.getChild("MED").getChildText("dVal"));
                o_med.setvPMC(listaProd.getChild("MED").getChildText("vPMC") == null ? "" : listaProd.getChild("MED").getChildText("vPMC"));
                o_comb.setcProdANP(listaProd.getChild("COMB").getChildText("cProdANP") == null ? "" : listaProd.getChild("COMB").getChildText("cProdANP"));
                o_comb.setDescANP(listaProd.getChild("COMB").getChildText("descANP") == null ? "" : listaProd.getChild("COMB").getChildText("descANP"));
                o_comb.setpGLP(listaProd.getChild("COMB").getChildText("pGLP") == null ? "" : listaProd.getChild("COMB").getChildText("pGLP"));
                o_comb.setpGNn(listaProd.getChild("COMB").getChildText("pGNn") == null ? "" : listaProd.getChild("COMB").getChildText("pGNn"));
                o_comb.setpGNi(listaProd.getChild("COMB").getChildText("pGNi") == null ? "" : listaProd.getChild("COMB").getChildText("pGNi"));
                o_comb.setvPart(listaProd.getChild("COMB").getChildText("vPart") == null ? "" : listaProd.getChild("COMB").getChildText("vPart"));
                o_comb.setCODIF(listaProd.getChild("COMB").getChildText("CODIF") == null ? "" : listaProd.getChild("COMB").getChildText("CODIF"));
                o_comb.setqTemp(listaProd.getChild("COMB").getChildText("qTemp") == null ? "" : listaProd.getChild("COMB").getChildText("qTemp"));
                o_comb.setUFCons(listaProd.getChild("COMB").getChildText("UFCons") == null ? "" : listaProd.getChild("COMB").getChildText("UFCons"));
                o_cide.setqBCProd(listaProd.getChild("CIDE").getChildText("qBCProd") == null ? "" : listaProd.getChild("CIDE").getChildText("qBCProd"));
                o_cide.setvAliqProd(listaProd.getChild("CIDE").getChildText("vAliqProd") == null ? "" : listaProd.getChild("CIDE").getChildText("vAliqProd"));
                o_cide.setvCIDE(listaProd.getChild("CIDE").getChildText("vCIDE") == null ? "" : listaProd.getChild("CIDE").getChildText("vCIDE"));

                Element eListInfRespTec = gne.getChild("infRespTec");
                o_infRespTec.setCNPJ(eListInfRespTec.getChildText("CNPJ") == null ? "" : eListInfRespTec.getChildText("CNPJ"));
                o_infRespTec.setCNPJ(eListInfRespTec.getChildText("xContato") == null ? "" : eListInfRespTec.getChildText("xContato"));
                o_infRespTec.setCNPJ(eListInfRespTec.getChildText("email") == null ? "" : eListInfRespTec.getChildText("email"));
                o_infRespTec.setCNPJ(eListInfRespTec.getChildText("Fone") == null ? "" : eListInfRespTec.getChildText("Fone"));
                o_infRespTec.setCNPJ(eListInfRespTec.getChildText("idCSRT") == null ? "" : eListInfRespTec.getChildText("idCSRT"));
                o_infRespTec.setCNPJ(eListInfRespTec.getChildText("CSRT") == null ? "" : eListInfRespTec.getChildText("CSRT"));

				/* INICIO DA LEITURA DE IMPOSTOS */

                Element listaIcms00 = (gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMS00"));
                o_00.setorig(listaIcms00.getChildText("orig") == null ? "0" : listaIcms00.getChildText("orig"));
                o_00.setCST(listaIcms00.getChildText("CST") == null ? "00" : listaIcms00.getChildText("CST"));
                o_00.setModBC(listaIcms00.getChildText("modBC") == null ? "3" : listaIcms00.getChildText("modBC"));
                o_00.setvBC(listaIcms00.getChildText("vBC") == null ? "" : listaIcms00.getChildText("vBC"));
                o_00.setpICMS(listaIcms00.getChildText("pICMS") == null ? "" : listaIcms00.getChildText("pICMS"));
                o_00.setvICMS(listaIcms00.getChildText("vICMS") == null ? "" : listaIcms00.getChildText("vICMS"));
                o_00.setpFCP(listaIcms00.getChildText("pFCP") == null ? "" : listaIcms00.getChildText("pFCP"));
                o_00.setvFCP(listaIcms00.getChildText("vFCP") == null ? "" : listaIcms00.getChildText("vFCP"));
                if (Utils.escolha_icms.equals(""))
                    verificarTipoImposto("ICMS", "ICMS00", listaIcms00);

                Element listaIcms10 = (gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMS10"));
                o_10.setorig(listaIcms10.getChildText("orig") == null ? "" : listaIcms10.getChildText("orig"));
                o_10.setCST(listaIcms10.getChildText("CST") == null ? "" : listaIcms10.getChildText("CST"));
                o_10.setModBC(listaIcms10.getChildText("modBC") == null ? "" : listaIcms10.getChildText("modBC"));
                o_10.setvBC(listaIcms10.getChildText("vBC") == null ? "" : listaIcms10.getChildText("vBC"));
                o_10.setpICMS(listaIcms10.getChildText("pICMS") == null ? "" : listaIcms10.getChildText("pICMS"));
                o_10.setvICMS(listaIcms10.getChildText("vICMS") == null ? "" : listaIcms10.getChildText("vICMS"));
                o_10.setvBCFCP(listaIcms10.getChildText("vBCFCP") == null ? "" : listaIcms10.getChildText("vBCFCP"));
                o_10.setpFCP(listaIcms10.getChildText("pFCP") == null ? "" : listaIcms10.getChildText("pFCP"));
                o_10.setvFCP(listaIcms10.getChildText("vFCP") == null ? "" : listaIcms10.getChildText("vFCP"));
                o_10.setModBCST(listaIcms10.getChildText("modBCST") == null ? "" : listaIcms10.getChildText("modBCST"));
                o_10.setpMVAST(listaIcms10.getChildText("pMVAST") == null ? "" : listaIcms10.getChildText("pMVAST"));
                o_10.setpRedBCST(listaIcms10.getChildText("pRedBCST") == null ? "" : listaIcms10.getChildText("pRedBCST"));
                o_10.setvBCST(listaIcms10.getChildText("vBCST") == null ? "" : listaIcms10.getChildText("vBCST"));
                o_10.setpICMSST(listaIcms10.getChildText("pICMSST") == null ? "" : listaIcms10.getChildText("pICMSST"));
                o_10.setvICMSST(listaIcms10.getChildText("vICMSST") == null ? "" : listaIcms10.getChildText("vICMSST"));
                o_10.setvBCFCPST(listaIcms10.getChildText("vBCFCPST") == null ? "" : listaIcms10.getChildText("vBCFCPST"));
                o_10.setpFCPST(listaIcms10.getChildText("pFCPST") == null ? "" : listaIcms10.getChildText("pFCPST"));
                o_10.setvFCPST(listaIcms10.getChildText("vFCPST") == null ? "" : listaIcms10.getChildText("vFCPST"));
                if (Utils.escolha_icms.equals(""))
                    verificarTipoImposto("ICMS", "ICMS10", listaIcms10);

                Element listaIcms20 = (gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMS20"));
                o_20.setorig(listaIcms20.getChildText("orig") == null ? "" : listaIcms20.getChildText("orig"));
                o_20.setCST(listaIcms20.getChildText("CST") == null ? "" : listaIcms20.getChildText("CST"));
                o_20.setModBC(listaIcms20.getChildText("modBC") == null ? "" : listaIcms20.getChildText("modBC"));
                o_20.setpRedBC20(listaIcms20.getChildText("pRedBC") == null ? "" : listaIcms20.getChildText("pRedBC"));
                o_20.setvBC(listaIcms20.getChildText("vBC") == null ? "" : listaIcms20.getChildText("vBC"));
                o_20.setpICMS(listaIcms20.getChildText("pICMS") == null ? "" : listaIcms20.getChildText("pICMS"));
                o_20.setvICMS(listaIcms20.getChildText("vICMS") == null ? "" : listaIcms20.getChildText("vICMS"));
                o_20.setvBCFCP(listaIcms20.getChildText("vBCFCP") == null ? "" : listaIcms20.getChildText("vBCFCP"));
                o_20.setpFCP(listaIcms20.getChildText("pFCP") == null ? "" : listaIcms20.getChildText("pFCP"));
                o_20.setvFCP(listaIcms20.getChildText("vFCP") == null ? "" : listaIcms20.getChildText("vFCP"));
                o_20.setvICMSDeson(listaIcms20.getChildText("vICMSDeson") == null ? "" : listaIcms20.getChildText("vICMSDeson"));
                o_20.setmotDesICMS(listaIcms20.getChildText("motDesICMS") == null ? "" : listaIcms20.getChildText("motDesICMS"));
                if (Utils.escolha_icms.equals(""))
                    verificarTipoImposto("ICMS", "ICMS20", listaIcms20);

                Element listaIcms30 = (gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMS30"));
                o_30.setorig(listaIcms30.getChildText("orig") == null ? "" : listaIcms30.getChildText("orig"));
                o_30.setCST(listaIcms30.getChildText("CST") == null ? "" : listaIcms30.getChildText("CST"));
                o_30.setModBCST(listaIcms30.getChildText("modBCST") == null ? "" : listaIcms30.getChildText("modBCST"));
                o_30.setpMVAST(listaIcms30.getChildText("pMVAST") == null ? "" : listaIcms30.getChildText("pMVAST"));
                o_30.setpRedBCST(listaIcms30.getChildText("pRedBCST") == null ? "" : listaIcms30.getChildText("pRedBCST"));
                o_30.setvBCST(listaIcms30.getChildText("vBCST") == null ? "" : listaIcms30.getChildText("vBCST"));
                o_30.setpICMSST(listaIcms30.getChildText("pICMSST") == null ? "" : listaIcms30.getChildText("pICMSST"));
                o_30.setvICMSST(listaIcms30.getChildText("vICMSST") == null ? "" : listaIcms30.getChildText("vICMSST"));
                o_30.setvBCFCPST(listaIcms30.getChildText("vBCFCPST") == null ? "" : listaIcms30.getChildText("vBCFCPST"));
                o_30.setpFCPST(listaIcms30.getChildText("pFCPST") == null ? "" : listaIcms30.getChildText("pFCPST"));
                o_30.setvFCPST(listaIcms30.getChildText("vFCPST") == null ? "" : listaIcms30.getChildText("vFCPST"));
                o_30.setvICMSDeson(listaIcms30.getChildText("vICMSDeson") == null ? "" : listaIcms30.getChildText("vICMSDeson"));
                o_30.setmotDesICMS(listaIcms30.getChildText("motDesICMS") == null ? "" : listaIcms30.getChildText("motDesICMS"));
                if (Utils.escolha_icms.equals(""))
                    verificarTipoImposto("ICMS", "ICMS30", listaIcms30);

                Element listaIcms40 = (gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMS40"));
                o_40.setorig(listaIcms40.getChildText("orig") == null ? "" : listaIcms40.getChildText("orig"));
                o_40.setCST(listaIcms40.getChildText("CST") == null ? "" : listaIcms40.getChildText("CST"));
                o_40.setvICMSDeson(listaIcms40.getChildText("vICMSDeson") == null ? "" : listaIcms40.getChildText("vICMSDeson"));
                o_40.setMotDesICMS(listaIcms40.getChildText("motDesICMS") == null ? "" : listaIcms40.getChildText("motDesICMS"));
                if (Utils.escolha_icms.equals(""))
                    verificarTipoImposto("ICMS", "ICMS40", listaIcms40);

                Element listaIcms51 = (gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMS51"));
                o_51.setorig(listaIcms51.getChildText("orig") == null ? "" : listaIcms51.getChildText("orig"));
                o_51.setCST(listaIcms51.getChildText("CST") == null ? "" : listaIcms51.getChildText("CST"));
                o_51.setModBC(listaIcms51.getChildText("modBC") == null ? "" : listaIcms51.getChildText("modBC"));
                o_51.setpRedBC(listaIcms51.getChildText("pRedBC") == null ? "" : listaIcms51.getChildText("pRedBC"));
                o_51.setvBC(listaIcms51.getChildText("vBC") == null ? "" : listaIcms51.getChildText("vBC"));
                o_51.setpICMS(listaIcms51.getChildText("pICMS") == null ? "" : listaIcms51.getChildText("pICMS"));
                o_51.setvICMSOp(listaIcms51.getChildText("vICMSOp") == null ? "" : listaIcms51.getChildText("vICMSOp"));
                o_51.setpDif(listaIcms51.getChildText("pDif") == null ? "" : listaIcms51.getChildText("pDif"));
                o_51.setvICMSDif(listaIcms51.getChildText("vICMSDif") == null ? "" : listaIcms51.getChildText("vICMSDif"));
                o_51.setvICMS(listaIcms51.getChildText("vICMS") == null ? "" : listaIcms51.getChildText("vICMS"));
                o_51.setvBCFCP(listaIcms51.getChildText("vBCFCP") == null ? "" : listaIcms51.getChildText("vBCFCP"));
                o_51.setpFCP(listaIcms51.getChildText("pFCP") == null ? "" : listaIcms51.getChildText("pFCP"));
                o_51.setvFCP(listaIcms51.getChildText("vFCP") == null ? "" : listaIcms51.getChildText("vFCP"));
                if (Utils.escolha_icms.equals(""))
                    verificarTipoImposto("ICMS", "ICMS51", listaIcms51);

                Element listaIcms60 = (gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMS60"));
                o_60.setorig(listaIcms60.getChildText("orig") == null ? "" : listaIcms60.getChildText("orig"));
                o_60.setCST(listaIcms60.getChildText("CST") == null ? "" : listaIcms60.getChildText("CST"));
                o_60.setvBCSTRet(listaIcms60.getChildText("vBCSTRet") == null ? "" : listaIcms60.getChildText("vBCSTRet"));
                o_60.setpST(listaIcms60.getChildText("pST") == null ? "" : listaIcms60.getChildText("pST"));
                o_60.setvICMSSubstituto(listaIcms60.getChildText("vICMSSubstituto") == null ? "" : listaIcms60.getChildText("vICMSSubstituto"));
                o_60.setvICMSSTRet(listaIcms60.getChildText("vICMSSTRet") == null ? "" : listaIcms60.getChildText("vICMSSTRet"));
                o_60.setvBCFCPSTRet(listaIcms60.getChildText("vBCFCPSTRet") == null ? "" : listaIcms60.getChildText("vBCFCPSTRet"));
                o_60.setpFCPSTRet(listaIcms60.getChildText("pFCPSTRet") == null ? "" : listaIcms60.getChildText("pFCPSTRet"));
                o_60.setvFCPSTRet(listaIcms60.getChildText("vFCPSTRet") == null ? "" : listaIcms60.getChildText("vFCPSTRet"));
                o_60.setpRedBCEfet(listaIcms60.getChildText("pRedBCEfet") == null ? "" : listaIcms60.getChildText("pRedBCEfet"));
                o_60.setvBCEfet(listaIcms60.getChildText("vBCEfet") == null ? "" : listaIcms60.getChildText("vBCEfet"));
                o_60.setpICMSEfet(listaIcms60.getChildText("pICMSEfet") == null ? "" : listaIcms60.getChildText("pICMSEfet"));
                o_60.setvICMSEfet(listaIcms60.getChildText("vICMSEfet") == null ? "" : listaIcms60.getChildText("vICMSEfet"));
                if (Utils.escolha_icms.equals(""))
                    verificarTipoImposto("ICMS", "ICMS60", listaIcms60);

                Element listaIcms70 = (gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMS70"));
                o_70.setorig(listaIcms70.getChildText("orig") == null ? "" : listaIcms70.getChildText("orig"));
                o_70.setCST(listaIcms70.getChildText("CST") == null ? "" : listaIcms70.getChildText("CST"));
                o_70.setModBC(listaIcms70.getChildText("modBC") == null ? "" : listaIcms70.getChildText("modBC"));
                o_70.setpRedBC(listaIcms70.getChildText("pRedBC") == null ? "" : listaIcms70.getChildText("pRedBC"));
                o_70.setvBC(listaIcms70.getChildText("vBC") == null ? "" : listaIcms70.getChildText("vBC"));
                o_70.setpICMS(listaIcms70.getChildText("pICMS") == null ? "" : listaIcms70.getChildText("pICMS"));
                o_70.setvICMS(listaIcms70.getChildText("vICMS") == null ? "" : listaIcms70.getChildText("vICMS"));
                o_70.setvBCFCP(listaIcms70.getChildText("vBCFCP") == null ? "" : listaIcms70.getChildText("vBCFCP"));
                o_70.setpFCP(listaIcms70.getChildText("pFCP") == null ? "" : listaIcms70.getChildText("pFCP"));
                o_70.setvFCP(listaIcms70.getChildText("vFCP") == null ? "" : listaIcms70.getChildText("vFCP"));
                o_70.setModBCST(listaIcms70.getChildText("modBCST") == null ? "" : listaIcms70.getChildText("modBCST"));
                o_70.setpMVAST(listaIcms70.getChildText("pMVAST") == null ? "" : listaIcms70.getChildText("pMVAST"));
                o_70.setpRedBCST(listaIcms70.getChildText("pRedBCST") == null ? "" : listaIcms70.getChildText("pRedBCST"));
                o_70.setvBCST(listaIcms70.getChildText("vBCST") == null ? "" : listaIcms70.getChildText("vBCST"));
                o_70.setpICMSST(listaIcms70.getChildText("pICMSST") == null ? "" : listaIcms70.getChildText("pICMSST"));
                o_70.setvICMSST(listaIcms70.getChildText("vICMSST") == null ? "" : listaIcms70.getChildText("vICMSST"));
                o_70.setvBCFCPST(listaIcms70.getChildText("vBCFCPST") == null ? "" : listaIcms70.getChildText("vBCFCPST"));
                o_70.setpFCPST(listaIcms70.getChildText("pFCPST") == null ? "" : listaIcms70.getChildText("pFCPST"));
                o_70.setvFCPST(listaIcms70.getChildText("vFCPST") == null ? "" : listaIcms70.getChildText("vFCPST"));
                o_70.setvICMSDeson(listaIcms70.getChildText("vICMSDeson") == null ? "" : listaIcms70.getChildText("vICMSDeson"));
                o_70.setmotDesICMS(listaIcms70.getChildText("motDesICMS") == null ? "" : listaIcms70.getChildText("motDesICMS"));
                if (Utils.escolha_icms.equals(""))
                    verificarTipoImposto("ICMS", "ICMS70", listaIcms70);

                Element listaIcms90 = (gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMS90"));
                o_90.setorig(listaIcms90.getChildText("orig") == null ? "" : listaIcms90.getChildText("orig"));
                o_90.setCST(listaIcms90.getChildText("CST") == null ? "" : listaIcms90.getChildText("CST"));
                o_90.setModBC(listaIcms90.getChildText("modBC") == null ? "" : listaIcms90.getChildText("modBC"));
                o_90.setvBC(listaIcms90.getChildText("vBC") == null ? "" : listaIcms90.getChildText("vBC"));
                o_90.setpRedBC(listaIcms90.getChildText("pRedBC") == null ? "" : listaIcms90.getChildText("pRedBC"));
                o_90.setpICMS(listaIcms90.getChildText("pICMS") == null ? "" : listaIcms90.getChildText("pICMS"));
                o_90.setvICMS(listaIcms90.getChildText("vICMS") == null ? "" : listaIcms90.getChildText("vICMS"));
                o_90.setvBCFCP(listaIcms90.getChildText("vBCFCP") == null ? "" : listaIcms90.getChildText("vBCFCP"));
                o_90.setpFCP(listaIcms90.getChildText("pFCP") == null ? "" : listaIcms90.getChildText("pFCP"));
                o_90.setvFCP(listaIcms90.getChildText("vFCP") == null ? "" : listaIcms90.getChildText("vFCP"));
                o_90.setModBCST(listaIcms90.getChildText("modBCST") == null ? "" : listaIcms90.getChildText("modBCST"));
                o_90.setpMVAST(listaIcms90.getChildText("pMVAST") == null ? "" : listaIcms90.getChildText("pMVAST"));
                o_90.setpRedBCST(listaIcms90.getChildText("pRedBCST") == null ? "" : listaIcms90.getChildText("pRedBCST"));
                o_90.setvBCST(listaIcms90.getChildText("vBCST") == null ? "" : listaIcms90.getChildText("vBCST"));
                o_90.setpICMSST(listaIcms90.getChildText("pICMSST") == null ? "" : listaIcms90.getChildText("pICMSST"));
                o_90.setvICMSST(listaIcms90.getChildText("vICMSST") == null ? "" : listaIcms90.getChildText("vICMSST"));
                o_90.setvBCFCPST(listaIcms90.getChildText("vBCFCPST") == null ? "" : listaIcms90.getChildText("vBCFCPST"));
                o_90.setpFCPST(listaIcms90.getChildText("pFCPST") == null ? "" : listaIcms90.getChildText("pFCPST"));
                o_90.setvFCPST(listaIcms90.getChildText("vFCPST") == null ? "" : listaIcms90.getChildText("vFCPST"));
                o_90.setvICMSDeson(listaIcms90.getChildText("vICMSDeson") == null ? "" : listaIcms90.getChildText("vICMSDeson"));
                o_90.setmotDesICMS(listaIcms90.getChildText("motDesICMS") == null ? "" : listaIcms90.getChildText("motDesICMS"));
                if (Utils.escolha_icms.equals(""))
                    verificarTipoImposto("ICMS", "ICMS90", listaIcms90);

                Element listaIcmsPart = (gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMSPart"));
                o_part.setorig(listaIcmsPart.getChildText("orig") == null ? "" : listaIcmsPart.getChildText("orig"));
                o_part.setCST(listaIcmsPart.getChildText("CST") == null ? "" : listaIcmsPart.getChildText("CST"));
                o_part.setModBC(listaIcmsPart.getChildText("modBC") == null ? "" : listaIcmsPart.getChildText("modBC"));
                o_part.setvBC(listaIcmsPart.getChildText("vBC") == null ? "" : listaIcmsPart.getChildText("vBC"));
                o_part.setpRedBC(listaIcmsPart.getChildText("pRedBC") == null ? "" : listaIcmsPart.getChildText("pRedBC"));
                o_part.setpICMS(listaIcmsPart.getChildText("pICMS") == null ? "" : listaIcmsPart.getChildText("pICMS"));
                o_part.setvICMS(listaIcmsPart.getChildText("vICMS") == null ? "" : listaIcmsPart.getChildText("vICMS"));
                o_part.setModBCST(listaIcmsPart.getChildText("modBCST") == null ? "" : listaIcmsPart.getChildText("modBCST"));
                o_part.setpMVAST(listaIcmsPart.getChildText("pMVAST") == null ? "" : listaIcmsPart.getChildText("pMVAST"));
                o_part.setpRedBCST(listaIcmsPart.getChildText("pRedBCST") == null ? "" : listaIcmsPart.getChildText("pRedBCST"));
                o_part.setvBCST(listaIcmsPart.getChildText("vBCST") == null ? "" : listaIcmsPart.getChildText("vBCST"));
                o_part.setpICMSST(listaIcmsPart.getChildText("pICMSST") == null ? "" : listaIcmsPart.getChildText("pICMSST"));
                o_part.setvICMSST(listaIcmsPart.getChildText("vICMSST") == null ? "" : listaIcmsPart.getChildText("vICMSST"));
                o_part.setpBCOp(listaIcmsPart.getChildText("pBCOp") == null ? "" : listaIcmsPart.getChildText("pBCOp"));
                o_part.setUFST(listaIcmsPart.getChildText("UFST") == null ? "" : listaIcmsPart.getChildText("UFST"));
                if (Utils.escolha_icms.equals(""))
                    verificarTipoImposto("ICMS", "ICMSPART", listaIcmsPart);

                Element listaIcmsSt = (gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMSST"));
                o_sst.setorig(listaIcmsSt.getChildText("orig") == null ? "" : listaIcmsSt.getChildText("orig"));
                o_sst.setCST(listaIcmsSt.getChildText("CST") == null ? "" : listaIcmsSt.getChildText("CST"));
                o_sst.setvBCSTRet(listaIcmsSt.getChildText("vBCSTRet") == null ? "" : listaIcmsSt.getChildText("vBCSTRet"));
                o_sst.setvICMSSTRet(listaIcmsSt.getChildText("vICMSSTRet") == null ? "" : listaIcmsSt.getChildText("vICMSSTRet"));
                o_sst.setvBCSTDest(listaIcmsSt.getChildText("vBCSTDest") == null ? "" : listaIcmsSt.getChildText("vBCSTDest"));
                o_sst.setvICMSSTDest(listaIcmsSt.getChildText("vICMSSTDest") == null ? "" : listaIcmsSt.getChildText("vICMSSTDest"));
                if (Utils.escolha_icms.equals(""))
                    verificarTipoImposto("ICMS", "ICMSST", listaIcmsSt);

                Element listaIcmsSn101 = (gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMSSN101"));
                o_101.setorig(listaIcmsSn101.getChildText("orig") == null ? "" : listaIcmsSn101.getChildText("orig"));
                o_101.setCSOSN(listaIcmsSn101.getChildText("CSOSN") == null ? "" : listaIcmsSn101.getChildText("CSOSN"));
                o_101.setpCredSN(listaIcmsSn101.getChildText("pCredSN") == null ? "" : listaIcmsSn101.getChildText("pCredSN"));
                o_101.setvCredICMSSN(listaIcmsSn101.getChildText("vCredICMSSN") == null ? "" : listaIcmsSn101.getChildText("vCredICMSSN"));
                if (Utils.escolha_icms.equals(""))
                    verificarTipoImposto("ICMS", "ICMSSN101", listaIcmsSn101);

                Element listaIcmsSn102 = (gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMSSN102"));
                o_102.setorig(listaIcmsSn102.getChildText("orig") == null ? "" : listaIcmsSn102.getChildText("orig"));
                o_102.setCSOSN(listaIcmsSn102.getChildText("CSOSN") == null ? "" : listaIcmsSn102.getChildText("CSOSN"));
                if (Utils.escolha_icms.equals(""))
                    verificarTipoImposto("ICMS", "ICMSSN102", listaIcmsSn102);

                Element listaIcmsSn201 = (gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMSSN201"));
                o_201.setorig(listaIcmsSn201.getChildText("orig") == null ? "" : listaIcmsSn201.getChildText("orig"));
                o_201.setCSOSN(listaIcmsSn201.getChildText("CSOSN") == null ? "" : listaIcmsSn201.getChildText("CSOSN"));
                o_201.setModBCST(listaIcmsSn201.getChildText("modBCST") == null ? "" : listaIcmsSn201.getChildText("modBCST"));
                o_201.setpMVAST(listaIcmsSn201.getChildText("pMVAST") == null ? "" : listaIcmsSn201.getChildText("pMVAST"));
                o_201.setpRedBCST(listaIcmsSn201.getChildText("pRedBCST") == null ? "" : listaIcmsSn201.getChildText("pRedBCST"));
                o_201.setvBCST(listaIcmsSn201.getChildText("vBCST") == null ? "" : listaIcmsSn201.getChildText("vBCST"));
                o_201.setpICMSST(listaIcmsSn201.getChildText("pICMSST") == null ? "" : listaIcmsSn201.getChildText("pICMSST"));
                o_201.setvICMSST(listaIcmsSn201.getChildText("vICMSST") == null ? "" : listaIcmsSn201.getChildText("vICMSST"));
                o_201.setvBCFCPST(listaIcmsSn201.getChildText("vBCFCPST") == null ? "" : listaIcmsSn201.getChildText("vBCFCPST"));
                o_201.setpFCPST(listaIcmsSn201.getChildText("pFCPST") == null ? "" : listaIcmsSn201.getChildText("pFCPST"));
                o_201.setvFCPST(listaIcmsSn201.getChildText("vFCPST") == null ? "" : listaIcmsSn201.getChildText("vFCPST"));
                o_201.setpCredSN(listaIcmsSn201.getChildText("pCredSN") == null ? "" : listaIcmsSn201.getChildText("pCredSN"));
                o_201.setvCredICMSSN(listaIcmsSn201.getChildText("vCredICMSSN") == null ? "" : listaIcmsSn201.getChildText("vCredICMSSN"));
                if (Utils.escolha_icms.equals(""))
                    verificarTipoImposto("ICMS", "ICMSSN201", listaIcmsSn201);

                Element listaIcmsSn202 = (gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMSSN202"));
                o_202.setorig(listaIcmsSn202.getChildText("orig") == null ? "" : listaIcmsSn202.getChildText("orig"));
                o_202.setCSOSN(listaIcmsSn202.getChildText("CSOSN") == null ? "" : listaIcmsSn202.getChildText("CSOSN"));
                o_202.setModBCST(listaIcmsSn202.getChildText("modBCST") == null ? "" : listaIcmsSn202.getChildText("modBCST"));
                o_202.setpMVAST(listaIcmsSn202.getChildText("pMVAST") == null ? "" : listaIcmsSn202.getChildText("pMVAST"));
                o_202.setpRedBCST(listaIcmsSn202.getChildText("pRedBCST") == null ? "" : listaIcmsSn202.getChildText("pRedBCST"));
                o_202.setvBCST(listaIcmsSn202.getChildText("vBCST") == null ? "" : listaIcmsSn202.getChildText("vBCST"));
                o_202.setpICMSST(listaIcmsSn202.getChildText("pICMSST") == null ? "" : listaIcmsSn202.getChildText("pICMSST"));
                o_202.setvICMSST(listaIcmsSn202.getChildText("vICMSST") == null ? "" : listaIcmsSn202.getChildText("vICMSST"));
                o_202.setvBCFCPST(listaIcmsSn202.getChildText("vBCFCPST") == null ? "" : listaIcmsSn202.getChildText("vBCFCPST"));
                o_202.setpFCPST(listaIcmsSn202.getChildText("pFCPST") == null ? "" : listaIcmsSn202.getChildText("pFCPST"));
                o_202.setvFCPST(listaIcmsSn202.getChildText("vFCPST") == null ? "" : listaIcmsSn202.getChildText("vFCPST"));
                if (Utils.escolha_icms.equals(""))
                    verificarTipoImposto("ICMS", "ICMSSN202", listaIcmsSn202);

                Element listaIcmsSn500 = (gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMSSN500"));
                o_500.setOrig(listaIcmsSn500.getChildText("orig") == null ? "" : listaIcmsSn500.getChildText("orig"));
                o_500.setCSOSN(listaIcmsSn500.getChildText("CSOSN") == null ? "" : listaIcmsSn500.getChildText("CSOSN"));
                o_500.setvBCSTRet(listaIcmsSn500.getChildText("vBCSTRet") == null ? "" : listaIcmsSn500.getChildText("vBCSTRet"));
                o_500.setpST(listaIcmsSn500.getChildText("pST") == null ? "" : listaIcmsSn500.getChildText("pST"));
                o_500.setvICMSSubstituto(listaIcmsSn500.getChildText("vICMSSubstituto") == null ? "" : listaIcmsSn500.getChildText("vICMSSubstituto"));
                o_500.setvICMSSTRet(listaIcmsSn500.getChildText("vICMSSTRet") == null ? "" : listaIcmsSn500.getChildText("vICMSSTRet"));
                o_500.setvBCFCPSTRet(listaIcmsSn500.getChildText("vBCFCPSTRet") == null ? "" : listaIcmsSn500.getChildText("vBCFCPSTRet"));
                o_500.setpFCPSTRet(listaIcmsSn500.getChildText("pFCPSTRet") == null ? "" : listaIcmsSn500.getChildText("pFCPSTRet"));
                o_500.setvFCPSTRet(listaIcmsSn500.getChildText("vFCPSTRet") == null ? "" : listaIcmsSn500.getChildText("vFCPSTRet"));
                o_500.setpRedBCEfet(listaIcmsSn500.getChildText("pRedBCEfet") == null ? "" : listaIcmsSn500.getChildText("pRedBCEfet"));
                o_500.setvBCEfet(listaIcmsSn500.getChildText("vBCEfet") == null ? "" : listaIcmsSn500.getChildText("vBCEfet"));
                o_500.setpICMSEfet(listaIcmsSn500.getChildText("pICMSEfet") == null ? "" : listaIcmsSn500.getChildText("pICMSEfet"));
                o_500.setvICMSEfet(listaIcmsSn500.getChildText("vICMSEfet") == null ? "" : listaIcmsSn500.getChildText("vICMSEfet"));
                if (Utils.escolha_icms.equals(""))
                    verificarTipoImposto("ICMS", "ICMSSN500", listaIcmsSn500);

                Element listaIcmsSn900 = (gne.getChild("IMPOSTO").getChild("ICMS").getChild("ICMSSN900"));
                o_900.setorig(listaIcmsSn900.getChildText("orig") == null ? "" : listaIcmsSn900.getChildText("orig"));
                o_900.setCSOSN(listaIcmsSn900.getChildText("CSOSN") == null ? "" : listaIcmsSn900.getChildText("CSOSN"));
                o_900.setModBC(listaIcmsSn900.getChildText("modBC") == null ? "" : listaIcmsSn900.getChildText("modBC"));
                o_900.setvBC(listaIcmsSn900.getChildText("vBC") == null ? "" : listaIcmsSn900.getChildText("vBC"));
                o_900.setpRedBC(listaIcmsSn900.getChildText("pRedBC") == null ? "" : listaIcmsSn900.getChildText("pRedBC"));
                o_900.setpICMS(listaIcmsSn900.getChildText("pICMS") == null ? "" : listaIcmsSn900.getChildText("pICMS"));
                o_900.setvICMS(listaIcmsSn900.getChildText("vICMS") == null ? "" : listaIcmsSn900.getChildText("vICMS"));
                o_900.setModBCST(listaIcmsSn900.getChildText("modBCST") == null ? "" : listaIcmsSn900.getChildText("modBCST"));
                o_900.setpMVAST(listaIcmsSn900.getChildText("pMVAST") == null ? "" : listaIcmsSn900.getChildText("pMVAST"));
                o_900.setpRedBCST(listaIcmsSn900.getChildText("pRedBCST") == null ? "" : listaIcmsSn900.getChildText("pRedBCST"));
                o_900.setvBCST(listaIcmsSn900.getChildText("vBCST") == null ? "" : listaIcmsSn900.getChildText("vBCST"));
                o_900.setpICMSST(listaIcmsSn900.getChildText("pICMSST") == null ? "" : listaIcmsSn900.getChildText("pICMSST"));
                o_900.setvICMSST(listaIcmsSn900.getChildText("vICMSST") == null ? "" : listaIcmsSn900.getChildText("vICMSST"));
                o_900.setvBCFCPST(listaIcmsSn900.getChildText("vBCFCPST") == null ? "" : listaIcmsSn900.getChildText("vBCFCPST"));
                o_900.setpFCPST(listaIcmsSn900.getChildText("pFCPST") == null ? "" : listaIcmsSn900.getChildText("pFCPST"));
                o_900.setvFCPST(listaIcmsSn900.getChildText("vFCPST") == null ? "" : listaIcmsSn900.getChildText("vFCPST"));
                o_900.setpCredSN(listaIcmsSn900.getChildText("pCredSN") == null ? "" : listaIcmsSn900.getChildText("pCredSN"));
                o_900.setvCredICMSSN(listaIcmsSn900.getChildText("vCredICMSSN") == null ? "" : listaIcmsSn900.getChildText("vCredICMSSN"));
                if (Utils.escolha_icms.equals(""))
                    verificarTipoImposto("ICMS", "ICMSSN900", listaIcmsSn900);

                //INICIO DOS IMPOSTOS PIS
                Element listaPisAliq = (gne.getChild("IMPOSTO").getChild("PIS").getChild("PISALIQ"));
                o_aliq.setCST(listaPisAliq.getChildText("CST") == null ? "" : listaPisAliq.getChildText("CST"));
                o_aliq.setvBC(listaPisAliq.getChildText("vBC") == null ? "" : listaPisAliq.getChildText("vBC"));
                o_aliq.setpPIS(listaPisAliq.getChildText("pPIS") == null ? "" : listaPisAliq.getChildText("pPIS"));
                o_aliq.setvPIS(listaPisAliq.getChildText("vPIS") == null ? "" : listaPisAliq.getChildText("vPIS"));
                if (Utils.escolha_pis.equals(""))
                    verificarTipoImposto("PIS", "PISALIQ", listaPisAliq);

                Element listaPisQtde = (gne.getChild("IMPOSTO").getChild("PIS").getChild("PISQTDE"));
                o_qtde.setCST(listaPisQtde.getChildText("CST") == null ? "" : listaPisQtde.getChildText("CST"));
                o_qtde.setqBCProd(listaPisQtde.getChildText("qBCProd") == null ? "" : listaPisQtde.getChildText("qBCProd"));
                o_qtde.setvAliqProd(listaPisQtde.getChildText("vAliqProd") == null ? "" : listaPisQtde.getChildText("vAliqProd"));
                o_qtde.setvPIS(listaPisQtde.getChildText("vPIS") == null ? "" : listaPisQtde.getChildText("vPIS"));
                if (Utils.escolha_pis.equals(""))
                    verificarTipoImposto("PIS", "PISQTDE", listaPisQtde);

                Element listaPisNt = (gne.getChild("IMPOSTO").getChild("PIS").getChild("PISNT"));
                o_nt.setCST(listaPisNt.getChildText("CST") == null ? "" : listaPisNt.getChildText("CST"));
                if (Utils.escolha_pis.equals(""))
                    verificarTipoImposto("PIS", "PISNT", listaPisNt);

                Element listaPisOutr = (gne.getChild("IMPOSTO").getChild("PIS").getChild("PISOUTR"));
                o_outr.setCST(listaPisOutr.getChildText("CST") == null ? "" : listaPisOutr.getChildText("CST"));
                o_outr.setvBC(listaPisOutr.getChildText("vBC") == null ? "" : listaPisOutr.getChildText("vBC"));
                o_outr.setpPIS(listaPisOutr.getChildText("pPIS") == null ? "" : listaPisOutr.getChildText("pPIS"));
                o_outr.setqBCProd(listaPisOutr.getChildText("qBCProd") == null ? "" : listaPisOutr.getChildText("qBCProd"));
                o_outr.setvAliqProd(listaPisOutr.getChildText("vAliqProd") == null ? "" : listaPisOutr.getChildText("vAliqProd"));
                o_outr.setvPIS(listaPisOutr.getChildText("vPIS") == null ? "" : listaPisOutr.getChildText("vPIS"));
                if (Utils.escolha_pis.equals(""))
                    verificarTipoImposto("PIS", "PISOUTR", listaPisOutr);

                Element listaPisSt = (gne.getChild("IMPOSTO").getChild("PIS").getChild("PISST"));
                o_st.setvBC(listaPisSt.getChildText("vBC") == null ? "" : listaPisSt.getChildText("vBC"));
                o_st.setpPIS(listaPisSt.getChildText("pPIS") == null ? "" : listaPisSt.getChildText("pPIS"));
                o_st.setqBCProd(listaPisSt.getChildText("qBCProd") == null ? "" : listaPisSt.getChildText("qBCProd"));
                o_st.setvAliqProd(listaPisSt.getChildText("vAliqProd") == null ? "" : listaPisSt.getChildText("vAliqProd"));
                o_st.setvPIS(listaPisSt.getChildText("vPIS") == null ? "" : listaPisSt.getChildText("vPIS"));
                if (Utils.escolha_pis.equals(""))
                    verificarTipoImposto("PIS", "PISST", listaPisSt);

                // INICIO IMPOSTOS COFINS
                Element listaCofinsAliq = (gne.getChild("IMPOSTO").getChild("COFINS").getChild("COFINSALIQ"));
                o_caliq.setCST(listaCofinsAliq.getChildText("CST") == null ? "" : listaCofinsAliq.getChildText("CST"));
                o_caliq.setvBC(listaCofinsAliq.getChildText("vBC") == null ? "" : listaCofinsAliq.getChildText("vBC"));
                o_caliq.setpCOFINS(listaCofinsAliq.getChildText("pCOFINS") == null ? "" : listaCofinsAliq.getChildText("pCOFINS"));
                o_caliq.setvCOFINS(listaCofinsAliq.getChildText("vCOFINS") == null ? "" : listaCofinsAliq.getChildText("vCOFINS"));
                if (Utils.escolha_cofins.equals(""))
                    verificarTipoImposto("COFINS", "COFINSALIQ", listaCofinsAliq);

                Element listaCofinsQtde = (gne.getChild("IMPOSTO").getChild("COFINS").getChild("COFINSQTDE"));
                o_cqtde.setCST(listaCofinsQtde.getChildText("CST") == null ? "" : listaCofinsQtde.getChildText("CST"));
                o_cqtde.setqBCProd(listaCofinsQtde.getChildText("qBCProd") == null ? "" : listaCofinsQtde.getChildText("qBCProd"));
                o_cqtde.setvAliqProd(listaCofinsQtde.getChildText("vAliqProd") == null ? "" : listaCofinsQtde.getChildText("vAliqProd"));
                o_cqtde.setvCOFINS(listaCofinsQtde.getChildText("vCOFINS") == null ? "" : listaCofinsQtde.getChildText("vCOFINS"));
                if (Utils.escolha_cofins.equals(""))
                    verificarTipoImposto("COFINS", "COFINSQTDE", listaCofinsQtde);

                Element listaCofinsNt = (gne.getChild("IMPOSTO").getChild("COFINS").getChild("COFINSNT"));
                o_cnt.setCST(listaCofinsNt.getChildText("CST") == null ? "" : listaCofinsNt.getChildText("CST"));
                if (Utils.escolha_cofins.equals(""))
                    verificarTipoImposto("COFINS", "COFINSNT", listaCofinsNt);

                Element listaCofinsOutr = (gne.getChild("IMPOSTO").getChild("COFINS").getChild("COFINSOUTR"));
                o_coutr.setCST(listaCofinsOutr.getChildText("CST") == null ? "" : listaCofinsOutr.getChildText("CST"));
                o_coutr.setvBC(listaCofinsOutr.getChildText("vBC") == null ? "" : listaCofinsOutr.getChildText("vBC"));
                o_coutr.setpCOFINS(listaCofinsOutr.getChildText("pCOFINS") == null ? "" : listaCofinsOutr.getChildText("pCOFINS"));
                o_coutr.setqBCProd(listaCofinsOutr.getChildText("qBCProd") == null ? "" : listaCofinsOutr.getChildText("qBCProd"));
                o_coutr.setvAliqProd(listaCofinsOutr.getChildText("vAliqProd") == null ? "" : listaCofinsOutr.getChildText("vAliqProd"));
                o_coutr.setvCOFINS(listaCofinsOutr.getChildText("vCOFINS") == null ? "" : listaCofinsOutr.getChildText("vCOFINS"));
                if (Utils.escolha_cofins.equals(""))
                    verificarTipoImposto("COFINS", "COFINSOUTR", listaCofinsOutr);

                Element listaCofinsSt = (gne.getChild("IMPOSTO").getChild("COFINS").getChild("COFINSST"));
                o_cst.setvBC(listaCofinsSt.getChildText("vBC") == null ? "" : listaCofinsSt.getChildText("vBC"));
                o_cst.setpCOFINS(listaCofinsSt.getChildText("pCOFINS") == null ? "" : listaCofinsSt.getChildText("pCOFINS"));
                o_cst.setqBCProd(listaCofinsSt.getChildText("qBCProd") == null ? "" : listaCofinsSt.getChildText("qBCProd"));
                o_cst.setvAliqProd(listaCofinsSt.getChildText("vAliqProd") == null ? "" : listaCofinsSt.getChildText("vAliqProd"));
                o_cst.setvCOFINS(listaCofinsSt.getChildText("vCOFINS") == null ? "" : listaCofinsSt.getChildText("vCOFINS"));
                if (Utils.escolha_cofins.equals(""))
                    verificarTipoImposto("COFINS", "COFINSST", listaCofinsSt);

                //INICIO IMPOSTO ISS QN
                Element listaIssQn = (gne.getChild("IMPOSTO").getChild("ISSQN"));

                o_qn.setvBC(listaIssQn.getChildText("vBC") == null ? "" : listaIssQn.getChildText("vBC"));
                o_qn.setvAliq(listaIssQn.getChildText("vAliq") == null ? "" : listaIssQn.getChildText("vAliq"));
                o_qn.setvISSQN(listaIssQn.getChildText("vISSQN") == null ? "" : listaIssQn.getChildText("vISSQN"));
                o_qn.setcMunFG(listaIssQn.getChildText("cMunFG") == null ? "" : listaIssQn.getChildText("cMunFG"));
                o_qn.setcListServ(listaIssQn.getChildText("cListServ") == null ? "" : listaIssQn.getChildText("cListServ"));
                o_qn.setvDeducao(listaIssQn.getChildText("vDeducao") == null ? "" : listaIssQn.getChildText("vDeducao"));
                o_qn.setvOutro(listaIssQn.getChildText("vOutro") == null ? "" : listaIssQn.getChildText("vOutro"));
                o_qn.setvDescIncond(listaIssQn.getChildText("vDescIncond") == null ? "" : listaIssQn.getChildText("vDescIncond"));
                o_qn.setvDescCond(listaIssQn.getChildText("vDescCond") == null ? "" : listaIssQn.getChildText("vDescCond"));
                o_qn.setvISSRet(listaIssQn.getChildText("vISSRet") == null ? "" : listaIssQn.getChildText("vISSRet"));
                o_qn.setIndISS(listaIssQn.getChildText("indISS") == null ? "" : listaIssQn.getChildText("indISS"));
                o_qn.setcServico(listaIssQn.getChildText("cServico") == null ? "" : listaIssQn.getChildText("cServico"));
                o_qn.setcMun(listaIssQn.getChildText("cMun") == null ? "" : listaIssQn.getChildText("cMun"));
                o_qn.setcPais(listaIssQn.getChildText("cPais") == null ? "" : listaIssQn.getChildText("cPais"));
                o_qn.setnProcesso(listaIssQn.getChildText("nProcesso") == null ? "" : listaIssQn.getChildText("nProcesso"));
                o_qn.setIndIncentivo(listaIssQn.getChildText("indIncentivo") == null ? "" : listaIssQn.getChildText("indIncentivo"));
                if (Utils.escolha_iss.equals(""))
                    verificarTipoImposto("ISS", "ISSQN", listaIssQn);

            } catch (Exception e) {
                Utils.verificaArqErro("GNE_Framework.xml");
                Op_XmlAuxiliar.registrarInfoXmlAuxiliar();
                Op_XmlAuxiliar.lerXmlAuxiliar();
            }
        }
    }
	
	// Se o grupo de imposto informado tiver conteudo, seleciona-o como a forma
	// de entrada para o tipo de imposto correspondente
    static void verificarTipoImposto(String tipoImposto, String formaImposto, Element e)
    {
        Xml_ElementosEnvioNFCe gs_danfe = (Xml_ElementosEnvioNFCe) Objetos.getInstance(42);
        String resp = ((Content)e.getContent().get(0)).getParentElement().getValue().replace("\n","").replace(" ","");
        if(!resp.equals(""))
        {
            if(tipoImposto.equals("PIS")) {
                Utils.escolha_pis = formaImposto;
            } else if(tipoImposto.equals("ICMS")) {
                Utils.escolha_icms = formaImposto;
            } else if(tipoImposto.equals("COFINS")) {
                Utils.escolha_cofins = formaImposto;
            } else if(tipoImposto.equals("ISS")){
                Utils.escolha_iss = formaImposto;
            }
        }
    }

}
