/*
 * Keeps the persisted sale as lines in an in-memory map keyed by section index, mirrored in
 * Persistencia.txt on external storage. fnGerarPersistencia builds each section's line from XML
 * fragments and stores it through fnGravarPersistencia. That method requires
 * fnVerificarPersistencia to pass, then writes both the map entry and the file. The lookup, edit
 * and removal methods act on the map only; fnAtualizarPersistencia rebuilds the file from the map
 * in section order, and fnLerPersistencia reloads the map from the file. Results are 1 for
 * success, -11 mostly for a key not found and -52 for storage problems.
 */
package br.com.tellevia.framework.mobile.gne;

import android.os.Environment;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Xml_ElementosEnvioNFCe;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class PersistenciaAuxiliar extends Utils {

    /**
     * The key is a section index such as 01, 03, 04 or 06. For items (02) and payments (05) it is
     * the index, D_PIPE and the entry number. The value is the whole line, key prefix included.
     */
    HashMap<String, String> hmPersistencia = new HashMap<String, String>();

    Xml_ElementosEnvioNFCe objXmlEnvio = new Xml_ElementosEnvioNFCe();

    /**
     * Throws -99 for an empty line. When fnVerificarPersistencia does not return 1, nothing is
     * stored and -1 comes back. On success the line goes into the map under pszIndiceNumero,
     * replacing any line with the same key, and is also passed to gerarArquivo for
     * Persistencia.txt.
     */
    public int fnGravarPersistencia(String pszIndiceNumero, String pszLinhaPersistencia) {
        int iRetorno = -1;
        if (fnTaVazio(pszLinhaPersistencia)) {
            throw new TelleviaException(-99, "Nao existe conteudo para gerar a persistencia");
        }
        if (fnVerificarPersistencia() == 1) {
            hmPersistencia.put(pszIndiceNumero, pszLinhaPersistencia);
            gerarArquivo(pszLinhaPersistencia, "Persistencia.txt");
            iRetorno = 1;
        }
        return iRetorno;
    }

    /**
     * Replaces the map contents with the file's lines, so entries held only in memory are lost.
     * Each line is split on D_PIPE, escaped with a backslash so the split is literal.
     */
    public int fnLerPersistencia() {
        int iRetorno = -1;

        hmPersistencia.clear();
        try {
            File fPersistencia = new File(Environment.getExternalStorageDirectory(), "Persistencia.txt");
            FileInputStream fisLeitura = new FileInputStream(fPersistencia);

            BufferedReader brLeitura = new BufferedReader(new InputStreamReader(fisLeitura));
            String pszLinha = "";
            while ((pszLinha = brLeitura.readLine()) != null) {
                String pszConteudo = "";
                String pszIndiceNumero = "";
                String pszInformacoes[] = pszLinha.split("\\" + D_PIPE);
                // Exactly three fields mark a numbered line: 02, D_PIPE, 001, D_PIPE, xml gets key
                // 02, D_PIPE, 001, with the rebuilt line as value. Otherwise the key is the first
                // field and the value keeps only the first two fields, so lines with four or more
                // fields are cut. A line without D_PIPE fails on pszInformacoes[1] and ends in the
                // -52 exception.
                if (pszInformacoes.length == 3) {
                    pszIndiceNumero = pszInformacoes[0] + D_PIPE
                            + pszInformacoes[1];
                    pszConteudo = pszIndiceNumero + D_PIPE + pszInformacoes[2];
                } else {
                    pszIndiceNumero = pszInformacoes[0];
                    pszConteudo = pszIndiceNumero + D_PIPE + pszInformacoes[1];
                }
                hmPersistencia.put(pszIndiceNumero, pszConteudo);
            }
            brLeitura.close();
            iRetorno = 1;
        } catch (Exception e) {
            // Any read failure, including a missing file, becomes TelleviaException -52.
            throw new TelleviaException(-52, "Erro ao ler arquivo de persistencia");
        }
        return iRetorno;
    }

    /**
     * Clears only the map; Persistencia.txt is left as it is.
     */
    public int fnZerarPersistenciaMemoria() {
        int iRetorno = -1;
        try {
            hmPersistencia.clear();
            iRetorno = 1;
        } catch (TelleviaException e) {
            throw new TelleviaException(-1, "Nao foi possivel descarregar a persistencia em memoria");
        }
        return iRetorno;
    }

    /**
     * Returns -52 when delete reports false, for example when the file does not exist, and 1 when
     * the file was deleted.
     */
    public int fnApagaArquivoPersistencia() {
        int iRetorno = -1;
        boolean bRetorno = false;
        try {
            File fArquivo = new File(Environment.getExternalStorageDirectory(), "Persistencia.txt");
            bRetorno = fArquivo.delete();
            if (!bRetorno) {
                iRetorno = -52;
            } else {
                iRetorno = 1;
            }
        } catch (TelleviaException e) {
            throw new TelleviaException(-52, "Erro ao apagar a persistencia");
        }

        return iRetorno;
    }

    /**
     * Returns 1 when the map holds at least one entry and -1 when it is empty.
     */
    public int fnVerificarPersistenciaMemoria() {
        int iRetorno = -1;
        if (!hmPersistencia.isEmpty()) {
            if (hmPersistencia.size() > 0) {
                iRetorno = 1;
            } else {
                iRetorno = -1;
            }

        } else {
            iRetorno = -1;
        }
        return iRetorno;
    }

    /**
     * For EstadoCFe values 0, 5 and 6 the check passes at once, without touching the map. For any
     * other state an empty map is first reloaded from the file, and the result is -52 if it is
     * still empty. A read failure in fnLerPersistencia is rethrown as the -52 exception below.
     */
    public int fnVerificarPersistencia() {
        int iRetorno = -1;
        try {
            String pszEstadoNota = pesquisarValor("CONFIGURACAO\\EstadoCFe", 1);

            if ((pszEstadoNota.equals("0")) || (pszEstadoNota.equals("5")) || (pszEstadoNota.equals("6"))) {
                iRetorno = 1;
            } else {
                if (fnVerificarPersistenciaMemoria() != 1) {
                    iRetorno = fnLerPersistencia();
                    if (fnVerificarPersistenciaMemoria() != 1) {
                        iRetorno = -52;
                    } else {
                        iRetorno = 1;
                    }
                } else {
                    iRetorno = 1;
                }
            }
        } catch (TelleviaException e) {
            throw new TelleviaException(-52, "Erro ao verificar persistencia");
        }
        return iRetorno;
    }

    /**
     * iEstadoAtual picks the section. 1 joins the fnGerarIde, fnGerarEmit and fnGerarDest
     * fragments; 2 adds one item; 3 totals; 4 transport; 5 one payment; 6 the closing plus
     * fnGerarInfRespTec. Any other value writes nothing and returns -1.
     */
    public int fnGerarPersistencia(String pszDadosPersistencia[], int iEstadoAtual) {
        int iRetorno = -1;
        String pszRetorno = "";
        String pszIndiceNumero = "";

        switch (iEstadoAtual)
        {
            case 1:
                pszRetorno = "01" + D_PIPE;
                pszRetorno += objXmlEnvio.fnGerarIde();
                pszRetorno += objXmlEnvio.fnGerarEmit();
                pszRetorno += objXmlEnvio.fnGerarDest(pszDadosPersistencia);

                iRetorno = fnGravarPersistencia("01", pszRetorno);
                break;
            case 2:
                // The counters are raised before the line is stored, so a failed
                // fnGravarPersistencia still leaves them advanced. The key is 02, D_PIPE and the
                // counter text, and the line repeats that key before the det fragment. Lookups by
                // number format it through fnFormatarValor with %03d, so the counter text must
                // match that form for the item to be found again.
                fnIncrementarContadorItens();
                fnIncrementarTotalItens();

                pszIndiceNumero = "02" + D_PIPE + getContadorItens2String();
                pszRetorno = "02" + D_PIPE + getContadorItens2String() + D_PIPE;
                pszRetorno += objXmlEnvio.fnGerarDet(pszDadosPersistencia);

                iRetorno = fnGravarPersistencia(pszIndiceNumero, pszRetorno);
                break;
            case 3:
                pszRetorno = "03" + D_PIPE;
                pszRetorno += objXmlEnvio.fnGerarTotal(pszDadosPersistencia);

                iRetorno = fnGravarPersistencia("03", pszRetorno);
                break;
            case 4:
                pszRetorno = "04" + D_PIPE;
                pszRetorno += objXmlEnvio.fnGerarTransp(pszDadosPersistencia);

                iRetorno = fnGravarPersistencia("04", pszRetorno);
                break;
            case 5:
                // Payments are numbered on their own counter; the item total is not touched here.
                fnIncrementarContadorPagamentos();

                pszIndiceNumero = "05" + D_PIPE + getContadorPagamento2String();
                pszRetorno = "05" + D_PIPE + getContadorPagamento2String() + D_PIPE;
                pszRetorno += objXmlEnvio.fnGerarPag(pszDadosPersistencia);

                iRetorno = fnGravarPersistencia(pszIndiceNumero, pszRetorno);
                break;
            case 6:
                pszRetorno = "06" + D_PIPE;
                pszRetorno += objXmlEnvio.fnGerarEncerramento(pszDadosPersistencia);
                pszRetorno += objXmlEnvio.fnGerarInfRespTec();

                iRetorno = fnGravarPersistencia("06", pszRetorno);
                break;
            default:
                break;
        }
        return iRetorno;
    }

    public String fnRetornarValorPersistencia(String pszIndice, String pszNumero, String pszNomeTag) {
        String pszRetorno = "";
        String pszIndiceNumero = "";

        // The number is parsed before formatting, so 7 and 07 give the same key. An empty number
        // looks up the bare index, which is used for the single-line sections. A missing key
        // returns an empty string.
        if (!fnTaVazio(pszNumero)) {
            // A non-numeric pszNumero makes Integer.valueOf throw NumberFormatException. The
            // methods that catch only TelleviaException let it pass through.
            int iNumero = Integer.valueOf(pszNumero);
            pszIndiceNumero = pszIndice + D_PIPE + fnFormatarValor("%03d", Integer.valueOf(iNumero));
        } else {
            pszIndiceNumero = pszIndice;
        }
        if (hmPersistencia.containsKey(pszIndiceNumero)) {
            String pszXML = hmPersistencia.get(pszIndiceNumero);
            pszRetorno = fnRetornarValorTagXML(pszXML, pszNomeTag);
        }
        return pszRetorno;
    }

    /**
     * Edits only the map copy; the file changes only when fnAtualizarPersistencia rewrites it.
     * Returns -11 when no line has that key.
     */
    public int fnAlterarValorPersistencia(String pszIndice, String pszNumero, String pszNomeTag, String pszValor) {
        int iRetorno = -1;
        try {
            String pszIndiceNumero = "";

            if (!fnTaVazio(pszNumero)) {
                int iNumero = Integer.valueOf(pszNumero);
                pszIndiceNumero = pszIndice + D_PIPE + fnFormatarValor("%03d", Integer.valueOf(iNumero));
            } else {
                pszIndiceNumero = pszIndice;
            }
            if (hmPersistencia.containsKey(pszIndiceNumero)) {
                // The entry is taken out, changed by fnAlterarValorTagXML and put back under the
                // same key. If that call throws, the entry stays removed.
                String pszXML = hmPersistencia.remove(pszIndiceNumero);
                pszXML = fnAlterarValorTagXML(pszXML, pszNomeTag, pszValor);
                hmPersistencia.put(pszIndiceNumero, pszXML);
                iRetorno = 1;
            } else {
                iRetorno = -11;
            }

        } catch (TelleviaException e) {
            throw new TelleviaException(-1, "Erro ao realizar substituicao de valor na persistencia");
        }
        return iRetorno;
    }

    /**
     * Returns the stored line with its key prefix, or an empty string when the key is absent.
     */
    public String fnRetornarLinhaPersistencia(String pszIndice, String pszNumero) {
        String pszRetorno = "";
        String pszIndiceNumero = "";

        if (!fnTaVazio(pszNumero)) {
            int iNumero = Integer.valueOf(pszNumero);
            pszIndiceNumero = pszIndice + D_PIPE + fnFormatarValor("%03d", Integer.valueOf(iNumero));
        } else {
            pszIndiceNumero = pszIndice;
        }
        if (hmPersistencia.containsKey(pszIndiceNumero)) {
            pszRetorno = hmPersistencia.get(pszIndiceNumero);
        }
        return pszRetorno;
    }

    /**
     * Here an absent key returns -1, not -11. A present key whose line is empty is removed, not
     * put back, and -11 is returned. Otherwise the new line replaces the old one and 1 is
     * returned.
     */
    public int fnAlterarLinhaPersistencia(String pszIndice, String pszNumero, String pszLinhaPersistencia) {
        int iRetorno = -1;
        try {
            String pszIndiceNumero = "";

            if (!fnTaVazio(pszNumero)) {
                int iNumero = Integer.valueOf(pszNumero);
                pszIndiceNumero = pszIndice + D_PIPE + fnFormatarValor("%03d", Integer.valueOf(iNumero));
            } else {
                pszIndiceNumero = pszIndice;
            }
            if (hmPersistencia.containsKey(pszIndiceNumero)) {
                String pszXML = hmPersistencia.remove(pszIndiceNumero);
                if (!fnTaVazio(pszXML)) {
                    hmPersistencia.put(pszIndiceNumero, pszLinhaPersistencia);
                    iRetorno = 1;
                } else {
                    iRetorno = -11;
                }
            }
        } catch (TelleviaException e) {
            throw new TelleviaException(-1, "Erro ao atualizar indice da persistencia");
        }
        return iRetorno;
    }

    public int fnRemoverLinhaPersistencia(String pszIndice, String pszNumero) {
        int iRetorno = -1;
        try {
            String pszIndiceNumero = "";

            if (!fnTaVazio(pszNumero)) {
                int iNumero = Integer.valueOf(pszNumero);
                pszIndiceNumero = pszIndice + D_PIPE + fnFormatarValor("%03d", Integer.valueOf(iNumero));
            } else
            {
                // With no number given, the key falls back to the current item counter, which
                // targets the latest item.
                pszIndiceNumero = pszIndice + D_PIPE + getContadorItens2String();
            }
            if (hmPersistencia.containsKey(pszIndiceNumero)) {
                String pszXML = hmPersistencia.remove(pszIndiceNumero);
                if (!fnTaVazio(pszXML)) {
                    iRetorno = 1;
                    // The item total drops whatever index is removed, not only 02. The item
                    // counter is not lowered, so fnAtualizarPersistencia still loops up to it and
                    // skips the gap. A key holding an empty line is removed but returns -1.
                    fnSubtrairTotalItens();
                }
            } else {
                iRetorno = -11;
            }
        } catch (TelleviaException e) {
            throw new TelleviaException(-1, "Erro ao remover indice da persistencia");
        }
        return iRetorno;
    }

    public int fnRemoverValorPersistencia(String pszIndice, String pszNumero, String pszNomeTag) {
        int iRetorno = -1;
        try {
            // The tag matches only in the exact form <name>value</name>, and replace drops every
            // occurrence of that exact text in the line.
            String pszTagInicio = "<" + pszNomeTag + ">";
            String pszTagFinal = "</" + pszNomeTag + ">";
            String pszIndiceNumero = "";

            if (!fnTaVazio(pszNumero)) {
                int iNumero = Integer.valueOf(pszNumero);
                pszIndiceNumero = pszIndice + D_PIPE + fnFormatarValor("%03d", Integer.valueOf(iNumero));
            } else {
                pszIndiceNumero = pszIndice;
            }
            if (hmPersistencia.containsKey(pszIndiceNumero)) {
                String pszXML = hmPersistencia.remove(pszIndiceNumero);
                String pszValorAtual = pszTagInicio
                        + fnRetornarValorTagXML(pszXML, pszNomeTag)
                        + pszTagFinal;
                pszXML = pszXML.replace(pszValorAtual, "");
                hmPersistencia.put(pszIndiceNumero, pszXML);
                iRetorno = 1;
            } else {
                iRetorno = -11;
            }
        } catch (TelleviaException e) {
            throw new TelleviaException(-1, "Erro ao realizar remocao de valor na persistencia");
        }
        return iRetorno;
    }

    /**
     * Rebuilds Persistencia.txt from the map in a fixed order: 01, items 1 to the item counter,
     * 03, 04, payments 1 to the payment counter, then 06. Keys with no line are skipped. This is
     * the point where map edits reach the file; the file is deleted first, and the result of the
     * delete is not checked.
     */
    public int fnAtualizarPersistencia() {
        int iRetorno = -1;
        fnApagaArquivoPersistencia();
        try {
            String pszLinhaPersisntecia = "";
            pszLinhaPersisntecia = fnRetornarLinhaPersistencia("01", "");
            if (!fnTaVazio(pszLinhaPersisntecia)) {
                gerarArquivo(pszLinhaPersisntecia, "Persistencia.txt");
            }
            for (int i = 1; i <= getContadorItens(); i++) {
                pszLinhaPersisntecia = fnRetornarLinhaPersistencia("02", "" + i);
                if (!fnTaVazio(pszLinhaPersisntecia)) {
                    gerarArquivo(pszLinhaPersisntecia, "Persistencia.txt");
                }
            }
            pszLinhaPersisntecia = fnRetornarLinhaPersistencia("03", "");
            if (!fnTaVazio(pszLinhaPersisntecia)) {
                gerarArquivo(pszLinhaPersisntecia, "Persistencia.txt");
            }
            pszLinhaPersisntecia = fnRetornarLinhaPersistencia("04", "");
            if (!fnTaVazio(pszLinhaPersisntecia)) {
                gerarArquivo(pszLinhaPersisntecia, "Persistencia.txt");
            }
            for (int i = 1; i <= getContadorPagamento(); i++) {
                pszLinhaPersisntecia = fnRetornarLinhaPersistencia("05", "" + i);
                if (!fnTaVazio(pszLinhaPersisntecia)) {
                    gerarArquivo(pszLinhaPersisntecia, "Persistencia.txt");
                }
            }
            pszLinhaPersisntecia = fnRetornarLinhaPersistencia("06", "");
            if (!fnTaVazio(pszLinhaPersisntecia)) {
                gerarArquivo(pszLinhaPersisntecia, "Persistencia.txt");
            }
        } catch (TelleviaException e) {
            throw new TelleviaException(-1, "Erro ao realizar atualizacao de persistencia");
        }
        // Returns 1 whenever no TelleviaException escaped, whatever fnApagaArquivoPersistencia
        // returned.
        iRetorno = 1;
        return iRetorno;
    }
}
