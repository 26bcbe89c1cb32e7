package br.com.tellevia.framework.mobile;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import java.util.Map;

// NFCe tax-configuration entry points (ICMS, ICMS-ST, Simples Nacional CSOSN and PIS),
// each logging its call, delegating to the NFCe object and handling framework exceptions.
public class TelleviaMobile
{
  /**
   * Every entry point runs construtorNFCe first while iniciadoNFCe is false, and only then uses
   * this field.
   */
  private NFCe nf;

  /**
   * Must hold the key TRATAEXCECAO whenever a TelleviaException reaches a catch block. get returns
   * null for a missing key, and the equals call then throws NullPointerException instead of
   * returning the code or rethrowing.
   */
  private Map<String, String> mpConstFramework;

  /**
   * Starts false, so the first tax call on an instance goes through construtorNFCe.
   */
  private boolean iniciadoNFCe = false;

  /**
   * Configures ICMS group 70 from twelve caller values plus pFCP and pFCPST read from
   * configuration. Returns the code from nf, or the exception code when TRATAEXCECAO is FALSE.
   */
  public int aCFConfICMS70_NFCe(String pszOrig, String pszCST, String pszModBC,
    String pszpRedBC, String pszpICMS, String pszModBCST,
    String pszpMVAST, String pszpRedBCST, String pszvBCST,
            String pszpICMSST, String pszvICMSDeson, String pszmotDesICMS){
 
  log(1,"aCFConfICMS70_NFCe(" + pszOrig + ", " + pszCST + ", " + pszModBC + ", " + pszpRedBC + ", " + pszpICMS + ", "
    + pszModBCST + ", " + pszpMVAST + ", " + pszpRedBCST + ", " + pszvBCST + ", " + pszpICMSST + ", " + pszvICMSDeson + ", " + pszmotDesICMS + ")");
    int iRetorno = -1;

    String pszpFCP = "";
    String pszpFCPST = "";

    try {

      if (!this.iniciadoNFCe) {
        construtorNFCe();
      }
      nf.GerarXmlAuxiliar();

      String strVersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
      // Pattern.matches must match the whole string, so only "400" or "4.00" enables the FCP
      // lookups. Values such as "4.0", " 400" or "4.01" leave both fields as empty strings.
      if (java.util.regex.Pattern.matches("4\\.?00", strVersaoNT))
      {
        pszpFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pFCP", 1);
        pszpFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pFCPST", 1);
      }

      // Positional array: fnConfigIcms70 reads by index, so this order must be kept. The FCP pair
      // always fills slots 12 and 13 and holds "" when the NT version does not match, so the
      // length stays 14.
      String[] valor = { pszOrig, pszCST, pszModBC, pszpRedBC, pszpICMS, 
                         pszModBCST, pszpMVAST, pszpRedBCST,
                         pszvBCST, pszpICMSST, pszvICMSDeson, pszmotDesICMS, pszpFCP, pszpFCPST };
      

      iRetorno = nf.fnConfigIcms70(valor);

      // Reached only when fnConfigIcms70 did not throw. Its return code is not checked, so
      // whatever code it returned, pICMS is recorded and ICMS is marked as configured.
      Utils.pszGuardaValorpICMS = pszpICMS;
      Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
      log(16, "aCFConfICMS70_NFCe(" + iRetorno + ")");

      return iRetorno;
    }
    catch (TelleviaException e)
    {
      // The comparison is case-sensitive: only the exact value FALSE turns the exception into a
      // return code. Any other value logs the message and rethrows. TelleviaException needs no
      // throws clause, so it is unchecked.
      if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
        log(16, "aCFConfICMS70_NFCe(" + e.getCode() + ")");
        return e.getCode();
      }
      log(16, "aCFConfICMS70_NFCe(" + e.getMessage() + ")");
      throw e;
    }

  }//Fim metodo aCFConfICMS70_NFCe
  
  /**
   * Same flow as aCFConfICMS70_NFCe, except that the FCP values are read from the ICMS90 keys.
   */
  public int aCFConfICMS90_NFCe(String pszOrig, String pszCST, String pszModBC,
    String pszpRedBC, String pszpICMS, String pszModBCST,
    String pszpMVAST, String pszpRedBCST, String pszvBCST,
            String pszpICMSST, String pszvICMSDeson, String pszmotDesICMS){
 
    log(1,"aCFConfICMS90_NFCe(" + pszOrig + ", " + pszCST + ", " + pszModBC + ", " + pszpRedBC + ", " + pszpICMS + ", "
      + pszModBCST + ", " + pszpMVAST + ", " + pszpRedBCST + ", " + pszvBCST + ", " + pszpICMSST + ", " + pszvICMSDeson + ", " + pszmotDesICMS + ")");
    int iRetorno = -1;

    String pszpFCP = "";
    String pszpFCPST = "";

    try {

      if (!this.iniciadoNFCe) {
        construtorNFCe();
      }

      nf.GerarXmlAuxiliar();

      String strVersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
      if (java.util.regex.Pattern.matches("4\\.?00", strVersaoNT))
      {
        pszpFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pFCP", 1);
        pszpFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pFCPST", 1);
      }  
      
      // Same 14-slot layout as the ICMS70 array, with the FCP pair in the last two positions.
      String[] valor = { pszOrig, pszCST, pszModBC, pszpRedBC, pszpICMS, 
                         pszModBCST, pszpMVAST, pszpRedBCST,
                         pszvBCST, pszpICMSST, pszvICMSDeson, pszmotDesICMS, pszpFCP, pszpFCPST };
      
      iRetorno = nf.fnConfigIcms90(valor);

      Utils.pszGuardaValorpICMS = pszpICMS;
      Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
      log(16, "aCFConfICMS90_NFCe(" + iRetorno + ")");

      return iRetorno;
    }
    catch (TelleviaException e)
    {
      if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
        log(16, "aCFConfICMS90_NFCe(" + e.getCode() + ")");
        return e.getCode();
      }
      log(16, "aCFConfICMS90_NFCe(" + e.getMessage() + ")");
      throw e;
    }

  }//Fim metodo aCFConfICMS90_NFCe     

  /**
   * Unlike groups 70 and 90, this variant reads no NT-dependent values. Its last two slots carry
   * pBCOp and UFST, giving a 12-slot array.
   */
  public int aCFConfICMSPart_NFCe(String pszOrig, String pszCST, String pszModBC,
    String pszpRedBC, String pszpICMS, String pszModBCST,
    String pszpMVAST, String pszpRedBCST, String pszvBCST,
            String pszpICMSST, String pszpBCOp, String pszUFST){
 
  log(1,"aCFConfICMSPart_NFCe(" + pszOrig + ", " + pszCST + ", " + pszModBC + ", " + pszpRedBC + ", " + pszpICMS + ", "
    + pszModBCST + ", " + pszpMVAST + ", " + pszpRedBCST + ", " + pszvBCST + ", " + pszpICMSST + ", " + pszpBCOp + ", " + pszUFST + ")");
    int iRetorno = -1;

    try {

      if (!this.iniciadoNFCe) {
        construtorNFCe();
      }

      nf.GerarXmlAuxiliar();

      String[] valor = { pszOrig, pszCST, pszModBC, pszpRedBC, pszpICMS, 
                         pszModBCST, pszpMVAST, pszpRedBCST,
                         pszvBCST, pszpICMSST, pszpBCOp, pszUFST };

      iRetorno = nf.fnConfigIcmsPart(valor);

      Utils.pszGuardaValorpICMS = pszpICMS;
      Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
      log(16, "aCFConfICMSPart_NFCe(" + iRetorno + ")");

      return iRetorno;
    }
    catch (TelleviaException e)
    {
      if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
        log(16, "aCFConfICMSPart_NFCe(" + e.getCode() + ")");
        return e.getCode();
      }
      log(16, "aCFConfICMSPart_NFCe(" + e.getMessage() + ")");
      throw e;
    }

  }//Fim metodo aCFConfICMSPart_NFCe   

  /**
   * Records no pICMS value; only the ICMS-configured flag is set after a call that does not throw.
   */
  public int aCFConfICMSST_NFCe(String pszOrig, String pszCST, String pszvBCSTRet,
    String pszvICMSSTRet, String pszvBCSTDest, String pszvICMSSTDest){
 
    log(1,"aCFConfICMSST_NFCe(" + pszOrig + ", " + pszCST + ", " + pszvBCSTRet + ", " + pszvICMSSTRet + ", "
      + pszvBCSTDest + ", " + pszvICMSSTDest + ")");
    int iRetorno = -1;

    try {

      if (!this.iniciadoNFCe) {
        construtorNFCe();
      }

      nf.GerarXmlAuxiliar();

      String[] valor = { pszOrig, pszCST, pszvBCSTRet, pszvICMSSTRet, pszvBCSTDest, pszvICMSSTDest };

      iRetorno = nf.fnConfigIcmsST(valor);

      Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
      log(16, "aCFConfICMSST_NFCe(" + iRetorno + ")");

      return iRetorno;
    }
    catch (TelleviaException e)
    {
      if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
        log(16, "aCFConfICMSST_NFCe(" + e.getCode() + ")");
        return e.getCode();
      }
      log(16, "aCFConfICMSST_NFCe(" + e.getMessage() + ")");
      throw e;
    }

  }//Fim metodo aCFConfICMSST_NFCe       

  /**
   * Simples Nacional CSOSN 101: four caller values, no configuration lookups, and
   * pszGuardaValorpICMS is left unchanged.
   */
  public int aCFConfICMSSN101_NFCe(String pszOrig, String pszCSOSN, String pszpCredSN,
    String pszvCredICMSSN){
 
    log(1,"aCFConfICMSSN101_NFCe(" + pszOrig + ", " + pszCSOSN + ", " + pszpCredSN + ", " + pszvCredICMSSN + ")");
    int iRetorno = -1;

    try {

      if (!this.iniciadoNFCe) {
        construtorNFCe();
      }

      nf.GerarXmlAuxiliar();

      String[] valor = { pszOrig, pszCSOSN, pszpCredSN, pszvCredICMSSN };
      

      iRetorno = nf.fnConfigIcmsSN101(valor);

      Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
      log(16, "aCFConfICMSSN101_NFCe(" + iRetorno + ")");

      return iRetorno;
    }
    catch (TelleviaException e)
    {
      if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
        log(16, "aCFConfICMSSN101_NFCe(" + e.getCode() + ")");
        return e.getCode();
      }
      log(16, "aCFConfICMSSN101_NFCe(" + e.getMessage() + ")");
      throw e;
    }

  }//Fim metodo aCFConfICMSSN101_NFCe     

  /**
   * Smallest ICMS variant: origin and CSOSN only. It still triggers lazy construction and
   * GerarXmlAuxiliar on every call.
   */
  public int aCFConfICMSSN102_NFCe(String pszOrig, String pszCSOSN) {

    log(1,"aCFConfICMSSN102_NFCe(" + pszOrig + ", " + pszCSOSN + ")");
    int iRetorno = -1;

    try {

      if (!this.iniciadoNFCe) {
        construtorNFCe();
      }

      nf.GerarXmlAuxiliar();

      String[] valor = { pszOrig, pszCSOSN };
      

      iRetorno = nf.fnConfigIcmsSN102(valor);

      Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
      log(16, "aCFConfICMSSN102_NFCe(" + iRetorno + ")");

      return iRetorno;
    }
    catch (TelleviaException e)
    {
      if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
        log(16, "aCFConfICMSSN102_NFCe(" + e.getCode() + ")");
        return e.getCode();
      }
      log(16, "aCFConfICMSSN102_NFCe(" + e.getMessage() + ")");
      throw e;
    }

  }//Fim metodo aCFConfICMSSN102_NFCe        

  /**
   * Only pFCPST depends on the NT version here. It goes in slot 8 and stays "" unless the version
   * is "400" or "4.00".
   */
  public int aCFConfICMSSN201_NFCe(String pszOrig, String pszCSOSN, String pszModBCST,
    String pszpMVAST, String pszpRedBCST, String pszpICMSST, 
    String pszpCredSN, String pszvCredICMSSN){

    log(1,"aCFConfICMSSN201_NFCe(" + pszOrig + ", " + pszCSOSN + ", " + pszModBCST + ", " + pszpMVAST + ", " + pszpRedBCST + 
      ", " + pszpICMSST + ", " + pszpCredSN + ", " + pszvCredICMSSN + ")");
    int iRetorno = -1;
    
    String pszpFCPST = "";

    try {

      if (!this.iniciadoNFCe) {
        construtorNFCe();
      }

      nf.GerarXmlAuxiliar();

      String strVersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
      if (java.util.regex.Pattern.matches("4\\.?00", strVersaoNT))
      {
        pszpFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pFCPST", 1);
      }
      
      // Nine slots; fnConfigIcmsSN201 reads them by position.
      String[] valor = { pszOrig, pszCSOSN, pszModBCST, pszpMVAST, pszpRedBCST, pszpICMSST,
                         pszpCredSN, pszvCredICMSSN, pszpFCPST };

      iRetorno = nf.fnConfigIcmsSN201(valor);

      Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
      log(16, "aCFConfICMSSN201_NFCe(" + iRetorno + ")");

      return iRetorno;
    }
    catch (TelleviaException e)
    {
      if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
        log(16, "aCFConfICMSSN201_NFCe(" + e.getCode() + ")");
        return e.getCode();
      }
      log(16, "aCFConfICMSSN201_NFCe(" + e.getMessage() + ")");
      throw e;
    }

  }//Fim metodo aCFConfICMSSN201_NFCe          

  /**
   * Like SN201 but without the credit fields. pFCPST from the ICMSSN202 key fills the last of
   * eight slots.
   */
  public int aCFConfICMSSN202_NFCe(String pszOrig, String pszCSOSN, String pszModBCST,
    String pszpMVAST, String pszpRedBCST, String pszvBCST, 
    String pszpICMSST){

    log(1,"aCFConfICMSSN202_NFCe(" + pszOrig + ", " + pszCSOSN + ", " + pszModBCST + 
      ", " + pszpMVAST + ", " + pszpRedBCST + ", " + pszvBCST + ", " + pszpICMSST + ")");
    int iRetorno = -1;

    String pszpFCPST = "";
    
    try {

      if (!this.iniciadoNFCe) {
        construtorNFCe();
      }

      nf.GerarXmlAuxiliar();

      String strVersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
      if (java.util.regex.Pattern.matches("4\\.?00", strVersaoNT))
      {
      pszpFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pFCPST", 1);
      }
      
      String[] valor = { pszOrig, pszCSOSN, pszModBCST, pszpMVAST,
                         pszpRedBCST, pszvBCST, pszpICMSST, pszpFCPST };

      iRetorno = nf.fnConfigIcmsSN202(valor);

      Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
      log(16, "aCFConfICMSSN202_NFCe(" + iRetorno + ")");

      return iRetorno;
    }
    catch (TelleviaException e)
    {
      if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
        log(16, "aCFConfICMSSN202_NFCe(" + e.getCode() + ")");
        return e.getCode();
      }
      log(16, "aCFConfICMSSN202_NFCe(" + e.getMessage() + ")");
      throw e;
    }

  }//Fim metodo aCFConfICMSSN202_NFCe              

  /**
   * Two caller values plus seven NT-4.00-only fields read from configuration. All seven stay ""
   * for any other NT version.
   */
  public int aCFConfICMSSN500_NFCe(String pszOrig, String pszCSOSN, String pszvBCSTRet, 
    String pszvICMSSTRet){

    log(1,"aCFConfICMSSN500_NFCe(" + pszOrig + ", " + pszCSOSN + ", " + pszvBCSTRet + 
      ", " + pszvICMSSTRet +")");
    int iRetorno = -1;

    String pszpST = "";
    String pszvICMSSubstituto = "";
    String pszpFCPSTRet = "";
    String pszpRedBCEfet = "";
    String pszvBCEfet = "";
    String pszpICMSEfet = "";
    String pszvICMSEfet = "";    
    
    try {

      if (!this.iniciadoNFCe) {
        construtorNFCe();
      }

      nf.GerarXmlAuxiliar();

      String strVersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
      if (java.util.regex.Pattern.matches("4\\.?00", strVersaoNT))
      {
        pszpST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pST", 1);
        pszvICMSSubstituto = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSSubstituto", 1);
        pszpFCPSTRet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pFCPSTRet", 1);
        pszpRedBCEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pRedBCEfet", 1);
        pszvBCEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vBCEfet", 1);
        pszpICMSEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pICMSEfet", 1);
        pszvICMSEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSEfet", 1);
      }
      
      // The array order differs from the lookup order: pFCPSTRet sits in slot 4, before pST in
      // slot 5. fnConfigIcmsSN500 reads by index, so reorder the array only together with it.
      String[] valor = { pszOrig, pszCSOSN, pszvBCSTRet, pszvICMSSTRet, pszpFCPSTRet, pszpST, 
                         pszvICMSSubstituto, pszpRedBCEfet, pszvBCEfet, pszpICMSEfet, pszvICMSEfet };

      iRetorno = nf.fnConfigIcmsSN500(valor);

      Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
      log(16, "aCFConfICMSSN500_NFCe(" + iRetorno + ")");

      return iRetorno;
    }
    catch (TelleviaException e)
    {
      if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
        log(16, "aCFConfICMSSN500_NFCe(" + e.getCode() + ")");
        return e.getCode();
      }
      log(16, "aCFConfICMSSN500_NFCe(" + e.getMessage() + ")");
      throw e;
    }

  }//Fim metodo aCFConfICMSSN500_NFCe                

  /**
   * Full Simples Nacional variant: twelve caller values plus pFCPST in slot 12, for a 13-slot
   * array.
   */
  public int aCFConfICMSSN900_NFCe(String pszOrig, String pszCSOSN, String pszModBC,
    String pszpRedBC, String pszpICMS, String pszModBCST, 
    String pszpMVAST, String pszpRedBCST, String pszvBCST,
            String pszpICMSST, String pszpCredSN, String pszvCredICMSSN){

    log(1,"aCFConfICMSSN900_NFCe(" + pszOrig + ", " + pszCSOSN + ", " + pszModBC + 
      ", " + pszpRedBC + ", " + pszpICMS + ", " + pszModBCST + ", " + 
      pszpMVAST + ", " + pszpRedBCST + ", " + pszvBCST + 
      ", " + pszpICMSST + ", " + pszpCredSN + ", " + pszvCredICMSSN + ")");
    int iRetorno = -1;

    String pszpFCPST = "";
    
    try {

      if (!this.iniciadoNFCe) {
        construtorNFCe();
      }

      nf.GerarXmlAuxiliar();

      String strVersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1);
      if (java.util.regex.Pattern.matches("4\\.?00", strVersaoNT))
      {
        pszpFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pFCPST", 1);
      }
      
      String[] valor = { pszOrig, pszCSOSN, pszModBC, pszpRedBC, pszpICMS,
                         pszModBCST, pszpMVAST, pszpRedBCST,
                         pszvBCST, pszpICMSST, pszpCredSN, pszvCredICMSSN, pszpFCPST };

      iRetorno = nf.fnConfigIcmsSN900(valor);

      // The only CSOSN method that records pICMS; SN101 to SN500 leave the previous value in
      // place.
      Utils.pszGuardaValorpICMS = pszpICMS;
      Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
      log(16, "aCFConfICMSSN900_NFCe(" + iRetorno + ")");

      return iRetorno;
    }
    catch (TelleviaException e)
    {
      if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
        log(16, "aCFConfICMSSN900_NFCe(" + e.getCode() + ")");
        return e.getCode();
      }
      log(16, "aCFConfICMSSN900_NFCe(" + e.getMessage() + ")");
      throw e;
    }

  }//Fim metodo aCFConfICMSSN900_NFCe                  

  /**
   * PIS variants do no NT lookup and set the PIS flag rather than the ICMS one.
   */
  public int aCFConfPisAliq_NFCe(String pszCST, String pszpPIS){

    log(1,"aCFConfPisAliq_NFCe(" + pszCST + ", " + pszpPIS + ")");
    int iRetorno = -1;

    try {

      if (!this.iniciadoNFCe) {
        construtorNFCe();
      }

      nf.GerarXmlAuxiliar();

      String[] valor = { pszCST, pszpPIS };
      
      // Two slots: CST first, then the rate.
      iRetorno = nf.fnConfigPisAliq(valor);

      Utils.bConfiguradoImpostoMetodoEspecificoPIS= true;
      log(16, "aCFConfPisAliq_NFCe(" + iRetorno + ")");

      return iRetorno;
    }
    catch (TelleviaException e)
    {
      if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
        log(16, "aCFConfPisAliq_NFCe(" + e.getCode() + ")");
        return e.getCode();
      }
      log(16, "aCFConfPisAliq_NFCe(" + e.getMessage() + ")");
      throw e;
    }

  }//Fim metodo aCFConfPisAliq_NFCe                    

  /**
   * Same shape as aCFConfPisAliq_NFCe, but the second slot carries vAliqProd.
   */
  public int aCFConfPisQtde_NFCe(String pszCST, String pszvAliqProd){

    log(1,"aCFConfPisQtde_NFCe(" + pszCST + ", " + pszvAliqProd + ")");
    int iRetorno = -1;

    try {

      if (!this.iniciadoNFCe) {
        construtorNFCe();
      }

      nf.GerarXmlAuxiliar();

      String[] valor = { pszCST, pszvAliqProd };
      
      iRetorno = nf.fnConfigPisQtde(valor);

      Utils.bConfiguradoImpostoMetodoEspecificoPIS= true;
      log(16, "aCFConfPisQtde_NFCe(" + iRetorno + ")");

      return iRetorno;
    }
    catch (TelleviaException e)
    {
      if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
        log(16, "aCFConfPisQtde_NFCe(" + e.getCode() + ")");
        return e.getCode();
      }
      log(16, "aCFConfPisQtde_NFCe(" + e.getMessage() + ")");
      throw e;
    }

  }//Fim metodo aCFConfPisQtde_NFCe                      

  /**
   * Single-slot array holding only the CST; it likewise sets the PIS flag only when fnConfigPisNT
   * does not throw.
   */
  public int aCFConfPisNT_NFCe(String pszCST){

    log(1,"aCFConfPisNT_NFCe(" + pszCST + ")");
    int iRetorno = -1;

    try {

      if (!this.iniciadoNFCe) {
        construtorNFCe();
      }

      nf.GerarXmlAuxiliar();

      String[] valor = { pszCST };
      
      iRetorno = nf.fnConfigPisNT(valor);

      Utils.bConfiguradoImpostoMetodoEspecificoPIS= true;
      log(16, "aCFConfPisNT_NFCe(" + iRetorno + ")");

      return iRetorno;
    }
    catch (TelleviaException e)
    {
      if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
        log(16, "aCFConfPisNT_NFCe(" + e.getCode() + ")");
        return e.getCode();
      }
      log(16, "aCFConfPisNT_NFCe(" + e.getMessage() + ")");
      throw e;
    }

  }//Fim metodo aCFConfPisNT_NFCe                        
}
